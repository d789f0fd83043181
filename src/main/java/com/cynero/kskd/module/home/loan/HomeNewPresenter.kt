/*
 * Fetches the user info through KskdApi and turns the reply into a home screen position for the
 * view. The result is 0 when the reply has no data, when the request fails, or when global_status
 * is 0 or 80. Any other status gives 1; for example, a global_status of 30 shows the status page.
 * The user is saved to Store before the position is chosen.
 */
package com.cynero.kskd.module.home.loan

import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.util.Store

/**
 * 首页主表现层类
 *
 * @param  fragment fragment引用
 * @param  view 界面回调对象
 */
class HomeNewPresenter(
    fragment: RxFragment,
    view: HomeNewContract.View
): BasePresenter<HomeNewContract.View>(fragment, view), HomeNewContract.Presenter {

    /**
     * 获取用户基本信息
     */
    override fun getUserInfo() {
        execute(KskdApi.getService(mFragment?.activity!!).getUserInfo()) {
            onNext {
                //若不包含数据，则显示申请前界面
                if (!it.hasData){
                    mView?.showFragmentByStatus(0)
                    return@onNext
                }
                //保存user信息
                Store.setUser(it.data?.user!!)
                //申请状态为0或80时显示申请前界面
                if (it.data?.user!!.global_status==0 || it.data?.user!!.global_status==80){
                    mView?.showFragmentByStatus(0)
                } else {
                    mView?.showFragmentByStatus(1)
                }
            }
            onError {
                mView?.showFragmentByStatus(0)
            }
        }
    }


}
