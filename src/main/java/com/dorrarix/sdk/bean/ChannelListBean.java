/*
 * Holds a whole catalog keyed by int id: channels, the movies, series and shows item maps, and
 * id-to-name maps for categories, areas and languages. Channels point into the name maps by id, so
 * the maps are looked up together. The bean is Parcelable, writing a version number and then the
 * seven maps in a fixed order that the Parcel constructor reads back in the same order.
 */
package com.dorrarix.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public class ChannelListBean extends BaseBean implements Parcelable
{
    private int version = 0;
    /**
     * Each map starts empty, never null, so getters return a usable map before data arrives.
     * Getters hand out the live map and setters store the given map by reference, so edits made
     * through either one are seen by the bean.
     */
    private SparseArray<ChannelBean> channels = new SparseArray<>();
    private SparseArray<ItemBean> movies = new SparseArray<>();
    private SparseArray<ItemBean> series = new SparseArray<>();
    private SparseArray<ItemBean> shows = new SparseArray<>();
    /**
     * Names of the categories, areas and languages by id; a channel names its own by id (group,
     * area, language).
     */
    private SparseArray<String> categories = new SparseArray<>();
    private SparseArray<String> areas = new SparseArray<>();
    private SparseArray<String> languages = new SparseArray<>();

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public SparseArray<ChannelBean> getChannels()
    {
        return channels;
    }

    public void setChannels(SparseArray<ChannelBean> channels)
    {
        this.channels = channels;
    }

    public SparseArray<ItemBean> getMovies()
    {
        return movies;
    }

    public void setMovies(SparseArray<ItemBean> movies)
    {
        this.movies = movies;
    }

    public SparseArray<ItemBean> getSeries()
    {
        return series;
    }

    public void setSeries(SparseArray<ItemBean> series)
    {
        this.series = series;
    }

    public SparseArray<ItemBean> getShows()
    {
        return shows;
    }

    public void setShows(SparseArray<ItemBean> shows)
    {
        this.shows = shows;
    }

    public SparseArray<String> getCategories()
    {
        return categories;
    }

    public void setCategories(SparseArray<String> categories)
    {
        this.categories = categories;
    }

    public SparseArray<String> getAreas()
    {
        return areas;
    }

    public void setAreas(SparseArray<String> areas)
    {
        this.areas = areas;
    }

    public SparseArray<String> getLanguages()
    {
        return languages;
    }

    public void setLanguages(SparseArray<String> languages)
    {
        this.languages = languages;
    }

    protected ChannelListBean(Parcel source)
    {
        version = source.readInt();
        // Must follow writeToParcel's order: version, the four bean maps, then the three name
        // maps. The element class loaders let the Parcel rebuild ChannelBean and ItemBean values;
        // the string maps pass null because strings need no app class loader.
        channels = source.readSparseArray(ChannelBean.class.getClassLoader());
        movies = source.readSparseArray(ItemBean.class.getClassLoader());
        series = source.readSparseArray(ItemBean.class.getClassLoader());
        shows = source.readSparseArray(ItemBean.class.getClassLoader());
        categories = source.readSparseArray(null);
        areas = source.readSparseArray(null);
        languages = source.readSparseArray(null);
    }

    public ChannelListBean()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(version);
        // Each SparseArray keeps its int keys, so a channel's group, area and language ids still
        // resolve against the name maps in the rebuilt copy.
        dest.writeSparseArray(channels);
        dest.writeSparseArray(movies);
        dest.writeSparseArray(series);
        dest.writeSparseArray(shows);
        dest.writeSparseArray(categories);
        dest.writeSparseArray(areas);
        dest.writeSparseArray(languages);
    }

    public static final Creator<ChannelListBean> CREATOR = new Creator<ChannelListBean>()
    {
        public ChannelListBean createFromParcel(Parcel source)
        {
            return new ChannelListBean(source);
        }

        public ChannelListBean[] newArray(int size)
        {
            return new ChannelListBean[size];
        }
    };
}
