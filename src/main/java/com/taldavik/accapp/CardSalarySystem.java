/*
 * Shows and edits one salary-system record of the "SalarySystem" table on a four-tab card screen
 * built on ArbDbCardGeneral. loadCreate inflates the layout, then startSetting looks up every
 * widget, sets the card's privileges, builds the tabs and wires the radio buttons that show or
 * hide dependent sections. setStartFields declares the columns, getRecordFiled copies a cursor row
 * into the widgets, clearRow resets them to defaults, and addAndModifiedRowFiled binds them back
 * into a statement in the same column order. Both getRecordFiled and clearRow finish with
 * changeAll, so the visible sections always follow the radio state just set.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldavik.acclib.TimeEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Card for one salary-calculation system; the base class drives loading, clearing and saving
 * through the overridden hooks below.
 */
public class CardSalarySystem extends ArbDbCardGeneral {
    /**
     * Numeric and text inputs; each is filled from, and bound back to, the column with the same
     * suffix in setStartFields.
     */
    private ArbDBEditText editSalary,
            editHoursDay,
            editHoursMonth,
            editUnityProductivityEquivalent,
            editDayOfficialWorking,
            editDayHoliday,
            editDelaySystemFrom1,
            editDelaySystemFrom2,
            editDelaySystemFrom3,
            editDelaySystemFrom4,
            editDelaySystemFrom5,
            editDelaySystemTo1,
            editDelaySystemTo2,
            editDelaySystemTo3,
            editDelaySystemTo4,
            editDelaySystemTo5,
            editDelaySystemDiscount1,
            editDelaySystemDiscount2,
            editDelaySystemDiscount3,
            editDelaySystemDiscount4,
            editDelaySystemDiscount5,
            editCashAllowance,
            editMoreThan,
            editNumberMonths,
            editRatio1,
            editRatio2,
            editCondition1,
            editCondition2,
            editQty1,
            editQty2,
            editMeets1,
            editMeets2,
            editTransportationAllowance;
    /**
     * Radio buttons kept in pairs (one triple for UseAdditionalSystem); the first of each pair is
     * the one stored as true or 1, the second as false or 0.
     */
    private RadioButton radioPersonnelSystem,
            radioProducersSystem,
            radioWorkHoursSystem,
            radioWorkWithoutHoursSystem,
            radioOvertimeHoursSystem,
            radioWorkingHoursWithoutOvertimeSystem,
            radioSystemHour,
            radioSystemFlour,
            radioWorkDelaySystem,
            radioWorkWithoutDelaySystem,
            radioRecordSystemDelayed,
            radioNormalDelaySystem,
            radioUseAdditionalSystemTime,
            radioUseAdditionalSystemDay,
            radioUseAdditionalSystemMonth,
            radioWorkingHolidaySystem,
            radioWorkingWithoutHolidaySystem,
            radioInYear,
            radioSpreadMonths,
            radioWorkUpgradeSystem,
            radioWorkWithoutUpgradingSystem,
            radioWorkIncentivesSystem,
            radioWorkWithoutIncentiveSystem,
            radioMonthly,
            radioWorkingDays;
    /**
     * Start and end of the working time, stored as the StartTime and EndTime DateTime columns.
     */
    private TimeEdit editStartTime,
            editEndTime;
    /**
     * Working-day flags plus the cash-allowance and 24-hour options, each stored as its own
     * Boolean column.
     */
    private CheckBox checkSaturday,
            checkSunday,
            checkMonday,
            checkTuesday,
            checkWednesday,
            checkThursday,
            checkFriday,
            checkCashAllowance,
            checkSystem24Hours;

    /**
     * The layout must be inflated before startSetting runs, because every findViewById call there
     * depends on it.
     */
    @Override
    public void loadCreate() {
        setContentView(R.layout.card_salary_system);
        startSetting();
    }

