/*
 * Picker field for appointment types. execute points the inherited search fields at the TypeApp
 * table, with localized name fields and Setting.isShowCode. It then runs the base execute on
 * Global.con() rather than on the sync connection that most pickers here use. A chosen row opens
 * CardTypeAppointments.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardTypeAppointments;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class TypeAppointmentsEdit extends ArbDbSearchEdit
{
    public TypeAppointmentsEdit(Context context)
    {
        super(context);
    }

    public TypeAppointmentsEdit(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public TypeAppointmentsEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * No order, where or box fields are set here, unlike the other search fields in this package.
     */
    public void execute(ArbDbStyleActivity activity)
    {
        tableName = "TypeApp";
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = Setting.isShowCode;
        execute(activity, Global.con(), 0);
    }

    @Override
    public Class<?> openCard()
    {
        return CardTypeAppointments.class;
    }
}
