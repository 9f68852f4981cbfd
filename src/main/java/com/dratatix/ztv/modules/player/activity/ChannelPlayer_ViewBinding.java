/*
 * Connects a ChannelPlayer's view fields to the views in a source view hierarchy, found by
 * resource id, and later clears those links. The constructor looks up each required view, casts it
 * to the field's declared type and stores it in the target. The user settings view also gets a
 * debounced click listener that forwards to target.onClick. The constructor and unbind share the
 * target and the settings view. unbind may succeed only once: it nulls every bound field, detaches
 * that listener, and a later call throws.
 */
package com.dratatix.ztv.modules.player.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dratatix.ztv.R;
import com.dratatix.ztv.common.widget.BaseAnimRelativeLayout;
import com.dratatix.ztv.common.widget.EpgListView;
import com.dratatix.ztv.common.widget.LoadingImageView;
import com.dratatix.ztv.common.widget.OptListView;
import com.dratatix.ztv.common.widget.VerticalTextView;
import com.dratatix.ztv.modules.player.views.channel.ChannelVideoView;

import org.zhgeaits.zgdanmaku.view.ZGDanmakuView;

/**
 * A null target means the bindings are already cleared, so unbind uses it as its guard.
 */
public class ChannelPlayer_ViewBinding implements Unbinder {
  private ChannelPlayer target;

  /**
   * Kept so unbind can still remove the click listener after target.userSettings has been set to
   * null.
   */
  private View userSettingsView;

  public ChannelPlayer_ViewBinding(final ChannelPlayer target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from source or the view is not of the given class;
    // the quoted text names the field in that error message.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", ChannelVideoView.class);
    target.danmaku = Utils.findRequiredViewAsType(source, R.id.danmaku, "field 'danmaku'", ZGDanmakuView.class);
    target.emptyProgressView = Utils.findRequiredViewAsType(source, R.id.empty_progress_view, "field 'emptyProgressView'", ImageView.class);
    target.txtPercentage = Utils.findRequiredViewAsType(source, R.id.txt_percentage, "field 'txtPercentage'", TextView.class);
    target.playerPrepairingText = Utils.findRequiredViewAsType(source, R.id.player_prepairing_text, "field 'playerPrepairingText'", TextView.class);
    target.playerLoading = Utils.findRequiredViewAsType(source, R.id.player_loading, "field 'playerLoading'", LinearLayout.class);
    target.playerKeyView = Utils.findRequiredViewAsType(source, R.id.player_key_view, "field 'playerKeyView'", TextView.class);
    target.settingsOptMenu = Utils.findRequiredViewAsType(source, R.id.settings_opt_menu, "field 'settingsOptMenu'", OptListView.class);
    target.settingsRightMenu = Utils.findRequiredViewAsType(source, R.id.settings_right_menu, "field 'settingsRightMenu'", OptListView.class);
    target.rightSettingLayout = Utils.findRequiredViewAsType(source, R.id.right_setting_layout, "field 'rightSettingLayout'", LinearLayout.class);
    target.categoryList = Utils.findRequiredViewAsType(source, R.id.categoryList, "field 'categoryList'", OptListView.class);
    target.channelList = Utils.findRequiredViewAsType(source, R.id.channelList, "field 'channelList'", OptListView.class);
    target.epgList = Utils.findRequiredViewAsType(source, R.id.epgList, "field 'epgList'", EpgListView.class);
    target.channelListPanel = Utils.findRequiredViewAsType(source, R.id.channelListPanel, "field 'channelListPanel'", LinearLayout.class);
    target.channelImg = Utils.findRequiredViewAsType(source, R.id.channel_img, "field 'channelImg'", LoadingImageView.class);
    target.channelName = Utils.findRequiredViewAsType(source, R.id.channel_name, "field 'channelName'", TextView.class);
    target.channelCurrentDetail = Utils.findRequiredViewAsType(source, R.id.channel_current_detail, "field 'channelCurrentDetail'", VerticalTextView.class);
    target.userInfo = Utils.findRequiredViewAsType(source, R.id.user_info, "field 'userInfo'", TextView.class);
    target.userDays = Utils.findRequiredViewAsType(source, R.id.user_days, "field 'userDays'", TextView.class);
    target.channelSpeed = Utils.findRequiredViewAsType(source, R.id.channel_speed, "field 'channelSpeed'", TextView.class);
    // The view is first fetched as a plain View because the same instance is both cast into the
    // field and given the click listener.
    view = Utils.findRequiredView(source, R.id.user_settings, "field 'userSettings' and method 'onClick'");
    target.userSettings = Utils.castView(view, R.id.user_settings, "field 'userSettings'", TextView.class);
    userSettingsView = view;
    // Butter Knife's debouncing listener ignores further clicks until it re-enables itself on the
    // main thread, so a burst of rapid taps reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.channelInfoPanel = Utils.findRequiredViewAsType(source, R.id.channelInfoPanel, "field 'channelInfoPanel'", BaseAnimRelativeLayout.class);
    target.operationInfoText = Utils.findRequiredViewAsType(source, R.id.operation_info_text, "field 'operationInfoText'", TextView.class);
    target.operationInfo = Utils.findRequiredViewAsType(source, R.id.operation_info, "field 'operationInfo'", LinearLayout.class);
    target.operationContainer = Utils.findRequiredViewAsType(source, R.id.operation_container, "field 'operationContainer'", RelativeLayout.class);
    target.settingsLeftMenu = Utils.findRequiredViewAsType(source, R.id.settings_left_menu, "field 'settingsLeftMenu'", FrameLayout.class);
    target.recordTitle = Utils.findRequiredViewAsType(source, R.id.record_title, "field 'recordTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ChannelPlayer target = this.target;
    // The target is read and cleared before anything else, so a second unbind stops here with an
    // exception instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null lets the detached views be garbage-collected even if the
    // ChannelPlayer object stays alive.
    target.videoView = null;
    target.danmaku = null;
    target.emptyProgressView = null;
    target.txtPercentage = null;
    target.playerPrepairingText = null;
    target.playerLoading = null;
    target.playerKeyView = null;
    target.settingsOptMenu = null;
    target.settingsRightMenu = null;
    target.rightSettingLayout = null;
    target.categoryList = null;
    target.channelList = null;
    target.epgList = null;
    target.channelListPanel = null;
    target.channelImg = null;
    target.channelName = null;
    target.channelCurrentDetail = null;
    target.userInfo = null;
    target.userDays = null;
    target.channelSpeed = null;
    target.userSettings = null;
    target.channelInfoPanel = null;
    target.operationInfoText = null;
    target.operationInfo = null;
    target.operationContainer = null;
    target.settingsLeftMenu = null;
    target.recordTitle = null;

    // The anonymous listener captures target, so removing it drops the view's last link back to
    // the activity.
    userSettingsView.setOnClickListener(null);
    userSettingsView = null;
  }
}
