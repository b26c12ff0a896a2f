/*
 * Shows a scrolling list of appointments grouped by day, filtered by a start date and by one party
 * picker whose kind (patient, account, customer or employee) depends on the application mode.
 * reloadDay drives the build: it queries the distinct appointment dates from the chosen month
 * onward and calls addDay once per date, and addDay calls addAppointments once per appointment
 * row; after the last date it pads the rest of that month with empty days. Every row holder goes
 * into the shared layoutView array at the running index indexRow, and row_click reads that index
 * back from the view tag. One tap highlights a row, a second tap on the same row opens
 * CardAppointments to edit it, and a day's add image opens it for a new appointment on that date.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.EmployeesEdit;
import com.taldavik.acclib.PatientsEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class Appointments extends ArbDbStyleActivity {

    private String title = "";
    /**
     * Party pickers; each mode keeps one of the four visible, and reloadDay reads the GUID from
     * that same one, so the mode branches in onCreate, addDay and reloadDay must stay in step.
     */
    private AccountsEdit editAccounts;
    private PatientsEdit editPatients;
    private CustomersEdit editCustomers;
    private EmployeesEdit editEmployees;
    /**
     * Its start month is the lower bound of the date query in reloadDay, and any text change
     * rebuilds the list.
     */
    private CalendarEdit editDate;

    /**
     * Index of the last row stored in layoutView during the current reload; reloadDay sets it to
     * -1 so the first stored row lands at 0.
     */
    private int indexRow = 0;
    /**
     * Holder for one appointment row's views plus that appointment's GUID, kept so row_click can
     * recolor the row and pass the GUID to the editor.
     */
    private class LayoutView {
        String guid;
        TextView textDate, textTime, textState, textType, textPatient, textNotes;
        LinearLayout linearBox, layoutAdd;
    }
    /**
     * Replaced wholesale by reloadDay, so an index taken from an earlier reload must not be used
     * against it.
     */
    private LayoutView[] layoutView;
    /**
     * Index of the highlighted row, or -1 when none; a tap on the row with this index opens the
     * editor instead of reselecting it.
     */
    private int oldSelect = -1;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointments);

        try {

            //Get Title
            title = getString(R.string.appointments);
            // The heading comes from the appointments string resource and is set once here.
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(title);

            // Global helpers apply the app's language and color settings to the root layout before
            // any picker is wired.
            Global.setLayoutLang(Appointments.this, R.id.layout_main);
            Global.setColorLayout(Appointments.this, R.id.layout_main, true);

            //On click Menu button
            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new menu_click());

            //On click Refresh button
            ImageView imageRefresh = (ImageView) findViewById(R.id.imageRefresh);
            imageRefresh.setOnClickListener(new refresh_click());

            //Patients
            editPatients = (PatientsEdit) findViewById(R.id.editPatients);
            editPatients.execute(Appointments.this);
            // Each picker is initialized with execute before its watcher is attached, and every
            // text change in it rebuilds the whole list through reloadDay.
            editPatients.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    reloadDay();
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {}

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {}
            });

            //Accounts
            editAccounts = (AccountsEdit) findViewById(R.id.editAccounts);
            editAccounts.execute(Appointments.this);
            // The watcher is attached whether or not the mode later hides this picker.
            editAccounts.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    reloadDay();
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {}

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {}
            });

            //Customers
            editCustomers = (CustomersEdit) findViewById(R.id.editCustomers);
            editCustomers.execute(Appointments.this);
            editCustomers.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    reloadDay();
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {}

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {}
            });

            //Employees
            editEmployees = (EmployeesEdit) findViewById(R.id.editEmployees);
            editEmployees.execute(Appointments.this);
            editEmployees.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    reloadDay();
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {}

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {}
            });

            // Account and Distribution keep customers, Pocket keeps accounts, HR keeps employees,
            // and every other mode falls to the else branch and keeps patients; addDay and
            // reloadDay repeat this mapping.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                findViewById(R.id.layoutAccounts).setVisibility(View.GONE);
                findViewById(R.id.layoutPatients).setVisibility(View.GONE);
                findViewById(R.id.layoutEmployees).setVisibility(View.GONE);

            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
                findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
                findViewById(R.id.layoutPatients).setVisibility(View.GONE);
                findViewById(R.id.layoutEmployees).setVisibility(View.GONE);

            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR) {
                findViewById(R.id.layoutAccounts).setVisibility(View.GONE);
                findViewById(R.id.layoutPatients).setVisibility(View.GONE);
                findViewById(R.id.layoutCustomers).setVisibility(View.GONE);

            } else {
                findViewById(R.id.layoutAccounts).setVisibility(View.GONE);
                findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
                findViewById(R.id.layoutEmployees).setVisibility(View.GONE);
            }

            //Date
            editDate = (CalendarEdit) findViewById(R.id.editDate);
            editDate.execute(Appointments.this);
            // Date changes rebuild the list because the start month bounds which dates are
            // queried.
            editDate.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    reloadDay();
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {}

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {}
            });

            //Reload Day
            reloadDay();

        } catch (Exception e) {
            // Any exception during setup is logged under code 462; views wired before the failure
            // keep their listeners.
            Global.addError("462", e);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    public LinearLayout addDay(String dateWhere, String patientGUID)
    {
        // Builds one day block: a header with the date, day number, day name and an add image,
        // then one box per appointment stored on exactly that date. dateWhere must start with
        // yyyy-MM-dd because the header slices it by position. Returns null after logging code 516
        // if anything throws.
        LinearLayout layoutDayAppointments = null;
        try {
            LayoutInflater inflater = getLayoutInflater();
            View convertView = (View) inflater.inflate(R.layout.day_appointments, null);
            layoutDayAppointments = (LinearLayout) convertView.findViewById(R.id.layoutDayAppointments);
            LinearLayout layoutList = (LinearLayout) convertView.findViewById(R.id.layoutList);

            TextView textDate = (TextView) convertView.findViewById(R.id.textDate);
            TextView textTime = (TextView) convertView.findViewById(R.id.textTime);
            TextView textState = (TextView) convertView.findViewById(R.id.textState);
            TextView textType = (TextView) convertView.findViewById(R.id.textType);
            TextView textPatient = (TextView) convertView.findViewById(R.id.textPatient);
            TextView textNotes = (TextView) convertView.findViewById(R.id.textNotes);
            ImageView imageAdd = (ImageView) convertView.findViewById(R.id.imageAdd);

            // The add image carries the full date string as its tag, which add_click passes on as
            // the Date extra for a new appointment.
            imageAdd.setTag(dateWhere);
            imageAdd.setOnClickListener(new add_click());

            // The day header gets both size and language settings; rows built in addAppointments
            // get size only.
            Global.setSizeTextView(textDate);
            Global.setSizeTextView(textTime);
            Global.setSizeTextView(textState);
            Global.setSizeTextView(textType);
            Global.setSizeTextView(textPatient);
            Global.setSizeTextView(textNotes);

            Global.setLangTextView(textDate);
            Global.setLangTextView(textTime);
            Global.setLangTextView(textState);
            Global.setLangTextView(textType);
            Global.setLangTextView(textPatient);
            Global.setLangTextView(textNotes);

            // The header's party label follows the mode, and these three modes also hide the type
            // column; any other mode keeps the layout's own label and type column.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                textPatient.setText(Global.getLang(R.string.customer));
                convertView.findViewById(R.id.layoutType).setVisibility(View.GONE);
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
                textPatient.setText(Global.getLang(R.string.account));
                convertView.findViewById(R.id.layoutType).setVisibility(View.GONE);
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR) {
                textPatient.setText(Global.getLang(R.string.employee));
                convertView.findViewById(R.id.layoutType).setVisibility(View.GONE);
            }

            TextView textDateDay = (TextView) convertView.findViewById(R.id.textDateDay);
            TextView textDay = (TextView) convertView.findViewById(R.id.textDay);
            TextView textNum = (TextView) convertView.findViewById(R.id.textNum);
            // Characters 0 to 9 are yyyy-MM-dd and 8 to 9 are dd, so a value of the form
            // yyyy-MM-07 00:00:00 shows 07 as the day number.
            textDateDay.setText(dateWhere.subSequence(0, 10));
            textNum.setText(dateWhere.subSequence(8, 10));
            textDay.setText(Global.getDayName(dateWhere));

            //Get Data
            String sql = " select Appointments.GUID, Appointments.Date, Appointments.StartTime, Appointments.EndTime, Appointments.State, Coalesce(TypeApp." + Global.getFieldName() + ", '') as Type ";
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                sql += " , Coalesce(Customers." + Global.getFieldName() + ", '') as Name ";
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
                sql += " , Coalesce(Accounts." + Global.getFieldName() + ", '') as Name ";
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR) {
                sql += " , Coalesce(Employees.Name, '') as Name ";
            } else {
                sql += " , Coalesce(Patients.Name, '') as Name ";
            }
            sql += " , Appointments.Notes from Appointments ";
            // Appointments.PatientGUID holds the key of whichever party kind the mode uses, so the
            // joined table must match the one the select list reads from above.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                sql += " Left join Customers on Customers.GUID = Appointments.PatientGUID ";
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
                sql += " Left join Accounts on Accounts.GUID = Appointments.PatientGUID ";
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR) {
                sql += " Left join Employees on Employees.GUID = Appointments.PatientGUID ";
            } else {
                sql += " Left join Patients on Patients.GUID = Appointments.PatientGUID ";
            }
            sql += "  left join TypeApp on TypeApp.GUID = Appointments.TypeGUID ";

            // Exact equality means dateWhere must match the stored value's form; padded days from
            // reloadDay use yyyy-MM-dd 00:00:00.
            sql += "  where Appointments.Date = " + sqlLiteral(dateWhere) + " ";
            // Any GUID other than the all-zero one narrows the day to that party, the same filter
            // reloadDay used when choosing which dates to list.
            if (!patientGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql = sql + " and PatientGUID = " + sqlLiteral(patientGUID) + " ";
            }
            // The cursor is closed in finally even when a row throws, and the outer catch then
            // logs 516.
            ArbDbCursor cursor = null;
            try {
                cursor = Global.con().rawQuery(sql);
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // Columns are read by the aliases given in the select list above, so renaming
                    // an alias there means changing it here too.
                    String guid = cursor.getGuid("GUID");
                    String date = cursor.getDate("Date");
                    // Start and end times are wrapped in font tags of two colors; addAppointments
                    // renders this string with Html.fromHtml.
                    String time = "<font color='#0505c7'>" + Global.getTimeShow(cursor.getDateTime("StartTime")) + "</font> .. <font color='#009640'>" + Global.getTimeShow(cursor.getDateTime("EndTime")) + "</font>";
                    // The stored integer state is turned into display text by
                    // Global.getStateAppointments.
                    String state = Global.getStateAppointments(cursor.getInt("State"));
                    String type = cursor.getStr("Type");
                    String patient = cursor.getStr("Name");
                    String notes = cursor.getStr("Notes");

                    // indexRow runs across all days of one reload, so it is incremented before
                    // use; the array doubles when the new index falls outside it, e.g. index 1000
                    // on the initial 1000-slot array grows it to 2000 slots.
                    indexRow++;
                    if (indexRow >= layoutView.length) {
                        layoutView = Arrays.copyOf(layoutView, layoutView.length * 2);
                    }
                    // The same index becomes the box's tag, which is how row_click finds this
                    // holder again.
                    layoutView[indexRow] = addAppointments(guid, date, indexRow, time, state, type, patient, notes);
                    layoutList.addView(layoutView[indexRow].linearBox);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        } catch (Exception e) {
            Global.addError("516", e);
            layoutDayAppointments = null;
        }

        return layoutDayAppointments;
    }

    //////////////////////////////////////////////////////////////////////////////////
    public LayoutView addAppointments(String guid, String date, int index, String time, String state, String type, String patient, String notes)
    {
        // Builds the box for one appointment and returns its holder; index is stored as the box
        // tag for row_click. Colors start as white background and black text, the unselected look
        // that row_click restores. Returns null after logging 517 if inflation or lookup throws.
        LayoutView layoutView = null;
        try {
            layoutView = new LayoutView();

            layoutView.guid = guid;

            LayoutInflater inflater = getLayoutInflater();
            View convertView = (View) inflater.inflate(R.layout.box_appointments, null);
            layoutView.linearBox = (LinearLayout) convertView.findViewById(R.id.linearBox);
            layoutView.linearBox.setTag(index);
            layoutView.linearBox.setOnClickListener(new row_click());

            layoutView.textDate = (TextView) convertView.findViewById(R.id.textDate);
            layoutView.textTime = (TextView) convertView.findViewById(R.id.textTime);
            layoutView.textState = (TextView) convertView.findViewById(R.id.textState);
            layoutView.textType = (TextView) convertView.findViewById(R.id.textType);
            layoutView.textPatient = (TextView) convertView.findViewById(R.id.textPatient);
            layoutView.textNotes = (TextView) convertView.findViewById(R.id.textNotes);
            layoutView.layoutAdd = (LinearLayout) convertView.findViewById(R.id.layoutAdd);

            ////////////////////////////////////////////////////////////////////////////
            ImageView imageAdd = (ImageView) convertView.findViewById(R.id.imageAdd);
            // The box layout has its own add image, hidden here so new appointments are started
            // only from the day header.
            imageAdd.setVisibility(View.GONE);

            Global.setSizeTextView(layoutView.textDate);
            Global.setSizeTextView(layoutView.textTime);
            Global.setSizeTextView(layoutView.textState);
            Global.setSizeTextView(layoutView.textType);
            Global.setSizeTextView(layoutView.textPatient);
            Global.setSizeTextView(layoutView.textNotes);

            // addDay hides the header's type column by mode, while rows hide theirs when
            // Global.isApplication1() is true, so the two checks decide independently.
            if (Global.isApplication1()) {
                convertView.findViewById(R.id.layoutType).setVisibility(View.GONE);
            }
            ///////////////////////////////////////////////////////////////////////////////////

            //Change Background Color
            layoutView.textDate.setBackgroundColor(Color.WHITE);
            layoutView.textTime.setBackgroundColor(Color.WHITE);
            layoutView.textState.setBackgroundColor(Color.WHITE);
            layoutView.textType.setBackgroundColor(Color.WHITE);
            layoutView.textPatient.setBackgroundColor(Color.WHITE);
            layoutView.textNotes.setBackgroundColor(Color.WHITE);
            layoutView.layoutAdd.setBackgroundColor(Color.WHITE);

            //Change Text Color
            layoutView.textDate.setTextColor(Color.BLACK);
            layoutView.textTime.setTextColor(Color.BLACK);
            layoutView.textState.setTextColor(Color.BLACK);
            layoutView.textType.setTextColor(Color.BLACK);
            layoutView.textPatient.setTextColor(Color.BLACK);
            layoutView.textNotes.setTextColor(Color.BLACK);

            layoutView.textDate.setText(date);
            // time carries font tags, so it is parsed as HTML rather than set as plain text.
            layoutView.textTime.setText(Html.fromHtml(time, null, null));
            layoutView.textState.setText(state);
            layoutView.textType.setText(type);
            layoutView.textPatient.setText(patient);
            layoutView.textNotes.setText(notes);

        } catch (Exception e) {
            Global.addError("517", e);
            layoutView = null;
        }

        return layoutView;
    }

    //////////////////////////////////////////////////////////////////////////////////
    public class row_click implements View.OnClickListener {
        /**
         * A first tap on a row clears the previous highlight and paints this row yellow; a tap on
         * the row already highlighted opens CardAppointments for that appointment.
         */
        public void onClick(View v) {
            try {
                // The tag is the Integer index set in addAppointments, unboxed here.
                int index = (int) v.getTag();

                if (oldSelect == index) {
                    //Edit Card
                    CardAppointments.appointments = Appointments.this;

                    // The GUID extra identifies the appointment to edit, while add_click sends a
                    // Date extra instead; CardAppointments.appointments is set to this activity
                    // just before.
                    Intent mInt = new Intent(Appointments.this, CardAppointments.class);
                    mInt.putExtra("GUID", layoutView[index].guid);
                    startActivity(mInt);
                } else {

                    //Unselect Old
                    if (oldSelect != -1) {
                        //Change Background Color
                        layoutView[oldSelect].textDate.setBackgroundColor(Color.WHITE);
                        layoutView[oldSelect].textTime.setBackgroundColor(Color.WHITE);
                        layoutView[oldSelect].textState.setBackgroundColor(Color.WHITE);
                        layoutView[oldSelect].textType.setBackgroundColor(Color.WHITE);
                        layoutView[oldSelect].textPatient.setBackgroundColor(Color.WHITE);
                        layoutView[oldSelect].textNotes.setBackgroundColor(Color.WHITE);
                        layoutView[oldSelect].layoutAdd.setBackgroundColor(Color.WHITE);
                    }

                    //Highlight Selected
                    layoutView[index].textDate.setBackgroundColor(Color.YELLOW);
                    layoutView[index].textTime.setBackgroundColor(Color.YELLOW);
                    layoutView[index].textState.setBackgroundColor(Color.YELLOW);
                    layoutView[index].textType.setBackgroundColor(Color.YELLOW);
                    layoutView[index].textPatient.setBackgroundColor(Color.YELLOW);
                    layoutView[index].textNotes.setBackgroundColor(Color.YELLOW);
                    layoutView[index].layoutAdd.setBackgroundColor(Color.YELLOW);

                    //Selected
                    oldSelect = index;
                }
            } catch (Exception e) {
                Global.addError("518", e);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    public class add_click implements View.OnClickListener {
        /**
         * Starts CardAppointments for a new appointment, passing the tapped day header's date
         * string as the Date extra; the static CardAppointments.appointments is set to this
         * activity first, as for editing.
         */
        public void onClick(View v) {
            try {
                //New appointment
                CardAppointments.appointments = Appointments.this;
                String date = (String) v.getTag();

                Intent mInt = new Intent(Appointments.this, CardAppointments.class);
                mInt.putExtra("Date", date);
                startActivity(mInt);
            } catch (Exception e) {
                Global.addError("517", e);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    public void reloadDay()
    {
        // Rebuilds the whole list from scratch: takes the party GUID from the picker the mode
        // shows, lists each distinct appointment date from editDate's start month onward, adds one
        // day block per date in ascending order, then pads the month of the last listed date with
        // empty days after it. When no date is found it shows every day of the current month
        // instead.
        try {
            // Every row of every day on the screen is stored here, and its array index is the tag
            // that row_click reads back, so indexes run from 0 upward across all days of one
            // reload; addDay grows the array when it fills.
            layoutView = new LayoutView[1000];

            // Resetting indexRow makes the first stored row index 0, and clearing oldSelect keeps
            // a tap from matching a highlight on discarded rows.
            indexRow = -1;
            oldSelect = -1;

            // The query loop overwrites this with each date read, so after the loop it holds the
            // last date listed, or stays as set here when no row was read; the check below picks
            // the padding branch from that.
            String lastDate = "";

            // Same mode mapping as the visibility branches in onCreate, so the GUID comes from the
            // picker the user can see.
            String patientGUID;
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                patientGUID = editCustomers.getGUID();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
                patientGUID = editAccounts.getGUID();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR) {
                patientGUID = editEmployees.getGUID();
            } else {
                patientGUID = editPatients.getGUID();
            }

            LinearLayout layoutDay = (LinearLayout) findViewById(R.id.layoutDay);
            // Old day blocks are removed before new ones are added, so the list never mixes rows
            // from two reloads.
            layoutDay.removeAllViews();

            String sql = " select Date from Appointments ";
            // The lower bound is editDate's start month as a quoted literal; group by and order by
            // below yield each date once, ascending.
            sql = sql + " where Date >= " + sqlLiteral(String.valueOf(editDate.getStartMonth())) + " ";

            if (!patientGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql = sql + " and PatientGUID = " + sqlLiteral(patientGUID) + " ";
            }
            sql = sql + " group by Date ";
            sql = sql + " order by Date ";

            ArbDbCursor cursor = null;
            try {
                cursor = Global.con().rawQuery(sql);
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    lastDate = cursor.getDate("Date");

                    // addDay runs its own query per date, so one reload costs one query for the
                    // dates plus one per day shown.
                    layoutDay.addView(addDay(lastDate, patientGUID));
                }
                //Not Find
                if (lastDate.equals("")) {
                    //Date
                    int day;
                    // With no dates found, the current month is used rather than the month in
                    // editDate: getActualMaximum gives its last day number, e.g. 30 for a 30-day
                    // month, and one block is added for each day 1 to 30.
                    Calendar calendarOld = Calendar.getInstance();
                    calendarOld.set(Calendar.DAY_OF_MONTH, calendarOld.getActualMaximum(Calendar.DAY_OF_MONTH));
                    day = calendarOld.get(Calendar.DAY_OF_MONTH);
                    for (int i = 1; i <= day; i++) {
                        String sDay = Integer.toString(i);
                        // Days below 10 get a leading zero so addDay's fixed positions 8 to 9
                        // still find two digits.
                        if (i <= 9) sDay = "0" + sDay;
                        Date date = new Date();
                        // The day goes into the pattern as literal digits, since SimpleDateFormat
                        // passes non-letters through, so only year and month come from the date;
                        // for i = 7 the pattern is yyyy-MM-07 00:00:00.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-" + sDay + " 00:00:00", Locale.US);
                        layoutDay.addView(addDay(formatter.format(date), patientGUID));
                    }

                } else {
                    int year, month, day, last;
                    // lastDate is parsed by fixed positions, so it must begin with yyyy-MM-dd.
                    year = ArbConvert.StrToInt(lastDate.substring(0, 4));
                    month = ArbConvert.StrToInt(lastDate.substring(5, 7));
                    day = ArbConvert.StrToInt(lastDate.substring(8, 10));

                    //Last day of the month of the last appointment
                    Calendar calendarOld = Calendar.getInstance();
                    // Calendar months are zero-based, hence month - 1.
                    calendarOld.set(year, month - 1, day);
                    calendarOld.set(Calendar.DAY_OF_MONTH, calendarOld.getActualMaximum(Calendar.DAY_OF_MONTH));
                    last = calendarOld.get(Calendar.DAY_OF_MONTH);
                    // Padding starts the day after the last appointment date: if that is day 28 of
                    // a 31-day month, days 29, 30 and 31 are added; if it is already the month's
                    // last day the loop adds nothing. Earlier days without appointments are not
                    // shown.
                    for (int i = day + 1; i <= last; i++) {
                        String sDay = Integer.toString(i);
                        if (i <= 9) sDay = "0" + sDay;
                        // calendarOld sits on the last day of that month, and the formatter below
                        // takes only its year and month.
                        Date date = calendarOld.getTime();
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-" + sDay + " 00:00:00", Locale.US);
                        layoutDay.addView(addDay(formatter.format(date), patientGUID));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Failures are logged under 517, and day blocks added before the failure stay on
            // screen.
            Global.addError("517", e);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    private static String sqlLiteral(String value)
    {
        // Turns a value into a quoted SQL string literal by doubling every single quote, e.g. a'b
        // becomes 'a''b'; null becomes the bare keyword NULL.
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("'", "''") + "'";
    }

    //////////////////////////////////////////////////////////////////////////////////
    private class menu_click implements View.OnClickListener {

        /**
         * The menu image closes this activity.
         */
        public void onClick(View v) {
            Appointments.this.finish();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    private class refresh_click implements View.OnClickListener {
        public void onClick(View v) {

            // Rebuilds the list with the pickers' and date's current values.
            reloadDay();
        }
    }
}
