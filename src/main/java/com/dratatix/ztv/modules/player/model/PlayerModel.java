package com.dratatix.ztv.modules.player.model;

import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.SparseArray;

import com.dorrarix.sdk.StreamHelper;
import com.dorrarix.sdk.bean.ChannelBean;
import com.dorrarix.sdk.bean.ChannelListBean;
import com.dorrarix.sdk.bean.ItemBean;
import com.dorrarix.sdk.bean.LayoutBean;
import com.dorrarix.sdk.bean.SourceBean;
import com.dratatix.ztv.AppMain;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.callback.ChannelListCallback;
import com.dratatix.ztv.common.presenter.PresenterHolder;
import com.dratatix.ztv.modules.player.presenter.PlayerPresenter;
import com.dratatix.ztv.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Model of the channel player. It lists the channels of the loaded channel list in number order,
 * filtered by category, area or language, finds channels by id, number and step, builds the option
 * lists of the settings menu and keeps favourites and reservations. Steps and numbers play the
 * channel they reach.
 */
public class PlayerModel extends PresenterHolder<PlayerPresenter> {

    private static final String FAVOURITES = "cache_favourite_channels";

    private final ArrayList<ChannelBean> channels = new ArrayList<>();
    /**
     * The channels the channel list shows: all of them, or those of the chosen filter value.
     */
    private ArrayList<ChannelBean> shown = channels;
    private ChannelListBean channelList;

    public void loadItems() {
        presenter.showSettings(SettingsManager.getInstance().getItemList());
    }

    /**
     * Lists the channels and plays channelId, or the first channel when the list has no such
     * channel. The list is the one the splash loaded; a player the system restores without the
     * splash loads it here. The list index (by account class) names no list of its own: a
     * ChannelListBean holds one.
     */
    public void loadChannels(int listIndex, final int channelId) {
        if (AppMain.getInstance().channelList != null) {
            showChannels(AppMain.getInstance().channelList, channelId);
            return;
        }
        ChannelListCallback callback = new ChannelListCallback(false);
        callback.setCallback(new ChannelListCallback.ResultListener() {
            @Override
            public void onResult(final ChannelListBean list, int errorCode, String errorMessage) {
                if (list != null) {
                    AppMain.getInstance().channelList = list;
                    postToPresenter(new Runnable() {
                        @Override
                        public void run() {
                            showChannels(list, channelId);
                        }
                    });
                }
            }
        });
        StreamHelper.loadChannels(callback);
    }

    private void showChannels(ChannelListBean list, int channelId) {
        channelList = list;
        Set<String> favourites = AppMain.getInstance().getPreferences().getStringSet(FAVOURITES, new HashSet<String>());
        channels.clear();
        for (int i = 0; i < channelList.getChannels().size(); i++) {
            ChannelBean channel = channelList.getChannels().valueAt(i);
            channel.setVisible(favourites.contains(String.valueOf(channel.getChannelId())));
            channels.add(channel);
        }
        Collections.sort(channels, new Comparator<ChannelBean>() {
            @Override
            public int compare(ChannelBean a, ChannelBean b) {
                return a.getNumber() - b.getNumber();
            }
        });
        shown = channels;
        presenter.showCategoryList(buildTab(0));
        presenter.showChannelList(toItems(shown));
        ChannelBean channel = getChannel(channelId);
        if (channel == null && !channels.isEmpty()) {
            channel = channels.get(0);
        }
        presenter.playChannel(channel);
    }

    /**
     * Fills the category list with the values of filter 0 (category), 1 (area) or 2 (language):
     * "all" first, then each value, then the entry (type -9999) that switches to the next filter.
     */
    public void switchTab(int filter) {
        presenter.showCategoryList(buildTab(filter));
    }

    private ArrayList<ItemBean> buildTab(int filter) {
        ArrayList<ItemBean> items = new ArrayList<>();
        items.add(new ItemBean(string(R.string.all), -1));
        SparseArray<String> values = filterValues(filter);
        for (int i = 0; i < values.size(); i++) {
            items.add(new ItemBean(values.valueAt(i), values.keyAt(i)));
        }
        int[] titles = {R.string.area, R.string.language, R.string.category};
        items.add(new ItemBean(string(titles[filter]), -9999));
        return items;
    }

    private SparseArray<String> filterValues(int filter) {
        switch (filter) {
            case 1:
                return channelList.getAreas();
            case 2:
                return channelList.getLanguages();
            default:
                return channelList.getCategories();
        }
    }

