package com.dratatix.ztv.listeners;

import android.view.View;

/**
 * * 长按结果的回调。
 **/
public interface OnItemLongClickListener<T> {
    /**
     * 长按事件。通过回调参数 v 与 position 及 adapter 的数据集合 get(position) 获取 item 信息
     *
     * @param v        被长按的 view
     * @param position 被长按的位置
     * @param value        当前长按 item 的数据
     */
    boolean onItemLongClick(View v, int position, T value);
}
