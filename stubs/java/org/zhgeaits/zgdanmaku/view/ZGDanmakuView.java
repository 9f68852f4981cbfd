package org.zhgeaits.zgdanmaku.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.zhgeaits.zgdanmaku.model.ZGDanmakuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ZGDanmaku's ZGDanmakuView (an OpenGL view; the library is not served). It keeps the
 * text items it is given and draws them one per line from the top, the newest last, while it is
 * started and not hidden; it does not scroll them. Stopping drops the items.
 */
public class ZGDanmakuView extends View {
    private final List<ZGDanmakuItem> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lines = 1;
    private float leading;
    private boolean started;
    private boolean paused;
    private boolean hided;

    public ZGDanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpeed(float speed) {
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    public void setLeading(float leading) {
        this.leading = leading;
    }

    public void start() {
        started = true;
        paused = false;
        invalidate();
    }

    public void stop() {
        started = false;
        items.clear();
        invalidate();
    }

    public void hide() {
        hided = true;
        setVisibility(INVISIBLE);
    }

    public void show() {
        hided = false;
        setVisibility(VISIBLE);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isHided() {
        return hided;
    }

    public void shotDanmaku(ZGDanmakuItem item) {
        items.add(item);
        invalidate();
    }

    public List<ZGDanmakuItem> getItems() {
        return items;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started || hided) {
            return;
        }
        int first = Math.max(0, items.size() - lines);
        float y = 0;
        for (ZGDanmakuItem item : items.subList(first, items.size())) {
            paint.setColor(item.color);
            paint.setTextSize(item.size);
            y += item.size + leading;
            canvas.drawText(item.text, getWidth() / 4f, y, paint);
        }
    }
}
