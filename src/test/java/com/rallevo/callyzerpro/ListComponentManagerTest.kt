/*
 * Tests the native call-list view. The manager is taken from the app's React package, a view is
 * created and made an activity's content, and props are pushed through updateProperties as the
 * bridge would push them. The view is a SwipeRefreshLayout whose first child is the RecyclerView
 * of rows, and emitted events are read from the recording context. Night mode is reset after each
 * test because the theme test changes it process-wide.
 */
package com.rallevo.callyzerpro

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.react.HostPackages
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.rallevo.callyzerpro.nativeComponent.ListComponentManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ListComponentManagerTest {
    private val arguments = javaOnlyArguments()
    private val context = RecordingReactContext(RuntimeEnvironment.getApplication())
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The manager is found the way the host finds it: the single AppPackage among the host's
     * packages, and its only view manager.
     */
    private val manager = HostPackages.of((context.applicationContext as ReactApplication).reactNativeHost)
        .filterIsInstance<AppPackage>().single().createViewManagers(context).single() as ListComponentManager
    /**
     * 7 is the view tag. After setContentView the view is attached and gets laid out.
     */
    private val view = manager.createView(7, ThemedReactContext(context, activity), null, null, JSResponderHandler())
        .also { activity.setContentView(it) }
    private val list get() = view.getChildAt(0) as RecyclerView

    @After
    fun close() {
        arguments.close()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    /** Calls as the bridge hands the data prop's rows over: maps with numbers as Double. */
    private fun calls(count: Int) = JavaOnlyArray.from((1..count).map {
        // call_type 2.0 shows as Outgoing and duration 65.0 seconds as 01:05. Each row gets its
        // own name, date, note and one tag.
        hashMapOf("id" to it.toDouble(), "name" to "Caller $it", "phone_number" to "+1555010$it", "call_type" to 2.0,
            "duration" to 65.0, "date_time" to "2024-05-0$it 10:1$it:00", "call_note" to "note $it", "call_tag" to arrayListOf("tag$it"))
    })

    private fun setProps(vararg props: Any) {
        manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of(*props)))
        // Prop changes take effect through posted work, so the main looper is idled before any row
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun text(position: Int, id: Int) = row(position).findViewById<TextView>(id).text.toString()

    @Test
    fun dataShowsARowPerCall() {
        setProps("data", calls(3))

        assertEquals(3, list.childCount)
        for (i in 0..2) {
            assertEquals("Caller ${i + 1}", text(i, R.id.tv_name))
            assertEquals("Outgoing", text(i, R.id.tv_call_type))
            assertEquals("2024-05-0${i + 1} 10:1${i + 1}:00", text(i, R.id.tv_date_time))
            assertEquals("01:05", text(i, R.id.tv_duration))
            assertEquals("note ${i + 1}", text(i, R.id.tv_note))
            assertEquals("tag${i + 1}", row(i).findViewById<RecyclerView>(R.id.tags_rv).getChildAt(0).findViewById<TextView>(R.id.tags_item_tv).text)
        }
    }

    @Test
    fun moreDataAppendsRows() {
        setProps("data", calls(3))
        val inserted = mutableListOf<Pair<Int, Int>>()
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted.add(positionStart to itemCount) }
        })
        // shouldRefresh set to the current count makes the next data prop append. With 3 rows
        // shown and 5 given, positions 3 and 4 are inserted as a single range, (3, 2).
        setProps("shouldRefresh", 3)
        setProps("data", calls(5))

        assertEquals(listOf(3 to 2), inserted)
        assertEquals(5, list.childCount)
        assertEquals("Caller 5", text(4, R.id.tv_name))
    }

    @Test
    fun smsTapSendsItemClick() {
        setProps("data", calls(3))
        row(1).findViewById<TextView>(R.id.btn_sms).performClick()

        // all three rows are on screen, so the list has also asked for more (loadMore)
        val event = context.events.single { it.first == "itemCLick" }.second
        // The SMS button sends itemCLick, spelled as the view emits it, with action_id 102 and the
        // tapped row's index 1.
        assertEquals(102, (event as ReadableMap).getInt("action_id"))
        assertEquals(1, event.getInt("item_index"))
    }

    @Test
    fun pullSendsPullToRefresh() {
        setProps("data", calls(3))
        // what SwipeRefreshLayout calls once a pull's spinner has settled (its animations need a drawn window)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(view) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

        // loadMore events are dropped because a list fully on screen also sends them, and
        // pullToRefresh carries no payload.
        assertEquals(listOf("pullToRefresh" to null), context.events.filter { it.first != "loadMore" })
    }

    @Test
    fun updateThemeModeRebuildsTheRows() {
        setProps("data", calls(3))
        val before = list.adapter
        setProps("themeMode", "dark")
        // Command "10" with no arguments rebuilds the adapter so the new themeMode applies.
        // Afterwards the adapter is a new instance and row text uses the dark color.
        manager.receiveCommand(view, "10", JavaOnlyArray())
        shadowOf(Looper.getMainLooper()).idle()

        assertNotSame(before, list.adapter)
        assertEquals(ContextCompat.getColor(activity, R.color.rowTextDark), row(0).findViewById<TextView>(R.id.tv_name).currentTextColor)
    }
}
