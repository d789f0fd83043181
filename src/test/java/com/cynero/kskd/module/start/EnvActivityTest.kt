/*
 * Tests the environment switch screen, opened through the ARouter path /start/env. Picking an
 * environment sets the three ServerUrl hosts, saves its name and finishes the screen. The next
 * getService calls are checked by reading, through reflection, the Retrofit that KskdApi and
 * LoanMarketApi hold in their sApi field. An @After step points both clients back at the test
 * backend, so a later test does not call the hosts picked here.
 */
package com.cynero.kskd.module.start

import android.content.Intent
import android.widget.Button
import com.alibaba.android.arouter.launcher.ARouter
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.config.ServerUrl
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.net.loan.LoanMarketApi
import com.cynero.kskd.util.EnvUtil
import kotlinx.android.synthetic.main.activity_env.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit

/** The environments' hosts are outside names: nothing here calls them, the tests read what the switch sets and builds. */
class EnvActivityTest : AppTestBase() {

    /**
     * Restores all three hosts, flags both clients as changed, and calls both getService so the
     * Retrofit each holds is rebuilt for the backend.
     */
    @After
    fun backToTheStandIn() {
        ServerUrl.HOST_CURRENT = backend
        ServerUrl.HOST_H5_CURRENT = "$backend/h5"
        ServerUrl.HOST_LOAN_CURRENT = backend
        EnvUtil.isChangeEnv = true
        EnvUtil.isChangeLoanEnv = true
        KskdApi.getService(app)
        LoanMarketApi.getService()
    }

    @Test
    fun pickingAnEnvironmentSetsItsHostsSavesItAndRebuildsTheApi() {
        val env = openEnv()
        // There is one button per entry of environment_info, in that map's order, labelled with
        // the first element of its value.
        assertEquals(EnvUtil.environment_info.values.map { it[0] }, env.buttons().map { it.text.toString() })
        env.buttons()[1].performClick()
        assertEquals(listOf("https://dev01-api.service.example", "https://dev01-app.service.example", "http://test-api.app.example/"),
            listOf(ServerUrl.HOST_CURRENT, ServerUrl.HOST_H5_CURRENT, ServerUrl.HOST_LOAN_CURRENT))
        assertEquals("dev-01环境", EnvUtil.getEnvName(app))
        assertTrue(env.isFinishing)
        // Only after these calls do the clients hold the new Retrofit. Its base URL ends with "/"
        // because an empty path becomes "/".
        KskdApi.getService(app)
        LoanMarketApi.getService()
        assertEquals("https://dev01-api.service.example/", builtApi().baseUrl().toString())
        assertEquals("http://test-api.app.example/", builtApi(LoanMarketApi::class.java).baseUrl().toString())
    }

    @Test
    fun pickingTheEnvironmentInUseKeepsTheApiAndBackGoesHome() {
        KskdApi.getService(app)
        // The Retrofit is captured before the pick, to compare it by identity afterwards.
        val built = builtApi()
        val env = openEnv()
        env.buttons()[0].performClick()
        assertEquals("https://api.service.example", ServerUrl.HOST_CURRENT)
        KskdApi.getService(app)
        // Picking the environment already in use rebuilds nothing; the same instance is still
        // held.
        assertSame(built, builtApi())

        openEnv().onBackPressed()
        // Back on this screen leaves for the launcher, so the started intent has CATEGORY_HOME.
        assertTrue(shadowOf(app).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }

    private fun openEnv(): EnvActivity {
        ARouter.getInstance().build("/start/env").navigation()
        return next()
    }

    /**
     * Every child of the container is cast to Button. Any other view there makes this throw
     * ClassCastException.
     */
    private fun EnvActivity.buttons() = (0 until ll_container.childCount).map { ll_container.getChildAt(it) as Button }

    /** The Retrofit the app's KskdApi (or LoanMarketApi) holds now. */
    private fun builtApi(client: Class<*> = KskdApi::class.java): Retrofit {
        // sApi is static and so is read with a null receiver. retrofit is then read from that
        // instance, and a renamed field throws NoSuchFieldException.
        val api = client.getDeclaredField("sApi").apply { isAccessible = true }.get(null)
        return api.javaClass.getDeclaredField("retrofit").apply { isAccessible = true }.get(api) as Retrofit
    }
}
