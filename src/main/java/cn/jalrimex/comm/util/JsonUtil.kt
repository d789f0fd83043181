/*
 * Two JSON text helpers: jsonFormat pretty-prints an object or array with two-space indents and
 * returns the input unchanged when it is neither or fails to parse, while isJson checks only the
 * outer brackets.
 */
package cn.jalrimex.comm.util

import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation

import org.json.JSONException

@NBSInstrumented
object JsonUtil {

    /**
     * 调整json格式,自动换行,缩进
     */
    fun jsonFormat(jsonData: String): String {
        var result = jsonData
        try {
            // 去掉首尾空白字符
            val jsonText = jsonData.trim { it <= ' ' }
            if (jsonText.startsWith("{")) {
                result = NBSJSONObjectInstrumentation.toString(NBSJSONObjectInstrumentation.init(jsonText), 2)

            } else if (jsonText.startsWith("[")) {
                result = NBSJSONArrayInstrumentation.toString(NBSJSONArrayInstrumentation.init(jsonText), 2)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * No parsing happens here, so "{oops}" counts as JSON, while null, empty or whitespace-only
     * text does not.
     */
    fun isJson(text: String?): Boolean {
        if(text == null || text.isEmpty()) return false
        val newText = text.trim { it <= ' ' }
        return (newText.startsWith("{") && newText.endsWith("}"))
                ||
                (newText.startsWith("[") && newText.endsWith("]"))
    }

}
