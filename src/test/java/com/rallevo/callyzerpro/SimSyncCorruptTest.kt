/*
 * Walks the SIM setup and call-sync screens end to end: entering each SIM's number, verifying a
 * SIM by a call, syncing the device call log in full or from a chosen start, fixing stored calls
 * with missing fields, and the job that reads new calls. Each test seeds the call store, the
 * preferences and the device call log, drives the screen by clicks, and then checks the stored
 * calls, the saved preferences and the next activity started. Static fields the screens share are
 * reset before each test so that one test's SIMs or country cannot leak into the next.
 */
package com.rallevo.callyzerpro

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.job.JobParameters
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.CallLog.Calls
import android.telephony.SubscriptionManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import app.core.common.database.CallLogRepository
import app.core.common.model.CallLog
import app.core.common.model.CallLogEntry
import app.core.common.model.SimInfo
import app.core.common.utils.DateFormatter
import app.core.common.utils.PrefsHelper
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.rallevo.callyzerpro.activity.CallSyncOptionSelectionActivity
import com.rallevo.callyzerpro.activity.CorrutCallHistory
import com.rallevo.callyzerpro.activity.GetSimInfoActivity
import com.rallevo.callyzerpro.activity.MainActivity
import com.rallevo.callyzerpro.activity.SimVerificationActivity
import com.rallevo.callyzerpro.activity.SyncCallActivity
import com.rallevo.callyzerpro.activity.WelcomeActivity
import com.rallevo.callyzerpro.services.CorruptCallReadService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentMatchers.anyBoolean
import org.mockito.Mockito
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

