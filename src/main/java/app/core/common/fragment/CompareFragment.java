/*
 * Lets the user pick two contacts and then shows both contacts' figures for each call type, joined
 * in one row. show() draws one of two states, chosen by isCompared. In the picker state, clicks
 * append to selectedContacts and record each number. Once two contacts are picked, it draws the
 * result instead. The static shown reference lets refresh() redraw the live instance, and
 * onDestroyView drops that reference.
 */
package app.core.common.fragment;

import android.content.Context;

import com.rallevo.callyzerpro.R;

import java.util.ArrayList;
import java.util.List;

import app.core.common.model.Contact;

/**
 * Puts two contacts side by side: pick two, then each call type's figures of both. The choice is
 * kept in the static fields, which MainActivity clears when the screen is opened from the menu.
 */
public class CompareFragment extends ListScreenFragment {
    public static ArrayList<Contact> selectedContacts = new ArrayList<>();
    public static boolean isCompared = false;
    public static String firstContact = "";
    public static String secondContact = "";
    /** The screen on show, for refresh. */
    private static CompareFragment shown;

    /** Shows the current choice again on the screen on show, if any. */
    public static void refresh(Context context) {
        // Skipped when the view is gone, because show() writes straight into the views.
        if (shown != null && shown.getView() != null) shown.show();
    }

    @Override
    void show() {
        // Recorded on every draw, so refresh() always reaches the instance that drew last.
        shown = this;
        if (isCompared) {
            tvInfo.setText(selectedContacts.get(0).getName() + " / " + selectedContacts.get(1).getName());
            lvList.setOnItemClickListener(null);
            List<String[]> first = figureRows(firstContact), second = figureRows(secondContact);
            // Both lists hold TYPES in order and then the total, so row i is the same call type in
            // each. For example, the Incoming row reads "3 calls, 2m 5s / 1 calls, 40s".
            for (int i = 0; i < first.size(); i++) first.get(i)[1] += " / " + second.get(i)[1];
            showRows(first);
            return;
        }
        tvInfo.setText(R.string.pick_two_contacts);
        final List<Contact> contacts = contacts();
        showContacts(contacts);
        lvList.setOnItemClickListener((parent, view, position, id) -> {
            Contact contact = contacts.get(position);
            selectedContacts.add(contact);
            // The first click records firstContact. The second records secondContact and calls
            // show() again, which clears this listener and draws the result.
            if (selectedContacts.size() == 1) {
                firstContact = contact.getNumber();
            } else {
                secondContact = contact.getNumber();
                isCompared = true;
                show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared only while it still points here, so a newer screen that has already replaced it
        // is kept.
        if (shown == this) shown = null;
    }
}
