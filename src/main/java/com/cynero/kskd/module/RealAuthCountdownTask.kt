/*
 * Drives a once-per-second countdown: each run lowers the shared count and either shows the new
 * value in tvTime and reposts runnable.element after 1000 ms, or, at zero or below, closes the
 * dialog, stops the ring animation and calls countDownFinished.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.os.Handler
import android.widget.TextView

import com.cynero.kskd.widget.RingView

import kotlin.jvm.internal.Ref

//设置定时器
private class RealAuthCountdownTask(
    private val count: Ref.IntRef,
    private val dialog: Dialog,
    private val handler: Handler,
    private val runnable: Ref.ObjectRef<Runnable>,
    private val ringView: RingView,
    private val countDownFinished: () -> Unit,
    private val tvTime: TextView
) : Runnable {
    override fun run() {
        // Count drops before the check, so a start of 3 shows 2, then 1, and finishes on the third
        // run.
        count.element--
        if (count.element <= 0) {
            //倒计时结束
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            // Removing pending posts of runnable.element keeps any queued tick from firing after
            // the finish.
            handler.removeCallbacks(runnable.element)
            ringView.stopAnimation()
            countDownFinished()
        } else {
            //继续发送
            tvTime.setText("" + count.element)
            handler.postDelayed(runnable.element, 1000)
        }
    }
}
