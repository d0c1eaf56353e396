/*
 * Shows a verse and its reference on a card whose background is one of four drawables, and shares
 * a picture of that card. The text, reference and background come either from intent extras or,
 * when there are none, from a randomly picked database row and the stored background choice. The
 * share button draws the laid-out card into a bitmap, writes it as a PNG to the cache, and sends
 * it through a FileProvider URI in a chooser.
 */
package tagalog.Bible;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * One verse on a card over a plain background, shared as a PNG image. Opened with the verse's
 * extras (reader, daily verse) or with none for a random verse.
 */
public class VerseActivity extends BaseActivity {
    private static final int[] BACKGROUNDS = {
            R.drawable.img_bg0, R.drawable.img_bg1, R.drawable.img_bg2, R.drawable.img_bg3
    };

    private View card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verse);
        AppHelper.INSTANCE.setupWindow(this, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final String text;
        final String bookName;
        final int verse;
        final int chapter;
        // Must be 0..3, an index into BACKGROUNDS. A missing "imgBg" extra reads as 0.
        final int background;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            text = extras.getString("v_text");
            bookName = extras.getString("b_name");
            // Any extras bundle takes this branch, so missing keys give null text and 0 numbers,
            // not a random verse.
            verse = extras.getInt("v_number");
            chapter = extras.getInt("c_number");
            background = extras.getInt("imgBg");
        } else {
            // "Random": any verse of the database.
            BibleDatabase bible = new BibleDatabase(this);
            bible.open();
            // nextInt(n) returns 0..n-1, so with 1000 verses the position passed to getVerseAt is
            // 0..999.
            Cursor row = bible.getVerseAt(new Random().nextInt(bible.getVerseCount()));
            row.moveToFirst();
            text = row.getString(row.getColumnIndexOrThrow("texto"));
            // Only the name read from the row goes through formatText for the Bible language; a
            // name from the extras is shown as given.
            bookName = AppHelper.INSTANCE.formatText(row.getString(row.getColumnIndexOrThrow("nombre")),
                    AppHelper.INSTANCE.getBibleLanguage(this));
            verse = row.getInt(row.getColumnIndexOrThrow("numero"));
            chapter = row.getInt(row.getColumnIndexOrThrow("capitulo"));
            row.close();
            background = AppHelper.INSTANCE.getImageBackground(this);
        }

        card = findViewById(R.id.verse_card);
        card.setBackgroundResource(BACKGROUNDS[background]);
        ((TextView) findViewById(R.id.verse_text)).setText(text);
        ((TextView) findViewById(R.id.verse_reference)).setText(bookName + " " + chapter + ":" + verse);

        findViewById(R.id.verse_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCard();
            }
        });
    }

    /** Draws the card into a PNG in the cache and offers it to other apps. */
    private void shareCard() {
        // The card's current size is used, so its width and height must be above zero. This holds
        // once the card is laid out, and the button on screen can only be clicked after that.
        Bitmap bitmap = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(bitmap));
        File dir = new File(getCacheDir(), "images");
        dir.mkdirs();
        // The fixed name means each share overwrites the previous image.
        File file = new File(dir, "verse.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            AppHelper.INSTANCE.showSnackbar(this, findViewById(android.R.id.content),
                    getString(R.string.verse_share_failed), "SHORT");
            return;
        }
        // The authority must match the FileProvider declared for this package, and its paths must
        // cover the cache's images directory.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant, the receiving app could not open the content URI.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.share)));
    }
}
