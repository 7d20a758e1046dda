/*
 * Exposes app-level actions to React Native: closing the app, switching the light or dark theme,
 * checking and requesting notification-listener access, opening a notes popup over other apps, and
 * encrypting a string. Most methods are independent and read or change Android state directly. The
 * exceptions are openNotePopup, which first refreshes storedPopupSettings from async storage and
 * then checks them, and serviceStart, which it posts to the main thread. encryptDate answers
 * through a Promise, while the blocking synchronous methods return their Boolean straight to the
 * JS caller.
 */
package com.rallevo.callyzerpro.nativeModule

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.service.notification.NotificationListenerService
import android.util.Base64
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.NotificationManagerCompat
import com.facebook.appevents.internal.AppEventUtility
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.rallevo.callyzerpro.NotesPopup
import com.rallevo.callyzerpro.Storage.AsyncStorageHelper
import com.rallevo.callyzerpro.pojo.LastCallDetails
import com.rallevo.callyzerpro.service.NotesPopupService
import com.rallevo.callyzerpro.service.NotificationIdentifierService
import com.rallevo.callyzerpro.utility.LanguageUtil
import java.nio.charset.Charset
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Native module registered with React Native under the name in TAG; every method uses the
 * reactContext passed to the constructor.
 */
class AppModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule() {

    val TAG = "AppModule"

    /**
     * Rebuilt on each read; it holds up to two raw values without their keys, so openNotePopup can
     * only test whether a value is present.
     */
    private var storedPopupSettings: ArrayList<String> = ArrayList()

    override fun getName(): String {
        return TAG
    }

    @ReactMethod
    fun exitApp() {
        // Finishes the current activity and the activities below it in the same task; does nothing
        // when no activity is in the foreground.
        reactContext.currentActivity?.finishAffinity()
    }

    @ReactMethod
    fun changeTheme(theme: String) {
        // The check is an exact, case-sensitive match, so "Dark" or "" selects light mode; the
        // locale is reapplied afterwards.
        if (theme.equals("dark")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
        LanguageUtil.updateBaseContextLocale(reactContext);
    }

    /**
     * Returns true only when the settings screen was launched, not when access was granted.
     * NEW_TASK is needed because the screen is started from a non-activity context.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun askWhatsAppPermission(): Boolean {
        val intent =
            Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val resolveInfo = reactContext.packageManager.resolveActivity(
            intent,
            PackageManager.MATCH_ALL
        )

        if (resolveInfo != null) {
            reactContext.startActivity(intent)
            return true
        }
        Log.d(TAG, "getNotificationAccess: can't get permission")
        return false
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun isNotificationAccessAllowed(): Boolean {
        // Checking If Notification Access Allowed
        val packageName = reactContext.packageName
        val listeners = NotificationManagerCompat.getEnabledListenerPackages(reactContext)
        // True only when this app's own package is among the enabled notification listeners.
        return listeners.contains(packageName)
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun startNotificationListner(): Boolean { // to start notification listner
        if (!NotificationIdentifierService.isListenerConnected) {

            Log.d(TAG, "onResume: try to rebind the notificationListenerService")
            try {
                // The rebind is requested, not awaited, so the value returned below may still be
                // false even when the rebind later succeeds.
                NotificationListenerService.requestRebind(
                    ComponentName(
                        reactContext,
                        NotificationIdentifierService::class.java
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return NotificationIdentifierService.isListenerConnected
    }

    /**
     * Reads both keys in one storage call and skips keys whose values are null; a null result
     * leaves the list empty.
     */
    private fun getAppStatusAndNotesPopupSettingFromAsync(context: Context) {
        storedPopupSettings = ArrayList()

        val jsonObject = AsyncStorageHelper.getInstance(context)
            .getMultipleValue(arrayOf("app_status", "is_notes_dialogue_always_appear"))
        jsonObject?.let {
            if (!(it.isNull("app_status"))) {
                val appStatus = it.getString("app_status")
                storedPopupSettings.add(appStatus)
            }

            if (!it.isNull("is_notes_dialogue_always_appear")) {
                val popupSetting = it.getString("is_notes_dialogue_always_appear")
                storedPopupSettings.add(popupSetting)
            }
        }

    }

    private fun millisToDate(millis: Long): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        return dateFormat.format(Date(millis))
    }

