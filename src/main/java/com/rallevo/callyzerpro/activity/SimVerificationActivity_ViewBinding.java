/*
 * Assigns the verification screen's views to the activity's bound fields by resource id, one
 * required lookup per field. ButterKnife.bind in the activity's onCreate builds this binder, so
 * the fields are filled before initFields uses them.
 */
package com.rallevo.callyzerpro.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rallevo.callyzerpro.R;

/**
 * Implements Unbinder so that ButterKnife.bind can return it; the activity ignores the returned
 * value.
 */
public class SimVerificationActivity_ViewBinding implements Unbinder {

    /**
     * Each lookup searches the source view tree for the id and casts the result to the given
     * class. The quoted text names the field in the error raised when a view is missing or has
     * another type. The fields are package-visible so these assignments compile from this class.
     */
    public SimVerificationActivity_ViewBinding(SimVerificationActivity target, View source) {
        target.listView = Utils.findRequiredViewAsType(source, R.id.lv_sim_verification_option, "field 'listView'", ListView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.rvSimCallLog = Utils.findRequiredViewAsType(source, R.id.rv_call_history, "field 'rvSimCallLog'", RecyclerView.class);
        target.btnClose = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'btnClose'", FloatingActionButton.class);
        target.btnDone = Utils.findRequiredViewAsType(source, R.id.btn_done, "field 'btnDone'", ExtendedFloatingActionButton.class);
        target.tvCallLogVeriInfo = Utils.findRequiredViewAsType(source, R.id.tv_call_log_veri_info, "field 'tvCallLogVeriInfo'", TextView.class);
        target.mainSheet = Utils.findRequiredViewAsType(source, R.id.sheetMain, "field 'mainSheet'", ConstraintLayout.class);
        // transparentView is declared as a plain View, so the untyped lookup is enough.
        target.transparentView= Utils.findRequiredView(source, R.id.trans_view,"field 'transparentView'");
        target.mCallInfoCard = Utils.findRequiredViewAsType(source,R.id.call_info_card,"field 'mCallInfoCard'", CardView.class);
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back,"field 'btnBack'", Button.class);
        target.tvCallInfo = Utils.findRequiredViewAsType(source, R.id.tv_call_info,"field 'tvCallInfo'", TextView.class);
        target.mSkipCard = Utils.findRequiredViewAsType(source,R.id.skip_card,"field 'mSkipCard'", CardView.class);
        target.tvSkipYes = Utils.findRequiredViewAsType(source,R.id.skip_yes,"field 'tvSkipYes'", TextView.class);
        target.tvSkipNo = Utils.findRequiredViewAsType(source,R.id.skip_no,"field 'tvSkipNo'", TextView.class);

    }

    @Override
    public void unbind() {
        // No reference to the target is kept, so there is nothing to clear.
    }
}
