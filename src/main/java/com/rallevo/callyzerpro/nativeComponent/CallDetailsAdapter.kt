/*
 * Feeds the native call list: each element of the data set is read as a map, and its keys pick one
 * of three row kinds that onCreateViewHolder inflates and onBindViewHolder fills. Styling values
 * (dark mode, text color, font size) are fixed when the adapter or a holder is built. The data
 * set, device width and banner id can be swapped later through the update methods, and the caller
 * must then send the notify call itself. On every bind, header height and plus state are read live
 * from the manager, and every tap on a row control goes to the single ItemClickListener.
 */
package com.rallevo.callyzerpro.nativeComponent

import android.content.res.Configuration
import android.provider.CallLog
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.kodmap.library.kmrecyclerviewstickyheader.KmStickyListener
import com.rallevo.callyzerpro.R
import com.rallevo.callyzerpro.callyzerInterface.ItemClickListener

private operator fun AdSize.invoke(size: AdSize) {

}

/**
 * The rows of ListComponent, one per element of the data prop as React Native hands it over: maps
 * keyed by callyzer.db's call_history_table columns (numbers as Double) plus call_tag, the call's
 * tags. An element with "header" is a section header, drawn sticky by KmRecyclerView; one with
 * "ads" is an ad row, empty while the plus plan is active; every other element is a call.
 */
