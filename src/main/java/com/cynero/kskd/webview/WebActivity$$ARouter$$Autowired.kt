/*
 * Copies extras from WebActivity's launching Intent into its properties when ARouter calls inject.
 * Boolean and int extras pass the current property value as the default, so an absent key leaves
 * the property unchanged. The SerializationService is fetched from ARouter before any property is
 * set.
 */
package com.cynero.kskd.webview

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter finds this injector by the class name "<Activity>$$ARouter$$Autowired"
class `WebActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    // The cast throws ClassCastException if target is not a WebActivity.
    val substitute = target as WebActivity
    substitute.isShowTitle = substitute.intent.getBooleanExtra("isShowTitle", substitute.isShowTitle)

    substitute.isShowBack = substitute.intent.getBooleanExtra("isShowBack", substitute.isShowBack)

    // a missing string extra leaves the property uninitialized
    substitute.intent.getStringExtra("title")?.let { substitute.title = it }

    substitute.intent.getStringExtra("type")?.let { substitute.type = it }

    substitute.intent.getStringExtra("content")?.let { substitute.content = it }

    // loadType keeps its current value when the extra is absent.
    substitute.loadType = substitute.intent.getIntExtra("loadType", substitute.loadType)

    substitute.intent.getStringExtra("shareContent")?.let { substitute.shareContent = it }

    substitute.intent.getStringExtra("shareUrl")?.let { substitute.shareUrl = it }

    substitute.openJSBridge = substitute.intent.getBooleanExtra("openJSBridge", substitute.openJSBridge)

    substitute.intent.getStringExtra("repayMoney")?.let { substitute.repayMoney = it }

    substitute.intent.getStringExtra("repayCollectionId")?.let { substitute.repayCollectionId = it }
  }
}
