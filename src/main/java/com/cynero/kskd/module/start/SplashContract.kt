/*
 * Pairs the splash presenter's three startup requests, all fired from SplashActivity.initData,
 * with the view's single callback setImageUrl, which receives the image URLs.
 */
package com.cynero.kskd.module.start

import com.cynero.kskd.base.BaseContract

interface SplashContract {

    interface Presenter : BaseContract.IPresenter<View> {

        fun getSplashUrl()

        fun getHomeMenuSwitch()

        fun getAppIconSubscript()
    }

    interface View : BaseContract.IView {


        fun setImageUrl(cacheUrl: String?, networkUrl: String?)

    }
}
