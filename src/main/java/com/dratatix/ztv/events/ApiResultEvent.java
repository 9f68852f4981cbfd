package com.dratatix.ztv.events;

import android.os.Bundle;

/**
 * API 数据返回事件。 使用eventBus发送此事件。
 */

public class ApiResultEvent {

    private final   int    code;
    private final   String tag;
    private final   Bundle data;

    /**
     * Only the code is set here; getData returns an empty bundle for every event built this way.
     */
    public ApiResultEvent(final int code) {
        this.code = code;
        data = new Bundle();
        this.tag = null;
    }

    public Bundle getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

}
