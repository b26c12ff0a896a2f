/*
 * Test screen whose handlers append progress lines to a text view. One handler runs a batch of
 * database lookups on a worker thread, one clears the output, and one opens the database processor
 * activity. Output and errors all go through addMes, which posts to the UI thread so the worker
 * thread can call it as well.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbProcessorActivity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbGlobal;

public class TestActivity extends ArbDbStyleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
    }


    public void clickTest0(View view) {
        addMes("Test0");
        try {
            loadSelect();
        } catch (Exception e) {
            addMes("Error00: " + e.getMessage());
        }
    }

    public void clickTest1(View view) {
        addMes("Test1");
        try {

            ((TextView) findViewById(R.id.textView)).setText("");
        } catch (Exception e) {
            addMes(e.getMessage());
        }
    }

    public void clickTest2(View view) {
        addMes("Test2");
        try {
            showProcessorMes();
        } catch (Exception e) {
            addMes(e.getMessage());
        }
    }

    public void showProcessorMes() {
        try {
            Intent mInt = new Intent(this, ArbDbProcessorActivity.class);
            startActivity(mInt);
        } catch (Exception e) {
            addMes(e.getMessage());
        }
    }

    private void loadSelect() {
        // Runs on a new thread so the database calls stay off the UI thread. It stops early with
        // "loadSelect:00" when no connection is available.
        new Thread() {
            @Override
            public void run() {
                addMes("loadSelect:Start");
                try {
                    if (!ArbDbGlobal.isCheckConnect(TestActivity.this)) {
                        addMes("loadSelect:00");
                        return;
                    }
                    addMes("loadSelect:01");
                    addMes(Global.con().getValueGuid("Pos", "GUID", "Number = 1"));

                    // Repeats the same lookup 200 times and discards the results; only the lookups
                    // before and after are shown.
                    for (int i = 0; i < 200; i++)
                        Global.con().getValueGuid("Pos", "GUID", "Number = 1");

                    addMes(Global.con().getValueGuid("Pos", "GUID", "Number = 1"));
                } catch (Exception e) {
                    addMes(e.getMessage());
                } finally {
                    // Whatever the outcome, shows the shared ArbGlobal.messageMain text and then
                    // clears it, so the next run starts empty.
                    addMes("loadSelect:END");
                    addMes(ArbGlobal.messageMain);
                    ArbGlobal.messageMain = "";
                }
            }
        }.start();
    }

    @Override
    public void addMes(final String mes) {
        try {
            // Reading and writing the view both happen inside the posted Runnable, so they run on
            // the UI thread. Any failure to post is ignored.
            runOnUiThread(new Runnable() {
                public void run() {
                    TextView textView = (TextView) findViewById(R.id.textView);
                    String s = textView.getText().toString();
                    s = s + "\n" + mes;
                    textView.setText(s);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void addError(String number, Exception e) {
        // Routes errors into the same text view, prefixed with their number.
        addMes(number + ": " + e.getMessage());
    }
}
