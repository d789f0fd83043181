/*
 * Shows the home loan screen: one child fragment picked by the stored user's global status, a
 * scrolling notice strip, and either a banner or a single image. initView builds nine child
 * fragments in a fixed order, so a list index equals a local status code, and showFragment turns
 * the server status into that index. The presenter fetches notice and image data and answers
 * through showFlashInfo, showHomeImageInfo and hasNoticeMessageRead. Lifecycle and hidden-state
 * callbacks pause and restart the scrolling and re-run updateFragmentView. A local broadcast
 * receiver registered in initView is unregistered in onDestroy.
 */
package com.cynero.kskd.module.home.loan

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.android.arouter.launcher.ARouter
import cn.jalrimex.comm.refresh.RefreshConfig
import cn.jalrimex.comm.util.LUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppRefreshFragment
import com.cynero.kskd.config.BroadcastConst
import com.cynero.kskd.extended.addChildFragment
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.extended.hideChildFragment
import com.cynero.kskd.extended.setVisible
import com.cynero.kskd.extended.showChildFragment
import com.cynero.kskd.module.home.loan.status.fragment.LoanStatusBaseFragment
import com.cynero.kskd.module.home.loan.status.fragment.LoanStatusEmptyFragment
import com.cynero.kskd.module.home.loan.status.fragment.LoanStatusLoanFailFragment
import com.cynero.kskd.module.home.loan.status.fragment.LoanStatusLoaningFragment
import com.cynero.kskd.module.home.loan.status.fragment.LoanStatusRepayFragment
import com.cynero.kskd.module.home.loan.status.fragment.LoanStatusRepayingFragment
import com.cynero.kskd.module.home.loan.status.fragment.LoanStatusReviewFailFragment
import com.cynero.kskd.module.home.loan.status.fragment.LoanStatusReviewSuccessFragment
import com.cynero.kskd.module.home.loan.status.fragment.LoanStatusReviewTimeoutFragment
import com.cynero.kskd.module.home.loan.status.fragment.LoanStatusReviewingFragment
import com.cynero.kskd.net.kskd.model.HeaderMessage
import com.cynero.kskd.net.kskd.model.HomeImageInfoData
import com.cynero.kskd.net.kskd.model.NewMsgModel
import com.cynero.kskd.router.RouterPath
import com.cynero.kskd.util.Store
import com.cynero.kskd.widget.LimitScrollerView
import com.cynero.kskd.widget.MyLimitScrollAdapter
import com.cynero.kskd.widget.banner.BannerInfo
import kotlinx.android.synthetic.main.fragment_loan_status.*
import java.util.ArrayList

class LoanStatusFragment : BaseAppRefreshFragment<LoanStatusPresenter, LoanStatusContract.View>(), LoanStatusContract.View {
    /**
     * Set in onStop and cleared in onResume, so the status view and scrolling restart only when
     * the fragment comes back from a stopped state, not on its first resume.
     */
    private var isFromStopStatus = false
    private lateinit var loanReceiver: BroadcastReceiver
    private var myLimitScrollAdapter: MyLimitScrollAdapter? = null
    private val fragments = ArrayList<RxFragment>()
    /**
     * These codes are indices into fragments and must match the add order in initView; for
     * example, loanStatusRepay = 7 selects LoanStatusRepayFragment, the eighth entry.
     */
    private val loanStatusEmpty = 0
    private val loanStatusReviewing = 1
    private val loanStatusReviewSuccess = 2
    private val loanStatusReviewFail = 3
    private val loanStatusReviewTimeout = 4//审核超时
    private val loanStatusLoaning = 5//放款中
    private val loanStatusLoanFail = 6//放款失败
    private val loanStatusRepay = 7
    private val loanStatusRepaying = 8//还款中
    /**
     * Index of the child last chosen by showFragment; it starts at the empty view.
     */
    private var currentLoanCode = loanStatusEmpty

    override fun initPresenter(): LoanStatusPresenter {
        return LoanStatusPresenter(this, this)
    }

    override fun initView() {
        // Each position must equal the matching loanStatus constant, because showFragment compares
        // the loop index with currentLoanCode.
        fragments.add(LoanStatusEmptyFragment())
        fragments.add(LoanStatusReviewingFragment())
        fragments.add(LoanStatusReviewSuccessFragment())
        fragments.add(LoanStatusReviewFailFragment())
        fragments.add(LoanStatusReviewTimeoutFragment())
        fragments.add(LoanStatusLoaningFragment())
        fragments.add(LoanStatusLoanFailFragment())
        fragments.add(LoanStatusRepayFragment())
        fragments.add(LoanStatusRepayingFragment())
        // The status view is set up first, then the data requests are sent, then the receiver is
        // registered.
        updateFragmentView()
        initData()
        initBroadcast()
        // The icon opens the message center only for a logged-in user; anyone else is sent to
        // login.
        iv_user.clickWithTrigger {
            if (Store.checkLogin()) {
                ARouter.getInstance().build("/message/message_center").navigation()
            } else {
                RouterPath.toLoginActivity()
            }
        }
    }

