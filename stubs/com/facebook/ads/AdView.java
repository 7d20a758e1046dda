// Stand-in for Facebook Audience Network's banner AdView, which is not used here: an empty view
// that loads nothing.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

    public AdView(Context context) {
        super(context);
    }
}
