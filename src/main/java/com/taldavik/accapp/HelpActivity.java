/*
 * Builds the start help screen: it loads the help layout, puts the translated help title on
 * textTitle, then applies language and colors to layout_main; any failure is logged under 696 and
 * the screen stays open.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;

/**
 * The start help screen that MainApp.showStartHelp opens once in Account mode.
 */
public class HelpActivity extends ArbDbStyleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.help_activity);
            ((TextView) findViewById(R.id.textTitle)).setText(Global.getLang(R.string.acc_help));
            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main);
        } catch (Exception e) {
            Global.addError("696", e);
        }
    }
}
