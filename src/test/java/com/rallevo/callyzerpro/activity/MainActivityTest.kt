/*
 * Exercises MainActivity's drawer navigation and its screens against five seeded calls from three
 * numbers and two contacts, placed before every test. Helpers open a drawer item, read the
 * fragment in content_frame, click list rows and render each row as "text1: text2". Each helper
 * idles the main looper so that fragment transactions and posted work finish before any assertion.
 * Activities that a screen starts are launched from the started intent through launch(), and end()
 * tears every controller down after the test.
 */
package com.rallevo.callyzerpro.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.core.common.database.CallLogRepository
import app.core.common.fragment.*
import app.core.common.model.CallLogEntry
import app.core.common.model.Contact
import app.core.common.utils.PrefsHelper
import com.google.android.material.navigation.NavigationView
import com.rallevo.callyzerpro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Every call is stamped at 10:00 on its day, and the duration is stored as text. For example,
     * 111's 60, 30 and 10 seconds add up to 100 s, shown as 1m 40s.
     */
    private fun call(number: String, name: String, type: String, duration: Int, date: String, id: Long) = CallLogEntry().apply {
        setId(id); setNumber(number); setName(name); setCallType(type); setDuration("$duration"); setDateTime("$date 10:00:00")
    }

    @Before
    fun place() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
        // Number 111 has two incoming calls (60 s and 10 s) and one outgoing call (30 s). 222 has
        // one missed call, and 333 has one outgoing call of 0 s. Every count and total asserted
        // below derives from these five calls.
        CallLogRepository.getInstance(app).saveCallLogs(arrayListOf(
            call("111", "Ann", "Incoming", 60, "2024-01-01", 1), call("111", "Ann", "Outgoing", 30, "2024-01-02", 2),
            call("111", "Ann", "Incoming", 10, "2024-01-03", 3), call("222", "Bob", "Missed", 0, "2024-01-04", 4),
            call("333", "Cid", "Outgoing", 0, "2024-01-05", 5)))
        // contacts is shared through the WelcomeActivity class, so it is cleared before refilling
        // to keep earlier tests' contacts out.
        WelcomeActivity.contacts.clear()
        WelcomeActivity.contacts.addAll(listOf(Contact().apply { name = "Ann"; number = "111" },
            Contact().apply { name = "Bob"; number = "222" }))
    }

    private val started = mutableListOf<ActivityController<*>>()

    /** Ended after each test, so no screen of it stays among AppCompat's active ones for later tests. */
    @After
    fun end() = started.forEach { it.pause().stop().destroy() }

    /**
     * setup() takes the activity through create, start and resume. Keeping the controller lets
     * end() take it down again.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent) =
        Robolectric.buildActivity(type, intent).setup().also { started.add(it) }

    /**
     * Idles once after launch so the fragment chosen at start is attached before top() reads it.
     */
    private fun main(intent: Intent = Intent(app, MainActivity::class.java)) =
        launch(MainActivity::class.java, intent).get().also { idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun MainActivity.open(item: Int) {
        // performIdentifierAction runs the navigation menu's selection handling as a tap on the
        // item would.
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0); idle()
    }

    /**
     * The !! fails the test at once if content_frame holds no fragment.
     */
    private fun MainActivity.top() = supportFragmentManager.findFragmentById(R.id.content_frame)!!

    private fun ListView.click(position: Int) {
        // The clicked row view is built fresh by the adapter, and the listener receives this
        // position with an id of 0.
        performItemClick(adapter.getView(position, null, this), position, 0); idle()
    }

    private fun MainActivity.list() = top().requireView().findViewById<ListView>(R.id.lv_list)

    /** The two lines of each row of the screen's list. */
    private fun MainActivity.rows(): List<String> = list().let { list ->
        (0 until list.adapter.count).map { list.adapter.getView(it, null, list).let { v ->
            v.findViewById<TextView>(android.R.id.text1).text.toString() + ": " + v.findViewById<TextView>(android.R.id.text2).text } }
    }

    @Test
    fun homeShowsTheCallsAndACallOpensItsNumbersHistoryAndDetails() {
        val main = main()
        val list = main.top().requireView().findViewById<RecyclerView>(R.id.rv_calls)
        // Five rows, one per call. Row 0 is 333, whose call is the latest, so the list runs newest
        // first.
        assertEquals(5, list.adapter!!.itemCount)
        // Measuring and laying out at 1000 by 2000 makes the RecyclerView create view holders;
        // without it findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("333", first.findViewById<TextView>(R.id.tvNumber).text)
        // Newest first, row 2 is 111's latest call, so the history that opens lists all three of
        // 111's calls.
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.card_view).performClick(); idle()
        assertTrue(main.top() is CallHistoryFragment)
        val history = main.top().requireView().findViewById<RecyclerView>(R.id.rv_calls)
        assertEquals(3, history.adapter!!.itemCount)
        history.measure(0, 0); history.layout(0, 0, 1000, 2000)
        history.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.card_view).performClick()
        // The details screen is launched from the intent that the history started, and its
        // incoming list holds 111's two incoming calls.
        val details = launch(IndividualCallDetailsActivity::class.java, shadowOf(main).nextStartedActivity).get()
        assertEquals(2, details.findViewById<ListView>(R.id.lvIndividualIncomingList).adapter.count)
    }

    @Test
    fun dashboardSumsTheCallsByType() {
        val main = main().apply { open(R.id.nav_dashboard) }
        // Incoming is 60 + 10 = 70 s, shown as 1m 10s, and outgoing is 30 + 0 s. Missed is 0 s,
        // and no rejected calls are seeded. All five calls total 100 s, shown as 1m 40s.
        assertEquals(listOf("Incoming: 2 calls, 1m 10s", "Outgoing: 2 calls, 30s", "Missed: 1 calls, 0s",
            "Rejected: 0 calls, 0s", "Total: 5 calls, 1m 40s"), main.rows())
    }

    @Test
    fun backFromATopLevelScreenGoesHomeAndFromHomeToTheExitDialog() {
        val main = main().apply { open(R.id.nav_Report) }
        // Back from Report first returns to HomeFragment. Only a second back on home shows the
        // exit dialog, and its No button leaves the activity running.
        main.onBackPressed(); idle()
        assertTrue(main.top() is HomeFragment)
        main.onBackPressed(); idle()
        val exit = ShadowDialog.getLatestDialog()
        assertTrue(exit.isShowing && exit.findViewById<View>(R.id.btnExitYes) != null)
        exit.findViewById<View>(R.id.btnExitNo).performClick()
    }

    @Test
    fun languagePickedReturnsToTheSettingsScreen() {
        val main = main().apply { open(R.id.nav_setting) }
        main.top().requireView().findViewById<View>(R.id.menu_language).performClick()
        val controller = launch(LocalizationChangeActivity::class.java, shadowOf(main).nextStartedActivity)
        // Row 1 stores language 2. controller.get() is read again afterwards, so the test works
        // with whatever instance the controller then holds.
        controller.get().findViewById<ListView>(R.id.lv_local_config).click(1)
        assertEquals(2, PrefsHelper(app).language)
        val recreated = controller.get().apply { onBackPressed() }
        // The intent started on back carries langChanged true. It is launched as a new
        // MainActivity to check that the app reopens on settings.
        val back = shadowOf(recreated).nextStartedActivity
        assertTrue(back.getBooleanExtra("langChanged", false))
        val settings = main(back)
        assertTrue(settings.top() is SettingsFragment)
        assertTrue(settings.findViewById<NavigationView>(R.id.nav_view).menu.getItem(9).isChecked)
        // the screens now show the Russian texts
        val russian = app.createConfigurationContext(Configuration(app.resources.configuration).apply { setLocale(Locale("ru")) })
            .getString(R.string.setting)
        // The two texts must differ, or the title check below would pass without any change of
        // language.
        assertNotEquals(app.getString(R.string.setting), russian)
        assertEquals(russian, settings.findViewById<NavigationView>(R.id.nav_view).menu.getItem(9).title.toString())
    }

    @Test
    fun theDefaultScreenChosenOpensAtTheNextStart() {
        val main = main().apply { open(R.id.nav_setting) }
        main.top().requireView().findViewById<View>(R.id.menu_default_screen).performClick()
        val screen = launch(SetDefaultScreenActivity::class.java, shadowOf(main).nextStartedActivity).get()
        // Row 1 stores 1002 under default_screen. The next MainActivity then opens
        // DashboardFragment with menu item 1 checked.
        screen.findViewById<ListView>(R.id.screen_config_list).click(1)
        assertEquals(1002, PrefsHelper(app).getInt("default_screen"))
        val next = main()
        assertTrue(next.top() is DashboardFragment)
        assertTrue(next.findViewById<NavigationView>(R.id.nav_view).menu.getItem(1).isChecked)
    }

    @Test
    fun contactsListTheContactsAndAContactOpensItsHistory() {
        val main = main().apply { open(R.id.nav_Contact) }
        // Rows come out as name: number, in the order of WelcomeActivity.contacts.
        assertEquals(listOf("Ann: 111", "Bob: 222"), main.rows())
        main.list().click(0)
        val detail = launch(ContactDetail::class.java, shadowOf(main).nextStartedActivity).get()
        // The detail for row 0, number 111, lists its three calls and counts two of them as
        // incoming.
        assertEquals(3, detail.findViewById<ListView>(R.id.lvContactHistoryDisplay).adapter.count)
        assertEquals("2", detail.findViewById<TextView>(R.id.tvtotalIncoming).text.toString())
    }

    @Test
    fun compareShowsTwoContactsSideBySide() {
        val main = main().apply { open(R.id.nav_Compare) }
        // Clicking rows 0 and 1 picks 111 and 222. Row 2 of the comparison is the missed line: 0
        // calls for 111 and 1 call for 222.
        main.list().click(0); main.list().click(1)
        assertEquals("Missed: 0 calls, 0s / 1 calls, 0s", main.rows()[2])
    }

    @Test
    fun mostFrequentCallsRanksNumbersByCount() {
        val main = main().apply { open(R.id.nav_Most_Frequent_Calls) }
        // 111 ranks first with 3 calls totalling 60 + 30 + 10 = 100 s.
        assertEquals("Ann 111: 3 calls, 1m 40s", main.rows()[0])
    }

    @Test
    fun contactReportShowsTheChosenContactsFigures() {
        val main = main().apply { open(R.id.nav_Specific_Contact) }
        // Row 0 picks 111. Rows 0 and 4 of its report are its incoming line (70 s) and its total
        // line (100 s).
        main.list().click(0)
        assertEquals("Incoming: 2 calls, 1m 10s", main.rows()[0])
        assertEquals("Total: 3 calls, 1m 40s", main.rows()[4])
    }

    @Test
    fun neverAttendedAndNeverReceivedListTheirNumbers() {
        val main = main().apply { open(R.id.nav_never_attend) }
        // Never attended shows only 222, whose single call is missed. Never received shows only
        // 333, whose single call is outgoing with 0 s.
        assertEquals(listOf("Bob 222: 1 calls"), main.rows())
        main.open(R.id.nav_never_received)
        assertEquals(listOf("Cid 333: 1 calls"), main.rows())
    }

    @Test
    fun reportExportsTheCallsToAFileAndOpensIt() {
        val main = main().apply { open(R.id.nav_Report) }
        main.top().requireView().findViewById<View>(R.id.btn_action).performClick()
        val lines = java.io.File(app.filesDir, "reports/calls_report.csv").readLines()
        assertEquals(6, lines.size)
        // Every field is quoted except the duration, and the time is written in 12-hour form.
        assertEquals("\"2024-01-05\",\"10:00 AM\",\"Cid\",\"333\",\"Outgoing\",0", lines[1])
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).nextStartedActivity.action)
    }

    @Test
    fun permissionRequestAsksForWhatIsMissing() {
        val main = main().apply { open(R.id.nav_setting) }
        // denied after MainActivity's own check on resume, which would leave a Dexter request open
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE)
        main.top().requireView().findViewById<View>(R.id.menu_permissions).performClick(); idle()
        // CALL_PHONE is the only permission missing, so there is one row, giving its short name
        // and its full name.
        assertEquals(listOf("CALL_PHONE: android.permission.CALL_PHONE"), main.rows())
        main.top().requireView().findViewById<View>(R.id.btn_action).performClick()
        // The result below is passed with the same request code, 1230, after the shadow grants the
        // permission, and the list must then be empty.
        assertEquals(1230, shadowOf(main).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // 0 is PackageManager.PERMISSION_GRANTED.
        main.onRequestPermissionsResult(1230, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(0))
        assertEquals(listOf<String>(), main.rows())
    }

    @Test
    fun openingTheDrawerShowsTheNeverAttendedBadgeWhileItsFlagIsSet() {
        PrefsHelper(app).putBoolean("NEVER_ATTENDED_CALLS_SHOW", true)
        val main = main()
        // Opened without animation, so the badge can be read right after the call.
        main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        val badge = main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_never_attend).actionView as ImageView
        assertTrue(badge.drawable != null)
    }

    @Test
    fun theRateDialogShowsOnTheTenthStart() {
        // With rating display on and the interval at 9, this start shows the rate dialog and
        // resets the interval to 0.
        PrefsHelper(app).apply { putInt("App_Version", 26); putBoolean("Rate_Display", true); putInt("Rating_view_display_interval", 9) }
        main()
        assertEquals(app.getString(R.string.rate_app_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertEquals(0, PrefsHelper(app).getInt("Rating_view_display_interval"))
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
    }
}
