/*
 * Lets the user photograph or pick from the album the front (request code 16) and back (request
 * code 17) of an ID card. It shows each image as a preview, runs recognition on it and fills the
 * editable fields from the shared idCardBean. The realNameSource value picks the flow. For "ali",
 * the compressed image is uploaded first and recognition runs on the returned URL. For "face++",
 * the presenter recognises the local file first and the resulting file is uploaded afterwards.
 * Submit is enabled only when all six fields and both file URLs are non-empty. A successful save
 * is followed by updateIdCardInfo, whose success routes to the face route or finishes, depending
 * on ocrSource.
 */
package com.cynero.kskd.module.certification.face_plus.idcard

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Intent
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.jalrimex.comm.util.GlideEngine
import cn.jalrimex.comm.util.ImageUtil
import cn.jalrimex.comm.util.Utils

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.EasyPhotos
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.extended.getTextStr
import com.cynero.kskd.module.AppDialog
import com.cynero.kskd.module.certification.CertificationUtil
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.util.HintMessageUtil
import com.cynero.kskd.widget.TitleView

import java.io.File

/**
 * Opened through ARouter at this path. The activity also acts as the TextWatcher for its six input
 * fields, so any edit re-evaluates whether submit is allowed.
 */
@Route(path = "/certification/face_plus/idcard_from_album")
@NBSInstrumented
class IdCardFromAlbumActivity  : BaseAppCompatActivity<IdCardFromAlbumPresenter, IdCardFromAlbumContract.View>()
        , IdCardFromAlbumContract.View, TextWatcher {

    @JvmField
    var _nbs_trace: NBSTraceUnit? = null

    /**
     * Shared card state. The presenter's recognition calls receive this object and fill it,
     * uploadFileSuccess stores the file URLs, and showFront/showBack, the submit methods and
     * checkSubmitStatus all read it.
     */
    private var idCardBean:IdCardBean = IdCardBean()


    /**
     * Filled from the intent by ARouter.inject in initView; the code branches on "ocrNormal" and
     * "ocrUserDetail". If the extra is missing, the lateinit field stays uninitialized and the
     * first read throws.
     */
    @Autowired(name = "ocrSource")
    lateinit var ocrSource: String
    /**
     * Selects the flow, either "ali" or "face++". Any other value makes the branching methods
     * below do nothing. Like ocrSource, it must arrive as an intent extra.
     */
    @Autowired(name = "realNameSource")
    lateinit var realNameSource: String

    /**
     * MediaStore entry created in startCamera for the camera app to write into. doCameraOcr reads
     * the photo back from it.
     */
    private var imageFileUri: Uri? = null

    var cameraPhotoDialog: Dialog? = null
    /**
     * Which picker the user chose: 0 for camera, 1 for album, and -1 before any choice. One value
     * serves both sides, and onActivityResult uses it to decide how to read the result.
     */
    var selectPosition = -1

    /**
     * End date from the last back-side recognition. It is restored when the user turns the
     * long-term toggle off again.
     */
    private var recordValidDateEnd = ""

    /**ali rpToken*/
    private var rpToken: String? = null

    /**
     * The NBS tracing calls bracket super.onCreate so the trace covers the base class's setup.
     */
    override fun onCreate(bundle: Bundle?) {
        NBSTraceEngine.startTracing(this.javaClass.name)
        super.onCreate(bundle)
        NBSAppInstrumentation.activityCreateEndIns()
    }

    /**
     * This hook and the lifecycle overrides below only wrap the super call with NBS tracing
     * events.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.javaClass.name)
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.javaClass.name)
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }

    override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.javaClass.name)
        super.onResume()
        NBSAppInstrumentation.activityResumeEndIns()
    }

    override fun onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.javaClass.name)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override fun onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.javaClass.name)
        super.onStop()
    }

    /**
     * Called after every edit to any of the six fields, so the submit button's selected state
     * follows the current input.
     */
    override fun afterTextChanged(s: Editable?) {
        checkSubmitStatus()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun initPresenter(): IdCardFromAlbumPresenter {
        return IdCardFromAlbumPresenter(this, this)
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_idcard_from_album
    }

    override fun initView() {
        // Must run before anything below reads realNameSource or ocrSource, because both are
        // lateinit fields filled here.
        ARouter.getInstance().inject(this)
        findViewById<TextView>(R.id.tv_tip_info).text=HintMessageUtil.readContentByType(this,3)

        // For "ali", the title back button goes through onBackPressed, which may show the
        // certification warning dialog. Other sources close at once.
        findViewById<TitleView>(R.id.title_view).setOnTitleBackListener {
            if(realNameSource=="ali"){
                onBackPressed()
            }else{
                finish()
            }
        }
        // The dialog's first callback means camera (0) and the second means album (1). Request
        // code 16 marks the front side for the whole round trip through onActivityResult.
        findViewById<FrameLayout>(R.id.fl_front).clickWithTrigger {
            cameraPhotoDialog = AppDialog.getInstance().showSelectCameraPhotoDialog(this@IdCardFromAlbumActivity, {
                selectPosition = 0
                checkPermission(selectPosition, 16)
            }, {
                selectPosition = 1
                checkPermission(selectPosition, 16)
            })
        }
        // Same as the front frame, but with request code 17 for the back side.
        findViewById<FrameLayout>(R.id.fl_back).clickWithTrigger {

            cameraPhotoDialog = AppDialog.getInstance().showSelectCameraPhotoDialog(this@IdCardFromAlbumActivity, {
                selectPosition = 0
                checkPermission(selectPosition, 17)
            }, {
                selectPosition = 1
                checkPermission(selectPosition, 17)
            })

        }
        // All six fields share one watcher: this activity.
        findViewById<EditText>(R.id.et_name).addTextChangedListener(this)
        findViewById<EditText>(R.id.et_idcard).addTextChangedListener(this)
        findViewById<EditText>(R.id.et_address).addTextChangedListener(this)

        findViewById<EditText>(R.id.et_authority).addTextChangedListener(this)
        findViewById<EditText>(R.id.et_date_start).addTextChangedListener(this)
        findViewById<EditText>(R.id.et_date_end).addTextChangedListener(this)


        findViewById<TextView>(R.id.tv_submit).clickWithTrigger {
            // The selected state is only set by checkSubmitStatus, so taps are ignored until every
            // field and both uploads are present.
            if (findViewById<TextView>(R.id.tv_submit).isSelected) {
                when(realNameSource){
                    "ali" -> {
                        submitAliOcrInfo()
                    }
                    "face++" -> {
                        submitFaceOcrInfo()
                    }
                }
            }
        }
        // Toggles the long-term marker. Turning it on writes "长期" as the end date. Turning it off
        // restores the end date from the last recognition, or an empty string if no back side was
        // recognised yet. The setText below also triggers the watcher, so submit is re-evaluated.
        findViewById<ImageView>(R.id.iv_valid).clickWithTrigger {
            if(findViewById<ImageView>(R.id.iv_valid).isSelected){
                findViewById<ImageView>(R.id.iv_valid).isSelected = false
                idCardBean.validDateEnd = recordValidDateEnd
            }else{
                findViewById<ImageView>(R.id.iv_valid).isSelected = true
                idCardBean.validDateEnd = "长期"
            }
            findViewById<EditText>(R.id.et_date_end).setText(idCardBean.validDateEnd)
        }

        // This page-view event is recorded only for the "ali" flow.
        if(realNameSource=="ali"){
            BuriedPointUtil.record(this, BuriedPointConfig.TABLE[2035])
        }

    }

    /**
     * Sends the face++ save. The validity period is joined as start + "-" + end; for example,
     * "2015.03.01" and "2035.03.01" become "2015.03.01-2035.03.01". Name, number, address,
     * authority and dates come from the edited fields, not from idCardBean, so user corrections
     * are kept. An ocrSource other than the two cases sends nothing.
     */
    private fun submitFaceOcrInfo(){
        when (ocrSource) {
            "ocrNormal" -> {

                mPresenter?.facePlusPlusSaveOcr(idCardBean.frontCardFileUrl,
                        idCardBean.backCardFileUrl,
                        findViewById<EditText>(R.id.et_name).getTextStr(),
                        findViewById<EditText>(R.id.et_idcard).getTextStr(),
                        findViewById<EditText>(R.id.et_address).getTextStr(),
                        findViewById<EditText>(R.id.et_authority).getTextStr(),
                        findViewById<EditText>(R.id.et_date_start).getTextStr() + "-" +
                                findViewById<EditText>(R.id.et_date_end).getTextStr(),
                        idCardBean.nationality)
            }
            "ocrUserDetail" -> {
                mPresenter?.facePlusPlusSaveOcrForDetail(idCardBean.frontCardFileUrl,
                        idCardBean.backCardFileUrl,
                        findViewById<EditText>(R.id.et_name).getTextStr(),
                        findViewById<EditText>(R.id.et_idcard).getTextStr(),
                        findViewById<EditText>(R.id.et_address).getTextStr(),
                        findViewById<EditText>(R.id.et_authority).getTextStr(),
                        findViewById<EditText>(R.id.et_date_start).getTextStr() + "-" +
                                findViewById<EditText>(R.id.et_date_end).getTextStr(),
                        idCardBean.nationality)
            }
        }
    }

    /**
     * Same assembly as submitFaceOcrInfo, but it calls the presenter's "ali" save methods. The
     * result returns through saveOcrSuccess, saveOcrFail or saveOcrError.
     */
    private fun submitAliOcrInfo() {
        when (ocrSource) {
            "ocrNormal" -> {

                mPresenter?.aliSaveOcr(idCardBean.frontCardFileUrl,
                        idCardBean.backCardFileUrl,
                        findViewById<EditText>(R.id.et_name).getTextStr(),
                        findViewById<EditText>(R.id.et_idcard).getTextStr(),
                        findViewById<EditText>(R.id.et_address).getTextStr(),
                        findViewById<EditText>(R.id.et_authority).getTextStr(),
                        findViewById<EditText>(R.id.et_date_start).getTextStr() + "-" +
                                findViewById<EditText>(R.id.et_date_end).getTextStr(),
                        idCardBean.nationality)
            }
            "ocrUserDetail" -> {
                mPresenter?.aliSaveOcrForDetail(idCardBean.frontCardFileUrl,
                        idCardBean.backCardFileUrl,
                        findViewById<EditText>(R.id.et_name).getTextStr(),
                        findViewById<EditText>(R.id.et_idcard).getTextStr(),
                        findViewById<EditText>(R.id.et_address).getTextStr(),
                        findViewById<EditText>(R.id.et_authority).getTextStr(),
                        findViewById<EditText>(R.id.et_date_start).getTextStr() + "-" +
                                findViewById<EditText>(R.id.et_date_end).getTextStr(),
                        idCardBean.nationality)
            }
        }
    }

    /**
     * Asks for the camera and storage permissions, then dispatches. Position 0 opens the camera
     * and position 1 opens the album; any other position does nothing. The type is passed on
     * unchanged as the request code. A denial, or a rationale prompt, only shows a toast.
     */
    internal fun checkPermission(position: Int, type: Int) {
        requestPermission(object : BaseAppCompatActivity.PermissionCallBack {
            override fun hasPermission() {
                when (position) {
                    0 -> {
                        startCamera(type)
                    }

                    1 -> {
                        startPhoto(type)
                    }
                }
            }

            override fun lossPermission() {
                toastFail("请授权拍照，读取相册权限")
            }

            override fun showPrompt() {
                toastFail("请授权拍照，读取相册权限")
            }

        }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * 启动相机
     */
    private fun startCamera(type: Int) {
        // Inserts an empty image row so the camera app has a content URI to write the full-size
        // photo into. An exception from the insert or the launch ends in the same toast.
        try {
            imageFileUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())

            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Launches only when both the URI exists and some activity can handle the capture
            // intent.
            if (imageFileUri != null && intent.resolveActivity(packageManager) != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri)
                //判断拍照应用是否存在
                if (Utils.isIntentSafe(this, intent)) {
                    // The side code doubles as the request code, so the result arrives at
                    // onActivityResult as 16 or 17.
                    startActivityForResult(intent, type)
                } else {
                    toastFail("该有拍照应用")
                }

            } else {
                toastFail("发生意外，无法写入相册")
            }
        } catch (e: Exception) {
            toastFail("发生意外，无法写入相册")
        }

    }

    /**
     * Opens the EasyPhotos album with the puzzle menu turned off. The chosen paths come back under
     * "keyOfEasyPhotosResultPaths", with the side code as the request code.
     */
    private fun startPhoto(type: Int) {
        EasyPhotos.createAlbum(
                this,
                false,
                GlideEngine.getInstance()
        ).setFileProviderAuthority("com.cynero.kskd.fileProvider")
                .setPuzzleMenu(false).start(type)
    }

    /**
     * Results other than RESULT_OK are ignored, so a cancelled pick leaves the earlier preview and
     * data as they were. Camera results are read from imageFileUri, not from data. For album
     * results only the first path is used, and a null or empty list is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                16 -> {
                    if (selectPosition == 0) {
                        doCameraOcr(16)
                    } else if (selectPosition == 1) {
                        val list = data?.getStringArrayListExtra("keyOfEasyPhotosResultPaths")
                        if (list != null && list.isNotEmpty()) {
                            doOcrByOrganization(list[0], 16)
                        }
                    }
                }
                17 -> {
                    if (selectPosition == 0) {
                        doCameraOcr(17)
                    } else if (selectPosition == 1) {
                        val list = data?.getStringArrayListExtra("keyOfEasyPhotosResultPaths")
                        if (list != null && list.isNotEmpty()) {
                            doOcrByOrganization(list[0], 17)
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns the content URI from startCamera into a file path and passes it on for preview and
     * recognition. Any failure while resolving shows the same toast and skips recognition.
     */
    private fun doCameraOcr(side: Int) {
        try {
            if (imageFileUri != null) {
                val photoPath = Utils.getPicPathFromUri(imageFileUri, this)
                val degree = if (photoPath.isNotEmpty()) {
                    ImageUtil.getPictureDegree(photoPath)
                } else {
                    0
                }
                //重新计算角度
                val matrix = Matrix()
                if (degree != 0) {
                    matrix.preRotate(degree.toFloat())
                }

                doOcrByOrganization(photoPath, side)
            } else {
                toastFail("图片获取异常")
            }
        } catch (e: Exception) {
            toastFail("图片获取异常")
        }
    }

    /**
     * Swaps the side's placeholder for the re-upload frame and loads the image as a preview before
     * recognition starts. The "ali" and "face++" branches chain upload and recognition in opposite
     * orders.
     */
    private fun doOcrByOrganization(path:String,side:Int){
        if(side==16){
            findViewById<FrameLayout>(R.id.fl_reupload_front).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_front).visibility = View.GONE
            Glide.with(this@IdCardFromAlbumActivity).load(path).into(findViewById(R.id.iv_real_front))
        }

        if(side==17){
            findViewById<FrameLayout>(R.id.fl_reupload_back).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
            Glide.with(this@IdCardFromAlbumActivity).load(path).into(findViewById(R.id.iv_real_back))

        }

        when(realNameSource){
            "ali" -> {
                val f = File(path)
                // Only an existing regular file is compressed and uploaded, and uploadFileSuccess
                // then triggers the "ali" recognition.
                if (f.isFile) {
                    val compressIdCardImagePath = CertificationUtil.getCompressIdCardImagePath(path)
                    mPresenter?.uploadFile(compressIdCardImagePath!!, side)
                } else {
                    toastFail("识别身份证图片不存在")
                }
            }
            "face++" -> {
                // Recognition comes first here and fills idCardBean. The upload follows in
                // doOcrFacePlusPlusSuccess.
                mPresenter?.doOcrFacePlusPlus(path, side, idCardBean)
            }
        }
    }

    /**
     * Stores the remote URL and flag for the side. For "ali", this URL is what recognition runs on
     * next. For "face++", recognition is already done, so only the submit state is re-checked.
     */
    override fun uploadFileSuccess(fileUrl: String, side: Int) {
        if(side==16){
            idCardBean.frontCardFileUrl = fileUrl
            idCardBean.hasFrontCard = true
        }
        if(side==17){
            idCardBean.backCardFileUrl = fileUrl
            idCardBean.hasBackCard = true
        }
        when(realNameSource){
            "ali" -> {
                mPresenter?.doOcrFaceAli(fileUrl, side, idCardBean)
            }
            "face++" -> {
                checkSubmitStatus()
            }
        }
    }

    /**
     * The presenter has filled idCardBean for this side, so the fields are refreshed first. Then
     * the file the presenter returned is uploaded, and its URL arrives in uploadFileSuccess.
     */
    override fun doOcrFacePlusPlusSuccess(file: File, side: Int) {
        if(side==16){
            showFront()
        }
        if(side==17){
            showBack()
        }

        mPresenter?.uploadFile(file, side)
    }

    /**
     * Shows the recognised side, records its success event and re-checks the submit state.
     */
    override fun doOcrAliSuccess(side: Int) {
        if(side==16){
            showFront()
            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1082#200"])
        }
        if(side==17){
            showBack()
            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1083#200"])
        }
        checkSubmitStatus()

    }

    /**
     * Clears the side's URL and recognised values, and showFront/showBack then empty the fields.
     * Because frontCardFileUrl or backCardFileUrl is now empty, submit stays disabled until that
     * side is retried successfully.
     */
    override fun doOcrAliFail(side: Int) {
        if(side==16){
            idCardBean.frontCardFileUrl = ""
            idCardBean.hasFrontCard = false
            idCardBean.gender = ""
            idCardBean.name = ""
            idCardBean.idCardNumber = ""
            idCardBean.address = ""
            idCardBean.nationality = ""
            showFront()

            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1082#400"])
        }
        if(side==17){
            idCardBean.backCardFileUrl = ""
            idCardBean.hasBackCard = false
            idCardBean.issuedBy = ""
            idCardBean.validDateStart = ""
            idCardBean.validDateEnd = ""
            showBack()
            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1083#400"])
        }

        checkSubmitStatus()
    }

    /**
     * For "ali", keeps the token so updateIdCardInfoSuccess can pass it to the face route. Both
     * flows then call updateIdCardInfo.
     */
    override fun saveOcrSuccess(token: String?) {

        when (realNameSource) {
            "ali" -> {
                rpToken = token
                BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1084#200"])
            }
            "face++" -> {
                BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1008#200"])
            }
        }

        mPresenter?.updateIdCardInfo()
    }

    /**
     * A failed save is only recorded as an event. No message is shown and the user stays on the
     * page.
     */
    override fun saveOcrFail(msg: String?) {
        when (realNameSource) {
            "ali" -> {
                val bean = BuriedPointConfig.TABLE["1084#400"]
                // Concatenating with "" turns a null message into the text "null" rather than
                // passing null.
                bean?.setResponse(msg + "")
                BuriedPointUtil.record(this, bean)
            }
            "face++" -> {
                val bean = BuriedPointConfig.TABLE["1008#400"]
                bean?.setResponse(msg + "")
                BuriedPointUtil.record(this, bean)
            }
        }
    }

    override fun saveOcrError(e: Throwable) {
        when (realNameSource) {
            "ali" -> {
                BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1084#500"])
            }
            "face++" -> {
                BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1008#500"])
            }
        }
    }

    /**
     * Routes after the card info is stored. With "ocrNormal", the face route is opened with
     * livenessReset "0" before this page finishes. With "ocrUserDetail", the page just finishes.
     */
    override fun updateIdCardInfoSuccess() {
        when (realNameSource) {
            "ali" -> {
                when(ocrSource){
                    "ocrNormal" -> {
                        // rpToken is the value kept by saveOcrSuccess. It stays null if that
                        // callback never stored one.
                        ARouter.getInstance().build("/certification/face_plus/face")
                                .withString("realNameSource","ali")
                                .withString("livenessReset","0")
                                .withString("ali_rpToken",rpToken)
                                .navigation()
                        finish()
                    }
                    "ocrUserDetail" -> {
                        finish()
                    }
                }

            }
            "face++" -> {
                when(ocrSource){
                    "ocrNormal" -> {
                        ARouter.getInstance().build("/certification/face_plus/face")
                                .withString("realNameSource","face++")
                                .withString("livenessReset","0")
                                .withString("ali_rpToken","")
                                .navigation()
                        // Only the "face++" flow sets result code 666 before finishing.
                        setResult(666)
                        finish()
                    }
                    "ocrUserDetail" -> {
                        setResult(666)
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Each setText fires the watcher, so submit is re-evaluated as the fields fill.
     */
    private fun showFront() {
        findViewById<EditText>(R.id.et_name).setText(idCardBean.name)
        findViewById<EditText>(R.id.et_idcard).setText(idCardBean.idCardNumber)
        findViewById<EditText>(R.id.et_address).setText(idCardBean.address)
    }

    private fun showBack() {
        findViewById<EditText>(R.id.et_authority).setText(idCardBean.issuedBy)
        findViewById<EditText>(R.id.et_date_start).setText(idCardBean.validDateStart)
        // Saves the recognised end date before the long-term toggle can overwrite it, so turning
        // the toggle off can restore it.
        recordValidDateEnd = idCardBean.validDateEnd
        findViewById<EditText>(R.id.et_date_end).setText(idCardBean.validDateEnd)
        // The toggle is set from validDate ending with "长期", not from validDateEnd.
        findViewById<ImageView>(R.id.iv_valid).isSelected = idCardBean.validDate.endsWith("长期")
    }

    /**
     * Submit turns on only when all six fields and both uploaded file URLs are non-empty. Clearing
     * any single one turns it off again.
     */
    private fun checkSubmitStatus() {
        findViewById<TextView>(R.id.tv_submit).isSelected = findViewById<EditText>(R.id.et_name).getTextStr().isNotEmpty() &&
                findViewById<EditText>(R.id.et_idcard).getTextStr().isNotEmpty() &&
                findViewById<EditText>(R.id.et_address).getTextStr().isNotEmpty() &&
                findViewById<EditText>(R.id.et_authority).getTextStr().isNotEmpty() &&
                findViewById<EditText>(R.id.et_date_start).getTextStr().isNotEmpty() &&
                findViewById<EditText>(R.id.et_date_end).getTextStr().isNotEmpty() &&
                idCardBean.frontCardFileUrl.isNotEmpty() &&
                idCardBean.backCardFileUrl.isNotEmpty()
    }

    /**
     * The warning dialog appears only when the global flag is set and ocrSource is "ocrNormal",
     * and confirming it finishes the page. In every other case the page finishes at once.
     */
    override fun onBackPressed() {
        if(ProjectGlobal.certifyWarningDialogIsShow){
            if (ocrSource== "ocrNormal") {
                AppDialog.getInstance().showCertificationPromptDialog(this
                ) {
                    this@IdCardFromAlbumActivity.finish()
                }
            }else{
                finish()
            }
        }else{
            finish()
        }
    }

}
