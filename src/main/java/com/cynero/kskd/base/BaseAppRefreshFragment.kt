/*
 * Base list fragment that finds a SmartRefreshLayout in its view and configures it from the
 * RefreshConfig a subclass returns. It forwards pull-to-refresh and load-more gestures to
 * doRefresh and doLoadMore. initRefresh runs from onViewCreated after the parent class has handled
 * the view, so config can only be read after that point.
 */
package com.cynero.kskd.base

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import cn.jalrimex.comm.refresh.RefreshConfig
import cn.jalrimex.comm.refresh.SGRefreshListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.BallPulseFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.cynero.kskd.R

/**
 *
 * 列表页面的Fragment
 *
 */
abstract class BaseAppRefreshFragment<P : BasePresenter<T>, T : BaseContract.IView> : BaseAppFragment<P, T>(), SGRefreshListener {

    /**
     * Reassigned on each onViewCreated. It stays null when the layout lacks the view, and the safe
     * calls then skip every step in initRefresh.
     */
    private var refresh: SmartRefreshLayout? = null

    //刷新配置
    lateinit var config: RefreshConfig

    //默认头部
    private val defaultHeader by lazy { ClassicsHeader(activity) }

    //默认底部
    private val defaultFooter by lazy { BallPulseFooter(activity!!) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout must hold R.id.refresh. Without it initRefresh never runs, and reading
        // config throws because it stays uninitialized.
        refresh = view.findViewById(R.id.refresh)
        if (refresh != null) {
            initRefresh()
        } else {
            // Reports the missing view through the view interface's toastFail.
            toastFail("No Refresh View")
        }
    }

    /**
     * A null from initRefreshConfig falls back to a default RefreshConfig(), so config is set
     * whenever this runs.
     */
    private fun initRefresh() {
        // 配置拖拽距离比例
        config = initRefreshConfig() ?: RefreshConfig()

        // Each flag below is copied from config, replacing the layout's own default for that
        // setting.
        refresh?.setDragRate(config.dragRate)
        refresh?.setEnableRefresh(config.refreshEnable)
        refresh?.setEnableLoadMore(config.loadMoreEnable)
        refresh?.setEnableAutoLoadMore(config.autoLoadMoreEnable)
        refresh?.setNestedScrollingEnabled(config.nestedScrollEnable)
        refresh?.setEnableOverScrollBounce(config.overScrollBounceEnable)
        refresh?.setDisableContentWhenLoading(config.disableContentWhenLoading)
        refresh?.setDisableContentWhenRefresh(config.disableContentWhenRefresh)
        refresh?.setEnableLoadMoreWhenContentNotFull(config.loadMoreWhenContentNotFull)
        refresh?.setEnableOverScrollDrag(config.overScrollDrag)
        refresh?.setEnablePureScrollMode(config.enablePureScrollMode)

        // The header and footer are created once per fragment and reused on each onViewCreated,
        // taken off the layout of an earlier view first.
        (defaultHeader.parent as? ViewGroup)?.removeView(defaultHeader)
        (defaultFooter.parent as? ViewGroup)?.removeView(defaultFooter)
        // defaultHeader and defaultFooter are lazy and are first created at this point using the
        // fragment's activity. The footer's activity!! throws if the fragment is not attached at
        // that moment.
        refresh?.setRefreshHeader(defaultHeader)
        // The footer's animation colour is fixed here and is not taken from config.
        defaultFooter.setAnimatingColor(Color.parseColor("#7BB4FC"))
        refresh?.setRefreshFooter(defaultFooter)
        // Both listeners only forward the gesture, to doRefresh and to doLoadMore.
        refresh?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                doRefresh()
            }
        })

        refresh?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                doLoadMore()
            }
        })
    }

    /**
     * refresh 配置
     */
    abstract fun initRefreshConfig(): RefreshConfig?
}