class CallDetailsAdapter(
    private val context: ThemedReactContext,
    callListData: ArrayList<Any>?,
    private val manager: ListComponentManager,
    private val fontsize: Float,
    private var deviceWidth: Int,
    private var googleBannerID: String,
    private val clickListener: ItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), KmStickyListener {

    /**
     * A null list becomes an empty one, so the count is 0. Elements are cast to Map only when they
     * are read.
     */
    var dataSet: ArrayList<Any> = callListData ?: ArrayList()
        private set

    /** Read once: the updateThemeMode command builds a new adapter to apply a changed theme. */
    private val darkMode = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    /**
     * Resolved once and applied in every holder's init and in bindHeaderData.
     */
    private val textColor = ContextCompat.getColor(context, if (darkMode) R.color.rowTextDark else R.color.textPrimary)

    /**
     * Swaps the reference only. The caller has to notify afterwards, as
     * ListComponentManager.setDataSet does.
     */
    fun updateDataSet(list: ArrayList<Any>) {
        dataSet = list
    }

    /**
     * Only ad holders created after this call see the new width, because AdsViewHolder reads it
     * once in init.
     */
    fun updateDeviceWidth(width: Int) {
        deviceWidth = width
    }

    /**
     * Read only when an AdsViewHolder is created, like the width.
     */
    fun updateGoogleBannerID(bannerID: String) {
        googleBannerID = bannerID
    }

    /**
     * Unchecked cast, so every element must be a map.
     */
    private fun item(position: Int) = dataSet[position] as Map<*, *>

    /**
     * A missing key or a null value gives "". Numbers print in Double form, for example 5.0.
     */
    private fun text(position: Int, key: String) = item(position)[key]?.toString().orEmpty()

    override fun getItemCount() = dataSet.size

    /**
     * The header check runs first, so an element with both "header" and "ads" is drawn as a
     * header.
     */
    override fun getItemViewType(position: Int) = when {
        isHeader(position) -> TYPE_HEADER
        item(position).containsKey("ads") -> TYPE_ADS
        else -> TYPE_CALL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // The header holder needs no fields, because bindHeaderData reaches the view through
            // itemView.
            TYPE_HEADER -> object : RecyclerView.ViewHolder(inflater.inflate(R.layout.call_list_header, parent, false)) {}
            TYPE_ADS -> AdsViewHolder(inflater.inflate(R.layout.call_list_ads, parent, false))
            else -> CallViewHolder(inflater.inflate(R.layout.call_list_item, parent, false))
        }
    }

    /**
     * Ad rows are collapsed to zero height rather than dropped, so every adapter position still
     * matches the same index in the data list sent back to React Native.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CallViewHolder -> holder.bind(position)
            is AdsViewHolder -> holder.itemView.layoutParams.height =
                if (manager.plusFeatureActive) 0 else ViewGroup.LayoutParams.WRAP_CONTENT
            else -> bindHeaderData(holder.itemView, position)
        }
    }

    override fun isHeader(itemPosition: Int) = item(itemPosition).containsKey("header")

    /**
     * Walks back to the nearest header. With headers at 0 and 5, item 7 maps to 5 and item 3 maps
     * to 0. If no header exists at or before the item, the result is NO_POSITION.
     */
    override fun getHeaderPositionForItem(itemPosition: Int) =
        (itemPosition downTo 0).firstOrNull { isHeader(it) } ?: RecyclerView.NO_POSITION

    override fun getHeaderLayout(headerPosition: Int) = R.layout.call_list_header

    /**
     * Sizes and colors the header here, for in-list header rows and for KmStickyListener callers
     * alike. The cast assumes the call_list_header root is a TextView.
     */
    override fun bindHeaderData(header: View, headerPosition: Int) {
        header.layoutParams.height = manager.headerHeight
        (header as TextView).text = text(headerPosition, "header")
        header.setTextColor(textColor)
        header.setBackgroundColor(ContextCompat.getColor(context, if (darkMode) R.color.headerBackgroundDark else R.color.tagBackground))
    }

    /**
     * Finds its views once, so bind only sets text and visibility.
     */
    inner class CallViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tv_name)
        private val tvCallType: TextView = view.findViewById(R.id.tv_call_type)
        private val tvDateTime: TextView = view.findViewById(R.id.tv_date_time)
        private val tvDuration: TextView = view.findViewById(R.id.tv_duration)
        private val tvMissingReason: TextView = view.findViewById(R.id.tv_missing_reason)
        private val notesParentView: View = view.findViewById(R.id.notes_parent_view)
        private val tvNote: TextView = view.findViewById(R.id.tv_note)
        private val tagsRv: RecyclerView = view.findViewById(R.id.tags_rv)

        init {
            if (darkMode) view.setBackgroundColor(ContextCompat.getColor(context, R.color.rowBackgroundDark))
            for (id in listOf(R.id.btn_copy, R.id.btn_sms, R.id.btn_whatsapp, R.id.btn_phone_call, R.id.tv_missing_reason,
                    R.id.layout_caller_info, R.id.notes_parent_view)) {
                // bindingAdapterPosition is read at tap time, not captured at creation, so the
                // reported index follows later inserts. It is NO_POSITION (-1) while the row is
                // being removed.
                view.findViewById<View>(id).setOnClickListener { clickListener.onItemCLick(it.id, bindingAdapterPosition) }
            }
            for (textView in listOf(tvName, tvCallType, tvDateTime, tvDuration, tvMissingReason, tvNote)) {
                // The size is in pixels, because fontsize comes from getDimensionPixelSize or from
                // the rowItemStyle prop.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize)
                textView.setTextColor(textColor)
            }
            // Tags scroll horizontally inside the row. The layout manager is set once per holder.
            tagsRv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }

        fun bind(position: Int) {
            // Falls back to the phone number when the name is missing or blank.
            tvName.text = text(position, "name").ifBlank { text(position, "phone_number") }
            // call_type arrives as a Double, so it goes through Number to Int before it is
            // compared with the CallLog constants. Unknown or missing types show an empty label.
            tvCallType.text = when ((item(position)["call_type"] as? Number)?.toInt()) {
                CallLog.Calls.INCOMING_TYPE -> context.getString(R.string.incoming)
                CallLog.Calls.OUTGOING_TYPE -> context.getString(R.string.outgoing)
                CallLog.Calls.MISSED_TYPE -> context.getString(R.string.missed)
                CallLog.Calls.REJECTED_TYPE -> context.getString(R.string.rejected)
                else -> ""
            }
            tvDateTime.text = text(position, "date_time")
            // The duration is taken as seconds, so 75 shows as 01:15 and a missing value shows as
            // 00:00.
            tvDuration.text = DateUtils.formatElapsedTime((item(position)["duration"] as? Number)?.toLong() ?: 0L)
            tvMissingReason.text = text(position, "incomplete_call_reason")
            // Visibility is set on every bind because recycled holders keep the state from their
            // previous row.
            tvMissingReason.visibility = if (tvMissingReason.text.isBlank()) View.GONE else View.VISIBLE
            tvNote.text = text(position, "call_note")
            notesParentView.visibility = if (tvNote.text.isBlank()) View.GONE else View.VISIBLE
            // A missing or non-list call_tag yields no tags, and the tag strip is then hidden.
            val tags = ArrayList((item(position)["call_tag"] as? List<*>).orEmpty().map { it.toString() })
            tagsRv.visibility = if (tags.isEmpty()) View.GONE else View.VISIBLE
            // a tap on a tag reports this row's tags_rv
            tagsRv.adapter = TagAdapter(tags, object : ItemClickListener {
                override fun onItemCLick(viewId: Int, position: Int) {
                    // The tag's own view id and position are dropped, so JS learns only which call
                    // row was tapped.
                    clickListener.onItemCLick(R.id.tags_rv, bindingAdapterPosition)
                }
            })
        }
    }

    /**
     * Each holder builds and loads its own banner once. Recycled ad holders keep that banner, so
     * later width or id changes reach only new holders.
     */
    inner class AdsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            val adView = AdView(context)
            adView.adUnitId = googleBannerID
            // AdSize takes dp, so deviceWidth is used as a dp width with a height of 50.
            adView.adSize = AdSize(deviceWidth, 50)
            (view as LinearLayout).addView(adView, 0)
            adView.loadAd(AdRequest.Builder().build())
            view.findViewById<View>(R.id.iv_camping_ads).setOnClickListener {
                clickListener.onItemCLick(it.id, bindingAdapterPosition)
            }
        }
    }

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    companion object {
        private const val TYPE_CALL = 0
        private const val TYPE_HEADER = 1
        private const val TYPE_ADS = 2
    }
}
