/*
 * Runs full-screen live channel playback: a ChannelVideoView plays the URL the PlayerPresenter
 * hands to playUrl, while the activity draws the channel list, info panel, settings menus, typed
 * channel number and a danmaku text overlay. Player callbacks and timed work become messages on a
 * main-thread PlayerHandler, which routes them back into activity methods. A HANDLE_RECONNECT_PLAY
 * timer, armed for 20 s in playUrl and for 2 s on errors, is cancelled on prepare or buffering
 * end; if it fires, the presenter reports the source as slow and moves to the next one. A separate
 * HandlerThread runs the traffic speed monitor. onStart registers for events and starts playback,
 * onStop undoes that, and onDestroy clears both threads' queues.
 */
package com.dratatix.ztv.modules.player.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrarix.sdk.DorraRixCore;
import com.dorrarix.sdk.utils.ActivityTracker;
import com.dorrarix.sdk.utils.StringListParser;
import com.dorrarix.sdk.utils.TaskRunner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dratatix.ztv.AppMain;
import com.dratatix.ztv.BaseActivity;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.bean.ErrorInfo;
import com.dratatix.ztv.common.dialog.CommonCallBackDialog;
import com.dratatix.ztv.common.widget.BaseAnimRelativeLayout;
import com.dratatix.ztv.common.widget.EpgListView;
import com.dratatix.ztv.common.widget.LoadingImageView;
import com.dratatix.ztv.common.widget.OptListView;
import com.dratatix.ztv.common.widget.VerticalTextView;
import com.dratatix.ztv.events.ApiResultEvent;
import com.dratatix.ztv.modules.player.model.PlayerModel;
import com.dratatix.ztv.modules.player.presenter.PlayerPresenter;
import com.dratatix.ztv.modules.player.views.channel.ChannelVideoView;
import com.dratatix.ztv.settings.SettingsManager;
import com.dratatix.ztv.utils.AnimationHelper;
import com.dratatix.ztv.utils.TrafficSpeedMonitor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.zhgeaits.zgdanmaku.view.ZGDanmakuView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Listens to its own video view for prepare, info, error and completion callbacks, which
 * setupViews wires up, and to the speed monitor through onSpeedChanged.
 */
