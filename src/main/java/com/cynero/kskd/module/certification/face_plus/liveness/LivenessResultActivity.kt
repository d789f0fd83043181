/*
 * Shows the outcome of a face liveness check and, on success, uploads the cached face image and
 * saves the result remotely. initView injects the route extras and picks the screen state from
 * status. The presenter reports back through the View callbacks: a successful upload leads to the
 * save, and the loading overlay is hidden when the upload or save ends. The next button moves on
 * or closes the page, depending on isSuccess.
 */
package com.cynero.kskd.module.certification.face_plus.liveness

import android.view.View

import cn.jalrimex.comm.util.ImageUtil

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.extended.clickWithTrigger

import kotlinx.android.synthetic.main.activity_faceident_result.*

/**
 * 人脸活体识别结果页面
 */
@Route(path = "/certification/face_plus/face_result")
@NBSInstrumented
class LivenessResultActivity : BaseAppCompatActivity<LivenessResultPresenter, LivenessResultContract.View>()
    , LivenessResultContract.View {

    /**
     * true-活体识别成功 false-活体识别失败
     */
    private var isSuccess = false
    // These are lateinit, so reading one whose extra was absent throws
    // UninitializedPropertyAccessException.
    @Autowired(name = "livenessReset")
    lateinit var reset:String
    @Autowired(name = "livenessStatus")
    lateinit var status:String
    @Autowired(name = "livenessRequestId")
    lateinit var requestId:String
    @Autowired(name = "livenessConfidence")
    lateinit var confidence:String

    override fun initPresenter(): LivenessResultPresenter {
        return LivenessResultPresenter(this,this)
    }

    override fun initView(){
        // Must run before status is read below, because these properties are only set by
        // injection.
        ARouter.getInstance().inject(this)
        // A status other than "1000", "-1" or "2000" matches no branch, so isSuccess stays false
        // and the button just closes the page.
        when(status){
            "1000" -> {
                //活体识别成功
                ll_tips.visibility = View.GONE
                iv_status.setImageResource(R.drawable.ic_face_success)
                tv_status.text = "操作成功"
                tv_next.text = "下一步"
                isSuccess = true

                // When reset is "2", the upload and save are skipped. Any other value, such as
                // "1", starts the upload and is later passed to userFaceSave as reset.toInt().
                if(reset != "2"){
                    fl_loading.visibility = View.VISIBLE
                    //人脸识别成功，上传人脸文件
                    val file = ImageUtil.readCacheImageFilePath(mActivity!!,ProjectGlobal.livenessFileName,".jpg")
                    // Without a cached image, the overlay is hidden and nothing is saved, but
                    // isSuccess stays true.
                    if(null != file && file.isFile){
                        mPresenter?.uploadFile(file)
                    }else{
                        //人脸文件不存在
                        fl_loading.visibility = View.GONE
                    }
                }else{
                    fl_loading.visibility = View.GONE
                }
            }

            "-1" ->{
                //活体识别失败
                ll_tips.visibility = View.VISIBLE
                fl_loading.visibility = View.GONE
                iv_status.setImageResource(R.drawable.ic_face_failure)
                tv_status.text = "操作失败"
                tv_next.text = "返回重试"
                isSuccess = false
                // The presenter is asked for the reason here, with type 1 (type 2 is used for
                // "2000"). The reply arrives in faceIdentifyFailSuccess, which fills the tips
                // shown above.
                mPresenter?.faceIdentifyFail(1)
            }

            "2000" ->{
                //认证失败
                ll_tips.visibility = View.VISIBLE
                fl_loading.visibility = View.GONE
                iv_status.setImageResource(R.drawable.ic_face_failure)
                tv_status.text = "认证失败"
                tv_next.text = "返回"
                isSuccess = false
                mPresenter?.faceIdentifyFail(2)
            }
        }
        tv_next.clickWithTrigger {
            if(isSuccess){
                ARouter.getInstance().build("/certification/certify_personal_info")
                    .withString("certifyPersonalInfo","certifyStepBasicInfo").navigation()
            }else{
                finish()
            }
        }
    }

    override fun faceIdentifyFailSuccess(content: String) {
        tv_tips_content.text = content
    }

    // reset must parse as an integer here, or toInt throws NumberFormatException.
    override fun uploadFileSuccess(urlPath:String) {
        //人脸文件上传成功
        mPresenter?.userFaceSave(reset.toInt(),requestId,confidence,urlPath)
    }

    // Each ending of the upload-and-save chain hides the overlay shown in initView.
    override fun uploadFileFail() {
        fl_loading.visibility = View.GONE
    }

    override fun userFaceSaveSuccess() {
        fl_loading.visibility = View.GONE
    }

    override fun userFaceSaveFail() {
        fl_loading.visibility = View.GONE
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_faceident_result
    }
}
