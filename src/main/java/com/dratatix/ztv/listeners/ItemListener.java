package com.dratatix.ztv.listeners;

/**
 * * Item 的通用监听器标记接口。
 **/
public interface ItemListener<T> {

}
