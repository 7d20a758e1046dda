/*
 * Handles phone-state broadcasts by passing each new call state on to
 * `CallStateForegroundService`, and handles a reject action by ending the call through
 * `CallManager`. `prevCallState` is shared by all instances and filters out broadcasts that repeat
 * the last state. When the state becomes idle, two delayed tasks run on the main looper. After 3 s
 * the service is started again. After 4 s the receiver reads two settings from async storage,
 * fills `storedPopupSettings`, and reads the newest device call log into
 * `arrayListDeviceNumberAndDate`. If the settings allow it, it then compares that number with the
 * latest call stored by `DBHelper`, and on a match it hands the call to `NotesPopup` and starts
 * `NotesPopupService`.
 */
package com.rallevo.callyzerpro.broadCastReceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.CallLog
import android.provider.Settings
import android.telephony.PhoneNumberUtils
import android.telephony.TelephonyManager
import android.util.Log
import com.rallevo.callyzerpro.Constants.CallData
import com.rallevo.callyzerpro.NotesPopup
import com.rallevo.callyzerpro.R
import com.rallevo.callyzerpro.Storage.AsyncStorageHelper
import com.rallevo.callyzerpro.Storage.DBHelper
import com.rallevo.callyzerpro.nativeModule.DefaultDialerModule
import com.rallevo.callyzerpro.service.CallManager
import com.rallevo.callyzerpro.service.CallStateForegroundService
import com.rallevo.callyzerpro.service.NotesPopupService
import com.rallevo.callyzerpro.service.ReadCallHistory
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CallStateReceiver : BroadcastReceiver() {
  companion object {
    /**
     * Kept in the companion object so it persists across receiver instances. A repeated broadcast
     * with the same state is skipped, apart from the reject check.
     */
    var prevCallState = ""
  }

  /**
   * Filled only by `getAppStatusAndNotesPopupSettingFromAsync`, and never cleared. Its entries are
   * raw stored values, in the order app_status, then is_notes_dialogue_always_appear.
   */
  private val storedPopupSettings: ArrayList<String> = ArrayList()
  /**
   * Filled in pairs by `getLastCallLogDetails`. Even indices hold numbers and odd indices hold
   * formatted dates, so index 0 is the number of the first call-log row.
   */
  private val arrayListDeviceNumberAndDate: ArrayList<String> = ArrayList()
  private lateinit var dbHelper: DBHelper
  private var TAG: String = "CallStateReceiver DefDailer"
  override fun onReceive(context: Context?, intent: Intent?) {
    if (intent != null && intent.extras != null) {
      if (prevCallState != intent.extras!!.getString(TelephonyManager.EXTRA_STATE)) {
        // A missing state extra turns into the string "null" here, so the next broadcast that does
        // carry a state still counts as a change.
        prevCallState = intent.extras?.getString(TelephonyManager.EXTRA_STATE).toString()
        if (context != null) {
          val callStateForegroundServiceIntent =
            Intent(context, CallStateForegroundService::class.java)
          callStateForegroundServiceIntent.putExtras(intent.extras ?: Bundle())
          // Every state change, whether ringing, offhook or idle, forwards the full broadcast
          // extras to the foreground service.
          serviceStart(context, callStateForegroundServiceIntent)
          val handler = Handler(Looper.getMainLooper())
          if (prevCallState == TelephonyManager.EXTRA_STATE_IDLE) {
            // For idle, the service is started once at once and again 3 s later.
            handler.postDelayed({
              serviceStart(context, callStateForegroundServiceIntent)
            }, 3_000L /*3s*/)
            // The 4 s delay lets this task run after the 3 s restart. It also gives the device
            // call log and the app's own call store time to record the call that just ended.
            handler.postDelayed({
              try {
                getAppStatusAndNotesPopupSettingFromAsync(context)
                Log.d(TAG, "arraylist $storedPopupSettings")
                // storedPopupSettings holds raw values, not keys, so "1" matches whichever of the
                // two stored settings holds it.
                if (storedPopupSettings.contains("1")) {
                  dbHelper = DBHelper.getInstance(context)
                  val isPlusFeatureActive = dbHelper.isPlusFeatureActive()

                  // All three must hold: the plus feature is active in `DBHelper`, overlay
                  // permission is granted, and one of the two stored values equals
                  // "NOTES_DIALOGUE_ALWAYS_APPEAR".
                  if (isPlusFeatureActive && Settings.canDrawOverlays(
                      context
                    ) && storedPopupSettings.contains("NOTES_DIALOGUE_ALWAYS_APPEAR")
                  ) {
                    getLastCallLogDetails(context)
                    val lastCallDetails =
                      dbHelper.getLastCallDetails(arrayListDeviceNumberAndDate[0].trim())
                    if (lastCallDetails.isNotEmpty()) {
                      val tm =
                        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                      val defCountry = tm.networkCountryIso.uppercase(Locale.ENGLISH)
                      val isNumberSame: Boolean
                      // On Android 12 and later, the comparison uses the network country ISO to
                      // interpret numbers without a prefix. Older versions use the
                      // country-agnostic `compare`.
                      isNumberSame = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        PhoneNumberUtils.areSamePhoneNumber(
                          arrayListDeviceNumberAndDate[0].trim(),
                          lastCallDetails[0].phoneNumber.toString(), defCountry
                        )
                      } else {
                        PhoneNumberUtils.compare(
                          arrayListDeviceNumberAndDate[0].trim(),
                          lastCallDetails[0].phoneNumber.toString()
                        )
                      }
                      // The popup appears only for the same number with a non-empty duration, and
                      // only when the stored SIM slot is neither of the WhatsApp IDs.
                      if ((isNumberSame && lastCallDetails[0].duration != null && lastCallDetails[0].duration != "") && lastCallDetails[0].simSlot != CallData.WHATSAPP_ID && lastCallDetails[0].simSlot != CallData.WHATSAPP_BUSINESS_ID) {
                        NotesPopup.setCallDetails(lastCallDetails[0])/* to Pass the data into dialogue popup */
                        NotesPopupService.setCallDetails(
                          lastCallDetails[0]
                        )/* to Pass the data into notes popup service */
                        val serviceIntent = Intent(context, NotesPopupService::class.java)
                        // Queued as a new message on the main looper, so the service starts after
                        // this task finishes.
                        handler.post {
                          serviceStart(context, serviceIntent)
                        }

                      } else {
                        Log.d(TAG, "onReceive: data not match")
                      }
                    }
                  } else {
                    Log.d(TAG, "isPlusFeatureActive $isPlusFeatureActive")
                    Log.d(TAG, "popup permission not allowed or app not config popup ")
                  }
                }
              } catch (e: Exception) {
                e.printStackTrace()
              }
            }, 4000L/*4s*/)
          } else {
            serviceStart(context, callStateForegroundServiceIntent)
          }
        }

      }
      // Checked on every broadcast, even when the call state did not change.
      if (intent.action == context?.getString(R.string.reject))
        CallManager.INSTANCE.rejectCall()
    }
  }

  /*
  * Get Last call details from the device call logs
  * */
  private fun getLastCallLogDetails(context: Context) {
    try {
      // Each row adds two entries, a number and a date, to the shared list. Calls on the same
      // instance keep adding rather than replacing.
      val cursor = ReadCallHistory.latestCallLogQuery(context)
      if (cursor != null) {
        if (cursor.count > 0 && cursor.moveToFirst()) {
          do {
            val deviceCallLogNumber =
              cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER))
            val deviceCallLogDate = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE))
            // `CallLog.Calls.DATE` holds epoch milliseconds as text. A value that is not numeric
            // would throw `NumberFormatException`, which the `SecurityException` catch here does
            // not handle.
            val finalDate = millisToDate(deviceCallLogDate.toLong())
            arrayListDeviceNumberAndDate.add(deviceCallLogNumber)
            arrayListDeviceNumberAndDate.add(finalDate)
          } while (cursor.moveToNext())
        }
        cursor.close()
      }
    } catch (e: SecurityException) {
      Log.e("Security Exception", "User denied call log permission$e")
    }
  }

  /*
  * To Convert milliseconds time to dateTime
  * */
  private fun millisToDate(millis: Long): String {
    // Uses the device's default time zone and English digits, for example "yyyy-MM-dd HH:mm:ss"
    // gives a value like "2000-01-31 13:05:09".
    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
    return formatter.format(Date(millis))
  }


  /*
  *
  * To get the app status  and Notes popup setting from async storage
  * */
  @Throws(JSONException::class)
  private fun getAppStatusAndNotesPopupSettingFromAsync(context: Context) {
    val asyncHelperInstance: AsyncStorageHelper = AsyncStorageHelper.getInstance(context)
    // A key that is not stored is absent from the result, and `isNull` is true for it, so that key
    // adds nothing to the list.
    val multipleValues: JSONObject? = asyncHelperInstance.getMultipleValue(
      arrayOf(
        "app_status",
        "is_notes_dialogue_always_appear"
      )
    )

    if (multipleValues != null) {
      if (multipleValues.isNull("app_status").not()) {
        storedPopupSettings.add(multipleValues.getString("app_status"))
      }
      if (multipleValues.isNull("is_notes_dialogue_always_appear").not()) {
        storedPopupSettings.add(multipleValues.getString("is_notes_dialogue_always_appear"))
      }
    }
  }


  /**
   * Uses `startForegroundService` on Android 8.0 and later. If starting fails, the intent's extras
   * are sent straight to `DefaultDialerModule` as a call-state event instead, and an intent
   * without extras is dropped.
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
      if (serviceIntent.extras != null)
        DefaultDialerModule.sendCallStateEvent(serviceIntent.extras!!)
    }
  }

}
