/*
 * Each screen is reached through the same route the app uses: a button, a menu image, a dialog row
 * or showActivityReconnect with the extras it would pass. go captures the Intent the route starts
 * with Robolectric's shadow, builds that activity from it and scans ArbGlobal.messageMain line by
 * line with viewError. dialog does the same for routes that open a dialog instead. Problems are
 * collected in faults rather than thrown, so one run reports every broken screen. The class names
 * that were built are gathered in started and compared at the end with the activities the package
 * manager lists from the manifest.
 */
package com.taldavik.accapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.taldavik.accapp.MainJobsTest.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbGlobal;
import com.taldavik.acclib.AccountsEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Opens every activity of the manifest the way the app opens it and looks for view errors in the log. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Sorted, so the final comparison with the manifest reads in a stable order; a name is added
     * even when its activity finishes at once.
     */
    private final Set<String> started = new TreeSet<>();
    /**
     * Each entry reads "route -> class: reason"; the test asserts the joined list is empty, so a
     * failure prints all of them together.
     */
    private final List<String> faults = new ArrayList<>();

    /** A log line that tells of a view missing from a layout or of the wrong class. */
    static boolean viewError(String line) {
        // These three exceptions count as view errors wherever they appear in the line.
        if (line.contains("ClassCastException") || line.contains("Resources$NotFoundException")
                || line.contains("InflateException")) return true;
        // A NullPointerException counts only when its text mentions findViewById or names a View
        // subclass as the object it failed on.
        if (!line.contains("NullPointerException")) return false;
        if (line.contains("findViewById")) return true;
        // For "Cannot invoke \"android.view.View.setVisibility(int)\"" group 1 is
        // android.view.View, so the line counts; for "Cannot invoke \"java.lang.String.length()\""
        // group 1 is java.lang.String, which is not a View.
        Matcher m = Pattern.compile("Cannot (?:invoke|read field|assign field) \"(?:[\\w$]+ )?([\\w.$]+)\\.\\w+").matcher(line);
        try {
            return m.find() && View.class.isAssignableFrom(Class.forName(m.group(1)));
        } catch (ClassNotFoundException e) {
            // A name that does not load as a class is not treated as a view error.
            return false;
        }
    }

    /** Runs the action on `from`, builds the activity it starts and checks the log it wrote. */
    Activity go(Activity from, String how, Runnable action) {
        // Clears Intents left from earlier routes, so only the one this action starts is read.
        shadowOf(from).clearNextStartedActivities();
        // Empties the shared log so only lines written by this route are checked.
        ArbGlobal.messageMain = "";
        action.run();
        // Lets posted work run, since some routes start their activity from a handler.
        AppRun.idle(50);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity act = null;
        String name = intent == null ? "nothing" : intent.getComponent().getClassName();
        if (intent == null)
            faults.add(how + ": nothing started");
        else try {
            // Built with the captured Intent so its extras reach the screen; setup drives it
            // through create, start and resume.
            act = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            AppRun.idle(100);
            if (act.isFinishing()) faults.add(how + " -> " + name + ": finished at once");
            started.add(name);
        } catch (Throwable e) {
            faults.add(how + " -> " + name + ": " + e);
        }
        // Runs even when nothing was started, because the action alone may already have logged a
        // view error.
        for (String line : ArbGlobal.messageMain.split("\n"))
            if (viewError(line)) faults.add(how + " -> " + name + ": " + line);
        return act;
    }

    /** Runs the action, which opens a dialog, checks the log and closes the dialog. */
    void dialog(String how, Runnable action) {
        ArbGlobal.messageMain = "";
        // Remembered so that a dialog left over from an earlier step is not counted as this
        // route's dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        AppRun.idle(50);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || d == before || !d.isShowing()) faults.add(how + ": no dialog");
        for (String line : ArbGlobal.messageMain.split("\n"))
            if (viewError(line)) faults.add(how + ": " + line);
        // Dismissed so that the next dialog check starts from a closed window.
        if (d != null) d.dismiss();
    }

    /**
     * A button missing from the layout becomes a fault and returns null instead of throwing.
     */
    Activity click(Activity act, int id, String how) {
        View v = act.findViewById(id);
        if (v == null) {
            faults.add(how + ": no button");
            return null;
        }
        return go(act, how, v::performClick);
    }

    @Test
    public void everyScreenOpens() throws Exception {
        MainApp app = AppRun.start();
        app.startAccountDef();

        // every button of the main menu, then the preview behind each report's OK
        Map<Class<?>, Runnable> again = new HashMap<>();
        List<View> buttons = new ArrayList<>();
        views(app.getWindow().getDecorView(), ArbDbButton.class, buttons);
        for (View b : buttons) {
            String how = ((ArbDbButton) b).getText().toString();
            Activity act = go(app, how, b::performClick);
            if (act != null) again.putIfAbsent(act.getClass(), () -> go(app, how + " portrait", b::performClick));
            AccountsEdit edit = act instanceof LedgerReport ? act.findViewById(R.id.editAccounts) : null;
            // A LedgerReport's accounts box is given an account of Type 1 that has no child
            // accounts before its search dialog is opened.
            if (edit != null) {
                edit.setGUID(Global.con().getValueGuid("Accounts", "GUID",
                        "Type = 1 and (select count(*) from Accounts as ac where ac.ParentGUID = Accounts.GUID) = 0"));
                dialog("accounts box", () -> edit.showSearch(""));
                int max = Setting.numberMaxBox;
                // Setting numberMaxBox to 0 opens the search in the form labelled "accounts list";
                // the old value is restored so later screens see it unchanged.
                Setting.numberMaxBox = 0;
                dialog("accounts list", () -> edit.showSearch(""));
                Setting.numberMaxBox = max;
            }
            if (act instanceof GeneralReport)
                click(act, R.id.arb_db_buttonOK, how + " OK");
            if (act instanceof CardParts)
                click(act, R.id.buttonChartParts, how + " chart");
        }

        // the main bar's dialogs, the screens of the app menu and of its patterns dialog
        dialog("menu", () -> app.findViewById(R.id.imageMenu).performClick());
        dialog("printers", () -> app.findViewById(R.id.imagePrinter).performClick());
        dialog("server", () -> app.findViewById(R.id.imageServer).performClick());
        dialog("message", () -> app.showMesDialog(R.string.information));
        go(app, "setting", () -> app.findViewById(R.id.imageSetting).performClick());
        go(app, "backup", app::showBackup);
        go(app, "sync web", app::showSyncWeb);
        go(app, "rotate year", app::showRotateYear);
        int[] patterns = {R.id.buttonPos, R.id.buttonBondsPos, R.id.buttonBills, R.id.buttonStandardBills,
                R.id.buttonSmartInput, R.id.buttonBonds, R.id.buttonMovementFund};
        for (int id : patterns)
            go(app, "patterns " + app.getResources().getResourceEntryName(id), () -> {
                // Constructing AppPatterns shows its dialog, and the pattern button is then
                // clicked inside that latest dialog.
                new AppPatterns();
                ShadowDialog.getLatestDialog().findViewById(id).performClick();
            });
        go(app, "processor", app::showProcessorMes);
        go(app, "help", () -> app.startActivity(new Intent(app, HelpActivity.class)));

        // screens of the other modes' menus, with the extras clickPart gives them
        String pos = Global.con().getValueGuid("PosPatterns", "GUID", "1 = 1");
        // Index 0 is the class and the optional index 1 is the Bundle of extras; rows without one
        // get an empty Bundle.
        Object[][] others = {
                {PosWaiter.class, app.getParameterGUID("PatternsGUID", Global.posPatternsGUID)},
                {PosMenu.class, app.getParameterGUID("PatternsGUID", Global.posPatternsGUID)},
                {PosSales.class, app.getParameterGUID("PatternsGUID", pos)},
                {BondsPos.class, app.getParameterGUID("PatternsGUID", Global.newGuid())},
                {TestActivity.class}, {PosDisplay.class}, {PosCustomer.class}, {PosAdmin.class}, {PosOrder.class},
                {CardPatients.class}, {CardEmployees.class}, {CardGallery.class}, {CardReviews.class},
                {CardSalarySystem.class}, {CardPermanences.class}, {ManufactureForm.class},
                {ManufactureOperation.class}, {EmployeePermanence.class}, {ImportPaymentWeb.class},
                {ImportCustomersWeb.class}, {ReviewsReport.class}, {PermanenceReport.class},
        };
        for (Object[] o : others) {
            Class<?> cls = (Class<?>) o[0];
            Bundle extras = o.length > 1 ? (Bundle) o[1] : new Bundle();
            Activity act = go(app, cls.getSimpleName(), () -> app.showActivityReconnect(cls, extras));
            again.putIfAbsent(cls, () -> go(app, cls.getSimpleName() + " portrait", () -> app.showActivityReconnect(cls, extras)));
            if (act instanceof GeneralReport)
                click(act, R.id.arb_db_buttonOK, cls.getSimpleName() + " OK");
        }
        go(app, "order web", () -> app.startActivity(new Intent(app, OrderWeb.class)));

        // with auto rotation on, the screens that have a portrait layout take it
        Setting.isAutoRotate = true;
        for (Class<?> cls : new Class<?>[]{Bills.class, Bonds.class, EntryBonds.class, MoveStores.class, MovementFund.class,
                ManufactureForm.class, ManufactureOperation.class, PosSales.class, PosTouchBase.class})
            again.get(cls).run();
        // a touch POS pattern: restaurant and sales layouts in portrait, then landscape
        ArbDbStatement st = Global.con().compileStatement("update PosPatterns set Type = 2 where GUID = ?");
        st.bindGuid(1, pos);
        st.executeUpdate();
        st.close();
        Runnable touch = () -> app.showActivityReconnect(PosTouchBase.class, app.getParameterGUID("PatternsGUID", pos));
        go(app, "touch restaurant portrait", touch);
        // The same touch route with the Sales POS type, after which the type goes back to Full and
        // rotation is turned off for the landscape run.
        Setting.typePOS = Setting.TypePOS.Sales;
        go(app, "touch sales portrait", touch);
        Setting.typePOS = Setting.TypePOS.Full;
        Setting.isAutoRotate = false;
        go(app, "touch landscape", touch);

        // last: it switches the app to Manager mode
        go(app, "manager", () -> app.startActivity(new Intent(app, ManagerActivity.class)));

        Set<String> missing = new TreeSet<>();
        // Every manifest activity except MainApp and aliases (entries with a targetActivity) must
        // appear in started.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities)
            if (!info.name.equals(MainApp.class.getName()) && info.targetActivity == null && !started.contains(info.name))
                missing.add(info.name);
        // Faults are asserted first, because a screen that failed to build is missing from started
        // too.
        assertEquals("", String.join("\n", faults));
        assertEquals("not started", "[]", missing.toString());
    }
}
