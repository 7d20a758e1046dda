package com.rallevo.callyzerpro

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.provider.CallLog.Calls
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

/** Android's call log in the test: a provider for the "call_log" authority over an in-memory table. */
class FakeCallLog : ContentProvider() {
    private val db = SQLiteDatabase.create(null)

    override fun onCreate(): Boolean {
        db.execSQL("CREATE TABLE calls (${Calls._ID} INTEGER PRIMARY KEY, ${Calls.NUMBER} TEXT, ${Calls.CACHED_NAME} TEXT," +
                " ${Calls.TYPE} INTEGER, ${Calls.DATE} INTEGER, ${Calls.DURATION} INTEGER, ${Calls.PHONE_ACCOUNT_ID} TEXT)")
        return true
    }

    fun add(id: Long, number: String, type: Int, date: Long, duration: Long?, name: String = "Ann") = apply {
        db.insert("calls", null, ContentValues().apply {
            put(Calls._ID, id); put(Calls.NUMBER, number); put(Calls.CACHED_NAME, name); put(Calls.TYPE, type)
            put(Calls.DATE, date); put(Calls.DURATION, duration)
        })
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        db.query("calls", projection, selection, args, null, null, sort)

    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        fun install(): FakeCallLog = Robolectric.buildContentProvider(FakeCallLog::class.java).create("call_log").get()
    }
}

/** Grants the permissions (short names) to the app. */
fun grant(vararg names: String) = shadowOf(RuntimeEnvironment.getApplication())
    .grantPermissions(*names.map { "android.permission.$it" }.toTypedArray())

/** Active SIMs with these ICCIDs (slot = position), and the network's country. */
fun sims(vararg iccIds: String) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("in")
    shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(iccIds.mapIndexed { i, icc ->
        SubscriptionInfoBuilder.newBuilder().setId(i + 1).setIccId(icc).setSimSlotIndex(i).setCarrierName("Net$i").buildSubscriptionInfo()
    })
}

/** Runs the main looper (and so the background loaders' and tasks' posts) until the condition holds. */
fun waitFor(what: String, condition: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    error("no $what")
}

/** The activity that this one starts once its work is done. */
fun nextStarted(activity: Activity): android.content.Intent {
    waitFor("${activity.javaClass.simpleName} starting a screen") { shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}
