/*
 * Contract with one method returning the current user's details as a string.
 */
package com.dorlerio.core.service;

public interface LogService {
    /**
     * 获取当前登录用户信息
     */
    String getUserInfo();
}
