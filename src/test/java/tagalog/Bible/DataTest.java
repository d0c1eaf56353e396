/*
 * Checks the content provider's URIs against the shipped sample data, and checks that
 * BibleDatabase writes show up in the favourites, marked and notes URIs. Each test opens a fresh
 * BibleDatabase before it runs. Queries go through the application's ContentResolver, and ids()
 * turns each cursor into its list of _id values and closes it, so assertions compare plain lists.
 */
package tagalog.Bible;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The provider's URIs on the shipped sample data, and the changes the screens make. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Opened before each test. The calls the screens make (search, toggleFavorite, setMark,
     * saveNote) are made on it directly.
     */
    private BibleDatabase db;

    @Before
    public void openData() {
        db = new BibleDatabase(app);
        db.open();
    }

    @Test
    public void chapterUriAnswersTheVersesOfOneChapterAndSearchNarrowsThem() {
        // As the reader asks: chapter in selection, book id in sortOrder.
        Cursor chapter = resolver.query(GinawaAkin.CONTENT_URI, null, "50", null, "1");
        // The chapter query "50" of book "1" returns nine columns in this order, and the sample
        // rows for that chapter have ids 8 to 12.
        assertArrayEquals(new String[]{"_id", "libro", "capitulo", "numero", "texto", "mark", "bis", "notas", "date"},
                chapter.getColumnNames());
        assertEquals(Arrays.asList(8, 9, 10, 11, 12), ids(chapter));
        // Search keeps the verses of that chapter whose text holds the letters, in any case.
        assertEquals(Arrays.asList(9), ids(db.searchVerses(1, 50, "IKALAWANG")));
        // Search keeps only id 9 of that chapter for the upper-case query. A query holding an
        // apostrophe returns an empty cursor rather than throwing.
        assertEquals(Arrays.asList(), ids(db.searchVerses(1, 50, "it's")));
    }

    @Test
    public void bookUrisSplitTheBooksAfterTheLastOldBook() {
        assertEquals(range(1, 66), ids(resolver.query(AppConstants.ALL_BOOKS_URI, null, null, null, null)));
        assertEquals(range(1, 39), ids(resolver.query(AppConstants.OLD_BOOKS_URI, null, null, null, null)));
        // All books run from 1 to 66 and the old ones from 1 to 39. The new ones start at 40 with
        // Mateo, checked before ids() rewinds the cursor.
        Cursor newBooks = resolver.query(AppConstants.NEW_BOOKS_URI, null, null, null, null);
        newBooks.moveToFirst();
        assertEquals("Mateo", newBooks.getString(newBooks.getColumnIndexOrThrow("nombre")));
        assertEquals(range(40, 66), ids(newBooks));
    }

    @Test
    public void listUrisFollowTheFavouritesMarksAndNotesTheScreensStore() {
        Cursor favourites = resolver.query(GinawaAkin.FAVORITES_URI, null, null, null, null);
        final boolean[] told = {false};
        // The observer has no Handler, so onChange runs on the thread that sends the change.
        favourites.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                told[0] = true;
            }
        });
        // toggleFavorite returns true when it adds a favourite and false when it removes one, as
        // the second call on "40" below shows.
        assertTrue(db.toggleFavorite("40"));
        assertTrue(db.toggleFavorite("2"));
        // Idling the main looper lets any queued change notification reach the observer before
        // told is checked.
        ShadowLooper.idleMainLooper();
        // An open list hears of the change and reloads.
        assertTrue(told[0]);
        // The list comes back ordered by id, 2 then 40, although 40 was added first.
        assertEquals(Arrays.asList(2, 40), ids(GinawaAkin.FAVORITES_URI));
        assertFalse(db.toggleFavorite("40"));
        assertEquals(Arrays.asList(2), ids(GinawaAkin.FAVORITES_URI));

        // A non-zero colour marks the verse and returns true. Setting 0 clears the mark, returns
        // false and empties the marked list.
        assertTrue(db.setMark("20", 0xff00ff00));
        Cursor marked = resolver.query(GinawaAkin.MARKED_URI, null, null, null, null);
        marked.moveToFirst();
        assertEquals(0xff00ff00, marked.getInt(marked.getColumnIndexOrThrow("mark")));
        assertEquals(Arrays.asList(20), ids(marked));
        assertFalse(db.setMark("20", 0));
        assertEquals(Arrays.asList(), ids(GinawaAkin.MARKED_URI));

        // A saved note gets a ten-character date string. Saving an empty note removes it from the
        // notes list, and getVerseNote then returns null.
        db.saveNote(41, "Aking tala");
        Cursor notes = resolver.query(GinawaAkin.NOTES_URI, null, null, null, null);
        notes.moveToFirst();
        assertEquals("Aking tala", notes.getString(notes.getColumnIndexOrThrow("notas")));
        assertEquals(10, notes.getString(notes.getColumnIndexOrThrow("date")).length());
        assertEquals(Arrays.asList(41), ids(notes));
        db.saveNote(41, "");
        assertEquals(Arrays.asList(), ids(GinawaAkin.NOTES_URI));
        assertNull(db.getVerseNote(41));
    }

    private List<Integer> ids(Uri uri) {
        return ids(resolver.query(uri, null, null, null, null));
    }

    // The _id of every row, in order; closes the cursor.
    private static List<Integer> ids(Cursor cursor) {
        List<Integer> ids = new ArrayList<>();
        // Rewinding first matters for cursors the caller already moved. Without it, moveToNext
        // after moveToFirst on the new books would skip book 40.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) ids.add(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        cursor.close();
        return ids;
    }

    /**
     * Both ends are included, so range(40, 66) holds 27 ids.
     */
    private static List<Integer> range(int first, int last) {
        List<Integer> ids = new ArrayList<>();
        for (int i = first; i <= last; i++) ids.add(i);
        return ids;
    }
}
