/*
 * Static helpers callable from Java: an empty-text check, and a test of whether an activity of
 * this app sits in one of its tasks.
 */
package com.rallevo.callyzerpro.utility

import android.app.ActivityManager
import android.content.Context

object CommonUtility {

    /** True for null and for "". */
    @JvmStatic
    fun isEmpty(value: String?): Boolean = value.isNullOrEmpty()

    /** True when one of this app's tasks has the activity named className at its base or on top. */
    @JvmStatic
    fun isActivityRunning(context: Context, className: String?): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Activities between a task's base and its top are not seen.
        return activityManager.appTasks.any {
            val taskInfo = it.taskInfo
            taskInfo?.baseActivity?.className == className || taskInfo?.topActivity?.className == className
        }
    }
}
