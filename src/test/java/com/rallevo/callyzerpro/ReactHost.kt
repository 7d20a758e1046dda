/*
 * Stands in for the React Native host in tests. It provides a context that records JS events, a
 * static mock that builds Java-backed maps and arrays, and a lookup that gets a native module the
 * way the app's package creates it.
 */
package com.rallevo.callyzerpro

import android.content.Context
import com.facebook.react.HostPackages
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.events.RCTModernEventEmitter
import org.mockito.MockedStatic
import org.mockito.Mockito

/** The JavaScript host's part in tests: JS events are recorded instead of sent over the bridge. */
class RecordingReactContext(context: Context) : ReactApplicationContext(context) {
    /**
     * Every event from either emitter, in the order sent, stored as event name to payload.
     */
    val events = mutableListOf<Pair<String, Any?>>()

    private val emitter = object : DeviceEventManagerModule.RCTDeviceEventEmitter {
        override fun emit(eventName: String, data: Any?) {
            events.add(eventName to data)
        }
    }

    /** A view's events (receiveEvent(targetTag, eventName, event)), recorded as eventName to event. */
    private val viewEmitter by lazy {
        // The mock's default answer handles every method: only three-argument receiveEvent calls
        // are recorded, and every call returns null.
        Mockito.mock(RCTModernEventEmitter::class.java) { call ->
            if (call.method.name == "receiveEvent" && call.arguments.size == 3) events.add(call.arguments[1] as String to call.arguments[2])
            null
        }
    }

    /**
     * A request for RCTModernEventEmitter gets the view-event mock; any other interface gets the
     * device-event emitter, cast unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
        (if (jsInterface == RCTModernEventEmitter::class.java) viewEmitter else emitter) as T
}

/** RN's Java maps and arrays in place of the native ones, which can't load here; close it after the test. */
/** Answers by name, so stubbing never runs the native versions (which would mark RN's bridge as loaded). */
fun javaOnlyArguments(): MockedStatic<Arguments> = Mockito.mockStatic(Arguments::class.java) { call ->
    when (call.method.name) {
        "createMap" -> JavaOnlyMap()
        "createArray" -> JavaOnlyArray()
        else -> call.callRealMethod()
    }
}

/** The module of type T as React Native gets it: from the app's package that MainApplication's host hands on. */
inline fun <reified T : NativeModule> moduleOf(context: ReactApplicationContext): T {
    // Works only when the application is a ReactApplication; otherwise the cast throws.
    val app = context.applicationContext as ReactApplication
    // single() throws unless exactly one AppPackage is registered and that package creates exactly
    // one module of type T.
    return HostPackages.of(app.reactNativeHost).filterIsInstance<AppPackage>().single()
        .createNativeModules(context).filterIsInstance<T>().single()
}
