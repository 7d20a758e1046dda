/*
 * Acts as the app's in-call service: the telecom system hands it each call, and it mirrors every
 * change into CallManager, then passes a snapshot of number, name, state, duration and active call
 * list either to MainActivity or, as extras, to CallDetectService. Incoming ringing calls start
 * the ringtone and, from Android Q on, a full-screen foreground notification with accept and
 * reject actions, while outgoing calls open MainActivity. One shared Call.Callback re-syncs
 * CallManager on each state change. The service publishes itself through the companion while it is
 * alive.
 */
package com.rallevo.callyzerpro.service

import android.app.ActivityManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.telecom.Call
import android.telecom.InCallService
import android.util.Log
import androidx.core.app.NotificationCompat
import com.rallevo.callyzerpro.Constants.CommonConst
import com.rallevo.callyzerpro.MainActivity
import com.rallevo.callyzerpro.R
import com.rallevo.callyzerpro.utility.CallEnum
import com.rallevo.callyzerpro.utility.LanguageUtil

class CallService : InCallService() {
    private val TAG = "CallService"



    companion object {
        /**
         * Set in onCreate and cleared in onDestroy only while it still points to the instance
         * being destroyed, so a late destroy of an older instance leaves a newer one published.
         */
        private var mInstance:CallService? = null
        val instance: CallService?
            get() = mInstance
        /**
         * Starts as true and is overwritten from isRunning only when a call is added while calls
         * holds exactly one entry.
         */
        var isAppWasRunning=true

    }

    /**
     * One callback object is shared by all calls. onCallAdded registers it and onCallRemoved
     * unregisters it. Each state change passes the whole calls list to CallManager and then sends
     * an "update" to CallDetectService.
     */
    private val callCallBack = object : Call.Callback() {
        override fun onStateChanged(call: Call, state: Int) {
            super.onStateChanged(call, state)
            CallManager.INSTANCE.updateCall(call, calls)
            startHeadless("update")
        }
    }

