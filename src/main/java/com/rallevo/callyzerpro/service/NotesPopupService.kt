/*
 * Runs a started service that shows an ongoing "notes" notification for one call and opens the
 * NotesPopup activity. The call must be stored first through setCallDetails. onCreate registers
 * the high-importance channel. onStartCommand then builds the notification from the stored call
 * and promotes the service to the foreground on Android O and above. It records in
 * NotesPopup.isMainActivityActive whether MainActivity is running, then launches NotesPopup. An
 * intent with the action stop_note_popup ends the service instead.
 */
package com.rallevo.callyzerpro.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.rallevo.callyzerpro.MainActivity
import com.rallevo.callyzerpro.NotesPopup
import com.rallevo.callyzerpro.R
import com.rallevo.callyzerpro.pojo.LastCallDetails
import com.rallevo.callyzerpro.utility.CommonUtility
import com.rallevo.callyzerpro.utility.LanguageUtil

class NotesPopupService : Service() {
    private val TAG = "NotePopupService"
    private val POPUP_CHANNEL_ID = "note_popup_notification"

    companion object {
        /**
         * Shared through the companion and read by onStartCommand for userName and phoneNumber, so
         * setCallDetails has to run before the service starts; otherwise the lateinit read throws,
         * the catch skips the notification, and the popup is still launched.
         */
        private lateinit var callLogitem: LastCallDetails

        /**
         * Overwrites any earlier value, so the notification shows the call passed in last.
         */
        fun setCallDetails(lastCallDetails: LastCallDetails) {
            Log.d("TAG", "setCallDetails NotesPopupService " + lastCallDetails.id)
            callLogitem = lastCallDetails
        }
    }


    override fun onCreate() {
        super.onCreate()
        Log.d("note popup service", "oncreate notepopup service")
        // onStartCommand posts to POPUP_CHANNEL_ID on O and above, and onCreate runs before the
        // first onStartCommand, so creating the channel here guarantees it exists in time.
        createNotificationChannel()
    }

    override fun attachBaseContext(base: Context) {
        // Wrapping the base context with the app locale makes getString on this service and on
        // baseContext return text in the selected language.
        val context = LanguageUtil.updateBaseContextLocale(base)
        super.attachBaseContext(context)
    }


    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {


        // The action match ignores case, and this branch returns before any notification is built
        // or activity started.
        if (intent != null && intent.action != null &&
            intent.action.equals("stop_note_popup", true)
        ) {
            try {
                stopSelf()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return START_NOT_STICKY
        }

        val notificationIntent = Intent(this, NotesPopup::class.java)
        // Stored as a String, not a Boolean, so it is read with getStringExtra.
        notificationIntent.putExtra("isFromNotification", "true");
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent for NotesPopup and
        // refreshes its extras on each start, while FLAG_IMMUTABLE stops the receiver from
        // altering them.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            notificationIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // The text is the localized prompt, a space, then userName(phoneNumber). The
                // vibration pattern alternates off and on times in milliseconds: wait 1000,
                // vibrate 1000, wait 1000, vibrate 1000, wait 1000. On O and above the channel's
                // own settings decide sound and importance.
                val notification: Notification = NotificationCompat.Builder(this, POPUP_CHANNEL_ID)
                    .setContentTitle(baseContext.getString(R.string.notes))
                    .setContentText(
                        "${baseContext.getString(R.string.add_notes_noti_content)} " +
                                "${callLogitem.userName}(${callLogitem.phoneNumber})"
                    )
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColor(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.colorPrimary
                        )
                    )
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setVibrate(
                        longArrayOf(
                            1000,
                            1000,
                            1000,
                            1000,
                            1000
                        )
                    )
                    .setCategory(NotificationCompat.CATEGORY_REMINDER)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .build()

                // Notification id 404 is also the id under which the system holds the foreground
                // notification; setOngoing keeps the user from swiping it away while the service
                // runs.
                startForeground(404, notification)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            try {
                LanguageUtil.updateBaseContextLocale(applicationContext)
                // Built but not posted on pre-O devices
                NotificationCompat.Builder(this, POPUP_CHANNEL_ID)
                    .setContentTitle(applicationContext.getString(R.string.notes))
                    .setContentText(
                        "${baseContext.getString(R.string.add_notes_noti_content)} " +
                                "${callLogitem.userName}(${callLogitem.phoneNumber})"
                    )

                    .setContentIntent(pendingIntent)
                    .build();
            } catch (e: Exception) {
            }
        }

        Log.d(
            TAG,
            "onStartCommand: before " + NotesPopup.isMainActivityActive
        )

        // Recomputed at every start, so NotesPopup sees whether MainActivity is running now rather
        // than a value left from an earlier popup.
        NotesPopup.isMainActivityActive =
            CommonUtility.isActivityRunning(
                applicationContext,
                MainActivity::class.java.canonicalName
            )

        Log.d(
            TAG,
            "onStartCommand: after " + NotesPopup.isMainActivityActive
        )


        val dialogIntent = Intent(applicationContext, NotesPopup::class.java)
        // Starting an activity from a non-activity context such as the application context
        // requires FLAG_ACTIVITY_NEW_TASK.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        applicationContext.startActivity(dialogIntent)


        // START_NOT_STICKY means the system does not recreate the service after killing it, so a
        // popup appears only for an explicit start.
        return START_NOT_STICKY
    }

    private fun createNotificationChannel() {
        try {
            val name = getString(R.string.app_name)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // The system keeps a channel's settings after it is first created, so changes made
                // here to sound, vibration or importance do not reach a channel that already
                // exists.
                val channel = NotificationChannel(
                    POPUP_CHANNEL_ID,
                    name,
                    NotificationManager.IMPORTANCE_HIGH
                )

                val audioAttributes: AudioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()

                val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)


                channel.setSound(soundUri, audioAttributes)
                channel.enableLights(true)
                channel.enableVibration(true)
                channel.vibrationPattern = longArrayOf(1000, 1000, 1000, 1000, 1000)
                channel.importance = NotificationManager.IMPORTANCE_HIGH


                val manager = getSystemService(NotificationManager::class.java)
                manager.createNotificationChannel(channel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Returns null because the service is only started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
