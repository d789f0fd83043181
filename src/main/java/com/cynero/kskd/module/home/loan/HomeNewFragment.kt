/*
 * Hosts the home screen as one of two child fragments in the fl_home container: the pre-loan page
 * at position 0 and the status page at position 1. During setup it shows position 0 at once. When
 * the user is logged in, it also asks HomeNewPresenter for user info, and the reply calls back
 * into showFragmentByStatus. A local broadcast with action "UserInfo" can later trigger a new
 * fetch or a reset to position 0. The receiver is registered in initView and unregistered in
 * onDestroy, but only if it was ever created.
 */
package com.cynero.kskd.module.home.loan

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppFragment
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.extended.addChildFragment
import com.cynero.kskd.extended.hideChildFragment
import com.cynero.kskd.extended.showChildFragment
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.util.Store

/**
 * 首页Fragment
 */
class HomeNewFragment : BaseAppFragment<HomeNewPresenter, HomeNewContract.View>(), HomeNewContract.View {

    /**
     * Fragment列表
     */
    private val fragments = arrayListOf<Fragment>()

    /**
     * 贷款前Fragment
     */
    private val loanBeforeFragment = LoanBeforeFragment()

    /**
     * 贷款状态查看Fragment
     */
    private val loanStatusFragment = LoanStatusFragment()

    /**
     * 用户信息变更广播
     */
    private lateinit var userInfoReceiver: BroadcastReceiver

    override fun getLayoutID(): Int {
        return R.layout.fragment_home_new
    }

    /**
     * The fragment passes itself twice: as the lifecycle owner for requests and as the view that
     * the presenter reports back to.
     */
    override fun initPresenter(): HomeNewPresenter = HomeNewPresenter(this, this)

    override fun initView() {
        //设置Fragment列表
        fragments.add(loanBeforeFragment)
        fragments.add(loanStatusFragment)
        initBroadcast()
        // Position 0 is shown before any network reply, so the screen has content while user info
        // loads; the presenter may switch it to 1 afterwards.
        showFragmentByStatus(0)
        //若已登陆，则获取用户申请状态信息
        if (Store.checkLogin()) {
            mPresenter?.getUserInfo()
        }
    }

    /**
     * 初始化用户变更广播
     */
    private fun initBroadcast() {
        // Reacts only to intents whose action is "UserInfo" and that carry a "status" extra.
        // "refresh" re-runs getUserInfo, "init" shows position 0, and any other value is ignored.
        userInfoReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                if (action == "UserInfo" && intent.hasExtra("status")) {
                    val status = intent.getStringExtra("status")
                    when (status) {
                        //重新获取用户申请状态，更新fragment
                        "refresh" -> {
                            mPresenter?.getUserInfo()
                        }
                        //初始化
                        "init" -> {
                            //显示贷款前Fragment
                            showFragmentByStatus(0)
                        }
                    }
                }
            }
        }
        val localBroadcastManager = LocalBroadcastManager
            .getInstance(activity!!)
        localBroadcastManager.registerReceiver(userInfoReceiver, IntentFilter("UserInfo"))
    }

    /**
     * 根据用户申请状态显示对应Fragment
     *
     * @param position
     */
    override fun showFragmentByStatus(position: Int) {
        // Each branch adds its fragment on first use, or shows it if it was already added, then
        // hides the other fragment if that one was added. A position other than 0 or 1 changes
        // nothing.
        when (position) {
            //显示申请前界面
            0 -> {
                //若未添加，则添加FRAGMENT
                if (!loanBeforeFragment.isAdded) {
                    addChildFragment(this, loanBeforeFragment, R.id.fl_home)
                    //若已添加，则显示fragment
                } else {
                    showChildFragment(this, loanBeforeFragment)
                }
                //若已添加，则将申请后界面隐藏
                if (loanStatusFragment.isAdded) {
                    hideChildFragment(this, loanStatusFragment)
                }
            }
            //显示状态查看界面
            1 -> {
                //若未添加，则添加Fragment
                if (!loanStatusFragment.isAdded) {
                    addChildFragment(this, loanStatusFragment, R.id.fl_home)
                    //若已添加，则显示fragment
                } else {
                    // updateFragmentView is called only on this already-added path, so a status
                    // fragment that is being added for the first time is not refreshed here.
                    showChildFragment(this, loanStatusFragment)
                    //已添加时，每次显示申请状态页面都更新fragment界面
                    loanStatusFragment.updateFragmentView()
                }
                //隐藏申请前Fragment
                if (loanBeforeFragment.isAdded) {
                    hideChildFragment(this, loanBeforeFragment)
                }
            }
        }
    }

    /**
     * Fragment显示时记录埋点
     *
     * @param hidden
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            BuriedPointUtil.record(this, BuriedPointConfig.TABLE[2020])
        }
    }

    /**
     * 注销广播
     *
     */
    override fun onDestroy() {
        super.onDestroy()
        // The isInitialized check covers destruction before initBroadcast ran, when reading the
        // lateinit receiver would throw.
        if (::userInfoReceiver.isInitialized) {
            val localBroadcastManager = LocalBroadcastManager
                .getInstance(activity!!)
            localBroadcastManager.unregisterReceiver(userInfoReceiver)
        }
    }


}
