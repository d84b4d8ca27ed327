/*
 * Tests for the news content provider that go only through the application's ContentResolver, as
 * any client would. The add helper inserts one item, and the titles helper runs a query and joins
 * the returned titles with commas, so each test can compare the whole result with one string. Each
 * test expects the table to be empty when it starts, since the expected strings list only the rows
 * that test inserted. The last test also reaches into the provider's static database handle to
 * force a version mismatch.
 */
package com.zalbevan.android.app.sportsnews.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.RssItemTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each job through the application's ContentResolver, on the provider that the manifest installs. */
@RunWith(RobolectricTestRunner.class)
public class ZenNewsProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Returns the Uri the provider gives back: a new row's Uri, the existing row's Uri for a
     * repeated link, or null when the row is refused.
     */
    private Uri add(String title, String link, String pubDate) {
        ContentValues values = new ContentValues();
        values.put(RssItemTable.TITLE, title);
        values.put(RssItemTable.LINK, link);
        values.put(RssItemTable.PUB_DATE, pubDate);
        return resolver.insert(RssItemTable.CONTENT_URI, values);
    }

    /** The titles of the rows a query gives, in order. */
    private String titles(Uri uri, String selection, String[] args, String sortOrder) {
        StringBuilder titles = new StringBuilder();
        try (Cursor c = resolver.query(uri, new String[] { RssItemTable.TITLE }, selection, args, sortOrder)) {
            while (c.moveToNext()) {
                // A comma goes only between titles, so a query with no rows yields the empty
                // string.
                titles.append(titles.length() == 0 ? "" : ",").append(c.getString(0));
            }
        }
        return titles.toString();
    }

    private String all() {
        // Sorting by id ascending gives insertion order, so the result does not depend on the
        // provider's default date sort.
        return titles(RssItemTable.CONTENT_URI, null, null, RssItemTable.SORT_ORDER_ID_ASC);
    }

    @Test
    public void addStoresEachLinkOnce() {
        Uri first = add("A", "http://news/a", "2026-01-01");
        // The insert Uri is the collection Uri with the new row's id appended.
        assertEquals(ContentUris.withAppendedId(RssItemTable.CONTENT_URI, ContentUris.parseId(first)), first);
        // A second insert with the same link returns the first row's Uri and leaves its title
        // unchanged, so the list is still just "A".
        assertEquals(first, add("A again", "http://news/a", "2026-01-02"));
        assertEquals("A", all());

        ContentValues noLink = new ContentValues();
        noLink.put(RssItemTable.TITLE, "B");
        // An item without a link is refused and nothing is stored.
        assertNull(resolver.insert(RssItemTable.CONTENT_URI, noLink));

        ContentValues withCategory = new ContentValues();
        withCategory.put(RssItemTable.TITLE, "C");
        withCategory.put(RssItemTable.LINK, "http://news/c");
        withCategory.put(RssItemTable.CATEGORY, "Trades");
        Uri c = resolver.insert(RssItemTable.CONTENT_URI, withCategory);
        try (Cursor cursor = resolver.query(c, new String[] { RssItemTable.CATEGORY }, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("Trades", cursor.getString(0));
        }
        // B was refused, so only A and C remain, in insertion order.
        assertEquals("A,C", all());
    }

    @Test
    public void listSortsByDateThenTitleUnlessToldOtherwise() {
        add("B", "http://news/b", "2026-01-01");
        add("C", "http://news/c", "2026-01-02");
        add("A", "http://news/a", "2026-01-01");
        // With no sort order given, rows come newest date first and then by title: C (01-02), then
        // A and B (both 01-01).
        assertEquals("C,A,B", titles(RssItemTable.CONTENT_URI, null, null, null));
        // A caller's selection still gets the default sort.
        assertEquals("A,B", titles(RssItemTable.CONTENT_URI, RssItemTable.PUB_DATE + " = ?",
                new String[] { "2026-01-01" }, null));
        assertEquals("B,C,A", all());
    }

    @Test
    public void limitedListOneArticleFirstAndLast() {
        add("B", "http://news/b", "2026-01-01");
        Uri c = add("C", "http://news/c", "2026-01-03");
        add("A", "http://news/a", "2026-01-02");
        // limit/2 takes the first two rows of the default order: C (01-03), then A (01-02), and B
        // is dropped.
        assertEquals("C,A", titles(Uri.withAppendedPath(RssItemTable.CONTENT_URI, "limit/2"), null, null, null));
        assertEquals("C", titles(c, null, null, null));
        // B is the first row inserted and A the last. A is not the newest date, so the min and max
        // Uris follow row id, not date.
        assertEquals("B", titles(RssItemTable.CONTENT_MIN_INDEX_URI, null, null, null));
        assertEquals("A", titles(RssItemTable.CONTENT_MAX_INDEX_URI, null, null, null));
    }

    @Test
    public void addUpdateAndDeleteTellObserversAndKeepToTheirRows() {
        // The count is held in an array so the anonymous observer can change it.
        int[] changes = { 0 };
        resolver.registerContentObserver(RssItemTable.CONTENT_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        Uri a = add("A", "http://news/a", "2026-01-01");
        add("B", "http://news/b", "2026-01-01");
        add("C", "http://news/c", "2026-01-02");
        assertEquals(3, changes[0]);
        // "OR 1 = 1" matches every row, so only a row Uri keeps the update or delete to one row.
        String anyTitle = RssItemTable.TITLE + " = ? OR 1 = 1";

        ContentValues read = new ContentValues();
        read.put(RssItemTable.TITLE, "A read");
        // On a row Uri the selection is combined with that row's id, so only A changes.
        assertEquals(1, resolver.update(a, read, anyTitle, new String[] { "B" }));
        read.put(RssItemTable.TITLE, "C read");
        assertEquals(1, resolver.update(RssItemTable.CONTENT_URI, read, RssItemTable.TITLE + " = ?",
                new String[] { "C" }));
        assertEquals("A read,B,C read", all());

        // Row a is now titled "A read", so combining the selection with a's id matches nothing.
        assertEquals(0, resolver.delete(a, RssItemTable.TITLE + " = ?", new String[] { "B" }));
        assertEquals(1, resolver.delete(a, anyTitle, new String[] { "B" }));
        assertEquals(1, resolver.delete(RssItemTable.CONTENT_URI, RssItemTable.TITLE + " = ?",
                new String[] { "B" }));
        assertEquals("C read", all());
        // Eight notifications means one for each call: three inserts, two updates and all three
        // deletes, including the delete that removed no row.
        assertEquals(8, changes[0]);
    }

    @Test
    public void mimeTypes() {
        assertEquals(RssItemTable.MIME_TYPE_MULTIPLE, resolver.getType(RssItemTable.CONTENT_URI));
        // A limit Uri is still a list, and a row, min or max Uri is a single item.
        assertEquals(RssItemTable.MIME_TYPE_MULTIPLE,
                resolver.getType(Uri.withAppendedPath(RssItemTable.CONTENT_URI, "limit/3")));
        assertEquals(RssItemTable.MIME_TYPE_SINGLE,
                resolver.getType(ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 7)));
        assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(RssItemTable.CONTENT_MIN_INDEX_URI));
        assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(RssItemTable.CONTENT_MAX_INDEX_URI));
        Uri unknown = Uri.withAppendedPath(RssItemTable.CONTENT_URI, "other");
        // An unmatched path is rejected by both getType and query.
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
    }

    @Test
    public void olderDatabaseIsRecreated() {
        add("Old", "http://news/old", "2026-01-01");
        // Setting version 4 and closing the handle makes the next open see an older schema than
        // DB_VERSION.
        ZenNewsProvider.mDb.setVersion(4);
        ZenNewsProvider.mDb.close();

        // Creating a new provider reopens the database through the static handle.
        Robolectric.buildContentProvider(ZenNewsProvider.class).create();
        assertEquals(ZenNewsDb.DB_VERSION, ZenNewsProvider.mDb.getVersion());
        // The old row is gone, so an older database is dropped and rebuilt rather than migrated.
        assertEquals("", all());
    }
}
