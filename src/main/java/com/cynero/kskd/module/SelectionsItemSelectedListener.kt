/*
 * Stores the selected wheel index in the WheelView's tag, where SelectionsConfirmClick reads it
 * back on confirm.
 */
package com.cynero.kskd.module

import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView

//选择Item
internal class SelectionsItemSelectedListener(
    private val items: List<String>,
    private val wheelView: WheelView
) : OnItemSelectedListener {
    override fun onItemSelected(index: Int) {
        // An out-of-range index leaves the earlier tag unchanged, and an empty items list never
        // stores anything.
        if (index >= 0 && index < items.size) {
            wheelView.tag = index
        }
    }
}
