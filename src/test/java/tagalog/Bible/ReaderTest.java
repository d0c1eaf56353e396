/*
 * Drives the Bible reader activity under Robolectric. Each test opens a chapter the way the
 * launcher does and waits for the reader's loader. It then taps, swipes, and uses context menus
 * and verse sheets, and checks the intents started, the clipboard, database favourites,
 * text-to-speech output and stored display settings. Every helper acts on the field a, which each
 * call to open replaces, so they always work on the most recently opened reader. After anything
 * that reloads the list, settle must run before rows are read through view or text.
 */
package tagalog.Bible;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * The start of the text the reader builds for Genesis 1:2 when copying or sharing: the
     * reference, a blank line, then the quoted verse. Checks use contains, so only this prefix
     * must match.
     */
    private static final String GEN_1_2 = "Genesis 1:2\n\n\"Pansamantalang teksto";
    private GumagawaNagsisisampalataya a; // the reader in view

    // The reader as AppHelper.openChapter starts it, once the launcher has stored bookTotal.
    private void open(int book, int chap, int ver, int count, String name) throws Exception {
        // The splash screen runs first so bookTotal is stored before openChapter. The HomeActivity
        // intent it starts is consumed here, so the next getNextStartedActivity returns the reader
        // intent.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(splash).getNextStartedActivity(); // its HomeActivity
        // openChapter takes name, chapter, book, verse, count, 0, which is a different order from
        // this method's parameters.
        AppHelper.INSTANCE.openChapter(splash, name, chap, book, ver, count, 0);
        Intent i = shadowOf(splash).getNextStartedActivity();
        a = Robolectric.buildActivity(GumagawaNagsisisampalataya.class, i).setup().get();
        settle(0);
    }

    private void genesis1() throws Exception { open(1, 1, 0, 50, "Genesis"); }

    // Waits for the loader and, when rows > 0, for the (filtered) list to hold that many.
    private ListView settle(int rows) throws Exception {
        LoaderManager loaders = LoaderManager.getInstance(a);
        // Makes at least 3 passes and at most 100, about 2 s of sleeping. It keeps going while a
        // loader runs or, when rows > 0, while the list count differs. If the count never matches,
        // the loop ends and the caller's assertion fails instead of hanging.
        for (int k = 0; k < 100 && (k < 3 || loaders.hasRunningLoaders()
                || rows > 0 && list().getCount() != rows); k++) {
            // The sleep lets the loader's background work finish, and idling then delivers its
            // result on the main thread.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Without laying out every row, getChildAt would return only rows that fit on screen.
        shadowOf(list()).populateItems(); // lays out every row
        return list();
    }

    private ListView list() { return a.findViewById(android.R.id.list); }

    private <T extends View> T view(int verse, int id) { // list position 0 is the title
        // Relies on settle having laid out every row, so that a verse number equals its child
        // position.
        return list().getChildAt(verse).findViewById(id);
    }

    private String text(int verse, int id) { return ((TextView) view(verse, id)).getText().toString(); }

    private void click(int id) { a.findViewById(id).performClick(); }

    private Intent started() { return shadowOf(a).getNextStartedActivity(); }

    // The row's menu icon opens the context menu; picks the item with this id.
    private void context(int verse, int itemId) {
        view(verse, R.id.ver_menu).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks each item whose id matches; if none matches, nothing is clicked and the dialog
        // stays open.
        for (int k = 0; k < menu.getListView().getCount(); k++) {
            MenuItem item = (MenuItem) menu.getListView().getItemAtPosition(k);
            if (item.getItemId() == itemId) shadowOf(menu).clickOnItem(k);
        }
        // Runs the handling that the item click posts.
        ShadowLooper.idleMainLooper();
    }

    private void tap(int verse) throws Exception {
        // Passes the row holder, its position and the adapter id, as ListView itself does on a
        // touch, so the reader's item listener runs.
        list().performItemClick(view(verse, R.id.ver_holder), verse, list().getItemIdAtPosition(verse));
        settle(0);
    }

    // Taps the verse, then a swatch or button of its sheet.
    private void sheet(int verse, int buttonId) throws Exception {
        tap(verse);
        // The dialog found here is the sheet that the tap just opened.
        inDialog(buttonId).performClick();
        settle(0);
    }

    private void swipe(int dx, int dy) { // down, move, up over 40 ms
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int k = 0; k < 3; k++) {
            // Events come at 0, 20 and 40 ms, with the move halfway. For dx = 400 the x values are
            // 500, 700 and 900 while y stays at 500.
            list().dispatchTouchEvent(MotionEvent.obtain(0, 20 * k, actions[k], 500 + dx * k / 2, 500 + dy * k / 2, 0));
        }
    }

    private String chapter(Intent i) {
        // Missing extras read as 0 or null. Exodus chapter 1 gives "2 1 40 Exodo".
        return i.getIntExtra("Book", 0) + " " + i.getIntExtra("Chap", 0) + " "
                + i.getIntExtra("ChapQuant", 0) + " " + i.getStringExtra("BookName");
    }

    private String clip() {
        return ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    private void assertShared() {
        // The started intent wraps the send intent under EXTRA_INTENT, as a chooser does, and
        // started() consumes it.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(GEN_1_2));
    }

    private BibleDatabase db() {
        // Opens its own handle on the reader's context, so checks see what the reader wrote.
        BibleDatabase bible = new BibleDatabase(a);
        bible.open();
        return bible;
    }

    private void assertBackground(int colourId, int verse) {
        // The row holder's background must be a ColorDrawable or the cast throws.
        int shown = ((ColorDrawable) view(verse, R.id.ver_holder).getBackground()).getColor();
        assertEquals(a.getResources().getColor(colourId), shown);
    }

    private <T extends View> T inDialog(int id) { return ShadowDialog.getLatestDialog().findViewById(id); }

    private void ok() { // the dialog's positive button; its click is posted
        inDialog(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void arrowsAndSwipesMoveAcrossBooks() throws Exception {
        // Genesis 50 of 50: next crosses into book 2, chapter 1, which has 40 chapters.
        open(1, 50, 0, 50, "Genesis");
        click(R.id.next);
        assertEquals("2 1 40 Exodo", chapter(started()));
        // A rightward swipe goes back one chapter, from 50 to 49.
        swipe(400, 0);
        assertEquals("1 49 50 Genesis", chapter(started()));
        // An upward swipe hides the top bar, and a downward one shows it again.
        swipe(0, -400);
        assertFalse(a.findViewById(R.id.menuTop).isShown());
        swipe(0, 400);
        assertTrue(a.findViewById(R.id.menuTop).isShown());

        open(2, 1, 0, 40, "Exodo");
        click(R.id.prev);
        assertEquals("1 50 50 Genesis", chapter(started()));

        // Book 66, chapter 22 of 22: next is tinted grey with SRC_ATOP, and clicking it starts
        // nothing.
        open(66, 22, 0, 22, "Apocalipsis");
        ImageView next = a.findViewById(R.id.next);
        int grey = a.getResources().getColor(R.color.colorGray);
        assertEquals(new PorterDuffColorFilter(grey, PorterDuff.Mode.SRC_ATOP), next.getColorFilter());
        next.performClick();
        assertNull(started());
    }

    @Test
    public void versesShowAndTheSheetActs() throws Exception {
        // Opened at verse 5, so later checks can tell the chosen verse apart from the opening
        // verse.
        open(1, 1, 5, 50, "Genesis");
        assertEquals("Halimbawang Pamagat ng Kabanata", text(1, R.id.ver_head));
        assertTrue(text(1, R.id.ver_com).startsWith("Halimbawang puna"));
        // Row 3's verse text is drawn in italic.
        assertEquals(Typeface.ITALIC, ((TextView) view(3, R.id.ver_texto)).getTypeface().getStyle());

        sheet(2, R.id.blue);
        assertBackground(R.color.jnahuhulogLalaking, 2);
        // Tapping the coloured verse again leaves it white.
        tap(2);
        assertBackground(R.color.colorWhite, 2);

        sheet(2, R.id.btn_copy);
        assertEquals(text(2, R.id.ver_texto), clip());
        sheet(2, R.id.btn_share);
        assertShared();
        sheet(2, R.id.btn_img); // opened at verse 5, verse 2 chosen
        Intent image = started();
        assertEquals(VerseActivity.class.getName(), image.getComponent().getClassName());
        // v_number carries the verse chosen on the sheet (2), not the verse the reader opened at.
        assertEquals(2, image.getExtras().get("v_number"));
        sheet(2, R.id.btn_favorites);
        // Favourites are keyed by the verse number as a string.
        assertTrue(db().isFavorite("2"));
        sheet(2, R.id.btn_note);
        assertTrue(inDialog(R.id.note_input).isShown());
    }

    @Test
    public void contextMenuActsAndNoteShows() throws Exception {
        genesis1();
        // Registering the package lets the reader target it; the send intent then names it.
        shadowOf(a.getPackageManager()).addPackage("com.whatsapp");
        BibleDatabase bible = db();

        // The favourite item toggles, so a second pick clears the favourite.
        context(2, R.id.fav);
        assertTrue(bible.isFavorite("2"));
        context(2, R.id.fav);
        assertFalse(bible.isFavorite("2"));
        context(2, R.id.copy);
        assertTrue(clip().contains(GEN_1_2));
        context(2, R.id.share);
        assertShared();
        context(2, R.id.whats);
        Intent send = started();
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(GEN_1_2));
        context(2, R.id.share_as_img);
        assertEquals(2, started().getExtras().get("v_number"));

        context(2, R.id.note);
        ((TextView) inDialog(R.id.note_input)).setText("Pamagat|katawan ng tala");
        ok();
        settle(0);
        assertEquals("Pamagat", text(2, R.id.ver_nota)); // the part before '|'
    }

    @Test
    public void listenUsesVoiceSettingsAndSearchNarrows() throws Exception {
        // Stored before the reader opens so it reads them at start. Speed 15 and voice 12 come out
        // as rate 150 and pitch 120, ten times the stored value. The voice record is the
        // semicolon-separated string the settings screen stores.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("pref_audio_speed", 15).putInt("pref_audio_voice", 12).putString("pref_audio_lang", "fil")
                .putString("pref_audio_voices", "fil-ph-x-female-local;fil_PH;400;200;false;[a,b]").apply();
        genesis1();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The reader sets language and voice only once the engine reports SUCCESS, so the shadow's
        // listener is fired by hand.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(new Locale("fil"), shadowOf(tts).getCurrentLanguage());
        assertTrue(shadowOf(tts).getCurrentVoice().getFeatures().contains("female"));
        assertFalse(shadowOf(tts).getCurrentVoice().getFeatures().contains("male"));
        Bundle engine = ReflectionHelpers.getField(tts, "mParams"); // rate and pitch, in hundredths
        assertEquals(150, engine.getInt("rate"));
        assertEquals(120, engine.getInt("pitch"));

        // The chapter has 7 verses; with the title row the list shows 8 rows.
        String[] verses = new String[7];
        for (int v = 1; v <= 7; v++) verses[v - 1] = text(v, R.id.ver_texto);
        context(2, R.id.listen);
        // Listening to one verse speaks "Genesis 1 2" first, then that verse's text.
        assertEquals(Arrays.asList("Genesis 1 2", verses[1]), shadowOf(tts).getSpokenTextList());
        click(R.id.sound);
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        // The spoken list keeps earlier entries, so the chapter run starts at index 2 with the
        // chapter name, followed by every verse in order.
        assertEquals("Genesis 1", spoken.get(2));
        assertEquals(Arrays.asList(verses), spoken.subList(3, spoken.size()));

        Toolbar bar = a.findViewById(androidx.appcompat.R.id.action_bar);
        MenuItem search = bar.getMenu().findItem(R.id.search);
        search.expandActionView();
        SearchView query = (SearchView) search.getActionView();
        query.setQuery("ikatlong", true);
        // The query leaves the title row plus one verse, and that verse is the third.
        assertEquals(2, settle(2).getCount());
        assertEquals(verses[2], text(1, R.id.ver_texto));
        search.collapseActionView();
        // Collapsing the search restores all 8 rows; settle(8) waits for the filter to clear.
        assertEquals(8, settle(8).getCount());
    }

    // Each button is a solid shape with its word cut out, so the reader's filters recolour the shape only.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void buttonsShowTheirWordCutOutOfTheShape() throws Exception {
        genesis1();
        int[] bar = {R.id.home, R.id.prev, R.id.next, R.id.sound, R.id.comments, R.id.notes, R.id.numbers, R.id.text};
        for (int id : bar) assertWordCutOut(a.findViewById(id));
        assertWordCutOut(view(1, R.id.ver_menu));
        assertWordCutOut(view(1, R.id.share_fb));
    }

    private static void assertWordCutOut(ImageView button) {
        Bitmap shape = ((BitmapDrawable) button.getDrawable()).getBitmap();
        int clear = 0, solid = 0;
        // Scans the middle half of the mid-height row. For a width of 100 that is x from 25 to 74.
        for (int x = shape.getWidth() / 4; x < shape.getWidth() * 3 / 4; x++) {
            int alpha = Color.alpha(shape.getPixel(x, shape.getHeight() / 2));
            if (alpha == 0) clear++;
            if (alpha == 255) solid++;
        }
        // Needs at least one fully transparent pixel and one fully opaque pixel; partial alpha
        // counts as neither.
        assertTrue(clear > 0 && solid > 0);
    }

    @Test
    public void togglesAndFontSizeLastOnReopen() throws Exception {
        // Each genesis1 builds a fresh reader, so every toggle must survive reopening. The saved
        // note for verse 1 would otherwise show in ver_nota.
        genesis1();
        db().saveNote(1, "Pamagat");
        click(R.id.numbers);
        genesis1();
        click(R.id.comments);
        genesis1();
        click(R.id.notes);
        genesis1();
        // Numbers are hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view(1, R.id.ver_numero).getVisibility());
        assertFalse(view(1, R.id.ver_com).isShown());
        assertFalse(view(1, R.id.ver_nota).isShown());
        context(2, R.id.copy); // hidden numbers still name the verse
        assertTrue(clip().contains("Genesis 1:2\n"));

        click(R.id.text);
        ((SeekBar) inDialog(R.id.font_seek)).setProgress(12); // 12 + 12 = 24sp
        ok();
        // Confirming the font dialog starts the same chapter again.
        assertEquals("1 1 50 Genesis", chapter(started())); // FontSettings reopens the chapter
        genesis1();
        // getTextSize is in pixels; 24 matches because the test display's scale makes one sp one
        // pixel.
        assertEquals(24f, ((TextView) view(2, R.id.ver_texto)).getTextSize(), 0.01f);
    }
}
