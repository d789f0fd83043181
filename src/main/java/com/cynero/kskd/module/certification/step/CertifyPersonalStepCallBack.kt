package com.cynero.kskd.module.certification.step

import com.cynero.kskd.config.ProjectGlobal

/**
 * Fragments report their current step here. Calling stepStatus() with no argument selects basic
 * info.
 */
interface CertifyPersonalStepCallBack {
    /**
     * 回调中根据Fragment中当前处于的状态设置界面效果
     * @param callBackStep 0 基础介绍 1借记卡 2或者信用卡 3，信用认证
     */
    fun stepStatus(callBackStep: Int = ProjectGlobal.stepBasicInfo)
}
