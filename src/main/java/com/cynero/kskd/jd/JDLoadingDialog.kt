/*
 * Shows a loading dialog in a fixed style, built from the dialog_jd_loading layout. On creation it
 * sets a fixed label on the text view and makes the layout's background partly transparent.
 */
package com.cynero.kskd.jd

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.cynero.kskd.R

/**
 * 自定义加载进度对话框
 */

internal class JDLoadingDialog(context: Context) : Dialog(context, R.style.jd_loadingDialogStyle) {


    private var tv: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_jd_loading)
        //初始化布局控件
        tv = findViewById(R.id.tv) as TextView?
        tv!!.text = "加载"
        //设置背景色及透明度
        val linearLayout = findViewById(R.id.LinearLayout) as LinearLayout
        val background = linearLayout.background
        // 210 of 255 leaves the background about 82% opaque.
        background.alpha = 210// 0~255透明度值
    }
}
