/*
 * Holds one loan-market reply that is generic over the product payload T, plus page extras; isOk
 * accepts status 200 or 1, and isShowH5 matches status 2.
 */
package com.cynero.kskd.net.loan

import com.cynero.kskd.module.recommand.ActivityInfo

import java.util.ArrayList

class LoanMarketResponse<T> {

    /**
     * 返回码 200 或 1 代表成功,2 表示跳转 H5 链接
     */
    var status: Int = 0

    /**
     * 返回信息
     */
    var msg: String = ""

    /**
     * 产品数据
     */
    var products: T? = null

    var activityInfo: ArrayList<ActivityInfo>? = null

    var bannerUrl = ""
    var defaultPageUrl = ""
    var marketNotice = ""
    var url = ""
    var exception: Throwable? = null

    fun isOk(): Boolean {
        return status == 200 || status == 1
    }

    fun isShowH5(): Boolean {
        return status == 2
    }
}
