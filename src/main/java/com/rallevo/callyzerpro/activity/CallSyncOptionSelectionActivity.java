/*
 * Lets the user choose how much call history to load: the last one, two or three months,
 * everything, or from a picked date. It then runs a CallLogLoader and shows its percentage
 * progress. A non-empty result stores the checked option's id and a sync status, opens
 * MainActivity and closes this screen. An empty result or an error brings the sync button back.
 * Whether an earlier sync happened, read from PrefsHelper, decides whether a back toolbar and the
 * custom-date option appear, and whether stored data is cleared before a full reload. On start it
 * asks for phone-state access, checks each active SIM for saved details, then asks for call-log
 * access.
 */
package com.rallevo.callyzerpro.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.common.database.CallLogRepository;
import app.core.common.utils.AppConstants;
import app.core.common.utils.BaseActivity;
import app.core.common.utils.CallLogLoader;
import app.core.common.utils.CallUtils;
import app.core.common.utils.DateFormatter;
import app.core.common.utils.PrefsHelper;
import app.core.common.model.CallLog;
import app.core.common.model.SimInfo;

import com.rallevo.callyzerpro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CallSyncOptionSelectionActivity extends BaseActivity implements View.OnClickListener {

    Button syncButton;

    TextView progressText;

    RelativeLayout progressLayout;

    RadioGroup radioGroup;

    CallLogRepository helper;

    RadioButton oneMonthButton;

    RadioButton twoMonthButton;

    RadioButton threeMonthButton;

    RadioButton allButton;

    RadioButton customDateButton;

    TextView fromText;
    TextView toText;
    LinearLayout dateLayout;
    Toolbar toolbar;

    TextView timeMsg;

    /**
     * Holds the saved sync value, the last synced option id under "Radio_Checked", and the saved
     * details of each SIM.
     */
    PrefsHelper prefs = null;

    /**
     * Assigned by the sync click handler or by loadLogsForMonths before startSync calls load on
     * it.
     */
    CallLogLoader callLogLoader = null;

    /**
     * Zero means no custom date was picked; the value is taken from calendar when sync is pressed.
     */
    long selectedDateMillis = 0;

    boolean alreadySynced = false;

    /**
     * Null until the date row is tapped. After that it holds today, and dateSetListener overwrites
     * it with the picked day.
     */
    private Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        prefs = new PrefsHelper(this);
        helper = new CallLogRepository(this);

        // True when the saved value is anything other than the literal text "null", compared
        // without case.
        alreadySynced = !prefs.getSavedValue().equalsIgnoreCase("null");

        // SIM details need phone-state access. Without it, checkSimInfo waits for the 1134
        // permission result.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1134);
        } else {
            checkSimInfo();
        }

        setContentView(R.layout.activity_call_sync_option_selection);
        bindViews();
        radioGroup.setVisibility(View.VISIBLE);
        dateLayout.setVisibility(View.GONE);


        // Request codes 1132 (call log), 1134 (phone state) and 1135 (SIM info screen) must match
        // the handlers below.
        // While the phone-state request is pending, the call-log request waits for its result.
        if (!hasCallLogPermission()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CALL_LOG}, 1132);
        } else {
            updateRadioLabels();
        }

        updateRadioLabels();
        // The selection is restored before the change listener is attached, so highlightButton's
        // setChecked does not run the listener's sync-button logic. The restore sets the button's
        // visibility itself.
        restoreRadioSelection();
        setupRadioGroupListener();


        if (alreadySynced) {
            toolbar.setVisibility(View.VISIBLE);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(R.string.sync_data);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            dateLayout.setOnClickListener(this);
            toText.setText(" to " + DateFormatter.getToday("dd MMM yyyy"));

        } else {
            toolbar.setVisibility(View.GONE);
            // On a first sync the custom option is hidden, so the click handler always takes the
            // preset branch.
            customDateButton.setVisibility(View.GONE);


        }

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Options stay locked during the sync and are unlocked again in onDataLoaded or
                // onError, or at once when no custom date was picked.
                setOptionsClickable(false);
                // Custom range: from the picked date up to now, loaded with the same flag as the
                // month ranges.
                if (customDateButton.isChecked()) {

                    // load call logs from the selected date

                    selectedDateMillis = calendar != null ? calendar.getTimeInMillis() : 0;
                    if (selectedDateMillis != 0) {

                        try {
                            // The button is swapped for the progress view before loading, so it
                            // cannot be pressed again during the sync.
                            syncButton.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.VISIBLE);
                            AppConstants.isSyncing = true;
                            callLogLoader = new CallLogLoader(CallSyncOptionSelectionActivity.this, selectedDateMillis,
                                    DateFormatter.getCurrentMillis(),
                                    true);

                            // "onSetting" appears only in the log line of onDataLoaded.
                            startSync("onSetting");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        setOptionsClickable(true);
                        Toast.makeText(CallSyncOptionSelectionActivity.this, getString(R.string.select_proper_date) + selectedDateMillis, Toast.LENGTH_SHORT).show();
                    }


                } else {

                    syncButton.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    // The label is passed to startSync only for logging.
                    String  selectedOption ="";

                    // Any id other than the three month buttons loads the whole call log. That
                    // includes rbAll, and -1 when nothing is checked.
                    int id = radioGroup.getCheckedRadioButtonId();
                    if (id == R.id.rb1Month) {
                        loadLogsForMonths(1);
                        selectedOption = "1 Month";
                    } else if (id == R.id.rb2Month) {
                        loadLogsForMonths(2);
                        selectedOption = "2 Month";
                    } else if (id == R.id.rb3Month) {
                        loadLogsForMonths(3);
                        selectedOption = "3 Month";
                    } else {

                        // After an earlier sync, stored data is cleared before a full reload; the
                        // month options do not clear it.
                        if (alreadySynced) {
                            helper.clearAll();
                            AppConstants.isSyncing = true;
                            callLogLoader = new CallLogLoader(CallSyncOptionSelectionActivity.this);

                        } else {
                            callLogLoader = new CallLogLoader(CallSyncOptionSelectionActivity.this);

                        }

                        selectedOption = "All Month";
                    }


                    startSync(selectedOption);
                }

            }
        });
    }


    /**
     * Used only to restore the last synced option: it colors the option, makes it bold and checks
     * it.
     */
    private void highlightButton(RadioButton button) {
        button.setTextColor(getResources().getColor(R.color.colorPrimary));
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setChecked(true);
    }

    /**
     * Applies to every direct child of the radio group, so each option ignores taps while the flag
     * is false.
     */
    private void setOptionsClickable(boolean isClickable) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View child = radioGroup.getChildAt(i);
            child.setClickable(isClickable);
        }

    }

    /**
     * Example: months 2 loads from DateFormatter.getMillisMonthsAgo(2) up to now. The syncing flag
     * is raised only after an earlier sync.
     */
    private void loadLogsForMonths(int months) {
        if (alreadySynced) {
            AppConstants.isSyncing = true;
            callLogLoader = new CallLogLoader(this, DateFormatter.getMillisMonthsAgo(months), DateFormatter.getCurrentMillis(), true);

        } else {
            callLogLoader = new CallLogLoader(this, DateFormatter.getMillisMonthsAgo(months), DateFormatter.getCurrentMillis(), true);

        }
    }

    private boolean hasCallLogPermission() {
        return checkCallingOrSelfPermission(Manifest.permission.READ_CALL_LOG)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stores the active subscriptions in MainActivity.subscriptions, keyed later by ICC id. It
     * then opens GetSimInfoActivity for the first SIM whose saved details are missing or have an
     * empty number. A null or empty list opens nothing.
     */
    @SuppressLint("MissingPermission")
    private void checkSimInfo() {
        MainActivity.subscriptions = SubscriptionManager.from(getApplicationContext()).getActiveSubscriptionInfoList();

        if (MainActivity.subscriptions != null && MainActivity.subscriptions.size() > 0) {

            for (SubscriptionInfo subscriptionInfo : MainActivity.subscriptions) {

                SimInfo info = prefs.getSimInfo(subscriptionInfo.getIccId());
                if (info == null || info.getNumber().equals("")) {

                    Intent intent = new Intent(this, GetSimInfoActivity.class);
                    intent.putExtra("screen", false);
                    startActivityForResult(intent, 1135);

                    // Returning after one launch means at most one SIM screen opens per call.
                    // onActivityResult restarts this activity so the next SIM is checked then.
                    return;

                }


            }
        }
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        syncButton = findViewById(R.id.btnSyncMyCallLogs);
        radioGroup = findViewById(R.id.radioGroup);
        oneMonthButton = findViewById(R.id.rb1Month);
        twoMonthButton = findViewById(R.id.rb2Month);
        threeMonthButton = findViewById(R.id.rb3Month);
        allButton = findViewById(R.id.rbAll);
        customDateButton = findViewById(R.id.rbCustom);
        progressText = findViewById(R.id.tvProgress);
        progressLayout = findViewById(R.id.rlProgress);
        timeMsg = findViewById(R.id.tvTimeMsg);
        dateLayout = findViewById(R.id.layout_date);
        fromText = findViewById(R.id.edtFrom);
        toText = findViewById(R.id.edtTo);
        ImageView btnDate = findViewById(R.id.btnFrom);
    }

    private void setupRadioGroupListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Holds the view id of the option used in the last successful sync, or 0 when none
                // was stored.
                int radio_checked = prefs.getInt("Radio_Checked");
                if (radio_checked != 0) {

                    // Example: after a sync with rb2Month, checking rb2Month again hides the sync
                    // button, and checking rb1Month shows it.
                    if (radio_checked == i) {
                        syncButton.setVisibility(View.GONE);
                    } else {
                        syncButton.setVisibility(View.VISIBLE);
                    }

                } else {
                    syncButton.setVisibility(View.VISIBLE);
                }
                // Only a future custom date leaves the sync button unclickable.
                if (i != R.id.rbCustom) syncButton.setClickable(true);

                // Each option sets its estimated-time message, and only rbCustom shows the date
                // row.
                switch (i) {
                    case R.id.rb1Month:
                        timeMsg.setText(getString(R.string.sync_time_20));
                        dateLayout.setVisibility(View.GONE);
                        break;
                    case R.id.rb2Month:
                        timeMsg.setText(getString(R.string.sync_time_40));
                        dateLayout.setVisibility(View.GONE);
                        break;
                    case R.id.rb3Month:
                        timeMsg.setText(getString(R.string.sync_time_60));
                        dateLayout.setVisibility(View.GONE);
                        break;
                    case R.id.rbAll:
                        timeMsg.setText(getString(R.string.sync_time_few));
                        dateLayout.setVisibility(View.GONE);
                        break;
                    case R.id.rbCustom:
                        timeMsg.setText(getString(R.string.sync_time_few));
                        dateLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    private void restoreRadioSelection() {
        // Without an earlier sync or a stored id, the two-month option becomes the default and the
        // sync button is shown.
        if (alreadySynced && prefs.getInt("Radio_Checked") != 0) {
            switch (prefs.getInt("Radio_Checked")) {
                case R.id.rb1Month:
                    highlightButton(oneMonthButton);
                    timeMsg.setText(getString(R.string.sync_time_20));
                    break;
                case R.id.rb2Month:
                    highlightButton(twoMonthButton);
                    timeMsg.setText(getString(R.string.sync_time_40));
                    break;
                case R.id.rb3Month:
                    highlightButton(threeMonthButton);
                    timeMsg.setText(getString(R.string.sync_time_60));
                    break;
                case R.id.rbAll:
                    highlightButton(allButton);
                    timeMsg.setText(R.string.sync_time_few);
                    break;
                case R.id.rbCustom:
                    highlightButton(customDateButton);
                    break;
            }

            // The restored choice equals the last synced one, so the button stays hidden until
            // another option is picked.
            syncButton.setVisibility(View.GONE);
        } else {
            twoMonthButton.setChecked(true);
            syncButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each label shows its range's start date up to today. The all-logs label takes its start from
     * DateFormatter.getOldestCallLogDate.
     */
    private void updateRadioLabels() {
        oneMonthButton.setText(getString(R.string.last_30_day) + " - (" + DateFormatter.getDateMonthsAgo(1, "dd MMM yyyy") + " " + getString(R.string.to_till_date) + " )");
        twoMonthButton.setText(getString(R.string.last_60_day) + " - (" + DateFormatter.getDateMonthsAgo(2, "dd MMM yyyy") + " " + getString(R.string.to_till_date) + " )");
        threeMonthButton.setText(getString(R.string.last_90_day) + " - (" + DateFormatter.getDateMonthsAgo(3, "dd MMM yyyy") + " " + getString(R.string.to_till_date) + " )");
        allButton.setText(getString(R.string.all_call_log) + " - (" + DateFormatter.getOldestCallLogDate(this) + " " + getString(R.string.to_till_date) + " )");
    }

    /**
     * callLogLoader must be assigned before this call; option is used only in the log line.
     */
    public void startSync(final String option) {
        callLogLoader.load(new CallLogLoader.Callback() {
            @Override
            public void onDataLoaded(ArrayList<CallLog> list) {
                setOptionsClickable(true);
                progressLayout.setVisibility(View.GONE);
                if (list != null && list.size() > 0) {

                    // The checked id is saved so that restoreRadioSelection and the change
                    // listener can compare against it on the next visit.
                    prefs.putInt("Radio_Checked", radioGroup.getCheckedRadioButtonId());
                    prefs.setSyncStatus("1");
                    startActivity(new Intent(CallSyncOptionSelectionActivity.this, MainActivity.class));
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity, so going back does not return here.
                    finishAffinity();
                    Log.d("TAG", "list.size() " + list.size() + "  in " + option);
                } else {
                    // A null or empty list keeps the user on this screen, with the button shown
                    // again so another option can be tried.
                    syncButton.setVisibility(View.VISIBLE);
                    Toast.makeText(CallSyncOptionSelectionActivity.this, getString(R.string.no_call_log_found), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(final int i) {
                progressText.setText(i + "%");
            }

            @Override
            public void onError(Exception e) {
                Log.d("TAG", "Fetch log exception >> " + "\n" + e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the view updates when the activity is already closing.
                        if (!isFinishing()) {
                            setOptionsClickable(true);
                            syncButton.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.GONE);
                        }

                    }
                });
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1135) {
            // On success the activity restarts itself, so onCreate runs again and checkSimInfo
            // moves on to the next SIM without saved details.
            if (resultCode == Activity.RESULT_OK) {
                finish();
                startActivity(getIntent());
            } else {
                overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_date) {
            // A fresh Calendar on each tap starts the picker at today and keeps the current time
            // of day once a date is set.
            calendar = Calendar.getInstance();
            new DatePickerDialog(this, dateSetListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            // calendar is non-null here because onClick creates it before showing the dialog.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Both dates are cut down to DATE_FORMAT before comparing, so a date equal to today
            // at that precision counts as past.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT);
            String selectedDateText = simpleDateFormat.format(calendar.getTime());
            String currentDate = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            try {

                Date today = simpleDateFormat.parse(currentDate);
                Date selectedDate = simpleDateFormat.parse(selectedDateText);
                // Example: picking tomorrow makes today.before true, so the date turns red and
                // sync is blocked. Picking today or an earlier day enables sync again.
                if (today.before(selectedDate)) {

                    fromText.setText(DateFormatter.formatDate(AppConstants.DATE_FORMAT, "dd MMM yyyy", selectedDateText));
                    fromText.setTextColor(Color.RED);
                    syncButton.setClickable(false);
                    Toast.makeText(CallSyncOptionSelectionActivity.this, getString(R.string.select_past_date), Toast.LENGTH_SHORT).show();
                } else {

                    syncButton.setClickable(true);
                    fromText.setText(DateFormatter.formatDate(AppConstants.DATE_FORMAT, "dd MMM yyyy", selectedDateText));
                    fromText.setTextColor(getResources().getColor(R.color.colorPrimary));

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied call-log request is handled by CallUtils.showPermissionDialog.
        if (requestCode == 1132) {
            // Granted access refreshes the labels, since the all-logs label reads the oldest
            // call-log date.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateRadioLabels();
            } else {
                CallUtils.showPermissionDialog(this);
            }
        }

        if (requestCode == 1134) {

            // If phone-state access is denied, the SIM check is skipped. Either way the call-log
            // request follows.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                checkSimInfo();


            }
            // The call-log request is made here because onCreate skips it while phone-state access
            // is still pending.
            if (!hasCallLogPermission())
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG}, 1132);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Labels are refreshed on every resume while call-log access is held, so their dates
        // follow the current day.
        if (hasCallLogPermission()) {
            updateRadioLabels();
        }
    }
}
