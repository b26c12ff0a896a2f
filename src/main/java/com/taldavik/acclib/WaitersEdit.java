/*
 * Picker field for waiters. execute sets visible-only filtering, auto box mode, localized name
 * fields and code display per Setting.isShowCode. It then runs the base execute on the sync
 * connection. A chosen row opens CardWaiters, and WaitersAdapter draws the box list.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardWaiters;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class WaitersEdit extends ArbDbSearchEdit
{
    public WaitersEdit(Context context)
    {
        super(context);
    }

    public WaitersEdit(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public WaitersEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Waiters are read from the Hosts table, not a table named Waiters.
     */
    public void execute(ArbDbStyleActivity activity)
    {
        tableName = "Hosts";
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = Setting.isShowCode;
        isAutoBox = true;
        whereField = "(IsView=1)";
        execute(activity, Global.conSync(), 0);
    }

    @Override
    public Class<?> openCard() {
        return CardWaiters.class;
    }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog d, ArbDbSQL con, String sql)
    {
        // The sql text fills the adapter's table-name argument, with no owner, an empty where text
        // and box ID -1.
        return new WaitersAdapter(null, d, con, sql, isShowCode, "", nameField, -1);
    }

}
