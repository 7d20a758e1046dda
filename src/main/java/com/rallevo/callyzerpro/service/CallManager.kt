/*
 * Keeps the one app-wide record of the current telecom call and the calls taking part, and turns
 * user actions (answer, reject, hang up, hold, merge, DTMF) into android.telecom.Call requests.
 * Callers reach it only through INSTANCE, since the constructor is private. Status changes go into
 * a BehaviorSubject handed out by updates(); addCall and updateCall feed it, while
 * updateCall(null) and initCallState swap in a new subject, so earlier subscribers stop getting
 * values. getActiveCallList builds one bundle per live call, looking up contact names through
 * CallService.instance, and refills callList as it goes. Most methods catch and log exceptions
 * instead of passing them on.
 */
package com.rallevo.callyzerpro.service

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.telecom.Call
import android.telecom.VideoProfile
import android.util.Log
import com.rallevo.callyzerpro.utility.CallEnum
import com.rallevo.callyzerpro.utility.callState
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

class CallManager private constructor() {
    private val TAG = "CallManager"
    /**
     * The call that answer, reject, hold, DTMF and merge act on; null means no call, as
     * isCallActive reports.
     */
    var call: Call? = null
    /**
     * Iterated by rejectCall, singleDisconnect, getActiveCallList and getDuration; replaced
     * wholesale by updateCall and mergeCalls.
     */
    var activeCalls: MutableList<Call> = mutableListOf()
    /**
     * Flipped by each toggleHold that does not throw; it is never read back from the call itself.
     */
    var isOnHold: Boolean = false
    var state: BehaviorSubject<CallEnum> = BehaviorSubject.create()
    /**
     * Holds a connect timestamp in milliseconds once getDuration finds a non-zero one; this class
     * never resets it afterwards.
     */
    var callDuration: Long = 0

    /**
     * The JvmName is needed because the `state` property already generates a JVM getState(); with
     * no emitted value this returns the string "null".
     */
    @JvmName("getStateName")
    fun getState(): String = state.value?.status.toString()

    /**
     * For a tel: handle the scheme-specific part is the number; with no call this yields the
     * string "null".
     */
    fun getNumber() = call?.details?.handle?.schemeSpecificPart.toString()

    fun updates(): Observable<CallEnum> = state

    fun isCallActive(): Boolean = call != null

    fun initCallState() {
        state = BehaviorSubject.create()
    }

