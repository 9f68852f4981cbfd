/*
 * Stores the player's settings and exposes them to a settings menu, with persistence mostly
 * through DorraRixCore and, for some values, an in-memory CacheManager layer. A menu first takes
 * the top-level rows from getItemList, then asks getLayoutBean for the choices of one row, and
 * sends the picked position back through applySetting, which hands it to the matching setter.
 * getSettingValue reads the current position back so the bean can mark it as selected. Most
 * integer getters check the stored value against a resource value array and replace a missing or
 * unknown value with a default that is written back. The layout cache and item list are rebuilt
 * after a language change.
 */
package com.dratatix.ztv.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;

import com.dorrarix.sdk.DorraRixCore;
import com.dorrarix.sdk.bean.ItemBean;
import com.dorrarix.sdk.bean.LayoutBean;
import com.dorrarix.sdk.cache.CacheManager;
import com.dorrarix.sdk.utils.ApplicationUtil;
import com.dorrarix.sdk.utils.FileNameUtil;
import com.dorrarix.sdk.utils.LocaleUtils;
import com.dorrarix.sdk.utils.PreferenceStore;
import com.dorrarix.sdk.utils.SingletonLock;
import com.dorrarix.sdk.utils.SystemTool;
import com.dratatix.ztv.R;
import com.dratatix.ztv.utils.IntArrayUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The Class SettingsManager.
 */
public class SettingsManager {
    /**
     * The single shared instance. It is volatile so the double-checked locking in getInstance
     * publishes a fully built object to other threads.
     */
    private static volatile SettingsManager instance;

    private static int schemaVersion = 1;
    private static boolean migrated;

    /**
     * Default shared preferences of the application; only isUsingOpenSlEs reads from it.
     */
    private SharedPreferences prefs;
    /**
     * Resources of the application context, used for titles, entry arrays and value arrays. These
     * are localized, which is why a language change drops what was built from them.
     */
    private Resources resources;

    /**
     * Layout beans built by getLayoutBean, keyed by title string resource id. Replaced with an
     * empty array after a language change.
     */
    private SparseArray<LayoutBean> layoutCache;
    /**
     * In-memory copy of the save-preference flag. It is loaded from storage once in the
     * constructor and then kept in step by setSavePreferenceEnabled, so isSavePreferenceEnabled
     * does not read storage.
     */
    private boolean savePreferenceEnabled;
    /**
     * Top-level menu rows, built lazily by getItemList; null means they will be built on the next
     * call.
     */
    private ArrayList<ItemBean> itemList;

    /**
     * Instantiates a new settings manager.
     */
    public SettingsManager(Context context) {
        // Both prefs and resources come from the application context, so the manager does not keep
        // a reference to the context it was given.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        resources = context.getApplicationContext().getResources();
        layoutCache = new SparseArray<>();
        // Reads the stored flag directly, since the cached field has no value yet.
        savePreferenceEnabled = checkSavePreference(false);
    }

