/*
 * Finds the container that a rectangle ad is placed into and stores it on the holder; a row layout
 * without that id throws while the holder is being built.
 */
package com.rallevo.callyzerpro.Adapter;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevo.callyzerpro.R;

public class CallHistoryWithAds$ReactAds_ViewBinding implements Unbinder {
  public CallHistoryWithAds$ReactAds_ViewBinding(CallHistoryWithAds.ReactAds target, View source) {
    target.layoutContainer = Utils.findRequiredViewAsType(source, R.id.rectangleAdContainer, "field 'layoutContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
  }
}
