/*
 * Every public method builds a request object from an address, a tag, the parameters from params()
 * and the caller's callback, and then runs it. Each request's initBean supplies an empty bean, and
 * its parseBody fills that bean from the reply JSON. The channel-list request is built by one
 * factory and run either from the disk cache or synchronously. The stream resolve uses a fixed tag
 * so a resolve still running can be cancelled.
 */
package com.dorrarix.sdk;

import android.util.SparseArray;

import com.dorrarix.sdk.bean.BaseBean;
import com.dorrarix.sdk.bean.CategoryBean;
import com.dorrarix.sdk.bean.ChannelBean;
import com.dorrarix.sdk.bean.ServiceProviderBean;
import com.dorrarix.sdk.bean.ChannelListBean;
import com.dorrarix.sdk.bean.PlaybackBean;
import com.dorrarix.sdk.bean.SettingBean;
import com.dorrarix.sdk.bean.SourceBean;
import com.dorrarix.sdk.callback.ListCallback;
import com.dorrarix.sdk.callback.RequestCallback;
import com.dorrarix.sdk.network.http.UploadRequestBuilder;
import com.dorrarix.sdk.request.BaseRequest;
import com.dorrarix.sdk.request.StreamRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The API requests on the ApiUrls addresses: device registration, licence, channel list and stream
 * resolve. Each sends the device id, by which the server knows the device.
 */
public class StreamHelper
{
    /**
     * Tag of the stream resolves, under which the player cancels the one still running.
     */
    public static final String STREAM_TAG = "StreamCancelTag";

    /**
     * Registers the device. The reply's account goes to callback as a CategoryBean and its EPG list
     * to listCallback; an API error goes to listCallback.onError as well.
     */
    public static void init(RequestCallback<CategoryBean> callback, final ListCallback listCallback)
    {
        // The tag names this request; the stream tag is the only one that DorraRixCore cancels.
        new BaseRequest<CategoryBean>(ApiUrls.getRegisterDeviceUrl(), "InitTag", params(), callback)
        {
            @Override
            protected void initBean()
            {
                setBean(new CategoryBean());
            }

            @Override
            protected void handleJson(JSONObject json)
            {
                // The error check runs after the base handling, so it sees the error code and
                // message that handling left in the bean.
                super.handleJson(json);
                // The app keeps an error answer as a notice: its message, text ("data") and link ("url").
                if (bean.getErrorCode() != 0)
                    listCallback.onError(bean.getErrorCode(), bean.getMessage(), json.optString("data"), json.optString("url"));
            }

            @Override
            protected void parseBody(JSONObject json)
            {
                // Strings missing from sp are stored as "", and missing flags as false, because
                // optString and optBoolean return those.
                JSONObject sp = json.optJSONObject("sp");
                ServiceProviderBean config = new ServiceProviderBean();
                config.setLogo(sp.optString("logo"));
                config.setProductName(sp.optString("product_name"));
                config.setUrl(sp.optString("url"));
                config.setBaseUrl(sp.optString("base_url"));
                config.setSpreadUrl(sp.optString("spread_url"));
                config.setContact(sp.optString("contact"));
                config.setDescription(sp.optString("description"));
                config.setShowFree(sp.optBoolean("show_free"));
                config.setShowMarket(sp.optBoolean("show_market"));
                config.setFree(sp.optBoolean("is_paid_user"));
                config.setAdult(sp.optBoolean("is_trial_user"));
                config.setShowMemberCenter(sp.optBoolean("show_member_center"));
                bean.setServiceProvider(config);

                ArrayList<PlaybackBean> programs = new ArrayList<>();
                JSONArray packages = json.optJSONArray("packages");
                // A missing packages array leaves the bean with an empty list rather than null.
                for (int i = 0; packages != null && i < packages.length(); i++)
                {
                    JSONObject item = packages.optJSONObject(i);
                    PlaybackBean program = new PlaybackBean();
                    program.setId(item.optInt("id"));
                    program.setName(item.optString("name"));
                    program.setExpirationDate(item.optString("expiration_date"));
                    // optInt gives 0 when expiration_day is missing.
                    program.setExpirationDay(item.optInt("expiration_day"));
                    programs.add(program);
                }
                bean.setPackages(programs);

                JSONObject user = json.optJSONObject("user");
                bean.setEmail(user.optString("email"));
                bean.setFirstName(user.optString("first_name"));
                bean.setLastName(user.optString("last_name"));
                // The EPG array is passed on raw, and as null when the reply has none. This
                // happens while the bean is still being filled.
                listCallback.onListLoaded(json.optJSONArray("epg"));
            }
        }.execute();
    }

