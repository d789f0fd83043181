/*
 * Runs a portrait camera scan of one side of an identity card, checks preview frames with
 * IDCardQualityAssessment until one passes, then sends the cropped card to the presenter for OCR
 * and returns the result as JSON. initView injects the route extras, picks the side from
 * idCardSide and requests the camera permission; only on grant does initSdk build the camera
 * wrapper, a one-slot frame queue and the assessor. Once the TextureView surface is available, the
 * camera starts and preview frames are offered to the queue, where DecodeThread takes, rotates and
 * assesses them against mROI. Each outcome is posted to the UI thread: a pass goes to
 * handleSuccess, and a failure goes through showErrorToast's throttled hints and animations. Every
 * close path in this class runs through doFinish, which stops the worker thread, releases the
 * assessor and cancels the animations.
 */
package com.cynero.kskd.module.certification.face_plus.idcard

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Bundle
import android.os.Vibrator
import android.text.TextUtils
import android.view.KeyEvent
import android.view.TextureView
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout

import cn.jalrimex.comm.util.ImageUtil
import cn.jalrimex.kskd.faceppidcard.ICamera
import cn.jalrimex.kskd.faceppidcard.util.RotaterUtil
import cn.jalrimex.kskd.faceppidcard.util.Util

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.megvii.idcardquality.IDCardQualityAssessment
import com.megvii.idcardquality.IDCardQualityResult
import com.megvii.idcardquality.IDCardQualityResult.IDCardResultType
import com.megvii.idcardquality.bean.IDCardAttr
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.util.StatusBarUtil

import kotlinx.android.synthetic.main.activity_idcard_camera_scan.*

import java.lang.reflect.Type
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingDeque

/**
 * 身份证照片扫描OCR识别
 */
