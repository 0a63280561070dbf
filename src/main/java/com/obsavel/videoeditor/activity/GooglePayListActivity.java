package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.sysalor.googlepay.GoogleBilling;
import com.sysalor.googlepay.data.Product;
import com.sysalor.googlepay.data.SubscriptionRepository;
import com.sysalor.googlepay.data.SubscriptionStatus;

import java.lang.ref.WeakReference;
import java.util.List;

import app.camera.media.UserPrefs;
import app.ui.purchase.VipPurchaseListBinding;
import app.util.DialogFactory;

/**
 * The VIP purchase screen: month and year subscriptions through Google Play, restore, and the VIP
 * state with its expiry as the purchase server verified it.
 */
public class GooglePayListActivity extends BaseActivity {
    static final String PRODUCT_MONTH = "camera.month";
    static final String PRODUCT_YEAR = "camera.year";
    static final String TYPE_SUBS = "subs";

    VipPurchaseListBinding binding;
    private boolean keepDialogShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = VipPurchaseListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.btnBack.setOnClickListener(v -> onBackPressed());
        binding.btnPurchaseMonth.setOnClickListener(v -> buy(PRODUCT_MONTH));
        binding.rlBtnPurchaseYear.setOnClickListener(v -> buy(PRODUCT_YEAR));
        binding.btnPurchaseYear.setOnClickListener(v -> buy(PRODUCT_YEAR));
        binding.btnRestore.setOnClickListener(v -> restore());
        SubscriptionRepository.Companion.getInstance().subscriptionStatusLiveData().observe(this, this::showExpiry);
        showVipState(UserPrefs.getGooglePlaySub(this));
        showPrices();
        if (!VideoEditorApplication.isBillingAvailable()) {
            Dialog dialog = DialogFactory.showGoogleConnFailDialog(this, true, v -> finish(), null, null);
            dialog.show();
        } else {
            GoogleBilling.fetchActive();
            SubscriptionRepository.Companion.getInstance().fetchSubscriptionStatus();
        }
    }

    private void showPrices() {
        Product month = GoogleBilling.queryProduct(PRODUCT_MONTH, TYPE_SUBS, true);
        Product year = GoogleBilling.queryProduct(PRODUCT_YEAR, TYPE_SUBS, true);
        if (month != null && !month.getPrice().isEmpty()) {
            binding.btnPurchaseMonth.setText(getString(R.string.vip_buy_month_price, month.getPrice()));
        }
        if (year != null && !year.getPrice().isEmpty()) {
            binding.btnPurchaseYear.setText(getString(R.string.vip_buy_year_price, year.getPrice()));
        }
    }

    void showVipState(boolean vip) {
        binding.tvVipState.setText(vip ? R.string.vip_state_active : R.string.vip_state_inactive);
        binding.llCancelAnytime.setVisibility(vip ? View.GONE : View.VISIBLE);
        binding.rlBottom.setVisibility(vip ? View.GONE : View.VISIBLE);
    }

    private void showExpiry(List<SubscriptionStatus> statuses) {
        for (SubscriptionStatus status : statuses) {
            if (status.getVipStatus() == SubscriptionStatus.VIP_STATUS_AVAILABLE) {
                binding.tvExpireDate.setText(getString(R.string.vip_expire_date, status.getExpiresDate()));
                binding.tvExpireDate.setVisibility(View.VISIBLE);
                return;
            }
        }
    }

    /** Without Google Play the connection-failed dialog says so. */
    private boolean billingAvailable() {
        if (!VideoEditorApplication.isBillingAvailable()) {
            DialogFactory.showGoogleConnFailDialog(this, true, null, null, null).show();
            return false;
        }
        return true;
    }

    private void buy(String productId) {
        if (!billingAvailable()) {
            return;
        }
        binding.progressBar.setVisibility(View.VISIBLE);
        GoogleBilling.pay(new WeakReference<>(this), productId, TYPE_SUBS, (code, message, detail) ->
                runOnUiThread(() -> onPurchaseResult(code)));
    }

    private void onPurchaseResult(int code) {
        if (code == -2) {
            return;
        }
        binding.progressBar.setVisibility(View.GONE);
        if (code == 0) {
            showVipState(true);
            Toast.makeText(this, R.string.vip_purchase_success, Toast.LENGTH_SHORT).show();
            SubscriptionRepository.Companion.getInstance().fetchSubscriptionStatus();
        } else {
            Toast.makeText(this, R.string.vip_purchase_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void restore() {
        if (!billingAvailable()) {
            return;
        }
        binding.progressBar.setVisibility(View.VISIBLE);
        GoogleBilling.fetchActive();
        new Thread(() -> {
            boolean vip = GoogleBilling.queryVip();
            runOnUiThread(() -> {
                binding.progressBar.setVisibility(View.GONE);
                showVipState(vip);
                Toast.makeText(this, vip ? R.string.vip_restore_success : R.string.vip_restore_nothing,
                        Toast.LENGTH_SHORT).show();
                if (vip) {
                    SubscriptionRepository.Companion.getInstance().fetchSubscriptionStatus();
                }
            });
        }).start();
    }

    /** Leaving without VIP offers the year subscription once more. */
    @Override
    public void onBackPressed() {
        if (!keepDialogShown && !UserPrefs.getGooglePlaySub(this) && VideoEditorApplication.isBillingAvailable()) {
            keepDialogShown = true;
            Product year = GoogleBilling.queryProduct(PRODUCT_YEAR, TYPE_SUBS, true);
            DialogFactory.showVipKeepDialog(year == null ? null : year.getPrice(), this, v -> buy(PRODUCT_YEAR));
            return;
        }
        super.onBackPressed();
    }
}
