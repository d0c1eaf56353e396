/*
 * Shows a dialog with a slider and a live preview for picking the reading font size between 12 and
 * 30, starting from the stored "fontSize" or 18 when none is stored. Moving the slider only
 * changes the preview. OK writes the size to the preferences, opens the given chapter again
 * through AppHelper.openChapter with the passed position, and finishes the current activity.
 * Cancel stores nothing.
 */
package tagalog.Bible;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/** The reader's font size dialog: OK stores "fontSize" and reopens the chapter at the verse. */
public class FontSettings {
    private static final int MIN_SIZE = 12;
    private static final int MAX_SIZE = 30;
    private static final int DEFAULT_SIZE = 18;

    private final Activity activity;

    public FontSettings(Activity activity) {
        this.activity = activity;
    }

    public void show(final int verse, final int bookId, final int chapter, final int chapterCount,
                     final String bookName, final int daily) {
        final SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(activity);
        int stored = prefs.getInt("fontSize", 0);
        // 0 is getInt's fallback for a missing key, so an unset size becomes DEFAULT_SIZE.
        int size = stored == 0 ? DEFAULT_SIZE : stored;

        View view = LayoutInflater.from(activity).inflate(R.layout.font_settings, null);
        final TextView preview = view.findViewById(R.id.font_preview);
        final SeekBar seekBar = view.findViewById(R.id.font_seek);
        // The bar runs 0..MAX-MIN; its progress is the size minus MIN_SIZE.
        seekBar.setMax(MAX_SIZE - MIN_SIZE);
        // Example: size 18 gives progress 6, and the full bar, progress 18, maps back to 30.
        seekBar.setProgress(size - MIN_SIZE);
        showSize(preview, size);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                showSize(preview, progress + MIN_SIZE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        new AlertDialog.Builder(activity)
                .setTitle(R.string.font_dialog_title)
                .setView(view)
                .setNegativeButton(R.string.font_cancel, null)
                .setPositiveButton(R.string.font_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored value is the bar's progress plus MIN_SIZE, so it always lands
                        // in 12..30. The seek bar is read here, not the preview.
                        prefs.edit().putInt("fontSize", seekBar.getProgress() + MIN_SIZE).apply();
                        AppHelper.INSTANCE.openChapter(activity, bookName, chapter, bookId, verse, chapterCount, daily);
                        // Finishing after openChapter leaves the newly opened chapter in place of
                        // this screen instead of under it.
                        activity.finish();
                    }
                })
                .show();
    }

    private void showSize(TextView preview, int size) {
        // setTextSize with a bare number takes scaled pixels, so the preview shows the size in sp.
        preview.setTextSize(size);
        preview.setText(activity.getString(R.string.font_preview, size));
    }
}