    /**
     * Only pull-to-refresh is enabled; load more is off, so doLoadMore has nothing to do.
     */
    override fun initRefreshConfig(): RefreshConfig? {
        val config = RefreshConfig()
        config.isLoadMoreEnable = false
        config.isAutoLoadMoreEnable = false
        config.isRefreshEnable = true
        config.isScrollContentWhenLoaded = true
        config.isDisableContentWhenRefresh = true
        return config
    }

    /**
     * Broadcasts a loan status refresh to other components, then re-requests notice and image
     * data; showHomeImageInfo finishes the refresh indicator.
     */
    override fun doRefresh() {
        BroadcastConst.refreshLoanStatus(activity!!)
        initData()
    }

    override fun doLoadMore() {

    }

    private fun initBroadcast() {
        // Reacts only to action "LoanStatus" with a status extra of "refresh", passing it on as a
        // user-info refresh broadcast; any other status value is ignored.
        loanReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    "LoanStatus" -> {
                        if (intent.hasExtra("status")) {
                            val status = intent.getStringExtra("status")
                            when (status) {
                                "refresh" -> {
                                    BroadcastConst.refreshUserInfo(activity!!)
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }
            }
        }
        val intentFilter = IntentFilter("LoanStatus")
        // A local registration receives only in-process broadcasts; onDestroy removes it.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(loanReceiver, intentFilter)
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_loan_status
    }

    /**
     * When logged in, shows the child for the stored status. When not logged in, it broadcasts a
     * user-info init instead and leaves the current children as they are.
     */
    fun updateFragmentView() {
        val user = Store.getUser()
        if (Store.checkLogin()) {
            showFragment(user?.global_status)
            LUtil.i("global_status >> " + user?.global_status)
        } else {
            BroadcastConst.initUserInfo(activity!!)
        }
    }

    private fun showFragment(globalStatus: Int?) {
        // Several server values share one view; for example, 61, 70 and 75 all give
        // loanStatusRepay (7). A null or unlisted value falls back to the empty view.
        currentLoanCode = when (globalStatus) {
            1 -> loanStatusReviewing
            2 -> loanStatusReviewFail//审核失败
            3 -> loanStatusReviewSuccess//审核成功
            4, 5 -> loanStatusReviewTimeout//审核超时
            40 -> loanStatusLoaning//放款中
            45, 50 -> loanStatusLoanFail//放款失败
            61, 70, 75 -> loanStatusRepay
            65 -> loanStatusRepaying

            else -> loanStatusEmpty
        }
        // Afterwards only the chosen child is visible: it is added on first use or shown later,
        // and every other child that was already added is hidden.
        for (i in 0 until fragments.size) {
            val fragment = fragments[i]
            if (i == currentLoanCode) {
                // A child added for the first time is not refreshed here; only an already added
                // child gets refresh() when selected again, and only if it is a
                // LoanStatusBaseFragment.
                if (!fragment.isAdded) {
                    addChildFragment(this@LoanStatusFragment, fragment,R.id.fl_content)
                } else {//显示
                    showChildFragment(this@LoanStatusFragment, fragment)
                    if (fragment is LoanStatusBaseFragment<*, *>) {
                        fragment.refresh()
                    }
                }
            } else {
                if (fragment.isAdded) {//不显示
                    hideChildFragment(this@LoanStatusFragment, fragment)
                }
            }
        }
    }

    /**
     * The two requests are independent; their results arrive through showFlashInfo and
     * showHomeImageInfo.
     */
    private fun initData() {
        mPresenter?.getFlashInfo()
        mPresenter?.getHomeImageInfo()
    }

    override fun showFlashInfo(newMsgModel: NewMsgModel?) {
        if (newMsgModel == null) {
            ll_broadcastHint.setVisible(false)
        } else {
            initFlashData(newMsgModel)
        }
    }


    /**
     * Builds the scrolling list from two switches, each counting as enabled only when its status
     * equals "on".
     */
    private fun initFlashData(hintBean: NewMsgModel) {
        val list = ArrayList<HeaderMessage>()
        val headerMessage = hintBean.headerMessage
        val newsMessage = hintBean.newsMessage
        // With both switches on, each news string becomes a type-1 item followed by the header
        // message, so two strings give four items: news, header, news, header.
        if ("on" == newsMessage?.status && ("on" == headerMessage?.status)) {
            newsMessage.content!!.forEach {
                list.add(HeaderMessage().apply {
                    desc = it
                    type = 1
                }
                )
                list.add(headerMessage!!)
            }
            ll_broadcastHint.setVisible(true)
        } else if ("on" != newsMessage?.status && ("on" == headerMessage?.status)) {
            list.add(headerMessage!!)
            ll_broadcastHint.setVisible(true)
        } else if ("on" == newsMessage?.status && ("on" != headerMessage?.status)) {
            newsMessage.content!!.forEach {
                list.add(HeaderMessage().apply {
                    desc = it
                    type = 1
                }
                )
            }
            ll_broadcastHint.setVisible(true)
        } else {
            ll_broadcastHint.setVisible(false)
        }

        // The visibility set above decides whether the scroller gets a new adapter; each call
        // replaces any earlier adapter.
        if (ll_broadcastHint.visibility == View.VISIBLE) {
            myLimitScrollAdapter = MyLimitScrollAdapter(activity!!)
            myLimitScrollAdapter!!.setData(list)
            limitScroll.setDataAdapter(myLimitScrollAdapter)
            limitScroll.startScroll()
            limitScroll.setOnItemClickListener(object : LimitScrollerView.OnItemClickListener {
                override fun onItemClick(data: Any?) {
                    // Only type-0 items respond to a click, and the news items built above are
                    // type 1. The presenter receives the header message captured when the list was
                    // built, not the clicked item.
                    if (data is HeaderMessage) {
                        if (data.type == 0) {
                            if (Store.checkLogin()) {
                                mPresenter?.setNoticeMessageRead(headerMessage!!)
                            } else {
                                RouterPath.toLoginActivity()
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Runs after the presenter marks the notice read and redraws the scroller if an adapter
     * exists.
     */
    override fun hasNoticeMessageRead() {
        if (myLimitScrollAdapter != null) {
            myLimitScrollAdapter!!.notifityDataChange()
        }
    }

    override fun showHomeImageInfo(list: List<HomeImageInfoData>?) {
        // The refresh indicator finishes after a 300 ms delay. A null or empty list leaves the
        // current image and banner unchanged.
        refresh.finishRefresh(300)
        if (list == null || list.isEmpty()) {
            return
        }
        // One entry loads into iv_act with the default image as placeholder and error image. More
        // entries fill the banner instead, skipping those whose URL is null or empty.
        if (list.size == 1) {
            iv_act.visibility = View.VISIBLE
            banner_view.visibility = View.GONE
            val requestOptions =
                RequestOptions()
                    .placeholder(R.mipmap.home_image_default)
                    .error(R.mipmap.home_image_default)
            Glide.with(activity!!).
                load(list[0].img_url).apply(requestOptions).into(iv_act)
        } else {
            val bannerInfos = ArrayList<BannerInfo>()
            list.forEach {
                if (!it.img_url.isNullOrEmpty()) {
                    bannerInfos.add(BannerInfo(title = "", bannerUrl = it.img_url, clickUrl = ""))
                }
            }
            iv_act.visibility = View.GONE
            banner_view.visibility = View.VISIBLE
            banner_view.isUseIndicators = false
            banner_view.setData(bannerInfos)
        }
    }

    override fun onResume() {
        super.onResume()
        LUtil.i("Loan Status >> onResume")
        // After a stop, the status is read again, because it may have changed while the fragment
        // was not visible.
        if (isFromStopStatus) {
            updateFragmentView()
            if (ll_broadcastHint.visibility == View.VISIBLE) {
                limitScroll.startScroll()
            }
            // Skips the restart when the banner is already scrolling.
            if (!banner_view.isAutoScrolling) {
                banner_view.startAutoScroll()
            }
            isFromStopStatus = false
        }
    }

    override fun onStop() {
        super.onStop()
        LUtil.i("Loan Status >> onStop")
        if (ll_broadcastHint.visibility == View.VISIBLE) {
            limitScroll.cancel()
        }
        banner_view.stopAutoScroll()
        // Marks the stop so the next onResume restores the view and scrolling.
        isFromStopStatus = true
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LUtil.i("Loan Status >> onHiddenChanged $hidden")

        // Called when the parent shows or hides this fragment. Showing it again reloads the status
        // and restarts both scrollers; hiding it stops them.
        if (!hidden) {
            updateFragmentView()
            if (ll_broadcastHint.visibility == View.VISIBLE) {
                limitScroll.startScroll()
            }
            banner_view.startAutoScroll()
        } else {
            if (ll_broadcastHint.visibility == View.VISIBLE) {
                limitScroll.cancel()
            }
            banner_view.stopAutoScroll()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check covers the case where initView never ran, so the receiver was never assigned
        // or registered.
        if (::loanReceiver.isInitialized) {
            LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(loanReceiver)
        }
    }
}
