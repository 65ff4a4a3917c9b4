/*
 * Keeps a local copy of the portal's catalogue in SQLite, with a table per section. There are
 * three category tables and the live streams as twelve text columns. VOD and series items are
 * stored as raw JSON, with only their id and category pulled out, and resume positions are kept
 * per player and item. The add methods insert one JSON array per transaction with no key, so a
 * reload means clearing first with clearAll or the single-table clears. Readers sort by rowid,
 * which follows insertion order, so lists come back in the portal's order.
 */
package com.synolix.fivetvpro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synolix.fivetvpro.model.StringTriple;
import com.synolix.fivetvpro.model.TwelveFieldRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/** The portal's content (categories and streams of live TV, VOD, series) and the resume positions. */
public class ContentDatabase extends SQLiteOpenHelper {
    /**
     * The order here is the live_streams column order, and getChannels maps cursor index 0..11 to
     * fields first..twelfth by it. addLiveStreams also reads each JSON key by these names, so a
     * rename must match both the portal's key and the table.
     */
    static final String[] LIVE_COLUMNS = {"num", "name", "stream_type", "stream_id", "stream_icon", "epg_channel_id",
            "added", "category_id", "custom_sid", "tv_archive", "direct_source", "tv_archive_duration"};
    /**
     * These are the tables clearAll empties. resume_positions is not among them, so positions
     * survive a content reload.
     */
    static final String[] CONTENT_TABLES = {"live_categories", "live_streams", "vod_categories", "vod_streams",
            "series_categories", "series"};

