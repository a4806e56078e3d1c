/*
 * Wraps annotated methods so each call is logged with its selected arguments, its result and its
 * elapsed time. The four advices only read their annotation's attributes and pass them to
 * around(), which filters the arguments, runs the method, logs a failure at error with the inputs
 * and rethrows it, then writes one line at info or debug. A class-level EnableProfiler covers that
 * class's public methods unless a method carries its own EnableProfiler. The optional LogService
 * supplies the user shown in the line.
 */
package com.dorlerio.core.aspect;

import com.dorlerio.annotations.EnableProfiler;
import com.dorlerio.annotations.Log;
import com.dorlerio.annotations.LogProfiler;
import com.dorlerio.constant.LogConst;
import com.dorlerio.core.service.LogService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 方法日志切面
 */
@Aspect
public class LogAspect {
    private static final Logger log = LoggerFactory.getLogger(LogAspect.class);

    /**
     * Optional, so the aspect works without it; the user is then printed as null.
     */
    @Autowired(required = false)
    private LogService logService;

    @Around("@annotation(l)")
    public Object log(ProceedingJoinPoint pjp, Log l) throws Throwable {
        return around(pjp, "", l.action(), l.itemType(), l.itemIds(), l.param(), l.printInfoLog(), l.printOutParamSize(), l.excludeInParam(), l.includeInParam());
    }

    @Around("@annotation(l)")
    public Object logProfiler(ProceedingJoinPoint pjp, LogProfiler l) throws Throwable {
        return around(pjp, l.profilerName(), l.action(), l.itemType(), l.itemIds(), l.param(), l.printInfoLog(), l.printOutParamSize(), l.excludeInParam(), l.includeInParam());
    }

    @Around("@annotation(p)")
    public Object profiler(ProceedingJoinPoint pjp, EnableProfiler p) throws Throwable {
        // The profiler always logs at info, and a null action suppresses the action, item and user
        // part.
        return around(pjp, p.profilerName(), null, null, null, null, true, false, null, null);
    }

    //方法上的注解优先于类上的
    @Around("execution(public * *(..)) && @within(p) && !@annotation(com.dorlerio.annotations.EnableProfiler)")
    public Object profilerType(ProceedingJoinPoint pjp, EnableProfiler p) throws Throwable {
        return profiler(pjp, p);
    }

    //action为null时不输出操作类型、操作对象和用户
    private Object around(ProceedingJoinPoint pjp, String profilerName, LogConst.Action action, String itemType, String[] itemIds,
                          String[] param, boolean printInfoLog, boolean printOutParamSize, String[] excludeInParam, String[] includeInParam) throws Throwable {
        // Without a profiler name the signature's short form is used, e.g. "Biz.save(..)".
        String name = StringUtils.isNotEmpty(profilerName) ? profilerName : pjp.getSignature().toShortString();
        Object[] args = pjp.getArgs();
        List<Object> in = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String index = String.valueOf(i);
            // Indices are zero-based positions written as strings. A non-empty include list wins
            // over the exclude list, and with neither list every argument is kept. For example,
            // excludeInParam "0" on save(secret, doc) gives in=[doc].
            if (ArrayUtils.isNotEmpty(includeInParam) ? ArrayUtils.contains(includeInParam, index) : !ArrayUtils.contains(excludeInParam, index)) {
                in.add(args[i]);
            }
        }
        long start = System.currentTimeMillis();
        Object out;
        try {
            out = pjp.proceed();
        } catch (Throwable e) {
            // Only the selected inputs and the exception are logged, with no elapsed time; the
            // original throwable is rethrown unchanged.
            log.error("{} in={}", name, in, e);
            throw e;
        }
        long time = System.currentTimeMillis() - start;
        // Returns before any formatting, or property lookup for the item, when the line would not
        // be written anyway.
        if (!printInfoLog && !log.isDebugEnabled()) {
            return out;
        }
        // A null param array prints as "null" and an empty one as "[]".
        String detail = action == null ? "" : String.format(" action=%s itemType=%s item=%s user=%s param=%s", action, itemType,
                item(args, itemIds), logService == null ? null : logService.getUserInfo(), Arrays.toString(param));
        // With printOutParamSize the output is replaced by its size, so a map {id=42} prints as
        // out=1.
        String msg = String.format("%s%s in=%s out=%s time=%dms", name, detail, in, printOutParamSize ? size(out) : out, time);
        if (printInfoLog) {
            log.info(msg);
        } else {
            log.debug(msg);
        }
        return out;
    }

    private static Object item(Object[] args, String[] itemIds) {
        // itemIds[0] is the argument index and defaults to 0 when itemIds is empty; a non-numeric
        // entry throws NumberFormatException.
        int index = itemIds.length == 0 ? 0 : Integer.parseInt(itemIds[0]);
        // An index past the last argument yields null instead of throwing.
        Object item = index < args.length ? args[index] : null;
        if (itemIds.length < 2 || item == null) {
            return item;
        }
        // The second entry is a map key or a bean property path; {"1","id"} on save("pw", {id=42})
        // gives 42.
        return item instanceof Map ? ((Map<?, ?>) item).get(itemIds[1]) : new BeanWrapperImpl(item).getPropertyValue(itemIds[1]);
    }

    private static int size(Object out) {
        // Collections and maps give their element count; anything else gives the length of its
        // string form, with null giving 0.
        return out instanceof Collection ? ((Collection<?>) out).size() : out instanceof Map ? ((Map<?, ?>) out).size() : Objects.toString(out, "").length();
    }
}
