/*
 * Drives the pre-loan home screen: it shows a progress card chosen from the cached user's status
 * and certification step, a scrolling notice strip, two promo tiles and a bottom banner, all
 * filled by the presenter through the contract's View callbacks. Every apply button first calls
 * guideXC. The answer arrives in goToXC, which either shows a dialog offering another app or
 * continues the apply flow chosen by applyLoanFrom. Pull-to-refresh, resuming after a stop and
 * becoming unhidden all redraw the card. Stop and hide pause the strip and banner scrolling, and
 * isFromStopStatus links onStop to onResume.
 */
package com.cynero.kskd.module.home.loan

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View

import cn.jalrimex.comm.refresh.RefreshConfig
import cn.jalrimex.comm.util.LUtil

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppFragment
import com.cynero.kskd.base.BaseAppRefreshFragment
import com.cynero.kskd.config.ActivityParameter
import com.cynero.kskd.config.BiBean
import com.cynero.kskd.config.BroadcastConst
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.extended.getTextStr
import com.cynero.kskd.extended.setVisible
import com.cynero.kskd.jd.JDUtil
import com.cynero.kskd.module.AppDialog
import com.cynero.kskd.module.certification.CertificationUtil
import com.cynero.kskd.net.kskd.model.GuideMsg
import com.cynero.kskd.net.kskd.model.HeaderMessage
import com.cynero.kskd.net.kskd.model.HomeBasicInfoModel
import com.cynero.kskd.net.kskd.model.NewMsgModel
import com.cynero.kskd.net.kskd.model.Selected
import com.cynero.kskd.net.kskd.model.ShanYou
import com.cynero.kskd.net.kskd.model.Shop
import com.cynero.kskd.router.RouterPath
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.util.DownloadStateManager
import com.cynero.kskd.util.HintMessageUtil
import com.cynero.kskd.util.Store
import com.cynero.kskd.widget.MyLimitScrollAdapter
import com.cynero.kskd.widget.banner.BannerInfo

import kotlinx.android.synthetic.main.fragment_loan_before.*

