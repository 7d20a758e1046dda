/*
 * Looks up the call log row's text, icon, radio button and card views by id and stores each in the
 * holder's fields. findRequiredViewAsType throws if a required view is absent or of another type.
 */
package com.rallevo.callyzerpro.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevo.callyzerpro.R;

public class AdapterSimSelectionCallLog$MyViewHolder_ViewBinding implements Unbinder {
  public AdapterSimSelectionCallLog$MyViewHolder_ViewBinding(
      AdapterSimSelectionCallLog.MyViewHolder target, View source) {
    target.ivCallType = Utils.findRequiredViewAsType(source, R.id.imgCallType, "field 'ivCallType'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tvNumber, "field 'tvNumber'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    // The radio button behind chSim is the row's selection mark, which the adapter checks and
    // unchecks on each bind and tap.
    target.chSim = Utils.findRequiredViewAsType(source, R.id.select_rb, "field 'chSim'", RadioButton.class);
    target.cardMain = Utils.findRequiredViewAsType(source, R.id.cardMain, "field 'cardMain'", CardView.class);
  }

  /**
   * Unbinding leaves every field assigned.
   */
  @Override
  public void unbind() {
  }
}
