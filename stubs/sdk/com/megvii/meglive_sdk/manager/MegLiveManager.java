/* Stand-in for Face++ MegLive liveness (com.megvii.meglive_sdk): there is no face camera on this host. preDetect
 * always gets ready (1000); startDetect finishes with detectResultCode (default 1000) and, on 1000, the data
 * "meglive:" + the biz token, which the app uploads to the Face++ verify call as meglive_data. */
package com.megvii.meglive_sdk.manager;

import android.content.Context;

import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;

public class MegLiveManager {
    /** The code the next detections finish with; anything but 1000 is a failed detection. */
    public static volatile int detectResultCode = 1000;

    private static final MegLiveManager INSTANCE = new MegLiveManager();
    private String bizToken;

    public static MegLiveManager getInstance() {
        return INSTANCE;
    }

    public void preDetect(Context context, String bizToken, String language, String host, PreCallback callback) {
        this.bizToken = bizToken;
        callback.onPreStart();
        callback.onPreFinish(bizToken, 1000, null);
    }

    /**
     * Calls back at once on the caller's thread, while the MegLive SDK calls back only after its
     * detection screen ends.
     */
    public void startDetect(DetectCallback callback) {
        int code = detectResultCode;
        if (code == 1000) {
            callback.onDetectFinish(bizToken, code, null, "meglive:" + bizToken);
        } else {
            callback.onDetectFinish(bizToken, code, "活体检测失败", null);
        }
    }
}
