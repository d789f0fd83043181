/*
 * Presenter for SystemDetectionContract that requests system data for the stored user's phone
 * number and gives the view the response's register_id and local_time values as strings.
 */
package com.cynero.kskd.module.mine.common

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.util.Store

class SystemDetectionPresenter(activity: RxAppCompatActivity,view:SystemDetectionContract.View):BasePresenter<SystemDetectionContract.View>(activity,view),SystemDetectionContract.Presenter{


    override fun getSystemData(){
        execute(KskdApi.getService(mActivity!!).getSystemData(Store.getUser()!!.phone_num)) {
            onNext {
                // A response where isOk is false, or where data is null, is dropped without any
                // call to the view.
                if(it.isOk){
                    it.data?.let { res ->
                        try{
                            // A missing key, or a value that cannot be read as a string, throws
                            // here; the catch only prints it, so loadDataSuccessful is not called.
                            mView?.loadDataSuccessful(res.get("register_id").asString,res.get("local_time").asString)
                        }catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            onError { it.printStackTrace() }
        }
    }




}
