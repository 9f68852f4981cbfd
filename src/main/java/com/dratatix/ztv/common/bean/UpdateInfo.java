package com.dratatix.ztv.common.bean;

/**
 * Notice shown as dialog 87 after the update check: title, message and a detail URL ("null" or
 * empty hides "view more").
 */
public class UpdateInfo {
    public int code;

    public String title;

    public String message;

    public String detail;

}
