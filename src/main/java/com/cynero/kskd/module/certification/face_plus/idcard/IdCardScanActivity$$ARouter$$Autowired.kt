/*
 * Fills the activity's ocrSource field from the launching intent's "ocrSource" string extra when
 * ARouter's inject is called on an IdCardScanActivity. It also fetches the serialization service
 * from ARouter first.
 */
package com.cynero.kskd.module.certification.face_plus.idcard

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `IdCardScanActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as IdCardScanActivity

        substitute.ocrSource = substitute.intent.getStringExtra("ocrSource")
    }
}
