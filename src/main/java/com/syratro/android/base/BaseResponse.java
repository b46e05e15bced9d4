/*
 * Generic envelope for server replies: a status code, a message, timing values and a typed data
 * payload.
 */
package com.syratro.android.base;

import com.syratro.android.model.api.HttpCode;

public class BaseResponse<T> {


    public int time;
    public int ms;
    public String message;

    public int code;
    public T data;

    public int getMs() {
        return ms;
    }

    public void setMs(int ms) {
        this.ms = ms;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public int getTime() {
        return time;
    }



    /**
     * Success is decided by code alone, compared with HttpCode.HTTP_SUCCESS. Data and message are
     * not checked.
     */
    public boolean isOk() {
        return code == HttpCode.HTTP_SUCCESS;
    }
}
