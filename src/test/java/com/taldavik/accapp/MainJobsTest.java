package com.taldavik.accapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The main screen, settings, databases and licence, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    static final String ZERO = "00000000-0000-0000-0000-000000000000";

    /** What a new process starts with; these statics outlive a test in this JVM. */
    static void freshProcess() {
        ArbDbSetting.isStartHelp = true;
        ArbDbSetting.loginUser = "";
        ArbDbSetting.indexSelectDB = -1;
        ArbDbSetting.keyRegister = "";
        ArbDbSecurity.buyApp = new ArbDbClass.BuyApp();
        ArbMenu.isClose = true;
    }

    /**
     * AppRun.start returns once userGUID is set, which the zero GUID of a newly opened database
     * already does; this also waits for the login itself.
     */
    static MainApp start() {
        MainApp app = AppRun.start();
        assertTrue(log(), AppRun.waitFor(() -> !ArbDbGlobal.userGUID.equals(ZERO), 15000));
        AppRun.idle(300);
        return app;
    }

    /**
     * The licence server is reached only through this proxy on 127.0.0.1: it keeps each request and answers 502, as a
     * proxy that cannot reach the host, so the server always refuses. closeProxy ends it.
     */
    static java.net.ServerSocket licenceProxy(List<String> posts) throws Exception {
        java.net.ServerSocket proxy = new java.net.ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
        Thread listen = new Thread(() -> {
            try {
                while (true) {
                    try (java.net.Socket so = proxy.accept()) {
                        so.setSoTimeout(3000);
                        java.io.InputStream in = so.getInputStream();
                        StringBuilder req = new StringBuilder();
                        byte[] buf = new byte[4096];
                        int n;
                        while (!req.toString().contains("imei2=") && (n = in.read(buf)) > 0)
                            req.append(new String(buf, 0, n, "UTF-8"));
                        posts.add(req.toString());
                        // What a proxy answers when it cannot reach the host.
                        so.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                    } catch (java.io.IOException e) {
                        if (proxy.isClosed()) return;
                    }
                }
            } catch (Exception e) {
            }
        });
        listen.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(proxy.getLocalPort()));
        return proxy;
    }

    static void closeProxy(java.net.ServerSocket proxy) throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        proxy.close();
    }

    static void views(View v, Class<?> cls, List<View> out) {
        if (cls.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), cls, out);
    }

    /** The main menu's buttons (ArbDbPartActivity.getButtonMain), separators left out. */
    static List<ArbDbButton> partButtons(MainApp app) {
        List<View> list = new ArrayList<>();
        views(app.findViewById(R.id.layout_parts), ArbDbButton.class, list);
        List<ArbDbButton> res = new ArrayList<>();
        for (View v : list) res.add((ArbDbButton) v);
        return res;
    }

    static Set<String> texts(List<ArbDbButton> buttons) {
        Set<String> res = new HashSet<>();
        for (ArbDbButton b : buttons) res.add(b.getText().toString());
        return res;
    }

    static List<Intent> started(Activity a) {
        List<Intent> res = new ArrayList<>();
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) res.add(i);
        return res;
    }

    /** The last shown dialog that holds the view, or null. */
    static Dialog dialogWith(int viewID) {
        List<Dialog> list = ShadowDialog.getShownDialogs();
        for (int i = list.size() - 1; i >= 0; i--)
            if (list.get(i).isShowing() && list.get(i).findViewById(viewID) != null) return list.get(i);
        return null;
    }

    static AlertDialog alertWith(String message) {
        List<Dialog> list = ShadowDialog.getShownDialogs();
        for (int i = list.size() - 1; i >= 0; i--)
            if (list.get(i) instanceof AlertDialog && list.get(i).isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) list.get(i)).getMessage())))
                return (AlertDialog) list.get(i);
        return null;
    }

    /** Opens the overflow menu (AppMenu) from its image and presses the row with that text. */
    static void menu(MainApp app, int row) {
        app.findViewById(R.id.imageMenu).performClick();
        AppRun.idle(100);
        List<View> rows = new ArrayList<>();
        views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, rows);
        for (View v : rows)
            if (((TextView) v).getText().toString().equals(Global.getLang(row))) {
                v.performClick();
                AppRun.idle(300);
                return;
            }
        fail("no menu row " + Global.getLang(row));
    }

    /** Clears the view right of the permission row with that name in the users card. */
    static void noView(UsersAdapter adapter, ListView list, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (((TextView) row.findViewById(R.id.textName)).getText().toString().equals(name)) {
                row.findViewById(R.id.layoutView).performClick();
                return;
            }
        }
        fail("no permission row " + name);
    }

    static String log() {
        return "\n" + ArbGlobal.messageMain;
    }

    static void entry(String account, double debit, double credit) throws Exception {
        String parent = Global.newGuid();
        ArbDbStatement s = Global.con().compileStatement(" insert into EntryBonds (Number, GUID, Date) values (?, ?, ?) ");
        s.bindInt(1, 1);
        s.bindGuid(2, parent);
        s.bindDate(3, Global.getDateNow());
        s.executeInsert();
        s = Global.con().compileStatement(" insert into EntryBondsItems (Number, GUID, AccountGUID, Debit, Credit, ParentGUID) values (?, ?, ?, ?, ?, ?) ");
        s.bindInt(1, 1);
        s.bindGuid(2, Global.newGuid());
        s.bindGuid(3, account);
        s.bindDouble(4, debit);
        s.bindDouble(5, credit);
        s.bindGuid(6, parent);
        s.executeInsert();
    }

    /**
     * First start, calculator, style, menu, log in with a second user, quick
     * balances, logout, about and exit.
     */
    @Test
    public void firstStartMenuLoginAndSession() throws Exception {
        freshProcess();
        // the scientific calculator app is on the device.
        ComponentName calc = new ComponentName("com.taldavik.scientific", "com.taldavik.scientific.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(calc);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(calc, launcher);

        MainApp app = start();

        // the database takes the device's language once and asks the first-start question.
        assertEquals(0, ArbDbSetting.getInt("indexLangDB", -1, ZERO));
        assertFalse(ArbDbSetting.getBool("startLangDB", true, ZERO));
        assertFalse(ArbDbSetting.isStartDemo());
        AlertDialog ask = alertWith(Global.getLang(R.string.meg_use_demo_database));
        assertNotNull("first-start question" + log(), ask);
        assertEquals(0, Global.con().getCount("Accounts"));
        ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppRun.idle(300);
        assertEquals("Cash box", Global.con().getValueStr("Accounts", "Name", "GUID = '" + Setting.accountBox + "'", ""));
        // the start help opens once.
        List<Intent> first = started(app);
        assertEquals(1, first.size());
        assertEquals(HelpActivity.class.getName(), first.get(0).getComponent().getClassName());
        assertFalse(app.getSharedPreferences("Account", 0).getBoolean("isStartHelp", true));

        // the calculator shortcut shows and opens the calculator app.
        assertEquals(View.VISIBLE, app.findViewById(R.id.linearCalc).getVisibility());
        app.findViewById(R.id.linearCalc).performClick();
        assertEquals(calc, shadowOf(app).getNextStartedActivity().getComponent());

        // the style image steps to the next style, stores it and recolours the screen.
        assertEquals(1, ArbDbSetting.styleIndex);
        app.findViewById(R.id.imageStyle).performClick();
        AppRun.idle(100);
        assertEquals(2, ArbDbSetting.styleIndex);
        assertEquals(2, ArbDbSetting.getInt("styleIndex", -1, ArbDbGlobal.userGUID));
        assertEquals(2, ArbDbSetting.getInt("styleIndex", -1, ZERO));
        assertEquals(app.getResources().getColor(R.color.arb_db_background_green),
                ((ColorDrawable) app.findViewById(R.id.layout_main).getBackground()).getColor());

        // every main-menu button opens one screen of its own.
        List<ArbDbButton> buttons = partButtons(app);
        assertTrue(buttons.size() > 40);
        Set<String> screens = new HashSet<>();
        for (ArbDbButton b : buttons) {
            b.performClick();
            List<Intent> opened = started(app);
            assertEquals(b.getText() + log(), 1, opened.size());
            screens.add(opened.get(0).getComponent().getClassName() + opened.get(0).getExtras());
            if (b.getText().toString().equals(Global.getLang(R.string.card_accounts)))
                assertEquals(CardAccounts.class.getName(), opened.get(0).getComponent().getClassName());
            if (b.getText().toString().equals("Journal voucher"))
                assertEquals(Bonds.class.getName(), opened.get(0).getComponent().getClassName());
        }
        assertEquals(buttons.size(), screens.size());

        // a second user, made in the users card, without the users card and trial balance.
        ArbDbButton usersCard = null;
        for (ArbDbButton b : buttons) if (b.getText().toString().equals(Global.getLang(R.string.card_users))) usersCard = b;
        usersCard.performClick();
        CardUsers card = AppRun.next(app);
        card.editName.setText("Sara");
        ((EditText) card.findViewById(R.id.editPassword)).setText("1234");
        ((EditText) card.findViewById(R.id.editConfirmPassword)).setText("1234");
        noView(card.cardsAdapter, card.findViewById(R.id.listUserCards), Global.getLang(R.string.card_users));
        noView(card.reportsAdapter, card.findViewById(R.id.listUserReports), Global.getLang(R.string.trial_balance));
        card.findViewById(R.id.imageAdd).performClick();
        assertTrue(log(), AppRun.waitFor(() -> Global.con().getCount("Users") == 2, 5000));
        String sara = Global.con().getValueGuid("Users", "GUID", "Name = 'Sara'");
        card.finish();
        AppRun.idle(200);

        // data for the quick balances: box 500 in, 120 out; bank 70; expenses 50.
        entry(Setting.accountBox, 500, 0);
        entry(Setting.accountBox, 0, 120);
        entry(Setting.accountBank, 70, 0);
        entry(Setting.accountExpenses, 50, 0);

        // logout: with two users the login dialog shows.
        menu(app, R.string.logout);
        assertTrue(AppRun.waitFor(() -> dialogWith(R.id.editPassword) != null, 3000));
        assertEquals(ZERO, ArbDbGlobal.userGUID);
        Dialog login = dialogWith(R.id.editPassword);
        EditText user = login.findViewById(R.id.editUsername);
        EditText pass = login.findViewById(R.id.editPassword);
        assertEquals("Admin", user.getText().toString());

        // a wrong password is refused and cleared, the name stays.
        user.setText("Sara");
        pass.setText("999");
        login.findViewById(R.id.buttonOK).performClick();
        assertTrue(AppRun.waitFor(() -> pass.getText().toString().equals(""), 3000));
        assertEquals(Global.getLang(R.string.meg_sure_password), ShadowToast.getTextOfLatestToast());
        assertEquals("Sara", user.getText().toString());
        assertEquals(ZERO, ArbDbGlobal.userGUID);
        assertTrue(login.isShowing());

        // back after the refusal does not leave the login.
        login.onBackPressed();
        AppRun.idle(200);
        assertTrue(log(), login.isShowing());
        assertEquals(ZERO, ArbDbGlobal.userGUID);

        // the right one logs in.
        pass.setText("1234");
        login.findViewById(R.id.buttonOK).performClick();
        assertTrue(log(), AppRun.waitFor(() -> ArbDbGlobal.userGUID.equals(sara), 5000));
        AppRun.idle(500);
        assertFalse(login.isShowing());
        assertEquals("Sara", app.getSupportActionBar().getSubtitle());

        // the menu follows Sara's permissions.
        Set<String> saraMenu = texts(partButtons(app));
        assertFalse(saraMenu.contains(Global.getLang(R.string.card_users)));
        assertFalse(saraMenu.contains(Global.getLang(R.string.trial_balance)));
        assertTrue(saraMenu.contains(Global.getLang(R.string.card_accounts)));
        assertEquals(buttons.size() - 2, saraMenu.size());

        // the quick balances of box, bank and expenses.
        TextView box = app.findViewById(R.id.textBalanceAcc);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("Cash box: " + com.dalvevex.arbdatabase.ArbDbFormat.price(380), box.getText().toString());
        assertEquals("Bank: " + com.dalvevex.arbdatabase.ArbDbFormat.price(70), ((TextView) app.findViewById(R.id.textBalanceBank)).getText().toString());
        assertEquals("Expenses: " + com.dalvevex.arbdatabase.ArbDbFormat.price(50), ((TextView) app.findViewById(R.id.textBalanceExpenses)).getText().toString());
        assertEquals(View.GONE, app.findViewById(R.id.textBalancePOS).getVisibility());

        // about and exit.
        menu(app, R.string.about);
        AlertDialog about = alertWith(com.dalvevex.arbstandard.ArbSystem.getVersionName(app) + "\n" + app.getPackageName());
        assertNotNull(about);
        about.dismiss();
        menu(app, R.string.acc_exit);
        assertTrue(app.isFinishing());
    }

    /** The Setting screen the way MainApp opens it: the gear image on the main screen. */
    static Setting openSetting(MainApp app) {
        app.findViewById(R.id.imageSetting).performClick();
        return AppRun.next(app);
    }

    /** Leaves the Setting screen through its menu image and answers its save question with OK. */
    static void saveSetting(Setting set) {
        set.findViewById(R.id.imageMenu).performClick();
        AppRun.idle(100);
        alertWith(Global.getLang(R.string.meg_want_save_changes1)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(log(), AppRun.waitFor(set::isFinishing, 5000));
        AppRun.idle(300);
    }

    /** Settings saved and reloaded, the company logo, the switch to Arabic. */
    @Test
    public void settingsLogoAndLanguage() throws Exception {
        freshProcess();
        MainApp app = start();
        String admin = ArbDbGlobal.userGUID;

        // the screen shows the current options; some are changed.
        Setting set = openSetting(app);
        android.widget.CheckBox quick = set.findViewById(R.id.checkShowBalancesQuick);
        assertTrue(quick.isChecked());
        quick.setChecked(false);
        ((EditText) set.findViewById(R.id.editTax)).setText("5");
        ((EditText) set.findViewById(R.id.editCompanyInformation)).setText("Shop t5");
        ((android.widget.RadioButton) set.findViewById(R.id.radioTypeSales)).setChecked(true);

        // a 1000*500 picture is picked for the company; it is stored at 500*250.
        java.io.File picked = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(1000, 500, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        set.findViewById(R.id.imageCard).performClick();
        Intent chooser = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(set).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        String logo = Setting.companyGUID;
        assertNotEquals("8A17E273-2DB1-44A6-BEB7-66318D4F9A39", logo);
        java.io.File logoFile = new java.io.File(android.os.Environment.getExternalStorageDirectory(), com.dalvevex.arbdatabase.ArbDbConst.defPath + "images//" + logo);
        assertTrue(log(), logoFile.exists());
        android.graphics.Bitmap stored = android.graphics.BitmapFactory.decodeFile(logoFile.getPath());
        assertEquals(500, stored.getWidth());
        assertEquals(250, stored.getHeight());
        assertEquals(View.VISIBLE, set.findViewById(R.id.linearDeleteImage).getVisibility());

        // the user language goes to Arabic.
        com.taldavik.acclib.LanguageSpinner lang = set.findViewById(R.id.spinnerLanguage);
        lang.setSelection(1);
        saveSetting(set);

        // settings saved: per user, and for the whole database.
        assertEquals("false", ArbDbSetting.getStr("isShowBalancesQuick", "", admin));
        assertEquals(5.0, ArbDbSetting.getDouble("taxDef", 0, ZERO), 0);
        assertEquals("Shop t5", ArbDbSetting.getStr("companyInformation", "", ZERO));
        assertEquals(3, ArbDbSetting.getInt("TypePOS", 0, ZERO));
        assertEquals(logo, ArbDbSetting.getStr("companyGUID", "", admin));
        // Arabic, right to left, the other name column; the screen is rebuilt in Arabic.
        assertEquals(1, ArbDbSetting.getInt("indexLangUser", 0, admin));
        assertEquals("true", ArbDbSetting.getStr("isUseRightLang", "", admin));
        assertEquals("true", ArbDbSetting.getStr("isUseLatinName", "", admin));
        checkArabic(app);

        // settings, logo and language reloaded: the app starts again on the same database.
        Setting.startReseat();
        ArbDbSetting.isUseRightLang = false;
        ArbDbSetting.isUseLatinName = false;
        ArbDbSetting.indexLangUser = 0;
        app = start();
        assertFalse(Setting.isShowBalancesQuick);
        assertEquals(5.0, Setting.taxDef, 0);
        assertEquals(Setting.TypePOS.Sales, Setting.typePOS);
        checkArabic(app);
        set = openSetting(app);
        assertFalse(((android.widget.CheckBox) set.findViewById(R.id.checkShowBalancesQuick)).isChecked());
        assertEquals("Shop t5", ((EditText) set.findViewById(R.id.editCompanyInformation)).getText().toString());
        assertTrue(((android.widget.RadioButton) set.findViewById(R.id.radioTypeSales)).isChecked());
        assertEquals(1, ((com.taldavik.acclib.LanguageSpinner) set.findViewById(R.id.spinnerLanguage)).getIndex());
        assertEquals(View.VISIBLE, set.findViewById(R.id.linearDeleteImage).getVisibility());

        // the logo is deleted.
        set.findViewById(R.id.imageDeleteImage).performClick();
        assertFalse(logoFile.exists());
        assertEquals(ZERO, Setting.companyGUID);
        assertEquals(View.GONE, set.findViewById(R.id.linearDeleteImage).getVisibility());
    }

    static void checkArabic(MainApp app) {
        assertTrue(Setting.isUseRightLang);
        assertTrue(Setting.isUseLatinName);
        assertEquals("البطاقات", Global.getLang(R.string.cards));
        List<View> titles = new ArrayList<>();
        views(app.findViewById(R.id.layout_parts), TextView.class, titles);
        Set<String> shown = new HashSet<>();
        for (View v : titles) shown.add(((TextView) v).getText().toString());
        assertTrue(shown.toString(), shown.contains("البطاقات"));
        // Bill patterns come from their other (Arabic) name.
        assertTrue(shown.toString(), shown.contains(Global.con().getValueStr("BillsPatterns", "LatinName", "Number = 1", "")));
        for (ArbDbButton b : partButtons(app)) assertTrue(b.isRight1);
    }

    /** A second SQLite database is added in the databases dialog and opened; then back. */
    @Test
    public void databaseManagement() throws Exception {
        freshProcess();
        MainApp app = start();
        entry(Setting.accountBox, 10, 0);

        menu(app, R.string.databases_management);
        assertEquals(View.VISIBLE, app.findViewById(R.id.linearLayoutSplash).getVisibility());
        Dialog manage = dialogWith(R.id.listDatabase);
        ListView dbs = manage.findViewById(R.id.listDatabase);
        assertEquals(1, dbs.getAdapter().getCount());
        manage.findViewById(R.id.buttonAdd).performClick();
        Dialog field = dialogWith(R.id.radioSqlite);
        assertTrue(((android.widget.RadioButton) field.findViewById(R.id.radioSqlite)).isChecked());
        ((EditText) field.findViewById(R.id.editName)).setText("Second");
        field.findViewById(R.id.buttonOK).performClick();
        assertEquals(2, Global.conDB.getCount("db", "IsView = 1"));
        assertEquals("2", Global.conDB.getValueStr("db", "Number", "Text = 'Second'", ""));
        dbs = manage.findViewById(R.id.listDatabase);
        assertEquals(2, dbs.getAdapter().getCount());

        // The first tap selects the row, Open opens it.
        ArbDbGlobal.userGUID = ZERO;
        dbs.performItemClick(null, 1, 1);
        manage.findViewById(R.id.buttonOpen).performClick();
        assertTrue(log(), AppRun.waitFor(() -> !ArbDbGlobal.userGUID.equals(ZERO), 15000));
        AppRun.idle(300);
        assertFalse(manage.isShowing());
        assertEquals("data02", ArbDbGlobal.conHold.database);
        assertTrue(app.getTitle().toString().endsWith(" - Second"));
        assertEquals(0, Global.con().getCount("EntryBonds"));
        assertEquals(1, Global.con().getCount("Users"));
        assertNotNull(alertWith(Global.getLang(R.string.meg_use_demo_database)));
        assertEquals(1, app.getSharedPreferences("Account", 0).getInt("indexSelectDB", -1));

        // With two databases the next start asks which one; the first is opened again.
        ArbDbGlobal.userGUID = "";
        MainApp again = org.robolectric.Robolectric.buildActivity(MainApp.class).setup().get();
        assertTrue(log(), AppRun.waitFor(() -> dialogWith(R.id.listDatabase) != null, 10000));
        dbs = dialogWith(R.id.listDatabase).findViewById(R.id.listDatabase);
        dbs.performItemClick(null, 0, 0);
        dbs.performItemClick(null, 0, 0);
        assertTrue(log(), AppRun.waitFor(() -> !ArbDbGlobal.userGUID.equals("") && !ArbDbGlobal.userGUID.equals(ZERO), 15000));
        AppRun.idle(300);
        assertEquals("data", ArbDbGlobal.conHold.database);
        assertEquals(1, Global.con().getCount("EntryBonds"));
        assertTrue(again.getTitle().toString().endsWith(" - Data"));
    }

    /**
     * The licence check at start, demo mode over the bill limit, and the activation dialog
     * whose registration is refused. The licence server's address is a placeholder
     * (server1.example, never resolved here): the posts go to a proxy on 127.0.0.1 that cannot reach it.
     */
    @Test
    public void licenceDemoAndActivation() throws Exception {
        freshProcess();
        MainApp app = start();

        // no key, no purchase: a demo copy with the demo bill limit.
        assertFalse(ArbDbSecurity.buyApp.isFull);
        assertEquals(com.dalvevex.arbdatabase.ArbDbConst.maxBillsDemo(), ArbDbSecurity.buyApp.billCount);
        assertTrue(ArbDbSecurity.isDemo());
        assertTrue(app.getTitle().toString().contains(Global.getLang(R.string.demo)));

        // past 80 % of the limit the login warns and still signs in.
        for (int i = 0; i < 81; i++) entry(Setting.accountBox, 1, 0);
        menu(app, R.string.logout);
        assertTrue(log(), AppRun.waitFor(() -> !ArbDbGlobal.userGUID.equals(ZERO), 5000));
        AppRun.idle(300);
        Dialog warn = dialogWith(R.id.textMessage);
        assertEquals(Global.getLang(R.string.mes_please_contact_activate_billing) + " 81",
                ((TextView) warn.findViewById(R.id.textMessage)).getText().toString());
        warn.dismiss();
        // over the limit the copy goes to demo mode and nobody is signed in.
        for (int i = 0; i < 20; i++) entry(Setting.accountBox, 1, 0);
        menu(app, R.string.logout);
        assertTrue(AppRun.waitFor(() -> app.findViewById(R.id.imageRegisterNow).getVisibility() == View.VISIBLE, 5000));
        AppRun.idle(300);
        assertEquals(ZERO, ArbDbGlobal.userGUID);
        assertEquals(View.GONE, app.findViewById(R.id.imageSetting).getVisibility());
        assertNull(dialogWith(R.id.editPassword));
        assertEquals(Global.getLang(R.string.meg_please_contact_activate_version), ShadowToast.getTextOfLatestToast());
        // back under the limit, but the device's bill history passes five times the limit.
        Global.con().execute(" delete from EntryBonds where GUID in (select GUID from EntryBonds limit 20) ");
        java.io.File history = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                com.dalvevex.arbdatabase.ArbDbConst.defSecurity + com.dalvevex.arbdatabase.ArbDbConst.defSecurityFile());
        java.nio.file.Files.write(history.toPath(), "500".getBytes("UTF-8"));
        entry(Setting.accountBox, 1, 0);
        ShadowToast.reset();
        menu(app, R.string.logout);
        assertTrue(AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        AppRun.idle(300);
        assertEquals(Global.getLang(R.string.meg_please_contact_activate_version), ShadowToast.getTextOfLatestToast());
        assertEquals("501", new String(java.nio.file.Files.readAllBytes(history.toPath()), "UTF-8"));
        assertEquals(ZERO, ArbDbGlobal.userGUID);

        // the register-now image opens the activation dialog; registering is refused.
        List<String> posts = new java.util.concurrent.CopyOnWriteArrayList<>();
        java.net.ServerSocket proxy = licenceProxy(posts);
        try {
            app.findViewById(R.id.imageRegisterNow).performClick();
            Dialog active = dialogWith(R.id.editDeviceID);
            assertNotNull(log(), active);
            assertTrue(posts + log(), AppRun.waitFor(() -> posts.size() == 1, 10000));
            ((EditText) active.findViewById(R.id.editCustomer)).setText("t5 shop");
            active.findViewById(R.id.buttonRegister).performClick();
            assertTrue(AppRun.waitFor(() -> posts.size() == 2, 10000));
            assertTrue(AppRun.waitFor(() -> Global.getLang(R.string.meg_please_check_connection_settings).equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertTrue(posts.get(1), posts.get(1).startsWith("POST http://server1.example/activates/index.php "));
            assertTrue(posts.get(1), posts.get(1).contains("ty=com.taldavik.account&"));
            assertTrue(posts.get(1), posts.get(1).contains("&customer=t5+shop&"));
            assertEquals("t5 shop", app.getSharedPreferences("Account", 0).getString("customerRegister", ""));
            assertEquals("", app.getSharedPreferences("Account", 0).getString("keyRegister", ""));
            assertTrue(active.isShowing());
            // Closing the dialog runs the block check, which for a demo copy only reports it.
            active.findViewById(R.id.buttonCancel).performClick();
            assertTrue(AppRun.waitFor(() -> posts.size() == 3, 10000));
            AppRun.idle(300);
        } finally {
            closeProxy(proxy);
        }
        assertFalse(ArbDbSecurity.buyApp.isFull);
        assertTrue(ArbDbSecurity.isDemo());
        assertEquals("", ArbDbSetting.keyRegister);
        assertEquals(ZERO, ArbDbGlobal.userGUID);
    }

    /** First start on an Arabic device: the data takes Arabic names and the default admin is مدير. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "ar")
    public void firstStartArabic() throws Exception {
        freshProcess();
        MainApp app = start();
        assertEquals(1, ArbDbSetting.getInt("indexLangDB", -1, ZERO));
        assertEquals("8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2", ArbDbGlobal.userGUID);
        assertEquals("مدير", app.getSupportActionBar().getSubtitle());
        assertEquals("Admin", Global.con().getValueStr("Users", "LatinName", "GUID = '" + ArbDbGlobal.userGUID + "'", ""));
        assertEquals("سند قيد", Global.con().getValueStr("BondsPatterns", "Name", "Number = 1", ""));
        assertTrue(Setting.isUseRightLang);
        assertEquals("البطاقات", Global.getLang(R.string.cards));
        alertWith(Global.getLang(R.string.meg_use_demo_database)).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppRun.idle(300);
        assertEquals("الصندوق", Global.con().getValueStr("Accounts", "Name", "GUID = '" + Setting.accountBox + "'", ""));
        assertEquals("Cash box", Global.con().getValueStr("Accounts", "LatinName", "GUID = '" + Setting.accountBox + "'", ""));
    }
}
