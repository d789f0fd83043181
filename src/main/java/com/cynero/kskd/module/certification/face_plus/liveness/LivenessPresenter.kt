/*
 * Runs the liveness and face-comparison flow against two remote services and reports each outcome
 * to the bound view. getBizToken sends the ID card name and number and returns a token, which the
 * view must pass with the captured liveness data into faceVerify. On a match, faceVerify stores
 * the best frame as a cached image. The other calls ask the app backend whether a result already
 * exists, whether the user may verify, or whether the step can be skipped. Every request is
 * started through execute and answered in onNext or onError.
 */
package com.cynero.kskd.module.certification.face_plus.liveness

import cn.jalrimex.comm.util.ImageUtil
import cn.jalrimex.comm.util.LUtil
import com.alibaba.android.arouter.launcher.ARouter
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.net.faceplus.FacePlusApi
import com.cynero.kskd.net.kskd.KskdApi
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 *
 * 活体检测
 */
class LivenessPresenter(activity: RxAppCompatActivity, view: LivenessContract.View) :
        BasePresenter<LivenessContract.View>(activity, view), LivenessContract.Presenter {

    /**
     * Builds a multipart form with the caller's signature, the fixed signing and comparison
     * settings, and the ID card fields. On success it passes the biz_token string to the view. The
     * loading indicator is shown here and hidden in both callbacks.
     */
    override fun getBizToken(idCardName: String, idCardNo: String, sign: String) {
        mView?.showLoading("初始化...")
        val requestBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

        requestBuilder.addFormDataPart("sign", sign)
        requestBuilder.addFormDataPart("sign_version", "hmac_sha1")
        requestBuilder.addFormDataPart("liveness_type", "meglive")
        requestBuilder.addFormDataPart("comparison_type", "1")
        requestBuilder.addFormDataPart("idcard_name", idCardName)
        requestBuilder.addFormDataPart("idcard_number", idCardNo)

        val body = requestBuilder.build()

        execute(FacePlusApi.getService(mActivity!!).getBizToken(body)) {
            onNext {
                mView?.hideLoading()
                // 获取成功
                try {
                    // Gson's get returns null for a missing key, so calling asString on it throws.
                    // That exception falls to the catch below, and the user sees the same failure
                    // toast as for a network error.
                    val bizToken = it.get("biz_token").asString
                    if (bizToken != null) {
                        mView?.getBizTokenSuccess(bizToken)
                    } else {
                        mView?.toastFail("操作失败")
                    }
                } catch (e: java.lang.Exception) {
                    mView?.toastFail("操作失败")
                }
            }
            onError {
                it.printStackTrace()
                mView?.hideLoading()
                mView?.toastFail("操作失败")
            }
        }
    }

    /**
     * Needs the bizToken from getBizToken and the same signature scheme. The raw liveness bytes
     * are uploaded as a file part.
     */
    override fun faceVerify(data: ByteArray, bizToken: String, sign: String) {
        mView?.showLoading("处理中...")

        val requestBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        requestBuilder.addFormDataPart("sign", sign)
        requestBuilder.addFormDataPart("sign_version", "hmac_sha1")
        requestBuilder.addFormDataPart("biz_token", bizToken)

        // The part's filename is fixed and the content type is a wildcard, so the bytes go up
        // exactly as captured.
        requestBuilder.addFormDataPart("meglive_data", "megliveFile",
                RequestBody.create(MediaType.parse("*/*"), data))
        val requestBody = requestBuilder.build()

        execute(FacePlusApi.getService(mActivity!!).faceVerify(requestBody)) {
            onNext {
                mView?.hideLoading()
                // 获取成功 1000
                try {
                    // All four fields are read before the result code is checked. So a 2000
                    // response that lacks verification.idcard.confidence or images.image_best
                    // throws and is reported as -1 rather than 2000.
                    val resultCode = it.get("result_code").asInt
                    val reqId = it.get("request_id").asString
                    val idcardConfidence = it.getAsJsonObject("verification")
                            .getAsJsonObject("idcard")
                            .get("confidence")
                            .asString

                    val imageBest = it.getAsJsonObject("images")
                            .get("image_best")
                            .asString
                    when (resultCode) {
                        1000 -> {
                            // 一致
                            LUtil.d("imageBest >> $imageBest")
                            val bitmap = ImageUtil.base64toBitmap(imageBest)
                            if (null != bitmap) {
                                // The cached best frame is written under
                                // ProjectGlobal.livenessFileName before the view is told of
                                // success. A later reader of that file can therefore rely on it
                                // existing once success has been reported, unless the base64 could
                                // not be decoded.
                                ImageUtil.saveCacheImage(mActivity!!, ProjectGlobal.livenessFileName, bitmap, ".jpg")
                            }

                            mView?.faceVerifySuccess(reqId, idcardConfidence)
                        }
                        2000 -> {
                            // 不一致
                            mView?.faceVerifyFail("2000", "对比失败")
                        }
                        else -> {
                            mView?.faceVerifyFail("-1", "识别失败")
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    mView?.faceVerifyFail("-1", "识别失败")
                }
            }
            onError {
                it.printStackTrace()
                mView?.hideLoading()
                mView?.faceVerifyFail("-1", "识别失败")
            }
        }
    }

    /**
     * Shows no loading indicator. A network error is treated the same as a response with no data:
     * both report failure.
     */
    override fun getFaceIdentifyCache() {
        execute(KskdApi.getService(mActivity!!).faceIdentifyCache) {
            onNext {
                if (it.hasData) {
                    // 通过
                    mView?.getFaceIdentifyCacheSuccess()
                } else {
                    // 未通过
                    mView?.getFaceIdentifyCacheFail()
                }
            }
            onError {
                it.printStackTrace()
                // 未通过
                mView?.getFaceIdentifyCacheFail()
            }
        }
    }

    override fun getFaceLimit() {
        execute(KskdApi.getService(mActivity!!).faceLimit) {
            onNext {
                /**
                 * 检测用户是否允许进行人脸识别
                 */
                if (it.isOk) {
                    mView?.faceNoLimit()
                } else {
                    mView?.toastFail(it.msg + "")
                }
            }
            // A failed request still calls faceNoLimit, so the user may proceed. Only a response
            // the server explicitly marks as not OK blocks the user and shows its message.
            onError {
                it.printStackTrace()
                mView?.faceNoLimit()
            }
        }
    }

    override fun skipFaceIdentify() {
        execute(KskdApi.getService(mActivity!!).skipFaceIdentify) {
            onNext {
                // 跳过人脸识别后进入基本信息认证
                if (it.isOk) {
                    // Once the server accepts the skip, the app navigates to the personal-info
                    // route with the basic-info step selected. The view is not notified.
                    ARouter.getInstance()
                            .build("/certification/certify_personal_info")
                            .withString("certifyPersonalInfo", "certifyStepBasicInfo")
                            .navigation()
                } else {
                    mView?.toastFail(it.msg + "")
                }
            }
            onError {
                it.printStackTrace()
                mView?.toastFail(it.message + "")
            }
        }
    }
}
