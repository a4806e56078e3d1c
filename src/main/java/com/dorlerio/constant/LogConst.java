package com.dorlerio.constant;

/**
 * PLM日志常量
 */
public interface LogConst {
    //操作日志级别
    enum Action {

        //新增
        A,
        //删除
        D,
        //修改
        U,
        //查询
        Q,
        //列表查询
        LQ,
        //执行动作
        NULL
    }

    //默认操作级别
    Action action = Action.Q;
    //统一配置
    String ITEM_TYPE_CONFIG = "config";
}
