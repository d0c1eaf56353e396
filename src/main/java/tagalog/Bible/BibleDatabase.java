package tagalog.Bible;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The Bible data: books, verses, headings and commentaries in "bible.db", created from
 * res/raw/bible.sql on first open. Marks, favourites and notes are stored in the verse rows.
 */
public class BibleDatabase {

    static final String VERSE_COLUMNS = "_id, libro, capitulo, numero, texto, mark, bis, notas, date";

    private static Helper helper;

    private final Context context;
    private SQLiteDatabase db;

    public BibleDatabase(Context context) {
        this.context = context;
    }

    /** The one helper of the application, shared with GinawaAkin, so the data is created once. */
    static synchronized SQLiteOpenHelper getHelper(Context context) {
        Context application = context.getApplicationContext();
        // A new application (as each test has) gets its own helper and data.
        if (helper == null || helper.context != application) {
            helper = new Helper(application);
        }
        return helper;
    }

    public void open() {
        db = getHelper(context).getWritableDatabase();
    }

    public String getBookName(int bookId) {
        return queryString("SELECT nombre FROM libros WHERE _id = ?", bookId);
    }

    public int getChapterCount(int bookId) {
        return queryInt("SELECT capitulos FROM libros WHERE _id = ?", bookId);
    }

    public int getBookIndex(int bookId) {
        return queryInt("SELECT _id FROM libros WHERE _id = ?", bookId);
    }

    public int getBookCount() {
        return (int) DatabaseUtils.queryNumEntries(db, "libros");
    }

    public String getHeader(int bookIndex, int chapter, int verse) {
        return queryString("SELECT texto FROM titulos WHERE libro = ? AND capitulo = ? AND numero = ?",
                bookIndex, chapter, verse);
    }

    public String getComment(int bookIndex, int chapter, int verse) {
        return queryString("SELECT texto FROM comentarios WHERE libro = ? AND capitulo = ? AND numero = ?",
                bookIndex, chapter, verse);
    }

    public String getNote(int bookIndex, int chapter, int verse) {
        return queryString("SELECT notas FROM versiculos WHERE libro = ? AND capitulo = ? AND numero = ?",
                bookIndex, chapter, verse);
    }

    public Cursor getVerses(int bookId, int chapter) {
        return db.rawQuery("SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE libro = ? AND capitulo = ? ORDER BY numero",
                args(bookId, chapter));
    }

    public Cursor searchVerses(int bookId, int chapter, String text) {
        return db.rawQuery("SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE libro = ? AND capitulo = ? AND texto LIKE ? ORDER BY numero",
                args(bookId, chapter, "%" + text + "%"));
    }

    public boolean isFavorite(String verseId) {
        return queryInt("SELECT fav FROM versiculos WHERE _id = ?", verseId) == 1;
    }

    /** Flips the verse's favourite flag; true when it is now a favourite. */
    public boolean toggleFavorite(String verseId) {
        db.execSQL("UPDATE versiculos SET fav = 1 - fav WHERE _id = ?", new Object[]{verseId});
        changed();
        return isFavorite(verseId);
    }

    /** Stores the mark colour (0 clears it); true when a mark was stored. */
    public boolean setMark(String verseId, int colour) {
        ContentValues values = new ContentValues();
        values.put("mark", colour);
        db.update("versiculos", values, "_id = ?", new String[]{verseId});
        changed();
        return colour != 0;
    }

    public String getVerseNote(int verseId) {
        return queryString("SELECT notas FROM versiculos WHERE _id = ?", verseId);
    }

    /** Stores the note with today's date; an empty note clears both. */
    public void saveNote(int verseId, String note) {
        ContentValues values = new ContentValues();
        if (note == null || note.trim().isEmpty()) {
            values.putNull("notas");
            values.putNull("date");
        } else {
            values.put("notas", note);
            values.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        }
        db.update("versiculos", values, "_id = ?", args(verseId));
        changed();
    }

    public int getVerseCount() {
        return (int) DatabaseUtils.queryNumEntries(db, "versiculos");
    }

    /** The verse at index (0..count-1 in _id order) with its book's name and chapter count. */
    public Cursor getVerseAt(int index) {
        return db.rawQuery("SELECT v._id AS _id, v.libro AS libro, v.capitulo AS capitulo, v.numero AS numero,"
                + " v.texto AS texto, l.nombre AS nombre, l.capitulos AS capitulos"
                + " FROM versiculos v JOIN libros l ON l._id = v.libro ORDER BY v._id LIMIT 1 OFFSET ?", args(index));
    }

    // Lets the provider's cursors (and so the loaders) requery after a change.
    private void changed() {
        context.getContentResolver().notifyChange(GinawaAkin.ROOT_URI, null);
    }

    private static String[] args(Object... values) {
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = String.valueOf(values[i]);
        }
        return out;
    }

    // First column of the first row, or null when there is no row or it is empty.
    private String queryString(String sql, Object... values) {
        Cursor cursor = db.rawQuery(sql, args(values));
        try {
            String s = cursor.moveToFirst() ? cursor.getString(0) : null;
            return s == null || s.isEmpty() ? null : s;
        } finally {
            cursor.close();
        }
    }

    private int queryInt(String sql, Object... values) {
        Cursor cursor = db.rawQuery(sql, args(values));
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static class Helper extends SQLiteOpenHelper {

        private final Context context;

        Helper(Context context) {
            super(context, "bible.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A statement ends at a line ending with ';'. Lines starting with "--" are comments.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.bible), "UTF-8"))) {
                StringBuilder statement = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("--")) {
                        continue;
                    }
                    statement.append(line).append('\n');
                    if (line.endsWith(";")) {
                        db.execSQL(statement.toString());
                        statement.setLength(0);
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException("Cannot read bible.sql", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
