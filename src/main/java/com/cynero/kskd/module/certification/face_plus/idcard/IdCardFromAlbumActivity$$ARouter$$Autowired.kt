/*
 * Copies the "realNameSource" and "ocrSource" string extras from the launching intent into the
 * matching IdCardFromAlbumActivity fields when ARouter injects it. An absent extra leaves its
 * field untouched.
 */
package com.cynero.kskd.module.certification.face_plus.idcard

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `IdCardFromAlbumActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService:SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as IdCardFromAlbumActivity
        substitute.intent.getStringExtra("realNameSource")?.let { substitute.realNameSource = it }
        substitute.intent.getStringExtra("ocrSource")?.let { substitute.ocrSource = it }
    }
}
