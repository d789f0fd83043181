/*
 * Hosts a phone login screen that switches between a password fragment and a code fragment inside
 * one container, and offers WeChat authorization as a third way in. initView asks the presenter
 * for the protocol list, builds the two fragments in a fixed order and opens the code fragment;
 * each tab handler restyles both tabs and calls changeFragment with its index. A completed WeChat
 * authorization is parsed into a WXInfo and handed to the presenter, which answers through
 * wxLoginSuccess, wxLoginFail or wxLoginError, each recording a tracking event.
 * getProtocolSuccessful fills up to two protocol links.
 */
package com.cynero.kskd.module.login

import android.graphics.Color
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import cn.jalrimex.comm.util.LUtil
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.google.gson.Gson
import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.config.ActivityParameter
import com.cynero.kskd.config.BroadcastConst
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.extended.addFragment
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.extended.hideFragment
import com.cynero.kskd.extended.showFragment
import com.cynero.kskd.module.login.code.LoginCodeFragment
import com.cynero.kskd.module.login.password.LoginPasswordFragment
import com.cynero.kskd.module.login.wx.WXInfo
import com.cynero.kskd.module.protocol.DocumentBean
import com.cynero.kskd.util.BuriedPointUtil
import kotlinx.android.synthetic.main.activity_phone_login.*

/**
 * 手机登陆界面
 */
@Route(path = "/login/phone_login")
class PhoneLoginActivity : BaseAppCompatActivity<PhoneLoginPresenter, PhoneLoginContract.View>(), PhoneLoginContract.View {

    // Order matters: changeFragment and the tab handlers address entries by index, so index 0 must
    // stay the password fragment and index 1 the code fragment.
    private val fragments = ArrayList<RxFragment>()
    // Starts empty until setInputPhoneData stores a number.
    var inputPhoneData: String = ""

    @JvmName("inputPhone")
    fun getInputPhoneData() = inputPhoneData

    @JvmName("inputPhone")
    fun setInputPhoneData(phone: String) {
        inputPhoneData = phone
    }

    override fun initPresenter(): PhoneLoginPresenter {
        return PhoneLoginPresenter(this, this)
    }

    override fun initView() {
        mPresenter?.getLoginRegisterProtocol()
        fragments.add(LoginPasswordFragment())
        fragments.add(LoginCodeFragment())
        // Opens on the code fragment (index 1) before any tab is clicked.
        changeFragment(1)
        tv_password_login.clickWithTrigger {
            tv_password_login.setTextColor(Color.WHITE)
            tv_password_login.setBackgroundResource(R.drawable.bg_password_login_select)
            tv_code_login.setTextColor(Color.parseColor("#FF4A6AFF"))
            tv_code_login.setBackgroundResource(R.drawable.bg_code_login_unselect)
            changeFragment(0)
        }
        tv_code_login.clickWithTrigger {
            tv_code_login.setTextColor(Color.WHITE)
            tv_code_login.setBackgroundResource(R.drawable.bg_code_login_select)
            tv_password_login.setTextColor(Color.parseColor("#FF4A6AFF"))
            tv_password_login.setBackgroundResource(R.drawable.bg_password_login_unselect)
            changeFragment(1)
        }
        tv_wx.clickWithTrigger {
            val platform = ShareSDK.getPlatform(Wechat.NAME)
            // Stops with a toast when the WeChat client is not usable, so authorize is never
            // reached without it.
            if (!platform.isClientValid) {
                toastFail("请安装最新版微信")
                return@clickWithTrigger
            }
            platform.setPlatformActionListener(object : PlatformActionListener {
                override fun onComplete(plat: Platform?, action: Int, res: HashMap<String, Any>?) {
                    LUtil.i("微信授权成功 ${platform.db.get("openid")}")
                    // The platform's stored auth data is exported as JSON and parsed into WXInfo;
                    // if nothing is exported, no login request is sent and nothing is shown.
                    val data = plat?.db?.exportData()
                    if (data != null) {
                        val wxInfo = Gson().fromJson(data, WXInfo::class.java)
                        mPresenter?.loginWX(wxInfo)
                    }
                }

                override fun onCancel(plat: Platform?, action: Int) {
                    toastFail("取消微信登录")
                }

                override fun onError(plat: Platform?, action: Int, throwable: Throwable?) {
                    // A null throwable produces no toast.
                    throwable?.let {
                        toastError(it)
                    }
                }

            })
            // The listener is set before authorize so the result callbacks reach it.
            platform.authorize()
        }
    }


    // Shows only the fragment at position and hides every other one already added; a fragment is
    // added to fl_content the first time it is chosen and only shown afterwards. Example: the
    // first changeFragment(0) adds the password fragment and hides the code fragment added at
    // start.
    private fun changeFragment(position: Int) {
        for (i in 0 until fragments.size) {
            if (i == position) {
                if (!fragments[i].isAdded) {
                    addFragment(this, fragments[i], R.id.fl_content)
                } else showFragment(this, fragments[i])
            } else if (fragments[i].isAdded) {
                hideFragment(this, fragments[i])
            }
        }
    }


    override fun wxLoginSuccess() {
        BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1018#200#11"])
        // On success, requests the home screen and closes this one.
        BroadcastConst.toHomePosition(this)
        finish()
    }

    override fun wxLoginFail(msg: String?) {
        toastFail("${msg}")
        // If the key has no entry the description is skipped, but record is still called with
        // null; msg + "" turns a null message into the text "null".
        val biBean = BuriedPointConfig.TABLE["1018#400#11"]
        if (biBean != null) {
            biBean.type_desc = msg + ""
        }
        BuriedPointUtil.record(this, biBean)
    }

    override fun wxLoginError(e: Throwable) {
        toastError(e)
        // Same handling as wxLoginFail, with the exception message as the description.
        val biBean = BuriedPointConfig.TABLE["1018#500#11"]
        if (biBean != null) {
            biBean.type_desc = e.message + ""
        }
        BuriedPointUtil.record(this, biBean)
    }

    override fun getProtocolSuccessful(list: ArrayList<DocumentBean.DocumentUrl>) {
        // Only the first two entries are used: an empty list leaves both links untouched, and a
        // single entry fills only the first.
        if (list.isNotEmpty()) {
            tv_protocol_document_1.text = list[0].name
            tv_protocol_document_1.clickWithTrigger {
                ARouter.getInstance().build("/webview/normal")
                        .withString("title", list[0].name)
                        .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                        .withString("content", list[0].url)
                        .navigation()
            }
        }
        if (list.size > 1) {
            tv_protocol_document_2.text = list[1].name
            tv_protocol_document_2.clickWithTrigger {
                ARouter.getInstance().build("/webview/normal")
                        .withString("title", list[1].name)
                        .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                        .withString("content", list[1].url)
                        .navigation()
            }
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_phone_login
    }

}
