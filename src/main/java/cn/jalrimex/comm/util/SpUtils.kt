/*
 * Stores and reads typed values in the default SharedPreferences through one instance cached by
 * open. Long, String, Int, Boolean and Float use native entries; any other type is saved as Gson
 * JSON and rebuilt into the default value's class on read.
 */
package cn.jalrimex.comm.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.google.gson.Gson

class SpUtils private constructor(ctx: Context) {
    private val pref: SharedPreferences

    init {
        pref = PreferenceManager.getDefaultSharedPreferences(ctx)
    }

    fun <T> putSpData(name: String, value: T) {
        val editor = pref.edit()
        if (value is Long) {
            editor.putLong(name, value)
        } else if (value is String) {
            editor.putString(name, value)
        } else if (value is Int) {
            editor.putInt(name, value)
        } else if (value is Boolean) {
            editor.putBoolean(name, value)
        } else if (value is Float) {
            editor.putFloat(name, value)
        } else {
            val gson = Gson()
            editor.putString(name, gson.toJson(value))
        }
        editor.apply()
    }

    fun <T> getSpData(name: String, o: T): T {
        val value: Any
        // The default's runtime type picks the getter, so it must match the stored type:
        // getSpData("count", 0) reads an Int and returns 0 when the key is absent.
        if (o is Int) {
            value = pref.getInt(name, o)
        } else if (o is Long) {
            value = pref.getLong(name, o)
        } else if (o is String) {
            value = pref.getString(name, o)!!
        } else if (o is Boolean) {
            value = pref.getBoolean(name, o)
        } else if (o is Float) {
            value = pref.getFloat(name, o)
        } else {
            val gson = Gson()
            value = getObject(
                pref.getString(name, gson.toJson(o))!!,
                (o!!::class.java as Class<T>)
            )!!
        }
        return value as T
    }

    private fun <T> getObject(obj: String, cls: Class<T>): T {
        val gson = Gson()
        return gson.fromJson(obj, cls)
    }

    fun remove(key: String) {
        pref.edit().remove(key).apply()
    }

    companion object {
        private var sPrefs: SpUtils? = null

        fun open(ctx: Context): SpUtils {
            // The first Context passed is kept; later calls return the same instance.
            if (sPrefs == null)
                sPrefs = SpUtils(ctx)
            return sPrefs!!
        }

        fun <T> stringToArray(s: String, clazz: Class<Array<T>>): List<T> {
            val gson = Gson()
            val arr: Array<T>? = gson.fromJson(s, clazz)
            // A JSON null and an empty array both give an empty list.
            return if (arr != null && arr.isNotEmpty()) listOf(*arr) else emptyList()
        }
    }
}
