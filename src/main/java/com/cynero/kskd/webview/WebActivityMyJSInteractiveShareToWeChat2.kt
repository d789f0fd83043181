package com.cynero.kskd.webview

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class WebActivityMyJSInteractiveShareToWeChat2(receiver: WebActivity) : MutablePropertyReference0(receiver) {
    override val name: String
        get() = "shareUrl"

    override fun getSignature(): String {
        return "getShareUrl()Ljava/lang/String;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(WebActivity::class.java)
    }

    override fun get(): Any? {
        return (receiver as WebActivity).shareUrl
    }

    override fun set(value: Any?) {
        (receiver as WebActivity).shareUrl = value as String
    }
}
