/*
 * Screen that asks the user to make this app the default phone app and keeps them here until that
 * happens. Its button starts the system request, a successful result is passed back to the caller
 * as RESULT_OK, and Back either closes the task or, once the role is held, leaves normally.
 */
package com.rallevo.callyzerpro.activity;

import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import app.core.common.utils.BaseActivity;

import com.rallevo.callyzerpro.R;

public class SetDefaultApp extends BaseActivity {

    private String packageName;
    private TelecomManager telecomManager;

    /**
     * Chooses the request by API level. From Q it uses the dialer role through RoleManager, and
     * from M to P the TelecomManager change-dialer intent naming this package. Below M nothing is
     * sent.
     */
    private void requestDefaultDialer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                RoleManager roleManager = (RoleManager) getSystemService(Context.ROLE_SERVICE);
                intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER);
            } else {
                intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                        .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                                getPackageName());
            }

            // The request starts only if some activity can handle the intent, so a device without
            // one gets no prompt and no crash.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 188);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 188 matches the request above; a refused or cancelled request leaves this screen open so
        // the button can be pressed again.
        if (requestCode == 188 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is only allowed once this app is the default dialer
        if (telecomManager == null || !packageName.equals(telecomManager.getDefaultDialerPackage())) {
            // finishAffinity closes this screen together with the activities below it in the task,
            // so Back never returns to earlier screens while the role is missing.
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_slide3);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        telecomManager = (TelecomManager) getSystemService(TELECOM_SERVICE);
        packageName = getPackageName();
        ((Button) findViewById(R.id.btn_slide3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDefaultDialer();
            }
        });
    }
}
