/*
 * Spinner of units filled from the fixed Const.itemsUnits list, with getUnity turning the selected
 * position into text.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class UnitySpinner extends ArbDbSpinner
{
    public UnitySpinner(Context context) {
        super(context);
    }
    public UnitySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void execute(ArbDbStyleActivity activity)
    {
        try
        {
            execute(activity, null, Const.itemsUnits);
        }
        catch(Exception e)
        {
            // Failures are logged under code 229, the same code TypeBillSpinner uses.
            Global.addError("229", e);
        }
    }

    /**
     * Index 0 yields the text Materials.DefUnit; any other index yields its value minus one as a
     * string, so index 3 gives "2".
     */
    public String getUnity()
    {
        String res = "";
        int unity = getIndex();
        if(unity == 0)
            res = "Materials.DefUnit";
        else
            res = Integer.toString(unity - 1);
        return res;
    }
}
