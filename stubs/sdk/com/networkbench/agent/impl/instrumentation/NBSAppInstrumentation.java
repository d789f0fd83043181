/* Stand-in for the Tingyun APM agent (com.networkbench.agent.impl): instrumentation calls left in the code by its
 * build plugin. This stand-in collects nothing: activity lifecycle calls do nothing. */
package com.networkbench.agent.impl.instrumentation;

public final class NBSAppInstrumentation {
    private NBSAppInstrumentation() {
    }

    public static void activityCreateEndIns() {
    }

    public static void activityRestartBeginIns(String name) {
    }

    public static void activityRestartEndIns() {
    }

    public static void activityResumeBeginIns(String name) {
    }

    public static void activityResumeEndIns() {
    }

    public static void activityStartEndIns() {
    }
}
