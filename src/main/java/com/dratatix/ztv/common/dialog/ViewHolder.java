/*
 * Wraps one item view together with an empty view cache keyed by int. The private constructor
 * leaves create as the only way to build one.
 */
package com.dratatix.ztv.common.dialog;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    private SparseArray<View> views;
    private View itemView;

    private ViewHolder(View itemView) {
        this.itemView = itemView;
        views = new SparseArray<>();
    }

    public static ViewHolder create(View itemView) {
        return new ViewHolder(itemView);
    }
}
