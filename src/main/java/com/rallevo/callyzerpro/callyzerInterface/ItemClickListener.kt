/*
 * Callback through which list rows report a tapped view id and row position.
 */
package com.rallevo.callyzerpro.callyzerInterface

interface ItemClickListener {
    fun onItemCLick(viewId: Int, position: Int)
}
