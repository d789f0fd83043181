/*
 * Declares the two MVP sides. The view offers loading, toast and no-network feedback, and the
 * presenter observes a LifecycleOwner through annotated callbacks.
 */
package com.cynero.kskd.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

/**
 * MVP基础契约
 */
interface BaseContract {

    interface IView {
        fun showLoading(content: String)

        fun hideLoading()

        fun toastSuccess(content: String)

        fun toastFail(msg: String)

        fun toastError(e: Throwable)

        fun noNetWork()
    }

    /**
     * Follows the lifecycle of the owner given to setLifecycleOwner.
     */
    interface IPresenter<in V : IView> : LifecycleObserver {
        fun setLifecycleOwner(lifecycleOwner: LifecycleOwner)

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        fun onCreate(owner: LifecycleOwner)

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy(owner: LifecycleOwner)

        /**
         * ON_ANY fires for every event, so ON_CREATE and ON_DESTROY reach both their own method
         * and this one.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
        fun onLifecycleChanged(owner: LifecycleOwner, event: Lifecycle.Event)
    }
}
