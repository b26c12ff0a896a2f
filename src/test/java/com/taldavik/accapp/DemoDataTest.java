package com.taldavik.accapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbstandard.ArbGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** First start answered OK: MainApp.startDemoDB2 imports the assets tables/<Table>.csv through Excel. */
@RunWith(RobolectricTestRunner.class)
public class DemoDataTest {

    static double sql(String sql) {
        return Global.con().getDoubleSQL(sql, "V", -1);
    }

    @Test
    public void firstStartOkLoadsDemoData() throws Exception {
        AppRun.start();
        // the question is asked once; the login's wait dialog follows it, so it is looked up among the shown dialogs
        AlertDialog ask = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing()
                    && Global.getLang(R.string.meg_use_demo_database).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                assertNull("asked twice", ask);
                ask = (AlertDialog) d;
            }
        assertNotNull(ArbGlobal.messageMain, ask);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // startDemoDB2 sets the demo flag after its last import
        assertTrue(ArbGlobal.messageMain, AppRun.waitFor(ArbDbSetting::isDemoDB, 30000));

        ArbDbSQL con = Global.con();
        String[] tables = {"Accounts", "Customers", "Hosts", "Tables", "Printers", "Parts", "Groups", "Taxes", "Materials",
                "Stores", "Notes", "Gallery", "EntryBonds", "EntryBondsItems", "Bills", "BillItems", "Pos", "PosItems"};
        int[] rows = {14, 2, 0, 2, 1, 1, 2, 1, 5, 1, 1, 0, 1, 2, 1, 2, 1, 2};
        for (int i = 0; i < tables.length; i++)
            assertEquals(tables[i] + "\n" + ArbGlobal.messageMain, rows[i], con.getCount(tables[i]));

        // the GUIDs the code names: default accounts, the demo item that ArbDbDeleteDemoDB looks for
        assertEquals("Cash box", con.getValueStr("Accounts", "Name", "GUID = '" + Setting.accountBox + "'", ""));
        assertEquals("6210000000014", con.getValueStr("Materials", "Barcode", "GUID = 'B7B163A7-C2B3-4644-881C-A257E2FB8DC4'", ""));
        // amounts: bill totals are the sums of their items, the entry balances
        assertEquals(8, sql("select Total as V from Bills"), 0.001);
        assertEquals(8, sql("select sum(Price * Qty) as V from BillItems"), 0.001);
        assertEquals(5.5, sql("select Total as V from Pos"), 0.001);
        assertEquals(5.5, sql("select sum(Price * Qty) as V from PosItems"), 0.001);
        assertEquals(100, sql("select sum(Debit) as V from EntryBondsItems"), 0.001);
        assertEquals(100, sql("select sum(Credit) as V from EntryBondsItems"), 0.001);
    }
}
