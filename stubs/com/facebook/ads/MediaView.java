// Stand-in for Facebook Audience Network's MediaView, which is not used here: an empty view that
// layouts can name.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
