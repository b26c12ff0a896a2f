/*
 * Picker field for tax records. execute points the inherited query fields at the Taxes table,
 * ordered by Ord and limited to visible rows, with auto box mode and the code column shown per
 * Setting.isShowCode. It then runs the base execute on the sync connection. A chosen row opens
 * CardTaxes, and TaxesAdapter draws the box list.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardTaxes;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class TaxesEdit extends ArbDbSearchEdit
{
    public TaxesEdit(Context context)
    {
        super(context);
    }

    public TaxesEdit(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public TaxesEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void execute(ArbDbStyleActivity activity)
    {
        tableName = "Taxes";
        nameField = Global.getFieldName();
        isShowCode = Setting.isShowCode;
        orderField = "Ord";
        isAutoBox = true;
        whereField = "(IsView=1)";
        execute(activity, Global.conSync(), 0);
    }

    @Override
    public Class<?> openCard() {
        return CardTaxes.class;
    }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog d, ArbDbSQL con, String sql)
    {
        // The sql text takes the adapter's table-name slot, with no owner, an empty where text and
        // box ID -1.
        return new TaxesAdapter(null, d, con, sql, isShowCode, "", nameField, -1);
    }

}
