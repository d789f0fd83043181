/*
 * Adapts an RxJava Observer to two optional lambdas that the caller sets before subscribing.
 * Emitted values go to the success block and errors go to the error block, while subscription and
 * completion do nothing.
 */
package cn.jalrimex.comm.consts

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Rx观察者：execute(...)的调用方用onNext{}和onError{}设置回调
 *
 * The success block gets the value both as receiver and as its parameter, so a block may read
 * `data` or `it.data`. Without an error block, errors are dropped.
 */
class SubscriberHelper<T> : Observer<T> {

    /**
     * Stays null until onNext(block) is called, and values emitted before then are ignored.
     */
    private var next: (T.(T) -> Unit)? = null

    private var error: ((Throwable) -> Unit)? = null

    fun onNext(block: T.(T) -> Unit) {
        next = block
    }

    fun onError(block: (Throwable) -> Unit) {
        error = block
    }

    /**
     * The Disposable is not kept, so this observer cannot cancel its own subscription.
     */
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {
        next?.invoke(t, t)
    }

    override fun onError(e: Throwable) {
        error?.invoke(e)
    }

    override fun onComplete() {
    }
}
