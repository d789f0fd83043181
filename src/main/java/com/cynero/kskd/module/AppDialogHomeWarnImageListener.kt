/*
 * Glide listener for the home warning image that sets the loaded drawable on imgWarn itself and
 * marks both success and failure as handled.
 */
package com.cynero.kskd.module

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class AppDialogHomeWarnImageListener(private val imgWarn: ImageView) : RequestListener<Drawable> {
    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        imgWarn.setImageDrawable(resource)
        // Returning true tells Glide the event is handled, so it does not set the resource on the
        // target; the image appears only through the line above.
        return true
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        // Returning true also keeps Glide from passing the failure to the target, so no error
        // drawable is shown and imgWarn keeps its current image.
        return true
    }
}
