/*
 * Covers the favourites, highlighted and notes lists and the note editor. Test data is written
 * directly with BibleDatabase. Each list screen is opened from the home menu by open(), which
 * waits in awaitLoad for the loader to swap in a new cursor. Rows are read from the list's
 * children, with position 0 as the title header. Row actions go through the AlertDialog opened
 * from each row's menu icon, via menu() and pick().
 */
package tagalog.Bible;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The favourites, highlighted and notes lists and the note editor, reached from home. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private BibleDatabase db;
    /**
     * Created by the first open() in a test and reused, so every list in that test starts from one
     * home instance.
     */
    private Activity home;

    @Before
    public void openData() {
        db = new BibleDatabase(app);
        db.open();
    }

    @Test
    public void eachListShowsItsVersesOrItsEmptyMessageSharesThemAndOpensTheReader() throws Exception {
        // With nothing stored, each list shows its own empty message in a Snackbar.
        assertEquals(app.getString(R.string.favorites_empty), snackbar(open(R.id.menu_fav)));
        assertEquals(app.getString(R.string.highlighted_empty), snackbar(open(R.id.menu_high)));
        assertEquals(app.getString(R.string.notes_empty), snackbar(open(R.id.menu_notes)));

        // A package named com.whatsapp is registered with the shadow package manager, since
        // checkRow expects a whats item whose intent names that package.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        int green = app.getColor(R.color.rparangHanggang);
        db.toggleFavorite("34");
        db.setMark("20", green);
        db.saveNote(41, "Aking tala");

        // Verse 34 is Juan 3:2 of book 43, which has 21 chapters. The marked verse 20 and the
        // noted verse 41 give the Malakias and Apocalipsis rows below.
        checkRow(open(R.id.menu_fav), "Juan", 43, 3, 2, 21, "Ito ang ikalawang talata, isinulat bilang halimbawa.");
        // On the highlighted list the book name is shown after a marker character, whose span
        // takes the verse's mark colour.
        View marked = checkRow(open(R.id.menu_high), "\u2588 Malakias", 39, 4, 2, 4,
                "Ang ikalawang talata ay halimbawang pangungusap lamang.");
        assertEquals(green, glyphColour(marked));
        checkRow(open(R.id.menu_notes), "Apocalipsis", 66, 22, 2, 22, "Ito ang ikalawang talata ng halimbawang kabanata.");
    }

    @Test
    public void markAndFavouriteFromTheMenuShowInTheOtherLists() throws Exception {
        db.toggleFavorite("34");
        Activity favourites = open(R.id.menu_fav);

        // Mark opens the colour sheet; a swatch marks the verse and the highlighted list shows it.
        pick(favourites, R.id.mark);
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        // The pink swatch marks the favourite verse and closes the sheet, and the highlighted list
        // then shows that colour.
        sheet.findViewById(R.id.pink).performClick();
        assertFalse(sheet.isShowing());
        Activity highlighted = open(R.id.menu_high);
        assertEquals(app.getColor(R.color.anagsiparoonItinakuwil), glyphColour(row(highlighted)));
        // On a marked verse, mark clears it.
        pick(highlighted, R.id.mark);
        awaitLoad(highlighted);
        // A count of 1 leaves only the header, so clearing the mark dropped the verse from the
        // list.
        assertEquals(1, list(highlighted).getCount());

        // Favourite on a favourite removes it, and the list drops it.
        pick(favourites, R.id.fav);
        awaitLoad(favourites);
        assertEquals(1, list(favourites).getCount());
    }

    @Test
    public void noteEditorSavesTheNoteWithItsDateAndClearsItWhenEmptied() throws Exception {
        db.setMark("20", 1);
        Activity highlighted = open(R.id.menu_high);
        // Mark 1 stands for the default mark colour.
        assertEquals(app.getColor(R.color.colorMark), glyphColour(row(highlighted)));
        pick(highlighted, R.id.note);
        // The editor opens empty because verse 20 has no note yet.
        editNote("", "Bagong tala");

        Activity notes = open(R.id.menu_notes);
        assertEquals("Bagong tala", text(row(notes), R.id.ver_nota));
        // The note row shows today's date in the yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), text(row(notes), R.id.note_date));
        row(notes).performClick();
        Intent chapter = shadowOf(notes).getNextStartedActivity();
        // The reader opened by tapping the note shows that note on the verse's row.
        assertEquals("Bagong tala", readerNote(chapter));

        pick(notes, R.id.note);
        // A note of only spaces counts as empty: the notes list is left with its header and the
        // reader hides the note line.
        editNote("Bagong tala", "  ");
        awaitLoad(notes);
        assertEquals(1, list(notes).getCount());
        assertEquals(null, readerNote(chapter));
    }

    // Opens a list screen from the home screen's menu and waits for its rows.
    private Activity open(int menuItem) throws Exception {
        // RoboMenu gives home a menu to inflate into. The screen class is then loaded from the
        // started intent's component name, so any list can be opened this way.
        if (home == null) home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        home.onOptionsItemSelected(menu.findItem(menuItem));
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        awaitLoad(screen);
        return screen;
    }

    private static ListView list(Activity screen) {
        // The reader's list uses android.R.id.list and the other lists use versiculosList.
        // populateItems has the shadow create child views, so getChildAt works without a layout
        // pass.
        ListView list = screen.findViewById(screen instanceof GumagawaNagsisisampalataya ? android.R.id.list : R.id.versiculosList);
        shadowOf(list).populateItems();
        return list;
    }

    // Waits until the loader delivers a new cursor to the list.
    private static void awaitLoad(Activity screen) throws InterruptedException {
        // The wrapped BookCursorAdapter is compared by cursor identity, polling at most 100 times,
        // 20 ms apart. The method returns after about two seconds even if no new cursor came.
        BookCursorAdapter adapter = (BookCursorAdapter) ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter();
        Cursor before = adapter.getCursor();
        for (int i = 0; i < 100 && adapter.getCursor() == before; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    // The first verse row (position 0 is the title header).
    private static View row(Activity screen) {
        return list(screen).getChildAt(1);
    }

    // The one row shows the reference and text; copy, share and WhatsApp send them; a tap opens
    // the reader at that verse.
    private View checkRow(Activity screen, String book, int bookId, int chapter, int verse, int chapters, String text) {
        // A count of 2 is the header plus the one verse row.
        assertEquals(2, list(screen).getCount());
        View row = row(screen);
        assertEquals(book, text(row, R.id.ver_book));
        assertEquals(chapter + ":", text(row, R.id.ver_chap));
        assertEquals(String.valueOf(verse), text(row, R.id.ver_num));
        assertEquals(text, text(row, R.id.ver_texto));

        assertEquals(Arrays.asList(R.id.fav, R.id.mark, R.id.copy, R.id.share, R.id.whats, R.id.note), menu(screen));
        // Shared text is a leading symbol, then book chapter:verse, a blank line and the quoted
        // text, with the highlighted list's marker removed from the book name. The checks use
        // startsWith so text after it is allowed.
        String shared = "\u271d " + book.replace("\u2588 ", "") + " " + chapter + ":" + verse + "\n\n\"" + text + "\"";
        pick(screen, R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(shared));
        pick(screen, R.id.share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith(shared));
        pick(screen, R.id.whats);
        Intent whats = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.whatsapp", whats.getPackage());
        assertTrue(whats.getStringExtra(Intent.EXTRA_TEXT).startsWith(shared));

        // The tap must start the reader with book, chapter, verse, chapter count and plain book
        // name as extras.
        row.performClick();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(GumagawaNagsisisampalataya.class.getName(), reader.getComponent().getClassName());
        assertEquals(bookId, reader.getIntExtra("Book", 0));
        assertEquals(chapter, reader.getIntExtra("Chap", 0));
        assertEquals(verse, reader.getIntExtra("Ver", 0));
        assertEquals(chapters, reader.getIntExtra("ChapQuant", 0));
        assertEquals(book.replace("\u2588 ", ""), reader.getStringExtra("BookName"));
        return row;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int glyphColour(View row) {
        Spanned book = (Spanned) ((TextView) row.findViewById(R.id.ver_book)).getText();
        // Returns the colour of the first ForegroundColorSpan over the first character of the book
        // field, which is the marker on highlighted rows.
        return book.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }

    // Opens the first row's context menu from its menu icon; the ids of the items it shows.
    private static List<Integer> menu(Activity screen) {
        // Clicking the row's menu icon opens a new AlertDialog each time, whose list items are
        // MenuItems.
        row(screen).findViewById(R.id.ver_menu).performClick();
        ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) ids.add(((MenuItem) items.getItem(i)).getItemId());
        return ids;
    }

    private static void pick(Activity screen, int itemId) {
        // The menu is opened afresh and the item is clicked by its position in that dialog; an id
        // the menu lacks fails the assertion.
        int index = menu(screen).indexOf(itemId);
        assertTrue(index >= 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        ShadowLooper.idleMainLooper();
    }

    private static void editNote(String shown, String typed) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.note_input);
        // The editor must open showing the current note before the new text replaces it and the
        // positive button saves it.
        assertEquals(shown, input.getText().toString());
        input.setText(typed);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    // The reader's note line for the verse the intent opens at, or null when hidden.
    private static String readerNote(Intent chapter) throws InterruptedException {
        Activity reader = Robolectric.buildActivity(GumagawaNagsisisampalataya.class, chapter).setup().get();
        awaitLoad(reader);
        // Takes the row at the child index equal to the verse number, where the verse sits with
        // the header at 0.
        View row = list(reader).getChildAt(chapter.getIntExtra("Ver", 0));
        TextView note = row.findViewById(R.id.ver_nota);
        return note.getVisibility() == View.VISIBLE ? note.getText().toString() : null;
    }

    // The text of the Snackbar on show, once any earlier one has made way.
    private static String snackbar(Activity screen) {
        // Idling 500 ms lets an earlier Snackbar make way before the text is read. With no
        // Snackbar showing, the result is null.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        TextView text = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
