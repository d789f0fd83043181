/*
 * Turns a log overlay on and off from a switch on the about screen. Checking the switch creates a
 * floating view through FloatViewManager, and tapping that view opens LogActivity. Unchecking it
 * removes the view and destroys LogRealmManager.
 */
package com.cynero.kskd.module.mine.common

import android.content.Intent
import android.os.Build
import android.os.Handler
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.Toast

import cn.jalrimex.comm.log.FloatViewManager
import cn.jalrimex.comm.log.LogRealmManager
import cn.jalrimex.comm.log.ui.LogActivity
import cn.jalrimex.comm.util.RomUtils

import com.cynero.kskd.App
import com.cynero.kskd.R

internal class LogSwitchListener(private val activity: AboutActivity) :CompoundButton.OnCheckedChangeListener{
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            // On Xiaomi and Meizu ROMs the float window permission is checked first. When it is
            // missing, a toast is shown, the settings page opens from a posted message, and the
            // switch is reset.
            if (RomUtils.isXiaomi() || RomUtils.isMeizu()) {
                if (FloatViewManager.getInstance(App.getInstance()).isFloatWindowOpAllowed(Build.VERSION.SDK_INT)) {
                    FloatViewManager.getInstance(App.getInstance()).createFloatView()
                } else {
                    Toast.makeText(App.getInstance(), "去设置页面打开悬浮窗权限", Toast.LENGTH_LONG).show()
                    Handler().postDelayed({
                        FloatViewManager.getInstance(App.getInstance()).goPermissionSettings(activity)
                    }, 1)
                    // Resetting isChecked calls this listener again with false, which removes the
                    // float view and destroys LogRealmManager.
                    activity.findViewById<Switch>(R.id.switch_log).isChecked = false
                }
            } else {
                FloatViewManager.getInstance(App.getInstance()).createFloatView()
            }
            // The click listener is set in both branches, including the one where the permission
            // was missing.
            FloatViewManager.getInstance(App.getInstance()).setOnSuspensionViewClickListener(object : FloatViewManager.OnSuspensionViewClickListener {
                override fun onClick() {
                    activity.startActivity(Intent(activity.mActivity, LogActivity::class.java))
                }
            })
        } else {
            FloatViewManager.getInstance(App.getInstance()).removeFloatView()
            LogRealmManager.destroy()
        }
    }
}
