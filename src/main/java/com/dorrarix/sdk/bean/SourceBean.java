/*
 * Describes one playable source of a channel. It can pass between components as a Parcelable:
 * writeToParcel writes the three strings, and the Parcel constructor reads them back.
 */
package com.dorrarix.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One source of a channel: its stream id (st_id, sent to resolve), label and URL.
 */
public class SourceBean implements Parcelable {

    private String streamId;
    private String label;
    private String url;

    public SourceBean() {
    }

    /**
     * Must read in the same order writeToParcel writes: stream id, label, url. Swapping either
     * order would put values in the wrong fields.
     */
    protected SourceBean(Parcel source) {
        streamId = source.readString();
        label = source.readString();
        url = source.readString();
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(streamId);
        dest.writeString(label);
        dest.writeString(url);
    }

    /**
     * Required by Parcelable to rebuild instances and arrays of this class from a Parcel.
     */
    public static final Creator<SourceBean> CREATOR = new Creator<SourceBean>() {
        public SourceBean createFromParcel(Parcel source) {
            return new SourceBean(source);
        }

        public SourceBean[] newArray(int size) {
            return new SourceBean[size];
        }
    };
}
