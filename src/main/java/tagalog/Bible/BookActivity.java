package tagalog.Bible;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

/** One book's chapters as a grid; the chapter last read is marked and a tap opens the reader. */
public class BookActivity extends BaseActivity {
    private final ChapterPicker chapterPicker = new ChapterPicker(this);
    private int bookId;
    private String bookName;
    private int chapterCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.INSTANCE.setupWindow(this, getWindow());
        Bundle extras = getIntent().getExtras();
        bookId = extras.getInt("Book");
        bookName = extras.getString("BookName");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(bookName);
        }
        BibleDatabase bible = new BibleDatabase(this);
        bible.open();
        chapterCount = bible.getChapterCount(bookId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every return, so the mark follows the chapter the reader stored last.
        String last = AppHelper.INSTANCE.getPreferences(this).getString("last" + bookName, "0");
        setContentView(chapterPicker.createGrid(bookId, chapterCount, bookName, Integer.parseInt(last)));
    }
}
