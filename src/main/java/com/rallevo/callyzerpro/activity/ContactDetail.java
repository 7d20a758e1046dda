/*
 * Shows one contact's call summary and call history. onCreate reads the name, number, first letter
 * and image URI from the "UserData" bundle extra, binds the views and creates the
 * CallLogRepository. It then fills the header, the four per-type counts, the incoming and outgoing
 * durations and their totals from repository queries keyed by that number. Tapping the number row
 * asks for confirmation and then dials. loadHistory runs last and fills the list with the calls
 * for the number.
 */
package com.rallevo.callyzerpro.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.core.common.adapter.CallLogAdapter;
import app.core.common.database.CallLogRepository;
import app.core.common.utils.BaseActivity;
import app.core.common.utils.ConfirmDialog;
import app.core.common.utils.CallUtils;
import app.core.common.utils.DateFormatter;
import app.core.common.utils.DurationFormatter;
import app.core.common.model.CallLog;
import app.core.common.model.ConfirmCallback;

import com.rallevo.callyzerpro.R;

import java.util.List;

public class ContactDetail extends BaseActivity {
    String contactName;
    Bundle userData;
    private LinearLayout numberLayout;
    private ImageView imageView;
    /**
     * Per-type counts are kept in fields so onCreate can sum them into totalCount after all four
     * queries.
     */
    private long incomingCount;
    private long outgoingCount;
    private long missedCount;
    private long rejectedCount;
    private long totalCount;
    private String number;
    /**
     * Raw duration strings from the repository. After onCreate's checks each holds text that
     * Long.parseLong accepts, "0" when nothing was returned.
     */
    private String incomingDuration;
    private String outgoingDuration;
    private TextView letterView;
    private TextView numberView;
    private TextView incomingCountView;
    private TextView incomingDurationView;
    private TextView outgoingCountView;
    private TextView outgoingDurationView;
    private TextView missedCountView;
    private TextView rejectedCountView;
    private TextView totalCallView;
    private TextView totalDurationView;
    private TextView infoView;
    CallLogRepository callLogRepository;
    private ListView historyList;
    private String firstLetter, imageUrl;

