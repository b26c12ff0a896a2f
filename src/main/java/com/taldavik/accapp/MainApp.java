/*
 * Main activity of the app. At start it picks a database connection. After login it builds the
 * home screen's menu groups from the app mode, the user's view permissions and the pattern tables,
 * then sends each button click to a screen. Every menu is three parallel arrays of ids, captions
 * and icons, where "-" marks a separator and "" a hidden slot. Each visible button gets a fresh id
 * kept in a field, and clickPart compares the clicked id with those fields and with the stored
 * pattern arrays. setUser fixes the order of events: reload permissions, rebuild menus through
 * startPart, restyle, then showProgramAfterLogin, with balances and sync running on other threads
 * that post their UI changes back through runOnUiThread.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbActive;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbDeleteDemoDB;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbPartActivity;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbSyncOffline;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbprint.ArbPrinterBase;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbDirctory;
import com.dalvevex.arbstandard.ArbRating;
import com.dalvevex.arbstandard.ArbSecurity;
import com.dalvevex.arbstandard.ArbSystem;

import java.io.File;

/**
 * Extends MainServer and overrides its lifecycle hooks, such as openConnection2, startDB,
 * showProgram, startPart, setUser and clickPart. Helpers called here without qualification, such
 * as checkPartMain, getPartMain, showActivityReconnect and getParameterGUID, are not defined in
 * this class, so they come through the parent chain.
 */
public class MainApp extends MainServer {

    /**
     * Bill pattern rows read by reloadButtonBills. For each visible row clickPart opens Bills with
     * that row's GUID. The array stays null until that builder has run at least once, which is why
     * clickPart checks for null first.
     */
    private BillsPatterns[] billsPatternsID;
    /**
     * Employee bond pattern rows, filled by both reloadButtonHR and reloadButtonHR2, whichever ran
     * last. clickPart maps their two types to BondsSmart or MovementFund.
     */
    private BillsPatterns[] bondsHrPatternsID;
    /**
     * Non-employee bond pattern rows filled by reloadButtonBonds. clickPart picks a screen from
     * each row's Type constant.
     */
    private BillsPatterns[] bondsPatternsID;
    /**
     * POS bond pattern rows filled by reloadButtonPos. Any match opens BondsPos with the row's
     * GUID.
     */
    private BillsPatterns[] posBondsPatternsID;
    /**
     * POS pattern rows filled by reloadButtonPos. clickPart checks them before anything else and
     * requires both the id and the caption to match.
     */
    private BillsPatterns[] posPatternsID;

    /**
     * True until the first openConnection2 call. Only that first call tries to open a default
     * database from the local db table; every later call goes straight to the parent.
     */
    private boolean isStartOpenConnection = true;

    /**
     * Per-button ids. A builder stores Global.newGuid() here when the button is shown and "" when
     * it is hidden, and clickPart compares the clicked button's guid with each field. A new id is
     * made on every rebuild, so an id from an earlier build no longer matches any field.
     */
    private String waiterPosID = "";
    private String catalogueID = "";
    private String displayScreenID = "";
    private String customerScreenID = "";
    private String adminAppID = "";
    private String ordersPOSID = "";
    private String stateTableID = "";

    /**
     * Ids for POS reports, web import entries, merging, the demo-delete button, the margins bill
     * and the developer test button. The web import ids are written either by reloadButtonPos or
     * by reloadButtonBills, depending on Setting.isBillAccWeb.
     */
    private String salesPosReportID = "";
    private String materialsReportID = "";
    private String billsReportID = "";
    private String mergerBillingID = "";
    private String registerCustomersID = "";
    private String registerPaymentID = "";
    private String registerOrderID = "";
    private String deleteDemoDbID = "";
    private String billMarginsID = "";
    private String testID = "";

