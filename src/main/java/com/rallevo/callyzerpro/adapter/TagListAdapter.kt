/*
 * Binds a list of `Tag` objects to rows in a RecyclerView. Each row shows the tag name and its
 * selected state, and reports taps through `TagClickListener`. The adapter only reads `tagList`.
 * Selection changes show up only after the owner updates the list and notifies the adapter.
 */
package com.rallevo.callyzerpro.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rallevo.callyzerpro.R
import com.rallevo.callyzerpro.interface_.TagClickListener
import com.rallevo.callyzerpro.pojo.Tag

class TagListAdapter(
  val context: Context,
  private val tagList: ArrayList<Tag>,
  private val tagClickListener: TagClickListener
) :
  RecyclerView.Adapter<TagListAdapter.ViewHolder>() {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(this.context).inflate(R.layout.layout_tag_item, parent, false)
    return ViewHolder(view)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val currTag = this.tagList[position]
    // The lambda captures the `position` and tag from bind time. If items move without a rebind,
    // the listener receives that older position.
    holder.rlTag.setOnClickListener {
      tagClickListener.onTagClicked(position, currTag)
    }
    // The selected state is copied onto the row view, so any state-based drawable on `rl_tag`
    // shows whether the tag is selected.
    holder.rlTag.isSelected = currTag.isSelected
    holder.tvTagName.text = currTag.tagName
  }

  override fun getItemCount(): Int {
    return this.tagList.size
  }

  class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val rlTag: RelativeLayout = itemView.findViewById(R.id.rl_tag)
    val tvTagName: TextView = itemView.findViewById(R.id.tv_tag_name)
  }
}
