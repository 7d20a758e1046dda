/*
 * Fills the shared call list with one number's calls, read from the "number" argument each time
 * the list is shown. A row tap starts IndividualCallDetailsActivity for that number and call type;
 * SMS and WhatsApp come from CallsScreenFragment.
 */
package app.core.common.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.rallevo.callyzerpro.activity.IndividualCallDetailsActivity;

import java.util.List;

import app.core.common.model.CallLog;
import app.core.common.model.CallLogEntry;

/**
 * One number's call history (the "number" argument), newest first; a call opens the calls of its
 * type in IndividualCallDetailsActivity.
 */
public class CallHistoryFragment extends CallsScreenFragment {

    /**
     * The number goes in the arguments so it is still there when the fragment is recreated.
     */
    public static CallHistoryFragment newInstance(String number) {
        Bundle args = new Bundle();
        args.putString("number", number);
        CallHistoryFragment fragment = new CallHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    List<CallLog> calls() {
        return repository().getCallsByNumber(requireArguments().getString("number"));
    }

    @Override
    public void onItemSelected(int position) {
        // The tapped item must be a CallLogEntry; call casts without checking.
        CallLogEntry call = call(position);
        Bundle userData = new Bundle();
        userData.putString("Name", call.getName());
        userData.putString("Number", call.getNumber());
        userData.putString("CallType", call.getCallType());
        // Name, number and type travel in one Bundle under the extra "UserData", not as separate
        // extras.
        startActivity(new Intent(getActivity(), IndividualCallDetailsActivity.class).putExtra("UserData", userData));
    }

    /** CallHistoryWithAds shows no missing-details label on this screen. */
    @Override
    public void onMissingSelected(int position) {
    }
}
