/*
 * Plain holder for an error's code, title, message and detail text.
 */
package com.dratatix.ztv.common.bean;

public class ErrorInfo {
    public int code;

    public String title;

    public String message;

    public String detail;

}
