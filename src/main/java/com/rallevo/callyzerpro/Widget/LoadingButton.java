/*
 * Switches one layout between a clickable button and a progress wheel. showProgress and
 * hideProgress each set both views, so either can follow the other in any order.
 */
package com.rallevo.callyzerpro.Widget;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.rallevo.callyzerpro.R;

/**
 * Wraps layout_loading_button: a button that gives way to a progress wheel while its work runs.
 */
public class LoadingButton {
    public final Button button;
    private final ProgressBar progress;

    public LoadingButton(View view) {
        button = view.findViewById(R.id.lb_button);
        progress = view.findViewById(R.id.lb_progress);
    }

    public void setText(String text) {
        button.setText(text);
    }

    public void showProgress() {
        // INVISIBLE keeps the button's space, so the layout does not shift while the wheel shows.
        button.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
    }
}
