/*
 * Runs a phone-number plus SMS-code screen that ties the incoming loginWXId and loginWXOpenId,
 * delivered as ARouter extras, to a phone login. Tapping tv_code validates the phone and asks the
 * presenter to check the id. On success it runs a QPCaptcha challenge, requests the SMS code and
 * starts a one-second-tick resend countdown. Tapping tv_next, once both fields are filled, sends
 * the phone, code, IMEI, open id and channel to loginCode. Presenter callbacks show text in
 * ll_warn or toast exceptions, record events through BuriedPointUtil, and then either finish
 * toward home or open the set-password route.
 */
package com.cynero.kskd.module.login.wx

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import cn.jalrimex.comm.util.Utils
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.base.BaseHandler
import com.cynero.kskd.config.BroadcastConst
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.extended.getTextStr
import com.cynero.kskd.module.login.QPCaptchaUtil
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.util.DeviceUtil
import kotlinx.android.synthetic.main.activity_wx_login.*

/**
 * @description:微信登录页面
 */
@Route(path = "/login/wx_login")
@NBSInstrumented
class WXLoginActivity : BaseAppCompatActivity<WXLoginPresenter, WXLoginContract.View>(), WXLoginContract.View {

    // @JvmField exposes this as a plain Java field with no getter or setter.
    @JvmField
    var _nbs_trace: NBSTraceUnit? = null

    // Filled by ARouter.inject in initView from the intent extra of the same name. Reading it
    // before injection throws UninitializedPropertyAccessException.
    @Autowired(name = "loginWXId")
    lateinit var loginWXId: String
    @Autowired(name = "loginWXOpenId")
    lateinit var loginWXOpenId: String

    // The handler counts down only on messages with this what value and ignores any other.
    private val countDownMsg = 17
    // Holds the seconds shown on tv_code. Each tick decrements it, and it is reset to 59 once it
    // drops below zero, so every countdown starts from 59.
    private var countDownNum = 59
    private var handler: BaseHandler? = null

    override fun initPresenter(): WXLoginPresenter {
        return WXLoginPresenter(this, this)
    }

    override fun initView() {
        // Must run before the click handlers below read loginWXId and loginWXOpenId.
        ARouter.getInstance().inject(this)

        tv_next.setText("确定")
        // The clear icon shows only while the trimmed text is non-empty. Every edit also
        // re-evaluates whether tv_next is active. The code field below follows the same rule.
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val str = s.toString()
                if (str.trim().length == 0) {
                    iv_delete_phone.visibility = View.GONE
                } else {
                    iv_delete_phone.visibility = View.VISIBLE
                }
                updateLoginButtonView()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        et_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val str = s.toString()
                if (str.trim().length == 0) {
                    iv_delete_code.visibility = View.GONE
                } else {
                    iv_delete_code.visibility = View.VISIBLE
                }
                updateLoginButtonView()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        with(tv_code) {
            //获取验证码点击
            clickWithTrigger {
                // The checks run in order: empty first, then format via Utils.isMobileExact. Only
                // a passing number reaches the presenter, which answers through wxCheckIdSuccess,
                // wxCheckIdFail or wxCheckIdError.
                if (et_phone.getTextStr().length == 0) {
                    ll_warn.visibility = View.VISIBLE
                    tv_tips.setText("手机号不能为空")
                } else if (!Utils.isMobileExact(et_phone.getTextStr())) {
                    ll_warn.visibility = View.VISIBLE
                    tv_tips.setText("请输入正确的手机号")
                } else {
                    mPresenter?.wxIdCheck(loginWXId,et_phone.getTextStr())
                }
            }
        }
        iv_delete_phone.clickWithTrigger {
            et_phone.setText("")
        }
        iv_delete_code.clickWithTrigger {
            et_code.setText("")
        }
        with(tv_next) {
            //下一步按钮
            clickWithTrigger {
                // isSelected is set by updateLoginButtonView, so taps do nothing while either
                // field is empty. The code field itself is not format-checked here.
                if (isSelected) {
                    if (!Utils.isMobileExact(et_phone.getTextStr())) {
                        ll_warn.visibility = View.VISIBLE
                        tv_tips.setText("请输入正确的手机号")
                    } else {
                        // INVISIBLE rather than GONE keeps the warning row's space, so the layout
                        // does not shift.
                        ll_warn.visibility = View.INVISIBLE
                        tv_tips.setText("")
                        // The result returns through wxLoginSuccess, wxLoginFail, wxLoginError or
                        // register.
                        mPresenter?.loginCode(et_phone.getTextStr(), et_code.text.toString(),
                                DeviceUtil.getIMEI(this@WXLoginActivity),
                                loginWXOpenId,
                                DeviceUtil.getChannel(this@WXLoginActivity))
                    }
                }
            }
        }
    }

    private fun updateLoginButtonView() {
        // This selected state serves as the enabled flag that tv_next's click handler checks.
        tv_next.isSelected = (et_phone.getTextStr().length > 0
                && et_code.getTextStr().length > 0)
    }

