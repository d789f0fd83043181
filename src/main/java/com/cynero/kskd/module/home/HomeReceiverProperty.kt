package com.cynero.kskd.module.home

import android.content.BroadcastReceiver

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Reflective property reference bound to one HomeActivity; get and set read and write its
 * homeReceiver.
 */
internal class HomeReceiverProperty(receiver: HomeActivity) : MutablePropertyReference0(receiver) {
    override fun getName(): String {
        return "homeReceiver"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeActivity::class.java)
    }

    override fun getSignature(): String {
        return "getHomeReceiver()Landroid/content/BroadcastReceiver;"
    }

    override operator fun get(): Any? {
        return (receiver as HomeActivity).homeReceiver
    }

    /**
     * Any non-null value that is not a BroadcastReceiver throws ClassCastException.
     */
    override operator fun set(value: Any?) {
        (receiver as HomeActivity).homeReceiver = value as BroadcastReceiver?
    }
}