    /**
     * Activates a licence card.
     */
    public static void request(RequestCallback<BaseBean> callback, String cardId)
    {
        // The card id rides along with the device id that params() adds.
        new BaseRequest<BaseBean>(ApiUrls.getLicenseUrl(), "LicenseTag", params().add("card_id", cardId), callback)
        {
            @Override
            protected void initBean()
            {
                setBean(new BaseBean());
            }

            // Nothing beyond the error code and message is read from a licence reply.
            @Override
            protected void parseBody(JSONObject json)
            {
            }
        }.execute();
    }

    /**
     * The channel list, from the disk cache while it is under an hour old.
     */
    public static void loadChannels(RequestCallback<ChannelListBean> callback)
    {
        // The key names the disk-cache entry the reply is kept under.
        channelList(callback).loadCached("channels", true);
    }

    /**
     * The channel list from the server, on the calling thread.
     */
    public static void loadChannelsSync(RequestCallback<ChannelListBean> callback)
    {
        channelList(callback).runSync();
    }

    public static void resolve(RequestCallback<SettingBean> callback, SourceBean source)
    {
        // Only the source's stream id is sent.
        resolve(callback, source.getStreamId());
    }

    /**
     * Resolves the stream of a source id (st_id) to a playable URL.
     */
    public static void resolve(RequestCallback<SettingBean> callback, String stId)
    {
        // Under STREAM_TAG, DorraRixCore.resetStream can cancel this resolve before the next one
        // starts.
        new StreamRequest(ApiUrls.getChannelStreamUrl(), STREAM_TAG, params().add("st_id", stId), callback).execute();
    }

    /**
     * Both loadChannels and loadChannelsSync use this factory, so cached and live replies are
     * parsed the same way.
     */
    private static BaseRequest<ChannelListBean> channelList(RequestCallback<ChannelListBean> callback)
    {
        return new BaseRequest<ChannelListBean>(ApiUrls.getChannelListUrl(), "ChannelListTag", params(), callback)
        {
            @Override
            protected void initBean()
            {
                setBean(new ChannelListBean());
            }

            @Override
            protected void parseBody(JSONObject json)
            {
                bean.setVersion(json.optInt("version"));
                // Channels are keyed by id, so a repeated id keeps only its last entry. For
                // example, ids 5, 9, 5 give two channels: 5 at position 2 and 9 at position 1.
                SparseArray<ChannelBean> channels = new SparseArray<>();
                JSONArray list = json.optJSONArray("channels");
                for (int i = 0; list != null && i < list.length(); i++)
                {
                    JSONObject item = list.optJSONObject(i);
                    ChannelBean channel = new ChannelBean();
                    channel.setChannelId(item.optInt("id"));
                    channel.setNumber(item.optInt("number"));
                    // Because SparseArray iterates in ascending id order, the reply's order is
                    // kept only in this position.
                    channel.setPosition(i);
                    channel.setTitle(item.optString("title"));
                    channel.setGroup(item.optInt("group"));
                    channel.setAgeRating(item.optInt("age_rating"));
                    channel.setArea(item.optInt("area"));
                    channel.setLanguage(item.optInt("language"));
                    // visible and enabled default to true when the key is missing, unlike the
                    // other flags, which default to false.
                    channel.setVisible(item.optBoolean("visible", true));
                    channel.setEnabled(item.optBoolean("enabled", true));
                    JSONArray sources = item.optJSONArray("sources");
                    // Sources are appended in reply order; a missing sources array leaves the
                    // channel's list as it was.
                    for (int j = 0; sources != null && j < sources.length(); j++)
                    {
                        SourceBean source = new SourceBean();
                        source.setStreamId(sources.optJSONObject(j).optString("st_id"));
                        source.setLabel(sources.optJSONObject(j).optString("label"));
                        source.setUrl(sources.optJSONObject(j).optString("url"));
                        channel.getSources().add(source);
                    }
                    channels.put(channel.getChannelId(), channel);
                }
                bean.setChannels(channels);
                bean.setCategories(names(json.optJSONArray("categories")));
                bean.setAreas(names(json.optJSONArray("areas")));
                bean.setLanguages(names(json.optJSONArray("languages")));
            }
        };
    }

    /**
     * Names by id, from a list of {"id", "name"} objects.
     */
    private static SparseArray<String> names(JSONArray list)
    {
        // A missing array gives an empty map. A repeated id keeps the last name, and an entry
        // without an id lands under 0.
        SparseArray<String> names = new SparseArray<>();
        for (int i = 0; list != null && i < list.length(); i++)
            names.put(list.optJSONObject(i).optInt("id"), list.optJSONObject(i).optString("name"));
        return names;
    }

    private static UploadRequestBuilder params()
    {
        // Every request this class sends starts from this builder, so each one carries the device
        // id.
        return UploadRequestBuilder.newBuilder().add("device_id", DorraRixCore.getDeviceId());
    }
}
