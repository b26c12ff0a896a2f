/*
 * A spinner that builds an ArbDbSpinnerAdapter from text ids and optional GUIDs, then reads the
 * selected row's guid and name back from the adapter. Each method swallows exceptions and returns
 * a fallback.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

public class ArbDbSpinner extends AppCompatSpinner {
    public ArbDbSpinnerAdapter adapter;


    public ArbDbSpinner(Context context) {
        super(context);
    }

    public ArbDbSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before getGUID or getName; until then adapter is null and both return "".
     */
    public void execute(ArbDbStyleActivity a, String[] guid, int[] name) {
        try{
        // ( ประโยค multi language ใช้ name )
        adapter = new ArbDbSpinnerAdapter(a, guid, name);

        setAdapter(adapter);
        }catch(Exception ex){}

    }

    public int getIndex() {
        int i=-1;
        try{
            i = getSelectedItemPosition();
        }catch(Exception ex){}
        return i;
    }

    /**
     * With nothing selected the position is -1, the array access throws, and "" is returned.
     */
    public String getGUID() {
        String s = "";
        try{
            int r = getSelectedItemPosition();
            s = adapter.row[r].guid;
        }catch(Exception ex){}

        return s;
    }

    public String getName() {
        String s = "";
        try{
            int r = getSelectedItemPosition();
            s = adapter.row[r].name;
        }catch(Exception ex){}

        return s;
    }

    public void setIndex(int index) {
        try{
            setSelection(index);
        }catch(Exception ex){}
    }

}
