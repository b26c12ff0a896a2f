package com.taldavik.accapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.taldavik.accapp.MainJobsTest.alertWith;
import static com.taldavik.accapp.MainJobsTest.menu;
import static com.taldavik.accapp.MainJobsTest.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbstandard.ArbGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Backup, export and import, and maintenance, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackupTest.DeviceData.class)
public class BackupTest {
    static final String ZERO = "00000000-0000-0000-0000-000000000000";

    /**
     * ArbSQLite copies the database from Environment.getDataDirectory() + /data/<package>/databases/,
     * where a device keeps it; Robolectric keeps it in a temp "<package>-dataDir". This data root
     * holds data/<package> as a link to that dir, so the code's path reaches the open database.
     */
    @Implements(Environment.class)
    public static class DeviceData extends ShadowEnvironment {
        @Implementation
        protected static File getDataDirectory() {
            try {
                File app = RuntimeEnvironment.getApplication().getDataDir();
                File root = new File(app.getParentFile(), "device-data");
                File link = new File(root, "data/" + RuntimeEnvironment.getApplication().getPackageName());
                if (!Files.exists(link.toPath(), java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
                    link.getParentFile().mkdirs();
                    Files.createSymbolicLink(link.toPath(), app.toPath());
                }
                return root;
            } catch (Exception e) {
                return new File("/data");
            }
        }
    }

    static String log() {
        return "\n" + ArbGlobal.messageMain;
    }

    /** Starts the app, answers the first-start question (OK = demo data) and waits for the login. */
    static MainApp start(boolean demo) {
        ArbDbSetting.loginUser = "";
        ArbDbSetting.indexSelectDB = -1;
        ArbDbSecurity.buyApp = new ArbDbClass.BuyApp();
        MainApp app = AppRun.start();
        assertTrue(log(), AppRun.waitFor(() -> !ArbDbGlobal.userGUID.equals(ZERO), 15000));
        AlertDialog ask = alertWith(Global.getLang(R.string.meg_use_demo_database));
        if (ask != null) {
            ask.getButton(demo ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEUTRAL).performClick();
            if (demo) assertTrue(log(), AppRun.waitFor(ArbDbSetting::isDemoDB, 30000));
        }
        AppRun.idle(300);
        return app;
    }

    /** The views of that class in the activity whose text is the label. */
    static List<View> labelled(Activity act, Class<?> cls, String label) {
        List<View> all = new ArrayList<>(), res = new ArrayList<>();
        views(act.getWindow().getDecorView(), cls, all);
        for (View v : all)
            if (((TextView) v).getText().toString().equalsIgnoreCase(label)) res.add(v);
        return res;
    }

    static void press(Activity act, int label) {
        List<View> b = labelled(act, ArbDbButton.class, Global.getLang(label));
        assertEquals(Global.getLang(label), 1, b.size());
        b.get(0).performClick();
        AppRun.idle(200);
    }

    static CheckBox tick(Activity act, int label) {
        List<View> b = labelled(act, CheckBox.class, Global.getLang(label));
        assertEquals(Global.getLang(label), 1, b.size());
        return (CheckBox) b.get(0);
    }

