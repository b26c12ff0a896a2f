package com.dalvevex.arbstandard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Menu base class: the subclass fills the rows in startMenu() with addRow and handles the chosen
 * row in clickMenu(id). The menu is built and shown after the constructor returns, so the
 * subclass constructor has set its row ids by then. isClose is false while the menu is open.
 */
public class ArbMenu {
    public static boolean isClose = true;
    public String menu = "";

    private Activity activity;
    private AlertDialog dialog;
    private LinearLayout layoutRows;

    public ArbMenu(Activity activity) {
        this.activity = activity;
        isClose = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                showMenu();
            }
        });
    }

    private void showMenu() {
        try {
            layoutRows = new LinearLayout(activity);
            layoutRows.setOrientation(LinearLayout.VERTICAL);
            startMenu();
            ScrollView scroll = new ScrollView(activity);
            scroll.addView(layoutRows);
            dialog = new AlertDialog.Builder(activity).setTitle(menu).setView(scroll).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface d) {
                    isClose = true;
                }
            });
            dialog.show();
        } catch (Exception e) {
            isClose = true;
            ArbGlobal.addError("ArbMenu 001", e);
        }
    }

    public void addRow(final int id, String text) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        setSizeTextView(textView);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                clickMenu(id);
            }
        });
        layoutRows.addView(textView);
    }

    public void startMenu() {
    }

    public void clickMenu(int id) {
    }

    public void setSizeTextView(TextView textView) {
    }
}
