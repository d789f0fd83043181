/*
 * Drives the profile tab: initView sets up the status bar, loads replaceable dialog texts from
 * stored hint messages, and attaches a click handler to each menu row. Each row handler first
 * records an event through BuriedPointUtil; most then wait BuriedPointConfig.CODE_EVENT_DELAY
 * before navigating with ARouter, and rows that need an account send guests to login instead. The
 * invite row goes through the presenter, whose result arrives in getFriendInvite and opens a web
 * view. The header is rebuilt from Store in onResume and whenever the fragment becomes visible
 * again, so a login or logout made elsewhere shows on return.
 */
package com.cynero.kskd.module.mine

import android.os.Build
import android.os.Handler
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import cn.udesk.UdeskSDKManager
import cn.udesk.config.UdeskConfig
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppFragment
import com.cynero.kskd.config.ActivityParameter
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.extended.setPhoneName
import com.cynero.kskd.module.AppDialog
import com.cynero.kskd.router.RouterPath
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.util.DeviceUtil
import com.cynero.kskd.util.HintMessageUtil
import com.cynero.kskd.util.SizeUtil
import com.cynero.kskd.util.StatusBarUtil
import com.cynero.kskd.util.Store

/**
 * @description 我的页面
 */
class MineFragment : BaseAppFragment<MinePresenter, MineContract.View>(), MineContract.View {

    /**
     * Defaults for the official-account dialog text and the account name shown in it; initData may
     * replace both with stored hint messages.
     */
    private var wxDialogContent = "微信公众号已粘贴至剪切板，请在微信-通讯录-搜索框搜索“星河钱包”公众号，点击关注即可"
    private var wxPublic = "星河钱包"

    override fun initPresenter() = MinePresenter(this, this)

    override fun getLayoutID() = R.layout.fragment_mine

