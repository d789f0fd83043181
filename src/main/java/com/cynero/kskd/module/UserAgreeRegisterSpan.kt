/*
 * Clickable text span that runs the register callback when tapped and draws its text in fixed blue
 * with no underline. The callback runs between the NBS instrumentation enter and exit hooks.
 */
package com.cynero.kskd.module

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

@NBSInstrumented
class UserAgreeRegisterSpan(private val userRegisterCallBack: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) {
        //NBS_New onClickEvent
        NBSActionInstrumentation.onClickEventEnter(widget, this)
        // The exit hook below runs only if this callback returns normally.
        userRegisterCallBack()
        //NBS_New onClickEvent
        NBSActionInstrumentation.onClickEventExit()
    }

    /**
     * Replaces ClickableSpan's default look, which underlines the text in the theme's link color.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = Color.parseColor("#FF1080FF")
        ds.isUnderlineText = false
    }
}
