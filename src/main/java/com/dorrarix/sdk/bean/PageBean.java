package com.dorrarix.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The page an item opens; it carries no fields of its own yet.
 */
public class PageBean implements Parcelable {

    public PageBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<PageBean> CREATOR = new Creator<PageBean>() {
        public PageBean createFromParcel(Parcel source) {
            return new PageBean();
        }

        public PageBean[] newArray(int size) {
            return new PageBean[size];
        }
    };
}
