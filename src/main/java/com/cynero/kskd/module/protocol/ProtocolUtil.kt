/*
 * Picks a screen from is_use_url. A linked document loads url_set in the web view, a document with
 * exactly one section opens that section as HTML, and every other case goes to the section list
 * screen.
 */
package com.cynero.kskd.module.protocol

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter
import com.cynero.kskd.config.ActivityParameter

object ProtocolUtil {
    fun goToActivity(activity: Activity, document: DocumentBean) {
        // Values other than 0 or 1 match no branch, so nothing opens.
        when (document.is_use_url) {
            0 -> {
                // Zero sections, several sections or a null list all go to the list screen, which
                // shows nothing when there are no sections.
                if (document.document_content != null && document.document_content.size == 1) {
                    ARouter.getInstance().build("/webview/normal")
                        .withString("title", document.document_content[0].name)
                        .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_HTML)
                        .withString("content", document.document_content[0].content)
                        .navigation()
                } else {
                    ARouter.getInstance().build("/protocol/protocol_list").withSerializable("protocolTitle", document).navigation()
                }
            }
            1 -> {
                ARouter.getInstance().build("/webview/normal")
                    .withString("title", document.document_name)
                    .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                    .withString("content", document.url_set)
                    .navigation()
            }
        }
    }
}
