/*
 * Hosts the app's bottom-tab home screen. It builds a list of tab maps (title, icons, colors,
 * fragment, badge URL) whose length and order depend on the ProjectGlobal position settings, adds
 * each tab's fragment to fl_content once and shows only the selected one. On start it requests
 * permissions, registers a local "Home" broadcast that can switch tabs, and starts HomePresenter
 * requests; each resume checks the version again. Presenter callbacks through HomeContract.View
 * form a chain: the update dialog or the presenter leads to noUpdateOperate, then the first-run
 * agreement dialogs, then a warning dialog guarded by a ProjectGlobal flag, then an OCR state
 * check. Leaving the screen takes two back presses within one second.
 */
package com.cynero.kskd.module.home

import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.PersistableBundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.jalrimex.comm.util.Common
import cn.jalrimex.comm.util.ImageUtil
import cn.jalrimex.comm.util.LUtil
import cn.jalrimex.comm.util.SpUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.tabs.TabLayout
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.base.BaseDialog
import com.cynero.kskd.config.ActivityParameter
import com.cynero.kskd.config.BiBean
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.extended.addFragment
import com.cynero.kskd.extended.hideFragment
import com.cynero.kskd.extended.showFragment
import com.cynero.kskd.module.AppDialog
import com.cynero.kskd.module.creditcard.CreditCardFragment
import com.cynero.kskd.module.home.loan.HomeNewFragment
import com.cynero.kskd.module.mine.MineFragment
import com.cynero.kskd.module.protocol.DocumentBean
import com.cynero.kskd.module.recommand.RecommendFragment
import com.cynero.kskd.net.loan.model.LoanMarketModel
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.util.DownloadStateManager
import com.cynero.kskd.util.Store
import com.cynero.kskd.widget.FloatView
import kotlinx.android.synthetic.main.activity_home.*

/**
 * 首页
 * 按返回键，退出程序
 */
@Route(path = "/home/home")
@NBSInstrumented
class HomeActivity : BaseAppCompatActivity<HomePresenter, HomeContract.View>(), HomeContract.View {

    @JvmField
    var _nbs_trace: NBSTraceUnit? = null

    /**
     * 第一次进入默认选中的Tab
     */
    private var defaultPosition = 0

    //退出程序的时间计时器
    private var exitTime: Long = 0
    // Holds the toast dialog shown on the first back press; its dismiss listener decides whether
    // the app exits.
    private var exitDialog: Dialog? = null

    // Assigned in initBroadcast; onDestroy checks isInitialized so it does not throw when
    // initBroadcast never ran.
    private lateinit var homeReceiver: BroadcastReceiver

    // Both stay null until getProtocolSuccessful runs. The agreement dialogs' protocol links read
    // them at click time, not when the dialog is built.
    private var privacyProtocol: DocumentBean.DocumentUrl? = null
    private var registerProtocol: DocumentBean.DocumentUrl? = null

    // Keys of each tab map made by initTabData and read back with casts in updateTabView and
    // getTabViewByPosition. The cast types (String, Int, Boolean, Fragment) must match what
    // initTabData stores under each key.
    private val tabTitleKey = "title"

    private val tabUnselectedIconKey = "unselectedIcon"
    private val tabSelectedIconKey = "selectedIcon"

    private val tabUnselectedTextColorKey = "unselectedTextColor"
    private val tabSelectedTextColorKey = "selectedTextColor"

    private val tabFragmentKey = "fragment"

    private val tabHideTextKey = "hideText"

    private val tabSubscriptUrlKey = "subscriptUrl"
    // Set by initTabView or, after recreation, by initTabViewBySave, which reuses instances the
    // FragmentManager restored. These are the same objects stored under tabFragmentKey.
    var homeNewFragment: Fragment? = null
    var mineFragment: Fragment? = null
    var recommendFragment: Fragment? = null
    var creditCardFragment: Fragment? = null

    /**
     * 底部 tab 相关数据
     */
    private val dataTabView = ArrayList<Map<String, Any>>()

