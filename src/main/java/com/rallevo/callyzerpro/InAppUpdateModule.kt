/*
 * Exposes Google Play in-app updates to JavaScript as a React Native module. checkForUpdate asks
 * Play for update info and starts a flexible update flow when one is allowed. completeUpdate later
 * installs the downloaded update using the manager that checkForUpdate stored, so the check has to
 * run first.
 */
package com.rallevo.callyzerpro

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

class InAppUpdateModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * Only checkForUpdate sets this field, and completeUpdate rejects while it is still null.
     */
    private var appUpdateManager: AppUpdateManager? = null

    override fun getName(): String {
        return "InAppUpdateModule"
    }

    @ReactMethod
    fun checkForUpdate(promise: Promise) {
        val activity = currentActivity
        if (activity == null) {
            promise.reject("ERROR", "Activity is null")
            return
        }

        // Each check replaces the stored manager with a new one, so completeUpdate works with the
        // manager from the latest check.
        appUpdateManager = AppUpdateManagerFactory.create(activity)

        val appUpdateInfoTask = appUpdateManager!!.appUpdateInfo

        // Both conditions must hold. For example, an available update that Play allows only as an
        // immediate update resolves false, the same as having no update.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
            ) {
                try {
                    val updateOptions = AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build()
                    appUpdateManager!!.startUpdateFlow(appUpdateInfo, activity, updateOptions)
                    // true only means the flexible flow was started, not that the download
                    // finished.
                    promise.resolve(true) // Started successfully
                } catch (e: Exception) {
                    promise.reject("ERROR", "Failed to start update: ${e.message}")
                }
            } else {
                promise.resolve(false) // No update available
            }
        }.addOnFailureListener { exception ->
            promise.reject("ERROR", exception.message)
        }
    }

    @ReactMethod
    fun completeUpdate(promise: Promise) {
        // When a manager exists, the listener chain yields a non-null task, so the elvis branch
        // runs only when no check has created a manager yet.
        appUpdateManager?.completeUpdate()?.addOnSuccessListener {
            promise.resolve("Update applied successfully")
        }?.addOnFailureListener { exception ->
            promise.reject("ERROR", exception.message)
        } ?: promise.reject("ERROR", "AppUpdateManager is null")
    }
}