    /**
     * Lookups and privilege flags run inside one try, so a failed lookup is logged with code "011"
     * while setTab, super.startSetting and the listener wiring below still run.
     */
    @Override
    public void startSetting() {
        try {
            // General.
            ((TextView) findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.calculating_salary_system));
            // Table whose rows this card reads and writes.
            tableName = "SalarySystem";

            // Privilege.
            isAdd = User.isAdd("card_salary_system");
            // Add, modify and delete rights all come from the user's permissions for the same key,
            // "card_salary_system".
            isModified = User.isModified("card_salary_system");
            isDelete = User.isDelete("card_salary_system");
            // Image and colour features are off for this card, while ordering stays on.
            isImageCard = false;
            isColorCard = false;
            isOrderCard = true;
            // Find.
            editSalary = (ArbDBEditText) findViewById(R.id.editSalary);
            editHoursDay = (ArbDBEditText) findViewById(R.id.editHoursDay);
            editHoursMonth = (ArbDBEditText) findViewById(R.id.editHoursMonth);
            editUnityProductivityEquivalent = (ArbDBEditText) findViewById(R.id.editUnityProductivityEquivalent);
            // The two time editors get execute(this) right after lookup, before any value is set
            // on them by clearRow or getRecordFiled.
            editStartTime = (TimeEdit) findViewById(R.id.editStartTime);
            editStartTime.execute(this);
            editEndTime = (TimeEdit) findViewById(R.id.editEndTime);
            editEndTime.execute(this);
            radioPersonnelSystem = (RadioButton) findViewById(R.id.radioPersonnelSystem);
            radioProducersSystem = (RadioButton) findViewById(R.id.radioProducersSystem);
            radioWorkHoursSystem = (RadioButton) findViewById(R.id.radioWorkHoursSystem);
            radioWorkWithoutHoursSystem = (RadioButton) findViewById(R.id.radioWorkWithoutHoursSystem);
            radioOvertimeHoursSystem = (RadioButton) findViewById(R.id.radioOvertimeHoursSystem);
            radioWorkingHoursWithoutOvertimeSystem = (RadioButton) findViewById(R.id.radioWorkingHoursWithoutOvertimeSystem);
            radioSystemHour = (RadioButton) findViewById(R.id.radioSystemHour);
            radioSystemFlour = (RadioButton) findViewById(R.id.radioSystemFlour);
            radioWorkDelaySystem = (RadioButton) findViewById(R.id.radioWorkDelaySystem);
            radioWorkWithoutDelaySystem = (RadioButton) findViewById(R.id.radioWorkWithoutDelaySystem);
            radioRecordSystemDelayed = (RadioButton) findViewById(R.id.radioRecordSystemDelayed);
            radioNormalDelaySystem = (RadioButton) findViewById(R.id.radioNormalDelaySystem);
            radioUseAdditionalSystemTime = (RadioButton) findViewById(R.id.radioUseAdditionalSystemTime);
            radioUseAdditionalSystemDay = (RadioButton) findViewById(R.id.radioUseAdditionalSystemDay);
            radioUseAdditionalSystemMonth = (RadioButton) findViewById(R.id.radioUseAdditionalSystemMonth);
            radioWorkingHolidaySystem = (RadioButton) findViewById(R.id.radioWorkingHolidaySystem);
            radioWorkingWithoutHolidaySystem = (RadioButton) findViewById(R.id.radioWorkingWithoutHolidaySystem);
            radioInYear = (RadioButton) findViewById(R.id.radioInYear);
            radioSpreadMonths = (RadioButton) findViewById(R.id.radioSpreadMonths);
            radioWorkUpgradeSystem = (RadioButton) findViewById(R.id.radioWorkUpgradeSystem);
            radioWorkWithoutUpgradingSystem = (RadioButton) findViewById(R.id.radioWorkWithoutUpgradingSystem);
            radioWorkIncentivesSystem = (RadioButton) findViewById(R.id.radioWorkIncentivesSystem);
            radioWorkWithoutIncentiveSystem = (RadioButton) findViewById(R.id.radioWorkWithoutIncentiveSystem);
            radioMonthly = (RadioButton) findViewById(R.id.radioMonthly);
            radioWorkingDays = (RadioButton) findViewById(R.id.radioWorkingDays);
            checkCashAllowance = (CheckBox) findViewById(R.id.checkCashAllowance);
            checkSystem24Hours = (CheckBox) findViewById(R.id.checkSystem24Hours);
            checkSaturday = (CheckBox) findViewById(R.id.checkSaturday);
            checkSunday = (CheckBox) findViewById(R.id.checkSunday);
            checkMonday = (CheckBox) findViewById(R.id.checkMonday);
            checkTuesday = (CheckBox) findViewById(R.id.checkTuesday);
            checkWednesday = (CheckBox) findViewById(R.id.checkWednesday);
            checkThursday = (CheckBox) findViewById(R.id.checkThursday);
            checkFriday = (CheckBox) findViewById(R.id.checkFriday);
            editDayOfficialWorking = (ArbDBEditText) findViewById(R.id.editDayOfficialWorking);
            editDayHoliday = (ArbDBEditText) findViewById(R.id.editDayHoliday);
            editDelaySystemFrom1 = (ArbDBEditText) findViewById(R.id.editDelaySystemFrom1);
            editDelaySystemTo1 = (ArbDBEditText) findViewById(R.id.editDelaySystemTo1);
            editDelaySystemDiscount1 = (ArbDBEditText) findViewById(R.id.editDelaySystemDiscount1);
            editDelaySystemFrom2 = (ArbDBEditText) findViewById(R.id.editDelaySystemFrom2);
            editDelaySystemTo2 = (ArbDBEditText) findViewById(R.id.editDelaySystemTo2);
            editDelaySystemDiscount2 = (ArbDBEditText) findViewById(R.id.editDelaySystemDiscount2);
            editDelaySystemFrom3 = (ArbDBEditText) findViewById(R.id.editDelaySystemFrom3);
            editDelaySystemTo3 = (ArbDBEditText) findViewById(R.id.editDelaySystemTo3);
            editDelaySystemDiscount3 = (ArbDBEditText) findViewById(R.id.editDelaySystemDiscount3);
            editDelaySystemFrom4 = (ArbDBEditText) findViewById(R.id.editDelaySystemFrom4);
            editDelaySystemTo4 = (ArbDBEditText) findViewById(R.id.editDelaySystemTo4);
            editDelaySystemDiscount4 = (ArbDBEditText) findViewById(R.id.editDelaySystemDiscount4);
            editDelaySystemFrom5 = (ArbDBEditText) findViewById(R.id.editDelaySystemFrom5);
            editDelaySystemTo5 = (ArbDBEditText) findViewById(R.id.editDelaySystemTo5);
            editDelaySystemDiscount5 = (ArbDBEditText) findViewById(R.id.editDelaySystemDiscount5);
            editCashAllowance = (ArbDBEditText) findViewById(R.id.editCashAllowance);
            editMoreThan = (ArbDBEditText) findViewById(R.id.editMoreThan);
            editNumberMonths = (ArbDBEditText) findViewById(R.id.editNumberMonths);
            editRatio1 = (ArbDBEditText) findViewById(R.id.editRatio1);
            editRatio2 = (ArbDBEditText) findViewById(R.id.editRatio2);
            editCondition1 = (ArbDBEditText) findViewById(R.id.editCondition1);
            editCondition2 = (ArbDBEditText) findViewById(R.id.editCondition2);
            editQty1 = (ArbDBEditText) findViewById(R.id.editQty1);
            editQty2 = (ArbDBEditText) findViewById(R.id.editQty2);
            editMeets1 = (ArbDBEditText) findViewById(R.id.editMeets1);
            editMeets2 = (ArbDBEditText) findViewById(R.id.editMeets2);
            editTransportationAllowance = (ArbDBEditText) findViewById(R.id.editTransportationAllowance);
        } catch (Exception e) {
            Global.addError("011", e);
        }
        // Tabs are built before super.startSetting, so the tab contents already exist when the
        // base class continues.
        setTab();
        // Called after all fields and tabs are set, so the base class sees the finished widgets.
        super.startSetting();

