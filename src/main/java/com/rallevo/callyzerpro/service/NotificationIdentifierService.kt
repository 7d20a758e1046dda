package com.rallevo.callyzerpro.service

import android.service.notification.NotificationListenerService

/**
 * The app's notification listener. Only the connection state that AppModule reads so far; the
 * WhatsApp call detection comes with the notes issue.
 */
class NotificationIdentifierService : NotificationListenerService() {

    override fun onListenerConnected() {
        super.onListenerConnected()
        isListenerConnected = true
    }

    override fun onListenerDisconnected() {
        isListenerConnected = false
        super.onListenerDisconnected()
    }

    companion object {
        var isListenerConnected = false
    }
}
