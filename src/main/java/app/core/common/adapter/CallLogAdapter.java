/*
 * Shows one number's calls in a ListView by reusing a RecyclerView adapter's row code: getView
 * creates or recovers a ContactCallHistoryAdapter holder and binds it at the same position. The
 * calls are copied into the Object list that the row adapter reads, so both use the same
 * positions.
 */
package app.core.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevo.callyzerpro.Adapter.ContactCallHistoryAdapter;

import java.util.ArrayList;
import java.util.List;

import app.core.common.model.CallLog;

/**
 * A ListView adapter for one number's calls: each row is made and bound by
 * ContactCallHistoryAdapter (individualallrecord_row), which keeps its holder as the row's tag.
 */
public class CallLogAdapter extends BaseAdapter {
    private final List<Object> items;
    private final ContactCallHistoryAdapter rows;

    public CallLogAdapter(Context context, List<CallLog> calls) {
        // Copied into a List of Object because the row adapter takes that type; later changes to
        // the calls list passed in are not seen here.
        items = new ArrayList<>(calls);
        rows = new ContactCallHistoryAdapter(context, items, null);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Every item is a call, so every row is a call row (view type 0). */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row carries its holder in its tag, set below; a convertView made anywhere
        // else would fail this cast.
        RecyclerView.ViewHolder holder = convertView == null
                ? rows.onCreateViewHolder(parent, 0)
                : (RecyclerView.ViewHolder) convertView.getTag();
        rows.onBindViewHolder(holder, position);
        // Set on every pass so a newly created row also carries its holder when the ListView hands
        // it back for reuse.
        holder.itemView.setTag(holder);
        return holder.itemView;
    }
}
