/*
 * Box adapter for waiter records: passes every constructor argument unchanged to ArbDbBoxAdapter,
 * then sets imageID to the waiter drawable used for its entries.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class WaitersAdapter extends ArbDbBoxAdapter
{
    public WaitersAdapter(ArbDbStyleActivity owner, Dialog dl, ArbDbSQL con, String tblName, boolean isShowCode, String whereText, String nameField, int boxID)
    {
        super(owner, dl, con, tblName, isShowCode, whereText, nameField, boxID);
        imageID = R.drawable.waiter;
    }
}
