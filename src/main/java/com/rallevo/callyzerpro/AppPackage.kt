/*
 * React Native calls createNativeModules and createViewManagers with the app's
 * ReactApplicationContext. It registers each returned instance under the name that class reports,
 * so JavaScript can reach the instances as native modules and native components.
 */
package com.rallevo.callyzerpro

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.rallevo.callyzerpro.nativeComponent.ListComponentManager
import com.rallevo.callyzerpro.nativeModule.AppModule
import com.rallevo.callyzerpro.nativeModule.AutoStartModule
import com.rallevo.callyzerpro.nativeModule.DefaultDialerModule
import com.rallevo.callyzerpro.nativeModule.FavoriteContactsModule
import com.rallevo.callyzerpro.nativeModule.GeneratePDFModule
import com.rallevo.callyzerpro.nativeModule.SmsModule

/** The app's own native modules and view manager, handed to React Native by MainApplication. */
class AppPackage : ReactPackage {

    /**
     * Each call builds fresh instances bound to the given context; a module left out of this list
     * cannot be reached from JavaScript.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
        ThemeModule(reactContext),
        SmsModule(reactContext),
        InAppUpdateModule(reactContext),
        AutoStartModule(reactContext),
        FavoriteContactsModule(reactContext),
        GeneratePDFModule(reactContext),
        AppModule(reactContext),
        DefaultDialerModule(reactContext),
    )

    /**
     * ListComponentManager is the only native view exposed.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = listOf(
        ListComponentManager(reactContext),
    )
}
