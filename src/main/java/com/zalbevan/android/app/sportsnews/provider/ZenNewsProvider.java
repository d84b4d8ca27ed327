/*
 * Serves a single SQLite table of RSS items through content URIs. A static UriMatcher maps five
 * path shapes to codes: all rows, one row by id, rows with a limit, the lowest-id row and the
 * highest-id row. Each provider method switches on that code, and an unmatched URI throws
 * IllegalArgumentException. onCreate opens the static database mDb, which every query, insert,
 * update and delete then uses, so it must run first. Inserts are deduplicated by link, and changes
 * notify observers of the list URIs so loaders requery.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.zalbevan.android.app.sportsnews.Config;

public class ZenNewsProvider extends ContentProvider {

    /** Logger text. */
    private static final String TAG = ZenNewsProvider.class.getSimpleName();

    public static final String AUTHORITY = "com.zalbevan.android.app.nba.celticsnews.provider";

    /**
     * Filled once by the static initializer; NO_MATCH makes an unknown URI fall to each switch's
     * default case.
     */
    private static UriMatcher URI_MATCHER = null;

    /**
     * The codes only need to be distinct; getType and query group them by how many rows they
     * yield.
     */
    private static final int TYPE_RSSITEM_MULTI = 0x00;
    private static final int TYPE_RSSITEM_SINGLE = 0x01;
    private static final int TYPE_RSSITEM_MULTI_LIMIT = 0x02;
    private static final int TYPE_RSSITEM_MIN = 0x03;
    private static final int TYPE_RSSITEM_MAX = 0x04;

    // Static initializer
    static {
        // "#" matches a numeric segment only, so rssitems/42 gives SINGLE and rssitems/limit/20
        // gives MULTI_LIMIT, while rssitems/min cannot match the "#" pattern and gives MIN.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MULTIPLE, TYPE_RSSITEM_MULTI);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_SINGLE, TYPE_RSSITEM_SINGLE);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MULTIPLE_LIMIT, TYPE_RSSITEM_MULTI_LIMIT);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MIN_INDEX, TYPE_RSSITEM_MIN);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MAX_INDEX, TYPE_RSSITEM_MAX);
    }

    /**
     * Static and shared by every provider instance; it is null until onCreate has run.
     */
    public static SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // The helper creates the table or runs onUpgrade as needed on first open, and the return
        // value reports whether a handle was obtained.
        mDb = new DatabaseHelper(getContext()).getWritableDatabase();
        return (mDb != null);
    }

    /** Required MIME types for content provider. */
    @Override
    public String getType(Uri uri) {

        String type = null;
        // MIN and MAX count as single items because query limits them to one row.
        switch (URI_MATCHER.match(uri)) {
        case TYPE_RSSITEM_MULTI:
        case TYPE_RSSITEM_MULTI_LIMIT:
            type = ZenNewsDb.RssItemTable.MIME_TYPE_MULTIPLE;
            break;
        case TYPE_RSSITEM_SINGLE:
        case TYPE_RSSITEM_MIN:
        case TYPE_RSSITEM_MAX:
            type = ZenNewsDb.RssItemTable.MIME_TYPE_SINGLE;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }

        return type;
    }

    /** Query database for given parameters. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        // Each case below sets the table and may add an id filter, a row limit and a sort order.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String sortOrderPresented = sortOrder;
        String limitPresented = null;

        switch (URI_MATCHER.match(uri)) {
        case TYPE_RSSITEM_MULTI:
            qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            sortOrderPresented = (TextUtils.isEmpty(sortOrder)) ? ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER
                    : sortOrder;
            break;
        case TYPE_RSSITEM_SINGLE:
            qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            // WHERE
            // _id = X
            qb.appendWhere(BaseColumns._ID + " = " + uri.getPathSegments().get(1));
            sortOrderPresented = (TextUtils.isEmpty(sortOrder)) ? ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER
                    : sortOrder;
            break;
        case TYPE_RSSITEM_MULTI_LIMIT:
            // For rssitems/limit/20 the segments are ["rssitems", "limit", "20"], so get(2) gives
            // the limit "20".
            qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            // LIMIT taken from the last path segment
            limitPresented = uri.getPathSegments().get(2);

            if (Config.DEBUG)
                Log.d(TAG, "[query] multi query w/ limit, limit = " + limitPresented);

            sortOrderPresented = (TextUtils.isEmpty(sortOrder)) ? ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER
                    : sortOrder;
            break;
        // Ascending _ID with a limit of 1 keeps the smallest id; the MAX case uses descending
        // order to keep the largest.
        case TYPE_RSSITEM_MIN:
            qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            // LIMIT 1
            limitPresented = "1";
            sortOrderPresented = ZenNewsDb.RssItemTable.SORT_ORDER_ID_ASC;
            break;
        case TYPE_RSSITEM_MAX:
            qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            // LIMIT 1
            limitPresented = "1";
            sortOrderPresented = ZenNewsDb.RssItemTable.SORT_ORDER_ID_DESC;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }

        // A given sort order always overrides the default one
        if (!TextUtils.isEmpty(sortOrder)) {
            // For MIN and MAX this also replaces the id order, so a caller's sort order decides
            // which single row the limit keeps.
            sortOrderPresented = sortOrder;
        }

        // SQLiteQueryBuilder ANDs the caller's selection with any appended id filter; a null limit
        // returns all matching rows.
        Cursor c = qb.query(mDb, projection, selection, selectionArgs, null, null,
                sortOrderPresented, limitPresented);

        // Make sure that potential listeners are getting notified
        // (support for asynchronous cursor loader)
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {

        // A null argument becomes an empty set, so the code below can read from initialValues
        // without a null check.
        ContentValues initialValues = null;
        if (values == null) {
            initialValues = new ContentValues();
        } else {
            initialValues = new ContentValues(values);
        }

        // Insert into database
        long id;

        // Only the table URI accepts inserts; a single-row or special URI throws.
        switch (URI_MATCHER.match(url)) {
        case TYPE_RSSITEM_MULTI:
            // id is the existing row id, or -1 when the link is new; an empty link yields 0, which
            // skips the insert and returns null. For example, a link already stored in row 7
            // returns rssitems/7 and inserts nothing.
            String key = initialValues.getAsString(ZenNewsDb.RssItemTable.LINK);
            // ! -1 means none entry; without a link nothing is inserted
            id = (!TextUtils.isEmpty(key)) ? findArticleByLink(key) : 0;
            // Observers are notified only when a row was actually written, not when a duplicate
            // link was found.
            if (id < 0) {
                id = mDb.insert(ZenNewsDb.RssItemTable.TABLE_NAME, "", initialValues);
                notifyQueryUris();
            }

            // Construct and return URI of newly inserted row
            Uri itemUri = ZenNewsDb.RssItemTable.CONTENT_URI;
            // Any positive id, found or new, is appended to the URI; 0 (no link) and -1 (a failed
            // insert) both return null.
            if (id > 0) {
                itemUri = ContentUris.withAppendedId(itemUri, id);
            } else {
                itemUri = null;
            }
            return itemUri;
        default:
            throw new IllegalArgumentException("Unknown URI + " + url);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int numUpdated = 0;
        StringBuilder strbuf = null;

        switch (URI_MATCHER.match(uri)) {
        case TYPE_RSSITEM_MULTI:
            numUpdated = mDb.update(ZenNewsDb.RssItemTable.TABLE_NAME, values, selection,
                    selectionArgs);
            break;
        case TYPE_RSSITEM_SINGLE:
            // For rssitems/42 with selection "IS_READ=0", this builds "_id=42 AND (IS_READ=0)";
            // the parentheses keep an OR in the caller's clause tied to the id filter.
            strbuf = new StringBuilder(BaseColumns._ID);
            strbuf.append("=").append(uri.getPathSegments().get(1));

            if (!TextUtils.isEmpty(selection)) {
                strbuf.append(" AND (").append(selection).append(")");
            }

            // selectionArgs bind only to placeholders in the caller's selection, since the id is
            // written directly into the clause.
            numUpdated = mDb.update(ZenNewsDb.RssItemTable.TABLE_NAME, values, strbuf.toString(),
                    selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }
        // Observers are notified even when no row matched.
        notifyQueryUris();

        return numUpdated;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int numDeleted = 0;
        StringBuilder strbuf = null;

        switch (URI_MATCHER.match(uri)) {
        case TYPE_RSSITEM_MULTI:
            numDeleted = mDb.delete(ZenNewsDb.RssItemTable.TABLE_NAME, selection, selectionArgs);
            break;
        case TYPE_RSSITEM_SINGLE:
            // The single-row delete builds the same id filter as update, so the caller's selection
            // can only narrow it.
            strbuf = new StringBuilder(BaseColumns._ID);
            strbuf.append("=").append(uri.getPathSegments().get(1));

            if (!TextUtils.isEmpty(selection)) {
                strbuf.append(" AND (").append(selection).append(")");
            }

            numDeleted = mDb.delete(ZenNewsDb.RssItemTable.TABLE_NAME, strbuf.toString(),
                    selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }
        // Observers are notified even when nothing was deleted.
        notifyQueryUris();
        return numDeleted;
    }

    /**
     * Lookup the given URL in the content provider.
     *
     * @return the database row number ( >=0), if the URL was not found -1 will be returned.
     */
    private long findArticleByLink(String link) {

        // Returns -1 when the link is absent; otherwise it returns the id of the first row, and
        // the UNIQUE constraint on LINK allows at most one.
        Cursor cursor = null;
        long response = -1;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
        qb.appendWhere(ZenNewsDb.RssItemTable.LINK + " = ");
        // appendWhereEscapeString quotes the link as an SQL string literal, so quotes inside the
        // link stay part of the value.
        qb.appendWhereEscapeString(link);

        // Only _ID is fetched, because the caller needs nothing but the row id.
        cursor = qb.query(mDb, new String[] { BaseColumns._ID }, null, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Entry found
                response = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            }
            cursor.close();
        }
        return response;
    }

    /**
     * Both list URIs are notified; a cursor from query watches the exact URI it was queried with.
     */
    private void notifyQueryUris() {

        ContentResolver cr = getContext().getContentResolver();
        cr.notifyChange(ZenNewsDb.RssItemTable.CONTENT_URI, null);
        cr.notifyChange(ZenNewsDb.RssItemTable.CONTENT_LIMIT_URI, null);
    }

    /** Database helper creating the tables as required. */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /** Default constructor with reasonable parameters (internal name and version) */
        DatabaseHelper(Context context) {
            // Raising DB_VERSION makes the next open run onUpgrade with the stored and new
            // versions.
            super(context, ZenNewsDb.DB_FILE, null, ZenNewsDb.DB_VERSION);
        }

        /** Create database from Zen News DB table class. */
        @Override
        public void onCreate(SQLiteDatabase db) {

            if (Config.INFO)
                Log.i(TAG, "[DatabaseHelper.onCreate()]");

            // Runs only on a fresh install with no database file, creating the RSS item table.
            db.execSQL(ZenNewsDb.RssItemTable.CREATE_SQL);
        }

        /**
         * Upgrade RSS ITEM table: rows are purged from v2 to v3, otherwise the table is recreated.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {

            // Only the exact step from 2 to 3 keeps the table and deletes its rows; any other
            // pair, such as 4 to 5, drops and recreates the table, so stored rows are lost either
            // way.
            if ((newV == 3) && (oldV == 2)) {
                db.execSQL("DELETE FROM " + ZenNewsDb.RssItemTable.TABLE_NAME);

                if (Config.INFO)
                    Log.i(TAG, "[DatabaseHelper.onUpgrade()] v2 -> v3 purge table rows in "
                            + ZenNewsDb.RssItemTable.TABLE_NAME);
            } else {
                db.execSQL("DROP TABLE IF EXISTS " + ZenNewsDb.RssItemTable.TABLE_NAME);
                onCreate(db);

                if (Config.INFO)
                    Log.i(TAG, "[DatabaseHelper.onUpgrade()] v1 -> v3 drop table "
                            + ZenNewsDb.RssItemTable.TABLE_NAME);
            }
        }
    }
}
