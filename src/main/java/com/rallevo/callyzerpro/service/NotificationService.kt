/*
 * Builds the notification channels and PendingIntents for the call screen. One instance per
 * process comes from the companion's getInstance. createCallChannel registers a silent
 * high-importance call channel and a minimum-importance ongoing-call channel. createIncomingCall
 * and createAction copy the current call from CallManager.INSTANCE into a Bundle and wrap it in a
 * PendingIntent that opens MainActivity on CALL_SCREEN. Reject is the exception: it goes to
 * CallStateReceiver as a broadcast. cancelNotification removes one notification or all of them.
 */
package com.rallevo.callyzerpro.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log

import com.rallevo.callyzerpro.Constants.CommonConst
import com.rallevo.callyzerpro.MainActivity
import com.rallevo.callyzerpro.R
import com.rallevo.callyzerpro.broadCastReceiver.CallStateReceiver

class NotificationService(private val mContext: Context) {

    /**
     * getInstance builds the object on its first call and keeps that Context; later calls return
     * the same object and ignore their argument.
     */
    companion object : SingletonHolder<NotificationService, Context>(::NotificationService)

    val TAG = "NotificationService"
    /**
     * Resolved once at construction and reused by every method.
     */
    val notificationManager: NotificationManager =
        mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


    fun createCallChannel() {
        try {
            // Notification channels exist only from Android O, so on older versions this method
            // does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(
                    CommonConst.CALL_NOTIFICATION_CHANNEL_ID, CommonConst.CALL_NOTIFICATION_NAME,
                    NotificationManager.IMPORTANCE_HIGH
                )
                notificationChannel.description = CommonConst.CALL_NOTIFICATION_DESC
                // A null sound and null attributes make the call channel post with no tone.
                notificationChannel.setSound(null, null)
                notificationChannel.enableLights(true)
                notificationChannel.lightColor = Color.RED
                notificationChannel.lockscreenVisibility = 2

                // IMPORTANCE_MIN posts the ongoing-call notification without sound and without a
                // status bar icon.
                val ongoingCallChannel = NotificationChannel(
                    CommonConst.CALL_ONGOING_CHANNEL_ID,
                    CommonConst.CALL_ONGOING_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_MIN
                )
                ongoingCallChannel.description = CommonConst.CALL_ONGOING_CHANNEL_DESC
                // Registering an id that already exists does not reset settings the user changed,
                // so this can run on every start.
                notificationManager.createNotificationChannel(notificationChannel)

                notificationManager.createNotificationChannel(ongoingCallChannel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun createIncomingCall(): PendingIntent? {
        try {
            // Every value is read when this method runs, so the PendingIntent carries a snapshot
            // of the call at that moment, not live state.
            val intent = Intent(mContext, MainActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelableArrayList(
                "activeCallList",
                CallManager.INSTANCE.getActiveCallList()
            )
            bundle.putString("callState", CallManager.INSTANCE.getState())
            bundle.putLong("duration", CallManager.INSTANCE.getDuration())
            bundle.putString("number", CallManager.INSTANCE.getNumber())
            bundle.putString(
                "name",
                CallManager.INSTANCE.getName(mContext, null)
            )
            bundle.putString("initialScreen", "CALL_SCREEN")
            intent.putExtras(bundle)


            // From Android S a mutability flag is mandatory. FLAG_UPDATE_CURRENT replaces the
            // extras of an earlier PendingIntent with the same request code, so the newest call
            // data is what gets delivered.
            val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }

            return PendingIntent.getActivity(mContext, CommonConst.REQUEST_CODE_INCOMING_CALL, intent, flag)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun createAction(actionType: String): PendingIntent? {
        try {
            // Only the localized reject label yields DISCONNECTED, and any other label is sent as
            // ACTIVE. actionType therefore has to come from the same string resource in the same
            // locale.
            val callState = if (actionType == mContext.getString(R.string.reject)) {
                "DISCONNECTED"
            } else "ACTIVE"


            val bundle = Bundle()
            bundle.putString("action", actionType)
            bundle.putParcelableArrayList(
                "activeCallList",
                CallManager.INSTANCE.getActiveCallList()
            )
            bundle.putString("callState", callState)
            bundle.putLong("duration", CallManager.INSTANCE.getDuration())
            bundle.putString("number", CallManager.INSTANCE.getNumber())
            bundle.putString(
                "name",
                CallManager.INSTANCE.getName(mContext, null)
            )
            // The action is stored under both "action" and "notification_action", and also set as
            // the intent action below.
            bundle.putString("notification_action", actionType)
            bundle.putString("initialScreen", "CALL_SCREEN")

            val intent = Intent(mContext, MainActivity::class.java)
            // Setting the action makes intents for different actions distinct under request code
            // REQUEST_CODE_ACCEPT, so they do not replace one another.
            intent.action = actionType
            intent.putExtras(bundle)

            val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }

            var actionIntent = PendingIntent.getActivity(
                mContext,
                CommonConst.REQUEST_CODE_ACCEPT, intent, flag
            )

            // Reject is delivered to the receiver instead of opening the activity
            if (actionType == mContext.getString(R.string.reject)) {

                // REQUEST_CODE_REJECT with the same bundle. The activity PendingIntent built above is
                // not used for reject.
                val intent = Intent(mContext, CallStateReceiver::class.java)
                intent.action = actionType
                intent.putExtras(bundle)

                actionIntent = PendingIntent.getBroadcast(
                    mContext,
                    CommonConst.REQUEST_CODE_REJECT, intent, flag
                )
            }

            return actionIntent
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Below S, FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent. From S only
     * FLAG_MUTABLE is passed, so a matching one comes back with its earlier extras, and the sender
     * can still fill in the intent.
     */
    fun getPendingIntent(requestCode: Int, intent: Intent): PendingIntent {
        val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(
                mContext,
                requestCode, intent, PendingIntent.FLAG_MUTABLE
            )
        } else {
            PendingIntent.getBroadcast(
                mContext,
                requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        return pendingIntent
    }

    fun cancelNotification(id: Int?) {
        try {

            Log.d(TAG, "clearNotification: " + id)

            // A null id clears all of this app's notifications; otherwise only the untagged
            // notification with that id is removed.
            if (id == null) {
                notificationManager.cancelAll()
            } else {
                notificationManager.cancel(id)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
