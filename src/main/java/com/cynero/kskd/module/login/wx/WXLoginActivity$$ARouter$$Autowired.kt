/*
 * Copies the "loginWXId" and "loginWXOpenId" string extras from a WXLoginActivity's launching
 * Intent into that activity's matching fields whenever ARouter injection runs for it.
 */
package com.cynero.kskd.module.login.wx

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `WXLoginActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService:SerializationService ? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The unchecked cast throws ClassCastException for any other target type.
        val substitute = target as WXLoginActivity
        substitute.loginWXId= target.getIntent().getStringExtra("loginWXId")
        substitute.loginWXOpenId= target.getIntent().getStringExtra("loginWXOpenId")
    }
}
