/*
 * Shows the popup for one call that a caller stored in the companion beforehand, and writes the
 * user's note and tag choices for that call through DBHelper. setCallDetails has to run before the
 * activity starts; without a call the activity finishes at once. The companion's fields live for
 * the whole process, so the last call stays set after the popup closes, and isOpenedNotePopup
 * tells other code whether a popup is on screen. Save and Close both leave through close, which
 * sends NotesPopupService its stop action before finishing.
 */
package com.rallevo.callyzerpro

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rallevo.callyzerpro.Storage.DBHelper
import com.rallevo.callyzerpro.adapter.TagListAdapter
import com.rallevo.callyzerpro.interface_.TagClickListener
import com.rallevo.callyzerpro.pojo.LastCallDetails
import com.rallevo.callyzerpro.pojo.Tag
import com.rallevo.callyzerpro.service.NotesPopupService

/**
 * The notes popup for the last call: its name and number, a note, the call's tags and the suggested
 * tags to add. Save stores the note and the chosen tags; Save and Close end NotesPopupService's
 * notice. The call is the one AppModule or CallStateReceiver handed over with setCallDetails.
 */
class NotesPopup : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the call check, so even a popup that finishes at once counts as opened until
        // onDestroy clears it.
        isOpened = true
        // With no call handed over, the activity finishes with no layout set, so none of the views
        // below are looked up.
        val call = callDetails ?: return finish()
        setContentView(R.layout.activity_notes_popup)
        val dbHelper = DBHelper.getInstance(this)
        findViewById<TextView>(R.id.tv_name).text = call.userName
        findViewById<TextView>(R.id.tv_number).text = call.phoneNumber
        findViewById<TextView>(R.id.tv_call_tags).text = dbHelper.getTagsFromDb(call.id.toString()).joinToString(", ")

        // This one list is both the adapter's data and what Save stores: taps change its items'
        // isSelected in place, and Save reads those flags from it.
        val suggestedTags: ArrayList<Tag> = dbHelper.getSuggestedTags(call.id)
        val rvTags = findViewById<RecyclerView>(R.id.rv_tags)
        rvTags.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvTags.adapter = TagListAdapter(this, suggestedTags, object : TagClickListener {
            override fun onTagClicked(position: Int, tag: Tag) {
                tag.isSelected = !tag.isSelected
                // Only the tapped row is redrawn to show its new selection.
                rvTags.adapter?.notifyItemChanged(position)
            }
        })

        findViewById<Button>(R.id.btn_save).setOnClickListener {
            val note = findViewById<EditText>(R.id.et_note).text.toString()
            // An empty note leaves the call's stored note as it is
            if (note.isNotBlank()) dbHelper.saveNotesInDb(note, call.id)
            // Runs even when the note is blank, with the whole suggested list and the selections
            // made by taps.
            dbHelper.insertTagIntoCallLog(call.id, suggestedTags)
            close()
        }
        // Close stores nothing but still ends the service's notice.
        findViewById<Button>(R.id.btn_close).setOnClickListener { close() }
    }

    /** Ends NotesPopupService (its ongoing notice) and the popup. */
    private fun close() {
        startService(Intent(this, NotesPopupService::class.java).setAction("stop_note_popup"))
        finish()
    }

    override fun onDestroy() {
        isOpened = false
        super.onDestroy()
    }

    companion object {
        /** Whether MainActivity was running when NotesPopupService opened the popup. */
        var isMainActivityActive = false
        private var isOpened = false
        /**
         * Replaced by each setCallDetails call and never cleared here.
         */
        private var callDetails: LastCallDetails? = null

        fun isOpenedNotePopup(): Boolean = isOpened

        fun setCallDetails(notesPopupDetails: LastCallDetails) {
            callDetails = notesPopupDetails
        }
    }
}
