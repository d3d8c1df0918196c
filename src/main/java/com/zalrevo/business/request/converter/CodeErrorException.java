/*
 * Exception that carries a server result code, message and system time, taken either from a bare
 * code or copied from a Result.
 */
package com.zalrevo.business.request.converter;

import com.zalrevo.business.request.Result;

/**
 * 业务服务端异常
 */
public class CodeErrorException extends RuntimeException {

    /**
     * 请求产生的异常码
     */
    public int resultCode;
    public String resultMessage;

    /**
     * 请求返回的系统时间
     */
    public long systemTime;

    public CodeErrorException(int resultCode) {
        super("未知异常");
        this.resultCode = resultCode;
        this.resultMessage = getMessage();

        systemTime = System.currentTimeMillis();
    }

    public CodeErrorException(Result result) {
        // A null result message gets the default text for getMessage(), while the resultMessage
        // field itself stays null.
        super(result.resultMessage == null ? "未知异常" : result.resultMessage);

        resultCode = result.resultCode;
        resultMessage = result.resultMessage;
        systemTime = result.systemTime;
    }
}
