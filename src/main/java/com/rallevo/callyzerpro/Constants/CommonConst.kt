/*
 * Holds the fixed IDs, names, descriptions and title for two notification channels, one for
 * incoming calls and one for ongoing calls, plus request codes and a notification ID.
 */
package com.rallevo.callyzerpro.Constants

object CommonConst {
  const val CALL_NOTIFICATION_CHANNEL_ID = "callyzer_call_notification_007"
  const val CALL_NOTIFICATION_NAME = "Callyzer Call Notification"
  const val CALL_NOTIFICATION_DESC = "Callyzer calling notification"
  const val CALL_NOTIFICATION_TITLE = "Incoming call"
  /**
   * The three request codes and the incoming-call notification ID all have different values, 10 to
   * 13.
   */
  const val REQUEST_CODE_INCOMING_CALL = 10
  const val REQUEST_CODE_ACCEPT = 11
  const val REQUEST_CODE_REJECT = 12
  const val INCOMING_NOTIFICATION_ID = 13

  /* notification for realtime ongoing call notification */
  const val CALL_ONGOING_CHANNEL_ID = "callyzer_ongoing_call_notification_007"
  const val CALL_ONGOING_CHANNEL_NAME = "Callyzer Ongoing Call Notification"
  const val CALL_ONGOING_CHANNEL_DESC = "Callyzer Ongoing Call Channel"
}
