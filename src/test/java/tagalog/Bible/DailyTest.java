/*
 * Drives the daily-verse alarm, the launcher shortcuts and share-as-image under Robolectric.
 * Screens are chained the way the app chains them: splash, then home, then the target, with each
 * next intent read from the shadow of the screen that started it. Verse values are checked against
 * the list from AppHelper.getDailyVerse, which the tests read by index: 1 is the verse text, 3, 5
 * and 4 make up the reference, and 2 is the value kept as lastBook. Preferences written by one
 * screen are read back later in the same test to see what it stored.
 */
package tagalog.Bible;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyTest {
    /**
     * Every screen, system service and preference in these tests is reached through this
     * Robolectric application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dailyAlarmPostsTheVerseWhoseTapOpensTheReaderHighlighted() throws Exception {
        // Set once and at the settings' time: HomeTest covers that.
        Intent home = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        // The splash only forwards to home, and building home from that intent is what leaves the
        // alarm that the next line fetches.
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        // The alarm's PendingIntent keeps the intent it wraps, and the receiver below is called
        // with that intent as if the alarm had gone off.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();

        // The alarm fires: notification 3010, whose tap opens the reader at the daily verse.
        new DailyVerseReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(3010);
        assertNotNull(notification);
        // The content intent must name the reader and carry Daily 1 and the daily verse number as
        // Ver; the default 0 in getIntExtra makes a missing extra fail these checks.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GumagawaNagsisisampalataya.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("Daily", 0));
        // Index 4 is the verse number as a string, so it is parsed before comparing with the int
        // extra.
        ArrayList<String> daily = AppHelper.INSTANCE.getDailyVerse(app);
        assertEquals(Integer.parseInt(daily.get(4)), tap.getIntExtra("Ver", 0));

        // The reader is built from the notification's own intent, and waitForRows lets its loader
        // fill the list and lays it out so row() can find child views.
        ListView list = waitForRows(Robolectric.buildActivity(GumagawaNagsisisampalataya.class, tap).setup().get());
        View row = row(list, daily.get(4));
        assertEquals(daily.get(1), ((TextView) row.findViewById(R.id.ver_texto)).getText().toString());
        // The daily verse's row carries the primary colour as its background, which is the
        // highlight the test name refers to.
        assertEquals(app.getColor(R.color.colorPrimary), ((ColorDrawable) row.getBackground()).getColor());
        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app);
        // Opening the reader records where the user is. For a daily verse in Genesis chapter 1,
        // the key is "lastGenesis" with value "1", and lastBook holds the parsed index 2.
        assertEquals(daily.get(5), prefs.getString("last" + daily.get(3), null));
        assertEquals(Integer.parseInt(daily.get(2)), prefs.getInt("lastBook", 0));
        // Once the reader has opened from the notification, notification 3010 is gone.
        assertNull(shadowOf(manager).getNotification(3010));
    }

    @Test
    public void shortcutsOfferedOncePerVersionAndDailyAndRandomOpenTheVerseScreen() throws Exception {
        // The counter is reset so the opens below are the first and second the app counts.
        // Shortcuts appear only from the second open, so the first must leave none.
        BibleApplication.openCount = 0;
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        waitForRows(openReader());
        assertTrue("not on the first open", shortcuts.getDynamicShortcuts().isEmpty());
        waitForRows(openReader());
        assertEquals(5, shortcuts.getDynamicShortcuts().size());
        // The current shortcut version is stored under ShorcutInstalled once the five shortcuts
        // are offered. That stored value is why the third open adds nothing, even after every
        // shortcut was removed.
        assertEquals(AppHelper.INSTANCE.getShortcutVersion(app),
                AppHelper.INSTANCE.getPreferences(app).getInt("ShorcutInstalled", 0));
        // A copy is kept before removal so the Daily and Random shortcut intents can still be
        // launched below.
        ArrayList<ShortcutInfo> offered = new ArrayList<>(shortcuts.getDynamicShortcuts());
        shortcuts.removeAllDynamicShortcuts();
        waitForRows(openReader());
        assertTrue("offered once per version", shortcuts.getDynamicShortcuts().isEmpty());

        ArrayList<String> daily = AppHelper.INSTANCE.getDailyVerse(app);
        VerseActivity dailyScreen = throughLauncher(offered, "Daily");
        assertEquals(daily.get(1), text(dailyScreen, R.id.verse_text));
        // The reference reads book, chapter and verse, as in "Genesis 1:3" from the share test.
        assertEquals(daily.get(3) + " " + daily.get(5) + ":" + daily.get(4), text(dailyScreen, R.id.verse_reference));

        // A random verse cannot be predicted. The test only checks that its text equals the texto
        // column of some verse, scanning by index and stopping at the first match.
        String random = text(throughLauncher(offered, "Random"), R.id.verse_text);
        BibleDatabase bible = new BibleDatabase(app);
        bible.open();
        boolean found = false;
        for (int i = 0; i < bible.getVerseCount() && !found; i++) {
            Cursor c = bible.getVerseAt(i);
            c.moveToFirst();
            found = random.equals(c.getString(c.getColumnIndexOrThrow("texto")));
            c.close();
        }
        assertTrue("random verse from the database: " + random, found);
    }

    @Test
    public void shareAsImageShowsTheChosenVerseAndSendsAPng() throws Exception {
        GumagawaNagsisisampalataya reader = openReader();
        ListView list = waitForRows(reader);
        final View row = row(list, "3");
        final int position = list.getPositionForView(row);
        // RoboMenuItem has no context-menu info, so this subclass returns the
        // AdapterContextMenuInfo a long press on the chosen row and position would give.
        reader.onContextItemSelected(new RoboMenuItem(R.id.share_as_img) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, position, 0);
            }
        });
        Intent open = shadowOf(reader).getNextStartedActivity();
        // visible() attaches the window, and idling the main looper runs pending work before the
        // verse text and reference are read.
        VerseActivity screen = Robolectric.buildActivity(VerseActivity.class, open).setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertEquals(text(row, R.id.ver_texto), text(screen, R.id.verse_text));
        assertEquals("Genesis 1:3", text(screen, R.id.verse_reference));

        screen.findViewById(R.id.verse_share).performClick();
        // Share starts a chooser, and its EXTRA_INTENT holds the send intent itself.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("tagalog.Bible.fileprovider", uri.getAuthority());
        // Bytes 1 to 3 of a PNG file's signature are the ASCII letters PNG. Reading the first four
        // bytes and decoding three from offset 1 therefore shows the shared file is a PNG.
        byte[] head = new byte[4];
        // cache-path "images" of res/xml/file_paths.xml
        try (InputStream in = new FileInputStream(new File(app.getCacheDir(), uri.getPath()))) {
            assertEquals(4, in.read(head));
        }
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
    }

    /** Starts the launcher with a shortcut's intent and follows it through HomeActivity. */
    private VerseActivity throughLauncher(ArrayList<ShortcutInfo> offered, String id) {
        // The loop keeps the intent of the last shortcut whose id matches the one asked for.
        Intent shortcut = null;
        for (ShortcutInfo info : offered) if (info.getId().equals(id)) shortcut = info.getIntent();
        Intent home = shadowOf(Robolectric.buildActivity(SplashActivity.class, shortcut).setup().get()).getNextStartedActivity();
        // The splash saves the shortcut's id under ExtraData, and the home screen built next must
        // start VerseActivity.
        assertEquals(id, AppHelper.INSTANCE.getPreferences(app).getString("ExtraData", null));
        Intent verse = shadowOf(Robolectric.buildActivity(HomeActivity.class, home).setup().get()).getNextStartedActivity();
        assertEquals(VerseActivity.class.getName(), verse.getComponent().getClassName());
        return Robolectric.buildActivity(VerseActivity.class, verse).setup().get();
    }

    /**
     * Opens Genesis chapter 1 as book 1 of 50 chapters, with the extras the reader is started with
     * elsewhere.
     */
    private GumagawaNagsisisampalataya openReader() {
        Intent i = new Intent(app, GumagawaNagsisisampalataya.class);
        i.putExtra("Book", 1);
        i.putExtra("Chap", 1);
        i.putExtra("ChapQuant", 50);
        i.putExtra("BookName", "Genesis");
        return Robolectric.buildActivity(GumagawaNagsisisampalataya.class, i).setup().get();
    }

    /**
     * Polls at most 50 times, 20 ms apart, until the adapter holds more than one item; a timeout
     * does not fail here but leaves later checks to fail. The fixed 1080 by 8000 layout is needed
     * because a ListView only creates child views for rows inside its height.
     */
    private ListView waitForRows(GumagawaNagsisisampalataya reader) throws InterruptedException {
        ListView list = reader.findViewById(android.R.id.list);
        for (int k = 0; k < 50 && list.getAdapter().getCount() <= 1; k++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /**
     * Only laid-out children are searched, matching on the verse-number text. A verse outside the
     * laid-out rows raises an AssertionError naming it.
     */
    private static View row(ListView list, String verse) {
        for (int p = 0; p < list.getChildCount(); p++) {
            TextView number = list.getChildAt(p).findViewById(R.id.ver_numero);
            if (number != null && number.getText().toString().equals(verse)) return list.getChildAt(p);
        }
        throw new AssertionError("no row for verse " + verse);
    }

    /**
     * The holder must be a View or an Activity; any other object fails the cast to Activity.
     */
    private static String text(Object holder, int id) {
        View v = holder instanceof View ? ((View) holder).findViewById(id) : ((android.app.Activity) holder).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
