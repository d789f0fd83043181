/*
 * Shows a document's sections as a titled list and opens any tapped section as HTML in the web
 * view route. The document arrives by route injection under the "protocolTitle" key, and the
 * injection must run before anything reads the bean. If the extra is missing, the title falls back
 * to a fixed default and the list stays empty. The lifecycle overrides only wrap the base calls
 * with tracing hooks, with begin hooks before super and end hooks after it.
 */
package com.cynero.kskd.module.protocol

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.config.ActivityParameter
import com.cynero.kskd.util.SizeUtil
import com.cynero.kskd.widget.RecycleViewDivider
import com.cynero.kskd.widget.TitleView

@Route(path = "/protocol/protocol_list")
@NBSInstrumented
class ProtocolListActivity : BaseAppCompatActivity<BasePresenter<BaseContract.IView>, BaseContract.IView>(),
    BaseContract.IView {
    @JvmField
    var _nbs_trace: NBSTraceUnit? = null

    /**
     * The key matches the extra name that ProtocolUtil sends. The field is lateinit, so each read
     * checks isInitialized and does not throw when the extra is absent.
     */
    @Autowired(name = "protocolTitle")
    lateinit var protocolInfo: DocumentBean
    override fun initPresenter(): BasePresenter<BaseContract.IView> {
        return BasePresenter(this, this)
    }

    override fun initView() {
        // Injection fills protocolInfo from the intent extras, so it has to run before the title
        // and list code below reads it.
        ARouter.getInstance().inject(this)
        findViewById<TitleView>(R.id.title_view).setTitleContent(if (this::protocolInfo.isInitialized) protocolInfo.document_name else "协议")
        val protocolAdapter = ProtocolAdapter()
       protocolAdapter.setOnItemClickListener { adapter, view, position ->
           val documentContent = protocolAdapter.data[position]
           // Opens this section on its own: its name becomes the page title and its content is
           // passed with the HTML type, the same route ProtocolUtil uses for a single-section
           // document.
           ARouter.getInstance().build("/webview/normal")
               .withString("title", documentContent.name)
               .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_HTML)
               .withString("content", documentContent.content)
               .navigation()

       }
        findViewById<RecyclerView>(R.id.rv_protocols).apply {
            layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
            // The divider is 1 dp converted to pixels. mActivity must already be set here, or the
            // !! throws.
            addItemDecoration(RecycleViewDivider(context, 1, SizeUtil.dp2px(mActivity!!, 1f), Color.parseColor("#EFF1F7")))
            adapter = protocolAdapter
        }
        if (this::protocolInfo.isInitialized) {
            protocolInfo.document_content?.apply {
                // A null or empty section list leaves the adapter empty, so the screen shows only
                // the title.
                if (isNotEmpty()) {
                    // The data goes straight into the adapter's backing list, so
                    // notifyDataSetChanged is needed before the RecyclerView redraws.
                    protocolAdapter.data.addAll(protocolInfo.document_content!!)
                    protocolAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_protocol
    }

    override fun onCreate(bundle: Bundle?) {
        // Tracing starts before super.onCreate so that the base class's creation work falls inside
        // the trace.
        NBSTraceEngine.startTracing(javaClass.name)
        super.onCreate(bundle)
        NBSAppInstrumentation.activityCreateEndIns()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode, javaClass.name)
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(javaClass.name)
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }

    override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(javaClass.name)
        super.onResume()
        NBSAppInstrumentation.activityResumeEndIns()
    }

    override fun onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(javaClass.name)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override fun onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(javaClass.name)
        super.onStop()
    }

    inner class ProtocolAdapter : BaseQuickAdapter<DocumentBean.DocumentContent, BaseViewHolder>(R.layout.item_protocol) {
        override fun convert(helper: BaseViewHolder?, item: DocumentBean.DocumentContent?) {
            // Wraps the name in title brackets. A null item or name prints as the text null inside
            // the brackets.
            helper?.setText(R.id.tv_title, "《${item?.name}》")
        }

    }
}
