/*
 * Holds the key shared by the MDC and trace-id request headers.
 */
package com.dorlerio.constant;

public interface LogPluginConst {
    String TRACEID = "X-B3-TraceId";
}