    /**
     * On API 21 and later this clears the translucent status flag and sets the bar color.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be on for setStatusBarColor to take effect.
     */
    private void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorStatusBar));
        }
    }

    private void bindViews() {
        numberLayout = findViewById(R.id.ll_number);
        letterView = findViewById(R.id.tvLetterDisplay);
        imageView = findViewById(R.id.tvImageDisplay);
        numberView = findViewById(R.id.tvContactNumber);
        historyList = findViewById(R.id.lvContactHistoryDisplay);
        infoView = findViewById(R.id.txtdisplay);

        incomingCountView = findViewById(R.id.tvtotalIncoming);
        outgoingCountView = findViewById(R.id.tvtotalOutgoing);
        missedCountView = findViewById(R.id.tvtotalMissed);
        rejectedCountView = findViewById(R.id.tvtotalRejected);

        incomingDurationView = findViewById(R.id.tv_inDuration);
        outgoingDurationView = findViewById(R.id.tv_outDuration);
        totalCallView = findViewById(R.id.tv_totalCall);
        totalDurationView = findViewById(R.id.tv_totalDuration);
    }

    /**
     * If the "UserData" bundle is absent, contactName, number, firstLetter and imageUrl keep their
     * null defaults.
     */
    private void readIntentExtras() {
        userData = getIntent().getBundleExtra("UserData");

        if (userData != null) {
            contactName = userData.getString("Name");
            number = userData.getString("Number");
            firstLetter = userData.getString("first_latter");
            imageUrl = userData.getString("ImageUrl");
        }
    }

    /**
     * An empty call list hides the list and shows the info text instead. Requires
     * callLogRepository to be set first.
     */
    public void loadHistory() {
        List<CallLog> list = callLogRepository.getCallsByNumber(number);
        if (list.size() == 0) {
            historyList.setVisibility(View.GONE);
            infoView.setVisibility(View.VISIBLE);
        } else {
            historyList.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.GONE);
        }
        // The text is set in both branches but is only visible when the list is empty.
        // getFirstCallDate takes no number argument, so the date shown is not tied to this
        // contact's calls.
        infoView.setText("No interaction since " + DateFormatter.format(this, callLogRepository.getFirstCallDate()));
        // A new adapter is built on each call, so calling loadHistory again rebuilds the list from
        // a fresh query.
        CallLogAdapter adapter = new CallLogAdapter(this, list);
        historyList.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);

        // Extras are read first because number is the key for every repository query below.
        readIntentExtras();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        applyStatusBarStyle();
        bindViews();
        // Must run before the count and duration queries and before loadHistory;
        // callLogRepository stays null until this line.
        initCallLog();

        setTitle(contactName);

        numberView.setText(number);
        imageView.setVisibility(View.VISIBLE);
        letterView.setVisibility(View.VISIBLE);

        // With no image URI the letter badge shows firstLetter. Otherwise the image is set from
        // the parsed URI and the letter badge is hidden.
        if (imageUrl == null || imageUrl.equals("")) {
            imageView.setVisibility(View.GONE);
            letterView.setText(firstLetter + "");
        } else {
            letterView.setVisibility(View.GONE);
            imageView.setImageURI(Uri.parse(imageUrl));
            imageView.invalidate();
        }

        // Each type's count is shown when it is positive and as 0 otherwise. The matching field
        // keeps the same value for the total below.
        if (callLogRepository.getCountByType(number, "Incoming") > 0) {
            incomingCount = callLogRepository.getCountByType(number, "Incoming");
            incomingCountView.setText(incomingCount + "");
        } else {
            incomingCount = 0;
            incomingCountView.setText(incomingCount + "");
        }

        if (callLogRepository.getCountByType(number, "Outgoing") > 0) {
            outgoingCount = callLogRepository.getCountByType(number, "Outgoing");
            outgoingCountView.setText(outgoingCount + "");
        } else {
            outgoingCount = 0;
            outgoingCountView.setText(outgoingCount + "");
        }

        if (callLogRepository.getCountByType(number, "Missed") > 0) {
            missedCount = callLogRepository.getCountByType(number, "Missed");
            missedCountView.setText(missedCount + "");
        } else {
            missedCount = 0;
            missedCountView.setText(missedCount + "");
        }

        if (callLogRepository.getCountByType(number, "Rejected") > 0) {
            rejectedCount = callLogRepository.getCountByType(number, "Rejected");
            rejectedCountView.setText(rejectedCount + "");
        } else {
            rejectedCount = 0;
            rejectedCountView.setText(rejectedCount + "");
        }

        // Durations arrive as strings. Any non-empty value must be a whole number, or
        // Long.parseLong below throws.
        incomingDuration = callLogRepository.getDurationByType(number, "Incoming");
        outgoingDuration = callLogRepository.getDurationByType(number, "Outgoing");

        // A null or empty duration becomes "0" so the total below can still parse it.
        if (incomingDuration == null || TextUtils.isEmpty(incomingDuration)) {
            incomingDuration = "0";
            incomingDurationView.setText(DurationFormatter.format(0L));
        } else {
            incomingDurationView.setText(DurationFormatter.format(Long.parseLong(incomingDuration)));
        }

        if (outgoingDuration == null || TextUtils.isEmpty(outgoingDuration)) {
            outgoingDuration = "0";
            outgoingDurationView.setText(DurationFormatter.format(0L));
        } else {
            outgoingDurationView.setText(DurationFormatter.format(Long.parseLong(outgoingDuration)));
        }

        // Example: 3 incoming, 2 outgoing, 1 missed and 0 rejected give a total of 6.
        totalCount = incomingCount + outgoingCount + missedCount + rejectedCount;
        totalCallView.setText(totalCount + "");
        // Example: incoming "120" and an empty outgoing that became "0" give 120 before
        // formatting. Missed and rejected calls add no duration here.
        totalDurationView.setText(DurationFormatter.format(Long.parseLong(outgoingDuration) + Long.parseLong(incomingDuration)));

        // The callback runs only on confirm, so dismissing the dialog dials nothing.
        numberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.show(ContactDetail.this, getString(R.string.call_message), new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // The number is trimmed so spaces around the extra's value are not passed
                        // to dial.
                        CallUtils.dial(ContactDetail.this, number.trim());
                    }
                });
            }
        });
        loadHistory();
    }

    /**
     * Creates the repository with this activity as its context. onCreate calls this before any
     * count, duration or history query.
     */
    public void initCallLog() {
        callLogRepository = new CallLogRepository(this);
    }

    /**
     * ContactCallHistoryAdapter asks this for an ad at a placeholder row. Ads are not used here
     * (see README, stand-ins): nothing is loaded and the placeholder stays.
     */
    public void loadAdAt(int position) {
    }
}
