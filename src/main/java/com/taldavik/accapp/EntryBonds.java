/*
 * Edits journal entries stored in the EntryBonds table, on top of the shared voucher screen logic
 * of BondsGeneral. onCreate reads a "type" extra. In the opening-entry mode it hides navigation,
 * loads only the record numbered 0 and presets its notes. Otherwise it limits browsing to records
 * whose Number is not 0. Each time getRecord loads an entry, it looks for the document that
 * produced it: a bill first, then a bond, then exported POS bonds. The first match fills the
 * origin fields, disables saving and labels the origin button. clickOrigin later reads those
 * fields to open that source screen.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.taldavik.acclib.PosBillsAdapter;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class EntryBonds extends BondsGeneral {

    /**
     * Origin of the loaded entry. Each match in getRecord sets one of billGUID, bondGUID or
     * posGUID and resets the other two to the zero GUID, so clickOrigin finds only one non-zero
     * target.
     */
    private String billGUID = "00000000-0000-0000-0000-000000000000";
    private String bondGUID = "00000000-0000-0000-0000-000000000000";
    private String posGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Pattern of the matched bill or bond, passed on as the "PatternsGUID" extra when the source
     * screen is opened. The POS branch leaves it unchanged.
     */
    private String patternsGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Set only by the bond branch of getRecord from BondsPatterns.Type. clickOrigin reads it only
     * when bondGUID is non-zero.
     */
    private int voucherType;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE)
                setContentView(R.layout.bonds_landscape);
            else
                setContentView(R.layout.bonds_portrait);

            // A missing extras bundle throws here. The error goes to Global.addError and the rest
            // of the setup is skipped.
            typeEntryBonds = getIntent().getExtras().getInt("type");

            // The opening entry is a single record, so record navigation, the item grid and the
            // add/modify controls are hidden, and only Save stays visible.
            if (typeEntryBonds == Const.typeEntryStart) {
                isNewSave = false;
                titleText = Global.getLang(R.string.open_entry_bond);
                findViewById(R.id.layoutLast).setVisibility(View.INVISIBLE);
                findViewById(R.id.layoutNext).setVisibility(View.GONE);
                findViewById(R.id.layoutNumber).setVisibility(View.INVISIBLE);
                findViewById(R.id.layoutPrior).setVisibility(View.INVISIBLE);
                findViewById(R.id.layoutFirst).setVisibility(View.INVISIBLE);
                findViewById(R.id.layoutNew).setVisibility(View.INVISIBLE);
                findViewById(R.id.layoutAdd).setVisibility(View.INVISIBLE);
                findViewById(R.id.layoutModified).setVisibility(View.INVISIBLE);
                findViewById(R.id.layoutGrid).setVisibility(View.GONE);
                findViewById(R.id.layoutSave).setVisibility(View.VISIBLE);
            } else
                titleText = Global.getLang(R.string.entry_bonds);

            // Must run before the lookup below, because it sets tableName, which the Number = 0
            // query uses.
            startSetting();

            gravityTextView(R.id.layoutCards1);
            startChangeCard();

            // Opening-entry mode loads the record numbered 0 by its GUID. Every other mode instead
            // sets whereField to "Number <> 0", which keeps that record out of normal browsing.
            if (typeEntryBonds == Const.typeEntryStart) {
                String guid = Global.con().getValueGuid(tableName, "GUID", "Number = 0");
                getRecord(guid);
                stateButton();
                editNotes.setText(Global.getLang(R.string.open_entry_bond));
                startChangeCard();
            } else
                whereField = "Number <> 0";

            gravityLayoutView(R.id.layoutTitleMain);
            gravityLayoutView(R.id.layoutTitleItems);
        } catch (Exception e) {
            Global.addError("224", e);
        }

    }

    /**
     * tableName and isEntryBonds are assigned before the super call, so the base setup already
     * sees this screen's table.
     */
    public void startSetting() {
        tableName = "EntryBonds";
        isEntryBonds = true;
        super.startSetting();

    }

    /**
     * A cleared row has no source document, so editing controls are restored after the base clear.
     */
    public void clearRow() {
        super.clearRow();
        setTypeOrigin(false);
    }

    /**
     * Uses runOnUiThread, so it can be called from any thread: on the UI thread it runs at once,
     * otherwise it is posted. An entry with an origin gets Save disabled, the origin layout shown
     * and both hold flags cleared. Without an origin this is reversed. stateButton then refreshes
     * the buttons against the new flags.
     */
    public void setTypeOrigin(final boolean isOrigin) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (isOrigin) {
                        findViewById(R.id.butSave).setEnabled(false);
                        findViewById(R.id.layoutOrigin).setVisibility(View.VISIBLE);
                        isModifiedHold = false;
                        isDeleteHold = false;
                    } else {
                        findViewById(R.id.butSave).setEnabled(true);
                        findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
                        isModifiedHold = true;
                        isDeleteHold = true;
                    }
                    stateButton();
                } catch (Exception e) {
                    Global.addError("569", e);
                }
            }
        });
    }

    /**
     * Loads the record through the base class, then probes Bills, Bonds and PosBonds in that
     * order. The first hit decides the origin and the later probes are skipped.
     */
    public void getRecord(String guid) {

        super.getRecord(guid);

        // The zero GUID skips all three lookups and simply re-enables editing.
        if (guid.equals("00000000-0000-0000-0000-000000000000")) {
            setTypeOrigin(false);
        } else {

            // Stays true until a probe matches and gates each later probe. If it is still true at
            // the end, the entry is treated as having no origin.
            boolean isUtil = true;
            ArbDbCursor c = null;

            try {

                {
                    // Bills..Bills..Bills..Bills....Bills

                    String sql = "select Bills.GUID, Bills.Number, BillsPatternsGUID, BillsPatterns." + Global.getFieldName() + " as Name from Bills " +
                            " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
                            " where EntryGUID = '" + guid + "' ";

                    // Joins BillsPatterns to get the pattern name in the current language field. A
                    // bill of pattern "Sales" numbered 12 labels the button "Sales: 12".
                    try {
                        c = Global.con().rawQuery(sql);

                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            setTypeOrigin(true);
                            billGUID = c.getGuid("GUID");
                            bondGUID = "00000000-0000-0000-0000-000000000000";
                            posGUID = "00000000-0000-0000-0000-000000000000";
                            patternsGUID = c.getGuid("BillsPatternsGUID");
                            // Copied into a final local so the UI Runnable can use it after the
                            // cursor is closed.
                            final String origin = c.getStr("Name") + ": " + c.getStr("Number");
                            this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Button butOrigin = (Button) findViewById(R.id.butOrigin);
                                        butOrigin.setText(origin);
                                    } catch (Exception e) {
                                        Global.addError("569", e);
                                    }
                                }
                            });

                            isUtil = false;
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                            c = null;
                        }
                    }
                }
                // Same shape as the bill probe. It also reads BondsPatterns.Type so clickOrigin
                // can choose the bond screen.
                if (isUtil) {
                    // Bonds..Bonds..Bonds..Bonds..Bonds..Bonds

                    String sql = "select Bonds.GUID, BondsPatterns.Type, Bonds.Number, BondsPatterns." + Global.getFieldName() + " as Name, BondsPatternsGUID from Bonds " +
                            " inner join BondsPatterns on BondsPatterns.Guid = BondsPatternsGUID " +
                            " where EntryGUID = '" + guid + "' ";

                    // The cursor is opened before the try, so a failing query goes to the outer
                    // catch without reaching this finally.
                    c = Global.con().rawQuery(sql);
                    try {

                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            setTypeOrigin(true);
                            billGUID = "00000000-0000-0000-0000-000000000000";
                            bondGUID = c.getGuid("GUID");
                            posGUID = "00000000-0000-0000-0000-000000000000";
                            voucherType = c.getInt("Type");
                            patternsGUID = c.getGuid("BondsPatternsGUID");
                            final String origin = c.getStr("Name") + ": " + c.getStr("Number");
                            this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Button butOrigin = (Button) findViewById(R.id.butOrigin);
                                        butOrigin.setText(origin);
                                    } catch (Exception e) {
                                        Global.addError("569", e);
                                    }
                                }
                            });

                            isUtil = false;
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                            c = null;
                        }
                    }
                }
                // Counts PosBonds rows whose ExportGUID is this entry. Any non-zero count marks a
                // POS origin; for 3 rows the button reads the POS label followed by ":3".
                if (isUtil) {


                    {
                        // POS..POS..POS..POS..POS..POS..POS..POS..POS..POS..POS..POS
                        String sql = "select count(*) as Num from PosBonds where ExportGUID = '" + guid + "' ";

                        c = Global.con().rawQuery(sql);

                        try {

                            c.moveToFirst();

                            if (!c.isAfterLast()) {
                                final int num = c.getInt("Num");
                                if (num != 0) {
                                    setTypeOrigin(true);
                                    billGUID = "00000000-0000-0000-0000-000000000000";
                                    bondGUID = "00000000-0000-0000-0000-000000000000";
                                    // Holds the entry's own GUID rather than a PosBonds GUID.
                                    // clickIntegratedBilling lists the rows by currentGuid
                                    // instead.
                                    posGUID = guid;
                                    this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Button butOrigin = (Button) findViewById(R.id.butOrigin);
                                                butOrigin.setText(Global.getLang(R.string.pos) + ":" + Integer.toString(num));
                                            } catch (Exception e) {
                                                Global.addError("569", e);
                                            }
                                        }
                                    });
                                    isUtil = false;
                                }
                            }

                        } finally {
                            if (c != null) {
                                c.close();
                                c = null;
                            }
                        }
                    }

                    // No probe matched, so the entry stays editable.
                    if (isUtil)
                        setTypeOrigin(false);


                }

            } catch (Exception e) {
                // A failing query stops the remaining probes, and the origin state keeps whatever
                // was set before the failure.
                Global.addError("569", e);
            }

        }


    }

    /**
     * Checks bill, then bond, then POS. A bond whose type is none of smart, employee or general
     * opens nothing.
     */
    public void clickOrigin(View v) {

        if (!billGUID.equals("00000000-0000-0000-0000-000000000000")) {
            Intent mInt = new Intent(this, Bills.class);
            mInt.putExtra("PatternsGUID", patternsGUID);
            mInt.putExtra("GUID", billGUID);
            startActivity(mInt);
        } else if (!bondGUID.equals("00000000-0000-0000-0000-000000000000")) {
            // Smart and employee bonds share the BondsSmart screen, and general bonds open Bonds.
            if (voucherType == Const.typeBondSmart || voucherType == Const.typeBondEmployee) {
                Intent mInt = new Intent(this, BondsSmart.class);
                mInt.putExtra("PatternsGUID", patternsGUID);
                mInt.putExtra("GUID", bondGUID);
                startActivity(mInt);
            } else if (voucherType == Const.typeBondGeneral) {
                Intent mInt = new Intent(this, Bonds.class);
                mInt.putExtra("PatternsGUID", patternsGUID);
                mInt.putExtra("GUID", bondGUID);
                startActivity(mInt);
            }
        } else if (!posGUID.equals("00000000-0000-0000-0000-000000000000")) {
            clickIntegratedBilling();
        }

    }




    /**
     * Shows every PosBonds row exported into the current entry in a search dialog. Number is
     * reused as the Code and Hold columns and Date as the Name column. Picking a row opens
     * BondsPos for it and closes the dialog.
     */
    public void clickIntegratedBilling() {

        try {


            String sql = " select GUID, Number, Number as Code, Number as Hold, Date as Name from PosBonds ";

            String where = " where ExportGUID = '" + currentGuid + "'";
            sql += where;


            final ArbDbSearchTable searchTable = new ArbDbSearchTable(this);

            PosBillsAdapter adapter = new PosBillsAdapter(null, searchTable.dialog, Global.con(), sql, true, "", "Name", -1);
            searchTable.execute(adapter);

            // The row listener is attached after execute. It only fires when the user picks a row,
            // which opens that POS bond.
            adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
                public void onSetRow(ArbDbClass.ArRow r) {
                    try {
                        String guid = r.guid;

                        Intent mInt = new Intent(EntryBonds.this, BondsPos.class);
                        mInt.putExtra("GUID", guid);
                        // The pattern is looked up per pick with its own query on PosBonds by the
                        // chosen GUID.
                        mInt.putExtra("PatternsGUID", Global.con().getValueGuid("PosBonds", "BondsPatternsGUID", "GUID = '" + guid + "'"));

                        startActivity(mInt);
                        searchTable.close();
                    } catch (Exception e) {
                        Global.addError("317", e);
                    }
                }
            });


        } catch (Exception e) {
            Global.addError("318", e);
        }

    }

    /**
     * In opening-entry mode each new item row gets the opening-entry text in its notes before the
     * base class adds it.
     */
    public void addRowItems(boolean isMes) {
        if (typeEntryBonds == Const.typeEntryStart)
            editNotesItems.setText(Global.getLang(R.string.open_entry_bond));
        super.addRowItems(isMes);
    }

    /**
     * The EntryBondsItems rows whose ParentGUID is the current entry are deleted first, then the
     * base delete runs. If the item delete throws, the base delete is not reached.
     */
    public void deleteRow() throws Exception {
        String sql = "delete from EntryBondsItems where ParentGUID = '" + currentGuid + "'";
        Global.con().execute(sql);
        super.deleteRow();
    }


}