    /**
     * The immersive status bar with dark text is only requested on API 23 (M) and above; older
     * devices keep the default bar.
     */
    override fun initView() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.immersive(activity)
            StatusBarUtil.darkMode(activity, true)
        }

        initData()

        initListener()
    }

    /**
     * Scans every stored hint message: type 7 replaces the dialog text and type 19 replaces the
     * account name. If several entries share a type, the last one in the list wins; an empty list
     * leaves both defaults in place.
     */
    private fun initData() {
        val list = HintMessageUtil.readAll(activity!!)
        if (list.isNotEmpty()){
            list.forEach {
                if (it.type == 7){
                    wxDialogContent = it.content
                }
                if (it.type == 19){
                    wxPublic = it.content
                }
            }
        }

    }

    private fun initListener() {

        // Passes pixel values for 0dp and 20dp plus the current scroll offset to StatusBarUtil on
        // every scroll; onHiddenChanged repeats the same call.
        view!!.findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener { _: NestedScrollView?, _: Int, _: Int, _: Int, scrollY: Int ->
            StatusBarUtil.changeStatusColor(activity, SizeUtil.dp2px(activity!!, 0f), SizeUtil.dp2px(activity!!, 20f), scrollY)
        }

        //用户信息 需要登录
        view!!.findViewById<ConstraintLayout>(R.id.cons_login).clickWithTrigger {
            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1068#200"])
            // The login check runs inside the delayed block, so it reads the login state when the
            // delay ends, not at the tap. Guests go to the login screen instead of the user detail
            // page.
            it.postDelayed({
                if (Store.checkLogin()) {
                    ARouter.getInstance()
                        .build("/mine/detail/user")
                        .navigation()
                } else {
                    RouterPath.toLoginActivity()
                }
            }, BuriedPointConfig.CODE_EVENT_DELAY)
        }

        //借款记录
        view!!.findViewById<LinearLayout>(R.id.ll_borrow_record).clickWithTrigger {
            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1069#200"])
            // Same deferred, login-gated pattern as the header row, here leading to the borrow
            // record list.
            it.postDelayed({
                if (Store.checkLogin()) {
                    ARouter.getInstance()
                        .build("/mine/loan/record")
                        .navigation()
                } else {
                    RouterPath.toLoginActivity()
                }
            }, BuriedPointConfig.CODE_EVENT_DELAY)
        }

        //银行卡
        view!!.findViewById<LinearLayout>(R.id.ll_bank).clickWithTrigger {
            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1070#200"])
            // Bank card management uses the same delayed login gate.
            it.postDelayed({
                if (Store.checkLogin()) {
                    ARouter.getInstance()
                        .build("/mine/bankcard/manage")
                        .navigation()
                } else {
                    RouterPath.toLoginActivity()
                }
            }, BuriedPointConfig.CODE_EVENT_DELAY)
        }

        //微信公众号
        view!!.findViewById<LinearLayout>(R.id.ll_wx).clickWithTrigger {
            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1071#200"])
            // The dialog opens at once with the current field values, with no delay and no login
            // check.
            AppDialog.getInstance().showWXPublicDialog(activity!!, wxDialogContent, wxPublic)
        }

        //联系客服 udesk
        view!!.findViewById<LinearLayout>(R.id.ll_customer).clickWithTrigger {
            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1072#200"])

            // Guests are identified to the support SDK by the device IMEI and a fixed visitor
            // nickname.
            var phone = DeviceUtil.getIMEI(activity!!) //游客标识imei
            var nickName = "访客"
            val map = HashMap<String, String?>()
            // When logged in, the stored phone number replaces the IMEI, and the ID-card name
            // replaces the nickname only if it is non-empty.
            if (Store.checkLogin()) {
                phone = Store.getUser()?.phone_num.toString()
                val idCardName = Store.getUserIDCardInfo()?.name
                if (!idCardName.isNullOrEmpty()) {
                    nickName = idCardName
                }
            }
            // The same identifier fills both the SDK token and the cellphone field and is also
            // passed to entryChat below; the app name fills the description.
            map["sdk_token"] = phone
            map["nick_name"] = nickName
            map["cellphone"] = phone
            map["description"] = resources.getString(R.string.app_name)
            BuriedPointUtil.record(this, BuriedPointConfig.TABLE[2030])
            // Chat entry is deferred like the navigation rows; within the same block, log display
            // is turned off and disConnectXmpp is called right after entryChat.
            it.postDelayed({
                val bundle = UdeskConfig.Builder()
                bundle.setDefaultUserInfo(map)

                //进入客服中心
                UdeskSDKManager.getInstance().entryChat(activity, bundle.build(), phone)

                //设置不显示日志文件
                UdeskSDKManager.getInstance().isShowLog(false)
                UdeskSDKManager.getInstance().disConnectXmpp()
            }, BuriedPointConfig.CODE_EVENT_DELAY)
        }

        //推广金额
        view!!.findViewById<LinearLayout>(R.id.ll_promote_amount).clickWithTrigger {
            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1073#200"])
            it.postDelayed({
                // The promotion amount page is login-gated in the same way.
                if (Store.checkLogin()) {
                    ARouter.getInstance()
                        .build("/mine/promote/amount")
                        .navigation()
                } else {
                    RouterPath.toLoginActivity()
                }
            }, BuriedPointConfig.CODE_EVENT_DELAY)
        }

        //邀请好友
        view!!.findViewById<LinearLayout>(R.id.ll_share).clickWithTrigger {
            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1074#200"])
            //获取邀请好友url
            if (mPresenter != null)
                mPresenter!!.inviteFriend()
        }

        //关于我们
        view!!.findViewById<LinearLayout>(R.id.ll_about).clickWithTrigger {
            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1075#200"])
            // The about and system detection pages open without a login check.
            it.postDelayed({
                ARouter.getInstance()
                    .build("/mine/common/about")
                    .navigation()
            }, BuriedPointConfig.CODE_EVENT_DELAY)
        }
        //系统检测
        view!!.findViewById<LinearLayout>(R.id.ll_system_detection).clickWithTrigger {
            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1076#200"])
            it.postDelayed({
                ARouter.getInstance()
                    .build("/mine/common/system_detection")
                    .navigation()
            }, BuriedPointConfig.CODE_EVENT_DELAY)
        }
    }

    /**
     * Contract callback carrying the invite page url, the share text and the share url. After the
     * event delay, all three are forwarded as extras to the normal web view route, whose title is
     * set to 邀请好友. Handler() posts to the looper of the calling thread.
     */
    override fun getFriendInvite(url: String, content: String, shareUrl: String) {
        BuriedPointUtil.record(this, BuriedPointConfig.TABLE[2032])
        Handler().postDelayed({
            ARouter.getInstance()
                .build("/webview/normal")
                .withString("title", "邀请好友")
                .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                .withString("content", url)
                .withString("shareContent", content)
                .withString("shareUrl", shareUrl)
                .navigation()
        }, BuriedPointConfig.CODE_EVENT_DELAY)
    }

    /**
     * Rebuilds the header each time the fragment resumes, so a login finished on another screen
     * shows up here.
     */
    override fun onResume() {
        super.onResume()
        loginStatusView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Becoming visible again fires no scroll event, so the status bar colour is reapplied from
        // the current scrollY alongside the header refresh.
        if (!hidden) {
            loginStatusView()
            if (view!!.findViewById<NestedScrollView>(R.id.scrollView) != null)
                StatusBarUtil.changeStatusColor(activity,
                    SizeUtil.dp2px(activity!!, 0f),
                    SizeUtil.dp2px(activity!!, 20f),
                    view!!.findViewById<NestedScrollView>(R.id.scrollView).scrollY)
        }
    }

    private fun loginStatusView() {

        // Guests get placeholder texts and the default avatar.
        if (!Store.checkLogin()) {
            view!!.findViewById<TextView>(R.id.tv_login_status).text = "您还没有登录哦"

            view!!.findViewById<TextView>(R.id.tv_name).text = "登录／注册"

            view!!.findViewById<ImageView>(R.id.iv_head).setImageResource(R.mipmap.ic_head_default)

        } else {
            val user = Store.getUser()

            // If the user is logged in but no user is stored, the header keeps whatever it showed
            // before.
            user?.let {
                view!!.findViewById<TextView>(R.id.tv_name).setPhoneName(view!!.findViewById<TextView>(R.id.tv_name), user.phone_num)

                view!!.findViewById<TextView>(R.id.tv_login_status).text = "星河是你最坚实的后盾"

                // The avatar is cropped to a circle, and a failed load falls back to the default
                // head image.
                Glide.with(activity!!)
                    .load(it.avatar_url)
                    .apply(RequestOptions()
                        .error(R.mipmap.ic_head_default)
                        .circleCrop())
                    .into(view!!.findViewById<ImageView>(R.id.iv_head))
            }
        }
    }
}
