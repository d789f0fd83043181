/*
 * Drives the certification step screen by calling remote endpoints and turning each reply into
 * view callbacks. Every method builds a service from the fragment's activity, hands the call to
 * execute, and reacts in onNext for replies and onError for failures. A reply that is not ok makes
 * the view show its message, and a thrown error goes to toastError. getCertificationCache gives
 * the view a has or no result for both phone and ZhiMa on every path, including errors. The
 * fragment must still have an activity when a method is called, since both are unwrapped with !!
 * and would throw.
 */
package com.cynero.kskd.module.certification.step.creditcertification

import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.net.kskd.KskdApi

class StepCertificationPresenter(fragment: RxFragment, view: StepCertificationContract.View) : BasePresenter<StepCertificationContract.View>(fragment, view), StepCertificationContract.Presenter {

    override fun getCertificationCache() {
        execute(KskdApi.getService(mFragment!!.activity!!).getCertificationCache()) { subscriber ->
            subscriber.onNext {
                if (it.isOk) {
                    if (it.hasData) {
                        val phoneCache = it.data?.phone_data
                        val zhiMaCache = it.data?.zhima_data
                        // A null cache and an empty task id are treated alike, so a phone_task_id
                        // of "" leads to noPhoneCache.
                        if (phoneCache != null && phoneCache.phone_task_id.isNotEmpty()) {
                            mView?.hasPhoneCache(phoneCache.phone_task_id)
                        } else {
                            mView?.noPhoneCache()
                        }
                        if (zhiMaCache != null && zhiMaCache.zhima_task_id.isNotEmpty()) {
                            mView?.hasZhiMaCache(zhiMaCache.zhima_task_id)
                        } else {
                            mView?.noZhiMaCache()
                        }
                    } else {
                        // An ok reply with no data still reports both caches as absent.
                        mView?.noPhoneCache()
                        mView?.noZhiMaCache()
                    }
                } else {
                    mView?.toastFail("${it.msg}")
                    mView?.noPhoneCache()
                    mView?.noZhiMaCache()
                }
            }
            subscriber.onError {
                it.printStackTrace()
                mView?.toastError(it)
                // Errors also clear both cache states, so the view always gets a result for each.
                mView?.noPhoneCache()
                mView?.noZhiMaCache()
            }
        }
    }

    override fun getCertificationSerialNum(type: Int) {
        // The loading shown here is hidden by both the onNext and onError handlers, so every
        // outcome dismisses it.
        mView?.showLoading("加载中...")
        execute(KskdApi.getService(mFragment!!.activity!!).getCertificationSerialNum(type)) { subscriber ->
            subscriber.onNext {
                mView?.hideLoading()
                if (it.isOk) {
                    if (it.hasData) {
                        // A missing or empty user_id ends the call quietly, with no success
                        // callback and no toast.
                        val userId = it.data?.get("user_id")?.asString
                        if (!userId.isNullOrEmpty()) {
                            mView?.getCertificationSerialNumSuccess(type, userId!!)
                        }
                    }
                } else {
                    mView?.toastFail("${it.msg}")
                }
            }
            subscriber.onError {
                it.printStackTrace()
                mView?.hideLoading()
                mView?.toastError(it)
            }
        }
    }

    override fun userPhoneService(map: HashMap<String, Any>) {
        execute(KskdApi.getService(mFragment!!.activity!!).userPhoneService(map)) { subscriber ->
            subscriber.onNext {
                if (it.isOk) {
                    // Only the ok flag is checked; any data in the reply is ignored.
                    mView?.userPhoneServiceSuccess()
                } else {
                    mView?.toastFail("${it.msg}")
                }
            }
            subscriber.onError {
                it.printStackTrace()
                mView?.toastError(it)
            }
        }
    }

    override fun userZhiMaService(map: HashMap<String, Any>) {
        execute(KskdApi.getService(mFragment!!.activity!!).userZhiMaService(map)) { subscriber ->
            subscriber.onNext {
                if (it.isOk) {
                    // Like userPhoneService, success depends on the ok flag alone.
                    mView?.userZhiMaServiceSuccess()
                } else {
                    mView?.toastFail("${it.msg}")
                }
            }
            subscriber.onError {
                it.printStackTrace()
                mView?.toastError(it)
            }
        }
    }
}
