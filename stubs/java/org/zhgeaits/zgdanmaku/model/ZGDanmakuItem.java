package org.zhgeaits.zgdanmaku.model;

/**
 * Stand-in for ZGDanmaku's ZGDanmakuItem (the library is not served): one text item with its
 * colour and text size.
 */
public class ZGDanmakuItem {
    public final long id;
    public final String text;
    public final int color;
    public final float size;

    public ZGDanmakuItem(long id, String text, int color, float size) {
        this.id = id;
        this.text = text;
        this.color = color;
        this.size = size;
    }
}
