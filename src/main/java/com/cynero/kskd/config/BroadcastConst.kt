/*
 * Sends in-process broadcasts through LocalBroadcastManager so other screens can react. The action
 * names Home, UserInfo and LoanStatus carry a select or status extra that tells the receiver what
 * to do. Only receivers registered with the same LocalBroadcastManager for that action get the
 * intent. sendBroadcast queues delivery and returns at once.
 */
package com.cynero.kskd.config

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * 应用内广播：首页切换tab、刷新用户信息、刷新借款状态
 */
object BroadcastConst {

    /** 回到首页并选中首页tab */
    fun toHomePosition(context: Context) {
        send(context, Intent("Home").putExtra("select", "home"))
        // The broadcast goes out before navigation. CLEAR_TOP together with SINGLE_TOP reuses a
        // running home activity and finishes the activities above it, instead of starting a new
        // instance.
        ARouter.getInstance().build("/home/home").withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP).navigation(context)
    }

    /** 首页选中推荐tab */
    fun toRecommendPosition(context: Context) {
        send(context, Intent("Home").putExtra("select", "recommend"))
    }

    /** 刷新用户信息 */
    fun refreshUserInfo(context: Context) {
        send(context, Intent("UserInfo").putExtra("status", "refresh"))
    }

    /** 重新初始化用户信息 */
    fun initUserInfo(context: Context) {
        send(context, Intent("UserInfo").putExtra("status", "init"))
    }

    /** 刷新借款状态 */
    fun refreshLoanStatus(context: Context) {
        send(context, Intent("LoanStatus").putExtra("status", "refresh"))
    }

    private fun send(context: Context, intent: Intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
