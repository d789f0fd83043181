/*
 * Personal-info screen showing the avatar and certification status, with links to change password,
 * permission settings and logout. initView loads the stored user's avatar and binds the click
 * handlers. onResume asks the presenter for the OCR certification state, and
 * getUserOcrStateSuccessful stores it in userOcrStatus and restyles the status label. The
 * certification row reads that stored status to pick its target. Avatar changes go through
 * PhotoUploadView, which receives this activity's result and permission callbacks, returns a
 * RequestBody through uploadImg, and the presenter then answers through one of the three
 * uploadAvatar callbacks.
 */
package com.cynero.kskd.module.mine.detail

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.module.certification.CertificationUtil
import com.cynero.kskd.module.user.UserBean
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.util.PhotoUploadView
import com.cynero.kskd.util.Store

import kotlinx.android.synthetic.main.activity_user_detail.*

import okhttp3.RequestBody

/**
 * Function:个人信息
 */
@Route(path = "/mine/detail/user")
class UserDetailActivity : BaseAppCompatActivity<UserDetailPresenter,UserDetailContract.View>(),
        UserDetailContract.View, PhotoUploadView.PickImageInterface {

    /**
     * Copy of the stored user taken in initData; avatar uploads write to Store, not to this field.
     */
    private var userInfo:UserBean? = null

    /**
     * 1001:已认证 1002:即将过期 1003:未认证 1004:已过期
     */
    private var userOcrStatus:Int? = 1003

    override fun initPresenter() = UserDetailPresenter(this,this)

    override fun initView() {
        BuriedPointUtil.record(this,BuriedPointConfig.TABLE[2026])
        initData()
        bindListener()
    }

    private fun initData() {
        userInfo = Store.getUser()
        Glide.with(this).load(userInfo?.avatar_url)
                .apply(RequestOptions().error(R.mipmap.ic_head_default).circleCrop()).into(iv_head)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on creation, so the status label is refreshed after
        // returning from any page opened here, such as the certification flow.
        mPresenter?.checkUserOcrState()
    }

    private fun bindListener() {
        ll_head.clickWithTrigger {
            showChangeHeadDialog()
        }

        ll_change_password.clickWithTrigger {
            ARouter.getInstance().build("/mine/common/change_password").navigation()
        }

        ll_certification.clickWithTrigger {
            // Until the first state arrives userOcrStatus is 1003, so an early tap opens
            // CertificationUtil; a null or unlisted state makes the tap do nothing.
            when(userOcrStatus){
                1001->{//已认证
                    //跳转到认证信息页面
                    ARouter.getInstance().build("/mine/common/certification_info").navigation()
                }
                1002,1003,1004->{//即将过期、未认证、已过期
                    CertificationUtil.switchControl(userInfo?.face_discern_source!!,
                            "idCard",false,true)
                }
            }
        }

        tv_exit.clickWithTrigger {
            // Logout finishes only in exitUserCallback, which clears the stored user and then
            // closes this screen.
            mPresenter?.exitUser()
        }

        //权限设置
        ll_permission.clickWithTrigger {
            ARouter.getInstance().build("/mine/common/permission_setting").navigation()
        }
    }

    /**
     * 弹出选择框
     */
    private fun showChangeHeadDialog() {
        // The interface is registered before show so that PhotoUploadView can call uploadImg on
        // this activity once an image is chosen.
        PhotoUploadView.setPickImageInterface(this)
        PhotoUploadView.show(this,this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so that PhotoUploadView can handle the results of activities it started from
        // this one.
        PhotoUploadView.onActivityResult(requestCode,resultCode,data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so that PhotoUploadView can continue once the permissions it asked for are
        // granted or denied.
        PhotoUploadView.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * A null or unlisted state still overwrites userOcrStatus, but it leaves the label as it was.
     */
    override fun getUserOcrStateSuccessful(state: Int?) {
        userOcrStatus = state
        when(state){
            1001->{//已认证
                tv_author_status.setTextColor(Color.parseColor("#9092A5"))
                tv_author_status.typeface=Typeface.DEFAULT
                tv_author_status.text="已认证"
            }
            // The states that need action, 1002 expiring and 1004 expired, are drawn in bold red;
            // 1001 and 1003 are drawn in plain gray.
            1002->{//即将过期
                tv_author_status.setTextColor(Color.RED)
                tv_author_status.typeface = Typeface.DEFAULT_BOLD
                tv_author_status.text= "即将过期"
            }
            1003->{//未认证
                tv_author_status.setTextColor(Color.parseColor("#9092A5"))
                tv_author_status.typeface=Typeface.DEFAULT
                tv_author_status.text="未认证"
            }
            1004->{//已过期
                tv_author_status.setTextColor(Color.RED)
                tv_author_status.typeface = Typeface.DEFAULT_BOLD
                tv_author_status.text= "已过期"
            }

        }
    }


    override fun exitUserCallback() {
        Store.clearUser()
        finish()
    }

    override fun uploadImg(body: RequestBody) {
        // The loading dialog opened here is closed by whichever uploadAvatar callback the
        // presenter calls.
        showLoading("正在上传头像...")
        mPresenter?.uploadAvatar(body)
    }

    override fun uploadAvatarSuccessful(avatarUrl: String?) {
        // The new image is shown before the stored user is checked, so the view changes even when
        // nothing is saved below.
        Glide.with(this).load(avatarUrl)
                .apply(RequestOptions().error(R.mipmap.ic_head_default).circleCrop()).into(iv_head)
        val user = Store.getUser()
        // Store is updated only for a non-empty URL and an existing user; otherwise the new avatar
        // is shown but not saved, and initData loads the old one the next time the screen is
        // created.
        if (!avatarUrl.isNullOrEmpty() && user != null) {
            user.avatar_url = avatarUrl
            Store.setUser(user)
        }
        hideLoading()
        toastSuccess("上传成功")
    }

    override fun uploadAvatarFail(msg: String?) {
        hideLoading()
        toastFail(msg!!)
    }

    override fun uploadAvatarError(e: Throwable?) {
        hideLoading()
        toastError(e!!)
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_user_detail
    }
}