@RunWith(RobolectricTestRunner::class)
class SimSyncCorruptTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so every use makes a new PrefsHelper and reads what the screens stored
     * through their own instances.
     */
    private val prefs get() = PrefsHelper(app)
    /**
     * One day in milliseconds: 24 × 3,600,000 = 86,400,000.
     */
    private val day = 24 * 3600_000L

    @Before
    fun clear() {
        MainActivity.subscriptions = null
        WelcomeActivity.countryIso = null
    }

    @Test
    fun simNumberDialogRefusesAnEmptyNumberAndSavesAGoodOne() {
        sims("8991001", "8991002")
        // the SIMs report an empty number, which does not parse
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList((0..1).map {
            // Ids 1 and 2 sit in slots 0 and 1, with ICC ids matching those given to sims.
            SubscriptionInfoBuilder.newBuilder().setId(it + 1).setIccId("899100${it + 1}").setSimSlotIndex(it).setNumber("").buildSubscriptionInfo()
        })
        // The country and the parser live in static fields of WelcomeActivity, and clear() resets
        // the country between tests.
        WelcomeActivity.countryIso = "in"
        WelcomeActivity.phoneNumberUtil = PhoneNumberUtil.getInstance()
        // first launch without the phone-state permission: the list fills once the user grants it
        val controller = Robolectric.buildActivity(GetSimInfoActivity::class.java).setup()
        grant("READ_PHONE_STATE")
        // 153 is the screen's request code for the phone-state permission, and delivering the
        // granted result is what fills the SIM list.
        controller.get().onRequestPermissionsResult(153, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        val screen = controller.get()
        val list = screen.findViewById<ListView>(R.id.lv_simList)
        assertEquals(2, list.adapter.count)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btnNext).visibility)
        list.adapter.getView(0, null, list).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val phone = dialog.findViewById<EditText>(R.id.ed_phone_no)
        dialog.findViewById<EditText>(R.id.ed_country_code).setText("91")

        // With the phone field empty, submit sets an error on that field and stores nothing, so
        // the saved number stays empty.
        dialog.findViewById<Button>(R.id.btnSubmit).performClick()
        assertNotNull(phone.error)
        assertEquals("", prefs.getSimInfo("8991001").number)

        phone.setText("9876543210")
        dialog.findViewById<Button>(R.id.btnSubmit).performClick()
        assertFalse(dialog.isShowing)
        // A valid number closes the dialog and stores both the number and the country code under
        // the first SIM's ICC id.
        assertEquals("9876543210", prefs.getSimInfo("8991001").number)
        assertEquals("91", prefs.getSimInfo("8991001").countryCode)
    }

    @Test
    fun simNumbersInEditModeReturnOk() {
        grant("READ_PHONE_STATE")
        sims("8991001", "8991002")
        prefs.saveSimInfo(SimInfo().apply { number = "9876543210" }, "8991001")
        prefs.saveSimInfo(SimInfo().apply { number = "9876543211" }, "8991002")
        // The screen extra set to true opens the screen in edit mode; with both SIMs already
        // numbered, back returns RESULT_OK and finishes.
        val screen = Robolectric.buildActivity(GetSimInfoActivity::class.java, Intent().putExtra("screen", true)).setup().get()

        screen.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun fullSyncReplacesTheStoredCallsAndOpensMain() {
        grant("READ_CALL_LOG")
        val repository = CallLogRepository.getInstance(app)
        // A stored call with id 99 that the device log lacks; after a full sync only the device's
        // call remains, so the sync replaces the store rather than merging into it.
        repository.saveCallLogs(arrayListOf(CallLog().apply { id = 99; number = "5550199"; callType = "Missed"; duration = "0" }))
        TestCallLog.install()
        // The call is 400 days old, and a full sync still imports it.
        TestCallLog.add(app, "5550100", Calls.INCOMING_TYPE, System.currentTimeMillis() - 400 * day, 30)
        val screen = Robolectric.buildActivity(SyncCallActivity::class.java).setup().get()

        assertEquals(MainActivity::class.java.name, nextStarted(screen).component!!.className)
        assertEquals(listOf("5550100"), repository.getCallLogs().map { it.number })
        assertEquals("1", prefs.savedValue)
    }

    @Test
    fun syncOptionLoadsTheChosenMonthAndALaterAllReplacesEverything() {
        sims("8991001")
        prefs.saveSimInfo(SimInfo().apply { number = "9876543210" }, "8991001")
        // first launch without either permission: one request at a time, the call log's after the phone state's
        val asking = Robolectric.buildActivity(CallSyncOptionSelectionActivity::class.java).setup().get()
        // 1134 is the phone-state request; only after it is granted does the screen ask under 1132
        // for the call log.
        assertEquals(1134, shadowOf(asking).lastRequestedPermission.requestCode)
        grant("READ_PHONE_STATE")
        asking.onRequestPermissionsResult(1134, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(1132, shadowOf(asking).lastRequestedPermission.requestCode)
        // Discards the activities started by the first screen so that nextStarted looks only at
        // the second screen.
        shadowOf(asking).clearNextStartedActivities()
        grant("READ_CALL_LOG")
        val now = System.currentTimeMillis()
        TestCallLog.install()
        TestCallLog.add(app, "5550100", Calls.INCOMING_TYPE, now - 5 * day, 30)
        TestCallLog.add(app, "5550101", Calls.OUTGOING_TYPE, now - 200 * day, 10)
        val screen = Robolectric.buildActivity(CallSyncOptionSelectionActivity::class.java).setup().get()

        // One month keeps the call from 5 days ago and drops the one from 200 days ago, so the
        // store ends with 1 call; the chosen radio id is saved under Radio_Checked.
        screen.findViewById<RadioButton>(R.id.rb1Month).performClick()
        screen.findViewById<Button>(R.id.btnSyncMyCallLogs).performClick()

        assertEquals(MainActivity::class.java.name, nextStarted(screen).component!!.className)
        assertEquals(1, CallLogRepository.getInstance(app).totalCallLogCount)
        assertEquals(R.id.rb1Month, prefs.getInt("Radio_Checked"))
        assertEquals("1", prefs.savedValue)

        val repository = CallLogRepository.getInstance(app)
        // A corrupt call is stored before the second launch so the later All sync can be seen to
        // clear it as well.
        repository.saveCorruptCalls(arrayListOf(CallLogEntry().apply { id = 7; number = "5550199"; callType = "Missed"; duration = "" }))
        val again = Robolectric.buildActivity(CallSyncOptionSelectionActivity::class.java).setup().get()
        // custom date: sync pressed before a date is picked leaves the options usable
        again.findViewById<RadioButton>(R.id.rbCustom).performClick()
        again.findViewById<Button>(R.id.btnSyncMyCallLogs).performClick()
        assertTrue(again.findViewById<RadioButton>(R.id.rbAll).isClickable)
        // a future date, then another option: sync can be pressed again
        again.findViewById<View>(R.id.layout_date).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2100, 0, 1); onClick(this, DialogInterface.BUTTON_POSITIVE) }
        // A picked date in the future leaves sync unclickable until another option is chosen.
        assertFalse(again.findViewById<Button>(R.id.btnSyncMyCallLogs).isClickable)
        again.findViewById<RadioButton>(R.id.rbAll).performClick()
        assertTrue(again.findViewById<Button>(R.id.btnSyncMyCallLogs).isClickable)
        again.findViewById<Button>(R.id.btnSyncMyCallLogs).performClick()

        assertEquals(MainActivity::class.java.name, nextStarted(again).component!!.className)
        // All brings in both device calls, 2 in total, and leaves no corrupt calls.
        assertEquals(2, repository.totalCallLogCount)
        assertEquals(0, repository.corruptCallCount)
    }

    @Test
    fun simVerificationByCallLogReturnsThePickedCallsAccount() {
        // The screen takes its call choices from this static list, and the list is empty once the
        // result has been returned.
        GetSimInfoActivity.callLogList = arrayListOf(CallLogEntry().apply {
            number = "5550100"; name = "Ann"; callType = "Outgoing"; duration = "30"
            dateTime = "2024-05-01 10:00:00"; phoneAccountId = "8991001"
        })
        val screen = Robolectric.buildActivity(SimVerificationActivity::class.java,
            Intent().putExtra("sim_number", "9876543210").putExtra("sim_country_code", "91")).setup().get()

        val options = screen.findViewById<ListView>(R.id.lv_sim_verification_option)
        // verify by a call that no dialer takes: the button comes back in place of the progress wheel
        shadowOf(options).performItemClick(1)
        val callNow = screen.findViewById<View>(R.id.btn_next).findViewById<Button>(R.id.lb_button)
        callNow.performClick()
        assertEquals(View.VISIBLE, callNow.visibility)
        // Back returns from the call option to the option list so that item 0 can be tried.
        screen.findViewById<View>(R.id.btn_back).performClick()

        shadowOf(options).performItemClick(0)
        val calls = screen.findViewById<RecyclerView>(R.id.rv_call_history)
        // The list fills after setup rather than during it, so the test waits for the first holder
        // before clicking it.
        idleUntil { calls.findViewHolderForAdapterPosition(0) != null }
        calls.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val done = screen.findViewById<View>(R.id.btn_done)
        assertEquals(View.VISIBLE, done.visibility)
        done.performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The result carries the picked call's phone account id, which is the ICC id given to that
        // entry.
        assertEquals("8991001", shadowOf(screen).resultIntent.getStringExtra("phone_account_id"))
        assertTrue(GetSimInfoActivity.callLogList.isEmpty())
    }

    @Test
    fun corruptCallIsCompletedAndSynced() {
        val repository = CallLogRepository.getInstance(app)
        // Two corrupt calls: id 7 has an empty duration and id 8 has no call type.
        repository.saveCorruptCalls(arrayListOf(CallLogEntry().apply {
            id = 7; name = "Ann"; number = "5550100"; callType = "Incoming"; duration = ""; dateTime = "2024-05-01 10:00:00"
        }, CallLogEntry().apply { id = 8; name = "Bo"; number = "5550108"; duration = "9"; dateTime = "2024-04-01 10:00:00" }))
        val screen = Robolectric.buildActivity(CorrutCallHistory::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvCallHistory)
        idleUntil { list.findViewHolderForAdapterPosition(0) != null }

        // a call with no call type opens its edit dialog too
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Choosing Outgoing and then Done closes the dialog for the entry that has no call type.
        ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.rbOut).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_done).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Position 0 is id 7; its duration is entered as 2 minutes and 5 seconds and stored as 2 ×
        // 60 + 5 = 125 seconds.
        dialog.findViewById<EditText>(R.id.ed_dm).setText("2")
        dialog.findViewById<EditText>(R.id.ed_ds).setText("5")
        dialog.findViewById<Button>(R.id.btn_done).performClick()
        assertFalse(dialog.isShowing)
        // Sync moves the fixed calls out of the corrupt list, leaving it empty, and opens
        // MainActivity.
        screen.findViewById<Button>(R.id.btn_sync).performClick()

        assertEquals(MainActivity::class.java.name, nextStarted(screen).component!!.className)
        assertEquals(0, repository.corruptCallCount)
        assertEquals("125", repository.getCallsByNumber("5550100").single().duration)
    }

    @Test
    fun corruptCallJobReadsTheCallsSinceTheStoredStart() {
        grant("READ_CALL_LOG")
        val now = System.currentTimeMillis()
        val repository = CallLogRepository.getInstance(app)
        // The stored call is one day old and is also on the device; the device also has one newer
        // call and one call 9 days old.
        repository.saveCallLogs(arrayListOf(CallLog().apply {
            id = 1; number = "5550100"; callType = "Incoming"; duration = "30"
            dateTime = DateFormatter.formatMillis(now - day, DateFormatter.DB_PATTERN)
        }))
        TestCallLog.install()
        TestCallLog.add(app, "5550100", Calls.INCOMING_TYPE, now - day, 30)
        TestCallLog.add(app, "5550101", Calls.OUTGOING_TYPE, now - 1000, 20)
        TestCallLog.add(app, "5550102", Calls.MISSED_TYPE, now - 9 * day, 0)
        // A spy, so that jobFinished can be stubbed out and its call can be awaited and verified.
        val job = Mockito.spy(Robolectric.setupService(CorruptCallReadService::class.java))
        Mockito.doNothing().`when`(job).jobFinished(Mockito.any(), anyBoolean())
        val params = Mockito.mock(JobParameters::class.java)

        job.onStartJob(params)
        // onStartJob returns before its work ends, so the test waits until jobFinished has been
        // called.
        idleUntil { Mockito.mockingDetails(job).invocations.any { it.method.name == "jobFinished" } }

        // false means the job asks not to be rescheduled.
        Mockito.verify(job).jobFinished(params, false)
        // A total of 2 means only the newer call is added; neither the duplicate of the stored
        // call nor the call 9 days old, from before the stored start, is added.
        assertEquals(2, repository.totalCallLogCount)
    }
}
