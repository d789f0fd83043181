/*
 * Checks the timed-out approval page at step 5: it still shows the amount, term and the timeout
 * note, and ok leads back to the pre-loan page. The reapply shows as Db's step for the phone
 * becoming 10.
 */
package com.cynero.kskd.module.home.loan.status.fragment

import com.cynero.kskd.module.home.HomeTestBase
import com.cynero.kskd.module.home.loan.LoanBeforeFragment
import kotlinx.android.synthetic.main.fragment_loan_status_review_timeout.*
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Test

class LoanStatusReviewTimeoutFragmentTest : HomeTestBase() {

    @Test
    fun timedOutApprovalShowsTheLoanAndReapplyResetsIt() {
        reach(5)
        val a = home()
        val f = a.shown<LoanStatusReviewTimeoutFragment>()
        waitUntil { f.tv_money.text == "¥ 3000" }
        assertEquals("3 期", f.tv_num.text.toString())
        assertEquals("您的借款审批已超时，请重新申请", f.tv_note_3.text.toString())
        f.btn_ok.performClick()
        a.shown<LoanBeforeFragment>()
        assertEquals(10, Db.byPhone(phone)!!.step)
    }
}
