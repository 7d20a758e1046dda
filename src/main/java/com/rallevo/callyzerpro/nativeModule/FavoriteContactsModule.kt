/*
 * Lets React Native star or unstar a contact and receive batched notices when starred flags change
 * in the contacts provider. updateFavoriteStatus checks permission and that the contact exists,
 * then writes STARRED on that contact's row and answers through a Promise. startListening
 * registers one ContactObserver, and stopListening removes it. The observer rescans all contacts
 * on each provider change, collects pending changes in a map, and waits for a one-second quiet
 * period before emitting a single onFavoriteStatusChangedBatch event.
 */
package com.rallevo.callyzerpro.nativeModule

import android.Manifest
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.util.Log
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class FavoriteContactsModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Null while not listening; it also keeps startListening from registering a second observer.
     */
    private var contactObserver: ContactObserver? = null

    override fun getName(): String = "FavoriteContactsModule"

    @ReactMethod
    fun updateFavoriteStatus(contactId: String, isFavorite: Boolean, promise: Promise) {
        try {
            // The phone lookup runs before the permission check; if that query throws, the catch
            // below rejects with code "3".
            Log.d(
                "ContactModule",
                "Received contactId: $contactId, isFavorite: $isFavorite, phoneNumber: ${
                    getPhoneNumberByContactId(
                        contactId
                    )
                }"
            )

            // Check if contact permission is granted
            if (ContextCompat.checkSelfPermission(
                    reactContext, Manifest.permission.WRITE_CONTACTS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                promise.reject("1", "Contact permission denied")
                return
            }

            // Check if a contact with the provided contactId exists
            val contactExists = checkIfContactExists(contactId)

            // A missing contact resolves rather than rejects, so JS can tell "not found" apart
            // from the error codes "1" to "3".
            if (!contactExists) {
                val resultMap = WritableNativeMap()
                resultMap.putBoolean("isContactNotFound", true)
                promise.resolve(resultMap)
                return
            }

            val values = ContentValues().apply {
                put(ContactsContract.Contacts.STARRED, if (isFavorite) 1 else 0)
            }

            // For contactId "42", this addresses the contacts table row at .../contacts/42.
            val uri = ContactsContract.Contacts.CONTENT_URI.buildUpon().appendPath(contactId).build()
            val rowsUpdated = reactContext.contentResolver.update(uri, values, null, null)

            if (rowsUpdated > 0) {
                val resultMap = WritableNativeMap()
                resultMap.putBoolean("isContactNotFound", false)
                resultMap.putBoolean("statusUpdated", true)
                promise.resolve(resultMap)
            } else {
                promise.reject("2", "Failed to update favorite status")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            promise.reject("3", "Error updating favorite status")
        }
    }


    // Helper function to check if a contact exists using its contact id
    private fun checkIfContactExists(contactId: String): Boolean {
        val contentResolver: ContentResolver = reactContext.contentResolver
        val uri = ContactsContract.Data.CONTENT_URI
        val projection = arrayOf(ContactsContract.Data.CONTACT_ID)
        val selection = "${ContactsContract.Data.CONTACT_ID} = ?"
        val selectionArgs = arrayOf(contactId)

        val cursor = contentResolver.query(uri, projection, selection, selectionArgs, null)
        // Elvis binds tighter than >, so a null cursor gives 0 and therefore false. The contact
        // exists only when at least one Data row references its id.
        val exists = cursor?.count ?: 0 > 0
        cursor?.close()

        return exists
    }

    private fun getPhoneNumberByContactId(contactId: String): String {
        val contentResolver = reactContext.contentResolver
        val uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
        val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)

        val selection = "${ContactsContract.CommonDataKinds.Phone.CONTACT_ID} = ?"
        val selectionArgs = arrayOf(contactId)

        val cursor = contentResolver.query(uri, projection, selection, selectionArgs, null)

        var phoneNumber = ""
        cursor?.let {
            // Only the first phone row is used; a contact with several numbers reports whichever
            // the provider returns first.
            if (it.moveToFirst()) {
                phoneNumber = it.getString(it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) ?: ""
                Log.d("ContactModule", "Phone number found for contactId $contactId: $phoneNumber")
                it.close()
                return phoneNumber
            }
            Log.d("ContactModule", "No phone number found for contactId $contactId")
            it.close()
        }
        Log.d("ContactModule", "Cursor is null for contactId $contactId")

        return ""
    }

    @ReactMethod
    fun startListening() {
        val contentResolver = reactApplicationContext.contentResolver
        if (contactObserver == null) {
            contactObserver = ContactObserver(reactApplicationContext, reactApplicationContext)
            // Passing true also reports changes to child URIs such as a single contact's row.
            contentResolver.registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI,
                true,
                contactObserver!!
            )
        }
    }

    @ReactMethod
    fun stopListening() {
        contactObserver?.let {
            reactApplicationContext.contentResolver.unregisterContentObserver(it)
        }
        contactObserver = null
    }

    /**
     * Callbacks arrive on the main looper, the same thread as the debounce handler, so
     * updatedContacts is only touched from one thread.
     */
    class ContactObserver(private val context: Context, private val reactContext: ReactApplicationContext) :
        ContentObserver(Handler(Looper.getMainLooper())) {

        /**
         * Changes waiting for the next batch; they are cleared once the batch is sent.
         */
        private val updatedContacts = mutableMapOf<String, Boolean>()
        private val handler = Handler(Looper.getMainLooper())
        private val delayMillis = 1000L
        private var lastUpdateTime = System.currentTimeMillis() - 20000

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            Log.d("ContactObserver", "Contacts database changed")
            val userFavoriteChanges = getAllFavoriteChanges()
            if (userFavoriteChanges.isNotEmpty()) {
                updatedContacts.putAll(userFavoriteChanges)
                // Debounce: each change cancels the pending send and schedules a new one. Changes
                // at 0, 400 and 900 ms produce one event at 1900 ms.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({
                    if (updatedContacts.isNotEmpty()) {
                        // A copy is sent so that clearing the map afterwards cannot alter what is
                        // being emitted.
                        sendBatchUpdateEvent(updatedContacts.toMap())
                        updatedContacts.clear()
                    }
                }, delayMillis)
            }
        }

        /**
         * Every contact is scanned, not just the changed one. A row is skipped only when the same
         * value is already pending, so with nothing pending every contact is returned; for
         * example, A starred and B, C unstarred gives {A:true, B:false, C:false}.
         */
        private fun getAllFavoriteChanges(): Map<String, Boolean> {
            val changes = mutableMapOf<String, Boolean>()

            val cursor = context.contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI,
                arrayOf(
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.STARRED,
                    ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP
                ),
                null,
                null,
                "${ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP} DESC"
            )

            // The insertion-ordered map keeps new entries in most-recently-updated order, as set
            // by the DESC sort.
            cursor?.use {
                while (it.moveToNext()) {
                    val contactId =
                        it.getString(it.getColumnIndexOrThrow(ContactsContract.Contacts._ID))
                    val isFavorite =
                        it.getInt(it.getColumnIndexOrThrow(ContactsContract.Data.STARRED)) == 1

                    if (updatedContacts.containsKey(contactId) && updatedContacts[contactId] == isFavorite) {
                        continue
                    }

                    changes[contactId] = isFavorite
                }
            }

            return changes
        }

        /**
         * Event payload shape: {updatedContacts: [{id, status}, ...]}, with one entry per map key.
         */
        private fun sendBatchUpdateEvent(updatedContactsMap: Map<String, Boolean>) {
            val eventParams = Arguments.createMap()
            val updatedContactsArray = Arguments.createArray()

            for ((contactId, isFavorite) in updatedContactsMap) {
                val contactMap = Arguments.createMap().apply {
                    putString("id", contactId)
                    putBoolean("status", isFavorite)
                }
                updatedContactsArray.pushMap(contactMap)
            }

            eventParams.putArray("updatedContacts", updatedContactsArray)
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit("onFavoriteStatusChangedBatch", eventParams)

            Log.d("ContactObserver", "Batch update sent with ${updatedContactsMap.size} contacts")
        }
    }
}
