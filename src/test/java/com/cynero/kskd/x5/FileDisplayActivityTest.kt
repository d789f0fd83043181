/*
 * Tests FileDisplayActivity, opened through its ARouter route, as it asks for storage, queues the
 * file URL with the system DownloadManager, watches the downloads provider for the result and
 * shows the file in a TbsReaderView added to rootLayout. contract stores a file under id 901 in Db
 * and returns its URL; download finds the queued request by the page's fileDisplayUtil.requestId;
 * finish sets that request's status and notifies its content URI so the page's observer reacts.
 */
package com.cynero.kskd.x5

import android.Manifest
import android.app.DownloadManager
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.tencent.smtt.sdk.TbsReaderView
import kotlinx.android.synthetic.main.activity_file_display.*
import kskd.stub.Db
import kskd.stub.Part
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDownloadManager
import java.io.File
import java.net.URL

class FileDisplayActivityTest : AppTestBase() {

    @Test
    fun downloadsTheFileThenShowsIt() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE) // first use: storage not granted yet
        val url = contract()
        val page = open(url)
        assertEquals("借款合同", page.findViewById<TextView>(R.id.title_center).text)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE) // the user allows it
        // The page's own request code and permission array are passed back, with 0 being
        // PERMISSION_GRANTED for both.
        page.onRequestPermissionsResult(page.REQUEST_EXTERNAL_STORAGE, page.PERMISSIONS_STORAGE, intArrayOf(0, 0))
        val download = download(page)
        assertEquals(Uri.parse(url), download.uri)
        // the host's download manager fetches the file into Downloads and reports it done
        File(download.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(URL(url).readBytes())
        finish(download, DownloadManager.STATUS_SUCCESSFUL)
        // The reader is expected to show the file name, a newline and the file's text.
        assertEquals("contract.txt\n借款人同意按期还款。", shown(page))
    }

    @Test
    fun aFailedDownloadShowsNothing() {
        val page = open(contract())
        val download = download(page)
        finish(download, DownloadManager.STATUS_FAILED)
        // A failed download is expected to leave the reader empty and no file at the destination.
        assertEquals("", shown(page))
        assertFalse(File(download.destination.path!!).exists())
    }

    @Test
    fun leavingThePageStopsWatchingTheDownload() {
        ARouter.getInstance().build("/x5/file_display").withString("pageTitle", "借款合同").withString("fileUrl", contract()).navigation()
        // Building the activity from the started intent gives the controller needed to drive
        // pause, stop and destroy; setup should register exactly one downloads observer.
        val screen = Robolectric.buildActivity(FileDisplayActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val downloads = Uri.parse("content://downloads/my_downloads")
        assertEquals(1, shadowOf(app.contentResolver).getContentObservers(downloads).size)
        screen.pause().stop().destroy()
        assertEquals(0, shadowOf(app.contentResolver).getContentObservers(downloads).size)
    }

    private fun contract(): String {
        Db.files[901] = Part("contract.txt", "text/plain", "借款人同意按期还款。".toByteArray())
        return "$backend/files/901/contract.txt"
    }

    private fun open(url: String): FileDisplayActivity {
        ARouter.getInstance().build("/x5/file_display").withString("pageTitle", "借款合同").withString("fileUrl", url).navigation()
        return next()
    }

    private fun download(page: FileDisplayActivity): ShadowDownloadManager.ShadowRequest {
        val manager = shadowOf(app.getSystemService(DownloadManager::class.java))
        return shadowOf(manager.getRequest(page.fileDisplayUtil!!.requestId))
    }

    private fun finish(download: ShadowDownloadManager.ShadowRequest, status: Int) {
        download.status = status
        app.contentResolver.notifyChange(Uri.parse("content://downloads/my_downloads/${download.id}"), null)
        pass(10)
    }

    private fun shown(page: FileDisplayActivity): String {
        // single() fails the test if rootLayout holds no reader or more than one.
        val reader = (0 until page.rootLayout.childCount).map { page.rootLayout.getChildAt(it) }.filterIsInstance<TbsReaderView>().single()
        return ((reader.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text.toString()
    }
}
