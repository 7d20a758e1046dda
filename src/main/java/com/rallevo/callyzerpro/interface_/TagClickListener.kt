/*
 * Callback that reports a tapped tag together with its list position.
 */
package com.rallevo.callyzerpro.interface_

import com.rallevo.callyzerpro.pojo.Tag

interface TagClickListener {
    fun onTagClicked(position: Int, tag: Tag)
}
