/*
 * Activity screen that lets the user pick which of fourteen data tables to act on, then reset,
 * import or export those tables through Excel, import one table from a chosen file, or back up and
 * restore the whole database. startPart builds three panels from translated labels, and each label
 * string doubles as the key that clickPart compares to choose an action, so the label fields must
 * be filled before any click or check box lookup. Check box states are read from Setting after the
 * panels exist and written back before every bulk action and on finish. File choices come back
 * through onActivityResult, which either restores the database and logs out or hands the file to a
 * background import keyed by the request code.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbPartActivity;
import com.dalvevex.arbdatabase.ArbDbTables;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.ArbSecurity;

/**
 * Overrides the startPart and clickPart hooks of ArbDbPartActivity to build the panels and route
 * button presses.
 */
public class Sync extends ArbDbPartActivity {

    /**
     * Translated table labels, filled in startPart; each is both the shown text and the key that
     * clickPart and getCheckBoxPart match, so they are empty strings until startPart runs, and if
     * two labels translate the same, the earlier branch in clickPart wins.
     */
    private String accountsID = "";
    private String customersID = "";
    private String hostsID = "";
    private String tablesID = "";
    private String partsID = "";
    private String groupsID = "";
    private String materialsID = "";
    private String storesID = "";
    private String notesID = "";
    private String printersID = "";
    private String taxesID = "";
    private String employeesID = "";
    private String salarySystemID = "";
    private String galleryID = "";

    /**
     * Request codes for per-table import; openImport passes them to startActivityForResult and
     * loafFile maps the same numbers 0 to 13 back to table names with literal values, so a change
     * here must be made there too.
     */
    private final int accountsIntID = 0;
    private final int customersIntID = 1;
    private final int hostsIntID = 2;
    private final int tablesIntID = 3;
    private final int partsIntID = 4;
    private final int groupsIntID = 5;
    private final int materialsIntID = 6;
    private final int storesIntID = 7;
    private final int notesIntID = 8;
    private final int printersIntID = 9;
    private final int taxesIntID = 10;
    private final int employeesIntID = 11;
    private final int salarySystemIntID = 12;
    private final int galleryIntID = 13;

    // Request code for the restore chooser; must differ from the table import codes above
    private static final int restoreRequestCode = 100;

    /**
     * Action labels for the sync panel, set in startPart and matched by clickPart.
     */
    private String defaultID = "";
    private String importID = "";
    private String exportID = "";

    private String backupID = "";
    private String restoreID = "";

    /**
     * Developer-only labels; they stay empty strings unless ArbSecurity.isDeveloper returns true
     * in startPart.
     */
    private String importDeveloperID = "";
    private String exportDeveloperID = "";
    private String exportAccountsID = "";

