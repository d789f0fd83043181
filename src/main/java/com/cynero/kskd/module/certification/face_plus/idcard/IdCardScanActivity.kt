/*
 * Collects both sides of an ID card and submits the recognised data through the presenter. Tapping
 * a side checks the camera permission, then opens the camera-scan route with side value 16 (front)
 * or 17 (back). The scan returns the card as JSON in onActivityResult. showFront and showBack
 * merge it into the shared idCardBean, replace that side's view and upload the cached image.
 * uploadFileSuccess stores the returned URL. Submit is enabled only after both sides are shown.
 * saveUserOcrSuccess then moves on or closes, depending on ocrSource. Buried-point events are
 * recorded at each step.
 */
package com.cynero.kskd.module.certification.face_plus.idcard

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.jalrimex.comm.util.ImageUtil
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.module.AppDialog
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.util.HintMessageUtil
import com.cynero.kskd.widget.TitleView

@Route(path = "/certification/face_plus/idcard_scan")
@NBSInstrumented
class IdCardScanActivity : BaseAppCompatActivity<IdCardScanPresenter, IdCardScanContract.View>(),
        IdCardScanContract.View {

    //    手机摄像头扫描正反面
    private val requestIdCardFront = 1001
    /**
     * These request codes route scan results in onActivityResult. 1001 is paired with side value
     * 16 and 1002 with 17 in goToCameraScan.
     */
    private val requestIdCardBack = 1002

    /**
     * Assigned by the ARouter.inject call at the start of initView. Every click handler, submit
     * and back press read it afterwards.
     */
    @Autowired(name = "ocrSource")
    lateinit var ocrSource: String

    /**
     * Each flag is set once its side has been shown and is never cleared, so a retake keeps submit
     * enabled.
     */
    private var isShowFront = false
    private var isShowBack = false

    /**
     * Accumulates front fields, back fields and both upload URLs across separate scans. Submit
     * sends it as one request.
     */
    private var idCardBean: IdCardBean? = IdCardBean()

    override fun initPresenter(): IdCardScanPresenter {
        return IdCardScanPresenter(this, this)
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_idcard_scan
    }

    override fun initView() {
        // Must run before anything reads ocrSource, including the album and camera navigation.
        ARouter.getInstance().inject(this)
        val tvTipInfo = findViewById<TextView>(R.id.tv_tip_info)
        tvTipInfo.text = HintMessageUtil.readContentByType(this, 3)
        // The permission is requested up front with empty callbacks. camera() asks again on each
        // tap and only acts there.
        requestPermission(object : PermissionCallBack {
            override fun lossPermission() {

            }

            override fun showPrompt() {

            }

            override fun hasPermission() {

            }

        }, Manifest.permission.CAMERA)
        val title_view = findViewById<TitleView>(R.id.title_view)
        title_view.setOnTitleBackListener {
            onBackPressed()
        }
        val ivFace = findViewById<ImageView>(R.id.iv_face)
        ivFace.clickWithTrigger {
            camera(16)
        }
        val ivEmblem = findViewById<ImageView>(R.id.iv_emblem)
        ivEmblem.clickWithTrigger {
            camera(17)
        }
        val tvGotoAlbum = findViewById<TextView>(R.id.tv_goto_album)
        tvGotoAlbum.clickWithTrigger {
            //进入相册选择
            ARouter.getInstance().build("/certification/face_plus/idcard_from_album")
                    .withString("realNameSource", "face++")
                    .withString("ocrSource", ocrSource)
                    .navigation(this, 100)
        }
        val tvSubmit = findViewById<TextView>(R.id.tv_submit)
        tvSubmit.clickWithTrigger {
            if (tvSubmit.isSelected) {
                // ocrSource chooses between the two presenter calls. Any other value makes submit
                // do nothing.
                when (ocrSource) {
                    "ocrNormal" -> {
                        mPresenter?.userIdCardOcr(idCardBean!!.frontCardFileUrl, idCardBean!!.backCardFileUrl,
                                idCardBean!!.name, idCardBean!!.idCardNumber, idCardBean!!.address,
                                idCardBean!!.issuedBy, idCardBean!!.validDate, idCardBean!!.nationality)
                    }
                    "ocrUserDetail" -> {
                        mPresenter?.userIdCardOcrForDetail(idCardBean!!.frontCardFileUrl, idCardBean!!.backCardFileUrl,
                                idCardBean!!.name, idCardBean!!.idCardNumber, idCardBean!!.address,
                                idCardBean!!.issuedBy, idCardBean!!.validDate, idCardBean!!.nationality)
                    }
                }
            }
        }

        mPresenter?.authFacePlus()

        val biBean = BuriedPointConfig.TABLE[2006]
        BuriedPointUtil.record(this@IdCardScanActivity, biBean)
    }

    /**
     * Only a granted permission opens the camera. Both the denied and the prompt paths just show
     * the same toast.
     */
    private fun camera(action: Int) {
        requestPermission(object : PermissionCallBack {
            override fun lossPermission() {
                toastFail("请授权拍照权限")
            }

            override fun showPrompt() {
                toastFail("请授权拍照权限")
            }

            override fun hasPermission() {
                goToCameraScan(action)
            }
        }, Manifest.permission.CAMERA)
    }

    /**
     * 进入相机
     */
    private fun goToCameraScan(action: Int) {
        // Any action other than 16 or 17 does nothing.
        if (action == 16) {
            ARouter.getInstance().build("/certification/face_plus/idcard_camera_scan").withString("ocrSource", ocrSource)
                    .withInt("idCardSide", 16)
                    .navigation(this, requestIdCardFront)
        } else if (action == 17) {
            ARouter.getInstance().build("/certification/face_plus/idcard_camera_scan").withString("ocrSource", ocrSource)
                    .withInt("idCardSide", 17)
                    .navigation(this, requestIdCardBack)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 666 closes this screen whatever the request code was, so a child screen can
        // end the whole flow.
        if (resultCode == Activity.RESULT_OK) {//操作成功
            if (requestCode == requestIdCardFront) {//身份证扫描(正面)
                if (data != null) {
                    val idCardData = data.getStringExtra("idCardData")
                    // The extra carries an IdCardBean as JSON. It is parsed into a separate bean
                    // and then copied field by field into idCardBean.
                    val idCard = Gson().fromJson<IdCardBean>(idCardData, IdCardBean::class.java)
                    showFront(idCard)
                    // Keys ending in 200 record a returned scan; keys ending in 400 record an OK
                    // result without data.
                    val biBean = BuriedPointConfig.TABLE["1006#200"]
                    BuriedPointUtil.record(this@IdCardScanActivity, biBean)
                } else {
                    val biBean = BuriedPointConfig.TABLE["1006#400"]
                    BuriedPointUtil.record(this@IdCardScanActivity, biBean)
                }
            } else if (requestCode == requestIdCardBack) {//身份证扫描（反面）
                if (data != null) {
                    val idCardData = data.getStringExtra("idCardData")
                    val idCard = Gson().fromJson<IdCardBean>(idCardData, IdCardBean::class.java)
                    showBack(idCard)
                    val biBean = BuriedPointConfig.TABLE["1007#200"]
                    BuriedPointUtil.record(this@IdCardScanActivity, biBean)
                } else {
                    val biBean = BuriedPointConfig.TABLE["1007#400"]
                    BuriedPointUtil.record(this@IdCardScanActivity, biBean)
                }
            }
        } else if (resultCode == 666) {//结束该页面
            finish()
        }
    }

    /**
     * 展示身份证正面信息
     */
    private fun showFront(idCard: IdCardBean) {
        isShowFront = true

        // hasFrontCard is what lets uploadFileSuccess store the front URL.
        idCardBean!!.hasFrontCard = true
        idCardBean!!.gender = idCard.gender
        idCardBean!!.name = idCard.name
        idCardBean!!.idCardNumber = idCard.idCardNumber
        idCardBean!!.address = idCard.address
        idCardBean!!.nationality = idCard.nationality

        val flFace = findViewById<FrameLayout>(R.id.fl_face)
        // Clearing first means a retake replaces the previous front view instead of stacking
        // another one.
        flFace.removeAllViews()
        val viewFront = View.inflate(this, R.layout.layout_idcard_front, null)
        flFace.addView(viewFront)

        val tvName = viewFront.findViewById<TextView>(R.id.tv_name)
        tvName.text = idCard.name
        val tvIdCardNumber = viewFront.findViewById<TextView>(R.id.tv_card)
        tvIdCardNumber.text = idCard.idCardNumber
        val tvAddress = viewFront.findViewById<TextView>(R.id.tv_address)
        tvAddress.text = idCard.address

        val flReset = viewFront.findViewById<FrameLayout>(R.id.fl_camera)
        // The retake button runs the same permission and camera flow. Its result overwrites the
        // front fields again.
        flReset.clickWithTrigger {
            camera(16)
        }
        //更新提交按钮状态
        updateSubmitView()

        // The upload only starts if a cached front image exists. Type 16 comes back in
        // uploadFileSuccess to pick the front URL field.
        val file = ImageUtil.readCacheImageFilePath(this, ProjectGlobal.idCardFrontFileName, ".jpg")
        if (file != null) {
            mPresenter?.uploadFile(file, 16)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showBack(idCard: IdCardBean) {
        isShowBack = true

        // Only back-side fields are copied, so front data survives and the two sides can be
        // scanned in either order.
        idCardBean!!.hasBackCard = true
        idCardBean!!.issuedBy = idCard.issuedBy
        idCardBean!!.validDateStart = idCard.validDateStart
        idCardBean!!.validDateEnd = idCard.validDateEnd

        val flEmblem = findViewById<FrameLayout>(R.id.fl_emblem)
        flEmblem.removeAllViews()
        val viewBack = View.inflate(this, R.layout.layout_idcard_back, null)
        flEmblem.addView(viewBack)

        val tvAuthority = viewBack.findViewById<TextView>(R.id.tv_authority)
        tvAuthority.text = idCard.issuedBy
        val tvDate = viewBack.findViewById<TextView>(R.id.tv_date)
        // The date text comes from the scanned bean's validDateShow. The toggle below swaps
        // between this and the shared bean's value.
        tvDate.text = idCard.validDateShow

        val flReset = viewBack.findViewById<FrameLayout>(R.id.fl_camera)
        flReset.clickWithTrigger {
            camera(17)
        }
        //是否长期有效
        val ivValid = viewBack.findViewById<ImageView>(R.id.iv_valid)
        // Toggles the long-term option. Selecting it sets validDateEnd to "长期" and shows
        // idCardBean.validDateShow. Deselecting restores the scanned idCard.validDateEnd and its
        // text. Example: a scanned end date E becomes "长期", then goes back to E on a second tap.
        ivValid.clickWithTrigger {
            if (ivValid.isSelected) {
                //取消长期有效
                ivValid.isSelected = false
                // idCard is the bean from this scan, captured by the lambda, so it still holds the
                // original end date.
                idCardBean!!.validDateEnd = idCard.validDateEnd
                tvDate.text = idCard.validDateShow
            } else {
                //设为长期有效
                ivValid.isSelected = true
                idCardBean!!.validDateEnd = "长期"
                tvDate.text = idCardBean!!.validDateShow
            }
        }
        //更新提交按钮状态
        updateSubmitView()

        // Same as the front: upload only when a cached back image exists, tagged with type 17.
        val file = ImageUtil.readCacheImageFilePath(this, ProjectGlobal.idCardBackFileName, ".jpg")
        if (file != null) {
            mPresenter?.uploadFile(file, 17)
        }
    }

    private fun updateSubmitView() {
        val tvSubmit = findViewById<TextView>(R.id.tv_submit)
        // Example: after the front only, false & true gives false; once both sides are shown it
        // becomes true and stays true.
        tvSubmit.isSelected = isShowFront && isShowBack
    }

    override fun userIdOcrSuccess() {
        val biBean = BuriedPointConfig.TABLE["1008#200"]
        BuriedPointUtil.record(this@IdCardScanActivity, biBean)
    }

    override fun userIdOcrFail(msg: String?) {
        val biBean = BuriedPointConfig.TABLE["1008#400"]
        if (biBean != null) {
            // Appending "" stores "null" as the response text when msg is null.
            biBean.response = msg + ""
        }
        BuriedPointUtil.record(this@IdCardScanActivity, biBean)
    }

    override fun userIdOcrError(e: Throwable) {
        val biBean = BuriedPointConfig.TABLE["1008#500"]
        BuriedPointUtil.record(this@IdCardScanActivity, biBean)
    }

    override fun uploadFileSuccess(fileUrl: String, type: Int) {
        // A URL is kept only for a side already marked as shown. Type 16 writes the front URL and
        // 17 the back URL.
        if (type == 16 && idCardBean!!.hasFrontCard) {
            idCardBean!!.frontCardFileUrl = fileUrl
        }
        if (type == 17 && idCardBean!!.hasBackCard) {
            idCardBean!!.backCardFileUrl = fileUrl
        }
    }

    override fun saveUserOcrSuccess() {
        // For ocrNormal it opens the face step with a reset flag "0" and an empty token, then
        // closes. For ocrUserDetail it only closes. Any other value leaves the screen open.
        when (ocrSource) {
            "ocrNormal" -> {
//                进入人脸识别
                ARouter.getInstance().build("/certification/face_plus/face")
                        .withString("realNameSource", "face++")
                        .withString("livenessReset", "0")
                        .withString("ali_rpToken", "")
                        .navigation()
                finish()
            }
            "ocrUserDetail" -> {
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // The confirmation dialog appears only when the global flag is set and the source is
        // ocrNormal. Its callback closes the screen; otherwise back closes it at once.
        if (ProjectGlobal.certifyWarningDialogIsShow && ocrSource == "ocrNormal") {
            AppDialog.getInstance().showCertificationPromptDialog(this) { finish() }
        } else {
            finish()
        }
    }
}
