/* Stand-in for EasyPhotos (com.huantansheng.easyphotos): the album is the host's photo picker. start(requestCode)
 * starts an ACTION_PICK image intent for result with that request code; the picked paths come back to the
 * activity's onActivityResult in the extra "keyOfEasyPhotosResultPaths" (ArrayList<String>). */
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.huantansheng.easyphotos.engine.ImageEngine;

public final class EasyPhotos {
    private EasyPhotos() {
    }

    public static AlbumBuilder createAlbum(Activity activity, boolean showCamera, ImageEngine imageEngine) {
        return new AlbumBuilder(activity);
    }

    public static final class AlbumBuilder {
        private final Activity activity;

        AlbumBuilder(Activity activity) {
            this.activity = activity;
        }

        /** The host picker takes no photos itself, so it needs no FileProvider. */
        public AlbumBuilder setFileProviderAuthority(String authority) {
            return this;
        }

        /** The host picker has no puzzle menu. */
        public AlbumBuilder setPuzzleMenu(boolean show) {
            return this;
        }

        public void start(int requestCode) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
