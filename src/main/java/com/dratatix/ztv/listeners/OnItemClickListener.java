package com.dratatix.ztv.listeners;

import android.view.View;

/**
 * * Item点击的事件。
 **/
public interface OnItemClickListener<T> {
    /**
     * 点击事件。通过回调参数 v 与 position 及 adapter 的数据集合 get(position) 获取 item 信息
     *
     * @param v        被点击的 view
     * @param position 被点击的位置
     * @param t        当前点击 item 的数据
     */
    void onItemClick(View v, int position, T t);
}
