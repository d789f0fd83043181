/*
 * Home-screen permission callback whose three hooks all do nothing, whatever the permission
 * outcome.
 */
package com.cynero.kskd.module.home

import com.cynero.kskd.base.BaseAppCompatActivity

class HomePermissionCallback : BaseAppCompatActivity.PermissionCallBack {

    override fun hasPermission() {

    }

    override fun lossPermission() {

    }

    override fun showPrompt() {
    }
}
