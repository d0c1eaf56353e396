/*
 * Shows the home screen of a Bible reader: a grid of books with three tabs (all, old, new) backed
 * by one CursorLoader, plus the options menu and the exit dialog. Selecting a tab sets currentUri,
 * and onCreateLoader reads that field, so each tab change must call selectTab before it restarts
 * loader 112. Tapping a book stores its number in preferences as lastBook and opens BookActivity;
 * selectTab later uses lastBook to scroll the grid back to that book. Startup work reads and
 * writes several shared-preference keys (run count, alarm flag, night mode, pending ExtraData).
 * onResume reads ExtraData to send the user on to another screen.
 */
package tagalog.Bible;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import pub.devrel.easypermissions.EasyPermissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements the loader callbacks itself, so the loader callbacks swap cursors into bookAdapter.
 */
public class HomeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    // Constants
    public static int lastNtBook;
    /**
     * lastBook holds the 1-based book number last opened (0 when none), and selectTab uses it to
     * pick the scroll target; runCount counts launches that came through the splash or intro
     * screen.
     */
    int lastBook = 0, runCount, modeType, alarmFlag, exitInterval;
    /**
     * Holds the "Ref" extra from the launching intent; null or empty values are replaced by
     * "nulo", so later string comparisons never see null.
     */
    private String referrer = "nulo";

    // Instances
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;

    /**
     * The app's own preference file from appHelper, kept apart from settingsPrefs, which holds the
     * settings screen's values and the permission flags.
     */
    private SharedPreferences prefs;
    /**
     * One editor, reused by the tab and book click handlers; each handler applies its own change
     * right away.
     */
    private SharedPreferences.Editor prefsEditor;
    private Context appContext;

    private TextView titleView, allBooksTab, oldBooksTab, newBooksTab, selectedBookNumberView, selectedBookNameView;
    private GridView bookGrid;

    /**
     * Created in onCreate after initLoader has been called, but before any load result can arrive,
     * so the loader callbacks find it set.
     */
    private BookCursorAdapter bookAdapter;
    /**
     * Content URI of the books for the selected tab; it is only ever given one of the three
     * AppConstants URIs, which is what lets navigateTab compare it with ==.
     */
    private Uri currentUri;

    /**
     * Kept so onPause and onDestroy can remove the same delayed ad-loading task that onCreate
     * posted.
     */
    private Runnable adRunnable;
    private d.a.c.o interstitialAd;
    /**
     * When true, the exit path skips the exit interstitial and finishes straight away.
     */
    private boolean purchased;
    /**
     * Runs the delayed ad task; a no-argument Handler binds to the looper of the thread that
     * constructs it, which for an activity field is the main thread.
     */
    private final ActivityHandler handler = new ActivityHandler(this);
    private AppCompatActivity hostActivity;

    /**
     * Pending destination copied from the ExtraData preference ("Favorites", "Notes", "Daily",
     * "Random" or "Settings"), used once by onResume.
     */
    private String extraData;
    private static class ActivityHandler extends Handler {
        public ActivityHandler(HomeActivity host) {
            new WeakReference<HomeActivity>(host);
        }
    }

    // Columns [id (int) , name (string)]
    private final String[] cursorColumns = new String[]{"_id", "nombre"};
    // Views [qisinasamoManahin (int) , libro_name (string)]
    private final int[] viewIds = new int[]{R.id.qisinasamoManahin, R.id.libro_name};

    // Loads the books of the currently selected tab
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Builds a fresh query on whichever URI selectTab last set, with no projection, selection
        // or sort order, so the row order comes from the provider.
        return new CursorLoader(hostActivity, currentUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Skips a closed cursor instead of handing it to the adapter.
        if (!cursor.isClosed()) {
            bookAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor when the loader resets, so the grid
        // holds no cursor the loader is about to close.
        bookAdapter.swapCursor(null);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kaniya_pagkatawag);

        // appContext and hostActivity both point at this activity; the listeners and loader calls
        // below use them as the context.
        this.appContext = this;
        this.hostActivity = this;

        appHelper.setupWindow(this, getWindow());

        this.allBooksTab = findViewById(R.id.allBooks);
        this.oldBooksTab = findViewById(R.id.oldBooks);
        this.newBooksTab = findViewById(R.id.newBooks);

        // The string resource holds the boundary between the old and new tabs; it is static so
        // other code can read it, and selectTab uses it to turn a book number into a position in
        // the new-books list.
        lastNtBook = Integer.parseInt(appContext.getString(R.string.last_nt_book));

        LinearLayout topMenu = findViewById(R.id.topMenu);
        // With a boundary below 30 the tab bar is hidden, which leaves the grid on whichever tab
        // was saved last.
        if (lastNtBook < 30) topMenu.setVisibility(View.GONE);

        SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults for a first launch: lastBook 0 (nothing selected), tab "allBooks", run count 0,
        // alarm not yet set, and night mode 1, which is AppCompatDelegate.MODE_NIGHT_NO.
        this.prefs = appHelper.getPreferences(appContext);

        this.lastBook = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "allBooks");
        this.runCount = prefs.getInt("numRun", 0);
        this.alarmFlag = prefs.getInt("isAlarm", 0);
        this.modeType = prefs.getInt("modType", 1);

        // Read before setDefaultValues runs below, so on a first launch the fallback from
        // appHelper.defaultVerTime() supplies the time and not the XML default.
        String verTime = settingsPrefs.getString("verTime", appHelper.defaultVerTime());
        // How many exits go by between exit interstitials; the resource value is used until a
        // stored "exits" value exists.
        this.exitInterval = prefs.getInt("exits", Integer.parseInt(getString(R.string.exit_inter)));
        this.purchased = prefs.getBoolean("isPurchased", false);
        this.extraData = prefs.getString("ExtraData", "");

        // Permissions

        boolean locationPermitted = EasyPermissions.hasPermissions(hostActivity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        // The current grant state of each permission is mirrored into the settings preferences on
        // every launch, so the settings screen shows what the system currently allows.
        boolean readPhonePermitted = EasyPermissions.hasPermissions(hostActivity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);

        boolean overlayPermitted = false;
        // Settings.canDrawOverlays only exists from API 23 (M); on older devices the flag stays
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) overlayPermitted = Settings.canDrawOverlays(appContext);

        settingsPrefs.edit().putBoolean("pref_perm_location", locationPermitted).apply();
        settingsPrefs.edit().putBoolean("pref_perm_state", readPhonePermitted).apply();
        settingsPrefs.edit().putBoolean("pref_perm_overlay", overlayPermitted).apply();

        // With readAgain false, the XML defaults are written only on the first call and never
        // overwrite values the user has changed.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        this.prefsEditor = prefs.edit();

        // Apply the saved night mode
        AppCompatDelegate.setDefaultNightMode(modeType);

        final Bundle remoteBundle = getIntent().getExtras();
        if (remoteBundle != null && !remoteBundle.isEmpty())
            this.referrer = remoteBundle.getString("Ref");
        // A missing extras bundle, a missing "Ref" key or an empty value all end up as "nulo", so
        // the equals checks below never see null.
        if (referrer == null || referrer.isEmpty()) referrer = "nulo";
        if (analytics != null) analytics.logScreen(this, "Home");

        // Coming from the splash or intro screen
        if (referrer.equals("Splash") || referrer.equals("IntroActivity")) {

            // Launch bookkeeping runs only for launches that come through the splash or intro
            // screen, so coming back from inner screens does not raise numRun.
            appHelper.trackScreen(appContext, analytics, "tool");
            runCount++;
            prefs.edit().putInt("numRun", runCount).apply();

            // The daily notification is scheduled once: only when the resource flag is "1" and
            // isAlarm is still 0, after which isAlarm is stored as 1.
            if (alarmFlag == 0 && getResources().getString(R.string.notification).equals("1")) {
                // Create time alarm
                final String[] parts = verTime.split(":");
                // verTime is expected as "hour:minute"; a value without a colon would make
                // parts[1] throw.
                final int minute = Integer.parseInt(parts[1]);
                final int hour = Integer.parseInt(parts[0]);

                // The time is rebuilt from the parsed integers, which drops leading zeros: "08:05"
                // becomes "8:5".
                appHelper.scheduleNotification(1, hour + ":" + minute, appContext, "day", "InyongTatakpan", 1, "verTime");
                prefs.edit().putInt("isAlarm", 1).apply();

            }

            // Playback is offered only on selected launches (3rd, 5th, 7th, 9th, 12th, 15th, 18th,
            // 22nd, 27th, 33rd and 38th) and only when the network is up; from the 39th launch on
            // it never fires from here.
            if (runCount == 3 || runCount == 5 || runCount == 7 || runCount == 9 ||
                    runCount == 12 || runCount == 15 || runCount == 18 || runCount == 22 ||
                    runCount == 27 || runCount == 33 || runCount == 38) {
                if (appHelper.isNetworkAvailable(appContext) && referrer != null && analytics != null)
                    appHelper.startPlay(analytics, appContext, this);
            }
        }

        // Replaces the action bar's own title with a custom view whose title text also works as a
        // play button further down.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View customNav = LayoutInflater.from(this).inflate(R.layout.nakahawak_tabernakulo, null);
            titleView = customNav.findViewById(R.id.toolbar_title);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(customNav);

            actionBar.setDisplayShowCustomEnabled(true);
            // Drops the bar's shadow so it joins the tab bar below it.
            actionBar.setElevation(0);
            titleView.setText(getResources().getString(R.string.app_name));
        }

        this.bookGrid = findViewById(R.id.librosList);
        bookGrid.setTextFilterEnabled(true);

        // Restores the saved tab before the loader is created, so the first query uses that tab's
        // URI and the grid scrolls toward lastBook.
        selectTab(lastTab);

        // Loader id 112 is shared with the restartLoader calls in the tab handlers; initLoader
        // reuses an existing loader with that id after a configuration change.
        LoaderManager.getInstance(hostActivity).initLoader(112, null, this);
        // Binds the "_id" column to the qisinasamoManahin view and the "nombre" column to
        // libro_name; it starts with no cursor until onLoadFinished swaps one in.
        this.bookAdapter = new BookCursorAdapter(this, R.layout.sasabihin_gawaing, null, cursorColumns, viewIds, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View v = super.getView(position, convertView, parent);
                TextView indexBook = v.findViewById(R.id.qisinasamoManahin);
                TextView nameBook = v.findViewById(R.id.libro_name);
                // The base adapter has just filled libro_name from the cursor; this rewrites that
                // text with appHelper.formatText for the chosen Bible language.
                nameBook.setText(appHelper.formatText(nameBook.getText().toString(), appHelper.getBibleLanguage(appContext)));
                return v;
            }
        };
        bookGrid.setAdapter(bookAdapter);

        // Each tab handler follows the same order: reset the scroll, save the tab, update the UI
        // and URI with selectTab, then restart the loader so onCreateLoader picks up the new
        // currentUri.
        this.allBooksTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appHelper.resetScroll(bookGrid, 1000);
                prefsEditor.putString("lastTab", "allBooks").apply();
                selectTab("allBooks");
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, HomeActivity.this); // reload
            }
        });

        this.oldBooksTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appHelper.resetScroll(bookGrid, 1000);
                prefsEditor.putString("lastTab", "oldBooks").apply();
                selectTab("oldBooks");
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, HomeActivity.this); // reload
            }
        });

        this.newBooksTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appHelper.resetScroll(bookGrid, 1000);
                prefsEditor.putString("lastTab", "newBooks").apply();
                selectTab("newBooks");
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, HomeActivity.this); // reload
            }
        });

        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedBookNumberView = view.findViewById(R.id.qisinasamoManahin);
                // The book number comes from the text shown in qisinasamoManahin, which holds the
                // row's "_id", so a book's id and its number are the same value.
                int bookNumber = Integer.parseInt(selectedBookNumberView.getText().toString());
                selectedBookNameView = view.findViewById(R.id.libro_name);
                String bookName = selectedBookNameView.getText().toString();
                prefsEditor.putInt("lastBook", bookNumber);
                prefsEditor.apply();
                lastBook = bookNumber;
                view.setSelected(true);
                // lastBook is saved before BookActivity starts, so a later selectTab scrolls back
                // to this book.
                final Intent openBook = new Intent(HomeActivity.this, BookActivity.class);
                openBook.putExtra("Book", bookNumber);
                openBook.putExtra("BookName", bookName);
                startActivity(openBook);
            }
        });

        // A click on the title logs an event and starts playback only when analytics is available.
        this.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Home title", "Click", "Play");
                    appHelper.startPlay(analytics, appContext, HomeActivity.this);
                }
            }
        });

        // OnSwipe listener functions
        bookGrid.setOnTouchListener(new OnSwipeListener(HomeActivity.this) {
            @Override
            public void onPrevious() {
                navigateTab("prev");
            }

            @Override
            public void onNext() {
                navigateTab("next");
            }
        });

        // The interstitial is loaded 7 seconds after creation; onPause removes the task, and
        // onResume does not post it again, so pausing within those 7 seconds means no ad is
        // loaded.
        this.handler.postDelayed(
                adRunnable = new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd = appHelper.loadInterstitial(appContext);
                    }
                },
                7000);

    }

    /**
     * position is a 1-based book number, with 0 meaning none; the work is posted with a 200 ms
     * delay, so it runs after the current call has returned.
     */
    public void scrollToBook(final GridView bookGrid, final int position) {
        bookGrid.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: position 10 selects and checks index 9; position 0 selects nothing.
                if (position > 0) {
                    bookGrid.setSelection(position - 1);
                    bookGrid.setItemChecked(position - 1, true);
                }
                // Scrolls to three items before the selected book, taking 120 ms, so the book sits
                // a little below the top of the grid; for position 10 that is index 7.
                bookGrid.smoothScrollToPositionFromTop(position - 3, 0, 120);
            }
        }, 200);
    }

    /**
     * Marks one tab with the selected background and yellow text, turns the other two white, and
     * sets currentUri; an unknown name changes nothing.
     */
    public void selectTab(String tabName) {
        switch (tabName) {
            case "allBooks":
                this.allBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                this.newBooksTab.setBackgroundResource(0);
                this.oldBooksTab.setBackgroundResource(0);
                this.allBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
                this.newBooksTab.setTextColor(Color.WHITE);
                this.oldBooksTab.setTextColor(Color.WHITE);
                this.currentUri = AppConstants.ALL_BOOKS_URI;
                // The all-books list holds every book, so its list position equals the book
                // number.
                scrollToBook(bookGrid, this.lastBook);
                break;
            case "oldBooks":
                this.oldBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                this.newBooksTab.setBackgroundResource(0);
                this.allBooksTab.setBackgroundResource(0);
                this.allBooksTab.setTextColor(Color.WHITE);
                this.newBooksTab.setTextColor(Color.WHITE);
                this.oldBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
                this.currentUri = AppConstants.OLD_BOOKS_URI;
                // A book past the boundary is not in the old-books list, so the grid goes to the
                // top with nothing selected.
                if (this.lastBook <= lastNtBook) {
                    scrollToBook(bookGrid, this.lastBook);
                } else {
                    scrollToBook(bookGrid, 0);
                }
                break;
            case "newBooks":
                this.newBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                this.allBooksTab.setBackgroundResource(0);
                this.oldBooksTab.setBackgroundResource(0);
                this.allBooksTab.setTextColor(Color.WHITE);
                this.newBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
                this.oldBooksTab.setTextColor(Color.WHITE);
                this.currentUri = AppConstants.NEW_BOOKS_URI;
                // Shifts the number into the new-books list: with a boundary of 39, book 43
                // becomes position 4, which selects index 3. A lastBook equal to the boundary
                // gives position 0, so nothing is selected.
                if (this.lastBook >= lastNtBook) {
                    scrollToBook(bookGrid, this.lastBook - lastNtBook);
                } else {
                    scrollToBook(bookGrid, 0);
                }
                break;
        }
    }

    /**
     * Tabs form a cycle: "next" goes all → old → new → all, and "prev" goes the other way; any
     * other direction string does nothing.
     */
    public void navigateTab(String direction) {
        switch (direction) {
            case "prev":
                // The == check on URIs works only because currentUri is always set from these same
                // AppConstants objects.
                if (this.currentUri == AppConstants.ALL_BOOKS_URI) {
                    this.newBooksTab.performClick();
                } else if (this.currentUri == AppConstants.OLD_BOOKS_URI) {
                    this.allBooksTab.performClick();
                } else if (this.currentUri == AppConstants.NEW_BOOKS_URI) {
                    this.oldBooksTab.performClick();
                }
                break;
            case "next":
                if (this.currentUri == AppConstants.ALL_BOOKS_URI) {
                    this.oldBooksTab.performClick();
                } else if (this.currentUri == AppConstants.OLD_BOOKS_URI) {
                    this.newBooksTab.performClick();
                } else if (this.currentUri == AppConstants.NEW_BOOKS_URI) {
                    this.allBooksTab.performClick();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it opens a cancelable dialog whose three buttons decide
        // whether to exit.
        final Dialog exitDialog = new Dialog(this, R.style.popupRationaleStyle);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);
        LinearLayout exitLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.makalalakad_nasumpungang, null);
        Button yesButton = exitLayout.findViewById(R.id.yes);
        Button moreButton = exitLayout.findViewById(R.id.more);
        Button noButton = exitLayout.findViewById(R.id.no);
        exitDialog.setContentView(exitLayout);
        exitDialog.show();

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                // The exit interstitial is shown only when an interval is set, the network is up,
                // ads were not purchased and more than one activity is counted; in that case this
                // method neither clears the running flag nor finishes the activity.
                if (exitInterval > 0 && appHelper.isNetworkAvailable(appContext) && !purchased
                        && ((BibleApplication) getApplication()).getActivityCount() > 1) {
                    appHelper.showExitInterstitial(exitInterval, appContext);
                } else {
                    appHelper.setRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            }
        });

        // Opens the exit_url page in a viewer and then closes every activity in this task.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                if (analytics != null) analytics.logEvent(appContext, "Exit menu", "Button", "More");
                final Intent more = new Intent(Intent.ACTION_VIEW);
                more.setData(Uri.parse(getString(R.string.exit_url)));
                startActivity(more);
                appHelper.setRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
    }

    /**
     * Hides the store and video entries unless appHelper enables those features, and labels the
     * night entry "day" while night mode is on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Turns on dividers between the menu's groups.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.pagkabihag_talastas, menu);
        MenuItem night = menu.findItem(R.id.menu_night);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        if (!appHelper.isFeatureEnabled(appContext, "str")) store.setVisible(false);
        if (!appHelper.isFeatureEnabled(appContext, "vid")) video.setVisible(false);
        if (modeType == AppCompatDelegate.MODE_NIGHT_YES) night.setTitle(getResources().getString(R.string.menu_day));

        return true;
    }

    @Override
    public void onDestroy() {
        // Clears the pending ExtraData in memory and in the "BiblePreferences" file, so a later
        // launch does not repeat the redirect.
        super.onDestroy();
        appHelper.releaseResources(false, this);
        this.extraData = null;
        if (interstitialAd != null) interstitialAd.c(this);
        this.handler.removeCallbacks(adRunnable);
        Context appContext = getApplicationContext();
        // This opens the preference file by its name with MODE_MULTI_PROCESS instead of going
        // through appHelper.getPreferences.
        SharedPreferences prefs = appContext.getSharedPreferences("BiblePreferences", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        Intent chooser = null;

        switch (item.getItemId()) {
            case R.id.menu_night:
                if (analytics != null) analytics.logEvent(appContext, "Home menu", "Click", "Night");
                // Any mode other than MODE_NIGHT_NO, including a follow-system value, switches to
                // NO; NO switches to YES.
                if (this.modeType != AppCompatDelegate.MODE_NIGHT_NO) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    this.modeType = AppCompatDelegate.MODE_NIGHT_NO;
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    this.modeType = AppCompatDelegate.MODE_NIGHT_YES;
                }
                // The new mode is saved before recreate(), so the rebuilt activity reads it in
                // onCreate and applies it again.
                prefs.edit().putInt("modType", this.modeType).apply();
                recreate();
                return true;
            case R.id.menu_fav:
                if (analytics != null) analytics.logEvent(appContext, "Home menu", "Click", "Favorites");
                chooser = new Intent(this, UnahanKaniya.class);
                break;
            case R.id.menu_high:
                if (analytics != null) analytics.logEvent(appContext, "Home menu", "Click", "Marked");
                chooser = new Intent(this, HighlightedActivity.class);
                break;
            case R.id.menu_notes:
                if (analytics != null) analytics.logEvent(appContext, "Home menu", "Click", "Notes");
                chooser = new Intent(this, NagsisihanapKasayahan.class);
                break;
            case R.id.menu_ads:
                if (analytics != null) analytics.logEvent(appContext, "Home menu", "Click", "Remove ads");
                // With an empty product or merchant id the remove-ads screen is not opened at all.
                if (getResources().getString(R.string.product_id).equals("") || getResources().getString(R.string.merchant_id).equals(""))
                    return true;
                chooser = new Intent(this, RemoveAdsActivity.class);
                break;
            case R.id.menu_rateus:
                if (analytics != null) analytics.logEvent(appContext, "Home menu", "Click", "Rate Us");
                appHelper.rateApp(appContext);
                return true;
            case R.id.menu_more:
                if (analytics != null) analytics.logEvent(appContext, "Home menu", "Click", "More apps");
                chooser = new Intent(Intent.ACTION_VIEW);
                chooser.setData(Uri.parse(getResources().getString(R.string.exit_url)));
                break;
            case R.id.menu_store:
                if (analytics != null) analytics.logEvent(appContext, "Home menu", "Click", "Store");
                appHelper.openStore(appContext, "str");
                return true;
            case R.id.menu_video:
                if (analytics != null) analytics.logEvent(appContext, "Home menu", "Click", "Video");
                appHelper.openStore(appContext, "vid");
                return true;
            case R.id.menu_share:
                if (analytics != null) analytics.logEvent(appContext, "Home menu", "Click", "Share app");
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_title));
                // The share text ends with a store link built from this app's package name.
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_body) + "\n " + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                intent.setType("text/plain");
                chooser = Intent.createChooser(intent, getResources().getString(R.string.menu_share));
                break;
            case R.id.menu_feedback:
                if (analytics != null) analytics.logEvent(appContext, "Home menu", "Click", "Feedback");
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_title) + ": " + getPackageName());
                intent.setType("message/rfc822");
                chooser = Intent.createChooser(intent, getResources().getString(R.string.feedback_client));
                break;
            case R.id.menu_settings:
                if (analytics != null) analytics.logEvent(appContext, "Home menu", "Click", "Settings");
                chooser = new Intent(this, SettingsActivity.class);
                break;
            default:
                break;
        }
        // Menu items that need a new screen only set chooser; it is started once here, while items
        // handled inside the switch return early.
        if (chooser != null) startActivity(chooser);

        // Every path returns true, including unknown items, so the menu event is always marked as
        // handled.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a pending interstitial load if the activity leaves the foreground first.
        this.handler.removeCallbacks(adRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // finish() does not return early, so the ExtraData redirect below still runs for a blocked
        // activity.
        if (appHelper.isBlocked(this)) finish();
        // The pending destination is dispatched once: it is cleared in memory and in preferences
        // only when its value matched a known screen, so an unknown value stays stored.
        if (extraData != null && !extraData.equals("")) {
            Intent extra = null;
            switch (extraData) {
                case "Favorites":
                    extra = new Intent(appContext, UnahanKaniya.class);
                    break;
                case "Notes":
                    extra = new Intent(appContext, NagsisihanapKasayahan.class);
                    break;
                case "Daily":
                    extra = new Intent(appContext, VerseActivity.class);
                    ArrayList<String> verse = appHelper.getDailyVerse(appContext);
                    // The daily verse list is read by position: 0 is the chapter count, 1 the
                    // text, 2 the book id, 3 the book name, 4 the verse number, 5 the chapter
                    // number and 7 the background image. An empty list opens VerseActivity with no
                    // extras.
                    if (verse.size() > 0) {
                        int chap_quant = Integer.parseInt(verse.get(0));
                        String v_text = verse.get(1);
                        int b_id = Integer.parseInt(verse.get(2));
                        String b_name = verse.get(3);
                        int v_number = Integer.parseInt(verse.get(4));
                        int c_number = Integer.parseInt(verse.get(5));
                        Integer.parseInt(verse.get(6));
                        int imgBg = Integer.parseInt(verse.get(7));

                        extra.putExtra("ChapQuant", chap_quant);
                        extra.putExtra("v_text", v_text);
                        extra.putExtra("b_name", b_name);
                        extra.putExtra("v_number", v_number);
                        extra.putExtra("c_number", c_number);
                        extra.putExtra("b_id", b_id);
                        extra.putExtra("imgBg", imgBg);
                        extra.putExtra("from", "daily");
                    }
                    break;
                case "Random":
                    extra = new Intent(appContext, VerseActivity.class);
                    break;
                case "Settings":
                    extra = new Intent(appContext, SettingsActivity.class);
                    break;
            }
            // The redirect opens in a new task because of FLAG_ACTIVITY_NEW_TASK, and the home
            // screen stays below it.
            if (extra != null) {
                this.extraData = null;
                prefs.edit().putString("ExtraData", "").apply();
                extra.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(extra);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The block check also runs on each start, so coming back to a blocked home screen closes
        // it again.
        if (appHelper.isBlocked(this)) finish();
    }
}
