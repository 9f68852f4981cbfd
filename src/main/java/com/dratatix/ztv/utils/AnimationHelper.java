/*
 * Builds slide-in and slide-out TranslateAnimation objects that move a view to or from one of its
 * four edges. All offsets are relative to the view's own size. A lazily created singleton hands
 * out the helper, and createSlideAnimation() picks the edge from an int code and the direction
 * from a boolean. Each call builds a new animation with no duration or other settings applied.
 */
package com.dratatix.ztv.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {

    private boolean initialized = false;

    private static AnimationHelper instance;

    /**
     * The instance is created on the first call and checked again inside the class lock, so two
     * threads racing here build only one.
     */
    public static AnimationHelper getInstance() {
        if (instance == null) {
            synchronized (AnimationHelper.class) {
                if (instance == null) {
                    instance = new AnimationHelper();
                }
            }
        }
        return instance;
    }

    // which: 1 顶部, 2 底部, 3 左侧, 4 右侧
    public TranslateAnimation createSlideAnimation(int which, boolean show) {
        TranslateAnimation an;
        switch (which) {
            case 1: {
                if (show)
                    an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                else
                    an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, -1.0f);
            }
            break;
            case 2: {
                if (show)
                    an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                else
                    an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 1.0f);
            }
            break;
            case 3: {
                if (show)
                    an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                else
                    an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
            }
            break;
            case 4: {
                if (show)
                    an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                else
                    an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
            }
            break;
            default:
                // Any code outside 1–4 returns null, so callers must check the result before
                // starting it.
                an = null;
        }
        return an;
    }
}
