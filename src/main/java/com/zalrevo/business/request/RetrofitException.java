package com.zalrevo.business.request;

import com.alibaba.fastjson.JSONException;
import com.zalrevo.business.request.converter.CodeErrorException;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * A request failure as the code and message NetworkError acts on.
 */
public class RetrofitException {

    /** 未知错误 */
    public static final int UNKNOWN = 1000;
    /** 解析错误 */
    public static final int PARSE_ERROR = 1001;
    /** 网络错误 */
    public static final int NETWORK_ERROR = 1002;

    public int code;
    public String message;

    private RetrofitException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * A server error keeps its resultCode and message, an HTTP error its status; a failed
     * connection and an unreadable body get the codes above.
     */
    public static RetrofitException retrofitException(Throwable throwable) {
        if (throwable instanceof CodeErrorException) {
            return new RetrofitException(((CodeErrorException) throwable).resultCode, throwable.getMessage());
        }
        if (throwable instanceof HttpException) {
            return new RetrofitException(((HttpException) throwable).code(), "服务器异常，请稍后重试");
        }
        if (throwable instanceof IOException) {
            return new RetrofitException(NETWORK_ERROR, "网络连接失败，请检查网络");
        }
        if (throwable instanceof JSONException) {
            return new RetrofitException(PARSE_ERROR, "数据解析错误");
        }
        return new RetrofitException(UNKNOWN, "未知错误");
    }
}