    @ReactMethod
    fun openNotePopup(whatsappLog: ReadableMap) {

        // Each gate must pass in order: the popup is not already open, an app_status of "1" is
        // stored, overlay permission is granted, the always-appear setting is stored, and a
        // duration is present.
        if (!NotesPopup.isOpenedNotePopup()) {
            val stage = 1
            // sim_id is passed twice, once as text and once as an Int, and stage is fixed at 1 for
            // this path.
            val call = LastCallDetails(
                whatsappLog.getString("name"),
                whatsappLog.getString("phone_number"),
                whatsappLog.getInt("sim_id").toString(),
                whatsappLog.getInt("sim_id"),
                whatsappLog.getInt("call_type"),
                whatsappLog.getInt("duration").toString(),
                whatsappLog.getString("date_time"),
                whatsappLog.getInt("id"),
                stage,
                null
            )

            getAppStatusAndNotesPopupSettingFromAsync(reactContext)

            if (storedPopupSettings.contains("1")) {
                if (Settings.canDrawOverlays(reactContext)) {

                    if (storedPopupSettings.contains("NOTES_DIALOGUE_ALWAYS_APPEAR")) {

                        if (call.duration.isNullOrEmpty()) {
                            Log.d(
                                TAG,
                                "openNotePopup data not match ${call.duration} ${call.duration} ${call.duration}"
                            )
                        } else {
                            // Both the popup and the service receive the same call details before
                            // the start intent is posted.
                            NotesPopup.setCallDetails(notesPopupDetails = call)
                            NotesPopupService.setCallDetails(call)
                            val serviceIntent = Intent(reactContext, NotesPopupService::class.java)
                            // Posting to the main looper means the service starts on the UI
                            // thread, after this bridge call has returned.
                            Handler(Looper.getMainLooper()).post {
                                serviceStart(reactContext, serviceIntent)
                            }
                        }
                    } else {
                        Log.d(TAG, "openNotePopup popup permission not allowed or app not config popup ")
                    }


                } else {
                    Log.d(TAG, "openNotePopup popup permission not allowed or app not config popup ")
                }

            } else {
                Log.d(TAG, "openNotePopup app state not 1 ")
            }
        } else {
            Log.d(TAG, "NotePopup already opened ")
        }

    }

    /**
     * On Android O and later the service must be started as a foreground service. If the start
     * throws, the intent's extras go to DefaultDialerModule. The intent built in openNotePopup
     * carries no extras, so in that path the failure is only logged.
     */
    private fun serviceStart(context: Context, serviceIntent: Intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.applicationContext?.startForegroundService(serviceIntent)
                Log.d(TAG, "startforegroundnotes service")
            } else {
                context.applicationContext?.startService(serviceIntent)
            }
        } catch (e: Exception) {
            Log.e(TAG, "serviceStart: $e")
            serviceIntent.extras?.let { DefaultDialerModule.sendCallStateEvent(it) }
        }
    }

    @ReactMethod
    fun encryptDate( currentDate: String,promise: Promise) {
        try {
            // 8 random bytes become a 16-character hex string, and its UTF-8 bytes give the
            // 16-byte IV that AES/CBC requires.
            val random = SecureRandom()
            val bytes = ByteArray(8)
            random.nextBytes(bytes)
            val ranNum = AppEventUtility.bytesToHex(bytes)

            val ivKey = ranNum.toByteArray(Charset.forName("UTF-8"))
            val iv = IvParameterSpec(ivKey)
            val keyBytes =
                "REPLACE_WITH_32_BYTE_AES_KEY_000".toByteArray(Charset.forName("UTF-8"))
            val key = SecretKeySpec(keyBytes, "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, key, iv)
            val message = cipher.doFinal(currentDate.toByteArray(Charset.forName("UTF-8")))
            val base64EncodedMessage = Base64.encodeToString(message, Base64.NO_WRAP)

            // Resolves as "ciphertext:iv", both parts Base64 without line breaks; the colon is not
            // in the Base64 alphabet, so the receiver can split on it.
            promise.resolve(
                "$base64EncodedMessage:${
                    Base64.encodeToString(
                        iv.iv,
                        Base64.NO_WRAP
                    )
                }"
            )

        } catch (e: Exception) {
            Log.d(
                TAG,
                "encryptDate: While encrypting String : $currentDate $e"
            )
            // Rejecting with the exception lets the JS side see the failure instead of waiting
            // forever.
            promise.reject(e)
        }

    }
}
