/*
 * Runs the user card screen: a generic database card editor for the Users table that adds address,
 * password, printer, store and two flag columns, plus seven option lists kept in adapter fields.
 * The base class drives the record cycle and calls the overrides here: setStartFields names the
 * extra columns, getRecordFiled fills the widgets from a cursor, addRowFiled and the
 * modifiedRowSql/modifiedRowFiled pair bind the same values for insert and update, and
 * isCheckBeforeAddModified gates both. Every clearRow and getRecord rebuilds the adapters through
 * reloadDetails, keyed by currentGuid. saveDetails later writes them back for the saved record, so
 * the adapters must exist before it runs.
 */
package com.taldavik.accapp;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;

import com.taldavik.acclib.PrintersEdit;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbSecurity;

public class CardUsers extends ArbDbCardGeneral {
    // Placeholder shown in the password fields; when left unchanged the stored password is kept
    private final String holdPassword           = "{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}";
    private ArbDBEditText               editPassword;
    private ArbDBEditText               editConfirmPassword;
    private ArbDBEditText               editAddress;
    private StoresEdit                  editStores;
    private PrintersEdit                editPrinters;
    private CheckBox                    checkIsAdmin;
    private CheckBox                    checkIsDistribution;

    /**
     * One adapter per option list. Each is replaced every time reloadDetails runs and is read by
     * saveDetails; each stays null until its reload method has succeeded once.
     */
    public UsersAdapter ordersAdapter;
    public UsersAdapter bondPOSAdapter;
    public UsersAdapter cardsAdapter;
    public UsersAdapter billsAdapter;
    public UsersAdapter bondsAdapter;
    public UsersAdapter reportsAdapter;
    public UsersAdapter generalAdapter;

    @Override
    public void loadCreate(){
        // The layout must be set before startSetting, because startSetting looks up every widget
        // by id in this content view.
        setContentView(R.layout.card_users);
        startSetting();
    }

    @Override
    public void startSetting(){
        // Title, table name, code field and the three permission flags are set before
        // super.startSetting runs. The call to super sits outside the try, so it still runs if
        // widget setup throws partway through. Permissions use the same "card_users" key that
        // appears in the cards option list.
        try {
            this.titleText = Global.lang.getLang(R.string.card_users);
            this.tableName = "Users";

            this.isAdd = User.isAdd("card_users");
            this.isModified = User.isModified("card_users");
            this.isDelete = User.isDelete("card_users");

            // The array is sized for exactly the four indexes filled below, so adding a table
            // means enlarging it as well.
            deleteTable = new ArbDbSearchActivity.DeleteTables[4];
            addDeleteTable(0, "Bills");
            addDeleteTable(1, "Pos");
            addDeleteTable(2, "Bonds");
            addDeleteTable(3, "EntryBonds");

            this.codeField = "Number";

            editPassword = (ArbDBEditText) this.findViewById(R.id.editPassword);
            editConfirmPassword = (ArbDBEditText) this.findViewById(R.id.editConfirmPassword);
            editAddress = (ArbDBEditText) this.findViewById(R.id.editAddress);
            checkIsAdmin = (CheckBox) findViewById(R.id.checkIsAdmin);
            checkIsDistribution = (CheckBox) findViewById(R.id.checkIsDistribution);

            editPrinters = (PrintersEdit) this.findViewById(R.id.editPrinters);
            // textViewID is assigned before execute is called on the same widget; the store picker
            // below follows the same order.
            editPrinters.textViewID = R.id.textPrinters;
            editPrinters.execute(this);

            editStores = (StoresEdit) this.findViewById(R.id.editStores);
            editStores.textViewID = R.id.textStores;
            editStores.execute(this);

            // Tabs are built only after every widget field is assigned.
            setTab();
        }catch (Exception e){
            Global.addError("190", e);
        }

        super.startSetting();
    }

