/*
 * Dialog callback that restarts ID-card certification from the stored user's face_discern_source.
 * It throws if the user or that field is null.
 */
package com.cynero.kskd.module.home

import com.cynero.kskd.module.certification.CertificationUtil
import com.cynero.kskd.util.Store

/**
 * OCR过期认证框-回调函数
 */
internal object HomeOcrOverDueAction : () -> Unit{
    override fun invoke() {
        CertificationUtil.switchControl(Store.user?.face_discern_source!!,"idCard",false,true)
    }

}
