/*
 * Counts every stored call and sums its seconds per type. It then shows one row per type and a
 * total row, each as a count and a duration.
 */
package app.core.common.fragment;

import com.rallevo.callyzerpro.R;

import java.util.ArrayList;
import java.util.List;

import app.core.common.model.CallLogEntry;

/**
 * Sums all stored calls by type: how many and how long, and the total.
 */
public class DashboardFragment extends ListScreenFragment {

    @Override
    void show() {
        // One slot per TYPES entry, plus a last slot at index TYPES.length for the total.
        long[] counts = new long[TYPES.length + 1];
        long[] seconds = new long[TYPES.length + 1];
        for (CallLogEntry call : repository().getCallLogs()) {
            for (int i = 0; i < TYPES.length; i++) {
                if (TYPES[i].equals(call.getCallType())) {
                    counts[i]++;
                    seconds[i] += seconds(call.getDuration());
                }
            }
            // Every call goes into the total, even one whose type matches none of TYPES, so the
            // total can be larger than the sum of the type rows.
            counts[TYPES.length]++;
            seconds[TYPES.length] += seconds(call.getDuration());
        }
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i <= TYPES.length; i++) {
            rows.add(new String[]{i < TYPES.length ? TYPES[i] : getString(R.string.total), figures(counts[i], seconds[i])});
        }
        showRows(rows);
    }
}
