package tagalog.Bible;

import android.net.Uri;

/**
 * The book lists on GinawaAkin (rows _id, nombre). HomeActivity compares these by reference,
 * so each is one shared instance.
 */
public final class AppConstants {

    public static final Uri ALL_BOOKS_URI = Uri.withAppendedPath(GinawaAkin.ROOT_URI, "books");
    public static final Uri OLD_BOOKS_URI = Uri.withAppendedPath(ALL_BOOKS_URI, "old");
    public static final Uri NEW_BOOKS_URI = Uri.withAppendedPath(ALL_BOOKS_URI, "new");

    private AppConstants() {
    }
}
