// Stand-in for Facebook Audience Network's NativeAdLayout, which is not used here: a plain
// FrameLayout that layouts can name as their root.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
