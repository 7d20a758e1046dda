/*
 * Provides the React Native view ListComponent: a SwipeRefreshLayout whose single child is a
 * KmRecyclerView backed by CallDetailsAdapter. Props arrive through the @ReactProp setters, which
 * store font size, width, banner id, offset and plus state on the manager for the adapter to read.
 * The adapter is only built when the first data prop arrives. Events go back to JS as direct
 * events: row taps as itemCLick, reaching the end as loadMore, and the swipe gesture as
 * pullToRefresh. Data that arrives mid-scroll is flagged in dataUpdateRequest and applied by the
 * scroll listener once scrolling stops.
 */
package com.rallevo.callyzerpro.nativeComponent

import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.uimanager.events.RCTModernEventEmitter
import com.kodmap.library.kmrecyclerviewstickyheader.KmHeaderItemDecoration
import com.kodmap.library.kmrecyclerviewstickyheader.KmRecyclerView
import com.kodmap.library.kmrecyclerviewstickyheader.KmStickyListener
import com.rallevo.callyzerpro.R
import com.rallevo.callyzerpro.callyzerInterface.ItemClickListener

class ListComponentManager(
    appContext: ReactApplicationContext,
) :
    SimpleViewManager<SwipeRefreshLayout>() {
    private val appContext: ReactApplicationContext = appContext
    /**
     * Assigned in createViewInstance. setListAdapter reads it, so a view must have been created
     * before any adapter is built.
     */
    private lateinit var themedContext: ThemedReactContext
    private val TAG: String = "ListComponent"
    /**
     * Empty means nothing is pending. setDataSet sets it to "dataRefresh" while the list is
     * moving, and the block posted by dispatchNotifyView clears it.
     */
    private var dataUpdateRequest: String = ""
    /**
     * Used until the googleBannerId prop replaces it.
     */
    var googleBannerID = "ca-app-pub-3940256099942544/6300978111"
    /**
     * The RecyclerView given the most recent adapter, used by reloadAdView.
     */
    var listObject: RecyclerView? = null
    var fontsize: Float = 0F
    var deviceWidth: Int = 0
    /**
     * Set from the shouldRefresh prop. A value above zero, together with a grown list, makes
     * setDataSet insert a range instead of refreshing everything.
     */
    var queryOffset = 0
    /**
     * Read by the adapter on every header bind.
     */
    var headerHeight: Int = 0
    /**
     * Read by the adapter on every ad bind to choose between zero height and WRAP_CONTENT.
     */
    var plusFeatureActive: Boolean = false

    init {
        // Pixel defaults from dimension resources, kept until the rowItemStyle prop overrides the
        // font size.
        fontsize = appContext.resources.getDimensionPixelSize(R.dimen._12_sp).toFloat()
        headerHeight = appContext.resources.getDimensionPixelSize(R.dimen._30dp)
    }

    override fun getName(): String {
        return TAG
    }

    override fun createViewInstance(reactContext: ThemedReactContext): SwipeRefreshLayout {
        themedContext = reactContext
        var swipeRefreshLayout: SwipeRefreshLayout = SwipeRefreshLayout(reactContext)
        swipeRefreshLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        swipeRefreshLayout.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

        // The list is always added at index 0, which every setter relies on through getChildAt(0).
        val recyclerView = KmRecyclerView(themedContext)


        recyclerView.layoutManager =
            LinearLayoutManager(themedContext, RecyclerView.VERTICAL, false)
        // With clipToPadding off, the 100dp bottom padding lets the last rows scroll up clear of
        // the bottom edge.
        recyclerView.clipToPadding = false
        recyclerView.setPadding(
            0,
            0,
            0,
            themedContext.resources.getDimensionPixelSize(R.dimen._100dp)
        )
        recyclerView.setHasFixedSize(true)
        // Drives both the deferred refresh and the loadMore event.
        recyclerView.addOnScrollListener(listScrollListener)
        swipeRefreshLayout.addView(recyclerView, 0)
        // Sends no payload. The spinner stays until JS sets the refreshing prop back to false.
        swipeRefreshLayout.setOnRefreshListener {
            appContext.getJSModule(RCTModernEventEmitter::class.java).receiveEvent(
                swipeRefreshLayout.id,
                "pullToRefresh", null
            )
        }
        return swipeRefreshLayout
    }


//_____________________________________________LIST_VIEW_INITIAL_SETUP____________________________________________

    private fun setListAdapter(
        swipeRefreshLayout: SwipeRefreshLayout,
        callListData: ArrayList<Any>?,
        recyclerView: RecyclerView
    ) {
        listObject = recyclerView
        // Maps the tapped view id to an action id: copy 101, sms 102, whatsapp 103, call 104,
        // missing reason 107, caller info 108, note 109, ad image 111, tags 112. Any other id
        // sends only item_index.
        val itemClickListener = object : ItemClickListener {
            override fun onItemCLick(viewId: Int, position: Int) {
                val args = Arguments.createMap()

                when (viewId) {
                    R.id.btn_copy -> {
                        args.putInt("action_id", 101)
                    }
                    R.id.btn_sms -> {
                        args.putInt("action_id", 102)

                    }
                    R.id.btn_whatsapp -> {
                        args.putInt("action_id", 103)

                    }
                    R.id.btn_phone_call -> {
                        args.putInt("action_id", 104)

                    }
                    R.id.tv_missing_reason -> {
                        args.putInt("action_id", 107)

                    }
                    R.id.layout_caller_info -> {
                        args.putInt("action_id", 108)

                    }
                    R.id.notes_parent_view -> {
                        args.putInt("action_id", 109)

                    }
                    R.id.iv_camping_ads -> {
                        args.putInt("action_id", 111)

                    }
                    R.id.tags_rv -> {
                        args.putInt("action_id", 112)

                    }
                }
                // position can be -1 when the row was being removed at tap time.
                args.putInt("item_index", position)
                appContext.getJSModule(RCTModernEventEmitter::class.java).receiveEvent(
                    swipeRefreshLayout.id,
                    "itemCLick", args
                )
            }
        }
        // The adapter copies fontsize, deviceWidth and googleBannerID as they are now. Later font
        // changes need a new adapter, which the updateThemeMode command builds.
        val callListAdapter = CallDetailsAdapter(
            themedContext,
            callListData,
            this,
            fontsize,
            deviceWidth,
            googleBannerID,
            itemClickListener
        )
        val sectionItemDecoration = KmHeaderItemDecoration(callListAdapter)
        // Replacing the adapter rebinds every row with the new instance.
        recyclerView.adapter = callListAdapter
    }

//_____________________________________________________________________________________________ADAPTER_DATA______________________________________________________________________


    @ReactProp(name = "data")
    fun setDataSet(layout: SwipeRefreshLayout, arrData: ReadableArray) {
        val recyclerView: RecyclerView = (layout.getChildAt(0) as RecyclerView)
        // The first data prop builds the adapter, and later ones update it.
        if (recyclerView.adapter != null) {
            val callListAdapter: CallDetailsAdapter =
                (recyclerView.adapter as CallDetailsAdapter)
            // Read before the list is swapped, so the insert range below can start at the old end.
            val oldItemSize: Int = callListAdapter.itemCount
            // With no visible rows it is RecyclerView.NO_POSITION (-1), so the scroll below
            // targets 0.
            val firstVisiblePosition =
                (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            val dataList: ArrayList<Any> = arrData.toArrayList()
            // The list is swapped before the scroll-state check, so even a deferred update already
            // has the new data in place.
            callListAdapter.updateDataSet(dataList)
            // Notifying while scrolling or during layout is avoided. In that case the refresh
            // waits for the scroll listener.
            if ((recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) && (!recyclerView.isComputingLayout)) {
                // Only growth with a positive offset is treated as an append. A shrink, an equal
                // size or offset 0 redraws everything.
                if (queryOffset > 0 && oldItemSize < arrData.size()) {
                    // For example, 20 old items and 30 new items insert the range (20, 10).
                    callListAdapter.notifyItemRangeInserted(oldItemSize, arrData.size() - oldItemSize)
                } else {
                    callListAdapter.notifyDataSetChanged()
                }
                try {

                    // Failures are printed and ignored, so the data update above still stands.
                    recyclerView.smoothScrollToPosition(firstVisiblePosition + 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Picked up by onScrollStateChanged when the list goes idle.
                dataUpdateRequest = "dataRefresh"
            }
        } else {
            val dataList: ArrayList<Any> = arrData.toArrayList()
            setListAdapter(layout, dataList, recyclerView)
        }
    }


    @ReactProp(name = "refreshing")
    fun setRefreshing(layout: SwipeRefreshLayout, refreshState: Boolean) {
        layout.isRefreshing = refreshState
    }

    @ReactProp(name = "rowItemStyle")
    fun setRowItemStyle(layout: SwipeRefreshLayout, fontSizeMap: ReadableMap) {
        // Only content_font_size is read. It reaches only adapters built afterwards.
        this.fontsize = fontSizeMap.getDouble("content_font_size").toFloat()

    }

    @ReactProp(name = "themeMode")
    fun updateThemeMode(layout: SwipeRefreshLayout, themeMode: String) {
        // Any value other than "dark" selects light mode. Both the process-wide default and the
        // night bits of the app resources' uiMode are overwritten.
        if (themeMode == "dark") {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            // Clears the night bits and sets NIGHT_YES. Rows already on screen keep their colors
            // until the updateThemeMode command rebuilds the adapter.
            appContext.resources.configuration.uiMode = (appContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or Configuration.UI_MODE_NIGHT_YES
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            appContext.resources.configuration.uiMode = (appContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or Configuration.UI_MODE_NIGHT_NO
        }
    }

    @ReactProp(name = "shouldRefresh")
    fun updateOffset(layout: SwipeRefreshLayout, shouldRefresh: Int) {
        // The shouldRefresh value is stored as the query offset checked in setDataSet.
        queryOffset = shouldRefresh
    }

    @ReactProp(name = "plusFeatureState")
    fun setPlusFeatureState(layout: SwipeRefreshLayout, featureState: Boolean) {
        this.plusFeatureActive = featureState
        val recyclerView: RecyclerView = (layout.getChildAt(0) as RecyclerView)
        // If the list has no adapter or is moving, nothing is queued. Ad rows then pick up the new
        // state the next time they are bound.
        dispatchNotifyView(recyclerView)
    }

    @ReactProp(name = "screenWidth")
    fun setDeviceWidth(layout: SwipeRefreshLayout, screenWidth: Int) {
        // Stored for future adapters and pushed, together with the current banner id, to an
        // existing adapter. Only ad holders created later use it.
        this.deviceWidth = screenWidth
        val recyclerView: RecyclerView = (layout.getChildAt(0) as RecyclerView)
        if (recyclerView.adapter != null) {
            val callListAdapter: CallDetailsAdapter =
                (recyclerView.adapter as CallDetailsAdapter)
            callListAdapter.updateDeviceWidth(deviceWidth)
            callListAdapter.updateGoogleBannerID(googleBannerID)
        }
    }

    @ReactProp(name = "googleBannerId")
    fun setGoogleBannerID(layout: SwipeRefreshLayout, bannerID: String) {
        // Reaches an existing adapter only with the next screenWidth prop, or through a new
        // adapter.
        this.googleBannerID = bannerID
    }

//_______________________________________________________________________SCROLL_LISTENER_______________________________________________________________

    private val listScrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Waits for idle because notify calls are skipped while the list moves. Both
                // recognized requests do the same full refresh.
                if ((newState == RecyclerView.SCROLL_STATE_IDLE) && (!TextUtils.isEmpty(
                        dataUpdateRequest
                    ))
                ) {
                    when (dataUpdateRequest) {
                        "adsLoadRequest" -> {
                            dispatchNotifyView(recyclerView)
                        }
                        "dataRefresh" -> {
                            dispatchNotifyView(recyclerView)
                        }
                        else -> {
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Example: 10 rows showing from position 40 of 50 gives 50 >= 50, so loadMore
                // fires. It fires on every scroll callback while the end stays in view.
                val visibleItemCount = (recyclerView.layoutManager as LinearLayoutManager).childCount
                val totalItemCount = (recyclerView.layoutManager as LinearLayoutManager).itemCount
                val firstVisibleItem =
                    (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                if ((totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                    // Valid because createViewInstance puts the list directly inside the
                    // SwipeRefreshLayout.
                    val swipeRefreshLayout = recyclerView.parent as SwipeRefreshLayout
                    appContext.getJSModule(RCTModernEventEmitter::class.java).receiveEvent(
                        (swipeRefreshLayout).id,
                        "loadMore", null
                    )
                }
            }
        }

    private fun dispatchNotifyView(listView: RecyclerView) {
        // The conditions are checked now. The notify runs later from the view's message queue,
        // after the current callback has returned.
        if (listView.adapter != null && (listView.scrollState == RecyclerView.SCROLL_STATE_IDLE) && (!listView.isComputingLayout)) {
            listView.post {
                // Cleared only here, so a request stays pending until a refresh is actually
                // posted.
                dataUpdateRequest = ""
                val callListAdapter: CallDetailsAdapter =
                    (listView.adapter as CallDetailsAdapter)
                callListAdapter.notifyDataSetChanged()


            }
        }
    }

    fun reloadAdView() {
        // Does nothing until setListAdapter has run at least once.
        listObject?.smoothScrollToPosition(0)

    }


//________________________________________________________________________FRONT_TO_BACK_CALLBACK_HANDLING_______________________________________________

    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any>? {
        // Maps native event names to JS props: itemCLick to onItemPress, loadMore to onLoadMore,
        // pullToRefresh to onPullToRefresh.
        return MapBuilder.of(
            "itemCLick",
            MapBuilder.of("registrationName", "onItemPress"),
            "loadMore",
            MapBuilder.of("registrationName", "onLoadMore"),
            "pullToRefresh",
            MapBuilder.of("registrationName", "onPullToRefresh"),

            )
    }

    override fun getCommandsMap(): MutableMap<String, Int>? {
        // updateThemeMode is exposed as command 10.
        return MapBuilder.of(
            "updateThemeMode",
            10
        )
    }

    override fun receiveCommand(
        root: SwipeRefreshLayout,
        commandId: String?,
        args: ReadableArray?
    ) {
        super.receiveCommand(root, commandId, args)
        // The command id string is parsed as a number, so only "10" reaches the case below.
        when (commandId?.toInt()) {
            10 -> {
                try {
                    if (root.childCount > 0) {
                        val recyclerView = root.getChildAt(0) as RecyclerView
                        if (recyclerView.adapter != null) {
                            val listAdapter: CallDetailsAdapter =
                                recyclerView.adapter as CallDetailsAdapter
                            val listData = listAdapter.dataSet
                            // An empty list skips the rebuild, so nothing is redrawn.
                            if (listData.size > 0) {
                                // Building a new adapter with the same data makes it read the
                                // current dark mode, font size, width and banner id.
                                setListAdapter(root, listData, recyclerView)
                                recyclerView.smoothScrollToPosition(0)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }
}
