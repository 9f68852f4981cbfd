/*
 * Holds one option list's title, layout settings and entries. setTitle and getName share one
 * field, as do setSelectedIndex and getIndex. Every other field is set through its own setter.
 */
package com.dorrarix.sdk.bean;

import java.util.ArrayList;

/**
 * One settings option list: its title (read as name), entries and selected entry (read as index).
 */
public class LayoutBean {

    private String name;
    private int titleResId;
    private int gravity;
    private int columnCount;
    private int offset;
    private boolean showIcon;
    private boolean showArrow;
    private boolean showDivider;
    /**
     * items and visibleItems are set separately; setting one does not change the other.
     */
    private ArrayList<ItemBean> items;
    private ArrayList<ItemBean> visibleItems;
    /**
     * Stays 0 until setSelectedIndex is called. This class does not check it against the size of
     * items.
     */
    private int index;

    public void setTitle(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public ArrayList<ItemBean> getItems() {
        return items;
    }

    public void setItems(ArrayList<ItemBean> items) {
        this.items = items;
    }

    public void setVisibleItems(ArrayList<ItemBean> visibleItems) {
        this.visibleItems = visibleItems;
    }

    public void setSelectedIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
