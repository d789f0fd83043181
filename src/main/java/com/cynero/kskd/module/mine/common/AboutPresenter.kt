/*
 * Fetches user data and protocol documents through execute, which takes a KskdApi request plus
 * onNext and onError handlers. getUserInfo saves the returned user in Store and then calls
 * BroadcastConst.toHomePosition. getLoginRegisterProtocol collects document links, hands them to
 * the view and saves them in shared preferences. Errors in both methods only print a stack trace.
 */
package com.cynero.kskd.module.mine.common

import cn.jalrimex.comm.util.SpUtils

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.config.BroadcastConst
import com.cynero.kskd.module.protocol.DocumentBean
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.util.Store

class AboutPresenter(activity: RxAppCompatActivity, view: AboutContract.View) :
        BasePresenter<AboutContract.View>(activity, view), AboutContract.Presenter {

    override fun getUserInfo() {
        execute(KskdApi.getService(mActivity!!).getUserInfo(), {
            onNext {
                // When hasData is false, nothing is stored and no broadcast is sent.
                if (it.hasData) {
                    val user = it.data!!.user!!
                    Store.setUser(user)
                    BroadcastConst.toHomePosition(mActivity!!)
                }
            }
            onError { t ->
                t.printStackTrace()
            }
        })
    }

    override fun getLoginRegisterProtocol() {
        execute(KskdApi.getService(mActivity!!).document(1), {
            onNext {
                if (it.hasData) {
                    val link = ArrayList<DocumentBean.DocumentUrl>()
                    // keep the first link of every document that is served by URL
                    for (bean in it.data!!) {
                        // A document with is_use_url 0, or with a null or empty url list, adds
                        // nothing; one with three urls adds only the first.
                        if (bean.is_use_url == 1 && !bean.document_url.isNullOrEmpty()) {
                            link.add(bean.document_url!!.get(0))
                        }
                    }
                    // This runs even when no document qualified, so the view and the saved
                    // "login_register_protocol" value both get an empty list.
                    mView?.getProtocolSuccessful(link)
                    SpUtils.open(mActivity!!).putSpData("login_register_protocol", link)
                }
            }
            onError { t ->
                t.printStackTrace()
            }
        })
    }
}
