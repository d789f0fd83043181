/*
 * Lists the stored network log entries, newest first, and opens the detail screen for a tapped
 * entry. On create, the activity loads all records from LogRealmManager into LogAdapter. A row
 * click passes that entry's id to LogDetailActivity as the "primary_key" extra. The clear button
 * removes every stored record and empties the list. LogAdapter marks each row as success or error
 * by its response code.
 */
package cn.jalrimex.comm.log.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import cn.jalrimex.comm.R
import cn.jalrimex.comm.log.LogEntity
import cn.jalrimex.comm.log.LogRealmManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.activity_log.*
import java.text.SimpleDateFormat
import java.util.Date

class LogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log)

        title_left.setOnClickListener { finish() }

        // 初始化RecyclerView
        val logAdapter = LogAdapter()
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = logAdapter

        // The "primary_key" extra name must match the one LogDetailActivity reads with
        // getLongExtra, or the detail lookup gets the default key instead.
        logAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.data[position] as LogEntity
            val intent = Intent(this, LogDetailActivity::class.java)
            intent.putExtra("primary_key", data.id)
            startActivity(intent)
        }

        // 读取数据
        val realmList = LogRealmManager.queryAllByTimeDesc()
        // When the query returns null, the list stays empty and no error is shown.
        if (realmList != null) {
            logAdapter.data.addAll(realmList)
            logAdapter.notifyDataSetChanged()
        }

        // 清空日志
        tv_clear.setOnClickListener {
            // Stored records are deleted first, then the adapter's own copy is cleared and
            // redrawn, so the screen matches storage.
            LogRealmManager.deleteAllData()
            logAdapter.data.clear()
            logAdapter.notifyDataSetChanged()
        }
    }

    inner class LogAdapter : BaseQuickAdapter<LogEntity, BaseViewHolder>(R.layout.item_log) {
        @SuppressLint("SimpleDateFormat")
        override fun convert(helper: BaseViewHolder, item: LogEntity) {
            // Only exactly 200 counts as success; any other code, such as 204 or 304, gets the
            // error icon and red text.
            if (item.responseCode != 200) {
                helper.setImageResource(R.id.img_status, R.drawable.icon_error)
                helper.setTextColor(R.id.tv_url, Color.RED)
                helper.setTextColor(R.id.tv_time, Color.RED)
            } else {
                helper.setImageResource(R.id.img_status, R.drawable.icon_ok)
                helper.setTextColor(R.id.tv_url, Color.DKGRAY)
                helper.setTextColor(R.id.tv_time, Color.DKGRAY)
            }
            helper.setText(R.id.tv_url, item.requestUrl)

            val startTime = item.startTimestamp
            val date = Date(startTime)
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // The pattern puts a single space between date and time, so splitting on it gives two
            // parts; index 1 is the "HH:mm:ss" part, and the row shows only the time of day.
            val time = sdf.format(date).split(" ")
            helper.setText(R.id.tv_time, time[1])
        }
    }
}
