/*
 * The bill-entry screens share this class: onCreate picks the pattern from the PatternsGUID extra
 * and creates the second display when that screen option is set. After setContentView, a subclass
 * calls reloadSettingPos, which copies one PosPatterns row into the flags and then runs
 * startSetting. addMaterial reads a material on the calling thread, then changes detailsRow and
 * indexDetails on the UI thread and hands them to PosAdapter through reloadDetails. addRow and
 * modifiedRow write the Pos header before the adapter saves the lines under the same GUID, and
 * afterAdd and afterModified post the follow-up to the UI thread. webGUID and holdRemaining carry
 * state between these calls, and clearRow resets both.
 */
package com.taldavik.accapp;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSyncOffline;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

/**
 * Common base of the bill-entry POS screens (PosTouchBase, PosSales, OrderWeb). It loads the
 * PosPatterns row, keeps the new lines of the bill in detailsRow, saves Pos and PosItems rows and
 * drives the built-in customer display.
 */
public class POS extends PosClient {
    /**
     * Pattern that every settings query, bill number, day number and search filter uses; it keeps
     * its initial value until the PatternsGUID extra or a subclass replaces it.
     */
    public String posPatternsGUID = "00000000-0000-0000-0000-000000000000";
    public PosAdapter detailsAdapter;
    public ListView listDetails;
    public TextView textTitle;
    /**
     * Passed to PosAdapter.startSetting when reloadDetails builds a new adapter; nothing in this
     * class assigns it.
     */
    public int detailsBoxID;
    /** Index of the last new line in detailsRow; -1 when the bill has no new lines. */
    public int indexDetails = -1;
    public int defPayCust = 0;
    /**
     * Materials column names picked by the pattern's DefPrice0..3 through Const.itemsPriceField;
     * getPriceField returns priceField0, which is the price column in addMaterial and the adapter.
     */
    public String priceField0 = "Consumer", priceField1 = "Consumer", priceField2 = "Consumer", priceField3 = "Consumer";
    /**
     * Change due from setRemaining; any nonzero value switches the customer display from the total
     * to the change, and clearRow sets it back to 0.
     */
    public double holdRemaining = 0;
    /**
     * isDeleteOrder makes addMaterial add separate lines with negative quantities;
     * isSaveDatePrinting makes addRow and modifiedRow replace the given date with now.
     * isDeleteOrder, isEditRow, isHoldTotal, isRateDisc, isRateTax and isSaveDatePrinting are not
     * read from PosPatterns.
     */
    public boolean isBarcode, isButDelivery, isCloseAfterPrint, isDeleteOrder, isEditRow, isHoldTotal, isNewAfterOrder,
            isRateDisc, isRateTax, isSaveDatePrinting;
    public boolean isShowAddress, isShowDate, isShowDateDelivery, isShowHost, isShowLocation, isShowMerge, isShowOrder,
            isShowPrint, isShowSearch, isShowTable, isShowType;
    /**
     * isShowBarcode only decides whether the barcode box is hidden; isVAT becomes the adapter's
     * isEnableTax and is passed to each line's udateVAT.
     */
    private boolean isShowBarcode, isVAT;
    /**
     * Holds the bill's new lines in slots 0..indexDetails; the adapter receives the whole array
     * together with indexDetails + 1 as the count, so slots past that index are ignored even if
     * they still hold old lines.
     */
    private ArbDbClass.MaterialItems[] detailsRow = new ArbDbClass.MaterialItems[1000];
    /**
     * Written into Pos.WebGUID by both addRow and modifiedRow and reset by clearRow, so a web
     * order stays tied only to the bill that was loaded with it.
     */
    private String webGUID = "00000000-0000-0000-0000-000000000000";
    private ArbDBEditText editBarcode;
    /**
     * Stays null unless the second-display setting is chosen, and every send checks for null, so
     * devices without it simply skip the display.
     */
    private CustomerScreen customerScreen;

