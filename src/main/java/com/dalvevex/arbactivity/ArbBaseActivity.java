package com.dalvevex.arbactivity;

import android.support.v7.app.AppCompatActivity;

/**
 * Root of the maker's activities (ArbLangActivity → ArbStyleActivity → …).
 */
public class ArbBaseActivity extends AppCompatActivity {
}
