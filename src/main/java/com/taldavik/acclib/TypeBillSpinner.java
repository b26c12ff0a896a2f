/*
 * Spinner of bill types whose entries come from fixed lists in Const. execute hands one of them to
 * the base execute, with null as the second argument.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class TypeBillSpinner extends ArbDbSpinner
{
    public TypeBillSpinner(Context context) {
        super(context);
    }

    public TypeBillSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * isNone picks the item list: itemsTypeBillNone when true, itemsTypeBill otherwise.
     */
    public void execute(ArbDbStyleActivity activity, boolean isNone)
    {
        // Any exception while filling is caught and logged through Global.addError with code 229,
        // so it never reaches the caller.
        try
        {
            if(isNone)
                execute(activity, null, Const.itemsTypeBillNone);
            else
                execute(activity, null, Const.itemsTypeBill);
        }
        catch(Exception e)
        {
            Global.addError("229", e);
        }
    }

}
