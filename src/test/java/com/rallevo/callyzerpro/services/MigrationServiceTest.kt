/*
 * Runs MigrationService end to end. Calls saved in CallLogRepository, tagged with their SIM's
 * ICCID, are copied into the React Native store once migration_status is 1. The test starts the
 * service and waits on the main looper until the status reaches 4. It then checks the store's
 * count and the last row that DBHelper reports. The SIM, its saved number and the calls must all
 * exist before the service starts.
 */
package com.rallevo.callyzerpro.services

import android.Manifest
import android.telephony.SubscriptionManager
import app.core.common.database.CallLogRepository
import app.core.common.database.RnCallLogStore
import app.core.common.model.CallLogEntry
import app.core.common.model.SimInfo
import app.core.common.utils.AppPreferences
import com.rallevo.callyzerpro.Storage.DBHelper
import com.rallevo.callyzerpro.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

@RunWith(RobolectricTestRunner::class)
class MigrationServiceTest {

    /** A call as CallLogLoader stores it: the SIM record found by the call's phone account id. */
    private fun call(id: Long, number: String, type: String, dateTime: String) = CallLogEntry().apply {
        // Duration is fixed at 30 s. phoneAccountId matches the ICCID of the SIM installed below,
        // and rawSimNumber and countryCode match the SimInfo saved for it.
        this.id = id; this.number = number; callType = type; duration = "30"; this.dateTime = dateTime
        phoneAccountId = "8991"; rawSimNumber = "5550100000"; countryCode = "1"
    }

    @Test
    fun migrationCopiesTheCallsWithTheirSimIntoTheReactNativeStore() {
        val app = RuntimeEnvironment.getApplication()
        // READ_PHONE_STATE is granted so that active subscriptions can be read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(1).setIccId("8991").setSimSlotIndex(0).buildSubscriptionInfo())
        val preferences = AppPreferences.getInstance(app)
        preferences.saveSimInfo(SimInfo().apply { number = "5550100000"; countryCode = "1" }, "8991")
        // Two calls a day apart. The second, outgoing one is the later, and it is the row that
        // getLastCallDetails returns.
        CallLogRepository.getInstance(app, false).saveCallLogs(arrayListOf(
            call(1, "+15550100001", "Incoming", "2026-12-01 10:00:00"), call(2, "+15550100002", "Outgoing", "2026-12-02 09:00:00")))
        // The service must take the status from 1 to 4; the test waits on that value below.
        preferences.putInt("migration_status", 1)

        // startCommand passes flags 0 and start id 1.
        Robolectric.buildService(MigrationService::class.java).create().startCommand(0, 1)

        // idleUntil gives the service ten seconds to reach status 4 while its background work
        // posts to the main looper.
        idleUntil { preferences.getInt("migration_status") == 4 }
        assertEquals(2, RnCallLogStore.getInstance(app).rnCallLogCount)
        val last = DBHelper(app).getLastCallDetails(null)!!.single()
        // The stored row keeps the called number and takes the SIM number from the saved SimInfo.
        // It stores Outgoing as type 2 and carries flag 1.
        assertEquals(listOf("+15550100002", "5550100000", 2, "2026-12-02 09:00:00", 1),
            listOf(last.phoneNumber, last.simNumber, last.callType, last.dateTime, last.flag))
        // isPlusFeatureActive must still be false after the migration.
        assertFalse(DBHelper(app).isPlusFeatureActive)
    }
}
