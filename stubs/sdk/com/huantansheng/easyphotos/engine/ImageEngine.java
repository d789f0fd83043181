/* Stand-in for EasyPhotos (com.huantansheng.easyphotos): how an album shows a picture; the app implements it with
 * Glide. */
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {
    void loadPhoto(Context context, String path, ImageView imageView);
}
