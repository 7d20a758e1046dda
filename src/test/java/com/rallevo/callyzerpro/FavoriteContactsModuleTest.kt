/*
 * Tests setting a contact's starred flag and listening for such changes, against a fake contacts
 * provider registered under the contacts authority. The fake keeps a map from contact id to
 * STARRED and answers queries from it. On update it writes the flag and notifies observers of the
 * uri, which is what the module's listener reacts to. A shadow of WritableNativeMap captures the
 * booleans the module resolves with, because the native map's library can't load under
 * Robolectric.
 */
package com.rallevo.callyzerpro

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.soloader.SoLoader
import com.rallevo.callyzerpro.nativeModule.FavoriteContactsModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import java.time.Duration

/** The device's contacts, as far as the module reads and writes them: id -> STARRED. */
class FakeContactsProvider : ContentProvider() {
    /**
     * Contact 7 starts unstarred and contact 8 starred. linkedMapOf keeps insertion order, so
     * query rows come out in that order.
     */
    val starred = linkedMapOf("7" to 0, "8" to 1)

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val cursor = MatrixCursor(projection)
        // With selection args, only the id equal to the first arg is returned. With none, every
        // contact is. The selection text itself is ignored.
        for (id in starred.keys.filter { args == null || it == args[0] }) {
            // Every projected column gets the id except STARRED, which gets the stored flag. A row
            // therefore needs a non-null projection.
            cursor.addRow(projection!!.map { if (it == ContactsContract.Contacts.STARRED) starred[id] else id })
        }
        return cursor
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int {
        // The id comes from the uri's last segment, so the module must update a per-contact uri.
        val id = uri.lastPathSegment!!
        // An unknown id changes nothing and returns 0 rows, the case the not-found test depends
        // on.
        if (id !in starred) return 0
        starred[id] = values!!.getAsInteger(ContactsContract.Contacts.STARRED)
        // This notification reaches any registered observer, including the one set up by
        // startListening.
        context!!.contentResolver.notifyChange(uri, null)
        return 1
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}

/** RN's native map, whose library can't load here: what is put lands in [values]. */
@Implements(WritableNativeMap::class)
class ShadowWritableNativeMap {
    /**
     * Only putBoolean is shadowed, so only boolean entries land in this map.
     */
    val values = JavaOnlyMap()

    @Implementation
    fun putBoolean(key: String, value: Boolean) = values.putBoolean(key, value)
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWritableNativeMap::class])
class FavoriteContactsModuleTest {
    private val arguments = javaOnlyArguments()
    private val app = RuntimeEnvironment.getApplication()
    private val context = RecordingReactContext(app)
    private val module = moduleOf<FavoriteContactsModule>(context)
    /**
     * The fake is registered under ContactsContract.AUTHORITY so the module's queries and updates
     * reach it. The returned instance lets tests read starred directly.
     */
    private val contacts = Robolectric.setupContentProvider(FakeContactsProvider::class.java, ContactsContract.AUTHORITY)

    @After
    fun close() = arguments.close()

    private fun update(id: String): JavaOnlyMap {
        // WRITE_CONTACTS is granted before every update because the module rejects without it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS)
        val promise = mock(Promise::class.java)
        // Test mode keeps SoLoader from trying to load native libraries when the module builds its
        // result map.
        SoLoader.setInTestMode()
        module.updateFavoriteStatus(id, true, promise)
        val result = ArgumentCaptor.forClass(Any::class.java)
        verify(promise).resolve(result.capture())
        // The resolved value is a WritableNativeMap, and its shadow holds what the module put into
        // it.
        return Shadow.extract<ShadowWritableNativeMap>(result.value).values
    }

    @Test
    fun rejectsWithoutWriteContacts() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CONTACTS)
        val promise = mock(Promise::class.java)
        module.updateFavoriteStatus("7", true, promise)
        // The rejection uses code "1" and comes before any contact lookup.
        verify(promise).reject("1", "Contact permission denied")
    }

    @Test
    fun unknownContactIsReportedNotFound() {
        assertTrue(update("99").getBoolean("isContactNotFound"))
    }

    @Test
    fun starsAContact() {
        assertTrue(update("7").getBoolean("statusUpdated"))
        assertEquals(1, contacts.starred["7"])
    }

    @Test
    fun listeningSendsOneBatchAfterChanges() {
        module.startListening()
        update("7")
        update("8")
        // Two seconds of looper time let the listener's delayed work run. Both changes then arrive
        // as a single batch event instead of one event each.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertEquals(listOf("onFavoriteStatusChangedBatch"), context.events.map { it.first })
        val batch = (context.events[0].second as JavaOnlyMap).getArray("updatedContacts") as JavaOnlyArray
        // The comparison uses a set, so the order within the batch is not fixed. Contact 8 was
        // already starred and still appears with status true.
        assertEquals(setOf("7" to true, "8" to true), (0 until batch.size()).map { batch.getMap(it).let { c -> c.getString("id") to c.getBoolean("status") } }.toSet())
    }
}
