/*
 * A view holder that keeps no view references and binds nothing; the row shows only what its
 * inflated layout holds.
 */
package com.rallevo.callyzerpro.ViewHolder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the ad_placeholder_small row that stands where an ad has not loaded.
 */
public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

    public PlaceholderViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
