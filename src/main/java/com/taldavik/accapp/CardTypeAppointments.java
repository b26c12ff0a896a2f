package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;

/**
 * Card for TypeApp rows, the appointment types. It has only the base-class fields; a type that an
 * appointment uses cannot be deleted.
 */
public class CardTypeAppointments extends ArbDbCardGeneral {

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_type_appointments);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            titleText = Global.lang.getLang(R.string.types_appointments);
            tableName = "TypeApp";
            deleteTable = new ArbDbSearchActivity.DeleteTables[1];
            addDeleteTable(0, "Appointments", "TypeGUID");
            isAdd = User.isAdd(Const.cardTypeAppointmentsID);
            isModified = User.isModified(Const.cardTypeAppointmentsID);
            isDelete = User.isDelete(Const.cardTypeAppointmentsID);
        } catch (Exception e) {
            Global.addError("697", e);
        }
        super.startSetting();
    }
}
