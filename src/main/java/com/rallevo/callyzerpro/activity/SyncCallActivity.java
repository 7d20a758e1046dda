/*
 * Full call-log import screen: it wipes the stored call logs, reloads every call with a progress
 * percentage, and then routes the user. After the load it marks the sync as done and sends corrupt
 * stored calls to the repair screen. Otherwise it shows a SIM notice when more than one SIM is
 * active and calls were found, or opens MainActivity or a no-call-log dialog. The sync starts from
 * onCreate when READ_CALL_LOG is held, from the permission result on a grant, or from onResume if
 * no loader exists yet. Back is ignored throughout.
 */
package com.rallevo.callyzerpro.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import app.core.common.database.CallLogRepository;
import app.core.common.model.CallLog;
import app.core.common.utils.BaseActivity;
import app.core.common.utils.CallLoader;
import app.core.common.utils.CallUtils;
import app.core.common.utils.PrefsHelper;

import com.rallevo.callyzerpro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SyncCallActivity extends BaseActivity {
    CallLogRepository callLogRepository;
    /**
     * Stays null until a sync starts, which lets onResume tell whether one has already begun.
     */
    CallLoader callSyncLoader = null;
    Button okButton;
    ProgressBar progressBar;
    LinearLayout progressLayout;
    TextView progressText, messageText;
    RelativeLayout simNumberNullLayout;
    Window window;

    private boolean hasCallLogPermission() {
        return checkCallingOrSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
    }

    private void bindViews() {
        this.progressBar = (ProgressBar) findViewById(R.id.progress_circular);
        this.progressBar.setMax(100);
        this.messageText = (TextView) findViewById(R.id.tv_message);
        this.progressText = (TextView) findViewById(R.id.tv_progress);
        this.progressLayout = (LinearLayout) findViewById(R.id.layout_progress_view);
        this.simNumberNullLayout = (RelativeLayout) findViewById(R.id.layout_simnumber_null);
        this.simNumberNullLayout.setVisibility(View.GONE);
        this.okButton = (Button) findViewById(R.id.btn_ok);
    }

    private void proceedToNextScreen() {
        // A non-empty repository opens MainActivity, and finishAffinity closes this screen with
        // those below it in the task. An empty repository shows the dialog instead.
        if (this.callLogRepository.getTotalCallLogCount() > 0) {
            startActivity(new Intent(this, MainActivity.class));
            finishAffinity();
            return;
        }
        showNoCallLogDialog();
    }

    private void showNoCallLogDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.no_call_log_found));
        // The dialog cannot be cancelled, so the only way out is OK, which finishes this screen.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                SyncCallActivity.this.finish();
            }
        });
        AlertDialog alert = builder.create();
        // Skips showing on a destroyed activity, where showing a dialog would fail.
        if (!isDestroyed()) {
            alert.show();
        }
    }

    private void showSimSelectionLayout() {
        final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.layout_content);
        final ImageView infoImage = (ImageView) findViewById(R.id.iv_info);
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call, so the position is set once, after the card has been
                // measured.
                contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Place the info image so it overlaps the bottom edge of the content card
                int topMargin = (int) (contentLayout.getMeasuredHeight() + (SyncCallActivity.this.getResources().getDimension(R.dimen._85dp) / 2.0f));
                RelativeLayout.LayoutParams infoImageLayoutParams = new RelativeLayout.LayoutParams(infoImage.getLayoutParams());
                infoImageLayoutParams.setMargins(0, -topMargin, 0, 0);
                infoImageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                infoImageLayoutParams.addRule(RelativeLayout.BELOW, R.id.layout_content);
                infoImage.setLayoutParams(infoImageLayoutParams);
            }
        });
        this.progressLayout.setVisibility(View.GONE);
        this.simNumberNullLayout.setVisibility(View.VISIBLE);
        this.okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SyncCallActivity.this.proceedToNextScreen();
            }
        });
    }

    private void startCallSync() {
        // Stored call logs are cleared first, so the full load that follows starts from an empty
        // store.
        this.callLogRepository.clearCallLogs();
        this.callSyncLoader = new CallLoader(this);
        observeSyncProgress();
    }

    public void observeSyncProgress() {
        this.callSyncLoader.load(new CallLoader.Listener() {
            public void onProgress(int percent) {
                SyncCallActivity.this.progressText.setText(percent + "%");
            }

            public void onError(Exception exception) {
                // The dialog is shown on the UI thread, and only while the screen is not
                // finishing.
                SyncCallActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (!SyncCallActivity.this.isFinishing()) {
                            SyncCallActivity.this.showNoCallLogDialog();
                        }
                    }
                });
            }

            public void onDataLoaded(ArrayList<CallLog> callLogs) {
                // The sync is marked done even when corrupt calls are found on the next line.
                new PrefsHelper(SyncCallActivity.this).setSyncStatus("1");
                if (SyncCallActivity.this.callLogRepository.getCorruptCallCount() > 0) {
                    SyncCallActivity.this.startActivity(new Intent(SyncCallActivity.this, CorrutCallHistory.class));
                    SyncCallActivity.this.finish();
                    return;
                }
                List<SubscriptionInfo> list = MainActivity.subscriptions;
                // The SIM notice appears only with two or more subscriptions and at least one
                // loaded call. Example: one SIM with 300 calls goes straight to
                // proceedToNextScreen.
                if (list == null || list.size() <= 1 || callLogs == null || callLogs.size() <= 0) {
                    SyncCallActivity.this.proceedToNextScreen();
                } else {
                    SyncCallActivity.this.showSimSelectionLayout();
                }
            }
        });
    }

    /**
     * Left empty, so Back does nothing while this screen is open.
     */
    public void onBackPressed() {
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_sync_call);
        this.callLogRepository = CallLogRepository.getInstance(this);
        this.window = getWindow();
        this.window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.window.setStatusBarColor(Color.TRANSPARENT);
        bindViews();
        String[] msgArray = getResources().getStringArray(R.array.fact_message_array);
        // Shows a random entry from the fact array while loading; the array must not be empty,
        // since nextInt(0) throws.
        this.messageText.setText(msgArray[new Random().nextInt(msgArray.length)]);
        if (!hasCallLogPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG}, 132);
        } else {
            startCallSync();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 132) {
            // A refusal, or an interrupted request with empty results, shows the permission dialog
            // instead of syncing.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                CallUtils.showPermissionDialog(this);
            } else {
                startCallSync();
            }
        }
    }

    protected void onResume() {
        super.onResume();
        // Starts the sync when the permission was granted outside this screen, for example in
        // system settings, and no loader exists yet.
        if (hasCallLogPermission() && this.callSyncLoader == null) {
            startCallSync();
        }
    }
}
