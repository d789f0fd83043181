/*
 * Shared helpers for the Robolectric UI tests. They advance the main looper in 50 ms steps, fetch
 * laid-out list rows, and fake drag gestures on a SmartRefreshLayout. They also set up signed-in
 * or ID-certified users in the stub Db, attach a debit card, and read back toasts and started
 * intents. signedIn and certified go through login, so they are called from inside an AppTestBase
 * test.
 */
package com.cynero.kskd.module.mine

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.util.Store
import com.google.gson.JsonObject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kskd.stub.Db
import kskd.stub.User
import kskd.stub.int
import kskd.stub.obj
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/** What the messages and Mine tests share: rows and pulls of the app's lists, and the intents the app starts. */

private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)

/** The app takes a second tap on the same view only 500 ms of real time (System.currentTimeMillis) after the first. */
fun waitOutTapGuard() = Thread.sleep(510)

/** The row at [i] as the user sees it, once the list has scrolled to it and laid it out. */
fun RecyclerView.row(i: Int): View {
    // Scrolling first makes the adapter bind a view holder for i, and frame lets layout run;
    // without both, an off-screen row gives a null holder and the !! throws.
    scrollToPosition(i)
    frame()
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/** The user drags the list down from its top (refresh) or up from its end (load more). */
fun SmartRefreshLayout.pull(list: RecyclerView, down: Boolean) {
    // Pulling down needs the list at its top and pulling up needs it at its last item; on an empty
    // adapter the target index is -1.
    list.scrollToPosition(if (down) 0 else list.adapter!!.itemCount - 1)
    frame()
    // Down drags from y 400 to 800, which is 400 px downward; up drags from 400 to 0.
    val to = if (down) 800f else 0f
    // The events go straight to the layout's dispatchTouchEvent, so its own drag handling decides
    // between refresh and load-more.
    listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to)
        .forEach { (action, y) -> dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0)) }
}

/** Whether the refresh header or load-more footer still shows. */
val SmartRefreshLayout.busy: Boolean get() = (1 until childCount).any { getChildAt(it).visibility == View.VISIBLE }

/** A registered user, logged in on the app, as the backend holds them. */
fun AppTestBase.signedIn(phone: String): User {
    login(phone)
    return Db.byPhone(phone)!!
}

/** A user whose ID card the backend holds (valid until [validEnd]), logged in, with the card stored on the app as home stores it. */
fun AppTestBase.certified(phone: String, validEnd: String = "20991231"): User {
    // The user gets a fresh id from Db.next and is stored in Db.users before login runs, so the
    // backend already holds the card by then.
    val user = User(Db.next(), phone).apply {
        idCard = obj("name" to "张三", "num" to "110101199001011234", "valid_date_end" to validEnd)
        name = "张三"
        isOcr = true
    }
    Db.users[user.id] = user
    login(phone)
    // Fetches the card through the app's own API service and saves it with Store; blockingFirst
    // waits for the call, and the !! fails if data is missing.
    Store.saveUserIDCardInfo(KskdApi.getService(app).getUserIDCardInfo().blockingFirst().data!!)
    return user
}

/** A signed debit card the backend holds for the user, chosen as their card. */
fun User.debitCard(num: String = "6214830000000001"): JsonObject = obj("id" to Db.next(), "kind" to 2, "uid" to id, "card_username" to name,
    "card_num" to num, "phone_num" to phone, "bank_name" to "招商银行", "bank_name_show" to "招商银行", "bank_icon" to "", "card_type" to "储蓄卡",
    "is_valid" to "1", "signed" to true).also {
    // Appends the card to the user's cards and records its id in chosen under key 2, the same 2
    // the card carries as kind.
    cards += it
    chosen[2] = it.int("id")
}

/** The text of the app's latest toast (a dialog of BaseDialog). */
fun latestToast(): String = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.toast_content).text.toString()

/** The next intent the app started, checked to be for [cls]. */
fun started(cls: Class<*>): Intent {
    // Reading nextStartedActivity takes the intent off the queue, so successive calls check the
    // started intents in order.
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertNotNull("nothing was started", intent)
    assertEquals(cls.name, intent.component?.className)
    return intent
}
