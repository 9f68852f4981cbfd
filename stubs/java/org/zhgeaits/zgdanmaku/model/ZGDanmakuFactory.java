package org.zhgeaits.zgdanmaku.model;

/**
 * Stand-in for ZGDanmaku's ZGDanmakuFactory (the library is not served).
 */
public class ZGDanmakuFactory {
    public static ZGDanmakuItem createTextDanmaku(long id, String text, int color, float size) {
        return new ZGDanmakuItem(id, text, color, size);
    }
}
