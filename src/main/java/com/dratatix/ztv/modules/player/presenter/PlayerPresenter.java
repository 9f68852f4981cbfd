/*
 * Drives the channel player screen: it links the ChannelPlayer view to the PlayerModel, plays
 * channels and their sources, and runs the settings menus and recordings. init must run first; it
 * sizes the shared view pool and then setupViews, which restores the last channel, wires the
 * category, channel and EPG lists and asks the model to load channels. Playing a channel picks a
 * source and hands it to StreamHelper.resolve with the single streamSession callback, which either
 * plays the returned URL or moves on to the next source. The channelLoaded flag allows only one
 * channel resolve at a time. setPending can queue a channel, a source id and an action that
 * playChannel and playUrl use once.
 */
package com.dratatix.ztv.modules.player.presenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.dorrarix.sdk.DorraRixCore;
import com.dorrarix.sdk.StreamHelper;
import com.dorrarix.sdk.ServerUrls;
import com.dorrarix.sdk.bean.ChannelBean;
import com.dorrarix.sdk.bean.ServiceProviderBean;
import com.dorrarix.sdk.bean.ItemBean;
import com.dorrarix.sdk.bean.LayoutBean;
import com.dorrarix.sdk.bean.SettingBean;
import com.dorrarix.sdk.bean.SourceBean;
import com.dorrarix.sdk.net.download.Downloader;
import com.dorrarix.sdk.utils.FileNameUtil;
import com.dorrarix.sdk.utils.ScreenUtil;
import com.dratatix.ztv.AppMain;
import com.dratatix.ztv.BaseActivity;
import com.dratatix.ztv.BaseFragment;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.callback.SingleBeanCallback;
import com.dratatix.ztv.common.dialog.BaseDatePickerDialog;
import com.dratatix.ztv.common.dialog.SelectDiskDialog;
import com.dratatix.ztv.common.dialog.TVDatePickerDialog;
import com.dratatix.ztv.common.presenter2.BasePresenter;
import com.dratatix.ztv.common.widget.EpgListView;
import com.dratatix.ztv.common.widget.OptListView;
import com.dratatix.ztv.modules.about.views.AboutFragment;
import com.dratatix.ztv.modules.article.views.DetailFragment;
import com.dratatix.ztv.modules.article.views.ListFragment;
import com.dratatix.ztv.modules.download.service.IMediaCoreCallback;
import com.dratatix.ztv.modules.order.views.LicenseFragment;
import com.dratatix.ztv.modules.others.views.QrCodeFragment;
import com.dratatix.ztv.modules.others.views.ReservationFragment;
import com.dratatix.ztv.modules.player.activity.ChannelPlayer;
import com.dratatix.ztv.modules.player.model.PlayerModel;
import com.dratatix.ztv.modules.splash.activity.SplashActivity;
import com.dratatix.ztv.settings.SettingsManager;
import com.dratatix.ztv.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PlayerPresenter extends BasePresenter<ChannelPlayer, PlayerModel> {

    /**
     * One pool shared by the channel, category, EPG and both settings lists through setItems; init
     * caps how many views of each row layout it keeps.
     */
    private final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    private String channelName;
    private String streamUrl;
    /**
     * URL of the source being resolved; playSource shows it as the preparing text.
     */
    private String sourceUrl;
    private String sourceId;
    /**
     * Kept equal to sourceId each time a channel or source resolve starts; it is public so the
     * view can read it.
     */
    public String playingSourceId;
    /**
     * Index into currentChannel's sources that switchNextSource steps from; playChannel resets it
     * to 0 whichever source findSource picked.
     */
    private int sourceIndex;
    /**
     * Sources of the current channel that answered with no playable URL in a row.
     */
    private int emptySources;
    /**
     * List selector for model.loadChannels; when negative, setupViews picks 2 or 0 from the user
     * info instead.
     */
    private int listIndex;
    /**
     * Id of the playing channel, or the channel queued by setPending; saved by saveLastChannel and
     * used to find list positions.
     */
    private int channelId;

    /**
     * A single callback object reused for every resolve, built once in the constructor, so answers
     * from all resolves arrive in the same onSuccess and onError.
     */
    private SingleBeanCallback streamSession;
    /**
     * -1 means no action is queued; setPending sets it and playUrl consumes it when the next
     * stream URL arrives.
     */
    private int pendingAction = -1;
    /**
     * Source id queued by setPending; playChannel uses it instead of the cached source and then
     * clears it.
     */
    private String pendingSourceId = null;
    /**
     * Set to true only when the media core reports onStarted, and back to false by stopRecord or
     * the recording callbacks.
     */
    public boolean isRecording = false;
    private boolean isGifRecording = false;
    /**
     * Last focused channel row; its type holds a channel id, which the right arrow uses to fill
     * the EPG list.
     */
    private ItemBean selectedItem;
    /**
     * Channel shown in the EPG panel; the reservation and favourite buttons act on it, not on the
     * playing channel.
     */
    private ChannelBean selectedChannel;
    /**
     * Channel being played; its source list is what switchNextSource, playSource and the
     * empty-answer count work from.
     */
    private ChannelBean currentChannel;
    /**
     * Only read from and written back to preferences along with the last channel.
     */
    private int channelCategory;

    // 0 = category, 1 = area, 2 = language
    private int filterIndex;
    /**
     * Delayed filter job from the last focused category; each new focus removes the old one first,
     * so only one is ever queued.
     */
    private Runnable channelSwitchTask = null;
    /**
     * Delayed menu job from the last focused setting, kept so cancelSettingSwitch and the next
     * focus can remove it.
     */
    private Runnable settingSwitchTask = null;

    /**
     * True when a new channel resolve may start; playChannel sets it false and the callbacks,
     * setupViews or onStart set it true again.
     */
    private boolean channelLoaded = false;

    public PlayerPresenter(ChannelPlayer view) {
        super(view);
        // The false argument goes to SingleBeanCallback's constructor as is; the listener below
        // handles every resolve answer.
        streamSession = new SingleBeanCallback(false);
        streamSession.setCallback(new SingleBeanCallback.BeanListener() {
            @Override
            public void onSuccess(SettingBean settingBean) {
                // Any answer, even an empty one, reopens the gate so the user can pick another
                // channel while sources are still being tried.
                channelLoaded = true;

                // A null bean or an empty key means this source gave no playable URL, so the next
                // source of the channel is tried. The switches after the first source reach every
                // index once, so after one empty answer more than the channel has sources, or
                // after the first with a single source, loading ends with the error.
                if (settingBean == null || TextUtils.isEmpty(settingBean.getKey())) {
                    // Example with 3 sources: empty answers bring the count to 1, 2 and 3, each
                    // one switching source; the 4th makes it 4, which is more than 3, so the error
                    // is shown. With one source the second test fails at once.
                    if (++emptySources <= currentChannel.getSourceCount() && currentChannel.getSourceCount() > 1) {
                        switchNextSource();
                    } else if (getView() != null) {
                        getView().setLoading(false);
                        getView().showMessage(getView().getString(R.string.loading_data_error));
                    }
                } else if (TextUtils.equals(sourceId, settingBean.getStreamId())) {
                    // A good answer resets the run of empty sources, so a later empty answer gets
                    // the full number of retries again.
                    emptySources = 0;
                    playUrl(settingBean.getKey());
                }

            }

            @Override
            public void onError(int errorCode, String message, String exception) {
                channelLoaded = true;

                if (getView() != null) {
                    getView().setLoading(false);
                    if (errorCode != -9999) {
                        getView().showMessage(getView().getString(R.string.loading_data_error));
                    }
                }
            }

            @Override
            public BaseActivity getActivity() {
                // Returns null once the view is gone, so the resolver has no activity to work
                // with.
                return getView() != null ? getView().getActivity() : null;
            }
        });
    }

    /**
     * Stores the resolved URL, which the screenshot and recording calls later use as their input.
     */
    private void playUrl(String streamUrl) {
        this.streamUrl = streamUrl;

        // A recording or GIF capture started on the previous URL is stopped before the new URL is
        // played.
        if (isRecording) {
            stopRecord();
        }

        if (isGifRecording) {
            stopGifRecord();
        }

        // action requested from outside (e.g. a reservation) to run once the stream is ready
        if (pendingAction != -1) {
            // Pending action 2 starts a video recording, action 1 of startRecord, on a throwaway
            // ItemBean; any other pending action is only cleared. The pending state is cleared
            // first, so it runs once even if startRecord throws.
            switch (pendingAction) {
                case 2: {
                    try {
                        clearPending();
                        startRecord(new ItemBean(), 1);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
                default:
                    clearPending();
                    break;
            }
        }

        // The view gets the URL only after the pending action has run.
        getView().playUrl(this.streamUrl);
    }

    /**
     * Sets up the list panels and starts the first channel load; called once from init.
     */
    private void setupViews() {

        sourceIndex = 0;
        listIndex = -1;

        // Opens the gate so the first channel requested after loading can start a resolve.
        channelLoaded = true;

        // Restores the last channel when no pending channel with its source id was set. These keys
        // must match the ones written in saveLastChannel.
        if (channelId == -1 || TextUtils.isEmpty(pendingSourceId)) {
            SharedPreferences preferences = AppMain.getInstance().getPreferences();

            // These defaults apply when no channel has been saved yet.
            channelId = preferences.getInt("cache_last_channel_id", 9041);
            sourceId = preferences.getString("cache_last_source_id", null);
            channelName = preferences.getString("cache_last_channel_name", "Na");
            channelCategory = preferences.getInt("cache_last_channel_category"
                    , AppMain.getInstance().getDefaultCategory());

        }

        // The list starts empty; showChannelList fills it when the model delivers channels.
        getView().getChannelList().setItems(null, viewPool, R.layout.item_two_list_button);
        getView().getChannelList().setCallbackListener(new OptListView.ActionCallback() {
            @Override
            public void onArrowRight(OptListView opt) {
                if (getView() != null) {

                    getView().getCategoryList().hide();

                    if (!getView().getEpgList().isShowing() && selectedItem != null) {
                        // The row's type is the channel id that the model looks up.
                        setEpgChannel(model.getChannel(selectedItem.getType()));
                    }

                    getView().getEpgList().show();
                }
            }

            @Override
            public void onArrowLeft(OptListView opt) {
                if (getView() != null) {
                    getView().getCategoryList().show();
                    getView().getEpgList().hide();
                }
            }

            @Override
            public void onItemFocused(OptListView opt, View view, ItemBean item, int position) {
                selectedItem = item;

                if (getView().getEpgList().isShowing() && model != null && item != null) {
                    setEpgChannel(model.getChannel(item.getType()));
                }

            }

            @Override
            public void onItemUnfocused(OptListView opt, View view, ItemBean item, int position) {

            }

            @Override
            public void onItemClicked(OptListView opt, View view, ItemBean item, int position) {
                // The row's type is the channel id, so a click plays that channel.
                playChannelById(item.getType());
            }
        });


        getView().getCategoryList().setItems(null, viewPool, R.layout.item_mid_list_button);
        getView().getCategoryList().setCallbackListener(new OptListView.ActionCallback() {
            @Override
            public void onArrowRight(OptListView opt) {
                if (getView() != null) {
                    getView().getChannelList().show();
                }
            }

            @Override
            public void onArrowLeft(OptListView opt) {
                if (getView() != null) {
                    filterIndex++;
                    if (filterIndex > 2) {
                        filterIndex = 0;
                    }

                    getView().getCategoryList().setTitle(getFilterTitle());
                    model.switchTab(filterIndex);

                }
            }

            @Override
            public void onItemFocused(OptListView opt, View view, ItemBean item, int position) {

                if (getView() != null) {
                    getView().getEpgList().hide();

                    if (item.getType() != -9999) {
                        if (channelSwitchTask != null) {
                            getView().removeRunnable(channelSwitchTask);
                        }

                        // Type and name are copied into finals so the delayed job uses the values
                        // of the row that was focused.
                        final int itemValue = item.getType();
                        final String itemName = item.getName();
                        view.setSelected(true);

                        channelSwitchTask = new Runnable() {
                            @Override
                            public void run() {

                                if (getView() != null) {
                                    getView().getChannelList().setTitle(itemName);
                                    model.applyFilter(filterIndex, itemValue);
                                }

                            }
                        };

                        // If another category gets focus within 500 ms, this job is removed above
                        // and only the newer one runs.
                        getView().postRunnableDelayed(channelSwitchTask, 500);

                    }
                }


            }

            @Override
            public void onItemUnfocused(OptListView opt, View view, ItemBean item, int position) {
                view.setSelected(false);
            }

            @Override
            public void onItemClicked(final OptListView opt, final View view, ItemBean item, int position) {

                if (getView() != null) {
                    if (item.getType() != -9999) {
                        getView().getChannelList().setTitle(item.getName());
                        model.applyFilter(filterIndex, item.getType());
                    } else {
                        filterIndex++;
                        if (filterIndex > 2) {
                            filterIndex = 0;
                        }

                        getView().getCategoryList().setTitle(getFilterTitle());
                        model.switchTab(filterIndex);
                    }
                }


            }
        });


        getView().getEpgList().setItems(null, viewPool, R.layout.item_left_list_button);
        // Picking a date saves a reservation for the EPG channel with action code 1; the record
        // and play-and-record buttons below do the same with codes 2 and 3.
        getView().getEpgList().setPlayButtonCallback(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TVDatePickerDialog datePickerDialog = TVDatePickerDialog.create();
                datePickerDialog.setOnDatePickedListener(new BaseDatePickerDialog.OnDatePickedListener() {
                    @Override
                    public void onDatePicked(Date date) {
                        if (getView() != null) {
                            if (model != null) {
                                if (selectedChannel != null) {
                                    // Locale.US keeps the confirmation's digits and format the
                                    // same whatever the device language.
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                                    getView().showMessage(getView().getString(R.string.reservation_msg, df.format(date)));

                                    // For a channel other than the playing one, the reservation
                                    // stores the stream id of the source findSource would pick. For
                                    // the playing channel it stores the source id in use now.
                                    String theSourceId = (selectedChannel.getChannelId() != channelId ?
                                            findSource(selectedChannel).getStreamId() : sourceId);

                                    // The date is stored as epoch milliseconds.
                                    model.saveReservation(
                                            selectedChannel.getChannelId(),
                                            selectedChannel.getTitle(),
                                            selectedChannel.getFullPath(),
                                            theSourceId,
                                            1,
                                            date.getTime()
                                    );
                                }

                            }
                        }
                    }
                });
                datePickerDialog.show(getView().getSupportFragmentManager(), "TVDatePickerDialog");
            }
        });
        getView().getEpgList().setRecordButtonCallback(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TVDatePickerDialog datePickerDialog = TVDatePickerDialog.create();
                datePickerDialog.setOnDatePickedListener(new BaseDatePickerDialog.OnDatePickedListener() {
                    @Override
                    public void onDatePicked(Date date) {
                        if (getView() != null) {
                            if (model != null) {
                                if (selectedChannel != null) {
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                                    getView().showMessage(getView().getString(R.string.reservation_msg, df.format(date)));

                                    // Same source rule as the play button: the cached source for
                                    // another channel, the current sourceId for the playing one.
                                    String theSourceId = (selectedChannel.getChannelId() != channelId ?
                                            findSource(selectedChannel).getStreamId() : sourceId);

                                    model.saveReservation(
                                            selectedChannel.getChannelId(),
                                            selectedChannel.getTitle(),
                                            selectedChannel.getFullPath(),
                                            theSourceId,
                                            2,
                                            date.getTime()
                                    );
                                }

                            }
                        }
                    }
                });

                datePickerDialog.show(getView().getSupportFragmentManager(), "TVDatePickerDialog");

            }
        });

        getView().getEpgList().setPlayRecordButtonCallback(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Third variant of the reservation flow; only the action code, 3, differs.
                TVDatePickerDialog datePickerDialog = TVDatePickerDialog.create();
                datePickerDialog.setOnDatePickedListener(new BaseDatePickerDialog.OnDatePickedListener() {
                    @Override
                    public void onDatePicked(Date date) {
                        if (getView() != null) {
                            if (model != null) {
                                if (selectedChannel != null) {
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                                    getView().showMessage(getView().getString(R.string.reservation_msg, df.format(date)));

                                    String theSourceId = (selectedChannel.getChannelId() != channelId ?
                                            findSource(selectedChannel).getStreamId() : sourceId);

                                    model.saveReservation(
                                            selectedChannel.getChannelId(),
                                            selectedChannel.getTitle(),
                                            selectedChannel.getFullPath(),
                                            theSourceId,
                                            3,
                                            date.getTime()
                                    );
                                }

                            }
                        }
                    }
                });

                datePickerDialog.show(getView().getSupportFragmentManager(), "TVDatePickerDialog");

            }
        });


        // Adds or removes the EPG channel from favourites and relabels the button to the opposite
        // action.
        getView().getEpgList().setFavButtonCallback(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedChannel != null) {

                    // The visible flag is used as the favourite flag. It is flipped before
                    // saveFavourite so the new state is the one saved. The event code is 1 for adding
                    // and 7 for removing.
                    if (selectedChannel.isVisible()) {
                        selectedChannel.setVisible(false);
                    } else {
                        selectedChannel.setVisible(true);
                    }

                    // The click target is the button itself, so it can be cast to TextView and its
                    // text changed.
                    final TextView button = (TextView) v;

                    model.saveFavourite(selectedChannel);

                    if (selectedChannel.isVisible()) {
                        getView().showMessage(R.string.player_fav_send);
                        // The reported source id is that of the playing channel, even when the
                        // favourite is another channel.
                        DorraRixCore.reportEvent(1, selectedChannel
                                .getChannelId(), sourceId);
                        button.setText(R.string.del_chal_fav);
                    } else {
                        getView().showMessage(R.string.player_fav_remove);
                        DorraRixCore.reportEvent(7, selectedChannel
                                .getChannelId(), sourceId);
                        button.setText(R.string.add_chal_fav);
                    }
                }
            }
        });
        // Only the left arrow does anything in the EPG list; it goes back to the channel list.
        getView().getEpgList().setCallbackListener(new OptListView.ActionCallback() {
            @Override
            public void onArrowLeft(OptListView opt) {
                if (getView() != null) {
                    getView().getEpgList().hide();
                    getView().getChannelList().show();
                }
            }

            @Override
            public void onArrowRight(OptListView opt) {

            }

            @Override
            public void onItemFocused(OptListView opt, View view, ItemBean item, int position) {

            }

            @Override
            public void onItemUnfocused(OptListView opt, View view, ItemBean item, int position) {

            }

            @Override
            public void onItemClicked(OptListView opt, View view, ItemBean item, int position) {
            }
        });

        // listIndex was just set to -1, so the user info decides: free or adult users load list 2,
        // others list 0; channelId goes along in both cases.
        if (listIndex < 0) {
            final ServiceProviderBean userInfo = AppMain.getInstance().getUserInfo();

            if (userInfo.isFree() || userInfo.isAdult()) {
                model.loadChannels(2, channelId);
            } else {
                model.loadChannels(0, channelId);
            }

        } else {
            model.loadChannels(listIndex, channelId);

        }

    }

    /**
     * Order matters: the model starts loading items, the pool caps are set before any list gets
     * rows, then setupViews wires the lists.
     */
    public void init() {
        model.loadItems();
        viewPool.setMaxRecycledViews(R.layout.item_mid_list_button, 30);
        viewPool.setMaxRecycledViews(R.layout.item_right_list_button, 20);
        viewPool.setMaxRecycledViews(R.layout.item_left_list_button, 30);
        viewPool.setMaxRecycledViews(R.layout.item_two_list_button, 30);
        setupViews();
    }

    /**
     * Sends event code 4, the same one feedback option 2 uses; nothing happens before a source id
     * is known.
     */
    public void reportSlow() {
        if (getView() != null && !TextUtils.isEmpty(sourceId)) {
            getView().showMessage(R.string.player_slow_send);
            DorraRixCore.reportEvent(4, channelId, sourceId);
        }
    }

    /**
     * Writes the four keys setupViews reads back. Nothing is written while sourceId is empty, so
     * an earlier saved channel stays in place.
     */
    public void saveLastChannel(boolean isPlayer) {
        if (getView() != null && !TextUtils.isEmpty(sourceId)) {
            try {
                SharedPreferences.Editor editor = AppMain.getInstance().getPreferences().edit();
                editor.putInt("cache_last_channel_id", channelId);
                editor.putString("cache_last_source_id", sourceId);
                editor.putString("cache_last_channel_name", channelName);
                editor.putInt("cache_last_channel_category", channelCategory);
                // apply writes to disk in the background; the try only logs anything thrown by
                // building the edit.
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows the categories and puts both the selection and the focus on the first one.
     */
    public void showCategoryList(ArrayList<ItemBean> items) {
        if (getView() != null) {
            getView().getCategoryList().setItemsAndSelect(items, 0);
            getView().getCategoryList().setCurrentFocus(0);
        }
    }

    /**
     * Selects the row of the playing channel, at the position the model reports for channelId.
     */
    public void showChannelList(ArrayList<ItemBean> items) {

        if (getView() != null) {
            int index = model.getChannelPosition(channelId);
            getView().getChannelList().setItemsAndSelect(items, index);
        }


    }


    /**
     * Fills the EPG panel for a channel and makes it the target of the panel's buttons; a null
     * channel or a missing view changes nothing.
     */
    public void setEpgChannel(ChannelBean channel) {
        if (channel != null && getView() != null) {

            selectedChannel = channel;

            EpgListView epgList = getView().getEpgList();
            epgList.setTitle(channel.getTitle());

            // The visible flag serves as the favourite flag, the same one the favourite button
            // flips.
            if (channel.isVisible()) {
                epgList.setFavText(R.string.del_chal_fav);
            } else {
                epgList.setFavText(R.string.add_chal_fav);
            }


            String channelEpg = AppMain.getInstance().getEpgStore().getEpg(channel
                    .getChannelId());

            // Each time slot parsed from the EPG text becomes one row whose type is its index, so
            // 3 slots give rows 0, 1 and 2.
            ArrayList<String> formatTime = TimeUtils.parseTimeSlots(channelEpg);

            ArrayList<ItemBean> epgItems = new ArrayList<>();

            if (channelEpg != null && formatTime.size() >= 1) {

                for (int i = 0; i < formatTime.size(); i++) {
                    epgItems.add(new ItemBean(formatTime.get(i), i));
                }

            } else {
                // With no EPG text or no slots, a single row with type -9999 holds the placeholder
                // text.
                epgItems.add(new ItemBean(getView().getString(R.string.no_preview), -9999));
            }

            epgList.setItemsWithPosition(epgItems, -1);
        }

    }

    public void playChannelById(int id) {
        // A null from the model is ignored by playChannel.
        playChannel(model.getChannel(id));
    }

    /**
     * Plays channelId, e.g. a reservation that fires while the player is open, and lists it.
     */
    public void showChannel(int channelId) {
        playChannelById(channelId);
        // Offset 0 around channelId gives the list around the channel just requested.
        showChannelList(model.getChannelByOffset(channelId, 0));
    }

    /**
     * With byNumber, which is a channel number; otherwise it is an offset from the playing
     * channel.
     */
    public void loadChannelSet(int which, boolean byNumber) {
        if (byNumber) {
            showChannelList(model.getChannelByNumber(which));
        } else {
            showChannelList(model.getChannelByOffset(channelId, which));
        }
    }

    /**
     * Uses the source index cached for the channel when it is in range, else the first source.
     * With 3 sources a cached 2 returns the third, while a cached 5 or -1 returns the first.
     */
    private SourceBean findSource(ChannelBean channel) {
        int cachedIndex = SettingsManager.getInstance().getCachedSource(channel.getChannelId());
        if (cachedIndex >= 0 && cachedIndex < channel.getSources().size()) {
            return channel.getSources().get(cachedIndex);
        } else {
            return channel.getSources().get(0);
        }
    }

    /**
     * Starts playing a channel: updates the view, resets the source state and starts one resolve
     * through the shared callback.
     */
    public void playChannel(ChannelBean channel) {
        if (channel == null) {
            return;
        }

        // Only one resolve may run at a time. The flag is cleared below and set back by the
        // streamSession callbacks or onStart. While it is false, a new channel request only gets
        // a two-second loading notice.
        if (channelLoaded) {
            // The channel becomes current before the view check, so source switches work on it
            // even without a view.
            currentChannel = channel;

            // A fresh item holding the channel id lets the right arrow open the EPG for the
            // channel now playing.
            selectedItem = new ItemBean();
            selectedItem.setType(channel.getChannelId());

            if (getView() != null) {

                channelId = currentChannel.getChannelId();
                channelName = currentChannel.getTitle();

                SourceBean source = findSource(currentChannel);


                // A source id queued by setPending overrides the cached source. The source object
                // is changed in place: its label is cleared and its stream id becomes that id, so
                // the pending id is what gets resolved. The pending id is used once and cleared
                // here.
                if (pendingSourceId != null) {
                    sourceId = pendingSourceId;
                    pendingSourceId = null;
                    source.setLabel(null);
                    source.setStreamId(sourceId);
                } else {
                    sourceId = source.getStreamId();
                }

                sourceUrl = source.getUrl();

                getView().showPreparingText(channelName);
                getView().setLoading(true);

                // Moves the channel list selection to the new channel.
                int index = model.getChannelPosition(channelId);
                getView().getChannelList().setSelectPosition(index);

                String epgString = AppMain.getInstance().getEpgStore().getEpg(channel
                        .getChannelId());
                getView().setChannelDetail(epgString);
                getView().setChannelName(channelName);
                getView().loadChannelImage(channel.getFullPath());

                // The stream is reset and any download tagged StreamCancelTag is cancelled before
                // the new resolve, so an earlier resolve does not run alongside it.
                DorraRixCore.resetStream();

                sourceIndex = 0;
                emptySources = 0;
                // The gate closes only here; playSource leaves it as it is.
                channelLoaded = false;

                playingSourceId = sourceId;

                getView().reloadVideo();

                Downloader.cancelByTag("StreamCancelTag");

                StreamHelper.resolve(streamSession, source);


                // Danmaku for the channel is subscribed only while that setting is on.
                if (SettingsManager.getInstance().isDanmakuEnabled()) {
                    DorraRixCore.subscribeDanmaku(channelId);
                }

            }

        } else {
            if (getView() != null) {
                // A request arriving while a resolve runs only gets this 2000 ms notice; it is not
                // queued.
                getView().showOperationInfo(getView().getString(R.string.loading_data), 2000L);
            }
        }
    }


    /**
     * Steps to the next source and wraps to the first. With 3 sources the last index is 2, so
     * sourceIndex goes 0, 1, 2, 0. With one source the last index is 0 and nothing happens.
     */
    public void switchNextSource() {
        if (currentChannel != null) {
            int sourceCount = currentChannel.getSourceCount() - 1;

            if (sourceCount <= 0) {
                return;
            }

            if (sourceIndex < sourceCount) {
                sourceIndex++;
            } else {
                sourceIndex = 0;
            }

            playSource(sourceIndex);
        }
    }


    /**
     * Plays one source of the current channel by index; an index past the list end is ignored.
     */
    private void playSource(int which) {
        if (currentChannel != null && currentChannel.getSourceCount() > which) {
            if (getView() != null) {

                // The chosen source is not checked against a pending source id, unlike in
                // playChannel.
                SourceBean source = currentChannel.getSources().get(which);
                sourceUrl = source.getUrl();
                sourceId = source.getStreamId();
                playingSourceId = sourceId;

                getView().showPreparingText(sourceUrl);
                getView().setLoading(true);

                DorraRixCore.resetStream();
                // Caching the index makes findSource pick this source the next time the channel is
                // played.
                SettingsManager.getInstance().setCachedSource(currentChannel.getChannelId(), which);

                getView().reloadVideo();
                Downloader.cancelByTag("StreamCancelTag");
                StreamHelper.resolve(streamSession, source);

            }

        }
    }

    /**
     * Shuts the core down and relaunches from the splash screen; used after a language change.
     */
    private void restartApp() {
        DorraRixCore.shutdown();

        Intent intent = new Intent(getView(), SplashActivity.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // FLAG_ACTIVITY_CLEAR_TASK, available from API 11, removes the old activities from the
            // task; older versions only start a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }


        getView().startActivity(intent);
        // Finishing this activity also covers the older path, where the task is not cleared.
        getView().finish();


    }

    public ChannelBean getCurrentChannel() {
        return currentChannel;
    }


    /**
     * A number counts as available when a channel has it; the look-up plays that channel.
     */
    public boolean hasChannel(int number) {
        return model.getChannelByNumber(number) != null;
    }

    /**
     * Setting ids that SettingsManager supports open their option list on the right; any other id
     * opens a page in the left menu.
     */
    private void showMenuFragment(int resId) {
        if (SettingsManager.getInstance().isSettingSupported(resId)) {
            LayoutBean layout = model.buildLayout(resId);
            if (layout != null) {

                // The left page is hidden while an option list is shown.
                getView().getSettingsLeftMenu().setVisibility(View.GONE);

                getView().getSettingsOptMenu().setTitle(layout.getName());
                getView().getSettingsOptMenu().setItemsAndSelect(layout.getItems(), layout
                        .getIndex());

                // Animates in only when hidden, so moving between supported settings just swaps
                // the rows.
                if (!getView().getSettingsOptMenu().isShowing()) {
                    getView().getSettingsOptMenu().showWithAnimation(false);
                }

            }
        } else {
            if (getView().getSettingsOptMenu().isShowing()) {
                // The left menu is resized and shown only after the option list's hide animation
                // ends.
                getView().getSettingsOptMenu().hideWithAnimation(new Animation.AnimationListener
                        () {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        ViewGroup.LayoutParams layoutParams = getView().getSettingsLeftMenu()
                                .getLayoutParams();
                        // The left menu is sized to the screen width minus the right menu's
                        // current width.
                        layoutParams.width = ScreenUtil.getScreenWidth() - getView()
                                .getSettingsRightMenu().getWidth();
                        getView().getSettingsLeftMenu().setLayoutParams(layoutParams);
                        getView().getSettingsLeftMenu().setVisibility(View.VISIBLE);


                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else {
                ViewGroup.LayoutParams layoutParams = getView().getSettingsLeftMenu()
                        .getLayoutParams();
                layoutParams.width = ScreenUtil.getScreenWidth() - getView()
                        .getSettingsRightMenu().getWidth();
                getView().getSettingsLeftMenu().setLayoutParams(layoutParams);
                getView().getSettingsLeftMenu().setVisibility(View.VISIBLE);
            }


            // Each page goes into the settings_left_menu container under that same tag, which the
            // right menu's click handler looks up.
            switch (resId) {
                case R.string.player_help:
                    // The help list uses type 1 and the notice list below uses type 0; a picked
                    // article opens its detail in the same container.
                    ListFragment listFragment = ListFragment.newInstance(1, getView().getString
                            (R.string.player_help));
                    listFragment.setListener(new ListFragment.ItemSelectedListener() {
                        @Override
                        public void onItemSelected(ItemBean item) {
                            DetailFragment detailFragment = DetailFragment.newInstance(item);
                            getView().showFragment(R.id
                                    .settings_left_menu, detailFragment, "article_detail", false);

                        }
                    });
                    getView().showFragment(R.id.settings_left_menu, listFragment, "settings_left_menu");

                    break;

                case R.string.player_notice:
                    ListFragment noticeFragment = ListFragment.newInstance(0, getView().getString
                            (R.string.player_notice));
                    noticeFragment.setListener(new ListFragment.ItemSelectedListener() {
                        @Override
                        public void onItemSelected(ItemBean item) {
                            DetailFragment detailFragment = DetailFragment.newInstance(item);
                            getView().showFragment(R.id
                                    .settings_left_menu, detailFragment, "article_detail", false);

                        }
                    });

                    getView().showFragment(R.id.settings_left_menu, noticeFragment, "settings_left_menu");

                    break;
                case R.string.about:
                    AboutFragment aboutFragment = AboutFragment.newInstance();
                    getView().showFragment(R.id.settings_left_menu, aboutFragment, "settings_left_menu");

                    break;

                case R.string.pref_tit_reservation:
                    ReservationFragment fragment = ReservationFragment.newInstance();
                    getView().showFragment(R.id.settings_left_menu, fragment, "settings_left_menu");
                    break;

                case R.string.discuss: {
                    // 0 is sent when nothing has been played yet.
                    int theCurrentChannelId = 0;
                    if (currentChannel != null) {
                        theCurrentChannelId = currentChannel.getChannelId();
                    }
                    // The chat link is built from the user's base URL, the channel id and
                    // channelName, then shown as a QR code.
                    final String url = ServerUrls.getBoxLoginChatUrl(AppMain.getInstance()
                            .getUserInfo().getBaseUrl(), theCurrentChannelId,
                            channelName);


                    final QrCodeFragment qrCodeFragment = QrCodeFragment.newInstance(getView()
                                    .getString(R.string.discuss),
                            url,
                            getView().getString(R.string.discuss_content));

                    getView().showFragment(R.id.settings_left_menu, qrCodeFragment, "settings_left_menu");
                    break;
                }
                case R.string.player_pay: {
                    LicenseFragment licenseFragment = LicenseFragment.newInstance();
                    getView().showFragment(R.id.settings_left_menu, licenseFragment, "settings_left_menu");
                    break;
                }
                case R.string.member_center: {

                    // Unlike the chat link, this page also passes the core's hint URL to the QR
                    // page.
                    final String url = ServerUrls.getBoxLoginDashboardUrl(AppMain.getInstance()
                            .getUserInfo().getBaseUrl());
                    final String hintUrl = DorraRixCore.getHintUrl();

                    final QrCodeFragment qrCodeFragment = QrCodeFragment.newInstance(getView()
                                    .getString(R.string.member_center),
                            url,
                            getView().getString(R.string.member_center_content), hintUrl);

                    getView().showFragment(R.id.settings_left_menu, qrCodeFragment, "settings_left_menu");
                    break;
                }


                default:
                    break;
            }
        }


    }

    /**
     * Drops the page or option list that a focused setting was about to open.
     */
    public void cancelSettingSwitch() {
        if (getView() != null) {
            // Removing the job when none is queued is left to the view's removeRunnable.
            getView().removeRunnable(settingSwitchTask);
        }
    }

    /**
     * Wires both settings lists: the right one lists settings, and the option list starts empty
     * until showMenuFragment fills it.
     */
    public void showSettings(ArrayList<ItemBean> items) {
        if (getView() != null) {

            getView().getSettingsRightMenu().setTitle(getView().getString(R.string.setting_btn_text));
            getView().getSettingsRightMenu().setItems(items, viewPool, R.layout.item_left_list_button);
            getView().getSettingsRightMenu().setCallbackListener(new OptListView.ActionCallback() {
                @Override
                public void onArrowRight(OptListView optListView) {

                }

                @Override
                public void onArrowLeft(OptListView optListView) {

                    // Left arrow goes into the option list when it is open; otherwise it closes a
                    // visible left page.
                    if (getView() != null) {
                        if (getView().getSettingsOptMenu().isShowing()) {
                            getView().getSettingsOptMenu().focusSelectedItem();
                        } else {
                            if (getView().getSettingsLeftMenu().getVisibility() == View.VISIBLE) {
                                getView().hideLeftMenu();
                            }
                        }
                    }

                }

                @Override
                public void onItemFocused(final OptListView optListView, final View view, final ItemBean item, int position) {
                    if (getView() == null) {
                        return;
                    }

                    view.setSelected(true);
                    // Same 500 ms debounce as the category list. Only the last focused setting
                    // opens its menu, and only if it keeps the focus that long.
                    if (settingSwitchTask != null) {
                        getView().removeRunnable(settingSwitchTask);
                    }

                    final int resId = item.getType();
                    view.setSelected(true);

                    settingSwitchTask = new Runnable() {
                        @Override
                        public void run() {

                            if (getView() != null) {
                                showMenuFragment(resId);
                            }

                        }
                    };

                    getView().postRunnableDelayed(settingSwitchTask, 500);

                }

                @Override
                public void onItemUnfocused(OptListView optListView, View view, ItemBean item, int position) {
                    // Leaving a setting cancels its pending menu, so a quick pass over a row opens
                    // nothing.
                    view.setSelected(false);
                    cancelSettingSwitch();
                }

                @Override
                public void onItemClicked(OptListView optListView, View view, ItemBean item, int position) {
                    // OK on a setting whose page is shown moves the focus into that page.
                    if (getView() != null && getView().getSettingsLeftMenu().getVisibility() == View.VISIBLE) {
                        Fragment page = getView().getSupportFragmentManager().findFragmentByTag("settings_left_menu");
                        // Only a visible BaseFragment page is asked to load its data; other
                        // fragments are left alone.
                        if (page instanceof BaseFragment && page.isVisible()) {
                            ((BaseFragment) page).loadData();
                        }
                    }
                }
            });


            getView().getSettingsOptMenu().setTitle(getView().getString(R.string.setting_btn_text));
            getView().getSettingsOptMenu().setItems(null, viewPool, R.layout.item_right_list_button);
            getView().getSettingsOptMenu().setCallbackListener(new OptListView.ActionCallback() {
                @Override
                public void onArrowRight(final OptListView opt) {
                    if (getView() != null) {
                        getView().getSettingsRightMenu().focusSelectedItem();
                    }


                }

                @Override
                public void onArrowLeft(OptListView opt) {

                }

                @Override
                public void onItemFocused(OptListView opt, View view, ItemBean item, int position) {

                }

                @Override
                public void onItemUnfocused(OptListView opt, View view, ItemBean item, int position) {

                }

                @Override
                public void onItemClicked(OptListView opt, View view, ItemBean item, int value) {
                    switch (item.getType()) {
                        case R.string.pref_tit_api_server:
                            getView().hideOverlays(100);
                            SettingsManager.getInstance().applySetting(item.getType(), value);
                            break;
                        case R.string.pref_tit_video_quality:
                            getView().hideOverlays(100);
                            SettingsManager.getInstance().applySetting(item.getType(), value);
                            // The view applies the new quality straight away, next to the stored
                            // setting.
                            getView().setVideoQuality(value);
                            break;
                        case R.string.pref_tit_video_decoder:
                            getView().hideOverlays(100);
                            SettingsManager.getInstance().applySetting(item.getType(),
                                    value);
                            // Shows the newly chosen decoder.
                            getView().updateDecoderInfo(value);
                            break;
                        case R.string.pref_tit_save_preference:
                            getView().hideOverlays(100);
                            SettingsManager.getInstance().applySetting(item.getType(),
                                    value);
                            break;
                        case R.string.pref_tit_messages:
                            getView().hideOverlays(100);
                            SettingsManager.getInstance().applySetting(item.getType(),
                                    value);


                            // Turns the danmaku display on or off to match the stored value.
                            getView().toggleDanmaku(value);

                            break;
                        case R.string.player_record:
                            getView().hideOverlays(100);

                            try {
                                // The item goes along so startRecord can relabel it between start
                                // and stop.
                                startRecord(item, value);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                getView().showMessage(getView().getString(R.string
                                        .player_record_fail, "unknown"));
                            }
                            break;
                        case R.string.player_source:
                            getView().hideOverlays(100);
                            // The option index is used as the source index of the current channel.
                            playSource(value);
                            break;
                        case R.string.player_feedback:
                            getView().hideOverlays(100);
                            sendFeedback(value);
                            break;
                        case R.string.pref_tit_language:
                            getView().hideOverlays(100);
                            SettingsManager.getInstance().applySetting(item.getType(),
                                    value);
                            // Restarting the app makes the new language take effect for every
                            // screen.
                            restartApp();
                            break;

                        case R.string.pref_tit_view_mode:
                            // The view mode is applied without hiding the overlays.
                            SettingsManager.getInstance().applySetting(item.getType(),
                                    value);
                            getView().setAspectRatio(value);
                            break;
                        default:
                            // Any other setting id is only stored.
                            SettingsManager.getInstance().applySetting(item.getType(),
                                    value);
                            break;

                    }
                }
            });

        }

    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * Queues a channel, source id and action for the next playChannel. channelId is set at once,
     * so setupViews skips restoring the last channel when the source id is not empty.
     */
    public void setPending(int channelId, String sourceId, int actionId) {
        // Clearing first means a new call always replaces any earlier pending request.
        clearPending();

        this.channelId = channelId;
        this.pendingSourceId = sourceId;
        this.pendingAction = actionId;
    }

    private void clearPending() {
        pendingSourceId = null;
        pendingAction = -1;
    }

    /**
     * Title for the current filter: 0 category, 1 area, 2 language; any other value falls back to
     * category.
     */
    private String getFilterTitle() {
        switch (filterIndex) {
            case 0: {
                return getView().getString(R.string.category);
            }

            case 1: {

                return getView().getString(R.string.area);
            }
            case 2: {

                return getView().getString(R.string.language);
            }
            default:
                return getView().getString(R.string.category);
        }

    }

    /**
     * Maps feedback options to event codes: 0 sends 3, 1 sends 2, 2 sends 4 and 3 sends 8; other
     * options send nothing. Nothing is sent before a source id is known.
     */
    private void sendFeedback(int which) {
        if (!TextUtils.isEmpty(sourceId) && getView() != null) {

            // The ids are copied first so the event names the channel and source playing when the
            // option was picked.
            int thePlayingChannelId = this.channelId;
            final String thePlayingSourceId = sourceId;

            switch (which) {
                case 1: {
                    getView().showMessage(R.string.player_slow_send);
                    DorraRixCore.reportEvent(2, thePlayingChannelId, thePlayingSourceId);
                    break;
                }
                case 2: {
                    getView().showMessage(R.string.player_slow_send);
                    DorraRixCore.reportEvent(4, thePlayingChannelId, thePlayingSourceId);
                    break;
                }
                case 3: {
                    getView().showMessage(R.string.player_slow_send);
                    DorraRixCore.reportEvent(8, thePlayingChannelId, thePlayingSourceId);
                    break;
                }
                case 0: {
                    getView().showMessage(R.string.player_sennd_channel_rating);
                    DorraRixCore.reportEvent(3, thePlayingChannelId, thePlayingSourceId);
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Opens the record path chooser; it can be closed with back or a touch outside.
     */
    private void showRecordPathDialog() {
        SelectDiskDialog dialog = new SelectDiskDialog(getView(), R.style.MyDialog);
        dialog.setTitle(R.string.pref_tit_record_path);
        dialog.setMessageResId(R.string.pref_sum_record_path);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The flag is cleared first, so it reads false even if the remote stop call throws.
     */
    private void stopRecord() {
        try {
            isRecording = false;

            if (AppMain.getInstance().getStreamService() != null) {
                AppMain.getInstance().mediaCore.stopRecording();
            }

            if (getView() != null) {
                // The record title is hidden once the stop call has been made.
                getView().hideRecordTitle();
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as stopRecord, for the GIF capture.
     */
    private void stopGifRecord() {
        try {
            isGifRecording = false;

            if (AppMain.getInstance().getStreamService() != null) {
                AppMain.getInstance().mediaCore.stopGifRecording();
            }

            if (getView() != null) {
                getView().hideRecordTitle();
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // 0 = screenshot, 1 = video recording, 2 = gif recording, 3 = choose record path
    private void startRecord(final ItemBean selectedItemBean, final int whichAction) throws RemoteException {
        if (!TextUtils.isEmpty(sourceId) && getView() != null) {

            // File names are the sanitized channel name followed by this underscore-separated time
            // with seconds set off by a double underscore, then the extension; Locale.US keeps the
            // digits the same on every device.
            SimpleDateFormat sdf = new SimpleDateFormat("_yyyy_MM_dd_HH_mm__ss", Locale.US);
            String nowTime = sdf.format(new Date());


            final String recordPath = SettingsManager.getInstance().getRecordPath();

            if (TextUtils.isEmpty(
                    recordPath) && whichAction != 3) {
                showRecordPathDialog();
            } else {
                if (AppMain.getInstance().getStreamService() == null) {
                    return;
                }

                switch (whichAction) {
                    case 0: {
                        // A screenshot is a .png taken from the current stream URL, with no
                        // callback.
                        String fileName = FileNameUtil.sanitize(channelName) + nowTime + ".png";

                        final String filePath = recordPath + "/" + fileName;
                        getView().showMessage(getView().getString(R.string.file_save_path_toast,

                                filePath));
                        AppMain.getInstance().mediaCore.takeScreenshot(streamUrl, filePath, null);

                        break;
                    }
                    case 2: {

                        // A second GIF request while one is running stops it and restores the
                        // item's label.
                        if (isGifRecording) {
                            stopGifRecord();
                            selectedItemBean.setName(getView().getString(R.string.player_record_gif));
                            break;
                        }
                        selectedItemBean.setName(getView().getString(R.string.player_record_down));

                        String fileName = FileNameUtil.sanitize(channelName) + nowTime + ".gif";

                        final String filePath = recordPath + "/" + fileName;
                        // The media core callbacks may arrive off the UI thread, so they change
                        // the flag directly and do all view work through runOnUi.
                        AppMain.getInstance().mediaCore.startGifRecording(streamUrl, filePath, new IMediaCoreCallback.Stub() {
                            @Override
                            public void onStarted() {
                                // The flag turns true only when the capture has actually started.
                                PlayerPresenter.this.isGifRecording = true;

                                runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        getView().showMessage(R.string
                                                .player_record_start);
                                        getView().showMessage(getView().getString(R.string
                                                .file_save_path_toast, filePath));
                                        getView().showRecordTitle();

                                    }
                                });

                            }

                            @Override
                            public void onProgress(String line) {

                            }

                            @Override
                            public void onError(final String message) {
                                PlayerPresenter.this.isGifRecording = false;

                                runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        getView().hideRecordTitle();
                                        getView().showMessage(getView().getString(R.string
                                                .player_record_fail, message));
                                    }
                                });
                            }

                            @Override
                            public void onPaused() {
                                // A paused capture is reported as a success with its file path.
                                PlayerPresenter.this.isGifRecording = false;

                                runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        getView().hideRecordTitle();
                                        getView().showMessage(getView().getString(R.string
                                                .player_record_success, filePath));
                                    }
                                });
                            }

                            @Override
                            public void onCompleted() {
                                // A completed capture is reported with the record cancel message.
                                PlayerPresenter.this.isGifRecording = false;

                                runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        getView().hideRecordTitle();
                                        getView().showMessage(R.string
                                                .player_record_cancel);
                                    }
                                });
                            }
                        });

                        break;
                    }
                    case 1: {

                        // Video recording toggles the same way: a second request stops it and
                        // restores the label.
                        if (isRecording) {
                            stopRecord();
                            selectedItemBean.setName(getView().getString(R.string.player_record));
                            break;
                        }
                        selectedItemBean.setName(getView().getString(R.string.player_record_down));

                        // Recordings are saved as .ts files in the record path.
                        String fileName = FileNameUtil.sanitize(channelName) + nowTime + ".ts";

                        final String filePath = recordPath + "/" + fileName;
                        // These callbacks post to the view directly with their own null check,
                        // which has the same effect as runOnUi.
                        AppMain.getInstance().mediaCore.startRecording(streamUrl, filePath, new IMediaCoreCallback.Stub() {
                            @Override
                            public void onStarted() {
                                PlayerPresenter.this.isRecording = true;

                                runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        getView().showMessage(R.string
                                                .player_record_start);
                                        getView().showMessage(getView().getString(R.string
                                                .file_save_path_toast, filePath));
                                        getView().showRecordTitle();

                                    }
                                });
                            }

                            @Override
                            public void onProgress(String line) {

                            }

                            @Override
                            public void onError(final String message) {
                                PlayerPresenter.this.isRecording = false;

                                if (getView() != null) {
                                    getView().postRunnable(new Runnable() {
                                        @Override
                                        public void run() {

                                            getView().hideRecordTitle();
                                            getView().showMessage(getView().getString(R.string
                                                    .player_record_fail, message));

                                        }
                                    });
                                }

                            }

                            @Override
                            public void onPaused() {
                                // As for the GIF capture, a pause shows the success message with
                                // the file path.
                                PlayerPresenter.this.isRecording = false;

                                if (getView() != null) {
                                    getView().postRunnable(new Runnable() {
                                        @Override
                                        public void run() {

                                            getView().hideRecordTitle();
                                            getView().showMessage(getView().getString(R.string
                                                    .player_record_success, filePath));

                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCompleted() {
                                PlayerPresenter.this.isRecording = false;

                                if (getView() != null) {
                                    getView().postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            getView().hideRecordTitle();
                                            getView().showMessage(R.string
                                                    .player_record_cancel);

                                        }
                                    });
                                }
                            }

                        });

                        break;
                    }
                    case 3: {
                        showRecordPathDialog();
                        break;
                    }
                    default:
                        break;
                }


            }
        }
    }

    @Override
    public void runOnUi(Runnable runnable) {
        if (getView() != null)
            getView().postRunnable(runnable);
    }

    @Override
    public void onStart() {
        super.onStart();
        channelLoaded = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
