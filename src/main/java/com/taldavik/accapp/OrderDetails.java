/*
 * Shows one order's item lines in a list and lets the user mark the unprinted ones as printed.
 * startOrderDetails wires up the list and the end-order button and hides the total panel.
 * reloadDetails builds an OrderDetailsAdapter for a chosen order on a worker thread and attaches
 * it on the UI thread. The button runs printOrdert, which asks that adapter for the eligible GUIDs
 * and increments their Printer count in the database. adapterDetails is shared between worker
 * threads and the UI thread, and is null while a reload is running.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.dalvevex.arbdatabase.ArbDbClass;

public class OrderDetails extends PosBase {
    /**
     * Volatile because it is written on worker threads and read on the UI thread; null means no
     * order is loaded yet or a reload has not finished.
     */
    private volatile OrderDetailsAdapter adapterDetails;
    private ListView listDetails;

    public void startOrderDetails() {
        try {
            listDetails = (ListView) findViewById(R.id.listDetails);
            listDetails.setAdapter(adapterDetails);

            Button butEndOrder = (Button) findViewById(R.id.butEndOrder);
            butEndOrder.setOnClickListener(new dialog_clicker());

            findViewById(R.id.layoutTotal).setVisibility(View.GONE);
        } catch (Exception e) {
            Global.addError("298", e);
        }
    }

    public void restartDetails() {
        // Posted to the UI thread so that callers on any thread can clear the list.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    listDetails.setAdapter(null);
                } catch (Exception e) {
                    Global.addError("271", e);
                }
            }
        });
    }

    public void reloadDetails(final ArbDbClass.OrderRow row) {
        // Cleared before the wait dialog appears, so a print click during the load finds no
        // adapter and returns early.
        adapterDetails = null;
        showDialogWait(R.string.print_please_wait);

        new Thread() {
            public void run() {
                try {
                    if (!Global.isCheckConnect(OrderDetails.this)) {
                        closeDialogWait();
                        return;
                    }

                    // Built off the UI thread because the adapter constructor runs the database
                    // query.
                    adapterDetails = new OrderDetailsAdapter(OrderDetails.this, row.guid, listDetails);

                    // The ListView may only be changed on the UI thread, so attaching the new
                    // adapter is posted there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                listDetails.setAdapter(adapterDetails);
                            } catch (Exception e) {
                                Global.addError("270", e);
                            }
                        }
                    });
                } catch (Exception e) {
                    Global.addError("271", e);
                } finally {
                    closeDialogWait();
                }
            }
        }.start();
    }

    public void reloadDetails2(boolean isShow) {

    }

    public class dialog_clicker implements android.view.View.OnClickListener {
        public void onClick(View v) {
            try {
                printOrdert();
            } catch (Exception e) {
                Global.addError("298", e);
            }
        }
    }

    public void printOrdert() {
        // Copied to a local so that a reload which nulls the field mid-run cannot swap the adapter
        // under the worker thread.
        final OrderDetailsAdapter adapter = adapterDetails;
        if (adapter == null) {
            return;
        }
        showDialogWait(R.string.print_please_wait);

        new Thread() {
            public void run() {
                try {

                    if (!Global.isCheckConnect(OrderDetails.this)) {
                        closeDialogWait();
                        return;
                    }
                    // Adds one to Printer for every row that getGUID returns, so those rows show
                    // as printed on the next load.
                    String stl = " update PosItems set " +
                            " Printer = Printer + 1 " +
                            " where GUID in (" + adapter.getGUID() + ")";
                    Global.con().execute(stl);
                    reloadDetails2(true);
                } catch (Exception e) {
                    Global.addError("271", e);
                } finally {
                    closeDialogWait();
                }
            }
        }.start();
    }


}
