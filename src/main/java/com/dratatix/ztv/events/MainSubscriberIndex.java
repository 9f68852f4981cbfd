/*
 * Supplies EventBus with a prebuilt index of subscriber methods, filled once in a static block
 * when the class loads. It lists two classes, each with an onApiResult method that takes an
 * ApiResultEvent and runs on the main thread. EventBus asks getSubscriberInfo for a class's entry
 * when that class is registered.
 */
package com.dratatix.ztv.events;

import com.dratatix.ztv.modules.player.activity.ChannelPlayer;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * * 注册订阅者信息的类。它的作用是为该订阅者建立订阅信息索引类，用于加快订阅的速度；
 **/

public class MainSubscriberIndex implements SubscriberInfoIndex {

    private static final Map<Class<?>, SubscriberInfo> subscriberInfoMap = new HashMap<Class<?>, SubscriberInfo>();

    static {
        // The true flag tells EventBus to also check this class's superclasses for subscriber
        // methods.
        register(new SimpleSubscriberInfo(ChannelPlayer.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onApiResult", ApiResultEvent.class, ThreadMode.MAIN),
        }));

        register(new SimpleSubscriberInfo(com.dratatix.ztv.modules.splash.update.SplashPresenter.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onApiResult", ApiResultEvent.class, ThreadMode.MAIN),
        }));
    }

    private static void register(SubscriberInfo info) {
        // The map holds one entry per class, so registering the same class twice keeps only the
        // later info.
        subscriberInfoMap.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Any class not listed gets null.
        SubscriberInfo info = subscriberInfoMap.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
