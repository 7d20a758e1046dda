/*
 * First screen: it sets a default language and asks for the contact, call-log and phone
 * permissions. If each active SIM has a stored number, it then loads the device contacts into
 * WelcomeActivity's shared lists and the new calls into callLogList before opening the next
 * screen. Control runs onCreate, initServices, a 200 ms delay, the Dexter permission check,
 * loadContacts, loadCallLogs and openNextScreen, which picks the corrupt-call screen or
 * MainActivity. Missing SIM numbers divert to GetSimInfoActivity, and a successful return there
 * restarts this activity. A missing contacts permission pauses the chain until
 * onRequestPermissionsResult resumes it.
 */
package com.rallevo.callyzerpro.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.common.database.CallLogRepository;
import app.core.common.model.CallLog;
import app.core.common.model.CallLogEntry;
import app.core.common.model.Contact;
import app.core.common.utils.AppConstants;
import app.core.common.utils.BaseActivity;
import app.core.common.utils.CallLoader;
import app.core.common.utils.CallUtils;
import app.core.common.utils.DateFormatter;
import app.core.common.utils.PrefsHelper;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.rallevo.callyzerpro.Exception.CustomException;
import com.rallevo.callyzerpro.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SplashActivity extends BaseActivity {
    /**
     * Read by services/MigrationService: the calls this screen loaded, whether that load began with
     * no stored date (nothing kept from before), and whether this screen's load has completed.
     */
    public static ArrayList<CallLogEntry> callLogList;
    public static boolean isWithoutBackup;
    /**
     * Only ever set to true in this class, after callLogList has been filled.
     */
    public static boolean isFromActivity;
    CallLogRepository callLogRepository;
    PrefsHelper appSettings;
    private final String logTag = SplashActivity.class.getSimpleName();

    private void setFullscreen() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * All five permissions are requested together. The listener continues the startup only from
     * the READ_CALL_LOG grant, so the other grants are just logged.
     */
    private void requestCallPermissions() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_CALL_LOG,
                        Manifest.permission.READ_CALL_LOG)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        for (int i = 0; i < report.getGrantedPermissionResponses().size(); i++) {
                            Log.d(SplashActivity.this.logTag, "Granted Permission >>" + report.getGrantedPermissionResponses().get(i).getPermissionName());
                            if (Manifest.permission.READ_CALL_LOG.equals(report.getGrantedPermissionResponses().get(i).getPermissionName())) {
                                if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                                    // Subscriptions are read only when READ_PHONE_STATE is also
                                    // held. The list is kept on MainActivity, where
                                    // SyncCallActivity reads it later.
                                    MainActivity.subscriptions = SubscriptionManager.from(SplashActivity.this.getApplicationContext()).getActiveSubscriptionInfoList();
                                    boolean subscriptionFound = true;
                                    List<SubscriptionInfo> list = MainActivity.subscriptions;
                                    // With a null or empty subscription list this branch is
                                    // skipped and no loading starts from here.
                                    if (list != null && list.size() > 0) {
                                        // Every active SIM needs a stored number, otherwise ask for it
                                        boolean allSimNumbersStored = true;
                                        Iterator<SubscriptionInfo> it = MainActivity.subscriptions.iterator();
                                        // Stops at the first SIM whose ICCID has no stored number,
                                        // and reaching the end means every SIM has one. Example:
                                        // with two SIMs where only the first number is saved, the
                                        // loop ends with allSimNumbersStored false.
                                        while (true) {
                                            if (!it.hasNext()) {
                                                allSimNumbersStored = subscriptionFound;
                                                break;
                                            }
                                            String simNumber = SplashActivity.this.appSettings.getSimNumber(it.next().getIccId());
                                            if (simNumber == null) {
                                                allSimNumbersStored = false;
                                                break;
                                            }
                                        }
                                        if (allSimNumbersStored) {
                                            // With low storage only a toast is shown, and the
                                            // splash stays open without loading anything.
                                            if (CallUtils.isStorageLow()) {
                                                Toast.makeText(SplashActivity.this, "Device storage is low", Toast.LENGTH_SHORT).show();
                                            } else {
                                                SplashActivity.this.loadContacts();
                                            }
                                        } else {
                                            Intent intent = new Intent(SplashActivity.this, GetSimInfoActivity.class);
                                            intent.putExtra("screen", false);
                                            // Request code 151 is the one onActivityResult checks
                                            // to restart this screen.
                                            SplashActivity.this.startActivityForResult(intent, 151);
                                        }
                                    }
                                }
                            }
                        }
                        // Denials are checked separately from the grants above. A partial grant
                        // can therefore both start loading and show the permission dialog, for
                        // example when READ_CALL_LOG is granted but CALL_PHONE is denied.
                        if (report.getDeniedPermissionResponses().size() > 0) {
                            Log.d(SplashActivity.this.logTag, "onPermissionsChecked: denied");
                            CallUtils.showPermissionDialog(SplashActivity.this);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        if (list.size() > 0) {
                            CallUtils.showPermissionDialog(SplashActivity.this);
                        }
                    }
                })
                .check();
    }

    private void openNextScreen() {
        // Corrupt stored calls take priority over the main screen. In both branches finish removes
        // the splash, so Back cannot return to it.
        if (this.callLogRepository.getCorruptCallCount() > 0) {
            startActivity(new Intent(this, CorrutCallHistory.class));
            finish();
            return;
        }
        AppConstants.launched = true;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void loadCallLogs() {
        AppConstants.launched = true;
        long endAt = Calendar.getInstance().getTimeInMillis();
        // Without READ_CALL_LOG nothing loads, and no next screen is opened from here.
        if (checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            // The later of the last stored call and the last sync becomes the start of the range.
            // Example: a last call at 10:00 and a last sync at 09:00 give a start of 10:00, so
            // only calls from 10:00 to now are loaded.
            long lastCallAt = DateFormatter.toMillis("yyyy-MM-dd HH:mm:ss", this.callLogRepository.getLastCallDate());
            long lastSyncStartAt = DateFormatter.toMillis("yyyy-MM-dd HH:mm:ss", this.callLogRepository.getLastSyncDate());
            if (lastCallAt > lastSyncStartAt) {
                lastSyncStartAt = lastCallAt;
            }
            // Decided before loading starts, so the flag is already set when the loader reports
            // back.
            isWithoutBackup = lastSyncStartAt <= 0;
            // Load only the range since the last known date, or everything when none is known
            (lastSyncStartAt <= 0 || endAt <= 0 ? new CallLoader(this) : new CallLoader(this, lastSyncStartAt, endAt, false)).load(new CallLoader.Listener() {
                @Override
                public void onProgress(int percent) {
                }

                @Override
                public void onError(Exception exception) {
                    Log.d(SplashActivity.this.logTag, "onError: ");
                    // A failed load still moves on, leaving callLogList and isFromActivity as they
                    // were.
                    SplashActivity.this.openNextScreen();
                }

                @Override
                public void onDataLoaded(ArrayList<CallLog> callLogs) {
                    Log.d(SplashActivity.this.logTag, "onDataLoaded: " + callLogs.size());
                    // A fresh list replaces any earlier one. The cast requires the loader to
                    // deliver CallLogEntry objects, otherwise a ClassCastException ends the loop.
                    callLogList = new ArrayList<>();
                    for (CallLog log : callLogs) {
                        callLogList.add((CallLogEntry) log);
                    }
                    // Set after the list is filled and before the next screen opens.
                    isFromActivity = true;
                    SplashActivity.this.openNextScreen();
                }
            });
        }
    }

    private void loadContacts() {
        // Without the permission, the request below pauses the chain. onRequestPermissionsResult
        // calls this method again on a grant, and a refusal ends the chain here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 155);
        } else {
            // Keyed by the number with whitespace removed, so rows with the same digits collapse.
            // For example, "555 0100" and "5550100" become one entry that holds the later row's
            // name and photo but keeps the first row's position.
            Map<String, Contact> contactMap = new LinkedHashMap<>();
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.PHOTO_URI};
            try {
                Cursor phones = getContentResolver().query(uri, projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
                if (phones != null && phones.getCount() > 0 && phones.moveToFirst()) {
                    // The shared lists are cleared only when the query returned rows, so an empty
                    // query keeps whatever they held before.
                    WelcomeActivity.contacts.clear();
                    WelcomeActivity.contactsCopy.clear();
                    do {
                        Contact contact = new Contact();
                        String displayName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (phoneNumber != null && !phoneNumber.equals("")) {
                            if (displayName == null) {
                                displayName = "";
                            }
                            contact.setName(displayName);
                            contact.setPhotoUri(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)));
                            contact.setNumber(phoneNumber.replaceAll("\\s+", ""));
                            if (contact.getNumber() != null) {
                                contactMap.put(contact.getNumber(), contact);
                            }
                        }
                    } while (phones.moveToNext());
                    phones.close();
                    WelcomeActivity.contacts.addAll(contactMap.values());
                    // contactsCopy keeps the map's order, while contacts is re-sorted below.
                    WelcomeActivity.contactsCopy.addAll(contactMap.values());
                    // Sorts names case-insensitively with null names first. Names are never null
                    // here because missing ones were set to an empty string, which also sorts
                    // first.
                    Collections.sort(WelcomeActivity.contacts, new Comparator<Contact>() {
                        public int compare(Contact mContact1, Contact mContact2) {
                            if (mContact1.getName() == null) {
                                return mContact2.getName() == null ? 0 : -1;
                            } else if (mContact2.getName() == null) {
                                return 1;
                            } else {
                                return mContact1.getName().compareToIgnoreCase(mContact2.getName());
                            }
                        }
                    });
                } else if (phones != null) {
                    phones.close();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                // The wrapped exception is thrown and caught at once, so it is only printed and
                // the method carries on.
                try {
                    throw new CustomException(exception);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Call loading follows whether or not contact loading succeeded.
            loadCallLogs();
        }
    }

    public void showVersion() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.ll);
        ((TextView) findViewById(R.id.tv_app_version)).setText(getString(R.string.txt_version) + " 2.0.6.1");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK means SIM numbers were saved. The splash restarts with its own intent so
        // every check runs again.
        if (requestCode == 151) {
            if (resultCode == RESULT_OK) {
                finish();
                startActivity(getIntent());
                return;
            }
            // Any other result only suppresses the transition animation; the splash stays and
            // nothing reloads.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setFullscreen();
        showVersion();
        // Must run first, since the language check and all loading use appSettings and
        // callLogRepository.
        initServices();
        // No language chosen yet: derive it from the device language
        if (this.appSettings.getLanguage() == -1) {
            // Each hashCode branch is confirmed with equals, so only the exact codes en, ru, es
            // and de set an index. Any other language leaves the stored setting at -1.
            String language = Locale.getDefault().getLanguage();
            int languageIndex = -1;
            int hashCode = language.hashCode();
            if (hashCode != 3201) {
                if (hashCode != 3241) {
                    if (hashCode != 3246) {
                        if (hashCode == 3651 && language.equals("ru")) {
                            languageIndex = 1;
                        }
                    } else if (language.equals("es")) {
                        languageIndex = 2;
                    }
                } else if (language.equals("en")) {
                    languageIndex = 0;
                }
            } else if (language.equals("de")) {
                languageIndex = 3;
            }
            // The stored value is the index plus one: en stores 1, ru 2, es 3 and de 4.
            if (languageIndex == 0) {
                this.appSettings.setLanguage(1);
            } else if (languageIndex == 1) {
                this.appSettings.setLanguage(2);
            } else if (languageIndex == 2) {
                this.appSettings.setLanguage(3);
            } else if (languageIndex == 3) {
                this.appSettings.setLanguage(4);
            }
        }
        // The permission check starts 200 ms later on the main thread rather than inside onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.requestCallPermissions();
            }
        }, 200);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 155 from loadContacts is handled. grantResults is length-checked because it
        // is empty when the request is interrupted.
        if (requestCode == 155 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        }
    }

    public void initServices() {
        this.appSettings = new PrefsHelper(this);
        this.callLogRepository = CallLogRepository.getInstance(this);
        // Shared phone-number state is set on WelcomeActivity for the other screens to use.
        WelcomeActivity.phoneNumberUtil = PhoneNumberUtil.getInstance();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // The network country is tried first, and an empty value falls back to the country of
            // the app's configured locale.
            WelcomeActivity.countryIso = telephonyManager.getNetworkCountryIso();
        }
        if (WelcomeActivity.countryIso.equals("")) {
            WelcomeActivity.countryIso = getApplicationContext().getResources().getConfiguration().locale.getCountry();
        }
    }
}