    static File sd(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    static int count(String table, String where) {
        return Global.con().getCount(table, where);
    }

    /** Ticks, developer entries, export, import, default, backup, restore. */
    @Test
    public void syncScreen() throws Exception {
        MainApp app = start(true);
        String path = ArbDbConst.defPath;
        assertEquals(5, count("Materials", ""));
        menu(app, R.string.sync_and_backup);
        Sync sync = AppRun.next(app);

        // without developer rights the bulk entries have no button.
        assertTrue(labelled(sync, ArbDbButton.class, Global.getLang(R.string.import_all)).isEmpty());
        assertTrue(labelled(sync, ArbDbButton.class, Global.getLang(R.string.export_all)).isEmpty());
        assertTrue(labelled(sync, ArbDbButton.class, Global.getLang(R.string.demo)).isEmpty());
        assertEquals(1, labelled(sync, ArbDbButton.class, Global.getLang(R.string.accounts)).size());

        // every table starts ticked; the choice is kept when the screen is left and opened again.
        int[] tables = {R.string.accounts, R.string.customers, R.string.waiters, R.string.tables, R.string.parts,
                R.string.groups, R.string.materials, R.string.stores, R.string.notes, R.string.printers,
                R.string.taxes, R.string.employee, R.string.salary_system, R.string.gallery};
        for (int t : tables) {
            assertTrue(tick(sync, t).isChecked());
            tick(sync, t).setChecked(t == R.string.parts || t == R.string.groups || t == R.string.materials);
        }
        sync.findViewById(R.id.imageMenu).performClick();
        assertTrue(sync.isFinishing());
        assertFalse(Setting.getBool("isSyncAccounts", true));
        assertTrue(Setting.getBool("isSyncMaterials", false));
        menu(app, R.string.sync_and_backup);
        sync = AppRun.next(app);
        for (int t : tables)
            assertEquals(Global.getLang(t), t == R.string.parts || t == R.string.groups || t == R.string.materials, tick(sync, t).isChecked());

        // export writes one CSV per ticked table, header and rows ending in a comma.
        String name = Global.con().getValueStr("Materials", "Name", "GUID = 'B7B163A7-C2B3-4644-881C-A257E2FB8DC4'", "");
        press(sync, R.string.export);
        assertFalse(sd(path + "Accounts.csv").exists());
        assertTrue(sd(path + "Parts.csv").exists());
        assertTrue(sd(path + "Groups.csv").exists());
        String[] lines = read(sd(path + "Materials.csv")).split("\n");
        assertEquals(6, lines.length);
        assertTrue(lines[0], lines[0].startsWith("GUID,Code,Name,"));
        assertTrue(read(sd(path + "Materials.csv")).contains("B7B163A7-C2B3-4644-881C-A257E2FB8DC4," ));

        // import brings the rows back from those files, each replacing the row of its GUID.
        Global.con().execute("delete from Materials");
        Global.con().execute("update Groups set Name = 'changed'");
        press(sync, R.string.import1);
        assertEquals(log(), 5, count("Materials", ""));
        assertEquals(name, Global.con().getValueStr("Materials", "Name", "GUID = 'B7B163A7-C2B3-4644-881C-A257E2FB8DC4'", ""));
        assertEquals("6210000000014", Global.con().getValueStr("Materials", "Barcode", "GUID = 'B7B163A7-C2B3-4644-881C-A257E2FB8DC4'", ""));
        assertEquals(2, count("Groups", ""));
        assertEquals(0, count("Groups", "Name = 'changed'"));

        // a file whose line has more fields than its header is refused as a whole.
        File bad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "groups.csv");
        Files.write(bad.toPath(), "Name,\nFruit,\nVeg,Green,\n".getBytes("UTF-8"));
        shadowOf(sync).clearNextStartedActivities();
        press(sync, R.string.groups);
        shadowOf(sync).receiveResult(shadowOf(sync).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bad)));
        assertTrue(log(), AppRun.waitFor(() -> Global.getLang(R.string.meg_there_error_file).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(2, count("Groups", ""));

        // a last line with fewer fields than its header is still imported, its missing cells
        // empty.
        File shortLast = new File(RuntimeEnvironment.getApplication().getCacheDir(), "short.csv");
        Files.write(shortLast.toPath(), "Name,Notes,\nFruit,Sweet,\nVeg\n".getBytes("UTF-8"));
        shadowOf(sync).clearNextStartedActivities();
        press(sync, R.string.groups);
        shadowOf(sync).receiveResult(shadowOf(sync).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shortLast)));
        assertTrue(log(), AppRun.waitFor(() -> count("Groups", "Name = 'Fruit' and Notes = 'Sweet'") == 1, 5000));
        AppRun.idle(300);
        assertEquals(log(), 1, count("Groups", "Name = 'Veg' and Notes = ''"));

