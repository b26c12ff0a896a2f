/*
 * Time entry field that adds nothing to ArbDbTimeEdit: the three constructors and execute each
 * pass straight to the base class, so all behaviour comes from the library.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTimeEdit;

public class TimeEdit extends ArbDbTimeEdit {

    public TimeEdit(Context context)
    {
        super(context);
    }

    public TimeEdit(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public TimeEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void execute(ArbDbStyleActivity activity) {
        super.execute(activity);
    }
}
