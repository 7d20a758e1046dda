/*
 * Collects the phone number of each active SIM before moving on to SyncCallActivity. Subscriptions
 * come from the static MainActivity.subscriptions. Each SIM's record is loaded from PrefsHelper
 * under its ICCID, or built and saved there, and the records fill simItems, which backs the list
 * adapter. Editing a row opens a dialog that validates country code and number, rejects a number
 * equal to another SIM's and stores the result. The "screen" extra turns on an edit mode with no
 * automatic skip, Next hidden and checks on back. Otherwise a complete set of stored numbers
 * forwards straight to SyncCallActivity.
 */
package com.rallevo.callyzerpro.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.common.adapter.SimInfoAdapter;
import app.core.common.database.CallLogRepository;
import app.core.common.utils.BaseActivity;
import app.core.common.utils.CallUtils;
import app.core.common.utils.PrefsHelper;
import app.core.common.model.CallLogEntry;
import app.core.common.model.SimInfo;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber;
import com.rallevo.callyzerpro.R;

import java.util.ArrayList;
import java.util.Objects;

public class GetSimInfoActivity extends BaseActivity {
    /**
     * Shared with SimVerificationActivity: the calls offered for telling a SIM by its call log, and
     * the number of the verification call in flight.
     */
    public static ArrayList<CallLogEntry> callLogList = new ArrayList<>();
    public static String calledNumber = "";
    Toolbar toolbar;
    SimInfoAdapter simAdapter;
    TextView infoView, emptyView;
    Button nextButton;
    ListView simList;
    /**
     * Set to true only by a successful save in the edit dialog, and to false by any failed check.
     * clickNext requires it, so Next works only after at least one save on this screen instance.
     */
    private boolean valid = false;
    /**
     * True when started with the "screen" extra, which selects the edit mode used in setupToolbar,
     * skipIfSimsComplete, editSimNumber and onBackPressed.
     */
    private boolean fromScreen = false;
    PrefsHelper simStore;
    private ArrayList<SimInfo> simItems = new ArrayList<SimInfo>();
    Phonenumber.PhoneNumber parsedNumber = null;
    /**
     * Number the edited row held when its dialog opened. Submit compares it with the new text to
     * decide whether to save a contact.
     */
    private String previousNumber = "";

    /**
     * Focuses the field and shows the message as its inline error.
     */
    private void showError(EditText field, String message) {
        field.requestFocus();
        field.setError(message);
        field.setFocusable(true);
    }

    /**
     * Accepts 1 to 4 digits with no leading zero and no plus sign. "91" passes, while "091" and
     * "+91" fail the pattern with the second message. An empty field fails the length check with
     * the first message.
     */
    private boolean validateCountryCode(EditText countryCodeEditText) {
        if (countryCodeEditText.getText().toString().trim().length() <= 0 || countryCodeEditText.getText().toString().trim().length() > 4) {
            valid = false;
            showError(countryCodeEditText, getString(R.string.country_code_error));
            return false;
        } else if (!countryCodeEditText.getText().toString().trim().matches("^([1-9](\\d{1,3})?)$")) {
            valid = false;
            showError(countryCodeEditText, getString(R.string.country_code_plus_error));
            return false;
        }
        return true;
    }

    /**
     * Accepts 4 to 15 digits starting with 1–9. The pattern alone would allow 16 digits, but the
     * length check caps it at 15. "98765" passes, "0987654" fails the pattern and "123" fails the
     * length check.
     */
    private boolean validatePhoneNumber(EditText phoneNumberEditText) {
        if (phoneNumberEditText.getText().toString().trim().length() <= 3 || phoneNumberEditText.getText().toString().trim().length() > 15) {
            valid = false;
            showError(phoneNumberEditText, getString(R.string.feedback_Phone));
            return false;
        } else if (!phoneNumberEditText.getText().toString().trim().matches("^([1-9]\\d{3,15})$")) {
            valid = false;
            showError(phoneNumberEditText, getString(R.string.phone_no_format_validation_error));
            return false;
        }
        return true;
    }

