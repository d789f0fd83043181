/* Stand-in for the Tingyun APM agent (com.networkbench.agent.impl): instrumentation calls left in the code by its
 * build plugin. This stand-in collects nothing: the type of the activities' _nbs_trace field. */
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceUnit {
}
