package tagalog.Bible;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.android.billingclient.api.BillingClientStub;

/**
 * The remove-ads screen: shows the product and buys it through the billing stand-in. A paid
 * purchase stores "isPurchased", which the reader and the start screen read to drop the ads.
 */
public class RemoveAdsActivity extends BaseActivity {
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        statusView = findViewById(R.id.remove_ads_status);
        final String productId = getString(R.string.product_id);

        // Restore: a product bought before is stored again.
        if (BillingClientStub.isPurchased(productId)) {
            storePurchased();
        }

        findViewById(R.id.remove_ads_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingClientStub.launchPurchase(RemoveAdsActivity.this, productId, new BillingClientStub.Listener() {
                    @Override
                    public void onPurchaseResult(String id, boolean purchased) {
                        if (purchased) {
                            storePurchased();
                        } else {
                            statusView.setText(R.string.remove_ads_not_purchased);
                        }
                    }
                });
            }
        });
    }

    private void storePurchased() {
        SharedPreferences prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        prefs.edit().putBoolean("isPurchased", true).apply();
        statusView.setText(R.string.remove_ads_done);
    }
}
