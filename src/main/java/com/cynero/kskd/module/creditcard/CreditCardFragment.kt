/*
 * Shows a credit-card page inside a pull-to-refresh fragment: a carousel of hot banks and a list
 * of recommended cards, both filled from one presenter response. initView sets up the list adapter
 * and starts the first load. doRefresh reloads with isRefresh set, so the full-screen loading
 * overlay stays hidden and the pull-to-refresh header is closed instead. showCreditCardData is the
 * single callback: it shows or hides each section depending on which lists came back, and it
 * stores the URL used by the progress row. Each click records a tracking event first and opens the
 * webview route after a fixed delay; the banner's auto-scroll stops before each load and while the
 * fragment is hidden.
 */
package com.cynero.kskd.module.creditcard

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jalrimex.comm.refresh.RefreshConfig
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppRefreshFragment
import com.cynero.kskd.bean.CreditCardBean
import com.cynero.kskd.config.ActivityParameter
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.extended.setVisible
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.widget.RecycleViewDivider
import com.cynero.kskd.widget.banner.BannerInfo
import com.cynero.kskd.widget.banner.BannerView

// 信用卡
class CreditCardFragment : BaseAppRefreshFragment<CreditCardPresenter, CreditCardContract.View>(), CreditCardContract.View {

    private lateinit var cardAdapter: CardRecommendAdapter
    /**
     * Set only by doRefresh and never set back to false, so after the first pull-to-refresh every
     * later load also skips the overlay and calls finishRefresh.
     */
    private var isRefresh = false
    /**
     * Replaced on every non-null response and read only when the delayed navigation runs, so a
     * progress click always uses the most recently loaded value.
     */
    private var progressUrl: String = ""

    override fun getLayoutID() = R.layout.fragment_creditcard

    override fun initPresenter() = CreditCardPresenter(this, this)

    override fun initView() {
        cardAdapter = CardRecommendAdapter()
        val rvHotRecommend = requireView().findViewById<RecyclerView>(R.id.rv_hot_recommend)
        rvHotRecommend.setHasFixedSize(true)
        rvHotRecommend.isNestedScrollingEnabled = false
        rvHotRecommend.layoutManager = LinearLayoutManager(activity)
        rvHotRecommend.addItemDecoration(RecycleViewDivider(activity, LinearLayoutManager.VERTICAL, 1))
        rvHotRecommend.adapter = cardAdapter
        // The first load runs with isRefresh false, so the loading overlay is shown; it must come
        // after the adapter is attached because the response fills cardAdapter.
        getCreditCardData()
        requireView().findViewById<RelativeLayout>(R.id.rl_bankcard_progress).clickWithTrigger {
            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1065#200"])
            // Navigation waits CODE_EVENT_DELAY after the event is recorded.
            it.postDelayed({
                ARouter.getInstance().build("/webview/normal")
                        .withString("title", "办卡进度查询")
                        .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                        .withString("content", progressUrl)
                        .navigation()
            }, BuriedPointConfig.CODE_EVENT_DELAY)
        }
        // The event is recorded even when the list is empty; navigation happens only when data has
        // entries, and it uses the title and url at adapter position i.
        cardAdapter.setOnItemClickListener { _, view, i ->
            val data = cardAdapter.data
            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1067#200"])
            if (data.size > 0) {
                view.postDelayed({
                    ARouter.getInstance().build("/webview/normal")
                            .withString("title", data[i].title)
                            .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                            .withString("content", data[i].url)
                            .navigation()
                }, BuriedPointConfig.CODE_EVENT_DELAY)
            }
        }
    }

    /**
     * 初始化刷新框架配置
     */
    override fun initRefreshConfig(): RefreshConfig {
        val refreshConfig = RefreshConfig()
        // Only pull-to-refresh is enabled, which matches the empty doLoadMore. Content is disabled
        // during a refresh, so list and banner taps cannot fire while data is reloading.
        refreshConfig.setLoadMoreEnable(false)
        refreshConfig.setAutoLoadMoreEnable(false)
        refreshConfig.setRefreshEnable(true)
        refreshConfig.setScrollContentWhenLoaded(true)
        refreshConfig.setDisableContentWhenRefresh(true)
        return refreshConfig
    }

    override fun doLoadMore() {}

    override fun doRefresh() {
        // Must be set before the load, so that getCreditCardData hides the overlay and
        // showCreditCardData finishes the refresh header.
        isRefresh = true
        getCreditCardData()
    }

    private fun getCreditCardData() {
        // The overlay appears only for loads not started by a pull, because the refresh header
        // already shows progress in that case.
        requireView().findViewById<FrameLayout>(R.id.fl_loading).setVisible(!isRefresh)
        mPresenter?.getHomeCreditCardData()
        // The carousel stays stopped until a response with at least one hot bank starts it again.
        requireView().findViewById<BannerView>(R.id.banner_hot_bank).stopAutoScroll()
    }

