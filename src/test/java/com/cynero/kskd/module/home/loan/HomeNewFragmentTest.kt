/*
 * Checks that the home tab swaps between the pre-loan page and the status page as the user's state
 * changes. Submitting a loan and pulling to refresh shows the status page, with global_status 1 in
 * Store. Clearing the user while home is stopped brings the pre-loan page back on restart.
 */
package com.cynero.kskd.module.home.loan

import com.cynero.kskd.module.home.HomeTestBase
import com.cynero.kskd.util.Store
import kotlinx.android.synthetic.main.fragment_loan_before.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class HomeNewFragmentTest : HomeTestBase() {

    @Test
    fun homeTabShowsThePageForTheUsersStatusAndFollowsUserInfo() {
        val card = certified()
        val a = home()
        val before = a.shown<LoanBeforeFragment>()
        ok(api.submitLoan("01", card)) // the user applies on the submit screen
        pull(before.refresh) // the pre-loan page asks for "UserInfo" refresh
        a.shown<LoanStatusFragment>()
        assertFalse(before.isVisible)
        assertEquals(1, Store.getUser()!!.global_status)
        // the user logs out on a screen over home and comes back: the status page sends "UserInfo" init
        screen!!.pause().stop()
        Store.clearUser()
        screen!!.restart().resume()
        a.shown<LoanBeforeFragment>()
    }
}
