// Stand-in for the autostarter library (com.judemanutd.autostarter), which is not served here.
// The real one knows the auto-start settings screens of some phone makers' Android builds; this
// machine has no such screens, so none is known: it reports none available and opens nothing.
package com.judemanutd.autostarter

import android.content.Context

class AutoStartPermissionHelper private constructor() {

    /** Whether a maker's auto-start screen is known for this device: none is. */
    fun isAutoStartPermissionAvailable(context: Context, onlyIfSupported: Boolean): Boolean = false

    /** Opens the maker's auto-start screen; returns false as there is none to open. */
    fun getAutoStartPermission(context: Context, open: Boolean, newTask: Boolean): Boolean = false

    companion object {
        private val instance = AutoStartPermissionHelper()

        @JvmStatic
        fun getInstance(): AutoStartPermissionHelper = instance
    }
}
