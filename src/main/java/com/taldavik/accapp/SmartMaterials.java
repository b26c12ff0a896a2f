/*
 * Extends the material card screen with a bulk entry mode. Several multi-line fields each hold one
 * value per line, and the lines with the same index across the fields describe one material.
 * clickOK shows a wait dialog and, from a short worker thread, posts addSmartMaterial to the UI
 * thread. That method splits every field with loadArray, inserts any group or part that is missing
 * by name, and then fills the inherited card editors for each non-empty name and saves them with
 * addRow. Names that fail to save are collected into one message. startSetting and setTab adjust
 * the inherited layout for this mode.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TabHost;

import com.dalvevex.arbdatabase.ArbDBEditNull;
import com.dalvevex.arbdatabase.ArbDbMessage;

public class SmartMaterials extends CardMaterials {

    @Override
    public void startSetting() {
        // The base setup runs first, and then the title, code, name and Latin name blocks
        // inherited from CardMaterials are hidden.
        super.startSetting();
        findViewById(R.id.layoutTitle2).setVisibility(View.GONE);
        findViewById(R.id.layoutCode).setVisibility(View.GONE);

        findViewById(R.id.layoutName).setVisibility(View.GONE);
        findViewById(R.id.layoutLatinName).setVisibility(View.GONE);

    }

    public void clickOK(View v) {
        try{
            // The worker thread only sleeps and posts. addSmartMaterial runs through
            // runOnUiThread, so the database inserts and view updates all happen on the UI thread.
            final ProgressDialog dialogWait = ProgressDialog.show(this, "", Global.getLang(R.string.sync_please_wait), true);
            new Thread() {
                public void run() {
                    try {
                        sleep(100);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try{
                                    addSmartMaterial();
                                }catch (Exception e){
                                    Global.addError("351",e);
                                }
                            }
                        });

                        dialogWait.cancel();

                    } catch (Exception e) {
                        Global.addError("351",e);
                    }
                }
            }.start();

        }catch (Exception e){
            Global.addError("541",e);
        }
    }

    /**
     * Clears array, splits the trimmed text on newlines, and stores each trimmed line at
     * consecutive indexes from 0. It returns the last index filled, or -1 for empty text. Example:
     * "a\n\n b " gives ["a", "", "b"] and returns 2. If there are more lines than slots, an
     * ArrayIndexOutOfBoundsException is logged, and the lines stored before it stay.
     */
    private int loadArray(String s, String[] array) {
        int count = -1;
        try {
            for (int i = 0; i < array.length; i++)
                array[i] = "";

            if (!s.equals("")) {
                String symbol = "\n";
                String line;

                // Trimming first drops leading and trailing blank lines, so index 0 is the first
                // non-blank line.
                s = s.trim();
                // A blank line gives an empty entry at its index.
                while (s.indexOf(symbol) >= 0) {
                    int pos = s.indexOf(symbol);
                    line = s.substring(0, pos);
                    s = s.substring(pos + symbol.length(), s.length());
                    count++;

                    array[count] = line.trim();
                }
                // The text after the last newline is stored as the final entry.
                if (!s.equals("")) {
                    count++;
                    array[count] = s.trim();
                }
            }
        } catch (Exception e) {
            Global.addError("351", e);
        }
        return count;
    }

    /**
     * Inserts a top-level group when no Groups row has exactly this name. The name goes into both
     * Name and LatinName, with quotes doubled for the SQL literal. Number is one above the current
     * maximum, and Code comes from Global.getCode. A name repeated on several lines is inserted
     * only once, because later calls find the row added by the first.
     */
    private void checkGroup(String group) throws Exception{
        // check group; if not find, then add
        String sqlGroup = group.replace("'", "''");
        int count = Global.con().getCount("Groups", "Name='" + sqlGroup + "'");
        if (count <= 0) {
            int number = Global.getMaxNumber("Groups") + 1;
            String code = Global.getCode("Groups", "Code", "");
            String guid = Global.newGuid();

            String sql = " Insert into Groups " +
                    " (Number, Code, Name, LatinName, Notes, Ord, Color, IsViewPos, " +
                    " IsViewWaiters, IsView, IsWeb, ParentGUID, ModifiedDate, UserGUID, GUID) " +
                    " values (" + Integer.toString(number) + ", '" + code + "', '" + sqlGroup
                    + "', '" + sqlGroup + "', '', 0, -1, 1, 1, 1, 0, '00000000-0000-0000-0000-000000000000', '"
                    + Global.getDateTimeNow() + "', '" + Global.userGUID + "', '" + guid + "') ";

            Global.con().execute(sql);
        }
    }

    /**
     * Same check-then-insert as checkGroup, for the Parts table. The part is stored with IsView 1
     * and all-zero printer and parent GUIDs.
     */
    private void checkPart(String part) throws Exception{
        String sqlPart = part.replace("'", "''");
        int count = Global.con().getCount("Parts", "Name='" + sqlPart + "'");
        if (count <= 0) {
            int number = Global.getMaxNumber("Parts") + 1;
            String code = Global.getCode("Parts", "Code", "");
            String guid = Global.newGuid();

            String sql = " Insert into Parts " +
                    " (Number, Code, Name, LatinName, Notes, IsView, PrinterGUID, " +
                    " ParentGUID, ModifiedDate, UserGUID, GUID) " +
                    " values (" + Integer.toString(number) + ", '" + code + "', '" + sqlPart
                    + "', '" + sqlPart + "', '', 1, '00000000-0000-0000-0000-000000000000', '00000000-0000-0000-0000-000000000000"
                    + "', '" + Global.getDateTimeNow() + "', '" + Global.userGUID + "', '"
                    + guid + "') ";

            Global.con().execute(sql);
        }
    }

    /**
     * Line i of every field belongs to material i. A field with fewer lines has empty strings at
     * the missing indexes, so a name without a price or group is still processed.
     */
    private void addSmartMaterial() {
        String materialsNotAdd = "";
        try {
            ArbDBEditNull editName2 = (ArbDBEditNull) findViewById(R.id.editName2);
            ArbDBEditNull editLatinName2 = (ArbDBEditNull) findViewById(R.id.editLatinName2);
            ArbDBEditNull editPrice2 = (ArbDBEditNull) findViewById(R.id.editPrice2);

            ArbDBEditNull editGroup2 = (ArbDBEditNull) findViewById(R.id.editGroup2);
            ArbDBEditNull editPart2 = (ArbDBEditNull) findViewById(R.id.editPart2);

            ArbDBEditNull editUnity00 = (ArbDBEditNull) findViewById(R.id.editUnity00);
            ArbDBEditNull editUnity02 = (ArbDBEditNull) findViewById(R.id.editUnity02);
            ArbDBEditNull editUnit02Fact = (ArbDBEditNull) findViewById(R.id.editUnit02Fact);

            // All the arrays have the same size, so any index that is valid for name is also valid
            // for the other fields.
            int maxArray = 5000;
            String[] name = new String[maxArray];
            String[] latinName = new String[maxArray];
            String[] price = new String[maxArray];
            String[] group = new String[maxArray];
            String[] part = new String[maxArray];
            String[] unity0 = new String[maxArray];
            String[] unity2 = new String[maxArray];
            String[] unit2Fact = new String[maxArray];

            for (int i = 0; i < unity0.length; i++) {
                unity0[i] = "";
                unity2[i] = "";
                unit2Fact[i] = "";
            }

            loadArray(editName2.getStr(), name);
            loadArray(editLatinName2.getStr(), latinName);
            loadArray(editPrice2.getStr(), price);

            loadArray(editGroup2.getStr(), group);
            loadArray(editPart2.getStr(), part);

            loadArray(editUnity00.getStr(), unity0);
            loadArray(editUnity02.getStr(), unity2);
            loadArray(editUnit02Fact.getStr(), unit2Fact);

            // check group
            for (int i = 0; i < group.length; i++) {
                // All groups and parts are created before any material, so the GUID lookups in the
                // material loop find them.
                if (!group[i].equals(""))
                    checkGroup(group[i]);
            }

            // check part
            for (int i = 0; i < part.length; i++) {
                if (!part[i].equals(""))
                    checkPart(part[i]);
            }

            for (int i = 0; i < name.length; i++) {
                if (!name[i].equals("")) {
                    // newRow resets the inherited card, then the editors are filled from line i
                    // before addRow saves the material.
                    this.newRow();

                    editName.setText(name[i]);
                    editLatinName.setText(latinName[i]);
                    editConsumer.setText(price[i]);
                    editUnity.setText(unity0[i]);
                    editUnit2.setText(unity2[i]);
                    editUnit2Fact.setText(unit2Fact[i]);

                    // The group is looked up with the same quote-doubled name that checkGroup
                    // used, so a group inserted above is found.
                    String guid = Global.con().getValueGuid("Groups", "GUID", "Name='" + group[i].replace("'", "''")
                            + "'");
                    editGroups.setGUID(guid);

                    guid = Global.con().getValueGuid("Parts", "GUID", "Name='" + part[i].replace("'", "''") + "'");
                    editParts.setGUID(guid);

                    // When addRow returns false, the name is added to the summary text and also
                    // passed to Global.addMes.
                    if (!this.addRow(true, true)) {
                        materialsNotAdd = materialsNotAdd + "\n" + name[i];
                        Global.addMes(name[i]);
                    }
                }
            }
        } catch (Exception e) {
            Global.addError("351", e);
        }

        // The summary appears only when at least one material failed. It also appears after an
        // exception, listing the failures recorded up to that point.
        if (!materialsNotAdd.equals(""))
            new ArbDbMessage(this, true, Global.getLang(R.string.meg_check_name), materialsNotAdd);
    }

    @Override
    public void setTab() {
        try {
            TabHost tabs = (TabHost) findViewById(R.id.tab_host);
            tabs.setup();

            TabHost.TabSpec spec = tabs.newTabSpec("tabGeneral");
            spec.setIndicator(Global.lang.getLang(R.string.general));
            spec.setContent(R.id.tabGeneral);

            spec = tabs.newTabSpec("tabUnity");
            spec.setIndicator(Global.lang.getLang(R.string.units));
            spec.setContent(R.id.tabUnity);

            spec = tabs.newTabSpec("tabPrice");
            spec.setIndicator(Global.lang.getLang(R.string.price));
            spec.setContent(R.id.tabPrice);

            spec = tabs.newTabSpec("tabQuick");
            spec.setIndicator(Global.lang.getLang(R.string.smart_input));
            spec.setContent(R.id.tabQuick);
            tabs.addTab(spec);

            tabs.setCurrentTab(0);

        } catch (Exception e) {
            Global.addError("196", e);
        }
    }

}
