/*
 * The activity binds the billing manager, then the injected presenter fills the balance and
 * product views or closes the activity when no one is signed in.
 */
package dssl.client.billing;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import javax.inject.Inject;

import dagger.android.support.DaggerAppCompatActivity;
import dssl.client.R;

/** The balance of the cloud account and the products the store sells for it (the money item, billing on). */
public class BillingActivity extends DaggerAppCompatActivity {
    @Inject BillingPresenter presenter;
    @Inject BillingManager billingManager;
    @Inject FirebaseAnalytics analytics;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        setTitle(R.string.menu_money);
        // Binding comes before attach, which reads the manager's products through the interactor.
        billingManager.bindToService(this);
        presenter.attach(this);
    }

    void showBalance(String balance) {
        ((TextView) findViewById(R.id.billing_balance)).setText(getString(R.string.billing_balance, balance));
    }

    /**
     * An empty list shows the no-products text; otherwise each product takes one line.
     */
    void showProducts(List<String> products) {
        ((TextView) findViewById(R.id.billing_products)).setText(products.isEmpty()
                ? getString(R.string.billing_no_products) : TextUtils.join("\n", products));
    }
}