public class ChannelPlayer extends BaseActivity<PlayerPresenter> implements TrafficSpeedMonitor.SpeedListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

    /**
     * Message codes handled by PlayerHandler. Each value is distinct, so removeMessages or
     * sendEmptyMessage with one code affects only that kind of pending message.
     */
    public static final int HANDLE_BUFFER_UPDATE = 16385;
    public static final int HANDLE_COMPLETION = 16386;
    public static final int HANDLE_EVENT_INFO = 16388;

    public static final int HANDLE_RECONNECT_PLAY = 16400;
    public static final int HANDLE_RESET = 16401;
    public static final int HANDLE_JUMP_TO_CHANNEL = 16402;
    public static final int HANDLE_HIDE_PLAYER_KEY = 16403;
    public static final int HANDLE_HIDE_LOADING = 16404;
    public static final int HANDLE_SHOW_LOADING = 16405;
    public static final int HANDLE_HIDE_DANMAKU = 16406;
    public static final int HANDLE_SEND_DISCLAIMER = 16407;
    public static final int HANDLE_HIDE_OPERATION = 16408;
    public static final int HANDLE_PAUSE_DANMAKU = 16409;

    @BindView(R.id.video_view)
    ChannelVideoView videoView;
    @BindView(R.id.empty_progress_view)
    ImageView emptyProgressView;
    @BindView(R.id.danmaku)
    ZGDanmakuView danmaku;
    @BindView(R.id.channelList)
    OptListView channelList;
    @BindView(R.id.categoryList)
    OptListView categoryList;
    @BindView(R.id.epgList)
    EpgListView epgList;
    @BindView(R.id.settings_opt_menu)
    OptListView settingsOptMenu;
    @BindView(R.id.settings_right_menu)
    OptListView settingsRightMenu;
    @BindView(R.id.settings_left_menu)
    FrameLayout settingsLeftMenu;

    @BindView(R.id.operation_container)
    RelativeLayout operationContainer;
    @BindView(R.id.operation_info)
    LinearLayout operationInfo;
    @BindView(R.id.operation_info_text)
    TextView operationInfoText;

    @BindView(R.id.player_key_view)
    TextView playerKeyView;
    @BindView(R.id.player_loading)
    LinearLayout playerLoading;
    @BindView(R.id.player_prepairing_text)
    TextView playerPrepairingText;

    @BindView(R.id.channelInfoPanel)
    BaseAnimRelativeLayout channelInfoPanel;
    @BindView(R.id.channelListPanel)
    LinearLayout channelListPanel;
    @BindView(R.id.user_settings)
    TextView userSettings;
    @BindView(R.id.user_info)
    TextView userInfo;
    @BindView(R.id.user_days)
    TextView userDays;
    @BindView(R.id.channel_img)
    LoadingImageView channelImg;
    @BindView(R.id.channel_name)
    TextView channelName;
    @BindView(R.id.channel_current_detail)
    VerticalTextView channelCurrentDetail;
    @BindView(R.id.channel_speed)
    TextView channelSpeed;

    @BindView(R.id.right_setting_layout)
    LinearLayout rightSettingLayout;
    @BindView(R.id.txt_percentage)
    TextView txtPercentage;
    @BindView(R.id.record_title)
    TextView recordTitle;

    /**
     * mainHandler is a PlayerHandler on the thread that runs onCreate. playerHandler runs on
     * handlerThread and only carries the speed monitor.
     */
    private Handler mainHandler;
    private HandlerThread handlerThread;
    private Handler playerHandler;
    private TrafficSpeedMonitor speedMonitor;
    private boolean cacheEnabled;
    private float danmakuTextSize;
    /**
     * Tracks whether the overlay is on right now. It starts from the saved setting, but
     * toggleDanmaku changes it without saving, so it can differ from SettingsManager (see
     * sendDanmakuList).
     */
    public boolean danmakuEnabled;
    private String currentUrl = null;
    /**
     * Digits typed so far for a direct channel jump; -1 means no entry is in progress. The field
     * starts at 0, which appendChannelDigit treats like -1 because 0*10+digit equals digit.
     */
    private int channelNumberInput;
    /**
     * True until the first info callback of the current stream reports a nonzero width. playUrl
     * sets it back, so the resolution shows once per stream.
     */
    private boolean resolutionPending = true;
    /**
     * Set when the channel list or settings are opened by key. It blocks D-pad, Enter and repeated
     * MENU handling in onKeyDown. hideOverlays, BACK and onResume clear it.
     */
    public boolean menuOpen = false;
    private boolean pendingFlag = false;
    private RotateAnimation loadingAnimation;

    /**
     * Holds the activity weakly, so delayed messages (some queued for 2 min) do not keep a
     * finished activity reachable.
     */
    private static class PlayerHandler extends Handler {
        private final WeakReference<ChannelPlayer> playerRef;

        protected PlayerHandler(ChannelPlayer player) {
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message that arrives after the activity has been collected is dropped.
            ChannelPlayer player = playerRef.get();
            if (player != null) {
                processMessage(player, msg);
            }
            super.handleMessage(msg);
        }

        public void processMessage(ChannelPlayer activity, Message msg) {
            switch (msg.what) {
                // Fires when a stream has not prepared 20 s after playUrl, or 2 s after an error.
                // It reports the slow source and moves to the next one.
                case HANDLE_RECONNECT_PLAY:
                    activity.presenter.reportSlow();
                    activity.presenter.switchNextSource();
                    break;
                case HANDLE_RESET:
                    // onPlaybackRestart is an empty hook in this class.
                    activity.resetPlaybackUi();
                    activity.showInfoPanel(false);
                    activity.onPlaybackRestart();
                    break;
                case HANDLE_EVENT_INFO:
                    // Buffering start only shows the spinner. Buffering end also cancels the
                    // pending reconnect, since data is flowing again.
                    if (msg.arg1 == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        activity.showLoading();
                    } else if (msg.arg1 == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        activity.getHandler().removeMessages(HANDLE_RECONNECT_PLAY);
                        activity.hideLoading();
                    }
                    break;
                // Buffering percentages arrive here and change nothing.
                case HANDLE_BUFFER_UPDATE:
                    break;
                case HANDLE_COMPLETION:
                    activity.presenter.switchNextSource();
                    break;
                // Runs 2 s after the last digit. A number with no channel shows the wrong-number
                // text, yet loadChannelSet is still called with it. Then the entry resets to -1
                // and the key view hides 2 s later. Example: keys 1 then 2 lead to
                // loadChannelSet(12, true).
                case HANDLE_JUMP_TO_CHANNEL:
                    if (!activity.presenter.hasChannel(activity.channelNumberInput)) {
                        activity.playerKeyView.setText(R.string.player_worng_channel_number);
                    }
                    activity.presenter.loadChannelSet(activity.channelNumberInput, true);
                    activity.channelNumberInput = -1;
                    activity.getHandler().sendEmptyMessageDelayed(HANDLE_HIDE_PLAYER_KEY, 2000L);
                    break;
                case HANDLE_HIDE_PLAYER_KEY:
                    activity.hidePlayerKey();
                    break;
                // Despite its name, this message hides the info panel. hideLoading sends it 2 s
                // after the spinner goes, so the panel stays up that long after playback starts.
                case HANDLE_HIDE_LOADING:
                    activity.getHandler().removeMessages(HANDLE_HIDE_LOADING);
                    activity.hideInfoPanel();
                    break;
                // Drops queued show and hide messages, so a new load keeps the info panel up
                // instead of letting an older hideLoading close it.
                case HANDLE_SHOW_LOADING:
                    activity.getHandler().removeMessages(HANDLE_SHOW_LOADING);
                    activity.getHandler().removeMessages(HANDLE_HIDE_LOADING);
                    activity.showInfoPanel(false);
                    break;
                // Switches the overlay off, because any state but 1 means off. It is queued 2 min
                // after a shot made while the overlay had been off.
                case HANDLE_HIDE_DANMAKU:
                    activity.toggleDanmaku(0);
                    break;
                case HANDLE_SEND_DISCLAIMER:
                    activity.sendCopyrightDanmaku();
                    break;
                case HANDLE_HIDE_OPERATION:
                    activity.hideOperationInfo();
                    break;
                // Pauses the overlay instead of hiding it; it is queued when the overlay was
                // already on.
                case HANDLE_PAUSE_DANMAKU:
                    if (activity.danmaku != null) {
                        activity.danmaku.pause();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void createPresenter() {
        presenter = new PlayerPresenter(this);
        presenter.setModel(new PlayerModel());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before setupViews runs and before any handler message touches them.
        setContentView(R.layout.channel_player);
        ButterKnife.bind(this);
        // Both settings are read once. Later changes in SettingsManager do not update these
        // fields.
        danmakuEnabled = SettingsManager.getInstance().isDanmakuEnabled();
        cacheEnabled = SettingsManager.getInstance().isFixMediaPlayerEnabled();
        mainHandler = new PlayerHandler(this);
        speedMonitor = new TrafficSpeedMonitor(this);
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        handlerThread = new HandlerThread("channelThread");
        handlerThread.start();
        playerHandler = new Handler(handlerThread.getLooper());
        DorraRixCore.getDeviceId();
        setupViews();
        // A bootType extra other than -1 queues a channel id, source id and type with setPending
        // before init runs.
        int type = getIntent().getIntExtra("bootType", -1);
        if (type != -1) {
            int channelId = getIntent().getIntExtra("channelID", -1);
            String stID = getIntent().getStringExtra("stID");
            presenter.setPending(channelId, stID, type);
        }
        presenter.init();
        getHandler().sendEmptyMessageDelayed(HANDLE_SEND_DISCLAIMER, 15000L);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the unregister in onStop, so API events are received only while the activity
        // is started.
        EventBus.getDefault().register(this);
        ActivityTracker.add(this);
        speedMonitor.setListener(this);
        // The monitor runs on the background thread and reports through onSpeedChanged.
        playerHandler.post(speedMonitor);
        // Every start shows the spinner and the info panel, and closes the settings menus.
        resetPlaybackUi();
        showInfoPanel(true);
        // Back in front, the player kept for background play goes on; otherwise the current
        // channel (none yet at the first start) plays again.
        if (videoView.isPlaying()) {
            hideLoading();
        } else {
            presenter.playChannel(presenter.getCurrentChannel());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (danmaku != null) {
            // Overlay animation stops while the activity is paused. onResume restarts it only if
            // the overlay is still enabled.
            danmaku.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (danmaku != null) {
            if (danmakuEnabled) {
                danmaku.resume();
            }
        }
        // Cleared so that keys work again after returning from another screen.
        menuOpen = false;
    }

    @Override
    public void exitPlayer() {
        // Releases the player before finish, so playback stops even when background play is on, a
        // case where onStop would keep it running.
        ActivityTracker.remove(this);
        releaseVideo();
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes onStart: event delivery, the speed monitor and anything queued on the background
        // thread.
        EventBus.getDefault().unregister(this);
        speedMonitor.setListener(null);
        playerHandler.removeCallbacks(speedMonitor);
        playerHandler.removeCallbacksAndMessages(null);
        // Without background play, the player is fully stopped and released. With it, the video
        // view is told it went to the background and the player stays, which is why onStart checks
        // isPlaying.
        if (!videoView.isBackgroundPlayEnabled()) {
            videoView.stopPlayback();
            videoView.release(true);
            videoView.stopBackgroundPlay();
        } else {
            videoView.enterBackground();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order is the player, both handler queues, the overlay, the background looper
        // and finally the SDK core.
        releaseVideo();
        speedMonitor.setListener(null);
        playerHandler.removeCallbacks(speedMonitor);
        playerHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        // getHandler builds a new PlayerHandler if anything calls it after this point.
        mainHandler = null;
        if (danmaku != null) {
            danmaku.stop();
        }
        try {
            // Quitting the looper ends handlerThread; a failure is only logged.
            handlerThread.getLooper().quit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        speedMonitor = null;
        handlerThread = null;
        DorraRixCore.release();
    }

    /**
     * Never returns null: it builds a new PlayerHandler when onDestroy has cleared the field, so
     * the null checks in callers always pass.
     */
    public Handler getHandler() {
        if (mainHandler == null) {
            mainHandler = new PlayerHandler(this);
        }
        return mainHandler;
    }

    /**
     * These helpers run or cancel a Runnable on the main handler; the delay is in milliseconds.
     */
    public void postRunnable(Runnable runnable) {
        if (getHandler() != null) {
            getHandler().post(runnable);
        }
    }

    public void postRunnableDelayed(Runnable runnable, int delay) {
        if (getHandler() != null) {
            getHandler().postDelayed(runnable, delay);
        }
    }

    public void removeRunnable(Runnable runnable) {
        if (getHandler() != null) {
            getHandler().removeCallbacks(runnable);
        }
    }

    @OnClick({R.id.user_settings})
    public void onClick(View view) {
        // The settings button toggles the right settings layout according to its current
        // visibility.
        if (view.getId() == R.id.user_settings) {
            if (rightSettingLayout.getVisibility() == View.VISIBLE) {
                hideSettings();
            } else {
                showSettings();
            }
        }
    }


    private void hidePlayerKey() {
        playerKeyView.setVisibility(View.GONE);
    }

    private void setupViews() {
        // The info panel slides in and out over 500 ms. The detail text scrolls only after the
        // panel has fully slid in, and stops once it has slid out.
        channelInfoPanel.setInAnimation(2, 500L, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                channelCurrentDetail.startScrolling();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        channelInfoPanel.setOutAnimation(2, 500L, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                channelCurrentDetail.stopScrolling();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The listener consumes no keys, so they go on to the usual handling.
        settingsLeftMenu.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        // The spinner makes one full turn about its own center every 800 ms, at linear speed,
        // repeating forever.
        loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setDuration(800);
        // For decoder settings above 1 the ijk native libraries are loaded here, once. If they
        // fail to link, the preference cache_allow_media_player is set to false and setup goes on.
        if (SettingsManager.getInstance().getVideoDecoder() > 1) {
            try {
                IjkMediaPlayer.loadLibrariesOnce(null);
                IjkMediaPlayer.native_setLogLevel(4);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                SharedPreferences.Editor editor = AppMain.getInstance().getPreferences().edit();
                editor.putBoolean("cache_allow_media_player", false);
                editor.apply();
            }
        }
        // getDimension returns pixels, so this size is already scaled for the screen; user
        // messages use twice this value.
        danmakuTextSize = getResources().getDimension(R.dimen.sp_26);
        // The overlay's native bitmap library is loaded before the view is configured and started.
        org.zhgeaits.zgdanmaku.utils.NativeBitmapFactory.loadLibs();
        danmaku.setSpeed(100f);
        danmaku.setLines(14);
        danmaku.setLeading(2.0f);
        // The overlay starts running only when enabled. Otherwise it is hidden and not started
        // here.
        if (danmakuEnabled) {
            danmaku.start();
        } else {
            danmaku.hide();
        }
        channelCurrentDetail.setTextStillTime(3000L);
        channelCurrentDetail.setAnimTime(300L);
        // These four callbacks drive the spinner, the reconnect timer and source switching.
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnPreparedListener(this);
        //下面是各种列表的初始设置
        categoryList.setTitle(getString(R.string.category));
        // The category and EPG lists start hidden. The channel list is shown or hidden through the
        // visibility of its panel.
        categoryList.setNeedAutoMoveMiddle(false);
        categoryList.setShowArrowType(1);
        categoryList.hideImmediately();

        channelList.setTitle(getString(R.string.all));
        channelList.setNeedAutoMoveMiddle(false);
        channelList.setShowArrowType(0);
        channelList.setWidth(370);

        epgList.setTitle(getString(R.string.all));
        epgList.setNeedAutoMoveMiddle(false);
        epgList.setShowArrowType(2);
        epgList.setWidth(400);
        epgList.hideImmediately();

        // Both settings menus use the same 500 ms show and hide animation type.
        settingsRightMenu.setShowAnimation(4, 500L, null);
        settingsRightMenu.setHideAnimation(4, 500L);
        settingsRightMenu.setTitle(getString(R.string.setting_btn_text));
        settingsRightMenu.setNeedAutoMoveMiddle(true);
        settingsRightMenu.setShowArrowType(0);
        settingsOptMenu.setShowAnimation(4, 500L, null);
        settingsOptMenu.setHideAnimation(4, 500L);
        settingsOptMenu.setNeedAutoMoveMiddle(true);
        settingsOptMenu.setShowArrowType(0);
        settingsOptMenu.setWidth(300);

        // Shows the first 10 characters of the device id in upper case; with no id, nothing.
        String deviceId = DorraRixCore.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            userInfo.setText(deviceId.substring(0, 10).toUpperCase(Locale.US));
        }
        userDays.setText(AppMain.getInstance().getRemainingDays());
    }

    /**
     * Full release used by exitPlayer and onDestroy. Unlike onStop, it ignores the background-play
     * setting.
     */
    protected void releaseVideo() {
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.release(true);
            videoView.stopBackgroundPlay();
        }
    }

    /**
     * Empty hook run by HANDLE_RESET; subclasses may override it.
     */
    protected void onPlaybackRestart() {

    }

    /**
     * showLoading also queues HANDLE_SHOW_LOADING, which shows the panel on the next loop. The
     * direct call shows it at once.
     */
    private void resetPlaybackUi() {
        showLoading();
        showInfoPanel(false);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the channel list or settings are visible, D-pad keys are returned as unhandled
        // here, so they never switch source or channel.
        if (isMenuVisible() && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            return false;
        }
        switch (keyCode) {
            // MENU toggles the settings. While menuOpen is set, later MENU presses are unhandled
            // until something clears the flag.
            case KeyEvent.KEYCODE_MENU:
                if (menuOpen) {
                    return false;
                }
                menuOpen = true;
                if (rightSettingLayout.getVisibility() == View.VISIBLE) {
                    hideSettings();
                } else {
                    showSettings();
                }
                return true;
            // Digit keys build a channel number; see appendChannelDigit.
            case KeyEvent.KEYCODE_0:
                appendChannelDigit(0);
                return true;
            case KeyEvent.KEYCODE_1:
                appendChannelDigit(1);
                return true;
            case KeyEvent.KEYCODE_2:
                appendChannelDigit(2);
                return true;
            case KeyEvent.KEYCODE_3:
                appendChannelDigit(3);
                return true;
            case KeyEvent.KEYCODE_4:
                appendChannelDigit(4);
                return true;
            case KeyEvent.KEYCODE_5:
                appendChannelDigit(5);
                return true;
            case KeyEvent.KEYCODE_6:
                appendChannelDigit(6);
                return true;
            case KeyEvent.KEYCODE_7:
                appendChannelDigit(7);
                return true;
            case KeyEvent.KEYCODE_8:
                appendChannelDigit(8);
                return true;
            case KeyEvent.KEYCODE_9:
                appendChannelDigit(9);
                return true;
            // Up and down both move to the next source of the current channel; neither goes back.
            case KeyEvent.KEYCODE_DPAD_UP:
                if (menuOpen) {
                    return false;
                }
                presenter.switchNextSource();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (menuOpen) {
                    return false;
                }
                presenter.switchNextSource();
                return true;
            // Left and right step to the previous or next channel. The pending reconnect is
            // dropped first, so it cannot switch the source of the channel being left.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (menuOpen) {
                    return false;
                }
                getHandler().removeMessages(HANDLE_RECONNECT_PLAY);
                presenter.loadChannelSet(-1, false);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (menuOpen) {
                    return false;
                }
                getHandler().removeMessages(HANDLE_RECONNECT_PLAY);
                presenter.loadChannelSet(1, false);
                return true;
            // Enter opens the channel list with the info panel and sets menuOpen, so D-pad keys
            // stop switching.
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (menuOpen) {
                    return false;
                }
                menuOpen = true;
                showChannelList();
                showInfoPanel(true);
                return true;
            // With neither menu nor the info panel visible, BACK opens fragment 103. If an
            // article_detail fragment is present, BACK removes it. Otherwise all overlays hide at
            // once.
            case KeyEvent.KEYCODE_BACK:
                if (menuOpen) {
                    menuOpen = false;
                }
                if (!isMenuVisible() && !channelInfoPanel.isVisibleNow()) {
                    showFragment(103, null);
                } else if (getSupportFragmentManager().findFragmentByTag("article_detail") != null) {
                    removeFragment("article_detail", null);
                } else {
                    hideOverlays(0);
                }
                return true;
            default:
                break;
        }
        // Any other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each press appends one digit and restarts a 2 s timer, and the jump happens only when 2 s
     * pass with no further digit. Example: after a jump has reset the value to -1, pressing 4 then
     * 2 shows 4 and then 42.
     */
    private void appendChannelDigit(int digit) {
        if (channelNumberInput > -1) {
            channelNumberInput = channelNumberInput * 10 + digit;
        } else {
            channelNumberInput = digit;
        }
        if (playerKeyView.getVisibility() == View.GONE) {
            playerKeyView.setVisibility(View.VISIBLE);
        }
        playerKeyView.setText(String.format(Locale.US, "%d", channelNumberInput));
        Message msg = getHandler().obtainMessage();
        msg.what = HANDLE_JUMP_TO_CHANNEL;
        msg.arg1 = digit;
        // Removing before sending keeps only one jump pending.
        getHandler().removeMessages(HANDLE_JUMP_TO_CHANNEL);
        getHandler().sendMessageDelayed(msg, 2000L);
    }

    /**
     * Shows the spinner, restarting its rotation, and queues HANDLE_SHOW_LOADING. That message
     * brings up the info panel and cancels any pending panel hide.
     */
    public void showLoading() {
        playerLoading.setVisibility(View.VISIBLE);
        emptyProgressView.clearAnimation();
        if (loadingAnimation != null) {
            emptyProgressView.startAnimation(loadingAnimation);
        }
        getHandler().sendEmptyMessage(HANDLE_SHOW_LOADING);
    }

    /**
     * Hides the spinner at once; the info panel follows 2 s later through HANDLE_HIDE_LOADING.
     */
    public void hideLoading() {
        playerLoading.setVisibility(View.GONE);
        if (loadingAnimation != null) {
            emptyProgressView.clearAnimation();
        }
        getHandler().sendEmptyMessageDelayed(HANDLE_HIDE_LOADING, 2000);
    }

    /**
     * A tap toggles the overlays. If the info panel is visible, everything hides after 100 ms;
     * otherwise the channel list and info panel open. The event still goes to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && channelInfoPanel != null) {
            if (channelInfoPanel.getVisibility() == View.VISIBLE) {
                hideOverlays(100);
            } else {
                showChannelList();
                showInfoPanel(true);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Same toggle as onTouchEvent, except that it tests isVisibleNow instead of the view's
     * visibility.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && channelInfoPanel != null) {
            if (channelInfoPanel.isVisibleNow()) {
                hideOverlays(100);
            } else {
                showChannelList();
                showInfoPanel(true);
            }
        }
        return super.onTrackballEvent(event);
    }

    /**
     * The stream is ready: cancel the reconnect, start the 2 s panel hide, call
     * saveLastChannel(false) on the presenter, then start playback.
     */
    @Override
    public void onPrepared(IMediaPlayer mediaPlayer) {
        getHandler().removeMessages(HANDLE_RECONNECT_PLAY);
        hideLoading();
        presenter.saveLastChannel(false);
        videoView.start();
    }

    @Override
    public boolean onInfo(IMediaPlayer mediaPlayer, int what, int extra) {
        // The first info event with a known width shows the resolution, such as 1920x1080, for 2
        // s.
        if (resolutionPending && mediaPlayer.getVideoWidth() > 0) {
            resolutionPending = false;
            playerKeyView.setVisibility(View.VISIBLE);
            playerKeyView.setText(String.format(Locale.US, "%dx%d", mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight()));
            getHandler().sendEmptyMessageDelayed(HANDLE_HIDE_PLAYER_KEY, 2000);
        }
        // Every info event is also forwarded, with what in arg1 and extra in arg2. Returning true
        // reports it as handled.
        if (getHandler() != null) {
            Message msg = getHandler().obtainMessage();
            msg.what = HANDLE_EVENT_INFO;
            msg.arg1 = what;
            msg.arg2 = extra;
            getHandler().sendMessage(msg);
        }
        return true;
    }

    @Override
    public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
        // Matches only the unknown-error code together with extra Integer.MIN_VALUE, and only
        // while the decoder setting is 0 (shown as auto select). Any other error just schedules a
        // source switch after 2 s.
        if (what == IMediaPlayer.MEDIA_ERROR_UNKNOWN && extra == Integer.MIN_VALUE && SettingsManager.getInstance().getVideoDecoder() == 0) {
            // The dialog takes the place of the automatic reconnect. The second removal, after
            // show, makes sure no reconnect is left pending, so the next step waits for the user's
            // choice.
            getHandler().removeMessages(HANDLE_RECONNECT_PLAY);
            CommonCallBackDialog dialog = new CommonCallBackDialog(this, R.style.MyDialog);
            dialog.setTitle(R.string.player_videoview_error_text_unknown);
            dialog.setMessageResId(R.string.player_videoview_error_content_unknown);
            dialog.setButton1(getString(R.string.decoder_hd), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Stores decoder 2, which is labeled decoder_hd, before updateDecoderInfo
                    // restarts the video, because that method reads the stored setting.
                    SettingsManager.getInstance().setVideoDecoder(2);
                    updateDecoderInfo(2);
                    dialogInterface.dismiss();
                }
            });
            dialog.setButton2(getString(R.string.connect_button_select), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Keeps the decoder and retries through a reconnect in 2 s.
                    if (getHandler() != null) {
                        getHandler().sendEmptyMessageDelayed(HANDLE_RECONNECT_PLAY, 2000);
                    }
                    dialogInterface.dismiss();
                }
            });
            // The dialog can only be closed through one of its two buttons.
            dialog.setCancelable(false);
            dialog.show();
            if (getHandler() != null) {
                getHandler().removeMessages(HANDLE_RECONNECT_PLAY);
            }
            return true;
        }
        if (getHandler() != null) {
            getHandler().sendEmptyMessageDelayed(HANDLE_RECONNECT_PLAY, 2000);
        }
        return true;
    }

    @Override
    public void onCompletion(IMediaPlayer mediaPlayer) {
        // The end of a stream also moves to the next source, through the handler.
        if (getHandler() != null) {
            Message msg = getHandler().obtainMessage();
            msg.what = HANDLE_COMPLETION;
            getHandler().sendMessage(msg);
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (getHandler() != null) {
            Message msg = getHandler().obtainMessage();
            msg.what = HANDLE_BUFFER_UPDATE;
            msg.arg1 = percent;
            getHandler().sendMessage(msg);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiResult(ApiResultEvent event) {
        // Runs on the main thread. Code 259 replays the current channel; 661 and 662 open
        // fragments 22 and 2 with the event's data.
        switch (event.getCode()) {
            case 661:
                showFragment(22, event.getData());
                break;
            case 662:
                showFragment(2, event.getData());
                break;
            case 259:
                presenter.playChannel(presenter.getCurrentChannel());
                break;
            default:
                break;
        }
    }

    public void loadChannelImage(String url) {
        // The shared ImageLoader fetches the image and sets it on channelImg.
        ImageLoader.getInstance().displayImage(url, channelImg);
    }

    public void setChannelName(String name) {
        channelName.setText(name);
    }

    /**
     * The detail text is split into lines by StringListParser, and a no-preview line stands in
     * when there are none. Three fixed tips always follow, so the scroller gets at least four
     * lines; two parsed lines give five.
     */
    public void setChannelDetail(String detail) {
        if (detail != null) {
            ArrayList<String> textList = StringListParser.parse(detail);
            if (textList.size() < 1) {
                textList.add(getString(R.string.no_preview));
            }
            textList.add(getString(R.string.tips_player_menu));
            textList.add(getString(R.string.tips_player_source));
            textList.add(getString(R.string.tips_player_channel));
            channelCurrentDetail.setTextList(textList);
        } else {
            ArrayList<String> textList = new ArrayList<>();
            textList.add(getString(R.string.no_preview));
            textList.add(getString(R.string.tips_player_menu));
            textList.add(getString(R.string.tips_player_source));
            textList.add(getString(R.string.tips_player_channel));
            channelCurrentDetail.setTextList(textList);
        }
    }

    public void showPreparingText(String name) {
        if (playerPrepairingText != null) {
            // Fills the loading_stream text with the stream name.
            playerPrepairingText.setText(getString(R.string.loading_stream, name));
        }
    }

    /**
     * The argument is not read. The label comes from the decoder value stored in SettingsManager,
     * so that value must be saved before this call, as the dialog in onError does. Values outside
     * 0 to 4 restart the video without a message.
     */
    public void updateDecoderInfo(int decoder) {
        if (videoView != null) {
            videoView.restartWithDecoder();
        }
        switch (SettingsManager.getInstance().getVideoDecoder()) {
            case 0:
                showInfoText(getString(R.string.current_video_codec, getString(R.string.auto_select)));
                break;
            case 1:
                showInfoText(getString(R.string.current_video_codec, getString(R.string.decoder_hd_plus)));
                break;
            case 2:
                showInfoText(getString(R.string.current_video_codec, getString(R.string.decoder_hd)));
                break;
            case 3:
                showInfoText(getString(R.string.current_video_codec, getString(R.string.decoder_sw)));
                break;
            case 4:
                showInfoText(getString(R.string.current_video_codec, getString(R.string.decoder_exo)));
                break;
            default:
                break;
        }
    }

    /**
     * Only 1 turns the overlay on; any other value turns it off. Show and start, or hide and stop,
     * are checked first, so asking for the current state again does nothing. SettingsManager is
     * not written.
     */
    public void toggleDanmaku(int state) {
        if (state == 1) {
            danmakuEnabled = true;
            if (danmaku != null) {
                if (danmaku.isHided()) {
                    danmaku.show();
                }
                if (!danmaku.isStarted()) {
                    danmaku.start();
                }
            }
        } else {
            danmakuEnabled = false;
            if (danmaku != null) {
                if (!danmaku.isHided()) {
                    danmaku.hide();
                }
                if (danmaku.isStarted()) {
                    danmaku.stop();
                }
            }
        }
    }

    /**
     * Applies the ratio, then names it; values outside 0 to 5 show no message.
     */
    public void setAspectRatio(int ratio) {
        videoView.setAspectRatio(ratio);
        switch (ratio) {
            case 0:
                showInfoText(getString(R.string.VideoView_ar_aspect_fit_parent));
                break;
            case 1:
                showInfoText(getString(R.string.VideoView_ar_aspect_fill_parent));
                break;
            case 2:
                showInfoText(getString(R.string.VideoView_ar_aspect_wrap_content));
                break;
            case 3:
                showInfoText(getString(R.string.VideoView_ar_match_parent));
                break;
            case 4:
                showInfoText(getString(R.string.VideoView_ar_16_9_fit_parent));
                break;
            case 5:
                showInfoText(getString(R.string.VideoView_ar_4_3_fit_parent));
                break;
            default:
                break;
        }
    }

    /**
     * The video view applies its own quality setting. The argument only picks the label, and any
     * value other than 0, 1 or 2 is labeled fast.
     */
    public void setVideoQuality(int quality) {
        videoView.applyVideoQuality();
        switch (quality) {
            case 0:
                showInfoText(getString(R.string.auto_select));
                break;
            case 1:
                showInfoText(getString(R.string.video_quality_low));
                break;
            case 2:
                showInfoText(getString(R.string.video_quality_high));
                break;
            default:
                showInfoText(getString(R.string.video_quality_fast));
                break;
        }
    }

    public void setLoading(boolean isLoading) {
        if (isLoading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * Cancels the reconnect and releases the player in doInBackground. No new path is set, so
     * nothing plays until playUrl runs again.
     */
    public void reloadVideo() {
        getHandler().removeMessages(HANDLE_RECONNECT_PLAY);
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                onFinished((Boolean) result);
            }

            @Override
            public Object doInBackground() {
                return runInBackground();
            }

            public Boolean runInBackground() {
                try {
                    if (currentUrl != null) {
                        videoView.release(false);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return true;
            }

            public void onFinished(Boolean result) {

            }
        }, 1);
    }

    @Override
    public void playUrl(String url) {
        // A null url keeps currentUrl as it is, so playUrl(null) reloads the current stream.
        if (url != null) {
            if (url.startsWith("file://")) {
                currentUrl = url.substring(7);
            } else {
                currentUrl = url;
            }
        }
        getHandler().removeMessages(HANDLE_RECONNECT_PLAY);
        resolutionPending = true;
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                onFinished((Boolean) result);
            }

            @Override
            public Object doInBackground() {
                return runInBackground();
            }

            public Boolean runInBackground() {
                try {
                    if (currentUrl != null) {
                        videoView.release(false);
                    }
                } catch (IllegalStateException e) {
                    // If release throws IllegalStateException, playback is stopped and
                    // playUrl(null) runs the whole load again for the same URL.
                    try {
                        if (videoView.isPlaying()) {
                            videoView.stopPlayback();
                        }
                        playUrl(null);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return true;
            }

            // Runs after the release step, so the path is set on a released view; only now is the
            // reconnect armed.
            public void onFinished(Boolean result) {
                videoView.setVideoPath(currentUrl);
                getHandler().sendEmptyMessageDelayed(HANDLE_RECONNECT_PLAY, 20000);
            }
        }, 1);
    }

    public void sendCopyrightDanmaku() {
        if (danmaku != null) {
            if (!danmakuEnabled) {
                toggleDanmaku(1);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getHandler().removeMessages(HANDLE_HIDE_DANMAKU);
                        getHandler().removeMessages(HANDLE_PAUSE_DANMAKU);
                        ErrorInfo errorInfo = AppMain.getInstance().getDataManager().getNextNotice();
                        org.zhgeaits.zgdanmaku.model.ZGDanmakuItem item;
                        if (errorInfo != null) {
                            String info = errorInfo.message;
                            item = org.zhgeaits.zgdanmaku.model.ZGDanmakuFactory.createTextDanmaku(SystemClock.elapsedRealtime(), info, Color.WHITE, danmakuTextSize);
                        } else {
                            String info = getString(R.string.copyright);
                            item = org.zhgeaits.zgdanmaku.model.ZGDanmakuFactory.createTextDanmaku(SystemClock.elapsedRealtime(), info, Color.WHITE, danmakuTextSize);
                        }
                        danmaku.shotDanmaku(item);
                        getHandler().sendEmptyMessageDelayed(HANDLE_HIDE_DANMAKU, 2 * 60 * 1000);
                    }
                }, 5000);
            } else {
                getHandler().removeMessages(HANDLE_HIDE_DANMAKU);
                getHandler().removeMessages(HANDLE_PAUSE_DANMAKU);
                if (danmaku.isPaused()) {
                    danmaku.resume();
                }
                ErrorInfo errorInfo = AppMain.getInstance().getDataManager().getNextNotice();
                org.zhgeaits.zgdanmaku.model.ZGDanmakuItem item;
                if (errorInfo != null) {
                    String info = errorInfo.message;
                    item = org.zhgeaits.zgdanmaku.model.ZGDanmakuFactory.createTextDanmaku(SystemClock.elapsedRealtime(), info, Color.WHITE, danmakuTextSize);
                } else {
                    String info = getString(R.string.copyright);
                    item = org.zhgeaits.zgdanmaku.model.ZGDanmakuFactory.createTextDanmaku(SystemClock.elapsedRealtime(), info, Color.WHITE, danmakuTextSize);
                }
                danmaku.shotDanmaku(item);
                getHandler().sendEmptyMessageDelayed(HANDLE_PAUSE_DANMAKU, 2 * 60 * 1000);
            }
        }
    }

    /**
     * Only the channel list panel and the settings layout count; the info panel does not. The list
     * becomes INVISIBLE only when its slide-out ends, so it still counts while the animation runs.
     */
    public boolean isMenuVisible() {
        if (channelListPanel.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (rightSettingLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Opening the list closes the settings first. The panel slides in over 500 ms and focus moves
     * to the list's default row when the slide ends; a panel that is already visible is left
     * alone.
     */
    public void showChannelList() {
        if (rightSettingLayout.getVisibility() == View.VISIBLE) {
            hideSettings();
        }
        if (channelListPanel.getVisibility() != View.VISIBLE) {
            channelListPanel.setVisibility(View.VISIBLE);
            channelList.prepareDefaultFocus();
            channelList.showWithAnimation(false);
            TranslateAnimation ta = AnimationHelper.getInstance().createSlideAnimation(3, true);
            ta.setDuration(500);
            ta.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (channelList.getDefaultFocusView() != null) {
                        channelList.getDefaultFocusView().requestFocus();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            channelListPanel.clearAnimation();
            channelListPanel.setAnimation(ta);
        }
    }

    /**
     * Slides the panel out over 500 ms. The EPG list hides and the panel becomes INVISIBLE only
     * when the slide ends.
     */
    public void hideChannelList() {
        if (channelListPanel.getVisibility() == View.VISIBLE) {
            TranslateAnimation ta = AnimationHelper.getInstance().createSlideAnimation(3, false);
            ta.setDuration(500);
            ta.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    epgList.hide();
                    channelListPanel.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            channelListPanel.clearAnimation();
            channelListPanel.setAnimation(ta);
        }
    }

    /**
     * Settings close first only when asked: onStart, Enter and tap pass true, while the loading
     * and reset paths pass false.
     */
    public void showInfoPanel(boolean hideSettings) {
        if (hideSettings && rightSettingLayout.getVisibility() == View.VISIBLE) {
            hideSettings();
        }
        if (channelInfoPanel != null) {
            channelInfoPanel.show();
        }
    }

    /**
     * Settings and the channel list do not show together: the info panel and the list go, and the
     * right menu opens at row 0.
     */
    public void showSettings() {
        hideInfoPanel();
        hideChannelList();
        rightSettingLayout.setVisibility(View.VISIBLE);
        settingsRightMenu.setSelectPosition(0);
        settingsRightMenu.show();
    }

    public void hideSettings() {
        // The left menu goes at once. The option menu slides out first if it is showing, then the
        // right menu, and rightSettingLayout becomes GONE only after the last animation ends. The
        // focus the left menu drops lands on a setting, whose page is not to open while the menu
        // closes.
        settingsLeftMenu.setVisibility(View.GONE);
        presenter.cancelSettingSwitch();
        if (settingsOptMenu.isShowing()) {
            settingsOptMenu.hideWithAnimation(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    settingsRightMenu.hideWithAnimation(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            rightSettingLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            settingsRightMenu.hideWithAnimation(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rightSettingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    public void hideInfoPanel() {
        if (channelInfoPanel != null) {
            channelInfoPanel.hide();
        }
    }

    /**
     * Closes the list, settings and info panel and clears menuOpen, at once when delay is 0 or
     * less, otherwise after delay ms on the main handler.
     */
    public void hideOverlays(int delay) {
        if (delay <= 0) {
            hideChannelList();
            hideSettings();
            hideInfoPanel();
            menuOpen = false;
        } else {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideChannelList();
                    hideSettings();
                    hideInfoPanel();
                    menuOpen = false;
                }
            }, delay);
        }
    }

    /**
     * These getters return the bound menu and list views; they are null until ButterKnife.bind
     * runs in onCreate.
     */
    public OptListView getSettingsRightMenu() {
        return settingsRightMenu;
    }

    public OptListView getSettingsOptMenu() {
        return settingsOptMenu;
    }

    public FrameLayout getSettingsLeftMenu() {
        return settingsLeftMenu;
    }

    public OptListView getChannelList() {
        return channelList;
    }

    public OptListView getCategoryList() {
        return categoryList;
    }

    public EpgListView getEpgList() {
        return epgList;
    }

    @Override
    public void showDanmakuText(boolean userSend, String text) {
        // Text shows only if it is non-empty, the overlay view exists, and the overlay is on or
        // the user sent it. With the overlay off, a user message switches it on and is sent 5 s
        // later.
        if (!TextUtils.isEmpty(text)
                && danmaku != null
                && (danmakuEnabled || userSend)) {
            if (danmakuEnabled) {
                getHandler().removeMessages(HANDLE_HIDE_DANMAKU);
                getHandler().removeMessages(HANDLE_PAUSE_DANMAKU);
                sendDanmakuList(userSend, text);
            } else {
                getHandler().removeMessages(HANDLE_HIDE_DANMAKU);
                getHandler().removeMessages(HANDLE_PAUSE_DANMAKU);
                toggleDanmaku(1);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendDanmakuList(userSend, text);
                    }
                }, 5000);
            }
        }
    }

    private void sendDanmakuList(boolean userSend, String text) {
        getHandler().removeMessages(HANDLE_HIDE_DANMAKU);
        if (danmaku.isPaused()) {
            danmaku.resume();
        }
        // Text is split on a literal ||, one moving item per part, so hi||bye gives two items.
        // User messages are dark red at twice the normal size; others are white.
        String textFragment[] = text.split("\\|\\|");
        for (String fragment : textFragment) {
            org.zhgeaits.zgdanmaku.model.ZGDanmakuItem item;
            if (userSend) {
                item = org.zhgeaits.zgdanmaku.model.ZGDanmakuFactory.createTextDanmaku(SystemClock.elapsedRealtime(), fragment, 0xFFB71C1C, danmakuTextSize * 2);
            } else {
                item = org.zhgeaits.zgdanmaku.model.ZGDanmakuFactory.createTextDanmaku(SystemClock.elapsedRealtime(), fragment, Color.WHITE, danmakuTextSize);
            }
            danmaku.shotDanmaku(item);
        }
        // The follow-up depends on the overlay setting: pause after 2 min if it is on, switch the
        // overlay off after 2 min if it is not (showDanmakuText may have switched it on).
        if (SettingsManager.getInstance().isDanmakuEnabled()) {
            getHandler().sendEmptyMessageDelayed(HANDLE_PAUSE_DANMAKU, 2 * 60 * 1000);
        } else {
            getHandler().sendEmptyMessageDelayed(HANDLE_HIDE_DANMAKU, 2 * 60 * 1000);
        }
    }

    @Override
    public void showOperationInfo(String text, long time) {
        // Each call replaces the text and restarts the hide timer, so only the latest message's
        // time counts.
        operationInfoText.setText(text);
        operationInfo.setVisibility(View.VISIBLE);
        getHandler().removeMessages(HANDLE_HIDE_OPERATION);
        getHandler().sendEmptyMessageDelayed(HANDLE_HIDE_OPERATION, time);
    }

    @Override
    public void hideOperationInfo() {
        operationInfo.setVisibility(View.GONE);
    }

    public void showInfoText(String text) {
        // Short status messages stay up for 2 s.
        showOperationInfo(text, 2000L);
    }

    public void hideLeftMenu() {
        settingsLeftMenu.setVisibility(View.GONE);
    }

    @Override
    public void onSpeedChanged(final String speed) {
        // Updates the speed only while the info panel is in. The text is set through the main
        // handler, because the monitor itself is posted to the background thread.
        if (channelInfoPanel != null && channelInfoPanel.isVisibleNow()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (channelSpeed != null) {
                        channelSpeed.setText(speed);
                    }
                }
            });
        }
    }

    public void showRecordTitle() {
        if (recordTitle != null) {
            recordTitle.setVisibility(View.VISIBLE);
        }
    }

    public void hideRecordTitle() {
        if (recordTitle != null) {
            recordTitle.setVisibility(View.GONE);
        }
    }

    @Override
    protected void handleSourceSwitch(int channelId, String stId, int type) {
        // Type 1 marks recording and shows the record title. Any other type queues the channel
        // with its source id and type, then plays and lists that channel.
        if (presenter != null) {
            if (type == 1) {
                showRecordTitle();
                presenter.isRecording = true;
            } else {
                presenter.setPending(channelId, stId, type);
                presenter.showChannel(channelId);
            }
        }
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }
}
