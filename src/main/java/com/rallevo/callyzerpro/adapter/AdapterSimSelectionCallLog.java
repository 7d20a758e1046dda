/*
 * Shows call log entries in a RecyclerView where the user may pick at most one row.
 * selectedPosition holds the picked index, or -1 for none. A tap on a row's card toggles it,
 * reports the change to the listener and redraws every row. Each bind then sets the radio button
 * and card elevation from it, along with the entry's date, time, duration and call type icon.
 */
package com.rallevo.callyzerpro.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rallevo.callyzerpro.R;

import app.core.common.utils.DateFormatter;
import app.core.common.utils.DurationFormatter;
import app.core.common.model.CallLogEntry;

import java.util.ArrayList;

public class AdapterSimSelectionCallLog extends RecyclerView.Adapter<AdapterSimSelectionCallLog.MyViewHolder> {
    private ArrayList<CallLogEntry> callLogs = null;
    /**
     * -1 means no row is picked; getSelectedPosition returns it as is.
     */
    private int selectedPosition = -1;
   
    private Context context = null;
    private OnSimSelectionListener listener = null;

    public AdapterSimSelectionCallLog(ArrayList<CallLogEntry> callLogs, Context context, OnSimSelectionListener listener) {
        this.callLogs = callLogs;
        this.context = context;
        this.listener = listener;
    }


    private void bindDetails(MyViewHolder holder, CallLogEntry callLog, int position) {


        // Entry times must follow yyyy-MM-dd HH:mm:ss. The date cell keeps the yyyy-MM-dd part,
        // and the time cell below uses a 12-hour clock, so 14:05:00 becomes 02:05 PM in an English
        // locale.
        holder.tvDate.setText(DateFormatter.formatDate("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", callLog.getDateTime()));
        holder.tvNumber.setText(callLog.getNumber());
        holder.tvName.setText(callLog.getName());
        holder.tvTime.setText(DateFormatter.formatDate("yyyy-MM-dd HH:mm:ss", "hh:mm aa", callLog.getDateTime()));
        // The duration string is parsed to a long; a non-numeric value makes parseLong throw.
        holder.tvDuration.setText(DurationFormatter.format(Long.parseLong(callLog.getDuration())));
        // Call types are matched as exact strings; any other type clears the icon by setting
        // resource 0.
        switch (callLog.getCallType()) {
            case "Missed":
                holder.ivCallType.setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.missed_call_red));
                holder.ivCallType.setImageResource(R.drawable.ic_missed);
                break;

            case "Rejected":
                holder.ivCallType.setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.rejected_call));
                holder.ivCallType.setImageResource(R.drawable.ic_rejeceted);
                break;

            case "Outgoing":
                holder.ivCallType.setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.outgoing_call_orange));
                holder.ivCallType.setImageResource(R.drawable.ic_outgoing);
                break;

            case "Incoming":
                holder.ivCallType.setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.incoming_call_green));
                holder.ivCallType.setImageResource(R.drawable.ic_received);
                break;

            default:
                holder.ivCallType.setImageResource(0);
        }


    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list.
        if (callLogs != null) {
            return callLogs.size();
        }
        return 0;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        //Binding data into view
        bindDetails(holder, callLogs.get(position), position);
        holder.cardMain.setOnClickListener(v -> onItemClick(holder, position, v));

        holder.chSim.setChecked(selectedPosition == position);
        // The picked row is raised to the _5dp dimension, and every other row sits at _2dp.
        holder.cardMain.setElevation(selectedPosition == position ? context.getResources().getDimension(R.dimen._5dp) : context.getResources().getDimension(R.dimen._2dp));


    }

    /**
     * Tapping the picked row clears the pick and reports false; tapping any other row picks it and
     * reports true. With row 3 picked, a tap on row 5 sets 5 and reports (true, 5) only, with no
     * false sent for row 3.
     */
    private void onItemClick(MyViewHolder holder, int position, View v) {
        if (holder.chSim.isChecked() && selectedPosition == position) {
            holder.chSim.setChecked(false);
            selectedPosition = -1;
            if (listener != null)
                listener.onSimSelected(false, position);
        } else {
            selectedPosition = position;
            holder.chSim.setChecked(true);
            if (listener != null)
                listener.onSimSelected(true, position);
        }
        // A full redraw is needed so the row picked before loses its check and elevation, since
        // only the tapped holder was changed directly.
        notifyDataSetChanged();

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, and attachToRoot is false because RecyclerView
        // attaches the row itself.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sim_selection, parent, false));
    }


    public static class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.imgCallType)
        ImageView ivCallType;

        @BindView(R.id.tvName)
        TextView tvName;

        @BindView(R.id.tvNumber)
        TextView tvNumber;

        @BindView(R.id.tvDuration)
        TextView tvDuration;

        @BindView(R.id.tvTime)
        TextView tvTime;

        @BindView(R.id.tvDate)
        TextView tvDate;

        @BindView(R.id.select_rb)
        RadioButton chSim;
        @BindView(R.id.cardMain)
        CardView cardMain;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

        }
    }

    /**
     * Called on every tap with whether the tapped row is now picked and its adapter position.
     */
    public interface OnSimSelectionListener {
        void onSimSelected(boolean selected, int position);
    }
}
