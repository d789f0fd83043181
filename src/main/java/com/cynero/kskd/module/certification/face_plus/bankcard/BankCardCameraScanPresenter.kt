/*
 * Uploads a bank card photo to the FacePlusApi service as a multipart form and hands the
 * recognized number and bank name to the view. Any other result code, a missing or mistyped JSON
 * field, or a request error shows the same failure toast and finishes the activity.
 */
package com.cynero.kskd.module.certification.face_plus.bankcard

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.module.certification.step.card.BankCardScanInfo
import com.cynero.kskd.net.faceplus.FacePlusApi
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class BankCardCameraScanPresenter(activity: RxAppCompatActivity, view: BankCardCameraScanContract.View) :
    BasePresenter<BankCardCameraScanContract.View>(activity, view),
    BankCardCameraScanContract.Presenter{

    override fun getBankCardInfo(file: File) {
        val builder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("image", file.name, RequestBody.create(
            MediaType.parse("*/*"), file
        ))
        builder.addFormDataPart("api_key",  "YOUR_FACE_PLUS_API_KEY")
        builder.addFormDataPart("api_secret", "YOUR_FACE_PLUS_API_SECRET")
        val body: MultipartBody = builder.build()

        val service = FacePlusApi.getService(mActivity!!)

        execute(service.getBankCardInfo(body)){

            onNext{
                // A field missing from the JSON makes get return null, and the as* call then
                // throws; the catch treats that the same as a failed recognition.
                try{
                    val result = it.get("result").asInt
                    // Only result 1001 counts as success; the bank field is stored in info.name.
                    if(result == 1001) {
                        val info = BankCardScanInfo()
                        info.num = it.get("number").asString
                        info.name = it.get("bank").asString
                        mView?.getBankCardInfoSuccess(info)
                    } else {
                        mView?.toastFail("银行卡识别失败")
                        mActivity!!.finish()
                    }
                } catch (e:Exception) {
                    mView?.toastFail("银行卡识别失败")
                    mActivity!!.finish()
                }
            }

            onError{
                it.printStackTrace()
                mView?.toastFail("银行卡识别失败")
                mActivity!!.finish()
            }
        }
    }
}
