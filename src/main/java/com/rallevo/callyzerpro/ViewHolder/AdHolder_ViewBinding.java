/*
 * Does the view lookups that ButterKnife.bind asks for on an AdHolder. Its constructor takes the
 * holder and its root view, and it assigns each of the eight annotated fields from a child found
 * by id and cast to the field's declared type.
 */
package com.rallevo.callyzerpro.ViewHolder;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.ads.MediaView;
import com.rallevo.callyzerpro.R;

public class AdHolder_ViewBinding implements Unbinder {
    /**
     * Leaves the target's fields as they are.
     */
    @Override
    public void unbind() {

    }

    public AdHolder_ViewBinding(AdHolder target, View view) {
        // findRequiredViewAsType throws if the id is absent or the view has another type, and the
        // quoted field name goes into that error message.
        target.mvAdMedia = Utils.findRequiredViewAsType(view, R.id.native_ad_media, "field 'mvAdMedia'", MediaView.class);
        // The icon is looked up as a MediaView to match the field's declared type.
        target.ivAdIcon = Utils.findRequiredViewAsType(view, R.id.native_ad_icon, "field 'ivAdIcon'", MediaView.class);
        target.tvAdTitle = Utils.findRequiredViewAsType(view, R.id.native_ad_title, "field 'tvAdTitle'", TextView.class);
        target.tvAdBody = Utils.findRequiredViewAsType(view, R.id.native_ad_body, "field 'tvAdBody'", TextView.class);
        target.tvAdSocialContext = Utils.findRequiredViewAsType(view, R.id.native_ad_social_context, "field 'tvAdSocialContext'", TextView.class);
        target.tvAdSponsoredLabel = Utils.findRequiredViewAsType(view, R.id.native_ad_sponsored_label, "field 'tvAdSponsoredLabel'", TextView.class);
        target.btnAdCallToAction = Utils.findRequiredViewAsType(view, R.id.native_ad_call_to_action, "field 'btnAdCallToAction'", Button.class);
        target.adChoicesContainer = Utils.findRequiredViewAsType(view, R.id.ad_choices_container, "field 'adChoicesContainer'", LinearLayout.class);
    }


}
