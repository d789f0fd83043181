/*
 * Covers the refused review: tapping ok closes the application, the pre-loan page comes back and
 * the account's global value returns to 0. After pass(200) the pre-loan page shows loan_card3 with
 * 30 in tv_loan_next.
 */
package com.cynero.kskd.module.home.loan.status.fragment

import com.cynero.kskd.module.home.HomeTestBase
import com.cynero.kskd.module.home.loan.LoanBeforeFragment
import kotlinx.android.synthetic.main.fragment_loan_before.*
import kotlinx.android.synthetic.main.fragment_loan_status_review_fail.*
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoanStatusReviewFailFragmentTest : HomeTestBase() {

    @Test
    fun okClosesTheRefusedApplicationAndShowsTheWait() {
        reach(2)
        val a = home()
        val f = a.shown<LoanStatusReviewFailFragment>()
        waitUntil { f.tv_bank.text == "招商银行(0001)" }
        f.tv_ok.performClick()
        val before = a.shown<LoanBeforeFragment>()
        assertEquals(0, Db.byPhone(phone)!!.global)
        pass(200)
        assertTrue(before.loan_card3.isShown)
        assertEquals("30", before.tv_loan_next.text.toString())
    }
}
