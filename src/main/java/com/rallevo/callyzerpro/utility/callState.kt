package com.rallevo.callyzerpro.utility

import android.telecom.Call
import com.rallevo.callyzerpro.service.CallManager

/** This call's state, mapped as CallManager.getCallState maps it. */
fun Call.callState(): CallEnum = CallEnum(CallManager.INSTANCE.getCallState(this))
