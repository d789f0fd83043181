/*
 * Shows the phone-and-password login form, keeps the phone number in step with the hosting
 * PhoneLoginActivity, and passes a valid submission to LoginPasswordPresenter. Text watchers on
 * both fields toggle each clear icon and recompute the selected state of tv_next, which serves as
 * the enabled flag. The presenter answers through loginSuccess, loginFail or loginError; each
 * updates the warning row and records a BuriedPointUtil entry. The phone number is written to the
 * activity on every change and read back in initView and whenever the fragment is shown again.
 */
package com.cynero.kskd.module.login.password

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import cn.jalrimex.comm.util.Utils

import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppFragment
import com.cynero.kskd.config.BroadcastConst
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.extended.getTextStr
import com.cynero.kskd.module.login.PhoneLoginActivity
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.util.DeviceUtil

import kotlinx.android.synthetic.main.fragment_login_password.*

class LoginPasswordFragment : BaseAppFragment<LoginPasswordPresenter, LoginPasswordContract.View>(),
    LoginPasswordContract.View {

    override fun getLayoutID(): Int {
        return R.layout.fragment_login_password
    }

    override fun initPresenter(): LoginPasswordPresenter {
        return LoginPasswordPresenter(this, this)
    }

    override fun initView() {

        // Restores a phone number kept on the activity; activity!! throws if the fragment is not
        // attached.
        activity!!.let {
            if (it is PhoneLoginActivity) {
                et_phone.setText(it.getInputPhoneData())
            }
        }


        et_phone.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val content = s.toString()
                    // Whitespace-only text counts as empty here, so the clear icon stays hidden
                    // for it.
                    if (content.trim().isEmpty()) {
                        iv_delete_phone.visibility = View.GONE
                    } else {
                        iv_delete_phone.visibility = View.VISIBLE
                    }
                    updateLoginButtonView()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    //保存用户输入
                    activity!!.let {
                        if (it is PhoneLoginActivity) {
                            it.setInputPhoneData(s.toString())
                        }
                    }
                }
            })

        et_password.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                    val content = s.toString()
                    if (content.trim().isEmpty()) {
                        iv_delete_password.visibility = View.GONE
                    } else {
                        iv_delete_password.visibility = View.VISIBLE
                    }

                    updateLoginButtonView()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })

        iv_delete_phone.clickWithTrigger {
            // Clearing the field fires the watcher, which hides this icon and deselects tv_next.
            et_phone.setText("")
        }
        iv_delete_password.clickWithTrigger {
            et_password.setText("")
        }
        //登录
        tv_next.clickWithTrigger {
            // Only updateLoginButtonView sets isSelected, so a tap while either field is empty
            // does nothing.
            if (tv_next.isSelected) {
                val phone = et_phone.getTextStr()
                // Only the phone number is validated; an invalid one shows the warning and sends
                // no request.
                if (!Utils.isMobileExact(phone)) {
                    ll_warn.visibility = View.VISIBLE
                    tv_tips.text = "请输入正确的手机号"
                } else {
                    ll_warn.visibility = View.INVISIBLE
                    tv_tips.text = ""
                    // The password is read with text.toString(), so it is passed exactly as typed.
                    mPresenter?.loginPassword(
                        et_phone.getTextStr(),
                        et_password.text.toString(),
                        DeviceUtil.getIMEI(context)
                    )
                }
            }
        }

    }

    private fun updateLoginButtonView() {
        // Both fields must be non-empty for tv_next to be selected; clearing either one deselects
        // it again.
        tv_next.isSelected = et_phone.getTextStr().isNotEmpty() && et_password.text.toString().isNotEmpty()
    }


    override fun loginSuccess() {
        ll_warn.visibility = View.INVISIBLE
        BuriedPointUtil.record(this,BuriedPointConfig.TABLE["1018#200#13"])
        // The home broadcast is sent before the activity finishes, and it uses activity!!, so it
        // needs the fragment to still be attached.
        BroadcastConst.toHomePosition(activity!!)
        activity!!.finish()
    }

    //登录失败
    override fun loginFail(msg: String?) {
        ll_warn.visibility = View.VISIBLE
        // A null message still shows the warning row, with empty tips text.
        tv_tips.text = msg ?: ""
        val biBean = BuriedPointConfig.TABLE["1018#400#13"]
        biBean?.let {
            // The lookup may return null, so type_desc is set only when an entry exists; a null
            // msg becomes the text "null" through the template.
            it.type_desc = "${msg}"
        }
        BuriedPointUtil.record(this,biBean)
    }

    //登录失败
    override fun loginError(e: Throwable) {
        // Errors hide the inline warning and are reported through toastError instead.
        ll_warn.visibility = View.INVISIBLE
        toastError(e)
        val biBean = BuriedPointConfig.TABLE["1018#500#13"]
        biBean?.let {
            it.type_desc = "${e.message}"
        }
        BuriedPointUtil.record(this,biBean)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            activity!!.let {
                if (it is PhoneLoginActivity) {
                    // setText fires the phone watcher, so the clear icon and tv_next are refreshed
                    // for the restored number.
                    et_phone.setText(it.getInputPhoneData())
                }
            }
        }
    }
}
