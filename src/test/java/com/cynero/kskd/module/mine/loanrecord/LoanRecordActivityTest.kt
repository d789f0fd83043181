/*
 * Tests the loan records list, the detail screen it opens, the repayment plan, paging after a lost
 * network call, and amount formatting. Loans are put straight into the Db backend user before the
 * list screen is built. The tests wait for the list adapter or the detail total to settle before
 * reading or tapping. Paging switches ServerUrl.HOST_CURRENT to a port where nothing listens and
 * then back, setting EnvUtil.isChangeEnv each time so the new host is used.
 */
package com.cynero.kskd.module.mine.loanrecord

import android.view.View
import android.widget.TextView
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.config.ServerUrl
import com.cynero.kskd.module.mine.busy
import com.cynero.kskd.module.mine.debitCard
import com.cynero.kskd.module.mine.pull
import com.cynero.kskd.module.mine.row
import com.cynero.kskd.module.mine.signedIn
import com.cynero.kskd.util.EnvUtil
import kotlinx.android.synthetic.main.activity_loan_record.*
import kotlinx.android.synthetic.main.activity_loan_record_detail.*
import kskd.stub.Db
import kskd.stub.Loan
import kskd.stub.int
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class LoanRecordActivityTest : AppTestBase() {

    /** The records screen of a user whose one loan of [amount] in 3 periods was paid out to their card. */
    private fun recordsOfAPaidOutLoan(phone: String, amount: Double): LoanRecordActivity {
        val user = signedIn(phone)
        // The loan has 3 periods and is paid out to the id of the user's debit card at the
        // backend's current time.
        val loan = Loan(Db.next(), amount, 3, "01", user.debitCard().int("id")).apply { payOut(Db.now()) }
        user.loans += loan
        user.loan = loan
        user.global = 61
        val records = Robolectric.buildActivity(LoanRecordActivity::class.java).setup().get()
        // The records load after setup, so the screen is returned only once the single record is
        // listed.
        waitUntil { records.rv_list.adapter!!.itemCount == 1 }
        return records
    }

    /** The detail screen that a tap on the one record opens, once it shows the loan's 3 periods. */
    private fun detailOf(records: LoanRecordActivity): LoanRecordDetailActivity {
        records.rv_list.row(0).performClick()
        val detail = next<LoanRecordDetailActivity>()
        // A total of "/3" shows that the detail has loaded the loan's three periods.
        waitUntil { detail.tv_total.text == "/3" }
        return detail
    }

    @Test
    fun recordDetailPeriodsAndRepaymentPlan() {
        val records = recordsOfAPaidOutLoan("13900000081", 3000.0)
        assertEquals("3期", records.rv_list.row(0).findViewById<TextView>(R.id.tv_period).text.toString())
        val detail = detailOf(records)
        // The detail opens on the last period, 3, and the next arrow is hidden there.
        assertEquals("3", detail.tv_current.text.toString())
        assertEquals(View.GONE, detail.iv_next.visibility)
        // Three taps back from 3 reach 2, then 1, and the last tap leaves it at 1, so the period
        // never drops below 1.
        repeat(3) { detail.iv_last.performClick() }
        assertEquals("1", detail.tv_current.text.toString())
        detail.iv_next.performClick()
        assertEquals("2", detail.tv_current.text.toString())
        // Period 2 is 1000 capital + 60 interest + 30 other = 1090, shown with a grouping comma.
        // The borrowed amount below it is shown with no grouping.
        assertEquals("1,090.00", detail.tv_amount.text.toString())
        assertEquals("¥3000.00", detail.tv_borrow_coin.text.toString())

        detail.ll_refund_plan.performClick()
        val plan = next<LoanRecordPlanActivity>().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycle_view)
        assertEquals(3, plan.adapter!!.itemCount)
        val first = plan.row(0)
        // The first plan row is 3000 / 3 = 1000 capital, with 60 interest and 30 other, under the
        // issue label 1/3.
        assertEquals(listOf("1/3", "￥1000.00", "￥60.00", "￥30.00"),
            listOf(R.id.tv_issue, R.id.tv_capital, R.id.tv_interest, R.id.tv_other).map { first.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun aPageTheNetworkLostIsAskedAgain() {
        val user = signedIn("13900000082")
        // With a page size of 2, the five loans come in pages of 2, 2 and 1.
        Db.cfg.addProperty("page_size", 2)
        repeat(5) { user.loans += Loan(Db.next(), 1000.0, 3, "01", 0) }
        val records = Robolectric.buildActivity(LoanRecordActivity::class.java).setup().get()
        val list = records.rv_list
        waitUntil { list.adapter!!.itemCount == 2 && !records.refresh.busy }
        ServerUrl.HOST_CURRENT = "http://localhost:1" // nothing listens there: a network error
        // The change flag is set together with the host, so the next call goes to the unreachable
        // address.
        EnvUtil.isChangeEnv = true
        records.refresh.pull(list, down = false)
        waitUntil { !records.refresh.busy }
        ServerUrl.HOST_CURRENT = backend
        EnvUtil.isChangeEnv = true
        // The host and flag are set back, and the same load-more is asked again.
        records.refresh.pull(list, down = false)
        waitUntil { list.adapter!!.itemCount > 2 && !records.refresh.busy }
        // 4 rows means the lost second page was fetched on the retry. Had it been skipped, the
        // list would hold 2 + 1 = 3.
        assertEquals(4, list.adapter!!.itemCount)
    }

    @Test
    fun periodAmountUnderOneYuanKeepsItsLeadingZero() {
        // a loan of 1.20: 0.40 + 0.02 interest + 0.01 fee a period
        val detail = detailOf(recordsOfAPaidOutLoan("13900000082", 1.2))
        // An amount under one yuan keeps its leading zero rather than showing as ".43".
        assertEquals("0.43", detail.tv_amount.text.toString())
    }
}
