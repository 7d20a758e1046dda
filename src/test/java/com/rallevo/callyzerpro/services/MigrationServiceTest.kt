package com.rallevo.callyzerpro.services

import android.Manifest
import android.telephony.SubscriptionManager
import app.core.common.database.CallLogRepository
import app.core.common.model.CallLog
import app.core.common.model.SimInfo
import app.core.common.utils.AppPreferences
import com.rallevo.callyzerpro.Storage.DBHelper
import com.rallevo.callyzerpro.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

@RunWith(RobolectricTestRunner::class)
class MigrationServiceTest {

    @Test
    fun migrationCopiesTheCallsIntoTheReactNativeStore() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(1).setIccId("8991").setSimSlotIndex(0).buildSubscriptionInfo())
        val preferences = AppPreferences.getInstance(app)
        preferences.saveSimInfo(SimInfo().apply { number = "5550100000"; countryCode = "1" }, "8991")
        CallLogRepository.getInstance(app, false).saveCallLogs(arrayListOf(
            CallLog().apply { number = "+15550100001"; callType = "Incoming"; duration = "30"; dateTime = "2026-12-01 10:00:00" },
            CallLog().apply { number = "+15550100002"; callType = "Outgoing"; duration = "42"; dateTime = "2026-12-02 09:00:00" }))
        preferences.putInt("migration_status", 1)

        Robolectric.buildService(MigrationService::class.java).create().startCommand(0, 1)

        idleUntil { preferences.getInt("migration_status") == 4 }
        val last = DBHelper(app).getLastCallDetails(null)!!.single()
        assertEquals("+15550100002", last.phoneNumber)
        assertEquals("2026-12-02 09:00:00", last.dateTime)
    }
}
