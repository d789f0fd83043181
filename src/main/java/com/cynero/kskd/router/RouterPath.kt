/*
 * Collects the ARouter path strings for the app's screens as compile-time constants, grouped by
 * their first path segment, plus one helper that opens the phone login screen. Callers hand a
 * constant to ARouter's build and navigation calls, and ARouter only finds a screen registered
 * under the identical string. Changing a value here therefore means changing the matching
 * registration too. The constants sit in a companion object, so they read as RouterPath.NAME
 * without an instance.
 */
package com.cynero.kskd.router

import com.alibaba.android.arouter.launcher.ARouter

class RouterPath {

    /**
     * Const vals in the companion are compile-time constants, so they can also be used where
     * Kotlin requires constants, such as annotation arguments and when branches.
     */
    companion object {

        //开屏页面
        const val SPLASH = "/start/splash"

        //更换进入app的环境
        const val ENV = "/start/env"

        //手机号登录或注册页面
        const val PHONE_LOGIN = "/login/phone_login"

        //微信登录
        const val WX_LOGIN = "/login/wx_login"

        //设置登录密码页面
        const val SET_PASSWORD = "/login/set_password"

        //金融协议列表界面
        const val PROTOCOL_LIST= "/protocol/protocol_list"
        //消息中心
        const val MESSAGE_CENTER= "/message/message_center"

        //webView界面
        const val WEBVIEW_NORMAL = "/webview/normal"

        //首页
        const val HOME = "/home/home"

        //分享推广金额设置功能
        const val PROMOTE_AMOUNT = "/mine/promote/amount"

        //开启关闭系统通知权限
        const val PERMISSION_SETTING = "/mine/common/permission_setting"

        //获取问题列表
        const val SYSTEM_DETECTION = "/mine/common/system_detection"

        //还款计划记录界面
        const val LOAN_RECORD = "/mine/loan/record"

        //还款计划记录详情记录界面
        const val LOAN_RECORD_DETAIL = "/mine/loan/record_detail"

        //还款计划详情界面
        const val LOAN_RECORD_PLAN = "/mine/loan/record_plan"

        //个人信息完善界面
        const val CERTIFY_PERSONAL_INFO = "/certification/certify_personal_info"

        //完成授信申请
        const val SUBMIT_CREDIT = "/certification/submit_credit"

        //展示完成任务后的人脸识别信息
        const val CERTIFICATION_INFO = "/mine/common/certification_info"

        //关于界面
        const val ABOUT = "/mine/common/about"

        //修改密码界面
        const val CHANGE_PASSWORD = "/mine/common/change_password"

        //需要刷新个人信息界面
        const val USER_DETAIL = "/mine/detail/user"

        //查看所有推荐信息
        const val RECOMMEND_MORE = "/recommend/recommend_more"

        //银行卡管理
        const val BANKCARD_MANAGE = "/mine/bankcard/manage"

        //更该银行卡
        const val BANK_CARD_CHANGE = "/mine/bankcard/change_bankcard"

        //打开本地文件
        const val FILE_DISPLAY = "/x5/file_display"

        //人脸识别
        const val FACE_PLUS_FACE = "/certification/face_plus/face"

        //人脸识别结果页
        const val FACE_PLUS_FACE_RESULT = "/certification/face_plus/face_result"

        //身份证扫描
        const val FACE_PLUS_IDCARD_SCAN = "/certification/face_plus/idcard_scan"

        //身份证从相册中选择

        const val FACE_PLUS_IDCARD_FROM_ALBUM = "/certification/face_plus/idcard_from_album"
        //身份证拍摄界面
        const val FACE_PLUS_IDCARD_CAMERA_SCAN = "/certification/face_plus/idcard_camera_scan"

        //银行卡拍摄界面
        const val FACE_PLUS_BANKCARD_CAMERA_SCAN = "/certification/face_plus/bankcard_camera_scan"

        //PR身份认证结果页
        const val PR_AUTH_RESULT = "/certification/rp_auth_result"

        /***跳转界面方法**/

        /**
         * 跳转登录界面
         */
        fun toLoginActivity(){
            // No Context is passed to navigation, so ARouter starts the login screen from the
            // context it was initialised with rather than from the caller's activity. No result
            // comes back to the caller.
            ARouter.getInstance().build(RouterPath.PHONE_LOGIN).navigation()
        }

    }

}
