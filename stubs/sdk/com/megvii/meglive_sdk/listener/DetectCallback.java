/* Stand-in for Face++ MegLive liveness (com.megvii.meglive_sdk): told the outcome of a detection (errorCode 1000 =
 * done) with the data to upload for verification. */
package com.megvii.meglive_sdk.listener;

public interface DetectCallback {
    void onDetectFinish(String token, int errorCode, String errorMessage, String data);
}
