/*
 * Kotlin extensions used across screens: a click throttle, text readers that strip spaces,
 * visibility and drawable setters, masking of phone and ID numbers, and execute helpers for
 * Observables. clickWithTrigger writes the interval into a view tag and installs a listener that
 * asks canTriggerClick on every tap. canTriggerClick compares the time since the last stored tap
 * with that interval and then stores the new tap time. The execute pair runs work on the IO
 * scheduler, delivers results on the main thread, and ties the stream to an activity or fragment
 * lifecycle.
 */
package com.cynero.kskd.extended

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.jalrimex.comm.consts.SubscriberHelper

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.trello.rxlifecycle3.components.support.RxFragment

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * View最近点击时间
 */
private fun <T : View> T.getTriggerLastTime(): Long {
    // A missing tag reads as 0, so the first click always passes the interval check.
    return if (getTag(1123460103) != null) getTag(1123460103) as Long else 0
}

/**
 * Both tags hold boxed Long values and the getters cast them back, so these setters are the only
 * writers that match what the getters expect.
 */
private fun <T : View> T.setTriggerLastTime(triggerLastTime: Long) {
    setTag(1123460103, triggerLastTime)
}

/**
 * View点击间隔
 */
private val <T : View> T.triggerDelay: Long
    get() = if (getTag(1123461123) != null) getTag(1123461123) as Long else -1

/**
 * Interval in milliseconds, written only by clickWithTrigger.
 */
private fun <T : View> T.setTriggerDelay(triggerDelay: Long) {
    setTag(1123461123, triggerDelay)
}

/**
 * 是否可以点击
 */
private fun <T : View> T.canTriggerClick(): Boolean {
    var flag = false
    // Example with a 500 ms delay: a tap at 1000 passes and stores 1000. A tap at 1300 is rejected
    // and stores 1300. A tap at 1700 is also rejected, since 400 is under 500. A tap at 1800
    // passes, since 500 equals the delay.
    val currentClickTime = System.currentTimeMillis()
    // A missing delay tag reads as -1, so the check always passes.
    if (currentClickTime - getTriggerLastTime() >= triggerDelay) {
        flag = true
    }
    // This is stored even for rejected clicks, so rapid repeated taps keep pushing the next
    // allowed click back.
    setTriggerLastTime(currentClickTime)
    return flag
}

/**
 * block receives the clicked view cast back to T.
 */
fun <T : View> T.clickWithTrigger(delay: Long = 500, block: (T) -> Unit) {
    // The interval is kept in a view tag, so calling this again replaces both the delay and the
    // listener.
    setTriggerDelay(delay)
    setOnClickListener {
        if (canTriggerClick()) {
            block(it as T)
        }
    }
}

/**
 * 文本扩展
 */
fun TextView.getTextStr(): String {
    // This removes every space and newline, including inner ones, not only the leading and
    // trailing ones.
    return this.text.trim().toString().replace(" ", "").replace("\n", "")
}

/**
 * 文本扩展：getTextStr()的属性写法
 */
val TextView.textStr: String
    /**
     * The getter would otherwise compile to the same JVM method as the getTextStr function above,
     * so it needs its own JVM name. From Kotlin it still reads as textStr.
     */
    @JvmName("textStrOf") get() = getTextStr()

/**
 * 文本扩展
 */
fun TextView.getTextStr2(): String {
    // Inner newlines are kept here; only spaces are removed.
    return this.text.trim().toString().replace(" ", "")
}

/**
 * 输入框扩展
 */
fun EditText.isNullOrEmpty(): Boolean {
    // Null text and whitespace-only text both count as empty.
    return text?.trim()?.isNullOrEmpty() ?: true
}

/**
 * 输入框扩展
 */
fun EditText.getTextStr(): String {
    // Same stripping as the TextView version. For a value whose static type is EditText, this
    // overload is chosen.
    return this.text.trim().toString().replace(" ", "").replace("\n", "")
}

/**
 * 设置控件可见性
 */
fun View.setVisible(visible: Boolean) {
    // GONE also frees the view's layout space, while setInVisible uses INVISIBLE, which keeps that
    // space.
    this.visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * 设置可见View
 */
fun View.setInVisible(visible: Boolean) {
    this.visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

/**
 * direct: 0 左, 1 上, 2 右, 3 下, -1 清除
 */
fun View.setDrawable(textView: TextView, direct: Int, drawable: Drawable) {
    // setCompoundDrawables does not size the drawable, so the bounds must be set first or it won't
    // show.
    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
    // Every call replaces all four positions. Unknown codes still change the bounds but leave the
    // text untouched.
    when (direct) {
        0 -> textView.setCompoundDrawables(drawable, null, null, null)
        1 -> textView.setCompoundDrawables(null, drawable, null, null)
        2 -> textView.setCompoundDrawables(null, null, drawable, null)
        3 -> textView.setCompoundDrawables(null, null, null, drawable)
        -1 -> textView.setCompoundDrawables(null, null, null, null)
        else -> {

        }
    }
}

/**
 * 设置号码****
 */
fun View.setPhoneName(textView: TextView, phone: String) {
    var name = ""
    // At least 7 characters keep the first 3 and the last 4 apart. For example, "13812345678"
    // becomes "138 **** 5678". Shorter input clears the text.
    if (!phone.isNullOrEmpty() && phone.length >= 7) {
        val phoneName = phone.substring(0, 3)
        val phoneTag = phone.substring(phone.length - 4, phone.length)
        name = "$phoneName **** $phoneTag"
    }
    textView.text = name
}

/**
 * 身份证*******
 */
fun View.setIdCard(textView: TextView, idCard: String) {
    var name = ""
    // At least 14 characters keep the first 10 and the last 4 apart. Shorter input clears the
    // text.
    if (!idCard.isNullOrEmpty() && idCard.length >= 14) {
        // For example, 123456789012345678 becomes 1234567890****5678.
        val idCardHead = idCard.substring(0, 10)
        val idCardTail = idCard.substring(idCard.length - 4, idCard.length)
        name = "$idCardHead****$idCardTail"
    }
    textView.text = name
}


/**
 * The SubscriberHelper is the Observer handed to subscribe. Nothing runs upstream until that
 * subscribe call.
 */
fun <T> Observable<T>.execute(activity: RxAppCompatActivity, init: SubscriberHelper<T>.() -> Unit) {
    val subscriberHelper = SubscriberHelper<T>()
    // The helper's callbacks are set up before subscribing, so none are missed.
    subscriberHelper.init()
    // Work runs on the IO scheduler and results come back on the main thread. The stream is
    // disposed when the bound activity or fragment reaches its matching lifecycle event.
    this.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(activity.bindToLifecycle())
            .subscribe(subscriberHelper)
}

/**
 * Same as the activity version, but disposal follows the fragment's lifecycle.
 */
fun <T> Observable<T>.execute(fragment: RxFragment, init: SubscriberHelper<T>.() -> Unit) {
    val subscriberHelper = SubscriberHelper<T>()
    subscriberHelper.init()
    this.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(fragment.bindToLifecycle())
            .subscribe(subscriberHelper)
}
