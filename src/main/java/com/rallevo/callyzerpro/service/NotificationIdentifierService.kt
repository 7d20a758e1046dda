/*
 * Both posted and removed notifications go through handOnCallState. It drops anything that fails,
 * in this order, the package check, the presence of extras, a known call text or a title. The
 * companion flag follows the system's connect and disconnect callbacks; AppModule's
 * startNotificationListner reads it and asks for a rebind while it is false.
 */
package com.rallevo.callyzerpro.service

import android.app.Notification
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.telephony.TelephonyManager
import com.rallevo.callyzerpro.Constants.CallData
import com.rallevo.callyzerpro.Storage.DBHelper
import com.rallevo.callyzerpro.nativeModule.DefaultDialerModule

/**
 * The app's notification listener. A WhatsApp or WhatsApp Business call notification whose text is
 * one of CallData's call-screen texts becomes a call state, with the number that contact_table holds
 * for the notification's title and the app's id as sim_id. It goes to CallStateForegroundService as a
 * phone-state broadcast's extras go (CallStateReceiver). CallData has no ended status: the
 * notification's removal hands on the idle state, which ends the call there as a phone call's does
 * (the service stops itself on idle, and JS learns the call's end).
 */
class NotificationIdentifierService : NotificationListenerService() {

    override fun onListenerConnected() {
        super.onListenerConnected()
        isListenerConnected = true
    }

    override fun onListenerDisconnected() {
        isListenerConnected = false
        super.onListenerDisconnected()
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        handOnCallState(sbn, null)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        handOnCallState(sbn, TelephonyManager.EXTRA_STATE_IDLE)
    }

    /** endState: the state to hand on in place of the text's status (the call's notification went away). */
    private fun handOnCallState(sbn: StatusBarNotification?, endState: String?) {
        // Any other app's notification ends here, so only the two packages reach the database
        // lookup.
        val appId = when (sbn?.packageName) {
            WHATSAPP_PACKAGE -> CallData.WHATSAPP_ID
            WHATSAPP_BUSINESS_PACKAGE -> CallData.WHATSAPP_BUSINESS_ID
            else -> return
        }
        val extras = sbn.notification?.extras ?: return
        // A removed notification is handed on only if its text is still one of the known call
        // texts, so removing other notifications from these apps starts nothing.
        val status = CallData.getCallStatus()[extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()] ?: return
        val name = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() ?: return
        val callState = Bundle()
        // On removal the idle state replaces whatever status the text maps to.
        callState.putString(TelephonyManager.EXTRA_STATE, endState ?: status)
        // The number DBHelper finds for the title; the name itself also goes along in its own
        // extra.
        callState.putString(TelephonyManager.EXTRA_INCOMING_NUMBER, DBHelper.getInstance(this).getPhonenumberFromName(name))
        callState.putString("name", name)
        callState.putInt("sim_id", appId)
        val serviceIntent = Intent(this, CallStateForegroundService::class.java).putExtras(callState)
        try {
            // From Android O on, a service started while the app is in the background has to be
            // started as a foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                applicationContext.startForegroundService(serviceIntent)
            } else {
                applicationContext.startService(serviceIntent)
            }
        } catch (e: Exception) {
            // If starting the service throws, the same bundle is handed to
            // DefaultDialerModule.sendCallStateEvent instead of the service.
            DefaultDialerModule.sendCallStateEvent(callState)
        }
    }

    companion object {
        /**
         * Read and written from other classes; AppModuleTest sets it to steer
         * startNotificationListner.
         */
        var isListenerConnected = false
        private const val WHATSAPP_PACKAGE = "com.whatsapp"
        private const val WHATSAPP_BUSINESS_PACKAGE = "com.whatsapp.w4b"
    }
}
