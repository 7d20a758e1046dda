/*
 * A plain fragment whose one addition, loadAdAt, takes a row position and returns without doing
 * anything.
 */
package app.core.common.fragment;

import androidx.fragment.app.Fragment;

/**
 * The owner that ContactCallHistoryAdapter asks to load an ad for a placeholder row when it is
 * shown inside a fragment. Ads are not used here (see README, stand-ins): nothing is loaded.
 */
public class ContactDetailFragment extends Fragment {

    public void loadAdAt(int position) {
    }
}
