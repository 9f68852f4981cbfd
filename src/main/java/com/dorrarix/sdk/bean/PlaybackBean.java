package com.dorrarix.sdk.bean;

/**
 * One subscription package: id, name, expiry date and days left (shown as its icon and count on
 * the about page), and whether it is the free package.
 */
public class PlaybackBean {

    private int id;
    private String name;
    private String expirationDate;
    private Integer expirationDay;
    private boolean freeUser;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Integer getExpirationDay() {
        return expirationDay;
    }

    public Integer getCount() {
        return expirationDay;
    }

    public void setExpirationDay(Integer expirationDay) {
        this.expirationDay = expirationDay;
    }

    public boolean getFreeUser() {
        return freeUser;
    }
}
