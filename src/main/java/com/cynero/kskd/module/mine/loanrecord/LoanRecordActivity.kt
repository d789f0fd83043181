/*
 * Shows a paged loan history list with pull-to-refresh and load-more, and routes some rows to a
 * detail screen. initView builds the adapter and the refresh layout, then starts the first load
 * through doRefresh. Refresh and load-more requests go to the presenter with a mode flag and the
 * page number. The presenter answers through the four View callbacks: refresh replaces the
 * adapter's data, and load-more appends to it. LoanRecordAdapter picks one of two card layouts and
 * a status style from each row's type field.
 */
package com.cynero.kskd.module.mine.loanrecord

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jalrimex.comm.refresh.RefreshConfig
import cn.jalrimex.comm.util.Common

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.bean.LoanHisRecordBean
import com.cynero.kskd.config.BroadcastConst
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.widget.SpacesItemDecoration

import kotlinx.android.synthetic.main.activity_loan_record.*

@Route(path = "/mine/loan/record")
class LoanRecordActivity : BaseAppCompatActivity<LoanRecordPresenter, LoanRecordContract.View>(), LoanRecordContract.View {

    // Page numbers start at 1. Refresh resets this to 1, and each load-more moves it forward
    // before the request is sent (and back when the request fails).
    private var page = 1

    // The activity passes itself as both arguments, so the presenter reports results back through
    // the LoanRecordContract.View callbacks below.
    override fun initPresenter(): LoanRecordPresenter {
        return LoanRecordPresenter(this, this)
    }

    // Assigned in initView before doRefresh runs, so the success callbacks can use it. A callback
    // that arrived before initView would throw, because the property would still be uninitialised.
    private lateinit var loanAdapter: LoanRecordAdapter

    override fun initView() {

        // Sizes the empty-state image to a fixed width-to-height ratio of 1.16. For example, if
        // Common.W holds 1080, the height is 1080 / 1.16 = 931.03, which toInt truncates to 931.
        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.width = Common.W
        lp.height = (lp.width / 1.16f).toInt()
        findViewById<ImageView>(R.id.iv_empty).layoutParams = lp

        initRefresh()

        loanAdapter = LoanRecordAdapter()
        val recyclerView = findViewById<RecyclerView>(R.id.rv_list)
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        recyclerView.addItemDecoration(SpacesItemDecoration(mActivity, 16f))
        recyclerView.adapter = loanAdapter

        // The size check skips the click when the adapter has no data. Only types 6 and 7, the two
        // layouts that show the repayment block, open the detail route with the row's repay_id. A
        // null type, or any other type, does nothing.
        loanAdapter.setOnItemClickListener { adapter, _, position ->
            val data = adapter.data
            if (data.size > 0) {
                val loanBean = data[position] as LoanHisRecordBean.LoanHisBean

                if (loanBean.type != null) {
                    if (6 == loanBean.type || 7 == loanBean.type) {
                        ARouter.getInstance()
                            .build("/mine/loan/record_detail")
                            .withInt("record_summary_id", loanBean.repay_id)
                            .navigation()
                    }
                }
            }
        }
        // mActivity!! throws if the base class has not set mActivity by the time the button is
        // tapped.
        tv_go_apply_loan.clickWithTrigger {
            BroadcastConst.toHomePosition(mActivity!!)
        }
        doRefresh()
        // Logs one analytics record per initView, using the entry taken from
        // BuriedPointConfig.TABLE at key 2027.
        BuriedPointUtil.record(this, BuriedPointConfig.TABLE[2027])
    }