class LoanBeforeFragment : BaseAppRefreshFragment<LoanBeforePresenter, LoanBeforeContract.View>(),
    LoanBeforeContract.View {

    //界面是否经历过onStop
    private var isFromStopStatus = false
    // Rebuilt in initFlashData each time the strip is shown, and kept so hasNoticeMessageRead can
    // ask the current adapter to redraw after a notice is marked read.
    private var myLimitScrollAdapter: MyLimitScrollAdapter? = null
    // The dialog last returned by showXCDialog; goToXC checks isShowing on it so repeated answers
    // or taps never stack a second dialog.
    private var xcDialog: Dialog? = null
    //申请借款的来源按钮：1,iv_loan 2,iv_card2_loan 3,iv_apply_loan
    private var applyLoanFrom: Int = 1

    override fun initPresenter(): LoanBeforePresenter {
        return LoanBeforePresenter(this, this)
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_loan_before
    }

    // Starts both data requests, draws the card from the cached user at once and asks the
    // presenter for the popup switch, then wires the title button, the three apply buttons and the
    // hot line.
    override fun initView() {
        initData()
        showCardStatus()
        mPresenter?.getPupDialogSwitch()
        //Title RightBtnClick
        title_view.setOnTitleRightListener {
            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1063#200"])
            // Navigation waits CODE_EVENT_DELAY after the event is recorded; logged-out users are
            // sent to login instead of the message centre.
            it.postDelayed({
                if (Store.checkLogin()) {
                    ARouter.getInstance().build("/message/message_center").navigation()
                } else {
                    RouterPath.toLoginActivity()
                }
            }, BuriedPointConfig.CODE_EVENT_DELAY)
        }
        iv_loan.clickWithTrigger {
            if (Store.checkLogin()) {
                mPresenter?.guideXC()
                // goToXC reads this value later to choose its branch: 1 runs the location check
                // before loanConfig, 2 follows the certification step, 3 goes to the loan market.
                this.applyLoanFrom = 1
            } else {
                RouterPath.toLoginActivity()
            }
        }
        iv_card2_loan.clickWithTrigger {
            if (Store.checkLogin()) {
                mPresenter?.guideXC()
                this.applyLoanFrom = 2
            } else {
                RouterPath.toLoginActivity()
            }
        }
        iv_apply_loan.clickWithTrigger {
            if (Store.checkLogin()) {
                mPresenter?.guideXC()
                this.applyLoanFrom = 3
            } else {
                RouterPath.toLoginActivity()
            }
        }
        // Hint content of type 16 replaces the hot-line label only when it is non-empty; otherwise
        // the layout text stays, and callPhone dials whatever this label shows.
        val content = HintMessageUtil.readContentByType(this.activity!!, 16)
        if (content.isNotEmpty()) {
            tv_hot_line.text = content
        }
        tv_hot_line.clickWithTrigger {
            // ACTION_CALL needs CALL_PHONE, so the call starts only on the granted path; a denial
            // and the rationale prompt both show the same toast.
            requestPermission(object : BaseAppFragment.PermissionCallBack {
                override fun hasPermission() {
                    callPhone()
                }

                override fun lossPermission() {
                    toastFail("电话未授权，请去设置授权")
                }

                override fun showPrompt() {
                    toastFail("电话未授权，请去设置授权")
                }
            }, Manifest.permission.CALL_PHONE)
        }
    }

    // With isGo true, shows the other-app dialog and never continues the apply flow. With false,
    // continues the flow chosen by the button stored in applyLoanFrom.
    override fun goToXC(isGo: Boolean, guideMsg: GuideMsg?) {
        if (isGo) {
            // Falls back to a fixed download address when guideMsg or its android_url is null or
            // empty; otherwise the server URL is used.
            val downUrl = if (guideMsg?.android_url.isNullOrEmpty()) "https://download.example/app_prod.apk" else guideMsg!!.android_url!!
            if (xcDialog?.isShowing == true) {
                return
            }
            xcDialog = AppDialog.getInstance().showXCDialog(this.activity!!, guideMsg, {
                BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1086#200"])
                try {
                    // A non-null launch intent opens the installed app. A null intent, or any
                    // exception while looking it up or starting it, falls through to downloadApk
                    // with downUrl.
                    val result = activity!!.packageManager.getLaunchIntentForPackage("com.longloan.xinchengfenqi")
                    if (result == null) {
                        downloadApk(activity!!, downUrl)
                    } else {
                        startActivity(result)
                    }
                } catch (e: Exception) {
                    downloadApk(activity!!, downUrl)
                }
            }, {
                // The dialog's second callback only records an event and takes no other action.
                BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1087#200"])
            })
        } else {
            // Any applyLoanFrom value outside 1..3 matches no branch and nothing happens.
            when (applyLoanFrom) {
                1 -> {
                    BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1054#200"])
                    // Both location permissions are requested together; only when granted does
                    // loanConfig run, otherwise a toast explains that location is needed.
                    requestPermission(object : BaseAppFragment.PermissionCallBack {
                        override fun hasPermission() {
                            mPresenter?.loanConfig()
                        }

                        override fun lossPermission() {
                            toastFail("申请借款需获取您的当前位置，请去设置授权")
                        }

                        override fun showPrompt() {
                            toastFail("申请借款需获取您的当前位置，请去设置授权")
                        }
                    }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                }
                2 -> {
                    BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1055#200"])
                    val user = Store.getUser()
                    // The certification step picks the next screen: 1 goes to id-card capture
                    // (passing is_ocr), 2 to face, 3 to 7 to the matching personal-info page, and
                    // 10 to the same location-gated loanConfig as button 1. A null user or any
                    // other step does nothing.
                    when (user?.step) {
                        1 -> CertificationUtil.switchControl(user.face_discern_source, "idCard", user.is_ocr)
                        2 -> CertificationUtil.switchControl(user.face_discern_source, "face")
                        3 -> ARouter.getInstance().build("/certification/certify_personal_info").withString("certifyPersonalInfo", "certifyStepBasicInfo").navigation()
                        4 -> ARouter.getInstance().build("/certification/certify_personal_info").withString("certifyPersonalInfo", "certifyStepDebitCard").navigation()
                        5 -> ARouter.getInstance().build("/certification/certify_personal_info").withString("certifyPersonalInfo", "certifyStepCreditCard").navigation()
                        6, 7 -> ARouter.getInstance().build("/certification/certify_personal_info").withString("certifyPersonalInfo", "certifyStepCreditCertification").navigation()
                        10 -> requestPermission(object : BaseAppFragment.PermissionCallBack {
                            override fun hasPermission() {
                                mPresenter?.loanConfig()
                            }

                            override fun lossPermission() {
                                toastFail("申请借款需获取您的当前位置，请去设置授权")
                            }

                            override fun showPrompt() {
                                toastFail("申请借款需获取您的当前位置，请去设置授权")
                            }
                        }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                }
                3 -> {
                    BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1056#200"])
                    // Passes the text of tv_loan_next, which showCardStatus fills with
                    // black_list_days when the step is 9.
                    mPresenter?.refuseToLoanMarket(tv_loan_next.getTextStr())
                }
            }
        }
    }

    // When DownloadStateManager reports that downloading is not possible, its settings prompt is
    // shown and nothing is opened. Otherwise the URL goes to an ACTION_VIEW intent;
    // FLAG_ACTIVITY_NEW_TASK lets a plain Context start it, and any failure is only logged.
    private fun downloadApk(context: Context, downUrl: String) {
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
            LUtil.e("AppUpgradeManager error " + e.message)
        }
    }

    // Pull-to-refresh only: load-more is switched off, which matches the empty doLoadMore, and
    // content is disabled while a refresh runs.
    override fun initRefreshConfig(): RefreshConfig? {
        val config = RefreshConfig()
        config.loadMoreEnable = false
        config.autoLoadMoreEnable = false
        config.refreshEnable = true
        config.scrollContentWhenLoaded = true
        config.disableContentWhenRefresh = true
        return config
    }

    override fun doRefresh() {
        initData()
        if (Store.checkLogin()) {
            // The card is redrawn 200 ms after the user-info broadcast from whatever Store holds
            // then; no completion signal from the broadcast is awaited.
            BroadcastConst.refreshUserInfo(this.activity!!)
            Handler().postDelayed({
                showCardStatus()
            }, 200)
        } else {
            showCardInit()
        }
    }

    // Both requests answer asynchronously through showFlashInfo and showHomeBasicInfoList.
    private fun initData() {
        mPresenter?.getFlashInfo()
        mPresenter?.getHomeBasicInfoList()
    }

    // A null model hides the strip and leaves the previous adapter in place.
    override fun showFlashInfo(newMsgModel: NewMsgModel?) {
        if (newMsgModel == null) {
            ll_broadcastHint.setVisible(false)
        } else {
            this.initFlashData(newMsgModel)
        }
    }

    // Builds the strip list from two sources, each used only when its status is "on", and shows
    // the strip only when the list has a source.
    private fun initFlashData(hintBean: NewMsgModel) {
        val flashData = ArrayList<HeaderMessage>()
        val hintContent = hintBean.headerMessage
        val hotNews = hintBean.newsMessage
        // With both on, every news item is followed by the header, e.g. news [a, b] gives [a,
        // header, b, header]. Header only gives [header], news only gives [a, b], and neither
        // hides the strip.
        if ("on" == hotNews?.status && "on" == hintContent?.status) {
            hotNews.content!!.forEach {
                val messageBean = HeaderMessage()
                messageBean.desc = it
                // Type 1 marks news items; the header keeps its own type, and the click handler
                // below reacts only to type 0.
                messageBean.type = 1
                flashData.add(messageBean)
                flashData.add(hintContent)
            }
            ll_broadcastHint.setVisible(true)
        } else if ("on" != hotNews?.status && "on" == hintContent?.status) {
            flashData.add(hintContent)
            ll_broadcastHint.setVisible(true)
        } else if ("on" == hotNews?.status && "on" != hintContent?.status) {
            hotNews.content!!.forEach {
                val messageBean = HeaderMessage()
                messageBean.desc = it
                messageBean.type = 1
                flashData.add(messageBean)
            }
            ll_broadcastHint.setVisible(true)
        } else {
            ll_broadcastHint.setVisible(false)
        }
        // Visibility here reflects the branch just taken, so a fresh adapter is built and
        // scrolling restarts only when something is shown.
        if (ll_broadcastHint.visibility == View.VISIBLE) {
            myLimitScrollAdapter = MyLimitScrollAdapter(this.activity!!)
            myLimitScrollAdapter?.setData(flashData)
            limitScroll.setDataAdapter(myLimitScrollAdapter)
            limitScroll.startScroll()
            limitScroll.setOnItemClickListener { item ->
                if (item is HeaderMessage) {
                    if (item.type == 0) {
                        if (Store.checkLogin()) {
                            // A type-0 item can only be the header, which is added only when
                            // hintContent is on and so not null; the presenter's reply comes back
                            // through hasNoticeMessageRead.
                            mPresenter?.setNoticeMessageRead(hintContent!!)
                        } else {
                            RouterPath.toLoginActivity()
                        }
                    }
                }
            }
        }
    }

    override fun hasNoticeMessageRead() {
        myLimitScrollAdapter?.notifityDataChange()
    }

    override fun showHomeBasicInfoList(homeBasicInfoModel: HomeBasicInfoModel?) {
        // finishRefresh runs before the null check so the spinner stops even when no model
        // arrives.
        refresh.finishRefresh(300)
        if (homeBasicInfoModel != null) {
            this.initPopularAttention(homeBasicInfoModel.shan_you, homeBasicInfoModel.shop)
            this.initSelectedEvents(homeBasicInfoModel.selected)
        }
    }

    /**
     * 热门关注(分类，邀请有好礼)
     */
    private fun initPopularAttention(shanYouList: List<ShanYou>?, shopList: List<Shop>?) {
        // A null shan_you list returns before the shop list is read, so iv_invite is not updated
        // in that case either.
        if (shanYouList == null) {
            return
        }
        // Only entries with phone_system 1 are used. If several match, each reloads iv_class and
        // replaces its click listener, so the last match wins.
        for (shanYou in shanYouList) {
            if (shanYou.phone_system == 1) {
                Glide.with(activity!!)
                    .load(shanYou.card_img_url)
                    .apply(RequestOptions().placeholder(R.drawable.ic_sy_class).error(R.drawable.ic_sy_class))
                    .into(iv_class)
                iv_class.clickWithTrigger {
                    // A url_status other than 1 makes the tile inert. The JD store URL opens
                    // through JDUtil, and any other URL opens the web view after CODE_EVENT_DELAY.
                    if (shanYou.url_status == 1) {
                        if (shanYou.url == ProjectGlobal.JD_STORE_URL) {
                            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1081#200"])
                            JDUtil(activity!!).goToJDStoreHome()
                        } else {
                            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1059#200"])
                            it.postDelayed({
                                ARouter.getInstance().build("/webview/normal")
                                    .withString("title", shanYou.title)
                                    .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                                    .withString("content", shanYou.url).navigation()
                            }, BuriedPointConfig.CODE_EVENT_DELAY)
                        }
                    }
                }
            }
        }
        if (shopList == null) {
            return
        }
        // Same rules as the shan_you loop, applied to iv_invite, with the last matching shop
        // winning.
        for (shop in shopList) {
            if (shop.phone_system == 1) {
                Glide.with(activity!!)
                    .load(shop.card_img_url)
                    .apply(RequestOptions().placeholder(R.drawable.ic_sy_class).error(R.drawable.ic_sy_class))
                    .into(iv_invite)
                iv_invite.clickWithTrigger {
                    if (shop.url_status == 1) {
                        if (shop.url == ProjectGlobal.JD_STORE_URL) {
                            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1081#200"])
                            JDUtil(activity!!).goToJDStoreHome()
                        } else {
                            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1059#200"])
                            it.postDelayed({
                                ARouter.getInstance().build("/webview/normal")
                                    .withString("title", shop.title)
                                    .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                                    .withString("content", shop.url).navigation()
                            }, BuriedPointConfig.CODE_EVENT_DELAY)
                        }
                    }
                }
            }
        }
    }

    private fun initSelectedEvents(selectedList: List<Selected>?) {
        // A null or empty list leaves iv_act and the banner exactly as they were.
        if (selectedList.isNullOrEmpty()) {
            return
        }
        // Exactly one item shows a static image and hides the banner; two or more fill the banner
        // instead.
        if (selectedList.size == 1) {
            iv_act.visibility = View.VISIBLE
            banner_view.visibility = View.GONE
            Glide.with(activity!!)
                .load(selectedList[0].card_img_url)
                .apply(RequestOptions().placeholder(R.drawable.ic_choice_act).error(R.drawable.ic_choice_act))
                .into(iv_act)
            iv_act.clickWithTrigger {
                if (selectedList[0].url_status == 1) {
                    // The event id is sid plus 8000, e.g. sid 12 is recorded as 8012.
                    val bean = BiBean(selectedList[0].sid + 8000, BuriedPointConfig.CODE_STATUS_SUCCESS, "App首页底部Banner")
                    BuriedPointUtil.record(this, bean)
                    it.postDelayed({
                        ARouter.getInstance().build("/webview/normal")
                            .withString("title", selectedList[0].title)
                            .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                            .withString("content", selectedList[0].url).navigation()
                    }, BuriedPointConfig.CODE_EVENT_DELAY)

                }

            }
        } else {
            val banner = ArrayList<BannerInfo>()
            for (data in selectedList) {
                // canClick is derived from url_status == 1, and the banner click handler checks it
                // before recording or navigating.
                val info = BannerInfo(data.sid, data.title, data.card_img_url, data.url_status == 1, data.url)
                banner.add(info)
            }
            iv_act.visibility = View.GONE
            banner_view.visibility = View.VISIBLE
            banner_view.isUseIndicators = false
            banner_view.setData(banner)
            banner_view.startAutoScroll()
            banner_view.setOnBannerItemClick {
                if (it.canClick) {
                    // Same event id rule as the single image: id plus 8000.
                    val bean = BiBean(it.id + 8000, BuriedPointConfig.CODE_STATUS_SUCCESS, "App首页底部Banner")
                    BuriedPointUtil.record(this, bean)
                    // The callback receives the banner item, not a view, so the delayed navigation
                    // is posted through a new Handler instead of View.postDelayed.
                    Handler().postDelayed({
                        ARouter.getInstance().build("/webview/normal")
                            .withString("title", it.title)
                            .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                            .withString("content", it.clickUrl).navigation()
                    }, BuriedPointConfig.CODE_EVENT_DELAY)
                }
            }
        }
    }

    // Load-more is disabled in initRefreshConfig, so nothing is needed here.
    override fun doLoadMore() {

    }

    override fun onResume() {
        LUtil.i("Loan Before >> onResume ${this.parentFragment!!.isVisible}")
        super.onResume()
        // The OCR state is checked only while the parent fragment is visible.
        if (this.parentFragment!!.isVisible) {
            mPresenter?.checkUserOcrState()
        }
        // Runs only after onStop set the flag: it restarts the strip and, if idle, the banner,
        // then refreshes the card. Clearing the flag stops a plain pause and resume from repeating
        // this.
        if (isFromStopStatus) {
            if (ll_broadcastHint.visibility == View.VISIBLE) {
                limitScroll.startScroll()
            }
            if (!banner_view.isAutoScrolling) {
                banner_view.startAutoScroll()
            }
            isFromStopStatus = false
            if (Store.checkLogin()) {
                BroadcastConst.refreshUserInfo(this@LoanBeforeFragment.activity!!)
                Handler().postDelayed({
                    showCardStatus()
                }, 200)
            } else {
                showCardInit()
            }
        }
    }

    override fun onPause() {
        LUtil.i("Loan Before >> onPause")
        super.onPause()
    }

    override fun onStop() {
        LUtil.i("Loan Before >> onStop")
        super.onStop()
        // The strip is cancelled only while visible, matching the restart condition in onResume;
        // the flag tells onResume that a stop happened.
        if (ll_broadcastHint.visibility == View.VISIBLE) {
            limitScroll.cancel()
        }
        banner_view.stopAutoScroll()
        isFromStopStatus = true


    }

    // Hiding or showing the fragment goes through this method instead of onStop and onResume, so
    // scrolling and the card refresh are handled here too.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LUtil.i("Loan Before >> onHiddenChanged $hidden")
        if (!hidden) {
            if (ll_broadcastHint.visibility == View.VISIBLE) {
                limitScroll.startScroll()
            }
            // Unlike onResume, the banner is started without checking isAutoScrolling.
            banner_view.startAutoScroll()
            if (Store.checkLogin()) {
                BroadcastConst.refreshUserInfo(this@LoanBeforeFragment.activity!!)
                Handler().postDelayed({
                    showCardStatus()
                }, 200)
            } else {
                showCardInit()
            }
        } else {
            if (ll_broadcastHint.visibility == View.VISIBLE) {
                limitScroll.cancel()
            }
            banner_view.stopAutoScroll()
        }
    }

    /**
     * 根据用户状态和认证步骤控制显示卡片界面
     *
     */
    private fun showCardStatus() {
        // Only global_status 0 or 80 changes the cards; a null user or any other status leaves the
        // current card as it is.
        val user = Store.getUser()
        if (user?.global_status == 0 || user?.global_status == 80) {
            // Step 0 shows the initial card, and step 9 shows card3 with black_list_days. Any
            // other step shows card2 with a stage lit: 1 to 2 light stage 1, 3 lights stage 2, and
            // 4 to 7 light stage 3. Step 10 lights stage 1 only when is_ocr is true; otherwise the
            // highlight is left as it was.
            when (user.step) {
                0 -> {
                    showCardInit()
                }
                9 -> {
                    loan_card1.setVisible(false)
                    loan_card2.setVisible(false)
                    loan_card3.setVisible(true)
                    ll_card_bottom.setVisible(true)
                    tv_loan_next.text = user.black_list_days
                }
                else -> {
                    loan_card1.setVisible(false)
                    loan_card2.setVisible(true)
                    loan_card3.setVisible(false)
                    ll_card_bottom.setVisible(false)
                    when (user.step) {
                        1, 2 -> setStepView(1)
                        3 -> setStepView(2)
                        4, 5, 6, 7 -> setStepView(3)
                        10 -> {
                            if (user.is_ocr) {
                                setStepView(1)
                            }
                        }

                    }
                }
            }
        }
    }

    // The state used when the user is logged out or at step 0: card1 plus the bottom bar.
    private fun showCardInit() {
        loan_card1.setVisible(true)
        loan_card2.setVisible(false)
        loan_card3.setVisible(false)
        ll_card_bottom.setVisible(true)
    }

    // Lights one of three stages with its enabled icon and white_ff, and dims the other two with
    // white_t32; any other value changes nothing.
    private fun setStepView(step: Int) {
        when (step) {
            1 -> {
                iv_step1.setImageResource(R.drawable.ic_step1_enable)
                tv_step1.setTextColor(resources.getColor(R.color.white_ff))

                iv_step2.setImageResource(R.drawable.ic_step2_unable)
                tv_step2.setTextColor(resources.getColor(R.color.white_t32))

                iv_step3.setImageResource(R.drawable.ic_step3_unable)
                tv_step3.setTextColor(resources.getColor(R.color.white_t32))
            }
            2 -> {
                iv_step1.setImageResource(R.drawable.ic_step1_unable)
                tv_step1.setTextColor(resources.getColor(R.color.white_t32))

                iv_step2.setImageResource(R.drawable.ic_step2_enable)
                tv_step2.setTextColor(resources.getColor(R.color.white_ff))

                iv_step3.setImageResource(R.drawable.ic_step3_unable)
                tv_step3.setTextColor(resources.getColor(R.color.white_t32))

                val str = tv_last.text
                val spannableString = SpannableString(str)
                val color = ForegroundColorSpan(Color.parseColor("#FFD16F"))
                // Colours the text from the start of "50000元" up to, but not including, the first
                // "还". Both substrings must be present in tv_last, and the span is applied again
                // to the current text on each call.
                spannableString.setSpan(color, str.indexOf("50000元", 0), str.indexOf("还"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tv_last.text = spannableString
                tv_last.movementMethod = LinkMovementMethod.getInstance()
            }
            3 -> {
                iv_step1.setImageResource(R.drawable.ic_step1_unable)
                tv_step1.setTextColor(resources.getColor(R.color.white_t32))

                iv_step2.setImageResource(R.drawable.ic_step2_unable)
                tv_step2.setTextColor(resources.getColor(R.color.white_t32))

                iv_step3.setImageResource(R.drawable.ic_step3_enable)
                tv_step3.setTextColor(resources.getColor(R.color.white_ff))
            }
        }
    }


    // Only reached from the granted branch of the CALL_PHONE request in initView, which is what
    // the lint suppression relies on.
    @SuppressLint("MissingPermission")
    fun callPhone() {
        try {
            val intent = Intent(Intent.ACTION_CALL)
            // Dials the current hot-line label as a tel: URI; any failure to start the call is
            // only printed.
            intent.data = Uri.parse("tel:" + tv_hot_line.getTextStr())
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
