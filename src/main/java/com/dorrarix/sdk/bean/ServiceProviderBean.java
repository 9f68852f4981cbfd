/*
 * Holds the provider settings that device registration returns. StreamHelper fills it from the
 * reply's sp object through the setters, and the rest of the app reads it through the getters.
 * Each getter returns the stored value unchanged.
 */
package com.dorrarix.sdk.bean;

/**
 * The service provider's config, one field per column of t_sp (baseUrl is base_url, the API host
 * with its scheme), but the flags free (is_paid_user) and adult (is_trial_user).
 */
public class ServiceProviderBean {

    private int spId;
    /**
     * These strings are null until set. When set from a reply that lacks the key, they become ""
     * because optString returns that.
     */
    private String logo;
    private String productName;
    private String url;
    private String baseUrl;
    private String spreadUrl;
    private String contact;
    private String description;
    /**
     * The flags default to false, and a reply without the key also gives false, because optBoolean
     * is used without a default.
     */
    private boolean showFree;
    private boolean showMarket;
    private boolean free;
    private boolean adult;
    private boolean showMemberCenter;

    /**
     * This class has no setter for spId, so it stays 0.
     */
    public int getSpId() {
        return spId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getSpreadUrl() {
        return spreadUrl;
    }

    public void setSpreadUrl(String spreadUrl) {
        this.spreadUrl = spreadUrl;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isShowFree() {
        return showFree;
    }

    public void setShowFree(boolean showFree) {
        this.showFree = showFree;
    }

    public boolean isShowMarket() {
        return showMarket;
    }

    public void setShowMarket(boolean showMarket) {
        this.showMarket = showMarket;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public boolean isShowMemberCenter() {
        return showMemberCenter;
    }

    public void setShowMemberCenter(boolean showMemberCenter) {
        this.showMemberCenter = showMemberCenter;
    }
}
