package com.rallevo.callyzerpro.utility

object CommonUtility {
    /** True for null and for blank text. */
    fun isEmpty(value: String?): Boolean = value.isNullOrBlank()
}