    @Override
    public void setStartFields(){
        // addRowFiled binds its values in this same column order, so the two must change together.
        this.addField("Address", ArbDbCardGeneral.TTypeField.String);
        this.addField("Password", ArbDbCardGeneral.TTypeField.String);
        this.addField("PrinterGUID", ArbDbCardGeneral.TTypeField.Guid);
        this.addField("StoreGUID", ArbDbCardGeneral.TTypeField.Guid);
        this.addField("IsAdmin", ArbDbCardGeneral.TTypeField.Boolean);
        this.addField("IsDistribution", ArbDbCardGeneral.TTypeField.Boolean);
    }

    @Override
    public void clearRow(boolean resetTextHead){
        // The base clears first, then the extra widgets are reset. Both checkboxes are re-enabled
        // here because getRecordFiled may have disabled them for the record with the fixed GUID.
        // Leaving them disabled would also make clickDeleteRow treat a new blank row as that
        // record.
        super.clearRow(resetTextHead);
        try{
            editPassword.setText("");
            editConfirmPassword.setText("");
            editAddress.setText("");
            editPrinters.clear();
            editStores.clear();
            checkIsAdmin.setChecked(false);
            checkIsAdmin.setEnabled(true);
            checkIsDistribution.setChecked(false);
            checkIsDistribution.setEnabled(true);
            // Rebuilds every option list for the current currentGuid, so a cleared card does not
            // show the previous user's options.
            reloadDetails();
        }catch (Exception e){
            Global.addError("191", e);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor rec){
        try {
            editAddress.setText(rec.getStr("Address"));
            // The stored password is not loaded. Putting the same placeholder in both fields lets
            // the confirm check pass, and modifiedRowSql leaves the Password column untouched
            // unless the user types something else.
            editPassword.setText(holdPassword);
            editConfirmPassword.setText(holdPassword);
            editPrinters.setGUID(rec.getGuid("PrinterGUID"));
            editStores.setGUID(rec.getGuid("StoreGUID"));
            checkIsAdmin.setChecked(rec.getBool("IsAdmin"));
            checkIsDistribution.setChecked(rec.getBool("IsDistribution"));
            // Both flags are locked only for the record whose GUID equals this fixed value.
            // clickDeleteRow later reads checkIsAdmin.isEnabled() as the marker for that record.
            checkIsAdmin.setEnabled(!"8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2".equals(rec.getGuid("GUID")));
            checkIsDistribution.setEnabled(!"8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2".equals(rec.getGuid("GUID")));

            // The record's Name is logged only when ArbSecurity.isDeveloper reports true.
            if (ArbSecurity.isDeveloper(this))
               Global.addMes(rec.getStr("Name"));

        }catch (Exception e){
            Global.addError("192", e);
        }
    }

    @Override
    public void getRecord(final String guid){
        // The base loads the record first. The option lists are then rebuilt for it through
        // runOnUiThread, because they replace ListView adapters. On the UI thread that runs at
        // once; on any other thread it is queued.
        super.getRecord(guid);

        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try {
                    reloadDetails();
                }catch (Exception e){
                    Global.addError("194", e);
                }
            }
        });

    }

    @Override
    public void addRowFiled(ArbDbStatement stat, int indStat){
        try {
            stat.bindStr(++indStat, editAddress.getStr());
            // The typed password is trimmed, encrypted through Global.encrypt, and the result
            // trimmed again before binding.
            stat.bindStr(++indStat, Global.encrypt(editPassword.getStr().trim()).trim());
            stat.bindGuid(++indStat, editPrinters.getGUID());
            stat.bindGuid(++indStat, editStores.getGUID());
            stat.bindBool(++indStat, checkIsAdmin.isChecked());
            stat.bindBool(++indStat, checkIsDistribution.isChecked());
        }catch (Exception e){
            Global.addError("194", e);
        }
    }

    @Override
    public String modifiedRowSql(){
        // The fragment begins with a comma, so it continues an assignment list that precedes it.
        // The Password assignment is included only when the field no longer holds the placeholder,
        // giving six placeholders instead of five. modifiedRowFiled must bind in exactly this
        // order and count.
        if (!editPassword.getStr().equals(holdPassword))
            return ", Password = ?, Address = ?, PrinterGUID = ?, StoreGUID = ?, IsAdmin = ?, IsDistribution = ? ";
        else
            return ", Address = ?, PrinterGUID = ?, StoreGUID = ?, IsAdmin = ?, IsDistribution = ? ";

    }

    @Override
    public int modifiedRowFiled(ArbDbStatement stat, int indStat){
        try {
            if (!editPassword.getStr().equals(holdPassword))
                stat.bindStr(++indStat, Global.encrypt(editPassword.getStr().trim()).trim());
            stat.bindStr(++indStat, editAddress.getStr());
            stat.bindGuid(++indStat, editPrinters.getGUID());
            stat.bindGuid(++indStat, editStores.getGUID());
            stat.bindBool(++indStat, checkIsAdmin.isChecked());
            stat.bindBool(++indStat, checkIsDistribution.isChecked());
        }catch (Exception e){
            Global.addError("195", e);
        }

        return indStat;
    }

    @Override
    public boolean isCheckBeforeAddModified(){
        try{
            String password = editPassword.getStr();
            String confirm = editConfirmPassword.getStr();
            if (!confirm.equals(password)) {
                Global.addMes("------------------Error: Password----------------");
                Global.showMes(R.string.meg_check_Password);
                return false;
            }
        }catch (Exception e) {
            Global.addError("193", e);
        }

        return true;
    }

    /**
     * Builds the tab strip according to TypeApp.modeApp. Android requires TabHost.setup() before
     * addTab when the host is found by id. A spec that is created but never added simply leaves
     * its content unused.
     */
    private void setTab(){
        try{
            TabHost tabs = (TabHost) findViewById(R.id.tab_host);
            tabs.setup();

            // The main tab is the only one added in every mode.
            TabHost.TabSpec spec = tabs.newTabSpec("tabMain");
            spec.setIndicator(Global.lang.getLang(R.string.main));
            spec.setContent(R.id.tabMain);
            tabs.addTab(spec);

            spec = tabs.newTabSpec("tabOrders");
            spec.setIndicator(Global.lang.getLang(R.string.orders));
            spec.setContent(R.id.tabOrders);

            // Orders and POS bonds tabs appear only in Account, POS and Distribution modes.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                tabs.addTab(spec);

            spec = tabs.newTabSpec("tabBondPos");
            // This tab uses the same R.string.bonds label as the tabBonds tab further down.
            spec.setIndicator(Global.lang.getLang(R.string.bonds));
            spec.setContent(R.id.tabBondPos);
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                tabs.addTab(spec);

            spec = tabs.newTabSpec("tabCards");
            spec.setIndicator(Global.lang.getLang(R.string.cards));
            spec.setContent(R.id.tabCards);
            // The cards tab appears in Account, Business1, Distribution, EMR and HR modes.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account ||
                    TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 ||
                    TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution ||
                    TypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR   ||
                    TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR)
                tabs.addTab(spec);

            spec = tabs.newTabSpec("tabBills");
            spec.setIndicator(Global.lang.getLang(R.string.bills));
            spec.setContent(R.id.tabBills);
            // Bills, bonds and reports share one rule: they appear only in Account, Business1 and
            // Distribution modes.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account ||
                    TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 ||
                    TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                tabs.addTab(spec);

            spec = tabs.newTabSpec("tabBonds");
            spec.setIndicator(Global.lang.getLang(R.string.bonds));
            spec.setContent(R.id.tabBonds);
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account ||
                    TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 ||
                    TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                tabs.addTab(spec);

            spec = tabs.newTabSpec("tabReports");
            spec.setIndicator(Global.lang.getLang(R.string.reports));
            spec.setContent(R.id.tabReports);
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account||
                    TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 ||
                    TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                tabs.addTab(spec);

            spec = tabs.newTabSpec("tabGeneral");
            spec.setIndicator(Global.lang.getLang(R.string.general));
            spec.setContent(R.id.tabGeneral);
            // Every mode except Simplified gets the general tab. The general list is still rebuilt
            // in Simplified mode even though its tab is not added.
            if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Simplified)
                tabs.addTab(spec);

        }catch (Exception e){
            Global.addError("196", e);
        }
    }

    /**
     * Each helper catches its own exceptions, so one list failing to build does not stop the
     * others from being rebuilt.
     */
    public void reloadDetails(){
        try {
            reloadDetailCards();
            reloadDetailOrders();
            reloadDetailBondPOS();
            reloadDetailBills();
            reloadDetailBonds();
            reloadDetailReports();
            reloadDetailGeneral();
        }catch (Exception e){
            Global.addError("197", e);
        }
    }

    @Override
    public void saveDetails(String recGUID){
        super.saveDetails(recGUID);
        try {
            String sql  = "delete from UserOptions where ParentGUID = '" + recGUID + "'";
            Global.con().execute(sql);

            ordersAdapter.saveDetails(recGUID);
            bondPOSAdapter.saveDetails(recGUID);
            cardsAdapter.saveDetails(recGUID);
            billsAdapter.saveDetails(recGUID);
            bondsAdapter.saveDetails(recGUID);
            reportsAdapter.saveDetails(recGUID);
            generalAdapter.saveDetails(recGUID);

        }catch (Exception e){
            Global.addError("198", e);
        }
    }

    /**
     * keys and names are parallel arrays matched by index, with 3 entries in HR mode, 5 in EMR
     * mode and 22 otherwise. Adding an entry means inserting at the same position in both arrays.
     */
    private void reloadDetailCards(){
        try{
            ListView listUserCards = (ListView) findViewById(R.id.listUserCards);
            String[] keys;
            String[] names;
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR) {
                keys = new String[]{"appointments", "card_employees", "card_users"};
                names = new String[]{Global.lang.getLang(R.string.appointments), Global.lang.getLang(R.string.card_employees), Global.lang.getLang(R.string.card_users)};
                cardsAdapter = new UsersAdapter(this, currentGuid, names, keys, true);
            }
            else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR) {
                keys = new String[]{"appointments", "card_patients", "card_type_appointments", "reviews", "card_users"};
                names = new String[]{Global.lang.getLang(R.string.appointments), Global.lang.getLang(R.string.card_patients), Global.lang.getLang(R.string.types_appointments), Global.lang.getLang(R.string.reviews), Global.lang.getLang(R.string.card_users)};
                cardsAdapter = new UsersAdapter(this, currentGuid, names, keys, true);
            }
            else {
                keys = new String[]{"chart_accounts", "chart_materials", "list_materials", "card_accounts", "card_customers", "card_waiters",
                        "card_tables", "card_parts", "card_groups", "card_materials", "card_stores",
                        "card_taxes", "card_prices", "card_printers", "card_notes", "card_appointments",
                        "card_type_appointments", "smart_materials", "barcode_printer", "manufacture_form",
                        "manufacture_operation", "card_users"};
                names = new String[]{Global.getLang(R.string.chart_accounts), Global.getLang(R.string.chart_materials), Global.getLang(R.string.list_materials),
                        Global.lang.getLang(R.string.card_accounts), Global.lang.getLang(R.string.card_customers), Global.lang.getLang(R.string.card_waiters),
                        Global.lang.getLang(R.string.card_tables), Global.lang.getLang(R.string.card_parts), Global.lang.getLang(R.string.card_groups),
                        Global.lang.getLang(R.string.card_materials), Global.lang.getLang(R.string.card_stores), Global.lang.getLang(R.string.card_taxes),
                        Global.lang.getLang(R.string.card_prices), Global.lang.getLang(R.string.card_printers), Global.lang.getLang(R.string.card_notes),
                        getLang(R.string.card_appointments), getLang(R.string.types_appointments), getLang(R.string.smart_input),
                        getLang(R.string.barcode_printer), getLang(R.string.manufacturing_form), getLang(R.string.manufacture_operation),
                        Global.lang.getLang(R.string.card_users)};
                cardsAdapter = new UsersAdapter(this, currentGuid, names, keys, true);
            }
            // Whichever branch ran, the new adapter is attached to the list here.
            listUserCards.setAdapter(cardsAdapter);

        }catch (Exception e){
            Global.addError("199", e);
        }
    }

    private void reloadDetailOrders(){
        try{
            // Reads the visible order patterns (IsView = 1), ordered by Type then Ord. The name
            // comes from whatever column Global.getFieldName returns, aliased as Name.
            String sql = " select GUID, " + Global.getFieldName() +" as Name from PosPatterns "
                        + " where IsView = 1 "
                        + " order by Type, Ord";

            ArbDbCursor rec = null;
            try {
                rec = Global.con().rawQuery(sql);
                // The arrays are sized from the row count before iterating. With no rows they are
                // empty and the list shows nothing.
                int row = rec.getCountRow();
                String[] keys = new String[row];
                String[] names = new String[row];

                // Starting at -1 lets ++i put the first row at index 0.
                int i = -1;
                for (rec.moveToFirst(); !rec.isAfterLast(); rec.moveToNext()) {
                    keys[++i] = rec.getGuid("GUID");
                    names[i] = rec.getStr("Name");
                }

                ListView listUserOrders = (ListView) findViewById(R.id.listUserOrders);
                ordersAdapter = new UsersAdapter(this, currentGuid, names, keys, true);
                listUserOrders.setAdapter(ordersAdapter);

            }finally {
                // The cursor is closed in finally, even when building the adapter or list throws;
                // that exception is then caught by the outer try.
                if (rec != null)
                    rec.close();
            }

        }catch (Exception e){
            Global.addError("201", e);
        }
    }

    private void reloadDetailBondPOS(){
        try{
            // Follows the same query, fill and close pattern as the orders list, over
            // PosBondsPatterns; failures log the same code, 201.
            String sql = " select GUID, " + Global.getFieldName() +" as Name from PosBondsPatterns "
                    + " where IsView = 1 "
                    + " order by Type, Ord";

            ArbDbCursor rec = null;
            try {
                rec = Global.con().rawQuery(sql);
                int row = rec.getCountRow();
                String[] keys = new String[row];
                String[] names = new String[row];

                int i = -1;
                for (rec.moveToFirst(); !rec.isAfterLast(); rec.moveToNext()) {
                    keys[++i] = rec.getGuid("GUID");
                    names[i] = rec.getStr("Name");
                }

                ListView listUserBondPos = (ListView) findViewById(R.id.listUserBondPos);
                bondPOSAdapter = new UsersAdapter(this, currentGuid, names, keys, true);
                listUserBondPos.setAdapter(bondPOSAdapter);

            }finally {
                if (rec != null)
                    rec.close();
            }

        }catch (Exception e){
            Global.addError("201", e);
        }
    }

    private void reloadDetailBills(){
        try{
            // Same pattern again, over BillsPatterns.
            String sql = " select GUID, " + Global.getFieldName() +" as Name from BillsPatterns "
                    + " where IsView = 1 "
                    + " order by Type, Ord";

            ArbDbCursor rec = null;
            try {
                rec = Global.con().rawQuery(sql);
                int row = rec.getCountRow();
                String[] keys = new String[row];
                String[] names = new String[row];

                int i = -1;
                for (rec.moveToFirst(); !rec.isAfterLast(); rec.moveToNext()) {
                    keys[++i] = rec.getGuid("GUID");
                    names[i] = rec.getStr("Name");
                }

                ListView listUserBills = (ListView) findViewById(R.id.listUserBills);
                billsAdapter = new UsersAdapter(this, currentGuid, names, keys, true);
                listUserBills.setAdapter(billsAdapter);

            }finally {
                if (rec != null)
                    rec.close();
            }

        }catch (Exception e){
            Global.addError("201", e);
        }
    }

    private void reloadDetailBonds(){
        try{
            // Same pattern over BondsPatterns, but the list starts with two fixed entries ahead of
            // the pattern rows.
            String sql = " select GUID, " + Global.getFieldName() +" as Name from BondsPatterns "
                    + " where IsView = 1 "
                    + " order by Type, Ord";

            ArbDbCursor rec = null;
            try {
                rec = Global.con().rawQuery(sql);
                int row = rec.getCountRow();
                // Two extra slots hold the fixed entries. Example: three pattern rows give arrays
                // of length 5, with the fixed keys at 0 and 1 and the patterns at 2 to 4.
                String[] keys = new String[row + 2];
                String[] names = new String[row + 2];

                int i = -1;
                keys[++i] = "entry_bonds";
                names[i] = getLang(R.string.entry_bonds);

                keys[++i] = "entry_open_bond";
                names[i] = getLang(R.string.open_entry_bond);

                for (rec.moveToFirst(); !rec.isAfterLast(); rec.moveToNext()) {
                    keys[++i] = rec.getGuid("GUID");
                    names[i] = rec.getStr("Name");
                }

                ListView listUserBonds = (ListView) findViewById(R.id.listUserBonds);
                bondsAdapter = new UsersAdapter(this, currentGuid, names, keys, true);
                listUserBonds.setAdapter(bondsAdapter);

            }finally {
                if (rec != null)
                    rec.close();
            }

        }catch (Exception e){
            Global.addError("202", e);
        }
    }

    private void reloadDetailReports(){
        try{
            // Twelve fixed report keys with their labels matched by position. Unlike the card and
            // pattern lists, this adapter is built with false as its last argument.
            String[] keys = new String[]{"sales_report", "materials_report", "bills_report", "account_statement", "daily_movement_report", "article_movement_report", "materials_inventory_report", "materials_profits_report", "sales_bill_report", "report_ledger", "trial_balance", "final_accounts"};
            String[] names = new String[]{Global.lang.getLang(R.string.sales_report), Global.lang.getLang(R.string.materials_report), Global.lang.getLang(R.string.parts_report), Global.lang.getLang(R.string.account_statement), Global.lang.getLang(R.string.daily_movement_report), Global.lang.getLang(R.string.article_movement_report), Global.lang.getLang(R.string.materials_inventory_report), Global.getLang(R.string.materials_profits_report), Global.lang.getLang(R.string.bills_report), Global.lang.getLang(R.string.report_ledger), Global.lang.getLang(R.string.trial_balance), Global.lang.getLang(R.string.final_accounts)};
            ListView listUserReports = (ListView) findViewById(R.id.listUserReports);
            reportsAdapter = new UsersAdapter(this, currentGuid, names, keys, false);
            listUserReports.setAdapter(reportsAdapter);

        }catch (Exception e){
            Global.addError("203", e);
        }
    }

    private void reloadDetailGeneral(){
        try{
            String[] keys;
            String[] names;

            ListView listUserGeneral = (ListView) findViewById(R.id.listUserGeneral);
            // HR, EMR and Pocket modes get only the settings entry. Every other mode gets 15
            // entries, again as parallel key and label arrays.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR || TypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
                keys = new String[]{"setting"};
                names = new String[]{Global.lang.getLang(R.string.acc_setting)};
                generalAdapter = new UsersAdapter(this, currentGuid, names, keys, false);
            }
            else {
                keys = new String[]{"sync", "sync_web", "register_customers", "register_order", "setting", "merger_and_send_billing", "merger_and_send_user_billing", "appointments", "bills_patterns", "move_stores", "rotate_year", "rebuild", "state_table" , "customer_screen", "show_all_acc"};
                names = new String[]{Global.lang.getLang(R.string.sync), Global.lang.getLang(R.string.sync_web), Global.lang.getLang(R.string.web_customers_record), Global.lang.getLang(R.string.record_web_bills), Global.lang.getLang(R.string.acc_setting), Global.lang.getLang(R.string.merger_and_send_billing), Global.lang.getLang(R.string.merge_all_users), Global.lang.getLang(R.string.appointments), Global.lang.getLang(R.string.accounting_patterns_management), getLang(R.string.stock_transfer), getLang(R.string.recycling_database), getLang(R.string.rebuild_database) , getLang(R.string.state_tables) , getLang(R.string.customer_screen) , getLang(R.string.show_all_accounts)};
                generalAdapter = new UsersAdapter(this, currentGuid, names, keys, false);
            }

            listUserGeneral.setAdapter(generalAdapter);

        }catch (Exception e){
            Global.addError("204", e);
        }
    }

    @Override
    public void clickDeleteRow(){
        if (!checkIsAdmin.isEnabled()) {
            ArbDbGlobal.showMes(R.string.meg_manager_deleted);
            if (!ArbSecurity.isDeveloper(this))
                return;
        }

        super.clickDeleteRow();
    }
}
