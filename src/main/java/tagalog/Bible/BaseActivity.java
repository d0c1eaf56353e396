package tagalog.Bible;

import androidx.appcompat.app.AppCompatActivity;

/** The screens' base: the action bar's up button closes the screen. */
public class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
