package com.zalbevan.android.app.sportsnews.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class ZenNewsDb {

    /** DB info */
    public static final String DB_FILE = "${_team?cap_first}News.db";
    /**
     * Raising this runs DatabaseHelper.onUpgrade, which drops and recreates the table for every
     * step except 2 to 3.
     */
    public static final int DB_VERSION = 5;

    /** Provider MIME types */
    public static final String MIME_DIR_PREFIX = "vnd.android.cursor.dir";
    public static final String MIME_ITEM_PREFIX = "vnd.android.cursor.item";

    /**
     * Constants for the news item table.
     */
    public static final class RssItemTable implements BaseColumns {

        // MIME subtype (article items)
        public static final String MIME_ITEM = "vnd.zalbevan.rssitem";
        /**
         * Yields "vnd.android.cursor.dir/vnd.zalbevan.rssitem"; the single-row type differs only in
         * the prefix.
         */
        public static final String MIME_TYPE_MULTIPLE = MIME_DIR_PREFIX + "/" + MIME_ITEM;
        public static final String MIME_TYPE_SINGLE = MIME_ITEM_PREFIX + "/" + MIME_ITEM;

        // URI paths and URI interface constants
        public static final String PATH_MULTIPLE = "rssitems";
        /**
         * The "#" wildcard matches digits only, so "rssitems/min" and "rssitems/max" never hit
         * this single-row path.
         */
        public static final String PATH_SINGLE = PATH_MULTIPLE + "/#";
        public static final Uri CONTENT_URI = Uri.parse("content://" + ZenNewsProvider.AUTHORITY
                + "/" + PATH_MULTIPLE);

        /**
         * The trailing "#" is the row count, which the provider reads as the third path segment.
         */
        public static final String PATH_MULTIPLE_LIMIT = PATH_MULTIPLE + "/limit/#";
        public static final Uri CONTENT_LIMIT_URI = Uri.parse("content://"
                + ZenNewsProvider.AUTHORITY + "/" + PATH_MULTIPLE_LIMIT);

        public static final String PATH_MIN_INDEX = PATH_MULTIPLE + "/min";
        public static final Uri CONTENT_MIN_INDEX_URI = Uri.parse("content://"
                + ZenNewsProvider.AUTHORITY + "/" + PATH_MIN_INDEX);

        public static final String PATH_MAX_INDEX = PATH_MULTIPLE + "/max";
        public static final Uri CONTENT_MAX_INDEX_URI = Uri.parse("content://"
                + ZenNewsProvider.AUTHORITY + "/" + PATH_MAX_INDEX);

        // Table constants
        public static final String TABLE_NAME = "RSS_ITEM";

        // Table column keys
        public static final String TITLE = "TITLE";
        public static final String LINK = "LINK";
        public static final String DESCRIPTION = "DESCRIPTION";
        public static final String PUB_DATE = "PUB_DATE";
        public static final String CREATOR = "CREATOR";
        public static final String AUTHOR = "AUTHOR";
        public static final String CATEGORY = "CATEGORY";
        public static final String CONTENT = "CONTENT";
        public static final String IS_READ = "IS_READ";

        // Sort order
        public static final String SORT_ORDER_ID_ASC = _ID + " ASC";
        public static final String SORT_ORDER_ID_DESC = _ID + " DESC";
        /**
         * PUB_DATE is TEXT, so this sorts by string order. Newest first holds only if stored dates
         * sort chronologically as text. Equal dates fall back to title order.
         */
        public static final String DEFAULT_SORT_ORDER = PUB_DATE + " DESC, " + TITLE + " ASC";

        /**
         * Create SQL command is currently here (cmp. with DatabaseHelper.onCreate).
         *
         * Primary condition is the existence of a unique article ID: If there is a probability that
         * different articles might have the same URL this must be extended (uniqueness must still be
         * maintainable).
         */
        public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "( " + _ID
                + " INTEGER PRIMARY KEY, " + TITLE + " TEXT NOT NULL, " + LINK + " TEXT NOT NULL UNIQUE, "
                + DESCRIPTION + " TEXT, " + PUB_DATE + " TEXT, " + CREATOR + " TEXT, " + AUTHOR + " TEXT, "
                + CATEGORY + " TEXT, " + CONTENT + " TEXT, " + IS_READ + " BOOLEAN );";

    }  // Table end
}  // Class end
