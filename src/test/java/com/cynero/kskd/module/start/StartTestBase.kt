package com.cynero.kskd.module.start

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.module.home.HomeActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.activity_splash.*
import kskd.stub.Db
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * What the start and home-shell tests share. The app's calls answer in the order they are made (their io work runs
 * on the calling thread), so what a screen shows does not depend on which answer comes first.
 */
abstract class StartTestBase : AppTestBase() {

    @Before
    fun freshProcess() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    /** The app from its launcher screen: the splash reads the switches, the user taps "skip", home opens. */
    fun startApp(): HomeActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil { splash.ll_timer.isShown }
        splash.ll_timer.performClick()
        return next()
    }

    fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    fun tabs(home: HomeActivity) = (0 until home.bottom_layout.tabCount).map { home.bottom_layout.getTabAt(it)!!.customView!! }

    fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else listOfNotNull((v as? TextView)?.takeIf { it.isShown }?.text?.toString())

    /** The showing dialog with a text containing [text], once it shows. */
    fun dialog(text: String): Dialog {
        fun find() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && texts(it.window!!.decorView).any { t -> text in t } }
        waitUntil { find() != null }
        return find()!!
    }

    fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

    /** The user agrees to the first-run agreement. */
    fun agree() = dialog("用户协议与隐私政策").click(R.id.tv_right)

    /** The next activity the app starts (its own or an outside app's), once it starts one. */
    fun started(): Intent {
        var intent: Intent? = null
        waitUntil { pass(100); shadowOf(app).nextStartedActivity.also { intent = it } != null }
        return intent!!
    }

    /** A buried point (analytics event) with [code] that the backend received. */
    fun recorded(code: Int) = synchronized(Db) { Db.events.any { it.asJsonObject["params"]?.asJsonObject?.get("code")?.asString == "$code" } }
}
