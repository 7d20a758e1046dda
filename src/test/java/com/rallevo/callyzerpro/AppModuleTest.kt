/*
 * Calls AppModule's methods directly on a recording React context. It checks their effects on the
 * night mode, the notification-listener setting and rebind requests, and the encrypted text.
 */
package com.rallevo.callyzerpro

import android.provider.Settings
import android.util.Base64
import androidx.appcompat.app.AppCompatDelegate
import com.facebook.react.bridge.Promise
import com.rallevo.callyzerpro.nativeModule.AppModule
import com.rallevo.callyzerpro.service.NotificationIdentifierService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowNotificationListenerService
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class AppModuleTest {
    private val context = RecordingReactContext(RuntimeEnvironment.getApplication())
    private val module = moduleOf<AppModule>(context)

    @Test
    fun changesTheTheme() {
        // changeTheme sets the process-wide default night mode: "dark" gives MODE_NIGHT_YES and
        // "light" gives MODE_NIGHT_NO.
        module.changeTheme("dark")
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        module.changeTheme("light")
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun checksAndRebindsTheNotificationListener() {
        // With no entry for this app in the secure setting, access reads as not allowed.
        assertFalse(module.isNotificationAccessAllowed())
        // The setting holds package/class component names; an entry naming this app's listener
        // service turns access on.
        Settings.Secure.putString(context.contentResolver, "enabled_notification_listeners",
            "${context.packageName}/${NotificationIdentifierService::class.java.name}")
        assertTrue(module.isNotificationAccessAllowed())

        NotificationIdentifierService.isListenerConnected = false
        // Not connected: the call returns false and one rebind is requested.
        assertFalse(module.startNotificationListner())
        assertEquals(1, ShadowNotificationListenerService.getRebindRequestCount())
        NotificationIdentifierService.isListenerConnected = true
        assertTrue(module.startNotificationListner())
        // Connected: the call returns true and the count stays at 1, so no second rebind is asked
        // for.
        assertEquals(1, ShadowNotificationListenerService.getRebindRequestCount())
    }

    @Test
    fun encryptsTheDateAsCiphertextAndIv() {
        val promise = mock(Promise::class.java)
        module.encryptDate("2024-05-01 10:20:30", promise)
        val result = ArgumentCaptor.forClass(String::class.java)
        verify(promise).resolve(result.capture())
        // The result is two Base64 parts without line wraps, joined by ":": the ciphertext first,
        // then the IV.
        val (message, iv) = result.value.split(":").map { Base64.decode(it, Base64.NO_WRAP) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec("REPLACE_WITH_32_BYTE_AES_KEY_000".toByteArray(), "AES"), IvParameterSpec(iv))
        // Decrypting with AES/CBC/PKCS5Padding, the key held here and the sent IV must give back
        // the input, so the module has to use the same key and mode.
        assertEquals("2024-05-01 10:20:30", String(cipher.doFinal(message)))
    }
}
