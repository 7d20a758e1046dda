/*
 * On each draw, checks every entry of PERMISSIONS and lists those not granted. It then sets the
 * info text and shows an Allow button only while something is missing. The button requests exactly
 * the missing permissions under request code 1230. When that result arrives the screen is redrawn,
 * so granted entries drop out and the button hides once none remain.
 */
package app.core.common.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rallevo.callyzerpro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the permissions the app works with that are not granted yet, and asks for them (request
 * code 1230, whose result MainActivity forwards here).
 */
public class PermissionRequestFragment extends ListScreenFragment {
    static final String[] PERMISSIONS = {Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};

    @Override
    void show() {
        final List<String> missing = new ArrayList<>();
        List<String[]> rows = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // The short name is the part after the last dot: android.permission.READ_CONTACTS
                // shows as READ_CONTACTS above its full name.
                rows.add(new String[]{permission.substring(permission.lastIndexOf('.') + 1), permission});
            }
        }
        showRows(rows);
        tvInfo.setText(missing.isEmpty() ? R.string.permissions_granted : R.string.permissions_missing);
        btnAction.setText(R.string.allow);
        btnAction.setVisibility(missing.isEmpty() ? View.GONE : View.VISIBLE);
        // The listener captures this draw's missing list, and each redraw replaces it with a fresh
        // one.
        btnAction.setOnClickListener(v -> ActivityCompat.requestPermissions(requireActivity(),
                missing.toArray(new String[0]), 1230));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The view check skips the redraw when the result arrives after the view is gone, since
        // show() writes into it.
        if (requestCode == 1230 && getView() != null) show();
    }
}
