/*
 * Drives the ID-card step of certification for an album-picked image. Most methods show a loading
 * state on the view, run one request through execute, and report back through view callbacks for
 * success, business failure or transport error. An image can be uploaded to the app server, or
 * read by OCR either by posting a compressed copy to FacePlusApi or by sending a file URL to the
 * app server. OCR results are written field by field into the caller's IdCardBean, chosen by side
 * 16 or 17. The save methods then send those fields back, either marking the stored user as OCR'd
 * or fetching a face token. Every view call goes through mView?, but mActivity is force-unwrapped
 * and must be set.
 */
package com.cynero.kskd.module.certification.face_plus.idcard

import com.github.salomonbrys.kotson.isNotEmpty
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.module.certification.CertificationUtil
import com.cynero.kskd.net.faceplus.FacePlusApi
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.net.request.JsonRequestBody
import com.cynero.kskd.util.Store
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.HttpException

class IdCardFromAlbumPresenter(activity: RxAppCompatActivity, view: IdCardFromAlbumContract.View) : BasePresenter<IdCardFromAlbumContract.View>(activity, view), IdCardFromAlbumContract.Presenter {

    /**
     * Sends the picked file to the app server as a multipart form. On success the view gets back
     * the server's "path" string together with the same side value.
     */
    override fun uploadFile(file: File, side: Int) {
        mView?.showLoading("处理中...")
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // The part uses the wildcard media type, so the server gets no specific image type from
        // the client.
        builder.addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("*/*"), file))
        builder.addFormDataPart("path", "cert_file")
        builder.addFormDataPart("type", "img")
        val service = KskdApi.getService(mActivity!!)
        val body = builder.build()
        execute(service.uploadFile(body)) {
            onNext {
                mView?.hideLoading()
                if (it.hasData) {
                    try {
                        // A response whose data has no "path" field throws here, and the exception
                        // is caught below without any view callback.
                        mView?.uploadFileSuccess(it.data?.get("path")!!.asString, side)
                    } catch (e: Exception) {
                    }
                } else {
                    // Appending an empty string turns a null msg into the text "null" rather than
                    // passing null to toastFail.
                    mView?.toastFail(it.msg + "")
                }
            }
            onError {
                it.printStackTrace()
                mView?.hideLoading()
                mView?.toastError(it)
            }
        }
    }

    /**
     * Runs OCR directly against FacePlusApi. It sends the compressed copy of the image at path,
     * not the original file, and passes that compressed file to the success callback.
     */
    override fun doOcrFacePlusPlus(path: String, side: Int, idCardBean: IdCardBean) {
        mView?.showLoading("处理中...")
        val idCardFile = CertificationUtil.getCompressIdCardImagePath(path)
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("image", idCardFile.name,
                RequestBody.create(MediaType.parse("*/*"), idCardFile))
        builder.addFormDataPart("api_key", "YOUR_FACEPLUSPLUS_API_KEY")
        builder.addFormDataPart("api_secret", "YOUR_FACEPLUSPLUS_API_SECRET")
        builder.addFormDataPart("return_portrait", "1")
        val body = builder.build()
        // This request goes to the FacePlusApi service rather than KskdApi. Its response is a JSON
        // object read with Gson accessors below.
        val service = FacePlusApi.getService(mActivity!!)
        execute(service.getIdCardInfo(body)) {
            onNext {
                mView?.hideLoading()
                // An empty JSON object counts as an unreadable card and gets the generic
                // invalid-card toast.
                if (it.isNotEmpty()) {
                    try {
                        when (side) {
                            // portrait side
                            16 -> {
                                // The response's own "side" must match the requested side: 0 for
                                // 16 and 1 for 17. A missing "side" gives null, which fails the
                                // check. For example, a request with side 16 whose response has
                                // side 1 gets the portrait-photo toast, and the bean is left
                                // unchanged.
                                if (it.get("side")?.asInt == 0) {
                                    // Each field is read as obj.result. If any object is missing,
                                    // getAsJsonObject returns null and the dereference throws into
                                    // the catch below. Fields assigned before the failure stay set
                                    // on the bean.
                                    idCardBean.gender = it.getAsJsonObject("gender").get("result").asString
                                    idCardBean.name = it.getAsJsonObject("name").get("result").asString
                                    idCardBean.idCardNumber = it.getAsJsonObject("idcard_number").get("result").asString
                                    idCardBean.address = it.getAsJsonObject("address").get("result").asString
                                    idCardBean.nationality = it.getAsJsonObject("nationality").get("result").asString
                                    mView?.doOcrFacePlusPlusSuccess(idCardFile, side)
                                } else {
                                    mView?.toastFail("请上传身份证人像面照")
                                }
                            }
                            // national emblem side
                            17 -> {
                                if (it.get("side")?.asInt == 1) {
                                    idCardBean.issuedBy = it.getAsJsonObject("issued_by").get("result").asString
                                    // Dates go through the bean's formatValidDate before storage.
                                    // The same conversion is used in doOcrFaceAli.
                                    idCardBean.validDateStart = idCardBean.formatValidDate(it.getAsJsonObject("valid_date_start").get("result").asString)
                                    idCardBean.validDateEnd = idCardBean.formatValidDate(it.getAsJsonObject("valid_date_end").get("result").asString)
                                    mView?.doOcrFacePlusPlusSuccess(idCardFile, side)
                                } else {
                                    mView?.toastFail("请上传身份证国徽面照")
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mView?.toastFail("请上传有效的身份证件")
                    }
                } else {
                    mView?.toastFail("请上传有效的身份证件")
                }
            }
            onError {
                it.printStackTrace()
                mView?.hideLoading()
                if (it is HttpException) {
                    try {
                        // For an HTTP error, the error body is parsed as JSON. A null or non-JSON
                        // body makes the JSONObject constructor throw, which falls through to
                        // toastError with that parse exception.
                        val errorJsonStr = it.response()?.errorBody()?.string()
                        val errorJsonObject = JSONObject(errorJsonStr)
                        when (errorJsonObject.getString("error")) {
                            "INVALID_IMAGE_SIZE: image" -> {

                            }
                            "IMAGE_ERROR_UNSUPPORTED_FORMAT: image" -> {

                            }
                            "Request Entity Too Large" -> {

                            }
                            "API_NOT_FOUND" -> {

                            }
                            "AUTHENTICATION_ERROR" -> {

                            }
                            "CONCURRENCY_LIMIT_EXCEEDED" -> {

                            }
                            "INTERNAL_ERROR" -> {

                            }
                            "ID_CARD_NOT_FOUND" -> {

                            }
                        }
                        // Whichever error string matched above, the raw "error" value is what the
                        // user sees.
                        mView?.toastFail(errorJsonObject.getString("error"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mView?.toastError(e)
                    }
                } else {
                    mView?.toastError(it)
                }
            }
        }
    }

    /**
     * Asks the app server to run OCR on an already uploaded file URL. Unlike the FacePlusApi path,
     * every failure branch also calls doOcrAliFail, so the view can reset that side.
     */
    override fun doOcrFaceAli(fileUrl: String, side: Int, idCardBean: IdCardBean) {
        mView?.showLoading("处理中...")
        val service = KskdApi.getService(mActivity!!)
        execute(service.doOcrAli(fileUrl)) {
            onNext {
                mView?.hideLoading()
                if (it.hasData) {
                    try {
                        // Re-serialises data and parses it with org.json, so that missing fields
                        // come back as defaults from optInt or optString instead of throwing.
                        val dataResult = JSONObject(it.data.toString())
                        when (side){
                            // portrait side
                            16 -> {
                                // A missing or non-numeric "side" reads as -1, so such a response
                                // fails this portrait check.
                                if (dataResult.optInt("side", -1) == 0) {
                                    idCardBean.gender = dataResult.optString("gender") ?: ""
                                    idCardBean.name = dataResult.optString("name") ?: ""
                                    idCardBean.idCardNumber = dataResult.optString("id_card_number") ?: ""
                                    idCardBean.address = dataResult.optString("address") ?: ""
                                    // The server's "race" field is stored as the bean's
                                    // nationality.
                                    idCardBean.nationality = dataResult.optString("race") ?: ""
                                    mView?.doOcrAliSuccess(side)
                                } else {
                                    mView?.toastFail("请上传有效身份证人像面照")
                                    mView?.doOcrAliFail(side)
                                }
                            }
                            // national emblem side
                            17 -> {
                                // Here optInt has no explicit default, so a missing "side" reads
                                // as 0 and fails the check for 1.
                                if (dataResult.optInt("side") == 1) {
                                    idCardBean.issuedBy = dataResult.optString("issued_by") ?: ""
                                    idCardBean.validDateStart = idCardBean.formatValidDate(dataResult.optString("valid_date_start") ?: "")
                                    idCardBean.validDateEnd = idCardBean.formatValidDate(dataResult.optString("valid_date_end") ?: "")
                                    mView?.doOcrAliSuccess(side)
                                } else {
                                    mView?.toastFail("请上传有效身份证国徽面照")
                                    mView?.doOcrAliFail(side)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mView?.toastFail("识别失败,请上传有效的身份证件")
                        mView?.doOcrAliFail(side)
                    }
                } else {
                    mView?.toastFail(it.msg + "")
                    mView?.doOcrAliFail(side)
                }
            }
            onError {
                it.printStackTrace()
                mView?.hideLoading()
                mView?.toastError(it)
                mView?.doOcrAliFail(side)
            }
        }
    }

    /**
     * Saves the confirmed card fields to the server. On success it sets is_ocr on the stored user
     * and writes the user back. Only the failure paths call hideLoading here; success calls
     * saveOcrSuccess(null) without it.
     */
    override fun facePlusPlusSaveOcr(frontFilePath: String, backFilePath: String, name: String, idCardNo: String, address: String, issueAuthority: String, validDate: String, race: String) {
        mView?.showLoading("处理中...")
        execute(KskdApi.getService(mActivity!!).userIdCardOcr(frontFilePath, backFilePath, name, idCardNo, address, issueAuthority, validDate, race)) {
            onNext {
                if (it.isOk()) {
                    val user = Store.getUser()
                    user?.is_ocr = true
                    // Requires a stored user. If Store.getUser() returned null, the force-unwrap
                    // throws inside the success handler.
                    Store.setUser(user!!)
                    mView?.saveOcrSuccess(null)
                } else {
                    mView?.hideLoading()
                    mView?.toastFail(it.msg + "")
                    mView?.saveOcrFail(it.msg)
                }
            }
            onError {
                it.printStackTrace()
                mView?.hideLoading()
                mView?.toastError(it)
                mView?.saveOcrError(it)
            }
        }
    }

    /**
     * Same flow as facePlusPlusSaveOcr, but it calls the userIdCardOcrForDetail endpoint.
     */
    override fun facePlusPlusSaveOcrForDetail(frontFilePath: String, backFilePath: String, name: String, idCardNo: String, address: String, issueAuthority: String, validDate: String, race: String) {
        mView?.showLoading("处理中...")
        execute(KskdApi.getService(mActivity!!).userIdCardOcrForDetail(frontFilePath, backFilePath, name, idCardNo, address, issueAuthority, validDate, race)) {
            onNext {
                if (it.isOk()) {
                    val user = Store.getUser()
                    user?.is_ocr = true
                    Store.setUser(user!!)
                    mView?.saveOcrSuccess(null)
                } else {
                    mView?.hideLoading()
                    mView?.toastFail(it.msg + "")
                    mView?.saveOcrFail(it.msg)
                }
            }
            onError {
                it.printStackTrace()
                mView?.hideLoading()
                mView?.toastError(it)
                mView?.saveOcrError(it)
            }
        }
    }

    /**
     * Builds a JSON body from the card fields under the server's key names and requests a face
     * token. The token is returned through saveOcrSuccess.
     */
    override fun aliSaveOcr(frontFilePath: String, backFilePath: String, name: String, idCardNo: String, address: String, issueAuthority: String, validDate: String, race: String) {
        mView?.showLoading("处理中...")
        val params = HashMap<String,String>()
        params.put("id_card_front",frontFilePath)
        params.put("id_card_back",backFilePath)
        params.put("name",name)
        // The ID number is sent under "num", the address under "domicile_address" and race under
        // "cert_nation".
        params.put("num",idCardNo)
        params.put("domicile_address",address)
        params.put("issuing_authority",issueAuthority)
        params.put("valid_date",validDate)
        params.put("cert_nation",race)
        execute(KskdApi.getService(mActivity!!).getUserFaceToken(JsonRequestBody.create(params))){
            onNext{
                mView?.hideLoading()
                if (it.hasData){
                    val status = it.data?.status

                    // Only status 1001 with a non-empty token succeeds. Any other status, or a
                    // null or empty token, gives the same token-failure message to both toastFail
                    // and saveOcrFail.
                    when(status){
                        1001 ->{
                            val token = it.data?.data?.token
                            if (token.isNullOrEmpty()){
                                mView?.toastFail("获取token失败")
                                mView?.saveOcrFail("获取token失败")
                            }else{
                                mView?.saveOcrSuccess(it.data?.data?.token)
                            }
                        }
                        else ->{
                            mView?.toastFail("获取token失败")
                            mView?.saveOcrFail("获取token失败")
                        }
                    }
                }else{
                    mView?.toastFail(it.msg + "")
                    mView?.saveOcrFail("获取token失败")
                }
            }
            onError{
                it.printStackTrace()
                mView?.hideLoading()
                mView?.toastError(it)
                mView?.saveOcrError(it)
            }
        }
    }

    /**
     * Sends the same body as aliSaveOcr but gates only on isOk(). The nested token is passed on
     * even when it is null or empty, and the status code is not checked.
     */
    override fun aliSaveOcrForDetail(frontFilePath: String, backFilePath: String, name: String, idCardNo: String, address: String, issueAuthority: String, validDate: String, race: String) {
        mView?.showLoading("处理中...")
        val params = HashMap<String,String>()
        params.put("id_card_front",frontFilePath)
        params.put("id_card_back",backFilePath)
        params.put("name",name)
        params.put("num",idCardNo)
        params.put("domicile_address",address)
        params.put("issuing_authority",issueAuthority)
        params.put("valid_date",validDate)
        params.put("cert_nation",race)
        execute(KskdApi.getService(mActivity!!).getUserFaceToken(JsonRequestBody.create(params))){
            onNext{
                mView?.hideLoading()
                if (it.isOk()){
                    mView?.saveOcrSuccess(it.data?.data?.token)
                }else{
                    mView?.toastFail(it.msg + "")
                    mView?.saveOcrFail("获取token失败")
                }
            }
            onError{
                it.printStackTrace()
                mView?.hideLoading()
                mView?.toastError(it)
                mView?.saveOcrError(it)
            }
        }
    }

    /**
     * Fetches the user's ID-card info and caches it through Store before notifying the view. It
     * calls hideLoading but never calls showLoading itself.
     */
    override fun updateIdCardInfo() {
        execute(KskdApi.getService(mActivity!!).getUserIDCardInfo()) {
            onNext {
                mView?.hideLoading()
                if (it.hasData) {
                    // hasData is taken to mean data is non-null, and the force-unwrap depends on
                    // that.
                    Store.saveUserIDCardInfo(it.data!!)
                    mView?.updateIdCardInfoSuccess()
                } else {
                    mView?.toastFail(it.msg + "")
                }
            }
            onError {
                it.printStackTrace()
                mView?.hideLoading()
                mView?.toastError(it)
            }
        }
    }
}
