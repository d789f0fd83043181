/*
 * Copies the loginPhoneNum and setPasswordSource string extras from the launching intent onto a
 * SetPasswordActivity when ARouter injects it; an extra that is absent or null leaves the matching
 * lateinit field unset.
 */
package com.cynero.kskd.module.login

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Injects the @Autowired intent extras into SetPasswordActivity; ARouter finds it by class name.
class `SetPasswordActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Throws ClassCastException for any other target type.
        val substitute = target as SetPasswordActivity
        substitute.intent.getStringExtra("loginPhoneNum")?.let { substitute.loginPhoneNum = it }
        substitute.intent.getStringExtra("setPasswordSource")?.let { substitute.setPasswordSource = it }
    }
}
