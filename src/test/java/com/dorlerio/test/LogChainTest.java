/*
 * Starts a minimal Spring Boot application with EnableLogChain and debug logging for the package,
 * capturing standard output. One test drives the servlet trace filter into the Zuul header filter
 * to check the id is passed on, generated or cleared. The others call annotated beans and match
 * the captured log lines for Log, LogProfiler and class-level EnableProfiler, including failures.
 */
package com.dorlerio.test;

import com.dorlerio.annotations.EnableLogChain;
import com.dorlerio.annotations.EnableProfiler;
import com.dorlerio.annotations.Log;
import com.dorlerio.annotations.LogProfiler;
import com.dorlerio.constant.LogConst;
import com.dorlerio.constant.LogPluginConst;
import com.dorlerio.core.filter.ZuulHeaderFilter;
import com.dorlerio.core.service.LogService;
import com.netflix.zuul.context.RequestContext;

import java.util.Collections;
import java.util.Map;

import javax.servlet.Filter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

@SpringBootTest(properties = "logging.level.com.dorlerio=DEBUG")
@ExtendWith(OutputCaptureExtension.class)
class LogChainTest {

    @SpringBootApplication
    @EnableLogChain
    @Import({Biz.class, Calc.class})
    static class App {
        @Bean
        LogService logService() {
            // A lambda is enough because getUserInfo is the only method called; "tom" shows up as
            // user=tom.
            return () -> "tom";
        }
    }

    static class Biz {
        /**
         * Drops argument 0, "secret", from the logged inputs and takes the item from key "id" of
         * argument 1.
         */
        @Log(action = LogConst.Action.U, itemType = "doc", itemIds = {"1", "id"}, excludeInParam = "0")
        public Map<String, Object> save(String secret, Map<String, Object> doc) {
            return doc;
        }

        /**
         * Only b is logged, and the whole result is printed instead of its size. The expected line
         * shows action=NULL, so the default action is a non-null constant and the item defaults to
         * argument 0, "x".
         */
        @LogProfiler(profilerName = "find", includeInParam = "1", printOutParamSize = false)
        public String find(String a, String b) {
            return "found-" + b;
        }

        @Log
        public void fail() {
            // With no arguments the expected error line shows in=[].
            throw new IllegalStateException("boom");
        }
    }

    /**
     * div has no annotation of its own, so profilerType applies and logs at info under the name
     * "calc".
     */
    @EnableProfiler(profilerName = "calc")
    static class Calc {
        public int div(int a, int b) {
            return a / b;
        }
    }

    @Autowired
    Filter traceIdFilter;
    @Autowired
    ZuulHeaderFilter zuulHeaderFilter;
    @Autowired
    Biz biz;
    @Autowired
    Calc calc;

    @Test
    void traceIdReachesZuulHeaders() throws Exception {
        assertThat(forward("abc")).isEqualTo("abc");
        // No header, so the filter generates an id.
        assertThat(forward(null)).hasSize(32);
        // The filter's finally block has already removed the id.
        assertThat(MDC.get(LogPluginConst.TRACEID)).isNull();
        RequestContext.getCurrentContext().unset();
        zuulHeaderFilter.run();
        // Outside the filter no MDC id exists, so nothing is added to the headers.
        assertThat(RequestContext.getCurrentContext().getZuulRequestHeaders()).isEmpty();
    }

    private String forward(String traceId) throws Exception {
        // Zuul's context is thread-local, so it is reset to keep headers from an earlier call out
        // of the result.
        RequestContext.getCurrentContext().unset();
        MockHttpServletRequest request = new MockHttpServletRequest();
        if (traceId != null) {
            request.addHeader(LogPluginConst.TRACEID, traceId);
        }
        // The chain runs the Zuul filter while the trace filter still holds the id in the MDC.
        traceIdFilter.doFilter(request, new MockHttpServletResponse(), (req, res) -> zuulHeaderFilter.run());
        return RequestContext.getCurrentContext().getZuulRequestHeaders().get(LogPluginConst.TRACEID);
    }

    @Test
    void logAndLogProfiler(CapturedOutput output) {
        biz.save("pw", Collections.singletonMap("id", 42));
        biz.find("x", "y");
        assertThat(output.getOut())
                .containsPattern("DEBUG.*Biz.save\\(..\\) action=U itemType=doc item=42 user=tom param=\\[] in=\\[\\{id=42}] out=1 ")
                .containsPattern("INFO.*find action=NULL itemType= item=x user=tom param=\\[] in=\\[y] out=found-y ");
        assertThrows(IllegalStateException.class, biz::fail);
        // The error line lists the inputs and the exception message "boom" from its stack trace.
        assertThat(output.getOut()).containsPattern("ERROR.*Biz.fail\\(\\) in=\\[]").contains("boom");
    }

    @Test
    void enableProfiler(CapturedOutput output) {
        assertThat(calc.div(6, 3)).isEqualTo(2);
        // Division by zero is logged at error with inputs [1, 0] and then rethrown to the caller.
        assertThrows(ArithmeticException.class, () -> calc.div(1, 0));
        assertThat(output.getOut()).containsPattern("INFO.*calc in=\\[6, 3] out=2 ").containsPattern("ERROR.*calc in=\\[1, 0]");
    }
}
