/*
 * Handles taps on the home floating view. Each tap records a buried-point event. After
 * BuriedPointConfig.CODE_EVENT_DELAY, it opens the URL web view with the title and URL captured
 * when the listener was built.
 */
package com.cynero.kskd.module.home

import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.cynero.kskd.config.ActivityParameter
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.widget.FloatView

class HomeFloatViewClickListener : FloatView.FloatViewClickListener{

    private var homeActivity:HomeActivity
    private var jumpTitle:String?
    private var jumpUrl:String?

    constructor(homeActivity:HomeActivity,jumpTitle:String?,jumpUrl:String?){
        this.homeActivity = homeActivity
        this.jumpTitle = jumpTitle
        this.jumpUrl = jumpUrl
    }

    override fun floatViewClick(view: View) {
        // homeActivity.mActivity must be non-null here, or the !! throws before anything is
        // recorded or opened.
        BuriedPointUtil.record(homeActivity.mActivity!!, BuriedPointConfig.TABLE["1025#200"])
        // Navigation is posted on the tapped view, so it starts only after the record call and the
        // delay.
        view.postDelayed({
            ARouter.getInstance()
                .build("/webview/normal")
                .withString("title", jumpTitle)
                .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                .withString("content", jumpUrl)
                .navigation()
        }, BuriedPointConfig.CODE_EVENT_DELAY)
    }
}
