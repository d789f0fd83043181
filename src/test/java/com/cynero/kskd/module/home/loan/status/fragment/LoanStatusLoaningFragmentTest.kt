/*
 * Checks that the loaning page at step 40 shows the amount, term, per-period repayment, card and
 * payout note. It waits on tv_money first because the fields are filled after an answer arrives;
 * the other fields are read once that one has its value.
 */
package com.cynero.kskd.module.home.loan.status.fragment

import com.cynero.kskd.module.home.HomeTestBase
import kotlinx.android.synthetic.main.fragment_loan_status_loaning.*
import org.junit.Assert.assertEquals
import org.junit.Test

class LoanStatusLoaningFragmentTest : HomeTestBase() {

    @Test
    fun loaningShowsTheLoanOnItsWay() {
        reach(40)
        val f = home().shown<LoanStatusLoaningFragment>()
        waitUntil { f.tv_money.text == "¥ 3000.00" }
        assertEquals("3 期", f.tv_num.text.toString())
        assertEquals("¥ 1090.00", f.tv_hk.text.toString())
        assertEquals("招商银行(0001)", f.tv_bank.text.toString())
        assertEquals("放款中，预计1个工作日内到账", f.tv_note_3.text.toString())
    }
}