    /**
     * Ids for cards, charts, bonds, reports, EMR and HR entries. Several are set by more than one
     * builder, for example appointmentsID by reloadButtonPos, reloadButtonCard and the Pocket, EMR
     * and HR builders, so the last builder run during startPart decides the live value.
     */
    private String chartAccountsID = "";
    private String chartMaterialsID = "";
    private String listMaterialsID = "";
    private String cardAccountsID = "";
    private String cardCustomersID = "";
    private String cardWaitersID = "";
    private String cardTablesID = "";
    private String cardPartsID = "";
    private String cardGroupsID = "";
    private String cardMaterialsID = "";
    private String cardStoresID = "";
    private String cardTaxesID = "";
    private String cardPricesID = "";
    private String cardNotesID = "";
    private String cardGalleryID = "";
    private String cardPrintersID = "";
    private String barcodePrinterID = "";
    private String smartMaterialsID = "";
    private String cardUsersID = "";
    private String entryBondsID = "";
    private String entryOpenBondID = "";
    private String revenueID = "";
    private String expensesID = "";
    private String journalVoucherID = "";
    private String movementFundID = "";
    private String balanceID = "";
    private String reportLedgerID = "";
    private String trialBalanceID = "";
    private String finalAccountsID = "";
    private String moveStoreID = "";
    private String accountStatementID = "";
    private String dailyMovementReportID = "";
    private String articleMovementReportID = "";
    private String materialsInventoryReportID = "";
    private String materialsProfitsReportID = "";
    private String salesBillReportID = "";
    private String appointmentsID = "";
    private String reviewsID = "";
    private String reviewsReportID = "";
    private String cardPatientsID = "";
    private String cardAppointmentsID = "";
    private String cardTypeAppointmentsID = "";
    private String manufactureFormID = "";
    private String manufactureOperationID = "";
    private String employeePermanenceID = "";
    private String cardEmployeesID = "";
    private String cardSalarySystemID = "";
    private String cardPermanencesID = "";
    private String permanenceReportID = "";
    private String closingAccountSalariesID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, together with the app type and the registration reload, so
        // these values are already in place while the parent's onCreate runs.
        isMainActivity = true;
        TypeApp.startTypeApp(this);
        ArbDbSetting.reloadRegister(this);
        super.onCreate(savedInstanceState);
        ArbSystem.enableWeb4();
        // The layout is set before the try block. startTimer runs inside it, so a failure there is
        // logged under code 241 and creation still completes.
        setContentView(R.layout.main);
        try {
            Global.addMes("*****CreateMain");
            // Global.act points at this activity so code that only reaches the UI through Global
            // can use it.
            Global.act = this;
            startTimer();
        } catch (Exception e) {
            Global.addError("241", e);
        }
    }

    @Override
    public void reloadLanguageDB() {
        super.reloadLanguageDB();
        try {
            Setting.reloadSetting();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    reloadLang();
                    reloadSecurity();
                }
            });
        } catch (Exception e) {
            Global.addError("241", e);
        }
    }

    /**
     * Reads the first db row flagged IsView = 1 and turns it into a TConnection stored in
     * Global.conHold, without opening it. The connection index is Number - 1, so a row numbered 1
     * becomes index 0. Type 2 maps to MSSQL and Type 1 to MySQL, each with its database name. Any
     * other Type is SQLite: local when Server is empty, otherwise a client connection on the app
     * port. When no row matches, conHold and defPath are left unchanged.
     */
    public void openDefaultDatebase() {
        try {
            Global.addMes("openDefaultDatebase");
            Cursor c = null;
            try {
                // Only rows marked IsView = 1 are read. openConnection2 calls this only when
                // exactly one such row exists, so that single row is the one used.
                String sql = " select Number, GUID, Text, Server, Database, Username, Password, Date, Type, IsView from db where IsView = 1 ";
                c = ArbDbGlobal.conDB.con.rawQuery(sql, null);

                c.moveToFirst();
                // moveToFirst followed by isAfterLast detects an empty result, and in that case
                // nothing is assigned.
                if (!c.isAfterLast()) {
                    ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(c.getInt(c.getColumnIndex("Number")) - 1);
                    connection.server = c.getString(c.getColumnIndex("Server"));
                    connection.username = c.getString(c.getColumnIndex("Username"));
                    connection.password = c.getString(c.getColumnIndex("Password"));
                    connection.text = c.getString(c.getColumnIndex("Text"));

                    if (c.getInt(c.getColumnIndex("Type")) == 2) {
                        // ================ MsSQL
                        connection.type = ArbSQLClass.TypeSQL.MSSQL;
                        connection.database = c.getString(c.getColumnIndex("Database"));
                    } else if (c.getInt(c.getColumnIndex("Type")) == 1) {
                        //================ MySQL
                        connection.type = ArbSQLClass.TypeSQL.MySQL1;
                        connection.database = c.getString(c.getColumnIndex("Database"));
                    } else {

                        // If the Server column is NULL, getString returns null and equals throws.
                        // The outer catch then logs code 510 and conHold stays unchanged.
                        if (connection.server.equals("")) {
                            // ================ Local SQLite
                            connection.type = ArbSQLClass.TypeSQL.SQLite2;
                        } else {
                            // ================ Remote SQLite
                            connection.type = ArbSQLClass.TypeSQL.ClientSQL;
                            connection.port = Setting.getPortApp();
                        }
                    }
                    // defPath becomes defPathDef + database + "//". In the two SQLite branches the
                    // database field is not read from the row, so it keeps the value the new
                    // TConnection started with.
                    Const.defPath = Const.defPathDef + connection.database + "//";
                    Global.conHold = connection;
                }
            } finally {
                // The cursor is closed in finally so it is released even when a column read
                // throws.
                if (c != null)
                    c.close();
            }
        } catch (Exception e) {
            Global.addError("510", e);
        }
    }

    /**
     * Builds a client connection to Setting.serverDB on ArbDbSetting.portHosts and stores it in
     * Global.conHold. It returns true only when a server is configured; with an empty serverDB it
     * returns false and changes nothing.
     */
    @Override
    public boolean openClientDatebase() {
        boolean result = false;
        try {
            if (!Setting.serverDB.equals("")) {
                Global.addMes("openClientDatebase");
                // ================ Remote SQLite
                ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
                connection.server = Setting.serverDB;
                connection.username = "";
                connection.password = "";
                connection.text = "";
                // defPath is derived here from the database name the fresh TConnection carries,
                // because no database name is assigned in this method.
                Const.defPath = Const.defPathDef + connection.database + "//";

                connection.type = ArbSQLClass.TypeSQL.ClientSQL;
                connection.port = ArbDbSetting.portHosts;
                Global.conHold = connection;
                result = true;
            }
        } catch (Exception e) {
            Global.addError("510", e);
        }
        return result;
    }

    /**
     * After the first call this method defers straight to the parent. On the first call the flag
     * is cleared before the try block, so an exception is not retried on a later call. The default
     * database is opened only when exactly one db row has IsView = 1. With zero or several such
     * rows, or on an error, the method returns false.
     */
    @Override
    public boolean openConnection2() {
        boolean result = false;
        Global.addMes("******openConnection");
        // openConnectionDB1 runs on every call, before either branch, and the row count that
        // follows reads Global.conDB.
        Global.openConnectionDB1(this);
        if (!isStartOpenConnection)
            result = super.openConnection2();
        else {
            try {
                isStartOpenConnection = false;
                // getCount counts rows of the db table that match IsView = 1. For example, two
                // flagged rows give 2, nothing is opened and the result stays false.
                if (Global.conDB.getCount("db", "IsView = 1") == 1) {
                    openDefaultDatebase();
                    result = super.openConnection2();
                }
            } catch (Exception e) {
                Global.addError("513", e);
            }
        }
        return result;
    }

    /**
     * Swaps the main area back to the splash layout and resets the inherited isDoubleClose flag.
     * View errors are logged under 514.
     */
    public void closeDB() {
        isDoubleClose = false;
        try {
            findViewById(R.id.linearLayoutSplash).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayoutMain).setVisibility(View.GONE);
        } catch (Exception e) {
            Global.addError("514", e);
        }
    }

    @Override
    public boolean openDB(ArbSQLClass.TConnection connection) {
        boolean result = false;
        try {
            Global.conHold = connection;
            Const.defPath = Const.defPathDef + connection.database + "//";

            Global.addMes("showProgram: openDB");
            openConnection();
            result = true;
        } catch (Exception e) {
            Global.addError("242", e);
        }
        return result;
    }

    @Override
    public void startDB() {
        try {
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
                super.startDB();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified || TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR) {
                Global.con().executeFile(R.raw.account_def);

                // indexLangDB 1 re-localizes Accounts, Customers and Stores. Value 3 re-localizes
                // Accounts and then applies the accounts_tr resource over it. Any other value
                // keeps the script's text. startAccountDef applies the same rule.
                if (Setting.indexLangDB == 1) {
                    changeLanguageTable("Accounts");
                    changeLanguageTable("Customers");
                    changeLanguageTable("Stores");
                } else if (Setting.indexLangDB == 3) {
                    changeLanguageTable("Accounts");

                    changeLanguageTable("Accounts", R.raw.accounts_tr);
                }
            }
        }
        catch (Exception e) {
            Global.addError("243", e);
        }
    }

    @Override
    public void showProgram() {
        super.showProgram();
        try {
            permissionWRITE_EXTERNAL_STORAGE();

            if (!Global.con().connection.isClientSQL()) {
                // setStartApp returns an int that selects the startup actions. Above 1 an
                // automatic backup starts with the current backup settings; exactly 10 shows a
                // rating prompt. Below 10 the calculator link appears only when a certain package
                // is installed; from 10 upward it always appears. For example, 1 gives only the
                // package check, 5 gives backup plus the check, and 10 gives backup, rating and
                // the link.
                int indexStart = Setting.setStartApp();
                if (indexStart > 1) {
                    new AppBackupAuto(false, Setting.isAutoBackup, Setting.isDriveBackup, "auto_", false);
                }
                if (indexStart == 10) {
                    new ArbRating(this);
                }
                if (indexStart < 10) {
                    if (ArbSystem.isPackageExisted(this, "com.taldavik.scientific")) {
                        // The link's visibility is changed on the UI thread because showProgram
                        // may run on another thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                findViewById(R.id.linearCalc).setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            findViewById(R.id.linearCalc).setVisibility(View.VISIBLE);
                        }
                    });
                }

                correctDatabase();
            }

            Global.addMes("showProgram: " + Integer.toString(Setting.indexStart));
            // The block check runs whenever Setting.indexStart is a multiple of 10, for example 0,
            // 10 or 20.
            if (Setting.indexStart % 10 == 0)
                ArbDbActive.isChackBlock();

            // When automatic right-to-left language is on, the server bar is aligned left, on the
            // UI thread. A failure there is logged under 244 without stopping startup.
            if (Setting.isUseRightAutoLang) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            LinearLayout layoutServer = findViewById(R.id.layoutServer);
                            layoutServer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        } catch (Exception e) {
                            Global.addError("244", e);
                        }
                    }
                });
            }
            // createPathDef runs for both local and client connections, after the mode-specific
            // steps.
            createPathDef();
        } catch (Exception e) {
            Global.addError("244", e);
        }
    }

    @Override
    public void showProgramAfterLogin() {
        super.showProgramAfterLogin();
        try {
            Global.printerGlobal = new ArbDbPrinterGlobal();
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account && Setting.isTestPrintersStartup)
                new TestPrintersStartup();

            if (Setting.indexStart > 1) {
                if (!showSyncOffline(true))
                    reloadBalance();
            } else
                reloadBalance();

            // refreshServer runs whether or not a sync was started, and before the main layout
            // becomes visible.
            refreshServer();

            runOnUiThread(new Runnable() {
                public void run() {
                    findViewById(R.id.linearLayoutSplash).setVisibility(View.GONE);
                    findViewById(R.id.linearLayoutMain).setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            Global.addError("244", e);
        }
    }

    /**
     * Asks for coarse location permission, then creates the images, logo and print folders under
     * ArbDbConst.defPath, but only when external storage can be written. Any error is only logged
     * as a message.
     */
    public void createPathDef() {
        try {
            permissionACCESS_COARSE_LOCATION();

            File sd = Environment.getExternalStorageDirectory();
            if (sd.canWrite()) {
                ArbDirctory.createDir(ArbDbConst.defPath + "images//");
                ArbDirctory.createDir(ArbDbConst.defPath + "logo//");
                ArbDirctory.createDir(ArbDbConst.defPath + "print//");
            }
        } catch (Exception e) {
            ArbDbGlobal.addMes(e.getMessage());
        }
    }

    public void correctDatabase() {
    }

    @Override
    public void startPart() {
        try {
            Global.addMes("startPart");
            restartButtonMain();
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) {
                startPartAccount();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                startPartDistribution();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
                startPartBusiness();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
                startPartSimplified();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
                startPartPOS();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
                startPartPocket();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter) {
                startPartWaiter();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
                startPartCatalogue();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Part) {
                startPartPart();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR) {
                startPartEMR();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR) {
                startPartHR();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Display) {
                startPartDisplay();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer) {
                startPartCustomer();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1) {
                startPartAdmin();
            }
        } catch (Exception e) {
            Global.addError("117", e);
        }

        runOnUiThread(new Runnable() {
            public void run() {
                reloadStyle();
            }
        });
    }

    /**
     * Clears the parts layout and adds the POS group, then builds the cards, bills, bonds and
     * reports groups. setPartSmart merges these into one menu when they are small; otherwise each
     * group that passes checkPartMain is added separately. The optional groups from startPartFull
     * come last.
     */
    private void startPartAccount() {
        try {
            final LinearLayout linearLayout;
            linearLayout = findViewById(R.id.layout_parts);
            // The clear goes through runOnUiThread before any addView does. Calls made from one
            // thread either run at once on the UI thread or are queued in order, so the clear
            // cannot remove groups added by this same build.
            runOnUiThread(new Runnable() {
                public void run() {
                    linearLayout.removeAllViews();
                }
            });

            // reloadButtonPos adds its group to the layout itself and does nothing unless
            // Setting.isPartPos is set.
            reloadButtonPos(linearLayout);

            // A builder returns null after an error. setPartSmart then throws on the null, catches
            // it and returns false, so the separate-group path runs and its null checks skip the
            // missing group.
            ButtonPart cards = reloadButtonCard();

            ButtonPart bills = reloadButtonBills();

            ButtonPart bonds = reloadButtonBonds();

            ButtonPart reports = setPartReport();

            // Each separate group is added only when it is non-null and checkPartMain accepts its
            // id array.
            if (!setPartSmart(linearLayout, cards, bills, bonds, reports)) {
                if (cards != null && checkPartMain(cards.guid)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            linearLayout.addView(getPartMain(Global.getLang(R.string.cards), cards.guid, cards.name, cards.icon));
                        }
                    });
                }
                if (bills != null && checkPartMain(bills.guid)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            linearLayout.addView(getPartMain(Global.getLang(R.string.bills), bills.guid, bills.name, bills.icon));
                        }
                    });
                }
                if (bonds != null && checkPartMain(bonds.guid)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            linearLayout.addView(getPartMain(Global.getLang(R.string.bonds), bonds.guid, bonds.name, bonds.icon));
                        }
                    });
                }
                if (reports != null && checkPartMain(reports.guid)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            linearLayout.addView(getPartMain(Global.getLang(R.string.reports), reports.guid, reports.name, reports.icon));
                        }
                    });
                }
            }
            startPartFull(linearLayout);

        } catch (Exception e) {
            Global.addError("161", e);
        }
    }

    /**
     * Adds optional groups after the standard ones. Each one needs its setting turned on and
     * ArbDbSecurity.isDemo() to be false. Unlike the HR group, the manufacture and EMR groups are
     * added without a checkPartMain test.
     */
    private void startPartFull(final LinearLayout linearLayout) {

        ButtonPart parts;
        // Both manufacture ids are refreshed before the group is built, so a user without view
        // rights gets "" slots in it.
        if (Setting.isPartManufacture && !ArbDbSecurity.isDemo()) {
            if (User.isView("manufacture_form"))
                manufactureFormID = Global.newGuid();
            else
                manufactureFormID = "";

            if (User.isView("manufacture_operation"))
                manufactureOperationID = Global.newGuid();
            else
                manufactureOperationID = "";


            // A hidden entry still takes its slot with an "" id, so getPartMain always receives
            // two manufacture entries.
            final String mainPartGUID[] = new String[]{manufactureFormID, manufactureOperationID};
            final String mainPartName[] = new String[]{Global.getLang(R.string.manufacturing_form),
                    Global.getLang(R.string.manufacture_operation)};
            final int mainPartIcon[] = new int[]{R.drawable.but_manufacture_form, R.drawable.but_manufacture_operation
            };


            runOnUiThread(new Runnable() {
                public void run() {
                    linearLayout.addView(getPartMain(Global.getLang(R.string.manufacture), mainPartGUID, mainPartName,
                            mainPartIcon));
                }
            });
        }



        if (Setting.isPartHR && !ArbDbSecurity.isDemo()) {
            // reloadButtonHR also refreshes bondsHrPatternsID, which clickPart uses for the
            // employee bond buttons.
            parts = reloadButtonHR();
            if (parts != null && checkPartMain(parts.guid)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        linearLayout.addView(getPartMain(Global.getLang(R.string.human_resources), parts.guid, parts.name, parts.icon));
                    }
                });
            }
        }

        // EMR entries use the reviews, revisions_report and card_patients permission keys. The
        // report entry is stored in reviewsReportID.
        if (Setting.isPartEMR && !ArbDbSecurity.isDemo()) {
            if (User.isView("reviews"))
                reviewsID = Global.newGuid();
            else
                reviewsID = "";

            if (User.isView("revisions_report"))
                reviewsReportID = Global.newGuid();
            else
                reviewsReportID = "";

            if (User.isView("card_patients"))
                cardPatientsID = Global.newGuid();
            else
                cardPatientsID = "";

            final String mainPartGUID[] = new String[]{reviewsID, reviewsReportID, cardPatientsID};
            final String mainPartName[] = new String[]{Global.getLang(R.string.reviews),
                    Global.getLang(R.string.reviews_report),
                    Global.getLang(R.string.card_patients)};
            // All three EMR entries share the patients icon.
            final int mainPartIcon[] = new int[]{R.drawable.but_patients, R.drawable.but_patients,
                    R.drawable.but_patients};


            runOnUiThread(new Runnable() {
                public void run() {
                    linearLayout.addView(getPartMain(Global.getLang(R.string.emr), mainPartGUID, mainPartName,
                            mainPartIcon));
                }
            });
        }
    }

    /**
     * Distribution mode shows only the POS group, and reloadButtonPos adds nothing unless
     * Setting.isPartPos is set.
     */
    private void startPartDistribution() {
        try {
            final LinearLayout linearLayout;
            linearLayout = findViewById(R.id.layout_parts);
            runOnUiThread(new Runnable() {
                public void run() {
                    linearLayout.removeAllViews();
                }
            });
            reloadButtonPos(linearLayout);
        } catch (Exception e) {
            Global.addError("161", e);
        }
    }

    /**
     * Builds the HR group for Account-type modes: four fixed entries, a separator, the permanence
     * report, the employee bond patterns grouped by Type, then a separator and salary closing. It
     * also refreshes bondsHrPatternsID for clickPart. There are pattern count + 10 slots, and the
     * unused tail is set to "". On any error the result is null.
     */
    private ButtonPart reloadButtonHR() {
        ButtonPart res = new ButtonPart();
        try {
            // The caption column chosen by Global.getFieldName is aliased as Name, so
            // c.getStr("Name") works whichever column it is.
            String sql = " select GUID, " + Global.getFieldName() + " as Name, Type ";
            sql += " from BondsPatterns ";
            sql += " where IsView = 1 ";
            // Only the two employee bond types are read here; reloadButtonBonds reads every other
            // type.
            sql += " and (Type = " + Integer.toString(Const.typeBondEmployee) + " or Type = " + Integer.toString(Const.typeMovementEmployee) + ") ";
            sql += " order by Type DESC, Ord ";

            ArbDbCursor c = null;
            try {
                c = Global.con().rawQuery(sql);
                // The array is sized from getCountRow before the rows are read, and each row fills
                // the next index.
                bondsHrPatternsID = new BillsPatterns[c.getCountRow()];
                c.moveToFirst();
                int i = -1;
                while (!c.isAfterLast()) {
                    ++i;
                    bondsHrPatternsID[i] = new BillsPatterns();
                    bondsHrPatternsID[i].GUID = c.getGuid("GUID");
                    bondsHrPatternsID[i].Name = c.getStr("Name");
                    bondsHrPatternsID[i].Type = c.getInt("Type");
                    // A row the user may not view keeps its place, but its id and caption are
                    // cleared. It then shows as a hidden slot and cannot match a click.
                    if (!User.isView(bondsHrPatternsID[i].GUID)) {
                        bondsHrPatternsID[i].GUID = "";
                        bondsHrPatternsID[i].Name = "";
                    }
                    c.moveToNext();
                }
            } finally {
                if (c != null)
                    c.close();
            }

            // Worked size: 3 visible patterns give 13 slots.
            res.guid = new String[bondsHrPatternsID.length + 10];
            res.name = new String[bondsHrPatternsID.length + 10];
            res.icon = new int[bondsHrPatternsID.length + 10];
            int i = -1;

            ++i;
            // The permanence entry is gated by the "appointments" permission key.
            if (User.isView("appointments"))
                employeePermanenceID = Global.newGuid();
            else
                employeePermanenceID = "";
            res.guid[i] = employeePermanenceID;
            res.name[i] = Global.getLang(R.string.employee_permanence);
            res.icon[i] = R.drawable.but_appointments;

            ++i;
            if (User.isView("card_employees"))
                cardEmployeesID = Global.newGuid();
            else
                cardEmployeesID = "";
            res.guid[i] = cardEmployeesID;
            res.name[i] = Global.getLang(R.string.card_employees);
            res.icon[i] = R.drawable.but_employees;

            ++i;
            if (User.isView("card_salary_system"))
                cardSalarySystemID = Global.newGuid();
            else
                cardSalarySystemID = "";
            res.guid[i] = cardSalarySystemID;
            res.name[i] = Global.getLang(R.string.calculating_salary_system);
            res.icon[i] = R.drawable.but_entry_bonds;

            ++i;
            if (User.isView("card_permanences"))
                cardPermanencesID = Global.newGuid();
            else
                cardPermanencesID = "";
            res.guid[i] = cardPermanencesID;
            res.name[i] = Global.getLang(R.string.card_permanences);
            res.icon[i] = R.drawable.but_card_appointments;

            // This separator is always placed after the four fixed entries, even when all of them
            // are hidden.
            i++;
            res.guid[i] = "-";
            res.name[i] = "-";
            res.icon[i] = 0;

            ++i;
            if (User.isView("permanence_report"))
                permanenceReportID = Global.newGuid();
            else
                permanenceReportID = "";
            res.guid[i] = permanenceReportID;
            res.name[i] = Global.getLang(R.string.permanence_report);
            res.icon[i] = R.drawable.but_report_00;


            // hold starts at 0, so a separator comes before the first pattern unless its Type is
            // 0, and again at every Type change. Rows are ordered by Type descending, so types
            // [T2,T2,T1] give "-",p0,p1,"-",p2.
            int hold = 0;


            for (int j = 0; j < bondsHrPatternsID.length; ++j) {
                if (hold != bondsHrPatternsID[j].Type) {
                    ++i;
                    res.guid[i] = "-";
                    res.name[i] = "-";
                    res.icon[i] = 0;
                    hold = bondsHrPatternsID[j].Type;
                }
                ++i;
                res.guid[i] = bondsHrPatternsID[j].GUID;
                res.name[i] = bondsHrPatternsID[j].Name;
                // Icons follow position, not Type: the first three patterns get bill icons 00, 01
                // and 02, and all later ones share 03.
                if (j == 0)
                    res.icon[i] = R.drawable.but_bill_00;
                else if (j == 1)
                    res.icon[i] = R.drawable.but_bill_01;
                else if (j == 2)
                    res.icon[i] = R.drawable.but_bill_02;
                else
                    res.icon[i] = R.drawable.but_bill_03;
            }

            ++i;
            res.guid[i] = "-";
            res.name[i] = "-";
            res.icon[i] = 0;

            ++i;
            if (User.isView("closing_account_salaries"))
                closingAccountSalariesID = Global.newGuid();
            else
                closingAccountSalariesID = "";

            res.guid[i] = closingAccountSalariesID;
            res.name[i] = Global.getLang(R.string.closing_account_salaries);
            res.icon[i] = R.drawable.but_report_04;

            // Tail slots are filled with "" rather than left null, because the counting loop here
            // and setPartSmart later call equals on every slot.
            for (int j = i + 1; j < res.guid.length; ++j) {
                res.guid[j] = "";
                res.name[j] = "";
                res.icon[j] = 0;
            }
            // count skips blanks and separators. For example, four visible fixed entries, the
            // permanence report, two visible patterns and closing give 8.
            res.count = 0;
            for (int j = 0; j < res.guid.length; ++j)
                if (!res.guid[j].equals("") && !res.guid[j].equals("-"))
                    res.count++;
        } catch (Exception e) {
            Global.addError("590", e);
            res = null;
        }
        return res;
    }

    /**
     * HR-mode variant used by startPartHR: chart and card of accounts, the employee bond patterns
     * grouped by Type, then the ledger report, entry bonds and salary closing. It fills the same
     * bondsHrPatternsID array and the same id fields as the Account-mode builders. It has pattern
     * count + 10 slots and follows the same blank-tail, count and null-on-error rules.
     */
    private ButtonPart reloadButtonHR2() {
        ButtonPart res = new ButtonPart();
        try {
            String sql = " select GUID, " + Global.getFieldName() + " as Name, Type ";
            sql += " from BondsPatterns ";
            sql += " where IsView = 1 ";
            sql += " and (Type = " + Integer.toString(Const.typeBondEmployee) + " or Type = " + Integer.toString(Const.typeMovementEmployee) + ") ";
            sql += " order by Type DESC, Ord ";

            ArbDbCursor c = null;
            try {
                c = Global.con().rawQuery(sql);
                bondsHrPatternsID = new BillsPatterns[c.getCountRow()];
                c.moveToFirst();
                int i = -1;
                while (!c.isAfterLast()) {
                    ++i;
                    bondsHrPatternsID[i] = new BillsPatterns();
                    bondsHrPatternsID[i].GUID = c.getGuid("GUID");
                    bondsHrPatternsID[i].Name = c.getStr("Name");
                    bondsHrPatternsID[i].Type = c.getInt("Type");
                    if (!User.isView(bondsHrPatternsID[i].GUID)) {
                        bondsHrPatternsID[i].GUID = "";
                        bondsHrPatternsID[i].Name = "";
                    }
                    c.moveToNext();
                }
            } finally {
                if (c != null)
                    c.close();
            }

            res.guid = new String[bondsHrPatternsID.length + 10];
            res.name = new String[bondsHrPatternsID.length + 10];
            res.icon = new int[bondsHrPatternsID.length + 10];
            int i = -1;


            ++i;
            if (User.isView("chart_accounts"))
                chartAccountsID = Global.newGuid();
            else
                chartAccountsID = "";
            res.guid[i] = chartAccountsID;
            res.name[i] = Global.getLang(R.string.chart_accounts);
            res.icon[i] = R.drawable.but_chart;

            ++i;
            if (User.isView("card_accounts"))
                cardAccountsID = Global.newGuid();
            else
                cardAccountsID = "";
            res.guid[i] = cardAccountsID;
            res.name[i] = Global.getLang(R.string.card_accounts);
            res.icon[i] = R.drawable.but_accounts;

            // Same separator rule as reloadButtonHR: a "-" before the first pattern unless its
            // Type is 0, and at every Type change.
            int hold = 0;

            for (int j = 0; j < bondsHrPatternsID.length; ++j) {
                if (hold != bondsHrPatternsID[j].Type) {
                    ++i;
                    res.guid[i] = "-";
                    res.name[i] = "-";
                    res.icon[i] = 0;
                    hold = bondsHrPatternsID[j].Type;
                }
                ++i;
                res.guid[i] = bondsHrPatternsID[j].GUID;
                res.name[i] = bondsHrPatternsID[j].Name;
                if (j == 0)
                    res.icon[i] = R.drawable.but_bill_00;
                else if (j == 1)
                    res.icon[i] = R.drawable.but_bill_01;
                else if (j == 2)
                    res.icon[i] = R.drawable.but_bill_02;
                else
                    res.icon[i] = R.drawable.but_bill_03;
            }

            ++i;
            res.guid[i] = "-";
            res.name[i] = "-";
            res.icon[i] = 0;


            // The ledger and entry bond ids written here are the same fields that setPartReport
            // and reloadButtonBonds write, so clickPart opens the same screens from either menu.
            ++i;

            if (User.isView("report_ledger"))
                reportLedgerID = Global.newGuid();
            else
                reportLedgerID = "";
            res.guid[i] = reportLedgerID;
            res.name[i] = Global.getLang(R.string.report_ledger);
            res.icon[i] = R.drawable.but_report_00;


            ++i;
            if (User.isView("entry_bonds"))
                entryBondsID = Global.newGuid();
            else
                entryBondsID = "";
            res.guid[i] = entryBondsID;
            res.name[i] = Global.getLang(R.string.entry_bonds);
            res.icon[i] = R.drawable.but_bill_04;

            ++i;
            res.guid[i] = "-";
            res.name[i] = "-";
            res.icon[i] = 0;

            ++i;
            if (User.isView("closing_account_salaries"))
                closingAccountSalariesID = Global.newGuid();
            else
                closingAccountSalariesID = "";

            res.guid[i] = closingAccountSalariesID;
            res.name[i] = Global.getLang(R.string.closing_account_salaries);
            res.icon[i] = R.drawable.but_report_04;


            // Tail slots become "" so counting and later equals checks never meet a null.
            for (int j = i + 1; j < res.guid.length; ++j) {
                res.guid[j] = "";
                res.name[j] = "";
                res.icon[j] = 0;
            }
            res.count = 0;
            for (int j = 0; j < res.guid.length; ++j)
                if (!res.guid[j].equals("") && !res.guid[j].equals("-"))
                    res.count++;
        } catch (Exception e) {
            Global.addError("590", e);
            res = null;
        }
        return res;
    }

    /**
     * Same flow as startPartAccount minus the POS group. The optional groups from startPartFull
     * are still added, and errors are logged under 240.
     */
    private void startPartBusiness() {
        try {
            final LinearLayout linearLayout;
            linearLayout = findViewById(R.id.layout_parts);
            runOnUiThread(new Runnable() {
                public void run() {
                    linearLayout.removeAllViews();
                }
            });

            ButtonPart cards = reloadButtonCard();

            ButtonPart bills = reloadButtonBills();

            ButtonPart bonds = reloadButtonBonds();


            // setPartReport filters trial balance and final accounts by mode, and Business1 is one
            // of the allowed modes.
            ButtonPart reports = setPartReport();


            if (!setPartSmart(linearLayout, cards, bills, bonds, reports)) {
                if (cards != null && checkPartMain(cards.guid)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            linearLayout.addView(getPartMain(Global.getLang(R.string.cards), cards.guid, cards.name, cards.icon));
                        }
                    });
                }
                if (bills != null && checkPartMain(bills.guid)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            linearLayout.addView(getPartMain(Global.getLang(R.string.bills), bills.guid, bills.name, bills.icon));
                        }
                    });
                }
                if (bonds != null && checkPartMain(bonds.guid)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            linearLayout.addView(getPartMain(Global.getLang(R.string.bonds), bonds.guid, bonds.name, bonds.icon));
                        }
                    });
                }
                if (reports != null && checkPartMain(reports.guid)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            linearLayout.addView(getPartMain(Global.getLang(R.string.reports), reports.guid, reports.name, reports.icon));
                        }
                    });
                }
            }
            startPartFull(linearLayout);
        } catch (Exception e) {
            Global.addError("240", e);
        }
    }

    /**
     * Builds the same four standard groups as Business mode, but adds no POS group and none of the
     * optional groups from startPartFull.
     */
    private void startPartSimplified() {
        try {
            final LinearLayout linearLayout;
            linearLayout = findViewById(R.id.layout_parts);
            runOnUiThread(new Runnable() {
                public void run() {
                    linearLayout.removeAllViews();
                }
            });

            // In Simplified mode reloadButtonCard skips the restaurant, store, price and
            // appointment cards.
            ButtonPart cards = reloadButtonCard();

            ButtonPart bills = reloadButtonBills();

            ButtonPart bonds = reloadButtonBonds();


            ButtonPart reports = setPartReport();


            if (!setPartSmart(linearLayout, cards, bills, bonds, reports)) {
                if (cards != null && checkPartMain(cards.guid)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            linearLayout.addView(getPartMain(Global.getLang(R.string.cards), cards.guid, cards.name, cards.icon));
                        }
                    });
                }
                if (bills != null && checkPartMain(bills.guid)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            linearLayout.addView(getPartMain(Global.getLang(R.string.bills), bills.guid, bills.name, bills.icon));
                        }
                    });
                }
                if (bonds != null && checkPartMain(bonds.guid)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            linearLayout.addView(getPartMain(Global.getLang(R.string.bonds), bonds.guid, bonds.name, bonds.icon));
                        }
                    });
                }
                if (reports != null && checkPartMain(reports.guid)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            linearLayout.addView(getPartMain(Global.getLang(R.string.reports), reports.guid, reports.name, reports.icon));
                        }
                    });
                }
            }
        } catch (Exception e) {
            Global.addError("240", e);
        }
    }

    /**
     * POS mode shows the POS group and then the cards group, which is added only when it is
     * non-null and passes checkPartMain.
     */
    private void startPartPOS() {
        try {
            final LinearLayout linearLayout;
            linearLayout = findViewById(R.id.layout_parts);
            runOnUiThread(new Runnable() {
                public void run() {
                    linearLayout.removeAllViews();
                }
            });
            reloadButtonPos(linearLayout);
            // In POS mode reloadButtonCard leaves the chart and card of accounts ids unchanged.
            ButtonPart cards = reloadButtonCard();
            if (cards != null && checkPartMain(cards.guid)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        linearLayout.addView(getPartMain(Global.getLang(R.string.cards), cards.guid, cards.name, cards.icon));
                    }
                });
            }

        } catch (Exception e) {
            Global.addError("210", e);
        }
    }

    /**
     * Merges the four groups into one smart menu when their visible entries total fewer than 20
     * (fewer than 50 in Distribution mode), and returns true so the caller skips the separate
     * groups. Visible entries are copied in the order cards, bills, bonds, reports, with one "-"
     * between each pair; blanks and the groups' own separators are dropped. The array size is the
     * total plus 4. For example, 5+3+2+4 = 14 gives 18 slots, with indexes 0 to 16 filled and 17
     * blank. A total of 23 returns false and adds nothing.
     */
    private boolean setPartSmart(LinearLayout linearLayout, ButtonPart cards, ButtonPart bills, ButtonPart bonds, ButtonPart reports) {
        try {
            int count = 20;
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                count = 50;
            if ((cards.count + bills.count + bonds.count + reports.count) < count) {
                // The +4 leaves room for the three separators placed between the four groups, plus
                // one spare slot that the tail loop blanks.
                String[] guid = new String[cards.count + bills.count + bonds.count + reports.count + 4];
                String[] name = new String[guid.length];
                int[] icon = new int[guid.length];

                int index = -1;

                // Only ids that are neither "" nor "-" are copied, so hidden entries and
                // group-internal separators disappear from the smart menu.
                for (int i = 0; i < cards.guid.length; ++i)
                    if (!cards.guid[i].equals("") && !cards.guid[i].equals("-")) {
                        index++;
                        guid[index] = cards.guid[i];
                        name[index] = cards.name[i];
                        icon[index] = cards.icon[i];
                    }

                ++index;
                guid[index] = "-";
                name[index] = "-";
                icon[index] = 0;

                for (int i = 0; i < bills.guid.length; ++i)
                    if (!bills.guid[i].equals("") && !bills.guid[i].equals("-")) {
                        index++;
                        guid[index] = bills.guid[i];
                        name[index] = bills.name[i];
                        icon[index] = bills.icon[i];
                    }

                ++index;
                guid[index] = "-";
                name[index] = "-";
                icon[index] = 0;

                for (int i = 0; i < bonds.guid.length; ++i)
                    if (!bonds.guid[i].equals("") && !bonds.guid[i].equals("-")) {
                        index++;
                        guid[index] = bonds.guid[i];
                        name[index] = bonds.name[i];
                        icon[index] = bonds.icon[i];
                    }

                ++index;
                guid[index] = "-";
                name[index] = "-";
                icon[index] = 0;
                for (int i = 0; i < reports.guid.length; ++i)
                    if (!reports.guid[i].equals("") && !reports.guid[i].equals("-")) {
                        index++;
                        guid[index] = reports.guid[i];
                        name[index] = reports.name[i];
                        icon[index] = reports.icon[i];
                    }


                // Every slot after the last written index is set to "", so checkPartMain and
                // getPartMain never see a null.
                for (int i = index + 1; i < guid.length; ++i) {
                    guid[i] = "";
                    name[i] = "";
                    icon[i] = 0;
                }
                final String[] guid1 = guid;
                final String[] name1 = name;
                final int[] icon1 = icon;

                // The method returns true even when checkPartMain rejects the merged array, and in
                // that case neither the smart menu nor the separate groups are added.
                if (checkPartMain(guid)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            linearLayout.addView(getPartMain(Global.getLang(R.string.smart_menu), guid1, name1, icon1));
                        }
                    });
                }
                return true;
            }
        } catch (Exception e) {
            Global.addError("557", e);
        }
        return false;
    }

    /**
     * Builds the reports group as 11 fixed slots in three blocks separated by "-": account
     * statement; daily, article, inventory, profit and bills reports; ledger, trial balance and
     * final accounts. Each id is a fresh GUID when the user may view it, otherwise "". count
     * tallies the visible ids, and on error null is returned.
     */
    private ButtonPart setPartReport() {
        ButtonPart res = new ButtonPart();
        try {
            if (User.isView("account_statement"))
                accountStatementID = Global.newGuid();
            else
                accountStatementID = "";

            if (User.isView("daily_movement_report"))
                dailyMovementReportID = Global.newGuid();
            else
                dailyMovementReportID = "";

            if (User.isView("article_movement_report"))
                articleMovementReportID = Global.newGuid();
            else
                articleMovementReportID = "";

            if (User.isView("materials_profits_report"))
                materialsProfitsReportID = Global.newGuid();
            else
                materialsProfitsReportID = "";

            if (User.isView("sales_bill_report"))
                salesBillReportID = Global.newGuid();
            else
                salesBillReportID = "";

            if (User.isView("materials_inventory_report"))
                materialsInventoryReportID = Global.newGuid();
            else
                materialsInventoryReportID = "";


            if (User.isView("report_ledger"))
                reportLedgerID = Global.newGuid();
            else
                reportLedgerID = "";

            // Trial balance and final accounts also require Account, Business1, Simplified or
            // Admin1 mode. In any other mode their slots stay hidden even with permission.
            if (User.isView("trial_balance") && (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1))
                trialBalanceID = Global.newGuid();
            else
                trialBalanceID = "";

            if (User.isView("final_accounts") && (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1))
                finalAccountsID = Global.newGuid();
            else
                finalAccountsID = "";

            // The three arrays must stay index-aligned. Slot 6 holds salesBillReportID with the
            // bills_report caption and the report_01 icon, and clickPart opens SalesBillReport for
            // it.
            final String[] reportGUID = new String[]{accountStatementID, "-",
                    dailyMovementReportID, articleMovementReportID, materialsInventoryReportID, materialsProfitsReportID, salesBillReportID, "-",
                    reportLedgerID, trialBalanceID, finalAccountsID};
            final String[] reportName = new String[]{Global.getLang(R.string.account_statement), "-",
                    Global.getLang(R.string.daily_movement_report), Global.getLang(R.string.article_movement_report),
                    Global.getLang(R.string.materials_inventory_report), Global.getLang(R.string.materials_profits_report),
                    Global.getLang(R.string.bills_report), "-",
                    Global.getLang(R.string.report_ledger), Global.getLang(R.string.trial_balance), Global.getLang(R.string.final_accounts)};

            final int[] reportIcon = new int[]{R.drawable.but_report_00, 0,
                    R.drawable.but_report_02, R.drawable.but_report_03, R.drawable.but_report_04, R.drawable.but_report_05, R.drawable.but_report_01, 0,
                    R.drawable.but_report_00, R.drawable.but_balance, R.drawable.but_balance};


            res.guid = new String[reportGUID.length];
            res.name = new String[reportName.length];
            res.icon = new int[reportIcon.length];
            for (int i = 0; i < res.guid.length; ++i) {
                res.guid[i] = reportGUID[i];
                res.name[i] = reportName[i];
                res.icon[i] = reportIcon[i];
            }
            // Visible ids are counted after copying. For example, statement, daily and ledger
            // visible with the rest hidden gives 3.
            for (int i = 0; i < res.guid.length; ++i)
                if (!res.guid[i].equals("") && !res.guid[i].equals("-"))
                    res.count++;
        } catch (Exception e) {
            Global.addError("557", e);
            res = null;
        }
        return res;
    }

    /**
     * Builds the cards group as 24 fixed slots: charts, the list and appointments, then the
     * account, customer, material and group cards, then the rest. Which ids are refreshed depends
     * on the mode. POS leaves chartAccountsID and cardAccountsID untouched, restaurant cards need
     * Setting.isRestaurant(), and modes outside Account, Business1, Simplified and POS refresh
     * only chart materials, the list, customers and printers. Ids that are not refreshed keep the
     * value left by an earlier builder, or their initial "".
     */
    private ButtonPart reloadButtonCard() {
        ButtonPart res = new ButtonPart();
        try {
            if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.POS) {
                if (User.isView("chart_accounts"))
                    chartAccountsID = Global.newGuid();
                else
                    chartAccountsID = "";
            }
            if (User.isView("chart_materials"))
                chartMaterialsID = Global.newGuid();
            else
                chartMaterialsID = "";

            if (User.isView("list_materials"))
                listMaterialsID = Global.newGuid();
            else
                listMaterialsID = "";

            // appointments2ID is a local, so the appointments slot shows only in Business1, or in
            // Account without the POS part. appointmentsID itself may still hold an id that
            // reloadButtonPos set.
            String appointments2ID = "";
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account && !Setting.isPartPos)) {
                if (User.isView("appointments"))
                    appointmentsID = Global.newGuid();
                else
                    appointmentsID = "";
                appointments2ID = appointmentsID;
            }
            if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.POS) {
                if (User.isView("card_accounts"))
                    cardAccountsID = Global.newGuid();
                else
                    cardAccountsID = "";
            }
            if (User.isView("card_customers"))
                cardCustomersID = Global.newGuid();
            else
                cardCustomersID = "";

            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
                // Within this block, waiters, tables, notes and gallery are refreshed only for
                // Account and POS. Gallery depends on Setting.isManagerWeb instead of the
                // restaurant check.
                if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1 && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Simplified) {
                    if (User.isView("card_waiters") && Setting.isRestaurant())
                        cardWaitersID = Global.newGuid();
                    else
                        cardWaitersID = "";

                    if (User.isView("card_tables") && Setting.isRestaurant())
                        cardTablesID = Global.newGuid();
                    else
                        cardTablesID = "";

                    if (User.isView("card_notes") && Setting.isRestaurant())
                        cardNotesID = Global.newGuid();
                    else
                        cardNotesID = "";

                    if (User.isView("card_gallery") && Setting.isManagerWeb)
                        cardGalleryID = Global.newGuid();
                    else
                        cardGalleryID = "";
                }
                if (User.isView("card_groups"))
                    cardGroupsID = Global.newGuid();
                else
                    cardGroupsID = "";

                if (User.isView("card_materials")) {

                    cardMaterialsID = Global.newGuid();
                } else {
                    cardMaterialsID = "";
                }

                if (User.isView("card_printers"))
                    cardPrintersID = Global.newGuid();
                else
                    cardPrintersID = "";

                if (User.isView("card_taxes"))
                    cardTaxesID = Global.newGuid();
                else
                    cardTaxesID = "";

                // Parts and prices cards are refreshed only in Account and POS. Parts also needs a
                // restaurant setup.
                if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
                    if (User.isView("card_parts") && Setting.isRestaurant())
                        cardPartsID = Global.newGuid();
                    else
                        cardPartsID = "";

                    if (User.isView("card_prices"))
                        cardPricesID = Global.newGuid();
                    else
                        cardPricesID = "";
                }

                // Stores, barcode printing, smart materials and both appointment cards are
                // refreshed only in Account and Business1.
                if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
                    if (User.isView("card_stores"))
                        cardStoresID = Global.newGuid();
                    else
                        cardStoresID = "";

                    if (User.isView("barcode_printer"))
                        barcodePrinterID = Global.newGuid();
                    else
                        barcodePrinterID = "";

                    if (User.isView("smart_materials"))
                        smartMaterialsID = Global.newGuid();
                    else
                        smartMaterialsID = "";

                    if (User.isView("card_appointments"))
                        cardAppointmentsID = Global.newGuid();
                    else
                        cardAppointmentsID = "";

                    if (User.isView("card_type_appointments"))
                        cardTypeAppointmentsID = Global.newGuid();
                    else
                        cardTypeAppointmentsID = "";


                }
                if (User.isView("card_users"))
                    cardUsersID = Global.newGuid();
                else
                    cardUsersID = "";

            } else {
                // Other modes refresh only the printers card within this block, on top of the
                // mode-independent entries above.
                if (User.isView("card_printers"))
                    cardPrintersID = Global.newGuid();
                else
                    cardPrintersID = "";
            }


            // Slot order: indexes 0 to 3 are charts, the list and appointments, 4 and 9 are
            // separators, and 23 is users. The names and icons arrays must follow the same order.
            final String[] cardGUID = new String[]{chartAccountsID, chartMaterialsID, listMaterialsID, appointments2ID,
                    "-",
                    cardAccountsID, cardCustomersID, cardMaterialsID, cardGroupsID, "-",
                    cardWaitersID, cardTablesID, cardPartsID, cardStoresID, cardNotesID, cardGalleryID, cardPrintersID,
                    barcodePrinterID,
                    cardTaxesID, cardPricesID, cardAppointmentsID, cardTypeAppointmentsID, smartMaterialsID, cardUsersID};
            final String[] cardName = new String[]{Global.getLang(R.string.chart_accounts),
                    Global.getLang(R.string.chart_materials), Global.getLang(R.string.list_materials), Global.getLang(R.string.appointments), "-",
                    Global.getLang(R.string.card_accounts), Global.getLang(R.string.card_customers),
                    Global.getLang(R.string.card_materials), Global.getLang(R.string.card_groups), "-",
                    Global.getLang(R.string.card_waiters), Global.getLang(R.string.card_tables), Global.getLang(R.string.card_parts), Global.getLang(R.string.card_stores),
                    Global.getLang(R.string.card_notes), Global.getLang(R.string.card_gallery),
                    Global.getLang(R.string.card_printers), Global.getLang(R.string.barcode_printer),

                    Global.getLang(R.string.card_taxes), Global.getLang(R.string.card_prices), Global.getLang(R.string.card_appointments),
                    Global.getLang(R.string.types_appointments), Global.getLang(R.string.smart_input), Global.getLang(R.string.card_users)};
            final int[] cardIcon = new int[]{R.drawable.but_chart, R.drawable.but_chart, R.drawable.but_chart,
                    R.drawable.but_appointments,
                    0,
                    R.drawable.but_accounts, R.drawable.but_customers,
                    R.drawable.but_material, R.drawable.but_groups, 0,
                    R.drawable.but_waiter, R.drawable.but_tables, R.drawable.but_parts, R.drawable.but_stores,
                    R.drawable.but_notes, R.drawable.but_gallery,
                    R.drawable.but_printers, R.drawable.but_barcode,
                    R.drawable.but_taxes, R.drawable.but_prices, R.drawable.but_appointments,
                    R.drawable.but_types_appointments, R.drawable.but_material, R.drawable.but_users
            };


            res.guid = new String[cardGUID.length];
            res.name = new String[cardName.length];
            res.icon = new int[cardIcon.length];
            for (int i = 0; i < res.guid.length; ++i) {
                res.guid[i] = cardGUID[i];
                res.name[i] = cardName[i];
                res.icon[i] = cardIcon[i];
            }

            // Only visible ids count. For example, charts, customers and users visible gives 4.
            for (int i = 0; i < res.guid.length; ++i)
                if (!res.guid[i].equals("") && !res.guid[i].equals("-"))
                    res.count++;
        } catch (Exception e) {
            Global.addError("557", e);
            res = null;
        }
        return res;
    }

    /**
     * Builds the POS group only when Setting.isPartPos is set. It holds the POS patterns, a
     * separator, the POS bond patterns, then optional tables, the three POS reports, web import
     * entries, merging, appointments or margins, and demo deletion. Both queries refresh
     * posPatternsID and posBondsPatternsID for clickPart. The arrays get patterns + 17 slots,
     * which covers the 16 fixed entries of the largest case, and the tail is blanked.
     */
    private void reloadButtonPos(final LinearLayout linearLayout) {
        if (Setting.isPartPos) {
            try {
                String sql = " select GUID, " + Global.getFieldName() + " as Name, Type ";
                sql += " from PosPatterns ";
                sql += " where IsView = 1 ";
                sql += " order by Ord ";


                ArbDbCursor c = null;
                try {
                    c = Global.con().rawQuery(sql);
                    // getCountRow sizes the array before the loop, and each row fills the next
                    // index.
                    int count = c.getCountRow();
                    posPatternsID = new BillsPatterns[count];
                    c.moveToFirst();
                    int i = -1;
                    while (!c.isAfterLast()) {
                        ++i;
                        posPatternsID[i] = new BillsPatterns();
                        posPatternsID[i].GUID = c.getGuid("GUID");
                        posPatternsID[i].Name = c.getStr("Name");
                        posPatternsID[i].Type = c.getInt("Type");
                        // A row the user may not view keeps its slot with an empty id and caption,
                        // so it is hidden and clickPart cannot match it.
                        if (!User.isView(posPatternsID[i].GUID)) {
                            posPatternsID[i].GUID = "";
                            posPatternsID[i].Name = "";
                        }
                        c.moveToNext();
                    }
                } finally {
                    if (c != null)
                        c.close();
                }


                // Reset to an empty array first, so if the query below throws, clickPart finds no
                // bond rows from an earlier build.
                posBondsPatternsID = new BillsPatterns[0];
                sql = " select GUID, " + Global.getFieldName() + " as Name, Type ";
                sql += " from PosBondsPatterns ";
                sql += " where IsView = 1 ";
                sql += " order by Type, Ord ";
                // The same cursor variable is reused. The first finally has already closed the
                // previous cursor, and this try closes the new one.
                try {
                    c = Global.con().rawQuery(sql);
                    posBondsPatternsID = new BillsPatterns[c.getCountRow()];
                    c.moveToFirst();
                    int i = -1;
                    while (!c.isAfterLast()) {
                        ++i;
                        posBondsPatternsID[i] = new BillsPatterns();
                        posBondsPatternsID[i].GUID = c.getGuid("GUID");
                        posBondsPatternsID[i].Name = c.getStr("Name");
                        posBondsPatternsID[i].Type = c.getInt("Type");
                        if (!User.isView(posBondsPatternsID[i].GUID)) {
                            posBondsPatternsID[i].GUID = "";
                            posBondsPatternsID[i].Name = "";
                        }
                        c.moveToNext();
                    }
                } finally {
                    if (c != null)
                        c.close();
                }


                String[] posGUID;
                String[] posName;
                int[] posIcon;
                // Worked size: 3 POS patterns and 2 bond patterns give 22 slots.
                posGUID = new String[posPatternsID.length + posBondsPatternsID.length+ 17];
                posName = new String[posGUID.length];
                posIcon = new int[posGUID.length];

                int i = -1;
                //  add parts pos ---
                for (int j = 0; j < posPatternsID.length; ++j) {
                    ++i;
                    posGUID[i] = posPatternsID[j].GUID;
                    posName[i] = posPatternsID[j].Name;
                    // Types other than quick, sales and touch keep icon 0.
                    if (posPatternsID[j].Type == Const.typePosQuick)
                        posIcon[i] = R.drawable.but_quick;
                    else if (posPatternsID[j].Type == Const.typePosSales)
                        posIcon[i] = R.drawable.but_sales;
                    else if (posPatternsID[j].Type == Const.typePosTouch2)
                        posIcon[i] = R.drawable.but_touch;
                }

                //  add bonds pos ---
                ++i;
                // This separator is added even when there are no bond patterns.
                posGUID[i] = "-";
                posName[i] = "-";
                posIcon[i] = 0;
                for (int j = 0; j < posBondsPatternsID.length; ++j) {
                    ++i;
                    posGUID[i] = posBondsPatternsID[j].GUID;
                    posName[i] = posBondsPatternsID[j].Name;
                    posIcon[i] = R.drawable.but_bill_04;
                }

                // The tables entry appears only outside Distribution mode and only for restaurant
                // setups. Both the separator and the entry depend on this.
                if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution) {
                    if (Setting.isRestaurant()) {
                        ++i;
                        posGUID[i] = "-";
                        posName[i] = "-";
                        posIcon[i] = 0;

                        // add table pos ---
                        ++i;
                        if (User.isView("state_table"))
                            stateTableID = Global.newGuid();
                        else
                            stateTableID = "";
                        posGUID[i] = stateTableID;
                        posName[i] = Global.getLang(R.string.state_tables);
                        posIcon[i] = R.drawable.but_tables;
                    }
                }
                //add report pos
                ++i;
                posGUID[i] = "-";
                posName[i] = "-";
                posIcon[i] = 0;
                ++i;
                // The three POS report entries are always placed, each hidden by "" when its
                // permission is missing.
                if (User.isView("sales_report"))
                    salesPosReportID = Global.newGuid();
                else
                    salesPosReportID = "";
                posGUID[i] = salesPosReportID;
                posName[i] = Global.getLang(R.string.sales_report);
                posIcon[i] = R.drawable.but_report_00;

                ++i;
                if (User.isView("materials_report"))
                    materialsReportID = Global.newGuid();
                else
                    materialsReportID = "";
                posGUID[i] = materialsReportID;
                posName[i] = Global.getLang(R.string.materials_report);
                posIcon[i] = R.drawable.but_report_01;

                ++i;
                if (User.isView("bills_report"))
                    billsReportID = Global.newGuid();
                else
                    billsReportID = "";
                posGUID[i] = billsReportID;
                posName[i] = Global.getLang(R.string.parts_report);
                posIcon[i] = R.drawable.but_report_02;

                //--- list web
                ++i;
                posGUID[i] = "-";
                posName[i] = "-";
                posIcon[i] = 0;


                // The web import entries are placed here only when isBillAccWeb is off; otherwise
                // reloadButtonBills adds them to the bills group. Both write the same id fields,
                // and each entry also needs Setting.isManagerWeb.
                if (!Setting.isBillAccWeb) {
                    ++i;
                    if (User.isView("register_customers") && Setting.isManagerWeb)
                        registerCustomersID = Global.newGuid();
                    else
                        registerCustomersID = "";
                    posGUID[i] = registerCustomersID;
                    posName[i] = Global.getLang(R.string.web_customers_record);
                    posIcon[i] = 0;


                    ++i;
                    if (User.isView("register_order") && Setting.isManagerWeb)
                        registerOrderID = Global.newGuid();
                    else
                        registerOrderID = "";
                    posGUID[i] = registerOrderID;
                    posName[i] = Global.getLang(R.string.record_web_bills);
                    posIcon[i] = 0;

                    ++i;
                    if (User.isView("register_payment") && Setting.isManagerWeb)
                        registerPaymentID = Global.newGuid();
                    else
                        registerPaymentID = "";
                    posGUID[i] = registerPaymentID;
                    posName[i] = Global.getLang(R.string.payment_via_web);
                    posIcon[i] = 0;


                }

                // Merging is offered in Account, POS and Distribution modes.
                if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                    ++i;
                    if (User.isView("merger_and_send_billing"))
                        mergerBillingID = Global.newGuid();
                    else
                        mergerBillingID = "";
                    posGUID[i] = mergerBillingID;
                    posName[i] = Global.getLang(R.string.merger_and_send_billing);
                    posIcon[i] = R.drawable.but_merger;
                }
                // Outside POS mode the group gets an appointments entry. In POS mode it gets a
                // separator and the margins bill instead.
                if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.POS) {
                    ++i;
                    if (User.isView("appointments"))
                        appointmentsID = Global.newGuid();
                    else
                        appointmentsID = "";
                    posGUID[i] = appointmentsID;
                    posName[i] = Global.getLang(R.string.appointments);
                    posIcon[i] = R.drawable.but_appointments;
                }
                if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
                    ++i;
                    posGUID[i] = "-";
                    posName[i] = "-";
                    posIcon[i] = 0;

                    ++i;
                    // The margins entry uses a fixed GUID, which clickPart also passes to Bills as
                    // the PatternsGUID parameter. It is shown under the "appointments" permission
                    // key.
                    if (User.isView("appointments"))
                        billMarginsID = "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2";
                    else
                        billMarginsID = "";

                    posGUID[i] = billMarginsID;
                    posName[i] = Global.getLang(R.string.merger_bills);
                    posIcon[i] = R.drawable.but_bill_00;
                }


                // The demo-delete entry needs no permission check. Its id is cleared when the
                // database is not a demo, so an old id cannot match.
                if (Setting.isDemoDB()) {
                    ++i;
                    posGUID[i] = "-";
                    posName[i] = "-";
                    posIcon[i] = 0;

                    ++i;
                    deleteDemoDbID = Global.newGuid();
                    posGUID[i] = deleteDemoDbID;
                    posName[i] = Global.getLang(R.string.delete_demo_example);
                    posIcon[i] = R.drawable.but_demo;
                } else
                    deleteDemoDbID = "";

                // Every slot after the last used index becomes "", so checkPartMain and
                // getPartMain never meet a null.
                for (int j = i + 1; j < posGUID.length; ++j) {
                    posGUID[j] = "";
                    posName[j] = "";
                    posIcon[j] = 0;
                }

                final String[] posGUID1 = posGUID;
                final String[] posName1 = posName;
                final int[] posIcon1 = posIcon;

                // The group is added only when checkPartMain accepts the id array. A failure
                // anywhere above is logged under 485 and nothing is added.
                if (checkPartMain(posGUID)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            linearLayout.addView(getPartMain(Global.getLang(R.string.pos), posGUID1, posName1, posIcon1));
                        }
                    });
                }
            } catch (Exception e) {
                Global.addError("485", e);
            }
        }
    }

    /**
     * Builds the bills group from the visible BillsPatterns rows ordered by Type and Ord, followed
     * by stock transfer and, when isBillAccWeb is set, the three web import entries. It refreshes
     * billsPatternsID for clickPart. There are 2 × patterns + 6 slots: room for a separator before
     * every pattern plus the fixed tail.
     */
    private ButtonPart reloadButtonBills() {
        ButtonPart res = new ButtonPart();
        try {
            String sql = " select GUID, " + Global.getFieldName() + " as Name, Type ";
            sql += " from BillsPatterns ";
            sql += " where (IsView = 1) ";
            // Distribution mode reads only Type 1 rows. Simplified reads Type 1 rows plus Type 2
            // rows whose Number is 3 or 4.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                sql += " and (Type = 1) ";
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
                sql += " and ((Type = 1) or (Type = 2 and (Number = 3 or Number = 4))) ";
            sql += " order by Type, Ord ";

            ArbDbCursor c = null;
            try {
                c = Global.con().rawQuery(sql);
                billsPatternsID = new BillsPatterns[c.getCountRow()];
                c.moveToFirst();
                int i = -1;
                while (!c.isAfterLast()) {
                    ++i;
                    billsPatternsID[i] = new BillsPatterns();
                    billsPatternsID[i].GUID = c.getGuid("GUID");
                    billsPatternsID[i].Name = c.getStr("Name");
                    billsPatternsID[i].Type = c.getInt("Type");
                    if (!User.isView(billsPatternsID[i].GUID)) {
                        billsPatternsID[i].GUID = "";
                        billsPatternsID[i].Name = "";
                    }
                    c.moveToNext();
                }
            } finally {
                if (c != null)
                    c.close();
            }
            res.guid = new String[billsPatternsID.length * 2 + 6];
            res.name = new String[res.guid.length];
            res.icon = new int[res.guid.length];
            // hold starts at 1, so leading Type 1 rows get no separator, while a leading Type 0
            // row gets one. A "-" is also added at each later Type change. For example, types
            // [1,1,2,3] give p0,p1,"-",p2,"-",p3.
            int hold = 1;
            int i = -1;
            for (int j = 0; j < billsPatternsID.length; ++j) {
                if (hold != billsPatternsID[j].Type) {
                    ++i;
                    res.guid[i] = "-";
                    res.name[i] = "-";
                    res.icon[i] = 0;
                    hold = billsPatternsID[j].Type;
                }
                ++i;
                res.guid[i] = billsPatternsID[j].GUID;
                res.name[i] = billsPatternsID[j].Name;

                // Icons by Type: 0 gives bill_03, 1 gives bill_00, 2 gives bill_01, 3 gives
                // bill_02, and any other value gives bill_04.
                if (billsPatternsID[j].Type == 0)
                    res.icon[i] = R.drawable.but_bill_03;
                else if (billsPatternsID[j].Type == 1)
                    res.icon[i] = R.drawable.but_bill_00;
                else if (billsPatternsID[j].Type == 2)
                    res.icon[i] = R.drawable.but_bill_01;
                else if (billsPatternsID[j].Type == 3)
                    res.icon[i] = R.drawable.but_bill_02;
                else
                    res.icon[i] = R.drawable.but_bill_04;
            }


            // This separator sets no icon and keeps the int array's default of 0. The same holds
            // for the web separator below.
            ++i;
            res.guid[i] = "-";
            res.name[i] = "-";

            ++i;
            // Stock transfer needs the move_stores permission and Account or Business1 mode.
            // Otherwise its slot is "".
            if (User.isView("move_stores") && (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1))
                moveStoreID = Global.newGuid();
            else
                moveStoreID = "";
            res.guid[i] = moveStoreID;
            res.name[i] = Global.getLang(R.string.stock_transfer);
            res.icon[i] = R.drawable.but_bill_04;


            if (Setting.isBillAccWeb) {
                //--- list web
                ++i;
                res.guid[i] = "-";
                res.name[i] = "-";


                ++i;
                if (User.isView("register_customers") && Setting.isManagerWeb) {
                    registerCustomersID = Global.newGuid();
                } else {
                    registerCustomersID = "";
                }
                res.guid[i] = registerCustomersID;
                res.name[i] = Global.getLang(R.string.web_customers_record);
                res.icon[i] = 0;


                ++i;
                if (User.isView("register_order") && Setting.isManagerWeb)
                    registerOrderID = Global.newGuid();
                else
                    registerOrderID = "";
                res.guid[i] = registerOrderID;
                res.name[i] = Global.getLang(R.string.record_web_bills);
                res.icon[i] = 0;


                ++i;
                if (User.isView("register_payment") && Setting.isManagerWeb)
                    registerPaymentID = Global.newGuid();
                else
                    registerPaymentID = "";
                res.guid[i] = registerPaymentID;
                res.name[i] = Global.getLang(R.string.payment_via_web);
                res.icon[i] = 0;
            }

            // The remaining slots are blanked. With 2 patterns of one type and web entries off,
            // slots 0 and 1 are patterns, 2 is "-", 3 is stock transfer, and 4 to 9 are "".
            for (int j = i + 1; j < res.guid.length; ++j) {
                res.guid[j] = "";
                res.name[j] = "";
                res.icon[j] = 0;
            }

            // count is reset and then counts only real ids.
            res.count = 0;
            for (int j = 0; j < res.guid.length; ++j)
                if (!res.guid[j].equals("") && !res.guid[j].equals("-"))
                    res.count++;

        } catch (Exception e) {
            Global.addError("502", e);
            res = null;
        }
        return res;
    }

    /**
     * Builds the bonds group: the entry bond and opening entry bond buttons, a conditional
     * separator, then every visible BondsPatterns row outside the two employee types, grouped by
     * Type. It refreshes bondsPatternsID for clickPart. The arrays have patterns + 7 slots, the
     * tail is blanked before counting, and on error the group is null.
     */
    private ButtonPart reloadButtonBonds() {
        ButtonPart res = new ButtonPart();
        try {
            String sql = " select GUID, " + Global.getFieldName() + " as Name, Type ";
            sql += " from BondsPatterns ";
            sql += " where IsView = 1 ";
            // The two employee types are excluded here because the HR builders show them.
            sql += " and Type <> " + Integer.toString(Const.typeBondEmployee) + " ";
            sql += " and Type <> " + Integer.toString(Const.typeMovementEmployee) + " ";
            sql += " order by Type, Ord ";

            ArbDbCursor c = null;
            try {
                c = Global.con().rawQuery(sql);
                bondsPatternsID = new BillsPatterns[c.getCountRow()];
                c.moveToFirst();
                int i = -1;
                while (!c.isAfterLast()) {
                    ++i;
                    bondsPatternsID[i] = new BillsPatterns();
                    bondsPatternsID[i].GUID = c.getGuid("GUID");
                    bondsPatternsID[i].Name = c.getStr("Name");
                    bondsPatternsID[i].Type = c.getInt("Type");
                    // A row the user may not view keeps its slot, but with empty id and caption.
                    if (!User.isView(bondsPatternsID[i].GUID)) {
                        bondsPatternsID[i].GUID = "";
                        bondsPatternsID[i].Name = "";
                    }
                    c.moveToNext();
                }
            } finally {
                if (c != null)
                    c.close();
            }

            res.guid = new String[bondsPatternsID.length + 7];
            res.name = new String[bondsPatternsID.length + 7];
            res.icon = new int[bondsPatternsID.length + 7];
            // hold is 0, or 1 in Distribution mode, so the first pattern gets a separator unless
            // its Type equals hold.
            int hold = 0;
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                hold = 1;
            int i = -1;


            ++i;
            if (User.isView("entry_bonds"))
                entryBondsID = Global.newGuid();
            else
                entryBondsID = "";
            res.guid[i] = entryBondsID;
            res.name[i] = Global.getLang(R.string.entry_bonds);
            res.icon[i] = R.drawable.but_bill_04;


            ++i;
            // The opening entry bond also requires Account or Business1 mode.
            if (User.isView("entry_open_bond") && (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1))
                entryOpenBondID = Global.newGuid();
            else
                entryOpenBondID = "";
            res.guid[i] = entryOpenBondID;
            res.name[i] = Global.getLang(R.string.open_entry_bond);
            res.icon[i] = R.drawable.but_bill_04;


            // separator shown only when one of the entry bond buttons is visible
            ++i;
            res.guid[i] = "";
            res.name[i] = "-";
            res.icon[i] = 0;
            if (User.isView("entry_bonds") || User.isView("entry_open_bond"))
                res.guid[i] = "-";


            for (int j = 0; j < bondsPatternsID.length; ++j) {
                // A "-" is inserted each time Type changes from the previous row. Rows are ordered
                // by Type, so each type forms one block.
                if (hold != bondsPatternsID[j].Type) {
                    ++i;
                    res.guid[i] = "-";
                    res.name[i] = "-";
                    res.icon[i] = 0;
                    hold = bondsPatternsID[j].Type;
                }
                ++i;
                res.guid[i] = bondsPatternsID[j].GUID;
                res.name[i] = bondsPatternsID[j].Name;

                // Icons by bond type constant: smart gives bill_03, general bill_02, movement
                // bill_01, employee bill_00, and any other bill_04.
                if (bondsPatternsID[j].Type == Const.typeBondSmart)
                    res.icon[i] = R.drawable.but_bill_03;
                else if (bondsPatternsID[j].Type == Const.typeBondGeneral)
                    res.icon[i] = R.drawable.but_bill_02;
                else if (bondsPatternsID[j].Type == Const.typeBondMovement)
                    res.icon[i] = R.drawable.but_bill_01;
                else if (bondsPatternsID[j].Type == Const.typeBondEmployee)
                    res.icon[i] = R.drawable.but_bill_00;
                else
                    res.icon[i] = R.drawable.but_bill_04;
            }

            // Tail slots become "" so the count loop and setPartSmart can call equals on every
            // slot.
            for (int j = i + 1; j < res.guid.length; ++j) {
                res.guid[j] = "";
                res.name[j] = "";
                res.icon[j] = 0;
            }
            res.count = 0;
            for (int j = 0; j < res.guid.length; ++j)
                if (!res.guid[j].equals("") && !res.guid[j].equals("-"))
                    res.count++;
        } catch (Exception e) {
            Global.addError("521", e);
            res = null;
        }
        return res;
    }

    /**
     * Waiter mode shows one group with quick sales, tables and, for developers only, a printer
     * test. Those ids are fresh on every build without permission checks, except testID, which is
     * "" for non-developers.
     */
    private void startPartWaiter() {
        try {
            final LinearLayout linearLayout;
            linearLayout = findViewById(R.id.layout_parts);
            runOnUiThread(new Runnable() {
                public void run() {
                    linearLayout.removeAllViews();
                }
            });
            // waiterPosID opens PosWaiter with Global.posPatternsGUID rather than a pattern from
            // this menu.
            waiterPosID = Global.newGuid();
            testID = "";
            if (ArbSecurity.isDeveloper(this))
                testID = Global.newGuid();
            stateTableID = Global.newGuid();
            final String[] waiterGUID = new String[]{waiterPosID, stateTableID, testID};
            final String[] waiterName = new String[]{Global.getLang(R.string.quick_sales), Global.getLang(R.string.state_tables), Global.getLang(R.string.test_printers)};
            final int[] waiterIcon = new int[]{R.drawable.but_quick, R.drawable.but_tables, R.drawable.but_taxes};
            if (checkPartMain(waiterGUID)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        linearLayout.addView(getPartMain(Global.getLang(R.string.waiter), waiterGUID, waiterName, waiterIcon));
                    }
                });
            }
        } catch (Exception e) {
            Global.addError("158", e);
        }
    }


    private void startPartCatalogue() {
        try {
            final LinearLayout linearLayout;
            linearLayout = findViewById(R.id.layout_parts);
            runOnUiThread(new Runnable() {
                public void run() {
                    linearLayout.removeAllViews();
                }
            });
            // Chart, group and material card ids also get fresh values, even though this menu has
            // no button for them.
            chartMaterialsID = Global.newGuid();
            catalogueID = Global.newGuid();
            cardGroupsID = Global.newGuid();
            cardMaterialsID = Global.newGuid();
            final String[] menuGUID = new String[]{catalogueID};
            final String[] menuName = new String[]{Global.getLang(R.string.app_title)};
            if (checkPartMain(menuGUID)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // This getPartMain call passes no icon array.
                        linearLayout.addView(getPartMain(Global.getLang(R.string.acc_menu), menuGUID, menuName));
                    }
                });
            }
        } catch (Exception e) {
            Global.addError("261", e);
        }
    }

    /**
     * Display mode shows one display-screen entry. Chart, group and material ids are refreshed as
     * in Catalogue mode.
     */
    private void startPartDisplay() {
        try {
            final LinearLayout linearLayout;
            linearLayout = findViewById(R.id.layout_parts);
            runOnUiThread(new Runnable() {
                public void run() {
                    linearLayout.removeAllViews();
                }
            });
            displayScreenID = Global.newGuid();
            chartMaterialsID = Global.newGuid();
            cardGroupsID = Global.newGuid();
            cardMaterialsID = Global.newGuid();
            final String[] menuGUID = new String[]{displayScreenID};
            final String[] menuName = new String[]{Global.getLang(R.string.display_screen)};
            if (checkPartMain(menuGUID)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        linearLayout.addView(getPartMain(Global.getLang(R.string.acc_menu), menuGUID, menuName));
                    }
                });
            }
        } catch (Exception e) {
            Global.addError("114", e);
        }
    }

    /**
     * Admin mode shows a fixed menu of balance, tables and the three POS reports, all with fresh
     * ids and no permission checks. It then adds the reports group from setPartReport, which does
     * check permissions.
     */
    private void startPartAdmin() {
        try {
            final LinearLayout linearLayout;
            linearLayout = findViewById(R.id.layout_parts);
            runOnUiThread(new Runnable() {
                public void run() {
                    linearLayout.removeAllViews();
                }
            });
            adminAppID = Global.newGuid();
            stateTableID = Global.newGuid();
            materialsReportID = Global.newGuid();
            salesPosReportID = Global.newGuid();
            billsReportID = Global.newGuid();
            // The balance entry uses adminAppID, which clickPart opens as PosAdmin.
            final String[] adminGUID = new String[]{adminAppID, "-", stateTableID, "-", salesPosReportID, materialsReportID, billsReportID};
            final String[] adminName = new String[]{Global.getLang(R.string.balance), "-",
                    Global.getLang(R.string.state_tables), "-", Global.getLang(R.string.sales_report),
                    Global.getLang(R.string.materials_report), Global.getLang(R.string.parts_report)};
            final int[] adminIcon = new int[]{R.drawable.but_report_00, 0, R.drawable.but_tables, 0,
                    R.drawable.but_report_01, R.drawable.but_report_02, R.drawable.but_report_03};
            if (checkPartMain(adminGUID)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        linearLayout.addView(getPartMain(Global.getLang(R.string.acc_menu), adminGUID, adminName, adminIcon));
                    }
                });
            }
            // In Admin1 mode setPartReport also allows the trial balance and final accounts
            // entries.
            ButtonPart reports = setPartReport();
            if (reports != null && checkPartMain(reports.guid)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        linearLayout.addView(getPartMain(Global.getLang(R.string.reports), reports.guid, reports.name, reports.icon));
                    }
                });
            }
        } catch (Exception e) {
            Global.addError("113", e);
        }
    }

    /**
     * Customer mode shows a single customer-screen entry with the quick icon. Its id is fresh on
     * every build.
     */
    private void startPartCustomer() {
        try {
            final LinearLayout linearLayout;
            linearLayout = findViewById(R.id.layout_parts);
            runOnUiThread(new Runnable() {
                public void run() {
                    linearLayout.removeAllViews();
                }
            });
            customerScreenID = Global.newGuid();
            final String[] menuGUID = new String[]{customerScreenID};
            final String[] menuName = new String[]{Global.getLang(R.string.customer_screen)};
            final int[] waiterIcon = new int[]{R.drawable.but_quick};
            if (checkPartMain(menuGUID)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        linearLayout.addView(getPartMain(Global.getLang(R.string.acc_menu), menuGUID, menuName, waiterIcon));
                    }
                });
            }
        } catch (Exception e) {
            Global.addError("145", e);
        }
    }

    /**
     * Part mode shows a single orders entry, opened by clickPart as PosOrder, without icons.
     */
    private void startPartPart() {
        try {
            final LinearLayout linearLayout;
            linearLayout = findViewById(R.id.layout_parts);
            runOnUiThread(new Runnable() {
                public void run() {
                    linearLayout.removeAllViews();
                }
            });
            ordersPOSID = Global.newGuid();
            final String[] waiterGUID = new String[]{ordersPOSID};
            final String[] waiterName = new String[]{Global.getLang(R.string.orders)};
            if (checkPartMain(waiterGUID)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        linearLayout.addView(getPartMain(Global.getLang(R.string.acc_menu), waiterGUID, waiterName));
                    }
                });
            }
        } catch (Exception e) {
            Global.addError("156", e);
        }
    }

    /**
     * Pocket mode builds three groups without permission checks: smart input, appointments and
     * accounts. The four smart-input ids are fixed GUIDs; balance and all other ids are fresh on
     * every build.
     */
    private void startPartPocket() {
        try {
            final LinearLayout linearLayout;
            linearLayout = findViewById(R.id.layout_parts);
            runOnUiThread(new Runnable() {
                public void run() {
                    linearLayout.removeAllViews();
                }
            });
            // fixed pattern GUIDs, also passed as PatternsGUID when clicked
            revenueID = "8DD7CE8C-6275-6CD1-B2DD-89FD4D713CF2";
            expensesID = "8DD7CE8C-6276-6CD1-B2DD-89FD4D713CF2";
            journalVoucherID = "8DD7CE8C-6273-6CD1-B2DD-89FD4D713CF2";
            movementFundID = "8DD7CE8C-6274-6CD1-B2DD-89FD4D713CF2";
            // balanceID is new on each build. clickPart opens LedgerReport with type 1 for it and
            // with type 0 for the ledger entry.
            balanceID = Global.newGuid();

            final String[] smartGUID = new String[]{revenueID, expensesID, journalVoucherID, "-", movementFundID, "-", balanceID};
            final String[] smartName = new String[]{Global.getLang(R.string.revenue), Global.getLang(R.string.expenses),
                    Global.getLang(R.string.journal_voucher), "-", Global.getLang(R.string.movement_fund), "-",
                    Global.getLang(R.string.balance)};
            final int[] smartICO = new int[]{R.drawable.but_report_00, R.drawable.but_report_01,
                    R.drawable.but_report_02, 0, R.drawable.but_movement_fund, 0,
                    R.drawable.but_balance};
            // Each Pocket group is added only when checkPartMain accepts its id array.
            if (checkPartMain(smartGUID)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        linearLayout.addView(getPartMain(Global.getLang(R.string.smart_input), smartGUID, smartName, smartICO));
                    }
                });
            }

            appointmentsID = Global.newGuid();
            cardAppointmentsID = Global.newGuid();
            cardTypeAppointmentsID = Global.newGuid();

            final String[] appointmentGUID = new String[]{appointmentsID, "-", cardAppointmentsID, cardTypeAppointmentsID};
            final String[] appointmentName = new String[]{Global.getLang(R.string.appointments), "-", Global.getLang(R.string.card_appointments), Global.getLang(R.string.types_appointments)};
            final int[] appointmentICO = new int[]{R.drawable.but_appointments, 0, R.drawable.but_card_appointments, R.drawable.but_types_appointments};
            if (checkPartMain(appointmentGUID)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        linearLayout.addView(getPartMain(Global.getLang(R.string.appointments), appointmentGUID, appointmentName, appointmentICO));
                    }
                });
            }


            // Trial balance, final accounts and ledger ids are refreshed here but not placed in
            // any Pocket group.
            chartAccountsID = Global.newGuid();
            cardAccountsID = Global.newGuid();
            cardCustomersID = Global.newGuid();
            cardCustomersID = Global.newGuid();
            cardUsersID = Global.newGuid();
            entryBondsID = Global.newGuid();
            reportLedgerID = Global.newGuid();
            trialBalanceID = Global.newGuid();
            finalAccountsID = Global.newGuid();

            // Accounts group slots: 0 to 2 are cards, 3 and 5 are separators, 4 is entry bonds and
            // 6 is users.
            final String[] reportGUID = new String[7];
            reportGUID[0] = chartAccountsID;
            reportGUID[1] = cardAccountsID;
            reportGUID[2] = cardCustomersID;
            reportGUID[3] = "-";
            reportGUID[4] = entryBondsID;
            reportGUID[5] = "-";
            reportGUID[6] = cardUsersID;

            final String[] reportName = new String[7];
            reportName[0] = Global.getLang(R.string.chart_accounts);
            reportName[1] = Global.getLang(R.string.card_accounts);
            reportName[2] = Global.getLang(R.string.card_customers);
            reportName[3] = "-";
            reportName[4] = Global.getLang(R.string.entry_bonds);
            reportName[5] = "-";
            reportName[6] = Global.getLang(R.string.card_users);

            final int[] reportICO = new int[7];
            reportICO[0] = R.drawable.but_chart;
            reportICO[1] = R.drawable.but_accounts;
            reportICO[2] = R.drawable.but_customers;
            reportICO[3] = 0;
            reportICO[4] = R.drawable.but_entry_bonds;
            reportICO[5] = 0;
            reportICO[6] = R.drawable.but_users;

            if (checkPartMain(reportGUID)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        linearLayout.addView(getPartMain(Global.getLang(R.string.accounts), reportGUID, reportName, reportICO));
                    }
                });
            }
        } catch (Exception e) {
            Global.addError("120", e);
        }
    }

    /**
     * EMR mode builds an appointments group and a cards group from permission checks. Neither
     * group goes through checkPartMain, so both are added even when every entry is hidden, and
     * neither passes icons.
     */
    private void startPartEMR() {
        try {
            final LinearLayout linearLayout;
            linearLayout = findViewById(R.id.layout_parts);
            runOnUiThread(new Runnable() {
                public void run() {
                    linearLayout.removeAllViews();
                }
            });

            if (User.isView("appointments"))
                appointmentsID = Global.newGuid();
            else
                appointmentsID = "";

            if (User.isView("reviews"))
                reviewsID = Global.newGuid();
            else
                reviewsID = "";

            if (User.isView("revisions_report"))
                reviewsReportID = Global.newGuid();
            else
                reviewsReportID = "";

            // The reviews report entry uses the "revisions_report" permission key.
            final String[] appointmentGUID = new String[]{appointmentsID, reviewsID, "-", reviewsReportID};
            final String[] appointmentName = new String[]{Global.getLang(R.string.appointments), Global.getLang(R.string.reviews), "-",
                    Global.getLang(R.string.reviews_report)};

            runOnUiThread(new Runnable() {
                public void run() {
                    linearLayout.addView(getPartMain(Global.getLang(R.string.appointments), appointmentGUID, appointmentName));
                }
            });


            if (User.isView("card_appointments"))
                cardAppointmentsID = Global.newGuid();
            else
                cardAppointmentsID = "";

            if (User.isView("card_patients"))
                cardPatientsID = Global.newGuid();
            else
                cardPatientsID = "";

            if (User.isView("card_type_appointments"))
                cardTypeAppointmentsID = Global.newGuid();
            else
                cardTypeAppointmentsID = "";

            if (User.isView("card_users"))
                cardUsersID = Global.newGuid();
            else
                cardUsersID = "";


            // Six card slots with separators at indexes 1 and 4; the names array follows the same
            // order.
            final String[] cardGUID = new String[]{cardAppointmentsID, "-", cardPatientsID, cardTypeAppointmentsID,
                    "-",
                    cardUsersID};
            final String[] cardName = new String[]{Global.getLang(R.string.card_appointments), "-",
                    Global.getLang(R.string.card_patients), Global.getLang(R.string.types_appointments),
                    "-",
                    Global.getLang(R.string.card_users)};

            runOnUiThread(new Runnable() {
                public void run() {
                    linearLayout.addView(getPartMain(Global.getLang(R.string.cards), cardGUID, cardName));
                }
            });
        } catch (Exception e) {
            Global.addError("120", e);
        }
    }

    /**
     * HR mode builds an appointments group, the HR group from reloadButtonHR2, and a cards group.
     * Employee permanence and appointments both use the "appointments" permission key. Only the HR
     * group is guarded by checkPartMain.
     */
    private void startPartHR() {
        try {
            final LinearLayout linearLayout;
            linearLayout = findViewById(R.id.layout_parts);
            runOnUiThread(new Runnable() {
                public void run() {
                    linearLayout.removeAllViews();
                }
            });

            if (User.isView("appointments"))
                employeePermanenceID = Global.newGuid();
            else
                employeePermanenceID = "";

            if (User.isView("appointments"))
                appointmentsID = Global.newGuid();
            else
                appointmentsID = "";

            final String[] appointmentGUID = new String[]{employeePermanenceID, "-", appointmentsID};
            final String[] appointmentName = new String[]{Global.getLang(R.string.employee_permanence), "-",
                    Global.getLang(R.string.appointments)};
            final int[] appointmentICO = new int[]{R.drawable.but_appointments, 0, R.drawable.but_types_appointments};

            runOnUiThread(new Runnable() {
                public void run() {
                    linearLayout.addView(getPartMain(Global.getLang(R.string.appointments), appointmentGUID, appointmentName,
                            appointmentICO));
                }
            });

            ButtonPart parts;
            // reloadButtonHR2 refreshes bondsHrPatternsID and the account, ledger, entry bond and
            // salary closing ids that clickPart uses.
            parts = reloadButtonHR2();
            if (parts != null && checkPartMain(parts.guid)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        linearLayout.addView(getPartMain(Global.getLang(R.string.human_resources), parts.guid, parts.name,
                                parts.icon));
                    }
                });
            }

            if (User.isView("card_employees"))
                cardEmployeesID = Global.newGuid();
            else
                cardEmployeesID = "";

            if (User.isView("card_salary_system"))
                cardSalarySystemID = Global.newGuid();
            else
                cardSalarySystemID = "";


            if (User.isView("card_permanences"))
                cardPermanencesID = Global.newGuid();
            else
                cardPermanencesID = "";

            if (User.isView("permanence_report"))
                permanenceReportID = Global.newGuid();
            else
                permanenceReportID = "";


            if (User.isView("card_appointments"))
                cardAppointmentsID = Global.newGuid();
            else
                cardAppointmentsID = "";


            if (User.isView("card_users"))
                cardUsersID = Global.newGuid();
            else
                cardUsersID = "";


            // Eight card slots with separators at indexes 4 and 6. The names and icons arrays must
            // stay in the same order.
            final String[] cardGUID = new String[]{cardEmployeesID, cardSalarySystemID, cardPermanencesID,
                    cardAppointmentsID,
                    "-",permanenceReportID,
                    "-",
                    cardUsersID};
            final String[] cardName = new String[]{Global.getLang(R.string.card_employees),
                    Global.getLang(R.string.calculating_salary_system), Global.getLang(R.string.card_permanences),
                    Global.getLang(R.string.card_appointments),
                    "-",Global.getLang(R.string.permanence_report),
                    "-",
                    Global.getLang(R.string.card_users)};
            final int[] cardICO = new int[]{R.drawable.but_employees, R.drawable.but_entry_bonds,
                    R.drawable.but_appointments,
                    R.drawable.but_types_appointments, 0, R.drawable.but_report_01, 0,
                    R.drawable.but_users};

            runOnUiThread(new Runnable() {
                public void run() {
                    linearLayout.addView(getPartMain(Global.getLang(R.string.cards), cardGUID, cardName, cardICO));
                }
            });
        } catch (Exception e) {
            Global.addError("120", e);
        }
    }

    //-----click
    @Override
    public void clickPart(ArbDbPartActivity.TButton but, int id) {
        // Routes a clicked menu button by its guid. POS patterns are checked first and need both
        // guid and caption to match; a match opens the screen for its Type and returns at once.
        // All later tests are separate ifs, not an else chain, so every field or pattern equal to
        // the guid is acted on. Pattern screens receive the pattern GUID as PatternsGUID, and
        // fixed entries open their screen directly.
        try {
            if (posPatternsID != null)
                for (int i = 0; i < posPatternsID.length; ++i)
                    if (but.guid.equals(posPatternsID[i].GUID) && but.name.equals(posPatternsID[i].Name)) {
                        if (posPatternsID[i].Type == Const.typePosQuick)
                            showActivityReconnect(PosTouchBase.class, getParameterGUID("PatternsGUID", posPatternsID[i].GUID));
                        else if (posPatternsID[i].Type == Const.typePosSales)
                            showActivityReconnect(PosSales.class, getParameterGUID("PatternsGUID", posPatternsID[i].GUID));
                        else if (posPatternsID[i].Type == Const.typePosTouch2)
                            showActivityReconnect(PosTouchBase.class, getParameterGUID("PatternsGUID", posPatternsID[i].GUID));
                        return;
                    }

            // Waiter and catalogue screens receive Global.posPatternsGUID, not a pattern from this
            // menu.
            if (but.guid.equals(waiterPosID))
                showActivityReconnect(PosWaiter.class, getParameterGUID("PatternsGUID", Global.posPatternsGUID));
            if (but.guid.equals(testID))
                showActivityReconnect(TestActivity.class);
            if (but.guid.equals(catalogueID))
                showActivityReconnect(PosMenu.class, getParameterGUID("PatternsGUID", Global.posPatternsGUID));
            if (but.guid.equals(displayScreenID))
                showActivityReconnect(PosDisplay.class);
            if (but.guid.equals(customerScreenID))
                showActivityReconnect(PosCustomer.class);
            if (but.guid.equals(adminAppID))
                showActivityReconnect(PosAdmin.class);
            if (but.guid.equals(ordersPOSID))
                showActivityReconnect(PosOrder.class);
            // The ids compared here come from the last build, because each builder replaces them
            // with new GUIDs or "".
            if (but.guid.equals(cardCustomersID))
                showActivityReconnect(CardCustomers.class);
            if (but.guid.equals(cardWaitersID))
                showActivityReconnect(CardWaiters.class);
            if (but.guid.equals(cardTablesID))
                showActivityReconnect(CardTables.class);
            if (but.guid.equals(cardPartsID))
                showActivityReconnect(CardParts.class);
            if (but.guid.equals(cardGroupsID))
                showActivityReconnect(CardGroups.class);
            if (but.guid.equals(cardMaterialsID))
                showActivityReconnect(CardMaterials.class);
            if (but.guid.equals(cardStoresID))
                showActivityReconnect(CardStores.class);
            if (but.guid.equals(cardTaxesID))
                showActivityReconnect(CardTaxes.class);
            if (but.guid.equals(cardPricesID))
                showActivityReconnect(CardPrices.class);
            if (but.guid.equals(cardNotesID))
                showActivityReconnect(CardNotes.class);
            if (but.guid.equals(cardGalleryID))
                showActivityReconnect(CardGallery.class);
            if (but.guid.equals(cardPrintersID))
                showActivityReconnect(CardPrinters.class);
            if (but.guid.equals(barcodePrinterID))
                showActivityReconnect(BarcodePrinter.class);
            if (but.guid.equals(smartMaterialsID))
                showActivityReconnect(SmartMaterials.class);
            if (but.guid.equals(cardUsersID))
                showActivityReconnect(CardUsers.class);


            if (but.guid.equals(cardPatientsID))
                showActivityReconnect(CardPatients.class);
            if (but.guid.equals(cardTypeAppointmentsID))
                showActivityReconnect(CardTypeAppointments.class);
            if (but.guid.equals(cardAppointmentsID))
                showActivityReconnect(CardAppointments.class);
            if (but.guid.equals(cardEmployeesID))
                showActivityReconnect(CardEmployees.class);
            if (but.guid.equals(appointmentsID))
                showActivityReconnect(Appointments.class);
            if (but.guid.equals(reviewsID))
                showActivityReconnect(CardReviews.class);
            if (but.guid.equals(reviewsReportID))
                showActivityReconnect(ReviewsReport.class);

            if (but.guid.equals(cardSalarySystemID))
                showActivityReconnect(CardSalarySystem.class);
            if (but.guid.equals(cardPermanencesID))
                showActivityReconnect(CardPermanences.class);



            if (but.guid.equals(manufactureFormID))
                showActivityReconnect(ManufactureForm.class);
            if (but.guid.equals(manufactureOperationID))
                showActivityReconnect(ManufactureOperation.class);

            if (but.guid.equals(employeePermanenceID))
                showActivityReconnect(EmployeePermanence.class);
            if (but.guid.equals(permanenceReportID))
                showActivityReconnect(PermanenceReport.class);

            // Salary closing starts by constructing ClosingAccountSalaries with this activity, not
            // through showActivityReconnect.
            if (but.guid.equals(closingAccountSalariesID))
                new ClosingAccountSalaries(this);




            if (but.guid.equals(stateTableID))
                showActivityReconnect(StateTable.class);

            if (but.guid.equals(salesPosReportID))
                showActivityReconnect(SalesPosReport.class);
            if (but.guid.equals(billsReportID))
                showActivityReconnect(BillsReport.class);
            if (but.guid.equals(materialsReportID))
                showActivityReconnect(MaterialsReport.class);


            if (but.guid.equals(mergerBillingID))
                showActivityReconnect(MigrateBilling.class);

            if (but.guid.equals(registerPaymentID))
                showActivityReconnect(ImportPaymentWeb.class);

            if (but.guid.equals(registerCustomersID))
                showActivityReconnect(ImportCustomersWeb.class);

            // Web orders are handled by an ImportOrderWeb task that is executed here, not opened
            // as a screen.
            if (but.guid.equals(registerOrderID)) {
                ImportOrderWeb importOrder = new ImportOrderWeb(this);
                importOrder.execute();
            }
            // The demo-delete button starts by constructing ArbDbDeleteDemoDB with this activity.
            if (but.guid.equals(deleteDemoDbID))
                new ArbDbDeleteDemoDB(this);


            // The four Pocket smart ids are fixed GUIDs and are passed on as the PatternsGUID of
            // the screen they open.
            if (but.guid.equals(revenueID))
                showActivityReconnect(BondsSmart.class, getParameterGUID("PatternsGUID", revenueID));
            if (but.guid.equals(expensesID))
                showActivityReconnect(BondsSmart.class, getParameterGUID("PatternsGUID", expensesID));
            if (but.guid.equals(journalVoucherID))
                showActivityReconnect(Bonds.class, getParameterGUID("PatternsGUID", journalVoucherID));
            if (but.guid.equals(movementFundID))
                showActivityReconnect(MovementFund.class, getParameterGUID("PatternsGUID", movementFundID));

            if (but.guid.equals(chartAccountsID))
                showActivityReconnect(ChartAccounts.class);
            if (but.guid.equals(chartMaterialsID))
                showActivityReconnect(ChartMaterials.class);
            if (but.guid.equals(listMaterialsID))
                showActivityReconnect(ListMaterials.class);

            if (but.guid.equals(cardAccountsID))
                showActivityReconnect(CardAccounts.class);

            // Both entry bond buttons open EntryBonds, and the type parameter (general or start
            // constant) tells them apart.
            if (but.guid.equals(entryBondsID))
                showActivityReconnect(EntryBonds.class, getParameterInt("type", Const.typeEntryGeneral));
            if (but.guid.equals(entryOpenBondID))
                showActivityReconnect(EntryBonds.class, getParameterInt("type", Const.typeEntryStart));

            if (but.guid.equals(moveStoreID))
                showActivityReconnect(MoveStores.class);
            // Ledger and balance both open LedgerReport: balance passes type 1 and the ledger
            // entry passes type 0.
            if (but.guid.equals(reportLedgerID) || but.guid.equals(balanceID)) {
                if (but.guid.equals(balanceID))
                    showActivityReconnect(LedgerReport.class, getParameterInt("type", 1));
                else
                    showActivityReconnect(LedgerReport.class, getParameterInt("type", 0));
            }




            // Every matching bill pattern opens Bills with its own GUID. There is no return, so
            // the later checks still run.
            if (billsPatternsID != null)
                for (int i = 0; i < billsPatternsID.length; ++i)
                    if (but.guid.equals(billsPatternsID[i].GUID)) {
                        showActivityReconnect(Bills.class, getParameterGUID("PatternsGUID", billsPatternsID[i].GUID));
                    }


            if (but.guid.equals(billMarginsID))
                showActivityReconnect(Bills.class, getParameterGUID("PatternsGUID", billMarginsID));

            // Bond patterns open by Type: smart and employee go to BondsSmart, general to Bonds,
            // and movement and employee movement to MovementFund. Other types open nothing.
            if (bondsPatternsID != null)
                for (int i = 0; i < bondsPatternsID.length; ++i)
                    if (but.guid.equals(bondsPatternsID[i].GUID)) {
                        if (bondsPatternsID[i].Type == Const.typeBondSmart)
                            showActivityReconnect(BondsSmart.class, getParameterGUID("PatternsGUID", bondsPatternsID[i].GUID));
                        else if (bondsPatternsID[i].Type == Const.typeBondGeneral)
                            showActivityReconnect(Bonds.class, getParameterGUID("PatternsGUID", bondsPatternsID[i].GUID));
                        else if (bondsPatternsID[i].Type == Const.typeBondMovement)
                            showActivityReconnect(MovementFund.class, getParameterGUID("PatternsGUID", bondsPatternsID[i].GUID));
                        else if (bondsPatternsID[i].Type == Const.typeBondEmployee)
                            showActivityReconnect(BondsSmart.class, getParameterGUID("PatternsGUID", bondsPatternsID[i].GUID));
                        else if (bondsPatternsID[i].Type == Const.typeMovementEmployee)
                            showActivityReconnect(MovementFund.class, getParameterGUID("PatternsGUID", bondsPatternsID[i].GUID));

                    }

            // HR pattern rows follow the same mapping, limited to the two employee types.
            if (bondsHrPatternsID != null)
                for (int i = 0; i < bondsHrPatternsID.length; ++i)
                    if (but.guid.equals(bondsHrPatternsID[i].GUID)) {
                        if (bondsHrPatternsID[i].Type == Const.typeBondEmployee)
                            showActivityReconnect(BondsSmart.class, getParameterGUID("PatternsGUID", bondsHrPatternsID[i].GUID));
                        else if (bondsHrPatternsID[i].Type == Const.typeMovementEmployee)
                            showActivityReconnect(MovementFund.class, getParameterGUID("PatternsGUID", bondsHrPatternsID[i].GUID));
                    }

            // Every POS bond pattern opens BondsPos with its GUID, whatever its Type.
            if (posBondsPatternsID != null)
                for (int i = 0; i < posBondsPatternsID.length; ++i)
                    if (but.guid.equals(posBondsPatternsID[i].GUID)) {
                        showActivityReconnect(BondsPos.class, getParameterGUID("PatternsGUID", posBondsPatternsID[i].GUID));

                    }

            if (but.guid.equals(accountStatementID))
                showActivityReconnect(CustomerAccountStatementReport.class);
            if (but.guid.equals(dailyMovementReportID))
                showActivityReconnect(DailyMovementReport.class);
            if (but.guid.equals(articleMovementReportID))
                showActivityReconnect(ArticleMovementReport.class);
            if (but.guid.equals(materialsInventoryReportID))
                showActivityReconnect(MaterialsInventoryReport.class);
            if (but.guid.equals(materialsProfitsReportID))
                showActivityReconnect(MaterialsProfitsReport.class);
            if (but.guid.equals(salesBillReportID))
                showActivityReconnect(SalesBillReport.class);

            if (but.guid.equals(trialBalanceID))
                showActivityReconnect(TrialBalanceReport.class);
            if (but.guid.equals(finalAccountsID))
                showActivityReconnect(FinalAccountsReport.class);
        } catch (Exception e) {
            Global.addError("245", e);
        }
    }

    @Override
    public void setStyle(int id) {
        try {
            Setting.setStyle(id);
            reloadStyle();
        } catch (Exception e) {
            Global.addError("246", e);
        }
    }

    @Override
    public void showMenu() {
        if (AppMenu.isClose)
            new AppMenu(this);
    }

    @Override
    public void showSetting() {
        super.showSetting();
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter) {
            boolean isShowSetting = Global.conSync().getValueBool("Hosts",
                    "IsSetting", "GUID = '" + Global.userGUID + "'", true);
            if (!isShowSetting) {
                Global.showMes(R.string.mes_you_permission_access);
                return;
            }
        }
        showActivityReconnect(Setting.class);
    }

    public void showRotateYear() {
       showActivityReconnect(RecyclingDatabase.class);
    }

    public void showBackup() {
        // Sync opens only when Global.isApplication1() is true; otherwise nothing happens.
        try {
            if (Global.isApplication1()) {
                showActivityReconnect(Sync.class);
            }
        } catch (Exception e) {
            Global.addError("247", e);
        }
    }

    public void showSync(boolean isStartApp) {
        // Manual entry point for showSyncOffline. Its result is discarded and errors are logged
        // under 247.
        try {
            showSyncOffline(isStartApp);
        } catch (Exception e) {
            Global.addError("247", e);
        }
    }

    public boolean showSyncOffline(boolean isStartApp) {
        // Starts a sync and returns true when one was launched. At startup with isSyncStartup off,
        // only openConSync runs, and only if Global.isAppSync(). When called manually, or at
        // startup with isSyncStartup on, execute1 is posted to the UI thread. For example, startup
        // on a MySQL connection with isSyncStartup off and isAppSync true gives openConSync and
        // true; a local SQLite2 connection always gives false.
        boolean result = false;
        try {
            // A manual call clears the offline flag first, so it always tries again. At startup an
            // offline flag makes the method return false without syncing.
            if (Global.isConOffline && !isStartApp)
                Global.isConOffline = false;

            if (!Global.isConOffline) {
                // Both branches require a connection type other than SQLite2, so local SQLite
                // databases never sync here.
                if (isStartApp && !Setting.isSyncStartup && Global.con().connection.type != ArbSQLClass.TypeSQL.SQLite2) {
                    if (Global.isAppSync()) {
                        new ArbDbSyncOffline().openConSync(this);
                         result = true;
                    }
                } else if ((!isStartApp || Setting.isSyncStartup) && Global.con().connection.type != ArbSQLClass.TypeSQL.SQLite2) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // isStartApp is captured by the Runnable, which is allowed because
                                // the parameter is never reassigned.
                                new ArbDbSyncOffline().execute1(MainApp.this, isStartApp);

                            } catch (Exception e) {
                                Global.addError("247", e);
                            }
                        }
                    });
                    // result is true once execute1 is posted, before it has actually run or
                    // succeeded.
                    result = true;
                }
            }
        } catch (Exception e) {
            Global.addError("247", e);
        }
        return result;
    }

    /**
     * Two-argument form that passes "" as the second table name.
     */
    public void showSyncOffline2(String tableName1, String HistoryGUID) {
        showSyncOffline2(tableName1, "", HistoryGUID);
    }

    public void showSyncOffline2(String tableName1, String tableName2, String HistoryGUID) {
        // Syncs the given tables after a change, but only for application1, only when
        // ArbDbGlobal.isSyncStartup is set, and never on a SQLite2 connection.
        try {
            if (Global.isApplication1()) {
                if (!ArbDbGlobal.isSyncStartup)
                    return;
                if (Global.con().typeSQL != ArbSQLClass.TypeSQL.SQLite2) {
                    new ArbDbSyncOffline().execute(MainApp.this, tableName1, tableName2,HistoryGUID);
                }
            }
        } catch (Exception e) {
            Global.addError("247", e);
        }
    }

    public void showSyncWeb() {
        // Web sync is offered only in Account and Business1 modes; other modes ignore the call.
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
            showActivityReconnect(SyncWeb.class);
        }
    }

    @Override
    public void setDemo() {
        super.setDemo();
        try {
            ImageView imageRegisterNow = findViewById(R.id.imageRegisterNow);
            imageRegisterNow.setTag(5);
            imageRegisterNow.setVisibility(View.VISIBLE);

            imageRegisterNow.setOnClickListener(new active_click());

            findViewById(R.id.imageSetting).setVisibility(View.GONE);
        } catch (Exception e) {
            Global.addError("248", e);
        }
    }

    /**
     * Click listener that constructs ArbDbActive with the enclosing activity, whichever view was
     * tapped.
     */
    public class active_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new ArbDbActive(MainApp.this);
        }
    }

    @Override
    public void startDemoDB() {//----ایجاد نمایشی

        // The indeterminate progress dialog is shown on the calling thread, then startDemoDB2 runs
        // on a new thread so the import does not block the UI. cancel is called from that thread
        // after the import returns. startDemoDB2 catches its own errors, so cancel is reached
        // either way.
        final ProgressDialog dialog = ProgressDialog.show(this, "", Global.getLang(R.string.meg_create_please_wait), true);
        Thread timer = new Thread() {
            public void run() {
                try {
                    startDemoDB2();

                    dialog.cancel();
                } catch (Exception e) {
                    Global.addError("528", e);
                }
            }
        };
        timer.start();
    }

    /**
     * Imports demo data one table at a time through Excel with clearing enabled. Master tables
     * come first, and each document header comes before its item table. Captions are then
     * localized by indexLangDB and the database is marked as demo. Any exception stops the
     * remaining imports and leaves the demo flag unset.
     */
    public void startDemoDB2() {
        try {
            Excel excel = new Excel(Global.con(), Const.defPath, true);
            // Set before any import, so every table below is imported with clearing turned on.
            excel.isClearSatabaseBeforeSyncing = true;
            excel.importTable(true, "Accounts");
            excel.importTable(true, "Customers");
            excel.importTable(true, "Hosts");
            excel.importTable(true, "Tables");
            excel.importTable(true, "Printers");
            excel.importTable(true, "Parts");
            excel.importTable(true, "Groups");
            excel.importTable(true, "Taxes");
            excel.importTable(true, "Materials");
            excel.importTable(true, "Stores");
            excel.importTable(true, "Notes");
            excel.importTable(true, "Gallery");
            excel.importTable(true, "EntryBonds");
            excel.importTable(true, "EntryBondsItems");

            excel.importTable(true, "Bills");
            excel.importTable(true, "BillItems");
            excel.importTable(true, "Pos");
            excel.importTable(true, "PosItems");


            // Language 1 re-localizes eleven imported tables. Language 3 re-localizes only
            // Accounts and applies the accounts_tr resource over it.
            if (Setting.indexLangDB == 1) {
                changeLanguageTable("Accounts");
                changeLanguageTable("Customers");
                changeLanguageTable("Hosts");
                changeLanguageTable("Tables");
                changeLanguageTable("Parts");
                changeLanguageTable("Groups");
                changeLanguageTable("Materials");
                changeLanguageTable("Stores");
                changeLanguageTable("Notes");
                changeLanguageTable("Printers");
                changeLanguageTable("Taxes");
            } else if (Setting.indexLangDB == 3) {
                changeLanguageTable("Accounts");
                changeLanguageTable("Accounts", R.raw.accounts_tr);
            }
            // The demo flag is recorded only after every import call has returned without an
            // exception. reloadButtonPos shows the delete-demo entry based on Setting.isDemoDB().
            Setting.setDemoDB(true);
        } catch (Exception e) {
            Global.addError("077", e);
        }
    }

    @Override
    public void startAccountDef() {
        super.startAccountDef();
        if (Setting.indexLangDB == 1) {
            changeLanguageTable("Accounts");
            changeLanguageTable("Customers");
            changeLanguageTable("Stores");
        } else if (Setting.indexLangDB == 3) {
            changeLanguageTable("Accounts");
            changeLanguageTable("Accounts", R.raw.accounts_tr);
        }
    }

    /**
     * Applies a raw translation resource to one table through a new Excel helper on the current
     * connection and defPath. Errors are logged under 645 and not rethrown, so callers carry on
     * with the next table.
     */
    public void changeLanguageTable(String table, int fileID) {
        try {
            Excel excel = new Excel(Global.con(), Const.defPath, true);
            excel.changeLanguageTable(table, fileID);
        } catch (Exception e) {
            Global.addError("645", e);
        }
    }

    /**
     * Returns debit minus credit summed over the entry items whose account is among the ids
     * Global.getParentAcccount returns for the box account. For example, items 500/0 and 0/120
     * give 380. It returns 0 when the setting equals the all-zero GUID string, when no row comes
     * back, or on error, which is logged under 677.
     */
    public double getBalanceBox() {
        double total = 0;
        if (!Setting.accountBox.equals("00000000-0000-0000-0000-000000000000")) {
            try {
                String sql = " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds ";
                sql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
                // The account list is inserted directly into the IN clause, so it must already be
                // a valid SQL list.
                sql += " where EntryBondsItems.AccountGUID in (" + Global.getParentAcccount(Setting.accountBox) + ") ";
                ArbDbCursor c = null;
                try {
                    c = Global.con().rawQuery(sql);
                    c.moveToFirst();
                    if (!c.isAfterLast())
                        total = c.getDouble("Total");
                } finally {
                    if (c != null)
                        c.close();
                }
            } catch (Exception e) {
                Global.addError("677", e);
            }
        }
        return total;
    }

    /**
     * Same calculation as getBalanceBox, for the bank account setting. Errors are logged under
     * 676.
     */
    public double getBalanceBank() {
        double total = 0;
        if (!Setting.accountBank.equals("00000000-0000-0000-0000-000000000000")) {
            try {
                String sql = " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds ";
                sql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
                sql += " where EntryBondsItems.AccountGUID in (" + Global.getParentAcccount(Setting.accountBank) + ") ";
                ArbDbCursor c = null;
                try {
                    c = Global.con().rawQuery(sql);
                    c.moveToFirst();
                    if (!c.isAfterLast())
                        total = c.getDouble("Total");
                } finally {
                    if (c != null)
                        c.close();
                }
            } catch (Exception e) {
                Global.addError("676", e);
            }
        }
        return total;
    }

    /**
     * Same calculation as getBalanceBox, for the expenses account setting. Errors are logged under
     * 668.
     */
    public double getBalanceExpenses() {
        double total = 0;
        if (!Setting.accountExpenses.equals("00000000-0000-0000-0000-000000000000")) {
            try {

                String sql = " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds ";
                sql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
                sql += " where EntryBondsItems.AccountGUID in (" + Global.getParentAcccount(Setting.accountExpenses) + ") ";

                ArbDbCursor c = null;
                try {
                    c = Global.con().rawQuery(sql);
                    c.moveToFirst();
                    if (!c.isAfterLast())
                        total = c.getDouble("Total");
                } finally {
                    if (c != null)
                        c.close();
                }
            } catch (Exception e) {
                Global.addError("668", e);
            }
        }
        return total;
    }

    /**
     * Sums TotalNet of the current user's POS bills with StateBill 2 and IsExport 0. Returns 0
     * when no row comes back or on error.
     */
    private double getBalancePOS() {
        try {

            String sql = " select sum(TotalNet) as Total from Pos ";
            sql += " where (StateBill = " + Integer.toString(2) + ") and (IsExport = 0) and (UserGUID = '" + Global.userGUID + "') ";

            ArbDbCursor c = null;
            try {
                c = Global.con().rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast())
                    return c.getDouble("Total");
            } finally {
                if (c != null)
                    c.close();
            }
        } catch (Exception e) {
            Global.addError("665", e);
        }
        return 0;
    }

    /**
     * Sums Debit - Credit of the current user's PosBonds rows that have IsExport 0. For example,
     * rows 200/0 and 0/50 give 150. Returns 0 when no row comes back or on error.
     */
    public double getBalanceBondsPOS() {
        try {
            String sql = " select sum(Debit-Credit) as Total from PosBonds ";
            sql += " where (IsExport = 0) and (UserGUID = '" + Global.userGUID + "') ";

            ArbDbCursor c = null;
            try {
                c = Global.con().rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast())
                    return c.getDouble("Total");
            } finally {
                if (c != null)
                    c.close();
            }
        } catch (Exception e) {
            Global.addError("654", e);
        }
        return 0;
    }

    @Override
    public void setUser(String guid, String name, boolean isAdmin) {
        try {
            // Captured before reloadSettingUser can change Setting.styleIndex, so
            // reloadStyleInforce receives the previous value.
            int styleIndexHold = Setting.styleIndex;

            User.reload(isAdmin, guid);
            super.setUser(guid, name, isAdmin);

            Setting.reloadSettingUser();

            reloadLang();

            setStatusMain(name);

            // startPart rebuilds every menu, giving each visible button a new id for the user who
            // just logged in.
            startPart();

            // The forced restyle is posted to the UI thread after startPart has queued its own
            // view changes.
            runOnUiThread(new Runnable() {
                public void run() {
                    reloadStyleInforce(styleIndexHold);
                }
            });

            permissionREAD_PHONE_STATE();

            permissionBLUETOOTH();

            permissionFullWifi();

            // showProgramAfterLogin runs last. It hides the splash and may start a startup sync or
            // reload balances.
            showProgramAfterLogin();
        } catch (Exception e) {
            Global.addError("250", e);
        }
    }

    /**
     * Repaints twice. The first pass uses styleIndex 0 with styleIndexOld set to the previous
     * style. The second restores the current style with styleIndexOld 0. For example, old 3 and
     * current 5 give a pass with 0 and old 3, then a pass with 5 and old 0.
     */
    private void reloadStyleInforce(int styleIndexHold) {
        try {
            int hold = Setting.styleIndex;
            Setting.styleIndexOld = styleIndexHold;
            Setting.styleIndex = 0;
            reloadStyle();
            Setting.styleIndexOld = 0;
            Setting.styleIndex = hold;
            reloadStyle();
        } catch (Exception e) {
            Global.addError("250", e);
        }
    }

    @Override
    public void reloadBalance() {
        super.reloadBalance();
        try {
            if (!Setting.isShowBalancesQuick) {
                findViewById(R.id.textBalanceAcc).setVisibility(View.GONE);
                findViewById(R.id.textBalanceBank).setVisibility(View.GONE);
                findViewById(R.id.textBalanceExpenses).setVisibility(View.GONE);
                findViewById(R.id.textBalancePOS).setVisibility(View.GONE);
                findViewById(R.id.textBalanceBonds).setVisibility(View.GONE);
            } else {
                new Thread() {
                    public void run() {
                        try {
                            sleep(1);

                            // Box balance shows in Account, Business1, Simplified, Distribution
                            // and Pocket. Bank and expenses use the same modes except Pocket, and
                            // the two POS labels show in Account, Distribution and POS.
                            if ((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
                                    || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified
                                    || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution
                                    || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket)) {
                                final double balance = getBalanceBox();

                                // The caption comes from the configured account's Accounts row
                                // through the sync connection, "" when that row is missing. It is
                                // read on this thread before the post.
                                final String name = Global.conSync().getValueStr("Accounts", Global.getFieldName(),
                                        "GUID = '" + Setting.accountBox + "'", "");

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        final TextView textBalanceAcc = (TextView) findViewById(R.id.textBalanceAcc);
                                        textBalanceAcc.setText(name + ": " + ArbDbFormat.price(balance));
                                        // A label whose balance is exactly 0 is hidden and any
                                        // other value shows it, so a negative balance is still
                                        // displayed.
                                        if (balance == 0)
                                            textBalanceAcc.setVisibility(View.GONE);
                                        else
                                            textBalanceAcc.setVisibility(View.VISIBLE);
                                    }
                                });

                            }
                            if ((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
                                    || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified
                                    || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)) {
                                final double balance = getBalanceBank();
                                final String name = Global.conSync().getValueStr("Accounts", Global.getFieldName(),
                                        "GUID = '" + Setting.accountBank + "'", "");
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        final TextView textBalanceBank = (TextView) findViewById(R.id.textBalanceBank);
                                        textBalanceBank.setText(name + ": " + ArbDbFormat.price(balance));

                                        if (balance == 0)
                                            textBalanceBank.setVisibility(View.GONE);
                                        else
                                            textBalanceBank.setVisibility(View.VISIBLE);
                                    }
                                });
                            }

                            if ((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
                                    || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified
                                    || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)) {
                                final double balance = getBalanceExpenses();
                                final String name = Global.conSync().getValueStr("Accounts", Global.getFieldName(),
                                        "GUID = '" + Setting.accountExpenses + "'", "");
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        final TextView textBalanceExpenses = (TextView) findViewById(R.id.textBalanceExpenses);
                                        textBalanceExpenses.setText(name + ": " + ArbDbFormat.price(balance));

                                        if (balance == 0)
                                            textBalanceExpenses.setVisibility(View.GONE);
                                        else
                                            textBalanceExpenses.setVisibility(View.VISIBLE);
                                    }
                                });
                            }

                            if ((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS)) {
                                // The two POS labels are filled by separate posts, so the sales
                                // label can update before the bonds total has been computed.
                                final double balance = getBalancePOS();
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        final TextView textBalancePOS = (TextView) findViewById(R.id.textBalancePOS);
                                        textBalancePOS.setText(Global.getLang(R.string.sales) + ": " + ArbDbFormat.price(balance));
                                        if (balance == 0)
                                            textBalancePOS.setVisibility(View.GONE);
                                        else
                                            textBalancePOS.setVisibility(View.VISIBLE);
                                    }
                                });

                                final double balance2 = getBalanceBondsPOS();
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        final TextView textBalanceBonds = (TextView) findViewById(R.id.textBalanceBonds);
                                        textBalanceBonds.setText(Global.getLang(R.string.bonds) + ": " + ArbDbFormat.price(balance2));
                                        if (balance2 == 0)
                                            textBalanceBonds.setVisibility(View.GONE);
                                        else
                                            textBalanceBonds.setVisibility(View.VISIBLE);
                                    }
                                });
                            }


                        } catch (Exception e) {
                            // An error in any query stops the remaining labels for this run and is
                            // logged under 522.
                            Global.addError("522", e);
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            Global.addError("251", e);
        }
    }

    @Override
    public void setStartLang() {
        try {
            if (Setting.indexLangDB == 1) {//  arabic
                Global.addMes("setStartLang: Arabic");
                Setting.isUseRightLang = true;
                Setting.setBool("isUseRightLang", Setting.isUseRightLang);

                changeLanguageTable("Printers");
                changeLanguageTable("BillsPatterns");
                changeLanguageTable("BondsPatterns");
                changeLanguageTable("PosPatterns");
                changeLanguageTable("PosBondsPatterns");


                changeLanguageTable("Users");
            } else if (Setting.indexLangDB == 3) {//turk
                Global.addMes("setStartLang: Turkish");
                changeLanguageTable("BillsPatterns");
                changeLanguageTable("BondsPatterns");

                // Applied after the generic change above, so the resource files decide the final
                // bill and bond pattern captions.
                changeLanguageTable("BillsPatterns", R.raw.bills_patterns_tr);
                changeLanguageTable("BondsPatterns", R.raw.bonds_patterns_tr);

                showMesDialog(R.string.thank_translation_tr);
            } else {
                Global.addMes("setStartLang: English");
            }
        } catch (Exception e) {
            Global.addError("252", e);
        }
    }

    /**
     * Reapplies the layout language and style after settings change. Errors are logged under 253.
     */
    public void changeSetting() {
        try {
            reloadLanguageLayout();
            reloadStyle();
        } catch (Exception e) {
            Global.addError("253", e);
        }
    }

    @Override
    public void showStartHelp() {
        try {
            if (Setting.isStartHelp && TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) {
                Setting.setStartHelp();
                startActivity(new Intent(this, HelpActivity.class));
            }
        } catch (Exception e) {
            Global.addError("515", e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (Global.printerGlobal != null)
                Global.printerGlobal.close();
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account && Global.conApp.typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                if (serverSQL != null)
                    serverSQL.close();
                if (hostsSQL != null)
                    hostsSQL.close();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    // test printers ---
    @Override
    public void clickPrinter() {
        // Shows a dialog listing ArbPrinterBase.printerBase through PrinterAdapter. OK dismisses
        // it, Test runs TestPrintersStartup and then dismisses, and a touch outside closes it.
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.printer_info);

            // Language direction and colors are applied to the dialog's main layout before the
            // title and list are filled.
            Global.setLayoutLang(dialog, R.id.layout_main);

            Global.setColorLayout(null, dialog, R.id.layout_main, true);

            TextView textTitle = (TextView) dialog.findViewById(R.id.textTitle);
            textTitle.setText(Global.getLang(R.string.information));

            ListView listPrinter = (ListView) dialog.findViewById(R.id.listPrinter);
            PrinterAdapter adapter = new PrinterAdapter(this, listPrinter, ArbPrinterBase.printerBase);
            listPrinter.setAdapter(adapter);

            Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
            buttonOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button buttonTest = (Button) dialog.findViewById(R.id.buttonTest);
            buttonTest.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new TestPrintersStartup();
                    dialog.dismiss();
                }
            });


            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception e) {
            Global.addError("213", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            hideKeyboard();
        } catch (Exception e) {
        }
    }

    /**
     * One pattern row as read by the reload builders. GUID and Name are "" when the user may not
     * view the row; Type is read from the row and defaults to -1.
     */
    public class BillsPatterns {
        String GUID = "", Name = "";
        int Type = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 15) {
            try {
                Global.addMes("AppGoogleDrive:Result");
                if (resultCode == RESULT_OK) {
                    Global.addMes("AppGoogleDrive:OK");
                }
            } catch (Exception e) {
                Global.addError("213", e);
            }
        }
    }
}
