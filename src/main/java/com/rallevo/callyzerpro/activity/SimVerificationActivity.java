/*
 * Lets the user confirm which SIM a phone number belongs to by choosing one of three list options:
 * pick a matching entry from the shared call log in GetSimInfoActivity (position 0), place a test
 * call from a given SIM slot (position 1), or skip (position 2). The call-log and skip paths end
 * in returnResult, as does the call path when its outcome is a success; returnResult sends the
 * account id, number, selected option and skip flag back as RESULT_OK, while back press gives
 * RESULT_CANCELED. The test call's outcome comes from a "com.callyzer.call.verify" broadcast, or
 * from values stored in AppPreferences, which are checked 15 seconds after the screen resumes from
 * a stop with a call pending. The static lastOptionState (1 call card, 2 call-log sheet, 3 skip
 * card, -1 none) and the static isCallPlaced are shared by all handlers and decide which panel
 * shows and whether a result is awaited.
 */
package com.rallevo.callyzerpro.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rallevo.callyzerpro.Adapter.AdapterSimSelectionCallLog;
import com.rallevo.callyzerpro.Adapter.SimOptionAdapter;
import com.rallevo.callyzerpro.Exception.CustomException;
import com.rallevo.callyzerpro.Exception.ErrorReporter;
import com.rallevo.callyzerpro.Widget.LoadingButton;
import com.rallevo.callyzerpro.R;