        // Both buttons of each pair share one handler; it reads only the first button's checked
        // state, so a click on either one gives the same result.
        radioPersonnelSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSystem();
            }
        });
        radioProducersSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSystem();
            }
        });
        // Toggles the detailed hours section between work-hours and without-hours.
        radioWorkHoursSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeHours();
            }
        });
        radioWorkWithoutHoursSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeHours();
            }
        });
        radioOvertimeHoursSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeOvertime();
            }
        });
        radioWorkingHoursWithoutOvertimeSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeOvertime();
            }
        });
        // Delay pair; only the delay, holiday, upgrade and incentive pairs, along with the system
        // and hours pairs, get listeners, while the hour/flour, record/normal delay,
        // additional-system, in-year and monthly radios change no visibility.
        radioWorkDelaySystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDelay();
            }
        });
        radioWorkWithoutDelaySystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDelay();
            }
        });

        // Holiday pair toggles layoutFullHoliday.
        radioWorkingHolidaySystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeHoliday();
            }
        });
        radioWorkingWithoutHolidaySystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeHoliday();
            }
        });

        // Upgrade pair toggles layoutFullUpgrade.
        radioWorkUpgradeSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeUpgrade();
            }
        });
        radioWorkWithoutUpgradingSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeUpgrade();
            }
        });
        // Incentive pair toggles layoutFullIncentives.
        radioWorkIncentivesSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeIncentives();
            }
        });
        radioWorkWithoutIncentiveSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeIncentives();
            }
        });

        // Applied to the hours, delays and holidays layouts once the listeners are in place.
        gravityTextView(R.id.layout_salary_system_hours);
        gravityTextView(R.id.layout_salary_system_delays);
        gravityTextView(R.id.layout_salary_system_holidays);
    }

    /**
     * Re-syncs all seven dependent sections with the current radio state; used after widgets are
     * filled programmatically, when no click handler fires.
     */
    private void changeAll() {
        changeSystem();
        changeHours();
        changeOvertime();
        changeDelay();
        changeHoliday();
        changeUpgrade();
        changeIncentives();
    }

    /**
     * Shows exactly one of the two system layouts: personnel checked gives layoutFullPersonnel
     * VISIBLE and layoutFullProducers GONE, and unchecked gives the reverse.
     */
    private void changeSystem() {
        try {
            // GONE rather than INVISIBLE, so the hidden section takes no space in the layout.
            int producers = radioPersonnelSystem.isChecked() ? View.GONE : View.VISIBLE;
            int personnel = radioPersonnelSystem.isChecked() ? View.VISIBLE : View.GONE;
            findViewById(R.id.layoutFullProducers).setVisibility(producers);
            findViewById(R.id.layoutFullPersonnel).setVisibility(personnel);
        } catch (Exception e) {
            Global.addError("542", e);
        }
    }

    /**
     * Each change method below follows the same rule: the first radio of its pair checked makes
     * the matching "layoutFull" section VISIBLE, and anything else makes it GONE; errors are
     * logged with their own code.
     */
    private void changeHours() {
        try {
            // If neither radio of the pair is checked (possible after loading a value other than 0
            // or 1), the section is hidden.
            int full = radioWorkHoursSystem.isChecked() ? View.VISIBLE : View.GONE;

            findViewById(R.id.layoutFullHours).setVisibility(full);
        } catch (Exception e) {
            Global.addError("543", e);
        }
    }

    /**
     * Overtime section is shown only while the overtime radio is checked.
     */
    private void changeOvertime() {
        try {
            int full = radioOvertimeHoursSystem.isChecked() ? View.VISIBLE : View.GONE;

            findViewById(R.id.layoutFullOvertime).setVisibility(full);
        } catch (Exception e) {
            Global.addError("544", e);
        }
    }

    /**
     * Delay section, holding the five from/to/discount rows, is shown only while the delay radio
     * is checked.
     */
    private void changeDelay() {
        try {
            int full = radioWorkDelaySystem.isChecked() ? View.VISIBLE : View.GONE;

            findViewById(R.id.layoutFullDelay).setVisibility(full);
        } catch (Exception e) {
            Global.addError("545", e);
        }
    }

    /**
     * Holiday section is shown only while the working-holiday radio is checked.
     */
    private void changeHoliday() {
        try {
            int full = radioWorkingHolidaySystem.isChecked() ? View.VISIBLE : View.GONE;

            findViewById(R.id.layoutFullHoliday).setVisibility(full);
        } catch (Exception e) {
            Global.addError("546", e);
        }
    }

    /**
     * Upgrade section is shown only while the upgrade radio is checked.
     */
    private void changeUpgrade() {
        try {
            int full = radioWorkUpgradeSystem.isChecked() ? View.VISIBLE : View.GONE;

            findViewById(R.id.layoutFullUpgrade).setVisibility(full);
        } catch (Exception e) {
            Global.addError("547", e);
        }
    }

    /**
     * Incentive section is shown only while the incentives radio is checked.
     */
    private void changeIncentives() {
        try {
            int full = radioWorkIncentivesSystem.isChecked() ? View.VISIBLE : View.GONE;

            findViewById(R.id.layoutFullIncentives).setVisibility(full);
        } catch (Exception e) {
            Global.addError("548", e);
        }
    }

    /**
     * Column list for the card; the order here matches the order addAndModifiedRowFiled binds
     * values, so a new column has to go in at the same position in both.
     */
    @Override
    public void setStartFields() {
        // The first four columns use the Price type and are bound with bindDouble.
        addField("Salary", ArbDbCardGeneral.TTypeField.Price);
        addField("HoursDay", ArbDbCardGeneral.TTypeField.Price);
        addField("HoursMonth", ArbDbCardGeneral.TTypeField.Price);
        addField("UnityProductivityEquivalent", ArbDbCardGeneral.TTypeField.Price);
        // Start and end times are stored as DateTime, not just a time of day.
        addField("StartTime", ArbDbCardGeneral.TTypeField.DateTime);
        addField("EndTime", ArbDbCardGeneral.TTypeField.DateTime);
        // Each radio pair is stored as one Boolean column holding the first button's state; the
        // second button is derived from it on load.
        addField("IsPersonnelSystem", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsWorkHoursSystem", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsSaturday", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsSunday", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsMonday", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsTuesday", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsWednesday", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsThursday", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsFriday", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsOvertimeHoursSystem", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsSystemHour", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsWorkDelaySystem", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsRecordSystemDelayed", ArbDbCardGeneral.TTypeField.Boolean);
        // The only Int column: 0 for time, 1 for day, 2 for month, matching the three-way branch
        // on save and the three comparisons on load.
        addField("UseAdditionalSystem", ArbDbCardGeneral.TTypeField.Int);
        addField("IsWorkingHolidaySystem", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsInYear", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsWorkUpgradeSystem", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsWorkIncentivesSystem", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsMonthly", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsCashAllowance", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsSystem24Hours", ArbDbCardGeneral.TTypeField.Boolean);
        // Declared as String, while the save method binds these widgets with bindDouble.
        addField("DayOfficialWorking", ArbDbCardGeneral.TTypeField.String);
        addField("DayHoliday", ArbDbCardGeneral.TTypeField.String);
        addField("DelaySystemFrom1", ArbDbCardGeneral.TTypeField.String);
        addField("DelaySystemTo1", ArbDbCardGeneral.TTypeField.String);
        addField("DelaySystemDiscount1", ArbDbCardGeneral.TTypeField.String);
        addField("DelaySystemFrom2", ArbDbCardGeneral.TTypeField.String);
        addField("DelaySystemTo2", ArbDbCardGeneral.TTypeField.String);
        addField("DelaySystemDiscount2", ArbDbCardGeneral.TTypeField.String);
        addField("DelaySystemFrom3", ArbDbCardGeneral.TTypeField.String);
        addField("DelaySystemTo3", ArbDbCardGeneral.TTypeField.String);
        addField("DelaySystemDiscount3", ArbDbCardGeneral.TTypeField.String);
        addField("DelaySystemFrom4", ArbDbCardGeneral.TTypeField.String);
        addField("DelaySystemTo4", ArbDbCardGeneral.TTypeField.String);
        addField("DelaySystemDiscount4", ArbDbCardGeneral.TTypeField.String);
        addField("DelaySystemFrom5", ArbDbCardGeneral.TTypeField.String);
        addField("DelaySystemTo5", ArbDbCardGeneral.TTypeField.String);
        addField("DelaySystemDiscount5", ArbDbCardGeneral.TTypeField.String);
        addField("CashAllowance", ArbDbCardGeneral.TTypeField.String);
        addField("MoreThan", ArbDbCardGeneral.TTypeField.String);
        addField("NumberMonths", ArbDbCardGeneral.TTypeField.String);
        addField("Ratio1", ArbDbCardGeneral.TTypeField.String);
        addField("Ratio2", ArbDbCardGeneral.TTypeField.String);
        addField("Condition1", ArbDbCardGeneral.TTypeField.String);
        addField("Condition2", ArbDbCardGeneral.TTypeField.String);
        addField("Qty1", ArbDbCardGeneral.TTypeField.String);
        addField("Qty2", ArbDbCardGeneral.TTypeField.String);
        addField("Meets1", ArbDbCardGeneral.TTypeField.String);
        addField("Meets2", ArbDbCardGeneral.TTypeField.String);
        addField("TransportationAllowance", ArbDbCardGeneral.TTypeField.String);
    }

    /**
     * Runs the base clear first, then resets every widget to the defaults of a new record.
     */
    @Override
    public void clearRow(boolean isFull) {
        // Base clearing happens before the widget reset, so the defaults set here are what remains
        // afterwards.
        super.clearRow(isFull);
        try {
            editSalary.setText("");
            editHoursDay.setText("");
            editHoursMonth.setText("");
            editUnityProductivityEquivalent.setText("");
            // A new record starts with both times set to the current time instead of blank.
            editStartTime.timeNow();
            editEndTime.timeNow();
            // Both buttons of every pair are set explicitly, so the pair stays consistent however
            // the layout groups them.
            radioPersonnelSystem.setChecked(true);
            radioProducersSystem.setChecked(false);
            radioWorkHoursSystem.setChecked(true);
            radioWorkWithoutHoursSystem.setChecked(false);
            // Default working days are Saturday and Sunday only; Monday to Friday start unchecked.
            checkSaturday.setChecked(true);
            checkSunday.setChecked(true);
            checkMonday.setChecked(false);
            checkTuesday.setChecked(false);
            checkWednesday.setChecked(false);
            checkThursday.setChecked(false);
            checkFriday.setChecked(false);
            radioOvertimeHoursSystem.setChecked(true);
            radioWorkingHoursWithoutOvertimeSystem.setChecked(false);
            radioSystemHour.setChecked(true);
            radioSystemFlour.setChecked(false);
            radioWorkDelaySystem.setChecked(true);
            radioWorkWithoutDelaySystem.setChecked(false);
            radioRecordSystemDelayed.setChecked(true);
            radioNormalDelaySystem.setChecked(false);
            // Default additional system is time, which saves as 0.
            radioUseAdditionalSystemTime.setChecked(true);
            radioUseAdditionalSystemDay.setChecked(false);
            radioUseAdditionalSystemMonth.setChecked(false);
            radioWorkingHolidaySystem.setChecked(true);
            radioWorkingWithoutHolidaySystem.setChecked(false);
            radioInYear.setChecked(true);
            radioSpreadMonths.setChecked(false);
            radioWorkUpgradeSystem.setChecked(true);
            radioWorkWithoutUpgradingSystem.setChecked(false);
            radioWorkIncentivesSystem.setChecked(true);
            radioWorkWithoutIncentiveSystem.setChecked(false);
            radioMonthly.setChecked(true);
            radioWorkingDays.setChecked(false);
            // Cash allowance and the 24-hour system start unchecked; every other option defaults
            // to its first radio.
            checkCashAllowance.setChecked(false);
            checkSystem24Hours.setChecked(false);
            editDayOfficialWorking.setText("");
            editDayHoliday.setText("");
            editDelaySystemFrom1.setText("");
            editDelaySystemTo1.setText("");
            editDelaySystemDiscount1.setText("");
            editDelaySystemFrom2.setText("");
            editDelaySystemTo2.setText("");
            editDelaySystemDiscount2.setText("");
            editDelaySystemFrom3.setText("");
            editDelaySystemTo3.setText("");
            editDelaySystemDiscount3.setText("");
            editDelaySystemFrom4.setText("");
            editDelaySystemTo4.setText("");
            editDelaySystemDiscount4.setText("");
            editDelaySystemFrom5.setText("");
            editDelaySystemTo5.setText("");
            editDelaySystemDiscount5.setText("");
            editCashAllowance.setText("");
            editMoreThan.setText("");
            editNumberMonths.setText("");
            editRatio1.setText("");
            editRatio2.setText("");
            editCondition1.setText("");
            editCondition2.setText("");
            editQty1.setText("");
            editQty2.setText("");
            editMeets1.setText("");
            editMeets2.setText("");
            editTransportationAllowance.setText("");

            // With these defaults every dependent section becomes visible and the producers layout
            // is hidden.
            changeAll();
        } catch (Exception e) {
            Global.addError("183", e);
        }
    }

    /**
     * Fills the widgets from the current cursor row, then calls changeAll so visibility matches
     * the loaded values.
     */
    @Override
    public void getRecordFiled(ArbDbCursor c) {
        try {
            editSalary.setText(c.getStr("Salary"));
            editHoursDay.setText(c.getStr("HoursDay"));
            editHoursMonth.setText(c.getStr("HoursMonth"));
            editUnityProductivityEquivalent.setText(c.getStr("UnityProductivityEquivalent"));
            editStartTime.setDate(c.getDateTime("StartTime"));
            editEndTime.setDate(c.getDateTime("EndTime"));
            // Exact comparisons with 1 and 0: a stored 1 checks the first radio, 0 the second, and
            // any other value leaves both unchecked.
            radioPersonnelSystem.setChecked(c.getInt("IsPersonnelSystem") == 1);
            radioProducersSystem.setChecked(c.getInt("IsPersonnelSystem") == 0);
            radioWorkHoursSystem.setChecked(c.getInt("IsWorkHoursSystem") == 1);
            radioWorkWithoutHoursSystem.setChecked(c.getInt("IsWorkHoursSystem") == 0);
            checkSaturday.setChecked(c.getInt("IsSaturday") == 1);
            checkSunday.setChecked(c.getInt("IsSunday") == 1);
            checkMonday.setChecked(c.getInt("IsMonday") == 1);
            checkTuesday.setChecked(c.getInt("IsTuesday") == 1);
            checkWednesday.setChecked(c.getInt("IsWednesday") == 1);
            checkThursday.setChecked(c.getInt("IsThursday") == 1);
            checkFriday.setChecked(c.getInt("IsFriday") == 1);
            radioOvertimeHoursSystem.setChecked(c.getInt("IsOvertimeHoursSystem") == 1 );
            radioWorkingHoursWithoutOvertimeSystem.setChecked(c.getInt("IsOvertimeHoursSystem") == 0);
            radioSystemHour.setChecked(c.getInt("IsSystemHour") == 1);
            radioSystemFlour.setChecked(c.getInt("IsSystemHour") == 0);
            radioWorkDelaySystem.setChecked(c.getInt("IsWorkDelaySystem") == 1);
            radioWorkWithoutDelaySystem.setChecked(c.getInt("IsWorkDelaySystem") == 0);
            radioRecordSystemDelayed.setChecked(c.getInt("IsRecordSystemDelayed") == 1);
            radioNormalDelaySystem.setChecked(c.getInt("IsRecordSystemDelayed") == 0);
            // Maps 0, 1 and 2 to time, day and month; a stored 3, for example, would leave all
            // three unchecked.
            radioUseAdditionalSystemTime.setChecked(c.getInt("UseAdditionalSystem") == 0);
            radioUseAdditionalSystemDay.setChecked(c.getInt("UseAdditionalSystem") == 1);
            radioUseAdditionalSystemMonth.setChecked(c.getInt("UseAdditionalSystem") == 2);
            radioWorkingHolidaySystem.setChecked(c.getInt("IsWorkingHolidaySystem") == 1);
            radioWorkingWithoutHolidaySystem.setChecked(c.getInt("IsWorkingHolidaySystem") == 0);
            radioInYear.setChecked(c.getInt("IsInYear") == 1);
            radioSpreadMonths.setChecked(c.getInt("IsInYear") == 0);
            radioWorkUpgradeSystem.setChecked(c.getInt("IsWorkUpgradeSystem") == 1);
            radioWorkWithoutUpgradingSystem.setChecked(c.getInt("IsWorkUpgradeSystem") == 0);
            radioWorkIncentivesSystem.setChecked(c.getInt("IsWorkIncentivesSystem") == 1);
            radioWorkWithoutIncentiveSystem.setChecked(c.getInt("IsWorkIncentivesSystem") == 0);
            radioMonthly.setChecked(c.getInt("IsMonthly") == 1);
            radioWorkingDays.setChecked(c.getInt("IsMonthly") == 0);
            // Unlike the radio pairs, any non-zero value here counts as checked.
            checkCashAllowance.setChecked(c.getInt("IsCashAllowance") == 0 ? false : true);
            // Read with getBool instead of comparing getInt.
            checkSystem24Hours.setChecked(c.getBool("IsSystem24Hours"));
            editDayOfficialWorking.setText(c.getStr("DayOfficialWorking"));
            editDayHoliday.setText(c.getStr("DayHoliday"));
            editDelaySystemFrom1.setText(c.getStr("DelaySystemFrom1"));
            editDelaySystemTo1.setText(c.getStr("DelaySystemTo1"));
            editDelaySystemDiscount1.setText(c.getStr("DelaySystemDiscount1"));
            editDelaySystemFrom2.setText(c.getStr("DelaySystemFrom2"));
            editDelaySystemTo2.setText(c.getStr("DelaySystemTo2"));
            editDelaySystemDiscount2.setText(c.getStr("DelaySystemDiscount2"));
            editDelaySystemFrom3.setText(c.getStr("DelaySystemFrom3"));
            editDelaySystemTo3.setText(c.getStr("DelaySystemTo3"));
            editDelaySystemDiscount3.setText(c.getStr("DelaySystemDiscount3"));
            editDelaySystemFrom4.setText(c.getStr("DelaySystemFrom4"));
            editDelaySystemTo4.setText(c.getStr("DelaySystemTo4"));
            editDelaySystemDiscount4.setText(c.getStr("DelaySystemDiscount4"));
            editDelaySystemFrom5.setText(c.getStr("DelaySystemFrom5"));
            editDelaySystemTo5.setText(c.getStr("DelaySystemTo5"));
            editDelaySystemDiscount5.setText(c.getStr("DelaySystemDiscount5"));
            editCashAllowance.setText(c.getStr("CashAllowance"));
            editMoreThan.setText(c.getStr("MoreThan"));
            editNumberMonths.setText(c.getStr("NumberMonths"));
            editRatio1.setText(c.getStr("Ratio1"));
            editRatio2.setText(c.getStr("Ratio2"));
            editCondition1.setText(c.getStr("Condition1"));
            editCondition2.setText(c.getStr("Condition2"));
            editQty1.setText(c.getStr("Qty1"));
            editQty2.setText(c.getStr("Qty2"));
            editMeets1.setText(c.getStr("Meets1"));
            editMeets2.setText(c.getStr("Meets2"));
            editTransportationAllowance.setText(c.getStr("TransportationAllowance"));

            // Must run after all radios are set; the listeners fire only on clicks, not on
            // setChecked.
            changeAll();
        } catch (Exception e) {
            Global.addError("184", e);
        }
    }

    /**
     * Binds the card's own columns after the base class's parameters, starting one past index, and
     * returns the position of the last parameter bound.
     */
    @Override
    public int addAndModifiedRowFiled(ArbDbStatement insert, int index) {
        // With index 0, Salary goes to position 1 and TransportationAllowance, the 56th column, to
        // position 56.
        int i = index + 1;
        try {
            // Each bind is followed by i++ except the last, so the returned value is the last used
            // position, not the next free one; if a bind throws, the position reached so far is
            // returned.
            insert.bindDouble(i, editSalary.getDouble());
            i++;
            insert.bindDouble(i, editHoursDay.getDouble());
            i++;
            insert.bindDouble(i, editHoursMonth.getDouble());
            i++;
            insert.bindDouble(i, editUnityProductivityEquivalent.getDouble());
            i++;
            Global.addMes(editStartTime.getDateTime());
            // Values are bound in the same order the columns are declared in setStartFields.
            insert.bindDateTime(i, editStartTime.getDateTime());
            i++;
            insert.bindDateTime(i, editEndTime.getDateTime());
            i++;
            insert.bindBool(i, radioPersonnelSystem.isChecked());
            i++;
            insert.bindBool(i, radioWorkHoursSystem.isChecked());
            i++;
            insert.bindBool(i, checkSaturday.isChecked());
            i++;
            insert.bindBool(i, checkSunday.isChecked());
            i++;
            insert.bindBool(i, checkMonday.isChecked());
            i++;
            insert.bindBool(i, checkTuesday.isChecked());
            i++;
            insert.bindBool(i, checkWednesday.isChecked());
            i++;
            insert.bindBool(i, checkThursday.isChecked());
            i++;
            insert.bindBool(i, checkFriday.isChecked());
            i++;
            insert.bindBool(i, radioOvertimeHoursSystem.isChecked());
            i++;
            insert.bindBool(i, radioSystemHour.isChecked());
            i++;
            insert.bindBool(i, radioWorkDelaySystem.isChecked());
            i++;
            insert.bindBool(i, radioRecordSystemDelayed.isChecked());
            i++;
            // Collapses the three radios into one Int; the month value 2 is also the fallback when
            // neither time nor day is checked.
            if (radioUseAdditionalSystemTime.isChecked())
                insert.bindInt(i, 0);
            else if (radioUseAdditionalSystemDay.isChecked())
                insert.bindInt(i, 1);
            else
                insert.bindInt(i, 2);
            i++;
            insert.bindBool(i, radioWorkingHolidaySystem.isChecked());
            i++;
            insert.bindBool(i, radioInYear.isChecked());
            i++;
            insert.bindBool(i, radioWorkUpgradeSystem.isChecked());
            i++;
            insert.bindBool(i, radioWorkIncentivesSystem.isChecked());
            i++;
            insert.bindBool(i, radioMonthly.isChecked());
            i++;
            insert.bindBool(i, checkCashAllowance.isChecked());
            i++;
            insert.bindBool(i, checkSystem24Hours.isChecked());
            i++;
            // From here to the end every text column is bound as a double through getDouble.
            insert.bindDouble(i, editDayOfficialWorking.getDouble());
            i++;
            insert.bindDouble(i, editDayHoliday.getDouble());
            i++;
            insert.bindDouble(i, editDelaySystemFrom1.getDouble());
            i++;
            insert.bindDouble(i, editDelaySystemTo1.getDouble());
            i++;
            insert.bindDouble(i, editDelaySystemDiscount1.getDouble());
            i++;
            insert.bindDouble(i, editDelaySystemFrom2.getDouble());
            i++;
            insert.bindDouble(i, editDelaySystemTo2.getDouble());
            i++;
            insert.bindDouble(i, editDelaySystemDiscount2.getDouble());
            i++;
            insert.bindDouble(i, editDelaySystemFrom3.getDouble());
            i++;
            insert.bindDouble(i, editDelaySystemTo3.getDouble());
            i++;
            insert.bindDouble(i, editDelaySystemDiscount3.getDouble());
            i++;
            insert.bindDouble(i, editDelaySystemFrom4.getDouble());
            i++;
            insert.bindDouble(i, editDelaySystemTo4.getDouble());
            i++;
            insert.bindDouble(i, editDelaySystemDiscount4.getDouble());
            i++;
            insert.bindDouble(i, editDelaySystemFrom5.getDouble());
            i++;
            insert.bindDouble(i, editDelaySystemTo5.getDouble());
            i++;
            insert.bindDouble(i, editDelaySystemDiscount5.getDouble());
            i++;
            insert.bindDouble(i, editCashAllowance.getDouble());
            i++;
            insert.bindDouble(i, editMoreThan.getDouble());
            i++;
            insert.bindDouble(i, editNumberMonths.getDouble());
            i++;
            insert.bindDouble(i, editRatio1.getDouble());
            i++;
            insert.bindDouble(i, editRatio2.getDouble());
            i++;
            insert.bindDouble(i, editCondition1.getDouble());
            i++;
            insert.bindDouble(i, editCondition2.getDouble());
            i++;
            insert.bindDouble(i, editQty1.getDouble());
            i++;
            insert.bindDouble(i, editQty2.getDouble());
            i++;
            insert.bindDouble(i, editMeets1.getDouble());
            i++;
            insert.bindDouble(i, editMeets2.getDouble());
            i++;
            // Last bind, with no increment after it; see the return value below.
            insert.bindDouble(i, editTransportationAllowance.getDouble());
        } catch (Exception e) {
            Global.addError("186", e);
        }
        // Returned after the catch as well, so the caller always receives a position even if
        // binding stopped early.
        return i;
    }

    /**
     * Builds the four tabs; each TabSpec pairs a translated title with an existing content view
     * from the layout.
     */
    private void setTab() {
        try {
            TabHost tabMain = (TabHost) findViewById(R.id.tab_host);
            // TabHost needs setup() before tabs can be added when it is found by id instead of
            // hosted by a TabActivity.
            tabMain.setup();

            // Tab tags are fixed strings while the indicators come from Global.lang, so only the
            // visible titles change with the language.
            TabHost.TabSpec tabGeneral = tabMain.newTabSpec("tabGeneral");
            tabGeneral.setIndicator(Global.lang.getLang(R.string.general));
            tabGeneral.setContent(R.id.tabGeneral);
            tabMain.addTab(tabGeneral);

            TabHost.TabSpec tabWorking = tabMain.newTabSpec("tabWorking");
            tabWorking.setIndicator(Global.lang.getLang(R.string.official_working_system));
            tabWorking.setContent(R.id.tabWorking);
            tabMain.addTab(tabWorking);

            TabHost.TabSpec tabDelays = tabMain.newTabSpec("tabDelays");
            tabDelays.setIndicator(Global.lang.getLang(R.string.additional_system_delays));
            tabDelays.setContent(R.id.tabDelays);
            tabMain.addTab(tabDelays);

            TabHost.TabSpec tabHolidays = tabMain.newTabSpec("tabHolidays");
            tabHolidays.setIndicator(Global.lang.getLang(R.string.holidays_incentives_system));
            tabHolidays.setContent(R.id.tabHolidays);
            tabMain.addTab(tabHolidays);
        } catch (Exception e) {
            // A tab failure is logged with code "332" and does not stop startSetting.
            Global.addError("332", e);
        }
    }
}
