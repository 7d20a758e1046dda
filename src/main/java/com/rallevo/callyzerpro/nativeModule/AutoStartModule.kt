/*
 * Asks the user, through one non-cancelable dialog, to let the app run in the background. When the
 * auto-start helper library reports a vendor auto-start screen, the positive button hands off to
 * that library. Otherwise, if the app is not yet exempt from battery optimization, the button
 * opens the system exemption request. The JS callback fires only from the positive button, with
 * true, so it never fires when the app is already exempt or when no activity can host the dialog.
 */
package com.rallevo.callyzerpro.nativeModule

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.judemanutd.autostarter.AutoStartPermissionHelper

class AutoStartModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String {
    return "AutoStartModule"
  }

  @ReactMethod
  fun getAutoStartPermission(
    permissionRequired: String,
    autoStartPermission: String,
    grant: String,
    callback: Callback
  ) {
    val packageName = reactContext.packageName
    val pm = reactContext.getSystemService(Context.POWER_SERVICE) as PowerManager

    if (AutoStartPermissionHelper.getInstance()
        .isAutoStartPermissionAvailable(reactContext, true)
    ) {
      // The lambda becomes the dialog's click listener. If the helper returns false, the
      // permission text is shown again as a toast, and the callback still reports true.
      showDialog(permissionRequired, autoStartPermission, grant) { di, _ ->
        if (!AutoStartPermissionHelper.getInstance()
            .getAutoStartPermission(reactContext, true, true)
        ) {
          Toast.makeText(reactContext, autoStartPermission, Toast.LENGTH_SHORT).show()
        }
        di.dismiss()
        callback.invoke(true)
      }
    } else if (!pm.isIgnoringBatteryOptimizations(packageName)) {
      val dialogClickListener = DialogInterface.OnClickListener { di, _ ->
        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
        // The package: URI aims the system request at this app alone.
        intent.data = Uri.parse("package:$packageName")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        reactContext.startActivity(intent)
        di.dismiss()
        callback.invoke(true)
      }

      showDialog(permissionRequired, autoStartPermission, grant, dialogClickListener)
    } else {
      // Already exempt: no dialog is shown and the callback is never invoked.
      Log.d(TAG, "getAutoStartPermission: else ${pm.isIgnoringBatteryOptimizations(packageName)}")
    }
  }

  private fun showDialog(title: String, message: String, positiveBtText: String, positiveBt: DialogInterface.OnClickListener) {
    // An AlertDialog needs an activity context, so without a current activity nothing is shown and
    // the caller's callback never runs.
    val context = currentActivity ?: reactContext.currentActivity ?: return

    val builder = AlertDialog.Builder(context)
      .setTitle(title)
      .setMessage(message)
      .setCancelable(false)
      .setPositiveButton(positiveBtText, positiveBt)

    builder.create().show()
  }

  companion object {
    const val TAG = "AutoStartModule"
  }
}
