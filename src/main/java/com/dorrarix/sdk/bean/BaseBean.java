package com.dorrarix.sdk.bean;

/**
 * Base of the API reply beans: the reply's error_code and message.
 */
public class BaseBean {

    private int errorCode;
    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
