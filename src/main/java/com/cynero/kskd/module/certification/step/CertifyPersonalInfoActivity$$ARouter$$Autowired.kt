/*
 * Copies the "certifyPersonalInfo" intent extra into the activity's certifyStep field when ARouter
 * injects it. The activity starts this by calling ARouter.getInstance().inject(this) in initView.
 */
package com.cynero.kskd.module.certification.step

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter locates this class by the name "<Activity>$$ARouter$$Autowired"
class `CertifyPersonalInfoActivity$$ARouter$$Autowired` : ISyringe{
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // A null target fails at the non-null assertion on the next line.
        val substitute = target as CertifyPersonalInfoActivity?
        substitute!!.certifyStep = substitute.intent.getStringExtra("certifyPersonalInfo")
    }
}
