package com.cynero.kskd.module.home.loan

import com.cynero.kskd.module.home.HomeTestBase
import com.cynero.kskd.module.home.loan.status.fragment.LoanStatusLoanFailFragment
import com.cynero.kskd.module.home.loan.status.fragment.LoanStatusLoaningFragment
import com.cynero.kskd.module.home.loan.status.fragment.LoanStatusRepayFragment
import com.cynero.kskd.module.home.loan.status.fragment.LoanStatusRepayingFragment
import com.cynero.kskd.module.home.loan.status.fragment.LoanStatusReviewFailFragment
import com.cynero.kskd.module.home.loan.status.fragment.LoanStatusReviewSuccessFragment
import com.cynero.kskd.module.home.loan.status.fragment.LoanStatusReviewTimeoutFragment
import com.cynero.kskd.module.home.loan.status.fragment.LoanStatusReviewingFragment
import com.cynero.kskd.module.message.MessagesActivity
import com.cynero.kskd.util.Store
import kotlinx.android.synthetic.main.fragment_loan_status.*
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoanStatusFragmentTest : HomeTestBase() {

    @Test
    fun statusPageShowsTickerAndBannerAndFollowsTheReview() {
        reach(1)
        val a = home()
        val f = a.shown<LoanStatusFragment>()
        a.shown<LoanStatusReviewingFragment>()
        waitUntil { f.banner_view.isShown && f.limitScroll.childCount > 0 }
        assertTrue(texts(f.limitScroll).contains("用户138****0001成功借款3000元"))
        admin("review", "result" to "pass")
        pull(f.refresh)
        a.shown<LoanStatusReviewSuccessFragment>()
        f.iv_user.performClick()
        assertEquals(MessagesActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun eachGlobalStatusShowsItsPage() {
        mapOf(1 to LoanStatusReviewingFragment::class.java, 2 to LoanStatusReviewFailFragment::class.java,
            3 to LoanStatusReviewSuccessFragment::class.java, 4 to LoanStatusReviewTimeoutFragment::class.java,
            5 to LoanStatusReviewTimeoutFragment::class.java, 40 to LoanStatusLoaningFragment::class.java,
            45 to LoanStatusLoanFailFragment::class.java, 50 to LoanStatusLoanFailFragment::class.java,
            61 to LoanStatusRepayFragment::class.java, 65 to LoanStatusRepayingFragment::class.java,
            70 to LoanStatusRepayFragment::class.java, 75 to LoanStatusRepayFragment::class.java
        ).forEach { (status, page) ->
            Db.reset()
            Store.clearUser()
            phone = "139%08d".format(status)
            reach(status)
            home().shown(page)
            assertEquals(status, Store.getUser()!!.global_status)
        }
    }
}