    override fun showCreditCardData(creditCardBean: CreditCardBean?) {
        // Hidden on every response, including a null one.
        requireView().findViewById<FrameLayout>(R.id.fl_loading).setVisible(false)
        if (isRefresh) {
            // Closes the refresh header after a 300 ms delay.
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh(300)
        }
        if (null != creditCardBean) {
            progressUrl = creditCardBean.progress_url
            // The banner section is shown only when hot_banks has at least one entry. For example,
            // three banks give three BannerInfo items, and the indicators are switched on.
            if (null != creditCardBean.hot_banks && creditCardBean.hot_banks!!.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_hot_bank).visibility = View.VISIBLE
                requireView().findViewById<BannerView>(R.id.banner_hot_bank).visibility = View.VISIBLE
                val list = ArrayList<BannerInfo>()
                creditCardBean.hot_banks!!.forEach {
                    // One BannerInfo per bank, built from its card name, image URL and link; the
                    // click handler later reads title and clickUrl back from it.
                    val bannerInfo = BannerInfo(1066, it.credit_card_name, it.card_img_url, true, it.url)
                    list.add(bannerInfo)
                }
                requireView().findViewById<TextView>(R.id.tv_hot_bank).visibility = View.VISIBLE
                requireView().findViewById<BannerView>(R.id.banner_hot_bank).visibility = View.VISIBLE
                requireView().findViewById<BannerView>(R.id.banner_hot_bank).isUseIndicators = true
                requireView().findViewById<BannerView>(R.id.banner_hot_bank).setData(list)
                // Registered again on each response that has banks; the delayed route uses the
                // tapped item's own title and link.
                requireView().findViewById<BannerView>(R.id.banner_hot_bank).setOnBannerItemClick { info: BannerInfo ->
                    BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1066#200"])
                    requireView().findViewById<BannerView>(R.id.banner_hot_bank).postDelayed({
                        ARouter.getInstance().build("/webview/normal")
                                .withString("title", info.title)
                                .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                                .withString("content", info.clickUrl)
                                .navigation()
                    }, BuriedPointConfig.CODE_EVENT_DELAY)
                }
                // The isAutoScrolling check prevents a second start while the carousel is already
                // running.
                if (!requireView().findViewById<BannerView>(R.id.banner_hot_bank).isAutoScrolling) {
                    requireView().findViewById<BannerView>(R.id.banner_hot_bank).startAutoScroll()
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv_hot_bank).visibility = View.GONE
                requireView().findViewById<BannerView>(R.id.banner_hot_bank).visibility = View.GONE
            }
            if (null != creditCardBean.recommend_cards && !creditCardBean.recommend_cards.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_hot_recommend).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_hot_recommend).visibility = View.VISIBLE
                // The adapter's backing list is replaced in place and then redrawn as a whole; the
                // item-click handler reads from this same list.
                cardAdapter.data.clear()
                cardAdapter.data.addAll(creditCardBean.recommend_cards!!)
                cardAdapter.notifyDataSetChanged()
            } else {
                // Rows from an earlier response stay in the adapter, but the list is hidden.
                requireView().findViewById<TextView>(R.id.tv_hot_recommend).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rv_hot_recommend).visibility = View.GONE
            }
        } else {
            // A null response hides all four section views, and progressUrl keeps its earlier
            // value.
            requireView().findViewById<TextView>(R.id.tv_hot_bank).visibility = View.GONE
            requireView().findViewById<BannerView>(R.id.banner_hot_bank).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_hot_recommend).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_hot_recommend).visibility = View.GONE
        }
    }

    /**
     * Called for show and hide transactions, for example when switching tabs. It pauses the
     * carousel while hidden and resumes it only if it is not already scrolling.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (null != requireView().findViewById<BannerView>(R.id.banner_hot_bank)) {
            if (hidden) {
                requireView().findViewById<BannerView>(R.id.banner_hot_bank).stopAutoScroll()
            } else {
                if (!requireView().findViewById<BannerView>(R.id.banner_hot_bank).isAutoScrolling) {
                    requireView().findViewById<BannerView>(R.id.banner_hot_bank).startAutoScroll()
                }
            }
        }
    }

    // 推荐信用卡Adapter
    inner class CardRecommendAdapter : BaseQuickAdapter<CreditCardBean.CardRecommendBean, BaseViewHolder>(R.layout.item_hot_recommend) {
        /**
         * Item fields may be null. A null image URL falls back to the error drawable, and the
         * placeholder shows while a real image loads.
         */
        override fun convert(helper: BaseViewHolder, item: CreditCardBean.CardRecommendBean?) {
            helper.setText(R.id.tv_title, item?.title)
            helper.setText(R.id.tv_des, item?.subtitle)
            helper.setText(R.id.tv_limit, item?.key_word)
            // requireActivity throws if the fragment is no longer attached when a row is bound.
            val activity = requireActivity()
            Glide.with(activity)
                    .load(item?.card_img)
                    .apply(
                            RequestOptions()
                                    .error(R.drawable.ic_bank_default)
                                    .placeholder(R.drawable.ic_bank_default)
                    )
                    .into(helper.getView<ImageView>(R.id.iv_recommend))
        }
    }
}
