package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConst;
import com.dalvevex.arbstandard.ArbInternet;

import java.util.ArrayList;

/**
 * Base of the main screen (MainServer, MainApp). startTimer runs the start on a worker thread:
 * openConnection2 opens the database; then reloadLanguageDB loads its settings and language, the
 * first start of a database sets its language and first data (setStartLang, startDB), showProgram
 * runs and the login (ArbDbLogin) is shown. A login goes through setUserSql to setUser, which the
 * app overrides to build the menus and end in showProgramAfterLogin. When no database is opened,
 * the databases dialog is shown.
 */
public class ArbDbMainActivity extends ArbDbPartActivity {
    // Set by the first back press; the second one closes the app.
    public boolean isDoubleClose = false;
    public ArbDbDatabaseManagement databaseManagement = null;
    // Result of the last openConnection; the databases dialog stays open while it is false.
    boolean isOpenConnection = false;

    private final int menuID = 0;
    private final int settingID = 1;
    private final int printerID = 2;
    private final int socketID = 3;
    private final int styleID = 4;
    private final int calcID = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ArbDbGlobal.activity = this;
        super.onCreate(savedInstanceState);
    }

    /**
     * Called by the app once its layout is set: wires the main screen and starts the program.
     */
    public void startTimer() {
        setMainClick(R.id.imageMenu, menuID);
        setMainClick(R.id.imageSetting, settingID);
        setMainClick(R.id.imagePrinter, printerID);
        setMainClick(R.id.imageServer, socketID);
        setMainClick(R.id.imageStyle, styleID);
        setMainClick(R.id.linearCalc, calcID);
        new Thread() {
            public void run() {
                try {
                    if (!openConnection2()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showDatabaseManagement();
                            }
                        });
                    }
                } catch (Exception e) {
                    ArbDbGlobal.addError("0310", e);
                }
            }
        }.start();
    }

    private void setMainClick(int viewID, int tag) {
        View view = findViewById(viewID);
        if (view != null) {
            view.setTag(tag);
            view.setOnClickListener(new main_click());
        }
    }

    private class main_click implements View.OnClickListener {
        public void onClick(View v) {
            try {
                int id = (Integer) v.getTag();
                if (id == menuID)
                    showMenu();
                else if (id == settingID)
                    showSetting();
                else if (id == printerID)
                    clickPrinter();
                else if (id == socketID)
                    clickSocket();
                else if (id == styleID)
                    setStyle((ArbDbSetting.styleIndex + 1) % 3);
                else if (id == calcID)
                    showCalculator();
            } catch (Exception e) {
                ArbDbGlobal.addError("0311", e);
            }
        }
    }

    // The calculator is the separate scientific app; when it is missing the store is offered.
    private void showCalculator() {
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.taldavik.scientific");
        if (intent != null)
            startActivity(intent);
        else
            ArbInternet.openAppDialog(this, ArbDbGlobal.getLang(R.string.calculator), "com.taldavik.scientific");
    }

    @Override
    public void onBackPressed() {
        if (isDoubleClose) {
            quit();
            return;
        }
        isDoubleClose = true;
        ArbDbGlobal.showMes(R.string.arb_db_press_back_exit);
    }

    //--------------------------------- database
    public boolean openConnection2() {
        if (ArbDbGlobal.isAppSync())
            openClientDatebase();
        return openConnection();
    }

    public boolean openClientDatebase() {
        return false;
    }

    public boolean openDB(ArbSQLClass.TConnection connection) {
        ArbDbGlobal.conHold = connection;
        return openConnection();
    }

    /**
     * Opens ArbDbGlobal.conHold and, when it opens, runs the program up to the login.
     */
    public boolean openConnection() {
        isOpenConnection = ArbDbGlobal.openConnection(this);
        if (isOpenConnection)
            startProgram();
        return isOpenConnection;
    }

    private void startProgram() {
        try {
            // A newly opened database has no user until its login.
            ArbDbGlobal.userGUID = "00000000-0000-0000-0000-000000000000";
            reloadLanguageDB();
            // First start of this database: its language follows the device, then its first data.
            if (ArbDbSetting.startLangDB) {
                ArbDbSetting.indexLangDB = ArbConst.getIndexLang(this);
                ArbDbSetting.saveLanguage();
                reloadLanguageDB();
                setStartLang();
                startDB();
            }
            showProgram();
            runOnUiThread(new Runnable() {
                public void run() {
                    new ArbDbLogin();
                }
            });
        } catch (Exception e) {
            ArbDbGlobal.addError("0312", e);
        }
    }

    public void reloadLanguageDB() {
        ArbDbSetting.indexLangDB = ArbDbSetting.getInt("indexLangDB", 0, "00000000-0000-0000-0000-000000000000");
        ArbDbSetting.startLangDB = ArbDbSetting.getBool("startLangDB", true, "00000000-0000-0000-0000-000000000000");
    }

    public void setStartLang() {
    }

    /**
     * Asked once per database: OK loads the demo data (startDemoDB), Cancel the default accounts
     * (startAccountDef).
     */
    public void startDB() {
        if (!ArbDbSetting.isStartDemo())
            return;
        ArbDbSetting.setStartDemo();
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ArbDbMainActivity.this);
                    builder.setMessage(ArbDbGlobal.getLang(R.string.meg_use_demo_database));
                    builder.setCancelable(false);
                    builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startDemoDB();
                        }
                    });
                    builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startAccountDef();
                        }
                    });
                    builder.create().show();
                } catch (Exception e) {
                    ArbDbGlobal.addError("0313", e);
                }
            }
        });
    }

    public void startDemoDB() {
    }

    public void startAccountDef() {
        ArbDbGlobal.con().executeFile(R.raw.account_def);
    }

    /**
     * The default rows hold the English name in Name and the Arabic one in LatinName; this swaps
     * the two, row by row, so that Name holds the other language. Rows without a LatinName stay.
     */
    public void changeLanguageTable(String table) {
        try {
            ArrayList<String[]> rows = new ArrayList<String[]>();
            ArbDbCursor c = null;
            try {
                c = ArbDbGlobal.con().rawQuery(" select GUID, Name, LatinName from " + table);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    if (!c.getStr("LatinName").equals(""))
                        rows.add(new String[]{c.getGuid("GUID"), c.getStr("Name"), c.getStr("LatinName")});
                    c.moveToNext();
                }
            } finally {
                if (c != null)
                    c.close();
            }
            ArbDbStatement stat = ArbDbGlobal.con().compileStatement(" update " + table + " set Name = ?, LatinName = ? where GUID = ? ");
            try {
                for (int i = 0; i < rows.size(); i++) {
                    stat.bindStr(1, rows.get(i)[2]);
                    stat.bindStr(2, rows.get(i)[1]);
                    stat.bindGuid(3, rows.get(i)[0]);
                    stat.executeUpdate();
                }
            } finally {
                stat.close();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0314", e);
        }
    }

    public void showProgram() {
        reloadTitle();
    }

    public void showProgramAfterLogin() {
        reloadTitle();
        runOnUiThread(new Runnable() {
            public void run() {
                showStartHelp();
            }
        });
    }

    public void showStartHelp() {
    }

    public void showDatabaseManagement() {
        databaseManagement = new ArbDbDatabaseManagement();
    }

    public String setGetOperationClient(String operation, String data) {
        return "err@r";
    }

    //--------------------------------- licence
    /**
     * The licence check: the stored key and the purchases decide ArbDbSecurity.buyApp.
     */
    public void reloadSecurity() {
        try {
            ArbDbSecurity.chackKey(this);
        } catch (Exception e) {
            ArbDbGlobal.addError("0315", e);
        }
        reloadTitle();
    }

    /**
     * Called by the login when the copy is blocked or over its demo limit; no login follows.
     */
    public void setDemo() {
        reloadTitle();
        ArbDbGlobal.showMes(R.string.meg_please_contact_activate_version);
    }

    public void reloadTitle() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    String title = ArbDbGlobal.getLang(R.string.app_name);
                    String active = ArbDbSecurity.isDemo() ? ArbDbGlobal.getLang(R.string.demo) : ArbDbSecurity.getTitleActive();
                    if (!active.equals(""))
                        title += " - " + active;
                    setTitle(title + " - " + ArbDbGlobal.conHold.text);
                } catch (Exception e) {
                    ArbDbGlobal.addError("0316", e);
                }
            }
        });
    }

    //--------------------------------- user
    /**
     * Looks the user up by Name or LatinName. Users.Password holds encrypt(password); an empty
     * stored password takes an empty one. Returns false when nothing matches. The satellite apps
     * (the modes ArbDbLogin signs in from Hosts) sign in the host's waiters, the Hosts rows.
     */
    public boolean setUserSql(String user, String pass) {
        boolean result = false;
        try {
            String password = ArbDbGlobal.encrypt(pass).trim();
            String guid = "";
            String name = "";
            boolean isAdmin = false;
            ArbDbCursor c = null;
            try {
                ArbDbTypeApp.ModeApp m = ArbDbTypeApp.modeApp;
                if (m == ArbDbTypeApp.ModeApp.Waiter || m == ArbDbTypeApp.ModeApp.Display || m == ArbDbTypeApp.ModeApp.Catalogue
                        || m == ArbDbTypeApp.ModeApp.Customer || m == ArbDbTypeApp.ModeApp.Part)
                    c = ArbDbGlobal.con().rawQuery(" select GUID, Name, LatinName, Password, 0 as IsAdmin from Hosts ");
                else
                    c = ArbDbGlobal.con().rawQuery(" select GUID, Name, LatinName, Password, IsAdmin from Users ");
                c.moveToFirst();
                while (!c.isAfterLast() && !result) {
                    String passUser = c.getStr("Password").trim();
                    if ((c.getStr("Name").equals(user) || c.getStr("LatinName").equals(user))
                            && (passUser.equals(password) || (passUser.equals("") && pass.equals("")))) {
                        guid = c.getGuid("GUID");
                        name = c.getStr("Name");
                        isAdmin = c.getBool("IsAdmin");
                        result = true;
                    }
                    c.moveToNext();
                }
            } finally {
                if (c != null)
                    c.close();
            }
            if (result)
                setUser(guid, name, isAdmin);
        } catch (Exception e) {
            ArbDbGlobal.addError("0317", e);
        }
        return result;
    }

    public void setUser(String guid, String name, boolean isAdmin) {
        ArbDbGlobal.userGUID = guid;
        ArbDbSetting.setUser(name);
    }

    public void setStatusMain(final String userName) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    getSupportActionBar().setSubtitle(userName);
                } catch (Exception e) {
                    ArbDbGlobal.addError("0318", e);
                }
            }
        });
    }

    public void logout() {
        runOnUiThread(new Runnable() {
            public void run() {
                ArbDbGlobal.userGUID = "00000000-0000-0000-0000-000000000000";
                new ArbDbLogin();
            }
        });
    }

    public void restartApp() {
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(ArbDbMainActivity.this, ArbDbMainActivity.this.getClass());
                finish();
                startActivity(intent);
            }
        });
    }

    //--------------------------------- language and style
    public void reloadLang() {
        ArbDbGlobal.reloadLang(this, ArbDbSetting.indexLangUser);
        ArbDbGlobal.reloadLangPrinter(this, ArbDbSetting.indexLangPrinter);
        ArbDbGlobal.setLayoutLang(this, R.id.layout_main);
    }

    public void reloadLanguageLayout() {
        reloadLang();
        startPart();
        reloadTitle();
    }

    public void reloadStyle() {
        ArbDbGlobal.setColorLayout(this, R.id.layout_main, false);
    }

    public void setStyle(int id) {
    }

    public void showMesDialog(int mesID) {
        new ArbDbMessage(this, false, ArbDbGlobal.getLang(R.string.information), ArbDbGlobal.getLang(mesID));
    }

    //--------------------------------- screens
    public Bundle getParameterGUID(String key, String guid) {
        Bundle bundle = new Bundle();
        bundle.putString(key, guid);
        return bundle;
    }

    public Bundle getParameterInt(String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return bundle;
    }

    public void showActivityReconnect(Class<?> cls) {
        showActivityReconnect(cls, new Bundle());
    }

    /**
     * Opens the screen once the connection answers; otherwise asks to connect again.
     */
    public void showActivityReconnect(Class<?> cls, Bundle bundle) {
        try {
            if (!ArbDbGlobal.isCheckConnect(this)) {
                ArbDbGlobal.showMes(R.string.arb_please_connect_again);
                return;
            }
            Intent intent = new Intent(this, cls);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            ArbDbGlobal.addError("0319", e);
        }
    }

    public void showProcessorMes() {
        startActivity(new Intent(this, ArbDbProcessorActivity.class));
    }

    public void showMenu() {
    }

    public void showSetting() {
    }

    public void reloadBalance() {
    }

    public void clickPrinter() {
    }

    public void clickSocket() {
    }
}
