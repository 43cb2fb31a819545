/*
 * Builds a separate SQLite database for each id, holding four tables: feeds, comments on feeds,
 * praises, and a timeline that pairs publisher ids with feed ids. Nested classes supply the table
 * and column names that the CREATE statements and callers share. SQLiteOpenHelper calls onCreate
 * when the file is new and onUpgrade when the stored version is lower than DB_VERSION. Both run
 * CREATE TABLE IF NOT EXISTS statements inside a transaction. tableIsExist lets a caller check
 * sqlite_master for a table by name.
 */
package io.rongcloud.moment.lib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import io.rong.common.RLog;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the new value as newVersion, so the switch
     * below needs a case for it.
     */
    private static final int DB_VERSION = 2;
    /**
     * Also serves as the log tag in onCreate, onUpgrade and the error log.
     */
    private static final String DB_NAME = "moments_db";
    /**
     * Only feed_id and creator_id come from FeedEntry constants; the other columns are literals
     * that match FeedEntry names, so renaming one of those constants will not change the schema.
     */
    private static final String CREATE_TABLE_FEED =
            "CREATE TABLE IF NOT EXISTS " +
                    FeedEntry.TABLE_NAME +
                    " (\n" +
                    FeedEntry.COLUMN_NAME_FEED_ID + " VARCHAR(36) PRIMARY KEY NOT NULL UNIQUE," +
                    "\n" + FeedEntry.COLUMN_NAME_CREATOR_ID + " VARCHAR(36) DEFAULT NULL,\n" +
                    "feed_type INTEGER DEFAULT NULL,\n" +
                    "feed_status INTEGER DEFAULT NULL,\n" +
                    "content TEXT DEFAULT NULL,\n" +
                    "position VARCHAR(32) DEFAULT NULL,\n" +
                    "create_dt INTEGER DEFAULT NULL,\n" +
                    "update_dt INTEGER DEFAULT NULL,\n" +
                    "mention_ids VARCHAR(128) DEFAULT NULL,\n" +     //@的id
                    "searchable VARCHAR(256) DEFAULT NULL,\n" +     //检索用
                    "visible_scope INTEGER DEFAULT NULL,\n" +
                    "scope_ids VARCHAR(256) DEFAULT NULL,\n" +
                    "org_ids VARCHAR(128) DEFAULT NULL);";

    /**
     * The key is the pair (feed_id, comment_id), but comment_id is also UNIQUE by itself, so one
     * comment id cannot be stored under two feeds; create_dt defaults to 0 when no time is
     * inserted.
     */
    private static final String CREATE_TABLE_COMMENT =
            "CREATE TABLE IF NOT EXISTS " +
                    CommentEntry.TABLE_NAME + " (\n" +
                    CommentEntry.COLUMN_NAME_FEED_ID + " VARCHAR(36) NOT NULL,\n" +
                    CommentEntry.COLUMN_NAME_REPLY_FROM_ID + " VARCHAR(36) NOT NULL,\n" +  //回复人
                    CommentEntry.COLUMN_NAME_REPLY_TO_ID + " VARCHAR(36),\n" +  //被回复人
                    CommentEntry.COLUMN_NAME_COMMENT_ID + " VARCHAR(36) NOT NULL UNIQUE,\n" +
                    CommentEntry.COLUMN_NAME_COMMENT_CONTENT + " TEXT DEFAULT NULL,\n" +
                    CommentEntry.COLUMN_NAME_COMMENT_TYPE + " INTEGER DEFAULT NULL,\n" +
                    CommentEntry.COLUMN_NAME_CREATE_TIME + " INTEGER DEFAULT 0,\n" +
                    " PRIMARY KEY (" + CommentEntry.COLUMN_NAME_FEED_ID + "," + CommentEntry.COLUMN_NAME_COMMENT_ID + "));";
    /**
     * like_id alone identifies a row; feed_id and user_id are nullable and not constrained
     * together, so the schema itself does not stop one user_id praising the same feed_id twice.
     */
    private static final String CREATE_TABLE_PRAISE =
            "CREATE TABLE IF NOT EXISTS " +
                    PraiseEntry.TABLE_NAME + " (\n" +
                    PraiseEntry.COLUMN_NAME_LIKE_ID + " VARCHAR(36) PRIMARY KEY NOT NULL UNIQUE,\n" +  //主键列
                    PraiseEntry.COLUMN_NAME_FEED_ID + " VARCHAR(36) DEFAULT NULL,\n" +
                    PraiseEntry.COLUMN_NAME_USER_ID + " VARCHAR(36) DEFAULT NULL,\n" +
                    PraiseEntry.COLUMN_NAME_CREATE_TIME + " INTEGER DEFAULT 0);";
    /**
     * Each row pairs a publisher_uid with a feed_id and gets a strictly increasing _id from
     * AUTOINCREMENT.
     */
    private static final String CREATE_TABLE_ORDER =
            "CREATE TABLE IF NOT EXISTS " +
                    OrderEntry.TABLE_NAME + " (\n" +
                    OrderEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    OrderEntry.COLUMN_NAME_SUBSCRIBED_ID + " VARCHAR(36) NOT NULL,\n" +
                    OrderEntry.COLUMN_NAME_FEED_ID + " INTEGER NOT NULL);";

    public DbHelper(Context context, String id) {
        // The id prefixes the file name, e.g. id "u1" opens "u1_moments_db"; null selects the
        // default cursor factory.
        super(context, id + "_" + DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        RLog.d(DB_NAME, "dbhelp --onCreate : ");
        // All four tables are created in one transaction, so they are committed together;
        // setTransactionSuccessful must run before endTransaction, or the work is rolled back.
        sqLiteDatabase.beginTransaction();
        sqLiteDatabase.execSQL(CREATE_TABLE_ORDER);
        sqLiteDatabase.execSQL(CREATE_TABLE_FEED);
        sqLiteDatabase.execSQL(CREATE_TABLE_COMMENT);
        sqLiteDatabase.execSQL(CREATE_TABLE_PRAISE);
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        RLog.d(DB_NAME, "onUpgrade : " + oldVersion + " -> " + newVersion);
        sqLiteDatabase.beginTransaction();
        // Branches on newVersion, not oldVersion. With DB_VERSION 2, an upgrade from 1 lands on
        // case 2 and creates only the praise table; the other tables already exist from version 1.
        switch (newVersion) {
            case 1:
                sqLiteDatabase.execSQL(CREATE_TABLE_ORDER);
                sqLiteDatabase.execSQL(CREATE_TABLE_FEED);
                sqLiteDatabase.execSQL(CREATE_TABLE_COMMENT);
            // Case 1 has no break and falls through here, so it also creates the praise table; IF
            // NOT EXISTS keeps repeated creates harmless.
            case 2:
                try {
                    sqLiteDatabase.execSQL(CREATE_TABLE_PRAISE);
                    // Marked successful only if the create did not throw; on an exception it is
                    // logged and endTransaction in finally rolls the transaction back.
                    sqLiteDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    RLog.e(DB_NAME, ("Error upgrading database--" + e));
                    e.printStackTrace();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
        }
    }

    /**
     * 检查表是否存在
     */
    public boolean tableIsExist(String tabName, SQLiteDatabase db) {
        boolean result = false;
        try {
            // Counts sqlite_master entries of type 'table' with the trimmed name, e.g. "t_praise "
            // is matched as "t_praise"; a count above 0 gives true, and any exception, including a
            // null tabName, leaves the result false.
            Cursor cursor = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =? ", new String[]{tabName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }

    /* Inner class that defines the table contents */
    public static class OrderEntry implements BaseColumns {
        /**
         * Maps the timeline table; the subscribed id is stored in a column named publisher_uid,
         * and _ID inherited from BaseColumns is its autoincrement key.
         */
        public static final String TABLE_NAME = "t_timeline";
        public static final String COLUMN_NAME_SUBSCRIBED_ID = "publisher_uid";
        public static final String COLUMN_NAME_FEED_ID = "feed_id";
    }

    /* Inner class that defines the table contents */
    public static class FeedEntry implements BaseColumns {
        public static final String TABLE_NAME = "t_feed";
        /**
         * "feed_id" is the column name in all four tables, which lets rows in the comment, praise
         * and timeline tables refer to a feed by the same name.
         */
        public static final String COLUMN_NAME_FEED_ID = "feed_id";
        public static final String COLUMN_NAME_CREATOR_ID = "creator_id";
        public static final String COLUMN_NAME_TYPE = "feed_type";
        public static final String COLUMN_NAME_STATUS = "feed_status";
        public static final String COLUMN_NAME_CONTENT = "content";
        public static final String COLUMN_NAME_POSITION = "position";
        /**
         * "create_dt" is reused as the creation time column in the feed, comment and praise
         * tables.
         */
        public static final String COLUMN_NAME_CREATE_TIME = "create_dt";
        public static final String COLUMN_NAME_UPDATE_TIME = "update_dt";
        public static final String COLUMN_NAME_MENTION_IDS = "mention_ids";
        public static final String COLUMN_NAME_SEARCHABLE = "searchable";
        public static final String COLUMN_NAME_VISIBLE_SCOPE = "visible_scope";
        public static final String COLUMN_NAME_SCOPE_IDS = "scope_ids";
        public static final String COLUMN_NAME_ORG_IDS = "org_ids";
    }

    /* Inner class that defines the table contents */
    public static class CommentEntry implements BaseColumns {
        public static final String TABLE_NAME = "t_comment";
        public static final String COLUMN_NAME_FEED_ID = "feed_id";
        public static final String COLUMN_NAME_REPLY_FROM_ID = "reply_from_id";
        public static final String COLUMN_NAME_REPLY_TO_ID = "reply_to_id";
        /**
         * Part of the composite key together with COLUMN_NAME_FEED_ID, and unique on its own.
         */
        public static final String COLUMN_NAME_COMMENT_ID = "comment_id";
        public static final String COLUMN_NAME_COMMENT_CONTENT = "comment_content";//回复内容
        public static final String COLUMN_NAME_COMMENT_TYPE = "comment_type";
        public static final String COLUMN_NAME_CREATE_TIME = "create_dt";
    }

    /* Inner class that defines the table contents */
    public static class PraiseEntry implements BaseColumns {
        public static final String TABLE_NAME = "t_praise";
        /**
         * Primary key of the praise table; a second insert with the same like_id violates the key.
         */
        public static final String COLUMN_NAME_LIKE_ID = "like_id";
        public static final String COLUMN_NAME_FEED_ID = "feed_id";
        public static final String COLUMN_NAME_USER_ID = "user_id";//点赞人id
        public static final String COLUMN_NAME_CREATE_TIME = "create_dt";
    }
}
