/*
 * Exercises the notes popup that follows a call: opened when the phone goes idle, saved with a
 * note and a tag, opened from a JS-side log, and fed by a call notification. Each opening path
 * ends in NotesPopupService starting as a foreground service that launches NotesPopup, which
 * runPopupService plays out. The @Before step clears cached helpers and the popup's open flag,
 * turns on the settings the popup needs, and inserts one call that the tests look up by its number
 * and as row 1.
 */
package com.rallevo.callyzerpro

import android.app.Application
import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.CallLog.Calls
import android.service.notification.StatusBarNotification
import android.telephony.TelephonyManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.common.database.RnCallLogStore
import com.facebook.react.bridge.JavaOnlyMap
import com.rallevo.callyzerpro.Constants.CallData
import com.rallevo.callyzerpro.Storage.AsyncStorageHelper
import com.rallevo.callyzerpro.Storage.DBHelper
import com.rallevo.callyzerpro.broadCastReceiver.CallStateReceiver
import com.rallevo.callyzerpro.nativeModule.AppModule
import com.rallevo.callyzerpro.pojo.LastCallDetails
import com.rallevo.callyzerpro.service.CallStateForegroundService
import com.rallevo.callyzerpro.service.NotesPopupService
import com.rallevo.callyzerpro.service.NotificationIdentifierService
import com.reactnativecommunity.asyncstorage.ReactDatabaseSupplier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.doReturn
import org.mockito.Mockito.mock
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotesPopupTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val db = RnCallLogStore.getInstance(app).writableDatabase

    @Before
    fun settingsAndOneCall() {
        // Static singletons survive between Robolectric tests, so they are nulled to make each
        // test build its helpers on that test's fresh database.
        ReflectionHelpers.setStaticField(DBHelper::class.java, "mdbHelper", null)
        ReflectionHelpers.setStaticField(AsyncStorageHelper::class.java, "asyncStorageHelper", null)
        ReactDatabaseSupplier.deleteInstance()
        // Cleared so that a popup left open by an earlier test cannot block this one.
        ReflectionHelpers.setStaticField(NotesPopup::class.java, "isOpened", false)
        AsyncStorageHelper.getInstance(app).setAsyncValue("app_status", "1")
        AsyncStorageHelper.getInstance(app).setAsyncValue("is_notes_dialogue_always_appear", "NOTES_DIALOGUE_ALWAYS_APPEAR")
        ShadowSettings.setCanDrawOverlays(true)
        db.execSQL("INSERT INTO call_history_table (name, phone_number, call_type, duration, date_time, flag) " +
            "VALUES ('Asha', '5550142', 1, 30, '2024-05-01 10:00:00', 0)")
    }

    /**
     * Drains the queue of started services until one targets NotesPopupService, and returns null
     * when none was started; services skipped on the way are discarded.
     */
    private fun popupServiceStarted(): Intent? = generateSequence { shadowOf(app).nextStartedService }
        .firstOrNull { it.component == ComponentName(app, NotesPopupService::class.java) }

    /** Runs NotesPopupService as started; returns its notice's text and the popup it opens. */
    private fun runPopupService(intent: Intent): Pair<CharSequence?, NotesPopup> {
        val service = Robolectric.buildService(NotesPopupService::class.java, intent).create().startCommand(0, 1).get()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ComponentName(app, NotesPopup::class.java), opened.component)
        // The notice text comes from the service's last foreground notification, and the popup is
        // built from the exact intent the service started.
        return shadowOf(shadowOf(service).lastForegroundNotification).contentText to
            Robolectric.buildActivity(NotesPopup::class.java, opened).setup().get()
    }

    @Test
    fun idleAfterACallOpensThePopupForItOnTheListedPlanOnly() {
        TestCallLog.install()
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("us")
        TestCallLog.add(app, "5550142", Calls.INCOMING_TYPE, TestCallLog.millis("2024-05-01 10:00:00"), 30)
        fun idle(): Intent? {
            // Resetting the previous state makes each IDLE broadcast count as a new change rather
            // than a repeat.
            CallStateReceiver.prevCallState = ""
            CallStateReceiver().onReceive(app, Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE))
            // Four seconds of main-looper time let delayed work after the broadcast run before the
            // test looks for the service.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            return popupServiceStarted()
        }
        // With no plan row the popup does not open; after a PREMIUM_PLUS row with an active status
        // and a far-off expiry is stored, the same idle does open it.
        assertNull(idle())

        db.execSQL("INSERT INTO premium_user_table VALUES ('a1', 'PREMIUM_PLUS', ?)",
            arrayOf("{\"status\":\"SUBSCRIPTION_ACTIVE\",\"expiryDate\":\"2099-01-01 00:00:00\"}"))
        val (notice, popup) = runPopupService(idle()!!)
        assertEquals("Add notes for Asha(5550142)", notice)
        assertEquals("Asha" to "5550142", popup.findViewById<TextView>(R.id.tv_name).text.toString() to
            popup.findViewById<TextView>(R.id.tv_number).text.toString())
    }

    @Test
    fun savesTheNoteToTheCallAndTheChosenSuggestedTag() {
        // Call row 1 holds the tag Lead and row 2 holds Client, so the popup for this call first
        // shows Lead as its tag.
        db.execSQL("INSERT INTO tags_table (call_id, call_tag) VALUES (1, 'Lead'), (2, 'Client')")
        NotesPopup.setCallDetails(LastCallDetails("Asha", "5550142", "", 1, 1, "30", "2024-05-01 10:00:00", 1, 0, null))
        val popup = Robolectric.buildActivity(NotesPopup::class.java).setup().get()
        assertEquals("Lead", popup.findViewById<TextView>(R.id.tv_call_tags).text.toString())
        val tags = popup.findViewById<RecyclerView>(R.id.rv_tags)
        // A manual layout makes the RecyclerView create its item views so the first suggestion can
        // be clicked; the later tag list of Lead then Client shows that this suggestion is Client,
        // the tag row 1 lacked.
        tags.layout(0, 0, 1000, 200)
        tags.getChildAt(0).performClick()
        popup.findViewById<EditText>(R.id.et_note).setText("Call back on Monday")
        // Saving writes the note to the call row, adds the chosen tag, asks the popup service to
        // stop through the stop_note_popup action, and finishes the popup.
        popup.findViewById<TextView>(R.id.btn_save).performClick()

        db.rawQuery("SELECT call_note FROM call_history_table WHERE id = 1", null).use {
            it.moveToFirst(); assertEquals("Call back on Monday", it.getString(0))
        }
        assertEquals(listOf("Lead", "Client"), DBHelper.getInstance(app).getTagsFromDb("1"))
        assertEquals("stop_note_popup", shadowOf(app).nextStartedService.action)
        assertTrue(popup.isFinishing)
    }

    @Test
    fun whatsAppLogOpensThePopupOnceAndNotWhileOneIsOpen() {
        // The module comes from the app's own React package, with a context that records events;
        // the log map mirrors a call row and includes a sim_id that is passed through unchanged.
        val module = moduleOf<AppModule>(RecordingReactContext(app))
        val log = JavaOnlyMap.of("name", "Ravi", "phone_number", "5550177", "sim_id", 5359, "call_type", 1,
            "duration", 42, "date_time", "2024-05-01 11:00:00", "id", 7)
        module.openNotePopup(log)
        shadowOf(Looper.getMainLooper()).idle()
        val (notice, popup) = runPopupService(popupServiceStarted()!!)
        assertEquals("Add notes for Ravi(5550177)", notice)
        assertEquals("5550177", popup.findViewById<TextView>(R.id.tv_number).text.toString())

        // A second open while the first popup is still up starts no service.
        module.openNotePopup(log)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(popupServiceStarted())
    }

    @Test
    fun whatsAppOngoingCallNotificationHandsOnTheStateWithTheNumberFoundByName() {
        // The contact row lets the service find the number from the notification title, which
        // holds only a name.
        db.execSQL("INSERT INTO contact_table VALUES ('Asha', '+15550142')")
        val sbn = mock(StatusBarNotification::class.java)
        doReturn("com.whatsapp").`when`(sbn).packageName
        doReturn(Notification.Builder(app, "calls").setContentTitle("Asha").setContentText("Ongoing voice call").build())
            .`when`(sbn).notification
        Robolectric.buildService(NotificationIdentifierService::class.java).create().get().onNotificationPosted(sbn)

        val handed = shadowOf(app).nextStartedService
        assertEquals(ComponentName(app, CallStateForegroundService::class.java), handed.component)
        assertEquals(listOf("Ongoing", "+15550142", "Asha", 5359), listOf(handed.getStringExtra(TelephonyManager.EXTRA_STATE),
            handed.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER), handed.getStringExtra("name"), handed.getIntExtra("sim_id", 0)))
        // video call texts of other WhatsApp languages (Afrikaans, Punjabi, Tamil, Finnish)
        assertEquals(listOf("Incoming", "Ongoing", "Incoming", "Group call"), listOf("Inkomende video-oproep", "ਵੀਡੀਓ ਕਾਲ ਚੱਲ ਰਹੀ ਹੈ",
            "\uD83D\uDCF9 இன்கம்மிங் வீடியோ அழைப்பு", "Ryhmävideopuhelu meneillään").map { CallData.getCallStatus()[it] })
        // Lookups match whole texts only: a string that is just the tail of a listed key maps to
        // null.
        assertNull(CallData.getCallStatus()["Videopuhelu meneillään"])
    }
}
