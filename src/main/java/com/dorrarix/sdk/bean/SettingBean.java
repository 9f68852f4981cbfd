package com.dorrarix.sdk.bean;

/**
 * Reply of the stream resolve: the playable URL (the stream, read as key and url) and the
 * source's st_id.
 */
public class SettingBean extends BaseBean {

    private String url;
    private String streamId;
    private int streamProtocol;
    private boolean video;
    private String packageIds;

    public void setStream(String url) {
        this.url = url;
    }

    public String getKey() {
        return url;
    }

    public String getUrl() {
        return url;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamProtocol(int streamProtocol) {
        this.streamProtocol = streamProtocol;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public void setPackageIds(String packageIds) {
        this.packageIds = packageIds;
    }
}
