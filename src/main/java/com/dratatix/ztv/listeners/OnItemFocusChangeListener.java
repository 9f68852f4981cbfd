package com.dratatix.ztv.listeners;

import android.view.View;

/**
 * * Item焦点改变时候的回调。
 **/
public interface OnItemFocusChangeListener<T> {
    /**
     * 焦点改变事件。通过回调参数 v 与 position 及 adapter 的数据集合 get(position) 获取 item 信息
     *  @param v        被焦点改变的 view
     * @param position 焦点改变的位置
     * @param t        焦点改变 item 的数据
     * @param hasFocus 是否获得焦点
     */
    void onItemFocusChange(View v, int position, T t, boolean hasFocus);
}
