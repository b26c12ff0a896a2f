/*
 * Drives a landscape customer-facing POS screen that mirrors the current order: showMaterials
 * receives a "row;subgroup" selection, switches between the totals view and the details list, and
 * fills the list, logo and total from PosAdapter. A one-second self-rescheduling timer counts idle
 * ticks in indexOrder, which every selection resets. After more than 120 ticks with no selection,
 * restartScreen returns the screen to its idle layout.
 */
package com.taldavik.accapp;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbstandard.ArbConvert;

import java.util.Timer;
import java.util.TimerTask;

public class PosCustomer extends PosScreen {
    //region Members
    private ListView listDetails;
    private PosAdapter detailsAdapter;
    /**
     * Previous selected row, compared with the next selection to tell a first -1 from a repeated
     * one.
     */
    private int selectRowHold = 0;
    /**
     * Idle seconds since the last selection or restart, advanced by timerOrder on the UI thread.
     */
    private int indexOrder = 0;
    //endregion

    //region Ovverrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            // Registering this activity as the shared base screen lets other code reach it through
            // Global.posBase.
            Global.posBase = this;
            isTouchPos = true;
            listDetails = (ListView) findViewById(R.id.listDetails);
            // Starts the idle timer chain before the adapter exists; the first tick only runs a
            // second later.
            timerOrder();
            detailsAdapter = new PosAdapter(PosCustomer.this, listDetails);
            detailsAdapter.startSetting(null, "00000000-0000-0000-0000-000000000000", R.layout.box_details_touch, "Consumer", false, false, false, false, isTouchPos);
        } catch (Exception err) {
            Global.addError("133", err);
        }
    }

    @Override
    public void showMaterials(String guidButton) {
        try {
            // Expects "row;guid", e.g. "3;abc" gives row 3 and subgroup "abc"; without a ";"
            // substring(0, -1) throws and the error is only logged.
            int indexOf = guidButton.indexOf(";");
            int selectRow = ArbConvert.StrToInt(guidButton.substring(0, indexOf).trim());
            String guidSubGroup = guidButton.substring(indexOf + 1, guidButton.length());
            // Any selection restarts the idle countdown.
            indexOrder = 0;
            isRefreshMat = false;

            // A second -1 in a row clears the screen; a first -1 only shows the totals layout and
            // remembers -1 so the next -1 restarts.
            if (selectRow == -1 && selectRowHold == -1) {
                restartScreen();
            } else if (selectRow == -1 && selectRowHold != -1) {
                findViewById(R.id.layoutTotalAll).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutScreen).setVisibility(View.GONE);
                selectRowHold = selectRow;
            } else {
                findViewById(R.id.layoutTotalAll).setVisibility(View.GONE);
                findViewById(R.id.layoutScreen).setVisibility(View.VISIBLE);
                selectRowHold = selectRow;
                reloadDetails(selectRow, guidSubGroup);
            }
        } catch (Exception err) {
            Global.addError("133", err);
        }
    }

    public void reloadDetails(int selectRowHold, String guidSubGroup) {
        try {
            findViewById(R.id.layoutDetails).setVisibility(View.VISIBLE);
            // The adapter builds the rows and returns the order string that showMats then
            // displays.
            String order = detailsAdapter.setCustomerScreen(selectRowHold, guidSubGroup);
            listDetails.setAdapter(detailsAdapter);
            // The same formatted total goes to both the logo text and the total text.
            String Ntotal = ArbDbFormat.priceNone(detailsAdapter.getTotal());
            textLogo.setText(Ntotal);
            textTotal.setText(Ntotal);
            showMats(order);
        } catch (Exception err) {
            Global.addError("133", err);
        }
    }

    @Override
    public void startSetting() {
        super.startSetting();
    }

    private void timerOrder() {
        // The Handler is created on the thread calling timerOrder, here the UI thread, so each
        // tick's work runs there.
        final Handler handler = new Handler();
        final Timer timer = new Timer();
        TimerTask testing = new TimerTask() {
            public void run() {
                // Each Timer is one-shot: it cancels itself and a fresh one is made on the next
                // call.
                timer.cancel();
                handler.post(new Runnable() {
                    public void run() {
                        indexOrder++;
                        // When isEnableTimer is false the chain is not rescheduled and stops for
                        // good.
                        if (isEnableTimer) {
                            if (indexOrder > 120) {
                                restartScreen();
                            }
                            timerOrder();
                        }
                    }
                });
            }
        };
        timer.schedule(testing, 1000);
    }
    //endregion

    //region Privates
    private void restartScreen() {
        try {
            indexOrder = 0;
            Global.addMes("restartScreen");
            isRefreshMat = true;
            findViewById(R.id.layoutTotalAll).setVisibility(View.GONE);
            findViewById(R.id.layoutScreen).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutDetails).setVisibility(View.GONE);

            // Demo mode or an empty company name falls back to the app name resource.
            if (ArbDbSecurity.isDemo() || Setting.companyInformation.equals("")) {
                textLogo.setText(R.string.golden_accounting);
            } else {
                textLogo.setText(Setting.companyInformation);
            }
        } catch (Exception ex) {
            Global.addError("133", ex);
        }
    }
    //endregion
}
