package com.dorlerio.annotations;

import com.dorlerio.constant.LogConst;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 打印log
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LogProfiler {
    //操作类型
    LogConst.Action action() default LogConst.Action.NULL;

    //操作对象类别,例如文档
    String itemType() default "";

    //操作对象[必输] 默认参数0 , 也可以是按照指定key值取，从各参数的对象中取指定的key
    //{"0","userId"},只需要以有序数组对应 需要取的序号，和属性名参数即可,空代表取参数0
    String[] itemIds() default {};

    //是否输出info日志
    boolean printInfoLog() default true;

    /**
     * 指定监控的名称
     */
    String profilerName() default "";

    //是否只打印出参大小,默认true
    boolean printOutParamSize() default true;

    //是否输出某个参数只需将参数写在数组内，对exclude表数组第一位写0，排除参数0
    String[] excludeInParam() default {};

    //如果参含有多个参数，这时只需要取某几个指定参数的输出，可以将参数写在数组内，对是要include表数组第一位写0，只打印参数0的参数
    String[] includeInParam() default {};

    //其他扩展参数,用于补充和其他信息
    String[] param() default {};
}
