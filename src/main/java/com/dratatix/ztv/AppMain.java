/*
 * Sets up the whole process at start: it initialises the SDK core, the language, the crash
 * handler, the default EventBus with its subscriber index, Dexter, ImageLoader and the local
 * database. Only in the app's main process does it also start CoreService and bind
 * DownloadService. The binder arrives later through serviceConnection into mediaCore, so
 * getRemoteService and getStreamService return null until onServiceConnected has run, and again
 * after a disconnect or release. Every database getter goes through getDataStore, and every
 * provider-record getter goes through getAboutConfig. Several getters return this object itself.
 */
package com.dratatix.ztv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.dorrarix.sdk.CoreService;
import com.dorrarix.sdk.DorraRixCore;
import com.dorrarix.sdk.bean.ServiceProviderBean;
import com.dorrarix.sdk.bean.ChannelListBean;
import com.dorrarix.sdk.bean.PlaybackBean;
import com.dorrarix.sdk.utils.ActivityTracker;
import com.dorrarix.sdk.utils.LocaleUtils;
import com.dratatix.ztv.common.bean.ErrorInfo;
import com.dratatix.ztv.common.bean.UpdateInfo;
import com.dratatix.ztv.common.database.DbHelper;
import com.dratatix.ztv.events.ApiResultEvent;
import com.dratatix.ztv.events.MainSubscriberIndex;
import com.dratatix.ztv.modules.download.service.IDownloadServiceInterface;
import com.dratatix.ztv.services.DownloadService;
import com.dratatix.ztv.utils.CrashHandler;
import com.karumi.dexter.Dexter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * The application: installs the app-wide pieces at start, holds the local database (DbHelper,
 * reached under several names), the account and config records, and the binder of
 * DownloadService.
 */
public class AppMain extends Application {

    /**
     * Set in onCreate, so getInstance returns null before Application.onCreate has run.
     */
    private static AppMain instance;

    public String appName;

    public ChannelListBean channelList;

    /**
     * Recreated by getDataStore when set to null.
     */
    public DbHelper dataStore;

    /**
     * Binder of DownloadService, null until it is bound.
     */
    public IDownloadServiceInterface mediaCore;

    /**
     * Holds what bindService returned; release unbinds only when it is true, because unbinding a
     * connection that was never bound throws IllegalArgumentException.
     */
    private boolean serviceBound;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface gives the local object when the service runs in this process and a proxy
            // when it runs in another.
            mediaCore = IDownloadServiceInterface.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process dies; the connection stays registered, so
            // BIND_AUTO_CREATE can reconnect it and mediaCore is set again.
            mediaCore = null;
        }
    };

    public static AppMain getInstance() {
        return instance;
    }

    public static AppMain get(Context context) {
        return (AppMain) context.getApplicationContext();
    }

    public static Context getAppContext(Context context) {
        return context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appName = getString(R.string.app_name);
        DorraRixCore.init(this);
        LocaleUtils.setLanguage(this, LocaleUtils.getLanguageIndex(this));
        CrashHandler.getInstance().init(this);
        try {
            EventBus.builder().addIndex(new MainSubscriberIndex()).installDefaultEventBus();
        } catch (EventBusException e) {
            // The default bus is installed once per process.
        }
        Dexter.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Opened here so the database exists before any screen asks for it.
        getDataStore();
        // DownloadService's own process runs this too; only the app's process starts the services.
        if (isMainProcess()) {
            startService(new Intent(this, CoreService.class));
            // bindService returns false when the service cannot be bound, and serviceBound then
            // stays false.
            serviceBound = bindService(new Intent(this, DownloadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Finds this process's entry by pid and compares its name with the package name; a process
     * declared with a ":name" suffix gets a different name and so does not count as main.
     */
    private boolean isMainProcess() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == android.os.Process.myPid()) {
                return getPackageName().equals(process.processName);
            }
        }
        // When no entry matches this pid, the process is treated as the main one and the services
        // are started.
        return true;
    }

    public void release() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        // Cleared here because an explicit unbind does not call onServiceDisconnected.
        mediaCore = null;
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public DbHelper getDataStore() {
        // dataStore is public, so any caller that sets it to null makes the next call fetch
        // DbHelper.getInstance again.
        if (dataStore == null) {
            dataStore = DbHelper.getInstance(this);
        }
        return dataStore;
    }

    public DbHelper getDataManager() {
        return getDataStore();
    }

    public DbHelper getEpgStore() {
        return getDataStore();
    }

    public DbHelper getReservationManager() {
        return getDataStore();
    }

    public IDownloadServiceInterface getRemoteService() {
        return mediaCore;
    }

    public IDownloadServiceInterface getStreamService() {
        return mediaCore;
    }

    /**
     * The provider record (t_sp), or null before the first registration stored one.
     */
    public ServiceProviderBean getAboutConfig() {
        try {
            return getDataStore().getSpInfo();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public ServiceProviderBean getChannelBean() {
        return getAboutConfig();
    }

    public ServiceProviderBean getUserInfo() {
        return getAboutConfig();
    }

    /**
     * Posts the account status (769 free, 770 adult, 771 other) on the default bus.
     */
    public void sendStatus(int status) {
        EventBus.getDefault().post(new ApiResultEvent(status));
    }

    public int getDefaultCategory() {
        // Always category 0.
        return 0;
    }

    /**
     * Days left on the longest paid package.
     */
    public CharSequence getRemainingDays() {
        // Starting at 0 makes an empty package map give "0", and negative expiration days also
        // give "0"; packages with 3 and 30 days left give "30".
        int days = 0;
        for (PlaybackBean bean : getOrderMap().values()) {
            days = Math.max(days, bean.getExpirationDay());
        }
        return String.valueOf(days);
    }

    public AppMain getAccount() {
        return this;
    }

    public boolean isQrPayEnabled() {
        ServiceProviderBean config = getAboutConfig();
        // False when no provider record exists.
        return config != null && config.isShowMarket();
    }

    /**
     * The provider's base URL (base_url), which the payment URLs are built on.
     */
    public String getAccountId() {
        return getAboutConfig().getBaseUrl();
    }

    public HashMap<String, PlaybackBean> getOrderMap() {
        return getDataStore().getPackages();
    }

    public AppMain getUpdateManager() {
        return this;
    }

    /**
     * The next notice not yet shown, or null.
     */
    public UpdateInfo getUpdateInfo() {
        ErrorInfo notice = getDataStore().getNextNotice();
        // Null when no notice is pending; otherwise the four notice fields are copied into a new
        // UpdateInfo.
        if (notice == null) {
            return null;
        }
        UpdateInfo info = new UpdateInfo();
        info.code = notice.code;
        info.title = notice.title;
        info.message = notice.message;
        info.detail = notice.detail;
        return info;
    }

    public AppMain getActivityManager() {
        return this;
    }

    /**
     * The activities ActivityTracker holds.
     */
    public List<Activity> getActivities() {
        return ActivityTracker.getActivities();
    }
}
