/*
 * Shows a document from a URL inside a TBS reader view that fills the given layout, downloading it
 * first into the public Downloads folder when no file of that name is there. init must be called
 * first: it checks the download manager state, attaches the reader and calls loadFile, which
 * reports status 0 (display) or 1 (show progress) to the listener. A content observer on the
 * downloads provider re-queries the enqueued request on each change and, on success, reports 2 and
 * then 0 once. displayFile is not called from this class, and reset stops the reader and
 * unregisters the observer.
 */
package com.cynero.kskd.util

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.tencent.smtt.sdk.TbsReaderView
import com.cynero.kskd.base.BaseDialog

import java.io.File

/**
 * 手机文档（Android平台）应用帮助帮助类封装
 */
class FileDisplayUtil(
    val activity: Activity, //上下文
    private val rootLayout: ViewGroup,//根布局
    private val fileUrl: String,//文件url
    private val onFileResponseListener: OnFileResponseListener//文档状态的响应接口
) {
    /**
     * Assigned only in startDownload. queryDownloadStatus dereferences it with !!, so it depends
     * on the observer firing only after a download has been enqueued.
     */
    var downloadManager: DownloadManager? = null
    /**
     * Id returned by enqueue. The status query filters on it, so changes to other downloads are
     * not read.
     */
    var requestId: Long = 0
    private lateinit var tbsReaderView: TbsReaderView
    var displayedFile = false//标记是否已对文件进行了展示，防止多次回调的时候调用多次
    /**
     * Handler() binds to the looper of the constructing thread, and onChange runs on that looper.
     */
    private val downloadObserver = DownloadObserver(Handler())

    /**
     * 弄一个响应调用的接口
     */
    interface OnFileResponseListener {

        /**
         * 这里是回调返回文档的状态，只有以下几个状态
         */
        fun getFileStatus(status: Int)
        // These codes (1 show progress, 0 display, 2 hide progress) are only passed back to
        // getFileStatus, so an implementation that overrides them also changes what it receives.
        fun getStatusShowProgress(): Int {
            return 1 //文档在本地不存在，显示进度条
        }

        fun getStatusDisplay(): Int {
            return 0 //文档在本地直接展示
        }

        fun getStatusHideProgress(): Int {
            return 2 //文档下载完了，隐藏进度条
        }
    }

    /**
     * 1、初始化
     */
    fun init() {
        //先判断下载管理器有没有被禁用,没有问题再往下调用
        if (DownloadStateManager.checkDownloadState(activity)) {
            // The callback given to the reader ignores all of its arguments.
            this.tbsReaderView = TbsReaderView(activity) { _, _, _ ->
            }
            // The reader fills the root layout.
            rootLayout.addView(tbsReaderView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
            loadFile(fileUrl)
        } else {
            BaseDialog.getInstance().showToastFail(activity, "下载管理器被禁用")
        }
    }

    private fun loadFile(fileUrl: String) {
        // An empty URL stops here with a failure toast, and no status is reported to the listener.
        if (fileUrl.isEmpty()) {
            BaseDialog.getInstance().showToastFail(activity, "下载管理器被禁用")
            return
        }
        this.displayedFile = false
        // The local copy is looked up by the URL's last path segment in public Downloads, the same
        // name startDownload uses as its destination, so a finished download is found on the next
        // load.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getFileName(fileUrl))
        if (file.exists()) {
            onFileResponseListener.getFileStatus(onFileResponseListener.getStatusDisplay())
        } else {
            onFileResponseListener.getFileStatus(onFileResponseListener.getStatusShowProgress())
            startDownload()
        }
    }

    /**
     * 3、开启下载任务
     */
    private fun startDownload() {
        //首先注册一个内容观察者，用来监听下载的状态
        activity.contentResolver.registerContentObserver(
            Uri.parse("content://downloads/my_downloads"),
            true,
            downloadObserver
        )

        downloadManager =
            activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        val request = DownloadManager.Request(Uri.parse(fileUrl))
        //不允许漫游时下载
        request.setAllowedOverRoaming(false)
        //下载到公共的Download目录
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            getFileName(fileUrl)
        )
        request.allowScanningByMediaScanner()
        //设置通知栏的通知类型
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
        // The returned id is kept for queryDownloadStatus.
        requestId = downloadManager!!.enqueue(request)
    }

    /**
     * 4、内容观察者监听下载状态
     */
    inner class DownloadObserver(handler: Handler) : ContentObserver(handler) {
        /**
         * Every change under my_downloads triggers a query, including progress updates, so this
         * runs many times per download, and displayedFile keeps success from being reported twice.
         */
        override fun onChange(selfChange: Boolean, uri: Uri) {
            queryDownloadStatus()
        }
    }

    /**
     * 5、下载状态回调之后查询下载的状态
     */
    private fun queryDownloadStatus() {
        val query = DownloadManager.Query().setFilterById(requestId)
        var cursor: Cursor? = null
        try {
            cursor = downloadManager!!.query(query)
            if (cursor != null && cursor.moveToFirst()) {
                // Only STATUS_SUCCESSFUL leads to any action. Other statuses report nothing, so
                // the progress state stays as it was.
                when (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        //下载成功
                        if (!displayedFile) {
                            this.displayedFile = true
                            onFileResponseListener.getFileStatus(onFileResponseListener.getStatusHideProgress())
                            //隐藏进度条，并且展示文档
                            onFileResponseListener.getFileStatus(onFileResponseListener.getStatusDisplay())
                        }
                    }
                    else -> {
                    }
                }
            }
        } finally {
            // Closed in finally so the cursor is released even when the query or the callbacks
            // throw.
            if (cursor != null) {
                cursor.close()
            }
        }
    }

    /**
     * 6、展示文档
     */
    fun displayFile() {
        val bundle = Bundle()
        // Built the same way as in loadFile, so it points at the file that was checked or
        // downloaded.
        val filePath = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getFileName(fileUrl)).path
        bundle.putString("filePath", filePath)
        bundle.putString("tempPath", Environment.getExternalStorageDirectory().path)
        // preOpen gets the file extension. When it returns false, nothing opens and no status is
        // reported.
        if (tbsReaderView.preOpen(parseFormat(getFileName(fileUrl)), false)) {
            tbsReaderView.openFile(bundle)
        }
    }

    /**
     * 简单封装下对url中的文件名进行截取
     */
    private fun getFileName(url: String): String {
        val index = url.lastIndexOf("/")
        var name = url.substring(index + 1)
        if (name.isEmpty()) {
            name = java.lang.Long.toString(System.currentTimeMillis())
        }
        return name
    }

    /**
     * 解析文件的格式
     */
    private fun parseFormat(fileName: String): String {
        // Example: "a.pdf" gives "pdf". A name without a dot gives index -1, so the whole name is
        // returned.
        return fileName.substring(fileName.lastIndexOf(".") + 1)
    }

    /**
     * 7、生命周期到了，关闭tbsReaderView
     */
    fun reset() {
        // The check is needed because init skips creating the reader when the download manager
        // check fails.
        if (this@FileDisplayUtil::tbsReaderView.isInitialized) {
            tbsReaderView.onStop()
        }
        // the download is no longer watched once the screen is gone
        activity.contentResolver.unregisterContentObserver(downloadObserver)
    }
}
