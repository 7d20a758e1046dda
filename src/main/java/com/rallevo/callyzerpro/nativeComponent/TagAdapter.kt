/*
 * Draws one chip per tag string in a call row's horizontal tag list. A tap on a chip's card
 * reports the card's view id and the bound position. The list is fixed at construction, and
 * CallDetailsAdapter makes a new TagAdapter on each bind instead of changing one.
 */
package com.rallevo.callyzerpro.nativeComponent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.rallevo.callyzerpro.R
import com.rallevo.callyzerpro.callyzerInterface.ItemClickListener

class TagAdapter(
    private val tags: ArrayList<String>,
    private val clickListener: ItemClickListener
) :
    RecyclerView.Adapter<TagAdapter.TagViewHolder?>() {


    inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.tags_item_tv)
        val cvTagView: CardView = itemView.findViewById(R.id.tags_cardView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        return TagViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.tags_rv_item,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        // The listener is set again on every bind and captures the position as it was bound, not
        // the live adapter position.
        holder.cvTagView.setOnClickListener {
            clickListener.onItemCLick(it.id, position)
        }
        holder.textView.text = tags[position]
    }

    override fun getItemCount(): Int {
        return tags.size
    }
}
