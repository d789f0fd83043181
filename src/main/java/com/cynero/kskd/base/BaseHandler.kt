/*
 * Delivers Handler messages to a subclass only while the Activity or Fragment it was built with is
 * still alive. The host is held through a weak reference, so queued messages do not keep it in
 * memory. When the host has been collected, is finishing or is being removed, or a "gone" code
 * arrives, the handler drops every pending message instead of dispatching.
 */
package com.cynero.kskd.base

import android.app.Activity
import android.os.Handler
import android.os.Message
import android.util.Log

import androidx.fragment.app.Fragment

import java.lang.ref.WeakReference

/**
 * 用于处理UI消息，主要防止内存泄漏
 */
abstract class BaseHandler : Handler {
    /**
     * A message whose what equals -1 acts as a stop signal for an Activity-backed handler: it is
     * never dispatched and it clears the queue.
     */
    val msgActivityGone = -1
    val tag = "BaseHandler"

    var activityWeakReference: WeakReference<Activity>? = null

    /**
     * For a Fragment-backed handler, -2 plays the same stop role as msgActivityGone.
     */
    val msgFragmentGone = -2
    var fragmentWeakReference: WeakReference<Fragment>? = null

    constructor(activity: Activity) {
        activityWeakReference = WeakReference(activity)
    }

    constructor(fragment: Fragment) {
        fragmentWeakReference = WeakReference(fragment)
    }

    override fun handleMessage(msg: Message) {

        if (activityWeakReference != null) {
            //本对象持有activity
            val activity = activityWeakReference!!.get()
            // Example: if the Activity was collected, get() returns null, so a message with what 5
            // is dropped together with every queued message and callback.
            if (activity == null || activity.isFinishing || msg.what == msgActivityGone) {
                Log.d(tag, "Activity is gone")
                //activity已经被销毁或已经调用finish方法
                removeCallbacksAndMessages(null)
                return
            }
            handleMessage(msg, msg.what)
        } else if (fragmentWeakReference != null) {
            //本对象持有Fragment
            val fragment = fragmentWeakReference!!.get()
            if (fragment == null || fragment.isRemoving || msg.what == msgFragmentGone) {
                Log.d(tag, "Fragment is gone")
                //fragment已经被销毁或正在被移除
                removeCallbacksAndMessages(null)
                return
            }
            handleMessage(msg, msg.what)
        } else {
            handleMessage(msg, msg.what)
        }
    }

    /**
     * Subclasses receive only messages that passed the liveness check, with msg.what passed
     * separately.
     */
    abstract fun handleMessage(msg: Message, what: Int)
}
