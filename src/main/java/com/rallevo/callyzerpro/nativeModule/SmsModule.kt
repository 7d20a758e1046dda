/*
 * Exposes a React Native bridge method that sends a text message through the default SMS manager
 * and reports the outcome to JavaScript. The promise is resolved on both paths and never rejected,
 * so callers must read the "success" flag in the returned map, with "error" holding the exception
 * text on failure.
 */
package com.rallevo.callyzerpro.nativeModule

import android.telephony.SmsManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap

class SmsModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
        /**
         * JavaScript looks this module up by the string returned here.
         */
        override fun getName() = "SmsModule"

        @ReactMethod
        fun sendSms(
            phoneNumber: String,
            message: String,
            promise: Promise,
        ){
            val resultMap = Arguments.createMap()
            try{
                val smsManager = SmsManager.getDefault()
                // No sent or delivery intents are passed, so success only means the request was
                // handed over without throwing. A message longer than one SMS goes out in parts.
                smsManager.sendMultipartTextMessage(
                    phoneNumber,
                    null,
                    smsManager.divideMessage(message),
                    null,
                    null
                )
                resultMap.putBoolean("success", true)
                resultMap.putString("message", "SMS sent successfully")
                promise.resolve(resultMap)
            }catch(e: Exception){
                resultMap.putBoolean("success", false)
                resultMap.putString("message", "SMS sending failed")
                resultMap.putString("error", e.message)
                promise.resolve(resultMap)
            }
        }
}
