/*
 * Shows the favorite verses as a list and acts on them. onCreate sets up the toolbar title, reads
 * fontSize from the BiblePreferences file, starts loader 112, opens a BibleDatabase, lays a white
 * loading overlay over the content and attaches an anonymous BookCursorAdapter; onLoadFinished
 * hides the overlay and hands the cursor to that adapter. Each row opens the reader on tap, and
 * its menu button or a long press opens a context menu whose handler toggles favorite, sets or
 * clears a color mark, copies, shares or opens the note. Color marking takes two steps:
 * showColorSheet saves the verse id and row position to preferences and shows a bottom sheet, and
 * hnasumpunganKaluluwa reads them back when a color is picked. Each of these changes restarts
 * loader 112 so the rows are rebound from fresh data.
 */
package tagalog.Bible;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

/**
 * Screen that lists the verses returned by GinawaAkin.FAVORITES_URI through loader id 112, lets the
 * user open one in the reader, toggle favorite, mark with a color, copy, share or open its note.
 */
public class UnahanKaniya extends BaseActivity
implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Kept so inner listeners can reach this activity's LoaderManager without qualifying this.
     */
    private AppCompatActivity loaderOwner;
    /**
     * Same object as this, set in onCreate; the appHelper calls inside the inner classes use it.
     */
    public Context context;

    /**
     * Background of unmarked rows; onCreateContextMenu compares a row's background with it to
     * choose the mark or unmark title.
     */
    private int whiteColor;
    /**
     * Used when the stored mark is 1; other non-zero marks are used as the color value itself.
     */
    private int markColor;
    /**
     * Recomputed from the last bound row as pixel size divided by scaledDensity, e.g. 48 px at a
     * scaledDensity of 3.0 gives 16 sp.
     */
    private float verseTextSp;
    private float bookTextSp;

    private TextView titleView;

    /**
     * These row views belong to whichever row getView bound last, since each call overwrites them;
     * click handlers therefore read their own row's views instead.
     */
    private TextView bookIdView;
    private TextView bookView;
    private TextView chapterView;
    private TextView verseTextView;
    /**
     * Opened in onCreate; supplies book names, chapter counts, favorite state and marks.
     */
    private BibleDatabase verseStore;
    private TextView markView;
    private TextView numberView;
    private TextView idView;

    /**
     * User font size from prefs; the default 0 keeps the layout's own sizes.
     */
    private int fontSize;

    /**
     * Null until showColorSheet runs; holds the latest sheet so the color handler can dismiss it.
     */
    private BottomSheetDialog colorSheet;

    private SharedPreferences prefs;

    /**
     * Overlay that covers the content until a load finishes.
     */
    private RelativeLayout loadingLayout;

    // Adapter Variables
    private BookCursorAdapter cursorAdapter;
    private ListView versesList;
    /**
     * Parallel to viewIds: the cursor column at index i is bound to the view id at index i, so
     * both arrays must keep the same order and length.
     */
    String[] columns = new String[] {
            "_id", "texto",
            "numero", "capitulo",
            "libro", "mark",
    };

    int[] viewIds = new int[] {
            R.id.ver_id, R.id.ver_texto,
            R.id.ver_num, R.id.ver_chap,
            R.id.ver_book, R.id.ver_mark
    };

    // bible id language
    private String language;

    // MyNotes
    private NoteHelper noteHelper  = new NoteHelper(this);

    // Analytics
    private final Analytics analytics = Analytics.INSTANCE;

    // AppHelper
    private final AppHelper appHelper = AppHelper.INSTANCE;


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Passes no projection, selection or sort order, so the provider decides columns and
        // order; the adapter expects the six names in columns.
        return new CursorLoader(this, GinawaAkin.FAVORITES_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Hides the overlay on every load, reloads included. This callback uses loadingLayout and
        // cursorAdapter, so both must exist before a result is delivered.
        loadingLayout.setVisibility(View.INVISIBLE);
        cursorAdapter.swapCursor(cursor);
        // An empty result still swaps in the cursor, then shows a long snackbar saying there are
        // no favorites.
        if(cursor.getCount() == 0)
            appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.favorites_empty)), "LONG");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference so it stops reading the cursor the loader is releasing.
        cursorAdapter.swapCursor(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.malaking_ephraim);
        this.context  = this;
        // Both fields point at this activity; the inner classes below read them.
        loaderOwner = this;

        // App Customization
        appHelper.setupWindow(this, getWindow());

        // Replaces the default title with a custom toolbar view whose toolbar_title TextView is
        // kept in titleView.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            View customView = LayoutInflater.from(this)
                    .inflate(R.layout.nakahawak_tabernakulo, null);
            titleView = customView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }


        if (analytics != null)
            analytics.logScreen(this, "Favorites");

        titleView.setText(getResources().getString(R.string.favorites));

        // Holds fontSize, ExtraData and the two color picker keys written by showColorSheet.
        prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);

        // Bible Language
        this.language = appHelper.getBibleLanguage(this.context);

        // get font size
        fontSize = prefs.getInt("fontSize", 0);

        // init loader
        LoaderManager.getInstance(this).initLoader(112, null, this);

        whiteColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);

        // init bible database
        verseStore = new BibleDatabase(this);
        // Must be open before the first getView, which calls getBookName for every bound row.
        verseStore.open();

        versesList = findViewById(R.id.versiculosList);

        // White overlay placed over the content view; it stays until onLoadFinished makes it
        // invisible.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        //ProgressBar
        final ProgressBar mProgressBar =
                new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        mProgressBar.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressBar.setIndeterminate(true);
        // The same progress bar serves as the list's empty view and, below, as the overlay's
        // centered 100 by 100 px child.
        versesList.setEmptyView(mProgressBar);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(100, 100);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(mProgressBar, imageParams);
        ViewGroup mainLayout =  findViewById(android.R.id.content);
        // Added to android.R.id.content after setContentView, so it is drawn above the list.
        mainLayout.addView(loadingLayout);
        // set a header for the list
        TextView headerTitle = new TextView(this);
        headerTitle.setText(getResources().getString(R.string.favorites));
        // Header text is 34 sp, with 15 dp padding on start, top and bottom and none on the end.
        headerTitle.setTextSize(34);
        headerTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
        headerTitle.setPadding(appHelper.dpToPx(context, 15f),
                appHelper.dpToPx(context, 15f),
                0,
                appHelper.dpToPx(context, 15f));
        headerTitle.setGravity(Gravity.START);
        AbsListView.LayoutParams pDetailsLayoutParams =
                (AbsListView.LayoutParams) headerTitle.getLayoutParams();
        // A TextView that was just created has no layout params yet, so the else branch normally
        // runs and builds list params of full width and wrapped height.
        if (pDetailsLayoutParams != null) {
            pDetailsLayoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            pDetailsLayoutParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            pDetailsLayoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        headerTitle.setLayoutParams(pDetailsLayoutParams);
        // The header is not selectable, but it still takes list position 0, so positions reported
        // by the list, such as AdapterContextMenuInfo.position, are one ahead of cursor positions.
        versesList.addHeaderView(headerTitle, null, false);
        // add adapter
        cursorAdapter = new BookCursorAdapter(
                this, R.layout.higaan_maninila,
                null, columns,
                viewIds, 0) {
            // Lets super bind the cursor columns to their views first, then rewrites them: the raw
            // book id becomes a name, the chapter becomes "N:", the verse HTML becomes styled
            // text, and the mark becomes a background color.
            @Override
            public View getView (int position, View convertView, ViewGroup parent) {
                // get View
                View v = super.getView(position, convertView, parent);

                idView = v.findViewById(R.id.ver_id);
                verseTextView = v.findViewById(R.id.ver_texto);
                numberView = v.findViewById(R.id.ver_num);
                markView = v.findViewById(R.id.ver_mark);
                chapterView = v.findViewById(R.id.ver_chap);
                bookView = v.findViewById(R.id.ver_book);
                bookIdView = v.findViewById(R.id.book_id);
                // The row's menu button; its listener below opens the context menu.
                ImageView menuView = v.findViewById(R.id.ver_menu);

                // get book id
                int b_id = Integer.parseInt(bookView.getText().toString());
                // get name for book id
                String book = verseStore.getBookName(b_id);
                // prepare Strings
                String chapter = chapterView.getText().toString();
                // The numeric book id in ver_book was parsed above, and ver_book is replaced by
                // the name only after that id is copied into book_id, which the click handler
                // parses as an int.
                String bookName = appHelper.formatText(book, language);
                String texto = verseTextView.getText().toString();
                texto = appHelper.formatText(texto, language);
                // Mark column as text; "0" means unmarked.
                String markText = String.valueOf(markView.getText());

                // settings
                bookIdView.setText(bookView.getText().toString());
                verseTextView.setText(Html.fromHtml(texto));
                bookView.setText(bookName);
                // Chapter shows as "N:" so the share text reads book N:V; the click handler strips
                // the colon again.
                chapterView.setText(chapter + ":");


                // markers
                int mark = Integer.parseInt(markText);

                // A stored mark of 1 means the default mark color; any other non-zero value is
                // used as the color int it holds, such as one saved by setMark from the color
                // picker.
                if(mark == 1) {
                    mark = markColor;
                }

                // Example: "0" gives white, "1" gives markColor, and a stored color int gives that
                // color.
                v.setBackgroundColor(!markText.equals("0") ? mark : whiteColor);

                // get verse text size
                verseTextSp = verseTextView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                bookTextSp = bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

                // Example: fontSize 16 sets book, chapter and number to 18 sp and the verse to 16
                // sp; 0 leaves the layout sizes.
                if(fontSize > 0) {
                    bookView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    numberView.setTextSize(fontSize + 2);
                    verseTextView.setTextSize(fontSize);
                }

                // open Reader
                v.setOnClickListener(new View.OnClickListener() {
                    // Reads everything from the clicked row's own views, not the shared fields,
                    // because those point at the last bound row.
                    @Override
                    public void onClick(View v) {
                        // Gets the data from the row that was clicked on
                        TextView vVerNum = v.findViewById(R.id.ver_num);
                        TextView vnavBookName = v.findViewById(R.id.ver_book);
                        TextView vnavChapter = v.findViewById(R.id.ver_chap);
                        TextView vnavBookID = v.findViewById(R.id.book_id);

                        String navBookName = vnavBookName.getText().toString();
                        // After getView the chapter view holds "N:", so it goes through
                        // extractNumber before parseInt, which would reject the colon.
                        int navChapterId = Integer.parseInt(appHelper.extractNumber(vnavChapter.getText().toString()));
                        int navBookId = Integer.parseInt(vnavBookID.getText().toString());
                        int navVerse_num = Integer.parseInt(vVerNum.getText().toString());
                        // Chapter count is looked up by the numeric book id and handed to the
                        // reader with name, chapter and verse; the last argument is 0.
                        int navChaptersInBook = verseStore.getChapterCount(navBookId);

                        appHelper.openChapter(context, navBookName, navChapterId,
                                navBookId, navVerse_num, navChaptersInBook, 0);
                    }
                });

                // onClick listener for more button
                menuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request climbs to the list, which builds AdapterContextMenuInfo for
                        // the row that holds this button, so targetView in the menu code is that
                        // row.
                        openContextMenu(v);
                    }
                });


                return v;
            }
        };

        // register the context menu
        registerForContextMenu(versesList);

        versesList.setAdapter(cursorAdapter);
        versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View v, int position, long l) {
                // Marks the tapped row selected and reloads the favorites.
                v.setSelected(true);
                // reload the CursorLoader
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, UnahanKaniya.this);
            }
        });
    }

    // MEnu Listener
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Inflates the full verse menu, then hides items this screen does not offer and sets
        // titles from the row's current state.
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tungtungan_magtitira, menu);

        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem listenItem = menu.findItem(R.id.listen);
        MenuItem whats = menu.findItem(R.id.whats);

        // The menu is registered on the list, which passes AdapterContextMenuInfo; the row's root
        // view must be a RelativeLayout for the cast below.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        RelativeLayout selected_row = (RelativeLayout) info.targetView;
        TextView ver_id_tv = selected_row.findViewById(R.id.ver_id);
        String ver_id_str = String.valueOf(ver_id_tv.getText());

        // Listening is hidden on this screen.
        listenItem.setVisible(false);
        // Sharing as an image and to Facebook are the reader's alone.
        menu.findItem(R.id.face).setVisible(false);
        menu.findItem(R.id.share_as_img).setVisible(false);

        // Shown only when appHelper reports the target app installed, because the whats action
        // sends to that one package.
        if(appHelper.isWhatsAppInstalled(context)) {
            whats.setVisible(true);
        }else{
            whats.setVisible(false);
        }

        // Switches to the remove title when the verse is already a favorite; otherwise the menu's
        // own title stays.
        if(verseStore.isFavorite(ver_id_str)){
            favItem.setTitle(getResources().getText(R.string.fav_del));
        }
        // getView sets a solid color on every row, so the background is a ColorDrawable; white
        // means unmarked.
        ColorDrawable vColor = (ColorDrawable) selected_row.getBackground();
        int colorId = vColor.getColor();
        if(colorId == whiteColor){
            markItem.setTitle(getResources().getText(R.string.mark));
        }else{
            markItem.setTitle(getResources().getText(R.string.mark_del));
        }
    }

    /**
     * Reads the row's displayed texts and builds one share string, used by copy, share and the
     * single-package share.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // List position with the header counted; passed to showColorSheet so the picker can find
        // the row view again.
        int position = info.position;

        //Get Selected RelativeLayout
        RelativeLayout selected_row = (RelativeLayout) info.targetView;
        //TextView from relativeLayout
        TextView verse_id_tv = selected_row.findViewById(R.id.ver_id);
        TextView verse_num_tv = selected_row.findViewById(R.id.ver_num);
        TextView verse_text_tv = selected_row.findViewById(R.id.ver_texto);
        TextView verse_chapter_tv = selected_row.findViewById(R.id.ver_chap);
        TextView verse_book_tv = selected_row.findViewById(R.id.ver_book);
        TextView verse_mark_tv = selected_row.findViewById(R.id.ver_mark);
        // strings from TextViews
        String verse_id_str = String.valueOf(verse_id_tv.getText());
        String verse_num_str = String.valueOf(verse_num_tv.getText());
        String verse_chapter_str = String.valueOf(verse_chapter_tv.getText());
        String verse_text_str = String.valueOf(verse_text_tv.getText());
        String verse_book_str = String.valueOf(verse_book_tv.getText());
        String verse_mark = String.valueOf(verse_mark_tv.getText());

        //Share Content
        String shareContent = "✝ " + verse_book_str + " " + verse_chapter_str
                + verse_num_str + "\n\n\"" + verse_text_str + "\"\n\n"
                + getResources().getString(R.string.app_name) + "\n\n"
                + "https://play.google.com/store/apps/details?id=" + getPackageName();

        // Example: book "Genesis", chapter "3:" and verse "16" give a first line "✝ Genesis 3:16",
        // then the quoted text, the app name and a store listing URL built from the package name.
        switch (item.getItemId()) {
            // toggleFavorite reports the new state: true means added, false means removed.
            case R.id.fav:
                // add verse to fav
                if(verseStore.toggleFavorite(verse_id_str)){
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                }else{
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                // Re-query so the rows reflect the new favorite state.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            case R.id.mark:
                // add mark to verse
                ColorDrawable verseColor = (ColorDrawable) selected_row.getBackground();
                int colorId = verseColor.getColor();
                // "0" means unmarked, so the picker opens and the mark is written later. Otherwise
                // the mark is cleared to 0 and the row fades from its current color to white with
                // duration argument 300.
                if(verse_mark.equals("0")){
                    //launch color picker
                    showColorSheet(verse_id_str, position);
                }else{
                    verseStore.setMark(verse_id_str, 0);
                    appHelper.animateBackgroundColor(context, selected_row, colorId, whiteColor, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");

                }
                // Runs even when the picker has just opened, before any color is chosen.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            case R.id.copy:
                // copy selected verse
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Uses the older android.text ClipboardManager, whose setText stores plain text;
                // if the service is missing, nothing is copied and no snackbar shows.
                if (clipboard != null) {
                    clipboard.setText(shareContent);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            // The note is opened by the verse _id parsed as an int.
            case R.id.note:
                // open the note of the selected verse
                noteHelper.openNote(Integer.parseInt(verse_id_str));
                return true;
            case R.id.share:
                // share
                Intent sendIntent = new Intent();
                // Generic share through a chooser, with a subject and the share text.
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
                return true;
            case R.id.whats:
                // WhatsApp
                Intent waIntent = new Intent();
                waIntent.setAction(Intent.ACTION_SEND);
                // Sent straight to one package without a chooser; the item is visible only when
                // that app was found.
                waIntent.setPackage("com.whatsapp");
                waIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                waIntent.setType("text/plain");
                startActivity(waIntent);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; super is still called.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        // call the superclass method first
        super.onStop();
    }

    @Override
    public void onPause() {
        // call the superclass method first
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Sets the slide transition resources before the default back handling finishes the
        // activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        // call the superclass method first
        super.onResume();

        // Overwrites the ExtraData key each time the screen returns to the foreground.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onDestroy() {
        // call the superclass method first
        super.onDestroy();
    }



    // ColorPicker
    public void hnasumpunganKaluluwa(View view) {
        // Click handler for the color picker, where the clicked view's id picks one of ten colors.
        // It depends on showColorSheet having saved the verse id and row position; without them it
        // falls back to id "1" and position 0.
        String currentId = prefs.getString("ver_id_color", "1");
        int vPos = prefs.getInt("ver_position_color", 0);
        // Finds the row view at the saved list position so the fade can run on it.
        View selected_row = appHelper.getViewByPosition(vPos, versesList);


        // All ten colors are read from resources on every call, and each case uses only its own.
        int colorGray = getResources().getColor(R.color.uinilagayPanginoon);
        int colorBlue = getResources().getColor(R.color.jnahuhulogLalaking);
        int colorGreen = getResources().getColor(R.color.rparangHanggang);
        int colorSkyBlue = getResources().getColor(R.color.hlalakingMainom);
        int colorBlueMarine = getResources().getColor(R.color.xpagsalangNagsalita);
        int colorPink = getResources().getColor(R.color.anagsiparoonItinakuwil);
        int colorYellow = getResources().getColor(R.color.mkorderoJerusalem);
        int colorOrange = getResources().getColor(R.color.snagpakawalaIkalawang);
        int colorViolet = getResources().getColor(R.color.skaululanPaayon);
        int colorBrown = getResources().getColor(R.color.dkaninSinomang);

        switch(view.getId()) {

            case R.id.blue:
                // If setMark returns true, the row fades from white to the color and a snackbar
                // confirms; if false, it fades from the color back to white. Every case below
                // follows this pattern.
                if(verseStore.setMark(currentId, colorBlue)){
                    appHelper.animateBackgroundColor(context, selected_row, whiteColor, colorBlue, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else{
                    appHelper.animateBackgroundColor(context, selected_row, colorBlue, whiteColor, 300, 0);
                }
                break;
            case R.id.green:

                if(verseStore.setMark(currentId, colorGreen)){
                    appHelper.animateBackgroundColor(context, selected_row, whiteColor, colorGreen, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else{
                    appHelper.animateBackgroundColor(context, selected_row, colorGreen, whiteColor, 300, 0);
                }

                break;
            case R.id.violet:

                if(verseStore.setMark(currentId, colorViolet)){
                    appHelper.animateBackgroundColor(context, selected_row, whiteColor, colorViolet, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else{
                    appHelper.animateBackgroundColor(context, selected_row, colorViolet, whiteColor, 300, 0);
                }

                break;
            case R.id.brown:

                if(verseStore.setMark(currentId, colorBrown)){
                    appHelper.animateBackgroundColor(context, selected_row, whiteColor, colorBrown, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else{
                    appHelper.animateBackgroundColor(context, selected_row, colorBrown, whiteColor, 300, 0);
                }

                break;
            case R.id.yellow:

                if(verseStore.setMark(currentId, colorYellow)){
                    appHelper.animateBackgroundColor(context, selected_row, whiteColor, colorYellow, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else{
                    appHelper.animateBackgroundColor(context, selected_row, colorYellow, whiteColor, 300, 0);
                }
                break;
            case R.id.pink:

                if(verseStore.setMark(currentId, colorPink)){
                    appHelper.animateBackgroundColor(context, selected_row, whiteColor, colorPink, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else{
                    appHelper.animateBackgroundColor(context, selected_row, colorPink, whiteColor, 300, 0);
                }

                break;
            case R.id.skyblue:

                if(verseStore.setMark(currentId, colorSkyBlue)){
                    appHelper.animateBackgroundColor(context, selected_row, whiteColor, colorSkyBlue, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else{
                    appHelper.animateBackgroundColor(context, selected_row, colorSkyBlue, whiteColor, 300, 0);
                }

                break;
            case R.id.marineblue:

                if(verseStore.setMark(currentId, colorBlueMarine)){
                    appHelper.animateBackgroundColor(context, selected_row, whiteColor, colorBlueMarine, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else{
                    appHelper.animateBackgroundColor(context, selected_row, colorBlueMarine, whiteColor, 300, 0);
                }
                break;
            case R.id.orange:

                if(verseStore.setMark(currentId, colorOrange)){
                    appHelper.animateBackgroundColor(context, selected_row, whiteColor, colorOrange, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else{
                    appHelper.animateBackgroundColor(context, selected_row, colorOrange, whiteColor, 300, 0);
                }
                break;
            case R.id.gray:

                if(verseStore.setMark(currentId, colorGray)){
                    appHelper.animateBackgroundColor(context, selected_row, whiteColor, colorGray, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else{
                    appHelper.animateBackgroundColor(context, selected_row, colorGray, whiteColor, 300, 0);
                }
                break;
        }

        // Selection state is set on the clicked color view.
        view.setSelected(true);

        // Re-query so getView rebinds the row with its stored mark color.
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);

        // The null check covers calls made before any sheet was shown.
        if(colorSheet != null){
            colorSheet.dismiss();
        }

    }


    // launch colorSheet picker
    public void showColorSheet(String verse_id, int position){

        // Saves the verse id and list position for hnasumpunganKaluluwa; apply updates the
        // in-memory values at once, so they can be read when a color is picked.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", verse_id);
        editor.putInt("ver_position_color", position);
        editor.apply();

        // A new sheet is built on each call and replaces the reference, so the handler dismisses
        // the most recent one.
        View view = getLayoutInflater().inflate(R.layout.akoy_lansangan, null);
        colorSheet = new BottomSheetDialog(this);
        colorSheet.setContentView(view);
        colorSheet.show();
    }

}
