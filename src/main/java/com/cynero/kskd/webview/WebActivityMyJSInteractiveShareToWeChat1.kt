package com.cynero.kskd.webview

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class WebActivityMyJSInteractiveShareToWeChat1(receiver: WebActivity) : MutablePropertyReference0(receiver) {
  override val name: String
    get() = "shareContent"

  override fun getSignature(): String {
    return "getShareContent()Ljava/lang/String;"
  }

  override fun getOwner(): KDeclarationContainer {
    return Reflection.getOrCreateKotlinClass(WebActivity::class.java)
  }

  override fun get(): Any? {
    return (receiver as WebActivity).shareContent
  }

  override fun set(value: Any?) {
    (receiver as WebActivity).shareContent = value as String
  }
}
