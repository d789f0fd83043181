/*
 * When ARouter injects IdCardCameraScanActivity, fills its ocrSource and idCardSide fields from
 * the launching intent, after first looking up ARouter's SerializationService.
 */
package com.cynero.kskd.module.certification.face_plus.idcard

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `IdCardCameraScanActivity$$ARouter$$Autowired`: ISyringe{
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as IdCardCameraScanActivity
        substitute.ocrSource = substitute.intent.getStringExtra("ocrSource")

        // The current idCardSide, 16 unless something has already changed it, is the fallback when
        // the intent has no idCardSide extra.
        substitute.idCardSide = substitute.intent.getIntExtra("idCardSide",substitute.idCardSide!!)
    }
}
