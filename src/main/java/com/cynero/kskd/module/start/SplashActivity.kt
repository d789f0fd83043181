/*
 * Splash screen that requests permissions, fetches startup data through the presenter, shows the
 * splash image, and counts down before routing to "/home/home". Each of the three permission
 * callbacks leads to initData, so loading does not depend on which permissions were granted.
 * setImageUrl passes the network URL to loadSplashImage, which compares its query-free form with
 * the URL stored in SpUtils under "splashUrl" to choose between downloading and reading a cached
 * bitmap; each branch calls startCountDown. A BaseHandler drives the countdown ticks, and
 * onDestroy signals it with msgActivityGone.
 */
package com.cynero.kskd.module.start

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Message
import android.view.View
import android.widget.ImageView

import cn.jalrimex.comm.util.ImageUtil
import cn.jalrimex.comm.util.SpUtils

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppFragmentActivity
import com.cynero.kskd.base.BaseHandler
import com.cynero.kskd.extended.clickWithTrigger

import kotlinx.android.synthetic.main.activity_splash.*

/**
 * 应用启动页、开屏广告页
 */
@Route(path = "/start/splash")
class SplashActivity : BaseAppFragmentActivity<SplashPresenter,SplashContract.View>(), SplashContract.View {

    // Assigned only in startCountDown, which is why onDestroy checks isInitialized before using
    // it.
    lateinit var handler: BaseHandler
    /**
     * 从系统设置页面返回时的请求码
     */
    private val requestCode = 0x1000

    override fun initPresenter(): SplashPresenter {
        return SplashPresenter(this,this)
    }

    override fun initView() {
        // The granted, denied and prompt outcomes all call loadData, so startup continues whatever
        // the user decides.
        requestPermission(object : BaseAppFragmentActivity.PermissionCallBack {
            override fun hasPermission() {
                loadData()
            }

            override fun lossPermission() {
                loadData()
            }

            override fun showPrompt() {
                loadData()
            }
        }, Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    fun loadData(){
        // 权限获取结束，初始化数据
        initData()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            //在系统设置页面返回，又执行关闭权限开关了,由于前面已经得到拒绝的回调
            initData()
        }

    }

    // Safe calls skip all three requests if the presenter is null; the splash image reaches the
    // screen through setImageUrl.
    fun initData() {
        mPresenter?.getSplashUrl()
        mPresenter?.getHomeMenuSwitch()
        mPresenter?.getAppIconSubscript()

    }

    // The image shown is derived from networkUrl alone, with the bundled splash drawable as
    // fallback.
    override fun setImageUrl(cacheUrl: String?, networkUrl: String?) {
        val showView: ImageView = findViewById(R.id.iv_adv)
        loadSplashImage(networkUrl, showView, R.drawable.splash)
    }


    private fun loadSplashImage(networkUrl: String?, showView: ImageView, defaultLocalImage: Int) {
        if (networkUrl.isNullOrEmpty()) {
            showView.setImageResource(defaultLocalImage)
            startCountDown()
        } else {
            val index = networkUrl!!.indexOf("?")
            // 去掉查询参数作为缓存地址
            val cacheUrl = if (index >= 0) networkUrl.substring(0, index) else networkUrl
            val cacheImageUrl = SpUtils.open(this@SplashActivity).getSpData("splashUrl", "")
            // A key that differs from the stored one means a new image. The bitmap is downloaded,
            // and on success the new key is stored, the bitmap is saved under it, and the image
            // cached under the old key is deleted.
            if (cacheImageUrl != cacheUrl) {
                Glide.with(this@SplashActivity)
                        .asBitmap()
                        .load(networkUrl)
                        .apply(RequestOptions().error(defaultLocalImage))
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                showView.setImageBitmap(resource)
                                SpUtils.open(mActivity!!).putSpData("splashUrl", cacheUrl)
                                ImageUtil.saveCacheImage(mActivity!!, cacheUrl, resource)
                                ImageUtil.deleteCacheImage(mActivity!!, cacheImageUrl)
                                startCountDown()
                            }

                            // A failed load shows the local image and counts down all the same.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                showView.setImageDrawable(errorDrawable)
                                startCountDown()
                            }
                        })

            } else {

                // On a matching key the locally saved bitmap is preferred; if it cannot be read,
                // the image is loaded from the network URL again.
                val bitmap = ImageUtil.readCacheImage(mActivity!!, cacheUrl)
                if (bitmap != null) {
                    Glide.with(this@SplashActivity)
                            .load(bitmap)
                            .apply(RequestOptions().error(defaultLocalImage))
                            .into(showView)
                } else {
                    Glide.with(this@SplashActivity)
                            .load(networkUrl)
                            .apply(RequestOptions().error(defaultLocalImage))
                            .into(showView)
                }
                // In this branch the countdown starts without waiting for Glide to finish loading.
                startCountDown()
            }
        }
    }


    // Message code for countdown ticks; countDownNum starts at 3 and is reset to 3 after
    // navigating home.
    private var countDownMsg = 0
    private var countDownNum = 3

    @SuppressLint("SetTextI18n")
    private fun startCountDown() {
        ll_timer.visibility = View.VISIBLE

        // Tapping the timer skips the rest of the countdown.
        ll_timer.clickWithTrigger { goHome() }
        tv_timer.text = "${countDownNum}s"
        // Trace: "3s" is shown, after 800 ms it becomes "2s", and after 1600 ms it becomes "1s"
        // and goHome runs, so home opens about 1.6 s after the countdown starts.
        handler = object : BaseHandler(this) {
            override fun handleMessage(msg: Message, what: Int) {
                if (msg.what == countDownMsg) {
                    countDownNum--

                    tv_timer.text = "${countDownNum}s"
                    if (countDownNum <= 1) {
                        goHome()
                        handler.removeMessages(countDownMsg)
                        countDownNum = 3
                    }
                    handler.sendEmptyMessageDelayed(countDownMsg, 800)
                }
            }
        }
        handler.sendEmptyMessageDelayed(countDownMsg, 800)
    }

    private fun goHome() {
        // finish removes the splash screen from the back stack once the route is launched.
        ARouter.getInstance().build("/home/home").navigation()
        finish()
    }

    override fun onDestroy() {
        if (this::handler.isInitialized) {
            // Sends BaseHandler's msgActivityGone message before super.onDestroy runs.
            handler.sendEmptyMessage(handler.msgActivityGone)
        }
        super.onDestroy()
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_splash
    }
}
