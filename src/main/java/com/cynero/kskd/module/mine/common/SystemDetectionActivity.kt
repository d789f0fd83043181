/*
 * Shows device, network and app details on a screen whose status bar fades in as the user scrolls.
 * initView sets a transparent status bar, fills the fields in initData, then ties each scroll
 * change to changeStatusColor. When logged out, the local time is taken from the device clock.
 * When logged in, the presenter fetches it along with the register id and hands both back through
 * loadDataSuccessful.
 */
package com.cynero.kskd.module.mine.common

import android.graphics.Color
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import cn.jalrimex.comm.util.Common
import cn.jalrimex.comm.util.Utils
import com.alibaba.android.arouter.facade.annotation.Route
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.util.DeviceUtil
import com.cynero.kskd.util.ResUtil
import com.cynero.kskd.util.StatusBarUtil
import com.cynero.kskd.util.Store
import kotlinx.android.synthetic.main.activity_system_detection.*

/**
 * Description : 系统检测
 */
@Route(path = "/mine/common/system_detection")
class SystemDetectionActivity : BaseAppCompatActivity<SystemDetectionPresenter, SystemDetectionContract.View>(), SystemDetectionContract.View {

    private var lengthStart:Int = 0 //开始渐变出现标题栏的距离

    // The colour becomes fully opaque at lengthStart + lengthMax pixels of scroll, not at
    // lengthMax.
    private var lengthMax:Int = 0 //最大距离

    // Width-to-height ratio of the header image. For example, a width of 1080 gives 1080 / 2.2 =
    // 490, plus 100, for a height of 590.
    private var ratio = 2.2

    override fun initPresenter(): SystemDetectionPresenter {
        return SystemDetectionPresenter(this, this)
    }

    override fun initView() {
        BuriedPointUtil.record(this, BuriedPointConfig.TABLE[2034])//系统检测页面

        StatusBarUtil.setTransparent(this)
        initData()
        initListener()
        scrollView.setOnScrollChangeListener { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            changeStatusColor(scrollY)
        }
    }

    private fun initData() {
        lengthStart = Common.dip2px(this, 20f)
        lengthMax=Common.dip2px(this, 50f)

        val layoutParams = iv_top_bg.getLayoutParams()
        layoutParams.width = Common.W
        layoutParams.height = (layoutParams.width / ratio).toInt() + 100
        iv_top_bg.setLayoutParams(layoutParams)

        var params = rl_title.layoutParams as ConstraintLayout.LayoutParams
        // The title bar sits 10dp above the bottom of the status bar.
        params.topMargin = (StatusBarUtil.getStatusBarHeight(this) - Common.dip2px(this, 10f))
        rl_title.layoutParams = params

        tv_mobile_model.text = DeviceUtil.getPhoneModel()
        tv_system_version.text = DeviceUtil.getSystemVersion()
        tv_resolution.text = DeviceUtil.getResolution(this)
        tv_imei.text = DeviceUtil.getIMEI(this)
        tv_app_version.text = DeviceUtil.getVersionName(this)
        val netType = if (DeviceUtil.isNetConnected(this)) {
            if (DeviceUtil.isWifiConnected(this)) "WIFI网络" else "移动网络"
        } else "无网络"
        tv_mobile_net_type.text = netType
        tv_ip.text = DeviceUtil.getIPAddress(this)

        // When logged out the register id field is left unset.
        if (!Store.checkLogin()) {
            tv_local_date.text = Utils.timestampToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")
        }else{
            mPresenter?.getSystemData()
        }
    }

    private fun initListener() {
        toolbar_back.clickWithTrigger {
            onBackPressed()
        }
    }

    // Example with lengthStart 40 and lengthMax 100: scrollY 90 gives (90 - 40) / 100 * 255 = 127.
    // That is hex 7f, which is prefixed to colorPrimary's RRGGBB digits to form an ARGB colour.
    // Any scroll below 40 gives alpha 0.
    private fun changeStatusColor(scrollY: Int) {
        var sy = scrollY
        sy = if (sy < lengthStart) lengthStart else sy
        var alpha = ((sy - lengthStart) / lengthMax.toFloat() * 255).toInt()
        alpha = if (alpha > 255) 255 else alpha
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#" + String.format("%02x",alpha)+ ResUtil.getColorString(R.color.colorPrimary).substring(1)))
    }

    // Both values may be null.
    override fun loadDataSuccessful(register_id: String?, local_time: String?) {
        tv_register_id.text = register_id
        tv_local_date.text = local_time
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_system_detection
    }
}
