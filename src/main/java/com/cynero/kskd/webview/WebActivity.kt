/*
 * Hosts a WebView that either loads a URL or wraps an HTML fragment in a page, then sets up one of
 * two event paths: a JavaScript bridge that answers named requests with JSON, or plain WebView and
 * Chrome clients plus a JavaScript object named "click". Route extras are injected into the fields
 * in initView, and every later step reads them from there. A file input on the page starts a
 * camera photo or video capture, and the pending WebView callback is held in a field until
 * onActivityResult delivers the result and clears it. Links with external schemes open other apps,
 * and onDestroy detaches and destroys the WebView.
 */
package com.cynero.kskd.webview

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.SystemClock
import android.provider.MediaStore
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider

import cn.jalrimex.comm.util.LUtil
import cn.jalrimex.comm.util.PhotoUtils
import cn.jalrimex.comm.webview.WebViewJavascriptBridge
import cn.jalrimex.comm.webview.WebViewUtil

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.config.ActivityParameter
import com.cynero.kskd.util.DeviceUtil
import com.cynero.kskd.util.ShareManage
import com.cynero.kskd.util.Store
import com.cynero.kskd.widget.TitleView

import java.io.File
import java.util.ArrayList

import kotlin.jvm.JvmField

import org.json.JSONObject

/**
 * Opened through ARouter by this path; the extras named in the Autowired annotations below fill
 * the matching fields once initView calls inject.
 */
@Route(path = "/webview/normal")
@NBSInstrumented
class WebActivity : BaseAppCompatActivity<BasePresenter<BaseContract.IView>, BaseContract.IView>(), BaseContract.IView {
    override fun initPresenter(): BasePresenter<BaseContract.IView> {
        return BasePresenter(this, this)
    }

    /**
     * Request codes that tell onActivityResult which capture returned: 200 for video and 201 for
     * photo.
     */
    private val videoRequest = 200
    private val photoRequest = 201

    /**
     * 标题
     */
    @Autowired(name = "title")
    lateinit var title: String

    /**
     * 是否展示标题
     */
    @JvmField
    @Autowired(name = "isShowTitle")
    var isShowTitle = true

    /**
     * 是否显示返回按钮
     */
    @JvmField
    @Autowired(name = "isShowBack")
    var isShowBack = true

    /**
     * 内容文本或者地址
     */
    @Autowired(name = "content")
    lateinit var content: String

    /**
     * 文本内容(富文本文本)或者地址链接
     */
    @Autowired(name = "type")
    lateinit var type: String

    /**
     * html的样式，0有边距
     */
    @JvmField
    @Autowired(name = "loadType")
    var loadType = -1

    /**
     * 分享内容
     */
    @Autowired(name = "shareContent")
    lateinit var shareContent: String

    /**
     * 分享链接地址
     */
    @Autowired(name = "shareUrl")
    lateinit var shareUrl: String

    /**
     * 是否使用与js交互的connect
     */
    @JvmField
    @Autowired(name = "openJSBridge")
    var openJSBridge = false

    /**
     * 还款金额
     */
    @Autowired(name = "repayMoney")
    lateinit var repayMoney: String

    /**
     * 还款collectionId
     */
    @Autowired(name = "repayCollectionId")
    lateinit var repayCollectionId: String

