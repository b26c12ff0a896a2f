package com.taldavik.accapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.taldavik.accapp.MainJobsTest.dialogWith;
import static com.taldavik.accapp.MainJobsTest.menu;
import static com.taldavik.accapp.MainJobsTest.views;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbMenu;
import com.dalvevex.billing.PlayBilling;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.TimeEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** From the app's start: appointments, attendance capture, purchase and the block check. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {
    static final String ZERO = "00000000-0000-0000-0000-000000000000";
    /** This month as the calendar writes it, "yyyy-MM-". */
    static final String MONTH = new SimpleDateFormat("yyyy-MM-", Locale.US).format(new Date());

    static MainApp start() {
        ArbDbSetting.keyRegister = "";
        ArbDbSecurity.buyApp = new ArbDbClass.BuyApp();
        ArbMenu.isClose = true;
        MainApp app = AppRun.start();
        assertTrue(log(), AppRun.waitFor(() -> !ArbDbGlobal.userGUID.equals(ZERO), 15000));
        AppRun.idle(300);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return app;
    }

    static String log() {
        return "\n" + ArbGlobal.messageMain;
    }

    static ArbDbButton menuButton(MainApp app, int label) {
        List<View> list = new ArrayList<>();
        views(app.findViewById(R.id.layout_parts), ArbDbButton.class, list);
        for (View b : list) if (((ArbDbButton) b).getText().toString().equals(Global.getLang(label))) return (ArbDbButton) b;
        return null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String str(String sql) throws Exception {
        return Global.con().getValueSQL(sql, "V", "");
    }

    /** A person row of the kind the pickers list (shown, with a name), with one more column. */
    static String person(String table, String name, String column, String value) throws Exception {
        String guid = Global.newGuid();
        ArbDbStatement s = Global.con().compileStatement(" insert into " + table + " (Number, GUID, Code, Name, LatinName, IsView, "
                + column + ") values (?, ?, ?, ?, ?, 1, ?) ");
        s.bindInt(1, 1);
        s.bindGuid(2, guid);
        s.bindStr(3, name);
        s.bindStr(4, name);
        s.bindStr(5, name);
        s.bindStr(6, value);
        s.executeInsert();
        return guid;
    }

    /** An appointment row with the columns CardAppointments writes. */
    static void appointment(String dd, String personGUID) throws Exception {
        ArbDbStatement s = Global.con().compileStatement(" insert into Appointments (Number, GUID, Code, Name, LatinName, Date, StartTime, EndTime, State, TypeGUID, PatientGUID, Price) "
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        s.bindInt(1, Global.getMaxNumber("Appointments") + 1);
        s.bindGuid(2, Global.newGuid());
        for (int i = 3; i <= 5; i++) s.bindStr(i, "");
        s.bindStr(6, MONTH + dd + " 00:00:00");
        s.bindDateTime(7, MONTH + dd + " 08:00:00");
        s.bindDateTime(8, MONTH + dd + " 08:30:00");
        s.bindInt(9, 0);
        s.bindGuid(10, ZERO);
        s.bindGuid(11, personGUID);
        s.bindDouble(12, 0);
        s.executeInsert();
    }

    /** The day view of the calendar for that day of this month, or null. */
    static View day(Appointments ap, String dd) {
        LinearLayout days = ap.findViewById(R.id.layoutDay);
        for (int i = 0; i < days.getChildCount(); i++)
            if (text(days.getChildAt(i), R.id.textDateDay).equals(MONTH + dd)) return days.getChildAt(i);
        return null;
    }

    static LinearLayout rows(Appointments ap, String dd) {
        return day(ap, dd).findViewById(R.id.layoutList);
    }

    static String firstDay(Appointments ap) {
        return text(((LinearLayout) ap.findViewById(R.id.layoutDay)).getChildAt(0), R.id.textDateDay);
    }

    static int lastDay() {
        return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The Appointments button of the main menu opens the calendar; a day's add button opens the
     * appointment card on that day (demo: the card hides the type field and saves); the
     * calendar shows the days that hold appointments, filtered by customer; a second tap on a row
     * opens it; refresh shows a change made in the card.
     */
    @Test
    public void appointmentsCalendar() throws Exception {
        MainApp app = start();
        String ali = person("Customers", "Ali", "Phone", ""), sara = person("Customers", "Sara", "Phone", "");

        ArbDbButton button = menuButton(app, R.string.appointments);
        assertNotNull(log(), button);
        button.performClick();
        Appointments ap = AppRun.next(app);
        // No appointment yet: every day of this month, starting with the 1st; Account mode filters by customer.
        LinearLayout days = ap.findViewById(R.id.layoutDay);
        assertEquals(lastDay(), days.getChildCount());
        assertEquals(MONTH + "01", firstDay(ap));
        assertEquals(View.VISIBLE, ap.findViewById(R.id.layoutCustomers).getVisibility());
        assertEquals(View.GONE, ap.findViewById(R.id.layoutAccounts).getVisibility());
        assertEquals(View.GONE, ap.findViewById(R.id.layoutPatients).getVisibility());
        assertEquals(View.GONE, ap.findViewById(R.id.layoutEmployees).getVisibility());

        // Add on the 3rd for Ali, 10:45, and on the 5th for Sara, through the card.
        String[][] adds = {{"03", ali, "10:45"}, {"05", sara, "09:00"}};
        for (String[] a : adds) {
            day(ap, a[0]).findViewById(R.id.imageAdd).performClick();
            CardAppointments card = AppRun.next(ap);
            // Demo copy: the appointment type needs a full licence and stays hidden.
            assertEquals(View.GONE, card.findViewById(R.id.layoutType).getVisibility());
            assertEquals(MONTH + a[0], ((CalendarEdit) card.findViewById(R.id.editDate)).getText().toString());
            ((CustomersEdit) card.findViewById(R.id.editCustomers)).setGUID(a[1]);
            TimeEdit startTime = card.findViewById(R.id.editStartTime), endTime = card.findViewById(R.id.editEndTime);
            int n = Global.con().getCount("Appointments");
            // The end must come after the start; a later start moves the end, never past 23:59.
            startTime.setTime("23:50");
            assertEquals("23:59", endTime.getText().toString());
            endTime.setTime("23:40");
            card.findViewById(R.id.imageAdd).performClick();
            AppRun.idle(200);
            assertTrue(ShadowToast.showedToast(Global.getLang(R.string.meg_check_time)));
            assertEquals(n, Global.con().getCount("Appointments"));
            startTime.setTime(a[2]);
            card.findViewById(R.id.imageAdd).performClick();
            assertTrue(log(), AppRun.waitFor(() -> Global.con().getCount("Appointments") == n + 1, 5000));
            card.onBackPressed();
            AppRun.idle(200);
        }
        String where = " from Appointments where PatientGUID = '" + ali + "' ";
        assertEquals(MONTH + "03 00:00:00", str(" select Date as V " + where));
        assertEquals(MONTH + "03 10:45:00", str(" select StartTime as V " + where));
        assertEquals(MONTH + "03 11:15:00", str(" select EndTime as V " + where));
        assertEquals("0", str(" select State as V " + where));

        // The calendar lists the days that hold appointments, then the rest of the last one's month.
        assertEquals(MONTH + "03", firstDay(ap));
        assertEquals(2 + lastDay() - 5, days.getChildCount());
        assertEquals(1, rows(ap, "03").getChildCount());
        assertEquals("Ali", text(rows(ap, "03").getChildAt(0), R.id.textPatient));
        assertNull(day(ap, "04"));
        assertEquals(0, rows(ap, "06").getChildCount());
        assertEquals("Sara", text(rows(ap, "05").getChildAt(0), R.id.textPatient));

        // Filtered by customer: only Sara's day, then all again.
        CustomersEdit filter = ap.findViewById(R.id.editCustomers);
        filter.setGUID(sara);
        AppRun.idle(100);
        assertEquals(MONTH + "05", firstDay(ap));
        assertEquals(1, rows(ap, "05").getChildCount());
        filter.clear();
        AppRun.idle(100);
        assertEquals(MONTH + "03", firstDay(ap));

        // A first tap marks a row, a second opens it in the card; a change there shows after refresh.
        View row = rows(ap, "03").getChildAt(0);
        row.performClick();
        assertEquals(android.graphics.Color.YELLOW, ((ColorDrawable) row.findViewById(R.id.textPatient).getBackground()).getColor());
        assertNull(shadowOf(ap).getNextStartedActivity());
        row.performClick();
        CardAppointments card = AppRun.next(ap);
        assertEquals(ali, ((CustomersEdit) card.findViewById(R.id.editCustomers)).getGUID());
        ((Spinner) card.findViewById(R.id.spinnerState)).setSelection(3);
        card.findViewById(R.id.imageModified).performClick();
        assertTrue(log(), AppRun.waitFor(() -> {
            try { return str(" select State as V " + where).equals("3"); } catch (Exception e) { return false; }
        }, 5000));
        card.finish();
        AppRun.idle(200);
        assertEquals(Global.getStateAppointments(0), text(rows(ap, "03").getChildAt(0), R.id.textState));
        ap.findViewById(R.id.imageRefresh).performClick();
        assertEquals(Global.getStateAppointments(3), text(rows(ap, "03").getChildAt(0), R.id.textState));

        // An appointment in the next month: the calendar runs to the end of that month.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        String nextMonth = new SimpleDateFormat("yyyy-MM-", Locale.US).format(next.getTime());
        day(ap, "05").findViewById(R.id.imageAdd).performClick();
        card = AppRun.next(ap);
        ((CalendarEdit) card.findViewById(R.id.editDate)).setDate(nextMonth + "05");
        ((CustomersEdit) card.findViewById(R.id.editCustomers)).setGUID(sara);
        ((TimeEdit) card.findViewById(R.id.editStartTime)).setTime("09:00");
        card.findViewById(R.id.imageAdd).performClick();
        assertTrue(log(), AppRun.waitFor(() -> Global.con().getCount("Appointments") == 3, 5000));
        card.onBackPressed();
        AppRun.idle(200);
        assertEquals(3 + next.getActualMaximum(Calendar.DAY_OF_MONTH) - 5, days.getChildCount());
        assertEquals(nextMonth + "05", text(days.getChildAt(2), R.id.textDateDay));
        assertEquals(nextMonth + "06", text(days.getChildAt(3), R.id.textDateDay));
        assertEquals(nextMonth + next.getActualMaximum(Calendar.DAY_OF_MONTH),
                text(days.getChildAt(days.getChildCount() - 1), R.id.textDateDay));
        ap.finish();

        // The other products filter by account (Pocket), employee (HR) or patient (EMR and the
        // rest): each on its own day, rows written as the card writes them.
        String acc = person("Accounts", "Till", "Type", "1");
        String emp = person("Employees", "Omar", "Barcode", "");
        String pat = person("Patients", "Lina", "Phone", "");
        appointment("07", acc);
        appointment("09", emp);
        appointment("11", pat);
        Object[][] modes = {{ArbDbTypeApp.ModeApp.Pocket, R.id.layoutAccounts, R.id.editAccounts, acc, "07", "Till"},
                {ArbDbTypeApp.ModeApp.HR, R.id.layoutEmployees, R.id.editEmployees, emp, "09", "Omar"},
                {ArbDbTypeApp.ModeApp.EMR, R.id.layoutPatients, R.id.editPatients, pat, "11", "Lina"}};
        try {
            for (Object[] m : modes) {
                TypeApp.modeApp = (ArbDbTypeApp.ModeApp) m[0];
                app.showActivityReconnect(Appointments.class);
                ap = AppRun.next(app);
                assertEquals(m[0] + "", View.VISIBLE, ap.findViewById((int) m[1]).getVisibility());
                assertEquals(View.GONE, ap.findViewById(R.id.layoutCustomers).getVisibility());
                assertEquals(MONTH + "03", firstDay(ap));
                ((com.dalvevex.arbdatabase.ArbDbSearchEdit) ap.findViewById((int) m[2])).setGUID((String) m[3]);
                AppRun.idle(100);
                assertEquals(m[0] + "", MONTH + m[4], firstDay(ap));
                assertEquals(1, rows(ap, (String) m[4]).getChildCount());
                assertEquals(m[5], text(rows(ap, (String) m[4]).getChildAt(0), R.id.textPatient));
                ap.finish();
            }
        } finally {
            TypeApp.modeApp = ArbDbTypeApp.ModeApp.Account;
        }
    }

    static void enter(EditText edit, String code) {
        edit.setText(code);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppRun.idle(100);
    }

    /**
     * The HR part (with attendance) is not on the demo copy's menu; the screen opens as MainApp
     * opens it. A typed employee barcode and Enter write one Permanences row for the chosen date;
     * an unknown code writes nothing, is selected for the next entry and logs the code's message.
     */
    @Test
    public void attendanceCapture() throws Exception {
        MainApp app = start();
        assertNull(menuButton(app, R.string.employee_permanence));
        String omar = person("Employees", "Omar", "Barcode", "E100");
        app.showActivityReconnect(EmployeePermanence.class);
        EmployeePermanence ep = AppRun.next(app);
        CalendarEdit date = ep.findViewById(R.id.editDate);
        assertEquals(MONTH + "01", date.getText().toString());
        date.setText(MONTH + "05");
        ArbDBEditText barcode = ep.findViewById(R.id.editBarcode);

        enter(barcode, " E100 ");
        assertEquals(1, Global.con().getCount("Permanences"));
        String where = " from Permanences where EmployeeGUID = '" + omar + "' ";
        assertEquals(MONTH + "05 00:00:00", str(" select Date as V " + where));
        assertTrue(str(" select DateTime as V " + where).startsWith(MONTH + "05 "));
        assertEquals("1", str(" select Number as V " + where));
        assertEquals(ArbDbGlobal.userGUID, str(" select UserGUID as V " + where));
        assertEquals("", barcode.getText().toString());
        ListView list = ep.findViewById(R.id.listPermanence);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Omar", text(row, R.id.textName));
        assertEquals(MONTH + "05", text(row, R.id.textDate));

        // An unknown code: nothing written, the code stays selected, the code's message is logged.
        ArbGlobal.messageMain = "";
        enter(barcode, "X9");
        assertEquals(1, Global.con().getCount("Permanences"));
        assertEquals("X9", barcode.getText().toString());
        assertEquals(0, barcode.getSelectionStart());
        assertEquals(2, barcode.getSelectionEnd());
        assertTrue(log(), ArbGlobal.messageMain.contains("searchBarcode: Select ALL"));

        // The next scan of the same card numbers on.
        enter(barcode, "E100");
        assertEquals(2, Global.con().getCount("Permanences"));
        assertEquals("2", str(" select max(Number) as V from Permanences "));
        assertEquals(2, list.getAdapter().getCount());
    }

    static void unchanged(MainApp app) {
        assertFalse(ArbDbSecurity.buyApp.isFull);
        assertEquals(ArbDbConst.maxBillsDemo(), ArbDbSecurity.buyApp.billCount);
        assertTrue(ArbDbSecurity.isDemo());
        assertFalse(ArbDbSecurity.isBlockApp());
        assertEquals("", ArbDbSetting.keyRegister);
        assertEquals("", app.getSharedPreferences("Account", 0).getString("keyRegister", ""));
        assertTrue(app.getTitle().toString().contains(Global.getLang(R.string.demo)));
    }

    /**
     * The block check on the tenth start and the yearly purchase buttons. The licence server
     * (server1.example, never resolved here) is reached only through a proxy on 127.0.0.1 that
     * answers 502, so it always refuses; the billing stand-in answers unpaid, and only this test
     * sets it to paid, to follow the paid path.
     */
    @Test
    public void blockCheckAndPurchase() throws Exception {
        List<String> posts = new java.util.concurrent.CopyOnWriteArrayList<>();
        java.net.ServerSocket proxy = MainJobsTest.licenceProxy(posts);
        try {
            MainApp app = start();
            assertEquals(1, Setting.indexStart);
            AppRun.idle(1000);
            assertEquals(0, posts.size());

            // the tenth start posts to the licence server; a demo copy sends its registration.
            ArbDbSetting.setInt("indexStart", 9, ZERO);
            ArbGlobal.messageMain = "";
            app = start();
            assertEquals(10, Setting.indexStart);
            assertTrue(log(), AppRun.waitFor(() -> posts.size() == 1, 10000));
            assertTrue(posts.get(0), posts.get(0).startsWith("POST http://server1.example/activates/index.php "));
            assertTrue(posts.get(0), posts.get(0).contains("ty=com.taldavik.account&"));
            assertTrue(posts.get(0), posts.get(0).contains("&order_number=start&"));
            assertTrue(log(), ArbGlobal.messageMain.contains("Chack: OK"));
            AppRun.idle(500);
            unchanged(app);
            assertNotEquals(ZERO, ArbDbGlobal.userGUID);

            // the activation dialog (its silent check posts too); both year buttons are open.
            menu(app, R.string.active);
            Dialog active = dialogWith(R.id.buttonBuy2019);
            assertNotNull(log(), active);
            assertTrue(AppRun.waitFor(() -> posts.size() == 2, 10000));
            assertTrue(active.findViewById(R.id.buttonBuy2018).isEnabled());
            assertTrue(active.findViewById(R.id.buttonBuy2019).isEnabled());
            // Unpaid: the copy stays as it was and the code shows its message.
            ShadowToast.reset();
            ((EditText) active.findViewById(R.id.editCustomer)).setText("t15 shop");
            active.findViewById(R.id.buttonBuy2019).performClick();
            AppRun.idle(200);
            assertEquals(Global.getLang(R.string.meg_please_contact_activate_version), ShadowToast.getTextOfLatestToast());
            assertTrue(app.mesBill, app.mesBill.contains("autoBill: year_2019 not purchased"));
            assertFalse(app.isBuying2019);
            assertFalse(ArbDbSecurity.buyApp.year2019);
            assertEquals("t15 shop", app.getSharedPreferences("Account", 0).getString("customerRegister", ""));
            unchanged(app);

            // Paid (the stand-in set by this test): the 2018 flag and order id are taken; a 2018
            // licence no longer counts in a later year, so the copy stays a demo.
            PlayBilling.isTestPaid = true;
            active.findViewById(R.id.buttonBuy2018).performClick();
            AppRun.idle(300);
            assertTrue(app.isBuying2018);
            assertEquals("test-year_2018", app.orderId2018);
            assertTrue(ArbDbSecurity.buyApp.year2018);
            assertEquals("test-year_2018", ArbDbSecurity.getOrderID());
            unchanged(app);
            // Closing the dialog runs the block check: one more post, nothing changes.
            active.findViewById(R.id.buttonCancel).performClick();
            assertTrue(AppRun.waitFor(() -> posts.size() == 3, 10000));
            AppRun.idle(300);
            unchanged(app);
            // Opened again: the bought year is closed, its order id shows as the device id.
            menu(app, R.string.active);
            active = dialogWith(R.id.buttonBuy2019);
            assertFalse(active.findViewById(R.id.buttonBuy2018).isEnabled());
            assertTrue(active.findViewById(R.id.buttonBuy2019).isEnabled());
            assertEquals("test-year_2018", ((EditText) active.findViewById(R.id.editDeviceID)).getText().toString());
            assertTrue(AppRun.waitFor(() -> posts.size() == 4, 10000));
            active.dismiss();
            assertTrue(AppRun.waitFor(() -> posts.size() == 5, 10000));
        } finally {
            PlayBilling.isTestPaid = false;
            ArbDbSecurity.buyApp = new ArbDbClass.BuyApp();
            MainJobsTest.closeProxy(proxy);
        }
    }
}
