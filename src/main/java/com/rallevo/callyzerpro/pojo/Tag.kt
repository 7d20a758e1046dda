/*
 * Pairs a tag name with a mutable selection flag; equality compares both fields.
 */
package com.rallevo.callyzerpro.pojo

data class Tag(
    val tagName: String,
    var isSelected: Boolean
)