    override fun wxCheckIdSuccess() {
        // init runs before verify on every successful id check. onSuccess parses msg as JSON, and
        // missing keys become empty strings through optString, which are still passed to
        // sendSmsCode. onError and onFail do nothing, so the user sees no message and can tap
        // again.
        QPCaptchaUtil.init(this)
        QPCaptchaUtil.verify(this, object : QPCaptchaUtil.QPCaptchaCallBack {
            override fun onSuccess(msg: String) {
                val jsonObject = NBSJSONObjectInstrumentation.init(msg)
                val authenticate = jsonObject.optString("authenticate")
                val token = jsonObject.optString("token")
                mPresenter?.sendSmsCode(et_phone.getTextStr(), authenticate, token)
            }

            override fun onError(msg: String) {
            }

            override fun onFail(msg: String) {
            }

        })

    }

    override fun wxCheckIdFail(msg: String?) {
        ll_warn.visibility = View.VISIBLE
        // A null or empty message leaves the tip blank while the warning row stays visible.
        tv_tips.setText(if (msg.isNullOrEmpty()) "" else msg)
    }

    override fun wxCheckIdError(e: Throwable) {
        // Exceptions go to a toast instead, so the inline warning row is hidden.
        ll_warn.visibility = View.INVISIBLE
        toastError(e)
    }

    override fun sendSmsCodeSuccess() {
        ll_warn.visibility = View.INVISIBLE
        startCountDown()
    }

    override fun sendSmsCodeFail(msg: String?) {
        ll_warn.visibility = View.VISIBLE
        tv_tips.setText(if (msg.isNullOrEmpty()) "" else msg)
    }

    override fun sendSmsCodeError(e: Throwable) {
        ll_warn.visibility = View.INVISIBLE
        toastError(e)
    }

    override fun wxLoginSuccess() {
        ll_warn.visibility = View.INVISIBLE
        // The event is recorded before the home broadcast, and finish() then closes this screen.
        BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1018#200#11"])
        BroadcastConst.toHomePosition(this)
        finish()
    }

    override fun wxLoginFail(msg: String?) {
        ll_warn.visibility = View.VISIBLE
        tv_tips.setText(if (msg.isNullOrEmpty()) "" else msg)
        // If the table has no entry for the key, the ?. call skips the assignment and record
        // receives null. Note that msg + "" turns a null msg into the text "null".
        with(BuriedPointConfig.TABLE["1018#400#11"]) {
            this?.type_desc = msg + ""
            BuriedPointUtil.record(this@WXLoginActivity, this)
        }
    }

    override fun wxLoginError(e: Throwable) {
        ll_warn.visibility = View.INVISIBLE
        toastError(e)
        with(BuriedPointConfig.TABLE["1018#500#11"]) {
            this?.type_desc = e.message + ""
            BuriedPointUtil.record(this@WXLoginActivity, this)
        }
    }

    // Opens the set-password route with the entered phone and a "wx" source, then finishes this
    // screen so back navigation does not return here.
    override fun register() {
        ll_warn.visibility = View.INVISIBLE
        ARouter.getInstance().build("/login/set_password")
                .withString("loginPhoneNum", et_phone.getTextStr())
                .withString("setPasswordSource","wx")
                .navigation()
        finish()
    }

    @SuppressLint("SetTextI18n")
    private fun startCountDown() {
        // Clearing the background and disabling the view stop another code request while the
        // countdown runs.
        tv_code.background = null
        tv_code.isEnabled = false

        tv_code.setText("重新发送${countDownNum}s")
        // Each tick reschedules itself one second later. For example, the view shows 59s now, 58s
        // after 1 s, and 0s after 59 s. The sixtieth tick takes countDownNum to -1, which restores
        // the button and resets it to 59, about 60 seconds in all.
        handler = object : BaseHandler(this@WXLoginActivity) {
            override fun handleMessage(msg: Message, what: Int) {
                // Ticking stops once tv_code can no longer be found in the view hierarchy.
                if (msg.what == countDownMsg && findViewById<TextView>(R.id.tv_code) != null) {
                    countDownNum--
                    if (countDownNum < 0) {
                        tv_code.setBackgroundResource(R.drawable.bg_code)
                        tv_code.isEnabled = true
                        tv_code.setText("获取验证码")
                        countDownNum = 59
                    } else {
                        tv_code.background = null
                        tv_code.isEnabled = false
                        tv_code.setText("重新发送${countDownNum}s")
                        handler!!.sendEmptyMessageDelayed(countDownMsg, 1000)
                    }
                }
            }
        }
        handler!!.sendEmptyMessageDelayed(countDownMsg, 1000)
    }

    override fun onDestroy() {
        // Sends BaseHandler's msgActivityGone message before teardown. It only does so if a
        // countdown created the handler.
        handler?.sendEmptyMessage(handler!!.msgActivityGone)
        super.onDestroy()
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_wx_login
    }

    // NBS agent lifecycle tracing
    override fun onCreate(savedInstanceState: Bundle?) {
        // Tracing starts before super.onCreate, so that call's work falls between the start mark
        // and activityCreateEndIns.
        NBSTraceEngine.startTracing(javaClass.name)
        super.onCreate(savedInstanceState)
        NBSAppInstrumentation.activityCreateEndIns()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode, javaClass.name)
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(javaClass.name)
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }

    override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(javaClass.name)
        super.onResume()
        NBSAppInstrumentation.activityResumeEndIns()
    }

    override fun onStart() {
        // Start and stop report to NBSApplicationStateMonitor before the superclass call, while
        // restart and resume wrap it with begin and end marks.
        NBSApplicationStateMonitor.getInstance().activityStarted(javaClass.name)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override fun onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(javaClass.name)
        super.onStop()
    }

}
