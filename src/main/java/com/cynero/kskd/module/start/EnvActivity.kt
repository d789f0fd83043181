/*
 * Shows one button per entry of EnvUtil.environment_info and, on a tap, points the app's servers
 * at that entry and closes. initView builds the buttons and tags each with its map key.
 * setEnvConfig turns that key into the API, H5 and loan hosts, writes them into ServerUrl's shared
 * fields, and persists the key only when EnvUtil reports a change. Back press opens the launcher
 * home screen instead of returning to an earlier screen.
 */
package com.cynero.kskd.module.start

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import cn.jalrimex.comm.util.LUtil

import com.alibaba.android.arouter.facade.annotation.Route
import com.cynero.kskd.R
import com.cynero.kskd.config.ServerUrl
import com.cynero.kskd.util.EnvUtil

import kotlinx.android.synthetic.main.activity_env.*

/**
 * 环境切换页面
 */
@Route(path = "/start/env")
class EnvActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_env)
        initView()
    }

    private fun initView() {
        // Clearing first means a repeated initView call rebuilds the list rather than appending
        // duplicate buttons.
        ll_container.removeAllViews()
        val envs = EnvUtil.environment_info

        envs.entries.forEach {
            val position: Int = it.key
            val arrays: Array<String> = it.value

            val item = Button(this@EnvActivity)
            item.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            // The first array element is the label, so every entry's array must have at least one
            // element or this throws.
            item.text = arrays[0]
            // The map key rides on the tag and is read back in the click listener, so the key, not
            // the button's list index, selects the environment.
            item.tag = position
            item.setOnClickListener {
                setEnvConfig(item.tag as Int)
                finish()

            }
            ll_container.addView(item)
        }

    }


    private fun setEnvConfig(position: Int) {
        LUtil.tag(EnvActivity::class.java)
        // Both hosts come from EnvUtil for the same key; the loan host is instead chosen below by
        // comparing the key with 1.
        ServerUrl.HOST_CURRENT = EnvUtil.getEnvHostUrl(position)
        ServerUrl.HOST_H5_CURRENT = EnvUtil.getEnvHostH5Url(position)
        LUtil.i("app host url >>" + ServerUrl.HOST_CURRENT)
        LUtil.i("app h5 url >>" + ServerUrl.HOST_H5_CURRENT)

        // position 为 1 时使用正式借款地址，其余使用测试地址
        if (position != 1) {
            ServerUrl.HOST_LOAN_CURRENT = "http://test-api.app.example/"
        } else {
            ServerUrl.HOST_LOAN_CURRENT = "https://api.app.example/"
        }

        // EnvUtil.isChangeEnv is read right after checkEnvChange, and the position is saved only
        // when that flag is true.
        EnvUtil.checkEnvChange(this@EnvActivity, position)

        if (EnvUtil.isChangeEnv) {
            EnvUtil.saveEnvPosition(this@EnvActivity, position)
        }
        LUtil.i("app loan url >>" + ServerUrl.HOST_LOAN_CURRENT)
    }


    // super is not called, so the activity is not finished; the launcher is brought to the front
    // instead.
    override fun onBackPressed() {
        val mHomeIntent = Intent(Intent.ACTION_MAIN)
        mHomeIntent.addCategory(Intent.CATEGORY_HOME)
        startActivity(mHomeIntent)
    }
}
