/*
 * Loads the Accounts table into accTree as a depth-first list, each account followed by its
 * descendants ordered by Code. checkStart sizes the array once to the table's row count, and
 * indexAccTree is shared by the recursive calls so rows land in visit order, with levelParent as
 * depth and isParent marking accounts that have children. getTreeAcccountMaster starts from one
 * account by its own GUID.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ArbDbAccounts
{
    public ArbDbClass.AccTree[] accTree;
    /**
     * Index of the last filled slot, -1 when empty; nothing here resets it, so a second walk on
     * the same instance appends after the first.
     */
    private int indexAccTree = -1;

    private void checkStart()
    {
        if (accTree == null)
        {
            String sql = "Accounts";
            int count = ArbDbGlobal.conSync().getCount(sql);
            accTree = new ArbDbClass.AccTree[count];
        }
    }


    public boolean getTreeAcccount(String parent, int levelParent)
    {
        checkStart();
        String sql;
        boolean isChild = false;
        // Single quotes are doubled for the SQL literal; a null parent becomes the text null
        // through String.valueOf.
        sql = " select GUID, Name, Code, LatinName from Accounts "
                + " where ParentGUID = '" + String.valueOf((Object) parent).replace("'", "''") + "' "
                + " order by Code ";
        try
        {
            ArbDbCursor c = ArbDbGlobal.conSync().rawQuery(sql);
            try
            {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                {
                    indexAccTree++;
                    accTree[indexAccTree] = new ArbDbClass.AccTree();

                    accTree[indexAccTree].guid = c.getGuid(c.getColumnIndex("GUID"));
                    accTree[indexAccTree].code = c.getStr(c.getColumnIndex("Code"));
                    accTree[indexAccTree].name = c.getStr(c.getColumnIndex("Name"));
                    accTree[indexAccTree].latin = c.getStr(c.getColumnIndex("LatinName"));
                    accTree[indexAccTree].levelParent = levelParent + 1;

                    // Saved because the recursive call moves indexAccTree past this row's
                    // descendants. E.g. A with child B, B with child D, then A's sibling C: A=0 at
                    // level 1, B=1, D=2, C=3, and only A and B get isParent.
                    int index = indexAccTree;
                    if (getTreeAcccount(accTree[index].guid, accTree[index].levelParent))
                    {
                        accTree[index].isParent = true;
                    }
                    isChild = true;
                }
            } finally
            {
                if (c != null) c.close();
            }
        } catch (Exception e)
        {
            // Any failure, including running past the array's end, is logged and reported as no
            // children, so the caller leaves isParent unset.
            ArbDbGlobal.addError("0216", e);
            return false;
        }

        return isChild;
    }

    /**
     * Adds the account whose GUID matches at levelParent+1, then walks its subtree through
     * getTreeAcccount.
     */
    public boolean getTreeAcccountMaster(String parentGuid, int levelParent)
    {
        checkStart();
        String sql;
        boolean isChild = false;
        sql = " select GUID, Name, Code, LatinName from Accounts "
                + " where GUID = '" + String.valueOf((Object) parentGuid).replace("'", "''") + "' "
                + " order by Code ";
        try
        {
            ArbDbCursor c = ArbDbGlobal.conSync().rawQuery(sql);
            try
            {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                {

                    indexAccTree++;
                    accTree[indexAccTree] = new ArbDbClass.AccTree();

                    accTree[indexAccTree].guid = c.getGuid(c.getColumnIndex("GUID"));
                    accTree[indexAccTree].code = c.getStr(c.getColumnIndex("Code"));
                    accTree[indexAccTree].name = c.getStr(c.getColumnIndex("Name"));
                    accTree[indexAccTree].latin = c.getStr(c.getColumnIndex("LatinName"));
                    accTree[indexAccTree].levelParent = levelParent + 1;

                    int index = indexAccTree;
                    if (getTreeAcccount(accTree[index].guid, accTree[index].levelParent))
                    {
                        accTree[index].isParent = true;
                    }
                    isChild = true;
                }
            } finally
            {
                if (c != null) c.close();
            }
        } catch (Exception e)
        {
            ArbDbGlobal.addError("0216", e);
            return false;
        }

        return isChild;
    }
}
