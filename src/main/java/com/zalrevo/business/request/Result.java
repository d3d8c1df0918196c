/*
 * Holds a response's code, message and server time.
 */
package com.zalrevo.business.request;

import java.io.Serializable;

public class Result implements Serializable {
    /**
     * These codes are static but not final, so other code can reassign them.
     */
    public static int REQUEST_SUCCESS = 200;
    public static int USER_TOKEN_ERROR = 400;
    public static int FUTILITY_DATA_ERROR = 399;

    public int resultCode;
    public String resultMessage;
    public long systemTime;

    /**
     * Code 200 always passes. Extra accepted codes can be given, so isSuccess(399) is also true
     * for code 399.
     */
    public boolean isSuccess(int...errorCodes) {
        if(resultCode == REQUEST_SUCCESS) {
            return true;
        }else return isContains(errorCodes);
    }

    public boolean isContains(int...errorCodes) {
        if(errorCodes == null) return false;
        for(int i = 0 ; i < errorCodes.length; i++) {
            if(resultCode == errorCodes[i]) return true;
        }
        return false;
    }

    public Result getResult(){
        return this;
    }

}
