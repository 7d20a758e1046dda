/*
 * Does ButterKnife's lookups for LocalizationChangeActivity, assigning its list and toolbar fields
 * from the root view by id. A missing or mistyped view makes findRequiredViewAsType throw.
 */
package com.rallevo.callyzerpro.activity;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevo.callyzerpro.R;

public class LocalizationChangeActivity_ViewBinding implements Unbinder {
    @Override
    public void unbind() {

    }

    public LocalizationChangeActivity_ViewBinding(LocalizationChangeActivity target, View view) {
        target.lvLocalConfig = Utils.findRequiredViewAsType(view, R.id.lv_local_config, "field 'lvLocalConfig'", ListView.class);
        target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }


}
