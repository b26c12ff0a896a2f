/*
 * Picker field for users. execute points the inherited query fields at the Users table with
 * localized name fields, visible rows only and auto box mode. It then runs the base execute on the
 * sync connection. A chosen row opens CardUsers, and UsersAdapter draws the box list.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardUsers;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class UsersEdit extends ArbDbSearchEdit
{
    public UsersEdit(Context context)
    {
        super(context);
    }

    public UsersEdit(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public UsersEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * The code field is cleared and the code column hidden regardless of Setting.isShowCode, and
     * no order field is set.
     */
    public void execute(ArbDbStyleActivity activity)
    {
        tableName = "Users";
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        codeField = "";
        isShowCode = false;
        isAutoBox = true;
        whereField = "(IsView=1)";
        execute(activity, Global.conSync(), 0);
    }

    @Override
    public Class<?> openCard() {
        return CardUsers.class;
    }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog d, ArbDbSQL con, String sql)
    {
        // sql fills the adapter's table-name argument; the owner is null and the box ID is -1.
        return new UsersAdapter(null, d, con, sql, isShowCode, "", nameField, -1);
    }

}
