package com.dorrarix.sdk.bean;

import java.util.ArrayList;

/**
 * Reply of the device registration: the provider's config, the packages, and the user's e-mail
 * (title) and first and last name (subtitle, summary).
 */
public class CategoryBean extends BaseBean {

    private ServiceProviderBean channel;
    private ArrayList<PlaybackBean> programs = new ArrayList<>();
    private String title;
    private String subtitle;
    private String summary;

    public ServiceProviderBean getChannel() {
        return channel;
    }

    public void setChannel(ServiceProviderBean channel) {
        this.channel = channel;
    }

    public ArrayList<PlaybackBean> getPrograms() {
        return programs;
    }

    public void setPrograms(ArrayList<PlaybackBean> programs) {
        this.programs = programs;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