    private fun initRefresh() {
        // Copies the drag rate and the optional behaviours from a fresh RefreshConfig. Refresh and
        // load-more are always turned on here, whatever that config holds.
        val refreshConfig = RefreshConfig()
        refresh.setDragRate(refreshConfig.dragRate)
        //下拉刷新
        refresh.setEnableRefresh(true)
        //上拉加载
        refresh.setEnableLoadMore(true)
        //自动加载
        refresh.setEnableAutoLoadMore(refreshConfig.autoLoadMoreEnable)
        //嵌套滚动
        refresh.setNestedScrollingEnabled(refreshConfig.nestedScrollEnable)
        //回弹动画
        refresh.setEnableOverScrollBounce(refreshConfig.overScrollBounceEnable)
        //刷新时禁止操作内容
        refresh.setDisableContentWhenRefresh(true)
        //加载时禁止操作内容
        refresh.setDisableContentWhenLoading(true)
        //内容不满一页是否可以上拉加载更多
        refresh.setEnableLoadMoreWhenContentNotFull(refreshConfig.loadMoreWhenContentNotFull)
        //是否支持越界拖动（仿苹果效果）
        refresh.setEnableOverScrollDrag(refreshConfig.overScrollDrag)

        //设置 Header 为 经典 样式
        refresh.setRefreshHeader(ClassicsHeader(this), 0, 0)
        //设置 Footer 为 经典 样式
        refresh.setRefreshFooter(ClassicsFooter(this), 0, 0)

        // Pull-down and pull-up only call doRefresh and doLoadMore. The refresh animation stops in
        // the matching success or fail callback, not here.
        refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                doRefresh()
            }
        })

        refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                doLoadMore()
            }
        })
    }

    // Resets to the first page so the result replaces the list. It is also called from initView
    // for the first load.
    private fun doRefresh() {
        page = 1
        mPresenter?.getLoanRecord(ProjectGlobal.modeRefresh, page)
    }

    // The page moves forward before the request, so the request asks for the next page. For
    // example, page 3 becomes 4, and loadMoreFail sets it back to 3 if that request fails.
    private fun doLoadMore() {
        page++
        mPresenter?.getLoanRecord(ProjectGlobal.modeLoadMore, page)
    }

    // A null list shows the empty view and hides the list. Any non-null list, even an empty one,
    // replaces all rows and shows the list.
    override fun refreshSuccess(dataList: List<LoanHisRecordBean.LoanHisBean>?) {
        refresh.finishRefresh()
        loading.visibility = View.GONE
        if (dataList == null) {
            rl_empty.visibility = View.VISIBLE
            rv_list.visibility = View.GONE
        } else {
            rl_empty.visibility = View.GONE
            rv_list.visibility = View.VISIBLE
            // Clearing first keeps earlier pages from staying above the new first page.
            loanAdapter.data.clear()
            loanAdapter.data.addAll(dataList)
            loanAdapter.notifyDataSetChanged()
        }
    }

    // A null result leaves the rows unchanged, and page stays at its increased value. A non-null
    // result is appended after the rows already loaded.
    override fun loadMoreSuccess(dataList: List<LoanHisRecordBean.LoanHisBean>?) {
        refresh.finishLoadMore()
        loading.visibility = View.GONE
        if (dataList != null) {
            rv_list.visibility = View.VISIBLE
            loanAdapter.data.addAll(dataList)
            loanAdapter.notifyDataSetChanged()
        }
    }

    // Only stops the animation and hides the loader. The rows already shown and the page value are
    // left as they are.
    override fun refreshFail() {
        refresh.finishRefresh()
        loading.visibility = View.GONE
    }

    override fun loadMoreFail() {
        refresh.finishLoadMore()
        loading.visibility = View.GONE
        // Undoes the increment from doLoadMore, so the next pull asks for the same page again.
        page--
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_loan_record
    }

    // Declared inner so that convert can reach the activity's assets and resources.
    inner class LoanRecordAdapter : BaseQuickAdapter<LoanHisRecordBean.LoanHisBean, BaseViewHolder>(R.layout.item_loan_record) {

        /**
         * Views are recycled, so every branch sets visibility for the views it owns, and the
         * shared text fields below are written on every bind. Types 0 and 2 show the cons2 layout.
         * Types 1, 3, 4 and 5 show cons1 with a status label. Types 6, 7, other values and null
         * show cons1 with the repayment block.
         */
        override fun convert(helper: BaseViewHolder, item: LoanHisRecordBean.LoanHisBean) {
            // A Typeface is created from the asset file each time a row is bound.
            helper.getView<TextView>(R.id.tv_amount).typeface = Typeface.createFromAsset(assets, "BEBAS_.TTF")

            // In this adapter library, setGone(id, true) shows a view and setGone(id, false) hides
            // it with GONE. That is why cons1 and cons2 always take opposite values.
            when (item.type) {
                0 -> {
                    //	新审批界面修改
                    helper.setGone(R.id.cons1, false)
                    helper.setGone(R.id.cons2, true)

                    helper.setGone(R.id.tv_pup_new, false)
                    setStateEnableNew(helper, false, true)
                    helper.setText(R.id.tv_state_new, "审批中")
                    helper.setTextColor(R.id.tv_state_new, resources.getColor(R.color.blue_7e))
                    helper.setBackgroundRes(R.id.tv_state_new, R.drawable.bg_loan_empty)
                    helper.setText(R.id.tv_default_content, R.string.loan_record1)

                }
                1 -> {
                    helper.setGone(R.id.cons1, true)
                    helper.setGone(R.id.cons2, false)
                    //待放款
                    helper.setGone(R.id.tv_pup, false)
                    setOrderEnable(helper, false)
                    setStateEnable(helper, false, true)
                    helper.setText(R.id.tv_state, "待放款")
                    helper.setGone(R.id.ll_real_coin, true)
                    helper.setTextColor(R.id.tv_state, resources.getColor(R.color.blue_7e))
                    helper.setBackgroundRes(R.id.tv_state, R.drawable.bg_loan_empty)

                }
                2 -> {
                    //审批失败
                    //	新审批界面修改
                    helper.setGone(R.id.cons1, false)
                    helper.setGone(R.id.cons2, true)

                    helper.setGone(R.id.tv_pup_new, false)
                    setStateEnableNew(helper, false, true)
                    helper.setText(R.id.tv_state_new, "审批失败")
                    helper.setTextColor(R.id.tv_state_new, resources.getColor(R.color.white_ff))
                    helper.setBackgroundRes(R.id.tv_state_new, R.drawable.bg_loan_fail)
                    helper.setText(R.id.tv_default_content, R.string.loan_record2)

                }
                3 -> {
                    //待收款
                    helper.setGone(R.id.cons1, true)
                    helper.setGone(R.id.cons2, false)

                    helper.setGone(R.id.tv_pup, false)
                    setOrderEnable(helper, false)
                    setStateEnable(helper, false, true)
                    helper.setGone(R.id.ll_real_coin, true)
                    helper.setText(R.id.tv_state, "待收款")
                    helper.setTextColor(R.id.tv_state, resources.getColor(R.color.blue_7e))
                    helper.setBackgroundRes(R.id.tv_state, R.drawable.bg_loan_empty)

                }
                4 -> {
                    //放款失败
                    helper.setGone(R.id.cons1, true)
                    helper.setGone(R.id.cons2, false)

                    helper.setGone(R.id.tv_pup, false)

                    setOrderEnable(helper, false)
                    setStateEnable(helper, false, true)
                    helper.setGone(R.id.ll_real_coin, true)
                    helper.setText(R.id.tv_state, "放款失败")
                    helper.setTextColor(R.id.tv_state, resources.getColor(R.color.red_f04))
                    helper.setBackgroundRes(R.id.tv_state, R.drawable.bg_loan_empty)

                }
                5 -> {
                    //收款失败
                    helper.setGone(R.id.cons1, true)
                    helper.setGone(R.id.cons2, false)

                    helper.setGone(R.id.tv_pup, false)

                    setOrderEnable(helper, false)
                    setStateEnable(helper, false, true)
                    helper.setGone(R.id.ll_real_coin, true)
                    helper.setText(R.id.tv_state, "收款失败")
                    helper.setTextColor(R.id.tv_state, resources.getColor(R.color.white_ff))
                    helper.setBackgroundRes(R.id.tv_state, R.drawable.bg_loan_fail)
                }
                6 -> {
                    helper.setGone(R.id.cons1, true)
                    helper.setGone(R.id.cons2, false)

                    //待还
                    helper.setText(R.id.tv_overdue, "待还")
                    helper.setBackgroundRes(R.id.tv_overdue, R.drawable.bg_stay_overdue)
                    helper.setGone(R.id.tv_overdue_content, false)

                    helper.setGone(R.id.tv_pup, false)
                    helper.setGone(R.id.ll_real_coin, true)
                    setOrderEnable(helper, false)
                    setStateEnable(helper, true, false)
                }
                7 -> {
                    helper.setGone(R.id.cons1, true)
                    helper.setGone(R.id.cons2, false)

                    //逾期
                    helper.setText(R.id.tv_overdue, "逾期")
                    helper.setBackgroundRes(R.id.tv_overdue, R.drawable.bg_overdue)
                    helper.setGone(R.id.tv_overdue_content, true)

                    helper.setGone(R.id.tv_pup, true)
                    // Only type 7 fills and shows the overdue-days text and shows tv_pup. Type 6
                    // and the other repayment cases hide both.
                    helper.setText(R.id.tv_overdue_content, "${item.overdue_day} 天")
                    helper.setGone(R.id.ll_real_coin, true)
                    setOrderEnable(helper, false)
                    setStateEnable(helper, true, false)
                }

                else -> {
                    //结清
                    helper.setBackgroundRes(R.id.tv_overdue, R.drawable.bg_clean_overdue)
                    helper.setGone(R.id.tv_overdue_content, false)
                    helper.setText(R.id.tv_overdue, "结清")
                    //新逾期界面
                    helper.setGone(R.id.cons1, true)
                    helper.setGone(R.id.cons2, false)

                    helper.setGone(R.id.tv_pup, false)
                    helper.setGone(R.id.ll_real_coin, true)
                    setOrderEnable(helper, false)
                    setStateEnable(helper, true, false)
                }
            }


            // Both layouts' time fields get the same loan_time, whichever layout is visible.
            helper.setText(R.id.tv_time, item.loan_time)
            helper.setText(R.id.tv_time1, item.loan_time)

            helper.setText(R.id.tv_time_new, item.loan_time)
            helper.setText(R.id.tv_time1_new, item.loan_time)
            //审批界面一样
            helper.setText(R.id.tv_amount, item.amount)
            // For example, a period_count of 12 is shown as "12期".
            helper.setText(R.id.tv_period, ("${item.period_count}期"))

            helper.setText(R.id.tv_real_coin, "¥ ${item.repay_amount}")
            // The order number is always set, but every branch either hides the order views
            // through setOrderEnable(false) or hides cons1 itself.
            helper.setText(R.id.tv_order, item.pay_order_number)


            // A new listener replaces the one from the row's previous bind. It hides tv_pup only
            // when the bound item is type 7.
            helper.getView<LinearLayout>(R.id.ll_loan).setOnClickListener {
                if (item.type != null && item.type == 7) {

                    helper.setGone(R.id.tv_pup, false)

                }
            }
        }


        /**
         * The loan flag controls ll_loan and tv_time, and the time flag controls tv_state and
         * tv_time1. Every caller passes opposite values, so exactly one of the two pairs is
         * visible.
         */
        private fun setStateEnable(holder: BaseViewHolder, loan: Boolean, time: Boolean) {
            holder.setGone(R.id.ll_loan, loan)
            holder.setGone(R.id.tv_time, loan)
            holder.setGone(R.id.tv_state, time)
            holder.setGone(R.id.tv_time1, time)
        }

        //修改新审批界面
        private fun setStateEnableNew(holder: BaseViewHolder, loan: Boolean, time: Boolean) {
            // Does the same as setStateEnable, but for the cons2 layout's views. Its only callers,
            // types 0 and 2, pass false and true, which shows the state label and its time.
            holder.setGone(R.id.ll_loan_new, loan)
            holder.setGone(R.id.tv_time_new, loan)
            holder.setGone(R.id.tv_state_new, time)
            holder.setGone(R.id.tv_time1_new, time)
        }

        /**
         * One flag sets the order icon, title and number together. Every call in convert passes
         * false.
         */
        private fun setOrderEnable(holder: BaseViewHolder, enable: Boolean) {
            holder.setGone(R.id.iv_order, enable)
            holder.setGone(R.id.tv_order_title, enable)
            holder.setGone(R.id.tv_order, enable)
        }

    }
}
