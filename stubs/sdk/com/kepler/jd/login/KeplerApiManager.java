/* Stand-in for JD Kepler (com.kepler.jd): opens a JD page with an ACTION_VIEW intent (the JD app or a browser,
 * whichever the host has), reporting status 1 (loading) first and 3 (finished) after. */
package com.kepler.jd.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kepler.jd.Listener;
import com.kepler.jd.sdk.bean.KelperTask;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

public final class KeplerApiManager {
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_FINISHED = 3;
    private static final KeplerApiManager INSTANCE = new KeplerApiManager();

    private KeplerApiManager() {
    }

    public static KeplerApiManager getWebViewService() {
        return INSTANCE;
    }

    public KelperTask openJDUrlPage(String url, KeplerAttachParameter parameter, Context context,
                                    Listener.OpenAppAction action, int timeout) {
        KelperTask task = new KelperTask();
        action.onStatus(STATUS_LOADING);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // nothing on the host opens the page
        }
        action.onStatus(STATUS_FINISHED);
        return task;
    }
}
