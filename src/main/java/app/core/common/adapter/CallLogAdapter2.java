/*
 * Lists calls with missing details for CorrutCallHistory, which must be the Context passed in.
 * Rows are bound from the activity's own list, and tapping a row asks the activity for its edit
 * dialog. removeCall drops a call from both that list and the activity's originalCalls before
 * telling the RecyclerView. Each row shows a name line and a details line built from the call's
 * fields.
 */
package app.core.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.model.CallLog;

import com.rallevo.callyzerpro.R;
import com.rallevo.callyzerpro.activity.CorrutCallHistory;

import java.util.ArrayList;

/**
 * CorrutCallHistory's list of calls with missing details. The list is the activity's own, so its
 * edits show after notifyDataSetChanged; tapping a row opens the activity's edit dialog.
 */
public class CallLogAdapter2 extends RecyclerView.Adapter<CallLogAdapter2.Holder> {
    private final Context context;
    private final ArrayList<CallLog> calls;

    public CallLogAdapter2(Context context, ArrayList<CallLog> calls) {
        this.context = context;
        this.calls = calls;
    }

    /**
     * The "not sync" choice: the call leaves the list and the activity's originalCalls together, so
     * a position still means the same call in both.
     */
    public void removeCall(int position) {
        calls.remove(position);
        // This cast fails unless the adapter was built with that activity as its context.
        CorrutCallHistory activity = (CorrutCallHistory) context;
        activity.originalCalls.remove(position);
        // Sent only after both removals, so the item count read during the animation already
        // matches.
        notifyItemRemoved(position);
        activity.refreshEmptyView();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        CallLog call = calls.get(position);
        // Falls back to the number when the name is null or empty.
        holder.name.setText(TextUtils.isEmpty(call.getName()) ? call.getNumber() : call.getName());
        ArrayList<String> details = new ArrayList<>();
        // Each missing part shows as "?", e.g. number "123", type "Missed", no date, time "10:00
        // AM" and duration "0" give "123 · Missed · ? · 10:00 AM · 0s".
        for (String part : new String[]{call.getNumber(), call.getCallType(), call.getDate(), call.getTime(),
                TextUtils.isEmpty(call.getDuration()) ? null : call.getDuration() + "s"}) {
            details.add(TextUtils.isEmpty(part) ? "?" : part);
        }
        holder.details.setText(TextUtils.join(" · ", details));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CorrutCallHistory) context).showEditDialog(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return calls.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView details;

        Holder(View view) {
            super(view);
            // text1 and text2 are the two lines of the platform's simple_list_item_2 layout.
            name = view.findViewById(android.R.id.text1);
            details = view.findViewById(android.R.id.text2);
        }
    }
}