import app.core.common.utils.AppPreferences;
import app.core.common.utils.BaseActivity;
import app.core.common.utils.StringUtils;
import app.core.common.model.CallLogEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SimVerificationActivity extends BaseActivity {

    /**
     * Handles only the verify action; the other extras are read only when the action matches.
     */
    public class CallVerifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.callyzer.call.verify")) {
                // Cancels the delayed preference check posted in onPostResume, so the same outcome
                // is not handled a second time from stored values.
                if (handler != null && callStatusRunnable != null) {
                    handler.removeCallbacks(callStatusRunnable);
                }
                // A true "success" extra goes to handleCallSuccess, which still falls into its
                // failure branch if "phone_account_id" is empty; a false one goes to
                // handleCallError.
                if (intent.getBooleanExtra("success", false)) {
                    handleCallSuccess(intent.getBooleanExtra("success", false),
                            intent.getStringExtra("phone_account_id"),
                            intent.getStringExtra("date"));
                } else {
                    handleCallError(intent.getBooleanExtra("success", false),
                            intent.getBooleanExtra("isError", false),
                            intent.getStringExtra("msg"));
                }
                // Runs after either branch, so the number that placeCall recorded is cleared
                // whatever the outcome.
                GetSimInfoActivity.calledNumber = "";
            }
        }
    }

    @BindView(R.id.lv_sim_verification_option)
    ListView listView;
    /**
     * Read from the "sim_number" extra and sent back under the same key.
     */
    private String phoneNumber;
    private String countryCode;
    /**
     * Set by verifySimInfo or handleCallSuccess; a skip returns whatever value it holds at that
     * moment.
     */
    private String phoneAccountId;
    @BindView(R.id.btn_back)
    Button btnBack;
    /**
     * Only onSkipYesClicked sets this to true; both verification paths reset it to false before
     * returning.
     */
    private boolean wantSkip;

    /**
     * Static, so the value outlives this instance; -1 means no card or sheet is open.
     */
    private static int lastOptionState = -1;
    private AppPreferences prefs;
    @BindView(R.id.tv_call_info)
    TextView tvCallInfo;
    @BindView(R.id.skip_yes)
    TextView tvSkipYes;
    @BindView(R.id.skip_no)
    TextView tvSkipNo;
    @BindView(R.id.tv_call_log_veri_info)
    TextView tvCallLogVeriInfo;
    /**
     * Static; true from the moment the dialer is started until an outcome handler or an error path
     * clears it, and read by onStop, onPostResume and onResumeCallCheck.
     */
    private static boolean isCallPlaced;
    private BottomSheetBehavior bottomSheet;
    @BindView(R.id.sheetMain)
    ConstraintLayout mainSheet;
    @BindView(R.id.btn_done)
    ExtendedFloatingActionButton btnDone;
    @BindView(R.id.btn_close)
    FloatingActionButton btnClose;
    @BindView(R.id.rv_call_history)
    RecyclerView rvSimCallLog;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private AdapterSimSelectionCallLog callLogAdapter;
    @BindView(R.id.trans_view)
    View transparentView;
    /**
     * -1 means no call log row is selected.
     */
    private int selectedSimIndex = -1;
    @BindView(R.id.call_info_card)
    CardView mCallInfoCard;
    @BindView(R.id.skip_card)
    CardView mSkipCard;
    private CallVerifyReceiver callVerifyReceiver;
    /**
     * SIM slot index from the "listPos" extra, -1 when absent; it is used for the call and in log
     * lines.
     */
    private int listPosition = 0;
    /**
     * Runs on the main looper, so the delayed check can touch views directly.
     */
    private Handler handler;
    private Runnable callStatusRunnable;
    private LoadingButton nextButton;

    // Extra keys that different dialers read to pick the SIM slot for the call.
    private static final String[] simSlotExtraKeys = {
            "extra_asus_dial_use_dualsim",
            "com.android.phone.extra.slot", "slot", "simslot", "sim_slot",
            "subscription", "Subscription", "phone", "com.android.phone.DialingMode",
            "simSlot", "slot_id", "simId", "simnum", "phone_type", "slotId", "slotIdx", "call_card",
            "dial_mode", "original_slot_id", "originalSlot"};

    /**
     * Closes the call-log sheet and its controls and resets lastOptionState, so later overlay taps
     * are no longer treated as belonging to the sheet.
     */
    private void hideVerificationPanel() {
        btnDone.setVisibility(View.GONE);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        btnClose.setVisibility(View.GONE);
        findViewById(R.id.tv_close).setVisibility(View.GONE);
        rvSimCallLog.setVisibility(View.GONE);
        transparentView.setVisibility(View.GONE);

        lastOptionState = -1;
    }

    /**
     * lastOptionState must be read before it is reset, because it picks which card to hide; with
     * state 2, only the overlay is hidden.
     */
    private void hideOptionCards() {
        transparentView.setVisibility(View.GONE);
        if (lastOptionState == 1) {
            mCallInfoCard.setVisibility(View.GONE);

        } else if (lastOptionState == 3) {
            mSkipCard.setVisibility(View.GONE);
        }
        lastOptionState = -1;
    }

    /**
     * "selectedOption" comes from the ListView's selection state, not from the index the click
     * handler received; finish() closes the screen once the result is set.
     */
    private void returnResult() {

        Intent result = new Intent();

        result.putExtra("phone_account_id", phoneAccountId);
        result.putExtra("sim_number", phoneNumber);
        result.putExtra("selectedOption", listView.getSelectedItemPosition());
        result.putExtra("wantSkip", wantSkip);

        setResult(RESULT_OK, result);
        finish();

    }

    /**
     * The overlay is shown for every state, but a card only for state 1 or 3, so the caller must
     * set lastOptionState first.
     */
    private void showOptionCard() {
        transparentView.setVisibility(View.VISIBLE);
        if (lastOptionState == 1) {
            mCallInfoCard.setVisibility(View.VISIBLE);

        } else if (lastOptionState == 3) {
            mSkipCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only for an entry with a non-empty phone account id, which is stored and clears
     * the skip flag. A null or id-less entry closes the sheet, shows a toast and is reported. Any
     * exception is reported, and the method returns false.
     */
    private boolean verifySimInfo(final CallLogEntry item) {
        try {
            if (item != null && !StringUtils.isEmpty(item.getPhoneAccountId())) {
                phoneAccountId = item.getPhoneAccountId();
                wantSkip = false;
                return true;
            } else {
                Log.d("SimVerificationActivity", "verifySim: list null" + item);
                hideVerificationPanel();
                Toast.makeText(this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                new ErrorReporter(this, (item !=
                        null ? item.toString() : "item is null"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                new ErrorReporter(this, e);
                throw new CustomException(e);
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * State 1 fills the call card with country code and number, relabels the button, wires its
     * handlers and clears any busy state left from an earlier attempt; state 3 wires only the
     * yes/no choices.
     */
    private void setupOptionListeners() {
        if (lastOptionState == 1) {
            tvCallInfo.setText(getString(R.string.call_info_txt, countryCode, phoneNumber));
            nextButton.setText(getString(R.string.call_now_txt));
            nextButton.button.setOnClickListener(this::onCallNowClicked);
            btnBack.setOnClickListener(this::onBackClicked);
            setBusy(false);
        } else if (lastOptionState == 3) {

            tvSkipNo.setOnClickListener(this::onSkipNoClicked);
            tvSkipYes.setOnClickListener(this::onSkipYesClicked);
        }
    }

    /**
     * While busy, the back button and the overlay ignore taps, so the call card cannot be
     * dismissed while its outcome is pending.
     */
    private void setBusy(boolean busy) {
        if (busy) {
            nextButton.showProgress();
            transparentView.setClickable(false);
            btnBack.setClickable(false);
        } else {
            nextButton.hideProgress();
            btnBack.setClickable(true);
            transparentView.setClickable(true);
        }
    }

    private void setupToolbar() {

        setSupportActionBar(toolbar);

        // requireNonNull throws at once if setSupportActionBar did not yield an action bar.
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.sim_number);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(this::onToolbarNavigationClicked);
    }

    /**
     * Opens the bottom sheet with the call log. The adapter receives a copy of
     * GetSimInfoActivity.callLogList, so its positions match the shared list as it was when the
     * sheet opened; onDoneClicked relies on that to index the shared list. Done stays hidden until
     * a row is selected.
     */
    private void showCallLogList() {

        tvCallLogVeriInfo.setText(getString(R.string.call_log_verification_txt,
                (countryCode + phoneNumber)));
        tvCallLogVeriInfo.setVisibility(View.VISIBLE);

        rvSimCallLog.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        callLogAdapter = new AdapterSimSelectionCallLog(new ArrayList<>(GetSimInfoActivity.callLogList),
                this, this::onSimSelectionChanged);
        rvSimCallLog.setAdapter(callLogAdapter);
        rvSimCallLog.setVisibility(View.VISIBLE);

        btnDone.setVisibility(View.GONE);

        btnDone.setOnClickListener(this::onDoneClicked);

        transparentView.setVisibility(View.VISIBLE);

        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);

        btnClose.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_close).setVisibility(View.VISIBLE);
        btnClose.setOnClickListener(this::onCloseClicked);
    }

    /**
     * Done shows only while a row is selected; for example, selecting row 2 stores 2, and
     * deselecting hides the button again.
     */
    private void onSimSelectionChanged(boolean isSelected, int itemPosition) {
        btnDone.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        selectedSimIndex = itemPosition;
    }

    /**
     * Both buttons stop reacting while the selection is checked. The position is read again from
     * the adapter; for example, 0 verifies callLogList.get(0). On success, that entry is removed
     * from the shared list before the result is returned, so the same entry is not offered again.
     */
    private void onDoneClicked(View v) {
        v.setClickable(false);
        btnClose.setClickable(false);
        selectedSimIndex = callLogAdapter.getSelectedPosition();
        if (selectedSimIndex != -1 && selectedSimIndex <= GetSimInfoActivity.callLogList.size()) {
            if (verifySimInfo(GetSimInfoActivity.callLogList.get(selectedSimIndex))) {
                synchronized (this) {
                    GetSimInfoActivity.callLogList.remove(selectedSimIndex);
                }
                hideVerificationPanel();
                returnResult();
            }
        } else {
            new ErrorReporter(this, "getting wrong info");
        }
        v.setClickable(true);
        btnClose.setClickable(true);
    }

    private void onCloseClicked(View view) {
        hideVerificationPanel();
    }

    /**
     * A tap on the overlay closes an open card, except while the call-log sheet is open and
     * expanded (state 2), where the tap is ignored.
     */
    private void onTransparentViewClicked(View v) {
        v.setClickable(false);
        if (lastOptionState != 2 || bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            hideOptionCards();
            v.setClickable(true);
        } else v.setClickable(true);
    }

    /**
     * Runs 15 s after resume. If the stored "is_call_placed" flag and isCallPlaced are both set,
     * the stored outcome is handled: success with a non-empty account id goes to
     * handleCallSuccess, anything else to handleCallError. If a call is marked placed but no flag
     * is stored, the attempt is abandoned with a retry toast. In the other two combinations, only
     * the callback is removed.
     */
    private void onResumeCallCheck() {
        try {
            if (prefs == null)
                prefs = AppPreferences.getInstance(this);
            if (prefs.getBoolean("is_call_placed") || !isCallPlaced) {
                if (prefs.getBoolean("is_call_placed") && isCallPlaced) {
                    new ErrorReporter(this, "onResume >> isCallPlaced else >> if");
                    try {
                        if (prefs.getBoolean("callsuccess") &&
                                !StringUtils.isEmpty(prefs.getString("phone_account_id"))) {
                            handleCallSuccess(prefs.getBoolean("callsuccess"),
                                    prefs.getString("phone_account_id"),
                                    prefs.getString("date"));
                        } else {
                            handleCallError(prefs.getBoolean("callsuccess"),
                                    prefs.getBoolean("isError"), prefs.getString("msg"));
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        prefs.putBoolean("is_call_placed", false);
                        isCallPlaced = false;
                        resetCallState();
                    }
                }
            } else {
                try {
                    Toast.makeText(this, R.string.try_again_later, Toast.LENGTH_SHORT).show();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                isCallPlaced = false;
                new ErrorReporter(this, "onResume >>> callStatusRunner if");
                prefs.putBoolean("call_verification", false);
                resetCallState();
            }


            if (handler != null) {
                handler.removeCallbacks(callStatusRunnable);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            isCallPlaced = false;
            resetCallState();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * List positions map to states as follows: 0 to 2 (call log), 1 to 1 (call card) and 2 to 3
     * (skip card); any other position does nothing.
     */
    private void onOptionItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch (i) {
            case 0:
                lastOptionState = 2;
                showCallLogList();
                break;
            case 1:
                lastOptionState = 1;
                setupOptionListeners();
                showOptionCard();
                break;
            case 2:
                lastOptionState = 3;
                setupOptionListeners();
                showOptionCard();
                break;
        }
    }

    /**
     * Returns RESULT_OK with wantSkip true and the current phoneAccountId.
     */
    private void onSkipYesClicked(View view) {
        wantSkip = true;
        hideOptionCards();
        returnResult();
    }

    private void onCallNowClicked(View view) {
        placeCall(phoneNumber, listPosition);
        // The spinner shows only if placeCall actually started the dialer; when it fails, the card
        // stays usable.
        setBusy(isCallPlaced);
    }

    private void onBackClicked(View view) {
        hideOptionCards();
    }

    private void onSkipNoClicked(View view) {
        hideOptionCards();
    }

    /**
     * The up arrow leaves only when no overlay is showing; while a card or sheet is open, the tap
     * does nothing.
     */
    private void onToolbarNavigationClicked(View view) {
        if (transparentView.getVisibility() != View.VISIBLE) {
            onBackPressed();
        }
    }

    /**
     * The order of the three entries fixes the positions that onOptionItemSelected switches on.
     */
    private void setupOptionList() {
        ArrayList<String> optionList = new ArrayList<>();
        optionList.add("BY_CALLLOG");
        optionList.add("BY_CALL");
        optionList.add("SKIP");

        SimOptionAdapter adapter = new SimOptionAdapter(this, optionList, phoneNumber, countryCode);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((adapterView, view, i, l) -> onOptionItemSelected(adapterView, view, i, l));
    }

    /**
     * Must run after view binding, because it uses bound views, and before setupOptionList, which
     * needs the number and country code. The screen starts with both the sheet and the cards
     * hidden.
     */
    private void initFields() {
        prefs = new AppPreferences(this);
        handler = new Handler(Looper.getMainLooper());
        bottomSheet = BottomSheetBehavior.from(mainSheet);
        phoneNumber = getIntent().getStringExtra("sim_number");
        countryCode = getIntent().getStringExtra("sim_country_code");
        boolean isCalledFromSetting = getIntent().getBooleanExtra("fromSetting", false);
        listPosition = getIntent().getIntExtra("listPos", -1);
        nextButton = new LoadingButton(findViewById(R.id.btn_next));
        nextButton.hideProgress();
        hideVerificationPanel();
        hideOptionCards();
        transparentView.setOnClickListener(this::onTransparentViewClicked);
    }

    /**
     * Always cancels without result data, even when a card or sheet is open.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Order matters: views are bound before initFields, and initFields reads the intent extras
     * that setupOptionList passes to its adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_verification);

        ButterKnife.bind(this);

        initFields();

        setupToolbar();

        setupOptionList();

        if (callVerifyReceiver == null) {
            callVerifyReceiver = new CallVerifyReceiver();
        }
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action; onDestroy
        // unregisters the receiver.
        ContextCompat.registerReceiver(this, callVerifyReceiver,
                new IntentFilter("com.callyzer.call.verify"), ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Builds an ACTION_CALL intent for a tel: URI and writes simSlot under every key in
     * simSlotExtraKeys. It also attaches the call-capable phone account at that index; for
     * example, slot 1 with two accounts attaches the second handle. If attaching fails, the error
     * is reported and the call is still attempted. The dialer starts only if some activity
     * resolves the intent.
     */
    private void placeCall(String phoneNumberTxt, int simSlot) {
        try {
            TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
            @SuppressLint("MissingPermission")
            List<PhoneAccountHandle> phoneAccountHandles = telecomManager.getCallCapablePhoneAccounts();
            final Intent intent = new Intent(Intent.ACTION_CALL).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("tel:" + phoneNumberTxt));
            intent.putExtra("com.android.phone.force.slot", true);
            intent.putExtra("Cdma_Supp", true);
            for (String s : simSlotExtraKeys) {
                intent.putExtra(s, simSlot);
            }
            if (phoneAccountHandles != null && phoneAccountHandles.size() >= simSlot) {
                try {
                    intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE",
                            phoneAccountHandles.get(simSlot));
                } catch (Exception e) {
                    e.printStackTrace();
                    new ErrorReporter(this, e);
                }
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // The placed time is stored before the dialer starts. Afterwards, the stored
                    // outcome keys are cleared, so onResumeCallCheck cannot read a result left
                    // from an earlier call.
                    prefs.putLong("call_placed_time", System.currentTimeMillis());
                    startActivity(intent);
                    isCallPlaced = true;
                    GetSimInfoActivity.calledNumber = phoneNumberTxt;
                    prefs.putString("phone_account_id", null);
                    prefs.putBoolean("callsuccess", false);
                    prefs.putString("date", null);
                    prefs.putBoolean("isError", false);
                } else {
                    Toast.makeText(this, R.string.call_intent_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                // When the account list is null or too short, only the details are logged and a
                // toast is shown; no call is placed.
                StringBuilder log = new StringBuilder();
                log.append("\tPhonenumber:= ").append(phoneNumberTxt)
                        .append("\tSimSot:=").append(simSlot)
                        .append("\tphoneAccountHandles size:= ");
                if (phoneAccountHandles != null) {
                    log.append(phoneAccountHandles.size());
                } else
                    log.append("it's null");
                FirebaseCrashlytics.getInstance().log(log.toString());
                Toast.makeText(this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
            Toast.makeText(this,
                    R.string.something_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only when callSuccess is false: it clears the shared number and every stored call key,
     * shows a toast, logs slot, number and flags, and releases the busy state. When true is
     * passed, nothing happens.
     */
    private void handleCallError(boolean callSuccess, boolean isError, String errorMsg) {
        if (!callSuccess) {
            isCallPlaced = false;
            GetSimInfoActivity.calledNumber = "";
            prefs.putBoolean("call_verification", false);
            prefs.putBoolean("is_call_placed", false);
            prefs.putString("phone_account_id", null);
            prefs.putBoolean("callsuccess", false);
            prefs.putString("date", null);
            prefs.putBoolean("isError", false);
            Toast.makeText(this, R.string.something_wrong, Toast.LENGTH_SHORT).show();

            StringBuilder error = new StringBuilder();
            error.append("SimSlot:=");
            error.append(listPosition);
            error.append("\tPhoneNumber:=");
            error.append(phoneNumber);
            error.append("\tisError:=");
            error.append(isError);
            error.append("\tMessage:=");
            error.append(errorMsg);
            Log.d("SimVerificationActivity", "processErrorAfterCall: " + error.toString());
            FirebaseCrashlytics.getInstance().log(error.toString());
            resetCallState();
        }
    }

    /**
     * A success needs a non-empty account id; it stores the id, clears all stored call keys and
     * returns the result. Otherwise, only the two flags are cleared and a toast is shown.
     */
    private void handleCallSuccess(boolean isSuccess, String phoneAccountIdTxt, String dateTimeOfCall) {
        if (isSuccess && !StringUtils.isEmpty(phoneAccountIdTxt)) {
            isCallPlaced = false;
            phoneAccountId = phoneAccountIdTxt;
            wantSkip = false;
            prefs.putBoolean("call_verification", false);
            prefs.putBoolean("is_call_placed", false);
            prefs.putString("phone_account_id", null);
            prefs.putBoolean("callsuccess", false);
            prefs.putString("date", null);
            prefs.putBoolean("isError", false);

            FirebaseCrashlytics.getInstance().log("processVerifyCall: dateTimeOfCall:="
                    + dateTimeOfCall + "\tprocessVerifyCall: phoneAccountId:=" + phoneAccountIdTxt
                    + "\tSimSlot:=" + listPosition + "\tPhoneNumber:=" + phoneNumber);

            Log.d("SimVerificationActivity", "processVerifyCall: dateTimeOfCall:=" + dateTimeOfCall + "\t simSlot:= " + listPosition);
            resetCallState();
            returnResult();
        } else {
            isCallPlaced = false;
            prefs.putBoolean("call_verification", false);
            prefs.putBoolean("is_call_placed", false);
            resetCallState();
            Toast.makeText(this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
        }
        // Runs in both branches; after returnResult, finish() has already been requested, so this
        // only tidies the views.
        hideOptionCards();
    }

    /**
     * Re-enables the card controls after a call attempt ends.
     */
    private void resetCallState() {
        setBusy(false);
        transparentView.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering can throw if the receiver is not registered; the exception is only
        // printed.
        try {
            if (callVerifyReceiver != null)
                this.unregisterReceiver(callVerifyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Falls back to the stored call result if no broadcast arrives in time.
        if (prefs.getBoolean("call_verification") && isCallPlaced) {
            if (handler != null) handler.removeCallbacks(callStatusRunnable);
            callStatusRunnable = this::onResumeCallCheck;
            if (handler != null) {
                handler.postDelayed(callStatusRunnable, 15 * 1000);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the dialer covers this screen while a call is pending, this records that a result
        // is awaited; onPostResume reads the flag on return.
        if (isCallPlaced) {
            prefs.putBoolean("call_verification", true);
        }
    }
}
