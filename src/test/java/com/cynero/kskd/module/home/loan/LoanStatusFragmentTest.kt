/*
 * Drives the loan status screen through the shared home test base: each test reaches a step, opens
 * home, and checks which child fragment the status fragment shows. The first test follows a review
 * from reviewing to passed after an admin call and a pull-to-refresh, and it also checks the
 * ticker text and the avatar tap. The second calls updateFragmentView twice in a row and expects
 * the loaning page to end up shown.
 */
package com.cynero.kskd.module.home.loan

import com.cynero.kskd.module.home.HomeTestBase
import com.cynero.kskd.module.home.loan.status.fragment.LoanStatusLoanFailFragment
import com.cynero.kskd.module.home.loan.status.fragment.LoanStatusLoaningFragment
import com.cynero.kskd.module.home.loan.status.fragment.LoanStatusReviewSuccessFragment
import com.cynero.kskd.module.home.loan.status.fragment.LoanStatusReviewingFragment
import com.cynero.kskd.module.message.MessagesActivity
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
        // The banner and ticker fill in after the page appears, so the test waits for at least one
        // child in limitScroll before it reads the ticker text.
        waitUntil { f.banner_view.isShown && f.limitScroll.childCount > 0 }
        assertTrue(texts(f.limitScroll).contains("用户138****0001成功借款3000元"))
        // The admin call only records the review result; the pull on refresh is what makes the
        // page load it and switch to the review-passed fragment.
        admin("review", "result" to "pass")
        pull(f.refresh)
        a.shown<LoanStatusReviewSuccessFragment>()
        f.iv_user.performClick()
        assertEquals(MessagesActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun twoAnswersBeforeTheSwitchRunsShowThePageOnce() {
        reach(50)
        val a = home()
        val f = a.shown<LoanStatusFragment>()
        a.shown<LoanStatusLoanFailFragment>()
        ok(api.chooseCard(2, Db.byPhone(phone)!!.chosen[2].toString())) // the card changed: the payout goes on
        refreshUser()
        // the loan-status and user-info answers both land before the first switch has run
        f.updateFragmentView()
        // Two calls back to back mirror two answers arriving before the first switch has run; the
        // test passes only if the loaning fragment is the one finally shown.
        f.updateFragmentView()
        a.shown<LoanStatusLoaningFragment>()
    }
}
