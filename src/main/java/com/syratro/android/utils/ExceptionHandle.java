/*
 * Maps any failure to a ResponeThrowable. One passed in is returned unchanged; otherwise the first
 * matching type picks the code and message. HTTP errors keep their status code, so codes below
 * 1000 can appear alongside the constants from UNKNOWN to TIMEOUT_ERROR.
 */
package com.syratro.android.utils;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Turns any error of a request into a ResponeThrowable with a code and a readable message.
 */
public class ExceptionHandle {

    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;
    public static final int TIMEOUT_ERROR = 1003;

    public static ResponeThrowable handleException(Throwable e) {
        if (e instanceof ResponeThrowable) {
            return (ResponeThrowable) e;
        }
        if (e instanceof HttpException) {
            // A 404 response becomes code 404 with the message "HTTP 404".
            return new ResponeThrowable(e, ((HttpException) e).code(), "HTTP " + ((HttpException) e).code());
        } else if (e instanceof JsonParseException) {
            return new ResponeThrowable(e, PARSE_ERROR, "Parse error");
        } else if (e instanceof SocketTimeoutException) {
            return new ResponeThrowable(e, TIMEOUT_ERROR, "Request timed out");
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return new ResponeThrowable(e, NETWORK_ERROR, "Network error");
        }
        // Any other error keeps its own message, which may be null.
        return new ResponeThrowable(e, UNKNOWN, e.getMessage());
    }

    public static class ResponeThrowable extends Exception {
        public int code;
        public String message;

        public ResponeThrowable(Throwable throwable, int code) {
            // With a null cause, the message is null too.
            this(throwable, code, throwable == null ? null : throwable.getMessage());
        }

        public ResponeThrowable(Throwable throwable, int code, String message) {
            super(message, throwable);
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }
    }
}
