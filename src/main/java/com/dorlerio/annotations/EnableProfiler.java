/*
 * Runtime-retained annotation for methods or classes that carries only an optional profiler name.
 */
package com.dorlerio.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description 获取service方法执行结果， 如有异常显示异常信息
 * @see com.dorlerio.annotations
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface EnableProfiler {
    // Defaults to the empty string when no name is given.
    String profilerName() default "";

}
