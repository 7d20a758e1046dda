package com.rallevo.callyzerpro.pojo

/**
 * The last call as DBHelper.getLastCallDetails reads it from callyzer.db, or as JS hands a
 * WhatsApp call to AppModule.openNotePopup.
 */
data class LastCallDetails(
    val userName: String?,
    val phoneNumber: String?,
    val simNumber: String?,
    val simSlot: Int,
    val callType: Int,
    val duration: String?,
    val dateTime: String?,
    val id: Int,
    val flag: Int,
    val incompleteCallReason: String?
)
