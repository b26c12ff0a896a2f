/*
 * Registers itself in Global.posBase when created, otherwise behaving as PosScreen.
 */
package com.taldavik.accapp;

import android.os.Bundle;

public class PosDisplay extends PosScreen {

    //region Ovverrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Global.posBase = this;
    }
    //endregion
}
