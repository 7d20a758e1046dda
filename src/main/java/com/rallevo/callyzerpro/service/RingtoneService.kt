/*
 * Plays the default ringtone with vibration and stops both on demand, through one instance per
 * process from getInstance. The ringtone and vibrator are resolved once at construction, so stop
 * acts on the same Ringtone and Vibrator that play started.
 */
package com.rallevo.callyzerpro.service

import android.content.Context
import android.media.RingtoneManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log

class RingtoneService(val mContext: Context) {
    companion object : SingletonHolder<RingtoneService, Context>(::RingtoneService)

    val TAG = "RingtoneService defDia"

    /**
     * Looked up once per instance, so a later change of the default ringtone does not reach this
     * object.
     */
    private var ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
    private var ringtone = RingtoneManager.getRingtone(mContext, ringtoneUri)
    private var DELAY: Long = 0
    private val VIBRATE: Long = 1000
    private var START = 0
    private val SLEEP: Long = 1000
    /**
     * Times in milliseconds, alternating off and on: no delay, vibrate 1000, pause 1000.
     */
    private var vibratePattern: LongArray = longArrayOf(DELAY, VIBRATE, SLEEP)
    private val vibrator: Vibrator
    init {
         vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager = mContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
    }

    fun play() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(2000, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                // Repeat index 0 loops the whole pattern, 1 s on and 1 s off, until cancel; on O
                // and above the vibration is instead a single 2000 ms pulse.
                @Suppress("DEPRECATION") vibrator.vibrate(vibratePattern, START)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Looping exists only from P, so on older versions the tone plays through once.
                ringtone.isLooping = true
            }

            ringtone.play()

            Log.d(TAG, "ringtone play: ")
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun stop() {
        try {
            ringtone.stop()
            vibrator.cancel()
            Log.d(TAG, "ringtone stop: ")
        }catch (e:Exception){
            e.printStackTrace()
            // Cancels again here so that vibration still stops when ringtone.stop throws before
            // the first cancel.
            vibrator.cancel()
        }
    }
}
