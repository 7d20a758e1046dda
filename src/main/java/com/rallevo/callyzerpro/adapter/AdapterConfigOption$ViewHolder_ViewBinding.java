/*
 * Binds the config option row's title text and check-mark image into the holder's fields by view
 * id. findRequiredViewAsType throws if a view is absent or of another type.
 */
package com.rallevo.callyzerpro.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevo.callyzerpro.R;

public class AdapterConfigOption$ViewHolder_ViewBinding implements Unbinder {
  public AdapterConfigOption$ViewHolder_ViewBinding(AdapterConfigOption.ViewHolder target,
      View source) {
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_config_title, "field 'tvTitle'", TextView.class);
    target.ivSucess = Utils.findRequiredViewAsType(source, R.id.iv_sucess, "field 'ivSucess'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
