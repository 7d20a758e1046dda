/*
 * Turns phone-state broadcasts into TelephonyManager call-state constants and acts only when the
 * state differs from the previous one. When the phone goes back to idle, it waits three seconds.
 * Then, if CallUtils reports the dialer is not busy, it rebuilds the shared
 * WelcomeActivity.contacts list from the device contacts and loads call logs from the last
 * recorded call or sync time up to now. Each of these steps runs only when its read permission is
 * granted. Off-hook and ringing only update the remembered state.
 */
package com.rallevo.callyzerpro.Receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.core.common.database.CallLogRepository;
import app.core.common.utils.AppConstants;
import app.core.common.utils.CallLogLoader;
import app.core.common.utils.CallUtils;
import app.core.common.utils.DateFormatter;
import app.core.common.model.CallLog;
import app.core.common.model.Contact;

import com.rallevo.callyzerpro.Exception.CustomException;
import com.rallevo.callyzerpro.activity.WelcomeActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PhonestateReceiver extends BroadcastReceiver {

    String tag = PhonestateReceiver.class.getSimpleName();

    /**
     * Static, so the previous state outlives each receiver instance within the process. It starts
     * as idle, so an idle broadcast before any other state is ignored.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(tag, "onReceive: " + intent.getAction());

        // Broadcasts without extras are ignored and leave lastState unchanged.
        if (intent.getExtras() != null) {
            String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            // A missing or unrecognized state string is treated as idle.
            int phoneState = TelephonyManager.CALL_STATE_IDLE;

            if (state != null && !state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

                if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
                    phoneState = TelephonyManager.CALL_STATE_OFFHOOK;

                else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
                    phoneState = TelephonyManager.CALL_STATE_RINGING;
            }

            onCallStateChanged(context, phoneState);
        }
    }

    public void onCallStateChanged(final Context context, int state) {
        // Repeated broadcasts of one state stop here, so the delayed work is scheduled once per
        // return to idle. For example, ringing then idle schedules it, but a second idle does not.
        if (lastState == state) {
            return;
        }
        switch (state) {

            case TelephonyManager.CALL_STATE_IDLE:
                // The no-argument Handler posts to the looper of the thread running onReceive. The
                // Runnable keeps the context so both loads can use it three seconds later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When the dialer is busy, both loads are skipped for this transition, and
                        // nothing in this class retries them.
                        if (!CallUtils.isDialerBusy()) {
                            loadContacts(context);
                            syncCallLogs(context);
                        }
                    }
                }, 3000);

                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:

                //Device call state: Off-hook. At least one call exists that is dialing, active, or on hold,
                // and no calls are ringing or waiting
                break;

            case TelephonyManager.CALL_STATE_RINGING:

                //Device call state: Ringing. A new call arrived and is ringing or waiting. In the latter case, another call is already active.

                break;

        }
        // Recorded after the switch for every new state, including off-hook and ringing, so the
        // next comparison sees it.
        lastState = state;
    }

    /**
     * Builds a window that ends now and starts at the later of the repository's last call date and
     * last sync date, both parsed with the same pattern.
     */
    private void syncCallLogs(Context context) {
        CallLogRepository helper = CallLogRepository.getInstance(context);
        long toTime = Calendar.getInstance().getTimeInMillis();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            long lastCallTime = DateFormatter.toMillis("yyyy-MM-dd HH:mm:ss", helper.getLastCallDate());
            long lastSyncTime = DateFormatter.toMillis("yyyy-MM-dd HH:mm:ss", helper.getLastSyncDate());
            // Example: lastCallTime 5000 and lastSyncTime 8000 give fromTime 8000, so only entries
            // after the newer of the two are requested.
            long fromTime = lastCallTime > lastSyncTime ? lastCallTime : lastSyncTime;
            // When neither stored date yields a positive time, no load starts.
            if (fromTime > 0 && toTime > 0) {
                new CallLogLoader(context, fromTime, toTime, false).load(new CallLogLoader.Callback() {
                    @Override
                    public void onDataLoaded(ArrayList<CallLog> list) {
                        // The callback only logs the count and raises the global syncing flag; the
                        // loaded list is not used here.
                        Log.d(tag, "onDataLoaded: " + list.size());

                        AppConstants.isSyncing = true;
                    }

                    @Override
                    public void onProgress(int i) {
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.d(tag, "onError: " + e);
                    }
                });
            }
        }
    }

    /**
     * Reads every phone row of the contacts provider and rebuilds WelcomeActivity.contacts with
     * one entry per distinct number.
     */
    private void loadContacts(Context context) {
        if (WelcomeActivity.contacts == null) {
            WelcomeActivity.contacts = new ArrayList<>();
        }
        // The map is keyed by the number with whitespace removed. Rows sharing a number collapse
        // into one entry: the later row's name and photo replace the earlier ones, but the
        // LinkedHashMap keeps the position of the first insertion.
        Map<String, Contact> contactsByNumber = new LinkedHashMap<>();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI};
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            try {
                Cursor cursor = context.getContentResolver().query(uri,
                        projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
                // A null or empty cursor leaves the existing shared list as it was.
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            Contact contact = new Contact();
                            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Rows with a null or empty number are skipped, and a missing name
                            // becomes an empty string.
                            if (null != number && !number.equals("")) {
                                if (name == null) {
                                    name = "";
                                }
                                contact.setName(name);
                                contact.setPhotoUri(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)));
                                // Example: "12 34 56" and "123456" both become "123456" and so
                                // share one map key.
                                String fixNumber = number.replaceAll("\\s+", "");
                                contact.setNumber(fixNumber);
                                if (contact.getNumber() != null)
                                    contactsByNumber.put(contact.getNumber(), contact);
                            }
                        } while (cursor.moveToNext());
                        cursor.close();
                        // The shared list is replaced by one clear-and-add only after all rows are
                        // collected.
                        WelcomeActivity.contacts.clear();
                        WelcomeActivity.contacts.addAll(contactsByNumber.values());
                        // The map values are in first-seen order, so they are sorted again by name
                        // ignoring case, with null names placed first.
                        Collections.sort(WelcomeActivity.contacts, new Comparator<Contact>() {
                            @Override
                            public int compare(Contact o1, Contact o2) {
                                if (o1.getName() == null) {
                                    return (o2.getName() == null) ? 0 : -1;
                                }
                                if (o2.getName() == null) {
                                    return 1;
                                }
                                // Compare non-null names ignoring case
                                return o1.getName().compareToIgnoreCase(o2.getName());
                            }
                        });

                    }

                } else if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                // Any exception from the query or from reading the cursor is printed and not
                // passed to the caller.
                e.printStackTrace();
                try {
                    throw new CustomException(e);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }
}
