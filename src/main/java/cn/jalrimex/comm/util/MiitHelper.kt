/*
 * Requests device identifiers from the mdid SDK and hands them to an AppIdsUpdater. The caller
 * sets the listener, then calls getDeviceIds, which initialises the SDK with this object as its
 * callback. The SDK then invokes OnSupport, which reads four identifiers, releases the supplier
 * and passes a summary and each identifier to the listener.
 */
package cn.jalrimex.comm.util

import android.content.Context
import android.util.Log

import com.bun.miitmdid.core.IIdentifierListener
import com.bun.miitmdid.core.MdidSdk
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.supplier.IdSupplier

class MiitHelper : IIdentifierListener {
    interface AppIdsUpdater {
        fun OnIdsAvalid(ids: String)

        fun getOAIDStr(oaid: String)
        fun getVAIDStr(vaid: String)
        fun getAAIDStr(aaid: String)
        fun getUDIDStr(udid: String)
    }

    fun setListeren(callback: AppIdsUpdater) {
        _listener = callback
    }

    /**
     * sdk调用示例
     *
     * @param cxt Context
     */
    fun getDeviceIds(cxt: Context) {
        // 使用反射调用
        val errCode = CallFromReflect(cxt)
        // Only the code returned by InitSdk is logged; the identifiers themselves arrive through
        // OnSupport.
        Log.d(this.javaClass.simpleName, "return value: $errCode")
    }

    /**
     * 通过反射调用
     */
    private fun CallFromReflect(cxt: Context?): Int {
        return MdidSdkHelper.InitSdk(cxt, true, this)
    }

    /**
     * 直接使用MdidSdk调用
     *
     * @param cxt Context
     * @return 返回值
     */
    private fun DirectCall(cxt: Context): Int {
        return MdidSdk().InitSdk(cxt, this)
    }

    /**
     * 在此处获取oaid,aaid信息
     *
     * @param isSupport 是否支持
     * @param _supplier 信息提供者对象
     */
    override fun OnSupport(isSupport: Boolean, _supplier: IdSupplier?) {
        // With no supplier the listener receives nothing, not even the summary.
        if (_supplier == null) {
            return
        }
        val oaid = _supplier.oaid //获取OAID
        val vaid = _supplier.vaid //获取VAID
        val aaid = _supplier.aaid //获取AAID
        val udid = _supplier.udid //获取UDID
        val sb: StringBuilder = StringBuilder()
        sb.append("support: ").append(if (isSupport) "true" else "false").append("\n")
            .append("UDID: ").append(udid).append("\n").append("OAID: ").append(oaid)
            .append("\n").append("VAID: ").append(vaid).append("\n")
            .append("AAID: ").append(aaid).append("\n")
        val ids = sb.toString()
        // The values were already read into locals, so the supplier is shut down before any
        // listener callback runs.
        _supplier.shutDown() //释放资源
        _listener.OnIdsAvalid(ids)
        _listener.getAAIDStr(aaid)
        _listener.getOAIDStr(oaid)
        _listener.getVAIDStr(vaid)
        _listener.getUDIDStr(udid)
    }

    /**
     * Must be set through setListeren before OnSupport runs; reading an unset lateinit property
     * throws.
     */
    lateinit var _listener: AppIdsUpdater
}
