/*
 * Holds the account that device registration returns, filled field by field as StreamHelper parses
 * the reply.
 */
package com.dorrarix.sdk.bean;

import java.util.ArrayList;

/**
 * Reply of the device registration: the provider's config, the packages, and the user's e-mail
 * and first and last name.
 */
public class CategoryBean extends BaseBean {

    /**
     * Stays null until the reply's sp object has been parsed.
     */
    private ServiceProviderBean serviceProvider;
    /**
     * Starts as an empty list, so getPackages is not null before parsing. setPackages replaces the
     * list rather than adding to it.
     */
    private ArrayList<PlaybackBean> packages = new ArrayList<>();
    private String email;
    private String firstName;
    private String lastName;

    public ServiceProviderBean getServiceProvider() {
        return serviceProvider;
    }

    public void setServiceProvider(ServiceProviderBean serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public ArrayList<PlaybackBean> getPackages() {
        return packages;
    }

    public void setPackages(ArrayList<PlaybackBean> packages) {
        this.packages = packages;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