    /**
     * Publishes this instance through the companion so other components can reach the running
     * service; onDestroy clears it.
     */
    override fun onCreate() {
        super.onCreate()
        mInstance=this
        // The channel must exist before displayNotification posts on CALL_NOTIFICATION_CHANNEL_ID.
        NotificationService.getInstance(this).createCallChannel()
        LanguageUtil.updateBaseContextLocale(applicationContext)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mInstance === this) mInstance = null
    }

    override fun onCallAdded(call: Call?) {
        super.onCallAdded(call)
        Log.d(
            TAG,
            "onCallAdded: ${call?.details?.handle?.schemeSpecificPart} \n $call \n $calls"
        )
        // A call still in STATE_NEW is passed over here: no callback is registered and nothing is
        // shown for it.
        if(call?.state!=Call.STATE_NEW){
            call?.registerCallback(callCallBack)
            CallManager.INSTANCE.updateCall(call, calls)

            // For Android 11 & Below
            var callState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) call?.details?.state else call?.state

            // For Isolate App is not started or closed
            if (calls.size == 1) {
                // This is taken only for the first call of a session, so a second concurrent call
                // keeps the value from the first.
                isAppWasRunning=isRunning()
            }

            // The manifest's IN_CALL_SERVICE_RINGING leaves the ringing to this app; leaving the
            // ringing state stops it.
            if (callState == Call.STATE_RINGING) RingtoneService.getInstance(this).play()

            // From Q on, a ringing call gets the notification and is forwarded only when a task of
            // this app exists, and dialing or connecting calls open MainActivity. Below Q, ringing
            // calls also open MainActivity directly, so an incoming call on API 28 launches the
            // screen while on API 30 it posts the notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (callState == Call.STATE_RINGING) {
                    displayNotification()
                    if (isRunning()) {
                        startHeadless("start")
                    }
                }else if(callState == Call.STATE_CONNECTING || callState == Call.STATE_DIALING){
                    startActivity()
                }
            } else if (callState == Call.STATE_RINGING || callState == Call.STATE_CONNECTING || callState == Call.STATE_DIALING){
                startActivity()
            }
        }
    }

    override fun onCallRemoved(call: Call?) {
        super.onCallRemoved(call)
        Log.d(TAG, "onCallRemoved: $call \n $calls")

        // The last entry of calls is taken as the current call, so with two calls where one ends,
        // the survivor is reported. With none left, the duration is reset and null is passed.
        if(calls.size>0){
            val lastCall=calls[calls.size-1]
            CallManager.INSTANCE.updateCall(lastCall, calls)
        }
        else{
            CallManager.INSTANCE.callDuration = 0
            CallManager.INSTANCE.updateCall(null, calls)
        }
        call?.unregisterCallback(callCallBack)
        filterActiveCalls(call)
    }

    /**
     * Sends "removed" unless a remaining call with the same number is still active. With one
     * same-number match, it is skipped only if that call is STATE_ACTIVE. With several, the loop
     * jumps out of run on the first match that is not active and sends the update. If every match
     * is active or lacks a handle, the bare return leaves the method without sending. When no
     * calls remain or call is null, nothing is sent from here.
     */
    private fun filterActiveCalls(call: Call?){
        try{
            if(calls.size>0 && call != null) {
                // Calls with the same number as the removed call
                val sameNumberCalls = calls.filter {
                    it?.details?.handle?.schemeSpecificPart == call.details?.handle?.schemeSpecificPart
                }

                val dialingCalls = calls.filter {
                    it != null && it.state == Call.STATE_DIALING || it != null && it.state == Call.STATE_CONNECTING
                }

                if (sameNumberCalls.isNotEmpty()) {
                    if (sameNumberCalls.size != 1) {

                        // return@loop only leaves the labelled run block, so control then falls
                        // through to startHeadless. The plain return after the loop leaves the
                        // whole method.
                        run loop@{
                            sameNumberCalls.forEach { sameNumberCall ->
                                if (sameNumberCall.details.handle != null && call.details.handle != null) {
                                    val isSameNumber =
                                        sameNumberCall.details.handle.schemeSpecificPart == call.details.handle.schemeSpecificPart
                                    val state =
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) sameNumberCall.details.state else sameNumberCall.state
                                    if (isSameNumber && state != Call.STATE_ACTIVE) {
                                        return@loop
                                    }
                                }
                            }
                            return
                        }

                    } else {
                        if (sameNumberCalls[0].state == Call.STATE_ACTIVE) {
                            return
                        }
                    }
                }
                startHeadless("removed")
            }
        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }

    /**
     * The content text is read from CallManager, so updateCall must run before this, as
     * onCallAdded does. The notification is built only when all three PendingIntents exist.
     * startForeground makes the service foreground until startHeadless calls stopForeground.
     */
    private fun displayNotification() {
        try {
            var fullScreenPendingIntent = NotificationService.getInstance(applicationContext).createIncomingCall()
            val declineAction = NotificationService.getInstance(applicationContext)
                .createAction(getString(R.string.reject))
            val answerAction = NotificationService.getInstance(applicationContext)
                .createAction(getString(R.string.accept))

            if(fullScreenPendingIntent!=null && answerAction!=null && declineAction!=null) {
                val incomingCallNotification =
                    NotificationCompat.Builder(applicationContext, CommonConst.CALL_NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_call_pick)
                        .setContentTitle(CommonConst.CALL_NOTIFICATION_TITLE)
                        .setContentText(CallManager.INSTANCE.getNumber())
                        .setOngoing(true)
                        .addAction(R.drawable.ic_incoming_tab, getString(R.string.accept), answerAction)
                        .addAction(R.drawable.ic_rejected_tab, getString(R.string.reject), declineAction)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setCategory(NotificationCompat.CATEGORY_CALL)
                        .setFullScreenIntent(fullScreenPendingIntent, true)
                        .build()

                startForeground(CommonConst.INCOMING_NOTIFICATION_ID, incomingCallNotification)

            } else {
                Log.d(TAG, "displayNotification: null")
            }
        }catch (ex : Exception){
            ex.printStackTrace()
        }
    }

    /**
     * The extras repeat the state snapshot that startHeadless sends. CLEAR_TOP reuses an existing
     * MainActivity in its task instead of stacking a new one.
     */
    private fun startActivity() {
        try {
            val intent = Intent(this, MainActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val bundle = Bundle()
            bundle.putParcelableArrayList("activeCallList", CallManager.INSTANCE.getActiveCallList())
            bundle.putString("callState", CallManager.INSTANCE.getState())
            bundle.putLong("duration", CallManager.INSTANCE.getDuration())
            bundle.putString("number", CallManager.INSTANCE.getNumber())
            bundle.putString("initialScreen", "CALL_SCREEN")
            bundle.putString("name",CallManager.INSTANCE.getName(this, null))
            intent.putExtras(bundle)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        } catch (ex: Exception) {
            ex.printStackTrace()
            // If launching the activity throws, the incoming-call notification is shown instead.
            displayNotification()
        }
    }

    /**
     * The from tag is "start", "update" or "removed", and only "start" adds isAppWasRunning. Any
     * state other than RINGING removes the foreground notification and stops the ringtone, which
     * is where ringing ends for answered, rejected or dropped calls.
     */
    private fun startHeadless(from: String) {
        try {
            val intent = Intent(this, CallDetectService::class.java)
            val bundle = Bundle()

            val callState: CallEnum.Status = CallManager.INSTANCE.getCallState(null)
            val activeCallList = CallManager.INSTANCE.getActiveCallList()

            if (from == "start") {
                bundle.putBoolean("isAppWasRunning",true)
            }

            bundle.putParcelableArrayList("activeCallList", activeCallList)
            bundle.putString("callState", callState.toString())
            bundle.putLong("duration", CallManager.INSTANCE.getDuration())
            bundle.putString("number", CallManager.INSTANCE.getNumber())
            bundle.putString("from", from)
            bundle.putString("name",CallManager.INSTANCE.getName(this, null))

            intent.putExtras(bundle)

            if(callState != CallEnum.Status.RINGING){
                stopForeground(true)
                RingtoneService.getInstance(this).stop()
            }

            startService(intent)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun isRunning(): Boolean {
        // appTasks lists only this app's own tasks. The result is true as soon as one of them has
        // a base activity from this package.
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val appTaskList = activityManager.appTasks
        val tasksWithInfo = appTaskList.filter { it.taskInfo != null }
        val tasksWithBaseActivity = tasksWithInfo.filter { it?.taskInfo?.baseActivity != null }
        tasksWithBaseActivity.forEach { appTask ->
            val compName = appTask?.taskInfo?.baseActivity
            if (compName?.packageName == packageName) {
                return true
            }
        }
        return false
    }

}
