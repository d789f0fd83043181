/*
 * Checks that the promote-limit grid lists six tiles, starting with vehicle information, and that
 * a tapped tile only shows a not-open-yet dialog. The test passes 2000 ms of clock time and then
 * expects that dialog to have closed by itself.
 */
package com.cynero.kskd.module.mine.promote

import android.widget.TextView
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.module.mine.row
import kotlinx.android.synthetic.main.activity_promote_limit.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class PromoteLimitActivityTest : AppTestBase() {

    @Test
    fun tilesAreNotOpenYet() {
        val screen = Robolectric.buildActivity(PromoteLimitActivity::class.java).setup().get()
        val grid = screen.recycle_view
        assertEquals(6, grid.adapter!!.itemCount)
        assertEquals("车辆信息", grid.row(0).findViewById<TextView>(R.id.tv_title).text.toString())
        grid.row(2).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("该功能暂未开放 请稍后再试", dialog.findViewById<TextView>(R.id.text).text.toString())
        // After 2000 ms of clock time the notice must have dismissed itself.
        pass(2000)
        assertFalse(dialog.isShowing)
    }
}
