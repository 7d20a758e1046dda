/*
 * Shows the filtered contact list. A click packs the contact's name, number, first letter and
 * photo URI into a Bundle and starts ContactDetail with it under the extra "UserData".
 */
package app.core.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.rallevo.callyzerpro.activity.ContactDetail;

import java.util.List;

import app.core.common.model.Contact;

/**
 * Lists the contacts that Splash loaded, filtered by the search text; a contact opens its
 * ContactDetail. Back first clears the search.
 */
public class ContactFragment extends ListScreenFragment {

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Called before super, whose show() draws the first list, so the field is visible and
        // watched from the first draw on.
        enableSearch();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    void show() {
        final List<Contact> contacts = contacts();
        showContacts(contacts);
        lvList.setOnItemClickListener((parent, view, position, id) -> {
            // contacts is the list this draw showed, and each show() sets a new listener, so the
            // position always maps to the contact on screen.
            Contact contact = contacts.get(position);
            Bundle userData = new Bundle();
            userData.putString("Name", contact.getName());
            userData.putString("Number", contact.getNumber());
            // An empty name gives an empty first letter instead of failing in substring.
            userData.putString("first_latter", contact.getName().isEmpty() ? "" : contact.getName().substring(0, 1));
            userData.putString("ImageUrl", contact.getPhotoUri());
            startActivity(new Intent(getActivity(), ContactDetail.class).putExtra("UserData", userData));
        });
    }
}
