/*
 * Defines the MVP contract for the credit certification step. The presenter reads the phone and
 * Zhima caches and reports each one as present, with its task id, or absent. It uploads phone and
 * Zhima data from a parameter map and returns the trade number used to open the H5 authorization
 * page.
 */
package com.cynero.kskd.module.certification.step.creditcertification

import com.cynero.kskd.base.BaseContract

import java.util.HashMap

interface StepCertificationContract {
    interface View : BaseContract.IView {
        /**
         * 如果缓存中没有手机认证，显示未上传任务编号
         */
        fun noPhoneCache()

        /**
         * 如果缓存中有手机认证，显示任务编号
         */
        fun hasPhoneCache(phoneTaskId: String)

        /**
         * 如果缓存中有芝麻认证，显示任务编号
         */
        fun hasZhiMaCache(zhiMaTaskId: String)

        /**
         * 如果缓存中没有芝麻认证，显示未上传任务编号
         */
        fun noZhiMaCache()

        /**
         * 手机认证上传成功
         */
        fun userPhoneServiceSuccess()

        /**
         * 芝麻认证上传成功
         */
        fun userZhiMaServiceSuccess()

        /**
         * 根据type判断
         * 1.获取app唤起h5的trade_no
         * 2.返回app唤起h5的trade_no和user_id
         */
        fun getCertificationSerialNumSuccess(type: Int, userId: String)
    }

    /**
     * StepCertificationFragment fills each upload map with the phone, task_id and code keys.
     */
    interface Presenter : BaseContract.IPresenter<View> {
        /**
         * 获取芝麻授权链接，生成trade_no
         */
        fun getCertificationSerialNum(type: Int)

        /**
         * 获取手机认证缓存和芝麻认证缓存
         */
        fun getCertificationCache()

        /**
         * 上传手机信息
         *  1、查询 2、爬取
         */
        fun userPhoneService(map: HashMap<String, Any>)

        /**
         * 上传芝麻信息
         *  1、查询 2、爬取
         */
        fun userZhiMaService(map: HashMap<String, Any>)
    }

}
