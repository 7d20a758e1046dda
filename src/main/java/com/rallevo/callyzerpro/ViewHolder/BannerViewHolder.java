/*
 * A view holder for banner rows whose tap behaviour is set on each bind, because the same holder
 * may show a biz banner and later another kind.
 */
package com.rallevo.callyzerpro.ViewHolder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevo.callyzerpro.R;
import com.rallevo.callyzerpro.activity.MainActivity;

/**
 * Holds a layout_list_banner_view row. A biz banner opens the referral site when tapped; other
 * banners only show their image.
 */
public class BannerViewHolder extends RecyclerView.ViewHolder {
    public ImageView ivBanner;
    private final Context context;

    public BannerViewHolder(@NonNull View itemView, Context context) {
        super(itemView);
        this.context = context;
        ivBanner = itemView.findViewById(R.id.iv_banner);
    }

    public void setBizBanner(boolean bizBanner) {
        // Passing null removes a listener left from an earlier biz banner, so a recycled row stops
        // opening the site.
        itemView.setOnClickListener(bizBanner ? v -> MainActivity.openReferralSite(context) : null);
    }
}