        // one table's own import button takes a chosen file; items without a group get one per
        // Notes text ("Export" for none) and all get a new "Export" part.
        File items = new File(RuntimeEnvironment.getApplication().getCacheDir(), "items.csv");
        Files.write(items.toPath(), "Name,Notes,\nTea,Drinks,\nCoffee,Drinks,\nSalt,,\n".getBytes("UTF-8"));
        shadowOf(sync).clearNextStartedActivities();
        press(sync, R.string.materials);
        Intent chooser = shadowOf(sync).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(sync).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(items)));
        assertTrue(log(), AppRun.waitFor(() -> count("Parts", "Name = 'Export'") == 1, 10000));
        AppRun.idle(300);
        assertEquals(8, count("Materials", ""));
        String drinks = Global.con().getValueGuid("Groups", "GUID", "Name = 'Drinks'");
        String export = Global.con().getValueGuid("Groups", "GUID", "Name = 'Export'");
        String part = Global.con().getValueGuid("Parts", "GUID", "Name = 'Export'");
        assertEquals(2, count("Materials", "GroupGUID = '" + drinks + "' and Name in ('Tea', 'Coffee') and Notes = ''"));
        assertEquals(1, count("Materials", "GroupGUID = '" + export + "' and Name = 'Salt'"));
        assertEquals(3, count("Materials", "PartGUID = '" + part + "'"));
        assertEquals(0, count("Materials", "GroupGUID = '" + ZERO + "' or PartGUID = '" + ZERO + "'"));

        // default writes an empty template (header only) for each ticked table, never over a file.
        tick(sync, R.string.parts).setChecked(false);
        tick(sync, R.string.groups).setChecked(false);
        tick(sync, R.string.materials).setChecked(false);
        tick(sync, R.string.stores).setChecked(true);
        press(sync, R.string.default1);
        String header = read(sd(path + "Stores.csv"));
        assertTrue(header, header.matches("GUID,Code,Name,[^\n]*,\n"));
        press(sync, R.string.default1);
        assertEquals(header, read(sd(path + "Stores.csv")));
        assertEquals(Global.getLang(R.string.meg_file_already_exists_complete_process), ShadowToast.getTextOfLatestToast());

        // backup copies the database to Backup/data_<date>.gbak and offers it to share.
        shadowOf(sync).clearNextStartedActivities();
        press(sync, R.string.backup);
        File gbak = sd(path + "Backup/data_" + Global.getDateBackup() + ".gbak");
        assertTrue(log(), gbak.exists());
        assertTrue(read(gbak).startsWith("SQLite format 3"));
        Intent share = shadowOf(sync).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.toString().startsWith("content://com.taldavik.account.fileprovider/"));
        assertTrue(stream.toString(), stream.toString().endsWith("/Backup/data_" + Global.getDateBackup() + ".gbak"));

        // a change after the backup; restore puts the backup back, then logs out and closes.
        Global.con().execute("delete from Materials");
        press(sync, R.string.restore);
        chooser = shadowOf(sync).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(sync).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gbak)));
        AppRun.idle(300);
        assertEquals(log(), 8, count("Materials", ""));
        assertTrue(sync.isFinishing());
        assertTrue(log(), AppRun.waitFor(() -> !ArbDbGlobal.userGUID.equals(ZERO), 15000));
        AppRun.idle(300);
        assertEquals(8, count("Materials", ""));

        // restore of a backup from before version 12054: the upgrade steps run after the restore, and
        // 12054's step is the VAT repair: VAT 0 lines of taxed items get price * qty * 10 %.
        String tax = Global.con().getValueGuid("Taxes", "GUID", "1 = 1");
        Global.con().execute("update Taxes set Price = 10, Type = 1");
        Global.con().execute("update Materials set TaxGUID = '" + tax + "'");
        Global.con().execute("update BillsPatterns set DefTaxAccGUID = '" + Setting.accountBox + "' where GUID = '8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2'");
        ArbDbSetting.setVersionCode(12053);
        menu(app, R.string.sync_and_backup);
        sync = AppRun.next(app);
        press(sync, R.string.backup);
        ArbDbSetting.setVersionCode(12060);
        assertEquals(0, count("PosItems", "VAT <> 0") + count("BillItems", "VAT <> 0"));
        shadowOf(sync).clearNextStartedActivities();
        press(sync, R.string.restore);
        shadowOf(sync).receiveResult(shadowOf(sync).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gbak)));
        assertTrue(log(), AppRun.waitFor(() -> !ArbDbGlobal.userGUID.equals(ZERO), 15000));
        AppRun.idle(300);
        assertEquals(log(), "12060", Global.con().getValueStr("Options", "Name", "KeyName = 'VersionCode'", ""));
        assertEquals(2, count("PosItems", "abs(VAT - Price * Qty * 0.1) < 0.0001"));
        assertEquals(2, count("BillItems", "abs(VAT - Price * Qty * 0.1) < 0.0001"));

        // on the demo database the POS part offers to delete the demo data; OK deletes it and
        // logs out. One customer and its account stay, and the database is no longer a demo one.
        assertTrue(ArbDbSetting.isDemoDB());
        int accounts = count("Accounts", "");
        String kept = "E7F21F09-86BA-4784-BE31-7E13BB6A9492";
        assertEquals(2, count("Customers", ""));
        labelled(app, ArbDbButton.class, Global.getLang(R.string.delete_demo_example)).get(0).performClick();
        AppRun.idle(100);
        alertWith(Global.getLang(R.string.meg_use_demo_database)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        assertFalse(ArbDbSetting.isDemoDB());
        assertEquals(1, count("Customers", "GUID = '" + kept + "'"));
        assertEquals(1, count("Customers", ""));
        assertEquals(accounts - 1, count("Accounts", ""));
        for (String t : new String[]{"Groups", "Materials", "Hosts", "Notes", "Parts", "Tables", "Pos", "PosItems",
                "EntryBonds", "EntryBondsItems", "Bills", "BillItems", "Bonds"})
            assertEquals(t, 0, count(t, ""));
        assertTrue(log(), AppRun.waitFor(() -> !ArbDbGlobal.userGUID.equals(ZERO), 15000));
        AppRun.idle(300);
        assertTrue(labelled(app, ArbDbButton.class, Global.getLang(R.string.delete_demo_example)).isEmpty());
    }

    /** Automatic backup, Drive backup, CSV backup of the database, attendance import. */
    @Test
    public void autoBackupDriveAndFiles() throws Exception {
        MainApp app = start(false);
        String path = ArbDbConst.defPath;
        File auto = sd(path + "Backup/auto_data_" + Global.getDateBackup() + ".gbak");
        File drive = new File(app.getFilesDir(), "drive");
        // nothing on the first start.
        assertFalse(auto.exists());

        // the "server backup" box; the HR part.
        app.findViewById(R.id.imageSetting).performClick();
        Setting set = AppRun.next(app);
        ((CheckBox) set.findViewById(R.id.checkServerBackup)).setChecked(true);
        ((CheckBox) set.findViewById(R.id.checkPartHR)).setChecked(true);
        set.findViewById(R.id.imageMenu).performClick();
        AppRun.idle(100);
        alertWith(Global.getLang(R.string.meg_want_save_changes1)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(log(), AppRun.waitFor(set::isFinishing, 5000));

        // the second start writes Backup/auto_<db>_<date>.gbak and uploads auto_<db>_<time>.gbak to Drive.
        app = start(false);
        assertTrue(log(), AppRun.waitFor(auto::exists, 10000));
        assertTrue(read(auto).startsWith("SQLite format 3"));
        assertTrue(log(), AppRun.waitFor(() -> drive.list() != null && drive.list().length == 1, 10000));
        String name = drive.list()[0];
        assertTrue(name, name.matches("auto_data_" + Global.getDateBackup() + "_\\d\\d_\\d\\d\\.gbak"));
        assertArrayEquals(Files.readAllBytes(sd(path + "Backup/" + name).toPath()), Files.readAllBytes(new File(drive, name).toPath()));
        assertTrue(log(), AppRun.waitFor(() -> Global.getLang(R.string.mes_take_backup_successfully_server).equals(ShadowToast.getTextOfLatestToast()), 5000));

        // once a day: a later start that day leaves the day's file and Drive alone.
        Files.write(auto.toPath(), "kept".getBytes("UTF-8"));
        new File(drive, name).delete();
        app = start(false);
        AppRun.idle(1000);
        assertEquals("kept", read(auto));
        assertEquals(0, drive.list().length);

        // from the settings' "backup" button: always a new now_<db>_<time>.gbak and a Drive
        // upload; when Drive cannot connect (its folder cannot be made) the failure is reported.
        drive.delete();
        Files.write(drive.toPath(), new byte[0]);
        app.findViewById(R.id.imageSetting).performClick();
        set = AppRun.next(app);
        ShadowToast.reset();
        labelled(set, android.widget.Button.class, Global.getLang(R.string.backup)).get(0).performClick();
        assertTrue(log(), AppRun.waitFor(() -> Global.getLang(R.string.mes_backup_operation_failed).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(1, sd(path + "Backup").list((d, n) -> n.matches("now_data_" + Global.getDateBackup() + "_\\d\\d_\\d\\d\\.gbak")).length);
        set.quit();

        // no screen starts the CSV backup in this tree; started as a caller would, it writes
        // nine tables to Backup/auto_<db>_<date>/ after its question is answered.
        new MySQLBackup(app);
        alertWith(Global.getLang(R.string.meg_want_make_backup)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File csv = sd(path + "Backup/auto_data_" + Global.getDateBackup());
        assertTrue(log(), AppRun.waitFor(() -> new File(csv, "Bonds.csv").exists(), 10000));
        AppRun.idle(300);
        for (String t : new String[]{"Accounts", "Customers", "Groups", "Materials", "Bills", "BillItems", "EntryBonds", "EntryBondsItems", "Bonds"})
            assertTrue(t, new File(csv, t + ".csv").exists());
        assertEquals(count("Accounts", "") + 2, read(new File(csv, "Accounts.csv")).split("\n", -1).length);
        assertTrue(read(new File(csv, "Accounts.csv")).contains(Setting.accountBox + ","));

        // the HR part stays hidden in a demo copy; the attendance screen (as the HR app opens
        // it) imports "code,date time" lines, once per employee and time, for known codes only.
        assertTrue(Setting.isPartHR);
        assertTrue(ArbDbSecurity.isDemo());
        assertTrue(labelled(app, ArbDbButton.class, Global.getLang(R.string.employee_permanence)).isEmpty());
        String emp = Global.newGuid();
        Global.con().execute("insert into Employees (Number, GUID, Code, Name, LatinName, IsView) values (1, '" + emp + "', 'E1', 'Sara', 'Sara', 1)");
        app.showActivityReconnect(EmployeePermanence.class);
        EmployeePermanence perm = AppRun.next(app);
        File att = new File(app.getCacheDir(), "att.csv");
        Files.write(att.toPath(), "E1,2024-05-01 08:00:00\nE1,2024-05-01 16:30:00\nE1,2024-05-01 08:00:00\nX9,2024-05-01 09:00:00\n".getBytes("UTF-8"));
        perm.findViewById(R.id.imageFile).performClick();
        Intent chooser = shadowOf(perm).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(perm).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(att)));
        AppRun.idle(300);
        assertEquals(log(), 2, count("Permanences", ""));
        assertEquals(1, count("Permanences", "EmployeeGUID = '" + emp + "' and Date like '2024-05-01%' and DateTime = '2024-05-01 16:30:00' and Number = 2 and Code = '2'"));
    }

    /** Database repairs behind the demo gate, undo a merge, move web POS bills, wipe, log viewer, test screen. */
    @Test
    public void maintenance() throws Exception {
        MainApp app = start(true);

        // a long press on a card's title opens the log with the counters; share sends it and
        // clears it; a tap on the title clears it too.
        labelled(app, ArbDbButton.class, Global.getLang(R.string.card_groups)).get(0).performClick();
        Activity card = AppRun.next(app);
        Global.addMes("t14 mark");
        card.findViewById(R.id.textTitle).performLongClick();
        com.dalvevex.arbdatabase.ArbDbProcessorActivity proc = AppRun.next(card);
        String shown = ((TextView) proc.findViewById(R.id.textMes)).getText().toString();
        assertTrue(shown, shown.contains("t14 mark") && shown.contains("ProcessorTotal: "));
        shadowOf(app).clearNextStartedActivities();
        proc.findViewById(R.id.butShare).performClick();
        List<String> sent = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_CHOOSER, i.getAction());
            sent.add(((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        }
        assertEquals(2, sent.size());
        assertTrue(sent.toString(), sent.get(0).contains("t14 mark") || sent.get(1).contains("t14 mark"));
        assertTrue(proc.isFinishing());
        assertFalse(ArbGlobal.messageMain.contains("t14 mark"));
        assertEquals(0, Global.conApp.indexProcessorTotal);
        Global.addMes("t14 mark");
        card.findViewById(R.id.textTitle).performClick();
        assertEquals("", ArbGlobal.messageMain);
        card.finish();

        // a demo copy is refused with a message; the choices are saved first; nothing else happens.
        menu(app, R.string.recycling_database);
        RecyclingDatabase rec = AppRun.next(app);
        tick(rec, R.string.notes).setChecked(false);
        Global.con().execute("update Materials set Qty = 99");
        String[] buttons = {Global.getLang(R.string.recycling_database), Global.getLang(R.string.rebuild_database), "Repair Database"};
        for (String b : buttons) {
            ShadowToast.reset();
            labelled(rec, android.widget.Button.class, b).get(0).performClick();
            AppRun.idle(1500);
            assertEquals(b, Global.getLang(R.string.meg_service_not_supported_demo), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(Setting.getBool("isRecyclingNotes", true));
        assertEquals(1, Global.conDB.getCount("db", ""));
        assertEquals("data", ArbDbGlobal.conHold.database);
        assertEquals(5, count("Materials", "Qty = 99"));
        assertFalse(rec.isFinishing());
        rec.finish();

        // the POS bill is merged (its patterns set to make entries) into an imported bill
        // with its entry; the settings' developer section (long press on the title) undoes the merge.
        Global.con().execute("update BillsPatterns set IsAutoEntry = 1");
        int bills = count("Bills", ""), items = count("BillItems", ""), entries = count("EntryBonds", ""), lines = count("EntryBondsItems", "");
        labelled(app, ArbDbButton.class, Global.getLang(R.string.merger_and_send_billing)).get(0).performClick();
        MigrateBilling merge = AppRun.next(app);
        AppRun.idle(500);
        labelled(merge, android.widget.Button.class, "All").get(0).performClick();
        assertTrue(log(), AppRun.waitFor(() -> count("Pos", "IsExport = 1") == 1, 10000));
        AppRun.idle(500);
        assertEquals(1, count("Bills", "IsImport = 1 and EntryGUID <> '" + ZERO + "'"));
        assertTrue(count("EntryBonds", "") > entries);
        merge.finish();
        app.findViewById(R.id.imageSetting).performClick();
        Setting set = AppRun.next(app);
        set.findViewById(R.id.textTitle).performLongClick();
        assertEquals(View.VISIBLE, set.findViewById(R.id.layoutDeveloper).getVisibility());
        labelled(set, android.widget.Button.class, "Reintegration").get(0).performClick();
        assertEquals(0, count("Bills", "IsImport = 1"));
        assertEquals(bills, count("Bills", ""));
        assertEquals(items, count("BillItems", ""));
        assertEquals(entries, count("EntryBonds", ""));
        assertEquals(lines, count("EntryBondsItems", ""));
        assertEquals(1, count("Pos", "IsExport = 0 and ExportGUID = '" + ZERO + "'"));

        // bills of the web POS pattern move to the main pattern, numbered after the others.
        String web = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2", main = "8DC7CE8C-1234-5CD9-B2DD-89FD4D713CF2";
        String webBill = Global.con().getValueGuid("Pos", "GUID", "1 = 1");
        Global.con().execute("update Pos set PosPatternsGUID = '" + web + "'");
        Global.con().execute("insert into Pos (Number, NumberDay, GUID, PosPatternsGUID, StateBill, Date, DateTime, Total, TotalNet, UserGUID, IsExport, ExportGUID)"
                + " values (5, 3, '" + Global.newGuid() + "', '" + main + "', 2, '2020-01-02 00:00:00', '2020-01-02 12:00:00', 1, 1, '" + ArbDbGlobal.userGUID + "', 0, '" + ZERO + "')");
        labelled(set, android.widget.Button.class, "Clear Mes").get(0).performClick();
        assertEquals(1, count("Pos", "GUID = '" + webBill + "' and PosPatternsGUID = '" + main + "' and Number = 6 and NumberDay = 4"));
        assertEquals(0, count("Pos", "PosPatternsGUID = '" + web + "'"));

        // delete all empties every transaction table and zeroes the stock; master data stays.
        String[] wiped = {"BillItems", "Bills", "PosItems", "Pos", "EntryBondsItems", "EntryBonds", "Bonds", "PosBonds",
                "OrdersWeb", "OrdersItemsWeb", "PaymentsWeb", "MoveStores", "ManufactureOperation", "Permanences"};
        for (String t : wiped)
            if (count(t, "") == 0) Global.con().execute("insert into " + t + " (Number, GUID) values (1, '" + Global.newGuid() + "')");
        labelled(set, android.widget.Button.class, Global.getLang(R.string.delete_all)).get(0).performClick();
        for (String t : wiped)
            assertEquals(t, 0, count(t, ""));
        assertEquals(5, count("Materials", "Qty = 0"));
        assertEquals(2, count("Customers", ""));
        set.quit();

        // the waiter menu's test entry is given only to developers: here it has no button.
        java.lang.reflect.Method waiter = MainApp.class.getDeclaredMethod("startPartWaiter");
        waiter.setAccessible(true);
        waiter.invoke(app);
        AppRun.idle(300);
        assertEquals(1, labelled(app, ArbDbButton.class, Global.getLang(R.string.quick_sales)).size());
        assertTrue(labelled(app, ArbDbButton.class, Global.getLang(R.string.test_printers)).isEmpty());
        // the screen itself (as the button opens it) runs its query test into its text and opens the log.
        Global.con().execute("insert into Pos (Number, GUID) values (1, '" + webBill + "')");
        app.showActivityReconnect(TestActivity.class);
        TestActivity test = AppRun.next(app);
        TextView out = test.findViewById(R.id.textView);
        labelled(test, android.widget.Button.class, "Test 0").get(0).performClick();
        assertTrue(log(), AppRun.waitFor(() -> out.getText().toString().contains("loadSelect:END"), 10000));
        assertTrue(out.getText().toString(), out.getText().toString().contains("loadSelect:01\n" + webBill + "\n"));
        labelled(test, android.widget.Button.class, "Test 1").get(0).performClick();
        AppRun.idle(100);
        assertEquals("", out.getText().toString());
        labelled(test, android.widget.Button.class, "Test 2").get(0).performClick();
        assertEquals(com.dalvevex.arbdatabase.ArbDbProcessorActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
    }
}
