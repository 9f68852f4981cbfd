/*
 * Gives DiffUtil item identity, content equality and change payloads for two lists of ItemBean
 * subclasses. Identity depends on compareMode. Content equality always compares poster URL, name,
 * icon path and icon URL, and also type in mode 1. getChangePayload() repeats those checks and
 * packs only the new values that differ into a Bundle under fixed keys, so a bound view can update
 * just the changed parts. DiffUtil asks for content and payload only on pairs that areItemsTheSame
 * accepted.
 */
package com.dratatix.ztv.utils;

import android.os.Bundle;
import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import com.dorrarix.sdk.bean.ItemBean;

import java.util.List;

//根据比对模式，选择不同的比对方式
//0 — 不做比对，return true
//1 — 比对type
//2 — 比对name
//3 — 比对posterUrl
//其他 — return true
public class ItemDiffCallback<M extends ItemBean> extends DiffUtil.Callback {

    /**
     * Either list may be null; the size methods then report 0, so no positions are requested from
     * it.
     */
    private List<M> oldList;
    private List<M> newList;
    private final int compareMode;

    public ItemDiffCallback(List<M> oldList, List<M> newList, int compareMode) {
        this.oldList = oldList;
        this.newList = newList;
        this.compareMode = compareMode;
    }

    @Override
    public int getOldListSize() {
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        //比较两个元素是否相同，相当于原来的adapter里的areItemsTheSame，如果为true，才判断内容变化
        boolean isSame = false;
        switch (compareMode) {
            case 0:
                isSame = true;
                break;
            // Mode 1 treats items as the same when their int types are equal.
            case 1:
                if (oldItemPosition > oldList.size() - 1) {
                    isSame = false;
                } else {
                    if (oldList.get(oldItemPosition).getType() == newList.get(newItemPosition).getType()) {
                        isSame = true;
                    }
                }
                break;
            case 2:
                if (oldItemPosition > oldList.size() - 1) {
                    isSame = false;
                } else {
                    // With identity by name, equal names at different positions are matched, which
                    // lets DiffUtil report a move.
                    isSame = oldList.get(oldItemPosition).getName().equals(newList.get(newItemPosition).getName());
                }
                break;
            case 3:
                if (oldItemPosition > oldList.size() - 1) {
                    isSame = false;
                } else {
                    isSame = oldList.get(oldItemPosition).getPosterUrl().equals(newList.get(newItemPosition).getPosterUrl());
                }
                break;
            // Any unlisted mode behaves like mode 0, and every pair is reported as the same item.
            default:
                isSame = true;
                break;
        }
        return isSame;

    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        //如果equals为true，则认为内容是相同的，相当于原来的areContentsTheSame
        final ItemBean oldItem = oldList.get(oldItemPosition);
        final ItemBean newItem = newList.get(newItemPosition);
        boolean isSame = true;
        // Type counts only in mode 1, matching that mode's identity rule; the remaining fields are
        // compared in every mode, and the first difference returns false.
        if (compareMode == 1) {
            if (oldItem.getType() != newItem.getType()) {
                return false;
            }
        }
        if (!TextUtils.equals(oldItem.getPosterUrl(), newItem.getPosterUrl())) {
            return false;
        }
        if (!TextUtils.equals(oldItem.getName(), newItem.getName())) {
            return false;
        }
        if (!TextUtils.equals(oldItem.getIconPath(), newItem.getIconPath())) {
            return false;
        }
        if (!TextUtils.equals(oldItem.getIconUrl(), newItem.getIconUrl())) {
            return false;
        }
        return isSame;
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        final ItemBean oldItem = oldList.get(oldItemPosition);
        final ItemBean newItem = newList.get(newItemPosition);

        // Keys hold only new values. Example: if only the name changed from "A" to "B", the Bundle
        // holds KEY_TITLE="B" alone.
        Bundle payloads = new Bundle();

        if (compareMode == 1) {
            if (oldItem.getType() != newItem.getType()) {
                payloads.putInt("KEY_ID", newItem.getType());
            }
        }
        if (!TextUtils.equals(oldItem.getPosterUrl(), newItem.getPosterUrl())) {
            payloads.putString("KEY_IMG", newItem.getPosterUrl());
        }
        if (!TextUtils.equals(oldItem.getName(), newItem.getName())) {
            payloads.putString("KEY_TITLE", newItem.getName());
        }
        if (!TextUtils.equals(oldItem.getIconPath(), newItem.getIconPath())) {
            payloads.putString("KEY_BACKGROUND_RES", newItem.getIconPath());
        }
        if (!TextUtils.equals(oldItem.getIconUrl(), newItem.getIconUrl())) {
            payloads.putString("KEY_BACKGROUND_URL", newItem.getIconUrl());
        }
        // An empty Bundle becomes null, so the adapter gets no payload for this pair.
        if (payloads.size() == 0) {
            return null;
        }
        return payloads;
    }
}