    /**
     * Set in initView and set back to null in onDestroy, so every use goes through a safe call.
     */
    private var webViewUtil: WebViewUtil? = null
    /**
     * Pending file callbacks: the single-Uri form comes from the openFileChooser hooks and the
     * array form from onShowFileChooser. Each is delivered once in onActivityResult and then
     * cleared.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null
    private var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null

    /**
     * inject must run before any field is read, because title, content and type are lateinit and
     * throw if the route did not supply them. title is read only when isShowTitle is true.
     */
    override fun initView() {
        ARouter.getInstance().inject(this)
        if (isShowTitle) {
            val titleTv = findViewById<TitleView>(R.id.title_view)
            titleTv.setTitleContent(title)
        }
        findViewById<TitleView>(R.id.title_view).setBackShow(isShowBack)
        webViewUtil = WebViewUtil(this)
        webViewUtil?.init(openJSBridge)
        // The container is emptied first, so only the WebView created here is attached.
        findViewById<FrameLayout>(R.id.web_container).removeAllViews()
        findViewById<FrameLayout>(R.id.web_container).addView(webViewUtil?.getWebView())
        // Loading and event wiring run together on the main thread 200 ms after initView, with the
        // load started first. openJSBridge decides which of the two event paths is used.
        Handler().postDelayed({
            loadData()
            if (openJSBridge) {
                eventJsBridge()
            } else {
                setWebViewEvent()
            }
        }, 200)
    }

