/*
 * Runs a login screen where the user signs in with a phone number and an SMS code. Text watchers
 * on the two inputs toggle their clear icons and the login button's selected state. When the host
 * activity is a PhoneLoginActivity, the phone number is kept in sync with it. Tapping the code
 * button checks the number, runs a QPCaptchaUtil check, then asks the presenter to send the SMS.
 * The presenter answers through the View callbacks, which show an inline warning, start a
 * countdown, record buried points or navigate away.
 */
package com.cynero.kskd.module.login.code

import android.annotation.SuppressLint
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import cn.jalrimex.comm.util.Utils

import com.alibaba.android.arouter.launcher.ARouter
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppFragment
import com.cynero.kskd.base.BaseHandler
import com.cynero.kskd.config.BroadcastConst
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.extended.textStr
import com.cynero.kskd.module.login.PhoneLoginActivity
import com.cynero.kskd.module.login.QPCaptchaUtil
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.util.DeviceUtil

import kotlinx.android.synthetic.main.fragment_login_code.*

class LoginCodeFragment : BaseAppFragment<LoginCodePresenter, LoginCodeContract.View>(),
        LoginCodeContract.View {


    override fun getLayoutID(): Int {
        return R.layout.fragment_login_code
    }

    override fun initPresenter(): LoginCodePresenter {
        return LoginCodePresenter(this, this)
    }

    // The phone is prefilled before its watcher is attached, so this first setText does not write
    // back to the activity or update the login button.
    override fun initView() {
        //配置手机号输入框
        if (activity!! is PhoneLoginActivity) {
            val loginActivity = (activity!! as PhoneLoginActivity)
            et_phone.setText(loginActivity.getInputPhoneData())
        }
        et_phone.let {
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                // Each change is copied into the activity, and onHiddenChanged reads it back when
                // this fragment is shown again.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (activity!! is PhoneLoginActivity) {
                        (activity!! as PhoneLoginActivity).setInputPhoneData(s.toString())
                    }
                }

                // Whitespace-only input hides the clear icon, but the login button check in
                // updateLoginButtonView tests textStr, not the trimmed text.
                override fun afterTextChanged(s: Editable?) {
                    val str = s.toString()
                    if (str.trim().isEmpty()) {
                        iv_delete_phone.visibility = View.GONE
                    } else {
                        iv_delete_phone.visibility = View.VISIBLE
                    }
                    updateLoginButtonView()
                }
            })
        }
        //配置验证码输入框
        et_code.let {
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    val str = s.toString()
                    if (str.trim().isEmpty()) {
                        iv_delete_code.visibility = View.GONE
                    } else {
                        iv_delete_code.visibility = View.VISIBLE
                    }
                    updateLoginButtonView()
                }
            })
        }
        //获取验证码
        tv_code.clickWithTrigger {
            // The checks run in order: empty number, then exact mobile format, and only a valid
            // number reaches the captcha.
            if (et_phone.textStr.isEmpty()) {
                //手机号为空
                ll_warn.visibility = View.VISIBLE
                tv_tips.text = "手机号不能为空"
            } else if (!Utils.isMobileExact(et_phone.textStr)) {
                //手机号验证不通过
                ll_warn.visibility = View.VISIBLE
                tv_tips.text = "请输入正确的手机号"
            } else {
                //QPCaptchaUtil
                QPCaptchaUtil.init(activity!!)
                QPCaptchaUtil.verify(activity!!, object : QPCaptchaUtil.QPCaptchaCallBack {
                    // The captcha result is parsed as JSON, and its authenticate and token fields
                    // are sent to the presenter with the phone number.
                    override fun onSuccess(verifyResult: String) {
                        val jsonObject = NBSJSONObjectInstrumentation.init(verifyResult)
                        val authenticate = jsonObject.optString("authenticate")
                        val token = jsonObject.optString("token")
                        mPresenter?.sendSmsCode(et_phone.textStr,authenticate, token)
                    }

                    override fun onFail(msg: String) {
                    }

                    override fun onError(msg: String) {
                    }
                })
            }
        }
        //删除手机号
        iv_delete_phone.clickWithTrigger {
            et_phone.setText("")
        }
        //删除验证码
        iv_delete_code.clickWithTrigger {
            et_code.setText("")
        }
        //登录
        tv_next.clickWithTrigger {
            // The selected state works as the enabled flag and is only set by
            // updateLoginButtonView. Only the phone format is checked here, while the code just
            // has to be non-empty.
            if(tv_next.isSelected){
                if (!Utils.isMobileExact(et_phone.textStr)) {
                    //手机号验证不通过
                    ll_warn.visibility = View.VISIBLE
                    tv_tips.text = "请输入正确的手机号"
                } else {
                    ll_warn.visibility = View.INVISIBLE
                    tv_tips.text = ""
                    // The IMEI and channel come from DeviceUtil, and the fourth argument is passed
                    // empty.
                    mPresenter?.loginCode(et_phone.textStr, et_code.text.toString(), DeviceUtil.getIMEI(activity!!), "", DeviceUtil.getChannel(activity!!))
                }
            }
        }
    }

    /**
     * 更新登陆按钮
     */
    private fun updateLoginButtonView() {
        // For example, phone "13800000000" with code "" leaves the button unselected, so tapping
        // it does nothing.
        val phone = et_phone.textStr
        val code = et_code.textStr
        if (phone.isNotEmpty() && code.isNotEmpty()) {
            tv_next.isSelected = true
        } else {
            tv_next.isSelected = false
        }
    }

    // The inline warning is hidden before the countdown starts.
    override fun sendSmsCodeSuccess() {
        ll_warn.visibility = View.INVISIBLE
        //这里已经发送成功，可以进行倒计时的操作
        startCountDown()
    }

    override fun sendSmsCodeFail(msg: String?) {
        //更新UI，提示错误
        ll_warn.visibility = View.VISIBLE
        // A null or empty message still shows the warning row, but with a blank tip.
        tv_tips.text = if (msg.isNullOrEmpty()) "" else msg
    }

    // Thrown errors are shown as a toast instead of the inline tip.
    override fun sendSmsCodeError(e: Throwable) {
        ll_warn.visibility = View.INVISIBLE
        toastError(e)
    }

    override fun loginSuccess() {
        ll_warn.visibility = View.INVISIBLE
        BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1018#200#12"])
        BroadcastConst.toHomePosition(activity!!)
        activity!!.finish()
    }

    override fun loginFail(msg: String?) {
        ll_warn.visibility = View.VISIBLE
        tv_tips.text = if (msg.isNullOrEmpty()) "" else msg
        val biBean =  BuriedPointConfig.TABLE["1018#400#12"]
        // The "$msg" template turns a null message into the text "null".
        biBean?.type_desc = "$msg"
        BuriedPointUtil.record(this, biBean)
    }

    override fun loginError(e: Throwable) {
        ll_warn.visibility = View.INVISIBLE
        toastError(e)
        val biBean =  BuriedPointConfig.TABLE["1018#500#12"]
        // A null exception message is likewise recorded as "null".
        biBean?.type_desc = "${e.message}"
        BuriedPointUtil.record(this, biBean)
    }

    // Navigates to the set-password route with the typed phone and the source "smsCode", then
    // finishes the host activity.
    override fun register() {
        ll_warn.visibility = View.INVISIBLE
        //跳转到设置密码界面
        ARouter.getInstance().build("/login/set_password")
                .withString("loginPhoneNum",et_phone.textStr)
                .withString("setPasswordSource","smsCode")
                .navigation()
        activity!!.finish()
    }

    // Holds the seconds left. It resets to 59 only when a countdown runs out, so the next
    // countdown starts from 59 again.
    private var countDownNum = 59
    // The message what value used for every countdown tick.
    private val countDownMsg = 0

    // Created only when startCountDown runs, and replaced with a new handler on each call.
    internal lateinit var handler:BaseHandler

    @SuppressLint("SetTextI18n")
    private fun startCountDown(){
        // The button is disabled and shows 59s right away, before the first tick arrives.
        tv_code.background = null
        tv_code.isEnabled = false
        tv_code.text = "重新发送${countDownNum}s"
        handler =  @SuppressLint("HandlerLeak")
        object:BaseHandler(this){
            override fun handleMessage(msg: Message, what: Int) {
                // Each tick lowers the count and schedules the next one. The label goes 58s, 57s …
                // 0s, and the tick after 0s drops it to -1, which restores the button and stops
                // posting.
                if(msg.what == countDownMsg){
                    // When the view lookup yields null, nothing is posted, so the tick chain ends.
                    if(tv_code != null){
                        countDownNum--
                        if(countDownNum < 0){
                            tv_code.setBackgroundResource(R.drawable.bg_code)
                            tv_code.isEnabled = true
                            tv_code.text = "获取验证码"
                            countDownNum = 59
                        }else{
                            tv_code.background = null
                            tv_code.isEnabled = false
                            tv_code.text = "重新发送${countDownNum}s"
                            handler.sendEmptyMessageDelayed(countDownMsg, 1000)
                        }

                    }
                }
            }
        }
        // The first tick is posted one second after the initial 59s label.
        handler.sendEmptyMessageDelayed(countDownMsg, 1000)
    }

    override fun onDestroy() {
        // The handler exists only after a countdown has started. It is sent its msgFragmentGone
        // message before the fragment is torn down.
        if(::handler.isInitialized){
            handler.sendEmptyMessage(handler.msgFragmentGone)
        }
        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The watcher is attached now, so this setText writes the same value back to the activity
        // and recomputes the login button state.
        if(!hidden){
            //配置手机号输入框
            if (activity!! is PhoneLoginActivity) {
               val loginActivity = (activity!! as PhoneLoginActivity)
                et_phone.setText(loginActivity.getInputPhoneData())
            }
        }
    }



}
