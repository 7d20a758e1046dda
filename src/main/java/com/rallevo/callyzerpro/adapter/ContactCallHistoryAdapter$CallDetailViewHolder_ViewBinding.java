/*
 * Fills the five view fields of a contact's call-detail row holder, looking each one up by id in
 * the inflated row and casting it to the field's declared type.
 */
package com.rallevo.callyzerpro.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevo.callyzerpro.R;

public class ContactCallHistoryAdapter$CallDetailViewHolder_ViewBinding implements Unbinder {
  public ContactCallHistoryAdapter$CallDetailViewHolder_ViewBinding(ContactCallHistoryAdapter.CallDetailViewHolder target,
      View source) {
    // Each lookup throws IllegalStateException naming the quoted field if the id is missing or the
    // view has another type, so a broken row layout fails as soon as the holder is created.
    target.tvRowDuration = Utils.findRequiredViewAsType(source, R.id.tvRowDuration, "field 'tvRowDuration'", TextView.class);
    target.tvRowDate = Utils.findRequiredViewAsType(source, R.id.tvRowDate, "field 'tvRowDate'", TextView.class);
    target.tvRowType = Utils.findRequiredViewAsType(source, R.id.tvRowType, "field 'tvRowType'", TextView.class);
    target.tvRowTime = Utils.findRequiredViewAsType(source, R.id.tvRowTime, "field 'tvRowTime'", TextView.class);
    target.imgIncomingCalls = Utils.findRequiredViewAsType(source, R.id.imgIncomingCalls, "field 'imgIncomingCalls'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
