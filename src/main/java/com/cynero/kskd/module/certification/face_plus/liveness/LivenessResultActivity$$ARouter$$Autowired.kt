/*
 * Copies the route's string extras into the matching properties of a LivenessResultActivity when
 * that activity asks ARouter to inject it. Each extra key matches the name in that property's
 * Autowired annotation, so renaming one means changing both.
 */
package com.cynero.kskd.module.certification.face_plus.liveness

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `LivenessResultActivity$$ARouter$$Autowired` :ISyringe{
    private var serializationService:SerializationService? = null

    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The argument must be a LivenessResultActivity; any other type fails this cast with
        // ClassCastException.
        val substitute = `object` as LivenessResultActivity
        // a missing extra leaves the property uninitialized
        substitute.intent.getStringExtra("livenessReset")?.let { substitute.reset = it }
        substitute.intent.getStringExtra("livenessStatus")?.let { substitute.status = it }
        substitute.intent.getStringExtra("livenessRequestId")?.let { substitute.requestId = it }
        substitute.intent.getStringExtra("livenessConfidence")?.let { substitute.confidence = it }
    }
}
