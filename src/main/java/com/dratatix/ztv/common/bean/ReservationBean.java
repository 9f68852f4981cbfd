/*
 * Mutable data bean for one reservation entry. It holds identifiers, channel name and number,
 * program name, remark and start time, with one plain getter and setter per field.
 */
package com.dratatix.ztv.common.bean;

import com.dorrarix.sdk.bean.ItemBean;

public class ReservationBean extends ItemBean {

    private int type;

    /**
     * Type is kept in this class's own field. Both accessors override ItemBean's, so reads and
     * writes through an ItemBean reference use this field too.
     */
    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    private int id;
    private String stId;
    private int channelId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStId() {
        return stId;
    }

    public void setStId(String stId) {
        this.stId = stId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    /**
     * The start is kept twice, as an int and as long milliseconds. No setter converts one into the
     * other, so callers must fill each one they later read.
     */
    private int startTime;
    private String channelName;
    private int channelNumber;

    private long startMillis;

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    private String programName;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    private String remark;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }
}
