/*
 * Holds one native ad row for a RecyclerView: the constructor uses the given NativeAdLayout as the
 * item view and keeps a reference to it. ButterKnife then fills the annotated public fields with
 * that layout's ad sub-views, which callers read directly.
 */
package com.rallevo.callyzerpro.ViewHolder;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.rallevo.callyzerpro.R;

public class AdHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.native_ad_media)
    public MediaView mvAdMedia;
    @BindView(R.id.native_ad_icon)
    public MediaView ivAdIcon;
    @BindView(R.id.native_ad_title)
    public TextView tvAdTitle;
    @BindView(R.id.native_ad_body)
    public TextView tvAdBody;
    @BindView(R.id.native_ad_social_context)
    public TextView tvAdSocialContext;
    @BindView(R.id.native_ad_sponsored_label)
    public TextView tvAdSponsoredLabel;
    @BindView(R.id.native_ad_call_to_action)
    public Button btnAdCallToAction;
    @BindView(R.id.ad_choices_container)
    public LinearLayout adChoicesContainer;
    /**
     * This field has no annotation, so the constructor sets it from its argument to expose the
     * root layout itself.
     */
    public NativeAdLayout adLayout;

    public AdHolder(NativeAdLayout adLayout) {
        super(adLayout);
        this.adLayout = adLayout;
        // Binding runs after super(), so the item view is already set; ButterKnife.bind finds
        // AdHolder_ViewBinding, whose constructor does the lookups.
        ButterKnife.bind(this, adLayout);
    }
}
