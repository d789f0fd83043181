/*
 * One tick of the protocol countdown. It decrements the shared counter and then either shows the
 * remaining count and reposts the runnable held in the shared cell, or enables the agree button.
 */
package com.cynero.kskd.module

import android.graphics.Color
import android.os.Handler
import android.widget.Button

import com.cynero.kskd.R

import kotlin.jvm.internal.Ref

internal class AppDialogProtocolCountdownTask(
    private val count: Ref.IntRef,
    private val btnEnsureProtocol: Button,
    private val handler: Handler,
    private val runnable: Ref.ObjectRef<Runnable?>
) : Runnable {
    override fun run() {
        // Starting from 5, the ticks show 4s, 3s and 2s, and the tick that reaches 1 enables the
        // button, so a start of n gives n-2 labelled ticks.
        count.element--
        if (count.element <= 1) {
            btnEnsureProtocol.text = "我已阅读并同意本协议"
            btnEnsureProtocol.setTextColor(Color.WHITE)
            btnEnsureProtocol.setBackgroundResource(R.drawable.rect_blue_3)
            btnEnsureProtocol.isEnabled = true
            // This drops any pending post of the cell's runnable so no further tick runs; the cast
            // throws if the cell is null.
            handler.removeCallbacks(runnable.element as Runnable)
        } else {
            btnEnsureProtocol.text = "我已阅读并同意本协议(${count.element}s)"
            // Each step waits 800 ms, and the cell must hold a runnable or the cast throws.
            handler.postDelayed(runnable.element as Runnable, 800)
        }
    }
}
