/*
 * Feeds RemoteMessages built from plain data bundles straight into FCMHandler.onMessageReceived,
 * and reads what it posts from the NotificationManager shadow. A message with a link must post one
 * notification whose content intent opens that link, using a fixed update title in place of the
 * empty title sent. Messages without a link, or with no data at all, post nothing.
 */
package com.rallevo.callyzerpro.firebase

import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FCMHandlerTest {
    private val handler = Robolectric.buildService(FCMHandler::class.java).create().get()
    private val notifications = shadowOf(handler.getSystemService(NotificationManager::class.java))

    /**
     * Each pair becomes a string entry of the bundle, and RemoteMessage exposes those entries as
     * its data.
     */
    private fun receive(vararg data: Pair<String, String>) =
        handler.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))

    @Test
    fun pushWithLinkShowsUpdateNotification() {
        receive("link" to "https://example.org/app", "title" to "", "body" to "Version 3 is out")

        val shown = notifications.allNotifications.single()
        // android.title and android.text are the Notification.extras keys for the title and the
        // text shown.
        assertEquals("New Version is available", shown.extras.getString("android.title"))
        assertEquals("Version 3 is out", shown.extras.getString("android.text"))
        // single() above already fails if more than one notification was posted for one message.
        assertEquals("https://example.org/app", shadowOf(shown.contentIntent).savedIntent.dataString)
    }

    @Test
    fun pushWithoutLinkOrDataShowsNothing() {
        receive("title" to "Hello")
        receive()
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
