/*
 * Gives every incoming servlet request a trace id in the SLF4J MDC for the duration of the call
 * and registers the method-logging aspect. The trace id comes from the request header of the same
 * name, or is freshly generated when that header is absent. When Zuul is on the classpath it also
 * registers ZuulHeaderFilter, which the test shows copying the MDC trace id into Zuul's outgoing
 * request headers.
 */
package com.dorlerio.config;

import com.dorlerio.constant.LogPluginConst;
import com.dorlerio.core.aspect.LogAspect;
import com.dorlerio.core.filter.ZuulHeaderFilter;

import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.MDC;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 日志链路追踪配置
 */
@Configuration
public class EnableLogChainConfiguration {

    //请求头中无traceId时生成新的，请求结束后从MDC移除
    @Bean
    public Filter traceIdFilter() {
        return (request, response, chain) -> {
            String traceId = ((HttpServletRequest) request).getHeader(LogPluginConst.TRACEID);
            // An empty header counts as missing; a UUID without its dashes is 32 hex characters,
            // which is the length the test expects.
            MDC.put(LogPluginConst.TRACEID, StringUtils.isEmpty(traceId) ? UUID.randomUUID().toString().replace("-", "") : traceId);
            try {
                chain.doFilter(request, response);
            } finally {
                // Done in finally so a pooled thread never carries this request's id into the next
                // request, even when the chain throws.
                MDC.remove(LogPluginConst.TRACEID);
            }
        };
    }

    @Bean
    public LogAspect logAspect() {
        return new LogAspect();
    }

    /**
     * Kept in a nested, class-conditional configuration so applications without Zuul never try to
     * load ZuulHeaderFilter.
     */
    @Configuration
    @ConditionalOnClass(name = "com.netflix.zuul.ZuulFilter")
    static class ZuulConfiguration {
        @Bean
        public ZuulHeaderFilter zuulHeaderFilter() {
            return new ZuulHeaderFilter();
        }
    }
}
