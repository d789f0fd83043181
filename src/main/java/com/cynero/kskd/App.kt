/*
 * Sets up the process when it starts. It stores the instance for static access, turns logging on
 * or off by build type, opens the log store, and registers the route tables before it starts the
 * router.
 */
package com.cynero.kskd

import android.app.Application

import cn.jalrimex.comm.log.LogRealmManager
import cn.jalrimex.comm.util.HttpLUtil
import cn.jalrimex.comm.util.LUtil

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Root$$app`
import com.alibaba.android.arouter.routes.`ARouter$$Root$$arouterapi`

class App : Application() {

    companion object {
        /**
         * Set first in onCreate, so calling getInstance before then throws.
         */
        private lateinit var instance: App

        @JvmStatic
        fun getInstance(): App = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        // Logs, the HTTP log and the network log store are on in debug builds only.
        LUtil.init(BuildConfig.DEBUG)
        HttpLUtil.init(BuildConfig.DEBUG)
        LogRealmManager.setMode(BuildConfig.DEBUG)
        LogRealmManager.init(this, "kskd_log.realm", 1, true)

        // The route tables are registered before init, so they do not depend on ARouter finding
        // them by scanning the installed dex files; init then resolves its own services from them.
        val groups = HashMap<String, Class<out IRouteGroup>>()
        `ARouter$$Root$$arouterapi`().loadInto(groups)
        // Both root tables fill one map. For a group name found in both, the app's entry, which is
        // loaded second, replaces the other.
        `ARouter$$Root$$app`().loadInto(groups)
        // Each group class is built by reflection through its no-argument constructor.
        groups.forEach { (name, group) -> LogisticsCenter.addRouteGroupDynamic(name, group.getConstructor().newInstance()) }
        ARouter.init(this)
    }
}
