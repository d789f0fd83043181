/*
 * Groups UI helpers on a companion object: a click throttle, a password form check that writes its
 * error into the views it is given, and two string formatters for amounts. The throttle's
 * last-click time is one shared field. Every view wrapped by clickWithTrigger therefore competes
 * for the same 600 ms window, so a tap on one view can block a tap on another.
 */
package com.cynero.kskd.util

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.jalrimex.comm.util.Utils
import com.cynero.kskd.extended.setVisible
import java.text.DecimalFormat

class CheckedUtils {
    companion object {
        // 上次点击时间
        private var triggerLastTime: Long = 0
        // 点击事件延时时间 毫秒
        private var triggerDelay: Long = 600

        /**
         * 防止快速点击 默认600毫秒不能重复点击
         */
        internal fun <T : View> T.clickEnable(): Boolean {
            var flag = false
            val currentClickTime = System.currentTimeMillis()
            // triggerLastTime is updated even when the click is rejected, so steady rapid tapping
            // stays blocked. For taps at 0, 500 and 1000 ms, only the one at 0 passes, because
            // each gap to the previous tap is 500 ms, which is under 600.
            if (currentClickTime - triggerLastTime >= triggerDelay) flag = true
            triggerLastTime = currentClickTime
            return flag
        }

        /**
         * 扩展View点击，相隔 600 毫秒才能再次点击
         *
         * @param block 执行函数
         * */
        fun <T : View> T.clickWithTrigger(block: (T) -> Unit): Unit {
            setOnClickListener {
                if (clickEnable()) {
                    Log.e("TAG", " clickEnable ---")
                    // The cast to T holds because the listener is installed on this same view.
                    block(it as T)
                }
            }

        }

        /**
         * 校验两次密码是否合法
         */
        fun checkedOldAndNewPassword(
            oldPassword: String,
            newPassword: String,
            confirm: String,
            ll_warn: LinearLayout,
            tv_tips: TextView
        ): Boolean {
            // Checks run top to bottom and stop at the first failure, which shows ll_warn with
            // that message. On success the views are left untouched, so a warning from an earlier
            // attempt stays visible.
            when {
                oldPassword.isEmpty() -> {
                    ll_warn.setVisible(true)
                    tv_tips.text = "密码不能为空"
                    return false
                }
                newPassword.isEmpty() -> {
                    ll_warn.setVisible(true)
                    tv_tips.text = "新密码不能为空"
                    return false
                }
                // The format is checked before the equality and confirmation checks, so a badly
                // formed new password reports the format error even when confirm is empty.
                !Utils.isPasswordExact(newPassword) -> {
                    ll_warn.setVisible(true)
                    tv_tips.text = "密码为6-18位数字或字母组合"
                    return false
                }
                newPassword == oldPassword -> {
                    ll_warn.setVisible(true)
                    tv_tips.text = "新密码与旧密码不能相同"
                    return false
                }
                confirm.isEmpty() -> {
                    ll_warn.setVisible(true)
                    tv_tips.text = "确认密码不能为空"
                    return false
                }
                newPassword != confirm -> {
                    ll_warn.setVisible(true)
                    tv_tips.text = "两次密码要输入一致"
                    return false
                }
                else -> {
                    return true
                }
            }
        }

        /**
         * Truncates to two decimals and never rounds: "3.5" gives "3.50", "3.456" gives "3.45",
         * "7" gives "7.00", and an empty string stays empty.
         */
        fun saveTwoDecimal(s: String): String {
            val sb = StringBuilder()
            try {
                if (s.isEmpty()) {
                    sb.append("")
                } else if (s.contains(".")) {
                    //有小数点
                    val sz = s.split(".")
                    val intTemp = sz[0]//整数部分
                    val pointTemp = sz[1]//小数部分

                    sb.append(intTemp).append(".")
                    // A trailing dot leaves the decimal part empty, so "3." comes back as "3."
                    // with no digits. When there are several dots, as in "1.2.3", only the first
                    // two pieces are used, giving "1.20".
                    if (pointTemp.isEmpty()) {
                    } else if (pointTemp.length == 1) {//只有一个小数位，在后面加上0
                        sb.append(pointTemp).append("0")
                    } else if (pointTemp.length == 2) {//正好两个小数
                        sb.append(pointTemp)
                    } else if (pointTemp.length > 2) {//大于2个小数,截取2个小数
                        val mm = pointTemp.substring(0, 2)
                        sb.append(mm)
                    }
                } else {
                    //没有小数点
                    sb.append(s).append(".00")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return sb.toString()
        }

        fun numberFormatMoney(money: String): String {
            var df = DecimalFormat("#,##0.00")
            return df.format(money.toDouble())
        }
    }
}
