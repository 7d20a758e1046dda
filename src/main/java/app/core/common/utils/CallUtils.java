/*
 * Static helpers called from screens and services. isDialerBusy reads the audio mode through the
 * context stored by AppUtils, and isStorageLow checks free space on the data partition. The
 * permission dialog leads to openAppSettings. dial uses the CALL_PHONE permission to choose
 * between placing the call and only opening the dialer.
 */
package app.core.common.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.rallevo.callyzerpro.R;

/**
 * Calls, permissions and device state.
 */
public final class CallUtils {
    /** Below this much free space on the data partition the storage counts as low. */
    private static final long LOW_STORAGE_BYTES = 50L * 1024 * 1024;

    private CallUtils() {
    }

    /** True while a call is ringing or going on. Without the context from AppUtils.initialize it is false. */
    public static boolean isDialerBusy() {
        if (AppUtils.appContext == null) return false;
        AudioManager audioManager = (AudioManager) AppUtils.appContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return false;
        int mode = audioManager.getMode();
        // MODE_RINGTONE covers a ringing incoming call; the other two modes cover cellular and
        // VoIP calls in progress.
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION
                || mode == AudioManager.MODE_RINGTONE;
    }

    public static boolean isStorageLow() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes() < LOW_STORAGE_BYTES;
    }

    /** Tells that the app cannot work without the denied permissions and offers the app's settings. */
    public static void showPermissionDialog(final Activity activity) {
        // A dialog on a finishing activity would fail to attach its window, so nothing is shown
        // then.
        if (activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setMessage(R.string.permission_required_msg)
                .setPositiveButton(R.string.open_settings, (dialog, which) -> openAppSettings(activity))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Opens the system page of this app, where its permissions are granted. */
    public static void openAppSettings(Activity activity) {
        // The package Uri opens the details page of this app rather than the list of all apps.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** Calls the number, or opens it in the dialer when the app may not place calls. */
    public static void dial(Context context, String number) {
        boolean canCall = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
        // ACTION_CALL needs CALL_PHONE granted; ACTION_DIAL only fills in the dialer and needs no
        // permission.
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
        // Starting an activity from a context that is not an Activity, such as a service or the
        // application, needs a new task, or startActivity throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, the failure is only logged and the user sees
            // nothing.
            e.printStackTrace();
        }
    }
}
