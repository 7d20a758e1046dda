/*
 * Supplies CallsScreenFragment with the repository's calls filtered by the search text, in the
 * repository's order. It also handles the two kinds of taps. A row tap goes through
 * MainActivity.switchFragment to a new CallHistoryFragment for that number, titled by the name or
 * else the number. A tap on a missing-details label starts CorrutCallHistory without passing any
 * data.
 */
package app.core.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.rallevo.callyzerpro.activity.CorrutCallHistory;
import com.rallevo.callyzerpro.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import app.core.common.model.CallLogEntry;

/**
 * The call history, newest first, filtered by the search text. A call opens its number's
 * CallHistoryFragment; a call's missing-details label opens CorrutCallHistory. Back first clears
 * the search.
 */
public class HomeFragment extends CallsScreenFragment {

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        enableSearch();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    List<CallLogEntry> calls() {
        // Trimmed and lower-cased like the text it is matched against, so the query "ann " finds
        // "Ann Lee".
        String query = etSearch.getText().toString().trim().toLowerCase();
        List<CallLogEntry> calls = new ArrayList<>();
        for (CallLogEntry call : repository().getCallLogs()) {
            // Name and number are joined with a space, so a single query can match either one.
            if ((call.getName() + " " + call.getNumber()).toLowerCase().contains(query)) calls.add(call);
        }
        return calls;
    }

    @Override
    public void onItemSelected(int position) {
        CallLogEntry call = call(position);
        // A call with a null or empty name is titled by its number.
        String name = call.getName() == null || call.getName().isEmpty() ? call.getNumber() : call.getName();
        ((MainActivity) requireActivity()).switchFragment(CallHistoryFragment.newInstance(call.getNumber()), false, name, true);
    }

    @Override
    public void onMissingSelected(int position) {
        startActivity(new Intent(getActivity(), CorrutCallHistory.class));
    }
}
