package com.dorrarix.sdk.bean;

/**
 * The service provider's config, one field per column of t_sp: position (sp_id), url (logo),
 * subtitleDescription (product_name), group (url), country (base_url, the API host with its
 * scheme), epgUrl (spread_url), language (contact), epg (description), and the flags favorite
 * (show_free), live (show_market), free (is_paid_user), adult (is_trial_user) and enabled
 * (show_member_center).
 */
public class ChannelBean2 {

    private int position;
    private String url;
    private String subtitleDescription;
    private String group;
    private String country;
    private String epgUrl;
    private String language;
    private String epg;
    private boolean favorite;
    private boolean live;
    private boolean free;
    private boolean adult;
    private boolean enabled;

    public int getPosition() {
        return position;
    }

    public String getUrl() {
        return url;
    }

    public void setPath(String url) {
        this.url = url;
    }

    public String getSubtitleDescription() {
        return subtitleDescription;
    }

    public void setDescription(String subtitleDescription) {
        this.subtitleDescription = subtitleDescription;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getEpgUrl() {
        return epgUrl;
    }

    public void setEpgUrl(String epgUrl) {
        this.epgUrl = epgUrl;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getEpg() {
        return epg;
    }

    public void setEpg(String epg) {
        this.epg = epg;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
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

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
