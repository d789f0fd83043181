/*
 * Shows a paged list of loan products of one product type, fetched through
 * RecommendLoanChoosePresenter, with pull-to-refresh and automatic load-more. initView sizes the
 * empty-state image, reads the type from the arguments and starts the first request. doRefresh and
 * doLoadMore set isLoadMore before calling getListData, which turns that flag into a page number.
 * The presenter replies with finishLoad, which stops the matching refresh or load-more animation,
 * then showProductList, which replaces or extends the adapter's rows. Tapping a row's apply button
 * logs a tracking event and asks the presenter for that product's link.
 */
package com.cynero.kskd.module.recommand

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jalrimex.comm.refresh.RefreshConfig
import cn.jalrimex.comm.refresh.SpotCircleLoadingView
import cn.jalrimex.comm.util.Common
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppRefreshFragment
import com.cynero.kskd.config.BiBean
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.extended.setVisible
import com.cynero.kskd.net.loan.model.LoanMarketModel
import com.cynero.kskd.util.BuriedPointUtil

/**
 * description: 精选贷款
 */
class RecommendLoanChooseFragment : BaseAppRefreshFragment<RecommendLoanChoosePresenter, RecommendLoanChooseContract.View>(),
    RecommendLoanChooseContract.View {
    /**
     * Set by doRefresh and doLoadMore and still false for the first load from initView;
     * getListData reads it to pick the page, and showProductList reads it to choose between
     * replacing and appending rows.
     */
    private var isLoadMore: Boolean = false
    private var loanListAdapter: LoanListAdapter? = null
    /**
     * Page number of the last request, starting at 1; an empty load-more reply steps it back.
     */
    private var page: Int = 1
    private var productType: String = ""

    override fun initPresenter(): RecommendLoanChoosePresenter {
        return RecommendLoanChoosePresenter(this, this)
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_loan_choose
    }

    override fun initView() {
        val emptyImageParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        emptyImageParams.width = Common.W
        // Keeps the empty image at a 1.16 width-to-height ratio, e.g. a width of 1160 px gives a
        // height of 1000 px.
        emptyImageParams.height = (emptyImageParams.width / 1.16f).toInt()
        requireView().findViewById<ImageView>(R.id.iv_empty).layoutParams = emptyImageParams
        productType = arguments?.getString("productType").toString()
        loanListAdapter = LoanListAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_loan_list).let {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = loanListAdapter
        }

        // isRefresh is false only here, so the loading view is shown just for the first load;
        // refresh and load-more pass true and keep it hidden.
        getListData(false)
    }

    override fun initRefreshConfig(): RefreshConfig? {
        return RefreshConfig().apply {
            setLoadMoreEnable(true)
            setAutoLoadMoreEnable(true)
            setScrollContentWhenLoaded(true)
            setDisableContentWhenRefresh(true)
        }
    }

    override fun doRefresh() {
        isLoadMore=false
        getListData(true)
    }

    override fun doLoadMore() {
        isLoadMore=true
        getListData(true)
    }

    private fun getListData(isRefresh: Boolean) {
        // A refresh or the first load restarts at page 1, and each load-more moves one page ahead,
        // e.g. after pages 1 and 2 the next load-more asks for page 3.
        if (isLoadMore) page++ else page = 1
        requireView().findViewById<SpotCircleLoadingView>(R.id.fl_loadding).setVisible(!isRefresh)
        mPresenter?.getProdList(productType, page)
    }

    /**
     * page is the page the presenter requested, so page 1, from the first load or a refresh, ends
     * the refresh header after 300 ms, and every later page ends the load-more footer.
     */
    override fun finishLoad(page: Int) {
        if (page == 1) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh(300)
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
        }
    }

    override fun showProductList(list: List<LoanMarketModel>?) {
        requireView().findViewById<SpotCircleLoadingView>(R.id.fl_loadding).setVisible(false)
        // An empty first page shows the empty view and leaves the old rows untouched. An empty
        // later page only undoes the page increment. Any rows hide the empty view again.
        if (list == null || list.isEmpty()) {
            if (!isLoadMore) {
                requireView().findViewById<RelativeLayout>(R.id.rl_empty).visibility = View.VISIBLE
            } else {
                // E.g. a load-more for page 3 that returns nothing sets page back to 2, so the
                // next load-more asks for page 3 again.
                page--
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rl_empty).visibility = View.GONE
            if (isLoadMore) {
                // Load-more keeps the earlier pages and adds the new rows after them.
                loanListAdapter?.data?.addAll(list)
                loanListAdapter?.notifyDataSetChanged()
            } else {
                // A refresh or the first load drops all earlier rows before showing page 1.
                loanListAdapter?.data?.clear()
                loanListAdapter?.data?.addAll(list)
                loanListAdapter?.notifyDataSetChanged()
            }
        }


    }

    inner class LoanListAdapter : BaseQuickAdapter<LoanMarketModel, BaseViewHolder>(R.layout.item_loan_choose) {
        override fun convert(helper: BaseViewHolder, item: LoanMarketModel) {
            helper.setText(R.id.tv_company_name, item.productName)
            helper.setText(R.id.tv_loan_amount, item.quota)
            helper.setText(R.id.tv_loan_time, "放款时长：${item.loanDuration}")
            helper.setText(R.id.tv_loan_rate, "日利率：${item.dailyRate}")
            helper.setText(R.id.tv_loan_limit, "贷款期限：${item.timeLimit}")

            var iv_company_logo = helper.getView<ImageView>(R.id.iv_company_logo)
            var ll_tag = helper.getView<LinearLayout>(R.id.ll_tag)
            // Rows are reused by the RecyclerView, so the previous item's tag images are removed
            // before this item's labels are added.
            ll_tag.removeAllViews()
            for ((index, value) in item.labels.withIndex()) {
                var tagView = ImageView(activity)
                tagView.scaleType = ImageView.ScaleType.FIT_CENTER
                var params =
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Common.dip2px(activity!!, 18f))
                // Tags are 18 dp high, and each tag after the first sits 10 dp to the right of the
                // one before.
                if (index != 0) params.leftMargin =
                    Common.dip2px(activity, 10f)
                params.gravity = Gravity.CENTER_VERTICAL
                tagView.layoutParams = params
                Glide.with(activity!!).load(value.labelUrl).apply(RequestOptions()).into(tagView)
                ll_tag.addView(tagView)
            }

            Glide.with(activity!!).load(item.logoUrl)
                .apply(RequestOptions().error(R.drawable.ic_default_company).placeholder(R.drawable.ic_default_company))
                .into(iv_company_logo)

            helper.getView<TextView>(R.id.tv_loan_apply).clickWithTrigger {
                // The event id is 5000 plus the product id, e.g. product 12 logs 5012; it is
                // recorded before the presenter request is made.
                BuriedPointUtil.record(
                    this@RecommendLoanChooseFragment,
                    BiBean(5000 + item.id, BuriedPointConfig.CODE_STATUS_SUCCESS, "DC精选贷款")
                )
                mPresenter?.getLoanMarketJoinLogin(item.id.toString(), item.productName)
            }

        }

    }
}