    /**
     * Doubles single quotes so the value can sit inside '...' in the SQL built here, for example
     * O'Neil becomes O''Neil; String.valueOf turns null into the text "null" instead of throwing.
     */
    private static String sqlText(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // PosSales is opened with only this extra; PosTouchBase and OrderWeb set the pattern themselves.
            String guid = getIntent().getStringExtra("PatternsGUID");
            // Without the extra, posPatternsGUID keeps the value it already had.
            if (guid != null) {
                posPatternsGUID = guid;
            }
            // Settings screen index 1 is the Sunmi T1 mini with its second LCD.
            if (Setting.indexScreen == 1) {
                customerScreen = new CustomerScreen(this);
            }
        } catch (Exception e) {
            Global.addError("700", e);
        }
    }

    @Override
    protected void onDestroy() {
        // The second display is released before the activity is torn down; the null check covers
        // devices that never created it.
        if (customerScreen != null) {
            customerScreen.onDestroy();
        }
        super.onDestroy();
    }

    public void reloadSettingPos() {
        reloadSettingPos(true);
    }

    /**
     * Reads the PosPatterns row posPatternsGUID into the pattern flags. It runs after
     * setContentView; isStart then runs startSetting (OrderWeb passes false and starts itself).
     */
    public void reloadSettingPos(boolean isStart) {
        try {
            // The views are looked up here, so setContentView must already have run; listDetails
            // is later handed to the adapter.
            listDetails = (ListView) findViewById(R.id.listDetails);
            textTitle = (TextView) findViewById(R.id.textTitle);
            // Name comes from the column named by Global.getFieldName, the same choice addMaterial
            // uses for Materials and Taxes.
            String sql = " select " + Global.getFieldName() + " as Name, Type, DefCustGUID, DefPayType, DefPayCust, DefTypeBill, "
                    + " DefTypeBillHost, DefStateBill, DefPrice0, DefPrice1, DefPrice2, DefPrice3, IsTableUsed, IsUseQuickPrice, "
                    + " IsShowUserOnlyBills, IsShowHoldBills, IsShowCloseBills, IsShowDeleteBills, IsCloseAfterPrint, IsShowPrint, "
                    + " IsTable, IsShowTable, IsShowHost, IsShowType, IsShowDelivery, IsShowSearch, IsShowBarcode, IsShowOrder, "
                    + " IsShowDate, IsShowLocation, IsShowState, IsShowGift, IsAllowCancel, IsButDelivery, IsNewAfterOrder, "
                    + " IsShowMerge, IsUnity, IsVAT, IsBarcode, IsAddress, IsNotes from PosPatterns "
                    + " where GUID = '" + sqlText(posPatternsGUID) + "' ";
            ArbDbCursor c = null;
            try {
                c = Global.conSync().rawQuery(sql);
                c.moveToFirst();
                // When no row matches, every field keeps its previous value (the field defaults on
                // first load), and startSetting still runs below.
                if (!c.isAfterLast()) {
                    posName = c.getStr("Name");
                    posType = c.getInt("Type");
                    defCustGUID = c.getGuid("DefCustGUID");
                    defPayType = c.getInt("DefPayType");
                    defPayCust = c.getInt("DefPayCust");
                    // Waiters (the Hosts table) have their own default bill type.
                    if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter) {
                        defTypeBill = c.getInt("DefTypeBillHost");
                    } else {
                        defTypeBill = c.getInt("DefTypeBill");
                    }
                    defStateBill = c.getInt("DefStateBill");
                    // DefPrice values are indexes into Const.itemsPriceField; an index outside it
                    // throws, the flags after it keep their old values, and the error is logged as
                    // 701.
                    priceField0 = Global.getPriceField(c.getInt("DefPrice0"));
                    priceField1 = Global.getPriceField(c.getInt("DefPrice1"));
                    priceField2 = Global.getPriceField(c.getInt("DefPrice2"));
                    priceField3 = Global.getPriceField(c.getInt("DefPrice3"));
                    isTableUsed = c.getBool("IsTableUsed");
                    isUseQuickPrice = c.getBool("IsUseQuickPrice");
                    isShowUserOnlyBills = c.getBool("IsShowUserOnlyBills");
                    isShowHoldBills = c.getBool("IsShowHoldBills");
                    isShowCloseBills = c.getBool("IsShowCloseBills");
                    isShowDeleteBills = c.getBool("IsShowDeleteBills");
                    isCloseAfterPrint = c.getBool("IsCloseAfterPrint");
                    isShowPrint = c.getBool("IsShowPrint");
                    isTable = c.getBool("IsTable");
                    isShowTable = c.getBool("IsShowTable");
                    isShowHost = c.getBool("IsShowHost");
                    isShowType = c.getBool("IsShowType");
                    // Column IsShowDelivery fills isShowDateDelivery, and IsAddress below fills
                    // isShowAddress.
                    isShowDateDelivery = c.getBool("IsShowDelivery");
                    isShowSearch = c.getBool("IsShowSearch");
                    isShowBarcode = c.getBool("IsShowBarcode");
                    isShowOrder = c.getBool("IsShowOrder");
                    isShowDate = c.getBool("IsShowDate");
                    isShowLocation = c.getBool("IsShowLocation");
                    isShowState = c.getBool("IsShowState");
                    isShowGift = c.getBool("IsShowGift");
                    isAllowCancel = c.getBool("IsAllowCancel");
                    isButDelivery = c.getBool("IsButDelivery");
                    isNewAfterOrder = c.getBool("IsNewAfterOrder");
                    isShowMerge = c.getBool("IsShowMerge");
                    isUnity = c.getBool("IsUnity");
                    isVAT = c.getBool("IsVAT");
                    isBarcode = c.getBool("IsBarcode");
                    isShowAddress = c.getBool("IsAddress");
                    isNotes = c.getBool("IsNotes");
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } catch (Exception e) {
            Global.addError("701", e);
        }
        // This runs even when the query failed, so the screen starts with whatever flags were
        // loaded.
        if (isStart) {
            startSetting();
        }
    }

    /**
     * Bills are numbered per pattern (or across patterns with isConsolidateNumberPOS); a client
     * device asks its host.
     */
    @Override
    public int getNewNumber() throws Exception {
        // Relies on Global.act having been set by MainApp; the host numbers the bill for this
        // pattern.
        if (Global.con().typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            return Global.act.getPosNumberSocket(posPatternsGUID);
        }
        return new ArbDbSyncOffline().getNewNumberPOS(posPatternsGUID);
    }

    /**
     * The search lists this pattern's bills, limited by the pattern's user and state options
     * (states: 1 hold, 2 close, 3 delete). The filter is also kept in whereField, which PosSales
     * reads after calling this.
     */
    @Override
    public String getwhereAdapter() {
        // Example: with hold and delete bills shown but close bills hidden, the filter is
        // "(PosPatternsGUID = 'P') and (StateBill <> 2)", plus the user clause when
        // isShowUserOnlyBills is set.
        String where = " (PosPatternsGUID = '" + sqlText(posPatternsGUID) + "') ";
        if (isShowUserOnlyBills) {
            where += " and (Pos.UserGUID = '" + sqlText(Global.userGUID) + "') ";
        }
        if (!isShowHoldBills) {
            where += " and (StateBill <> " + Integer.toString(1) + ") ";
        }
        if (!isShowCloseBills) {
            where += " and (StateBill <> " + Integer.toString(2) + ") ";
        }
        if (!isShowDeleteBills) {
            where += " and (StateBill <> " + Integer.toString(3) + ") ";
        }
        whereField = where;
        return where;
    }

    public String getPriceField() {
        return priceField0;
    }

    /**
     * isStart builds a new adapter over the saved lines of currentGuid; otherwise the new lines
     * are put back after the saved ones.
     */
    public void reloadDetails(boolean isStart) {
        try {
            // The incremental path needs an existing adapter, so the first call builds one even
            // when isStart is false.
            if (!isStart && detailsAdapter != null) {
                detailsAdapter.excute(detailsRow, indexDetails + 1, currentGuid, getPriceField(), false);
            } else {
                // A new adapter starts with no new lines, so indexDetails goes back to -1 and
                // later adds overwrite the old slots of detailsRow.
                indexDetails = -1;
                detailsAdapter = new PosAdapter(this, listDetails);
                detailsAdapter.isShowGift = isShowGift;
                detailsAdapter.isAllowCancel = isAllowCancel;
                detailsAdapter.isEnableTax = isVAT;
                detailsAdapter.startSetting(detailsRow, currentGuid, detailsBoxID, getPriceField(), isEditRow, isUnity,
                        isBarcode, isNotes, isTouchPos);
            }
            // The adapter work above runs on the caller's thread; attaching it and refreshing the
            // totals touch views, so that part is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        listDetails.setAdapter(detailsAdapter);
                        reloadTotal();
                    } catch (Exception e) {
                        Global.addError("702", e);
                    }
                }
            });
        } catch (Exception e) {
            Global.addError("702", e);
        }
    }

    public void refreshDetails() {
        detailsAdapter.refresh();
    }

    /**
     * Called for each kitchen item printed from this bill, so the line shows as printed.
     */
    public void setOrderPrinter(String guidItems) {
        detailsAdapter.setPrinter(guidItems);
    }

    public double getNumberCul() {
        return getNumberCal();
    }

    /**
     * Does nothing in this class; addMaterial calls it once a keypad quantity has been used.
     */
    public void clearNumberCul() {
    }

    @Override
    public void addMaterial(String guid) {
        addMaterial(guid, false);
    }

    /**
     * Adds one material with the quantity typed on the keypad (1 when none). Without isNewRow the
     * quantity joins a new line of the same material. In delete-order mode the line is a
     * cancellation with a negative quantity.
     */
    @Override
    public void addMaterial(String guid, final boolean isNewRow) {
        try {
            // The price comes from the pattern's first price column; the left join keeps materials
            // without a tax, and Coalesce gives them an empty tax name and zeros.
            String sql = " select Materials.GUID, Materials." + Global.getFieldName() + " as Name, Materials.Unity, "
                    + " Materials.Barcode, Materials." + getPriceField() + " as Price "
                    + " , Coalesce(Taxes." + Global.getFieldName() + ", '') as TaxName "
                    + " , Coalesce(Taxes.Price, 0) as TaxPrice "
                    + " , Coalesce(Taxes.Type, 0) as TaxType "
                    + " from Materials left join Taxes on Taxes.GUID = Materials.TaxGUID "
                    + " where Materials.GUID = '" + sqlText(guid) + "' ";
            final ArbDbClass.MaterialItems item = new ArbDbClass.MaterialItems();
            ArbDbCursor c = null;
            try {
                c = Global.conSync().rawQuery(sql);
                c.moveToFirst();
                if (c.isAfterLast()) {
                    // An unknown material GUID adds nothing and shows no message.
                    return;
                }
                // Each new line gets its own GUID, which the adapter uses for setSelect and
                // isDeleteDetails.
                item.guid = Global.newGuid();
                item.matGUID = c.getGuid("GUID");
                item.matName = c.getStr("Name");
                item.unityName = c.getStr("Unity");
                item.barcode = c.getStr("Barcode");
                item.price = c.getDouble("Price");
                item.fact = 1;
                item.notes = "";
                item.taxName = c.getStr("TaxName");
                item.taxPrice = c.getDouble("TaxPrice");
                item.taxType = c.getInt("TaxType");
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // The query ran on the calling thread; the bill lines and the keypad are changed
            // inside this runnable on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        double qty = getNumberCul();
                        // Example: keypad empty gives 1; keypad 3 in delete-order mode gives -3,
                        // and that line is never merged with an existing one.
                        if (qty == 0) {
                            qty = 1;
                        }
                        if (isDeleteOrder) {
                            qty = -qty;
                        }
                        ArbDbClass.MaterialItems row = null;
                        // Merging scans every new line and keeps the last match the adapter has
                        // not marked deleted (-1). Adding the same material twice with an empty
                        // keypad gives one line with qty 2.
                        if (!isNewRow && !isDeleteOrder) {
                            for (int i = 0; i <= indexDetails; i++) {
                                if (detailsRow[i].matGUID.equals(item.matGUID) && detailsAdapter.isDeleteDetails(detailsRow[i].guid) == -1) {
                                    row = detailsRow[i];
                                }
                            }
                        }
                        if (row == null) {
                            indexDetails++;
                            detailsRow[indexDetails] = item;
                            row = item;
                            row.qty = qty;
                        } else {
                            row.qty += qty;
                        }
                        // Line tax is recomputed after every quantity change, whether the line is
                        // new or merged.
                        row.udateVAT(isVAT);
                        clearNumberCul();
                        // reloadDetails(false) passes the adapter indexDetails + 1 lines and posts
                        // the total refresh; setSelect then highlights the changed line.
                        reloadDetails(false);
                        detailsAdapter.setSelect(row.guid);
                        setChangeCard(true);
                        infoCustomerLCD();
                    } catch (Exception e) {
                        Global.addError("703", e);
                    }
                }
            });
        } catch (Exception e) {
            Global.addError("703", e);
        }
    }

    /**
     * Wires the barcode box: Enter adds the material whose barcode (any unit) matches.
     */
    public void startSettingBarcode() {
        try {
            // The key listener is attached even when the pattern hides the box.
            editBarcode = (ArbDBEditText) findViewById(R.id.editBarcode);
            editBarcode.setOnKeyListener(new barcode_enter());
            if (!isShowBarcode) {
                editBarcode.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Global.addError("704", e);
        }
    }

    private void searchBarcode(String barcode) {
        try {
            // Quotes are doubled after trimming; an empty code skips the query and ends as not
            // found.
            String s = sqlText(barcode.trim());
            String guid = "00000000-0000-0000-0000-000000000000";
            if (!s.equals("")) {
                // One query checks all five barcode columns of Materials.
                guid = Global.conSync().getValueGuid("Materials", "GUID",
                        " Barcode = '" + s + "' or Barcode2 = '" + s + "' or Barcode3 = '" + s + "' or Barcode4 = '" + s + "' or Barcode5 = '" + s + "' ");
            }
            // On a match the box is emptied for the next scan and the keypad quantity applies;
            // otherwise the text is selected so the next scan replaces it.
            if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
                editBarcode.setText("");
                addMaterial(guid);
            } else {
                editBarcode.selectAll();
                Global.showMes(R.string.not_found);
            }
        } catch (Exception e) {
            Global.addError("704", e);
        }
    }

    private class barcode_enter implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of Enter is consumed, so the matching key-up does not search a
            // second time; other keys reach the text box.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                searchBarcode(editBarcode.getStr());
                return true;
            }
            return false;
        }
    }

    /**
     * With the web shop receive option on, the web orders are fetched and shown (OrderWeb).
     */
    public void startWebOrders() {
        try {
            // All four must hold: manager web mode, the receive option, web enabled, and the
            // user's right to view register_order.
            if (Setting.isManagerWeb && Setting.isWebReceive && Setting.isEnableWeb() && User.isView("register_order")) {
                new ImportOrderWeb(this).execute();
            }
        } catch (Exception e) {
            Global.addError("705", e);
        }
    }

    /**
     * Loads the bill named by the GUID extra, as when a bill is opened from a list.
     */
    public void getRowGuid() {
        loadExtras();
    }

    public void loadFontTotal() {
        try {
            Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/total.ttf");
            textTitle = (TextView) findViewById(R.id.textTitle);
            // setTextAppearance resets the color, so it is kept and set back.
            ColorStateList colors = textTitle.getTextColors();
            // Small text size gets the medium appearance, any other size the large one.
            if (Setting.typeSize == ArbStyleActivity.TypeSize.Small) {
                textTitle.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            } else {
                textTitle.setTextAppearance(this, android.R.style.TextAppearance_Large);
            }
            textTitle.setTextColor(colors);
            textTitle.setTypeface(typeFace);
        } catch (Exception e) {
            Global.addError("706", e);
        }
    }

    public void openCashDrawerNew() {
        try {
            Global.printerGlobal.openCashDrawer(this, Global.userGUID);
        } catch (Exception e) {
            Global.addError("707", e);
        }
    }

    public void showCalculator(double total, View view, boolean isLatinName, boolean isCloseBill) {
        // Creating the Calculator is all that is needed; no reference to it is kept.
        new Calculator(this, total, view, isLatinName, isCloseBill);
    }

    /**
     * Runs after the calculator; PosTouchBase saves and prints here.
     */
    public void clickPrintPos2(View view, boolean isLatinName, boolean isCloseBill) {
    }

    public void setRemaining(double remaining) {
        // The display is refreshed right away, so the customer sees the change as soon as it is
        // set.
        holdRemaining = remaining;
        infoCustomerLCD();
    }

    public void sendCustomerLCD(String text) {
        if (customerScreen != null) {
            customerScreen.sendText(text);
        }
    }

    public void sendCustomerLCD(String text1, String text2) {
        if (customerScreen != null) {
            customerScreen.sendText(text1, text2);
        }
    }

    /**
     * Shows the change due once the calculator set it, otherwise the bill total.
     */
    public void infoCustomerLCD() {
        try {
            // A holdRemaining of exactly 0 counts as none, so an exact payment shows the bill
            // total again.
            if (holdRemaining != 0) {
                sendCustomerLCD(Global.getLang(R.string.remaining_amount), ArbDbFormat.price(holdRemaining));
            } else {
                sendCustomerLCD(Global.getLang(R.string.total), ArbDbFormat.price(detailsAdapter.getTotal()));
            }
        } catch (Exception e) {
            Global.addError("708", e);
        }
    }

    /**
     * The WebGUID of the web order behind the bill shown; it is saved with the bill.
     */
    public void setStateBill(String webGUID) {
        // Only stores the GUID; nothing is sent to the web shop here.
        this.webGUID = webGUID;
    }

    /**
     * Sends the new state of a web order to the web shop (2 received, -1 cancelled) and shows
     * mesID.
     */
    public void setStateBill(final String webGUID, final int state, final int mesID) {
        // The all-zero GUID means no web order is tied to the bill, so nothing is sent.
        if (webGUID.equals("00000000-0000-0000-0000-000000000000")) {
            return;
        }
        // GetUrlWeb blocks, so the request runs on its own thread; on failure the error is logged
        // as 709 and mesID is not shown.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Example: state 2 sends "&statebill=ok&state=2&bill_guid=" followed by the
                    // GUID, after the login that GetUrlWeb adds.
                    new GetUrlWeb().getURL("&statebill=ok&state=" + Integer.toString(state) + "&bill_guid=" + webGUID);
                    Global.showMes(mesID);
                } catch (Exception e) {
                    Global.addError("709", e);
                }
            }
        }.start();
    }

    /**
     * An exported bill (merged into accounting) can be printed but not saved or deleted again.
     */
    public void setStateButton(boolean isEnable) {
        // The same value sets both holds, so saving and deleting are enabled or disabled together.
        isModifiedHold = isEnable;
        isDeleteHold = isEnable;
    }

    public void clickDeleteCheck() {
        // For an exported bill the delete request is ignored without a message.
        if (isDeleteHold) {
            clickDeleteRow();
        }
    }

    /**
     * Hook run after a new bill is saved; PosTouchBase moves the form's date to now.
     */
    public void checkDateAdd() {
    }

    /**
     * Hook run after kitchen orders are printed for this bill.
     */
    public void getRecordHistory() {
    }

    /**
     * A new bill took its number when it was saved. If another bill of the pattern got the same
     * number meanwhile (another device), this bill is given the next free one.
     */
    public void ckeckNumberAdd(int number, String guid) {
        try {
            // Example: number 15 for bill G with per-pattern numbering gives "Number = 15 and GUID
            // <> 'G' and PosPatternsGUID = 'P'".
            String where = " Number = " + Integer.toString(number) + " and GUID <> '" + sqlText(guid) + "' ";
            if (!Setting.isConsolidateNumberPOS) {
                where += " and PosPatternsGUID = '" + sqlText(posPatternsGUID) + "' ";
            }
            // On a clash only this bill is renumbered, straight in Pos; the other bill keeps its
            // number.
            if (Global.con().getCount("Pos", where) > 0) {
                int newNumber = getNewNumber();
                ArbDbStatement update = Global.con().compileStatement(" update Pos set Number = ? where GUID = ? ");
                update.bindInt(1, newNumber);
                update.bindGuid(2, guid);
                update.executeUpdate();
                // The number on screen changes only when the checked bill is the one shown.
                if (guid.equals(currentGuid)) {
                    currentNumber = newNumber;
                }
            }
        } catch (Exception e) {
            Global.addError("710", e);
        }
    }

    @Override
    public void clearRow(boolean isFull) {
        // The base clears first; then the change due, the web order link and the button state are
        // reset, so a new bill carries nothing from the previous one.
        super.clearRow(isFull);
        holdRemaining = 0;
        webGUID = "00000000-0000-0000-0000-000000000000";
        setStateButton(true);
    }

    @Override
    public void getRecord(String guid) {
        super.getRecord(guid);
        try {
            // A missing row reads as not exported, so the buttons stay enabled.
            final boolean isExport = Global.con().getValueBool("Pos", "IsExport", "GUID = '" + sqlText(guid) + "'", false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setStateButton(!isExport);
                }
            });
        } catch (Exception e) {
            Global.addError("711", e);
        }
    }

    /**
     * Saves a new Pos bill with the new lines of detailsAdapter. It runs inside the caller's
     * transaction.
     */
    public boolean addRow(boolean isClear, boolean isRefresh, double disc, double discCelsius, double extra,
            double extraCelsius, double tax, double taxCelsius, double payment, double totalNet, String date,
            String dateTime, String deliveryDate, String customerGUID, String hostGUID, String tableGUID, int typeBill,
            int payType, String notes, int stateBill) throws Exception {
        // The date is replaced before NumberDay is computed, so the day number follows the saving
        // date.
        if (isSaveDatePrinting) {
            date = Global.getDateNow();
            dateTime = Global.getDateTimeNow();
        }
        String guid = Global.newGuid();
        // Number and NumberDay are taken before the insert; ckeckNumberAdd can renumber the bill
        // afterwards.
        int number = getNewNumber();
        int numberDay = Global.getNumberDay(date, posPatternsGUID);
        String sql = " insert into Pos (Number, NumberDay, GUID, CustomerGUID, StateBill, HostGUID, TableGUID, Date, DateTime, "
                + " DeliveryDate, Total, TotalNet, Payment, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Printer, "
                + " TypeBill, PayType, Notes, PosPatternsGUID, IsExport, ExportGUID, WebGUID, CloseType, ModifiedDate, UserGUID) "
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
        // Binding order must match the 30 columns listed; index runs from 1 to 30.
        ArbDbStatement insert = Global.con().compileStatement(sql);
        int index = 1;
        insert.bindInt(index++, number);
        insert.bindInt(index++, numberDay);
        insert.bindGuid(index++, guid);
        insert.bindGuid(index++, customerGUID);
        insert.bindInt(index++, stateBill);
        insert.bindGuid(index++, hostGUID);
        insert.bindGuid(index++, tableGUID);
        insert.bindDate(index++, date);
        insert.bindDateTime(index++, dateTime);
        insert.bindDateTime(index++, deliveryDate);
        // Total comes from the adapter's lines rather than the arguments; TotalNet is the caller's
        // figure.
        insert.bindDouble(index++, detailsAdapter.getTotal());
        insert.bindDouble(index++, totalNet);
        insert.bindDouble(index++, payment);
        insert.bindDouble(index++, disc);
        insert.bindDouble(index++, discCelsius);
        insert.bindDouble(index++, extra);
        insert.bindDouble(index++, extraCelsius);
        insert.bindDouble(index++, tax);
        insert.bindDouble(index++, taxCelsius);
        // The print count starts at 0; Global.setPrintPos adds one for each print.
        insert.bindInt(index++, 0);
        insert.bindInt(index++, typeBill);
        insert.bindInt(index++, payType);
        insert.bindStr(index++, notes);
        insert.bindGuid(index++, posPatternsGUID);
        // A new bill starts unexported, with the zero ExportGUID and CloseType 0.
        insert.bindInt(index++, 0);
        insert.bindGuid(index++, "00000000-0000-0000-0000-000000000000");
        insert.bindGuid(index++, webGUID);
        insert.bindInt(index++, 0);
        insert.bindDateTime(index++, Global.getDateTimeNow());
        // A bill user in Global.userBillGUID takes precedence over the logged-in user.
        if (!Global.userBillGUID.equals("00000000-0000-0000-0000-000000000000")) {
            insert.bindGuid(index++, Global.userBillGUID);
        } else {
            insert.bindGuid(index++, Global.userGUID);
        }
        insert.executeInsert();
        // The lines are saved after the header, under the new GUID.
        detailsAdapter.saveDetails(guid);

        // The screen switches to the new bill only after both writes succeeded; an exception above
        // leaves currentGuid unchanged.
        currentGuid = guid;
        currentNumber = number;
        lastSaveGuid = guid;
        checkDateAdd();
        startChangeCard();
        return true;
    }

    /**
     * Saves the shown bill currentGuid again; its number, pattern and user stay.
     */
    public boolean modifiedRow(boolean isClear, boolean isRefresh, double disc, double discCelsius, double extra,
            double extraCelsius, double tax, double taxCelsius, double payment, double totalNet, String date,
            String dateTime, String deliveryDate, String customerGUID, String hostGUID, String tableGUID, int typeBill,
            int payType, String notes, int stateBill) throws Exception {
        if (isSaveDatePrinting) {
            date = Global.getDateNow();
            dateTime = Global.getDateTimeNow();
        }
        // Number, pattern, user, print count and the export fields are left out, so these keep
        // their stored values.
        String sql = " update Pos set CustomerGUID = ?, StateBill = ?, HostGUID = ?, TableGUID = ?, Date = ?, DateTime = ?, "
                + " DeliveryDate = ?, Total = ?, TotalNet = ?, Payment = ?, Disc = ?, DiscCelsius = ?, Extra = ?, ExtraCelsius = ?, "
                + " Tax = ?, TaxCelsius = ?, TypeBill = ?, PayType = ?, Notes = ?, WebGUID = ?, ModifiedDate = ? "
                + " where GUID = ? ";
        // 22 placeholders; the bill GUID for the where clause is bound last.
        ArbDbStatement update = Global.con().compileStatement(sql);
        int index = 1;
        update.bindGuid(index++, customerGUID);
        update.bindInt(index++, stateBill);
        update.bindGuid(index++, hostGUID);
        update.bindGuid(index++, tableGUID);
        update.bindDate(index++, date);
        update.bindDateTime(index++, dateTime);
        update.bindDateTime(index++, deliveryDate);
        update.bindDouble(index++, detailsAdapter.getTotal());
        update.bindDouble(index++, totalNet);
        update.bindDouble(index++, payment);
        update.bindDouble(index++, disc);
        update.bindDouble(index++, discCelsius);
        update.bindDouble(index++, extra);
        update.bindDouble(index++, extraCelsius);
        update.bindDouble(index++, tax);
        update.bindDouble(index++, taxCelsius);
        update.bindInt(index++, typeBill);
        update.bindInt(index++, payType);
        update.bindStr(index++, notes);
        update.bindGuid(index++, webGUID);
        update.bindDateTime(index++, Global.getDateTimeNow());
        update.bindGuid(index++, currentGuid);
        update.executeUpdate();
        // The adapter saves the shown lines again under the same bill GUID.
        detailsAdapter.saveDetails(currentGuid);

        lastSaveGuid = currentGuid;
        startChangeCard();
        return true;
    }

    @Override
    public void afterAdd(boolean isClear, boolean isRefresh) {
        // The form is emptied only when the caller asks and Setting.isNewAfterSave is on;
        // otherwise isRefresh decides whether the saved bill is reloaded.
        afterSave(isClear && Setting.isNewAfterSave, isRefresh);
    }

    @Override
    public void afterModified(boolean isClear, boolean isRefresh) {
        // Same rule as afterAdd, but with Setting.isNewAfterModified.
        afterSave(isClear && Setting.isNewAfterModified, isRefresh);
    }

    /**
     * After Save the form is emptied for the next bill, or the saved bill is loaded back.
     */
    private void afterSave(final boolean isClear, final boolean isRefresh) {
        // Clearing and reloading touch views, so they are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isClear) {
                        clearRow();
                    } else if (isRefresh) {
                        // The saved bill is read back, so the screen shows what the database now
                        // holds.
                        getRecordMaster(currentGuid, true, false);
                    }
                    // Runs whether the form was cleared, reloaded or left as it is.
                    startChangeCard();
                } catch (Exception e) {
                    Global.addError("712", e);
                }
            }
        });
    }
}
