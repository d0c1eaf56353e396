/*
 * Serves read-only queries over the Bible database. A URI matcher maps each path to one fixed
 * query on the verses or books table, run through BibleDatabase's helper. The verse lists filter
 * on the favorite flag, a non-empty note or a nonzero mark, and sort by book, chapter and verse
 * number. The book lists split at the book id read from the last_nt_book string. Every cursor is
 * registered on ROOT_URI so a change reported there reloads open lists, and insert, update and
 * delete throw.
 */
package tagalog.Bible;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The app's provider over the Bible data. The verses of one chapter come from CONTENT_URI with
 * the chapter number in selection and the book id in sortOrder, as the reader passes them.
 */
public class GinawaAkin extends ContentProvider {

    static final String AUTHORITY = "tagalog.Bible.GinawaAkin";
    static final Uri ROOT_URI = Uri.parse("content://" + AUTHORITY);

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ROOT_URI, "verses");
    public static final Uri FAVORITES_URI = Uri.withAppendedPath(ROOT_URI, "favorites");
    public static final Uri NOTES_URI = Uri.withAppendedPath(ROOT_URI, "notes");
    public static final Uri MARKED_URI = Uri.withAppendedPath(ROOT_URI, "marked");

    private static final int VERSES = 1;
    private static final int FAVORITES = 2;
    private static final int NOTES = 3;
    private static final int MARKED = 4;
    private static final int BOOKS = 5;
    private static final int OLD_BOOKS = 6;
    private static final int NEW_BOOKS = 7;

    /**
     * NO_MATCH makes an unknown path return -1, which falls to the default case and throws.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "verses", VERSES);
        MATCHER.addURI(AUTHORITY, "favorites", FAVORITES);
        MATCHER.addURI(AUTHORITY, "notes", NOTES);
        MATCHER.addURI(AUTHORITY, "marked", MARKED);
        MATCHER.addURI(AUTHORITY, "books", BOOKS);
        // books/old and books/new are separate two-segment paths, so a plain "books" URI matches
        // only BOOKS.
        MATCHER.addURI(AUTHORITY, "books/old", OLD_BOOKS);
        MATCHER.addURI(AUTHORITY, "books/new", NEW_BOOKS);
    }

    /**
     * The column string is split on a comma followed by a space, so it must keep exactly that
     * separator between names.
     */
    private static final String[] VERSE_COLUMNS = BibleDatabase.VERSE_COLUMNS.split(", ");
    private static final String[] BOOK_COLUMNS = {"_id", "nombre"};
    private static final String LIST_ORDER = "libro, capitulo, numero";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The database is not closed here because the returned cursor still reads from it.
        SQLiteDatabase db = BibleDatabase.getHelper(getContext()).getReadableDatabase();
        Cursor cursor;
        switch (MATCHER.match(uri)) {
            case VERSES:
                // Arguments are bound in clause order: sortOrder fills libro and selection fills
                // capitulo. So book 1, chapter 3 arrives as selection "3" and sortOrder "1". The
                // projection and selectionArgs are ignored in this and every other case.
                cursor = db.query("versiculos", VERSE_COLUMNS, "libro = ? AND capitulo = ?",
                        new String[]{sortOrder, selection}, null, null, "numero");
                break;
            case FAVORITES:
                cursor = db.query("versiculos", VERSE_COLUMNS, "fav = 1", null, null, null, LIST_ORDER);
                break;
            case NOTES:
                // Both NULL and empty text count as no note, so a note saved as "" drops out of
                // this list.
                cursor = db.query("versiculos", VERSE_COLUMNS, "notas IS NOT NULL AND notas <> ''", null, null, null, LIST_ORDER);
                break;
            case MARKED:
                cursor = db.query("versiculos", VERSE_COLUMNS, "mark <> 0", null, null, null, LIST_ORDER);
                break;
            case BOOKS:
                cursor = db.query("libros", BOOK_COLUMNS, null, null, null, null, "_id");
                break;
            case OLD_BOOKS:
                // The same boundary id splits the books. Ids up to it go to OLD_BOOKS and larger
                // ids to NEW_BOOKS, so each book lands in exactly one of the two lists.
                cursor = db.query("libros", BOOK_COLUMNS, "_id <= ?", new String[]{lastOldBook()}, null, null, "_id");
                break;
            case NEW_BOOKS:
                cursor = db.query("libros", BOOK_COLUMNS, "_id > ?", new String[]{lastOldBook()}, null, null, "_id");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // BibleDatabase notifies ROOT_URI after every change.
        cursor.setNotificationUri(getContext().getContentResolver(), ROOT_URI);
        return cursor;
    }

    private String lastOldBook() {
        return getContext().getString(R.string.last_nt_book);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any path.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
