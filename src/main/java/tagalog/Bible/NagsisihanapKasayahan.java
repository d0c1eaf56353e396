/*
 * Shows the stored notes as a scrolling list of verses and lets the user act on each one. onCreate
 * builds the list, its header and a loading overlay, then starts a cursor loader. onLoadFinished
 * hands the loader's result to a cursor adapter, whose getView turns raw row values (book id,
 * chapter, mark, bis flag) into display text, background colour and typeface. A long press opens a
 * context menu whose handler shares, copies, marks, favourites or opens a note for the verse.
 * Picking a colour goes through showColorSheet, which saves the verse id and list position in
 * preferences for hnasumpunganKaluluwa to read back; marking and favouriting restart the same
 * loader so rows redraw from stored data.
 */
package tagalog.Bible;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The activity is also its own loader callback, so each restartLoader call with id 112 passes this
 * instance and ends in onCreateLoader and onLoadFinished below.
 */
public class NagsisihanapKasayahan extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    private BookCursorAdapter adapter;
    /**
     * Built during field initialisation, which runs before onCreate; here it is used only to open
     * a note by verse id.
     */
    private NoteHelper noteEditor = new NoteHelper(this);
    private BibleDatabase verseStore;
    private SharedPreferences preferences;
    /**
     * Set to this activity in onCreate and passed to every helper call that needs a Context.
     */
    public Context hostContext;
    /**
     * Same instance as hostContext, typed as AppCompatActivity for the LoaderManager.getInstance
     * calls.
     */
    private AppCompatActivity mLoaderActivity;
    private ListView versesList;
    private BottomSheetDialog colorSheet;
    private RelativeLayout loadingLayout;
    /**
     * These row view fields are reassigned in every getView call, so after binding they point at
     * the views of the last row built, not at a chosen row; the click handlers look views up again
     * from the clicked row.
     */
    private TextView chapterView, idView, numberView;
    private TextView bookView, bookIdView, markView, titleView;
    private TextView verseTextView, bisView;
    private String language;
    /**
     * fontSize comes from preferences, with 0 meaning the layout's sizes are kept; whiteColor is
     * the unmarked background and markColor replaces a stored mark of 1.
     */
    int fontSize, whiteColor, markColor;
    /**
     * Cursor columns bound by the adapter, paired by index with viewIds: "texto" fills ver_texto,
     * "libro" fills ver_book, "mark" fills ver_mark and so on, so both arrays must keep the same
     * length and order.
     */
    String[] projection = {
            "_id",
            "texto",
            "numero",
            "capitulo",
            "libro",
            "mark",
            "bis",
            "notas",
            "date"
    };
    int[] viewIds = {
            R.id.ver_id,
            R.id.ver_texto,
            R.id.ver_num,
            R.id.ver_chap,
            R.id.ver_book,
            R.id.ver_mark,
            R.id.ver_bis,
            R.id.ver_nota,
            R.id.note_date
    };
    /**
     * Recomputed in every getView as the current text size in sp, the pixel size divided by
     * scaledDensity.
     */
    float verseTextScale, bookTextScale;

    /**
     * Applies a colour from the colour sheet to the verse saved by showColorSheet. It reads the
     * verse id and list position back from preferences, with defaults "1" and 0 when absent, finds
     * the row view at that position and asks the store to set the mark. When setMark returns true
     * the row fades from white to the colour and a confirmation is shown; otherwise it fades from
     * the colour back to white. The loader is then restarted so rows redraw from the stored mark,
     * and the sheet is dismissed.
     */
    public void hnasumpunganKaluluwa(View view) {
        String verseID = preferences.getString("ver_id_color", "1");
        int verseIndex = preferences.getInt("ver_position_color", 0);
        // The saved position counts the list header, as the context menu's position does; with the
        // header at position 0, the first note row is position 1.
        View verseHolder = appHelper.getViewByPosition(verseIndex, versesList);

        // Each palette colour is resolved so the pressed button's id maps to the int stored as the
        // verse's mark; getView later uses that stored int directly as the row background.
        int grayC = getResources().getColor(R.color.uinilagayPanginoon);
        int blueC = getResources().getColor(R.color.jnahuhulogLalaking);
        int greenC = getResources().getColor(R.color.rparangHanggang);
        int skyblueC = getResources().getColor(R.color.hlalakingMainom);
        int marineBlueC = getResources().getColor(R.color.xpagsalangNagsalita);
        int pinkC = getResources().getColor(R.color.anagsiparoonItinakuwil);
        int yellowC = getResources().getColor(R.color.mkorderoJerusalem);
        int orangeC = getResources().getColor(R.color.snagpakawalaIkalawang);
        int violetC = getResources().getColor(R.color.skaululanPaayon);
        int brownC = getResources().getColor(R.color.dkaninSinomang);

        //store the picked colour and fade the verse background
        switch (view.getId()) {
            case R.id.yellow:
                if (verseStore.setMark(verseID, yellowC)){
                    appHelper.animateBackgroundColor(hostContext, verseHolder, whiteColor, yellowC,300, 0);
                    appHelper.showSnackbar(hostContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }
                else{
                    appHelper.animateBackgroundColor(hostContext, verseHolder, yellowC, whiteColor,300, 0);
                }
                break;
            case R.id.blue:
                if (verseStore.setMark(verseID, blueC)){
                    appHelper.animateBackgroundColor(hostContext, verseHolder, whiteColor, blueC,300, 0);
                    appHelper.showSnackbar(hostContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }
                else appHelper.animateBackgroundColor(hostContext, verseHolder, blueC, whiteColor,300, 0);
                break;
            case R.id.green:
                if (verseStore.setMark(verseID, greenC)){
                    appHelper.animateBackgroundColor(hostContext, verseHolder, whiteColor, greenC,300, 0);
                    appHelper.showSnackbar(hostContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }
                else appHelper.animateBackgroundColor(hostContext, verseHolder, greenC, whiteColor,300, 0);
                break;
            case R.id.pink:
                if (verseStore.setMark(verseID, pinkC)){
                    appHelper.animateBackgroundColor(hostContext, verseHolder, whiteColor, pinkC,300, 0);
                    appHelper.showSnackbar(hostContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }
                else appHelper.animateBackgroundColor(hostContext, verseHolder, pinkC, whiteColor,300, 0);
                break;
            case R.id.skyblue:
                if (verseStore.setMark(verseID, skyblueC)){
                    appHelper.animateBackgroundColor(hostContext, verseHolder, whiteColor, skyblueC,300, 0);
                    appHelper.showSnackbar(hostContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }
                else appHelper.animateBackgroundColor(hostContext, verseHolder, skyblueC, whiteColor,300, 0);
                break;
            case R.id.marineblue:
                if (verseStore.setMark(verseID, marineBlueC)){
                    appHelper.animateBackgroundColor(hostContext, verseHolder, whiteColor, marineBlueC,300, 0);
                    appHelper.showSnackbar(hostContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }
                else appHelper.animateBackgroundColor(hostContext, verseHolder, marineBlueC, whiteColor,300, 0);
                break;
            case R.id.gray:
                if (verseStore.setMark(verseID, grayC)){
                    appHelper.animateBackgroundColor(hostContext, verseHolder, whiteColor, grayC,300, 0);
                    appHelper.showSnackbar(hostContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }
                else appHelper.animateBackgroundColor(hostContext, verseHolder, grayC, whiteColor,300, 0);
                break;
            case R.id.brown:
                if (verseStore.setMark(verseID, brownC)){
                    appHelper.animateBackgroundColor(hostContext, verseHolder, whiteColor, brownC,300, 0);
                    appHelper.showSnackbar(hostContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }
                else appHelper.animateBackgroundColor(hostContext, verseHolder, brownC, whiteColor,300, 0);
                break;
            case R.id.violet:
                if (verseStore.setMark(verseID, violetC)){
                    appHelper.animateBackgroundColor(hostContext, verseHolder, whiteColor, violetC,300, 0);
                    appHelper.showSnackbar(hostContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }
                else appHelper.animateBackgroundColor(hostContext, verseHolder, violetC, whiteColor,300, 0);
                break;
            case R.id.orange:
                if (verseStore.setMark(verseID, orangeC)){
                    appHelper.animateBackgroundColor(hostContext, verseHolder, whiteColor, orangeC,300, 0);
                    appHelper.showSnackbar(hostContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }
                else appHelper.animateBackgroundColor(hostContext, verseHolder, orangeC, whiteColor,300, 0);
                break;
            default:
                break;
        }
        view.setSelected(true);
        //reload the notes
        LoaderManager.getInstance(mLoaderActivity).restartLoader(112, null, this);
        // colorSheet stays null until showColorSheet has run once.
        if (colorSheet != null) colorSheet.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The exit animation is set before the default back handling finishes the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Works on the row the menu was opened for, reading its id, book, chapter, number, text
        // and mark straight from the row's TextViews, which getView has already turned into
        // display form.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        //position of the verse in the list
        int index = info.position;
        RelativeLayout verseHolder = (RelativeLayout) info.targetView;
        TextView idVer = verseHolder.findViewById(R.id.ver_id);
        TextView verseNumber = verseHolder.findViewById(R.id.ver_num);
        TextView verseText = verseHolder.findViewById(R.id.ver_texto);
        TextView verseChapter = verseHolder.findViewById(R.id.ver_chap);
        TextView verseBook = verseHolder.findViewById(R.id.ver_book);
        TextView verseMark = verseHolder.findViewById(R.id.ver_mark);

        String verseIDStr = String.valueOf(idVer.getText());
        String verseNumStr = String.valueOf(verseNumber.getText());
        String verseChapStr = String.valueOf(verseChapter.getText());
        String verseStr = String.valueOf(verseText.getText());
        String verseBookStr = String.valueOf(verseBook.getText());
        String verseMarkStr = String.valueOf(verseMark.getText());

        // Example: book text "Genesis", chapter "1:" and number "1" give a first line of the cross
        // and "Genesis 1:1", followed by the quoted verse, the app name and a store address built
        // from the package name, separated by blank lines.
        String shareBodyText = "\u271d "+verseBookStr+ " "  +verseChapStr+verseNumStr+"\n\n\""+verseStr+"\"\n\n"+getResources().getString(R.string.app_name)+"\n\n"+"https://play.google.com/store/apps/details?id="+getPackageName();

        switch (item.getItemId()) {
            // Sends the text straight to the one app whose package is set, with no chooser;
            // onCreateContextMenu shows this item only when appHelper reports that app as
            // installed.
            case R.id.whats:
                Intent teks = new Intent();
                teks.setAction(Intent.ACTION_SEND);
                teks.setPackage("com.whatsapp");
                teks.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                teks.setType("text/plain");
                startActivity(teks);
                return true;
            // Lets the user pick any app that takes plain text, with a subject line and a chooser
            // title.
            case R.id.share:
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share)));
                return true;
            case R.id.copy:
                // Uses the older android.text.ClipboardManager; when getSystemService returns null
                // nothing is copied and no message appears.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(shareBodyText);
                    appHelper.showSnackbar(hostContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            case R.id.mark:
                // The cast depends on getView having set the background with setBackgroundColor,
                // which stores a ColorDrawable; this colour is the start of the fade to white.
                int colour = ((ColorDrawable) verseHolder.getBackground()).getColor();
                // A mark text of "0" means unmarked, so the colour sheet opens; any other value is
                // cleared to 0 at once.
                if(verseMarkStr.equals("0")){
                    showColorSheet(verseIDStr, index);
                }
                else {
                    verseStore.setMark(verseIDStr, 0);
                    appHelper.animateBackgroundColor(hostContext, verseHolder, colour, whiteColor, 300, 0);
                    appHelper.showSnackbar(hostContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                //reload the notes
                LoaderManager.getInstance(mLoaderActivity).restartLoader(112, null, this);
                return true;
            case R.id.note:
                // Integer.parseInt throws NumberFormatException if the id text is not an integer.
                noteEditor.openNote(Integer.parseInt(verseIDStr));
                return true;
            case R.id.fav: //ver_id getText();
                // A true result from toggleFavorite is reported as added and false as removed.
                if(verseStore.toggleFavorite(verseIDStr)){
                    appHelper.showSnackbar(hostContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                }
                else
                    appHelper.showSnackbar(hostContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                //reload the notes
                LoaderManager.getInstance(mLoaderActivity).restartLoader(112, null, this);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set-up order: layout, window, action bar with a custom title, preferences and font size,
        // loader start, colours, database open, loading overlay, list header, adapter, then
        // context menu and item click.
        setContentView(R.layout.salarin_paningin);
        hostContext = this;
        mLoaderActivity = this;

        //set up the window
        appHelper.setupWindow(this, getWindow());

        //setting up the action bar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            //set custom layout
            LayoutInflater inflater = LayoutInflater.from(this);
            // The custom title view; titleView is assigned only here, so the setText below needs
            // the action bar to exist.
            View view = inflater.inflate(R.layout.nakahawak_tabernakulo, null);
            titleView = view.findViewById(R.id.toolbar_title);
            ab.setCustomView(view);
            ab.setDisplayShowCustomEnabled(true);
        }

        // log the screen view
        if (analytics != null) {
            analytics.logScreen(this, "Notes");
        }
        //change title
        titleView.setText(getResources().getString(R.string.notes));

        //set fonts & font size
        preferences = appHelper.getPreferences(hostContext);
        language = appHelper.getBibleLanguage(hostContext);
        fontSize = preferences.getInt("fontSize", 0);

        //start loading the notes
        LoaderManager.getInstance(this).initLoader(112, null, this);
        //verse marking effect colors
        whiteColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);
        //database construct & listview init
        verseStore = new BibleDatabase(this);
        // Opened here and called synchronously from getView, the menus and the click handlers for
        // book names, chapter counts, marks and favourites.
        verseStore.open();

        //dealwith the listview
        versesList = findViewById(R.id.versiculosList);
        //loading layout
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progress.setIndeterminate(true);
        // The same progress bar is also set as the list's empty view.
        versesList.setEmptyView(progress);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progress, params);
        ((ViewGroup) findViewById(android.R.id.content)).addView(loadingLayout);
        //end loading layout

        //header item shows the title
        TextView resultsTitle = new TextView(this);
        resultsTitle.setText(getResources().getString(R.string.notes));
        resultsTitle.setTextSize(34);
        resultsTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
        resultsTitle.setPadding(appHelper.dpToPx(hostContext, 15), appHelper.dpToPx(hostContext, 15), 0, appHelper.dpToPx(hostContext, 15));
        resultsTitle.setGravity(Gravity.START);
        // A new TextView has no layout params yet, so the else branch normally runs; ListView rows
        // take AbsListView.LayoutParams.
        AbsListView.LayoutParams params1 = (AbsListView.LayoutParams) resultsTitle.getLayoutParams();
        if (params1 != null) {
            params1.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params1 = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        resultsTitle.setLayoutParams(params1);
        // Added as a non-selectable header with no data, which shifts every list position by one.
        versesList.addHeaderView(resultsTitle, null, false);


        // getView first lets the base adapter bind the projection columns to viewIds, then
        // rewrites those raw values into display form on the same row.
        adapter = new BookCursorAdapter(this, R.layout.panginoon_kapangyarihan, null, projection, viewIds, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View row = super.getView(position, convertView, parent);

                idView = row.findViewById(R.id.ver_id);
                verseTextView = row.findViewById(R.id.ver_texto);
                numberView = row.findViewById(R.id.ver_num);
                markView = row.findViewById(R.id.ver_mark);
                chapterView = row.findViewById(R.id.ver_chap);
                bookView = row.findViewById(R.id.ver_book);
                bookIdView = row.findViewById(R.id.book_id);
                ImageView verseMenu = row.findViewById(R.id.ver_menu);
                bisView = row.findViewById(R.id.ver_bis);

                String book = bookView.getText().toString();
                // At this point ver_book holds the raw book number from the "libro" column; it is
                // copied into book_id before the name replaces it, so clicks can still read the
                // number.
                int bk = Integer.parseInt(book);
                book = verseStore.getBookName(bk);
                String capNo = chapterView.getText().toString() ;
                String bkn = appHelper.formatText(book, language);
                String verseText = appHelper.formatText(verseTextView.getText().toString(), language);
                String bisNo = String.valueOf(bisView.getText());
                String bMrk = String.valueOf(markView.getText());
                bookIdView.setText(bookView.getText().toString());
                verseTextView.setText(Html.fromHtml(verseText));
                bookView.setText(bkn);
                // The chapter is shown with a trailing ":", so share text joins chapter and number
                // as "3:" + "16" = "3:16". The click handler strips the colon with extractNumber.
                chapterView.setText(capNo+":");
                // Example: mark "0" gives a white background, mark "1" gives markColor, and any
                // other value is used as the colour int itself, such as a palette colour saved by
                // hnasumpunganKaluluwa.
                int mrk = Integer.parseInt(bMrk);
                if (mrk == 1) mrk = markColor;
                row.setBackgroundColor(bMrk.equals("0")? whiteColor:mrk);
                //slant verses whose bis flag is set
                if(bisNo.equals("1"))
                    verseTextView.setTypeface(null, Typeface.ITALIC);
                else
                    verseTextView.setTypeface(null,Typeface.NORMAL);

                //current text sizes in sp
                verseTextScale = (verseTextView.getTextSize() / getResources().getDisplayMetrics().scaledDensity);
                bookTextScale = (bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity);

                // With fontSize 16 the verse text is set to 16 sp and book, chapter and number to
                // 18 sp; with 0 the layout's own sizes stay.
                if (fontSize > 0) {
                    bookView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    numberView.setTextSize(fontSize + 2);
                    verseTextView.setTextSize(fontSize);
                }
                //click Verse Item
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked row's own views are read here because the adapter's view
                        // fields may point at another row.
                        TextView number = v.findViewById(R.id.ver_num);
                        TextView book = v.findViewById(R.id.ver_book);
                        TextView chapter = v.findViewById(R.id.ver_chap);
                        TextView bookId = v.findViewById(R.id.book_id);
                        String b = book.getText().toString();
                        // Strips the trailing colon that getView added, for example "3:" becomes
                        // "3", before parsing.
                        String c = appHelper.extractNumber(chapter.getText().toString());
                        int bookIdInt = Integer.parseInt(bookId.getText().toString());
                        int chapInt = Integer.parseInt(c);
                        int nNo = Integer.parseInt(number.getText().toString());
                        //Get Chapter Count
                        int chapCount = verseStore.getChapterCount(bookIdInt);
                        appHelper.openChapter(hostContext, b, chapInt, bookIdInt, nNo, chapCount, 0);
                    }
                });
                verseMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });
                return row;
            }
        };
        versesList.setAdapter(adapter);

        //enable the context menu
        registerForContextMenu(versesList);

        // An item click marks the row selected and reloads the list.
        versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //click Verse Item
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                v.setSelected(true);
                //reload the notes
                LoaderManager.getInstance(mLoaderActivity).restartLoader(112, null, NagsisihanapKasayahan.this);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tungtungan_magtitira, menu);
        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem colorItem = menu.findItem(R.id.mark);
        MenuItem playItem = menu.findItem(R.id.listen);
        MenuItem whatsShareItem = menu.findItem(R.id.whats);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout verseHolder = (RelativeLayout) info.targetView;
        TextView idVer = verseHolder.findViewById(R.id.ver_id);
        String verseIDStr = String.valueOf(idVer.getText());

        //Decide to enable PlayItem
        playItem.setVisible(false);
        // Sharing as an image and to Facebook are the reader's alone.
        menu.findItem(R.id.face).setVisible(false);
        menu.findItem(R.id.share_as_img).setVisible(false);

        //decide to enable WhatsApp
        if(appHelper.isWhatsAppInstalled(hostContext)){
            whatsShareItem.setVisible(true);
        }
        else whatsShareItem.setVisible(false);

        //decide the favourite title
        if(verseStore.isFavorite(verseIDStr)){
            favItem.setTitle(getResources().getText(R.string.fav_del));
        }

        //decide to change color
        int colour = ((ColorDrawable) verseHolder.getBackground()).getColor();
        colorItem.setTitle(colour==whiteColor?getResources().getText(R.string.mark): getResources().getText(R.string.mark_del));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The event still goes on to the base handler after finish is called.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        //clear the extra data
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stores the verse id and list position in preferences before opening the sheet, because
     * hnasumpunganKaluluwa reads them from there instead of taking parameters; each call builds a
     * new dialog and replaces colorSheet.
     */
    public void showColorSheet(String verseID, int position) {
        //store the current verseID and its position
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ver_id_color", verseID);
        editor.putInt("ver_position_color", position);
        editor.apply();
        View sheetView = getLayoutInflater().inflate(R.layout.akoy_lansangan, null);
        colorSheet = new BottomSheetDialog(this);
        colorSheet.setContentView(sheetView);
        colorSheet.show();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries GinawaAkin.NOTES_URI with no projection, selection or sort, so columns and order
        // come from the provider, and every name in projection must be among its columns.
        return new CursorLoader(this, GinawaAkin.NOTES_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        //Hide loader
        loadingLayout.setVisibility(View.INVISIBLE);

        //show the new data
        adapter.swapCursor(data);

        // An empty result brings up a long message saying there are no notes.
        if (data.getCount() == 0) {
            appHelper.showSnackbar(hostContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.notes_empty)), "LONG");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor before the loader closes it.
        adapter.swapCursor(null);
    }
}
