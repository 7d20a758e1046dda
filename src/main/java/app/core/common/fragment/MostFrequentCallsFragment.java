/*
 * Groups the stored calls by number into a count and total seconds, and keeps the latest non-empty
 * name seen for each number. It then sorts the groups by count, highest first. Each group becomes
 * a row labelled "name number", or the number alone when no name was seen.
 */
package app.core.common.fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.core.common.model.CallLogEntry;

/**
 * Ranks the numbers by their count of stored calls, most first.
 */
public class MostFrequentCallsFragment extends ListScreenFragment {

    @Override
    void show() {
        Map<String, long[]> byNumber = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (CallLogEntry call : repository().getCallLogs()) {
            long[] figures = byNumber.get(call.getNumber());
            // figures[0] is the call count and figures[1] the seconds. The array is created on a
            // number's first call.
            if (figures == null) byNumber.put(call.getNumber(), figures = new long[2]);
            figures[0]++;
            figures[1] += seconds(call.getDuration());
            // A later named call overwrites an earlier name, so the last named call decides the
            // label.
            if (call.getName() != null && !call.getName().isEmpty()) names.put(call.getNumber(), call.getName());
        }
        List<Map.Entry<String, long[]>> ranked = new ArrayList<>(byNumber.entrySet());
        // List.sort is stable, so numbers with equal counts keep the order in which the
        // LinkedHashMap first saw them.
        ranked.sort((a, b) -> Long.compare(b.getValue()[0], a.getValue()[0]));
        List<String[]> rows = new ArrayList<>();
        for (Map.Entry<String, long[]> entry : ranked) {
            String name = names.get(entry.getKey());
            rows.add(new String[]{name == null ? entry.getKey() : name + " " + entry.getKey(),
                    figures(entry.getValue()[0], entry.getValue()[1])});
        }
        showRows(rows);
    }
}
