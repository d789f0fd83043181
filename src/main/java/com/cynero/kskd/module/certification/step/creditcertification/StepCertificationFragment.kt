/*
 * Drives the credit certification step screen. On setup it reads the ID-card info and user from
 * Store and asks the presenter for cached task ids, which come back through hasPhoneCache and
 * hasZhiMaCache. Tapping apply uploads each service that has a non-empty task id. Once both
 * success callbacks have arrived, it navigates to the credit submit page. hasGoToNextStep blocks a
 * second navigation until onResume clears it, and the cache is fetched again whenever the fragment
 * is shown.
 */
package com.cynero.kskd.module.certification.step.creditcertification

import android.view.WindowManager
import android.widget.Button

import com.alibaba.android.arouter.launcher.ARouter
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppFragment
import com.cynero.kskd.bean.UserIDCardInfo
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.module.user.UserBean
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.util.Store

class StepCertificationFragment : BaseAppFragment<StepCertificationPresenter, StepCertificationContract.View>(), StepCertificationContract.View {

    private var userIDCardInfo: UserIDCardInfo? = null
    private var userBean: UserBean? = null

    override fun getLayoutID(): Int = R.layout.fragment_step_certification

    override fun initPresenter(): StepCertificationPresenter {
        return StepCertificationPresenter(this, this)
    }

    override fun initView() {
        // Keeps the soft keyboard hidden and pans the window rather than resizing it.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        userIDCardInfo = Store.getUserIDCardInfo()
        userBean = Store!!.user
        // Until the presenter calls hasPhoneCache or hasZhiMaCache, both ids stay empty and a tap
        // uploads nothing.
        mPresenter?.getCertificationCache()
        view!!.findViewById<Button>(R.id.btn_apply).clickWithTrigger {

            // An empty id skips that upload, so its success flag never turns true and navigation
            // never happens. For example, with phoneTaskId "p1" and zhiMaTaskId "", only the phone
            // upload is sent.
            if (phoneTaskId.isNotEmpty()) {
                val map = HashMap<String, Any>()
                map["phone"] = userBean?.phone_num!!
                map["task_id"] = phoneTaskId
                // Code 2 selects the second mode listed in the contract, the crawl.
                map["code"] = 2
                mPresenter?.userPhoneService(map)
            }

            if (zhiMaTaskId.isNotEmpty()) {
                val map = HashMap<String, Any>()
                map["phone"] = userBean?.phone_num!!
                map["task_id"] = zhiMaTaskId
                map["code"] = 2
                mPresenter?.userZhiMaService(map)
            }
            // The event is recorded on every tap, whether or not any upload was sent.
            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1015#200"])
        }
        BuriedPointUtil.record(this, BuriedPointConfig.TABLE[2013])
    }

    /**
     * Leaves any earlier phoneTaskId unchanged.
     */
    override fun noPhoneCache() {

    }


    private var phoneTaskId = ""
    override fun hasPhoneCache(phoneTaskId: String) {
        this.phoneTaskId = phoneTaskId
    }

    private var zhiMaTaskId = ""
    override fun hasZhiMaCache(zhiMaTaskId: String) {
        this.zhiMaTaskId = zhiMaTaskId
    }

    override fun noZhiMaCache() {

    }


    override fun userPhoneServiceSuccess() {
        isPhoneServiceSuccess = true
        // Both flags must be true, so navigation happens on whichever success callback arrives
        // second.
        if (isPhoneServiceSuccess && isZhiMaServiceSuccess && !hasGoToNextStep) {
            ARouter.getInstance().build("/certification/submit_credit").navigation()
            hasGoToNextStep = true
        }
    }

    /**
     * The success flags are never reset. Only hasGoToNextStep is cleared, in onResume.
     */
    private var isPhoneServiceSuccess: Boolean = false
    private var isZhiMaServiceSuccess: Boolean = false
    private var hasGoToNextStep: Boolean = false
    override fun userZhiMaServiceSuccess() {
        isZhiMaServiceSuccess = true
        if (isPhoneServiceSuccess && isZhiMaServiceSuccess && !hasGoToNextStep) {
            ARouter.getInstance().build("/certification/submit_credit").navigation()
            hasGoToNextStep = true
        }
    }

    override fun getCertificationSerialNumSuccess(type: Int, userId: String) {
    }

    override fun onResume() {
        super.onResume()
        // 回到前台后允许再次跳转
        hasGoToNextStep = false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Reloads the task ids each time the fragment becomes visible again.
            mPresenter?.getCertificationCache()
        }
    }
}
