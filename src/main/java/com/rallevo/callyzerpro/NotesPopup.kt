package com.rallevo.callyzerpro

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.rallevo.callyzerpro.pojo.LastCallDetails

/**
 * The notes popup for the last call. Only what its callers (AppModule, CallStateReceiver,
 * NotesPopupService) use so far; the popup's screen comes with the notes issue.
 */
class NotesPopup : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isOpened = true
    }

    override fun onDestroy() {
        isOpened = false
        super.onDestroy()
    }

    companion object {
        /** Whether MainActivity was running when NotesPopupService opened the popup. */
        var isMainActivityActive = false
        private var isOpened = false
        private var callDetails: LastCallDetails? = null

        fun isOpenedNotePopup(): Boolean = isOpened

        fun setCallDetails(notesPopupDetails: LastCallDetails) {
            callDetails = notesPopupDetails
        }
    }
}
