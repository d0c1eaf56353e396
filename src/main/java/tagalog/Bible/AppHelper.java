/*
 * Gathers the helpers that every screen reaches through the single INSTANCE: window styling, the
 * "BiblePreferences" store, text spans, intents into the reader, share text and store links, the
 * daily-verse alarm, launcher shortcuts and ad switches. Most methods keep no state of their own
 * and read string resources or shared preferences, so their behaviour follows those values. The
 * daily path starts in scheduleNotification, which sets a repeating alarm for DailyVerseReceiver;
 * the receiver then calls getDailyVerse and chapterIntent to build its notification. The only
 * mutable field, interstitial, is set by loadInterstitial and cleared by releaseResources.
 */
package tagalog.Bible;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Shared helpers of the screens: window, preferences, sharing, daily verse, shortcuts, ads. */
public class AppHelper {

    /**
     * The private constructor leaves this as the only helper, so every screen shares the
     * interstitial field below.
     */
    public static final AppHelper INSTANCE = new AppHelper();

    /**
     * Every getPreferences call opens this file, so isBlocked, isRunning, keepScreenOn,
     * isPurchased, ShorcutInstalled and the "last" plus book-name keys all live in it.
     */
    private static final String PREFS = "BiblePreferences";
    /**
     * These shortcut ids are also sent as the ExtraData value, and addShortcut pairs each one by
     * index with a label resource, so this order must match its labels array.
     */
    private static final String[] SHORTCUTS = {"Favorites", "Notes", "Daily", "Random", "Settings"};

    // The interstitial from loadInterstitial, kept for showExitInterstitial.
    private d.a.c.o interstitial;

    private AppHelper() {
    }

    // Window and preferences

    public void setupWindow(Context context, Window window) {
        // setStatusBarColor only takes effect with this flag set; without it the status bar keeps
        // the system colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    public SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file to this app, and using the same file name gives every caller
        // the same stored values.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getBibleLanguage(Context context) {
        // The language comes from a resource, so it is fixed for each build rather than chosen at
        // run time.
        return context.getString(R.string.bible_lang);
    }

    /** Tagalog text is shown as stored, so the text is returned unchanged. */
    public String formatText(String text, String language) {
        return text;
    }

    public int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 8 dp at density 2.75 is 22 px, and 3 dp gives 8.25, which
        // rounds to 8.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Keeps only the digits: "3:" gives "3". */
    public String extractNumber(String s) {
        // \D matches any non-digit wherever it sits, so "v12a3" gives "123" and a string with no
        // digits gives an empty string.
        return s.replaceAll("\\D", "");
    }

    /** Draws every occurrence of glyph in text in the given colour. */
    public CharSequence colorize(String text, String glyph, int colour) {
        // Each match gets its own span object, because setting one span instance again would move
        // it to the new range.
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(glyph);
        while (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(colour), start, start + glyph.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the whole glyph, so matches never overlap: glyph "aa" in
            // "aaaa" colours 0..2 and 2..4, with no span starting at 1.
            start = text.indexOf(glyph, start + glyph.length());
        }
        return spannable;
    }

    /** The row shown for list position pos; off screen, the adapter builds a detached one. */
    public View getViewByPosition(int pos, ListView list) {
        // On-screen rows are children numbered from the first visible position: with first 10 and
        // 5 children, positions 10..14 are visible and position 12 is child 2.
        int first = list.getFirstVisiblePosition();
        int last = first + list.getChildCount() - 1;
        if (pos < first || pos > last) {
            // A null convertView makes the adapter inflate a fresh row that is not attached to the
            // list, so changes made to it never appear on screen.
            return list.getAdapter().getView(pos, null, list);
        }
        return list.getChildAt(pos - first);
    }

    public void resetScroll(GridView grid, int ms) {
        // Scrolls back to the first cell, with no offset, over ms milliseconds.
        grid.smoothScrollToPositionFromTop(0, 0, ms);
    }

    // Messages and motion

