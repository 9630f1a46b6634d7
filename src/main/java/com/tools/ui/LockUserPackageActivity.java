/*
 * onCreate builds one button per entry of the package array, each launching the billing flow for
 * its product id. onPurchasesUpdated matches each bought product against the same array and adds
 * its lock count to the preference named by countKey. Subclasses change only countKey, packagesId
 * and titleId, so every array they supply must follow the same "locks|product id" format.
 */
package com.tools.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.tools.util.PreferenceStore;
import com.tools.wa.R;

import java.util.List;

/**
 * Sells packages of chat locks through the app store. Only a completed purchase adds the
 * package's locks to the free lock count.
 */
public class LockUserPackageActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private PreferenceStore preferences;
    /**
     * Built in onCreate with this activity as its listener, so purchase results come back through
     * onPurchasesUpdated.
     */
    private BillingClient billingClient;

    // Hooks for GroupLockPackageActivity.
    protected String countKey() {
        return "numberOfLock";
    }

    /** Each item reads "locks|product id", e.g. "5|locks_5". */
    protected int packagesId() {
        return R.array.lock_packages;
    }

    protected int titleId() {
        return R.string.chat_lock_package;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_package);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(titleId());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        preferences = new PreferenceStore(this);
        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        LinearLayout packageList = findViewById(R.id.llPackages);
        for (String item : getResources().getStringArray(packagesId())) {
            // The pipe is escaped because split takes a regex: "5|locks_5" gives ["5", "locks_5"].
            // Every item needs a pipe, or lockPackage[1] is out of range.
            final String[] lockPackage = item.split("\\|");
            Button button = new Button(this);
            // Only the lock count, index 0, is shown on the button.
            button.setText(getString(R.string.buy_locks, lockPackage[0]));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // lockPackage is final, so each click listener keeps its own product id.
                    billingClient.launchBillingFlow(LockUserPackageActivity.this, lockPackage[1]);
                }
            });
            packageList.addView(button);
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Needs both an OK code and a non-null list; any other code, a cancel included, shows the
        // toast and changes nothing.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                for (String item : getResources().getStringArray(packagesId())) {
                    String[] lockPackage = item.split("\\|");
                    // Each purchase is checked against every item, so two items with the same
                    // product id would both add their counts.
                    if (lockPackage[1].equals(purchase.getSku())) {
                        // Read, add and write back: with 3 locks stored, buying "5|locks_5" stores
                        // 8. The count part must parse as an integer.
                        preferences.putInt(countKey(), preferences.getInt(countKey()) + Integer.parseInt(lockPackage[0]));
                    }
                }
            }
        } else {
            Toast.makeText(this, "Purchase not completed", Toast.LENGTH_SHORT).show();
        }
    }
}
