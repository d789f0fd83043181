/*
 * Sends one ID card image to the Face++ OCR endpoint as a multipart form and turns the JSON reply
 * into an IdCardBean for the view. A loading indicator is shown first, and both the next and error
 * handlers hide it before they report. Only the fields of the requested side are filled, so front
 * and back results arrive as separate beans that the caller has to combine.
 */
package com.cynero.kskd.module.certification.face_plus.idcard

import com.github.salomonbrys.kotson.isNotEmpty
import com.megvii.idcardquality.bean.IDCardAttr
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.net.faceplus.FacePlusApi

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class IdCardCameraScanPresenter(activity: RxAppCompatActivity, view: IdCardCameraScanContract.View) :
    BasePresenter<IdCardCameraScanContract.View>(activity, view),
    IdCardCameraScanContract.Presenter {

    /**
     * 调用face++身份证识别接口
     */
    override fun doOcrFacePlusPlus(file: File, type: IDCardAttr.IDCardSide) {
        mView?.showLoading("处理中...")
        // Form fields are the image file under "image", the account credentials, and
        // return_portrait set to 1.
        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        val imageBody = RequestBody
            .create(MediaType.parse("*/*"), file)
        multipartBuilder.addFormDataPart("image", file.name, imageBody)
        multipartBuilder.addFormDataPart("api_key", "YOUR_API_KEY")
        multipartBuilder.addFormDataPart("api_secret", "YOUR_API_SECRET")
        multipartBuilder.addFormDataPart("return_portrait", "1")
        val requestBody = multipartBuilder.build()
        val service = FacePlusApi.getService(mActivity!!)
        execute(service.getIdCardInfo(requestBody)) {
            onNext {
                mView?.hideLoading()
                // An empty JSON object is reported as a failed recognition, the same way as a
                // parse problem.
                if (it.isNotEmpty()) {
                    try {
                        val idCardBean = IdCardBean()
                        when (type) {
                            IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT -> {
                                // Each field is read as obj[key].result; if a key is missing,
                                // getAsJsonObject yields null, the chained call throws, and the
                                // catch below reports failure instead.
                                idCardBean.gender = it.getAsJsonObject("gender").get("result").asString
                                idCardBean.name = it.getAsJsonObject("name").get("result").asString
                                idCardBean.idCardNumber = it.getAsJsonObject("idcard_number").get("result").asString
                                idCardBean.address = it.getAsJsonObject("address").get("result").asString
                                idCardBean.nationality = it.getAsJsonObject("nationality").get("result").asString
                                mView?.doOcrFacePlusPlusSuccess(idCardBean)
                            }
                            IDCardAttr.IDCardSide.IDCARD_SIDE_BACK -> {
                                idCardBean.issuedBy = it.getAsJsonObject("issued_by").get("result").asString
                                // Dates go through formatValidDate, so 2020-01-05 and 20200105 are
                                // both stored as 2020.01.05.
                                idCardBean.validDateStart =
                                    idCardBean.formatValidDate(it.getAsJsonObject("valid_date_start").get("result").asString)
                                idCardBean.validDateEnd =
                                    idCardBean.formatValidDate(it.getAsJsonObject("valid_date_end").get("result").asString)
                                mView?.doOcrFacePlusPlusSuccess(idCardBean)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mView?.doOcrFacePlusPlusFail("身份证识别失败")
                    }
                } else {
                    mView?.doOcrFacePlusPlusFail("身份证识别失败")
                }
            }
            // Network or stream errors reach the error callback with their Throwable, apart from
            // the fail callback used for bad content.
            onError {
                it.printStackTrace()
                mView?.hideLoading()
                mView?.doOcrFacePlusPlusError(it)
            }
        }
    }
}
