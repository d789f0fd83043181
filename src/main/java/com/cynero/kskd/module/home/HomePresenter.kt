/*
 * Fetches the home screen's remote settings and turns each reply into a call on the view or a
 * locally saved value. Each public method starts one request through execute and reacts in onNext
 * and onError blocks. KskdApi calls take the current activity. LoanMarketApi calls send a JSON
 * body built from the stored user's phone number. mActivity must be non-null whenever a method
 * runs, because it is read with !!.
 */
package com.cynero.kskd.module.home

import android.text.TextUtils
import cn.jalrimex.comm.util.SpUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.config.ActivityParameter
import com.cynero.kskd.module.protocol.DocumentBean
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.net.loan.LoanMarketApi
import com.cynero.kskd.net.request.JsonRequestBody
import com.cynero.kskd.util.DeviceUtil
import com.cynero.kskd.util.HintMessageUtil
import com.cynero.kskd.util.Store

class HomePresenter(activity: RxAppCompatActivity, view: HomeContract.View) :
  BasePresenter<HomeContract.View>(activity, view), HomeContract.Presenter {

  override fun getUpdateVersion() {
    execute(KskdApi.getService(mActivity!!).updateVersion()) {

      onNext {
        if (this.hasData) {
          val data = this.data
          // The update is skipped when device_type is 2 or the online version is not newer. A
          // reply without data and a failed request also end in noUpdateOperate, so the view gets
          // exactly one of the two outcomes per reply.
          if (data?.device_type == 2 || !canUpdateVersion(data?.version)) {
            mView?.noUpdateOperate()
            return@onNext
          } else {
            val isForce = data != null && data.is_force == 1
            mView?.showUpdateDialog(
              isForce,
              data?.version,
              data?.app_update_text,
              data?.install_pkg_url
            )
          }
        } else {
          mView?.noUpdateOperate()
        }
      }

      onError {
        it.printStackTrace()
        mView?.noUpdateOperate()
      }
    }
  }

  override fun getFloatView() {
    execute(KskdApi.getService(mActivity!!).getHomeFloatConfig()) {

      onNext {
        if (this.hasData) {
          val data = this.data
          // is_show is compared as the string "1", so any other value, null included, hides the
          // float view. A reply without data calls the view not at all.
          val isShow = data?.is_show == "1"
          mView?.showFloatView(isShow, data?.img_url, data?.title, data?.url)
        }
      }

      onError {
        it.printStackTrace()
      }
    }
  }

  override fun getHomeWarningDialog() {
    execute(KskdApi.getService(mActivity!!).getPopupSwitch(8)) {

      onNext {
        if (this.hasData) {
          val dialogBean = this.data
          // A null bean or any status other than 1 hides the dialog. A reply without data makes no
          // view call, while an error hides it explicitly.
          if (dialogBean == null || dialogBean.status != 1) {
            mView?.showHomeWarnDialog(false, false, null, null, null)
          } else {
            // Jumping is enabled only when the popup carries a non-empty url.
            val isJump = !TextUtils.isEmpty(dialogBean.url)
            mView?.showHomeWarnDialog(
              true,
              isJump,
              dialogBean.title,
              dialogBean.url,
              dialogBean.img_url_oss
            )
          }
        }
      }

      onError {
        it.printStackTrace()
        mView?.showHomeWarnDialog(false, false, null, null, null)
      }
    }
  }


  override fun advertiseActivePush() {
    val imei = DeviceUtil.getIMEI(mActivity)
    val androidId = DeviceUtil.getAndroidId(mActivity)
    // The IMEI is preferred and sent with type 1; the Android ID is the fallback, sent with type
    // 2. If both are empty, nothing is sent. The empty handler ignores the reply.
    if (imei.isNotEmpty()) {
      execute(KskdApi.getService(mActivity!!).advertiseActivePush(imei, 1)) {}
    } else if (androidId.isNotEmpty()) {
      execute(KskdApi.getService(mActivity!!).advertiseActivePush(androidId, 2)) {}
    }

  }

  override fun advertiseApiActive() {
    val imei = DeviceUtil.getIMEI(mActivity)
    val androidId = DeviceUtil.getAndroidId(mActivity)
    // Same IMEI-then-Android-ID choice as advertiseActivePush, with the same type codes.
    if (imei.isNotEmpty()) {
      execute(KskdApi.getService(mActivity!!).advertiseApiActive(imei, 1)) {}
    } else if (androidId.isNotEmpty()) {
      execute(KskdApi.getService(mActivity!!).advertiseApiActive(androidId, 2)) {}
    }

  }

  override fun getHintMessage() {
    execute(KskdApi.getService(mActivity!!).getHintMessage()) {

      onNext {
        if (this.hasData) {
          val map = this.data
          // Only a non-empty map is saved, so an empty reply leaves previously saved hints in
          // place.
          if (!map.isNullOrEmpty()) {
            HintMessageUtil.save(mActivity!!, map)
          }
        }
      }

      onError {
        it.printStackTrace()
      }
    }
  }

  override fun getBankList() {
    execute(KskdApi.getService(mActivity!!).getBankCardImage()) {

      onNext {
        if (this.hasData) {
          val list = this.data
          if (!list.isNullOrEmpty()) {
            // The list is stored under the key "bank_card.exe" and only when non-empty, so an
            // empty reply keeps the earlier list.
            SpUtils.open(mActivity!!)
              .putSpData("bank_card.exe", list)
          }
        }
      }

      onError {
        it.printStackTrace()
      }
    }
  }

  override fun getOcrInfo() {
    execute(KskdApi.getService(mActivity!!).getUserIDCardInfo()) {

      onNext {
        val bean = this.data
        // Saving needs both hasData and a non-null bean.
        if (this.hasData && bean != null) {
          Store.saveUserIDCardInfo(bean)
        }
      }

      onError {
        it.printStackTrace()
      }
    }
  }

  override fun getRecommendPopUpWindow() {
    val phoneNumber = Store.getUser()?.phone_num
    // A missing user or empty phone number is sent as "0".
    val phone = if (phoneNumber.isNullOrEmpty()) "0" else phoneNumber
    val map = HashMap<String, Any>()
    map["phone"] = phone
    map["deviceType"] = "android"

    execute(LoanMarketApi.getService().getRecommendPopUpWindow(JsonRequestBody.create(map))) {

      onNext {
        // This reply is checked with isOk rather than hasData. The dialog shows only when there is
        // at least one product.
        if (this.isOk()) {
          val products = this.products
          if (!products.isNullOrEmpty()) {
            mView?.showLoanMarketDialog(products)
          }
        }
      }

      onError {
        it.printStackTrace()
      }
    }
  }

  override fun joinLogin(pId: String, pName: String) {
    val phoneNumber = Store.getUser()?.phone_num
    val phone = if (phoneNumber.isNullOrEmpty()) "0" else phoneNumber
    val map = HashMap<String, Any>()
    map["phone"] = phone
    map["prodId"] = pId

    execute(LoanMarketApi.getService().getLoanMarketJoinLogin(JsonRequestBody.create(map))) {

      onNext {
        if (this.isOk()) {
          // On success, the webview route opens the url from the reply, titled with the product
          // name.
          ARouter.getInstance()
            .build("/webview/normal")
            .withString("title", pName)
            .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
            .withString("content", this.url)
            .navigation()
        }
      }

      onError {
        it.printStackTrace()
      }
    }
  }

  override fun checkUserOcrState() {
    // The request is made only for a logged-in user.
    if (Store.checkLogin()) {
      execute(KskdApi.getService(mActivity!!).checkUserOcrValidDate()) {
        onNext {
          if (this.hasData) {
            val bean = this.data
            if (bean?.code == 1002 || bean?.code == 1004) {
              mView?.showOcrOverDueDialog()
            }
          }
        }

        onError {
          it.printStackTrace()
        }
      }
    }
  }

  internal fun canUpdateVersion(version: String?): Boolean {
    try {
      // A version part that is not an integer throws, and the catch below turns that into false.
      val localVersion = DeviceUtil.getVersionName(mActivity!!).split(".").map { it.toInt() }
      if (!version.isNullOrEmpty()) {
        // The online version carries a one-character prefix before the numbers
        val onlineVersion = version.substring(1).split(".").map { it.toInt() }
        // The parts are compared in turn as integers, a missing part counting as 0, e.g. local
        // "1.2.10" is older than online "v1.3.0", so the update is offered.
        val parts = (0 until maxOf(localVersion.size, onlineVersion.size)).map { localVersion.getOrElse(it) { 0 } - onlineVersion.getOrElse(it) { 0 } }
        // The first non-zero difference decides the result; fully equal versions return false.
        return (parts.firstOrNull { it != 0 } ?: 0) < 0
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

    // Reached for a null or empty online version or any parse failure, so no update is offered in
    // those cases.
    return false
  }

  override fun getLoginRegisterProtocol() {
    execute(KskdApi.getService(mActivity!!).document(1)) {

      onNext {
        if (this.hasData) {
          val list = this.data
          val urlList = ArrayList<DocumentBean.DocumentUrl>()
          // Each document with is_use_url 1 contributes only its first url. Documents with no urls
          // are skipped.
          list!!.forEach {
            if (it.is_use_url == 1) {
              val documentUrls = it.document_url
              if (!documentUrls.isNullOrEmpty()) {
                urlList.add(documentUrls[0])
              }
            }
          }
          mView?.getProtocolSuccessful(urlList)
          // The list is saved after the view gets it, even when empty, replacing any earlier saved
          // protocols.
          SpUtils.open(mActivity!!)
            .putSpData("login_register_protocol", urlList)
        }
      }

      onError {
        it.printStackTrace()
      }
    }
  }
}
