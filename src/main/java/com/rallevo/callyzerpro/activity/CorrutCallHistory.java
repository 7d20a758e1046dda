/*
 * Shows call log entries that the repository reports as corrupt, lets the user fill in each one's
 * missing call type, duration, date and time in a dialog, and then saves the completed entries and
 * opens MainActivity. Entries load on a background task into two lists: `calls` holds the copies
 * the user edits and the adapter shows, and `originalCalls` holds the entries as loaded. Both
 * lists are appended to together, and methods read the same position from each. `showEditDialog`
 * rebinds the shared widget fields to a new dialog, `saveCall` validates those widgets and
 * replaces the entry in `calls`, and `syncCalls` writes finished entries back to the repository.
 * Further pages are fetched by `LoadMoreTask` using `offset` and `pageSize`.
 */
package com.rallevo.callyzerpro.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SubscriptionManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevo.callyzerpro.R;

import app.core.common.utils.AppConstants;
import app.core.common.utils.ConfirmDialog;
import app.core.common.utils.DateFormatter;
import app.core.common.utils.DurationFormatter;
import app.core.common.utils.PrefsHelper;
import app.core.common.model.ConfirmCallback;
import app.core.common.adapter.CallLogAdapter2;
import app.core.common.database.CallLogRepository;
import app.core.common.utils.BaseActivity;
import app.core.common.model.CallLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The empty `onBackPressed` blocks leaving by the back key, so the user moves on through sync or
 * skip-all, which can finish into MainActivity.
 */
public class CorrutCallHistory extends BaseActivity {

    /**
     * Recreated with the current time each time `showEditDialog` runs; the picker listeners write
     * into it, and the pickers open at its values.
     */
    Calendar calendar;

    private RecyclerView callList;
    private LinearLayoutManager layoutManager;
    private CallLogAdapter2 adapter;
    /**
     * Edited copies that the adapter displays; `saveCall` replaces entries here by position, and
     * sync reads only this list.
     */
    private ArrayList<CallLog> calls = new ArrayList<>();

    /**
     * Entries exactly as loaded; they decide which fields are locked and supply the SIM number,
     * record key and any known date time when saving.
     */
    public ArrayList<CallLog> originalCalls = new ArrayList<>();
    /**
     * These widget fields are reassigned by every `showEditDialog` call, so `saveCall` and
     * `setupCallFields` always work on the most recently opened dialog.
     */
    RadioButton rbIncoming, rbOutgoing, rbMissed, rbRejected;
    TextView tvDate,tvSimNoLabel;
    TextView tvTime;
    TextView tvFromNo;

    Spinner spFromNo;

    EditText edHours, edMinutes, edSeconds;

    Button btnSync, btnSkipAll;

    private TextView emptyView;
    private TextView tvLoadMore;
    /**
     * Corrupt-entry count from the repository, set in `updateTotal` and compared with loaded
     * positions to decide whether Load more is shown.
     */
    int totalCount;
    /**
     * Read once in `onCreate` and passed to both the first-load query and every page query.
     */
    String filterKey;
    ProgressBar moreProgress;
    private CheckBox skipCheck;

    private SimpleDateFormat dateFormat, timeFormat, dbDateFormat;
    private CallLogRepository logRepository;
    /**
     * -1 means Load more has not been used yet; the first click sets 0 and each later click adds
     * `pageSize`, giving offsets 0, 50, 100 and so on.
     */
    private int offset = -1;
    private int pageSize = 50;
    private int lastVisibleItem;