    /**
     * Emits the status of the call being replaced, not of newCall, so after addCall(a) then
     * addCall(b) subscribers have seen only a's status.
     */
    fun addCall(newCall: Call?) {
        try {
            if (call != null) {
                state.onNext(call!!.callState())
            }
            call = newCall
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Replaces the current call and the active call list; a null call resets the state subject.
    fun updateCall(call: Call?, callList: List<Call>) {
        this.call = call
        if (call == null) {
            state = BehaviorSubject.create()
        } else {
            state.onNext(call.callState())
        }
        // The caller's list object is kept, not copied, so later changes made through either
        // reference are seen by both.
        activeCalls = callList as MutableList<Call>
    }

    fun acceptCall() {
        try {
            call?.answer(VideoProfile.STATE_AUDIO_ONLY)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun rejectCall() {
        try {
            // Decided by the last emitted status, not the live call state, so a ringing call that
            // was never emitted goes down the disconnect branch.
            if (state.value?.status == CallEnum.Status.RINGING) {
                // ONLY REJECT INCOMING CALL
                call?.reject(false, "Rejected")
            } else {
                // DISCONNECT CALL(S)
                for (current in activeCalls) {
                    current.disconnect()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun singleDisconnect(number: String) {
        try {
            Log.d(TAG, "singleDisconnect: $number")
            for (current in activeCalls) {
                Log.d(TAG, "singleDisconnect: $current")
                // Exact string match against the handle, so "+1 555" and "1555" do not match;
                // every matching call is disconnected, not just the first.
                if (number == current.details?.handle?.schemeSpecificPart) {
                    current.disconnect()
                    Log.d(TAG, "singleDisconnect: success")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun mergeCalls() {
        try {
            if (call != null) {
                // activeCalls is rebuilt as the current call plus each conferenceable call that is
                // HOLDING, each of which is conferenced with the current call; other calls drop
                // out of the list.
                activeCalls = mutableListOf()
                activeCalls.add(call!!)

                // The `!!` throws when conferenceableCalls is null, which the catch below absorbs.
                for (i in call?.conferenceableCalls?.indices!!) {
                    val conferenceableCall = this.call?.conferenceableCalls!![i]
                    val status = conferenceableCall.callState().status
                    if (status == CallEnum.Status.HOLDING) {
                        this.activeCalls.add(conferenceableCall)
                        this.call?.conference(conferenceableCall)
                    }
                }
            }
            Log.d(TAG, "mergeCalls: mergeSuccess")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun toggleHold(): Boolean {
        var isHolding = true
        try {
            Log.d(TAG, "toggleHold: holding call : $call")
            // On API 31 and up the state is read from details, since Call.getState is deprecated
            // there.
            val state = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                call?.details?.state
            } else {
                call?.state
            }
            // Returns the requested hold state: true after asking to hold, false after asking to
            // unhold. With no call, `call!!` throws and the catch re-reads the state, giving
            // false.
            if (state != null && state == Call.STATE_HOLDING) {
                call!!.unhold()
                isHolding = false
            } else {
                call!!.hold()
                isHolding = true
            }
            isOnHold = !isOnHold
        } catch (e: Exception) {
            Log.d(TAG, "holdUnhold: catch")
            e.printStackTrace()
            isHolding = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                call?.details?.state == Call.STATE_HOLDING
            } else {
                call?.state == Call.STATE_HOLDING
            }
        }
        return isHolding
    }

    fun getActiveCallList(): ArrayList<Bundle> {
        var list: ArrayList<Bundle> = arrayListOf()
        var seenNumbers = arrayListOf<String>()
        // callList is cleared and refilled in step with the returned bundles, so index i in both
        // refers to the same call.
        callList.clear()

        try {
            for (current in activeCalls) {
                val number = current.details?.handle?.schemeSpecificPart
                Log.d(TAG, "getActiveCallList number, info : $number, $current")
                // Skips disconnected calls, calls with no number, and repeat numbers; two calls to
                // one number give one bundle.
                if (current.callState().status != CallEnum.Status.DISCONNECTED && number != null && !seenNumbers.contains(number)) {
                    // The name is "" when the service instance is null and "Unknown" when the
                    // contacts lookup finds no row.
                    seenNumbers.add(number)

                    /* Getting Info */
                    val name = if (CallService.instance == null)
                        ""
                    else
                        getName(CallService.instance!!, number) ?: ""

                    val state = getCallState(current).toString()

                    val callInfo = Bundle()
                    callInfo.putString("callState", state)
                    // Every bundle gets the same value from getDuration, taken from the first
                    // active call, not from the call in hand.
                    callInfo.putLong("duration", getDuration())
                    callInfo.putString("number", number)
                    callInfo.putString("name", name)

                    list.add(callInfo)
                    callList.add(current)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return list
    }

    var callList: MutableList<Call> = mutableListOf()

    /**
     * Returns true only when a call exists and the request did not throw; the tone keeps playing
     * until stopDtmfTone is called.
     */
    fun playDtmfTone(dtmfTone: Char): Boolean {
        try {
            if (call != null) {
                call?.playDtmfTone(dtmfTone)  // ✅ Play DTMF tone
                Log.d(TAG, "playDtmfTone: Playing tone $dtmfTone")
                return true
            } else {
                Log.e(TAG, "playDtmfTone: No active call to play tone.")
            }
        } catch (e: Exception) {
            Log.e(TAG, "playDtmfTone: Exception while playing DTMF tone", e)
        }
        return false
    }

    fun stopDtmfTone() {
        try {
            if (call != null) {
                call?.stopDtmfTone()  // ✅ Stop playing the tone
                Log.d(TAG, "stopDtmfTone: Stopped DTMF tone.")
            } else {
                Log.e(TAG, "stopDtmfTone: No active call to stop tone.")
            }
        } catch (e: Exception) {
            Log.e(TAG, "stopDtmfTone: Exception while stopping DTMF tone", e)
        }
    }

    /**
     * currentNumber is preferred; only when it is null does the lookup use the current call's
     * number. The first matching contact's display name is returned, else "Unknown".
     */
    fun getName(context: Context, currentNumber: String?): String? {
        var name: String? = "Unknown"
        try {
            val number = call?.details?.handle?.schemeSpecificPart
            val encodedNumber = Uri.encode(number)
            val phoneNumberUri = Uri.withAppendedPath(
                ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                if (currentNumber != null) Uri.encode(currentNumber) else encodedNumber
            )
            val projection = arrayOf(ContactsContract.Data.DISPLAY_NAME)
            val cursor: Cursor? =
                context.contentResolver.query(phoneNumberUri, projection, null, null, null)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0)
                }
                cursor.close()
            }
        } catch (e: Exception) {
            Log.d(TAG, "getName: catch")
            e.printStackTrace()
        }
        return name
    }

    /**
     * A null argument falls back to the current call; with no call, or a state outside the seven
     * mapped ones, the result is UNKNOWN.
     */
    fun getCallState(mCall: Call?): CallEnum.Status {
        try {
            val call = mCall ?: call
            call?.let {
                val state = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    call.details?.state
                } else {
                    call.state
                }
                return when (state) {
                    Call.STATE_DIALING -> CallEnum.Status.DIALING
                    Call.STATE_RINGING -> CallEnum.Status.RINGING
                    Call.STATE_HOLDING -> CallEnum.Status.HOLDING
                    Call.STATE_ACTIVE -> CallEnum.Status.ACTIVE
                    Call.STATE_DISCONNECTED -> CallEnum.Status.DISCONNECTED
                    Call.STATE_CONNECTING -> CallEnum.Status.CONNECTING
                    Call.STATE_DISCONNECTING -> CallEnum.Status.DISCONNECTING
                    else -> CallEnum.Status.UNKNOWN
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return CallEnum.Status.UNKNOWN
    }

    fun getDuration(): Long {
        try {
            // Sticky once non-zero: connectTimeMillis is 0 before the first call connects, so it
            // is re-read on each call until it becomes, say, 5000, after which 5000 is returned
            // even when activeCalls changes.
            callDuration = if (callDuration > 0) {
                callDuration
            } else {
                if (activeCalls.size > 0) {
                    activeCalls[0].details.connectTimeMillis
                } else {
                    ZERO_INACTIVE_CALL
                }
            }
        } catch (error: Exception) {
            error.printStackTrace()
        }
        return callDuration
    }

    companion object {
        private const val ZERO_INACTIVE_CALL: Long = 0

        /**
         * Built on first access; Kotlin's default lazy mode is synchronized, so concurrent first
         * accesses share one instance.
         */
        val INSTANCE: CallManager by lazy { CallManager() }
    }
}
