/*
 * Stores in accounts.db at most one portal login and the user's favourite live channels.
 * addUserAccount deletes before inserting so the account table holds a single row, and
 * getUserAccount reads it back or returns null when the table is empty. Favourites carry the same
 * twelve fields as a live stream row, with stream_id unique, so adding a channel again replaces
 * its row rather than duplicating it; removeFavorite deletes by that id.
 */
package com.synolix.fivetvpro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synolix.fivetvpro.model.TwelveStringRecord;
import com.synolix.fivetvpro.model.UserAccount;

import java.util.ArrayList;

/** The signed-in account and the favourite channels. */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The order matches addFavourite's parameters and getFavourites' setters first..twelfth, and
     * index i of the fields array is written to column i here.
     */
    static final String[] FAVOURITE_COLUMNS = {"num", "name", "stream_type", "stream_id", "stream_icon",
            "epg_channel_id", "added", "category_id", "custom_sid", "tv_archive", "direct_source", "tv_archive_duration"};

    public DatabaseHelper(Context context) {
        super(context, "accounts.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE account (server_url TEXT, username TEXT, password TEXT)");
        // UNIQUE on stream_id is what gives CONFLICT_REPLACE in addFavourite a conflict to act on.
        // SQLite treats NULLs as distinct, so rows with a null stream_id never conflict.
        db.execSQL("CREATE TABLE favourites (num TEXT, name TEXT, stream_type TEXT, stream_id TEXT UNIQUE, stream_icon TEXT, "
                + "epg_channel_id TEXT, added TEXT, category_id TEXT, custom_sid TEXT, tv_archive TEXT, direct_source TEXT, "
                + "tv_archive_duration TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The stored account, or null when none is stored. */
    public UserAccount getUserAccount() {
        // No ordering is given, which is enough because addUserAccount keeps at most one row in
        // the table.
        Cursor cursor = getReadableDatabase().query("account", new String[]{"server_url", "username", "password"},
                null, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return new UserAccount(cursor.getString(0), cursor.getString(1), cursor.getString(2));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /** Stores the account in place of any stored one. */
    public void addUserAccount(UserAccount account) {
        SQLiteDatabase db = getWritableDatabase();
        // Clearing first means the table holds only the account just stored, so a second sign-in
        // replaces the first.
        db.delete("account", null, null);
        ContentValues values = new ContentValues();
        values.put("server_url", account.getServerUrl());
        values.put("username", account.getUsername());
        values.put("password", account.getPassword());
        db.insert("account", null, values);
    }

    public void deleteAccounts() {
        getWritableDatabase().delete("account", null, null);
    }

    public void addFavourite(String num, String name, String streamType, String streamId, String streamIcon,
                             String epgChannelId, String added, String categoryId, String customSid, String tvArchive,
                             String directSource, String tvArchiveDuration) {
        // Listed in FAVOURITE_COLUMNS order, so the loop below pairs each value with its column by
        // index.
        String[] fields = {num, name, streamType, streamId, streamIcon, epgChannelId, added, categoryId, customSid,
                tvArchive, directSource, tvArchiveDuration};
        ContentValues values = new ContentValues();
        for (int i = 0; i < fields.length; i++) {
            values.put(FAVOURITE_COLUMNS[i], fields[i]);
        }
        // CONFLICT_REPLACE deletes the row with the same stream_id and inserts the new one. A
        // re-added channel therefore gets a new rowid and moves to the end of getFavourites'
        // order.
        getWritableDatabase().insertWithOnConflict("favourites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The favourites in the order they were added, fields first..twelfth as addFavourite takes them. */
    public ArrayList<TwelveStringRecord> getFavourites() {
        ArrayList<TwelveStringRecord> list = new ArrayList<>();
        // Sorting by rowid gives the order of adding, with a replaced channel counted at its
        // latest add.
        Cursor cursor = getReadableDatabase().query("favourites", FAVOURITE_COLUMNS, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                TwelveStringRecord record = new TwelveStringRecord();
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

    public void removeFavorite(String streamId) {
        // A stream_id that is not a favourite deletes nothing and raises no error.
        getWritableDatabase().delete("favourites", "stream_id = ?", new String[]{streamId});
    }
}
