/*
 * Exposes phone features to React Native JavaScript: SIM details, requests for the default-dialer
 * role, placing calls on a chosen SIM, control of an ongoing call, call audio routing and
 * Bluetooth connection tracking. Answering, rejecting, holding, disconnecting and DTMF go to the
 * singleton CallManager.INSTANCE. Mute, speaker and Bluetooth routing go through
 * CallService.instance on Android P and later when one exists, and through AudioManager otherwise.
 * The two dialer-role requests share one callback field and one activity listener that returns the
 * activity result code to JavaScript. Construction stores the module in the companion object, so
 * other code can push "call_state" events through sendCallStateEvent.
 */
package com.rallevo.callyzerpro.nativeModule

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.role.RoleManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telecom.CallAudioState
import android.telecom.TelecomManager
import android.telephony.PhoneNumberUtils
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.util.Log
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableArray
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.rallevo.callyzerpro.MainActivity
import com.rallevo.callyzerpro.broadCastReceiver.BluetoothPairReceiver
import com.rallevo.callyzerpro.service.CallManager
import com.rallevo.callyzerpro.service.CallService
import com.rallevo.callyzerpro.service.RingtoneService
import com.rallevo.callyzerpro.utility.CommonUtility

import java.util.Locale

/**
 * Each construction overwrites the companion instance, so sendCallStateEvent always emits through
 * the most recently created module and its React context.
 */
class DefaultDialerModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    // Intent extra keys used by different vendors to pick the SIM slot for an outgoing call
    private val simSlotName = arrayOf(
        "extra_asus_dial_use_dualsim",
        "com.android.phone.extra.slot",
        "slot",
        "simslot",
        "sim_slot",
        "subscription",
        "Subscription",
        "phone",
        "com.android.phone.DialingMode",
        "simSlot",
        "slot_id",
        "simId",
        "simnum",
        "phone_type", "slotId", "slotIdx", "call_card", "dial_mode", "original_slot_id", "originalSlot"
    )

    companion object {
        @JvmStatic
        lateinit var instance: DefaultDialerModule

        // Converts the Bundle to a JS map and emits it as "call_state". Reading instance before
        // any module was built throws UninitializedPropertyAccessException. That is caught and
        // logged here, as is a failure to reach the JS module, so callers never see an exception.
        @JvmStatic
        fun sendCallStateEvent(bundle: Bundle) {
            try {
                instance.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    .emit("call_state", Arguments.fromBundle(bundle))
            } catch (e: Exception) {
                Log.e("TAG", "Caught Exception: ${e.message}")
            }
        }

    }

    private val TAG = "DefaultDialerModule"
    /**
     * Holds the callback of the most recent addDefaultDialerApp or removeSetDialerApp call. A
     * second request made before the first returns replaces it, so only the newer caller receives
     * a result.
     */
    private var callback: Callback? = null
    /**
     * Kept so showToastMsg can cancel the toast still on screen before showing the next, instead
     * of letting messages queue up.
     */
    private var toast: Toast? = null
    private val audioManager: AudioManager = reactContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Non-null only while a receiver is registered, which lets stopBluetoothReceiver unregister it
     * exactly once.
     */
    private var bluetoothPairReceiver: BluetoothPairReceiver? = null

    init {
        instance = this
    }

    override fun getName(): String {
        return TAG
    }

    @ReactMethod
    fun showToastMsg(message: String) {
        Log.d(TAG, "string value >> $message")
        toast?.cancel()
        toast = Toast.makeText(reactContext, message, Toast.LENGTH_SHORT)
        toast?.show()
    }

    /**
     * Returns one map per active subscription. The array is empty when READ_PHONE_STATE is not
     * granted or the subscription list is null. An exception partway through stops the loop but
     * keeps the maps already pushed.
     */
    @SuppressLint("HardwareIds")
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun readSIMDetails(): WritableArray {
        val simInfoArray = Arguments.createArray()
        if (ContextCompat.checkSelfPermission(reactContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                val phoneNumberUtil = PhoneNumberUtil.getInstance()
                val subscriptionManager = reactContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
                val telManager = reactContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val subscriptionInfoList = subscriptionManager.activeSubscriptionInfoList
                subscriptionInfoList?.forEach { subscriptionInfo ->
                    val simInfo = Arguments.createMap()
                    var phoneNumber = subscriptionInfo.number
                    // Reduces a non-empty number to its national part. For example "+14155550100"
                    // with country ISO "us" becomes "4155550100". A parse failure yields "", and
                    // an empty value passes through unchanged.
                    if (!CommonUtility.isEmpty(phoneNumber)) {
                        phoneNumber = try {
                            phoneNumberUtil.parse(phoneNumber, subscriptionInfo.countryIso.uppercase(Locale.ENGLISH)).nationalNumber.toString()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ""
                        }
                    }
                    simInfo.putString("sim_carrier_name", subscriptionInfo.carrierName.toString())
                    simInfo.putString("icc_id", subscriptionInfo.iccId)
                    simInfo.putInt("sub_id", subscriptionInfo.subscriptionId)
                    // simSlotIndex is zero-based, so slot 0 is reported as 1. Subtract 1 again
                    // before passing it to checkSimState.
                    simInfo.putInt("sim_slot", subscriptionInfo.simSlotIndex + 1)
                    // The country code comes from the network country, not the SIM's own country.
                    // For example "in" becomes "IN" and then "91". Locale.ENGLISH keeps the
                    // uppercasing stable under locales with special casing rules.
                    if (telManager.networkCountryIso.isNotEmpty()) simInfo.putString("country_code", phoneNumberUtil.getCountryCodeForRegion(telManager.networkCountryIso.uppercase(Locale.ENGLISH)).toString())
                    else simInfo.putString("country_code", "")
                    simInfo.putString("sim_number", phoneNumber)
                    simInfoArray.pushMap(simInfo)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return simInfoArray
    }

    /**
     * Forwards the resultCode only for request codes 1000 and 1003, which the two dialer methods
     * use. It removes itself on the first activity result it sees, whatever the code, so every
     * request must add it again.
     */
    private val eventListener = object : BaseActivityEventListener() {
        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(activity, requestCode, resultCode, data)
            if (requestCode == 1000 || requestCode == 1003) {
                callback?.invoke(resultCode)
            }
            reactContext.removeActivityEventListener(this)
        }
    }

    /**
     * On Android Q and later this asks RoleManager for the dialer role. Earlier versions use
     * ACTION_CHANGE_DEFAULT_DIALER with this package as an extra. The callback is never invoked
     * when no activity resolves the intent or there is no current activity.
     */
    @ReactMethod
    fun addDefaultDialerApp(callback: Callback) {
        this.callback = callback
        val intent: Intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val roleManager = reactContext.getSystemService(Context.ROLE_SERVICE) as RoleManager
            roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER)
        } else {
            Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, reactContext.applicationContext.packageName)
        }
        if (intent.resolveActivity(reactContext.packageManager) != null) {
            currentActivity?.let {
                // The listener is registered before the activity starts so that the result cannot
                // arrive before anything is listening.
                reactContext.addActivityEventListener(eventListener)
                it.startActivityForResult(intent, 1003)
            }
        }
    }

    /**
     * Opens the system default-apps settings under request code 1000. The callback receives
     * whatever result code that screen returns, typically after the user leaves it.
     */
    @ReactMethod
    fun removeSetDialerApp(callback: Callback) {
        this.callback = callback
        try {
            val intent = Intent()
            intent.action = Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS
            if (intent.resolveActivity(reactContext.packageManager) != null) {
                currentActivity?.let {
                    reactContext.addActivityEventListener(eventListener)
                    it.startActivityForResult(intent, 1000)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the first character is sent, so "12#" plays just '1'. The tone plays for about 200 ms
     * on the calling thread before it stops, and only then does the promise resolve.
     */
    @ReactMethod
    fun sendDtmfTone(dtmfTone: String, promise: Promise) {
        if (dtmfTone.isEmpty()) {
            promise.reject("INVALID_TONE", "The DTMF tone cannot be null or empty.")
            return
        }
        val firstChar = dtmfTone[0]
        if (!firstChar.isDigit() && firstChar != '*' && firstChar != '#') {
            promise.reject("INVALID_TONE", "Invalid DTMF tone. Must be a digit (0-9), '*' or '#'.")
            return
        }
        // The promise rejects with NO_ACTIVE_CALL when CallManager holds no call. Errors from
        // playing or stopping the tone reject with DTMF_ERROR.
        val call = CallManager.INSTANCE.call
        if (call != null) {
            try {
                call.playDtmfTone(firstChar)
                Thread.sleep(200)
                call.stopDtmfTone()
                promise.resolve("DTMF tone $firstChar sent successfully.")
            } catch (e: Exception) {
                promise.reject("DTMF_ERROR", "Failed to send DTMF tone.", e)
            }
        } else {
            promise.reject("NO_ACTIVE_CALL", "No active call available.")
        }
    }

    /**
     * Returns true only when the system's current default dialer package is exactly this app's
     * package name.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun isDefaultDialerApp(): Boolean {
        val telecomManager = reactContext.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        return reactContext.applicationContext.packageName == telecomManager.defaultDialerPackage

    }

    /**
     * Delegates to the platform's PhoneNumberUtils.compare, which ignores separators. For example
     * "415-555-0100" and "(415) 555-0100" compare as equal.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun comparePhoneNumber(number1: String, number2: String): Boolean {
        return PhoneNumberUtils.compare(number1, number2)
    }

    @ReactMethod
    fun phoneCall(number: String) {
        if (number.isNotEmpty()) {
            val intent = Intent(Intent.ACTION_CALL).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
            // Only a trailing '#' is encoded, as %23. A raw '#' in a tel URI would begin a
            // fragment and be dropped. For example "*123#" becomes "tel:*123%23". The number is
            // trimmed only when it does not end in '#'.
            val telUri: String = if (number.endsWith("#")) "tel:${number.dropLast(1) + Uri.encode("#")}"
            else "tel:${number.trim()}"
            intent.data = Uri.parse(telUri)
            if (intent.resolveActivity(reactContext.packageManager) != null) {
                reactContext.startActivity(intent)
            } else {
                Toast.makeText(currentActivity, "No call App found", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * simIndex is used twice: as the value of every vendor slot extra, and as a zero-based index
     * into callCapablePhoneAccounts. A SecurityException from reading the accounts is caught by
     * the outer catch, so no call is placed and nothing reaches JavaScript.
     */
    @ReactMethod
    fun placePhoneCall(number: String, simIndex: Int) {
        try {
            val telecomManager = reactContext.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
            @SuppressLint("MissingPermission")
            val phoneAccountHandleList = telecomManager.callCapablePhoneAccounts
            val callIntent = Intent(Intent.ACTION_CALL).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                data = Uri.parse(if (number.endsWith("#")) "tel:${number.dropLast(1) + Uri.encode("#")}" else "tel:$number")
                putExtra("com.android.phone.force.slot", true)
                putExtra("Cdma_Supp", true)
            }
            simSlotName.forEach { callIntent.putExtra(it, simIndex) }
            // Without a handle for simIndex, the call still goes out with only the vendor slot
            // extras to select the SIM.
            if (phoneAccountHandleList.size > simIndex) {
                try {
                    callIntent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandleList[simIndex])
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (callIntent.resolveActivity(reactContext.packageManager) != null) reactContext.startActivity(callIntent)
            else Toast.makeText(currentActivity, "No call App found", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * index is passed directly to getSimState as a slot index. The method returns true only for
     * SIM_STATE_READY; absent, locked and unknown states all give false.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun checkSimState(index: Int): Boolean {
        val telephonyManager: TelephonyManager = reactContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return telephonyManager.getSimState(index) == TelephonyManager.SIM_STATE_READY
    }

    @ReactMethod
    fun acceptCall() {
        try {
            CallManager.INSTANCE.acceptCall()
            RingtoneService.getInstance(reactContext).stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @ReactMethod
    fun rejectCall() {
        try {
            CallManager.INSTANCE.rejectCall()
            RingtoneService.getInstance(reactContext).stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @ReactMethod
    private fun singleDisconnect(number: String) {
        try {
            CallManager.INSTANCE.singleDisconnect(number)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @ReactMethod
    private fun exitApp() {
        try {
            // Finishing the activity is posted to the main looper. It runs only when a
            // MainActivity instance exists and CallService.isAppWasRunning is false.
            Handler(Looper.getMainLooper()).post {
                if (!(MainActivity.getInstance() == null || CallService.isAppWasRunning)) MainActivity.getInstance()?.finishAndRemoveTask()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Reads the current microphone mute state from AudioManager even when the change goes through
     * CallService. The callback gets the intended new state rather than a re-read value, and it is
     * not invoked at all if anything throws.
     */
    @ReactMethod
    fun toggleMute(callback: Callback) {
        try {
            val isMuted: Boolean = audioManager.isMicrophoneMute
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && CallService.instance != null) {
                CallService.instance?.setMuted(!isMuted)
            } else {
                audioManager.setMicrophoneMute(!isMuted)
            }
            callback.invoke(!isMuted)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @ReactMethod
    fun toggleHold(callback: Callback) {
        try {
            callback.invoke(CallManager.INSTANCE.toggleHold())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The state is read from AudioManager and flipped. With CallService on P and later, speaker on
     * means routing to ROUTE_WIRED_OR_EARPIECE, and speaker off means ROUTE_SPEAKER. The callback
     * gets the flipped value.
     */
    @ReactMethod
    fun toggleSpeaker(callback: Callback) {
        try {
            val isSpeakerON: Boolean = audioManager.isSpeakerphoneOn
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && CallService.instance != null) {
                CallService.instance?.setAudioRoute(if (isSpeakerON) CallAudioState.ROUTE_WIRED_OR_EARPIECE else CallAudioState.ROUTE_SPEAKER)
            } else {
                audioManager.setSpeakerphoneOn(!isSpeakerON)
            }
            callback.invoke(!isSpeakerON)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun isBluetoothOn(): Boolean {
        var isBluetoothOn = false
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
            isBluetoothOn = true
        }
        return isBluetoothOn
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun isCallSpeakerOn(): Boolean {
        return audioManager.isSpeakerphoneOn
    }

    /**
     * Acts only on Android P and later with a live CallService; otherwise it only logs.
     * "BLUETOOTH" and "SPEAKER_OFF" are the recognised modes, and any other string routes to the
     * speaker. Each branch sets both the CallService route and the AudioManager flags.
     */
    @ReactMethod
    fun toggleBluetooth(mode: String) {
        try {
            audioManager.isSpeakerphoneOn
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && CallService.instance != null) {
                if (mode == "BLUETOOTH") {
                    CallService.instance?.setAudioRoute(CallAudioState.ROUTE_BLUETOOTH)
                    audioManager.setBluetoothScoOn(true)
                    audioManager.setSpeakerphoneOn(false)
                } else if (mode == "SPEAKER_OFF") {
                    CallService.instance?.setAudioRoute(CallAudioState.ROUTE_WIRED_OR_EARPIECE)
                    audioManager.setSpeakerphoneOn(false)
                } else {
                    CallService.instance?.setAudioRoute(CallAudioState.ROUTE_SPEAKER)
                    audioManager.setSpeakerphoneOn(true)
                }
            }
            Log.d(TAG, "toggleBluetooth: $mode")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @ReactMethod
    fun startBluetoothReceiver() {
        var isBluetoothAvailable = false
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
            isBluetoothAvailable = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
        }

        val params = Arguments.createMap()
        params.putBoolean("isBluetoothAvailable", isBluetoothAvailable)
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("onChangeBluetoothState", params)

        val intentFilter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        }
        // Unregistering any earlier receiver first keeps repeated calls from leaving several
        // receivers registered, each emitting duplicate events.
        stopBluetoothReceiver()
        val receiver = BluetoothPairReceiver(reactContext)
        bluetoothPairReceiver = receiver
        reactContext.registerReceiver(receiver, intentFilter)
    }

    @ReactMethod
    fun stopBluetoothReceiver() {
        bluetoothPairReceiver?.let {
            reactContext.unregisterReceiver(it)
            bluetoothPairReceiver = null
        }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun getDefaultCountyCode(): String? {
        val telephonyManager: TelephonyManager = reactContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val phoneNumberUtil = PhoneNumberUtil.getInstance()
        return if (telephonyManager.networkCountryIso.isNotEmpty()) phoneNumberUtil.getCountryCodeForRegion(telephonyManager.networkCountryIso.uppercase(Locale.ENGLISH)).toString()
        else null
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun getCountryISO(): String {
        val telephonyManager: TelephonyManager = reactContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return if (telephonyManager.networkCountryIso.isNotEmpty()) telephonyManager.networkCountryIso.uppercase(Locale.ENGLISH)
        else Locale.getDefault().country.uppercase(Locale.ENGLISH)
    }

    /**
     * Present because React Native's NativeEventEmitter calls addListener and removeListeners on
     * the module. This module emits its events regardless of listener counts, so no native
     * bookkeeping is needed.
     */
    @ReactMethod
    fun addListener(eventName: String) {

    }

    @ReactMethod
    fun removeListeners(count: Int) {

    }


}
