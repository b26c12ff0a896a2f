package com.dalvevex.billing;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.R;
import com.dalvevex.arbstandard.ArbGlobal;

/**
 * Base of every screen (ArbDbStyleActivity extends it): keyboard, quit, messages and permission
 * helpers, and the purchase of the yearly licences. The purchase goes through PlayBilling, a
 * stand-in that never reports a purchase, so the copy stays as it was.
 */
public class ArbBillingAccounting extends ArbStyleActivity {

    // Set only by a finished purchase; ArbDbSecurity.chackKey copies them into buyApp.
    public boolean isBuying2018 = false;
    public boolean isBuying2019 = false;
    // Order ids of those purchases, sent to the activation server by ArbDbActive.
    public String orderId2018 = "";
    public String orderId2019 = "";
    // Billing log, shown and cleared by ArbDbProcessorActivity.
    public String mesBill = "";

    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception e) {
            ArbGlobal.addError("Billing 001", e);
        }
    }

    public void hideKeyboardStart() {
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            ArbGlobal.addError("Billing 002", e);
        }
    }

    /**
     * Closes the screen without passing through an overridden finish() (which may ask to save).
     * Callers run on worker threads too, so it is posted to the UI thread.
     */
    public void quit() {
        runOnUiThread(new Runnable() {
            public void run() {
                ArbBillingAccounting.super.finish();
            }
        });
    }

    public void showMes(final String mes) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Toast.makeText(ArbBillingAccounting.this, mes, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    ArbGlobal.addError("Billing 003", e);
                }
            }
        });
    }

    public void addMes(String mes) {
        ArbGlobal.addMes(mes);
    }

    public void addError(String code, Exception e) {
        ArbGlobal.addError(code, e);
    }

    /**
     * Requests the permission when it is not granted and no rationale is due. Returns true when a
     * request was made.
     */
    public boolean checkPermission(final String permission) {
        try {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ActivityCompat.requestPermissions(ArbBillingAccounting.this, new String[]{permission}, 23);
                    }
                });
                return true;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Billing 004", e);
        }
        return false;
    }

    public void permissionREAD_PHONE_STATE() {
        checkPermission(Manifest.permission.READ_PHONE_STATE);
    }

    public void permissionACCESS_COARSE_LOCATION() {
        checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void permissionBLUETOOTH() {
        checkPermission(Manifest.permission.BLUETOOTH);
    }

    public void permissionFullWifi() {
        checkPermission(Manifest.permission.ACCESS_WIFI_STATE);
        checkPermission(Manifest.permission.CHANGE_WIFI_STATE);
    }

    public void permissionWRITE_EXTERNAL_STORAGE() {
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Buys the 2018 or the 2019 year licence. A finished purchase sets the matching flag and order
     * id and runs the licence check again; an unfinished one only leaves its message.
     */
    public void autoBill(final boolean isBuy2018, final boolean isBuy2019) {
        try {
            final String sku = isBuy2019 ? "year_2019" : "year_2018";
            mesBill += "autoBill: " + sku + "\n";
            new PlayBilling().purchase(this, sku, new PlayBilling.OnPurchaseFinished() {
                @Override
                public void onPurchaseFinished(boolean isPurchased, String orderId) {
                    if (!isPurchased) {
                        mesBill += "autoBill: " + sku + " not purchased\n";
                        ArbDbGlobal.showMes(R.string.meg_please_contact_activate_version);
                        return;
                    }
                    mesBill += "autoBill: " + sku + " " + orderId + "\n";
                    if (isBuy2019) {
                        isBuying2019 = true;
                        orderId2019 = orderId;
                    } else {
                        isBuying2018 = true;
                        orderId2018 = orderId;
                    }
                    ArbDbGlobal.activity.reloadSecurity();
                }
            });
        } catch (Exception e) {
            ArbGlobal.addError("Billing 005", e);
        }
    }
}
