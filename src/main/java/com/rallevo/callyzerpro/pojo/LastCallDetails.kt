package com.rallevo.callyzerpro.pojo

/**
 * The last call as DBHelper.getLastCallDetails reads it from call_history_table (a WhatsApp call
 * from JS carries its sim_id in simNumber and simSlot). flag is call_history_table.flag: 1 for a
 * complete call, 0 for one with missing details, which incompleteCallReason names.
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
