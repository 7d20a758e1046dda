/*
 * Runs the first-launch flow as three slides that cannot be swiped. On each slide, a button asks
 * for a runtime permission, and the slide changes only once it is granted. onCreate routes tel:
 * dial or view intents straight to CallUtils.dial, sends users whose intro flag is "1" to
 * SplashActivity, and otherwise builds the pager. sliderButtonClick issues the requests, and
 * onRequestPermissionsResult resumes the same step by request code, so both paths end in
 * goToNextSlide or openSimInfoAndFinish. Contacts load in the background into static lists, and
 * SIM subscriptions are saved in PrefsHelper once phone-state permission is held.
 */
package com.rallevo.callyzerpro.activity;

import android.Manifest;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.common.utils.BaseActivity;
import app.core.common.utils.CallUtils;
import app.core.common.utils.PrefsHelper;
import app.core.common.model.Contact;
import app.core.common.model.SimInfo;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.rallevo.callyzerpro.Exception.CustomException;
import com.rallevo.callyzerpro.R;
import com.rallevo.callyzerpro.Widget.CustomViewPager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class WelcomeActivity extends BaseActivity {

    /**
     * Static so that code outside this activity can read the loaded contacts. loadContacts fills
     * both lists with the same values, one entry per number, and clears them first on every load.
     */
    public static ArrayList<Contact> contacts = new ArrayList<>();
    public static ArrayList<Contact> contactsCopy = new ArrayList<>();
    /**
     * Both are set by initPhoneRegion. syncSimSubscriptions uses them to parse SIM numbers, so it
     * must run after both are set.
     */
    public static PhoneNumberUtil phoneNumberUtil;
    public static String countryIso;
    PrefsHelper dataStore;
    private CustomViewPager viewPager;
    /**
     * Layout ids of the slides. Its length is both the adapter's page count and the bound checked
     * in goToNextSlide. It stays null unless setupViewPager has run.
     */
    private int[] slideLayouts;
    /**
     * Every callback is empty, so page changes trigger nothing here.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * setStatusBarColor only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set. Combined
     * with the fullscreen layout flags from onCreate, the slides show through the status bar.
     */
    private void makeStatusBarTransparent() {
        Window window = getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Stores the intro flag first, so the next launch goes from onCreate to SplashActivity. Then
     * it replaces this screen with MainActivity.
     */
    private void openMainAndFinish() {
        dataStore.setIntroShown("1");
        Intent intentActivity = new Intent(WelcomeActivity.this, MainActivity.class);
        startActivity(intentActivity);
        finish();
    }

    /**
     * Opens GetSimInfoActivity with extra screen=false and closes this activity. Unlike
     * openMainAndFinish, it leaves the intro flag unchanged.
     */
    private void openSimInfoAndFinish() {
        Intent intentActivity = new Intent(WelcomeActivity.this, GetSimInfoActivity.class);
        intentActivity.putExtra("screen", false);
        startActivity(intentActivity);
        finish();
    }

    /**
     * Takes the network country ISO from TelephonyManager. When that is empty, it falls back to
     * the country of the app's configured locale. It then stores the SIM subscriptions, which need
     * this region to parse numbers.
     */
    private void initPhoneRegion() {
        phoneNumberUtil = PhoneNumberUtil.getInstance();

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            countryIso = tm.getNetworkCountryIso();
        }

        if (countryIso.equals("")) {
            countryIso = getApplicationContext().getResources().getConfiguration().locale.getCountry();
        }

        syncSimSubscriptions();
    }

    /**
     * Asks the user to make this app the default dialer. On Q and above it uses RoleManager's
     * dialer role request; on M through P it uses ACTION_CHANGE_DEFAULT_DIALER with this package
     * name. Below M nothing happens.
     */
    private void requestDefaultDialer() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Intent intent;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                RoleManager roleManager = (RoleManager) getSystemService(ROLE_SERVICE);
                intent = Objects.requireNonNull(roleManager).createRequestRoleIntent(RoleManager.ROLE_DIALER);
            } else {
                intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                        .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, this.getPackageName());
            }
            // Starts the request only if some activity resolves it, so a device without a handler
            // skips it instead of throwing ActivityNotFoundException.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Refreshes MainActivity.subscriptions only when READ_PHONE_STATE is granted. Without that
     * permission, whatever list is already there is used.
     */
    private void syncSimSubscriptions() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            MainActivity.subscriptions = SubscriptionManager.from(getApplicationContext()).getActiveSubscriptionInfoList();
        }

        if (MainActivity.subscriptions != null && MainActivity.subscriptions.size() > 0) {
            for (SubscriptionInfo subscriptionInfo : MainActivity.subscriptions) {

                // Only SIMs that are not stored yet are saved
                if (dataStore.getSimInfo(subscriptionInfo.getIccId()) == null) {
                    SimInfo simInfo = new SimInfo();

                    // getSimSlotIndex is zero-based, so the first slot is stored as 1.
                    simInfo.setSlot(subscriptionInfo.getSimSlotIndex() + 1);
                    simInfo.setCarrierName(subscriptionInfo.getCarrierName() != null ? subscriptionInfo.getCarrierName().toString() : "");

                    // A SIM that reports no number is still saved, with an empty number and
                    // country code.
                    if (subscriptionInfo.getNumber() == null || subscriptionInfo.getNumber().equals("")) {
                        simInfo.setNumber("");
                        simInfo.setCountryCode("");
                    } else {
                        try {
                            // countryIso is the default region for numbers without a leading +.
                            // For example, 0301234567 with region de becomes country code 49 and
                            // national number 301234567.
                            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(subscriptionInfo.getNumber(), countryIso.toUpperCase());
                            simInfo.setNumber(String.valueOf(phoneNumber.getNationalNumber()));
                            simInfo.setCountryCode(String.valueOf(phoneNumber.getCountryCode()));
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                            simInfo.setNumber("");
                            simInfo.setCountryCode("");
                        }
                    }
                    simInfo.setIccId(subscriptionInfo.getIccId());

                    // Saved under the ICC ID, the same key the lookup above checks.
                    dataStore.saveSimInfo(simInfo, subscriptionInfo.getIccId());
                }
            }
        }
    }

    /**
     * Requests the dialer role before building the intro. Paging is disabled, so the user moves
     * between slides only through the slide buttons.
     */
    private void setupViewPager() {
        requestDefaultDialer();
        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        viewPager.setPagingEnabled(false);
        slideLayouts = new int[]{R.layout.welcome_slide1, R.layout.welcome_slide2,
                R.layout.welcome_slide3};
        makeStatusBarTransparent();
        WelcomeSlideAdapter slideAdapter = new WelcomeSlideAdapter();
        viewPager.setAdapter(slideAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be created before anything else here, since the language, the intro flag and the
        // SIM store all go through it.
        dataStore = new PrefsHelper(this);

        TelecomManager telecomManager = (TelecomManager) getSystemService(TELECOM_SERVICE);
        String packageName = getPackageName();

        // On first start, pick the app language from the device locale
        int defaultLanguage = dataStore.getLanguage();
        // Device languages outside the four cases leave the stored value at -1, so this check
        // repeats on the next start.
        if (defaultLanguage == -1) {
            String currentLanguage = Locale.getDefault().getLanguage();
            switch (currentLanguage) {
                case "de":
                    dataStore.setLanguage(4);
                    break;
                case "es":
                    dataStore.setLanguage(3);
                    break;
                case "ru":
                    dataStore.setLanguage(2);
                    break;
                case "en":
                    dataStore.setLanguage(1);
                    break;
            }
        }

        // A dial or view intent with non-empty data takes priority over both the splash route and
        // the intro.
        if (getIntent() != null
                && getIntent().getAction() != null &&
                (getIntent().getAction().equals(Intent.ACTION_DIAL) ||
                        getIntent().getAction().equals(Intent.ACTION_VIEW))
                && getIntent().getData() != null &&
                !TextUtils.isEmpty(getIntent().getData().toString())) {

            String url = getIntent().getData().toString();

            // Only tel: URIs are handled. The scheme is stripped, so tel:12345 dials 12345, and
            // then the activity finishes.
            if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                CallUtils.dial(WelcomeActivity.this,
                        url.replaceFirst("tel:", ""));
                finish();
            }
        } else if (dataStore.getIntroShown().equals("1")) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else {
            // Lets the content lay out behind the status bar, which makeStatusBarTransparent then
            // makes see-through.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            setContentView(R.layout.activity_welcome);
            setupViewPager();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes match those sent from sliderButtonClick. Only the first result is checked,
        // so for paired requests the first permission in the array alone decides the step.
        switch (requestCode) {
            case 123: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goToNextSlide();
                } else {
                    // On denial, CallUtils shows its permission dialog and the user stays on the
                    // current slide.
                    CallUtils.showPermissionDialog(this);
                }
                break;
            }
            case 124: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goToNextSlide();
                    // Contacts load only after the grant, the same as in the already-granted
                    // branch of sliderButtonClick.
                    new LoadContactsTask().execute();
                } else {
                    CallUtils.showPermissionDialog(this);
                }
                break;
            }
            case 126: {
                // The storage request moves on whatever the user answered.
                openSimInfoAndFinish();
                break;
            }
            case 127: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Region and SIM data are stored before leaving, as in the already-granted
                    // branch.
                    initPhoneRegion();
                    openSimInfoAndFinish();
                } else {
                    CallUtils.showPermissionDialog(this);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs on the LoadContactsTask worker thread. It queries phone rows sorted by display name and
     * collects them in an insertion-ordered map, so the lists keep name order. Rows whose number
     * is null or blank after trimming are left out.
     */
    public void loadContacts() {
        contacts.clear();
        contactsCopy.clear();

        Map<String, Contact> contactMap = new LinkedHashMap<>();
        Cursor phones;
        Uri phoneContentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] phoneNumberProjection = {ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI};

        phones = getContentResolver().query(phoneContentUri, phoneNumberProjection,
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

        if (phones != null && phones.getCount() > 0) {
            if (phones.moveToFirst()) {
                do {
                    try {
                        Contact contact = new Contact();

                        String name = phones.getString(phones.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String num = phones.getString(phones.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));

                        contact.setName(name == null ? "" : name);
                        contact.setPhotoUri(phones.getString(phones.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.PHOTO_URI)));

                        // All whitespace is removed, so "+49 30 123" becomes "+4930123" and
                        // spacing variants of one number share a key.
                        contact.setNumber(num == null ? null : num.replaceAll("\\s+", ""));

                        if (contact.getNumber() == null || contact.getNumber().equals("")) {
                            // Inside a do-while, continue jumps to the moveToNext condition, so a
                            // row without a number is skipped without ending the loop.
                            continue;
                        }

                        // Keyed by number, so duplicate numbers keep only the last contact
                        contactMap.put(contact.getNumber(), contact);
                    } catch (Exception e) {
                        // A failure on one row is logged, and the loop goes on with the next row.
                        e.printStackTrace();
                        try {
                            throw new CustomException(e);
                        } catch (CustomException e1) {
                            e1.printStackTrace();
                        }
                    }

                } while (phones.moveToNext());

                phones.close();

                // Both lists receive the same Contact objects, in map insertion order.
                contacts.addAll(contactMap.values());
                contactsCopy.addAll(contactMap.values());
            }
        } else if (phones != null) {
            // An empty cursor is closed without touching the lists, which stay cleared.
            phones.close();
        }
    }

    /**
     * Moves one slide forward. With three layouts, going from index 1 gives 2 and shows the last
     * slide, while going from index 2 gives 3, which is not below 3, so MainActivity opens. It
     * does nothing before setupViewPager has run.
     */
    public void goToNextSlide() {
        if (viewPager != null) {
            int nextSlide = viewPager.getCurrentItem() + 1;
            if (nextSlide < slideLayouts.length) {
                viewPager.setCurrentItem(nextSlide);
            } else {
                openMainAndFinish();
            }
        }
    }

    /**
     * Each button first checks its permission. If it is missing, the button requests it with the
     * code that onRequestPermissionsResult handles; if it is already granted, the button carries
     * out that step at once.
     */
    public void sliderButtonClick(View button) {
        switch (button.getId()) {
            case R.id.btn_slide1: {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            124);
                } else {
                    goToNextSlide();
                    new LoadContactsTask().execute();
                }
                break;
            }
            case R.id.btn_slide2: {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG},
                            123);

                    break;
                } else {
                    goToNextSlide();
                }
                break;
            }
            case R.id.btn_slide3: {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE},
                            127);
                } else {
                    // Region and SIM data must be stored before this activity finishes.
                    initPhoneRegion();
                    openSimInfoAndFinish();
                }
                break;
            }
            // Declining storage skips the request and moves straight on.
            case R.id.btn_slide4_no: {
                openSimInfoAndFinish();
                break;
            }
            case R.id.btn_slide4_yes: {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            126);
                } else {
                    openSimInfoAndFinish();
                }
                break;
            }
        }

    }

    /**
     * Inflates one slide per layout id when the pager asks for it and removes it when the pager
     * drops it. The inflated view is its own page key, hence the identity check in
     * isViewFromObject.
     */
    public class WelcomeSlideAdapter extends PagerAdapter {
        WelcomeSlideAdapter() {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(slideLayouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    /**
     * Runs loadContacts off the main thread. Nothing is reported back; the only result is the
     * filled static lists.
     */
    public class LoadContactsTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Object o) {
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            // contacts is cleared even without permission, and in that case contactsCopy keeps its
            // previous content.
            contacts.clear();
            if (ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            }
            return null;
        }
    }
}
