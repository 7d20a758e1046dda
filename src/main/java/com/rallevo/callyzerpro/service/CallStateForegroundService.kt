/*
 * Foreground service that relays call-state extras to CallDetectService. Each start command posts
 * an ongoing notification on the CALL_STATE channel and stores the latest extras. It then queues a
 * runnable that starts CallDetectService with those extras and takes the headless JS wake lock.
 * When the "state" extra equals TelephonyManager.EXTRA_STATE_IDLE, the service stops itself.
 */
package com.rallevo.callyzerpro.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.facebook.react.HeadlessJsTaskService
import com.rallevo.callyzerpro.MainActivity
import com.rallevo.callyzerpro.R

class CallStateForegroundService : Service() {
    private val CHANNEL_ID = "CALL_STATE"
    /**
     * The runnable reads this field when it runs, not when it is posted. If a second start arrives
     * before a queued run, the newer extras are forwarded.
     */
    private var callStateExtras: Bundle? = null

    private var handler: Handler? = null
    val SERVICE_NOTIFICATION_ID = 1002

    init {
        // The handler exists only if the constructing thread has a looper. Otherwise the posts are
        // skipped and CallDetectService is never started from here.
        val looper: Looper? = Looper.myLooper()
        handler = if (looper != null) Handler(looper) else null
    }

    override fun onBind(intent: Intent): IBinder {
        TODO("Return the communication channel to the service.")
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("CallStateService", "onStartCommand triggered")
        val notificationIntent = Intent(this, MainActivity::class.java)
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 for this
        // activity.
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Call State")
            .setSmallIcon(R.mipmap.ic_notification)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build()
        
        // From Tiramisu on, the phone-call foreground service type is passed explicitly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            startForeground(SERVICE_NOTIFICATION_ID, notification)
        } else {
            startForeground(SERVICE_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL)
        }

        // After a START_STICKY restart the intent can be null. In that case only the notification
        // is posted and nothing is forwarded.
        intent?.let {
            it.extras?.let {
                callStateExtras = it

                handler?.post(runnableCode)

                // The runnable is already queued before this check, so the idle extras are still
                // forwarded after stopSelf.
                if(it.getString("state").equals(TelephonyManager.EXTRA_STATE_IDLE)){
                    foregroundServiceStop()
                    Log.d("TAG", "Calll ends....")
                }
            }

        }

        return START_STICKY
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from O, so no channel is created on older versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,
                "CALL_STATE",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            serviceChannel.description = "Listen call state"
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(serviceChannel)
        }
    }

    private val runnableCode: Runnable = object : Runnable {
        override fun run() {
            tryToTriggerHeadless()
        }
    }

    private fun tryToTriggerHeadless() {
        try {
            // Extras are copied into a fresh intent each time. Exceptions from starting the
            // service are printed and dropped.
            callStateExtras?.let {
                val serviceIntent = Intent(applicationContext, CallDetectService::class.java)
                serviceIntent.putExtras(it)
                applicationContext.startService(serviceIntent)
                HeadlessJsTaskService.acquireWakeLockNow(applicationContext)

            } ?: run {
                Log.e("CallStateService", "\u274C callStateExtras is null. Skipping.")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // on below line we are stopping the foreground service
    private fun foregroundServiceStop() {
        stopSelf()
    }
}
