/*
 * Lists one contact's calls with ads, banners and placeholders mixed in, choosing each row's kind
 * from the runtime class of its element in the shared items list. getItemViewType maps an element
 * to a number, onCreateViewHolder inflates the layout for that number, and onBindViewHolder casts
 * the element and fills the holder. Binding a placeholder row asks the host screen to load an ad
 * for that position, reaching it through the fragment if one was given and through the context
 * otherwise.
 */
package com.rallevo.callyzerpro.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.rallevo.callyzerpro.R;
import com.rallevo.callyzerpro.ViewHolder.AdHolder;
import com.rallevo.callyzerpro.ViewHolder.BannerViewHolder;
import com.rallevo.callyzerpro.ViewHolder.PlaceholderViewHolder;
import com.rallevo.callyzerpro.activity.ContactDetail;

import app.core.common.fragment.ContactDetailFragment;
import app.core.common.model.CallLogEntry;
import app.core.common.utils.DateFormatter;
import app.core.common.utils.DurationFormatter;

import java.util.ArrayList;
import java.util.List;

public class ContactCallHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * May be null; onBindViewHolder then falls back to the context to find the host that loads
     * ads.
     */
    Fragment fragment;
    /**
     * Held by reference, so the caller's later changes appear on the next bind.
     */
    private List<Object> items;

    public ContactCallHistoryAdapter(Context context, List<Object> items, Fragment fragment) {
        this.context = context;
        this.items = items;
        this.fragment = fragment;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Four kinds: NativeAd gives 1, null gives 2, Integer gives 3, and anything else gives 0,
     * which onBindViewHolder casts to CallLogEntry. These numbers must stay in step with
     * onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof NativeAd) {
            return 1; // Ad
        } else if (item == null) {
            return 2; // Placeholder
        } else if (item instanceof Integer) {
            return 3; // banner
        } else {
            return 0; // Call
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                NativeAd nativeAd = (NativeAd) items.get(position);
                AdHolder adHolder = (AdHolder) holder;

                // Emptied before the validity check so a recycled holder drops the options view of
                // the ad it showed before.
                adHolder.adChoicesContainer.removeAllViews();

                // A null or invalidated ad leaves the text fields as last set; only the options
                // container is cleared.
                if (nativeAd != null && !nativeAd.isAdInvalidated()) {
                    adHolder.tvAdTitle.setText(nativeAd.getAdvertiserName());
                    adHolder.tvAdBody.setText(nativeAd.getAdBodyText());
                    adHolder.tvAdSocialContext.setText(nativeAd.getAdSocialContext());
                    adHolder.tvAdSponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                    adHolder.btnAdCallToAction.setText(nativeAd.getAdCallToAction());
                    adHolder.btnAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                    AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, adHolder.adLayout);
                    adHolder.adChoicesContainer.addView(adOptionsView, 0);

                    // Only the icon, the media view and the call-to-action button react to taps;
                    // the rest of the layout is registered but not clickable.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adHolder.ivAdIcon);
                    clickableViews.add(adHolder.mvAdMedia);
                    clickableViews.add(adHolder.btnAdCallToAction);
                    nativeAd.registerViewForInteraction(adHolder.adLayout, adHolder.mvAdMedia, adHolder.ivAdIcon, clickableViews);
                }

                break;
            case 2:
                // With a fragment, only a ContactDetailFragment is asked, so a fragment of any
                // other class means no request even when the context is a ContactDetail. loadAdAt
                // runs again on every bind of the placeholder, for example after scrolling back to
                // it.
                if (fragment != null) {
                    if (fragment instanceof ContactDetailFragment) {
                        ContactDetailFragment contactDetailFragment = (ContactDetailFragment) fragment;
                        contactDetailFragment.loadAdAt(position);
                    }
                } else {
                    if (context instanceof ContactDetail) {
                        ContactDetail contactDetail = (ContactDetail) context;
                        contactDetail.loadAdAt(position);
                    }
                }
                break;
            case 3:
                // The Integer is a drawable id; setBizBanner gets true only for one banner
                // drawable and is set both ways so a recycled holder is reset.
                BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                if ((int) items.get(position) == R.drawable.biz_ads_banner_4) {
                    bannerViewHolder.setBizBanner(true);
                } else {
                    bannerViewHolder.setBizBanner(false);
                }
                bannerViewHolder.ivBanner.setImageResource((Integer) items.get(position));
                break;
            case 0:
            default:
                // Elements reaching this case must be CallLogEntry.
                CallLogEntry item = (CallLogEntry) items.get(position);
                CallDetailViewHolder myViewHolder = (CallDetailViewHolder) holder;
                // durationText stays null when the duration is null, empty or non-numeric, so the
                // view shows empty text rather than "--". Only negative durations show "--".
                String durationText = null;
                try {
                    durationText = (Long.parseLong(item.getDuration()) > -1) ? DurationFormatter.format(Long.parseLong(item.getDuration())) : "--";
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                myViewHolder.tvRowDuration.setText(durationText);
                myViewHolder.tvRowDate.setText(DateFormatter.format(context, item.getDate()));

                myViewHolder.tvRowTime.setText(item.getTime());
                int color;
                // Each known type sets the label text, text color, icon tint and icon together so
                // a recycled row never mixes two types; matching is exact and case-sensitive, and
                // a null type throws here.
                switch (item.getCallType()) {
                    case "Incoming":
                        myViewHolder.tvRowType.setText(R.string.incoming);
                        color = ContextCompat.getColor(context, R.color.incoming_call_green);
                        myViewHolder.tvRowType.setTextColor(color);
                        myViewHolder.imgIncomingCalls.setColorFilter(color);
                        myViewHolder.imgIncomingCalls.setImageResource(R.drawable.ic_received);
                        break;
                    case "Outgoing":
                        myViewHolder.tvRowType.setText(R.string.outgoing);
                        color = ContextCompat.getColor(context, R.color.outgoing_call_orange);
                        myViewHolder.tvRowType.setTextColor(color);
                        myViewHolder.imgIncomingCalls.setColorFilter(color);
                        myViewHolder.imgIncomingCalls.setImageResource(R.drawable.ic_outgoing);
                        break;
                    case "Missed":
                        myViewHolder.tvRowType.setText(R.string.missed);
                        color = ContextCompat.getColor(context, R.color.missed_call_red);
                        myViewHolder.tvRowType.setTextColor(color);
                        myViewHolder.imgIncomingCalls.setColorFilter(color);
                        myViewHolder.imgIncomingCalls.setImageResource(R.drawable.ic_missed);
                        break;
                    case "Rejected":
                        myViewHolder.tvRowType.setText(R.string.rejected);
                        color = ContextCompat.getColor(context, R.color.rejected_call);
                        myViewHolder.tvRowType.setTextColor(color);
                        myViewHolder.imgIncomingCalls.setColorFilter(color);
                        myViewHolder.imgIncomingCalls.setImageResource(R.drawable.ic_rejeceted);
                        break;
                    // Unknown types show their raw string in black with no icon, cleared through
                    // resource id 0, while the icon's tint stays as the previous bind left it.
                    default:
                        myViewHolder.tvRowType.setText(item.getCallType());
                        color = ContextCompat.getColor(context, R.color.colorBlack);
                        myViewHolder.tvRowType.setTextColor(color);
                        myViewHolder.imgIncomingCalls.setImageResource(0);
                }
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type numbers match getItemViewType, and an unknown number falls back to the call-detail
        // row. Each layout is inflated without attaching, because RecyclerView adds the item view
        // itself.
        switch (viewType) {
            case 1:
                // For ads
                NativeAdLayout layout = (NativeAdLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_unit, parent, false);
                return new AdHolder(layout);

            case 2:
                View placeholderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_placeholder_small, parent, false);
                return new PlaceholderViewHolder(placeholderView);
            case 3:
                View bannerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_banner_view, parent, false);
                return new BannerViewHolder(bannerView, context);
            case 0:
            default:
                // For call logs
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.individualallrecord_row, parent, false);
                return new CallDetailViewHolder(view);
        }
    }

    /**
     * ButterKnife fills the five fields in the constructor, and onBindViewHolder reads them when
     * it binds a call.
     */
    public class CallDetailViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvRowDuration)
        TextView tvRowDuration;
        @BindView(R.id.tvRowDate)
        TextView tvRowDate;
        @BindView(R.id.tvRowType)
        TextView tvRowType;
        @BindView(R.id.tvRowTime)
        TextView tvRowTime;
        @BindView(R.id.imgIncomingCalls)
        ImageView imgIncomingCalls;

        CallDetailViewHolder(@NonNull View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
