/*
 * Loads startup data for the splash screen: the splash image, which home tabs are enabled and an
 * app icon badge image. Each method gets the service from the activity and passes its request to
 * the base presenter's execute, handling results in onNext and onError blocks. Splash results go
 * to the view, which gets nulls when data is missing or the request fails. Tab and badge results
 * are written to shared ProjectGlobal fields instead.
 */
package com.cynero.kskd.module.start

import com.trello.rxlifecycle3.components.support.RxFragmentActivity
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.net.kskd.KskdApi

class SplashPresenter(activity: RxFragmentActivity, view: SplashContract.View) : BasePresenter<SplashContract.View>(activity, view), SplashContract.Presenter {
    override fun getSplashUrl() {
        val service = KskdApi.getService(mFragmentActivity!!)
        val source = service.getSplashUrl()
        this.execute(source) {
            onNext {
                try {
                    if (it.hasData) {
                        mView?.setImageUrl(it.data?.url, it.data?.url_image)
                    } else {
                        mView?.setImageUrl(null, null)
                    }
                } catch (e: Exception) {
                    // Any exception while reading the response still gives the view a null pair.
                    mView?.setImageUrl(null, null)
                }
            }
            onError {
                it.printStackTrace()
                mView?.setImageUrl(null, null)
            }
        }
    }

    override fun getHomeMenuSwitch() {
        val service = KskdApi.getService(mFragmentActivity!!)
        val source = service.getHomeMenuSwitch()
        this.execute(source) {
            onNext {
                if (it.hasData) {
                    // The credit card tab shifts the "mine" tab one position to the right
                    if ("on" == it.data?.creditCardStatus) {
                        ProjectGlobal.creditCardPosition = 1
                        ProjectGlobal.minePosition = 2
                    } else if ("off" == it.data?.creditCardStatus) {
                        ProjectGlobal.creditCardPosition = -1
                        ProjectGlobal.minePosition = 1
                    }
                    // The recommend tab ("5") sits right after home and shifts the tabs behind it
                    ProjectGlobal.recommendPosition = if ("on" == it.data?.recommendStatus) 1 else -1
                    // Example: with credit on and recommend on, credit card becomes 2 and mine 3.
                    // With credit off and recommend on, mine is max(-1, 1) + 1 = 2.
                    if (ProjectGlobal.recommendPosition == 1) {
                        if (ProjectGlobal.creditCardPosition > 0) ProjectGlobal.creditCardPosition = 2
                        ProjectGlobal.minePosition = maxOf(ProjectGlobal.creditCardPosition, 1) + 1
                    }
                }
            }
            onError {
                it.printStackTrace()
            }
        }
    }

    override fun getAppIconSubscript() {
        // Cleared first, so a success with no matching item leaves "" while a failure leaves null.
        ProjectGlobal.appTabSubscriptUrl = ""

        val service = KskdApi.getService(mFragmentActivity!!)
        val source = service.appIconSubscript()
        this.execute(source) {
            onNext {
                if (it.hasData) {
                    if (it.data?.list.isNullOrEmpty().not()) {
                        for (item in it.data?.list!!) {
                            // A later matching item overwrites an earlier one, so the last match
                            // wins.
                            if (item.phone_system == "android" && item.is_show == 1) {
                                ProjectGlobal.appTabSubscriptUrl = item.img_url
                            }
                        }
                    }
                }
            }
            onError {
                ProjectGlobal.appTabSubscriptUrl = null
            }
        }

    }


}
