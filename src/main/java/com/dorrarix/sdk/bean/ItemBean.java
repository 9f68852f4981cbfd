/*
 * Represents one displayable item such as a movie, series or show entry, with its type, names,
 * images, page link, genre, year, rank, priority, watch state and release date. Unlike the other
 * beans it does not extend BaseBean. getIconUrl and getPosterUrl turn server-relative "/media/"
 * paths into full URLs through ServerUrls. The item is Parcelable, and the Parcel constructor must
 * read values in the same order that writeToParcel writes them.
 */
package com.dorrarix.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dorrarix.sdk.ServerUrls;

import java.util.Date;

public class ItemBean implements Parcelable
{
    private int type;
    private int index = 0;// to store the selected index
    private int progress = 0;

    private String iconPath;
    private String icon;
    private String name;
    private String subtitle;
    private String thumbnail;

    private String poster;
    private PageBean page;

    private String genre;
    private int year;

    private boolean selectable = true;

    private boolean watched;

    /**
     * rank and priority start at -1 and progress at 0; none of the constructors set them, so they
     * keep these values until a setter runs.
     */
    private int rank = -1;

    private int priority = -1;

    private Date releaseDate;

    private int id;

    private String date;

    public ItemBean()
    {
        // The no-arg form gives type -1 and leaves all text fields null; both short constructors
        // go through the five-argument one, so selectable and watched are set in one place.
        this(-1, null, null, null, null);
    }

    public ItemBean(String name, int type)
    {
        this(type, name, null, null, null);
    }

    public ItemBean(int type, String name, String subtitle, String thumbnail, PageBean page)
    {
        this.selectable = true;
        this.name = name;
        this.subtitle = subtitle;
        this.thumbnail = thumbnail;
        this.page = page;
        this.type = type;
        this.watched = false;
    }

    /**
     * Reads seventeen values in writeToParcel's order. id and date are not part of the parcel, so
     * a rebuilt item has id 0 and date null.
     */
    protected ItemBean(Parcel source)
    {
        type = source.readInt();
        index = source.readInt();
        progress = source.readInt();

        iconPath = source.readString();
        icon = source.readString();
        name = source.readString();
        subtitle = source.readString();
        thumbnail = source.readString();

        poster = source.readString();
        page = source.readParcelable(PageBean.class.getClassLoader());

        genre = source.readString();
        year = source.readInt();

        selectable = source.readByte() != 0;

        watched = source.readByte() != 0;

        rank = source.readInt();
        priority = source.readInt();

        long tmpReleaseDate = source.readLong();
        // -1 marks a missing date, matching writeToParcel, which writes -1 when releaseDate is
        // null.
        releaseDate = tmpReleaseDate == -1 ? null : new Date(tmpReleaseDate);
    }

    public int getProgress()
    {
        return progress;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
    }

    public void setGenre(String genre)
    {
        this.genre = genre;
    }

    public void setYear(int year)
    {
        this.year = year;
    }

    public void setRank(int rank)
    {
        this.rank = rank;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public void setWatched(boolean watched)
    {
        this.watched = watched;
    }
    public String getSubtitle()
    {
        return subtitle;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    public int getType()
    {
        return type;
    }

    public void setThumbnail(String thumbnail)
    {
        this.thumbnail = thumbnail;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIconPath(String iconPath)
    {
        this.iconPath = iconPath;
    }

    public String getIconPath()
    {
        return iconPath;
    }

    public String getIconUrl()
    {
        // Only paths starting with "/media/" get the files base URL in front, e.g. "/media/a.png"
        // becomes that base plus "/media/a.png"; absolute URLs, empty strings and null come back
        // unchanged.
        if (!TextUtils.isEmpty(icon) && icon.startsWith("/media/"))
            return ServerUrls.getFilesBaseUrl() + icon;
        else
            return icon;

    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * The title is the name: ItemDiffCallback compares names and the adapter redraws titles.
     */
    public String getTitle()
    {
        return name;
    }

    public void setTitle(String title)
    {
        this.name = title;
    }

    /**
     * Returns the subtitle, the same value as getSubtitle.
     */
    public String getSecondTitle()
    {
        return subtitle;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public String getPosterUrl()
    {
        // Applies the same rule as getIconUrl, here to the poster path.
        if (!TextUtils.isEmpty(poster) && poster.startsWith("/media/"))
            return ServerUrls.getFilesBaseUrl() + poster;
        else
            return poster;
    }

    public void setPoster(String poster)
    {
        this.poster = poster;
    }

    public void setPage(PageBean page)
    {
        this.page = page;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(type);
        dest.writeInt(index);
        dest.writeInt(progress);

        dest.writeString(iconPath);
        dest.writeString(icon);
        dest.writeString(name);
        dest.writeString(subtitle);

        dest.writeString(thumbnail);
        dest.writeString(poster);

        // page is a nested Parcelable and may be null; the reading side passes PageBean's class
        // loader to rebuild it.
        dest.writeParcelable(page, flags);

        dest.writeString(genre);
        dest.writeInt(year);

        // Booleans are written as single bytes, 1 or 0, and read back with != 0.
        dest.writeByte(selectable ? (byte) 1 : 0);

        dest.writeByte(watched ? (byte) 1 : 0);

        dest.writeInt(rank);
        dest.writeInt(priority);

        long tmpReleaseDate = releaseDate != null ? releaseDate.getTime() : -1;
        dest.writeLong(tmpReleaseDate);
    }

    public static final Creator<ItemBean> CREATOR = new Creator<ItemBean>()
    {
        // Rebuilds an item through the Parcel constructor; ChannelListBean relies on it when
        // reading its item maps.
        public ItemBean createFromParcel(Parcel source)
        {
            return new ItemBean(source);
        }

        public ItemBean[] newArray(int size)
        {
            return new ItemBean[size];
        }
    };
}
