package tagalog.Bible;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

/**
 * The grid of a book's chapter numbers, in a dialog (reader) or as a whole screen (BookActivity).
 * A tap records the chapter as the book's last one read and opens it in the reader.
 */
public class ChapterPicker {
    private final Activity activity;
    private Dialog dialog;

    public ChapterPicker(Activity activity) {
        this.activity = activity;
    }

    public void show(int bookId, int chapterCount, String bookName) {
        String last = AppHelper.INSTANCE.getPreferences(activity).getString("last" + bookName, "0");
        GridView grid = createGrid(bookId, chapterCount, bookName, Integer.parseInt(last));
        dialog = new AlertDialog.Builder(activity)
                .setTitle(bookName)
                .setView(grid)
                .setNegativeButton(R.string.chapters_close, null)
                .create();
        dialog.show();
    }

    /** lastChapter (1-based, 0 for none) is shown checked and coloured. */
    public GridView createGrid(final int bookId, final int chapterCount, final String bookName, int lastChapter) {
        final GridView grid = (GridView) LayoutInflater.from(activity).inflate(R.layout.chapter_picker, null);
        Integer[] chapters = new Integer[chapterCount];
        for (int i = 0; i < chapterCount; i++) chapters[i] = i + 1;
        // The checked cell is drawn activated: see the chapter_picker_item selectors.
        grid.setAdapter(new ArrayAdapter<Integer>(activity, R.layout.chapter_picker_item, chapters));
        grid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        if (lastChapter > 0 && lastChapter <= chapterCount) {
            grid.setItemChecked(lastChapter - 1, true);
            grid.setSelection(lastChapter - 1);
        }
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int chapter = position + 1;
                AppHelper.INSTANCE.getPreferences(activity).edit()
                        .putString("last" + bookName, String.valueOf(chapter)).apply();
                AppHelper.INSTANCE.openChapter(activity, bookName, chapter, bookId, 0, chapterCount, 0);
                if (dialog != null) dialog.dismiss();
            }
        });
        return grid;
    }
}
