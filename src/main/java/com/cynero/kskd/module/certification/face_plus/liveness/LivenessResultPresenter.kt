/*
 * Reports the outcome of a liveness check to the KskdApi service and passes the results back to
 * the liveness result view. Each of the three requests runs inside the base presenter's execute
 * block: onNext handles a parsed reply and onError handles a transport failure. Results reach the
 * view only through the nullable mView.
 */
package com.cynero.kskd.module.certification.face_plus.liveness

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.net.kskd.KskdApi
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class LivenessResultPresenter(activity: RxAppCompatActivity, view: LivenessResultContract.View) :
    BasePresenter<LivenessResultContract.View>(activity, view) , LivenessResultContract.Presenter{

    override fun faceIdentifyFail(type: Int) {
        execute(
            KskdApi.getService(mActivity!!).faceIdentifyFail(type)

        ) {
            onNext {
                // Only type 2 with data reaches the view. Other types, and any error, are only
                // logged, so the view gets no failure callback.
                if(hasData&&type==2){
                    mView?.faceIdentifyFailSuccess(data!!)
                }
            }
            onError {
                it.printStackTrace()
            }
        }
    }

    override fun uploadFile(file: File) {
        val builder: MultipartBody.Builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("*/*"), file)
        )
        // Besides the file part, the form always carries the fixed "path" and "type" fields.
        builder .addFormDataPart("path", "cert_file")
        builder .addFormDataPart("type", "img")

        val service = KskdApi.getService(mActivity!!)

        execute(  service.uploadFile(builder.build() )) {
            onNext {
                // An OK reply counts as success only if it holds a non-empty "path" string. A
                // missing or empty path calls uploadFileFail without a toast.
                if (isOk()) {
                    try {
                        val path=data?.get("path")?.asString
                        if (!path.isNullOrEmpty()){
                            mView?.uploadFileSuccess(path)
                        }else{
                            mView?.uploadFileFail()
                        }

                    }catch (e:Exception){
                        // A conversion error while reading "path" is toasted with its message
                        // before the failure callback.
                        e.printStackTrace()
                        mView?.toastFail("${e.message}")
                        mView?.uploadFileFail()
                    }

                } else {
                    mView?.toastFail("${msg}")
                    mView?.uploadFileFail()
                }
            }
            onError {
                it.printStackTrace()
                mView?.toastError(it)
                mView?.uploadFileFail()
            }

        }
    }

    override fun userFaceSave(reset: Int, requestId: String, confidence: String, fileUrl: String) {
        execute(  KskdApi.getService(mActivity!!).userFaceSave(reset,requestId,confidence,fileUrl)) {
            onNext {
                // A rejected save first shows the server's msg, then calls userFaceSaveFail, the
                // same way the upload path handles a rejection.
                if (isOk()) {
                    mView?.userFaceSaveSuccess()
                } else {
                    mView?.toastFail("${msg}")
                    mView?.userFaceSaveFail()
                }
            }
            onError {
                it.printStackTrace()
                mView?.toastError(it)
                mView?.userFaceSaveFail()
            }

        }
    }

}