@Route(path = "/certification/face_plus/idcard_camera_scan")
@NBSInstrumented
class IdCardCameraScanActivity : BaseAppCompatActivity<IdCardCameraScanPresenter, IdCardCameraScanContract.View>(),
    IdCardCameraScanContract.View, TextureView.SurfaceTextureListener, Camera.PreviewCallback {

    @JvmField
    var _nbs_trace: NBSTraceUnit? = null

    /**
     * Filled by ARouter's injector in initView and forwarded unchanged to the album route.
     */
    @Autowired(name = "ocrSource")
    lateinit var ocrSource: String

    /**
     * In initView, 16 selects the front side and 17 the back side; any other value leaves mSide at
     * its front default.
     */
    @Autowired(name = "idCardSide")
    @JvmField
    var idCardSide: Int? = 16

    private var mHasSurface = false

    /**
     * Created in initSdk, so it stays null until the camera permission is granted; the uses below
     * null-check it first.
     */
    private var mICamera: ICamera? = null

    private var tipAnimation: ObjectAnimator? = null

    private var mDecoder: DecodeThread? = null

    /**
     * Capacity-one queue from initSdk: offer returns false and drops the frame while the decoder
     * still holds an untaken one, so frames never pile up behind a slow assessment.
     */
    private var mFrameDataQueue: BlockingQueue<ByteArray?>? = null
    private var mIdCardQualityAssessment: IDCardQualityAssessment? = null
    private var mPeopleIconAlphaAnimation: ObjectAnimator? = null
    private var mChinaIconAlphaAnimation: ObjectAnimator? = null

    /**
     * 身份证正反面
     */
    private var mSide = IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT
    /**
     * Box index passed to both getPosition and getScreenPosition, so the camera region and the
     * screen overlay come from the same guide box.
     */
    private val rectType = 1
    private var mIDCardAlphaAnimation: ObjectAnimator? = null
    private var mBreathAlphaAnimation: ObjectAnimator? = null
    var vibrator: Vibrator? = null
    private var mImgData: ByteArray? = null
    /**
     * Card region in rotated-frame pixels, written by initIdCardRect and read by DecodeThread on
     * every assessment; it is an empty Rect until the posted initIdCardRect runs.
     */
    private var mROI: Rect = Rect()
    /**
     * Written only by DecodeThread: first set to the camera width and height, then swapped after
     * rotation so they describe the rotated buffer handed to getQuality.
     */
    private var mImageWidth: Int? = 0
    private var mImageHeight: Int? = 0
    private var mRectScreen: RectF? = null
    /**
     * Latest assessment, written on the worker thread and then read inside the block that thread
     * posts to the UI thread.
     */
    var mQualityResult: IDCardQualityResult? = null

    /**
     * 上次显示toast的时间
     */
    private var toastTime: Long = 0

    private var isTheSameError: Boolean = true //报错是否连续一致

    /**
     * 是否可以调用检测
     */
    private var isCanDetected = false
    /**
     * Failure type seen on the previous showErrorToast call; comparing against it decides whether
     * a run of identical errors continues or restarts.
     */
    private var lastFailType: IDCardResultType? = null
    /**
     * lastTime and firstTime bound the current run of identical failures; a gap over 2000 ms
     * switches on the tip animations.
     */
    private var lastTime: Long = 0
    private var firstTime: Long = 0
    /**
     * Stays true only until the first repeated failure seeds firstTime, and nothing here sets it
     * back.
     */
    private var isFirstToast = true

    /**
     * toast首次出现不需要做保护，可以弹动画
     */
    private var canShowAnimal = true
    /**
     * Preview start time; showErrorToast stays silent for the first 5000 ms after it.
     */
    private var mBeginTime: Long = 0

    /**
     * The presenter runs doOcrFacePlusPlus and reports back through the three doOcrFacePlusPlus
     * callbacks further down.
     */
    override fun initPresenter(): IdCardCameraScanPresenter {
        return IdCardCameraScanPresenter(this, this)
    }

    /**
     * Builds the UI and chooses the card side, then requests the permission; the SDK exists only
     * after a grant, and frames flow only after the surface texture is available.
     */
    override fun initView() {
        //透明状态栏
        StatusBarUtil.setTransparent(this)
        // Injection has to come before the idCardSide switch and the album click, because both
        // read the injected fields.
        ARouter.getInstance().inject(this)
        val llpToolBarBack = toolbar_back.layoutParams as RelativeLayout.LayoutParams
        // Pushes the back button down by the status bar height, since the status bar has been made
        // transparent over the content.
        llpToolBarBack.topMargin = StatusBarUtil.getStatusBarHeight(this)
        toolbar_back.layoutParams = llpToolBarBack

        //扫面框微动画
        ib_animal_breath_view.setBackgroundResource(R.drawable.bg_sfz_light)
        //引导动画
        ib_animal_one_view.visibility = View.VISIBLE
        tv_tip_text.text = resources.getString(R.string.tip_rect_first_tip)
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        when (idCardSide) {
            16 -> {
                //正面照动画
                ib_animal_one_view.setBackgroundResource(R.drawable.bg_people_icon)
                mSide = IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT
            }
            17 -> {
                //国徽面动画
                ib_animal_one_view.setBackgroundResource(R.drawable.bg_china_icon)
                mSide = IDCardAttr.IDCardSide.IDCARD_SIDE_BACK
            }
        }

        // 锁定屏幕
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        idcardscan_cn_layout_guide.visibility = View.VISIBLE
        // The guide view draws its outline for the chosen side.
        idcardscan_cn_layout_guide.setCardSide(mSide)

        // 检查权限
        requestPermission(object : BaseAppCompatActivity.PermissionCallBack {
            override fun hasPermission() {
                initSdk()
            }

            override fun lossPermission() {
                toastFail("没有摄像机权限")
                doFinish()
            }

            override fun showPrompt() {
                toastFail("没有摄像机权限")
                doFinish()
            }
        }, Manifest.permission.CAMERA)
        toolbar_back.clickWithTrigger {
            doFinish()
        }
        // Tapping the guide or the preview triggers a refocus; focus errors are caught and logged
        // so a failed focus leaves the screen running.
        idcardscan_cn_layout_guide.clickWithTrigger {
            if (mICamera != null) {
                try {
                    mICamera!!.autoFocus()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        idcardscan_layout_surface.clickWithTrigger {
            if (mICamera != null) {
                try {
                    mICamera!!.autoFocus()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Hands off to the album picker with ocrSource passed along, then closes this scan screen.
        tv_select_id_card.clickWithTrigger {
            ARouter.getInstance().build("/certification/face_plus/idcard_from_album")
                .withString("realNameSource","face++")
                .withString("ocrSource",ocrSource)
                .navigation()
            doFinish()
        }
        //设置textureView callback
        idcardscan_layout_surface.surfaceTextureListener = this
    }

    /**
     * Leaves both the shadow check and the highlight check on (both ignore flags are false) and
     * loads the model from a raw resource; if init returns false, the screen reports the failure
     * and closes.
     */
    private fun initSdk() {
        mICamera = ICamera(true)
        mFrameDataQueue = LinkedBlockingDeque(1)
        // initCard
        mIdCardQualityAssessment = IDCardQualityAssessment.Builder()
            .setIsIgnoreShadow(false)
            .setIsIgnoreHighlight(false)
            .build()
        val ret = mIdCardQualityAssessment!!.init(this, Util.readModel(this, R.raw.meg_idcard))
        if (!ret) {
            toastFail("检测器初始化失败")
            doFinish()
        }
    }

    /**
     * Frames are queued only once isCanDetected has been set in onSurfaceTextureAvailable; when
     * the single slot is full, the frame is simply dropped.
     */
    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        try {
            if (isCanDetected) {
                mFrameDataQueue?.offer(data)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * If openCamera yields null, including when mICamera has not been created yet, the screen
     * shows an error and closes.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
        val camera = mICamera?.openCamera(this)
        if (camera != null) {
            // The guide and the preview share the same layout params, so the drawn box overlays
            // exactly the previewed area.
            val layoutParams = mICamera?.getLayoutParam(this)
            idcardscan_cn_layout_guide.layoutParams = layoutParams
            idcardscan_layout_surface.layoutParams = layoutParams
            mHasSurface = true
            mICamera?.startPreview(idcardscan_layout_surface.surfaceTexture)
            mICamera?.actionDetect(this)
            // Seeds the previous failure so showErrorToast's first comparison has a type to
            // compare against.
            lastFailType = IDCardResultType.IDCARD_QUALITY_FAILED_UNKNOWN
            // Starts the 5000 ms quiet period checked at the top of showErrorToast.
            mBeginTime = System.currentTimeMillis()
            isCanDetected  = true
            // Posted so it runs after the pending layout pass, since both box positions come from
            // the guide view's layout.
            idcardscan_layout_surface.post {
                initIdCardRect()
            }
            // Reuses any existing decoder and starts it only if it is not already running.
            if (mDecoder == null) {
                mDecoder = DecodeThread()
            }
            if (mDecoder != null) {
                if (!mDecoder!!.isAlive) {
                    mDecoder!!.start()
                }
            }

            //设置 tip 透明度动画
            startBreatheAlphaAnimation(ib_animal_breath_view)
            startBreatheAlphaAnimation(tv_tip_text)
        } else {
            toastFail("打开摄像头失败")
            doFinish()
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {

    }

    /**
     * Camera close errors are only logged, so the flag reset and return still happen.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        try {
            mICamera?.closeCamera()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mHasSurface = false
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {

    }

    /**
     * Maps the guide box, given as fractions of the view, into rotated-frame pixels: horizontal
     * edges use cameraHeight because the rotated frame is that wide. For example, left 0.1 × 720
     * gives 72 and top 0.3 × 1280 gives 384. It then sizes the overlay views to the box on screen.
     */
    private fun initIdCardRect() {
        val previewHeight = mICamera?.cameraHeight
        val previewWidth = mICamera?.cameraWidth
        val position = idcardscan_cn_layout_guide.getPosition(rectType)
        mROI = Rect()
        // If the camera size is unknown, mROI keeps all four edges at zero.
        if (previewHeight != null && previewWidth != null) {
            mROI.left = (position.left * previewHeight).toInt()
            mROI.top = (position.top * previewWidth).toInt()
            mROI.right = (position.right * previewHeight).toInt()
            mROI.bottom = (position.bottom * previewWidth).toInt()
        }

        // left必须为偶数
        if (mROI.left % 2 != 0) {
            mROI.left = mROI.left + 1
        }
        if (mROI.top % 2 != 0) {
            mROI.top = mROI.top + 1
        }
        if (mROI.right % 2 != 0) {
            mROI.right = mROI.right - 1
        }
        if (mROI.bottom % 2 != 0) {
            mROI.bottom = mROI.bottom - 1
        }
        //计算屏幕位置
        mRectScreen = idcardscan_cn_layout_guide.getScreenPosition(rectType)
        val IdCardWidth = (mRectScreen!!.right - mRectScreen!!.left).toInt()
        val IdCardHeight = (mRectScreen!!.bottom - mRectScreen!!.top).toInt()
        //设置动画层几个view的尺寸与证件框一致
        val breatheLLP = RelativeLayout.LayoutParams(ib_animal_one_view.layoutParams)
        // Each overlay is the box plus one offset dimension per axis, centred in the parent; one
        // params object is shared by all four views.
        breatheLLP.width = IdCardWidth + resources.getDimension(R.dimen.idcard_checktrue_rect_big_offset).toInt()
        breatheLLP.height = IdCardHeight + resources.getDimension(R.dimen.idcard_checktrue_rect_big_offset).toInt()
        breatheLLP.addRule(RelativeLayout.CENTER_IN_PARENT)
        ib_animal_breath_view.layoutParams = breatheLLP
        ib_animal_one_view.layoutParams = breatheLLP
        iv_china_light_icon.layoutParams = breatheLLP
        iv_people_light_icon.layoutParams = breatheLLP

        //设置toast 位置
        val toastLLP = RelativeLayout.LayoutParams(layout_toast.layoutParams)
        toastLLP.width = RelativeLayout.LayoutParams.WRAP_CONTENT
        toastLLP.height = RelativeLayout.LayoutParams.WRAP_CONTENT
        toastLLP.addRule(RelativeLayout.CENTER_IN_PARENT)
        layout_toast.layoutParams = toastLLP

        //设置完成对号现实位置
        val tickLLP = RelativeLayout.LayoutParams(iv_icon_tick_all.layoutParams)
        tickLLP.width = RelativeLayout.LayoutParams.WRAP_CONTENT
        tickLLP.height = RelativeLayout.LayoutParams.WRAP_CONTENT
        // Tick top = glow top margin + half the glow height − tick background height; for example,
        // 0 + 400 / 2 − 60 = 140 px.
        tickLLP.topMargin = breatheLLP.topMargin + breatheLLP.height / 2 - resources
            .getDimension(R.dimen.checktrue_bg_tick_bg_height).toInt()
        tickLLP.addRule(RelativeLayout.CENTER_HORIZONTAL)
        iv_icon_tick_all.layoutParams = tickLLP
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_idcard_camera_scan
    }

    /**
     * Back goes through doFinish so the decoder and the assessor are released before finishing;
     * other keys fall through to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode, javaClass.name)
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doFinish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Worker that blocks on the frame queue, rotates each frame, assesses it and posts the outcome
     * to the UI thread. It stops after a valid result, when doFinish interrupts it, or when
     * mHasFinished is set.
     */
    inner class DecodeThread : Thread() {

        /**
         * Set by doFinish and by the thread itself after a valid result; it is checked right after
         * each take.
         */
        internal var mHasFinished = false

        fun setHasFinished(hasFinished: Boolean) {
            this.mHasFinished = hasFinished
        }

        override fun run() {
            try {
                while (true) {
                    // take blocks until a frame arrives; the elvis break fires only when the queue
                    // itself is null.
                    val imgData = mFrameDataQueue?.take() ?: break
                    // Checked after take, so a frame that was waiting when the finish flag was set
                    // is dropped rather than assessed.
                    if (mHasFinished) {
                        break
                    }
                    if (isCanDetected) {
                        mImageWidth = mICamera?.cameraWidth
                        mImageHeight = mICamera?.cameraHeight
                        if (mImageWidth != null && mImageHeight != null) {
                            val imageWidth: Int = mImageWidth!!
                            val imageHeight: Int = mImageHeight!!
                            // The raw frame is rotated by the camera angle, and width and height
                            // are then swapped to match the rotated buffer.
                            mImgData = RotaterUtil.rotate(imgData, imageWidth, imageHeight, mICamera!!.getCameraAngle(mActivity))
                            mImageWidth = mICamera?.cameraHeight
                            mImageHeight = mICamera?.cameraWidth

                            // If the camera size could not be read, this assessment is skipped and
                            // the previous mQualityResult is used below.
                            mQualityResult = mIdCardQualityAssessment?.getQuality(mImgData,
                                mImageWidth!!, mImageHeight!!, mSide, mROI)
                        }
                        val success = if (mQualityResult != null) mQualityResult!!.isValid else false

                        // A valid result sets the finish flag, so the loop exits at its next check
                        // instead of assessing more frames.
                        mDecoder?.setHasFinished(success)

                        // Views may only be touched on the UI thread, so the outcome is posted
                        // there.
                        runOnUiThread {
                            if (success) {
                                if (vibrator != null) {
                                    // The pattern alternates off and on durations in ms: wait 0,
                                    // buzz 50, pause 50, buzz 100, pause 50; -1 plays it once.
                                    vibrator!!.vibrate(longArrayOf(0, 50, 50, 100, 50), -1)
                                }
                                handleSuccess(mQualityResult!!)
                            } else {
                                val qualityResultType = mQualityResult?.idCardResultType
                                // The guide animation is hidden for NONE and for the five
                                // adjust-the-shot failures listed here, and shown for any other
                                // type, including a null result.
                                if (qualityResultType != IDCardResultType.IDCARD_QUALITY_FAILED_NONE
                                    && qualityResultType != IDCardResultType.IDCARD_QUALITY_FAILED_NOTINBOUND
                                    && qualityResultType != IDCardResultType.IDCARD_QUALITY_FAILED_NOTCLEAR
                                    && qualityResultType != IDCardResultType.IDCARD_QUALITY_FAILED_HAVEHIGHLIGHT
                                    && qualityResultType != IDCardResultType.IDCARD_QUALITY_FAILED_HAVESHADOW
                                    && qualityResultType != IDCardResultType.IDCARD_QUALITY_FAILED_CONVERT
                                ) {
                                    ib_animal_one_view.visibility = View.VISIBLE
                                } else {
                                    ib_animal_one_view.visibility = View.GONE
                                }
                                showErrorToast(qualityResultType)
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                // Any throw ends the thread, including the InterruptedException that take raises
                // when doFinish interrupts it.
                e.printStackTrace()
            }

        }
    }

    /**
     * The order matters: flag, interrupt and join the decoder so it is no longer calling the
     * assessor when release runs; then clear the queue, release, cancel the animations and finish.
     * A throw at any step is logged, and finish is not reached.
     */
    private fun doFinish() {
        try {
            // 停止解码线程
            if (mDecoder != null) {
                mDecoder!!.setHasFinished(true)
                mDecoder!!.interrupt()
                mDecoder!!.join()
                mDecoder = null
            }
            if (mFrameDataQueue != null) {
                mFrameDataQueue!!.clear()
            }
            if (mIdCardQualityAssessment != null) {
                mIdCardQualityAssessment!!.release()
            }
            // cancel breathe animation
            cancelBreatheAlphaAnimation()
            cancelChinaIconAlphaAnimation()
            cancelPeopleIconAlphaAnimation()
            finish()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * 透明度渐变动画
     */
    private fun startBreatheAlphaAnimation(view: View) {
        // The tip text pulses 1 → 0.3 → 1 and other views pulse 1 → 0 → 1; each run lasts 1500 ms,
        // repeats without end and reverses direction.
        view.visibility = View.VISIBLE
        if (view === tv_tip_text) {
            mIDCardAlphaAnimation = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.3f, 1.0f)
        } else {
            mIDCardAlphaAnimation = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f, 1.0f)
        }
        mIDCardAlphaAnimation?.setDuration(1500)
        mIDCardAlphaAnimation?.setRepeatCount(ValueAnimator.INFINITE)
        mIDCardAlphaAnimation?.setRepeatMode(ValueAnimator.REVERSE)
        mIDCardAlphaAnimation?.start()
        if (view !== tv_tip_text) {
            // The tip text's animation takes the shared field next, so the frame glow's is kept
            // here.
            mBreathAlphaAnimation = mIDCardAlphaAnimation
        }
    }

    /**
     * 人头像透明度渐变动画
     */
    private fun startPeopleIconAlphaAnimation() {
        // The animator is built once and restarted on later calls; each 500 ms run of 0.2 → 0.8 →
        // 0.2 repeats 100 more times, about 50.5 s in all.
        iv_people_light_icon.visibility = View.VISIBLE
        if (mPeopleIconAlphaAnimation == null) {
            mPeopleIconAlphaAnimation = ObjectAnimator.ofFloat(iv_people_light_icon, "alpha", 0.2f, 0.8f, 0.2f)
        }
        mPeopleIconAlphaAnimation?.setDuration(500)
        mPeopleIconAlphaAnimation?.setRepeatCount(100)
        mPeopleIconAlphaAnimation?.setInterpolator(LinearInterpolator())
        mPeopleIconAlphaAnimation?.setRepeatMode(ValueAnimator.REVERSE)
        mPeopleIconAlphaAnimation?.start()
    }

    /**
     * 国徽图标透明度渐变动画
     */
    private fun startChinaIconAlphaAnimation() {
        // Same timing and curve as the portrait icon pulse, applied to the emblem icon.
        iv_china_light_icon.visibility = View.VISIBLE
        if (mChinaIconAlphaAnimation == null) {
            mChinaIconAlphaAnimation = ObjectAnimator.ofFloat(iv_china_light_icon, "alpha", 0.2f, 0.8f, 0.2f)
        }
        mChinaIconAlphaAnimation?.setDuration(500)
        mChinaIconAlphaAnimation?.setRepeatCount(100)
        mChinaIconAlphaAnimation?.setInterpolator(LinearInterpolator())
        mChinaIconAlphaAnimation?.setRepeatMode(ValueAnimator.REVERSE)
        mChinaIconAlphaAnimation?.start()
    }

    /**
     * Stops both the animator last started through the shared field and the glow's animator kept
     * in mBreathAlphaAnimation.
     */
    private fun cancelBreatheAlphaAnimation() {
        if (mIDCardAlphaAnimation != null) {
            mIDCardAlphaAnimation?.cancel()
            mIDCardAlphaAnimation?.end()
            mIDCardAlphaAnimation?.removeAllListeners()
            mIDCardAlphaAnimation?.removeAllUpdateListeners()
            mIDCardAlphaAnimation = null
        }
        mBreathAlphaAnimation?.cancel()
        mBreathAlphaAnimation = null
    }

    private fun cancelPeopleIconAlphaAnimation() {
        if (mPeopleIconAlphaAnimation != null) {
            mPeopleIconAlphaAnimation?.cancel()
            mPeopleIconAlphaAnimation?.end()
            mPeopleIconAlphaAnimation?.removeAllListeners()
            mPeopleIconAlphaAnimation?.removeAllUpdateListeners()
            mPeopleIconAlphaAnimation = null
        }

        // The icon is hidden on every call, whether or not an animator was running.
        iv_people_light_icon.visibility = View.GONE
    }

    private fun cancelChinaIconAlphaAnimation() {
        if (mChinaIconAlphaAnimation != null) {
            mChinaIconAlphaAnimation?.cancel()
            mChinaIconAlphaAnimation?.end()
            mChinaIconAlphaAnimation?.removeAllListeners()
            mChinaIconAlphaAnimation?.removeAllUpdateListeners()
            mChinaIconAlphaAnimation = null
        }
        iv_china_light_icon.visibility = View.GONE
    }

    /**
     * Throttles failure hints: nothing is shown in the first 5000 ms after preview start or within
     * 500 ms of the last toast. A repeated type extends the current run. A new type restarts the
     * run, and if a toast is showing it only hides that toast and records the type. Once a run
     * exceeds 2000 ms, the tip, the matching side icon and a refocus start once; a shorter run
     * cancels them.
     */
    fun showErrorToast(resultType: IDCardResultType?) {
        try {
            if(System.currentTimeMillis() - mBeginTime <= 5000) {
                return
            }
            if(System.currentTimeMillis() - toastTime < 500) {
                return
            }

            if (resultType == lastFailType) {
                isTheSameError = true
                if (isFirstToast) {
                    firstTime = System.currentTimeMillis()
                    lastTime = firstTime
                    isFirstToast = false
                }
                // Adding now − lastTime leaves lastTime equal to now, so the run grows by the time
                // since firstTime.
                lastTime += System.currentTimeMillis() - lastTime
            } else {
                isTheSameError = false
                firstTime = System.currentTimeMillis()
                lastTime = firstTime
                // With a toast visible, a new type only hides it and stamps toastTime, so the next
                // message waits at least 500 ms.
                if (layout_toast.visibility == View.VISIBLE) {
                    lastFailType = resultType
                    cancelMyToast()
                    toastTime = System.currentTimeMillis()
                    return
                }
            }
            //首次出现toast需要为其他toast动画留下时间
            //错误两秒之后start animal
            if (lastTime - firstTime > 2000) {
                if(canShowAnimal){
                    canShowAnimal = false
                    startToastTipAnimal()
                    if (resultType == IDCardResultType.IDCARD_QUALITY_FAILED_NEEDFRONT) {
                        startPeopleIconAlphaAnimation()
                    } else if (resultType == IDCardResultType.IDCARD_QUALITY_FAILED_NEEDBACK) {
                        startChinaIconAlphaAnimation()
                    }
                    try {
                        if (mICamera != null) {
                            mICamera!!.autoFocus()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

            } else {
                canShowAnimal = true
                cancelToastTipAnimal()
                cancelPeopleIconAlphaAnimation()
                cancelChinaIconAlphaAnimation()
            }
            lastFailType = resultType

            var failMessage = ""
            // Each failure type maps to a hint, and null or any unlisted type falls to the default
            // text.
            when (resultType) {
                IDCardResultType.IDCARD_QUALITY_FAILED_NOTIDCARD ->
                    failMessage = "未检测到身份证"
                IDCardResultType.IDCARD_QUALITY_FAILED_NOTINBOUND ->
                    failMessage = "请对齐线框"
                IDCardResultType.IDCARD_QUALITY_FAILED_NOTCLEAR ->
                    failMessage = "图像不清晰，请调整拍摄"
                IDCardResultType.IDCARD_QUALITY_FAILED_HAVEHIGHLIGHT ->
                    failMessage = "存在反光，请调整拍摄"
                IDCardResultType.IDCARD_QUALITY_FAILED_HAVESHADOW ->
                    failMessage = "存在阴影，请调整拍摄"
                IDCardResultType.IDCARD_QUALITY_FAILED_NEEDFRONT ->
                    failMessage = "请拍摄人像面"
                IDCardResultType.IDCARD_QUALITY_FAILED_NEEDBACK ->
                    failMessage = "请拍摄国徽面"
                IDCardResultType.IDCARD_QUALITY_FAILED_CONVERT ->
                    failMessage = "身份证倒置,请放正"
                else ->
                    failMessage = "没有检测到身份证"
            }
            if (!TextUtils.isEmpty(failMessage)) {
                // A repeated error shows a toast that stays until something hides it; a changed
                // error shows one that closes itself after 1000 ms.
                if (isTheSameError) {
                    showMyToast(failMessage, false)
                } else {
                    showMyToast(failMessage, true)
                }
                toastTime = System.currentTimeMillis()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    /**
     * Does nothing while a toast is already visible, so the text is not swapped mid-display. Timer
     * tasks run off the UI thread, hence runOnUiThread.
     */
    private fun showMyToast(msg: String, useCustomTime: Boolean) {
        if (layout_toast.visibility != View.VISIBLE) {
            layout_toast.visibility = View.VISIBLE
            toast_tv.text = msg
            if (useCustomTime) {
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        runOnUiThread { cancelMyToast() }
                    }
                }, 1000)
            }
        }
    }

    /**
     * 关闭
     */
    fun cancelMyToast() {
        // Also stops the tip pulse, which is only shown alongside the toast.
        layout_toast.visibility = View.GONE
        cancelToastTipAnimal()
    }

    /**
     * Pulses 0.3 → 0.8 → 0.3 at 500 ms per run with 300 repeats, about 150.5 s; each call creates
     * a new animator, and the canShowAnimal guard in showErrorToast limits how often this is
     * called.
     */
    private fun startToastTipAnimal() {
        iv_auth_toast_tip.visibility = View.VISIBLE
        tipAnimation = ObjectAnimator.ofFloat(iv_auth_toast_tip, "alpha", 0.3f, 0.8f, 0.3f)
        tipAnimation?.setDuration(500)
        tipAnimation?.setRepeatCount(300)
        tipAnimation?.setInterpolator(LinearInterpolator())
        tipAnimation?.setRepeatMode(ValueAnimator.REVERSE)
        tipAnimation?.start()
    }

    private fun cancelToastTipAnimal() {
        if (tipAnimation != null) {
            tipAnimation?.cancel()
            tipAnimation?.end()
            tipAnimation?.removeAllListeners()
            tipAnimation?.removeAllUpdateListeners()
            tipAnimation = null
        }
        iv_auth_toast_tip.visibility = View.GONE
    }

    /**
     * Saves the cropped card as a cached JPEG under the front or back file name for mSide, reads
     * the path back, and starts OCR only if it is a regular file; a null crop does nothing.
     */
    fun handleSuccess(result: IDCardQualityResult) {
        val bitmap = result.croppedImageOfIDCard()
        if (bitmap != null) {
            when(mSide){
                IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT -> {
                    ImageUtil.saveCacheImage(this, ProjectGlobal.idCardFrontFileName, bitmap, ".jpg");
                    var file = ImageUtil.readCacheImageFilePath(this, ProjectGlobal.idCardFrontFileName, ".jpg")
                    if(file != null && file.isFile()) {
                        mPresenter?.doOcrFacePlusPlus(file,mSide)
                    }
                }
                IDCardAttr.IDCardSide.IDCARD_SIDE_BACK -> {
                    ImageUtil.saveCacheImage(this, ProjectGlobal.idCardBackFileName, bitmap, ".jpg");
                    var file = ImageUtil.readCacheImageFilePath(this, ProjectGlobal.idCardBackFileName, ".jpg")
                    if(file != null && file.isFile()) {
                        mPresenter?.doOcrFacePlusPlus(file,mSide)
                    }
                }
            }
        }
    }

    /**
     * Shows the tick, stops the guide lines, and returns the card as Gson JSON in the idCardData
     * extra with RESULT_OK.
     */
    override fun doOcrFacePlusPlusSuccess(idCardBean: IdCardBean) {
        cancelMyToast()
        idcardscan_cn_layout_guide.setDrawLine(false)
        ib_animal_breath_view.visibility = View.GONE
        iv_icon_tick_all.visibility = View.VISIBLE

        val intent = Intent()
        var gson = Gson()
        val type: Type = IdCardBean::class.java
        intent.putExtra("idCardData", NBSGsonInstrumentation.toJson(gson, idCardBean, type))
        setResult(RESULT_OK, intent)
        doFinish()
    }

    /**
     * Fail and error also set RESULT_OK, but without idCardData, so a caller can tell them from
     * success only by the missing extra.
     */
    override fun doOcrFacePlusPlusFail(msg: String?) {
        toastFail(msg + "")
        setResult(RESULT_OK)
        doFinish()
    }

    override fun doOcrFacePlusPlusError(e: Throwable) {
        toastError(e)
        setResult(RESULT_OK)
        doFinish()
    }

    /**
     * These lifecycle overrides wrap each super call in NBS instrumentation hooks and add no
     * screen logic.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        NBSTraceEngine.startTracing(javaClass.name)
        super.onCreate(savedInstanceState)
        NBSAppInstrumentation.activityCreateEndIns()
    }

    override fun onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(javaClass.name)
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }

    override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(javaClass.name)
        super.onResume()
        NBSAppInstrumentation.activityResumeEndIns()
    }

    override fun onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(javaClass.name)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override fun onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(javaClass.name)
        super.onStop()
    }

}
