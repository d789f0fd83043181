/*
 * The host's part of starting the app (README "Start"): what Android does on a device, done here by Robolectric.
 * It starts the stand-in backend in-process, points the app's hosts at it, grants what a user grants, launches the
 * launcher activity the package manager finds in the manifest, lets time pass, follows each activity the app
 * starts, and for each screen prints its visible texts and saves a PNG (target/screens/, or -Dscreens.dir).
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false   (not a test: surefire skips it otherwise)
 */
package kskd.host

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cynero.kskd.config.ServerUrl
import kskd.stub.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private val out = File(System.getProperty("screens.dir") ?: "target/screens").apply { mkdirs() }
    private var shot = 0

    @Test
    fun start() {
        val backend = Backend.start(System.getProperty("backend.port", "0").toInt())
        ServerUrl.HOST_CURRENT = backend
        ServerUrl.HOST_H5_CURRENT = "$backend/h5"
        ServerUrl.HOST_LOAN_CURRENT = backend
        ServerUrl.HOST_FACE_PLUS = backend
        println("stand-in backend: $backend")

        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        // Grants every permission the manifest requests before launch, so the app never sees a
        // prompt or a denial; on a device, dangerous permissions are granted only when the user
        // accepts the runtime request.
        shadowOf(app).grantPermissions(*info.requestedPermissions!!)

        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen: Activity? = null
        while (intent != null) {
            screen?.let { show(it) }
            // The previous activity is left in its resumed state, where Android would pause and
            // stop it once the new one covers it.
            screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            intent = null
            // up to 8 s of app time, 20 s of real time (the backend answers on other threads)
            val end = System.currentTimeMillis() + 20_000
            for (i in 0 until 80) {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
                Thread.sleep(20)
                intent = shadowOf(app).nextStartedActivity?.takeIf { it.component != null }
                if (intent != null || System.currentTimeMillis() > end) break
            }
        }
        screen?.let { show(it) }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { show(it) }
        Backend.stop()
    }

    private fun show(activity: Activity) = save(activity.javaClass.simpleName, activity.window.decorView)

    private fun show(dialog: Dialog) = save("Dialog", dialog.window!!.decorView)

    private fun save(name: String, root: View) {
        val texts = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString().replace('\n', ' ')
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        val file = File(out, "${++shot}-$name.png")
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== $name (${file.path})")
        texts.forEach { println("   $it") }
    }
}