    /**
     * Follows the same developer-only rule; its button runs importTables(true).
     */
    private String demoID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync);
        try {
			Global.setLayoutLang(this, R.id.layout_main);

            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(Global.getLang(R.string.sync_and_backup));

            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new menu_click());

            startPart();

            readSetting();

            Global.setColorLayout(this, R.id.layout_main, true);

            // Requests storage write permission through the main activity held in Global.act,
            // after the panels and colours are in place.
            Global.act.permissionWRITE_EXTERNAL_STORAGE();
        } catch (Exception ex) {
            Global.addError("334", ex);
        }
    }

    @Override
    public void startPart() {
        try {
            restartButtonMain();

            final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_parts);

            accountsID = Global.getLang(R.string.accounts);
            customersID = Global.getLang(R.string.customers);
            hostsID = Global.getLang(R.string.waiters);
            tablesID = Global.getLang(R.string.tables);
            partsID = Global.getLang(R.string.parts);
            groupsID = Global.getLang(R.string.groups);
            materialsID = Global.getLang(R.string.materials);
            storesID = Global.getLang(R.string.stores);
            notesID = Global.getLang(R.string.notes);
            printersID = Global.getLang(R.string.printers);
            taxesID = Global.getLang(R.string.taxes);
            employeesID = Global.getLang(R.string.employee);
            salarySystemID = Global.getLang(R.string.salary_system);
            galleryID = Global.getLang(R.string.gallery);

            // The same array is passed twice, so each entry's text and key are identical strings.
            String[] options = {accountsID, customersID, hostsID, tablesID,
                    partsID, groupsID, materialsID, storesID, notesID,
                    printersID, taxesID, employeesID,
                    salarySystemID, galleryID};

            linearLayout.addView(getPartMain(Global.getLang(R.string.options), options, options, false));

            // Repeats the fourteen table labels as a second panel; clickPart sends each of them to
            // openImport with the matching int request code.
            String[] but = {accountsID, customersID, hostsID, tablesID,
                    partsID, groupsID, materialsID, storesID, notesID,
                    printersID, taxesID, employeesID,
                    salarySystemID, galleryID};

            linearLayout.addView(getPartMain(Global.getLang(R.string.import1), but, but));

            defaultID = Global.getLang(R.string.default1);
            importID = Global.getLang(R.string.import1);
            exportID = Global.getLang(R.string.export);

            backupID = Global.getLang(R.string.backup);
            restoreID = Global.getLang(R.string.restore);

            // Without developer rights these four labels remain empty strings inside the sync
            // array below.
            if (ArbSecurity.isDeveloper(Global.act)) {
                importDeveloperID = Global.getLang(R.string.import_all);
                exportDeveloperID = Global.getLang(R.string.export_all);
                exportAccountsID = Global.getLang(R.string.export) + " " + Global.getLang(R.string.accounts);
                demoID = Global.getLang(R.string.demo);
            }

            String[] sync = {defaultID, importID, exportID,
                    "-", backupID, restoreID,
                    "-", importDeveloperID, exportDeveloperID,
                    exportAccountsID, demoID};

            linearLayout.addView(getPartMain(Global.getLang(R.string.sync), sync, sync));
        } catch (Exception ex) {
            Global.addError("119", ex);
        }
    }

    @Override
    public void clickPart(TButton but, int position) {
        try {
            if (but.guid.equals(defaultID)) {
                clickDefault();
            } else if (but.guid.equals(importID)) {
                clickImport();
            } else if (but.guid.equals(exportID)) {
                clickExport();
            } else if (but.guid.equals(importDeveloperID)) {
                clickImportDeveloper();
            } else if (but.guid.equals(exportDeveloperID)) {
                clickExportDeveloper();
            } else if (but.guid.equals(exportAccountsID)) {
                clickExportAccounts();
            } else if (but.guid.equals(demoID)) {
                clickDemo();
            } else if (but.guid.equals(backupID)) {
                clickBackup();
            } else if (but.guid.equals(restoreID)) {
                clickRestore();

            } else if (but.guid.equals(accountsID)) {
                openImport(accountsIntID);
            } else if (but.guid.equals(customersID)) {
                openImport(customersIntID);
            } else if (but.guid.equals(hostsID)) {
                openImport(hostsIntID);
            } else if (but.guid.equals(tablesID)) {
                openImport(tablesIntID);
            } else if (but.guid.equals(partsID)) {
                openImport(partsIntID);
            } else if (but.guid.equals(groupsID)) {
                openImport(groupsIntID);
            } else if (but.guid.equals(materialsID)) {
                openImport(materialsIntID);
            } else if (but.guid.equals(storesID)) {
                openImport(storesIntID);
            } else if (but.guid.equals(notesID)) {
                openImport(notesIntID);
            } else if (but.guid.equals(printersID)) {
                openImport(printersIntID);
            } else if (but.guid.equals(taxesID)) {
                openImport(taxesIntID);
            } else if (but.guid.equals(employeesID)) {
                openImport(employeesIntID);
            } else if (but.guid.equals(salarySystemID)) {
                openImport(salarySystemIntID);
            } else if (but.guid.equals(galleryID)) {
                openImport(galleryIntID);
            }
        } catch (Exception ex) {
            Global.addError("334", ex);
        }
    }

    /**
     * Opens a system chooser for content of type "file/bak"; the table's int id becomes the
     * request code, which onActivityResult later passes to loafFile to choose the target table.
     */
    private void openImport(int id) {

        try {

            Intent intent = new Intent();
            intent.setType("file/bak");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select File"), id);
        } catch (Exception ex) {
            Global.addError("351", ex);
        }
    }

    /**
     * Imports one file into the table chosen by requestCode on a background thread while a modal
     * wait dialog is shown. Codes 0 to 13 match the int id fields; any other code imports nothing
     * but still shows and cancels the dialog. For example, code 6 imports Materials and then runs
     * checkMaterials to give a group and a part to rows that lack them.
     */
    private void loafFile(final String file, final int requestCode) {
        final ProgressDialog dialogWait = ProgressDialog.show(this, "", "Please wait...", true);

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(100);

                    Excel excel = new Excel(Global.con(), Const.defPath, true);

                    if (requestCode == 0) {
                        excel.importTable(false, "Accounts", file);
                    } else if (requestCode == 1) {
                        excel.importTable(false, "Customers", file);
                    } else if (requestCode == 2) {
                        excel.importTable(false, "Hosts", file);
                    } else if (requestCode == 3) {
                        excel.importTable(false, "Tables", file);
                    } else if (requestCode == 4) {
                        excel.importTable(false, "Parts", file);
                    } else if (requestCode == 5) {
                        excel.importTable(false, "Groups", file);
                    } else if (requestCode == 6) {
                        excel.importTable(false, "Materials", file);
                        checkMaterials();
                    } else if (requestCode == 7) {
                        excel.importTable(false, "Stores", file);
                    } else if (requestCode == 8) {
                        excel.importTable(false, "Notes", file);
                    } else if (requestCode == 9) {
                        excel.importTable(false, "Printers", file);
                    } else if (requestCode == 10) {
                        excel.importTable(false, "Taxes", file);
                    } else if (requestCode == 11) {
                        excel.importTable(false, "Employees", file);
                    } else if (requestCode == 12) {
                        excel.importTable(false, "SalarySystem", file);
                    } else if (requestCode == 13) {
                        excel.importTable(false, "Gallery", file);
                    }

                } catch (Exception ex) {
                    Global.addError("351", ex);
                } finally {
                    // Cancelled in finally so the dialog closes whether the import succeeds or
                    // throws.
                    dialogWait.cancel();
                }
            }
        };

        thread.start();
    }

    /**
     * Inserts a group with the all-zero ParentGUID and returns its new GUID. Number is one above
     * the current maximum and Code comes from Global.getCode; if a group already has this name,
     * the name becomes "Export" plus that code, e.g. a second "Drinks" with code 12 is stored as
     * "Export12". Ord is 0, Color -1 and IsView 1.
     */
    private String createGroups(String name) throws Exception {
        String where;

        int number = Global.getMaxNumber("Groups") + 1;
        String code = Global.getCode("Groups", "Code", "");
        String guid = Global.newGuid();

        // Escape quotes so the name is safe inside the SQL literals below
        name = name.replace("'", "''");

        where = "Name='" + name + "'";
        // The duplicate check uses the already escaped name, so a name containing a quote is
        // compared in the form it is stored.
        if (Global.con().getCount("Groups", where) > 0) {
            name = "Export" + code;
        }

        String sql = " Insert into Groups  (Number, Code, Name, LatinName, Notes, Ord, Color, IsView, ParentGUID, ModifiedDate, UserGUID, GUID) ";
        // The name fills both Name and LatinName, and the row is stamped with the current time and
        // Global.userGUID.
        sql += " values (" + Integer.toString(number) + ", '" + code + "', '" + name + "', '" + name + "', '', 0, -1, 1, '00000000-0000-0000-0000-000000000000', '" + Global.getDateTimeNow() + "', '" + Global.userGUID + "', '" + guid + "') ";

        Global.con().execute(sql);

        return guid;
    }

    /**
     * Follows the createGroups insert pattern for a Parts row named "Export", falling back to
     * "Export" plus the new code when that name is taken, with all-zero PrinterGUID and HostGUID;
     * returns the new GUID.
     */
    private String createParts() throws Exception {
        String where;

        int number = Global.getMaxNumber("Parts") + 1;
        String code = Global.getCode("Parts", "Code", "");
        String guid = Global.newGuid();
        String name = "Export";

        where = "Name='" + name + "'";
        if (Global.con().getCount("Parts", where) > 0) {
            name = "Export" + code;
        }

        String sql = " Insert into Parts  (Number, Code, Name, LatinName, Notes, IsView, PrinterGUID, HostGUID, ModifiedDate, UserGUID, GUID) ";
        sql += " values (" + Integer.toString(number) + ", '" + code + "', '" + name + "', '" + name + "', '', 1, '00000000-0000-0000-0000-000000000000', '00000000-0000-0000-0000-000000000000', '" + Global.getDateTimeNow() + "', '" + Global.userGUID + "', '" + guid + "') ";

        Global.con().execute(sql);

        return guid;
    }

    /**
     * Repairs imported materials in two passes. Rows with a null or all-zero GroupGUID are grouped
     * by their Notes text: each distinct text becomes a new group, empty text becomes "Export",
     * the rows move into it and their Notes are cleared. Then every row still without a PartGUID
     * moves into one new part. For example, three rows with Notes "Drinks" and two with null Notes
     * yield groups "Drinks" and "Export".
     */
    private void checkMaterials() {
        try {
            String sql;

            // COALESCE makes a null GroupGUID count the same as the all-zero GUID.
            String where = " COALESCE(GroupGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' ";
            int count = Global.con().getCount("Materials", where);
            if (count > 0) {

                // --- Groups ---

                ArbDbCursor cursor = null;
                try {
                    // Grouping by COALESCE(Notes, '') merges null and empty notes into a single
                    // row, so they share one "Export" group.
                    sql = " select COALESCE(Notes, '') as Notes from Materials ";
                    sql += " where " + where;
                    sql += " group by COALESCE(Notes, '') ";

                    cursor = Global.con().rawQuery(sql);

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String groupsGUID;
                        String fullName = cursor.getStr(cursor.getColumnIndex("Notes"));
                        String name = "Export";

                        if (!fullName.equals(""))
                            name = fullName;

                        groupsGUID = createGroups(name);

                        sql = " update Materials set ";
                        sql += " GroupGUID = '" + groupsGUID + "' ";
                        sql += " , Notes = '' ";
                        sql += " where " + where;
                        // Limits the update to rows still lacking a group that have this exact
                        // Notes value; null Notes match as empty through COALESCE, and quotes are
                        // doubled for the literal.
                        sql += " and COALESCE(Notes, '') = '" + fullName.replace("'", "''") + "'";

                        Global.con().execute(sql);
                        cursor.moveToNext();
                    }
                } catch (Exception ex) {
                    // A failure in the group pass is logged under 026, the cursor is still closed,
                    // and the part pass below still runs.
                    Global.addError("026", ex);
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }

            // --- Parts ---
            where = " COALESCE(PartGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' ";
            // Reuses where and count for the part pass; only one part is created however many rows
            // match.
            count = Global.con().getCount("Materials", where);
            if (count > 0) {
                String partsGUID = createParts();

                sql = " update Materials set ";
                sql += " PartGUID = '" + partsGUID + "' ";
                sql += " where " + where;

                Global.con().execute(sql);
            }
        } catch (Exception ex) {
            Global.addError("473", ex);
        }
    }

    /**
     * Each is* method reads the check box keyed by that table's label, so it only works after
     * startPart has built the panels.
     */
    private boolean isAccounts() {
        return getCheckBoxPart(accountsID).isChecked();
    }

    private boolean isCustomers() {
        return getCheckBoxPart(customersID).isChecked();
    }

    private boolean isHosts() {
        return getCheckBoxPart(hostsID).isChecked();
    }

    private boolean isTables() {
        return getCheckBoxPart(tablesID).isChecked();
    }

    private boolean isParts() {
        return getCheckBoxPart(partsID).isChecked();
    }

    private boolean isGroups() {
        return getCheckBoxPart(groupsID).isChecked();
    }

    private boolean isMaterials() {
        return getCheckBoxPart(materialsID).isChecked();
    }

    private boolean isStores() {
        return getCheckBoxPart(storesID).isChecked();
    }

    private boolean isNotes() {
        return getCheckBoxPart(notesID).isChecked();
    }

    private boolean isPrinters() {
        return getCheckBoxPart(printersID).isChecked();
    }

    private boolean isTaxes() {
        return getCheckBoxPart(taxesID).isChecked();
    }

    private boolean isEmployees() {
        return getCheckBoxPart(employeesID).isChecked();
    }

    private boolean isSalarySystem() {
        return getCheckBoxPart(salarySystemID).isChecked();
    }

    private boolean isGallery() {
        return getCheckBoxPart(galleryID).isChecked();
    }

    /**
     * Sets the check boxes from stored settings keyed isSync plus the table name; a missing key
     * leaves the box checked.
     */
    private void readSetting() {
        try {
            getCheckBoxPart(accountsID).setChecked(Setting.getBool("isSyncAccounts", true));

            getCheckBoxPart(customersID).setChecked(Setting.getBool("isSyncCustomers", true));
            getCheckBoxPart(hostsID).setChecked(Setting.getBool("isSyncHosts", true));
            getCheckBoxPart(tablesID).setChecked(Setting.getBool("isSyncTables", true));
            getCheckBoxPart(partsID).setChecked(Setting.getBool("isSyncParts", true));
            getCheckBoxPart(groupsID).setChecked(Setting.getBool("isSyncGroups", true));
            getCheckBoxPart(materialsID).setChecked(Setting.getBool("isSyncMaterials", true));
            getCheckBoxPart(storesID).setChecked(Setting.getBool("isSyncStores", true));
            getCheckBoxPart(notesID).setChecked(Setting.getBool("isSyncNotes", true));
            getCheckBoxPart(printersID).setChecked(Setting.getBool("isSyncPrinters", true));
            getCheckBoxPart(taxesID).setChecked(Setting.getBool("isSyncTaxes", true));
            getCheckBoxPart(employeesID).setChecked(Setting.getBool("isSyncEmployees", true));
            getCheckBoxPart(salarySystemID).setChecked(Setting.getBool("isSyncSalarySystem", true));
            getCheckBoxPart(galleryID).setChecked(Setting.getBool("isSyncGallery", true));
        } catch (Exception ex) {
            Global.addError("334", ex);
        }
    }

    /**
     * Stores the check boxes under the same keys readSetting uses; it runs before each bulk action
     * and in finish so the next visit shows the last choice.
     */
    private void writeSetting() {
        try {
            Setting.setBool("isSyncAccounts", isAccounts());

            Setting.setBool("isSyncCustomers", isCustomers());
            Setting.setBool("isSyncHosts", isHosts());
            Setting.setBool("isSyncTables", isTables());
            Setting.setBool("isSyncParts", isParts());
            Setting.setBool("isSyncGroups", isGroups());
            Setting.setBool("isSyncMaterials", isMaterials());
            Setting.setBool("isSyncStores", isStores());
            Setting.setBool("isSyncNotes", isNotes());
            Setting.setBool("isSyncPrinters", isPrinters());
            Setting.setBool("isSyncTaxes", isTaxes());
            Setting.setBool("isSyncEmployees", isEmployees());
            Setting.setBool("isSyncSalarySystem", isSalarySystem());
            Setting.setBool("isSyncGallery", isGallery());
        } catch (Exception ex) {
            Global.addError("335", ex);
        }
    }

    /**
     * Saves the choices, then calls defaultTable for each checked table in a fixed order; an
     * exception skips the remaining tables and is logged under 088.
     */
    private void clickDefault() {
        writeSetting();

        try {
            Excel excel = new Excel(Global.con(), Const.defPath, true);

            if (isAccounts())
                excel.defaultTable("Accounts");

            if (isCustomers())
                excel.defaultTable("Customers");

            if (isHosts())
                excel.defaultTable("Hosts");

            if (isTables())
                excel.defaultTable("Tables");

            if (isParts())
                excel.defaultTable("Parts");

            if (isGroups())
                excel.defaultTable("Groups");

            if (isMaterials())
                excel.defaultTable("Materials");

            if (isStores())
                excel.defaultTable("Stores");

            if (isNotes())
                excel.defaultTable("Notes");

            if (isPrinters())
                excel.defaultTable("Printers");

            if (isTaxes())
                excel.defaultTable("Taxes");

            if (isEmployees())
                excel.defaultTable("Employees");

            if (isSalarySystem())
                excel.defaultTable("SalarySystem");

            if (isGallery())
                excel.defaultTable("Gallery");

        } catch (Exception ex) {
            Global.addError("088", ex);
        }
    }

    /**
     * Imports only the checked tables, without the assets flag.
     */
    private void clickImport() {
        importTables(false);
    }

    /**
     * Exports each checked table in the same order as clickDefault; the first exception skips the
     * remaining tables.
     */
    private void clickExport() {
        writeSetting();

        try {
            Excel excel = new Excel(Global.con(), Const.defPath, true);

            if (isAccounts())
                excel.export("Accounts");

            if (isCustomers())
                excel.export("Customers");

            if (isHosts())
                excel.export("Hosts");

            if (isTables())
                excel.export("Tables");

            if (isParts())
                excel.export("Parts");

            if (isGroups())
                excel.export("Groups");

            if (isMaterials())
                excel.export("Materials");

            if (isStores())
                excel.export("Stores");

            if (isNotes())
                excel.export("Notes");

            if (isPrinters())
                excel.export("Printers");

            if (isTaxes())
                excel.export("Taxes");

            if (isEmployees())
                excel.export("Employees");

            if (isSalarySystem())
                excel.export("SalarySystem");

            if (isGallery())
                excel.export("Gallery");

        } catch (Exception ex) {
            Global.addError("078", ex);
        }
    }

    /**
     * Passing true imports all fourteen tables with the assets flag set, whatever the check boxes
     * show.
     */
    private void clickDemo() {
        importTables(true);
    }

    /**
     * Imports every table in ArbDbTables.tablesAll, ignoring the check boxes.
     */
    private void clickImportDeveloper() {
        try {
            Excel excel = new Excel(Global.con(), Const.defPath, true);
            for (int i = 0; i < ArbDbTables.tablesAll.length; i++) {
                excel.importTable(false, ArbDbTables.tablesAll[i]);
            }
        } catch (Exception ex) {
            Global.addError("082", ex);
        }
    }

    /**
     * Exports every table in ArbDbTables.tablesAll regardless of the check boxes; a failure ends
     * the loop early and is logged under 083.
     */
    private void clickExportDeveloper() {
        try {
            Excel excel = new Excel(Global.con(), Const.defPath, true);
            for (int i = 0; i < ArbDbTables.tablesAll.length; i++) {
                excel.export(ArbDbTables.tablesAll[i]);
            }
        } catch (Exception ex) {
            Global.addError("083", ex);
        }
    }

    /**
     * Exports three named tables through exportName, independent of the check boxes.
     */
    private void clickExportAccounts() {
        try {
            Excel excel = new Excel(Global.con(), Const.defPath, true);

            excel.exportName("Accounts");
            excel.exportName("BillsPatterns");
            excel.exportName("BondsPatterns");

        } catch (Exception ex) {
            Global.addError("084", ex);
        }
    }

    /**
     * When isAssets is true every condition holds, so all fourteen tables are imported with that
     * flag; when false only checked tables are imported. writeSetting runs first on both paths,
     * and the first exception stops the remaining tables.
     */
    public void importTables(boolean isAssets) {
        writeSetting();

        try {
            Excel excel = new Excel(Global.con(), Const.defPath, true);

            if (isAccounts() || isAssets)
                excel.importTable(isAssets, "Accounts");

            if (isCustomers() || isAssets)
                excel.importTable(isAssets, "Customers");

            if (isHosts() || isAssets)
                excel.importTable(isAssets, "Hosts");

            if (isTables() || isAssets)
                excel.importTable(isAssets, "Tables");

            if (isParts() || isAssets)
                excel.importTable(isAssets, "Parts");

            if (isGroups() || isAssets)
                excel.importTable(isAssets, "Groups");

            if (isMaterials() || isAssets)
                excel.importTable(isAssets, "Materials");

            if (isStores() || isAssets)
                excel.importTable(isAssets, "Stores");

            if (isNotes() || isAssets)
                excel.importTable(isAssets, "Notes");

            if (isPrinters() || isAssets)
                excel.importTable(isAssets, "Printers");

            if (isTaxes() || isAssets)
                excel.importTable(isAssets, "Taxes");

            if (isEmployees() || isAssets)
                excel.importTable(isAssets, "Employees");

            if (isSalarySystem() || isAssets)
                excel.importTable(isAssets, "SalarySystem");

            if (isGallery() || isAssets)
                excel.importTable(isAssets, "Gallery");
        } catch (Exception ex) {
            Global.addError("080", ex);
        }
    }

    @Override
    public void finish() {
        writeSetting();

        super.finish();
    }

    /**
     * Click handler for the menu image; closing goes through finish so the settings are saved.
     */
    private class menu_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Writes a database backup under Const.defPath named "data_" plus Global.getDateBackup, then
     * offers the returned file name for sharing as a "bak" file.
     */
    private void clickBackup() {
        try {
            String fileName = Global.con().backupDB(Const.defPath, "data_" + Global.getDateBackup());

            ArbInternet.shareFile(this, fileName, "bak", false);

        } catch (Exception ex) {
            Global.addError("351", ex);
        }
    }

    /**
     * Opens a chooser for a backup file under restoreRequestCode; the lastPath extra names the
     * Backup folder under external storage and Const.defPath.
     */
    private void clickRestore() {
        try {
            Intent intent = new Intent();
            intent.putExtra("lastPath", Environment.getExternalStorageDirectory().toString() + Const.defPath + "Backup//");
            intent.setType("file/bak");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select File"), restoreRequestCode);
        } catch (Exception ex) {
            Global.addError("351", ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == restoreRequestCode) {

                    Uri uri = data.getData();
                    // A content URI is copied into the cache first because it has no direct file
                    // path; other URIs are read from their path.
                    String fullPathFileRestore = "content".equals(uri.getScheme()) ? Global.copyToCache(this, uri, "sync_restore") : uri.getPath();

                    Global.con().restoreDB(fullPathFileRestore);

                    // The version is read after restoreDB so it comes from the restored database,
                    // and the settings are reloaded from that same database before the upgrade,
                    // which stores the new version through the settings cache.
                    int versionCode = ArbConvert.StrToInt(Setting.getVersion(Global.con())[1]);
                    Setting.reloadSetting();
                    // Uses the version read from the restored database, so the upgrade starts from
                    // the restored data's version rather than the one in use before.
                    Global.setUpdateFile(this, versionCode);

                    // Logging out and finishing come after the upgrade, so the session ends on the
                    // restored, upgraded database.
                    Global.act.logout();
                    finish();

                } else {
                    Uri uri = data.getData();
                    // Uses a different cache name than the restore branch, so an import copy and a
                    // restore copy never share a file.
                    String file = "content".equals(uri.getScheme()) ? Global.copyToCache(this, uri, "sync_import") : uri.getPath();
                    loafFile(file, requestCode);
                }
            } catch (Exception ex) {
                Global.addError("352", ex);
            }
        }
    }

}
