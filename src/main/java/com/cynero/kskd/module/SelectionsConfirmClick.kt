/*
 * Confirms a wheel choice: dismisses the dialog without checking whether it is showing, then
 * passes the index held in the WheelView's tag to block, between NBS click enter and exit calls.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.view.View

import com.contrarywind.view.WheelView
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

@NBSInstrumented
internal class SelectionsConfirmClick(
    private val dialog: Dialog,
    private val block: ((Int) -> Unit),
    private val wheelView: WheelView
) : View.OnClickListener {
    override fun onClick(view: View?) {
        NBSActionInstrumentation.onClickEventEnter(view, this)
        dialog.dismiss()
        // The tag must already hold an Int index, such as the one SelectionsItemSelectedListener
        // stores.
        block(wheelView.tag as Int)
        NBSActionInstrumentation.onClickEventExit()
    }
}
