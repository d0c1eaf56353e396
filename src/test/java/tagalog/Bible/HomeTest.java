/*
 * Exercises the home screen: book tabs by tap and swipe, a book's chapters leading to the reader,
 * the options menu, the exit dialog, shortcut forwarding, the blocked flag, and the daily alarm
 * with the rating prompt. start() repeats the launch path by building the splash and then home
 * from the intent the splash starts. Navigation is checked by reading each next started intent
 * from the shadow and reducing it with target() to a short string. Preferences persist between
 * start() calls in one test, which is how the next start sees the last tab, night mode and the
 * number of runs.
 */
package tagalog.Bible;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Expected grid summaries in the form "count first..last", as built by books().
     */
    private static final String ALL = "66 Genesis..Apocalipsis", OLD = "39 Genesis..Malakias", NEW = "27 Mateo..Apocalipsis";
    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts as the launcher (or a shortcut naming extraData) does: Splash, then Home. */
    private ActivityController<HomeActivity> start(String extraData) {
        Intent launch = new Intent(app, SplashActivity.class);
        // A shortcut names its target with this extra; a plain launch sends none.
        if (extraData != null) launch.putExtra("ExtraData", extraData);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // setup() takes home through create, start and resume before the test reads it.
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** Waits for the loader, then checks the grid against "count first..last". */
    private void books(String expected, GridView grid) throws InterruptedException {
        // The count is the first word of the expected text. The grid is polled at most 50 times,
        // 20 ms apart, until it matches, and the last assertion fails with the actual summary if
        // it never does.
        ListAdapter rows = grid.getAdapter();
        int count = Integer.parseInt(expected.split(" ")[0]);
        for (int i = 0; i < 50 && rows.getCount() != count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expected, rows.getCount() + " " + name(grid, 0) + ".." + name(grid, rows.getCount() - 1));
    }

    private View cell(GridView grid, int position) {
        // A fresh view is built from the adapter, so any position can be read without laying out
        // the grid.
        return grid.getAdapter().getView(position, null, grid);
    }

    private String name(GridView grid, int position) {
        return ((TextView) cell(grid, position).findViewById(R.id.libro_name)).getText().toString();
    }

    /** A quick horizontal fling across the grid. */
    private void swipe(View grid, float fromX, float toX) {
        // Down, move and up come within 60 ms at the same height; from x 300 to 40 is right to
        // left.
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    private Menu menu(HomeActivity home) {
        // The PopupMenu only supplies a real Menu for the activity to inflate its options into.
        Menu menu = new PopupMenu(home, home.findViewById(R.id.librosList)).getMenu();
        home.onCreateOptionsMenu(menu);
        return menu;
    }

    /** A screen's class, a chooser's inner type, or a view intent's address. */
    private String target(Intent intent) {
        // An explicit screen gives its short class name such as ".BookActivity". A chooser gives
        // its inner action and type, as in the send entries of the menu table, and anything else
        // gives its data string, such as the market link.
        if (intent.getComponent() != null) return intent.getComponent().getShortClassName();
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return inner != null ? inner.getAction() + " " + inner.getType() : intent.getDataString();
    }

    @Test
    public void tabsByTapAndSwipeAndTheLastTabAndBookComeBack() throws Exception {
        HomeActivity home = start(null).get();
        GridView grid = home.findViewById(R.id.librosList);
        books(ALL, grid);
        home.findViewById(R.id.oldBooks).performClick();
        books(OLD, grid);
        home.findViewById(R.id.allBooks).performClick();
        books(ALL, grid);

        // Right to left goes all -> old -> new -> all; left to right goes back.
        swipe(grid, 300, 40);
        books(OLD, grid);
        swipe(grid, 300, 40);
        books(NEW, grid);
        swipe(grid, 300, 40);
        books(ALL, grid);
        swipe(grid, 40, 300);
        books(NEW, grid);

        // Position 3 with id 43 on the New tab is Juan, the book that is checked again on the next
        // start.
        grid.performItemClick(cell(grid, 3), 3, 43);
        assertEquals(".BookActivity", target(shadowOf(home).getNextStartedActivity()));

        HomeActivity next = start(null).get();
        GridView nextGrid = next.findViewById(R.id.librosList);
        books(NEW, nextGrid);
        // The extra 300 ms lets the new home finish restoring its checked book before position 3
        // is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("Juan", name(nextGrid, 3));
        assertEquals(3, nextGrid.getCheckedItemPosition());
    }

    @Test
    public void juanShowsItsChaptersAndThreeOpensTheReader() throws Exception {
        HomeActivity home = start(null).get();
        GridView grid = home.findViewById(R.id.librosList);
        books(ALL, grid);
        // Position 42 of all books is the 43rd book, Juan, whose chapter grid holds 21 cells.
        grid.performItemClick(cell(grid, 42), 42, 43);
        Intent book = shadowOf(home).getNextStartedActivity();
        BookActivity chapters = Robolectric.buildActivity(BookActivity.class, book).setup().get();
        assertEquals("Juan", chapters.getSupportActionBar().getTitle());
        GridView chapterGrid = chapters.findViewById(R.id.chapter_grid);
        assertEquals(21, chapterGrid.getAdapter().getCount());
        View three = chapterGrid.getAdapter().getView(2, null, chapterGrid);
        assertEquals("3", ((TextView) three).getText().toString());
        // Index 2 is the cell labelled "3", so the reader's title must read "Juan 3".
        chapterGrid.performItemClick(three, 2, 2);

        Intent reader = shadowOf(chapters).getNextStartedActivity();
        Activity verses = Robolectric.buildActivity(GumagawaNagsisisampalataya.class, reader).setup().get();
        assertEquals("Juan 3", ((TextView) verses.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void menuItemsReachTheirScreensAndNightModeIsKept() {
        HomeActivity home = start(null).get();
        Menu menu = menu(home);
        // Each row pairs a menu item id with the target() string its intent must give. Share and
        // feedback go through choosers of different types, and rate us and more open addresses.
        Object[][] items = {{R.id.menu_fav, ".UnahanKaniya"}, {R.id.menu_high, ".HighlightedActivity"},
                {R.id.menu_notes, ".NagsisihanapKasayahan"}, {R.id.menu_settings, ".SettingsActivity"},
                {R.id.menu_ads, ".RemoveAdsActivity"}, {R.id.menu_share, Intent.ACTION_SEND + " text/plain"},
                {R.id.menu_feedback, Intent.ACTION_SEND + " message/rfc822"},
                {R.id.menu_rateus, "market://details?id=tagalog.Bible"}, {R.id.menu_more, app.getString(R.string.exit_url)}};
        for (Object[] item : items) {
            home.onOptionsItemSelected(menu.findItem((Integer) item[0]));
            assertEquals(item[1], target(shadowOf(home).getNextStartedActivity()));
        }

        // Night mode: switched on, kept for the next start (whose menu offers day), then off again.
        home.onOptionsItemSelected(menu.findItem(R.id.menu_night));
        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app);
        // Switching night on stores modType 2. The next start then applies MODE_NIGHT_YES and
        // titles the same menu item with the day string.
        assertEquals(2, prefs.getInt("modType", 0));
        HomeActivity next = start(null).get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        Menu nextMenu = menu(next);
        assertEquals(app.getString(R.string.menu_day), nextMenu.findItem(R.id.menu_night).getTitle().toString());
        next.onOptionsItemSelected(nextMenu.findItem(R.id.menu_night));
        // Switching off from there stores modType 1 and sets MODE_NIGHT_NO.
        assertEquals(1, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void exitDialogNoKeepsTheAppAndYesClosesIt() {
        HomeActivity home = start(null).get();
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.no).performClick();
        // No closes the dialog and leaves home running, while yes in a second dialog finishes it.
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void shortcutTargetOpensItsScreenOnceAndABlockedUserIsSentOut() {
        // Each launcher shortcut id paired with the screen home must forward to; Daily and Random
        // both reach VerseActivity.
        String[][] shortcuts = {{"Favorites", ".UnahanKaniya"}, {"Notes", ".NagsisihanapKasayahan"},
                {"Daily", ".VerseActivity"}, {"Random", ".VerseActivity"}, {"Settings", ".SettingsActivity"}};
        for (String[] shortcut : shortcuts) {
            ActivityController<HomeActivity> controller = start(shortcut[0]);
            Intent opened = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(shortcut[1], target(opened));
            // The verse of the day travels with the Daily one.
            if (shortcut[0].equals("Daily")) assertEquals("daily", opened.getStringExtra("from"));
            // A pause and resume must not forward again, and neither must a plain start
            // afterwards, so the shortcut target is acted on once.
            controller.pause().resume();
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        }
        assertNull(shadowOf(start(null).get()).getNextStartedActivity());

        AppHelper.INSTANCE.getPreferences(app).edit().putBoolean("isBlocked", true).commit();
        // With isBlocked set, home finishes as soon as it starts.
        assertTrue(start(null).get().isFinishing());
    }

    @Test
    public void dailyAlarmIsSetOnceAtTheSettingsTimeAndRatingIsAskedOnRuns3_5_7() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        // The time is set before the first run and changed after every run. The single alarm at
        // 7:05 below shows the alarm is set once, from the first run's setting.
        settings.edit().putString("verTime", "7:05").commit();
        Dialog previous = null;
        for (int run = 1; run <= 7; run++) {
            start(null);
            // A later change of time must not set the alarm again.
            settings.edit().putString("verTime", "21:30").commit();
            Dialog latest = ShadowDialog.getLatestDialog();
            // Only a new AlertDialog that is still showing counts, so a dialog left from an
            // earlier run is not counted twice.
            boolean asked = latest != previous && latest instanceof androidx.appcompat.app.AlertDialog && latest.isShowing();
            assertEquals("run " + run, run == 3 || run == 5 || run == 7, asked);
            previous = latest;
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Calendar gives the minute as the number 5 without padding, hence "7:5".
        assertEquals("7:5", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(".DailyVerseReceiver", target(shadowOf(alarm.operation).getSavedIntent()));
    }
}