    public static SettingsManager getInstance(Context context) {
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and the second check inside the lock stops two threads from each creating an
        // instance. A context passed after the first call is ignored.
        if (instance == null) {
            synchronized (SingletonLock.class) {
                if (instance == null) {
                    instance = new SettingsManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Gets the single instance of SettingsManager.
     *
     * @return single instance of SettingsManager
     */
    public static SettingsManager getInstance() {
        // Uses the application context from ApplicationUtil, so it can be called where no context
        // is at hand.
        return getInstance(ApplicationUtil.getContext());
    }

    public ArrayList<ItemBean> getItemList() {
        // Built once and reused. applySetting sets it back to null on a language change so the
        // titles are read again in the new language.
        if (itemList == null) {
            itemList = new ArrayList<>();
            // Each row holds its localized title and its title resource id. The id is the key that
            // getLayoutBean, getSettingValue, applySetting and isSettingSupported switch on. The
            // order of the adds is the order the rows are shown in.
            ItemBean source = new ItemBean(resources.getString(R.string.player_source), R.string.player_source);
            itemList.add(source);
            ItemBean decoder = new ItemBean(resources.getString(R.string.pref_tit_video_decoder), R.string.pref_tit_video_decoder);
            itemList.add(decoder);
            ItemBean displayMode = new ItemBean(resources.getString(R.string.pref_tit_view_mode), R.string.pref_tit_view_mode);
            itemList.add(displayMode);
            ItemBean pixelFormat = new ItemBean(resources.getString(R.string.pref_tit_video_quality), R.string.pref_tit_video_quality);
            itemList.add(pixelFormat);
            ItemBean apiServer = new ItemBean(resources.getString(R.string.pref_tit_api_server), R.string.pref_tit_api_server);
            itemList.add(apiServer);
            ItemBean noQuit = new ItemBean(resources.getString(R.string.pref_tit_boot), R.string.pref_tit_boot);
            itemList.add(noQuit);
            ItemBean language = new ItemBean(resources.getString(R.string.pref_tit_language), R.string.pref_tit_language);
            itemList.add(language);
            ItemBean savePreference = new ItemBean(resources.getString(R.string.pref_tit_save_preference), R.string.pref_tit_save_preference);
            itemList.add(savePreference);
            itemList.add(new ItemBean(resources.getString(R.string.pref_tit_buf_size), R.string.pref_tit_buf_size));
            itemList.add(new ItemBean(resources.getString(R.string.pref_title_enable_background_play), R.string.pref_title_enable_background_play));
            itemList.add(new ItemBean(resources.getString(R.string.pref_tit_fix), R.string.pref_tit_fix));
            ItemBean messaging = new ItemBean(resources.getString(R.string.pref_tit_messages), R.string.pref_tit_messages);
            itemList.add(messaging);
            ItemBean feedback = new ItemBean(resources.getString(R.string.player_feedback), R.string.player_feedback);
            itemList.add(feedback);
            ItemBean record = new ItemBean(resources.getString(R.string.player_record), R.string.player_record);
            itemList.add(record);
            ItemBean booking = new ItemBean(resources.getString(R.string.pref_tit_reservation), R.string.pref_tit_reservation);
            itemList.add(booking);
            ItemBean sharedContact = new ItemBean(resources.getString(R.string.discuss), R.string.discuss);
            itemList.add(sharedContact);
            ItemBean memberInfo = new ItemBean(resources.getString(R.string.member_center), R.string.member_center);
            itemList.add(memberInfo);
            ItemBean about = new ItemBean(resources.getString(R.string.about), R.string.about);
            itemList.add(about);
            ItemBean payment = new ItemBean(resources.getString(R.string.player_pay), R.string.player_pay);
            itemList.add(payment);
            ItemBean help = new ItemBean(resources.getString(R.string.player_help), R.string.player_help);
            itemList.add(help);
            ItemBean notice = new ItemBean(resources.getString(R.string.player_notice), R.string.player_notice);
            itemList.add(notice);
        }
        return itemList;
    }

    /**
     * Handle setting change.
     *
     * @param titleResId the title res id
     * @param index      the index
     */
    public void applySetting(int titleResId, int index) {
        // The index is the position the user picked in the list from buildEntries. For on/off
        // settings, position 1 means on and any other value means off. For the other settings the
        // position is stored as the value itself. An id with no case here is ignored.
        switch (titleResId) {
            case R.string.pref_tit_save_preference:
                // Handle save preference
                if (index == 1) {
                    setSavePreferenceEnabled(true);
                } else {
                    setSavePreferenceEnabled(false);
                }
                break;
            case R.string.pref_title_enable_background_play:
                // Handle enable background play
                if (index == 1) {
                    setBackgroundPlayEnabled(true);
                } else {
                    setBackgroundPlayEnabled(false);
                }
                break;
            case R.string.pref_tit_messages:
                // Handle enable danmaku
                if (index == 1) {
                    setDanmakuEnabled(true);
                } else {
                    setDanmakuEnabled(false);
                }
                break;
            case R.string.pref_tit_boot:
                // Handle boot setting
                setBootSetting(index);
                break;
            case R.string.pref_tit_video_quality:
                // Handle pix format setting
                setPixelFormat(index);
                break;
            case R.string.pref_tit_fix:
                // Handle fix mediaplayer setting
                if (index == 1) {
                    setFixMediaPlayerEnabled(true);
                } else {
                    setFixMediaPlayerEnabled(false);
                }
                break;
            case R.string.pref_tit_api_server:
                // Handle server setting
                setApiServer(index);
                break;
            case R.string.pref_tit_video_decoder:
                // Handle decoder setting
                setVideoDecoder(index);
                break;
            case R.string.pref_tit_buf_size:
                setVideoBufferSize(index);
                break;
            case R.string.pref_tit_view_mode:
                // Handle rendering mode setting
                setVideoMode(index);
                break;
            case R.string.pref_tit_language:
                // Handle language setting
                LocaleUtils.setLanguage(ApplicationUtil.getContext(), index);
                layoutCache = new SparseArray<>();
                itemList = null;
                break;
        }
    }

    /**
     * Gets the layout bean by title res id.
     *
     * @param titleResId the title res id
     * @return the layout bean
     */
    public LayoutBean getLayoutBean(int titleResId) {
        // A bean is built only the first time an id is asked for. Its title, look and entries then
        // stay the same until the cache is cleared.
        LayoutBean bean = layoutCache.get(titleResId);
        if (bean == null) {
            bean = new LayoutBean();
            bean.setTitle(resources.getString(titleResId));
            bean.setTitleResId(titleResId);
            bean.setGravity(Gravity.BOTTOM);
            bean.setColumnCount(2);
            bean.setOffset(0);
            bean.setShowIcon(false);
            bean.setShowArrow(false);
            bean.setShowDivider(false);
            // Build all supported entries for this setting
            ArrayList<ItemBean> items = buildEntries(titleResId);
            bean.setItems(items);
            // All entries are visible. Items and visible items are set to the same list.
            bean.setVisibleItems(bean.getItems());
            layoutCache.put(titleResId, bean);
        }
        // Done on every call, cached or not, so a reused bean always marks the value currently
        // stored.
        bean.setSelectedIndex(getSettingValue(titleResId));
        return bean;
    }


    /**
     * Gets the cached index by title res id.
     *
     * @param titleResId the title res id
     * @return the cached index
     */
    public int getSettingValue(int titleResId) {
        // Returns the position to mark as selected. The on/off settings map true to 1 and false to
        // 0, matching how applySetting reads the index. Unknown ids and the record path return 0.
        switch (titleResId) {
            case R.string.pref_tit_language:
                return LocaleUtils.getLanguageIndex(null);
            case R.string.pref_tit_boot:
                return getBootSetting();
            case R.string.pref_tit_api_server:
                return getApiServer();
            case R.string.pref_tit_messages:
                return isDanmakuEnabled() ? 1 : 0;
            case R.string.pref_tit_view_mode:
                return getVideoMode();
            case R.string.pref_tit_video_quality:
                return getPixelFormat();
            case R.string.pref_tit_video_decoder:
                return getVideoDecoder();
            case R.string.pref_tit_save_preference:
                return isSavePreferenceEnabled() ? 1 : 0;
            case R.string.pref_tit_buf_size:
                // Returns the stored buffer size index as it is, default 5, without the check and
                // the conversion to a size done in getVideoBufferSize.
                return DorraRixCore.getInt("pref_key_video_buf_size", 5);
            case R.string.pref_title_enable_background_play:
                return isBackgroundPlayEnabled() ? 1 : 0;
            case R.string.pref_tit_fix:
                return isFixMediaPlayerEnabled() ? 1 : 0;
            case R.string.pref_tit_record_path:
                return 0;
        }
        return 0;
    }

    //===========================================================================================//
    // Build all entry values for this setting //
    //===========================================================================================//

    /**
     * Builds the entries.
     *
     * @param titleResId the title res id
     * @return the list
     */
    private ArrayList<ItemBean> buildEntries(int titleResId) {
        // Each entry becomes an ItemBean tagged with the setting's title id. Its position in the
        // list is the index later passed to applySetting. For an id with no case, the list stays
        // empty.
        ArrayList<ItemBean> items = new ArrayList<>();
        String[] entries;
        switch (titleResId) {
            case R.string.player_feedback:
                entries = resources.getStringArray(R.array.pref_entries_player_feedback);
                resources.getIntArray(R.array.pref_entries_player_feedback_values);
                for (int i = 0; i < entries.length; ++i) {
                    items.add(new ItemBean(entries[i], titleResId));
                }
                break;
            case R.string.player_record:
                // The record setting has four fixed entries built from single strings rather than
                // from an array.
                items.add(new ItemBean(resources.getString(R.string.player_screenshot), titleResId));
                items.add(new ItemBean(resources.getString(R.string.player_record), titleResId));
                items.add(new ItemBean(resources.getString(R.string.player_record_gif), titleResId));
                items.add(new ItemBean(resources.getString(R.string.pref_click_record_path), titleResId));
                break;
            case R.string.pref_tit_view_mode:
                entries = resources.getStringArray(R.array.pref_entries_video_mode);
                resources.getIntArray(R.array.pref_entries_video_mode_values);
                for (int i = 0; i < entries.length; ++i) {
                    items.add(new ItemBean(entries[i], titleResId));
                }
                break;
            case R.string.pref_tit_video_quality:
                entries = resources.getStringArray(R.array.pref_entries_video_quality);
                resources.getIntArray(R.array.pref_entries_video_quality_values);
                for (int i = 0; i < entries.length; ++i) {
                    items.add(new ItemBean(entries[i], titleResId));
                }
                break;
            case R.string.pref_tit_video_decoder:
                entries = resources.getStringArray(R.array.pref_entries_decoder);
                resources.getIntArray(R.array.pref_entries_decoder_values);
                for (int i = 0; i < entries.length; ++i) {
                    items.add(new ItemBean(entries[i], titleResId));
                }
                break;
            case R.string.pref_tit_boot:
                entries = resources.getStringArray(R.array.pref_entries_boot);
                resources.getIntArray(R.array.pref_entries_boot_values);
                for (int i = 0; i < entries.length; ++i) {
                    items.add(new ItemBean(entries[i], titleResId));
                }
                break;
            case R.string.pref_tit_api_server:
                entries = resources.getStringArray(R.array.pref_entries_server);
                resources.getIntArray(R.array.pref_entries_server_values);
                for (int i = 0; i < entries.length; ++i) {
                    items.add(new ItemBean(entries[i], titleResId));
                }
                break;
            case R.string.pref_tit_buf_size:
                entries = resources.getStringArray(R.array.pref_entries_buffer_size);
                resources.getIntArray(R.array.pref_entries_buffer_size_values);
                for (int i = 0; i < entries.length; ++i) {
                    items.add(new ItemBean(entries[i], titleResId));
                }
                break;
            case R.string.pref_tit_language:
                entries = resources.getStringArray(R.array.pref_entries_language);
                resources.getIntArray(R.array.pref_entries_language_values);
                for (int i = 0; i < entries.length; ++i) {
                    items.add(new ItemBean(entries[i], titleResId));
                }
                break;
            // The four on/off settings share one entries array. Its position 1 is the one
            // applySetting treats as enabled.
            case R.string.pref_title_enable_background_play:
            case R.string.pref_tit_save_preference:
            case R.string.pref_tit_messages:
            case R.string.pref_tit_fix:
                entries = resources.getStringArray(R.array.pref_entries_boolean);
                resources.getIntArray(R.array.pref_entries_boolean_values);
                for (int i = 0; i < entries.length; ++i) {
                    items.add(new ItemBean(entries[i], titleResId));
                }
                break;
        }
        return items;
    }

    //===========================================================================================//
    // Getter and Setter for Each Settings //
    //===========================================================================================//
    /**
     * Save user email.
     *
     * @param email the email
     */
    public void setUserEmail(String email) {
        // The user profile fields and URLs are stored as plain strings under fixed keys, with no
        // checks on the value.
        DorraRixCore.putString("ctv_user_email", email);
    }

    /**
     * Save user first name.
     *
     * @param firstName the first name
     */
    public void setUserFirstName(String firstName) {
        DorraRixCore.putString("ctv_user_first_name", firstName);
    }

    /**
     * Save user last name.
     *
     * @param lastName the last name
     */
    public void setUserLastName(String lastName) {
        DorraRixCore.putString("ctv_user_last_name", lastName);
    }

    /**
     * Save shop url.
     *
     * @param shopUrl the shop url
     */
    public void setShopUrl(String shopUrl) {
        DorraRixCore.putString("ctv_shop_url", shopUrl);
    }

    /**
     * Save splash url.
     *
     * @param splashUrl the splash url
     */
    public void setSplashUrl(String splashUrl) {
        DorraRixCore.putString("ctv_splash_url", splashUrl);
    }

    /**
     * Get splash url.
     *
     * @return the splash url
     */
    public String getSplashUrl() {
        // Returns null when no splash URL has been stored.
        return DorraRixCore.getString("ctv_splash_url",null);
    }

    /**
     * Get is player enable background.
     *
     * @return is player enable background
     */
    public boolean isBackgroundPlayEnabled() {
        return DorraRixCore.getBoolean("pref_key_enable_background_play", false);
    }

    /**
     * Set is player enable background.
     *
     * @param enabled does player enable background to be set
     */
    public void setBackgroundPlayEnabled(boolean enabled) {
        DorraRixCore.putBoolean("pref_key_enable_background_play", enabled);
    }

    /**
     * Get is player enable fix.
     *
     * @return is player enable fix
     */
    public boolean isFixMediaPlayerEnabled() {
        return DorraRixCore.getBoolean("pref_key_enable_fix_mediaplayer", false);
    }

    /**
     * Set is player enable fix.
     *
     * @param enabled does player enable fix to be set
     */
    public void setFixMediaPlayerEnabled(boolean enabled) {
        DorraRixCore.putBoolean("pref_key_enable_fix_mediaplayer", enabled);
    }

    /**
     * Get video decoder
     *
     * @return video decoder
     */
    public int getVideoDecoder() {
        // Looks in the CacheManager first, using -1 to mean not cached. On a miss it reads storage
        // (default 0) and puts that value in the cache. A value not found in the decoder values
        // array, or any exception, leads to 1. That fallback is returned but not written back, so
        // storage and cache keep the old value. Example: a stored 7 that is absent from the array
        // returns 1.
        int decoder;
        try {
            decoder = CacheManager.getInstance().get("pref_key_video_decoder", -1);
            if (decoder == -1) {
                decoder = DorraRixCore.getInt("pref_key_video_decoder", 0);
                CacheManager.getInstance().put("pref_key_video_decoder", decoder);
            }
            int index = IntArrayUtils.indexOf(
                    resources.getIntArray(R.array.pref_entries_decoder_values), decoder);
            if (index == -1) {
                throw new Exception();
            }
        } catch (Exception ex) {
            decoder = 1;
        }
        return decoder;
    }

    /**
     * Set video decoder
     *
     * @param decoder the decoder
     */
    public void setVideoDecoder(int decoder) {
        // Writes both layers, so the next getVideoDecoder call finds the new value in the cache
        // without reading storage.
        CacheManager.getInstance().put("pref_key_video_decoder", decoder);
        DorraRixCore.putInt("pref_key_video_decoder", decoder);
    }

    /**
     * Get record video path.
     *
     * @return the record path
     */
    public String getRecordPath() {
        // Resolves a path for recordings. If none is stored, or the stored one no longer exists,
        // it asks SystemTool for the "ott" storage directory and stores that path. Failures there
        // are printed and leave recordPath as it was.
        String recordPath = DorraRixCore.getString("pref_key_record_path", null);
        if (TextUtils.isEmpty(recordPath)) {
            try {
                recordPath = SystemTool.getStorageDir(ApplicationUtil.getContext(), "ott").getAbsolutePath();
                if (!TextUtils.isEmpty(recordPath)) {
                    setRecordPath(recordPath);
                } else {
                    recordPath = null;
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }else{
            if (!FileNameUtil.exists(recordPath)){
                try {
                    recordPath = SystemTool.getStorageDir(ApplicationUtil.getContext(), "ott").getAbsolutePath();
                    if (!TextUtils.isEmpty(recordPath)) {
                        setRecordPath(recordPath);
                    } else {
                        recordPath = null;
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        // A final existence check covers every branch: if the path could not be resolved or does
        // not exist, the caller gets null.
        if (FileNameUtil.exists(recordPath)) {
            return recordPath;
        }
        return null;
    }

    /**
     * Set record video path.
     *
     * @param path the path
     */
    public void setRecordPath(String path) {
        DorraRixCore.putString("pref_key_record_path", path);
    }

    /**
     * Get pixel format of video decode
     *
     * @return pixel format of video decode
     */
    public int getPixelFormat() {
        int pixelFormat;
        try {
            // -1 marks a missing value, one not in the quality values array, or a read failure.
            // All three end up at the default below.
            pixelFormat = DorraRixCore.getInt("pref_key_pixel_format", -1);
            int index = IntArrayUtils.indexOf(
                    resources.getIntArray(R.array.pref_entries_video_quality_values), pixelFormat);
            if (index == -1) {
                pixelFormat = -1;
            }
        } catch (Exception ex) {
            pixelFormat = -1;
        }
        if (pixelFormat == -1) {
            // The default 0 is written back, so later reads find a valid stored value. Example: a
            // stored 9 that is not in the array becomes 0 and is saved.
            pixelFormat = 0;
            setPixelFormat(pixelFormat);
        }
        return pixelFormat;
    }

    /**
     * Get the four cc code of pixel format
     *
     * @return pixel format code
     */
    public int getPixelFormatCode() {
        int pixelFormat = getPixelFormat();
        int format = 0;
        // Maps the stored format index to a fixed integer code. Indexes 1 and 2 have their own
        // codes; 3 and every other value, including the default 0, give the same code.
        switch (pixelFormat) {
            case 1:
                format = 0x36315652;
                break;
            case 2:
                format = 0x32335652;
                break;
            case 3:
                format = 0x32315659;
                break;
            default:
                format = 0x32315659;
        }
        return format;
    }

    /**
     * Set pixel format of video decode
     *
     * @param pixelFormat pixel format of video decode
     */
    public void setPixelFormat(int pixelFormat) {
        DorraRixCore.putInt("pref_key_pixel_format", pixelFormat);
    }

    /**
     * @return video buffer size in KBytes
     */
    public int getVideoBufferSize() {
        int bufferSize;
        try {
            // Same check as getPixelFormat: a missing, unknown or unreadable index becomes -1,
            // then the default index 5, which is written back.
            bufferSize = DorraRixCore.getInt("pref_key_video_buf_size", -1);
            int index = IntArrayUtils.indexOf(
                    resources.getIntArray(R.array.pref_entries_buffer_size_values), bufferSize);
            if (index == -1) {
                bufferSize = -1;
            }
        } catch (Exception ex) {
            bufferSize = -1;
        }
        if (bufferSize == -1) {
            bufferSize = 5;
            setVideoBufferSize(bufferSize);
        }
        int actualSize = 0;
        // Turns the stored index into a size: 0 gives 0, 1 gives 1024, 2 gives 4096, 3 gives 8192,
        // 4 gives 16384, and 5 or any other value gives 20480. Example: with nothing stored, index
        // 5 is saved and 20480 is returned.
        switch (bufferSize) {
            case 0:
                actualSize = 0;
                break;
            case 1:
                actualSize = 1024;
                break;
            case 2:
                actualSize = 1024 * 4;
                break;
            case 3:
                actualSize = 1024 * 8;
                break;
            case 4:
                actualSize = 1024 * 16;
                break;
            case 5:
                actualSize = 1024 * 20;
                break;
            default:
                actualSize = 1024 * 20;
        }
        return actualSize;
    }

    /**
     * Set video buffer size
     *
     * @param bufferSize video buffer size
     */
    public void setVideoBufferSize(int bufferSize) {
        // Stores the index, not the size. getVideoBufferSize converts it on read.
        DorraRixCore.putInt("pref_key_video_buf_size", bufferSize);
    }

    /**
     * Get rendering view mode setting: 0. stretch fit screen 1. 4:3 2. 16:9 3: the
     * original resolution of the video
     *
     * @return view mode
     */
    public int getVideoMode() {
        int viewMode;
        try {
            // A missing, unknown or unreadable mode falls back to 3, which is then written back.
            viewMode = DorraRixCore.getInt("pref_key_video_mode", -1);
            int index = IntArrayUtils.indexOf(
                    resources.getIntArray(R.array.pref_entries_video_mode_values), viewMode);
            if (index == -1) {
                viewMode = -1;
            }
        } catch (Exception ex) {
            viewMode = -1;
        }
        if (viewMode == -1) {
            viewMode = 3;
            setVideoMode(viewMode);
        }
        return viewMode;
    }

    /**
     * Set video rendering mode
     *
     * @param viewMode video rendering mode
     */
    public void setVideoMode(int viewMode) {
        DorraRixCore.putInt("pref_key_video_mode", viewMode);
    }

    /**
     * Get Boot Setting.
     *
     * @return boot setting
     */
    public int getBootSetting() {
        int setting;
        try {
            // A missing, unknown or unreadable setting falls back to 0, which is then written
            // back.
            setting = DorraRixCore.getInt("pref_key_boot_setting", -1);
            int index = IntArrayUtils.indexOf(
                    resources.getIntArray(R.array.pref_entries_boot_values), setting);
            if (index == -1) {
                setting = -1;
            }
        } catch (Exception ex) {
            setting = -1;
        }
        if (setting == -1) {
            setting = 0;
            setBootSetting(setting);
        }
        return setting;
    }

    /**
     * Set Boot Setting.
     *
     * @param setting boot setting
     */
    public void setBootSetting(int setting) {
        DorraRixCore.putInt("pref_key_boot_setting", setting);
    }

    /**
     * Get Api Server.
     *
     * @return api server
     */
    public int getApiServer() {
        // Unlike the other integer getters, this one does not check the value against a values
        // array. Only a NumberFormatException from the read is caught, and it gives 0.
        int server = 0;
        try {
            server = DorraRixCore.getInt("pref_key_api_server", 0);
        } catch (NumberFormatException ex) {
            server = 0;
        }
        return server;
    }

    /**
     * Set Api Server.
     */
    public void setApiServer(int server) {
        // Switches the server in DorraRixCore before storing the new index.
        DorraRixCore.switchApiServer(server);
        DorraRixCore.putInt("pref_key_api_server", server);
    }

    /**
     * Get user enables danmaku.
     *
     * @return does user enables danmaku
     */
    public boolean isDanmakuEnabled() {
        // Danmaku is stored under its own key, while the menu row for it is titled with the
        // messages string.
        return DorraRixCore.getBoolean("pref_key_enable_danmaku", false);
    }

    /**
     * Set danmaku enabled.
     *
     * @param enabled the new danmaku enabled
     */
    public void setDanmakuEnabled(boolean enabled) {
        DorraRixCore.putBoolean("pref_key_enable_danmaku", enabled);
    }

    /**
     * Is user allowed to set save preference option.
     *
     * @return does user set save value allowed
     */
    public boolean isSavePreferenceEnabled() {
        // Reads the in-memory flag, so the result follows setSavePreferenceEnabled without a
        // storage read.
        return checkSavePreference(true);
    }

    /**
     * With allowCache true it returns the in-memory field; with false it reads the stored value
     * (default false).
     */
    public boolean checkSavePreference(boolean allowCache) {
        if (allowCache) {
            return savePreferenceEnabled;
        }
        return DorraRixCore.getBoolean("pref_key_save_preference", false);
    }

    public void setSavePreferenceEnabled(boolean enabled) {
        // The field and storage are updated together so the in-memory copy matches what the
        // constructor would load next time.
        savePreferenceEnabled = enabled;
        DorraRixCore.putBoolean("pref_key_save_preference", enabled);
    }

    /**
     * Get the cached index of source
     *
     * @param sourceId The source id
     * @return the cached source index
     */
    public int getCachedSource(int sourceId) {
        // When saving preferences is off, every source reads as index 0 and nothing is looked up
        // or stored.
        if (isSavePreferenceEnabled()) {
            // Locale.US keeps the number in the key as ASCII digits whatever the device locale is.
            // Example: sourceId 12 gives "cache_source_pref_12".
            String keyPref = String.format(Locale.US, "cache_source_pref_%d", sourceId);
            int index = CacheManager.getInstance().get(keyPref, -1);
            if (index == -1) {
                // Falls back to PreferenceStore when the CacheManager has no entry. A value found
                // here is returned but not copied into the cache.
                index = PreferenceStore.getInstance().getInt(keyPref, -1, null);
            }
            if (index == -1) {
                // With no stored index, 0 is saved in both layers so later calls find it.
                setCachedSource(sourceId, 0);
                return 0;
            }
            return index;
        }
        return 0;
    }

    /**
     * Set the cached index of source
     *
     * @param sourceId The source id
     * @param index    the new cached source index
     */
    public void setCachedSource(int sourceId, int index) {
        // Does nothing when saving preferences is off, so no per-source index is kept while it is
        // disabled.
        if (isSavePreferenceEnabled()) {
            String keyPref = String.format(Locale.US, "cache_source_pref_%d", sourceId);
            CacheManager.getInstance().put(keyPref, index);
            PreferenceStore.getInstance().putInt(keyPref, index, null);
        }
    }

    /**
     * Gets the using open sl es.
     *
     * @return the using open sl es
     */
    public boolean isUsingOpenSlEs() {
        // This value is read from the default shared preferences directly, not through
        // DorraRixCore.
        return prefs.getBoolean("pref_key_using_opensl_es", false);
    }


    /**
     * Support player seek function.
     *
     * @return does player support seek
     */
    public boolean supportsSeek() {
        // The supports methods return fixed values and do not read any stored setting.
        return true;
    }

    /**
     * Support picture in picture.
     *
     * @return does supports pip
     */
    public boolean supportsPip() {
        return true;
    }

    /**
     * Support player swap to fullscreen and vice versa.
     *
     * @return does player supports swap to fullscreen and vice versa
     */
    public boolean supportsFullscreen() {
        return true;
    }

    /**
     * Support player casting.
     *
     * @return does player support casting
     */
    public boolean supportsCasting() {
        return false;
    }

    /**
     * Support player rotation.
     *
     * @return does player support rotation
     */
    public boolean supportsRotation() {
        return true;
    }

    /**
     * Is player setting supported.
     *
     * @param titleResId the title res id
     * @return is player setting supported
     */
    public boolean isSettingSupported(int titleResId) {
        // Only the listed title ids count as supported. Any other id returns false, including rows
        // from getItemList that have no case here.
        switch (titleResId) {
            case R.string.pref_tit_save_preference:
            case R.string.pref_title_enable_background_play:
            case R.string.pref_tit_messages:
            case R.string.player_feedback:
            case R.string.player_record:
            case R.string.pref_tit_video_quality:
            case R.string.pref_tit_video_decoder:
            case R.string.pref_tit_view_mode:
            case R.string.pref_tit_fix:
            case R.string.pref_tit_boot:
            case R.string.pref_tit_api_server:
            case R.string.pref_tit_language:
            case R.string.pref_tit_buf_size:
            case R.string.player_source:
                return true;
        }
        return false;
    }
}
