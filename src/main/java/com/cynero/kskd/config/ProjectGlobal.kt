/*
 * Keeps process-wide constants and mutable state in one object: mode strings, list and step codes,
 * cached image names, home tab indexes, and flags that stop some dialogs from showing twice. The
 * vars are plain fields with no synchronization, and they reset to these defaults whenever the
 * process restarts.
 */
package com.cynero.kskd.config

import android.app.Dialog

/**
 * 全局常量和运行时状态
 */
object ProjectGlobal {

    /** 保险模式 / 理财模式 (pre_type of the approved loan) */
    const val MODE_INSURANCE = "insurance"
    const val MODE_FINANCING = "financing"

    /** A shop or ShanYou entry with this url opens the JD store instead of a web page. */
    const val JD_STORE_URL = "jd_store"

    /** 列表刷新 / 加载更多 */
    const val modeRefresh = 0
    const val modeLoadMore = 1

    /** 个人信息认证步骤 */
    const val stepBasicInfo = 0
    /**
     * The certification steps are numbered 0 to 3, in this order.
     */
    const val stepDebitCard = 1
    const val stepCreditCard = 2
    const val stepCreditCertification = 3

    /** 缓存图片文件名 */
    const val bankCardFileName = "bank_card"
    const val idCardFrontFileName = "id_card_front"
    const val idCardBackFileName = "id_card_back"
    const val livenessFileName = "liveness"

    /** 推荐tab角标图片地址 */
    var appTabSubscriptUrl: String? = null

    /**
     * Tab indexes in the home bar; -1 means the tab is not shown. The splash's menu switch sets
     * them (recommend "5" and credit card "4").
     */
    var recommendPosition = -1
    var creditCardPosition = -1
    /**
     * Unlike the two positions above, the mine tab starts at index 1 rather than hidden.
     */
    var minePosition = 1

    /** 认证提示框是否显示 */
    var certifyWarningDialogIsShow = false

    /** 首页提示框是否显示 */
    var homeWarningDialogIsShow = false

    /** OCR过期提示框，全局只保留一个 */
    var ocrOverDueDialog: Dialog? = null
}
