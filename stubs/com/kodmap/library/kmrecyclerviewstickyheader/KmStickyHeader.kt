// Stand-in for the KM RecyclerView Sticky Header library (com.kodmap.library.kmrecyclerviewstickyheader),
// which is not served here: a RecyclerView that keeps the header of its topmost row drawn at its top.
package com.kodmap.library.kmrecyclerviewstickyheader

import android.content.Context
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** What a list's adapter tells about its header rows. */
interface KmStickyListener {
    /** The position of the header row that heads the row at itemPosition, or RecyclerView.NO_POSITION. */
    fun getHeaderPositionForItem(itemPosition: Int): Int

    fun getHeaderLayout(headerPosition: Int): Int

    fun bindHeaderData(header: View, headerPosition: Int)

    fun isHeader(itemPosition: Int): Boolean
}

/** Draws the header of the topmost row over the list; the next header row pushes it up as it arrives. */
class KmHeaderItemDecoration(private val listener: KmStickyListener) : RecyclerView.ItemDecoration() {
    private var header: View? = null
    private var headerPosition = RecyclerView.NO_POSITION

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val top = parent.getChildAt(0) ?: return
        val position = parent.getChildAdapterPosition(top)
        if (position == RecyclerView.NO_POSITION) return
        val newHeaderPosition = listener.getHeaderPositionForItem(position)
        if (newHeaderPosition == RecyclerView.NO_POSITION) return
        val view = header?.takeIf { newHeaderPosition == headerPosition }
            ?: LayoutInflater.from(parent.context).inflate(listener.getHeaderLayout(newHeaderPosition), parent, false)
        listener.bindHeaderData(view, newHeaderPosition)
        view.measure(
            View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY),
            ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED), 0, view.layoutParams.height)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        header = view
        headerPosition = newHeaderPosition

        val next = (1 until parent.childCount).map { parent.getChildAt(it) }
            .firstOrNull { it.top in 1..view.height && listener.isHeader(parent.getChildAdapterPosition(it)) }
        c.save()
        c.translate(0f, next?.let { (it.top - view.height).toFloat() } ?: 0f)
        view.draw(c)
        c.restore()
    }
}

/** A RecyclerView that draws the sticky headers of an adapter that is a KmStickyListener. */
class KmRecyclerView(context: Context) : RecyclerView(context) {
    private var headerDecoration: KmHeaderItemDecoration? = null

    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(adapter)
        headerDecoration?.let { removeItemDecoration(it) }
        headerDecoration = (adapter as? KmStickyListener)?.let { KmHeaderItemDecoration(it) }?.also { addItemDecoration(it) }
    }
}
