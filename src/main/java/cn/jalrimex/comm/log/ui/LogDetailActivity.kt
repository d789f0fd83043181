/*
 * Shows every recorded field of one stored log entry, found by the long id passed in the
 * "primary_key" extra. The entry supplies the start time, duration, URL, method and response code.
 * Headers and bodies are run through JsonUtil.jsonFormat before display. A checkable header switch
 * shows or hides the request and response header sections together. If no entry matches the id,
 * the views keep whatever the layout defines.
 */
package cn.jalrimex.comm.log.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import cn.jalrimex.comm.R
import cn.jalrimex.comm.log.LogRealmManager
import cn.jalrimex.comm.util.JsonUtil
import kotlinx.android.synthetic.main.activity_log_detail.*
import java.text.SimpleDateFormat
import java.util.Date

class LogDetailActivity : AppCompatActivity() {

    @SuppressLint("SimpleDateFormat", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_detail)

        title_left.setOnClickListener { finish() }
        show_header.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                ll_request_header.visibility = View.VISIBLE
                ll_response_header.visibility = View.VISIBLE
            } else {
                ll_request_header.visibility = View.GONE
                ll_response_header.visibility = View.GONE
            }
        }

        // If the extra is missing, 0 is used as the lookup key; the null check below handles a key
        // with no matching entry.
        val primarykey = intent.getLongExtra("primary_key", 0)
        val logEntity = LogRealmManager.queryByPrimaryKey(primarykey)

        // Everything below runs only for a found entry, so a missing record leaves the screen with
        // its layout defaults rather than failing.
        if (logEntity != null) {
            val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
            // 请求时间
            tv_start_time.text = sdf.format(Date(logEntity.startTimestamp))
            // 请求耗时
            tv_use_time.text = logEntity.useTime.toString() + "ms"
            // 请求地址
            tv_request_url.text = logEntity.requestUrl
            // 请求方法
            tv_request_method.text = "(method = " + logEntity.requestMethod + ")"
            // 请求头
            tv_request_header.text = JsonUtil.jsonFormat(logEntity.requestHeader!!)

            // 请求参数
            if (logEntity.requestBody.isNullOrEmpty() ){
                // A null or empty request body hides both the body and size rows, so a GET with no
                // body shows neither.
                ll_request_body.visibility = View.GONE
                ll_request_size.visibility = View.GONE
            } else {
                ll_request_body.visibility = View.VISIBLE
                ll_request_size.visibility = View.VISIBLE
                // In this branch the body is known to be non-empty, so the non-null assertion here
                // cannot throw.
                tv_request_body.text = JsonUtil.jsonFormat(logEntity.requestBody!!)
                tv_request_size.text = logEntity.requestBodySize.toString() + " B"
            }

            // 返回码
            tv_response_code.text = "(code = " + logEntity.responseCode + ")"
            // 返回头
            tv_response_header.text = JsonUtil.jsonFormat(logEntity.responseHeader!!)
            // 返回体
            tv_response_body.text = JsonUtil.jsonFormat(logEntity.responseBody!!)
            // 返回长度
            tv_response_size.text = logEntity.responseBodySize.toString() + " B"
        }
    }
}
