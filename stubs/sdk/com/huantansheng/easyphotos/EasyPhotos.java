/* Stand-in for EasyPhotos (com.huantansheng.easyphotos): start(requestCode) opens the album screen
 * (ui.EasyPhotosActivity) for result with that request code; the picked paths come back to the activity's
 * onActivityResult in the extra "keyOfEasyPhotosResultPaths" (ArrayList<String>). */
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

public final class EasyPhotos {
    private EasyPhotos() {
    }

    public static AlbumBuilder createAlbum(Activity activity, boolean showCamera, ImageEngine imageEngine) {
        // showCamera and imageEngine are ignored here. EasyPhotos shows a camera button when
        // showCamera is true and draws the album's thumbnails through the engine.
        return new AlbumBuilder(activity);
    }

    public static final class AlbumBuilder {
        private final Activity activity;

        AlbumBuilder(Activity activity) {
            this.activity = activity;
        }

        /** The album takes no photos itself (no camera button), so it needs no FileProvider. */
        public AlbumBuilder setFileProviderAuthority(String authority) {
            return this;
        }

        /** The album has no puzzle menu. */
        public AlbumBuilder setPuzzleMenu(boolean show) {
            return this;
        }

        public void start(int requestCode) {
            activity.startActivityForResult(new Intent(activity, EasyPhotosActivity.class), requestCode);
        }
    }
}
