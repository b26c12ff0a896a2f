/*
 * Shows the incoming-orders screen, loading an OrderPartAdapter on a background thread and
 * attaching it to the list on the UI thread, with a sound when the adapter reports new orders. A
 * one-second timer chain counts idle seconds in indexRefresh and, unless isHoldRefresh is set,
 * reloads after more than 30 of them. Each reload resets the counter, and finish clears
 * isEnableOrder so the chain stops rescheduling. The refresh icon forces a reload with a wait
 * dialog, and the menu icon closes the screen.
 */
package com.taldavik.accapp;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class PosOrder extends OrderDetails {
    //region Members
    private OrderPartAdapter adapter;
    private ListView listOrders;

    /**
     * While true the refresh timer keeps rescheduling itself; once false the chain ends.
     */
    public boolean isEnableOrder = true;
    /**
     * When true, timer ticks neither count nor trigger a reload.
     */
    public boolean isHoldRefresh = false;
    /**
     * Idle seconds since the last reload.
     */
    private int indexRefresh = 0;
    //endregion

    //region Ovverrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.pos_order);
            Global.setLayoutLang(this, R.id.layout_main);

            Global.posBase = this;
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(Global.getLang(R.string.orders_screen));
            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new menu_click());
            ImageView imageRefresh = (ImageView) findViewById(R.id.imageRefresh);
            imageRefresh.setOnClickListener(new refresh_click());

            listOrders = (ListView) findViewById(R.id.listOrders);
            Global.setColorLayout(this, R.id.layout_main, true);
            // Order details are started before the first load, and the timer starts after it.
            startOrderDetails();
            reloadDetails(true);
            checkOrderTime();
        } catch (Exception ex) {
            Global.addError("271", ex);
        }
    }
    //endregion

    //region PosOrder
    private void reloadDetails(final boolean isShow) {
        // Resetting here stops the timer from firing a second reload right after a manual one.
        indexRefresh = 0;
        if (isShow) {
            showDialogWait(R.string.print_please_wait);
        }
        new Thread() {
            public void run() {
                try {
                    // Without a connection nothing is loaded and the current list stays.
                    if (!Global.isCheckConnect(PosOrder.this)) {
                        if (isShow) {
                            closeDialogWait();
                        }
                        return;
                    }
                    // The adapter is built off the UI thread; attaching it and reloading its rows
                    // happen on the UI thread.
                    adapter = new OrderPartAdapter(PosOrder.this);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                listOrders.setAdapter(adapter);
                                if (isShow) {
                                    // A shown reload uses the start details, a timer reload the
                                    // hold details.
                                    adapter.reloadStartDetails();
                                } else {
                                    adapter.reloadHoldDetails();
                                }
                                if (adapter.isNew) {
                                    MediaPlayer player = MediaPlayer.create(PosOrder.this, R.raw.sms);
                                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        public void onCompletion(MediaPlayer mp) {
                                            // Each player frees itself when the sound ends, since
                                            // no reference to it is kept.
                                            mp.release();
                                        }
                                    });
                                    player.start();
                                }
                            } catch (Exception ex) {
                                Global.addError("270", ex);
                            }
                        }
                    });
                } catch (Exception ex) {
                    Global.addError("271", ex);
                } finally {
                    if (isShow) {
                        closeDialogWait();
                    }
                }
            }
        }.start();
    }

    @Override
    public void reloadDetails2(final boolean isShow) {
        // Public entry that resets the counter at once and then moves the reload onto the UI
        // thread, so it can be called from any thread.
        indexRefresh = 0;
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    reloadDetails(isShow);
                } catch (Exception err) {
                    Global.addError("270", err);
                }
            }
        });
    }

    private void checkOrderTime() {
        if (isEnableOrder) {
            final Handler handler = new Handler();
            final Timer timer = new Timer();
            TimerTask testing = new TimerTask() {
                public void run() {
                    // Each Timer fires once; the next tick uses a new one created by the recursive
                    // call.
                    timer.cancel();
                    handler.post(new Runnable() {
                        public void run() {
                            if (isEnableOrder) {
                                if (!isHoldRefresh) {
                                    indexRefresh++;
                                    // After 31 uninterrupted ticks, e.g. 0 to 31, a silent reload
                                    // runs and reloadDetails2 resets the count to 0.
                                    if (indexRefresh > 30) {
                                        reloadDetails2(false);
                                    }
                                }
                                checkOrderTime();
                            }
                        }
                    });
                }
            };
            timer.schedule(testing, 1000);
        }
    }

    @Override
    public void finish() {
        // Cleared before finishing so the next pending tick does not reschedule.
        isEnableOrder = false;
        super.finish();
    }
    //endregion

    //region Details
    private class refresh_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            reloadDetails(true);
        }
    }

    private class menu_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }
    //endregion
}
