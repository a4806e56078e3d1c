/*
 * Zuul pre filter that copies the trace id from the current thread's SLF4J MDC into the headers
 * Zuul adds to the proxied request.
 */
package com.dorlerio.core.filter;

import com.dorlerio.constant.LogPluginConst;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class ZuulHeaderFilter extends ZuulFilter {
    private static final Logger log = LoggerFactory.getLogger(ZuulHeaderFilter.class);
    public static final  String PRE_TYPE = "pre";

    @Override
    public String filterType() {
        return PRE_TYPE;
    }

    @Override
    public int filterOrder() {
        // Largest possible order, so it runs after any pre filter with a smaller order.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean shouldFilter() {
        return true;
    }

    @Override
    public Object run() {
        try {
            //放行请求之前
            RequestContext ctx = RequestContext.getCurrentContext();
            String traceId = MDC.get(LogPluginConst.TRACEID);
            // Missing or empty MDC value: no header is added.
            if(StringUtils.isNotEmpty(traceId)) {
                ctx.getZuulRequestHeaders().put(LogPluginConst.TRACEID, traceId);
            }
        } catch (Exception e) {
            // Errors are logged, never rethrown, so routing continues.
            log.error("X-B3-TraceId 传递失败", e);
        }
        return null;
    }
}
