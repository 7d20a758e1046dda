/*
 * Sets up device state before an activity starts and reads what the activity starts next. grant
 * adds runtime permissions by their short names, and sims installs active SIMs with a fixed
 * network country. nextStarted waits on the main looper until a started activity appears.
 */
package com.rallevo.callyzerpro

import android.app.Activity
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

/** Grants the permissions (short names) to the app. */
fun grant(vararg names: String) = shadowOf(RuntimeEnvironment.getApplication())
    .grantPermissions(*names.map { "android.permission.$it" }.toTypedArray())

/** Active SIMs with these ICCIDs (slot = position), and the network's country. */
fun sims(vararg iccIds: String) {
    val app = RuntimeEnvironment.getApplication()
    // The network country is always "in", whatever SIMs are passed.
    shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("in")
    // Subscription ids start at 1 while slots start at 0. For example, sims("a", "b") gives id 1
    // in slot 0 with carrier Net0, and id 2 in slot 1 with carrier Net1.
    shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(iccIds.mapIndexed { i, icc ->
        SubscriptionInfoBuilder.newBuilder().setId(i + 1).setIccId(icc).setSimSlotIndex(i).setCarrierName("Net$i").buildSubscriptionInfo()
    })
}

/** The activity that this one starts once its work is done. */
fun nextStarted(activity: Activity): android.content.Intent {
    // peek leaves the intent queued, so the nextStartedActivity that follows takes it off and
    // returns it. idleUntil throws after ten seconds if nothing is started.
    idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}
