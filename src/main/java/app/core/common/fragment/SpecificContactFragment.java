/*
 * show() draws the contact picker, or, once isContactSelected is set, the contact's name and
 * number above figureRows for its number. A click stores the contact in the static fields and
 * calls show() again. That second draw removes the click listener, so report rows cannot be
 * picked.
 */
package app.core.common.fragment;

import com.rallevo.callyzerpro.R;

import java.util.List;

import app.core.common.model.Contact;

/**
 * The contact report: pick a contact, then its calls by type, how many and how long. The choice
 * is kept in the static fields, which MainActivity clears when the screen is opened from the menu.
 */
public class SpecificContactFragment extends ListScreenFragment {
    public static boolean isContactSelected = false;
    public static String contactName = "";
    public static String contactNumber = "";

    @Override
    void show() {
        if (isContactSelected) {
            tvInfo.setText(contactName + " " + contactNumber);
            lvList.setOnItemClickListener(null);
            showRows(figureRows(contactNumber));
            return;
        }
        tvInfo.setText(R.string.pick_contact);
        final List<Contact> contacts = contacts();
        showContacts(contacts);
        lvList.setOnItemClickListener((parent, view, position, id) -> {
            isContactSelected = true;
            contactName = contacts.get(position).getName();
            // Taken from this draw's filtered list, so the position matches the row that was
            // clicked.
            contactNumber = contacts.get(position).getNumber();
            show();
        });
    }
}