    private static int filterValue(ChannelBean channel, int filter) {
        switch (filter) {
            case 1:
                return channel.getArea();
            case 2:
                return channel.getLanguage();
            default:
                return channel.getGroup();
        }
    }

    /**
     * Shows the channels whose category, area or language (filter 0, 1, 2) is value; -1 shows all.
     */
    public void applyFilter(int filter, int value) {
        shown = new ArrayList<>();
        for (ChannelBean channel : channels) {
            if (value == -1 || filterValue(channel, filter) == value) {
                shown.add(channel);
            }
        }
        presenter.showChannelList(toItems(shown));
    }

    public ChannelBean getChannel(int id) {
        for (ChannelBean channel : channels) {
            if (channel.getChannelId() == id) {
                return channel;
            }
        }
        return null;
    }

    /**
     * Position of the channel in the channel list, -1 when it is not listed.
     */
    public int getChannelPosition(int channelId) {
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).getChannelId() == channelId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Plays the channel numbered number and returns the channel list to show with it, or null when
     * no channel has that number.
     */
    public ArrayList<ItemBean> getChannelByNumber(int number) {
        for (ChannelBean channel : channels) {
            if (channel.getNumber() == number) {
                return play(channel);
            }
        }
        return null;
    }

    /**
     * Plays the channel delta steps from channelId in the channel list, wrapping around at either
     * end, and returns the channel list to show with it.
     */
    public ArrayList<ItemBean> getChannelByOffset(int channelId, int delta) {
        if (getChannelPosition(channelId) == -1) {
            shown = channels;
        }
        if (shown.isEmpty()) {
            return toItems(shown);
        }
        int size = shown.size();
        int position = Math.max(getChannelPosition(channelId), 0);
        return play(shown.get(((position + delta) % size + size) % size));
    }

    /**
     * The channel playing already is not started again.
     */
    private ArrayList<ItemBean> play(ChannelBean channel) {
        if (!shown.contains(channel)) {
            shown = channels;
        }
        if (channel != presenter.getCurrentChannel()) {
            presenter.playChannel(channel);
        }
        return toItems(shown);
    }

    private static ArrayList<ItemBean> toItems(ArrayList<ChannelBean> list) {
        ArrayList<ItemBean> items = new ArrayList<>();
        for (ChannelBean channel : list) {
            items.add(new ItemBean(channel.getChannelId(), channel.getTitle(), String.valueOf(channel.getNumber()), null, null));
        }
        return items;
    }

    /**
     * The option list of a setting; for the source menu, the sources of the playing channel with
     * the playing one selected.
     */
    public LayoutBean buildLayout(int titleResId) {
        if (titleResId != R.string.player_source) {
            return SettingsManager.getInstance().getLayoutBean(titleResId);
        }
        ChannelBean channel = presenter.getCurrentChannel();
        if (channel == null) {
            return null;
        }
        LayoutBean layout = new LayoutBean();
        layout.setTitle(string(titleResId));
        layout.setTitleResId(titleResId);
        ArrayList<ItemBean> items = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < channel.getSourceCount(); i++) {
            SourceBean source = channel.getSources().get(i);
            items.add(new ItemBean(source.getLabel(), titleResId));
            if (source.getStreamId().equals(presenter.playingSourceId)) {
                selected = i;
            }
        }
        layout.setItems(items);
        layout.setSelectedIndex(selected);
        return layout;
    }

    /**
     * Saves the reservation and tells the download service, which starts it when it is due.
     */
    public void saveReservation(int channelId, String title, String logoUrl, String stId, int type, long time) {
        AppMain.getInstance().getReservationManager().saveReservation(channelId, title, logoUrl, stId, type, time);
        if (AppMain.getInstance().getRemoteService() != null) {
            try {
                AppMain.getInstance().getRemoteService().notifyReservationsChanged();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the channel's favourite flag (its visible flag) across starts.
     */
    public void saveFavourite(ChannelBean channel) {
        SharedPreferences preferences = AppMain.getInstance().getPreferences();
        Set<String> favourites = new HashSet<>(preferences.getStringSet(FAVOURITES, new HashSet<String>()));
        if (channel.isVisible()) {
            favourites.add(String.valueOf(channel.getChannelId()));
        } else {
            favourites.remove(String.valueOf(channel.getChannelId()));
        }
        preferences.edit().putStringSet(FAVOURITES, favourites).apply();
    }

    private String string(int resId) {
        return AppMain.getInstance().getString(resId);
    }
}
