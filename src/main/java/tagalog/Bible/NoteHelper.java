package tagalog.Bible;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

/** The note editor for one verse, shared by the reader and the three verse lists. */
public class NoteHelper {
    private final Activity activity;

    // Built in a field initializer, before the activity's onCreate: only stores the activity.
    public NoteHelper(Activity activity) {
        this.activity = activity;
    }

    public void openNote(final int verseId) {
        final BibleDatabase bible = new BibleDatabase(activity);
        bible.open();
        View view = LayoutInflater.from(activity).inflate(R.layout.note_helper, null);
        final EditText input = view.findViewById(R.id.note_input);
        input.setText(bible.getVerseNote(verseId));
        input.setSelection(input.getText().length());
        new AlertDialog.Builder(activity)
                .setTitle(R.string.note_dialog_title)
                .setView(view)
                .setNegativeButton(R.string.note_cancel, null)
                .setPositiveButton(R.string.note_save, new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty note clears it.
                        bible.saveNote(verseId, input.getText().toString().trim());
                        // The lists and the reader load through loader 112; reload it to show
                        // the change.
                        if (activity instanceof LoaderManager.LoaderCallbacks) {
                            LoaderManager.getInstance((FragmentActivity) activity).restartLoader(112, null,
                                    (LoaderManager.LoaderCallbacks<Cursor>) activity);
                        }
                    }
                })
                .show();
    }
}
