/*
 * Checks the repaying page at step 65: while the debit is open it shows the card and the 1090.0
 * amount. After the admin marks the repay a success and the status page is pulled to refresh, the
 * repay page returns with the success dialog.
 */
package com.cynero.kskd.module.home.loan.status.fragment

import com.cynero.kskd.module.home.HomeTestBase
import com.cynero.kskd.module.home.loan.LoanStatusFragment
import kotlinx.android.synthetic.main.fragment_loan_status.*
import kotlinx.android.synthetic.main.fragment_loan_status_repaying.*
import org.junit.Assert.assertEquals
import org.junit.Test

class LoanStatusRepayingFragmentTest : HomeTestBase() {

    @Test
    fun repayingShowsThePaymentUntilTheResultComes() {
        reach(65)
        val a = home()
        val f = a.shown<LoanStatusRepayingFragment>()
        waitUntil { f.tv_bank.text == "招商银行(0001)" }
        assertEquals("¥1090.0", f.tv_hk.text.toString())
        admin("repay", "result" to "success")
        pull(a.shown<LoanStatusFragment>().refresh)
        a.shown<LoanStatusRepayFragment>()
        dialog("还款成功")
    }
}
