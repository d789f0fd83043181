/*
 * Shows the loan market home page. On creation and on each pull-to-refresh, it asks the presenter
 * for the home page, and the presenter answers with either a product list or a URL.
 * showProductList fills a two-column grid and a notice line, while showWebView swaps in a newly
 * built WebView. Both end by calling showNoData, which stops the refresh and hides the loading
 * overlay. Tapping a product records a tracking event and asks the presenter to join that
 * product's login.
 */
package com.cynero.kskd.module.recommand

import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager

import cn.jalrimex.comm.refresh.RefreshConfig
import cn.jalrimex.comm.webview.WebViewUtil

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppRefreshFragment
import com.cynero.kskd.config.BiBean
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.extended.setVisible
import com.cynero.kskd.net.loan.LoanMarketResponse
import com.cynero.kskd.net.loan.model.LoanMarketModel
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.widget.GridItemDivider

import kotlinx.android.synthetic.main.fragment_recommend.*

class RecommendFragment :
    BaseAppRefreshFragment<RecommendPresenter, RecommendContract.View>(),
    RecommendContract.View {
    // Kept across refreshes, so each new list replaces the data of this same adapter.
    private var recommendListAdapter: RecommendListAdapter? = null
    override fun initPresenter(): RecommendPresenter {
        return RecommendPresenter(this, this)
    }

    override fun initView() {
        tv_content.isSelected = true
        // The first load passes false, so the full loading overlay is shown until a view callback
        // hides it.
        getHomePage(false)
        recommendListAdapter = RecommendListAdapter()
        tv_more.clickWithTrigger {
            ARouter.getInstance().build("/recommend/recommend_more").navigation()
        }
    }

    // Allows pull-to-refresh only, with no loading of more items, which is why doLoadMore is
    // empty; the content is disabled while a refresh runs.
    override fun initRefreshConfig(): RefreshConfig? {
        val config = RefreshConfig()
        config.loadMoreEnable = false
        config.autoLoadMoreEnable = false
        config.refreshEnable = true
        config.scrollContentWhenLoaded = true
        config.disableContentWhenRefresh = true
        return config
    }

    override fun doRefresh() {
        getHomePage(true)
    }

    private fun getHomePage(isRefresh: Boolean) {
        // A pull-to-refresh passes true, so the overlay stays hidden during that refresh.
        fl_loading.setVisible(!isRefresh)
        mPresenter?.getLoanMarketHomePage()
    }

    override fun showProductList(data: LoanMarketResponse<ArrayList<LoanMarketModel>>) {
        ll_loan_market_container.setVisible(true)
        web_container.setVisible(false)
        tv_content.text = data.marketNotice
        // When products is null or empty, the previous grid is left as it was, but the notice text
        // is still updated and the refresh is still finished below.
        data.products?.let {
            if (it.isNullOrEmpty()) {
                return@let
            }
            // Clears the adapter's list in place and refills it, so the same adapter instance is
            // reused.
            recommendListAdapter?.data?.clear()
            recommendListAdapter?.data?.addAll(it)
            // The layout manager and adapter are set again on every result; the divider is the
            // only piece guarded against duplication.
            rl_loan_market_list.layoutManager =
                GridLayoutManager(activity, 2)
            rl_loan_market_list.adapter = recommendListAdapter
            // The divider is added once; a later refresh keeps it.
            if (rl_loan_market_list.itemDecorationCount == 0) rl_loan_market_list.addItemDecoration(
                GridItemDivider(
                    activity
                )
            )
            // The listener is replaced on each result and reads the adapter's data at click time,
            // so a position maps to the current list.
            recommendListAdapter?.setOnItemClickListener { _, _, position ->
                recommendListAdapter?.data?.get(position)?.apply {
                    BuriedPointUtil.record(this@RecommendFragment, BiBean(id + 5000,BuriedPointConfig.CODE_STATUS_SUCCESS,"DC精选贷款"))
                    // The product id is turned into a string and sent with its name; the view then
                    // waits for the presenter's reply.
                    mPresenter?.getLoanMarketJoinLogin(pId = this.id.toString(),this.productName)
                }
            }
        }
        // Despite its name, this ends the refresh and hides the overlay; it runs on both paths,
        // including when the list is empty.
        showNoData()
    }

    override fun showWebView(url: String) {
        ll_loan_market_container.setVisible(false)
        web_container.setVisible(true)
        // activity!! throws if the fragment is no longer attached, so this must run only while it
        // has an activity.
        val webViewUtil = WebViewUtil(activity = activity!!)
        webViewUtil.init()
        // Removing the old views first means repeated calls replace the WebView instead of
        // stacking them.
        web_container.removeAllViews()
        web_container.addView(webViewUtil.webView)
        webViewUtil.webView?.loadUrl(url)
        showNoData()
    }

    // Makes the refresh layout visible, finishes any running refresh and hides the first-load
    // overlay.
    override fun showNoData() {
        refresh.setVisible(true)
        refresh.finishRefresh()
        fl_loading.setVisible(false)
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_recommend
    }

    override fun doLoadMore() {

    }

    // Binds each LoanMarketModel to an item_recommend_loan cell in the grid.
    inner class RecommendListAdapter : BaseQuickAdapter<LoanMarketModel, BaseViewHolder>(R.layout.item_recommend_loan) {
        override fun convert(helper: BaseViewHolder, item: LoanMarketModel) {
            // The daily rate is shown with a fixed prefix; quota is shown as given.
            helper.setText(R.id.tv_company_name, item.productName)
                .setText(R.id.tv_loan_rate, "日利率：${item.dailyRate}")
                .setText(R.id.tv_loan_quota, item.quota)

            // Uses the default company icon while the logo loads and also when the load fails.
            Glide.with(mContext).load(item.logoUrl)
                .apply(
                    RequestOptions().error(R.drawable.ic_default_company)
                        .placeholder(R.drawable.ic_default_company)
                )
                .into(helper.getView<ImageView>(R.id.iv_company_logo))
            // The hot tag shows only when major is exactly "1"; any other value, including empty,
            // hides it.
            helper.getView<ImageView>(R.id.iv_hot_tag).setVisible(item.major == "1")
        }
    }
}
