/*
 * Builds rows from all stored calls in one pass. Per number it counts the calls that stay
 * unanswered in the chosen mode and notes whether any call got through. Only numbers that never
 * got through are kept, labelled with name and number and handed to showRows.
 */
package app.core.common.fragment;

import com.rallevo.callyzerpro.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.common.model.CallLogEntry;

/**
 * The numbers whose calls never got through, by the "screen_name" argument:
 * "ATTENDED_CALLS" lists the numbers that called but never had a call attended (only missed or
 * rejected calls), "RECEIVED_CALLS" the numbers that were called but never received a call (only
 * outgoing calls of no duration).
 */
public class CallLogFragment extends ListScreenFragment {

    @Override
    void show() {
        // Any other or missing screen_name selects the outgoing mode.
        boolean attended = "ATTENDED_CALLS".equals(requireArguments().getString("screen_name"));
        Map<String, Integer> unanswered = new LinkedHashMap<>();
        Set<String> answered = new HashSet<>();
        Map<String, String> names = new LinkedHashMap<>();
        // Calls come newest first, so the linked maps keep numbers in the order of their newest
        // unanswered call.
        for (CallLogEntry call : repository().getCallLogs()) {
            String type = call.getCallType();
            // In outgoing mode the split is by duration alone: more than zero seconds got through,
            // zero did not.
            boolean got = attended ? "Incoming".equals(type) : "Outgoing".equals(type) && seconds(call.getDuration()) > 0;
            boolean missed = attended ? "Missed".equals(type) || "Rejected".equals(type)
                    : "Outgoing".equals(type) && seconds(call.getDuration()) == 0;
            if (got) answered.add(call.getNumber());
            if (missed) {
                Integer count = unanswered.get(call.getNumber());
                unanswered.put(call.getNumber(), count == null ? 1 : count + 1);
                // Overwritten by each older call, so the name shown comes from the number's oldest
                // unanswered call.
                names.put(call.getNumber(), call.getName());
            }
        }
        List<String[]> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : unanswered.entrySet()) {
            // One call that got through drops the number: two Missed and one Incoming call give no
            // row, while two Missed alone give a row with count 2.
            if (answered.contains(entry.getKey())) continue;
            String name = names.get(entry.getKey());
            // A null or empty name shows the number alone.
            rows.add(new String[]{name == null || name.isEmpty() ? entry.getKey() : name + " " + entry.getKey(),
                    getString(R.string.calls_only, entry.getValue())});
        }
        showRows(rows);
    }
}
