/*
 * Picker field for dining tables. Each execute variant sets the inherited query fields: the Tables
 * table, localized name fields, Ord ordering, box mode and a hidden code column. It calls the base
 * execute only after all of them are set. execute lists every visible table over the sync
 * connection, while executeMarg narrows the list with a built where clause and uses Global.con().
 * A chosen row opens CardTables, and TablesAdapter draws the box list.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardTables;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class TablesEdit extends ArbDbSearchEdit
{
    public TablesEdit(Context context)
    {
        super(context);
    }

    public TablesEdit(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public TablesEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void execute(ArbDbStyleActivity activity)
    {
        isShowBox = true;
        tableName = "Tables";
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = false;
        orderField = "Ord";
        whereField = "(IsView=1)";
        execute(activity, Global.conSync(), 0);
    }

    /**
     * Builds the filter in steps, each joined with and. Outside Waiter mode the result is
     * (IsView=1) and (GUID in (select TableGUID from Pos where StateBill = 0)).
     */
    public void executeMarg(ArbDbStyleActivity activity)
    {
        String w = "(IsView=1)";
        // Waiter mode also keeps only tables whose HostGUID equals either the literal GUID shown
        // or Global.userGUID.
        if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter)
            w += " and  ((HostGUID = '00000000-0000-0000-0000-000000000000') or (HostGUID = '" + Global.userGUID + "')) ";
        w += " and (GUID in (select TableGUID from Pos where StateBill = " + Integer.toString(0) + ")) ";

        isShowBox = true;
        tableName = "Tables";
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = false;
        orderField = "Ord";
        whereField = w;
        execute(activity, Global.con(), 0);
    }

    @Override
    public Class<?> openCard() {
        return CardTables.class;
    }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog d, ArbDbSQL con, String sql)
    {
        // The sql text fills the adapter's table-name argument, with no owner, an empty where text
        // and box ID -1.
        return new TablesAdapter(null, d, con, sql, isShowCode, "", nameField, -1);
    }

}