    /**
     * `month` arrives zero-based from the picker, which is the form `Calendar.set` takes; only the
     * date fields change, so a time picked earlier is kept.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            calendar.set(year, month, dayOfMonth);
            tvDate.setText(DateFormatter.formatMillis(calendar.getTimeInMillis(), AppConstants.DATE_FORMAT));
        }
    };

    /**
     * Only the hour and minute change; the label uses the 12-hour pattern, so a pick of 14:05
     * shows as 02:05 with the PM marker.
     */
    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            tvTime.setText(DateFormatter.formatMillis(calendar.getTimeInMillis(), "hh:mm aa"));
        }
    };


    /**
     * Builds a new CallLog from the dialog inputs, stops at the first failed check with a toast
     * and returns false, and on success replaces `calls[position]`. Id, name, number and contact
     * id come from the edited copy, and the SIM number and record key come from the original.
     */
    private boolean saveCall(int position) {
        CallLog call = new CallLog();

        call.setId(calls.get(position).getId());
        call.setName(calls.get(position).getName());
        call.setNumber(calls.get(position).getNumber());
        call.setContactId(calls.get(position).getContactId());


        // A missing SIM number becomes an empty string rather than null.
        if (originalCalls.get(position).getSimNumber() != null && !originalCalls.get(position).getSimNumber().equals("")) {
            call.setSimNumber(originalCalls.get(position).getSimNumber());
        } else {
            call.setSimNumber("");
        }

        // The four checks run in order, so the last checked button wins; if none is checked the
        // call type stays unset and is rejected further down.
        if (rbIncoming.isChecked()) {
            call.setCallType("Incoming");
        }

        if (rbOutgoing.isChecked()) {
            call.setCallType("Outgoing");
        }

        if (rbMissed.isChecked()) {
            call.setCallType("Missed");
        }

        if (rbRejected.isChecked()) {
            call.setCallType("Rejected");
        }

        // A blank field becomes zero for its unit. For example, hours "1", blank minutes and
        // seconds "5" give "1h " + "00m " + "5s" = "1h 00m 5s", which goes to
        // `DurationFormatter.toSeconds`; the returned number is stored as a string.
        String hh = edHours != null && !edHours.getText().toString().equals("") ? edHours.getText().toString().trim() + "h " : "00h ";
        String mm = edMinutes != null && !edMinutes.getText().toString().equals("") ? edMinutes.getText().toString().trim() + "m " : "00m ";
        String ss = edSeconds != null && !edSeconds.getText().toString().equals("") ? edSeconds.getText().toString().trim() + "s" : "00s ";

        String durationText = hh.concat(mm.concat(ss));
        long duration = DurationFormatter.toSeconds(durationText);

        call.setDuration(String.valueOf(duration));

        // The date must be non-blank and match DATE_FORMAT, and the time must be non-blank and
        // match hh:mm aa. These checks apply even when the original already had a date time, and
        // each failure shows its own toast.
        if (tvDate != null && !tvDate.getText().toString().equals("")) {

            if (DateFormatter.isValid(AppConstants.DATE_FORMAT, tvDate.getText().toString().trim())) {
                if (tvTime != null && !tvTime.getText().toString().equals("")) {

                    if (DateFormatter.isValid("hh:mm aa", tvTime.getText().toString().trim())) {

                        // A known original date time is kept together with its date and time, and
                        // the picked text is ignored. Otherwise the date time is the date text
                        // plus the time converted to 24-hour form, so "02:05 PM" becomes
                        // "14:05:00", while the time field keeps the 12-hour text.
                        if (originalCalls.get(position).getDateTime() != null && !originalCalls.get(position).getDateTime().equals("")) {
                            call.setDateTime(originalCalls.get(position).getDateTime());
                            call.setDate(originalCalls.get(position).getDate());
                            call.setTime(originalCalls.get(position).getTime());
                        } else {
                            String time24h = DateFormatter.formatDate("hh:mm aa", "HH:mm:ss", tvTime.getText().toString().trim());
                            call.setDateTime(tvDate.getText().toString().trim().concat(" ").concat(time24h));
                            call.setDate(tvDate.getText().toString().trim());
                            call.setTime(tvTime.getText().toString().trim());
                        }
                    } else {
                        Toast.makeText(CorrutCallHistory.this, getString(R.string.incomplete_calltime_validation_msg), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    Toast.makeText(CorrutCallHistory.this, getString(R.string.incomplete_calltime_validation_msg), Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Toast.makeText(CorrutCallHistory.this, getString(R.string.call_date_validation_msg), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(CorrutCallHistory.this, getString(R.string.call_date_validation_msg), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Catches the case where no call-type button was checked in the dialog.
        if (call.getCallType() == null || call.getCallType().equals("")) {
            Toast.makeText(CorrutCallHistory.this, getString(R.string.calltype_valid_msg), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (call.getDuration() == null || call.getDuration().equals("")) {
            Toast.makeText(CorrutCallHistory.this, getString(R.string.call_duration_valid_msg), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (call.getDateTime() == null || call.getDateTime().equals("")) {
            Toast.makeText(CorrutCallHistory.this, getString(R.string.call_date_time_valid_msg), Toast.LENGTH_SHORT).show();
            return false;
        }

        // The saved entry carries the same record key as the loaded entry.
        call.setRecordKey(originalCalls.get(position).getRecordKey());

        // Only `calls` changes, so reopening this entry shows the edited values while field locks
        // still follow the original.
        calls.set(position, call);

        return true;
    }

    /**
     * The four radio buttons are separate widgets rather than a group, so selecting one clears the
     * other three here. The listeners call this only when a button becomes checked, so the
     * unchecks it causes do not call it again.
     */
    private void selectCallType(int id) {
        switch (id) {
            case R.id.rbIn: {
                rbMissed.setChecked(false);
                rbRejected.setChecked(false);
                rbOutgoing.setChecked(false);
                break;
            }
            case R.id.rbMissed: {
                rbRejected.setChecked(false);
                rbIncoming.setChecked(false);
                rbOutgoing.setChecked(false);
                break;
            }
            case R.id.rbOut: {
                rbMissed.setChecked(false);
                rbRejected.setChecked(false);
                rbIncoming.setChecked(false);
                break;
            }
            case R.id.rbRejected: {
                rbMissed.setChecked(false);
                rbIncoming.setChecked(false);
                rbOutgoing.setChecked(false);
                break;
            }
        }
    }

    /**
     * Locks each field whose value the original entry already has, so the user can only supply
     * missing details. Unlike the radio buttons, the duration fields are only ever disabled here.
     */
    private void setupCallFields(int position) {
        CallLog callLog = originalCalls.get(position);

        // Details already known for this call cannot be edited
        if (callLog.getCallType() != null && !callLog.getCallType().equals("")) {
            rbIncoming.setEnabled(false);
            rbOutgoing.setEnabled(false);
            rbMissed.setEnabled(false);
            rbRejected.setEnabled(false);
        } else {
            rbIncoming.setEnabled(true);
            rbOutgoing.setEnabled(true);
            rbMissed.setEnabled(true);
            rbRejected.setEnabled(true);
        }

        if (callLog.getDuration() != null && !callLog.getDuration().equals("")) {
            edHours.setEnabled(false);
            edMinutes.setEnabled(false);
            edSeconds.setEnabled(false);
        }

        // A known SIM number is shown as read-only text; otherwise the label and value are hidden
        // together.
        if (callLog.getSimNumber() != null && !callLog.getSimNumber().equals("")) {
            tvFromNo.setText(callLog.getSimNumber());
            tvFromNo.setVisibility(View.VISIBLE);
            tvSimNoLabel.setVisibility(View.VISIBLE);
        } else {
            tvFromNo.setVisibility(View.GONE);
            tvSimNoLabel.setVisibility(View.GONE);
        }
    }

    /**
     * The skip checkbox chooses the mode. When it is unchecked, every entry must be complete, and
     * the first incomplete one aborts the whole sync with nothing saved. When it is checked,
     * incomplete entries are dropped and the complete ones are saved.
     */
    private void syncCalls() {

        boolean valid = true;
        ArrayList<CallLog> updated = new ArrayList<>();

        if (!skipCheck.isChecked()) {
            for (CallLog callLog : calls) {

                // An entry is complete when its id is at least 0, its name is non-null, and its
                // number, date, time, call type, duration and date time are all non-empty.
                if (callLog.getId() > -1 && callLog.getName() != null && callLog.getNumber() != null && !callLog.getNumber().equals("") && callLog.getDate() != null && !callLog.getDate().equals("") && callLog.getTime() != null
                        && !callLog.getTime().equals("") && callLog.getCallType() != null && !callLog.getCallType().equals("") && callLog.getDuration() != null && !callLog.getDuration().equals("") && callLog.getDateTime() != null
                        && !callLog.getDateTime().equals("")) {

                    // The stored yyyy-MM-dd HH:mm:ss value is reparsed into the display date, the
                    // 12-hour time and the database date time. Date time is rewritten last because
                    // the two lines above parse it, and these changes are made in place on the
                    // entries in `calls`.
                    callLog.setTime(timeFormat.format(DateFormatter.toMillis("yyyy-MM-dd HH:mm:ss", callLog.getDateTime())));
                    callLog.setDate(dateFormat.format(DateFormatter.toMillis("yyyy-MM-dd HH:mm:ss", callLog.getDateTime())));
                    callLog.setDateTime(dbDateFormat.format(DateFormatter.toMillis("yyyy-MM-dd HH:mm:ss", callLog.getDateTime())));

                    updated.add(callLog);

                } else {
                    valid = false;
                    break;
                }
            }
        } else {
            // In skip mode the complete entries are saved as they are, without reformatting.
            for (CallLog callLog : calls) {
                if (callLog.getId() > -1 && callLog.getName() != null && callLog.getNumber() != null && !callLog.getNumber().equals("") && callLog.getDate() != null && !callLog.getDate().equals("") && callLog.getTime() != null
                        && !callLog.getTime().equals("") && callLog.getCallType() != null && !callLog.getCallType().equals("") && callLog.getDuration() != null && !callLog.getDuration().equals("") && callLog.getDateTime() != null
                        && !callLog.getDateTime().equals("")) {
                    updated.add(callLog);
                }
            }
        }

        // At least one complete entry is needed; an empty result in either mode shows the warning
        // instead.
        if (valid && updated.size() > 0) {
            logRepository.saveCallLogs(updated);
            // In skip mode every remaining corrupt entry is cleared after saving, and then the
            // saved ones are also removed from the corrupt set.
            if (skipCheck.isChecked()) {
                logRepository.clearCorruptCalls();
            }
            logRepository.removeCorruptCalls(updated);

            onSyncComplete();
        } else
            Toast.makeText(this, getString(R.string.call_sync_warning_msg), Toast.LENGTH_SHORT).show();
    }

    /**
     * The button label follows the list: "sync now" while entries exist and "next" when the list
     * is empty, which matches the two paths in the sync button's click handler.
     */
    private void updateEmptyState() {
        if (calls != null && calls.size() > 0) {
            callList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            btnSync.setText(getString(R.string.sync_now));
        } else {
            emptyView.setVisibility(View.VISIBLE);
            callList.setVisibility(View.GONE);
            btnSync.setText(getString(R.string.next));
        }
    }

    /**
     * Must run before `updateTotal`, which writes to the action bar installed here.
     */
    private void bindViews() {
        callList = this.findViewById(R.id.rvCallHistory);
        layoutManager = new LinearLayoutManager(CorrutCallHistory.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        callList.setLayoutManager(layoutManager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        btnSync = this.findViewById(R.id.btn_sync);
        emptyView = this.findViewById(R.id.tv_empty);
        btnSkipAll = this.findViewById(R.id.btn_skip_all);
        tvLoadMore = this.findViewById(R.id.tv_loade_more);
        moreProgress = this.findViewById(R.id.more_progress);
        moreProgress.setVisibility(View.GONE);
        skipCheck = this.findViewById(R.id.ch_skip);
    }

    /**
     * Clears the in-memory list and moves on only if the repository now holds at least one call
     * log. In that case it sets the static flag and the stored sync status "1", then replaces this
     * screen with MainActivity; otherwise it shows a toast and stays.
     */
    private void onSyncComplete() {
        calls.clear();
        if (logRepository.getTotalCallLogCount() > 0) {
            AppConstants.syncCompleted = true;
            new PrefsHelper(this).setSyncStatus("1");
            startActivity(new Intent(CorrutCallHistory.this, MainActivity.class));
            finish();
        } else
            Toast.makeText(CorrutCallHistory.this, getString(R.string.no_call_log_found), Toast.LENGTH_SHORT).show();
    }

    /**
     * Gets the repository that every load, count and save in this screen uses, cancels
     * notification id 1700, and builds the three formatters that sync uses.
     */
    private void initServices() {
        logRepository = CallLogRepository.getInstance(this);
        new PrefsHelper(this);

        // The SIM subscription list is read only when READ_PHONE_STATE is granted. Otherwise
        // MainActivity.subscriptions is left as it was.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Fills the shared static subscription list on MainActivity.
            SubscriptionManager subscriptionManager = SubscriptionManager.from(this);
            MainActivity.subscriptions = subscriptionManager.getActiveSubscriptionInfoList();
        }

        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null)
            notificationManager.cancel(1700);

        // Fixed to Locale.ENGLISH so the AM/PM markers and digits match the patterns whatever the
        // device locale is.
        dateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.ENGLISH);
        timeFormat = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }

    /**
     * On each scroll, Load more is shown while the last visible position is at or past `offset`
     * and below `totalCount`, and hidden once it reaches `totalCount`. For example, with first
     * visible 40, child count 10, last visible 49, offset 0 and total 120, 50 >= 49 and 49 < 120,
     * so the link is shown.
     */
    private void setupScrollListener() {
        callList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                if (firstVisibleItem + layoutManager.getChildCount() >= lastVisibleItem && lastVisibleItem >= offset) {
                    if (lastVisibleItem < totalCount) {
                        tvLoadMore.setVisibility(View.VISIBLE);
                    } else {
                        tvLoadMore.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Reads the corrupt count and puts it in the title, for example "(120)" after the
     * missing-details text.
     */
    private void updateTotal() {
        totalCount = logRepository.getCorruptCallCount();
        getSupportActionBar().setTitle(getString(R.string.missing_call_details) + " (" + totalCount + ")");
    }

    /**
     * Inflates a new dialog for one entry and rebinds the shared widget fields to it. Values come
     * from the edited copy in `calls`, and locks and picker availability come from the original.
     * The fresh Calendar makes the pickers open at the current date and time.
     */
    public void showEditDialog(final int position) {

        calendar = Calendar.getInstance();
        final CallLog call = calls.get(position);

        final Dialog dialog = new Dialog(CorrutCallHistory.this, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.row_corrupt_call_item);
        dialog.setCancelable(false);

        final TextView tvName = dialog.findViewById(R.id.tv_name);
        final TextView tvContactNo = dialog.findViewById(R.id.tv_contact_no);
        tvSimNoLabel = dialog.findViewById(R.id.tv_sim_no_label);
        rbIncoming = dialog.findViewById(R.id.rbIn);
        rbOutgoing = dialog.findViewById(R.id.rbOut);
        rbMissed = dialog.findViewById(R.id.rbMissed);
        rbRejected = dialog.findViewById(R.id.rbRejected);
        edHours = dialog.findViewById(R.id.ed_dh);
        edMinutes = dialog.findViewById(R.id.ed_dm);
        edSeconds = dialog.findViewById(R.id.ed_ds);
        LinearLayout btnDate = dialog.findViewById(R.id.btn_date);
        LinearLayout btnTime = dialog.findViewById(R.id.btnTime);
        tvDate = dialog.findViewById(R.id.tv_date);
        tvTime = dialog.findViewById(R.id.tv_time);
        final Button btnDone = dialog.findViewById(R.id.btn_done);
        tvFromNo = dialog.findViewById(R.id.tv_from_no);
        spFromNo = dialog.findViewById(R.id.sp_from_no);
        spFromNo.setVisibility(View.GONE);
        Button btnSkip = dialog.findViewById(R.id.btn_not_sync);

        ImageView ivClose = dialog.findViewById(R.id.iv_close);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing() && dialog.isShowing())
                    dialog.dismiss();
            }
        });

        // The lock state is applied before filling values, and the check listeners are attached
        // only after the initial `setChecked` calls, so pre-checking a known type does not run
        // `selectCallType`.
        setupCallFields(position);

        // A known call type is pre-checked and tinted with the primary color.
        if ("Incoming".equals(call.getCallType())) {
            rbIncoming.setChecked(true);
            rbIncoming.setButtonTintList(ColorStateList.valueOf(getResources()
                    .getColor(R.color.colorPrimary, getTheme())));
        }

        if ("Outgoing".equals(call.getCallType())) {
            rbOutgoing.setChecked(true);
            rbOutgoing.setButtonTintList(ColorStateList.valueOf(getResources()
                    .getColor(R.color.colorPrimary, getTheme())));
        }

        if ("Missed".equals(call.getCallType())) {
            rbMissed.setChecked(true);
            rbMissed.setButtonTintList(ColorStateList.valueOf(getResources()
                    .getColor(R.color.colorPrimary, getTheme())));
        }

        if ("Rejected".equals(call.getCallType())) {
            rbRejected.setChecked(true);
            rbRejected.setButtonTintList(ColorStateList.valueOf(getResources()
                    .getColor(R.color.colorPrimary, getTheme())));
        }

        tvName.setText(call.getName());
        tvContactNo.setText(call.getNumber());

        rbIncoming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    selectCallType(buttonView.getId());
            }
        });


        rbOutgoing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    selectCallType(buttonView.getId());
            }
        });

        rbMissed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    selectCallType(buttonView.getId());
            }
        });

        rbRejected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    selectCallType(buttonView.getId());
            }
        });


        // The stored duration is in seconds and is formatted, then split on the letters h, m and
        // s; for a text like "1h 2m 5s" the fields get 1, 2 and 5. Missing larger units get the
        // hint "0", and a non-numeric duration is caught and leaves the fields blank.
        try {
            if (call.getDuration() != null && !call.getDuration().equals("")) {
                long duration = Long.parseLong(call.getDuration());
                String formatted = DurationFormatter.format(duration);

                // Split the formatted duration into its hour, minute and second parts
                if (formatted.contains("h") || formatted.contains("m") || formatted.contains("s")) {
                    if (formatted.contains("h") && formatted.contains("m") && formatted.contains("s")) {
                        edHours.setText(formatted.substring(0, formatted.indexOf("h")).trim());
                        edMinutes.setText(formatted.substring(formatted.indexOf("h") + 1, formatted.indexOf("m")).trim());
                        edSeconds.setText(formatted.substring(formatted.indexOf("m") + 1, formatted.indexOf("s")).trim());
                    } else if (formatted.contains("m") && formatted.contains("s")) {
                        edHours.setHint("0");
                        edMinutes.setText(formatted.substring(0, formatted.indexOf("m")).trim());
                        edSeconds.setText(formatted.substring(formatted.indexOf("m") + 1, formatted.indexOf("s")).trim());
                    } else {
                        edHours.setHint("0");
                        edMinutes.setHint("0");
                        edSeconds.setText(formatted.substring(0, formatted.indexOf("s")).trim());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Date and time labels are filled only when a date time exists; otherwise they keep the
        // layout's text until the pickers set them.
        if (call.getDateTime() != null && !call.getDateTime().equals("")) {
            tvDate.setText(call.getDate());
            tvTime.setText(call.getTime());
        }

        // The pickers are wired only when the original lacked a date time, so a known date and
        // time cannot be changed.
        if (originalCalls.get(position).getDateTime() == null || originalCalls.get(position).getDateTime().equals("")) {
            btnDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(CorrutCallHistory.this, dateSetListener,
                            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }
            });

            btnTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimePickerDialog timePickerDialog = new TimePickerDialog(CorrutCallHistory.this, timeSetListener,
                            calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                    timePickerDialog.show();
                }
            });
        }

        // On a successful save the dialog closes and the adapter refresh is posted to the list's
        // next UI pass; on failure the dialog stays open with the toast shown.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveCall(position)) {
                    if (!isFinishing() && dialog.isShowing())
                        dialog.dismiss();

                    callList.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        // After confirmation, the dialog closes and the adapter is asked to remove the entry at
        // this position; the repository is not touched here.
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConfirmDialog.show(CorrutCallHistory.this, getString(R.string.skip_msg), new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        if (!isFinishing() && dialog.isShowing())
                            dialog.dismiss();
                        adapter.removeCall(position);
                    }
                });
            }
        });

        // Moves focus to minutes once a second character is typed at index 1; for example, typing
        // "1" and then "2" gives length 2 with start 1. The minutes watcher does the same for
        // seconds.
        edHours.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 1 && start == 1) {
                    edMinutes.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edMinutes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 1 && start == 1) {
                    edSeconds.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Skips showing the dialog if the activity has already been destroyed.
        if (!isDestroyed())
            dialog.show();
    }

    /**
     * Rereads the repository count, and when the list is empty it hides the list, shows the empty
     * text and relabels the button "next". When the repository has no corrupt entries left, it
     * also hides Load more and Skip all.
     */
    public void refreshEmptyView() {
        updateTotal();
        if (calls.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            callList.setVisibility(View.INVISIBLE);
            btnSync.setText(getString(R.string.next));

            if (totalCount == 0) {
                tvLoadMore.setVisibility(View.GONE);
                btnSkipAll.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * The order matters: views first, then the repository, then the title count, which needs both,
     * and the filter key before the load task reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corrut_call_history);
        bindViews();
        initServices();
        updateTotal();
        filterKey = logRepository.getFilterKey();

        // The first load runs off the UI thread; a repository error is printed and yields null,
        // which leaves the list empty. The adapter is created only when this load returns entries,
        // so later uses check it for null.
        new AsyncTask<Void, Void, ArrayList<CallLog>>() {

            @Override
            protected ArrayList<CallLog> doInBackground(Void... params) {

                ArrayList<CallLog> loadedCalls = null;

                try {
                    loadedCalls = logRepository.getCorruptCalls(filterKey);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return loadedCalls;
            }

            @Override
            protected void onPostExecute(ArrayList<CallLog> list) {
                super.onPostExecute(list);
                if (list != null && list.size() > 0) {
                    calls.addAll(list);
                    originalCalls.addAll(list);
                    adapter = new CallLogAdapter2(CorrutCallHistory.this, calls);
                    callList.setAdapter(adapter);

                    // Load more starts visible when the first load returned fewer entries than the
                    // repository count.
                    if (list.size() < totalCount)
                        tvLoadMore.setVisibility(View.VISIBLE);
                    else
                        tvLoadMore.setVisibility(View.GONE);
                }
                updateEmptyState();
            }
        }.execute();

        setupScrollListener();

        // With no entries left, the button skips saving and goes straight to `onSyncComplete`.
        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calls != null && calls.size() > 0)
                    syncCalls();
                else
                    onSyncComplete();
            }
        });

        // After confirmation, every corrupt entry is cleared from the repository and the list. The
        // adapter refresh and `onSyncComplete` are posted so they run after `refreshEmptyView` has
        // updated the views.
        btnSkipAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (totalCount > 0) {
                    // The count in the message is the repository total, for example "skip all
                    // 120", not just the loaded entries.
                    String msg = "Are you sure you want to skip all " + totalCount + " ? This call logs will not be synchronized. This action can not be undone.";
                    ConfirmDialog.show(CorrutCallHistory.this, msg, new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            logRepository.clearCorruptCalls();
                            calls.clear();
                            refreshEmptyView();

                            callList.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null)
                                        adapter.notifyDataSetChanged();
                                    onSyncComplete();
                                }
                            });
                        }
                    });
                }
            }
        });

        // `offset` is advanced before the task starts, so the first click requests offset 0 and
        // the next requests 50.
        tvLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (offset < 0) {
                    offset = 0;
                } else {
                    offset = offset + pageSize;
                }

                new LoadMoreTask().execute();
            }
        });
    }

    /**
     * Fetches one page of `pageSize` entries at the current `offset` off the UI thread and appends
     * it to both lists. The progress bar is shown and the link hidden before the fetch; the link
     * stays hidden afterwards until the scroll listener shows it again.
     */
    class LoadMoreTask extends AsyncTask<Void, Void, ArrayList<CallLog>> {

        @Override
        protected ArrayList<CallLog> doInBackground(Void... params) {

            ArrayList<CallLog> pageCalls = null;

            try {
                pageCalls = logRepository.getCorruptCallsPage(filterKey, pageSize, offset);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return pageCalls;
        }

        @Override
        protected void onPostExecute(ArrayList<CallLog> list) {
            super.onPostExecute(list);

            try {
                if (list != null && list.size() > 0) {
                    calls.addAll(list);
                    originalCalls.addAll(list);
                    tvLoadMore.setVisibility(View.GONE);
                    callList.post(new Runnable() {
                        @Override
                        public void run() {
                            moreProgress.setVisibility(View.GONE);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    // An empty page or a failed query hides both the progress bar and the link.
                    moreProgress.setVisibility(View.GONE);
                    tvLoadMore.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            updateEmptyState();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            moreProgress.setVisibility(View.VISIBLE);
            tvLoadMore.setVisibility(View.GONE);
        }
    }
}
