/*
 * Shows one number's calls of a single type, with that type's count and duration. onCreate reads
 * "Name", "Number" and "CallType" from the "UserData" extra and fills the header. It then switches
 * on the type: "Incoming" or "Outgoing" fills that block and hides the other, and any other type
 * fills neither. Tapping the number confirms and dials, and loadCalls finally lists the matching
 * calls from CallLogRepository.
 */
package com.rallevo.callyzerpro.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.core.common.adapter.CallLogAdapter;
import app.core.common.database.CallLogRepository;
import app.core.common.utils.BaseActivity;
import app.core.common.utils.CallUtils;
import app.core.common.utils.ConfirmDialog;
import app.core.common.model.CallLog;
import app.core.common.model.ConfirmCallback;

import com.rallevo.callyzerpro.R;

import java.util.List;

public class IndividualCallDetailsActivity extends BaseActivity {
    private LinearLayout numberLayout, incomingLayout, outgoingLayout;
    private ListView callList;
    private TextView numberView, incomingDurationView, incomingCountView,
            outgoingDurationView, outgoingCountView, letterView;
    CallLogRepository callLogRepository;
    /**
     * Backing list of the adapter, loaded by loadCalls.
     */
    List<CallLog> calls;
    private CallLogAdapter callAdapter;
    String contactName;
    String number;
    String callType;

    private void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorStatusBar));
        }
    }

    private void bindViews() {
        numberView = findViewById(R.id.tvContactNumber);
        letterView = findViewById(R.id.tvLetterDisplay);
        callList = findViewById(R.id.lvIndividualIncomingList);

        numberLayout = findViewById(R.id.ll_number);
        incomingLayout = findViewById(R.id.layout_incoming);
        incomingCountView = findViewById(R.id.tvtotalIncoming);
        incomingDurationView = findViewById(R.id.tv_inDuration);
        outgoingLayout = findViewById(R.id.layout_outgoing);
        outgoingCountView = findViewById(R.id.tvtotalOutgoing);
        outgoingDurationView = findViewById(R.id.tv_outDuration);
    }

    /**
     * Builds the repository on the application context rather than on the activity.
     */
    private void initCallLog() {
        callLogRepository = new CallLogRepository(getApplicationContext());
    }

    /**
     * A missing bundle gives empty strings. The name then falls back to "unknown", and the empty
     * type matches no case in the switch.
     */
    private void readIntentExtras() {
        Bundle userData = getIntent().getBundleExtra("UserData");
        if (userData != null) {
            contactName = userData.getString("Name");
            number = userData.getString("Number");
            callType = userData.getString("CallType");
        } else {
            contactName = "";
            number = "";
            callType = "";

        }
    }

    // Loading Calls of specific type for given number
    private void loadCalls() {
        // Queried with the same number and type as the header count and duration.
        calls = callLogRepository.getCallsByType(number, callType);
        callAdapter = new CallLogAdapter(this, calls);
        callList.setAdapter(callAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.individual__incoming__details_acitivity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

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
        // The repository must exist before the queries below. Extras are read after the views are
        // bound but before anything uses them.
        initCallLog();
        readIntentExtras();

        // The fallback guarantees the charAt(0) below has a character to read.
        if (contactName == null || contactName.equals(""))
            contactName = "unknown";

        setTitle(contactName);

        // set contact information
        numberView.setText(number);
        // The badge shows the first character of the name, so the fallback "unknown" gives "u".
        letterView.setText(String.valueOf(contactName.charAt(0)));

        // Only these two types fill a block. For any other type both blocks stay visible with
        // their layout text.
        switch (callType) {
            case "Incoming":
                incomingCountView.setText(callLogRepository.getCountByType(number, callType) + "");
                // getCallDuration's string is shown as returned, with no formatting in this class.
                incomingDurationView.setText(callLogRepository.getCallDuration(number, callType));
                outgoingLayout.setVisibility(View.GONE);
                outgoingDurationView.setVisibility(View.GONE);
                break;
            case "Outgoing":
                outgoingCountView.setText(callLogRepository.getCountByType(number, callType) + "");
                outgoingDurationView.setText(callLogRepository.getCallDuration(number, callType));
                incomingLayout.setVisibility(View.GONE);
                incomingDurationView.setVisibility(View.GONE);
                break;
        }

        numberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.show(IndividualCallDetailsActivity.this, getString(R.string.call_message), new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Dials the number exactly as read from the extras, without trimming.
                        CallUtils.dial(IndividualCallDetailsActivity.this, number);
                    }
                });
            }
        });
        // Runs last, once the header and the click handler are set up.
        loadCalls();
    }
}
