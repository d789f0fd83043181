/*
 * Pairs a view that switches the home screen by an integer position with a presenter that loads
 * user info and reports which position to show.
 */
package com.cynero.kskd.module.home.loan

import com.cynero.kskd.base.BaseContract

/**
 * 首页契约类
 */
interface HomeNewContract {

    interface View: BaseContract.IView{
        /**
         * 根据用户申请状态显示对应界面
         */
        fun showFragmentByStatus(position: Int)
    }


    interface Presenter: BaseContract.IPresenter<View>{
        /**
         * 获取用户基本信息，根据返回的申请状态调用[HomeNewContract.View.showFragmentByStatus]
         */
        fun getUserInfo()
    }
}
