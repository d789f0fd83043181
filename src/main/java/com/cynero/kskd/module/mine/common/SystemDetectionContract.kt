/*
 * The view receives the register id and local time, and the presenter loads them.
 */
package com.cynero.kskd.module.mine.common

import com.cynero.kskd.base.BaseContract

class SystemDetectionContract {
    interface View:BaseContract.IView{
        fun loadDataSuccessful(register_id:String?,local_time:String?)
    }

    interface Presenter:BaseContract.IPresenter<View>{
        fun getSystemData()
    }
}
