/*
 * Drives the app's master-data screens under Robolectric the way a user would: each test starts
 * the app through start, presses main-menu buttons, fills card fields, clicks the card's toolbar
 * images, and then checks the stored rows directly with SQL helpers and the toasts that were
 * shown. The shared flow takes one Card description through add, search, modify, record
 * navigation, delete and close-with-save, and it collects failures in the static fails list
 * instead of stopping, so one run reports every card. Two pieces of static state are shared by the
 * helpers, toastSeen and fails: drain toasts before any action whose messages are checked, and
 * reset fails before each flow. Results are polled with AppRun.waitFor for up to WAIT_MS, because
 * the code waits for conditions rather than for a fixed step.
 */
package com.taldavik.accapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbCardActivity;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbSearchAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbstandard.ArbGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The master-data cards, charts and lists, run from the main menu of a started app.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    // ------------------------------------------------------------------ the app and its menu

    /** Starts the app and answers the first-start question as a new user does: no demo data, the default accounts. */
    static MainApp start() {
        // Reset so that toasts() reads Robolectric's toast list from its start for this app run;
        // the toasts() call at the end of start then drains whatever start-up showed.
        toastSeen = 0;
        MainApp app = AppRun.start();
        // Only a showing AlertDialog whose message is the demo-database question gets an answer,
        // and it is answered with the neutral button; every other dialog is left alone, and if
        // none is shown the loop does nothing.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof AlertDialog
                    && Global.getLang(R.string.meg_use_demo_database).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The wait ends once Accounts holds at least one row. cnt gives -1 on a query error, which
        // keeps the wait polling. The result of waitFor is not asserted here.
        AppRun.waitFor(() -> cnt("Accounts", "") > 0, WAIT_MS);
        // Drains the start-up toasts so that later checks see only their own.
        toasts();
        return app;
    }

    /**
     * A depth-first walk that appends each ArbDbButton in the tree to out, in child order; a
     * button that is also a ViewGroup has its children searched as well.
     */
    static void buttons(View v, List<ArbDbButton> out) {
        if (v instanceof ArbDbButton) out.add((ArbDbButton) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) buttons(((ViewGroup) v).getChildAt(i), out);
    }

    /** The main-menu button with this label, or null. */
    static ArbDbButton menuButton(MainApp app, int label) {
        List<ArbDbButton> list = new ArrayList<>();
        buttons(app.getWindow().getDecorView(), list);
        // The label is compared after Global.getLang, so the lookup follows the app's language.
        // The first match in tree order wins, and null means the current main screen shows no such
        // button, which card and the rights test rely on.
        for (ArbDbButton b : list) if (b.getText().toString().equals(Global.getLang(label))) return b;
        return null;
    }

    /** Presses the main-menu button and builds the screen it starts. */
    static <T extends Activity> T press(MainApp app, int label) {
        ArbDbButton b = menuButton(app, label);
        assertNotNull("no menu button " + Global.getLang(label), b);
        b.performClick();
        // Returns the activity the click started, cast to whatever T the caller assigns it to; a
        // mismatched type fails with a ClassCastException at the caller.
        return AppRun.next(app);
    }

    /** Opens a screen that the menu of this mode does not show, the way MainApp opens it. */
    static <T extends Activity> T openAsMainApp(MainApp app, Class<?> cls) {
        // For cards that the menu of this mode hides: they are started through
        // MainApp.showActivityReconnect instead of a button.
        app.showActivityReconnect(cls);
        return AppRun.next(app);
    }

    // ------------------------------------------------------------------ database and messages

    static String q(String s) { return "'" + s.replace("'", "''") + "'"; }

    /**
     * Any database exception becomes -1 instead of a throw, so a wait on a count keeps polling and
     * an assertion on it simply fails.
     */
    static int cnt(String t, String w) {
        try { return Global.con().getCount(t, w); } catch (Exception e) { return -1; }
    }

    /**
     * The query must name its single result column V. On failure the text "ERR " plus the
     * exception is returned, so a comparison fails and shows the error instead of throwing.
     */
    static String one(String sql) {
        try { return Global.con().getValueSQL(sql, "V", ""); } catch (Exception e) { return "ERR " + e; }
    }

    /**
     * Only guid is quoted through q, which doubles apostrophes; table and column are spliced into
     * the SQL as given.
     */
    static String col(String table, String column, String guid) {
        return one("select " + column + " as V from " + table + " where GUID = " + q(guid));
    }

    /**
     * Returns the GUID of the row with the lowest Number. For example, first("Stores", "") is the
     * store with the smallest Number; an empty where adds no clause.
     */
    static String first(String table, String where) {
        return one("select GUID as V from " + table + (where.equals("") ? "" : " where " + where) + " order by Number limit 1");
    }

    /**
     * Number of application toasts already reported. Every test shares it through toasts().
     */
    static int toastSeen = 0;

    /** The toasts shown since the last call. */
    static String toasts() {
        // Robolectric keeps the application's toasts in the order shown; indices below toastSeen
        // were returned by an earlier call.
        List<Toast> all = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        StringBuilder b = new StringBuilder();
        // If the list is shorter than toastSeen, the loop starts at its end and reports nothing,
        // and toastSeen then drops to the list's size.
        for (int i = Math.min(toastSeen, all.size()); i < all.size(); i++)
            b.append(String.valueOf((Object) ReflectionHelpers.getField(shadowOf(all.get(i)), "text"))).append(" | ");
        toastSeen = all.size();
        return b.toString();
    }

    static void click(Activity a, int id) {
        // Clicks without checking isEnabled, unlike tap, so it reaches buttons that a check would
        // refuse.
        a.findViewById(id).performClick();
    }

    static File external(String path) {
        // Resolves against Environment.getExternalStorageDirectory(), as Robolectric provides it.
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    // ------------------------------------------------------------------ card fields

    /** One field of a card: the view, what the user enters, the column and what the column then holds. */
    static class FieldInput {
        int id; Object in; String column; String stored; boolean shown = true;
        FieldInput(int id, Object in, String column, String stored) { this.id = id; this.in = in; this.column = column; this.stored = stored; }
    }

    /**
     * Short factory so the Card tables stay on one line per field.
     */
    static FieldInput f(int id, Object in, String column, String stored) { return new FieldInput(id, in, column, stored); }

    /** A field the card does not show back after loading (a password). */
    static FieldInput hidden(int id, Object in, String column, String stored) { FieldInput f = new FieldInput(id, in, column, stored); f.shown = false; return f; }

    /** A picker filled with the first row of a table: "@Table". */
    static FieldInput pick(int id, String table, String column) { return new FieldInput(id, "@" + table, column, "@" + table); }

    /** "@Table": the first row of the table (for Accounts the cash box); "=GUID": that row. */
    static String pickGuid(String in) {
        // "=GUID" yields the GUID itself. "@Accounts" yields the lowest-numbered account with Code
        // '111'; any other "@Table" yields that table's lowest-numbered row.
        if (in.startsWith("=")) return in.substring(1);
        String table = in.substring(1);
        return first(table, table.equals("Accounts") ? "Code = '111'" : "");
    }

    /** A picker filled with a given row. */
    static FieldInput row(int id, String guid, String column) { return new FieldInput(id, "=" + guid, column, "=" + guid); }

    static void enter(Activity a, FieldInput f) {
        // The type of in decides check boxes and spinners before the view's type is looked at, so
        // a search picker is reached only with a String input.
        View v = a.findViewById(f.id);
        if (f.in instanceof Boolean) ((CompoundButton) v).setChecked((Boolean) f.in);
        else if (f.in instanceof Integer) ((Spinner) v).setSelection((Integer) f.in);
        else if (v instanceof ArbDbSearchEdit) ((ArbDbSearchEdit) v).setGUID(pickGuid((String) f.in));
        else ((EditText) v).setText((String) f.in);
    }

    /**
     * Picker inputs are resolved to GUIDs before comparing. Otherwise it falls back to a numeric
     * comparison that drops commas: expected "1000" and shown "1,000.00" both parse to 1000.0 and
     * match. Any parse failure counts as a mismatch.
     */
    static boolean same(String expected, String actual) {
        if (expected.startsWith("@") || expected.startsWith("=")) expected = pickGuid(expected);
        if (expected.equals(actual)) return true;
        try { return Double.parseDouble(expected) == Double.parseDouble(actual.replace(",", "")); } catch (Exception e) { return false; }
    }

    /** True when the loaded record shows what was entered. */
    static boolean shows(Activity a, FieldInput f) {
        // Mirrors enter branch for branch, reading each view back the way it was written.
        View v = a.findViewById(f.id);
        if (f.in instanceof Boolean) return ((CompoundButton) v).isChecked() == (Boolean) f.in;
        if (f.in instanceof Integer) return ((Spinner) v).getSelectedItemPosition() == (Integer) f.in;
        if (v instanceof ArbDbSearchEdit) return ((ArbDbSearchEdit) v).getGUID().equals(pickGuid((String) f.in));
        return same((String) f.in, ((EditText) v).getText().toString());
    }

    // ------------------------------------------------------------------ colour and image as the user picks them

    /** Opens the colour picker of the card and touches the red swatch. */
    static void pickRed(ArbDbCardActivity a) {
        // Opens the picker through the card's colour button; the name buttontColor is used as it
        // stands.
        click(a, R.id.buttontColor);
        Dialog d = ShadowDialog.getLatestDialog();
        // The first child of the dialog's content frame is the swatch grid, and each of its
        // children is a row of swatches. The flow later expects the stored colour to be 0xFF0000.
        ViewGroup grid = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        // swatch 0 is the current colour, then white, silver, grey, black, red
        ((ViewGroup) grid.getChildAt(1)).getChildAt(1).performClick();
    }

    /** Touches the image of the card and answers the picker with a picture file. */
    static void pickImage(ArbDbCardActivity a) throws Exception {
        // A blank 50 by 40 JPEG written to the cache directory serves as the picked picture.
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "t9.jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(a, R.id.imageCard);
        // Touching the image starts an activity for result. Its own intent is answered with
        // RESULT_OK and the file's Uri, the way a picker app returns a choice.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
    }

    // ------------------------------------------------------------------ short steps for the rule tests

    /** Opens a card from its main-menu button, or as MainApp opens it when this mode's menu hides it. */
    static ArbDbCardActivity card(MainApp app, int label, Class<?> cls) {
        // null means this mode's menu hides the card, so it is opened the way MainApp does
        // instead.
        ArbDbButton b = menuButton(app, label);
        if (b == null) return openAsMainApp(app, cls);
        b.performClick();
        return AppRun.next(app);
    }

    /** Adds one record on an open card and returns its GUID. */
    static String add(ArbDbCardActivity a, String name, FieldInput... fields) {
        // The add is judged by the table growing by exactly one from this count.
        int n0 = cnt(a.tableName, "");
        a.editName.setText(name);
        for (FieldInput f : fields) enter(a, f);
        click(a, R.id.imageAdd);
        // On failure the message carries the new toasts and ArbGlobal.messageMain, to show why the
        // card refused.
        assertTrue("add " + name + ": " + toasts() + "\n" + ArbGlobal.messageMain, AppRun.waitFor(() -> cnt(a.tableName, "") == n0 + 1, WAIT_MS));
        // The name field emptying marks the card as ready for new input. This wait is not
        // asserted.
        AppRun.waitFor(() -> a.editName.getText().length() == 0, WAIT_MS);
        // Read after the waits, so lastSaveGuid belongs to this add.
        return a.lastSaveGuid;
    }

    static String addOn(MainApp app, int label, Class<?> cls, String name, FieldInput... fields) {
        ArbDbCardActivity a = card(app, label, cls);
        String guid = add(a, name, fields);
        a.finish();
        // A short idle after finish lets the closed card settle before the next screen is opened.
        AppRun.idle(100);
        return guid;
    }

    /** Loads a record through the search dialog of the card. */
    static void find(ArbDbCardActivity a, String guid) {
        // The search is typed with the name as stored, which the card may have altered while
        // saving.
        String name = col(a.tableName, "Name", guid);
        click(a, R.id.imageGrid);
        Dialog d = ShadowDialog.getLatestDialog();
        ((ArbDBEditText) d.findViewById(R.id.editArbSearch)).setText(name);
        ListView l = d.findViewById(R.id.listArbSearch);
        ArbDbSearchAdapter ad = (ArbDbSearchAdapter) l.getAdapter();
        // Each adapter row with this GUID is clicked. If none matches, nothing is clicked and the
        // assertion that follows fails.
        for (int i = 0; i < ad.rowCount; i++) if (ad.row[i].guid.equals(guid)) l.performItemClick(null, i, i);
        assertTrue("find " + name, AppRun.waitFor(() -> a.currentGuid.equals(guid) && a.editName.getText().toString().equals(name), WAIT_MS));
        AppRun.idle(100);
    }

    /** Presses delete on the loaded record: the code's message, no question, the row stays. */
    static void deleteRefused(ArbDbCardActivity a) {
        // Kept so the row can be counted after the press.
        String guid = a.currentGuid;
        // Drains older toasts so that only the delete's messages are read.
        toasts();
        // Reset so that any AlertDialog found afterwards must have been opened by the delete
        // press.
        ShadowAlertDialog.reset();
        click(a, R.id.imageDelete);
        // A fixed idle instead of a wait, since a refusal changes nothing that could be polled.
        AppRun.idle(300);
        String shown = toasts();
        assertTrue(shown, shown.contains(Global.getLang(R.string.meg_card_can_not_delete_used)));
        assertNull("asked to delete a record in use", ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, cnt(a.tableName, "GUID = " + q(guid)));
    }

    /** Presses add on the filled card: refused with the code's message, nothing stored. */
    static void addRefused(ArbDbCardActivity a, int message) {
        int n0 = cnt(a.tableName, "");
        toasts();
        click(a, R.id.imageAdd);
        String err = Global.getLang(R.string.meg_error_saving);
        StringBuilder shown = new StringBuilder();
        // Each toasts() call returns only new toasts, so they are accumulated across polls. The
        // wait ends when the error-saving toast appears, and the assertion then demands both it
        // and the card-specific message.
        AppRun.waitFor(() -> shown.append(toasts()).indexOf(err) >= 0, WAIT_MS);
        assertTrue(a.getClass().getSimpleName() + ": " + shown, shown.indexOf(Global.getLang(message)) >= 0 && shown.indexOf(err) >= 0);
        // The row count must be unchanged from before the press.
        assertEquals(n0, cnt(a.tableName, ""));
    }

    // ------------------------------------------------------------------ the common flow

    static class Card {
        /**
         * job tags the card's failures in the report; fields are entered in order for every record
         * the flow creates.
         */
        String job; int label; Class<? extends ArbDbCardActivity> cls; FieldInput[] fields;
        Card(String job, int label, Class<? extends ArbDbCardActivity> cls, FieldInput... fields) {
            this.job = job; this.label = label; this.cls = cls; this.fields = fields;
        }
    }

    /**
     * Failures of the card currently in flow. The main test resets it per card, and check appends
     * to it.
     */
    static List<String> fails;
    /**
     * Twenty seconds for each polled condition.
     */
    static final int WAIT_MS = 20000;

    static boolean check(String what, boolean ok) {
        // Records the failure together with the toasts since the last drain, then returns ok so
        // that a caller can stop or skip dependent steps.
        if (!ok) fails.add(what + " [toasts: " + toasts() + "]");
        return ok;
    }

    /**
     * Opens the card from the main menu (or as MainApp opens it when this mode's menu hides it), adds two
     * records, finds the first by the search dialog, modifies it, moves last/prior/next/first, deletes the second,
     * then closes with unsaved edits and saves them when asked.
     */
    static void flow(MainApp app, Card c) throws Exception {
        ArbDbCardActivity a = card(app, c.label, c.cls);
        // Test names join "t9 ", the job and a letter; for example job B2 gives "t9 B2 A" and "t9
        // B2 B".
        String t = a.tableName, n = "t9 " + c.job;
        int n0 = cnt(t, "");

        a.editName.setText(n + " A");
        for (FieldInput f : c.fields) enter(a, f);
        if (a.isColorCard) pickRed(a);
        if (a.isImageCard) pickImage(a);
        // tap records a failure when add is disabled, and on a new record the modify button must
        // be disabled. A failure ends the flow, since every later step needs record A.
        if (!check("add enabled on a new record", tap(a, R.id.imageAdd) && !a.findViewById(R.id.imageModified).isEnabled())) return;
        if (!check("add A", AppRun.waitFor(() -> cnt(t, "") == n0 + 1, WAIT_MS))) return;
        String gA = a.lastSaveGuid;
        // Compares each field that has an expected stored value with A's column.
        storedAsEntered(c, t, gA, "A");
        // The colour column holds the decimal text of 0xFF0000, that is "16711680", after pickRed.
        if (a.isColorCard) check("A.Color " + col(t, "Color", gA), col(t, "Color", gA).equals(Integer.toString(0xFF0000)));
        // A's picture file is expected under defPath plus "images//", named by A's GUID.
        File image = external(ArbDbConst.defPath + "images//" + gA);
        if (a.isImageCard) check("image of A under images//", AppRun.waitFor(image::exists, WAIT_MS));

        // Waits for the card to clear before B is typed, so B's input doesn't land on the record
        // just saved.
        AppRun.waitFor(() -> a.editName.getText().length() == 0, WAIT_MS);
        a.editName.setText(n + " B");
        for (FieldInput f : c.fields) enter(a, f);
        tap(a, R.id.imageAdd);
        if (!check("add B", AppRun.waitFor(() -> cnt(t, "") == n0 + 2, WAIT_MS))) return;
        // B's GUID is needed later for the last, next and delete checks.
        String gB = a.lastSaveGuid;
        AppRun.waitFor(() -> a.editName.getText().length() == 0, WAIT_MS);

        // the search dialog, typed with A's name as stored
        String nameA = col(t, "Name", gA), latinA = col(t, "LatinName", gA);
        // tap, so a disabled search button is reported instead of clicked.
        tap(a, R.id.imageGrid);
        Dialog d = ShadowDialog.getLatestDialog();
        // The rest of this block runs only when a dialog with the search list is showing;
        // otherwise the failure is recorded and the flow carries on with modify.
        if (check("search dialog shown", d != null && d.isShowing() && d.findViewById(R.id.listArbSearch) != null)) {
            ((ArbDBEditText) d.findViewById(R.id.editArbSearch)).setText(nameA);
            ListView l = d.findViewById(R.id.listArbSearch);
            ArbDbSearchAdapter ad = (ArbDbSearchAdapter) l.getAdapter();
            int pos = -1;
            // The last position whose GUID is A's is kept.
            for (int i = 0; i < ad.rowCount; i++) if (ad.row[i].guid.equals(gA)) pos = i;
            if (check("search '" + nameA + "' lists A", pos >= 0)) {
                l.performItemClick(null, pos, pos);
                check("search loads A", AppRun.waitFor(() -> a.currentGuid.equals(gA) && a.editName.getText().toString().equals(nameA), WAIT_MS));
                AppRun.idle(100);
                // Fields marked hidden, such as passwords, are not read back.
                for (FieldInput f : c.fields) if (f.shown) check("A shows " + f.column, shows(a, f));
                if (a.isColorCard) check("A shows its colour", a.colorCard == 0xFF0000);
            }
        }

        // modify: a new name (the latin name follows when it was the same), notes, and the image removed
        String nameA2 = nameA.equals(n + " A") ? n + " A2" : nameA;
        // If the stored name is what was typed, the new name gets a 2, for example "t9 B2 A"
        // becomes "t9 B2 A2"; otherwise the stored name is kept. LatinName is then expected to
        // follow only when it equalled the old name.
        String latinA2 = latinA.equals(nameA) ? nameA2 : latinA;
        a.editName.setText(nameA2);
        a.editNotes.setText("t9 changed");
        if (a.isImageCard) click(a, R.id.imageDeleteImage);
        // On a loaded record add must be disabled, and modify is pressed only when that holds.
        if (check("modify enabled on a loaded record", !a.findViewById(R.id.imageAdd).isEnabled())) tap(a, R.id.imageModified);
        // The notes text marks the saved modification of A, found by count.
        check("modify A", AppRun.waitFor(() -> cnt(t, "Notes = 't9 changed' and GUID = " + q(gA)) == 1, WAIT_MS));
        check("A.Name " + col(t, "Name", gA) + " / LatinName " + col(t, "LatinName", gA),
                col(t, "Name", gA).equals(nameA2) && col(t, "LatinName", gA).equals(latinA2));
        storedAsEntered(c, t, gA, "modified A");
        if (a.isColorCard) check("modified A.Color " + col(t, "Color", gA), col(t, "Color", gA).equals(Integer.toString(0xFF0000)));
        // Removing the image and saving must delete A's picture file.
        if (a.isImageCard) check("image of A removed", AppRun.waitFor(() -> !image.exists(), WAIT_MS));
        AppRun.idle(100);

        tap(a, R.id.imageLast);
        // B was added last, so last is expected to land on it.
        check("last -> B", AppRun.waitFor(() -> a.currentGuid.equals(gB), WAIT_MS));
        AppRun.idle(100);
        check("next and last disabled on the last record", !a.findViewById(R.id.imageNext).isEnabled() && !a.findViewById(R.id.imageLast).isEnabled());
        tap(a, R.id.imagePrior);
        // A is recognised by its GUID and its changed notes; B's notes are expected to be empty
        // because they were never set.
        check("prior -> A", AppRun.waitFor(() -> a.currentGuid.equals(gA) && a.editNotes.getText().toString().equals("t9 changed"), WAIT_MS));
        AppRun.idle(100);
        tap(a, R.id.imageNext);
        check("next -> B", AppRun.waitFor(() -> a.currentGuid.equals(gB) && a.editNotes.getText().toString().equals(""), WAIT_MS));
        AppRun.idle(100);
        // The first record is computed with the card's own whereField and order by Number, since
        // the table may hold rows older than A.
        String gFirst = first(t, a.whereField);
        tap(a, R.id.imageFirst);
        check("first", AppRun.waitFor(() -> a.currentGuid.equals(gFirst), WAIT_MS));
        AppRun.idle(100);
        check("first and prior disabled on the first record", !a.findViewById(R.id.imageFirst).isEnabled() && !a.findViewById(R.id.imagePrior).isEnabled());

        tap(a, R.id.imageLast);
        // Back to B, so that B is the record that gets deleted.
        AppRun.waitFor(() -> a.currentGuid.equals(gB), WAIT_MS);
        AppRun.idle(100);
        // Reset so that the latest AlertDialog must be the delete question.
        ShadowAlertDialog.reset();
        tap(a, R.id.imageDelete);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        if (check("delete asks", ask != null && ask.isShowing())) ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The table returns to n0 + 1 and no row with B's GUID remains.
        check("delete B", AppRun.waitFor(() -> cnt(t, "") == n0 + 1 && cnt(t, "GUID = " + q(gB)) == 0, WAIT_MS));
        AppRun.waitFor(() -> a.editName.getText().length() == 0, WAIT_MS);

        // closing with unsaved edits asks; OK saves, then the card closes
        a.editName.setText(n + " C");
        // Unsaved input for a record C, so that leaving the card must ask first.
        for (FieldInput f : c.fields) enter(a, f);
        ShadowAlertDialog.reset();
        // The menu image leaves the card. With edits pending, it must show a question, whose
        // positive button saves.
        click(a, R.id.imageMenu);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        if (check("closing with edits asks", ask != null && ask.isShowing())) ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // C saved brings the table to n0 + 2, and the card must be finishing.
        check("OK saves C and closes", AppRun.waitFor(() -> cnt(t, "") == n0 + 2 && a.isFinishing(), WAIT_MS));
        // Closed by hand after a failure, so the next card starts from the main screen.
        if (!a.isFinishing()) a.finish();
        AppRun.idle(100);
    }

    static void storedAsEntered(Card c, String t, String guid, String which) {
        // Fields with a null stored value, such as the confirm-password field, are skipped.
        for (FieldInput f : c.fields)
            if (f.stored != null) check(which + "." + f.column + " = " + col(t, f.column, guid), same(f.stored, col(t, f.column, guid)));
    }

    /** Presses a card button as a user can: only when it is enabled. */
    static boolean tap(Activity a, int id) {
        View v = a.findViewById(id);
        // getResourceEntryName puts the id's name, for example "imageAdd", in the failure text. A
        // disabled button is not clicked, and false is returned.
        if (!check("button enabled: " + a.getResources().getResourceEntryName(id), v.isEnabled())) return false;
        v.performClick();
        return true;
    }

    /**
     * Runs the shared flow on every card in the list and reports all failing cards together rather
     * than stopping at the first.
     */
    @Test
    public void everyCardAddsFindsModifiesMovesAndDeletes() throws Exception {
        MainApp app = start();
        // The expected stored value can differ from the input: spinner position 1 on the account
        // card is expected as Type "2", and a ticked radio button is expected as "1".
        Card[] cards = {
                new Card("B2", R.string.card_accounts, CardAccounts.class,
                        pick(R.id.editParent, "Accounts", "ParentGUID"), f(R.id.spinnerType, 1, "Type", "2")),
                new Card("B3", R.string.card_customers, CardCustomers.class,
                        f(R.id.editPhone, "555 01", "Phone", "555 01"), f(R.id.editEmail, "a@t9.test", "Email", "a@t9.test"),
                        f(R.id.checkIsWeb, false, "IsWeb", "0")),
                new Card("B6", R.string.card_groups, CardGroups.class,
                        f(R.id.checkIsViewPos, false, "IsViewPos", "0"), f(R.id.checkIsViewWaiters, false, "IsViewWaiters", "0")),
                new Card("B4", R.string.card_materials, CardMaterials.class,
                        pick(R.id.editGroups, "Groups", "GroupGUID"), f(R.id.editUnity, "piece", "Unity", "piece"),
                        f(R.id.editConsumer, "12.5", "Consumer", "12.5"), f(R.id.checkIsViewPos, false, "IsViewPos", "0")),
                new Card("B9", R.string.card_stores, CardStores.class,
                        pick(R.id.editStores, "Stores", "ParentGUID"), f(R.id.editOrder, "3", "Ord", "3")),
                new Card("B10", R.string.card_taxes, CardTaxes.class,
                        f(R.id.editPrice, "15", "Price", "15"), f(R.id.radioPriceNotIncludeTax, true, "Type", "1")),
                new Card("B11", R.string.card_prices, CardPrices.class,
                        f(R.id.editPrice0, "1", "Price0", "1"), f(R.id.editPrice11, "11", "Price11", "11")),
                new Card("B12", R.string.card_parts, CardParts.class,
                        f(R.id.editClientIP, "127.0.0.1", "ClientIP", "127.0.0.1"), pick(R.id.editPrinters, "Printers", "PrinterGUID")),
                new Card("B13", R.string.card_waiters, CardWaiters.class,
                        pick(R.id.editUsers, "Users", "UserBillGUID"), pick(R.id.editPatterns, "PosPatterns", "PosPatternsGUID"),
                        f(R.id.checkIsSetting, false, "IsSetting", "0")),
                new Card("B14", R.string.card_tables, CardTables.class,
                        pick(R.id.editHosts, "Hosts", "HostGUID"), f(R.id.editPersons, "4", "Persons", "4")),
                new Card("B15", R.string.card_notes, CardNotes.class,
                        f(R.id.editPrice, "2.5", "Price", "2.5")),
                new Card("B16", R.string.card_users, CardUsers.class,
                        hidden(R.id.editPassword, "pw", "Password", Global.encrypt("pw").trim()), hidden(R.id.editConfirmPassword, "pw", "Password", null),
                        f(R.id.editAddress, "Main street", "Address", "Main street"), pick(R.id.editStores, "Stores", "StoreGUID"),
                        f(R.id.checkIsDistribution, true, "IsDistribution", "1")),
                new Card("B18", R.string.card_gallery, CardGallery.class,
                        pick(R.id.editMaterials, "Materials", "MaterialGUID")),
                new Card("B19", R.string.card_employees, CardEmployees.class,
                        f(R.id.editPhone, "555 02", "Phone", "555 02"), f(R.id.radioFemale, true, "Gender", "1"),
                        f(R.id.editBarcode, "E-1", "Barcode", "E-1")),
                new Card("B20", R.string.calculating_salary_system, CardSalarySystem.class,
                        f(R.id.editSalary, "1000", "Salary", "1000"), f(R.id.editTransportationAllowance, "50", "TransportationAllowance", "50")),
                new Card("B21", R.string.card_permanences, CardPermanences.class,
                        pick(R.id.editEmployees, "Employees", "EmployeeGUID")),
                new Card("B22", R.string.card_patients, CardPatients.class,
                        f(R.id.editPhone, "555 03", "Phone", "555 03"), f(R.id.radioFemale, true, "Gender", "1"),
                        f(R.id.editBloodCode, "O+", "BloodCode", "O+")),
                new Card("B23", R.string.reviews, CardReviews.class,
                        f(R.id.editDrug, "aspirin", "Drug", "aspirin"), pick(R.id.editPatients, "Patients", "PatientGUID")),
                new Card("B24", R.string.card_appointments, CardAppointments.class,
                        pick(R.id.editCustomers, "Customers", "PatientGUID")),
                new Card("B25", R.string.types_appointments, CardTypeAppointments.class),
        };
        StringBuilder all = new StringBuilder();
        for (Card c : cards) {
            // Each card starts with a fresh failure list and an empty messageMain, so the report
            // shows only its own log.
            fails = new ArrayList<>();
            ArbGlobal.messageMain = "";
            toasts();
            try {
                // A throw inside flow is recorded as a failure, so the remaining cards still run.
                flow(app, c);
            } catch (Throwable e) {
                fails.add("threw " + e);
            }
            if (!fails.isEmpty())
                all.append(c.job).append(' ').append(c.cls.getSimpleName()).append(": ").append(fails)
                        .append("\n  log: ").append(ArbGlobal.messageMain.replace("\n", "\n  ")).append('\n');
        }
        // An empty report means every card passed; otherwise the message lists each failing card
        // with its failures and log.
        assertEquals("", all.toString());
    }

    // ------------------------------------------------------------------ rules that differ between the cards

    @Test
    public void cardsRefuseRecordsInUseAndEmptyRequiredFields() throws Exception {
        // Builds records that other rows refer to, then checks that each card refuses to delete
        // them. After that it checks the required-field rule of each card.
        MainApp app = start();
        // records in use: the account a customer card made (Customers.AccountGUID), its parent account,
        // the main store (the default bill patterns name it), an appointment type an appointment uses
        String cust = addOn(app, R.string.card_customers, CardCustomers.class, "t9 used customer");
        // Saving a customer is expected to create its account, named after the customer, under
        // Setting.parentCustomerDef, with Code "121001".
        String acc = col("Customers", "AccountGUID", cust);
        assertEquals("t9 used customer", col("Accounts", "Name", acc));
        assertEquals(Setting.parentCustomerDef, col("Accounts", "ParentGUID", acc));
        assertEquals("121001", col("Accounts", "Code", acc));
        ArbDbCardActivity a = card(app, R.string.card_accounts, CardAccounts.class);
        find(a, acc);
        deleteRefused(a);
        // The parent account of the customer accounts must be refused as well.
        find(a, Setting.parentCustomerDef);
        deleteRefused(a);
        a.finish();
        a = card(app, R.string.card_stores, CardStores.class);
        // The lowest-numbered store, which the comment above says the default bill patterns name.
        find(a, first("Stores", ""));
        deleteRefused(a);
        a.finish();
        String type = addOn(app, R.string.types_appointments, CardTypeAppointments.class, "t9 used type");
        // An appointment with an empty name, linked to the new type through the type picker.
        String visit = addOn(app, R.string.card_appointments, CardAppointments.class, "", row(R.id.editType, type, "TypeGUID"));
        assertEquals(type, col("Appointments", "TypeGUID", visit));
        a = card(app, R.string.types_appointments, CardTypeAppointments.class);
        find(a, type);
        deleteRefused(a);
        a.finish();

        // required fields, each as its card checks it
        a = card(app, R.string.card_stores, CardStores.class);
        // An empty name must be refused with the check-name message. Then the first store's own
        // name must be refused as a repeated name.
        a.editName.setText("");
        addRefused(a, R.string.meg_check_name);
        a.editName.setText(col("Stores", "Name", first("Stores", "")));
        addRefused(a, R.string.repeater_name);
        a.finish();
        a = card(app, R.string.card_customers, CardCustomers.class);
        // The card is added with the parent picker set to the GUID shown, and it must be refused
        // with the branch-account message.
        a.editName.setText("t9 no branch");
        ((ArbDbSearchEdit) a.findViewById(R.id.editParent)).setGUID("00000000-0000-0000-0000-000000000000");
        addRefused(a, R.string.meg_check_branch_account);
        a.finish();
        // Two groups are added before a material is tried with no group chosen.
        addOn(app, R.string.card_groups, CardGroups.class, "t9 group 1");
        addOn(app, R.string.card_groups, CardGroups.class, "t9 group 2");
        a = card(app, R.string.card_materials, CardMaterials.class);
        a.editName.setText("t9 no group");
        addRefused(a, R.string.meg_check_group);
        a.finish();
        a = card(app, R.string.card_waiters, CardWaiters.class);
        a.editName.setText("t9 no user");
        addRefused(a, R.string.meg_check_user);
        a.finish();
        a = card(app, R.string.card_users, CardUsers.class);
        // Password and confirmation differ, so the card must refuse with the password message.
        a.editName.setText("t9 mistyped");
        ((EditText) a.findViewById(R.id.editPassword)).setText("pw1");
        ((EditText) a.findViewById(R.id.editConfirmPassword)).setText("pw2");
        addRefused(a, R.string.meg_check_Password);
        a.finish();
        // The end time 9:30 is before the start time 10:00, so the card must refuse with the time
        // message.
        a = card(app, R.string.card_appointments, CardAppointments.class);
        ((com.dalvevex.arbdatabase.ArbDbTimeEdit) a.findViewById(R.id.editStartTime)).setTime(10, 0);
        ((com.dalvevex.arbdatabase.ArbDbTimeEdit) a.findViewById(R.id.editEndTime)).setTime(9, 30);
        addRefused(a, R.string.meg_check_time);
        a.finish();
        a = card(app, R.string.card_permanences, CardPermanences.class);
        // Nothing is entered, so the card must refuse for the missing employee.
        addRefused(a, R.string.meg_check_employee);
        a.finish();
        a = card(app, R.string.reviews, CardReviews.class);
        addRefused(a, R.string.meg_check_patient);
        a.finish();
    }

    @Test
    public void chartsShowTheTreesAndOpenTheCards() throws Exception {
        MainApp app = start();
        // A child of the cash box account, whose Code is 111, is expected to get Code 1111.
        String child = addOn(app, R.string.card_accounts, CardAccounts.class, "t9 child", pick(R.id.editParent, "Accounts", "ParentGUID"));
        assertEquals("1111", col("Accounts", "Code", child));
        com.dalvevex.arbdatabase.ArbDbTreeActivity chart = press(app, R.string.chart_accounts);
        // Each node is written as level, colon and code, with "+" for a parent. For example, the
        // cash box with its new child gives "0:111+ 1:1111 ".
        StringBuilder tree = new StringBuilder();
        for (com.dalvevex.arbdatabase.ArbDbTreeAdapter.TTreeNode node : chart.adapter.row)
            tree.append(node.level).append(':').append(node.code).append(node.isParent ? "+ " : " ");
        assertEquals("0:111+ 1:1111 0:112 0:121 0:131 0:132 0:211 0:212 0:311 0:312 0:411 0:511 ", tree.toString());
        // Position 1 is the new child account, so the double tap must open the account card loaded
        // with it.
        tapTwice(chart, 1);
        CardAccounts acc = AppRun.next(chart);
        assertTrue(AppRun.waitFor(() -> acc.currentGuid.equals(child) && acc.editName.getText().toString().equals("t9 child"), WAIT_MS));
        acc.finish();
        chart.finish();

        String g = addOn(app, R.string.card_groups, CardGroups.class, "t9 G");
        String sub = addOn(app, R.string.card_groups, CardGroups.class, "t9 S", row(R.id.editParent, g, "ParentGUID"));
        String m1 = addOn(app, R.string.card_materials, CardMaterials.class, "t9 M1", row(R.id.editGroups, sub, "GroupGUID"));
        String m2 = addOn(app, R.string.card_materials, CardMaterials.class, "t9 M2", row(R.id.editGroups, g, "GroupGUID"));
        chart = press(app, R.string.chart_materials);
        // This time each node is written with its name, showing that materials nest under their
        // groups.
        tree = new StringBuilder();
        for (com.dalvevex.arbdatabase.ArbDbTreeAdapter.TTreeNode node : chart.adapter.row)
            tree.append(node.level).append(':').append(node.name).append(node.isParent ? "+ " : " ");
        // G is at level 0, S under G at level 1, M1 under S at level 2, and M2 directly under G at
        // level 1.
        assertEquals("0:t9 G+ 1:t9 S+ 2:t9 M1 1:t9 M2 ", tree.toString());
        // Position 1 is group S, which opens the group card. Position 3, M2, opens the material
        // card further down.
        tapTwice(chart, 1);
        CardGroups cg = AppRun.next(chart);
        assertTrue(AppRun.waitFor(() -> cg.currentGuid.equals(sub) && cg.editName.getText().toString().equals("t9 S"), WAIT_MS));
        cg.finish();
        tapTwice(chart, 3);
        CardMaterials cm = AppRun.next(chart);
        assertTrue(AppRun.waitFor(() -> cm.currentGuid.equals(m2) && cm.editName.getText().toString().equals("t9 M2"), WAIT_MS));
    }

    /** The first tap on a tree row selects it, the second opens it. */
    static void tapTwice(Activity chart, int pos) {
        ListView list = chart.findViewById(R.id.listTree);
        // The first click selects the row and the second opens it, so both are needed.
        list.performItemClick(null, pos, pos);
        list.performItemClick(null, pos, pos);
    }

    @Test
    public void stockCountBooksTheInventoryBill() throws Exception {
        MainApp app = start();
        String g = addOn(app, R.string.card_groups, CardGroups.class, "t9 stock group");
        // A second unit "box" is given a factor of 5, which the unit switch below relies on.
        String m = addOn(app, R.string.card_materials, CardMaterials.class, "t9 counted",
                row(R.id.editGroups, g, "GroupGUID"), f(R.id.editUnity, "piece", "Unity", "piece"),
                f(R.id.editUnit2, "box", "Unit2", "box"), f(R.id.editUnit2Fact, "5", "Unit2Fact", "5"));
        String store = first("Stores", "");
        // ten pieces came into the main store on a store-input bill
        com.dalvevex.arbdatabase.ArbDbClass.BillItems[] items = {new com.dalvevex.arbdatabase.ArbDbClass.BillItems()};
        // One bill line of 10 at factor 1 is booked into the first store through
        // AppBills.createBill with the store-in pattern.
        items[0].matGUID = m;
        items[0].qty = 10;
        items[0].fact = 1;
        new AppBills().createBill(Global.newGuid(), false, false, Setting.patternsStoreIn, Global.getDateNow(), "t9 in", 0,
                "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", store,
                0, 0, 0, 0, 0, 0, 0, 0, 0, false, Global.userGUID, items, false);

        ListMaterials list = press(app, R.string.list_materials);
        ListView lv = list.findViewById(R.id.listTree);
        // Waits until the list has an adapter that holds a row for the material.
        assertTrue(AppRun.waitFor(() -> lv.getAdapter() != null && stockRow(lv, m) >= 0, WAIT_MS));
        ListMaterialsAdapter.TListRow r = ((ListMaterialsAdapter) lv.getAdapter()).row[stockRow(lv, m)];
        // 10 pieces in the main store, shown in the material's first unit.
        assertEquals(10, r.qty, 0.0001);
        assertEquals("piece", r.unityName);
        assertEquals(store, r.storeGUID);

        // counted 7: a second tap opens the count, OK books the difference out of the store
        int pos = stockRow(lv, m);
        lv.performItemClick(null, pos, pos);
        lv.performItemClick(null, pos, pos);
        // The latest dialog is the count dialog opened by the second tap.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editBalance)).setText("7");
        click(d, R.id.buttonOK);
        // A settlement bill is recognised by the store-out pattern together with the
        // inventory-settlement note.
        String where = "BillsPatternsGUID = " + q(Setting.patternsStoreOut) + " and Notes = " + q(Global.getLang(R.string.inventory_settlement));
        assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> cnt("Bills", where) == 1, WAIT_MS));
        String bill = first("Bills", where);
        assertEquals(store, col("Bills", "StoreGUID", bill));
        // 10 counted down to 7 gives a line quantity of 10 - 7 = 3.
        assertEquals(3, Double.parseDouble(one("select Qty as V from BillItems where ParentGUID = " + q(bill) + " and MaterialGUID = " + q(m))), 0.0001);
        // The list must then show 7 for the material.
        assertTrue(AppRun.waitFor(() -> stockRow(lv, m) >= 0
                && ((ListMaterialsAdapter) lv.getAdapter()).row[stockRow(lv, m)].qty == 7, WAIT_MS));

        // in the second unit (boxes of 5): 7 pieces are 1.4 box; counting 1 box books 0.4 box = 2 pieces out
        ((Spinner) list.findViewById(R.id.spinnerUntis)).setSelection(2);
        // Spinner position 2 switches to the second unit: 7 pieces / 5 = 1.4 boxes.
        assertTrue(AppRun.waitFor(() -> stockRow(lv, m) >= 0 && Math.abs(((ListMaterialsAdapter) lv.getAdapter()).row[stockRow(lv, m)].qty - 1.4) < 1e-9
                && ((ListMaterialsAdapter) lv.getAdapter()).row[stockRow(lv, m)].unityName.equals("box"), WAIT_MS));
        int pos2 = stockRow(lv, m);
        lv.performItemClick(null, pos2, pos2);
        lv.performItemClick(null, pos2, pos2);
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editBalance)).setText("1");
        click(d, R.id.buttonOK);
        // Counting 1 box must create a second settlement bill.
        assertTrue(AppRun.waitFor(() -> cnt("Bills", where) == 2, WAIT_MS));
        // The newer of the two bills is the one with the highest Number.
        String bill2 = one("select GUID as V from Bills where " + where + " order by Number desc limit 1");
        // 1.4 - 1 = 0.4 box, and 0.4 × 5 = 2 pieces, so the line quantity is stored in pieces.
        assertEquals(2, Double.parseDouble(one("select Qty as V from BillItems where ParentGUID = " + q(bill2))), 0.0001);
        // 7 - 2 = 5 pieces remain, which the list shows as 1 box.
        assertTrue(AppRun.waitFor(() -> stockRow(lv, m) >= 0
                && Math.abs(((ListMaterialsAdapter) lv.getAdapter()).row[stockRow(lv, m)].qty - 1) < 1e-9, WAIT_MS));
        list.finish();

        // a material on a bill cannot be deleted
        ArbDbCardActivity card = card(app, R.string.card_materials, CardMaterials.class);
        find(card, m);
        // The material now appears on bills, so the card must refuse to delete it.
        deleteRefused(card);
    }

    static int stockRow(ListView lv, String material) {
        ListMaterialsAdapter ad = (ListMaterialsAdapter) lv.getAdapter();
        // Returns the first row for the material, skips null slots, and returns -1 when the
        // material is absent.
        for (int i = 0; i < ad.rowCount; i++) if (ad.row[i] != null && ad.row[i].matGUID.equals(material)) return i;
        return -1;
    }

    static void click(Dialog d, int id) {
        // Same as the Activity version, but for views inside a dialog.
        d.findViewById(id).performClick();
    }

    @Test
    public void smartInputAddsOneMaterialPerLine() throws Exception {
        MainApp app = start();
        SmartMaterials sm = press(app, R.string.smart_input);
        int n0 = cnt("Materials", "");
        ((EditText) sm.findViewById(R.id.editName2)).setText("t9 S1\nt9 S2");
        ((EditText) sm.findViewById(R.id.editPrice2)).setText("5\n6");
        ((EditText) sm.findViewById(R.id.editGroup2)).setText("t9 SG\nt9 SG");
        ((EditText) sm.findViewById(R.id.editPart2)).setText("t9 SP\nt9 SP");
        ((EditText) sm.findViewById(R.id.editUnity00)).setText("box\nbag");
        // The OK button on the quick tab is found by its text. The double cast works because ok is
        // in fact an ArrayList.
        List<View> ok = new ArrayList<>();
        sm.findViewById(R.id.tabQuick).findViewsWithText((ArrayList<View>) (List<?>) ok, Global.getLang(R.string.acc_ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        // Two lines must give exactly two new materials.
        assertTrue(toasts() + ArbGlobal.messageMain, AppRun.waitFor(() -> cnt("Materials", "") == n0 + 2, WAIT_MS));
        String group = first("Groups", "Name = 't9 SG'");
        String part = first("Parts", "Name = 't9 SP'");
        // The same group and part name on both lines must yield one row each, not two.
        assertEquals(1, cnt("Groups", "Name = 't9 SG'"));
        assertEquals(1, cnt("Parts", "Name = 't9 SP'"));
        String s1 = first("Materials", "Name = 't9 S1'"), s2 = first("Materials", "Name = 't9 S2'");
        // The price lines are expected in the Consumer column: 5 for S1 and 6 for S2.
        assertEquals(5, Double.parseDouble(col("Materials", "Consumer", s1)), 0.001);
        assertEquals(6, Double.parseDouble(col("Materials", "Consumer", s2)), 0.001);
        // S2 takes the second line of every field: unit "bag", and the single group and part rows.
        assertEquals("bag", col("Materials", "Unity", s2));
        assertEquals(group, col("Materials", "GroupGUID", s2));
        assertEquals(part, col("Materials", "PartGUID", s2));
    }

    /** Opens the main menu (the menu image of the main screen) and chooses a row. */
    static void mainMenu(MainApp app, int row) {
        // The menu image of the main screen opens the menu dialog.
        click(app, R.id.imageMenu);
        AppRun.idle(100);
        Dialog d = ShadowDialog.getLatestDialog();
        ArrayList<View> rows = new ArrayList<>();
        // Rows are found by their label text in the dialog's decor view, and the first match is
        // clicked.
        d.getWindow().getDecorView().findViewsWithText(rows, Global.getLang(row), View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no menu row " + Global.getLang(row), rows.isEmpty());
        rows.get(0).performClick();
        AppRun.idle(100);
    }

    /** Logs out through the main menu and signs in through the login dialog (a sole user is signed in by itself). */
    static void login(MainApp app, String user, String password) {
        // userGUID is compared with this value to see whether anyone has signed in again.
        String none = "00000000-0000-0000-0000-000000000000";
        mainMenu(app, R.string.logout);
        // The wait ends either when a user is signed in without a dialog, as with a sole user, or
        // when the login dialog with its username field shows.
        assertTrue(AppRun.waitFor(() -> !com.dalvevex.arbdatabase.ArbDbGlobal.userGUID.equals(none) || (ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.editUsername) != null), WAIT_MS));
        // The dialog is filled only when no one was signed in by itself.
        if (com.dalvevex.arbdatabase.ArbDbGlobal.userGUID.equals(none)) {
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.editUsername)).setText(user);
            ((EditText) d.findViewById(R.id.editPassword)).setText(password);
            click(d, R.id.buttonOK);
        }
        assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> !com.dalvevex.arbdatabase.ArbDbGlobal.userGUID.equals(none), WAIT_MS));
        // A longer idle after signing in lets the main screen rebuild its menu.
        AppRun.idle(500);
    }

    @Test
    public void userWithoutTheViewRightOnACardGetsNoButton() throws Exception {
        MainApp app = start();
        CardUsers u = press(app, R.string.card_users);
        // the admin cannot be deleted
        find(u, first("Users", "IsAdmin = 1"));
        // The admin row must be refused with the manager message, and no delete question may
        // appear.
        ShadowAlertDialog.reset();
        toasts();
        click(u, R.id.imageDelete);
        AppRun.idle(300);
        assertTrue(toasts().contains(Global.getLang(R.string.meg_manager_deleted)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // New clears the card so that the clerk becomes a fresh record.
        click(u, R.id.imageNew);
        AppRun.idle(100);
        u.editName.setText("t9 clerk");
        ((EditText) u.findViewById(R.id.editPassword)).setText("pw");
        ((EditText) u.findViewById(R.id.editConfirmPassword)).setText("pw");
        // cards tab: untick "view" on the taxes card
        ListView cards = u.findViewById(R.id.listUserCards);
        // Each line of the rights list is built through the adapter. The line named after the
        // taxes card has its view toggle clicked, and its position is kept to show that it was
        // found.
        int pos = -1;
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            View line = cards.getAdapter().getView(i, null, cards);
            if (((android.widget.TextView) line.findViewById(R.id.textName)).getText().toString().equals(Global.getLang(R.string.card_taxes))) {
                line.findViewById(R.id.layoutView).performClick();
                pos = i;
            }
        }
        assertTrue(pos >= 0);
        int n0 = cnt("Users", "");
        click(u, R.id.imageAdd);
        assertTrue(toasts(), AppRun.waitFor(() -> cnt("Users", "") == n0 + 1, WAIT_MS));
        // the user's options rows are written after the Users row, on the save thread
        assertTrue(AppRun.waitFor(() -> "0".equals(one("select IsView as V from UserOptions where ParentGUID = " + q(u.lastSaveGuid) + " and KeyName = 'card_taxes'")), WAIT_MS));
        String clerk = u.lastSaveGuid;
        // The other cards keep their view right as 1.
        assertEquals("1", one("select IsView as V from UserOptions where ParentGUID = " + q(clerk) + " and KeyName = 'card_accounts'"));
        // The password must not be stored as typed.
        assertNotEquals("pw", col("Users", "Password", clerk));
        u.finish();
        AppRun.idle(100);

        login(app, "t9 clerk", "pw");
        assertEquals(clerk, com.dalvevex.arbdatabase.ArbDbGlobal.userGUID);
        // Signed in as the clerk, the menu shows the accounts card but has no button for the taxes
        // card.
        assertNotNull(menuButton(app, R.string.card_accounts));
        assertNull(menuButton(app, R.string.card_taxes));

        // Signs back in as Admin with an empty password; the taxes button is then shown again.
        login(app, "Admin", "");
        assertNotNull(menuButton(app, R.string.card_taxes));
    }

    @Test
    public void aNewBillPatternBecomesAMenuButton() throws Exception {
        MainApp app = start();
        // Opens pattern management from the main menu, then the bill patterns card through the
        // dialog's Bills button.
        mainMenu(app, R.string.accounting_patterns_management);
        Dialog d = ShadowDialog.getLatestDialog();
        click(d, R.id.buttonBills);
        CardBillsPatterns p = AppRun.next(app);
        // Spinner position 1 is expected to store BillType 1, with Type 1 and IsInput 0 on the
        // pattern row.
        String guid = add(p, "t9 pattern", f(R.id.spinnerBillType, 1, "BillType", "1"));
        assertEquals("1", col("BillsPatterns", "Type", guid));
        assertEquals("0", col("BillsPatterns", "IsInput", guid));
        p.finish();
        AppRun.idle(100);

        // After signing in again, the main screen must show a button labelled with the new
        // pattern's name.
        login(app, "Admin", "");
        List<ArbDbButton> list = new ArrayList<>();
        buttons(app.getWindow().getDecorView(), list);
        ArbDbButton b = null;
        for (ArbDbButton x : list) if (x.getText().toString().equals("t9 pattern")) b = x;
        assertNotNull("no menu button for the new pattern", b);
        b.performClick();
        // The button must start Bills with the pattern's GUID in the PatternsGUID extra.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Bills.class.getName(), started.getComponent().getClassName());
        assertEquals(guid, started.getExtras().getString("PatternsGUID"));
    }
}
