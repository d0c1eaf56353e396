/*
 * Lists the verses returned by GinawaAkin.MARKED_URI and lets the user act on each one. Rows come
 * from a CursorLoader and are bound by BookCursorAdapter, whose getView turns the book number into
 * a name, prefixes a colored block for a mark and applies the saved font size. Tapping a row opens
 * that chapter at the verse, and the row's menu icon opens a context menu to share, copy,
 * favorite, mark or unmark, or open a note. Marking takes two calls: showColorPicker saves the
 * verse id and list position in SharedPreferences and shows a bottom sheet, and
 * hnasumpunganKaluluwa reads them back when a color is picked. After each change, loader 112 is
 * restarted, so onLoadFinished swaps in a fresh cursor and the list redraws from the database.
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

import com.google.android.material.bottomsheet.BottomSheetDialog;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

/**
 * The activity is its own loader callback, so onCreateLoader, onLoadFinished and onLoaderReset all
 * run on it for loader id 112, the only id this class uses.
 */
public class HighlightedActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set to this in onCreate so the anonymous listeners and the adapter can reach the activity
     * where this would mean the inner object.
     */
    public Context context;
    private SharedPreferences prefs;
    /**
     * Built during field setup with this activity, and later asked to open a note for a verse id
     * chosen from the context menu.
     */
    private NoteHelper notes = new NoteHelper(this);
    /**
     * Opened in onCreate and then used by the adapter, both menu callbacks and the color handler
     * for lookups and writes.
     */
    private BibleDatabase highlights;
    private final Analytics tracker = Analytics.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private BookCursorAdapter adapter;
    /**
     * The same object as this, used by the restartLoader calls made from inside listeners.
     */
    private AppCompatActivity loaderOwner;

    private String language;
    private int fontSize, markColor, grayColor;
    private float verseTextSize, bookTextSize;

    /**
     * Reassigned on every getView call, so they point at the most recently bound row rather than
     * the row the user taps; the handlers look views up again from their own row.
     */
    private TextView toolbarTitle, idView, verseText, verseNumView, markView, chapterView, bookView, bookIdView;
    private RelativeLayout loadingLayout;

    private BottomSheetDialog bottomSheet;

    /**
     * Paired by index with viewIds: _id to ver_id, texto to ver_texto, numero to ver_num, capitulo
     * to ver_chap, libro to ver_book and mark to ver_mark. Both arrays must keep the same length
     * and order.
     */
    String[] columns = {"_id", "texto", "numero", "capitulo", "libro", "mark"};

    int[] viewIds = {R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark};
    private ListView verseList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highlighted);
        context = this;
        loaderOwner = this;

        appHelper.setupWindow(this, getWindow());

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            View view = LayoutInflater.from(this).inflate(R.layout.nakahawak_tabernakulo, null);
            toolbarTitle = view.findViewById(R.id.toolbar_title);
            ab.setCustomView(view);
            ab.setDisplayShowCustomEnabled(true);
        }
        if (tracker != null) tracker.logScreen(this, "Highlighted");

        toolbarTitle.setText(getResources().getString(R.string.highlighted));

        prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // The language is passed to formatText for each book name and verse text in getView.
        language = appHelper.getBibleLanguage(context);
        // Reads 0 when the preference was never set, which leaves the layout's own text sizes in
        // place because of the check in getView.
        fontSize = prefs.getInt("fontSize", 0);
        // Results arrive later through the callbacks, after this method has built the adapter and
        // loadingLayout, which onLoadFinished uses.
        LoaderManager.getInstance(this).initLoader(112, null, this);

        grayColor = getResources().getColor(R.color.colorDarkGray);
        markColor = getResources().getColor(R.color.colorMark);

        // The database is opened before the adapter exists, because getView calls getBookName on
        // it for every row.
        highlights = new BibleDatabase(this);
        highlights.open();

        verseList = findViewById(R.id.versiculosList);

        // Loading View
        loadingLayout = new RelativeLayout(this);
        // Full-screen overlay shown until the first cursor arrives in onLoadFinished, which hides it.
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        // This one ProgressBar serves both as the list's empty view and as the child of the
        // overlay.
        ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        bar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bar.setIndeterminate(true);
        // While the adapter has no rows, the list shows this bar in place of items.
        verseList.setEmptyView(bar);

        // The bar is 100 by 100 pixels, centered in the full-screen overlay.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(100, 100);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(bar, lp);
        ((ViewGroup) findViewById(android.R.id.content)).addView(loadingLayout);

        // Header
        TextView header = new TextView(this);
        header.setText(getResources().getString(R.string.highlighted));
        header.setTextSize(34);
        header.setTextColor(getResources().getColor(R.color.colorPrimary));
        header.setPadding(appHelper.dpToPx(context, 15),
                appHelper.dpToPx(context, 15), 0,appHelper.dpToPx(context, 15));
        header.setGravity(Gravity.START);

        // A TextView built in code and not yet attached has no layout params, so this is normally
        // null and the else branch creates AbsListView params, the type a ListView header needs.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) header.getLayoutParams();
        if (params != null) {
            params.width = AbsListView.LayoutParams.MATCH_PARENT;
            params.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        header.setLayoutParams(params);
        // Passing false makes the header unselectable, and the header shifts every verse down by
        // one list position.
        verseList.addHeaderView(header, null, false);

        // The adapter starts with no cursor; onLoadFinished supplies the real one through
        // swapCursor.
        adapter = new BookCursorAdapter(this, R.layout.higaan_maninila,null,columns,viewIds,0) {

            @Override
            public View getView(int pos, View inView, ViewGroup parent) {
                // super.getView fills the six mapped views for this row before their raw values
                // are read and rewritten below.
                View v = super.getView(pos, inView, parent);

                idView = v.findViewById(R.id.ver_id);
                verseText = v.findViewById(R.id.ver_texto);
                verseNumView = v.findViewById(R.id.ver_num);
                markView = v.findViewById(R.id.ver_mark);
                chapterView = v.findViewById(R.id.ver_chap);
                bookView = v.findViewById(R.id.ver_book);
                bookIdView = v.findViewById(R.id.book_id);

                ImageView imgView = v.findViewById(R.id.ver_menu);

                // Right after binding, ver_book holds the libro value, a number, so it parses
                // here; after the rewrite below it holds the book name instead.
                int book = Integer.parseInt(bookView.getText().toString());
                String bookName = highlights.getBookName(book);

                String cap = chapterView.getText().toString();
                String valBook = appHelper.formatText(bookName, language);
                String valText = appHelper.formatText(verseText.getText().toString(), language);
                String valMark = String.valueOf(markView.getText());

                // The book number is copied into book_id before ver_book is overwritten, so the
                // click handler can still parse the id from the row.
                bookIdView.setText(bookView.getText().toString());
                verseText.setText(Html.fromHtml(valText));

                // A stored mark of 1 stands for the default mark color
                int mark = Integer.parseInt(valMark);
                if (mark == 1) {
                    mark = markColor;
                }

                bookView.setTypeface(Typeface.DEFAULT);

                // A mark of "0" shows the name alone. Any other value puts a block glyph colored
                // with mark in front of the name, using the stored color value directly except for
                // 1.
                if (!valMark.equals("0")) {
                    bookView.setText(appHelper.colorize("\u2588 " + valBook, "\u2588", mark));
                } else {
                    bookView.setText(valBook);
                }

                // The colon lets the shared text read as chapter:verse. The click handler strips
                // it with extractNumber before parsing.
                chapterView.setText(cap + ":");

                // Text size in pixels divided by scaledDensity gives sp; for example, 42 px at a
                // scaledDensity of 3.0 is 14 sp.
                verseTextSize = verseText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                bookTextSize = bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

                // With fontSize 16, the book, chapter and verse number get 18 sp and the verse
                // text gets 16 sp.
                if (fontSize > 0) {
                    bookView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    verseNumView.setTextSize(fontSize + 2);
                    verseText.setTextSize(fontSize);
                }

                // Each bound row gets a fresh listener, which reads values from the tapped row's
                // own views rather than from the shared fields.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        TextView num = view.findViewById(R.id.ver_num);
                        TextView book = view.findViewById(R.id.ver_book);
                        TextView chap = view.findViewById(R.id.ver_chap);
                        TextView bookid = view.findViewById(R.id.book_id);

                        String bookName = book.getText().toString();
                        int chapter = Integer.parseInt(appHelper.extractNumber(chap.getText().toString()));
                        // The id is parsed from book_id, since ver_book now shows a name and not a
                        // number.
                        int bookID = Integer.parseInt(bookid.getText().toString());
                        int verse = Integer.parseInt(num.getText().toString());

                        // The chapter count for the book is looked up and passed on with the
                        // chapter and verse.
                        int chapterCount = highlights.getChapterCount(bookID);
                        // The block glyph and its space are removed so only the book name is passed on.
                        appHelper.openChapter(context, bookName.replace("\u2588 ", ""), chapter, bookID, verse,
                                chapterCount, 0);
                    }
                });

                // The request passes up to verseList, which is registered for context menus, so
                // the menu callbacks receive info for this row.
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        openContextMenu(view);
                    }
                });

                return v;
            }
        };

        verseList.setAdapter(adapter);
        // Registering the list lets it build the menu through onCreateContextMenu, with an
        // AdapterContextMenuInfo for the row.
        registerForContextMenu(verseList);

        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

                // The row is marked selected, then loader 112 is restarted so the query runs again
                // and rows rebind from fresh data.
                view.setSelected(true);

                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HighlightedActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The slide animation is set before super runs, so it applies to the transition that back
        // navigation starts.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Includes the header row, so the first verse is position 1. The same value is stored by
        // showColorPicker and read back in hnasumpunganKaluluwa.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int pos = info.position;
        RelativeLayout childView = (RelativeLayout) info.targetView;
        TextView idView = childView.findViewById(R.id.ver_id);
        TextView numView = childView.findViewById(R.id.ver_num);
        TextView textoView = childView.findViewById(R.id.ver_texto);
        TextView chapView = childView.findViewById(R.id.ver_chap);
        TextView bookView = childView.findViewById(R.id.ver_book);
        TextView markView = childView.findViewById(R.id.ver_mark);

        // These values are read from the views as displayed, so book carries the glyph and name,
        // and chapter ends with a colon.
        String id = String.valueOf(idView.getText());
        String num = String.valueOf(numView.getText());
        String chapter = String.valueOf(chapView.getText());
        String texto = String.valueOf(textoView.getText());
        String book = String.valueOf(bookView.getText());
        String mark = String.valueOf(markView.getText());

        // The block glyph becomes a cross sign in the shared text.
        book = book.replace("\u2588", "\u271d");

        String shared = "https://play.google.com/store/apps/details?id=" + getPackageName();

        // One message serves share, copy and the single-package send. For example, chapter "3:"
        // and num "16" give the book, a space, then 3:16, followed by the quoted text, the app
        // name and the app's store page address built from the package name.
        String textoVers = book + " " + chapter + num + "\n\n" + "\"" + texto + "\"" +
                "\n\n" + getResources().getString(R.string.app_name) +
                "\n\n" + shared;

        switch(item.getItemId()) {
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                sendIntent.putExtra(Intent.EXTRA_TEXT, textoVers);
                sendIntent.setType("text/plain");
                // The chooser lets the user pick any app that accepts plain text.
                startActivity(Intent.createChooser(sendIntent,getResources().getString(R.string.share)));
                return true;

            case R.id.copy:
                // A null clipboard service skips both the copy and the confirmation message.
                ClipboardManager cpManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (cpManager != null) {
                    cpManager.setText(textoVers);
                    appHelper.showSnackbar(context,
                            findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }

                return  true;

            case R.id.whats:
                Intent whats = new Intent();
                whats.setAction(Intent.ACTION_SEND);
                // The intent is limited to that one package; onCreateContextMenu hides this item
                // when isWhatsAppInstalled reports it missing.
                whats.setPackage("com.whatsapp");
                whats.putExtra(Intent.EXTRA_TEXT, textoVers);
                whats.setType("text/plain");
                startActivity(whats);
                return  true;

            case R.id.fav:

                // A true result shows the fav_ok message, and a false result shows fav_ok_del.
                if (highlights.toggleFavorite(id)) {
                    appHelper.showSnackbar(context,
                            findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    appHelper.showSnackbar(context,
                            findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }

                // Reloading makes the rows reflect the new favorite state.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HighlightedActivity.this);

                return  true;

            case R.id.mark:

                // The row's current background is the start color for the fade to gray when
                // unmarking; this cast expects a ColorDrawable background.
                ColorDrawable drawable = (ColorDrawable) childView.getBackground();
                int color = drawable.getColor();

                // Unmarked rows open the color picker. Marked rows are cleared by writing 0, the
                // same value getView treats as no mark.
                if (mark.equals("0")) {
                    showColorPicker(id, pos);
                } else {
                    highlights.setMark(id, 0);
                    appHelper.animateBackgroundColor(context, childView, color, grayColor, 300, 0);
                    appHelper.showSnackbar(context,
                            findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }

                // This runs in both branches, so the list also reloads as soon as the picker
                // opens, before any color is chosen.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HighlightedActivity.this);
                return  true;

            case R.id.note:

                // The note is keyed by the row's numeric _id.
                notes.openNote(Integer.parseInt(id));
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // The menu is inflated fresh each time it opens, so any titles changed below start from
        // the menu resource.
        inflater.inflate(R.menu.tungtungan_magtitira, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem listen = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout childView = (RelativeLayout) info.targetView;
        TextView idView = childView.findViewById(R.id.ver_id);

        String id = String.valueOf(idView.getText());
        listen.setVisible(false);
        // Sharing as an image and to Facebook are the reader's alone.
        menu.findItem(R.id.face).setVisible(false);
        menu.findItem(R.id.share_as_img).setVisible(false);

        // The send item is shown only when the check finds the package installed.
        if(appHelper.isWhatsAppInstalled(context)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }

        // Only the favorite case changes the title; otherwise the title from the resource stays.
        if (highlights.isFavorite(id)){
            fav.setTitle(getResources().getText(R.string.fav_del));
        }

        TextView markView = childView.findViewById(R.id.ver_mark);
        // The title comes from the mark column, as the mark action does, not from the row's
        // background, which a recycled row may keep from another verse.
        if (String.valueOf(markView.getText()).equals("0")) {
            mark.setTitle(getResources().getText(R.string.mark));
        } else {
            mark.setTitle(getResources().getText(R.string.mark_del));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        // finish closes this screen, and super still receives the item.
        if (id == android.R.id.home) {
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
        // Each time the screen returns to the foreground, the ExtraData entry is reset to an empty
        // string.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Handles a tap on one of the color views, whose id picks the color. It relies on the verse id
     * and position saved by showColorPicker; if nothing was saved, the defaults "1" and 0 are
     * used.
     */
    public void hnasumpunganKaluluwa(View view) {

        String id = prefs.getString("ver_id_color", "1");
        int pos = prefs.getInt("ver_position_color", 0);

        // pos is a list position that counts the header, which matches the value saved from the
        // context menu.
        View v = appHelper.getViewByPosition(pos, verseList);

        int blue = getResources().getColor(R.color.jnahuhulogLalaking);
        int orange = getResources().getColor(R.color.snagpakawalaIkalawang);
        int yellow = getResources().getColor(R.color.mkorderoJerusalem);
        int green = getResources().getColor(R.color.rparangHanggang);
        int gray = getResources().getColor(R.color.uinilagayPanginoon);
        int pink = getResources().getColor(R.color.anagsiparoonItinakuwil);
        int violet = getResources().getColor(R.color.skaululanPaayon);
        int skyBlue = getResources().getColor(R.color.hlalakingMainom);
        int marineBlue = getResources().getColor(R.color.xpagsalangNagsalita);
        int brown = getResources().getColor(R.color.dkaninSinomang);

        // Every color case follows the same steps. A true result from setMark fades the row from
        // grayColor to that color and shows a confirmation; a false result fades from the color
        // back to grayColor. For example, picking green writes green's color value as the mark,
        // which getView then uses to tint the block glyph.
        switch (view.getId()) {

            case R.id.blue:

                if (highlights.setMark(id, blue)) {
                    appHelper.animateBackgroundColor(context, v, grayColor, blue, 300, 0);
                    appHelper.showSnackbar(context,
                            findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackgroundColor(context, v, blue, grayColor, 300, 0);
                }
                break;

            case R.id.green:

                if (highlights.setMark(id, green)) {
                    appHelper.animateBackgroundColor(context, v, grayColor, green, 300, 0);
                    appHelper.showSnackbar(context,
                            findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackgroundColor(context, v, green, grayColor, 300, 0);
                }
                break;

            case R.id.orange:

                if (highlights.setMark(id, orange)) {
                    appHelper.animateBackgroundColor(context, v, grayColor, orange, 300, 0);
                    appHelper.showSnackbar(context,
                            findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackgroundColor(context, v, orange, grayColor, 300, 0);
                }
                break;

            case R.id.yellow:

                if (highlights.setMark(id, yellow)) {
                    appHelper.animateBackgroundColor(context, v, grayColor, yellow, 300, 0);
                    appHelper.showSnackbar(context,
                            findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackgroundColor(context, v, yellow, grayColor, 300, 0);
                }
                break;

            case R.id.gray:

                if (highlights.setMark(id, gray)) {
                    appHelper.animateBackgroundColor(context, v, grayColor, gray, 300, 0);
                    appHelper.showSnackbar(context,
                            findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackgroundColor(context, v, gray, grayColor, 300, 0);
                }
                break;

            case R.id.pink:

                if (highlights.setMark(id, pink)) {
                    appHelper.animateBackgroundColor(context, v, grayColor, pink, 300, 0);
                    appHelper.showSnackbar(context,
                            findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackgroundColor(context, v, pink, grayColor, 300, 0);
                }
                break;

            case R.id.violet:

                if (highlights.setMark(id, violet)) {
                    appHelper.animateBackgroundColor(context, v, grayColor, violet, 300, 0);
                    appHelper.showSnackbar(context,
                            findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackgroundColor(context, v, violet, grayColor, 300, 0);
                }
                break;

            case R.id.skyblue:

                if (highlights.setMark(id,skyBlue)) {
                    appHelper.animateBackgroundColor(context, v, grayColor, skyBlue, 300, 0);
                    appHelper.showSnackbar(context,
                            findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackgroundColor(context, v, skyBlue, grayColor, 300, 0);
                }
                break;

            case R.id.marineblue:

                if (highlights.setMark(id, marineBlue)) {
                    appHelper.animateBackgroundColor(context, v, grayColor, marineBlue, 300, 0);
                    appHelper.showSnackbar(context,
                            findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackgroundColor(context, v, marineBlue, grayColor, 300, 0);
                }
                break;

            case R.id.brown:

                if (highlights.setMark(id, brown)) {
                    appHelper.animateBackgroundColor(context, v, grayColor, brown, 300, 0);
                    appHelper.showSnackbar(context,
                            findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackgroundColor(context, v, brown, grayColor, 300, 0);
                }
                break;
        }

        // These steps run even when the id matches no color case: the view is marked selected, the
        // list reloads and the sheet closes.
        view.setSelected(true);
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HighlightedActivity.this);

        // bottomSheet holds the latest sheet from showColorPicker and is null if the picker never
        // opened.
        if (bottomSheet != null) { bottomSheet.dismiss(); }
    }

    /**
     * Saves the verse id and position so hnasumpunganKaluluwa can find them. apply updates the in-memory
     * prefs at once, so the later read sees these values even before the disk write finishes.
     */
    public void showColorPicker(String id, int pos) {

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("ver_id_color", id);
        edit.putInt("ver_position_color", pos);
        edit.apply();

        View sheetView = getLayoutInflater().inflate(R.layout.akoy_lansangan, null);
        // Each call makes a new sheet and stores it, replacing any earlier one in the field.
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(sheetView);
        bottomSheet.show();
    }

    /**
     * Builds the source from GinawaAkin.MARKED_URI. loaderId is not checked, so every id gets
     * the same source.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {

        // A null projection, selection and sort order ask for all columns of every row in the
        // provider's default order; the adapter needs each name in columns to be among them.
        return new CursorLoader(this, GinawaAkin.MARKED_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loaderCursor, Cursor cursor) {

        // The overlay is only hidden, never removed, and this runs on every load, so later reloads
        // leave it hidden.
        loadingLayout.setVisibility(View.INVISIBLE);
        // swapCursor returns the old cursor without closing it, because the loader owns and closes
        // its own cursors.
        adapter.swapCursor(cursor);
        // An empty result after any reload, including one after unmarking, shows the long
        // empty-list message.
        if (cursor.getCount() == 0) {
            appHelper.showSnackbar(context,
                    findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.highlighted_empty)), "LONG");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loaderCursor) {

        // Clearing the cursor leaves the adapter with no reference to the cursor the loader is
        // about to close.
        adapter.swapCursor(null);
    }
}
