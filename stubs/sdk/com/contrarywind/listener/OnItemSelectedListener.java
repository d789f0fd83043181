/* Stand-in for WheelView (com.contrarywind): told the index a drag on the wheel settled on. */
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
