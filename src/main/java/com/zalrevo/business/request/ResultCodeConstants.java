/*
 * Mirrors the 200 and 400 codes in Result, here as final constants.
 */
package com.zalrevo.business.request;

public class ResultCodeConstants {
    /**
     * 请求成功
     */
    public static final int SUCCESS = 200;

    /**
     * 用户未登录
     */
    public static final int UN_LOGIN = 400;
}
