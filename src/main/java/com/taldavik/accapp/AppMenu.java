/*
 * Builds the main menu from the user's view permissions, the app mode and the sync settings, then
 * sends each chosen row id to its screen or action. startMenu adds rows keyed by the id fields set
 * in the constructor, and clickMenu compares the clicked id with the same fields. A row only works
 * if its id matches in both methods.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbActive;
import com.dalvevex.arbdatabase.ArbDbDatabaseManagement;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbSyncOffline;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbMenu;

public class AppMenu extends ArbMenu {
    /**
     * The constructor sets these ids to distinct values, which matters because clickMenu tests
     * them in one if-else chain where the first match wins.
     */
    private final int syncID ;
    private final int aboutID ;
    private final int exitID ;
    private final int settingID ;
    private final int logoutID ;
    private final int activeID ;
    private final int syncWebID ;
    private final int backupID ;
    private final int patternsID ;
    private final int addDbID ;
    private final int rotateYearID ;
    private final int syncImageID ;

    public AppMenu(ArbDbStyleActivity myStyleActivity) {
        super(myStyleActivity);
        syncID = 0;
        aboutID = 1;
        exitID = 2;
        settingID = 3;
        logoutID = 4;
        activeID = 5;
        syncWebID = 6;
        backupID = 7;
        patternsID = 8;
        addDbID = 9;
        rotateYearID = 11;
        syncImageID = 12;
    }

    @Override
    public void startMenu() {
        menu = Global.lang.getLang("menu");
        // Logout, active and exit are added regardless of permission or mode; every other row
        // depends on its condition.
        addRow(logoutID, Global.lang.getLang(R.string.logout));
        if (User.isView("setting"))
            addRow(settingID, Global.lang.getLang(R.string.acc_setting));
        if (Global.isApplication1()) {
            addRow(addDbID, Global.lang.getLang(R.string.databases_management));
        }
        // Year recycling needs the application1 check, a mode other than Distribution or POS, and
        // the rotate_year permission; in POS mode it is never added.
        if (Global.isApplication1() && (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution && TypeApp.modeApp != ArbDbTypeApp.ModeApp.POS) && User.isView("rotate_year"))
            addRow(rotateYearID, Global.lang.getLang(R.string.recycling_database));

        // Patterns need the bills_patterns permission and the Account, Business1 or POS mode.
        if (User.isView("bills_patterns") && ((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1)
                || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS))
            addRow(patternsID, Global.lang.getLang(R.string.accounting_patterns_management));
        if (User.isView("sync") && Global.isApplication1() && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution)
            addRow(backupID, Global.lang.getLang(R.string.sync_and_backup));
        // Plain sync appears when startup sync is on or the connection is not SQLite2. Image sync
        // needs both startup sync and a ClientSQL connection.
        if (Global.isSyncStartup || Global.conApp.typeSQL != ArbSQLClass.TypeSQL.SQLite2)
            addRow(syncID, Global.lang.getLang(R.string.sync));

        if (Global.isSyncStartup && Global.conApp.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
            addRow(syncImageID, Global.lang.getLang(R.string.sync_image));

        if (User.isView("sync_web") && Setting.isEnableWeb() && (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1))
            addRow(syncWebID, Global.lang.getLang(R.string.sync_web));
        addRow(activeID, Global.lang.getLang(R.string.active));
        // Pocket mode leaves out the about row.
        if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Pocket)
            addRow(aboutID, Global.lang.getLang(R.string.about));
        addRow(exitID, Global.lang.getLang(R.string.acc_exit));
    }


    @Override
    public void clickMenu(int id) {
        // An id that matches no field, such as 10, falls through every test and does nothing.
        if (id == settingID)
            Global.act.showSetting();
        else if (id == exitID)
            Global.act.quit();
        else if (id == aboutID)
            Global.showAbout();
        else if (id == logoutID)
            Global.act.logout();
        else if (id == backupID)
            Global.act.showBackup();
        else if (id == syncID)
            Global.act.showSync(false);
        else if (id == syncImageID)
            new ArbDbSyncOffline().executeImage(Global.act);
        else if (id == syncWebID)
            Global.act.showSyncWeb();
        else if (id == activeID)
            new ArbDbActive(Global.act);
        else if (id == patternsID)
            new AppPatterns();
        else if (id == rotateYearID)
            Global.act.showRotateYear();
        else if (id == addDbID) {
            // The current database is closed before the database management screen is created.
            Global.act.closeDB();
            Global.act.databaseManagement = new ArbDbDatabaseManagement();
        }
    }

    @Override
    public void setSizeTextView(TextView textView) {
        Global.setSizeTextView(textView);
    }
}
