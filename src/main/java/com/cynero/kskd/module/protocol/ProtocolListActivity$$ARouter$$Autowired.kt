package com.cynero.kskd.module.protocol

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter finds this injector by the class name "<Activity>$$ARouter$$Autowired"
class `ProtocolListActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as ProtocolListActivity
        // A missing extra skips the assignment and leaves the lateinit property unset.
        (substitute.intent.getSerializableExtra("protocolTitle") as? DocumentBean)?.let { substitute.protocolInfo = it }
    }
}