    // Packs one tab's settings into a map. The color strings become ARGB ints here through
    // Color.parseColor, which throws IllegalArgumentException on a malformed string, so a bad
    // color fails while the tab list is built. An empty subscriptUrl means the tab has no badge.
    private fun initTabData(
        title: String,
        unselectedIcon: Int,
        selectedIcon: Int,
        fragment: Fragment,
        unselectedTextColor: String = "#ff9092a5",
        selectedTextColor: String = "#ff4a6aff",
        hideText: Boolean = false,
        subscriptUrl: String = ""
    ): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map[tabTitleKey] = title
        map[tabUnselectedIconKey] = unselectedIcon
        map[tabSelectedIconKey] = selectedIcon
        map[tabUnselectedTextColorKey] = Color.parseColor(unselectedTextColor)
        map[tabSelectedTextColorKey] = Color.parseColor(selectedTextColor)
        map[tabFragmentKey] = fragment
        map[tabHideTextKey] = hideText
        map[tabSubscriptUrlKey] = subscriptUrl
        return map
    }

    // Both are initialized at construction from defaultPosition's initial value, 0.
    // preSelectPosition is the tab that lost selection most recently and is read by
    // loanMarketController.
    private var preSelectPosition = defaultPosition
    private var curSelectPosition = defaultPosition

    // Restyles every tab for the given selection and toggles fragment visibility in the same pass.
    // The selected tab gets its selected color, 11sp text and selected icon, and its fragment is
    // shown; every other tab gets 10sp text and the unselected look, and its fragment is hidden.
    // For example, with three tabs and tab 2 selected, fragments 0 and 1 are hidden and fragment 2
    // is shown.
    private fun updateTabView(tab: TabLayout.Tab) {
        for (i in 0 until bottom_layout.tabCount) {
            // The non-null assertion holds because i stays below tabCount.
            val tabAt = bottom_layout.getTabAt(i)!!
            val customView = tabAt.customView
            if (i == tab.position) {
                customView?.findViewById<TextView>(R.id.tab_text_tv)?.setTextColor(dataTabView[i][tabSelectedTextColorKey] as Int)
                customView?.findViewById<TextView>(R.id.tab_text_tv)?.textSize = 11f
                // Icon size depends on whether the label is visible. With text it is 25×23 dp when
                // selected and 23×21 dp when not; a tab with hidden text keeps a 48×32 dp icon in
                // both states. The params are reassigned below so the new size is applied.
                val param = customView?.findViewById<ImageView>(R.id.tab_icon_iv)?.layoutParams
                if (customView?.findViewById<TextView>(R.id.tab_text_tv)?.visibility == View.VISIBLE) {
                    param?.width = Common.dip2px(mActivity, 25f)
                    param?.height = Common.dip2px(mActivity, 23f)
                } else {
                    param?.width = Common.dip2px(mActivity, 48f)
                    param?.height = Common.dip2px(mActivity, 32f)
                }
                customView?.findViewById<ImageView>(R.id.tab_icon_iv)?.layoutParams = param
                customView?.findViewById<ImageView>(R.id.tab_icon_iv)
                    ?.setImageResource(dataTabView[i][tabSelectedIconKey] as Int)
                val  fragment =dataTabView[i][tabFragmentKey]as Fragment
                showFragment(this,  fragment)
            } else {
                customView?.findViewById<TextView>(R.id.tab_text_tv)?.setTextColor(dataTabView[i][tabUnselectedTextColorKey] as Int)
                customView?.findViewById<TextView>(R.id.tab_text_tv)?.textSize = 10f
                val param = customView?.findViewById<ImageView>(R.id.tab_icon_iv)?.layoutParams
                if (customView?.findViewById<TextView>(R.id.tab_text_tv)?.visibility == View.VISIBLE) {
                    param?.width = Common.dip2px(mActivity, 23f)
                    param?.height = Common.dip2px(mActivity, 21f)
                } else {
                    param?.width = Common.dip2px(mActivity, 48f)
                    param?.height = Common.dip2px(mActivity, 32f)
                }
                customView?.findViewById<ImageView>(R.id.tab_icon_iv)?.layoutParams = param
                customView?.findViewById<ImageView>(R.id.tab_icon_iv)
                    ?.setImageResource(dataTabView[i][tabUnselectedIconKey] as Int)

                val  fragment =dataTabView[i][tabFragmentKey]as Fragment
                hideFragment(this,  fragment)
            }
        }
    }

    // Builds one tab's custom view. inflate with a non-null root attaches tab_view to a fresh
    // FrameLayout and returns that FrameLayout, so the lookups below search inside the wrapper.
    private fun getTabViewByPosition(context: Context, position: Int): View {
        val tabView = LayoutInflater.from(context).inflate(R.layout.tab_view, FrameLayout(context))
        val hideText = dataTabView[position][tabHideTextKey] as Boolean
        val subscriptUrl = dataTabView[position][tabSubscriptUrlKey] as String
        // A hideText tab gets a GONE label, and updateTabView reads that visibility to pick the
        // 48×32 dp icon size.
        if (hideText) {
            tabView.findViewById<TextView>(R.id.tab_text_tv).visibility = View.GONE
        } else {
            tabView.findViewById<TextView>(R.id.tab_text_tv).visibility = View.VISIBLE
        }
        // The badge appears only at position 1, and only when the recommend tab is configured
        // there; a badge URL at any other position is ignored. For example, the layout
        // home/recommend/mine with a non-empty URL shows the badge on tab 1.
        if (subscriptUrl.isNotEmpty() && ProjectGlobal.recommendPosition == 1 && position == 1) {
            tabView.findViewById<ImageView>(R.id.tab_icon_subscript_iv).visibility = View.VISIBLE
            Glide.with(this)
                .load(subscriptUrl)
                .apply(RequestOptions())
                .into(tabView.findViewById<ImageView>(R.id.tab_icon_subscript_iv))
        } else {
            tabView.findViewById<ImageView>(R.id.tab_icon_subscript_iv).visibility = View.GONE
        }

        tabView.findViewById<TextView>(R.id.tab_text_tv).text = dataTabView[position][tabTitleKey] as String
        val imageView = tabView.findViewById<ImageView>(R.id.tab_icon_iv)
        // New tabs start with the unselected icon; updateTabView applies the selected look to the
        // default tab after all tabs are added.
        imageView.setImageResource(dataTabView[position][tabUnselectedIconKey] as Int)
        return tabView
    }

    private var isUserAgreeDialogShowing = false
    private var mUpdateDialog: Dialog? = null

    // Shows the version update dialog unless one from an earlier call is still visible, in which
    // case the new request is dropped. The first callback passes the URL from the dialog to
    // downloadApk; the trailing callback continues with noUpdateOperate.
    override fun showUpdateDialog(
        isForceUpdate: Boolean,
        version: String?,
        content: String?,
        downloadUrl: String?
    ) {
        if (mUpdateDialog != null) {
            if (mUpdateDialog!!.isShowing) {
                return
            }
        }
        mUpdateDialog = AppDialog.getInstance()
            .showUpdateDialog(mActivity!!, isForceUpdate, version, content,
                downloadUrl, { downloadApk(mActivity!!, it) }) {
                noUpdateOperate()
            }
    }


    // An empty "user_agree_dialog" preference means the user has not agreed yet. In that case the
    // protocol names and URLs are requested and the first agreement dialog is shown; otherwise
    // afterUserAgree runs at once. isUserAgreeDialogShowing keeps repeated calls from opening the
    // flow again.
    override fun noUpdateOperate() {
        if (SpUtils.open(this).getSpData("user_agree_dialog", "").isEmpty()) {
            mPresenter?.getLoginRegisterProtocol()
            //这里等用户点击同意或者不同意后，才会再次弹，所以此处不用判空
            if (!isUserAgreeDialogShowing) {
                userAgreeFirstShow()
                isUserAgreeDialogShowing = true
            }
        } else {
            afterUserAgree()
        }
    }

    // Created on first need and kept, so the same instance can be shown again after a protocol
    // page or from the second dialog.
    private var mUserAgreeFirstShowDialog: Dialog? = null

    // Creates the first agreement dialog once and shows the same instance later. The first
    // callback shows the second-chance dialog and hides this one. The second dismisses both
    // dialogs and records agreement through afterUserAgree. The third and fourth open the register
    // and privacy pages with request code 111 and hide this dialog, which onActivityResult shows
    // again on return.
    private fun userAgreeFirstShow() {
        if (mUserAgreeFirstShowDialog == null) {
            mUserAgreeFirstShowDialog = AppDialog.getInstance()
                .showUserAgreeDialog(this, {
                    userAgreeShowAgain()
                    mUserAgreeFirstShowDialog?.hide()
                }, {
                    mUserAgreeFirstShowDialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                        }
                    }
                    mUserAgreeShowAgainDialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                        }
                    }
                    afterUserAgree()
                }, {
                    // If the protocol request has not returned yet, registerProtocol is null and
                    // toString() passes the text "null" as both title and URL.
                    goToProtocol(
                        registerProtocol?.name.toString(),
                        registerProtocol?.url.toString(),
                        111
                    )
                    mUserAgreeFirstShowDialog?.hide()
                }, {
                    goToProtocol(
                        privacyProtocol?.name.toString(),
                        privacyProtocol?.url.toString(),
                        111
                    )
                    mUserAgreeFirstShowDialog?.hide()
                })

        } else {
            mUserAgreeFirstShowDialog!!.show()
        }
    }

    private var mUserAgreeShowAgainDialog: Dialog? = null

    // Second-chance dialog, also created once and shown again later. Its first callback clears the
    // showing flag, dismisses both dialogs and finishes the activity. The second returns to the
    // first dialog. The protocol links use request code 222, so onActivityResult reopens this
    // dialog rather than the first.
    private fun userAgreeShowAgain() {
        if (mUserAgreeShowAgainDialog == null) {
            mUserAgreeShowAgainDialog = AppDialog.getInstance()
                .showUserAgreeAgainDialog(this, {
                    isUserAgreeDialogShowing = false
                    mUserAgreeFirstShowDialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                        }
                    }
                    mUserAgreeShowAgainDialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                        }
                    }
                    finish()
                }, {
                    userAgreeFirstShow()
                    mUserAgreeShowAgainDialog?.hide()
                }, {
                    goToProtocol(
                        registerProtocol?.name.toString(),
                        registerProtocol?.url.toString(),
                        222
                    )
                    mUserAgreeShowAgainDialog?.hide()
                }, {
                    goToProtocol(
                        privacyProtocol?.name.toString(),
                        privacyProtocol?.url.toString(),
                        222
                    )
                    mUserAgreeShowAgainDialog?.hide()
                })

        } else {
            mUserAgreeShowAgainDialog!!.show()
        }
    }

    // Opens the web view route for a protocol page. It is started for a result, so returning from
    // it reaches onActivityResult with the given request code.
    private fun goToProtocol(title: String, url: String, requestCode: Int) {
        ARouter.getInstance()
            .build("/webview/normal")
            .withString("title", title)
            .withString(
                "type",
                ActivityParameter.VALUE_WEBVIEW_TYPE_URL
            )
            .withString(
                "content",
                url
            )
            .navigation(this, requestCode)
    }

    // Codes 111 and 222 match the ones the first and second agreement dialogs gave goToProtocol,
    // so the dialog hidden before navigation reappears. Other codes are only logged.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LUtil.d("Home onActivityResult $requestCode")
        if (requestCode == 111) {
            mUserAgreeFirstShowDialog?.show()
        } else if (requestCode == 222) {
            mUserAgreeShowAgainDialog?.show()
        }
    }

    // Stores a non-empty value under "user_agree_dialog" so later noUpdateOperate calls skip the
    // agreement dialogs. The home warning dialog is then requested once, because
    // ProjectGlobal.homeWarningDialogIsShow stays true after the first request.
    private fun afterUserAgree() {
        SpUtils.open(this).putSpData("user_agree_dialog", "device_record")
        if (!ProjectGlobal.homeWarningDialogIsShow) {
            mPresenter?.getHomeWarningDialog()
            ProjectGlobal.homeWarningDialogIsShow = true
        }
    }

    // The float view is visible only when isShow is true and an image URL exists; with a null URL
    // it stays hidden and no click listener is set. The bitmap comes from ImageUtil's cache when
    // present. Otherwise Glide downloads it, and the result is cached for the next call before it
    // is shown.
    override fun showFloatView(isShow: Boolean, imgUrl: String?, jumpTitle: String?, jumpUrl: String?) {
        float_view.visibility = if (isShow && imgUrl != null) View.VISIBLE else View.GONE
        if (imgUrl == null) {
            return
        }
        val bitmap = ImageUtil.readCacheImage(mActivity!!, imgUrl)
        if (bitmap == null) {
            Glide.with(this)
                .asBitmap()
                .load(imgUrl)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        ImageUtil.saveCacheImage(mActivity!!, imgUrl, resource)
                        float_view.setBitmap(resource)
                    }
                })
        } else {
            float_view.setBitmap(bitmap)
        }
        float_view.setFloatViewClickListener(HomeFloatViewClickListener(this, jumpTitle, jumpUrl))
    }

    // When isShow is false the OCR check runs at once. When true, the image is preloaded into
    // Glide's disk cache with the RESOURCE strategy before the dialog opens, and the OCR check
    // waits for the dialog's second callback. The first callback records an event and opens
    // jumpUrl in the web view.
    override fun showHomeWarnDialog(
        isShow: Boolean,
        isShowDetail: Boolean,
        jumpTitle: String?,
        jumpUrl: String?,
        imgUrl: String?
    ) {
        if (isShow) {
            Glide.with(this).load(imgUrl).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).preload()
            AppDialog.getInstance().showHomeWarnDialog(this, isShowDetail, jumpTitle, jumpUrl, imgUrl, {
                BuriedPointUtil.record(mActivity!!, BuriedPointConfig.TABLE["1026#200"])
                ARouter.getInstance().build("/webview/normal")
                    .withString("title", jumpTitle)
                    .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                    .withString("content", jumpUrl)
                    .navigation()
            }, {
                mPresenter?.checkUserOcrState()
            })
        } else {
            mPresenter?.checkUserOcrState() //判断是否是ocr失效
        }
    }

    // When DownloadStateManager reports that downloading is not allowed, its settings prompt is
    // shown and nothing is opened. Otherwise the URL goes to whatever app handles ACTION_VIEW, in
    // a new task. Any exception from parsing the URL or starting the activity, such as no app
    // being able to open it, is logged and dropped.
    private fun downloadApk(context: Context, downUrl: String?) {
        if (!DownloadStateManager.canDownloadState(context)) {
            DownloadStateManager.showDownloadSetting(context)
            return
        }
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(downUrl)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            LUtil.e("AppUpgradeManager error ${e.message}")
        }
    }

    // Each product click records an event whose id is the product id plus 6000 (product 15 gives
    // 6015). It then calls the presenter's joinLogin with that product's id and name.
    override fun showLoanMarketDialog(list: List<LoanMarketModel>) {
        AppDialog.getInstance().showRecommendProductDialog(this, list, {
            BuriedPointUtil.record(this, BiBean(it.id + 6000, BuriedPointConfig.CODE_STATUS_SUCCESS, "DC推荐弹窗"))
            mPresenter?.joinLogin(it.id.toString(), it.productName)
        })
    }

    // The prompt is kept in ProjectGlobal rather than in this activity, so one already showing
    // from that shared field blocks another.
    override fun showOcrOverDueDialog() {
        LUtil.d("HomeActivity>>showOcrOverDueDialog")
        if (ProjectGlobal.ocrOverDueDialog != null) {
            if (ProjectGlobal.ocrOverDueDialog!!.isShowing) {
                return
            }
        }
        ProjectGlobal.ocrOverDueDialog = AppDialog.getInstance().showUserOcrPrompt(this, HomeOcrOverDueAction)
    }

    // The first entry is taken as the register protocol and the second as the privacy protocol. An
    // empty list leaves both unchanged, and a one-item list sets only the register one.
    override fun getProtocolSuccessful(list: ArrayList<DocumentBean.DocumentUrl>) {
        if (list.isNotEmpty()) {
            registerProtocol = list[0]
        }
        if (list.size > 1) {
            privacyProtocol = list[1]
        }
    }

    override fun initPresenter(): HomePresenter {
        return HomePresenter(this, this)
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_home
    }

    // Requests the listed permissions through the base class with HomePermissionCallback and
    // registers the tab-switch receiver. It then builds fresh tabs, or rebuilds around restored
    // fragments when a saved state exists, before starting the presenter's float-view, advertising
    // and hint requests.
    override fun initView() {
        LUtil.d("HomeActivity >> initView")
        //检查权限是否缺少
        val needPermissions = arrayOf(
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        requestPermission(HomePermissionCallback(), *needPermissions)
        initBroadcast()
        if (savedInstanceState == null) {
            initTabView()
        } else {
            initTabViewBySave()
        }
        mPresenter?.getFloatView()
        mPresenter?.advertiseActivePush()
        mPresenter?.advertiseApiActive()
        mPresenter?.getHintMessage()
    }

    // Creates all four fragments, then fills dataTabView in display order. minePosition 1 gives
    // home/mine; recommend 1 with mine 2 gives home/recommend/mine; card 1 with mine 2 gives
    // home/card/mine; recommend 1, card 2 and mine 3 gives all four. Any other combination leaves
    // only the home tab. The recommend tab carries appTabSubscriptUrl as its badge when that is
    // non-empty.
    private fun initTabView() {
        homeNewFragment = HomeNewFragment()
        mineFragment = MineFragment()
        recommendFragment = RecommendFragment()
        creditCardFragment = CreditCardFragment()

        dataTabView.add(
            initTabData(
                "首页",
                R.mipmap.ic_home_normal,
                R.mipmap.ic_home_checked,
                homeNewFragment!!
            )
        )

        if (ProjectGlobal.minePosition == 1) {
            dataTabView.add(
                initTabData(
                    "我的",
                    R.mipmap.ic_mine_normal,
                    R.mipmap.ic_mine_checked,
                    mineFragment!!
                )
            )
        } else {
            //一级导航栏
            if (ProjectGlobal.recommendPosition == 1 && ProjectGlobal.minePosition == 2) {
                //0 首页，1 推荐，2 我的

                    if (!ProjectGlobal.appTabSubscriptUrl.isNullOrEmpty()) {
                        dataTabView.add(
                            initTabData(
                                "推荐",
                                R.mipmap.ic_recommend_normal,
                                R.mipmap.ic_recommend_checked,
                                recommendFragment!!,
                                subscriptUrl = ProjectGlobal.appTabSubscriptUrl!!
                            )
                        )
                    } else {
                        dataTabView.add(
                            initTabData(
                                "推荐",
                                R.mipmap.ic_recommend_normal,
                                R.mipmap.ic_recommend_checked,
                                recommendFragment!!
                            )
                        )
                    }
                dataTabView.add(
                    initTabData(
                        "我的",
                        R.mipmap.ic_mine_normal,
                        R.mipmap.ic_mine_checked,
                        mineFragment!!
                    )
                )
            } else if (ProjectGlobal.creditCardPosition == 1 && ProjectGlobal.minePosition == 2) {
                //0 首页，1 信用卡，2 我的
                dataTabView.add(
                    initTabData(
                        "信用卡",
                        R.mipmap.ic_card_normal,
                        R.mipmap.ic_card_checked,
                        creditCardFragment!!
                    )
                )
                dataTabView.add(
                    initTabData(
                        "我的",
                        R.mipmap.ic_mine_normal,
                        R.mipmap.ic_mine_checked,
                        mineFragment!!
                    )
                )
            } else if (ProjectGlobal.recommendPosition == 1 && ProjectGlobal.creditCardPosition == 2 && ProjectGlobal.minePosition == 3) {
                    //0 首页，1 推荐，2 信用卡，3 我的
                    if (!ProjectGlobal.appTabSubscriptUrl.isNullOrEmpty()) {
                        //推荐有角标
                        dataTabView.add(
                            initTabData(
                                "推荐",
                                R.mipmap.ic_recommend_normal,
                                R.mipmap.ic_recommend_checked,
                                recommendFragment!!,
                                subscriptUrl = ProjectGlobal.appTabSubscriptUrl!!
                            )
                        )
                    } else {
                        //推荐无角标
                        dataTabView.add(
                            initTabData(
                                "推荐",
                                R.mipmap.ic_recommend_normal,
                                R.mipmap.ic_recommend_checked,
                                recommendFragment!!
                            )
                        )
                    }
                dataTabView.add(
                    initTabData(
                        "信用卡",
                        R.mipmap.ic_card_normal,
                        R.mipmap.ic_card_checked,
                        creditCardFragment!!
                    )
                )
                dataTabView.add(
                    initTabData(
                        "我的",
                        R.mipmap.ic_mine_normal,
                        R.mipmap.ic_mine_checked,
                        mineFragment!!
                    )
                )
            }
        }

        // Each fragment is added to fl_content once, skipping any already attached. All of them
        // stay added and updateTabView only shows or hides them, so switching tabs keeps each
        // fragment's state.
        for (i in 0 until dataTabView.size) {
            val tab = bottom_layout.newTab().setCustomView(getTabViewByPosition(this, i))
            bottom_layout.addTab(tab)
            val fragment= dataTabView[i][tabFragmentKey]as Fragment
            LUtil.i("dataTabView fragment >> $fragment , isAdd ${fragment.isAdded}")
            if (!fragment.isAdded) {
                addFragment(this,fragment,R.id.fl_content)
            }
        }
        // The first addTab selects tab 0 on its own before the listener exists, so no select
        // callback fires during setup. This call applies the selected look and fragment visibility
        // for defaultPosition by hand.
        val tabAt = bottom_layout.getTabAt(defaultPosition)!!
        updateTabView(tabAt)

        // Each selection styles and shows the new tab, may request the recommendation popup and
        // records an event through BuriedPointUtil. Reselecting a tab does nothing.
        bottom_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                curSelectPosition = tab.position
                updateTabView(tab)
                loanMarketController()
                tabBuriedPoint(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                preSelectPosition = tab.position
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    // Records an event keyed by the tab's position, choosing the key from the layout settings
    // because the same position can hold different tabs. With home/recommend/card/mine, position 1
    // records the recommend key, 2 the card key and 3 the mine key; with home/card/mine, position
    // 1 records the card key and 2 the mine key. Position 0 records nothing.
    private fun tabBuriedPoint(tab: TabLayout.Tab) {
        when (tab.position) {
            1 -> {
                if (ProjectGlobal.recommendPosition == 1) {
                    BuriedPointUtil.record(mActivity!!, BuriedPointConfig.TABLE["1077#200"])
                } else if (ProjectGlobal.creditCardPosition == 1) {
                    BuriedPointUtil.record(mActivity!!, BuriedPointConfig.TABLE["1024#200"])
                } else if (ProjectGlobal.minePosition == 1) {
                    BuriedPointUtil.record(mActivity!!, BuriedPointConfig.TABLE["1080#200"])
                }
            }
            2 -> {
                if (ProjectGlobal.creditCardPosition == 2) {
                    BuriedPointUtil.record(mActivity!!, BuriedPointConfig.TABLE["1024#200"])
                } else if (ProjectGlobal.minePosition == 2) {
                    BuriedPointUtil.record(mActivity!!, BuriedPointConfig.TABLE["1080#200"])
                }
            }
            3 -> {
                BuriedPointUtil.record(mActivity!!, BuriedPointConfig.TABLE["1080#200"])
            }
            else -> {
            }
        }
    }

    // TabLayout reports the unselect before the select, so preSelectPosition is the tab just left.
    // Leaving tab 1 while it is the recommend tab requests the popup; for example, switching from
    // tab 1 to tab 0 sets preSelectPosition to 1 and the request is made.
    private fun loanMarketController() {
        if (preSelectPosition == 1 && ProjectGlobal.recommendPosition == 1) {
            mPresenter?.getRecommendPopUpWindow()
        }
    }

    // Rebuild path after recreation. It picks up fragments the FragmentManager already restored by
    // type, creates only the missing ones, then builds the same layouts as initTabView.
    // defaultPosition comes from the saved state and falls back to 0 when the state or key is
    // absent.
    private fun initTabViewBySave() {
        LUtil.d("HomeActivity >> onRestoreInstanceState $savedInstanceState")
        LUtil.d("HomeActivity fm>>${supportFragmentManager.fragments}")
        defaultPosition = savedInstanceState?.getInt("defaultPosition") ?: 0

        for (fragment in supportFragmentManager.fragments) {
            if (fragment is HomeNewFragment) {
                homeNewFragment = fragment
            }
            if (fragment is MineFragment) {
                mineFragment = fragment
            }
            if (fragment is RecommendFragment) {
                recommendFragment = fragment
            }
            if (fragment is CreditCardFragment) {
                creditCardFragment = fragment
            }
        }
        if (homeNewFragment == null) {
            homeNewFragment = HomeNewFragment()
        }
        if (mineFragment == null) {
            mineFragment = MineFragment()
        }
        if (recommendFragment == null) {
            recommendFragment = RecommendFragment()
        }
        if (creditCardFragment == null) {
            creditCardFragment = CreditCardFragment()
        }

        dataTabView.add(
            initTabData(
                "首页",
                R.mipmap.ic_home_normal,
                R.mipmap.ic_home_checked,
                homeNewFragment!!
            )
        )

        if (ProjectGlobal.minePosition == 1) {
            dataTabView.add(
                initTabData(
                    "我的",
                    R.mipmap.ic_mine_normal,
                    R.mipmap.ic_mine_checked,
                    mineFragment!!
                )
            )
        } else {
            //一级导航栏
            if (ProjectGlobal.recommendPosition == 1 && ProjectGlobal.minePosition == 2) {
                //0 首页，1 推荐，2 我的

                    if (!ProjectGlobal.appTabSubscriptUrl.isNullOrEmpty()) {
                        dataTabView.add(
                            initTabData(
                                "推荐",
                                R.mipmap.ic_recommend_normal,
                                R.mipmap.ic_recommend_checked,
                                recommendFragment!!,
                                subscriptUrl = ProjectGlobal.appTabSubscriptUrl!!
                            )
                        )
                    } else {
                        dataTabView.add(
                            initTabData(
                                "推荐",
                                R.mipmap.ic_recommend_normal,
                                R.mipmap.ic_recommend_checked,
                                recommendFragment!!
                            )
                        )
                    }
                dataTabView.add(
                    initTabData(
                        "我的",
                        R.mipmap.ic_mine_normal,
                        R.mipmap.ic_mine_checked,
                        mineFragment!!
                    )
                )
            } else if (ProjectGlobal.creditCardPosition == 1 && ProjectGlobal.minePosition == 2) {
                //0 首页，1 信用卡，2 我的
                dataTabView.add(
                    initTabData(
                        "信用卡",
                        R.mipmap.ic_card_normal,
                        R.mipmap.ic_card_checked,
                        creditCardFragment!!
                    )
                )
                dataTabView.add(
                    initTabData(
                        "我的",
                        R.mipmap.ic_mine_normal,
                        R.mipmap.ic_mine_checked,
                        mineFragment!!
                    )
                )
            } else if (ProjectGlobal.recommendPosition == 1 && ProjectGlobal.creditCardPosition == 2 && ProjectGlobal.minePosition == 3) {
                    //0 首页，1 推荐，2 信用卡，3 我的
                    if (!ProjectGlobal.appTabSubscriptUrl.isNullOrEmpty()) {
                        //推荐有角标
                        dataTabView.add(
                            initTabData(
                                "推荐",
                                R.mipmap.ic_recommend_normal,
                                R.mipmap.ic_recommend_checked,
                                recommendFragment!!,
                                subscriptUrl = ProjectGlobal.appTabSubscriptUrl!!
                            )
                        )
                    } else {
                        //推荐无角标
                        dataTabView.add(
                            initTabData(
                                "推荐",
                                R.mipmap.ic_recommend_normal,
                                R.mipmap.ic_recommend_checked,
                                recommendFragment!!
                            )
                        )
                    }
                dataTabView.add(
                    initTabData(
                        "信用卡",
                        R.mipmap.ic_card_normal,
                        R.mipmap.ic_card_checked,
                        creditCardFragment!!
                    )
                )
                dataTabView.add(
                    initTabData(
                        "我的",
                        R.mipmap.ic_mine_normal,
                        R.mipmap.ic_mine_checked,
                        mineFragment!!
                    )
                )
            }
        }

        // Restored fragments report isAdded as true, so only newly created ones are added here and
        // none is attached twice.
        for (i in 0 until dataTabView.size) {
            val tab = bottom_layout.newTab().setCustomView(getTabViewByPosition(this, i))
            bottom_layout.addTab(tab)
            val fragment= dataTabView[i][tabFragmentKey]as Fragment
            LUtil.i("save dataTabView fragment >> $fragment , isAdd ${fragment.isAdded}")
            if (!fragment.isAdded) {
                addFragment(this, fragment,R.id.fl_content)
            }
        }
        val tabAt = bottom_layout.getTabAt(defaultPosition)!!
        updateTabView(tabAt)

        bottom_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                curSelectPosition = tab.position
                updateTabView(tab)
                loanMarketController()
                tabBuriedPoint(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                preSelectPosition = tab.position
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    // The first press records the time and shows a toast dialog, whose dismiss listener exits only
    // if the dismissal comes within 1000 ms of that press. A second press within 1000 ms exits
    // directly. For example, presses at 0 ms and 600 ms exit on the second, while presses at 0 and
    // 1500 ms just show the toast again. Exceptions in this path are swallowed.
    override fun onBackPressed() {
        if (System.currentTimeMillis() - exitTime > 1000) {
            exitTime = System.currentTimeMillis()
            try {
                if (mActivity == null) return
                exitDialog = BaseDialog.getInstance().showToastFail(mActivity!!, "再按一次退出程序")
                exitDialog!!.setOnDismissListener {
                    if (System.currentTimeMillis() - exitTime <= 1000) {
                        super.onBackPressed()
                    }
                }
            } catch (e: Exception) {
            }
        } else {
            super.onBackPressed()
        }
    }

    // Runs on every resume between the NBS begin and end hooks. After super, float_view.reverse()
    // is called and the update check runs; bank list and OCR info are fetched only when Store
    // reports a login.
    override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(javaClass.name)
        LUtil.d("HomeActivity >> onResume")
        super.onResume()
        float_view.reverse()
        mPresenter?.getUpdateVersion()
        if (Store.checkLogin()) {
            mPresenter?.getBankList()
            mPresenter?.getOcrInfo()
        }
        NBSAppInstrumentation.activityResumeEndIns()
    }

    // Lets other screens switch tabs through LocalBroadcastManager. An intent with action "Home"
    // and extra "select" set to "recommend" selects position 1, whatever tab the layout put there,
    // and "home" selects position 0. The normal listener then handles styling, fragment switching
    // and event recording; other values are ignored.
    private fun initBroadcast() {
        homeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                if (action == "Home" && intent.hasExtra("select")) {
                    val key = intent.getStringExtra("select")
                    when {
                        key == "recommend" -> {
                            val tab = bottom_layout.getTabAt(1)!!
                            tab.select()
                        }
                        key == "home" -> {
                            val tab = bottom_layout.getTabAt(0)!!
                            tab.select()
                        }
                    }
                }
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(homeReceiver, IntentFilter("Home"))
    }

    // Unregisters the local receiver only when the lateinit field was set, which avoids the
    // exception reading an uninitialized lateinit would raise.
    override fun onDestroy() {
        super.onDestroy()
        LUtil.d("HomeActivity >> onDestroy")
        if (::homeReceiver.isInitialized) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(homeReceiver)
        }
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: Configuration?) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)
        LUtil.d("HomeActivity >> onMultiWindowModeChanged $isInMultiWindowMode")
    }

    override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {
        super.onSaveInstanceState(outState, outPersistentState)

    }

    // NBS hooks wrap this and the lifecycle methods below: tracing starts before super.onCreate
    // and its end is marked after.
    override fun onCreate(bundle: Bundle?) {
        NBSTraceEngine.startTracing(javaClass.name)
        super.onCreate(bundle)
        NBSAppInstrumentation.activityCreateEndIns()
    }

    // Reports each key press to NBS before normal key handling, whose result is returned
    // unchanged.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode, javaClass.name)
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(javaClass.name)
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }

    // onStart and onStop tell the NBS state monitor that the activity started or stopped before
    // calling super.
    override fun onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(javaClass.name)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override fun onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(javaClass.name)
        super.onStop()
    }
}