    /**
     * With two or more SIMs every pair is compared. Any blank number fails without a message, and
     * two exactly equal numbers show a toast and fail. With one SIM only its blank check applies.
     * Country codes are never compared.
     */
    private boolean validateAllNumbers() {
        int i, j;
        if (simItems.size() > 1) {
            for (i = 0; i < simItems.size() - 1; i++) {
                for (j = i + 1; j < simItems.size(); j++) {
                    if (simItems.get(i).getNumber() == null || simItems.get(j).getNumber() == null || simItems.get(i).getNumber().equals("") || simItems.get(j).getNumber().equals("")
                            || simItems.get(i).getNumber().trim().length() <= 0 || simItems.get(j).getNumber().trim().length() <= 0)
                        return false;
                    else if (simItems.get(i).getNumber().equals(simItems.get(j).getNumber())) {
                        Toast.makeText(this, getString(R.string.same_number_error), Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            }
        } else {
            if (simItems.get(0).getNumber().trim().length() <= 0)
                return false;
        }
        return true;
    }

    /**
     * Only pairs in which both numbers are non-blank are compared, so blanks never clash.
     * ["98765", "", "98765"] returns false, while ["98765", "", ""] returns true.
     */
    private boolean hasNoDuplicates() {
        int i, j;
        if (simItems.size() > 1) {
            for (i = 0; i < simItems.size() - 1; i++) {
                for (j = i + 1; j < simItems.size(); j++)
                    if (simItems.get(i).getNumber().trim().length() > 0 && simItems.get(j).getNumber().trim().length() > 0 && simItems.get(i).getNumber().equals(simItems.get(j).getNumber()))
                        return false;
            }
        }
        return true;
    }

    /**
     * Skipped in edit mode or without READ_PHONE_STATE. With several subscriptions every stored
     * record needs a non-empty number. With exactly one subscription the loop doesn't run, so the
     * screen forwards at once.
     */
    private void skipIfSimsComplete() {
        if (!fromScreen && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            if (MainActivity.subscriptions != null && MainActivity.subscriptions.size() > 0) {

                boolean complete = true;
                if (MainActivity.subscriptions.size() > 1) {
                    SimInfo info;
                    for (SubscriptionInfo subscriptionInfo : MainActivity.subscriptions) {
                        info = simStore.getSimInfo(subscriptionInfo.getIccId());
                        try {
                            if (info == null || info.getNumber() == null || info.getNumber().equals("")) {
                                complete = false;
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (complete) {
                    openSyncCall();
                }
            }
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        infoView = findViewById(R.id.tv_info);
        emptyView = findViewById(R.id.tv_empty_list);
        simList = findViewById(R.id.lv_simList);
        nextButton = findViewById(R.id.btnNext);
    }

    /**
     * finish() takes this screen off the back stack, so pressing back in SyncCallActivity does not
     * return here.
     */
    private void openSyncCall() {
        startActivity(new Intent(GetSimInfoActivity.this, SyncCallActivity.class));
        finish();
    }

    /**
     * Must run before skipIfSimsComplete, which reads simStore and fromScreen.
     */
    private void initState() {
        simStore = new PrefsHelper(this);
        fromScreen = getIntent().getBooleanExtra("screen", false);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.sim_number);
        // In edit mode Next is hidden and the up arrow is shown. The navigation click goes through
        // onBackPressed, so its checks apply to the arrow as well.
        if (fromScreen) {
            nextButton.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void setupList() {
        simAdapter = new SimInfoAdapter(this, simItems);
        simList.setAdapter(simAdapter);
        simList.setEmptyView(emptyView);
    }

    /**
     * A SIM with no stored record gets one saved at once. If parsing fails, its number is left
     * empty, which the check below treats as missing. With no subscriptions, Next is hidden.
     */
    private void loadSimSubscriptions() {
        if (MainActivity.subscriptions != null && MainActivity.subscriptions.size() > 0) {
            SimInfo info;
            for (SubscriptionInfo subscriptionInfo : MainActivity.subscriptions) {

                // If there is already a sim in profile no need to add
                info = simStore.getSimInfo(subscriptionInfo.getIccId());
                if (info == null) {

                    info = new SimInfo();
                    // Slot is the zero-based SIM slot index plus one, so index 0 becomes slot 1.
                    info.setSlot(subscriptionInfo.getSimSlotIndex() + 1);
                    info.setCarrierName(subscriptionInfo.getCarrierName() != null ? subscriptionInfo.getCarrierName().toString() : "");

                    // Only fill the number when the SIM reports one and
                    // the country ISO is known
                    if (subscriptionInfo.getNumber() != null && WelcomeActivity.countryIso != null && WelcomeActivity.countryIso.trim().length() > 0) {
                        try {
                            // The national digits and the country calling code are stored
                            // separately, matching the two dialog fields. getNationalNumber
                            // returns a long, so leading zeros of the national part are dropped.
                            parsedNumber = WelcomeActivity.phoneNumberUtil.parse(subscriptionInfo.getNumber(), WelcomeActivity.countryIso.toUpperCase());
                            info.setNumber(String.valueOf(parsedNumber.getNationalNumber()));
                            info.setCountryCode(String.valueOf(parsedNumber.getCountryCode()));
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                            info.setNumber("");
                        }
                    } else {
                        info.setNumber("");
                    }

                    info.setIccId(subscriptionInfo.getIccId());
                    // Saved at once under the ICCID, so later loads find this record and skip
                    // parsing.
                    simStore.saveSimInfo(info, subscriptionInfo.getIccId());
                }

                // Any SIM without a number switches the hint text to the detect-your-number
                // message in the default typeface.
                if (info.getNumber() == null || info.getNumber().equals("")) {
                    infoView.setText(getString(R.string.detect_your_number));
                    infoView.setTypeface(Typeface.DEFAULT);
                }
                // The slot is refreshed from the live subscription for stored records too. This
                // refreshed slot is only written back if the row is later saved from the dialog.
                info.setSlot(subscriptionInfo.getSimSlotIndex() + 1);
                simItems.add(info);
            }
        } else {
            // With no subscription list there is nothing to fill, so Next is hidden and the empty
            // view shows.
            nextButton.setVisibility(View.GONE);
        }
    }

    public void clickNext(View v) {
        if(v.getId() == R.id.btnNext) {
            // valid alone is not enough: validateAllNumbers also rejects blank or repeated numbers
            // across all SIMs.
            if (valid && validateAllNumbers()) {
                openSyncCall();
            } else {
                Toast.makeText(this, getString(R.string.provide_all_sim_number), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void editSimNumber(final int position) {
        previousNumber = simItems.get(position).getNumber();
        final Dialog dialog = new Dialog(GetSimInfoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_register_devices);

        final EditText phoneNumberEditText = dialog.findViewById(R.id.ed_phone_no);
        final EditText countryCodeEditText = dialog.findViewById(R.id.ed_country_code);

        phoneNumberEditText.setText(simItems.get(position).getNumber());
        // Prefills the calling code for the detected region when one is known; otherwise the field
        // starts empty.
        if (WelcomeActivity.countryIso != null && WelcomeActivity.countryIso.trim().length() > 0)
            countryCodeEditText.setText(String.valueOf(WelcomeActivity.phoneNumberUtil.getCountryCodeForRegion(WelcomeActivity.countryIso.toUpperCase())));

        Button submit = dialog.findViewById(R.id.btnSubmit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The checks short-circuit, so the phone number is checked only after the
                    // country code passes.
                    if (validateCountryCode(countryCodeEditText) && validatePhoneNumber(phoneNumberEditText)) {
                        // The item is changed in place before the duplicate check, so simItems
                        // holds the new values even when that check fails. Only the success branch
                        // saves to simStore.
                        SimInfo info = simItems.get(position);
                        info.setNumber(phoneNumberEditText.getText().toString().trim());
                        info.setCountryCode(countryCodeEditText.getText().toString().trim());

                        simItems.set(position, info);
                        if (hasNoDuplicates()) {
                            // Store the edited number when it changed
                            if (fromScreen && !previousNumber.equals(phoneNumberEditText.getText().toString().trim())) {
                                CallLogRepository.getInstance(GetSimInfoActivity.this).saveContact("", phoneNumberEditText.getText().toString().trim());
                            }
                            simAdapter.notifyDataSetChanged();
                            simStore.saveSimInfo(info, simItems.get(position).getIccId());
                            valid = true;
                            // Both dismiss and show are skipped once the activity is finishing, so
                            // the dialog is not touched after that point.
                            if (dialog.isShowing() && !isFinishing())
                                dialog.dismiss();
                        } else {
                            valid = false;
                            phoneNumberEditText.setError(getString(R.string.same_number_error));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (!isFinishing() && !dialog.isShowing())
            dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Outside edit mode super is never called, so back does nothing. With several SIMs,
        // leaving needs validateAllNumbers to pass and returns RESULT_OK. With one or none, the
        // screen finishes without setting a result.
        if (fromScreen) {
            if (MainActivity.subscriptions != null && MainActivity.subscriptions.size() > 1) {
                if (validateAllNumbers()) {
                    setResult(RESULT_OK);
                    finish();
                } else
                    Toast.makeText(this, getString(R.string.provide_all_sim_number), Toast.LENGTH_SHORT).show();
            } else
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initState();

        // Request code 153 must match the one checked in onRequestPermissionsResult. Without the
        // permission the layout is still built below.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 153);
        } else {
            // Fetches the active subscriptions only if the shared list in MainActivity is still
            // null or empty.
            if (MainActivity.subscriptions == null || MainActivity.subscriptions.size() <= 0) {
                MainActivity.subscriptions = SubscriptionManager.from(getApplicationContext()).getActiveSubscriptionInfoList();
            }
            // This may start SyncCallActivity and call finish, but onCreate still goes on to build
            // the layout.
            skipIfSimsComplete();
        }

        setContentView(R.layout.activity_get_sim_info);
        bindViews();
        setupToolbar();
        // Must run after bindViews, since it may hide nextButton and change infoView. It fills
        // simItems before setupList hands that list to the adapter.
        loadSimSubscriptions();
        setupList();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // After a grant, the screen is built again, which fetches the subscription list. A denial
        // opens the app settings.
        if (requestCode == 153) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                recreate();
            } else {
                CallUtils.openAppSettings(GetSimInfoActivity.this);
            }
        }
    }
}
