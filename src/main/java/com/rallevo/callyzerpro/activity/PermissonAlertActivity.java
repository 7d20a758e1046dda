/*
 * Holds the user on a screen until six permissions are granted: back presses are ignored, and the
 * button opens this app's system settings page. Each onResume rechecks all six and finishes the
 * activity once every one is granted.
 */
package com.rallevo.callyzerpro.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.core.common.utils.BaseActivity;

import com.rallevo.callyzerpro.R;

public class PermissonAlertActivity extends BaseActivity {
    Button goToSettingsButton;

    /**
     * Left empty so back cannot leave the screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permisson_alert);

        TextView textView = (TextView) findViewById(R.id.tv);

        goToSettingsButton = (Button) findViewById(R.id.btnGoToSetting);
        goToSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppSettings();
            }
        });
    }

    /**
     * For the app's own process, checkCallingOrSelfPermission gives the app's own grant state.
     */
    private boolean hasReadCallLogPermission() {
       return checkCallingOrSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasCallPhonePermission() {
        return checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasReadContactsPermission() {
        return checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasReadPhoneStatePermission() {
        return checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasWriteCallLogPermission() {
        return checkCallingOrSelfPermission(Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasWriteStoragePermission() {
        return checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens this app's details page in system settings; coming back from it triggers onResume and
     * the recheck.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("TAG", "contact: " + hasReadContactsPermission());
        Log.d("TAG", "call: " + hasCallPhonePermission());
        Log.d("TAG", "callLog: " + hasReadCallLogPermission());
        Log.d("TAG", "write Call log : " + hasWriteCallLogPermission());
        Log.d("TAG", "storage: " + hasWriteStoragePermission());

        // All six must be granted, including READ_PHONE_STATE, which is not logged above; if any
        // one is missing, the screen stays.
        if (hasReadContactsPermission() && hasReadCallLogPermission() && hasCallPhonePermission() && hasWriteStoragePermission() && hasReadPhoneStatePermission() && hasWriteCallLogPermission()) {
            finish();
        }
    }
}
