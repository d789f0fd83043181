/*
 * Drives the ID-card scan screen by licensing an ID-card quality checker, sending recognised card
 * fields to the backend, refreshing the stored card info and uploading card images. Network work
 * goes through execute from BasePresenter, whose onNext and onError blocks report results back
 * through the nullable mView. A successful OCR submission chains into saveUserIdCardInfo, which is
 * where the loading indicator shown at submission is finally hidden.
 */
package com.cynero.kskd.module.certification.face_plus.idcard

import android.content.Context

import cn.jalrimex.kskd.faceppidcard.util.ConUtil

import com.megvii.idcardquality.IDCardQualityLicenseManager
import com.megvii.licensemanager.Manager
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.util.Store

import java.io.File

import kotlin.concurrent.thread

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class IdCardScanPresenter(activity: RxAppCompatActivity, view: IdCardScanContract.View) : BasePresenter<IdCardScanContract.View>(activity, view), IdCardScanContract.Presenter {


    override fun authFacePlus() {
        // Passing true starts the thread at once. The license fetch runs off the main thread, so
        // the failure toast has to be posted back with runOnUiThread.
        thread(true) {
            // 获取Manager对象
            val manager = Manager(mActivity as Context?)
            //身份证识别的授权
            val mIDCardQualityLicenseManager = IDCardQualityLicenseManager(mActivity as Context?)
            manager.registerLicenseManager(mIDCardQualityLicenseManager)
            // The quality license manager must be registered with the manager before this fetch,
            // or the fetch would not license it.
            manager.takeLicenseFromNetwork(ConUtil.getUUIDString(mActivity as Context?))
            // After the fetch, the code treats a cached-license value of zero or less as having no
            // usable license.
            if (mIDCardQualityLicenseManager.checkCachedLicense() <= 0L) {
                mActivity?.runOnUiThread { mView?.toastFail("授权失败！请检查网络或找服务商") }
            }
        }
    }

    /**
     * Submits both image paths and the recognised fields. On success it marks the stored user as
     * OCR-done and then pulls the server's card record.
     */
    override fun userIdCardOcr(frontFilePath: String, backFilePath: String, name: String, idCardNo: String, address: String, issueAuthority: String, validDate: String, race: String) {
        mView?.showLoading("处理中...")
        execute(KskdApi.getService(mActivity!!).userIdCardOcr(frontFilePath, backFilePath, name, idCardNo, address, issueAuthority, validDate, race),
                {
                    onNext {
                        if (it.isOk) {
                            val user = Store.getUser()
                            user?.is_ocr = true

                            // 保存用户信息
                            Store.setUser(user!!)
                            // The loading indicator stays up here and is hidden by
                            // saveUserIdCardInfo, whether its request succeeds or fails.
                            saveUserIdCardInfo()
                            mView?.userIdOcrSuccess()
                        } else {
                            mView?.hideLoading()
                            // Appending an empty string makes the argument a non-null String, so a
                            // null msg is shown as the text null.
                            mView?.toastFail(it.msg + "")
                            mView?.userIdOcrFail(it.msg)
                        }
                    }
                    onError {
                        it.printStackTrace()
                        mView?.hideLoading()
                        mView?.toastError(it)
                        mView?.userIdOcrError(it)
                    }


                })
    }

    /**
     * Same flow as userIdCardOcr but calls the detail endpoint, so both success paths end in
     * saveUserIdCardInfo.
     */
    override fun userIdCardOcrForDetail(frontFilePath: String, backFilePath: String, name: String, idCardNo: String, address: String, issueAuthority: String, validDate: String, race: String) {
        mView?.showLoading("处理中...")
        execute(KskdApi.getService(mActivity!!).userIdCardOcrForDetail(frontFilePath, backFilePath, name, idCardNo, address, issueAuthority, validDate, race),
                {
                    onNext {
                        if (it.isOk) {
                            val user = Store.getUser()
                            user?.is_ocr = true

                            // 保存用户信息
                            Store.setUser(user!!)
                            saveUserIdCardInfo()
                            mView?.userIdOcrSuccess()
                        } else {
                            mView?.hideLoading()
                            mView?.toastFail(it.msg + "")
                            mView?.userIdOcrFail(it.msg)
                        }
                    }
                    onError {
                        it.printStackTrace()
                        mView?.hideLoading()
                        mView?.toastError(it)
                        mView?.userIdOcrError(it)
                    }


                })
    }

    /**
     * Also callable on its own. It hides loading on every outcome and stores the card data only
     * when the response carries data.
     */
    override fun saveUserIdCardInfo() {
        execute(KskdApi.getService(mActivity!!).getUserIDCardInfo(), {
            onNext {
                mView?.hideLoading()
                if (it.hasData) {
                    // The hasData check above is what allows the non-null assertion on data here.
                    Store.saveUserIDCardInfo(it.data!!)
                    mView?.saveUserOcrSuccess()
                } else {
                    mView?.toastFail(it.msg + "")
                }
            }

            onError {
                it.printStackTrace()
                mView?.hideLoading()
                mView?.toastError(it)
            }

        })
    }

    /**
     * The type argument is not sent to the server. It is only handed back in uploadFileSuccess so
     * the caller can tell which upload finished.
     */
    override fun uploadFile(file: File, type: Int) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("*/*"), file))
        // The path and type form fields are fixed, so every upload is sent with the same target
        // folder and kind.
        builder.addFormDataPart("path", "cert_file")
        builder.addFormDataPart("type", "img")

        val service = KskdApi.getService(mActivity!!)
        val body = builder.build()
        execute(service.uploadFile(body),
                {
                    onNext {
                        if (it.hasData) {
                            try {
                                val view = mView
                                if (view != null) {
                                    // Reads the path member as a string. If it is missing or not a
                                    // string, the exception is swallowed and neither success nor a
                                    // toast reaches the view.
                                    val path = it.data?.get("path")!!.asString
                                    view.uploadFileSuccess(path, type)
                                }
                            } catch (e: Exception) {
                            }
                        } else {
                            mView?.toastFail(it.msg + "")
                        }
                    }
                    onError {
                        it.printStackTrace()
                        mView?.toastError(it)
                    }

                })
    }
}
