/*
 * Both dialogs are built and shown at once with AlertDialog; the rating prompt reuses the generic
 * question with its own message and a callback that opens the store.
 */
package app.core.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rallevo.callyzerpro.R;

import app.core.common.model.ConfirmCallback;

/**
 * Yes/no questions.
 */
public final class ConfirmDialog {

    private ConfirmDialog() {
    }

    /** Asks the message; OK calls the callback, Cancel only closes. */
    public static void show(Context context, String message, final ConfirmCallback callback) {
        // The context must be able to show a window, as an Activity can; onConfirm runs on the
        // main thread when OK is tapped.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onConfirm())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Asks the user to rate the app; yes opens the app's store page. */
    public static void show(final Activity activity) {
        show(activity, activity.getString(R.string.rate_app_msg), () -> {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });
    }
}
