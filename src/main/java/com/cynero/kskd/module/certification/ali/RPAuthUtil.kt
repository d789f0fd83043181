/*
 * Starts an RPSDK identity check from either an activity or a fragment and sends the user to the
 * result screen when the check ends. Both public entry points pass into one private auth method,
 * which first works out a host activity. With an empty token it asks KskdApi for one and acts on
 * the returned status; otherwise it starts the SDK directly with the given token. Outcomes are
 * reported through BaseDialog toasts or ARouter navigation to the same result path, and a
 * buried-point record is written just before each SDK start.
 */
package com.cynero.kskd.module.certification.ali

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.security.rp.RPSDK
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BaseDialog
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.extended.execute
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.util.BuriedPointUtil

object RPAuthUtil {

    /**
     * Entry point for activity callers; the default empty token makes auth fetch one from the
     * server.
     */
    fun startAuth(
        activity: RxAppCompatActivity,
        rpToken: String = ""
    ) {
        auth(activity, null, rpToken)
    }

    /**
     * Fragment variant; the host activity is taken from the fragment when it has a suitable one.
     */
    fun startAuth(
        fragment: RxFragment,
        rpToken: String = ""
    ) {
        auth(null, fragment, rpToken)
    }

    // With an empty rpToken the token is fetched from the server first
    private fun auth(
        activity: RxAppCompatActivity?,
        fragment: RxFragment?,
        rpToken: String
    ) {
        // A fragment's activity is used when it is an RxAppCompatActivity; otherwise this falls
        // back to the activity argument, which is null on the fragment path, so nothing happens at
        // all in that case.
        var hostActivity = if (fragment == null)
            activity
        else if (fragment.activity is RxAppCompatActivity)
            fragment.activity as RxAppCompatActivity
        else {
            activity
        }
        // The host activity is the context for the API call, every toast and the SDK start, so
        // nothing runs without it.
        hostActivity?.let {
            if (rpToken.isEmpty()) {
                // The request goes through the execute extension with the activity passed in; its
                // results arrive in the onNext and onError blocks below.
                KskdApi.getService(it).getUserFaceToken().execute(it) {
                    onNext { response ->
                        if (response.hasData) {
                            // Only the statuses listed here react; any other status, or null data,
                            // falls through the when with no feedback to the user.
                            when (response.data?.status) {

                                // Status 1001 starts the SDK only when a non-empty token came
                                // back, which is what makes the !! on the token below hold.
                                1001 -> {
                                    if (response.data?.data?.token.isNullOrEmpty()) {
                                        BaseDialog
                                            .getInstance()
                                            .showToastError(it, "获取token失败")
                                    } else {
                                        // 埋点
                                        BuriedPointUtil.record(
                                            it, BuriedPointConfig
                                                .TABLE[2036]
                                        )
                                        RPSDK.start(
                                            response.data?.data?.token!!,
                                            it,
                                            RPSDK.RPCompletedListener { auditResult, code ->
                                                if (auditResult != null) {

                                                    // Only pass and fail navigate to the result screen;
                                                    // any other non-null result leaves the user in place
                                                    // without a message.
                                                    if (auditResult == RPSDK
                                                            .AUDIT.AUDIT_PASS ||
                                                        auditResult == RPSDK
                                                            .AUDIT.AUDIT_FAIL
                                                    ) {
                                                        // 返回识别结果
                                                        val path =
                                                            "/certification/rp_auth_result"
                                                        ARouter.getInstance()
                                                            .build(path)
                                                            .navigation()
                                                    }
                                                } else {
                                                    // A null result shows the listener's code as an
                                                    // error.
                                                    BaseDialog.getInstance()
                                                        .showToastError(it, code)
                                                }
                                            })
                                    }
                                }
                                // These statuses skip the SDK and go straight to the result
                                // screen.
                                1002, 1003 -> {
                                    val path = "/certification/rp_auth_result"
                                    ARouter.getInstance().build(path).navigation()
                                }
                                // Status 1005 only shows a failure-style toast and starts nothing.
                                1005 -> {
                                    BaseDialog.getInstance().showToastFail(it, "认证中")
                                }
                            }
                        } else {
                            // When hasData is false the server message is shown; a null msg prints
                            // as the text null through the string template.
                            BaseDialog.getInstance().showToastError(it, "${response.msg}")
                        }
                    }

                    // Request errors show the exception message, which likewise prints as null
                    // when absent.
                    onError { error ->
                        BaseDialog.getInstance().showToastError(it, "${error.message}")
                    }
                }
            } else {
                // A caller-supplied token skips the server request and goes straight to recording
                // and SDK start, with the same listener handling as the 1001 branch.
                BuriedPointUtil.record(
                    it, BuriedPointConfig
                        .TABLE[2036]
                )
                RPSDK.start(
                    rpToken,
                    it,
                    RPSDK.RPCompletedListener { auditResult, code ->
                        if (auditResult != null) {

                            if (auditResult == RPSDK
                                    .AUDIT.AUDIT_PASS ||
                                auditResult == RPSDK
                                    .AUDIT.AUDIT_FAIL
                            ) {
                                // 返回识别结果
                                val path =
                                    "/certification/rp_auth_result"
                                ARouter.getInstance()
                                    .build(path)
                                    .navigation()
                            }
                        } else {
                            BaseDialog.getInstance()
                                .showToastError(it, code)
                        }
                    })
            }
        }
    }
}