    public void showSnackbar(Context context, View view, String text, String length) {
        // Because equals is called on the literal, any value other than exactly "LONG", null
        // included, gives the short duration.
        int duration = "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT;
        Snackbar.make(view, text, duration).show();
    }

    /** Fades the view's background between the colours; daily (the reader's flag) does not change it. */
    public void animateBackgroundColor(Context context, final View view, int fromColour, int toColour, int ms, int daily) {
        // A missing view returns quietly, so callers may pass a row lookup that found nothing.
        if (view == null) return;
        // ArgbEvaluator interpolates each colour channel separately, so a fade from red to blue
        // passes through purple.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColour, toColour);
        animator.setDuration(ms);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    // Navigation

    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
        Intent intent = chapterIntent(context, bookName, chapter, bookId, verse, chapterCount, daily);
        // Starting an activity from a receiver or the application context requires
        // FLAG_ACTIVITY_NEW_TASK, or the start fails.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The reader's intent for a chapter, opened at the verse; also the daily notification's tap. */
    Intent chapterIntent(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
        // A key renamed here must also be renamed where GumagawaNagsisisampalataya reads it. Verse
        // 0 is what ChapterPicker passes to open a whole chapter, and Daily 1 is what
        // DailyVerseReceiver passes.
        Intent intent = new Intent(context, GumagawaNagsisisampalataya.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        return intent;
    }

    // Sharing and store

    /** kind ("FB", "WA", "Other") names the share target in the store link's referrer. */
    public String buildShareText(Context context, String kind, String book, String chapter, String verse, String text) {
        // For kind "WA" and "Juan" 3:16, the text is a cross heading, the quoted verse, the app
        // name, and the store link with referrer utm_source=share&utm_medium=WA. The %3D and %26
        // encode = and & so that the referrer stays one parameter.
        return "\u271D " + book + " " + chapter + ":" + verse + "\n\n"
                + "\"" + text + "\"\n\n"
                + context.getString(R.string.app_name) + "\n\n"
                + storeLink(context) + "&referrer=utm_source%3Dshare%26utm_medium%3D" + kind;
    }

    private String storeLink(Context context) {
        // The link is built from the package name, so a build with a different package links to a
        // different listing.
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public boolean isWhatsAppInstalled(Context context) {
        try {
            // Only NameNotFoundException is treated as not installed; flags 0 asks for no extra
            // package details.
            context.getPackageManager().getPackageInfo("com.whatsapp", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void openUrl(Context context, String url) {
        // No task flag is added, and an ActivityNotFoundException from an unhandled URL reaches
        // the caller, which rateApp relies on.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void rateApp(Context context) {
        try {
            // The market: scheme opens the store app directly; when nothing handles it, the web
            // address of the same listing is opened instead.
            openUrl(context, "market://details?id=" + context.getPackageName());
        } catch (ActivityNotFoundException e) {
            openUrl(context, storeLink(context));
        }
    }

    /** key "str" is the store address, "vid" the video address; an empty resource turns it off. */
    public boolean isFeatureEnabled(Context context, String key) {
        // The resource is read on each call, so an empty video_url or store_url hides that feature
        // without any code change.
        return !context.getString(featureUrl(key)).isEmpty();
    }

    public void openStore(Context context, String key) {
        openUrl(context, context.getString(featureUrl(key)));
    }

    private int featureUrl(String key) {
        // Only "vid" selects the video address; "str" and any other key fall back to the store
        // address.
        return key.equals("vid") ? R.string.video_url : R.string.store_url;
    }

    /** Asks the user to rate the app. */
    public void startPlay(final Analytics analytics, final Context context, Activity activity) {
        // The dialog needs an activity for its window, so activity goes to the builder while
        // context is used for logging and the store launch.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The event is logged before the store opens, so it is recorded even if
                        // the launch throws.
                        analytics.logEvent(context, "Rate dialog", "Click", "Yes");
                        rateApp(context);
                    }
                })
                .setNegativeButton(R.string.rate_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes itself after either button, so No only logs.
                        analytics.logEvent(context, "Rate dialog", "Click", "No");
                    }
                })
                .show();
    }

    // Start and state

    public void trackScreen(Context context, Analytics analytics, String name) {
        // Logged as a "Screen"/"Start" event with the name as label, through logEvent and not
        // logScreen.
        analytics.logEvent(context, "Screen", "Start", name);
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as offline, the
        // same as a network that exists but is not connected.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public boolean isBlocked(Activity activity) {
        // The default is false, so nothing is blocked until the key is written.
        return getPreferences(activity).getBoolean("isBlocked", false);
    }

    public void setRunning(Context context, boolean running) {
        // apply updates the in-memory values at once and writes the file in the background.
        getPreferences(context).edit().putBoolean("isRunning", running).apply();
    }

    /** Drops the helper's reference to the interstitial; releaseAd also releases the ad itself. */
    public void releaseResources(boolean releaseAd, Activity activity) {
        // interstitial.c receives the activity only when releaseAd is set. The field is cleared
        // either way, so later calls find nothing until loadInterstitial runs again.
        if (releaseAd && interstitial != null) interstitial.c(activity);
        interstitial = null;
    }

    /** Keeps the screen on while reading unless the "keepScreenOn" preference is false. */
    public void setupActivity(Activity activity) {
        // The default is true, so the flag is added unless false was saved. It lasts only as long
        // as this activity's window.
        if (getPreferences(activity).getBoolean("keepScreenOn", true)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** Background 0..3 of the verse image screen, changing each day. */
    public int getImageBackground(Context context) {
        // Day of year 1..366 cycles through the four backgrounds: day 45 gives 1 and day 48 gives
        // 0. Day 365 gives 1, and the next day 1 gives 1 again.
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % 4;
    }

    /** True when music volume is off or under a third of its range. */
    public boolean isVolumeLow(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Compares without dividing: with a maximum of 15, volume 4 is low (12 < 15) and volume 5
        // is not (15 is not under 15).
        return volume == 0 || volume * 3 < audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    // Daily verse

    public String defaultVerTime() {
        // The "H:M" form that scheduleNotification splits on ':'; minutes need no padding because
        // each part is parsed as an integer.
        return "8:0";
    }

    /**
     * Repeats DailyVerseReceiver every n periods from the next time "H:M" comes round. Every
     * caller passes period "day".
     */
    public void scheduleNotification(int id, String time, Context context, String period, String name, int n, String prefKey) {
        // parts[0] is the hour (0..23) and parts[1] the minute. A time without ':' or with
        // non-digits throws before anything is scheduled.
        String[] parts = time.split(":");
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        next.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time already passed, or equal to now, moves to tomorrow: at 09:15, "8:0" first fires
        // tomorrow at 08:00, while "21:30" fires today.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) next.add(Calendar.DAY_OF_YEAR, 1);

        Intent intent = new Intent(context, DailyVerseReceiver.class);
        intent.putExtra("name", name);
        intent.putExtra("prefKey", prefKey);
        // The id is the request code, so each id keeps its own alarm. Scheduling the same id again
        // replaces the alarm, with FLAG_UPDATE_CURRENT refreshing its extras.
        PendingIntent pending = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An inexact alarm can be batched by the system, so delivery may drift from the set
        // minute; n 1 repeats daily and n 7 weekly.
        alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY * n, pending);
    }

    /**
     * The verse of the day: chapter count, text, book id, book name, verse, chapter, verse id,
     * image background. Empty when the database holds no verses.
     */
    public ArrayList<String> getDailyVerse(Context context) {
        ArrayList<String> verse = new ArrayList<>();
        BibleDatabase bible = new BibleDatabase(context);
        bible.open();
        int count = bible.getVerseCount();
        // Returning here avoids the modulo below, which would divide by zero on an empty table;
        // DailyVerseReceiver checks isEmpty for this case.
        if (count == 0) return verse;
        // The index is day of year modulo the verse count: with 300 verses, day 40 and day 340
        // both give index 40.
        Cursor cursor = bible.getVerseAt(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % count);
        if (cursor.moveToFirst()) {
            // DailyVerseReceiver reads the list by position (0 capitulos, 1 texto, 2 libro, 3
            // nombre, 4 numero, 5 capitulo, 6 _id, 7 background), so moving one add shifts every
            // later index.
            verse.add(cursor.getString(cursor.getColumnIndex("capitulos")));
            verse.add(cursor.getString(cursor.getColumnIndex("texto")));
            verse.add(cursor.getString(cursor.getColumnIndex("libro")));
            verse.add(cursor.getString(cursor.getColumnIndex("nombre")));
            verse.add(cursor.getString(cursor.getColumnIndex("numero")));
            verse.add(cursor.getString(cursor.getColumnIndex("capitulo")));
            verse.add(cursor.getString(cursor.getColumnIndex("_id")));
            verse.add(String.valueOf(getImageBackground(context)));
        }
        cursor.close();
        return verse;
    }

    // Launcher shortcuts

    public int getShortcutVersion(Context context) {
        return Integer.parseInt(context.getString(R.string.shortcut_version));
    }

    public boolean canAddShortcut(Context context) {
        // The SDK check runs first, so ShortcutManager is only looked up on API 25 and above,
        // where the class exists.
        return Build.VERSION.SDK_INT >= 25 && context.getSystemService(ShortcutManager.class) != null;
    }

    /** Shortcuts open SplashActivity with ExtraData naming the screen HomeActivity then opens. */
    @TargetApi(25)
    public void addShortcut(Context context, Analytics analytics) {
        // Labels are paired with SHORTCUTS by index, so both arrays must keep the same length and
        // order.
        int[] labels = {R.string.shortcut_favorites, R.string.shortcut_notes, R.string.shortcut_daily,
                R.string.shortcut_random, R.string.shortcut_settings};
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        for (int i = 0; i < SHORTCUTS.length; i++) {
            // Each shortcut starts SplashActivity, and its id is also the ExtraData value, so
            // "Favorites" both names the shortcut and selects the screen.
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("ExtraData", SHORTCUTS[i]);
            shortcuts.add(new ShortcutInfo.Builder(context, SHORTCUTS[i])
                    .setShortLabel(context.getString(labels[i]))
                    .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut))
                    .setIntent(intent)
                    .build());
        }
        // setDynamicShortcuts replaces every dynamic shortcut the app had, so repeated calls add
        // no duplicates.
        context.getSystemService(ShortcutManager.class).setDynamicShortcuts(shortcuts);
        int version = getShortcutVersion(context);
        // The stored version can be compared with getShortcutVersion to tell whether this build's
        // shortcut set has been installed.
        getPreferences(context).edit().putInt("ShorcutInstalled", version).apply();
        analytics.logEvent(context, "Shortcut", "Install", String.valueOf(version));
    }

    // Ads

    public boolean canShowAds(Context context) {
        // Ads stay on unless isPurchased was saved as true; a missing key counts as not purchased.
        return !getPreferences(context).getBoolean("isPurchased", false);
    }

    public boolean canShowFacebookAds(Activity activity) {
        // Needs both the purchase state and the facebookEnabled flag that
        // BibleApplication.onCreate reads from resources.
        return canShowAds(activity) && BibleApplication.facebookEnabled;
    }

    /** 0..3: the reader's first ad provider. */
    public int getAdType(Activity activity) {
        return Integer.parseInt(activity.getString(R.string.ad_type));
    }

    public int getAdmobFormat(Context context) {
        return Integer.parseInt(context.getString(R.string.admob_format));
    }

    public d.a.c.o loadInterstitial(Context context) {
        // Each call replaces the field, so releaseResources only ever handles the latest one.
        interstitial = new d.a.c.o(context);
        return interstitial;
    }

    /**
     * Exit from HomeActivity (context). The stand-in interstitial never fills and has no way to
     * show itself, so the app closes as HomeActivity's other exit path does.
     */
    public void showExitInterstitial(int exitInterval, Context context) {
        // isRunning is cleared before finishAffinity closes this activity and those below it in
        // its task. context must be an Activity, or the cast throws.
        setRunning(context, false);
        ((Activity) context).finishAffinity();
    }
}
