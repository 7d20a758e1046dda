/*
 * Wraps one Status; as a data class, two CallEnum values are equal exactly when their statuses
 * are.
 */
package com.rallevo.callyzerpro.utility

/**
 * One state of a call as CallManager publishes it. Status names are what JS receives ("ACTIVE", ...).
 */
data class CallEnum(val status: Status) {
    enum class Status { DIALING, RINGING, HOLDING, ACTIVE, DISCONNECTED, CONNECTING, DISCONNECTING, UNKNOWN }
}
