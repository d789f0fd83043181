/*
 * Lists three labelled permission rows, each of which opens the device's permission settings page.
 * It has no screen-specific contract, so a plain BasePresenter is attached.
 */
package com.cynero.kskd.module.mine.common

import android.view.LayoutInflater
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.util.PermissionPageUtils
import kotlinx.android.synthetic.main.activity_permission_setting.*

@Route(path = "/mine/common/permission_setting")
class PermissionSettingActivity : BaseAppCompatActivity<BasePresenter<BaseContract.IView>, BaseContract.IView>(),BaseContract.IView{

    override fun initPresenter(): BasePresenter<BaseContract.IView> {
        return BasePresenter(this,this);
    }

    override fun initView() {
        // One row is inflated per label, so the number of rows follows the size of this array.
        val list= arrayOf("通讯录权限","定位权限","其他权限")
        for (item in list){
            val inflate=LayoutInflater.from(this).inflate(R.layout.item_permission_setting,null);
            inflate.findViewById<TextView>(R.id.tv_name).text=item;
            // Every row calls the same jump, so the label only describes the row and does not
            // change where it leads.
            inflate.clickWithTrigger {
                PermissionPageUtils.newInstance().jumpPermissionPage(this);
            }
            container.addView(inflate);
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_permission_setting
    }
}
