/*
 * Provides the card screen for adding, showing and saving rows of the "Appointments" table: a
 * date, start and end times, a state, a type, a price and one linked party. TypeApp.modeApp
 * decides which party editor is visible. That same editor is read and written through the single
 * PatientGUID column, so that column holds a customer, account, employee or patient GUID depending
 * on the mode. The column list in setStartFields and the bind sequence in addAndModifiedRowFiled
 * follow the same order (Date, StartTime, EndTime, State, TypeGUID, PatientGUID, Price). A "Date"
 * intent extra pre-fills the first cleared row, and the static appointments reference is asked to
 * reload its day when the card is closed with Back.
 */
package com.taldavik.accapp;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.EmployeesEdit;
import com.taldavik.acclib.PatientsEdit;
import com.taldavik.acclib.TimeEdit;
import com.taldavik.acclib.TypeAppointmentsEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardAppointments extends ArbDbCardGeneral {
    private AccountsEdit editAccounts;
    private CustomersEdit editCustomers;
    private PatientsEdit editPatients;
    private EmployeesEdit editEmployees;
    private ArbDBEditText editPrice;
    private CalendarEdit editDate;
    private TimeEdit editStartTime, editEndTime;
    private TypeAppointmentsEdit editType;
    private Spinner spinnerState;

    /**
     * Date passed in through the intent extra "Date"; clearRow consumes it once and then sets it
     * to null.
     */
    private String currentDate;

    /**
     * Screen that clearRow does not touch but onBackPressed tells to reloadDay; it stays null
     * unless other code assigns it.
     */
    public static Appointments appointments;

    //-------------------------------------------------------------------
    @Override
    public void loadCreate() {
        setContentView(R.layout.card_appointments);
        startSetting();
    }

    //-------------------------------------------------------------------
    @Override
    public void startSetting() {
        boolean isFinish = false;
        String guid = null;

        try {
            TextView t = (TextView)findViewById(R.id.textTitle);
            t.setText(Global.lang.getLang(R.string.card_appointments));
            // Set before super.startSetting runs, together with the isAdd/isModified/isDelete
            // flags below, which all read the "card_appointments" permission entry.
            tableName = "Appointments";

            isAdd = User.isAdd("card_appointments");
            isModified = User.isModified("card_appointments");
            isDelete = User.isDelete("card_appointments");

            isImageCard = false;
            isColorCard = false;

            editAccounts = (AccountsEdit)findViewById(R.id.editAccounts);
            editAccounts.textViewID = R.id.textAccounts;
            editAccounts.execute(this);

            editCustomers = (CustomersEdit) findViewById(R.id.editCustomers);
            editCustomers.textViewID = R.id.textCustomers;
            editCustomers.execute(this);

            editPatients = (PatientsEdit) findViewById(R.id.editPatients);
            editPatients.textViewID = R.id.textPatients;
            editPatients.execute(this);

            editEmployees = (EmployeesEdit) findViewById(R.id.editEmployees);
            editEmployees.textViewID = R.id.textEmployees;
            editEmployees.execute(this);

            // Each mode keeps visible only the party editor that getRecordFiled and
            // addAndModifiedRowFiled map to PatientGUID: customers for Account/Distribution,
            // accounts for Pocket, employees for HR, and patients otherwise. Price is shown only
            // in the last branch, and type in Account/Distribution only when Setting.isPartEMR and
            // buyApp.isFull are both set.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account ||TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                findViewById(R.id.layoutPatients).setVisibility(View.GONE);
                if(Setting.isPartEMR && ArbDbSecurity.buyApp.isFull)
                    findViewById(R.id.layoutType).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.layoutType).setVisibility(View.GONE);
                findViewById(R.id.layoutAccounts).setVisibility(View.GONE);
                findViewById(R.id.layoutPrice).setVisibility(View.GONE);
                findViewById(R.id.layoutPatients).setVisibility(View.GONE);
                findViewById(R.id.layoutEmployees).setVisibility(View.GONE);
            }else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
                findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
                findViewById(R.id.layoutPatients).setVisibility(View.GONE);
                findViewById(R.id.layoutPrice).setVisibility(View.GONE);
                findViewById(R.id.layoutPatients).setVisibility(View.GONE);
                findViewById(R.id.layoutEmployees).setVisibility(View.GONE);
            }else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR) {
                findViewById(R.id.layoutAccounts).setVisibility(View.GONE);
                findViewById(R.id.layoutPatients).setVisibility(View.GONE);
                findViewById(R.id.layoutType).setVisibility(View.GONE);
                findViewById(R.id.layoutPrice).setVisibility(View.GONE);
                findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
            }else {
                findViewById(R.id.layoutAccounts).setVisibility(View.GONE);
                findViewById(R.id.layoutEmployees).setVisibility(View.GONE);
                findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
            }

            spinnerState = (Spinner)findViewById(R.id.spinnerState);
            // The state spinner is handed to Global.reloadAppointments here, before clearRow and
            // getRecordFiled call setSelection on it.
            Global.reloadAppointments(this, spinnerState);

            editPrice = (ArbDBEditText)findViewById(R.id.editPrice);

            editDate = (CalendarEdit)findViewById(R.id.editDate);
            editDate.execute(this);

            editStartTime = (TimeEdit)findViewById(R.id.editStartTime);
            editStartTime.execute(this);
            editEndTime = (TimeEdit)findViewById(R.id.editEndTime);
            editEndTime.execute(this);

            editType = (TypeAppointmentsEdit)findViewById(R.id.editType);
            editType.execute(this);

            // Every change to the start time recomputes the end time as start plus
            // Setting.appointmentTime, so any end time set earlier is overwritten.
            editStartTime.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) { setEndTime();}
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
            });


            // Without extras, currentDate keeps its previous value, normally null, and clearRow
            // falls back to today's date.
            if(getIntent().getExtras() != null)
                currentDate = getIntent().getExtras().getString("Date");

        } catch (Exception ex) {
            // The exception is only logged, so the base setup and startChangeCard below still run
            // even if view wiring failed partway.
            Global.addError("001", ex);
        }

        super.startSetting();

        if(isFinish) {
            getRecord(guid);
            stateButton();
        }
        startChangeCard();
    }

    //-------------------------------------------------------------------
    public void setStartFields() {
        // Column order here must match the bind sequence in addAndModifiedRowFiled; reordering one
        // without the other stores values in the wrong columns.
        addField("Date", ArbDbCardGeneral.TTypeField.DateTime);
        addField("StartTime", ArbDbCardGeneral.TTypeField.Time);
        addField("EndTime", ArbDbCardGeneral.TTypeField.Time);
        addField("State", ArbDbCardGeneral.TTypeField.Int);
        addField("TypeGUID", ArbDbCardGeneral.TTypeField.Guid);
        addField("PatientGUID", ArbDbCardGeneral.TTypeField.Guid);
        addField("Price", ArbDbCardGeneral.TTypeField.Price);

    }

    //-------------------------------------------------------------------
    @Override
    public void clearRow(boolean isFull) {
        // The base reset runs first; the card-specific editors are then filled with defaults on
        // top of it.
        super.clearRow(isFull);

        try {
            // The intent date is used for the first clear only and is then nulled, so later new
            // rows default to today.
            if (currentDate != null) {
                editDate.setDate(currentDate);
                currentDate = null;
            }else
                editDate.dateNow();

            // timeNow changes the start text, which fires the watcher; setEndTime is also called
            // directly so the end time is set here regardless of that callback.
            editStartTime.timeNow();
            setEndTime();

            editAccounts.clear();
            editCustomers.clear();
            editPatients.clear();
            editEmployees.clear();
            editType.setText("");
            editPrice.setText("");
            // A new row starts at the first state entry.
            spinnerState.setSelection(0);

        } catch (Exception ex) {
            Global.addError("183", ex);
        }
    }

    //-------------------------------------------------------------------
    @Override
    public void getRecordFiled(ArbDbCursor c) {
        try {
            editDate.setDate(c.getDate("Date"));
            editStartTime.setDate(c.getDateTime("StartTime"));
            editEndTime.setDate(c.getDateTime("EndTime"));

            // The branch must stay in step with the visibility branch in startSetting and the save
            // branch in addAndModifiedRowFiled, or a GUID loads into a hidden editor.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                editCustomers.setGUID(c.getGuid("PatientGUID"));
            else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket)
                editAccounts.setGUID(c.getGuid("PatientGUID"));
            else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR)
                editEmployees.setGUID(c.getGuid("PatientGUID"));
            else
                editPatients.setGUID(c.getGuid("PatientGUID"));

            editType.setGUID(c.getGuid("TypeGUID"));

            // The stored State is used directly as the spinner position.
            spinnerState.setSelection(c.getInt("State"));

            editPrice.setText(c.getStr("Price"));
            
        } catch (Exception ex) {
            Global.addError("184", ex);
        }
    }

    //-------------------------------------------------------------------
    @Override
    public int addAndModifiedRowFiled(ArbDbStatement insert, int index) {
        // The incoming index is the last position already bound by the caller, so it is advanced
        // before each bind. For example, called with 2, Date binds at 3 and Price at 9, and 9 is
        // returned.
        index++;
        try {
            insert.bindStr(index, editDate.getDate());
            index++;
            // Both times are combined with the chosen date, so StartTime and EndTime carry the
            // appointment day and not just hour and minute.
            insert.bindDateTime(index, editStartTime.getDateTime(editDate.getDate()));
            index++;
            insert.bindDateTime(index, editEndTime.getDateTime(editDate.getDate()));
            index++;
            insert.bindInt(index, Global.indexAppointments(spinnerState));
            index++;
            insert.bindGuid(index, editType.getGUID());
            index++;
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                insert.bindGuid(index, editCustomers.getGUID());
            else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket)
                insert.bindGuid(index, editAccounts.getGUID());
            else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR)
                insert.bindGuid(index, editEmployees.getGUID());
            else
                insert.bindGuid(index, editPatients.getGUID());
            index++;
            insert.bindDouble(index, editPrice.getDouble());

        } catch (Exception ex) {
            Global.addError("576", ex);
        }
        // If a bind throws, the index reached so far is returned, which can be lower than the full
        // seven-column count.
        return index;
    }

    //--------------------------------------------------------------
    public void setEndTime() {
        // Adds the configured appointment length to the start time and carries whole hours. For
        // example, start 10:45 with appointmentTime 30 gives m = 75, which becomes 11:15.
        int h = editStartTime.getHour(),
                m = editStartTime.getMinute();
        m += Setting.appointmentTime;
        while (m >= 60) {
            m -= 60;
            h++;
        }

        // Past midnight the end is clamped to the same day. For example, 23:50 plus 30 gives
        // 24:20, which becomes 23:59.
        if (h > 23) {
            h = 23;
            m = 59;
        }

        editEndTime.setTime(h, m);
    }

    //--------------------------------------------------------------
    public boolean isCheckTime(){
        // True only when the end is strictly later than the start within one day. For example,
        // 9:50–10:10 passes, while 9:30–9:30 and 10:00–9:45 fail.
        return editStartTime.getHour() <= editEndTime.getHour() &&
                (editStartTime.getHour() != editEndTime.getHour() || editStartTime.getMinute() < editEndTime.getMinute());
    }

    //--------------------------------------------------------------
    @Override
    public boolean isCheckBeforeAddModified() {
        // Saving is blocked only for a failed time check; if the check itself throws, the error is
        // logged and saving is allowed.
        try {
            if (!isCheckTime()) {
                Global.showMes(R.string.meg_check_time);
                return false;
            }
        } catch (Exception ex) {
            Global.addError("185", ex);
        }
        return true;
    }

    //--------------------------------------------------------------
    @Override
    public void deforeSave() {
        // The inherited name and Latin name fields are filled from the code before the base save
        // logic uses them.
        super.deforeSave();
        editName.setText(editCode.getStr());
        editLatinName.setText(editCode.getStr());
    }

    @Override
    public void onBackPressed() {
        // The card closes first, and then the registered appointments screen, if any, reloads its
        // day so it shows the saved changes.
        finish();
        if (appointments != null)
            appointments.reloadDay();

    }
}
