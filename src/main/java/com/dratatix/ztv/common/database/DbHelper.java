/*
 * Keeps the app's local data in one SQLite file through a single shared helper: subscription
 * packages, service-provider details, notices, per-channel EPG text and program reservations. Each
 * table is filled by a save method and read back by a matching getter, and the getters read cursor
 * columns by their position in the SELECT list. Any change of schema version drops and recreates
 * every table, so stored rows do not survive an upgrade. EPG lookups check CacheManager under a
 * per-day key before querying the database. Reading reservations first deletes those whose start
 * time has passed.
 */
package com.dratatix.ztv.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.dorrarix.sdk.bean.ServiceProviderBean;
import com.dorrarix.sdk.bean.PlaybackBean;
import com.dorrarix.sdk.cache.CacheManager;
import com.dorrarix.sdk.utils.CloudLogger;
import com.dratatix.ztv.common.bean.ErrorInfo;
import com.dratatix.ztv.common.bean.ReservationBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on the next open, which drops every table and
     * discards its rows.
     */
    private static final int DB_VERSION = 39;

    private static final String FILE_NAME = "ETV.bin";

    /**
     * Created lazily by getInstance and then shared by all callers.
     */
    private static DbHelper instance;

    /**
     * The synchronized modifier stops two threads from each building a helper. Only the context
     * passed on the first call is used; contexts passed later are ignored.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(context);
        }
        return instance;
    }

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DbHelper(Context context) {
        this(context, FILE_NAME, null, DB_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades are not migrated: onCreate drops all five tables and recreates them empty.
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping first lets onCreate also act as a full reset when onUpgrade calls it and the
        // old tables still exist.
        dropTables(db);
        // _id is the local row key, while id stores the package id taken from PlaybackBean, so the
        // same id may appear on several rows.
        db.execSQL("CREATE TABLE [t_package] (" +
                " [_id] INTEGER PRIMARY KEY AUTOINCREMENT," +
                " [id] INTEGER DEFAULT (0)," +
                " [name] TEXT," +
                " [expiration_date] DATE," +
                " [is_free_user] BOOL," +
                "[expiration_day] INTEGER DEFAULT (0));");

        db.execSQL("CREATE TABLE [t_sp] (" +
                " [id] INTEGER PRIMARY KEY AUTOINCREMENT," +
                " [sp_id] INTEGER," +
                "[logo] TEXT," +
                " [product_name] TEXT," +
                " [url] TEXT," +
                " [base_url] TEXT," +
                " [spread_url] TEXT," +
                " [contact] TEXT," +
                " [description] TEXT," +
                "[show_free] BOOL," +
                " [show_market] BOOL," +
                "[show_about] BOOL," +
                " [is_paid_user] BOOL," +
                " [is_trial_user] BOOL," +
                " [show_member_center] BOOL);" +
                "CREATE INDEX [property_index] ON [t_sp] (" +
                "[language], " +
                "[product_name]," +
                "[url]); ");

        db.execSQL("CREATE TABLE [t_notice] (" +
                " [id] INTEGER PRIMARY KEY AUTOINCREMENT," +
                " [notice_id] INTEGER," +
                "[notice_title] TEXT," +
                " [notice_content] TEXT," +
                " [notice_url] TEXT," +
                "[is_show] INTEGER);" +
                "CREATE INDEX [property_index] ON [t_notice] (" +
                "[notice_id]," +
                "[is_show]); ");

        db.execSQL("CREATE TABLE [t_epg] (" +
                " [id] INTEGER PRIMARY KEY AUTOINCREMENT," +
                " [epg_date] DATE," +
                "[channel_id] INTEGER," +
                " [epg_content] TEXT);" +
                "CREATE INDEX [property_index] ON [t_epg] (" +
                "[epg_date]," +
                "[channel_id]); ");

        // time holds epoch milliseconds, the unit getReservations compares against
        // System.currentTimeMillis.
        db.execSQL("CREATE TABLE [t_reservation] (" +
                " [id] INTEGER PRIMARY KEY AUTOINCREMENT," +
                " [channel_id] INTEGER," +
                "[name] TEXT," +
                "[logo] TEXT," +
                "[time] LONG," +
                "[type] INTEGERR DEFAULT (0), [st_id] TEXT);" +
                "CREATE INDEX [property_index] ON [t_reservation] (" +
                "time DESC); ");
    }

    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS [t_package]");
        db.execSQL("DROP TABLE IF EXISTS [t_notice]");
        db.execSQL("DROP TABLE IF EXISTS [t_sp]");
        db.execSQL("DROP TABLE IF EXISTS [t_epg]");
        db.execSQL("DROP TABLE IF EXISTS [t_reservation]");
    }

    /**
     * Removes every EPG row for all dates and channels. Any cached results in CacheManager stay as
     * they are.
     */
    public void clearEpg() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "DELETE FROM [t_epg]";
            db.execSQL(sql);
        } catch (Exception e) {
            CloudLogger.error("OTT/DbHelper", e.toString());
        }
        // The transaction is marked successful after the catch, so a failed delete is only logged
        // and the call still returns normally.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Both deletes run in one transaction so the two tables are emptied together. The save methods
     * only append rows, and this is the shown code's only way to remove package and SP rows.
     */
    public void clearPackagesAndSp() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "DELETE FROM [t_package]";
            db.execSQL(sql);
            sql = "DELETE FROM [t_sp]";
            db.execSQL(sql);
        } catch (Exception e) {
            CloudLogger.error("OTT/DbHelper", e.toString());
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public ServiceProviderBean getSpInfo() {
        // Expects t_sp to hold at least one row; only the first row is read. Column indexes follow
        // the SELECT list, and the bean setters mirror the mapping used in saveSp. For example,
        // url is read back through setUrl.
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT [id],[product_name],[url],[contact],[description],[show_free],"
                + "[show_market],[show_about], [is_paid_user], [is_trial_user], [logo], [base_url], "
                + "[show_member_center], [spread_url]  FROM [t_sp];";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        ServiceProviderBean bean = new ServiceProviderBean();
        bean.setProductName(cursor.getString(1));
        bean.setUrl(cursor.getString(2));
        bean.setContact(cursor.getString(3));
        bean.setDescription(cursor.getString(4));
        bean.setLogo(cursor.getString(10));
        bean.setBaseUrl(cursor.getString(11));
        bean.setSpreadUrl(cursor.getString(13));

        // Flag columns come back as integers, and any nonzero value maps to true.
        if (cursor.getInt(5) == 0) {
            bean.setShowFree(false);
        } else {
            bean.setShowFree(true);
        }
        if (cursor.getInt(6) == 0) {
            bean.setShowMarket(false);
        } else {
            bean.setShowMarket(true);
        }

        // is_paid_user feeds setFree and is_trial_user feeds setAdult, the same pairing that
        // saveSp writes, so the two methods must change together.
        if (cursor.getInt(8) == 0) {
            bean.setFree(false);
        } else {
            bean.setFree(true);
        }

        if (cursor.getInt(9) == 0) {
            bean.setAdult(false);
        } else {
            bean.setAdult(true);
        }

        if (cursor.getInt(12) == 0) {
            bean.setShowMemberCenter(false);
        } else {
            bean.setShowMemberCenter(true);
        }
        cursor.close();
        return bean;
    }

    /**
     * 包月
     */
    public HashMap<String, PlaybackBean> getPackages() {
        HashMap<String, PlaybackBean> temp = new HashMap<>();
        SQLiteDatabase db = getReadableDatabase();
        // Only rows with a positive day count are read, ordered from most days to fewest.
        String sql = "SELECT [id], [name], [expiration_date],[expiration_day] FROM [t_package] ";
        sql += " WHERE [expiration_day] > 0 ORDER BY [expiration_day] DESC";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            try {
                PlaybackBean bean = new PlaybackBean();
                String productName = cursor.getString(1);
                bean.setId(cursor.getInt(0));
                bean.setName(productName);
                bean.setExpirationDate(cursor.getString(2));
                bean.setExpirationDay(Integer.valueOf(cursor.getInt(3)));
                // Entries are keyed by package name, so with duplicate names a later row replaces
                // an earlier one. With "Gold" stored at 30 and at 5 days, the descending order
                // leaves the 5-day row in the map. HashMap does not keep the SQL order.
                temp.put(productName, bean);
            } catch (IllegalStateException e) {
                // A row that fails to read is skipped and the loop continues with the next one.
                e.printStackTrace();
            }
        }
        cursor.close();
        return temp;
    }

    /**
     * 保存包月产品
     */
    public void savePackages(List<PlaybackBean> list) {
        // The list must be non-null. An empty list commits an empty transaction.
        final int len = list.size();
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }

        // One ContentValues is reused for every item and cleared before each fill, so no value
        // carries over from the previous bean.
        ContentValues cv = new ContentValues();
        db.beginTransaction();
        for (int i = 0; i < len; i++) {
            PlaybackBean bean = list.get(i);
            cv.clear();
            cv.put("id", bean.getId());
            cv.put("name", bean.getName());
            cv.put("expiration_date", bean.getExpirationDate());
            cv.put("is_free_user", bean.getFreeUser());
            cv.put("expiration_day", bean.getExpirationDay());
            // Rows are appended without checking for existing ones. Callers that want a fresh set
            // must call clearPackagesAndSp first.
            db.insertOrThrow("t_package", null, cv);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 保存公告
     */
    public void saveNotice(ErrorInfo bean) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        if (!db.isOpen()) {
            db = getWritableDatabase();
        }
        // Looks up the notice by its code so that the same notice is stored only once.
        Cursor cursor = db.rawQuery("SELECT * FROM [t_notice] WHERE notice_id = ?", new String[]{String.valueOf(bean.code)});
        // A notice that is already stored is left untouched, which keeps its is_show state. A
        // notice that was already displayed is not shown again.
        if (cursor.getCount() == 0) {
            ContentValues cv = new ContentValues();
            cv.put("notice_id", bean.code);
            cv.put("notice_title", bean.title);
            cv.put("notice_content", bean.message);
            cv.put("notice_url", bean.detail);
            // New notices start as not yet shown, which is the state getNextNotice looks for.
            cv.put("is_show", 0);
            db.insertOrThrow("t_notice", null, cv);
        }
        cursor.close();
    }

    /**
     * 获取下一条公告
     */
    public ErrorInfo getNextNotice() {
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Fetches a single notice that has not been shown yet.
            String sql = "SELECT [id],[notice_title],[notice_content],[notice_url] FROM [t_notice] WHERE [is_show] = 0  LIMIT 0,1;";
            Cursor cursor = db.rawQuery(sql, null);
            int resultNum = cursor.getCount();
            ErrorInfo result = new ErrorInfo();
            if (resultNum > 0) {
                cursor.moveToFirst();
                // code is filled with the table's own row id, not the notice_id given to
                // saveNotice; the update below relies on this value.
                result.code = cursor.getInt(0);
                result.title = cursor.getString(1);
                result.message = cursor.getString(2);
                result.detail = cursor.getString(3);
                //update
                ContentValues cv = new ContentValues();
                cv.put("is_show", 1);
                // Marks the returned notice as shown so that each call moves on to the next unseen
                // one.
                db.update("t_notice", cv, " id =" + String.valueOf(cursor.getInt(0)), null);
            } else {
                // Null means no unseen notice is left.
                result = null;
            }
            cursor.close();
            return result;
        } catch (Exception e) {
            // Any database failure is also reported as null, the same result as having no notice.
            return null;
        }
    }

    /**
     * 保存SP信息
     */
    public void saveSp(ServiceProviderBean bean) {
        // Each call inserts another row. getSpInfo reads only the first row, so older rows should
        // be removed with clearPackagesAndSp before saving new provider data.
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("sp_id", bean.getSpId());
        cv.put("logo", bean.getLogo());
        cv.put("product_name", bean.getProductName());
        cv.put("url", bean.getUrl());
        cv.put("base_url", bean.getBaseUrl());
        cv.put("spread_url", bean.getSpreadUrl());
        cv.put("contact", bean.getContact());
        cv.put("description", bean.getDescription());
        // Boolean flags are stored as 1 or 0, which getSpInfo turns back into booleans by
        // comparing with zero.
        cv.put("show_free", bean.isShowFree());
        cv.put("show_market", bean.isShowMarket());
        cv.put("is_paid_user", bean.isFree());
        cv.put("is_trial_user", bean.isAdult());
        cv.put("show_member_center", bean.isShowMemberCenter());
        db.insertOrThrow("t_sp", null, cv);
    }

    /**
     * 保存EPG信息
     */
    public void saveEpg(JSONArray jsonArray) {
        // Each element is expected to be an object holding an integer "id" (the channel) and a
        // string "content".
        final int len = jsonArray.length();
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        if (!db.isOpen()) {
            db = getWritableDatabase();
        }
        //get date
        String now = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        ContentValues cv = new ContentValues();
        db.beginTransaction();
        for (int i = 0; i < len; i++) {
            JSONObject jsonItem;
            try {
                jsonItem = jsonArray.getJSONObject(i);
                cv.clear();
                // Every row is stamped with today's yyyy-MM-dd, the same format getEpg queries
                // with. Rows saved on earlier days never match a later lookup.
                cv.put("epg_date", now);
                // A missing or mistyped field throws JSONException, so that item is skipped while
                // the rest are still inserted.
                cv.put("epg_content", jsonItem.getString("content"));
                cv.put("channel_id", jsonItem.getInt("id"));
                // Rows are appended with no de-duplication. getEpg takes a single matching row.
                // Values already cached for today by getEpg are not refreshed by this insert.
                db.insertOrThrow("t_epg", null, cv);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns the EPG text stored today for the channel, or null when there is none. The answer is
     * cached, including a "none" answer.
     */
    public String getEpg(int channelId) {
        String now = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Key holds the channel and today's date, e.g. channelId 12 gives "cache_epg_12_" followed by
        // today's yyyy-MM-dd, so a new day never reuses yesterday's entry.
        String cacheKey = String.format(Locale.US, "cache_epg_%d_%s", channelId, now);
        // A cache hit skips the database entirely.
        String epgContent = CacheManager.getInstance().get(cacheKey, null);
        if (epgContent == null) {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                return null;
            }
            if (!db.isOpen()) {
                db = getReadableDatabase();
            }
            Cursor cursor;
            try {
                String sql = "SELECT [id],[epg_content] FROM [t_epg] WHERE [channel_id] = ? AND [epg_date] = ? LIMIT 0,1;";
                cursor = db.rawQuery(sql, new String[]{String.valueOf(channelId), now});
                // When no row matches, the string "null" is stored in its place so that later
                // calls today skip the query.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    epgContent = cursor.getString(1);
                } else {
                    // "null" is cached to remember that no EPG exists for today
                    epgContent = "null";
                }
                CacheManager.getInstance().put(cacheKey, epgContent);
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Turns the cached "null" placeholder back into a real null for callers.
        if (TextUtils.equals(epgContent, "null")) {
            epgContent = null;
        }
        return epgContent;
    }

    /**
     * time is the start in epoch milliseconds, and together with liveId it identifies a
     * reservation.
     */
    public void saveReservation(int liveId, String name, String logo, String serviceId, int type, long time) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        if (!db.isOpen()) {
            db = getWritableDatabase();
        }
        ContentValues cv = new ContentValues();
        db.beginTransaction();
        try {
            // Deleting first makes the save replace any reservation for the same channel and start
            // time. Saving channel 5 at time 1000 twice leaves a single row carrying the newer
            // name, logo and type.
            String sql = String.format(Locale.US, "DELETE FROM [t_reservation] WHERE " +
                    "[channel_id] = %d AND [time] = %s;", liveId, String.valueOf(time));
            db.execSQL(sql);
            cv.put("channel_id", liveId);
            cv.put("name", name);
            cv.put("logo", logo);
            cv.put("st_id", serviceId);
            cv.put("type", type);
            cv.put("time", time);
            db.insertOrThrow("t_reservation", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The transaction commits even if the delete or insert threw, so a failure only prints a
        // stack trace.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * id is the row key that getReservations puts into each bean through setId.
     */
    public void deleteReservation(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = String.format(Locale.US, "DELETE FROM [t_reservation] WHERE [id] = %d;", id);
            db.execSQL(sql);
        } catch (Exception e) {
            CloudLogger.error("OTT/DbHelper", e.toString());
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void deleteExpiredReservations(long now) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The comparison uses <=, so a reservation starting exactly at now is removed as well.
            String sql = String.format(Locale.US, "DELETE FROM [t_reservation] WHERE [time] <= %s;", String.valueOf(now));
            db.execSQL(sql);
        } catch (Exception e) {
            CloudLogger.error("OTT/DbHelper", e.toString());
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public LongSparseArray<ReservationBean> getReservations() {
        long now = System.currentTimeMillis();
        LongSparseArray<ReservationBean> reservations = new LongSparseArray<>();
        // Past reservations are purged before reading, so the result holds only start times later
        // than now.
        deleteExpiredReservations(now);

        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT [id], [st_id], [time],[type],[channel_id],[name],[logo] FROM [t_reservation] ORDER BY [time] DESC";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            try {
                long time = cursor.getLong(2);
                ReservationBean bean = new ReservationBean();
                bean.setId(cursor.getInt(0));
                bean.setStId(cursor.getString(1));
                bean.setType(cursor.getInt(3));
                bean.setChannelId(cursor.getInt(4));
                bean.setProgramName(cursor.getString(5));
                // The logo column is passed to setRemark and the name column to setProgramName.
                bean.setRemark(cursor.getString(6));
                bean.setStartMillis(time);
                // Entries are keyed by start time, and LongSparseArray keeps its keys in ascending
                // order. Two reservations with the same start time on different channels collapse
                // into one entry, and the row read last wins.
                reservations.put(time, bean);

            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return reservations;
    }
}
