/*
 * Copies the "pageTitle" and "fileUrl" string extras from a FileDisplayActivity's launch intent
 * into its fields when the activity calls ARouter.getInstance().inject.
 */
package com.cynero.kskd.x5

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Generated code. Do not modify!

class `FileDisplayActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as FileDisplayActivity
    // A missing extra leaves the lateinit field unset, so reading it later throws.
    substitute.intent.getStringExtra("pageTitle")?.let { substitute.pageTitle = it }
    substitute.intent.getStringExtra("fileUrl")?.let { substitute.fileUrl = it }
  }
}
