package tagalog.Bible;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/** The cursor adapter every list and grid of the app subclasses (they override getView). */
public class BookCursorAdapter extends SimpleCursorAdapter {

    public BookCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }
}
