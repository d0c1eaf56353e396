package tagalog.Bible;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/** Launcher: records a launcher shortcut's target and the book total, then opens HomeActivity. */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences.Editor editor = AppHelper.INSTANCE.getPreferences(this).edit();

        // Set by the launcher shortcuts; HomeActivity opens the matching screen on resume.
        String extraData = getIntent().getStringExtra("ExtraData");
        if (extraData != null) editor.putString("ExtraData", extraData);

        // The reader stops forward navigation at bookTotal.
        BibleDatabase bible = new BibleDatabase(this);
        bible.open();
        editor.putInt("bookTotal", bible.getBookCount());
        editor.apply();

        Intent home = new Intent(this, HomeActivity.class);
        home.putExtra("Ref", "Splash");
        startActivity(home);
        finish();
    }
}