    /**
     * Any type other than the two constants loads nothing, and the view stays blank.
     */
    private fun loadData() {
        if (type == ActivityParameter.VALUE_WEBVIEW_TYPE_URL) {
            LUtil.d("webView load url >> $content")
            webViewUtil?.getWebView()?.loadUrl(content)
        } else if (type == ActivityParameter.VALUE_WEBVIEW_TYPE_HTML) {
            LUtil.d("webView load content >> $content")
            val fontSize = 16
            val header = StringBuilder()
                .append("<head>")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">")
                .append("<style>img{max-width: 100%; width:auto; height:auto;} .reduce-font p{font-size:\" + $fontSize + \"px!important;} </style>")
                .append("</head>")

            // The fragment goes inside a styled div. loadType 0 gives a centred 90% column with
            // 1.5em line height, and any other value, including the default -1, gives full width.
            val html = StringBuilder()
            html.append("<html>")
                .append(header)
                .append("<body class='reduce-font' style='background-color:#ffffff;color:#000000;'>")
            if (loadType == 0) {
                html.append("<div style='width: 90%;margin: 0 auto;line-height: 1.5em; text-align:justify'>")
            } else {
                html.append("<div style='width: 100%; text-align:justify'>")
            }
            html.append(content)
                .append("</div></body></html>")

            // A null base URL with an in-memory string, so relative links in content have no base
            // to resolve against.
            webViewUtil?.getWebView()?.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null)
        }
    }

    /**
     * Each bridge message comes in as a type string, a data payload and a reply function. Known
     * types reply with a JSON string, and unknown types get no reply at all.
     */
    private fun eventJsBridge() {
        webViewUtil?.registerJsBridge { type, data, function ->
            when (type) {
                "device" -> {
                    //设备信息
                    val webDataMap = JSONObject()
                    webDataMap.put("deviceCode", DeviceUtil.getIMEI(this@WebActivity))
                    webDataMap.put("mac_address", DeviceUtil.getMobileMAC(this@WebActivity))
                    webDataMap.put("phone_model", DeviceUtil.getPhoneBrand())
                    // A missing user or an empty number is sent as "0", so the key is always
                    // present.
                    webDataMap.put("phone_num", Store.getUser()?.phone_num.run {
                        if (isNullOrEmpty()) {
                            "0"
                        } else {
                            this
                        }
                    })

                    //数据回调
                    function.callback(webDataMap.toString())
                }
                "getToken" -> {
                    val webDataMap = JSONObject()
                    // Under org.json, putting a null value removes the key, so with no stored user
                    // the reply is just {}.
                    webDataMap.put("token", Store.getUser()?.token)
                    LUtil.d("web send token >> $webDataMap")
                    function.callback(webDataMap.toString())
                }
                "getRepaymentInfo" -> {
                    //需要返回三个字段
                    ///amount 金额, collection_id, token
                    val webDataMap = JSONObject()
                    // repayMoney and repayCollectionId are lateinit, so this request needs both
                    // extras on the route.
                    webDataMap.put("amount", repayMoney)
                    webDataMap.put("collection_id", repayCollectionId)
                    webDataMap.put("token", Store.getUser()?.token)
                    LUtil.d("web send getRepaymentInfo >> $webDataMap")
                    function.callback(webDataMap.toString())
                }
                "getInfoError" -> {
                    // getString throws when "code" or "errMsg" is missing, so the payload must
                    // carry both keys.
                    if (data is JSONObject) {
                        LUtil.d("web getInfoError >> ${data.getString("code")} ${data.getString("errMsg")}")
                        toastFail(data.getString("errMsg"))
                    }
                }
                else -> {

                }
            }
        }
        webViewUtil?.setShouldOverrideUrlLoading(object : WebViewJavascriptBridge.ShouldOverrideUrlLoadingCallBack {
            override fun shouldOverrideUrl(url: String?): Boolean {
                LUtil.d("WebView重定向 url == $url")
                if (!url.isNullOrEmpty()) {
                    when {
                        url.startsWith("wvjbscheme://__BRIDGE_LOADED__") -> return false
                        (url.startsWith("alipay://") or url.startsWith("alipays://")) -> try {
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            val uri = Uri.parse(url)
                            intent.data = uri
                            if (intent.resolveActivity(packageManager) != null) {
                                startActivity(intent)
                                // After a successful hand-off the activity finishes, so returning
                                // from the other app does not come back to this page.
                                finish()
                            } else {
                                toastFail("请安装最新版支付宝")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            toastFail("请安装最新版支付宝")
                        }
                        else -> return false
                    }
                    return true
                }

                return false
            }
        })

        // With the bridge, the loading overlay is hidden from this callback rather than from
        // MyWebViewClient.onPageFinished.
        webViewUtil?.setJsBridgeLoadFinished(object : WebViewJavascriptBridge.LoadFinishedCallback {
            override fun onLoadFinished(url: String?) {
                //关闭进度加载条
                if (findViewById<FrameLayout>(R.id.web_loading).visibility == View.VISIBLE) {
                    findViewById<FrameLayout>(R.id.web_loading).visibility = View.GONE
                }
                LUtil.e("LoadFinishedCallback url >> $url")
            }
        })
    }

    /**
     * Used only when openJSBridge is false. Because it replaces both clients, this path and the
     * bridge path are exclusive.
     */
    @SuppressLint("AddJavascriptInterface")
    private fun setWebViewEvent() {

        webViewUtil?.getWebView()?.webViewClient = MyWebViewClient()
        webViewUtil?.getWebView()?.webChromeClient = MyWebChromeClient()
        // Page scripts reach MyJSInteractive as the global object "click".
        webViewUtil?.getWebView()?.addJavascriptInterface(MyJSInteractive(), "click")

        // Downloads go to an outside app through ACTION_VIEW with CATEGORY_BROWSABLE. If nothing
        // resolves, the download is dropped without a message.
        webViewUtil?.getWebView()?.setDownloadListener(DownloadListener { url, _, _, _, _ ->
            if (url.isNotEmpty()) {
                //交给浏览器打开下载地址
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    val uri = Uri.parse(url)
                    intent.data = uri
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
    }

    /**
     * Chooses a camera capture for file inputs and stores the WebView callback so onActivityResult
     * can answer it.
     */
    inner class MyWebChromeClient : WebChromeClient() {
        /**
         * The one- and two-argument hooks only store the callback and start nothing, so no result
         * arrives until a capture is started some other way.
         */
        fun openFileChooser(valueCallback: ValueCallback<Uri>) {
            mUploadMessage = valueCallback
        }

        fun openFileChooser(valueCallback: ValueCallback<Uri>, acceptType: String?) {
            mUploadMessage = valueCallback
        }

        override fun openFileChooser(valueCallback: ValueCallback<Uri>, acceptType: String?, capture: String) {
            val isCapture = !TextUtils.isEmpty(capture)
            when {
                !acceptType.isNullOrEmpty() -> when {
                    isCapture -> {
                        mUploadMessage = valueCallback
                        if (acceptType.contains("image")) {
                            takePhoto()
                        } else if (acceptType.contains("video")) {
                            recordVideo()
                        }
                    }
                }
            }
        }

        /**
         * Returning true tells the WebView the callback has been taken and will be answered later.
         * Every other case falls back to the default handling.
         */
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
            val isCapture = fileChooserParams!!.isCaptureEnabled
            val types = fileChooserParams.acceptTypes
            if (types?.isNotEmpty() == true) {
                var isVideo = false
                var isPhoto = false
                for (t in types) {
                    if (t.contains("video")) {
                        isVideo = true
                        break
                    } else if (t.contains("image")) {
                        isPhoto = true
                        break
                    }
                }
                when {
                    isVideo && isCapture -> {
                        recordVideo()
                        mUploadCallbackAboveL = filePathCallback
                        return true
                    }
                    isPhoto && isCapture -> {
                        takePhoto()
                        mUploadCallbackAboveL = filePathCallback
                        return true
                    }
                }
            }

            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        }
    }

    /**
     * Shows the loading overlay while pages load, logs load errors, and routes links by scheme.
     */
    @NBSInstrumented
    inner class MyWebViewClient : NBSWebViewClient() {
        /**
         * http and https URLs take the default path, except one fixed URL that closes the
         * activity. App schemes and tel: are sent out through ACTION_VIEW. Any other non-empty URL
         * with no hit-test result is reloaded in this same view.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            val hit = view?.hitTestResult
            LUtil.d("WebView重定向 url == $url :: originUrl == ${view?.url} :: hit.extra == ${hit?.extra} :: hit.type == ${hit?.type}")
            if (!url.isNullOrEmpty()) {
                try {
                    when {
                        url.startsWith("http://") or url.startsWith("https://") -> {
                            if (url == "https://www.home.example/") {
                                finish()
                                return true
                            }
                            return super.shouldOverrideUrlLoading(view, url)
                        }
                        (url.startsWith("weixin://") or url.startsWith("alipay://") or url.startsWith("alipays://") or url.startsWith("tel:")) -> {
                            try {
                                val intent = Intent()
                                intent.action = Intent.ACTION_VIEW
                                val uri = Uri.parse(url)
                                intent.data = uri
                                if (intent.resolveActivity(packageManager) != null) {
                                    startActivity(intent)
                                    // As with the bridge path, a successful hand-off also closes
                                    // this activity, and tel: links do the same.
                                    finish()
                                } else {
                                    // A tel: link that cannot be opened shows no toast, because
                                    // only the two app schemes have messages.
                                    when {
                                        url.startsWith("weixin://") -> toastFail("请安装最新版微信")
                                        (url.startsWith("alipay://") or url.startsWith("alipays://")) -> toastFail("请安装最新版支付宝")
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                when {
                                    url.startsWith("weixin://") -> toastFail("请安装最新版微信")
                                    (url.startsWith("alipay://") or url.startsWith("alipays://")) -> toastFail("请安装最新版支付宝")
                                }
                            }

                            return true
                        }
                        // A null hit-test result means no tapped element is known for this
                        // navigation, so it is reloaded here and kept inside the app.
                        !TextUtils.isEmpty(url) && hit == null -> {
                            view?.loadUrl(url)
                            return true
                        }
                        else -> return super.shouldOverrideUrlLoading(view, url)
                    }
                } catch (e: Exception) {
                    // An exception here falls through to the default handling at the end, the same
                    // result as the else branch.
                    e.printStackTrace()
                }

            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        /**
         * The visibility checks mean the overlay view is changed only on a real show or hide, not
         * on every callback.
         */
        override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(webView, url, favicon)
            //显示进度加载条
            if (findViewById<FrameLayout>(R.id.web_loading).visibility != View.VISIBLE) {
                findViewById<FrameLayout>(R.id.web_loading).visibility = View.VISIBLE
            }
        }

        override fun onPageFinished(webView: WebView?, url: String?) {
            super.onPageFinished(webView, url)
            //关闭进度加载条
            if (findViewById<FrameLayout>(R.id.web_loading).visibility == View.VISIBLE) {
                findViewById<FrameLayout>(R.id.web_loading).visibility = View.GONE
            }
        }

        /**
         * Called from API 23 on; older devices use the overload that takes an error code. Both
         * only log after the superclass call.
         */
        @RequiresApi(Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // 在6.0以上执行
            super.onReceivedError(view, request, error)
            LUtil.e("WebView onReceivedError (>=M): ${error?.description}")
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            LUtil.e("WebView onReceivedError: $description")
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            super.onReceivedSslError(view, handler, error)
            LUtil.e("WebView onReceivedSslError: ${error?.primaryError}")
        }
    }

    /**
     * Returns at once when no callback is waiting, so results for other request codes cannot reach
     * a stale callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mUploadMessage == null && mUploadCallbackAboveL == null) {
            return
        }
        // result is null when the user cancels, when the result code is not OK, or when there is
        // no returned intent.
        val result: Uri? = if (data == null || resultCode != RESULT_OK) null else data.data
        if (requestCode == videoRequest) {
            // The array callback gets a one-element array on success and an empty array otherwise.
            // The single-Uri callback gets Uri.EMPTY on failure. Both are cleared after one
            // delivery.
            if (mUploadCallbackAboveL != null) {
                if (resultCode == RESULT_OK && result != null) {
                    val uris: Array<Uri> = arrayOf(result)
                    mUploadCallbackAboveL?.onReceiveValue(uris)
                } else {
                    mUploadCallbackAboveL?.onReceiveValue(arrayOf())
                }
                mUploadCallbackAboveL = null
            }
            if (mUploadMessage != null) {
                if (resultCode == RESULT_OK) {
                    mUploadMessage?.onReceiveValue(result)
                } else {
                    mUploadMessage?.onReceiveValue(Uri.EMPTY)
                }
                mUploadMessage = null
            }
        } else if (requestCode == photoRequest) {
            if (mUploadCallbackAboveL != null) {
                // Photo results for the array callback are built in onActivityResultAboveL, which
                // also handles a camera that returns no data.
                onActivityResultAboveL(requestCode, resultCode, data)
            }
            if (mUploadMessage != null) {
                // The single-Uri callback may get null here, for example after a cancelled photo.
                mUploadMessage?.onReceiveValue(result)
                mUploadMessage = null
            }
        }
    }

    /**
     * Builds the result array for a photo capture and clears the callback. Any code other than the
     * photo request, or no pending callback, returns without doing anything.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode != photoRequest || mUploadCallbackAboveL == null) {
            return
        }
        var results: Array<Uri>? = null
        if (resultCode == Activity.RESULT_OK) {
            // a camera that wrote to imageUri may answer with an intent without data
            if (intent == null || intent.clipData == null && intent.dataString == null) {
                // Relies on takePhoto having set imageUri before the capture started.
                results = arrayOf(imageUri!!)
            } else {
                // When both are present, the dataString result replaces the clipData array. So two
                // clip items plus a data string give one Uri, the one parsed from the data string.
                if (intent.clipData != null) {
                    val newArr = ArrayList<Uri>()
                    val count = intent.clipData!!.itemCount
                    (0 until count).forEach { i ->
                        val item = intent.clipData!!.getItemAt(i)
                        newArr.add(item.uri)
                    }
                    results = newArr.toTypedArray()
                }
                val dataString = intent.dataString
                if (dataString != null) {
                    results = arrayOf(Uri.parse(dataString))
                }
            }
        }
        // null (cancelled) answers the chooser too, so that the page can ask again
        mUploadCallbackAboveL?.onReceiveValue(results)
        mUploadCallbackAboveL = null
    }

    /**
     * The result comes back through onActivityResult with the video request code.
     */
    private fun recordVideo() {
        val i = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)//视频质量 1-高质量
        i.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10) //限制录制时间
        startActivityForResult(i, videoRequest)
    }

    /**
     * Set by takePhoto and read by onActivityResultAboveL when the camera sends no data back.
     */
    private var imageUri: Uri? = null
    private fun takePhoto() {
        val storageDir = Environment.getExternalStorageDirectory()
        // The file name comes from the calling thread's CPU time in milliseconds, placed in the
        // root of external storage.
        val path = storageDir.path + "/" + SystemClock.currentThreadTimeMillis() + ".jpg"
        val file = File(path)
        imageUri = Uri.fromFile(file)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(mActivity!!, "com.cynero.kskd.fileProvider", file)
        }
        PhotoUtils.takePicture(this, imageUri, photoRequest)
    }

    /**
     * The calls page scripts can make on the "click" object.
     */
    interface JSInteractive {
        /**
         * 分享到微信
         */
        fun shareToWeChat(type: Int)

        /** 拨打电话 */
        fun choiceType(value: String)
    }

    /**
     * Methods marked with JavascriptInterface run on a WebView background thread rather than the
     * main thread.
     */
    inner class MyJSInteractive : JSInteractive {

        /**
         * 分享到微信
         */
        @JavascriptInterface
        override fun shareToWeChat(type: Int) {
            // The share extras are optional, so unset ones become empty strings instead of
            // throwing on access.
            if (!this@WebActivity::shareContent.isInitialized) {
                shareContent = ""
            }
            if (!this@WebActivity::shareUrl.isInitialized) {
                shareUrl = ""
            }

            //去分享
            ShareManage(mActivity!!).shareToWeChat(type, shareContent, shareUrl)
        }

        @JavascriptInterface
        override fun choiceType(value: String) {
            // The permission request and the activity start are moved to the UI thread, since this
            // method runs on the JavaScript bridge thread.
            runOnUiThread {
                requestPermission(object : BaseAppCompatActivity.PermissionCallBack {
                    override fun showPrompt() {

                    }

                    override fun hasPermission() {
                        try {
                            // the dialer shows the page's number; the user places the call
                            val intent = Intent(Intent.ACTION_DIAL)
                            // value is added after "tel:" unchanged, so the page must pass a plain
                            // number.
                            val data = Uri.parse("tel:" + value)
                            intent.data = data
                            startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun lossPermission() {
                        toastFail("未授权打电话")
                    }
                }, Manifest.permission.CALL_PHONE)
            }
        }
    }

    /**
     * Does the same hand-off as the download listener for any URL. If no app resolves the intent,
     * nothing happens and no error is shown.
     */
    private fun downloadByBrowser(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            val uri = Uri.parse(url)
            intent.data = uri
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each lifecycle override below calls the tracing agent's begin hook before super and its end
     * hook after it, keeping that order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        NBSTraceEngine.startTracing(WebActivity::class.java.getName())
        super.onCreate(savedInstanceState)
        NBSAppInstrumentation.activityCreateEndIns()
    }

    override fun onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(WebActivity::class.java.getName())
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }

    override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(WebActivity::class.java.getName())
        super.onResume()
        NBSAppInstrumentation.activityResumeEndIns()
    }

    override fun onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(WebActivity::class.java.getName())
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override fun onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(WebActivity::class.java.getName())
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The clients are detached first so no callback reaches the finishing activity. Then a
        // blank page is loaded, history is cleared, and the view is destroyed.
        webViewUtil?.getWebView()?.apply {
            webViewClient = null
            webChromeClient = null
            loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            clearHistory()
            destroy()

            // This sets the activity's field, so later safe calls on webViewUtil do nothing.
            webViewUtil = null
        }
    }

    /**
     * Back steps through the WebView's history first. Only when there is no earlier page does the
     * default handling run.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this::class.java.name)
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webViewUtil?.getWebView()?.apply {
                if (canGoBack()) {
                    goBack()
                    return true
                }
            }
            return super.onKeyDown(keyCode, event)
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun getLayoutID(): Int = R.layout.activity_web
}
