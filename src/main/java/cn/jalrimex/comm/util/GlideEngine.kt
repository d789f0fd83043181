/*
 * Gives the photo picker one shared image loader that hands each path straight to Glide with its
 * default options and loads the result into the given view.
 */
package cn.jalrimex.comm.util

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.engine.ImageEngine

/**
 * 相册的图片加载引擎，用Glide加载
 */
class GlideEngine private constructor() : ImageEngine {

    companion object {
        /**
         * Created together with the companion, so every caller shares this one instance.
         */
        private val instance = GlideEngine()

        @JvmStatic
        fun getInstance(): GlideEngine = instance
    }

    override fun loadPhoto(context: Context, path: String, imageView: ImageView) {
        Glide.with(context).load(path).into(imageView)
    }
}
