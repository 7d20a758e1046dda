package com.rallevo.callyzerpro.nativeComponent

import com.google.android.gms.ads.AdSize

private operator fun AdSize.invoke(size: AdSize) {

}
