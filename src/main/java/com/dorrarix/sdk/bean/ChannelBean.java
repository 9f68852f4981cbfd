/*
 * Holds one channel's data: identifiers, path, position, group, title, quality, flags, age rating,
 * area and language ids, plus its list of SourceBean entries. It can be passed between Android
 * components as a Parcelable, and the Parcel constructor and writeToParcel must keep the same
 * field order. getFullPath joins the stored relative path to the media base URL from ServerUrls.
 */
package com.dorrarix.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorrarix.sdk.ServerUrls;

import java.util.ArrayList;

public class ChannelBean extends BaseBean implements Parcelable
{
    private int channelId;
    private String path;
    private int number;
    private int position;
    private int group;
    private String title;
    private int quality;
    /**
     * sortOrder starts at 9999 and ageRating at 0 for beans built with the no-arg constructor; a
     * copy rebuilt from a Parcel takes the written values instead.
     */
    private int sortOrder = 9999;
    private boolean locked;
    private boolean visible;
    private boolean enabled;

    private boolean pinned;
    private int ageRating = 0;
    /**
     * Ids of the channel's area and language, keys of ChannelListBean's areas and languages.
     */
    private int area;
    private int language;

    public ArrayList<SourceBean> getSources()
    {
        return sources;
    }

    public int getSourceCount()
    {
        return sources.size();
    }

    public void setSources(ArrayList<SourceBean> sources)
    {
        this.sources = sources;
    }

    /**
     * Starts as an empty list, so getSourceCount returns 0 before any sources are set; setSources
     * stores the caller's list itself, so later changes to that list show here.
     */
    private ArrayList<SourceBean> sources = new ArrayList<>();

    public String getFullPath()
    {
        // Plain concatenation with no separator added: a path of "/logos/7.png" becomes the media
        // base URL followed by "/logos/7.png".
        return ServerUrls.getMediaBaseUrl() + path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public int getNumber()
    {
        return number;
    }

    public void setNumber(int number)
    {
        this.number = number;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public int getGroup()
    {
        return group;
    }

    public void setGroup(int group)
    {
        this.group = group;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setQuality(int quality)
    {
        this.quality = quality;
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public int getChannelId()
    {
        return channelId;
    }

    public void setChannelId(int channelId)
    {
        this.channelId = channelId;
    }

    public void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public int getAgeRating()
    {
        return ageRating;
    }

    public void setAgeRating(int ageRating)
    {
        this.ageRating = ageRating;
    }

    public int getArea()
    {
        return area;
    }

    public void setArea(int area)
    {
        this.area = area;
    }

    public int getLanguage()
    {
        return language;
    }

    public void setLanguage(int language)
    {
        this.language = language;
    }

    /**
     * Reads sixteen values in exactly the order writeToParcel writes them, ending with the sources
     * list; adding, removing or reordering a field on one side but not the other shifts every
     * later read.
     */
    protected ChannelBean(Parcel source)
    {
        channelId = source.readInt();
        path = source.readString();
        number = source.readInt();
        position = source.readInt();
        group = source.readInt();
        title = source.readString();
        quality = source.readInt();
        sortOrder = source.readInt();

        // Each boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        locked = source.readByte() != 0;
        visible = source.readByte() != 0;
        enabled = source.readByte() != 0;
        pinned = source.readByte() != 0;

        ageRating = source.readInt();
        area = source.readInt();
        language = source.readInt();

        // Rebuilds the list through SourceBean's CREATOR, matching the writeTypedList call in
        // writeToParcel.
        sources = source.createTypedArrayList(SourceBean.CREATOR);
    }

    public ChannelBean()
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
        dest.writeInt(channelId);
        dest.writeString(path);
        dest.writeInt(number);
        dest.writeInt(position);
        dest.writeInt(group);
        dest.writeString(title);
        dest.writeInt(quality);
        dest.writeInt(sortOrder);
        dest.writeByte(locked ? (byte) 1 : 0);
        dest.writeByte(visible ? (byte) 1 : 0);
        dest.writeByte(enabled ? (byte) 1 : 0);
        dest.writeByte(pinned ? (byte) 1 : 0);
        dest.writeInt(ageRating);
        dest.writeInt(area);
        dest.writeInt(language);
        dest.writeTypedList(sources);
    }

    /**
     * Android uses this to rebuild beans from a Parcel; newArray only allocates an empty array of
     * the given size.
     */
    public static final Creator<ChannelBean> CREATOR = new Creator<ChannelBean>()
    {
        public ChannelBean createFromParcel(Parcel source)
        {
            return new ChannelBean(source);
        }

        public ChannelBean[] newArray(int size)
        {
            return new ChannelBean[size];
        }
    };
}
