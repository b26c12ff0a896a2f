/*
 * Recomputes stored values on the main connection inside one transaction. Optionally it sets VAT
 * on recent line items that still have none. Optionally it rebuilds each material's stock quantity
 * from all bill lines. The constructor does all the work. The helpers throw instead of catching,
 * so an error in either one rolls back every update made before it.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class ArbDbRepairDatabase
{
    public ArbDbRepairDatabase(boolean isQty, boolean isVAT)
    {
        ArbDbGlobal.conApp.transactionBegin();
        try
        {
            if (isVAT)
            {
                // VAT repair runs only when at least one tax has a nonzero price and at least one
                // material has a tax set.
                if (ArbDbGlobal.conApp.getCount("Taxes", "Price <> 0") > 0 &&
                        ArbDbGlobal.conApp.getCount("Materials", "TaxGUID <> '00000000-0000-0000-0000-000000000000'") > 0)
                {
                    ArbDbGlobal.addMes("-----*****++++++$$$$_Update Taxes");
                    repairVAT("PosItems", "");
                    // where is appended right after "it.VAT = 0", so it must begin with " and".
                    // PosItems is passed an empty filter.
                    repairVAT("BillItems", " and (select BillsPatterns.DefTaxAccGUID from Bills inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID where Bills.GUID = it.ParentGUID ) <> '00000000-0000-0000-0000-000000000000'");
                }
            }

            if (isQty)
            {
                repairMaterials();
            }

            ArbDbGlobal.conApp.transactionSuccess();
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("0006", e);
            ArbDbGlobal.conApp.transactionRollback();
        }
    }

    /**
     * Selects line items still at VAT 0, newest first, capped at showMaxSearch * 25 rows: a
     * setting of 20 gives 500 rows. The inner joins drop items whose material or tax row is
     * missing.
     */
    private void repairVAT(String tableName, String where) throws Exception
    {
        ArbDbCursor c = null;
        String sql = " select ";
        if (ArbDbGlobal.conApp.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
        {
            sql += " top " + Integer.toString(ArbDbSetting.showMaxSearch * 25);
        }

        // Unity 1 to 4 picks the factor from Unit2Fact to Unit5Fact; any other value uses 1.
        sql += " it.GUID as GUID, it.Price as Price, it.Qty as Qty" +
                "  ,case it.Unity" +
                "    When 1 then Materials.Unit2Fact" +
                "    When 2 then Materials.Unit3Fact" +
                "    When 3 then Materials.Unit4Fact" +
                "    When 4 then Materials.Unit5Fact" +
                "    else 1" +
                "  end as Fact" +
                "  , Coalesce(Taxes.Price, 0) as TaxPrice" +
                "  , Coalesce(Taxes.Type, 0) as TaxType" +
                "  from " + tableName + " as it" +
                "  inner join Materials on Materials.GUID = MaterialGUID" +
                "  inner join Taxes on Taxes.GUID = TaxGUID" +
                "  where it.VAT = 0 ";

        if (!where.equals(""))
            sql += where;

        sql += " order by it.ModifiedDate DESC ";

        // Other engines put the row cap as LIMIT after ORDER BY, while MSSQL uses TOP right after
        // select.
        if (ArbDbGlobal.conApp.typeSQL != ArbSQLClass.TypeSQL.MSSQL)
        {
            sql += " LIMIT " + Integer.toString(ArbDbSetting.showMaxSearch * 25);
        }

        try
        {
            c = ArbDbGlobal.conApp.rawQuery(sql);
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                String guid = c.getGuid("GUID");
                double price = c.getDouble("Price");
                double qty = c.getDouble("Qty");
                double fact = c.getDouble("Fact");
                double taxPrice = c.getDouble("TaxPrice");
                int taxType = c.getInt("TaxType");
                // The base passed to getTax1 is price * qty / fact, for example 10 * 6 / 3 = 20.
                // Rows whose result is 0 are not updated, so a later run selects them again.
                double vat = ArbDbGlobal.getTax1((price * qty / fact), taxPrice, taxType);
                if (vat != 0)
                {
                    sql = "update " + tableName + " set VAT = " + Double.toString(vat) + " where GUID = " + "'" + guid + "'";
                    ArbDbGlobal.conApp.execSQL(sql);
                }
                c.moveToNext();
            }
        }
        finally
        {
            if (c != null)
                c.close();
        }
    }

    /**
     * Sets each material's Qty to the sum of its bill-line quantities. Lines on input patterns
     * add, and lines with IsInput 0 subtract: buying 10 and selling 4 gives 6. Materials with no
     * bill lines keep their old Qty.
     */
    private void repairMaterials() throws Exception
    {
        ArbDbCursor c = null;
        try
        {
            String sql = " select ";
            sql += " MaterialGUID, " +
                    " sum(" +
                    "  Case BillsPatterns.IsInput" +
                    "    When 0 then BillItems.Qty * -1" +
                    "    else BillItems.Qty" +
                    "  end) as Qty";

            sql += " from BillItems " +
                    " inner join Bills on Bills.Guid = BillItems.ParentGUID " +
                    " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
            sql += " group by MaterialGUID ";

            c = ArbDbGlobal.conApp.rawQuery(sql);
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                String guid = c.getGuid("MaterialGUID");
                double qty = c.getDouble("Qty");

                sql = " update Materials set " + " Qty = " + Double.toString(qty) + " where GUID = '" + guid + "'";
                ArbDbGlobal.conApp.execSQL(sql);

                c.moveToNext();
            }
        }
        finally
        {
            if (c != null)
                c.close();
        }
    }
}
