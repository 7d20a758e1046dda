/*
 * Shows one list that mixes call-log rows with ads, banners and placeholders, choosing each row's
 * kind from the runtime class of its element in the shared items list. getItemViewType maps an
 * element to a number, onCreateViewHolder inflates the layout for that number, and
 * onBindViewHolder casts the element and fills the holder, handing call rows to bindCallRow. Copy
 * and dial taps on a call row act at once through the platform, while card, SMS, WhatsApp and
 * status-label taps go to the OnItemActionListener set through setListener, which gets only the
 * row position. The list is held by reference, so the caller's later changes appear on the next
 * bind.
 */
package com.rallevo.callyzerpro.Adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.rallevo.callyzerpro.R;
import com.rallevo.callyzerpro.ViewHolder.AdHolder;
import com.rallevo.callyzerpro.ViewHolder.BannerViewHolder;
import com.rallevo.callyzerpro.ViewHolder.PlaceholderViewHolder;

import app.core.common.fragment.CallHistoryFragment;
import app.core.common.model.CallLogEntry;
import app.core.common.utils.DurationFormatter;
import app.core.common.utils.CallUtils;
import app.core.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CallHistoryWithAds extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    private final List<Object> items;
    /**
     * Only decides whether call rows may show the status label; rows bound while this is a
     * CallHistoryFragment never show it.
     */
    Fragment fragment;
    /**
     * Null until setListener runs; card, SMS and WhatsApp taps are ignored while it is null, but
     * the status-label tap calls it directly, so setListener must run before such a row can be
     * tapped.
     */
    private OnItemActionListener listener;

    /**
     * Each callback receives the position captured when the row was last bound, not the entry
     * itself.
     */
    public interface OnItemActionListener {
        void onItemSelected(int position);
        void onSmsSelected(int position);
        void onMissingSelected(int position);
        void onWhatsAppSelected(int position);
    }

    public CallHistoryWithAds(Context context, List<Object> items, Fragment fragment) {
        this.context = context;
        this.items = items;
        this.fragment = fragment;
    }

    /**
     * Copies the number with surrounding spaces trimmed; copyToClipboard then skips the copy if
     * nothing is left.
     */
    private void onCopyClick(CallLogEntry callLogEntry, View view) {
        copyToClipboard(callLogEntry.getNumber().trim());
    }

    /**
     * Hands the trimmed number and the adapter's context to CallUtils.dial.
     */
    private void onCallClick(CallLogEntry callLogEntry, View view) {
        String phone = callLogEntry.getNumber();
        CallUtils.dial(context, phone.trim());
    }

    /**
     * The view is non-clickable only while the listener call runs; because that call is
     * synchronous, the view is clickable again as soon as the listener returns.
     */
    private void onMissingClick(int position, View view) {
        view.setClickable(false);
        listener.onMissingSelected(position);
        view.setClickable(true);
    }

    /**
     * Does nothing for empty text or when the clipboard service is unavailable; the toast appears
     * only after a clip was set, and any exception is printed instead of reaching the click
     * handler.
     */
    private void copyToClipboard(String text) {
        try {
            if (!StringUtils.isEmpty(text)) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", text);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, R.string.copy_num_text, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills one call row from its entry, setting each visibility and icon in both branches of
     * every choice because recycled holders would otherwise keep the previous entry's state. One
     * try wraps the whole body, so the first exception skips every later step and leaves those
     * views as the previous entry left them.
     */
    private void bindCallRow(MyViewHolder holder, CallLogEntry item, int position) {
        try {
            // An empty duration shows " - ", and so does "-1" because only values above -1 are
            // formatted, while "0" is formatted; a non-numeric string throws NumberFormatException
            // and ends the binding here.
            holder.tvDuration.setText(
                    !StringUtils.isEmpty(item.getDuration()) && Long.parseLong(item.getDuration()) > -1 ?
                            DurationFormatter.format(Long.parseLong(item.getDuration())) : " - "
            );
            holder.tvNumber.setText(item.getNumber());
            holder.tvName.setText(item.getName());
            holder.tvTime.setText(item.getTime());

            // Matching is exact and case-sensitive; any type other than these four strings gets
            // the not-found icon with the rejected tint, and a null type throws in the switch and
            // is caught below.
            switch (item.getCallType()) {
                case "Incoming":
                    holder.imgCallType.setColorFilter(ContextCompat.getColor(context, R.color.incoming_call_green));
                    holder.imgCallType.setImageResource(R.drawable.ic_received);
                    break;
                case "Outgoing":
                    holder.imgCallType.setColorFilter(ContextCompat.getColor(context, R.color.outgoing_call_orange));
                    holder.imgCallType.setImageResource(R.drawable.ic_outgoing);
                    break;
                case "Missed":
                    holder.imgCallType.setColorFilter(ContextCompat.getColor(context, R.color.missed_call_red));
                    holder.imgCallType.setImageResource(R.drawable.ic_missed);
                    break;
                case "Rejected":
                    holder.imgCallType.setColorFilter(ContextCompat.getColor(context, R.color.rejected_call));
                    holder.imgCallType.setImageResource(R.drawable.ic_rejeceted);
                    break;
                default:
                    holder.imgCallType.setColorFilter(ContextCompat.getColor(context, R.color.rejected_call));
                    holder.imgCallType.setImageResource(R.drawable.ic_calltype_not_found);
                    break;
            }
            // Rows without a number hide the action buttons and their divider, so copy, call, SMS
            // and WhatsApp can only be tapped on rows that have a number.
            if (StringUtils.isEmpty(item.getNumber())) {
                holder.itemDivider.setVisibility(View.GONE);
                holder.layoutAction.setVisibility(View.GONE);
            } else {
                holder.itemDivider.setVisibility(View.VISIBLE);
                holder.layoutAction.setVisibility(View.VISIBLE);
            }
            // Slots 1 and 2 get their own SIM icon; any other value, such as 0, shows the no-SIM
            // icon tinted red.
            switch (item.getSimSlot()) {
                case 1:
                    holder.ivSim.setImageResource(R.drawable.ic_sim_1);
                    holder.ivSim.setColorFilter(ContextCompat.getColor(context, R.color.txt_data));
                    break;

                case 2:
                    holder.ivSim.setImageResource(R.drawable.ic_sim_2);
                    holder.ivSim.setColorFilter(ContextCompat.getColor(context, R.color.txt_data));
                    break;
                default:
                    holder.ivSim.setImageResource(R.drawable.no_sim_9);
                    holder.ivSim.setColorFilter(ContextCompat.getColor(context, R.color.missed_call_red));
            }
            // The label shows only outside CallHistoryFragment and only when the status flag is
            // not 1; for example, flag 0 or 2 shows it and flag 1 hides it.
            if (!(fragment instanceof CallHistoryFragment)) {
                // If it's not CallHistoryFragment, show the missing label if applicable
                if (item.getStatusFlag() != 1) {
                    holder.rlMissing.setVisibility(View.VISIBLE);
                    // The listener is replaced on every bind, so a tap reports the position of
                    // this bind.
                    holder.rlMissing.setOnClickListener(v -> onMissingClick(position, v));
                    // With empty missing text, tvMissing is left empty, as the layout has it.
                    if (!StringUtils.isEmpty(item.getStatusNote())) {
                        holder.tvMissing.setText(item.getStatusNote());
                    } else {
                        holder.tvMissing.setText("");
                    }
                } else {
                    holder.rlMissing.setVisibility(View.GONE);
                }
            } else {
                // If it's from CallHistoryFragment, hide the missing label
                holder.rlMissing.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A card tap reports only the position; with no listener set it is ignored, and the SMS and
     * WhatsApp taps below follow the same rule.
     */
    private void onCardClick(int position, View view) {
        if (listener != null)
            listener.onItemSelected(position);
    }

    private void onSmsClick(int position, View view) {
        if (listener != null) {
            listener.onSmsSelected(position);
        }
    }

    private void onWhatsAppClick(int position, View view) {
        if (listener != null) {
            listener.onWhatsAppSelected(position);
        }
    }

    /**
     * Can be called at any time; bound rows read this field when tapped, so they always use the
     * newest listener.
     */
    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * null fails every instanceof test and is only caught by the explicit check. These numbers
     * must match the cases in onCreateViewHolder and onBindViewHolder, and an element of any other
     * class is treated as a call row and cast to CallLogEntry when bound.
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
        } else if (item instanceof AdView) {
            return 4; // rectangle ad
        } else {
            return 0; // Call
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                try {
                    NativeAd nativeAd = (NativeAd) items.get(position);
                    AdHolder adHolder = (AdHolder) holder;

                    // Cleared before the validity check so a recycled holder never keeps the
                    // options view of its earlier ad, even when this ad cannot be shown.
                    adHolder.adChoicesContainer.removeAllViews();

                    // A null or invalidated ad leaves the text fields as the holder last had them;
                    // only the options container is emptied.
                    if (nativeAd != null && !nativeAd.isAdInvalidated()) {
                        adHolder.tvAdTitle.setText(nativeAd.getAdvertiserName());
                        adHolder.tvAdBody.setText(nativeAd.getAdBodyText());
                        adHolder.tvAdSocialContext.setText(nativeAd.getAdSocialContext());
                        adHolder.tvAdSponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                        adHolder.btnAdCallToAction.setText(nativeAd.getAdCallToAction());
                        adHolder.btnAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                        AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, adHolder.adLayout);
                        adHolder.adChoicesContainer.addView(adOptionsView, 0);

                        // Only the icon, the media view and the call-to-action button react to
                        // taps; the rest of the ad layout is registered but not clickable.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(adHolder.ivAdIcon);
                        clickableViews.add(adHolder.mvAdMedia);
                        clickableViews.add(adHolder.btnAdCallToAction);
                        nativeAd.registerViewForInteraction(adHolder.adLayout, adHolder.mvAdMedia, adHolder.ivAdIcon, clickableViews);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // Nothing is bound; the placeholder keeps its inflated layout as it is.
            case 2:
                // Placeholder
                break;
            case 3:
                // The Integer is a drawable id. setBizBanner gets true only for one banner
                // drawable, and it is set both ways so a recycled holder drops the earlier value.
                BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                if ((int) items.get(position) == R.drawable.biz_ads_banner_4) {
                    bannerViewHolder.setBizBanner(true);
                } else {
                    bannerViewHolder.setBizBanner(false);
                }
                bannerViewHolder.ivBanner.setImageResource((int) items.get(position));
                break;
            case 4:
                // The same AdView instance is moved into whichever holder binds it. Clearing the
                // container first also drops the placeholder that ReactAds added. addView throws
                // if the AdView still has another parent, so it leaves its earlier container.
                AdView adView = (AdView) items.get(position);
                ReactAds adsviewholder = (ReactAds) holder;
                adsviewholder.layoutContainer.removeAllViews();
                if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
                adsviewholder.layoutContainer.addView(adView);

                break;
            default:
            case 0:
                // Elements reaching this case must be CallLogEntry; this cast sits outside both
                // try blocks.
                CallLogEntry item = (CallLogEntry) items.get(position);
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                bindCallRow(myViewHolder, item, position);
                try {
                    // The lambdas capture this bind's position and entry; copy and dial use the
                    // entry directly, while the other three pass only the position to the
                    // listener.
                    myViewHolder.card_view.setOnClickListener(v -> onCardClick(position, v));
                    myViewHolder.ivSMS.setOnClickListener(v -> onSmsClick(position, v));
                    myViewHolder.ivWPsent.setOnClickListener(v -> onWhatsAppClick(position, v));
                    myViewHolder.ivCopy.setOnClickListener(v -> onCopyClick(item, v));
                    myViewHolder.ivCall.setOnClickListener(v -> onCallClick(item, v));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type numbers match getItemViewType, and an unknown number falls through to the call-row
        // layout. Each layout is inflated against parent without attaching, because RecyclerView
        // adds the item view itself.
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
            case 4:
                View rectangleAdView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_rectangle_ads, parent, false);
                return new ReactAds(rectangleAdView);
            default:
            case 0:
                // For call logs
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_for_recent_calllist, parent, false);
                return new MyViewHolder(view);
        }
    }

    /**
     * Inner, non-static class so it can reach the adapter's context when inflating its
     * placeholder.
     */
    class ReactAds extends RecyclerView.ViewHolder {
        @BindView(R.id.rectangleAdContainer)
        RelativeLayout layoutContainer;

        ReactAds(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The small placeholder fills the container until onBindViewHolder clears it and adds
            // the AdView; inflating with a null root drops the layout params set on the
            // placeholder's XML root.
            View view = LayoutInflater.from(context).inflate(R.layout.ad_placeholder_small, null);
            layoutContainer.addView(view);
        }
    }

    /**
     * Static, as it needs nothing from the adapter; ButterKnife fills the fields in the
     * constructor, and bindCallRow and onBindViewHolder then read them.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvDuration)
        TextView tvDuration;
        @BindView(R.id.tvNumber)
        TextView tvNumber;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.tvTime)
        TextView tvTime;
        @BindView(R.id.card_view)
        CardView card_view;
        @BindView(R.id.imgCallType)
        ImageView imgCallType;
        @BindView(R.id.iv_wp_sent)
        ImageView ivWPsent;
        @BindView(R.id.iv_copy)
        ImageView ivCopy;
        @BindView(R.id.iv_call)
        ImageView ivCall;
        @BindView(R.id.layout_action)
        LinearLayout layoutAction;
        @BindView(R.id.action_divider)
        View itemDivider;
        @BindView(R.id.ivSim)
        ImageView ivSim;
        @BindView(R.id.rl_missing_label)
        RelativeLayout rlMissing;
        @BindView(R.id.tvMissing)
        TextView tvMissing;
        @BindView(R.id.iv_sms)
        ImageView ivSMS;

        MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