    public ContentDatabase(Context context) {
        // The file is content.db at schema version 1. onCreate runs only when the file does not
        // exist yet, so schema edits there do not reach an existing install.
        super(context, "content.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is TEXT and no table has a key or unique constraint, so ids and positions
        // are stored and compared as strings and identical rows can coexist.
        db.execSQL("CREATE TABLE live_categories (category_id TEXT, category_name TEXT, parent_id TEXT)");
        db.execSQL("CREATE TABLE live_streams (num TEXT, name TEXT, stream_type TEXT, stream_id TEXT, stream_icon TEXT, "
                + "epg_channel_id TEXT, added TEXT, category_id TEXT, custom_sid TEXT, tv_archive TEXT, direct_source TEXT, "
                + "tv_archive_duration TEXT)");
        db.execSQL("CREATE TABLE vod_categories (category_id TEXT, category_name TEXT, parent_id TEXT)");
        // Only the fields used for lookup get their own columns. The whole object sits in json and
        // is unpacked by itemRows.
        db.execSQL("CREATE TABLE vod_streams (stream_id TEXT, category_id TEXT, json TEXT)");
        db.execSQL("CREATE TABLE series_categories (category_id TEXT, category_name TEXT, parent_id TEXT)");
        db.execSQL("CREATE TABLE series (series_id TEXT, category_id TEXT, json TEXT)");
        // ms is text and is parsed back to an int by getResumePosition. addResumePosition deletes
        // before inserting, which keeps one row per player and id.
        db.execSQL("CREATE TABLE resume_positions (player TEXT, id TEXT, ms TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addLiveCategories(JSONArray categories) {
        addCategories("live_categories", categories);
    }

    public void addVodCategories(JSONArray categories) {
        addCategories("vod_categories", categories);
    }

    public void addSeriesCategories(JSONArray categories) {
        addCategories("series_categories", categories);
    }

    /**
     * Shared by the three category adders. optString stores an absent key as "", not NULL, so
     * readers see "" for a category without parent_id.
     */
    private void addCategories(String table, JSONArray categories) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.optJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("category_id", category.optString("category_id"));
                values.put("category_name", category.optString("category_name"));
                values.put("parent_id", category.optString("parent_id"));
                db.insert(table, null, values);
            }
            // endTransaction commits only if this was reached. An exception thrown mid-array skips
            // it, and every row inserted so far in that array is rolled back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Copies the twelve LIVE_COLUMNS keys of each stream as strings inside one transaction.
     * optString gives numbers in text form, e.g. stream_id 42 is stored as "42".
     */
    public void addLiveStreams(JSONArray streams) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < streams.length(); i++) {
                JSONObject stream = streams.optJSONObject(i);
                ContentValues values = new ContentValues();
                for (String column : LIVE_COLUMNS) {
                    values.put(column, stream.optString(column));
                }
                db.insert("live_streams", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void addVodStreams(JSONArray streams) {
        addItems("vod_streams", "stream_id", streams);
    }

    public void addSeries(JSONArray series) {
        addItems("series", "series_id", series);
    }

    /** Keeps each item whole, as the portal returns it, under its id and category. */
    private void addItems(String table, String idKey, JSONArray items) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                ContentValues values = new ContentValues();
                // idKey is "stream_id" for VOD and "series_id" for series. optString stores a
                // numeric id as text, e.g. 1001 becomes "1001".
                values.put(idKey, item.optString(idKey));
                values.put("category_id", item.optString("category_id"));
                // Storing the object's full text lets new portal fields reach itemRows without a
                // schema change, although key order and spacing may differ from what the portal
                // sent.
                values.put("json", item.toString());
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The live categories: (category_id, category_name, parent_id). */
    public ArrayList<StringTriple> getCategories() {
        ArrayList<StringTriple> list = new ArrayList<>();
        // The null selection returns every live category, and ordering by rowid gives them in the
        // order they were inserted.
        Cursor cursor = getReadableDatabase().query("live_categories",
                new String[]{"category_id", "category_name", "parent_id"}, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                StringTriple triple = new StringTriple();
                triple.setFirst(cursor.getString(0));
                triple.setSecond(cursor.getString(1));
                triple.setThird(cursor.getString(2));
                list.add(triple);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The live streams of a category; type "all" takes every stream_type, another value only that one. */
    public ArrayList<TwelveFieldRecord> getChannels(String type, String categoryId) {
        // For example, type "all" with category "5" gives "category_id = ?" with {"5"}. Type
        // "live" gives "category_id = ? AND stream_type = ?" with {"5", "live"}. Values are bound
        // as arguments, and type must be non-null because equals is called on it.
        String selection = "category_id = ?";
        String[] args = {categoryId};
        if (!type.equals("all")) {
            selection += " AND stream_type = ?";
            args = new String[]{categoryId, type};
        }
        ArrayList<TwelveFieldRecord> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("live_streams", LIVE_COLUMNS, selection, args, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                TwelveFieldRecord record = new TwelveFieldRecord();
                record.setFirst(cursor.getString(0));
                record.setSecond(cursor.getString(1));
                record.setThird(cursor.getString(2));
                record.setFourth(cursor.getString(3));
                record.setFifth(cursor.getString(4));
                record.setSixth(cursor.getString(5));
                record.setSeventh(cursor.getString(6));
                record.setEighth(cursor.getString(7));
                record.setNinth(cursor.getString(8));
                record.setTenth(cursor.getString(9));
                record.setEleventh(cursor.getString(10));
                record.setTwelfth(cursor.getString(11));
                list.add(record);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** VOD categories as rows: category_id, category_name, parent_id. */
    public ArrayList<HashMap<String, String>> getVodCategories() {
        return categoryRows("vod_categories");
    }

    public ArrayList<HashMap<String, String>> getSeriesCategories() {
        return categoryRows("series_categories");
    }

    /**
     * Shared by the VOD and series category readers. It returns one map per row with the same
     * three keys that addCategories wrote.
     */
    private ArrayList<HashMap<String, String>> categoryRows(String table) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(table, new String[]{"category_id", "category_name", "parent_id"},
                null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                row.put("category_id", cursor.getString(0));
                row.put("category_name", cursor.getString(1));
                row.put("parent_id", cursor.getString(2));
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** The movies of a category, one row per movie keyed by the portal's field names. */
    public ArrayList<HashMap<String, String>> getVodStreams(String categoryId) {
        return itemRows("vod_streams", categoryId);
    }

    /** The series of a category, one row per series keyed by the portal's field names. */
    public ArrayList<HashMap<String, String>> getSeries(String categoryId) {
        return itemRows("series", categoryId);
    }

    /** Null values become "", an array its first entry (or ""). */
    private ArrayList<HashMap<String, String>> itemRows(String table, String categoryId) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(table, new String[]{"json"}, "category_id = ?",
                new String[]{categoryId}, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                // Each row's json is parsed again on every read. A parse failure jumps to the
                // catch outside the loop, which ends the scan but still returns the rows built
                // before it.
                JSONObject item = new JSONObject(cursor.getString(0));
                HashMap<String, String> row = new HashMap<>();
                Iterator<String> keys = item.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = item.get(key);
                    if (value instanceof JSONArray) {
                        // For example, {"genre":["Drama","Comedy"]} gives genre "Drama" and
                        // {"genre":[]} gives "". A nested object is not flattened and becomes its
                        // JSON text through String.valueOf.
                        value = ((JSONArray) value).length() > 0 ? ((JSONArray) value).get(0) : "";
                    }
                    // JSONObject.NULL is a single shared instance, so the identity test finds JSON
                    // nulls. Numbers and booleans become their text, e.g. 7.5 becomes "7.5".
                    row.put(key, value == JSONObject.NULL ? "" : String.valueOf(value));
                }
                rows.add(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return rows;
    }

    public int getTvChannelCount() {
        // Counts every row of live_streams, whatever its stream_type.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "live_streams");
    }

    public void clearLiveStreams() {
        // A null where clause deletes every row, while the table itself stays.
        getWritableDatabase().delete("live_streams", null, null);
    }

    public void clearLiveCategories() {
        getWritableDatabase().delete("live_categories", null, null);
    }

    /** Empties every content table, before a full reload. */
    public void clearAll() {
        // The tables are emptied one by one with no shared transaction, so each delete commits on
        // its own.
        SQLiteDatabase db = getWritableDatabase();
        for (String table : CONTENT_TABLES) {
            db.delete(table, null, null);
        }
    }

    /** Sign-out: all content and the resume positions. */
    public void deleteAllContent() {
        clearAll();
        getWritableDatabase().delete("resume_positions", null, null);
    }

    /** Stores ms as the position of id in the given player, in place of an earlier one. */
    public void addResumePosition(String player, String id, String ms) {
        // Deleting before inserting keeps at most one row per pair. For example, ("EXO", "42",
        // "90000") followed by ("EXO", "42", "120000") leaves only 120000. The two steps are not
        // in one transaction.
        SQLiteDatabase db = getWritableDatabase();
        db.delete("resume_positions", "id = ? AND player = ?", new String[]{id, player});
        ContentValues values = new ContentValues();
        values.put("player", player);
        values.put("id", id);
        values.put("ms", ms);
        db.insert("resume_positions", null, values);
    }

    /** The stored position in ms, 0 when none. */
    public int getResumePosition(String id, String player) {
        // The parameters run id then player, the reverse of addResumePosition, but the where
        // clause binds them in the same order its delete uses.
        Cursor cursor = getReadableDatabase().query("resume_positions", new String[]{"ms"},
                "id = ? AND player = ?", new String[]{id, player}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                // ms must hold an int's decimal text, which caps positions at Integer.MAX_VALUE
                // ms, about 24.8 days.
                return Integer.parseInt(cursor.getString(0));
            }
            return 0;
        } finally {
            cursor.close();
        }
    }

    public void deleteResumePosition(String id) {
        // player is not in the where clause, so this clears the position of id in every player.
        getWritableDatabase().delete("resume_positions", "id = ?", new String[]{id});
    }
}
