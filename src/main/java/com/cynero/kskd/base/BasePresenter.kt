/*
 * Holds a view and the screen that owns it, and runs Rx observables for subclasses. Each
 * constructor stores one host (an RxAppCompatActivity, RxFragmentActivity or RxFragment) plus the
 * view. execute later binds each subscription to the lifecycle of the first non-null host. After
 * setLifecycleOwner registers the presenter as an observer, onDestroy drops the view reference, so
 * code running later should check mView for null.
 */
package com.cynero.kskd.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import cn.jalrimex.comm.consts.SubscriberHelper

import com.trello.rxlifecycle3.LifecycleTransformer
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.trello.rxlifecycle3.components.support.RxFragment
import com.trello.rxlifecycle3.components.support.RxFragmentActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class BasePresenter<T : BaseContract.IView> : BaseContract.IPresenter<T> {
    lateinit var bindToLifecycle: Any

    var mView: T? = null
        protected set

    var mActivity: RxAppCompatActivity? = null
        protected set
    protected var mFragmentActivity: RxFragmentActivity? = null

    var mFragment: RxFragment? = null
        protected set

    constructor(activity: RxAppCompatActivity, view: T) {
        this.mActivity = activity
        this.mView = view
    }

    constructor(activity: RxFragmentActivity, view: T) {
        this.mFragmentActivity = activity
        this.mView = view
    }

    constructor(fragment: RxFragment, view: T) {
        this.mFragment = fragment
        this.mView = view
    }

    private var mLifecycleOwner: LifecycleOwner? = null

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        mLifecycleOwner = lifecycleOwner
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {}

    /**
     * Clearing mView lets late asynchronous callbacks see null rather than reach a destroyed view.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        if (mView != null) {
            mView = null
        }
    }

    override fun onLifecycleChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
    }

    /**
     * 在io线程订阅、主线程观察，并按保存的Activity、FragmentActivity或Fragment绑定生命周期
     * */
    fun <T> execute(observable: Observable<T>?, init: SubscriberHelper<T>.(SubscriberHelper<T>) -> Unit) {
        //我们需要初始化我们的helper
        val helper = SubscriberHelper<T>()
        // The caller's block configures the helper, which is also passed as its argument, before
        // subscribing, so its callbacks are in place when events arrive.
        helper.init(helper)
        // Hosts are checked in the order activity, fragment activity, fragment; each constructor
        // sets only one, so the order matters only if a subclass sets more through the protected
        // setters.
        val transform: LifecycleTransformer<T>? = when {
            mActivity != null -> {
                mActivity!!.bindToLifecycle<T>()
            }
            mFragmentActivity != null -> {
                mFragmentActivity!!.bindToLifecycle<T>()
            }
            mFragment != null -> {
                mFragment!!.bindToLifecycle<T>()
            }
            else -> {
                null
            }
        }
        // Work is subscribed on the io scheduler and results are observed on the Android main
        // thread. With no host, the compose step throws UninitializedPropertyAccessException
        // before subscribing.
        observable!!.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(transform ?: throw UninitializedPropertyAccessException("bindToLifecycle"))
            .subscribe(helper)
    }
}
