/*
 * Looks up the call row's fifteen views by id in the inflated row and stores each one in the
 * matching field of the given holder, so every field is set as soon as this constructor returns.
 */
package com.rallevo.callyzerpro.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevo.callyzerpro.R;

public class CallHistoryWithAds$MyViewHolder_ViewBinding implements Unbinder {
  public CallHistoryWithAds$MyViewHolder_ViewBinding(CallHistoryWithAds.MyViewHolder target,
      View source) {
    // findRequiredViewAsType throws IllegalStateException naming the quoted field when the id is
    // absent from source or the view has another class, so a row layout missing any of these views
    // fails while the holder is built rather than later at bind time.
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tvNumber, "field 'tvNumber'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.card_view = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'card_view'", CardView.class);
    target.imgCallType = Utils.findRequiredViewAsType(source, R.id.imgCallType, "field 'imgCallType'", ImageView.class);
    target.ivWPsent = Utils.findRequiredViewAsType(source, R.id.iv_wp_sent, "field 'ivWPsent'", ImageView.class);
    target.ivCopy = Utils.findRequiredViewAsType(source, R.id.iv_copy, "field 'ivCopy'", ImageView.class);
    target.ivSMS = Utils.findRequiredViewAsType(source, R.id.iv_sms, "field 'ivSMS'", ImageView.class);
    target.ivCall = Utils.findRequiredViewAsType(source, R.id.iv_call, "field 'ivCall'", ImageView.class);
    target.layoutAction = Utils.findRequiredViewAsType(source, R.id.layout_action, "field 'layoutAction'", LinearLayout.class);
    // itemDivider only ever has its visibility changed, so it is looked up as a plain View with no
    // cast.
    target.itemDivider = Utils.findRequiredView(source, R.id.action_divider, "field 'itemDivider'");
    target.ivSim = Utils.findRequiredViewAsType(source, R.id.ivSim, "field 'ivSim'", ImageView.class);
    target.rlMissing = Utils.findRequiredViewAsType(source, R.id.rl_missing_label, "field 'rlMissing'", RelativeLayout.class);
    target.tvMissing = Utils.findRequiredViewAsType(source, R.id.tvMissing, "field 'tvMissing'", TextView.class);
  }

  /**
   * unbind clears nothing, so the target's fields keep pointing at the row views afterwards.
   */
  @Override
  public void unbind() {
  }
}
