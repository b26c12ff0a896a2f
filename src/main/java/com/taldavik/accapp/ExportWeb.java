package com.taldavik.accapp;

import android.os.Environment;

import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Sends the ticked tables (or the web options alone) to the web shop through GetUrlWeb, in the
 * same text form the shop answers with: records end in ';', fields in ',', text escaped with
 * currectString, the GUID (or option name) first. Material prices come from priceField. Without
 * isAll only rows changed since the last export of that table go, and the site keeps its other
 * rows; with isAll the site's table is replaced. delete() empties the ticked tables on the site.
 * Blocking: a site that does not answer throws to the caller.
 */
public class ExportWeb {
    private ArbDbStyleActivity act;
    private String priceField;

    public boolean isCustomers = false;
    public boolean isGroups = false;
    public boolean isMaterials = false;
    public boolean isGallery = false;
    public boolean isImages = false;
    public boolean isOptions = false;
    public boolean isAll = false;

    public ExportWeb(ArbDbStyleActivity act, String priceField) {
        this.act = act;
        this.priceField = priceField;
    }

    public void execute() throws Exception {
        if (isCustomers)
            exportTable("Customers", "GUID, Code, Name, LatinName, Password, Phone, Mobile, Address, Address2, Email, Latitude, Longitude", "IsWeb = 1");
        if (isGroups)
            exportTable("Groups", "GUID, Code, Name, LatinName, ParentGUID, Ord", "IsView = 1 and IsWeb = 1");
        if (isMaterials)
            exportTable("Materials", "GUID, Code, Name, LatinName, Notes, GroupGUID, " + priceField + " as Price, Offer, Unity, Barcode", "IsView = 1 and IsWeb = 1");
        if (isGallery)
            exportTable("Gallery", "GUID, MaterialGUID, Name, Ord", "IsView = 1");
        if (isImages)
            exportImages();
        if (isOptions)
            exportOptions();
        Global.showMes(R.string.meg_export_success);
    }

    public void delete() throws Exception {
        if (isCustomers)
            deleteTable("Customers");
        if (isGroups)
            deleteTable("Groups");
        if (isMaterials)
            deleteTable("Materials");
        if (isGallery)
            deleteTable("Gallery");
        if (isImages)
            deleteTable("Images");
        if (isOptions)
            deleteTable("Options");
    }

    private void deleteTable(String table) throws Exception {
        new GetUrlWeb().getURL("&delete_table=ok&table=" + table);
        // The next export of the table sends every row again
        Setting.setStr("dateWeb" + table, "");
    }

    private void exportTable(String table, String fields, String where) throws Exception {
        String dateNow = Global.getDateTimeNow();
        StringBuilder data = new StringBuilder();
        for (String[] row : getRows(table, fields, where, "dateWeb" + table)) {
            for (String field : row)
                data.append(Global.currectString(field)).append(",");
            data.append(";");
        }
        String params = "&export_table=ok&table=" + table;
        if (isAll)
            params += "&all=ok";
        new GetUrlWeb().postURL(params, data.toString().getBytes("UTF-8"));
        Setting.setStr("dateWeb" + table, dateNow);
    }

    // Images are files named by the GUID of their row
    private void exportImages() throws Exception {
        String dateNow = Global.getDateTimeNow();
        String[][] tables = {
                {"Groups", "IsView = 1 and IsWeb = 1"},
                {"Materials", "IsView = 1 and IsWeb = 1"},
                {"Gallery", "IsView = 1"}};
        for (String[] table : tables)
            for (String[] row : getRows(table[0], "GUID", table[1], "dateWebImages")) {
                File file = new File(Environment.getExternalStorageDirectory(), ArbDbConst.defPath + "images//" + row[0]);
                if (file.exists()) {
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    FileInputStream read = new FileInputStream(file);
                    try {
                        byte buffer[] = new byte[4096];
                        int count;
                        while ((count = read.read(buffer)) >= 0)
                            data.write(buffer, 0, count);
                    } finally {
                        read.close();
                    }
                    new GetUrlWeb().postURL("&export_image=ok&guid=" + row[0], data.toByteArray());
                }
            }
        Setting.setStr("dateWebImages", dateNow);
    }

    // The four message parts are kept apart, as the site holds 255 characters in each
    private void exportOptions() throws Exception {
        String[][] options = {
                {"message0", Setting.webMessage0},
                {"message1", Setting.webMessage1},
                {"message2", Setting.webMessage2},
                {"message3", Setting.webMessage3},
                {"receive", Setting.isWebReceive ? "1" : "0"}};
        String data = "";
        for (String[] option : options)
            data += option[0] + "," + Global.currectString(option[1]) + ",;";
        new GetUrlWeb().postURL("&export_table=ok&table=Options", data.getBytes("UTF-8"));
    }

    // The rows of fields; without isAll only those modified since the date saved under key
    private ArrayList<String[]> getRows(String table, String fields, String where, String key) throws Exception {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        String lastDate = isAll ? "" : Setting.getStr(key, "");
        ArbDbCursor c = Global.con().rawQuery("select " + fields + ", ModifiedDate from " + table + " where " + where);
        try {
            // By name, as column indexes start at 0 or 1 depending on the database
            String[] names = new String[c.getColumnCount() - 1];
            for (int i = 0; i < names.length; i++)
                names[i] = c.getColumnName(i);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                if (c.getDateTime("ModifiedDate").compareTo(lastDate) >= 0) {
                    String[] row = new String[names.length];
                    for (int i = 0; i < names.length; i++)
                        row[i] = c.getStr(names[i]);
                    rows.add(row);
                }
                c.moveToNext();
            }
        } finally {
            c.close();
        }
        return rows;
    }
}
