/* Stand-in for the Tingyun APM agent (com.networkbench.agent.impl): instrumentation calls left in the code by its
 * build plugin. This stand-in collects nothing: builds the client as given. */
package com.networkbench.agent.impl.instrumentation;

import okhttp3.OkHttpClient;

public final class NBSOkHttp3Instrumentation {
    private NBSOkHttp3Instrumentation() {
    }

    public static OkHttpClient builderInit(OkHttpClient.Builder builder) {
        return builder.build();
    }
}
