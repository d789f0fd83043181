/*
 * Copies the string extras realNameSource, livenessReset and ali_rpToken from the launching intent
 * into the matching LivenessActivity fields when ARouter injects that activity, as
 * LivenessActivity.initView requests.
 */
package com.cynero.kskd.module.certification.face_plus.liveness

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `LivenessActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException if ARouter passes any other type of target.
        val substitute = target as LivenessActivity
        // missing extras leave the fields unset
        substitute.intent.getStringExtra("realNameSource")?.let { substitute.realNameSource = it }
        substitute.intent.getStringExtra("livenessReset")?.let { substitute.reset = it }
        substitute.intent.getStringExtra("ali_rpToken")?.let { substitute.rpToken = it }
    }
}
