/*
 * Drives the app's start-up callback and managers with hand-built data, then reads the results
 * back through AppMain's accessors. The first test feeds AppInitCallback a registration reply, an
 * EPG list and an error, and idles the main looper so posted work runs. It then checks event code
 * 259 and the stored about config, base URL, free flag, two orders, 30 remaining days and EPG
 * entry. The update info can be read once. The second test saves a reservation, finds it by its
 * start time, and checks it is gone after deleteReservation.
 */
package com.dratatix.ztv.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.util.LongSparseArray;

import com.dorrarix.sdk.bean.CategoryBean;
import com.dorrarix.sdk.bean.ServiceProviderBean;
import com.dorrarix.sdk.bean.PlaybackBean;
import com.dratatix.ztv.AppMain;
import com.dratatix.ztv.common.bean.ReservationBean;
import com.dratatix.ztv.common.bean.UpdateInfo;
import com.dratatix.ztv.common.callback.AppInitCallback;
import com.dratatix.ztv.events.ApiResultEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    /**
     * Codes of every ApiResultEvent received while this object is registered.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onApiResult(ApiResultEvent result) {
        events.add(result.getCode());
    }

    /**
     * Builds an order package; all packages share one expiration date and differ in id, name and
     * days.
     */
    private static PlaybackBean pack(int id, String name, int days) {
        PlaybackBean bean = new PlaybackBean();
        bean.setId(id);
        bean.setName(name);
        bean.setExpirationDate("2030-01-01");
        bean.setExpirationDay(days);
        return bean;
    }

    @Test
    public void registrationRepliesAreStoredAndReadBack() throws Exception {
        ServiceProviderBean config = new ServiceProviderBean();
        config.setProductName("Stand-in TV");
        config.setLogo("http://localhost/logo.png");
        config.setUrl("http://localhost/site");
        config.setBaseUrl("http://localhost:8080");
        config.setContact("help@localhost");
        config.setFree(true);
        ArrayList<PlaybackBean> packages = new ArrayList<>();
        packages.add(pack(1, "Sports", 12));
        packages.add(pack(2, "Movies", 30));
        CategoryBean reply = new CategoryBean();
        reply.setServiceProvider(config);
        reply.setPackages(packages);

        // Registered only for the callbacks and unregistered after the looper has run what they
        // posted.
        EventBus.getDefault().register(this);
        AppInitCallback callback = new AppInitCallback(false);
        callback.onSuccess(200, null, reply);
        // content holds the text that the EPG store later returns for id 12.
        callback.onListLoaded(new JSONArray().put(new JSONObject().put("id", 12).put("content", "08:00##News")));
        callback.onError(4242, "Tonight", "Maintenance 2-3h", "http://localhost/notice");
        // Idling before unregistering lets anything the callbacks posted to the main looper run
        // while this subscriber still listens.
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(this);
        assertTrue(events.contains(259));

        AppMain app = AppMain.getInstance();
        ServiceProviderBean stored = app.getAboutConfig();
        assertEquals("Stand-in TV", stored.getProductName());
        assertEquals("http://localhost/logo.png", stored.getLogo());
        assertEquals("http://localhost:8080", app.getUserInfo().getBaseUrl());
        assertTrue(app.getChannelBean().isFree());
        // The two packages become two entries in the order map.
        assertEquals(2, app.getAccount().getOrderMap().size());
        // The remaining days are compared as text: 30 from the Movies package, not 12 from Sports.
        assertEquals("30", app.getRemainingDays().toString());
        assertEquals("08:00##News", app.getEpgStore().getEpg(12));

        // getUpdateInfo hands out the notice stored by onError and clears it, so the second call
        // below returns null.
        UpdateInfo notice = app.getUpdateManager().getUpdateInfo();
        assertEquals("Tonight", notice.title);
        assertEquals("Maintenance 2-3h", notice.message);
        assertEquals("http://localhost/notice", notice.detail);
        assertNull(app.getUpdateManager().getUpdateInfo());
    }

    @Test
    public void reservationsAreKeptUntilCancelled() {
        AppMain app = AppMain.getInstance();
        // One hour ahead, so the reservation starts in the future.
        long time = System.currentTimeMillis() + 3600 * 1000L;
        app.getReservationManager().saveReservation(7, "Match", "http://localhost/7.png", "st-7", 2, time);

        // Reservations are keyed by start time in the sparse array, so the same time finds the
        // saved one.
        ReservationBean bean = app.getReservationManager().getReservations().get(time);
        assertEquals(7, bean.getChannelId());
        assertEquals("Match", bean.getProgramName());
        // The image URL passed to saveReservation is kept as the remark.
        assertEquals("http://localhost/7.png", bean.getRemark());
        assertEquals("st-7", bean.getStId());
        assertEquals(2, bean.getType());
        assertEquals(time, bean.getStartMillis());

        // Deleting goes by the bean's id, while the lookup afterwards is again by time.
        app.getReservationManager().deleteReservation(bean.getId());
        LongSparseArray<ReservationBean> left = app.getReservationManager().getReservations();
        assertNull(left.get(time));
    }
}
