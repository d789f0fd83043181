/* Stand-in for Face++ MegLive liveness (com.megvii.meglive_sdk): told when preparing a detection starts and ends
 * (errorCode 1000 = ready). */
package com.megvii.meglive_sdk.listener;

public interface PreCallback {
    void onPreStart();

    void onPreFinish(String token, int errorCode, String errorMessage);
}
