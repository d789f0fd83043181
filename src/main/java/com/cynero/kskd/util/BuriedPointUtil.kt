/*
 * Reports a tracking event described by a BiBean to the server through KskdApi. Store.checkLogin()
 * decides whether the buriedPointNeedLogin or the buriedPointNoLogin call is used. The public
 * record overloads take either an activity or a fragment. The private helpers add the device MAC,
 * channel, IMEI and phone brand, then pass the request to execute with an empty callback, so the
 * response is ignored. A null BiBean sends nothing.
 */
package com.cynero.kskd.util

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.config.BiBean
import com.cynero.kskd.extended.execute
import com.cynero.kskd.net.kskd.KskdApi

class BuriedPointUtil {
    companion object {
        /**
         * 上报埋点，已登录与未登录走不同接口
         */
        fun record(activity: RxAppCompatActivity, biBean: BiBean?) {
            // Login state is read on every call rather than cached here, so the endpoint can
            // change between two consecutive records.
            if (Store.checkLogin()) {
                recordNeedLogin(activity, biBean)
            } else {
                recordNoLogin(activity, biBean)
            }
        }

        /**
         * Unlike the activity overload, any exception thrown while building or sending the request
         * is caught and dropped, so a failed report never reaches the caller.
         */
        fun record(fragment: RxFragment, biBean: BiBean?) {
            try {
                if (Store.checkLogin()) {
                    recordNeedLogin(fragment, biBean)
                } else {
                    recordNoLogin(fragment, biBean)
                }
            } catch (ex: Exception) {
            }
        }

        private fun recordNeedLogin(activity: RxAppCompatActivity, biBean: BiBean?) {
            if (biBean != null) {
                // The literal 2 sits in the same argument position in all four helpers, and
                // execute binds the request to this activity.
                KskdApi.getService(activity).buriedPointNeedLogin(
                    biBean.type,
                    biBean.code,
                    biBean.response,
                    biBean.type_desc,
                    DeviceUtil.getMobileMAC(activity),
                    DeviceUtil.getChannel(activity),
                    2,
                    DeviceUtil.getIMEI(activity),
                    DeviceUtil.getPhoneBrand()
                ).execute(activity) {}
            }
        }

        private fun recordNeedLogin(fragment: RxFragment, biBean: BiBean?) {
            // A fragment that is not attached has a null activity, and then nothing is sent;
            // activity is re-read for each argument rather than stored once.
            if (fragment.activity != null && biBean != null) {
                KskdApi.getService(fragment.activity!!).buriedPointNeedLogin(
                    biBean.type,
                    biBean.code,
                    biBean.response,
                    biBean.type_desc,
                    DeviceUtil.getMobileMAC(fragment.activity!!),
                    DeviceUtil.getChannel(fragment.activity!!),
                    2,
                    DeviceUtil.getIMEI(fragment.activity),
                    DeviceUtil.getPhoneBrand()
                ).execute(fragment) {}
            }
        }

        private fun recordNoLogin(activity: RxAppCompatActivity, biBean: BiBean?) {
            if (biBean != null) {
                // The argument order differs from buriedPointNeedLogin because the MAC is passed
                // before type_desc here, so moving code between the two calls means reordering
                // these arguments.
                KskdApi.getService(activity).buriedPointNoLogin(
                    biBean.type,
                    biBean.code,
                    biBean.response,
                    DeviceUtil.getMobileMAC(activity),
                    biBean.type_desc,
                    DeviceUtil.getChannel(activity),
                    2,
                    DeviceUtil.getIMEI(activity),
                    DeviceUtil.getPhoneBrand()
                ).execute(activity) {}
            }
        }

        private fun recordNoLogin(fragment: RxFragment, biBean: BiBean?) {
            if (fragment.activity != null && biBean != null) {
                // Same argument order as the activity version above, with the fragment passed to
                // execute instead of the activity.
                KskdApi.getService(fragment.activity!!).buriedPointNoLogin(
                    biBean.type,
                    biBean.code,
                    biBean.response,
                    DeviceUtil.getMobileMAC(fragment.activity!!),
                    biBean.type_desc,
                    DeviceUtil.getChannel(fragment.activity!!),
                    2,
                    DeviceUtil.getIMEI(fragment.activity),
                    DeviceUtil.getPhoneBrand()
                ).execute(fragment) {}
            }
        }
    }
}
