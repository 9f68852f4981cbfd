package com.dorrarix.sdk.bean;

/**
 * Base of the API reply beans: version holds the reply's error_code and tag its message.
 */
public class BaseBean {

    private int version;
    private String tag;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
