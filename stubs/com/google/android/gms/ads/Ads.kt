// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not used here: a banner view
// that loads nothing and stays empty.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

/** A banner's size in dp. */
class AdSize(width: Int, height: Int)

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView(context: Context) : FrameLayout(context) {
    /**
     * Both can be set again here; Google Mobile Ads throws.
     */
    var adUnitId: String? = null
    var adSize: AdSize? = null

    /** Loads nothing: there is no ad service here. */
    fun loadAd(request: AdRequest) {}
}
