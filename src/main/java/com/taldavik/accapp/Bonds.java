/*
 * Activity for entering and browsing the bonds of one bond pattern. onCreate picks a layout by
 * orientation and reads the pattern GUID from the intent extras. It loads the pattern's name,
 * debit and credit flags and default account into inherited fields, then configures the inherited
 * table settings. Each time a record loads, getStateSource looks up the entry bond linked to it
 * and shows or hides the origin button. clickOrigin opens that entry bond, using the entryGUID
 * stored by getStateSource.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class Bonds extends BondsGeneral {

    /**
     * Entry bond linked to the current record, set by getStateSource and read by clickOrigin.
     */
    private String entryGUID = "00000000-0000-0000-0000-000000000000";

    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE) {
                setContentView(R.layout.bonds_landscape);
            } else {
                setContentView(R.layout.bonds_portrait);
            }
            // Missing extras throw here; the error is logged as 211 and the screen stays without
            // settings.
            bondGUID = getIntent().getExtras().getString("PatternsGUID");

            String sql = " select GUID, " + Global.getFieldName() + " as Name, IsFieldAccount, IsFieldDebit, IsFieldCredit, IsFieldNotes, DefAccGUID from BondsPatterns ";
            sql += " where GUID = '" + escapeSql(bondGUID) + "' ";
            sql += " order by Ord ";
            ArbDbCursor c = null;
            try {
                c = Global.conSync().rawQuery(sql);
                c.moveToFirst();
                // The pattern fields are assigned only when the GUID matches. Otherwise bondName
                // and the flags keep their inherited values, and the title uses them as they are.
                if (!c.isAfterLast()) {
                    bondName = c.getStr("Name");
                    isDebit = c.getBool("IsFieldDebit");
                    isCredit = c.getBool("IsFieldCredit");
                    accountDef = c.getGuid("DefAccGUID");
                }
            } finally {
                if (c != null) c.close();
            }
            
            titleText = bondName;
            // startSetting runs after the pattern query because it filters on bondGUID, and before
            // startChangeCard.
            startSetting();
            startChangeCard();

            gravityLayoutView(R.id.layoutTitleMain);
            gravityLayoutView(R.id.layoutTitleItems);
        } catch (Exception ex) {
            Global.addError("211", ex);
        }
    }

    @Override
    public void startSetting() {
        tableName = "Bonds";
        // Limits the inherited table handling to bonds of this pattern. These values must be set
        // before super.startSetting runs.
        whereField = "BondsPatternsGUID = '" + escapeSql(bondGUID) + "'";
        isEntryBonds = false;
        super.startSetting();
    }

    @Override
    public void clearRow() {
        super.clearRow();
        // A cleared row has no source entry, so the origin button is hidden.
        findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
    }    
    
    @Override
    public void getRecord(String Guid) {
        super.getRecord(Guid);
        // Runs after the base class has loaded the record, so the origin button reflects the
        // record now shown.
        getStateSource(Guid);
    }

    private void getStateSource(String Guid) {
        // The all-zero GUID stands for no saved record, so there is nothing to link to.
        if (Guid.equals("00000000-0000-0000-0000-000000000000")) {
            // View changes are posted through runOnUiThread so this works even when called off the
            // UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
                    } catch (Exception e) {
                        Global.addError("568", e);
                    }
                }
            });
        } else {
            ArbDbCursor c = null;

            try {
                String sql = " select Bonds.EntryGUID, EntryBonds.Number from Bonds ";
                sql += " inner join EntryBonds on EntryBonds.Guid = Bonds.EntryGUID ";
                sql += " where Bonds.GUID = '" + escapeSql(Guid) + "' ";
                c = Global.con().rawQuery(sql);
                c.moveToFirst();

                if (!c.isAfterLast()) {
                    entryGUID = c.getGuid("EntryGUID");
                    // Copied to a final local so the posted Runnable can use it after the cursor
                    // is closed.
                    final String num = c.getStr("Number");

                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                findViewById(R.id.layoutOrigin).setVisibility(View.VISIBLE);
                                butOrigin.setText(Global.getLang(R.string.entry_bonds) + ": " + num);
                            } catch (Exception e) {
                                Global.addError("568", e);
                            }
                        }
                    });
                } else {
                    // A bond with no matching entry bond row hides the origin button.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
                            } catch (Exception e) {
                                Global.addError("568", e);
                            }
                        }
                    });
                }                
            } catch (Exception e) {
                Global.addError("568", e);
            } finally {
                if (c != null) {
                    try { c.close(); } catch (Exception e) { Global.addError("568", e); }
                }
            }
        }
        
    }

    @Override
    public void clickOrigin(View view) {
        try {
            // Opens the linked entry bond in the general entry mode only when a link was found.
            if (!entryGUID.equals("00000000-0000-0000-0000-000000000000")) {
                Intent mInt = new Intent(this, EntryBonds.class);
                mInt.putExtra("GUID", entryGUID);
                mInt.putExtra("type", Const.typeEntryGeneral);
                startActivity(mInt);
            }
        } catch (Exception e) {
            Global.addError("529", e);
        }
    }
    
}
