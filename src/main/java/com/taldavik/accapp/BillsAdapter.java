/*
 * Shows the detail lines of a bill in a ListView and keeps them in one array, `row`, with
 * `rowCount` live entries. The constructor calls `excute`, which fills `row` from the detail table
 * through `fillSQL` or keeps the loaded lines through `fillHOLD`, then appends the held lines
 * passed in. The user marks lines for deletion in a list shared with the superclass; the totals,
 * `getView` and the save methods all skip marked lines. `saveDetails` and `saveManufacture`
 * rewrite a parent's detail rows and adjust material stock, converting quantities between the
 * chosen unit and the base unit by the unit factor.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class BillsAdapter extends DetailsMaterialAdapter
{
    /**
     * The owning screen; it supplies the layout inflater and the UI thread, and is told to
     * recompute totals after a line is marked or unmarked.
     */
    private BillsBase act;
    /**
     * Detail table used in every query, insert and delete; the constructor replaces it when a
     * non-empty name is given.
     */
    private String tableName = "BillItems";

    /**
     * The flags set here are read later by `getView` and the save paths, so they must be assigned
     * before `excute` loads the rows.
     */
    public BillsAdapter(BillsBase act, ListView list_items, ArbDbClass.MaterialItems[] rowHold, String parentGUID, String PriceField, boolean showUnity, boolean showPrice, boolean showNotes, boolean isInput1, String tableName1, String matGUID, boolean enable_tax)
    {
        isEnableTax = enable_tax;

        if(tableName1.equals("") == false) tableName = tableName1;

        custGUID = matGUID;

        isShowUnity = showUnity;
        isShowPrice = showPrice;
        isShowNotes = showNotes;
        priceField = PriceField;

        isInput = isInput1;

        list = list_items;

        this.act = act;

        // The superclass field `act1` gets the same screen reference.
        act1 = this.act;

        rowColor = Global.getRowDefaultColor();
        selectColor = Global.getRowSelectColor();

        // A value of -1 leaves no row selected until the first tap.
        selectRow = -1;

        // Resets the deletion marks before loading, so a new adapter starts with no line marked.
        clearDeleteDetails();

        excute(rowHold, 0, parentGUID, true, matGUID);

        // A first tap on a row only selects it and redraws; a second tap on the already selected
        // row opens it with `editRow`.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    if(selectRow != position)
                    {
                        selectRow = position;

                        refresh();
                    }
                    else
                    {
                        editRow();
                    }
                }
                catch(Exception e)
                {
                    Global.addError("041", e);
                }
            }
        });
    }

    /**
     * Builds `row` as the loaded lines followed by the `count_rowHold` held lines. The fill
     * methods return the index of the last line they wrote, or -1 when none. Example: 3 loaded
     * lines and 2 held lines give counter 2, so the held lines land at indexes 3 and 4 with
     * numbers 4 and 5, inside the array of 5 the fill method allocated.
     */
    public void excute(ArbDbClass.MaterialItems[] rowHold, int count_rowHold, String parentGUID, boolean fillSql, String matGUID)
    {
        try
        {
            custGUID = matGUID;

            int counter = -1;

            // When `parentGUID` matches this fixed constant nothing is loaded, and the array is
            // sized for the held lines alone.
            if(parentGUID.equals("00000000-0000-0000-0000-000000000000") == false)
            {
                // With `fillSql` true the lines are read again from the table; otherwise the lines
                // already in memory from an earlier load are kept and only the held part is
                // replaced.
                if(fillSql)
                {
                    counter = fillSQL(parentGUID, count_rowHold);
                }
                else
                {
                    counter = fillHOLD(count_rowHold);
                }
            }
            else
            {
                rowCount = count_rowHold;
                row = new ArbDbClass.MaterialItems[rowCount];
            }

            // Each held line is renumbered after the loaded ones and flagged `isNew`, which makes
            // `getView` use the plain number formats for it.
            for(int l = 0; l < count_rowHold; l++)
            {
                counter++;

                row[counter] = rowHold[l];
                row[counter].number = counter + 1;

                row[counter].isNew = true;
            }
        }
        catch(Exception e)
        {
            Global.addError("041", e);
        }
    }

    /**
     * Reads the parent's lines ordered by `Number` and records `sqlCount`, which `fillHOLD` relies
     * on later. It allocates room for the held lines after them and returns the last filled index.
     * It returns -1 for an empty result or when the query fails, and logs the failure.
     */
    public int fillSQL(String parentGUID, int count_rowHold)
    {
        int counter = -1;

        try
        {
            // Unity codes 1 to 4 select the unit names `Unit2`..`Unit5` and their factors; any
            // other code uses the base unit with factor 1. The left join gives an empty tax name
            // and a zero price and type when a line has no tax.
            String sql = " select it.Number as Number, it.Printer, it.GUID as GUID, it.MaterialGUID as MaterialGUID, Materials." + Global.getFieldName() + " as MaterialName, it.Price as Price, it.Qty as Qty, it.VAT, it.Notes as Notes "
                    + " ,it.Unity as UnityID "
                    + " ,case it.Unity "
                    + "   When 1 then Materials.Unit2 "
                    + "   When 2 then Materials.Unit3 "
                    + "   When 3 then Materials.Unit4 "
                    + "   When 4 then Materials.Unit5 "
                    + "   else Materials.Unity "
                    + " end as UnityName "
                    + " ,case it.Unity "
                    + "   When 1 then Materials.Unit2Fact "
                    + "   When 2 then Materials.Unit3Fact "
                    + "   When 3 then Materials.Unit4Fact "
                    + "   When 4 then Materials.Unit5Fact "
                    + "   else 1 "
                    + " end as Fact "
                    + " , Coalesce(Taxes." + Global.getFieldName() + ", '') as TaxName "
                    + " , Coalesce(Taxes.Price, 0) as TaxPrice "
                    + " , Coalesce(Taxes.Type, 0) as TaxType "
                    + " from " + tableName + " as it "
                    + " inner join Materials on Materials.GUID = MaterialGUID "
                    + " left join Taxes on Taxes.GUID = TaxGUID "
                    + " where it.ParentGUID = '" + parentGUID + "' "
                    + " order by it.Number ";

            ArbDbCursor c = null;

            try
            {
                c = Global.con().rawQuery(sql);

                sqlCount = c.getCountRow();

                rowCount = sqlCount + count_rowHold;

                row = new ArbDbClass.MaterialItems[rowCount];

                c.moveToFirst();

                while(c.isAfterLast() == false)
                {
                    counter++;

                    row[counter] = new ArbDbClass.MaterialItems();

                    row[counter].number = counter + 1;

                    row[counter].guid = c.getGuid("GUID");
                    row[counter].matGUID = c.getGuid("MaterialGUID");

                    row[counter].matName = c.getStr("MaterialName");

                    double fact = c.getDouble("Fact");
                    // A factor of 0 is treated as 1 so that the division below cannot divide by
                    // zero.
                    if(fact == 0) fact = 1;

                    // The table stores the quantity in base units, and it is shown in the chosen
                    // unit. Example: a stored Qty of 24 with factor 12 gives qty 2 and fact 12,
                    // and `saveDetails` multiplies it back to 24.
                    row[counter].qty = c.getDouble("Qty") / fact;
                    row[counter].fact = fact;

                    row[counter].price = c.getDouble("Price");

                    row[counter].notes = c.getStr("Notes");

                    row[counter].printer = c.getInt("Printer");

                    row[counter].unityID = c.getInt("UnityID");
                    row[counter].unityName = c.getStr("UnityName");

                    row[counter].taxName = c.getStr("TaxName");
                    row[counter].taxPrice = c.getDouble("TaxPrice");
                    row[counter].taxType = c.getInt("TaxType");

                    row[counter].vat = c.getDouble("VAT");

                    c.moveToNext();
                }
            }
            finally
            {
                if(c != null) { c.close(); }
            }
        }
        catch(Exception e)
        {
            Global.addError("264", e);
        }

        return counter;
    }

    /**
     * Keeps the first `sqlCount` entries of `row` with any in-memory edits and drops the held
     * lines that came after them. It then reallocates `row` to `sqlCount + count_rowHold`. It
     * requires `row` to still hold at least `sqlCount` entries from an earlier `fillSQL`.
     */
    public int fillHOLD(int count_rowHold)
    {
        int counter = -1;

        try
        {
            // The lines are copied into a temporary array first, because `row` is replaced by a
            // new array below.
            ArbDbClass.MaterialItems[] row_hold = new ArbDbClass.MaterialItems[sqlCount];

            for(int l = 0; l < sqlCount; l++)
            {
                row_hold[l] = new ArbDbClass.MaterialItems();
                row_hold[l].number = row[l].number;

                row_hold[l].guid = row[l].guid;
                row_hold[l].matGUID = row[l].matGUID;

                row_hold[l].matName = row[l].matName;

                row_hold[l].qty = row[l].qty;
                row_hold[l].fact = row[l].fact;

                row_hold[l].price = row[l].price;

                row_hold[l].notes = row[l].notes;

                row_hold[l].printer = row[l].printer;

                row_hold[l].unityID = row[l].unityID;
                row_hold[l].unityName = row[l].unityName;

                row_hold[l].barcode = row[l].barcode;

                row_hold[l].taxName = row[l].taxName;
                row_hold[l].taxPrice = row[l].taxPrice;
                row_hold[l].taxType = row[l].taxType;

                row_hold[l].vat = row[l].vat;
            }

            rowCount = sqlCount + count_rowHold;

            row = new ArbDbClass.MaterialItems[rowCount];

            // The entries are rebuilt as new objects from the copies, and fields not copied here,
            // such as `isNew` and `isModify`, are not carried over; the returned counter is
            // `sqlCount - 1`.
            for(int l = 0; l < sqlCount; l++)
            {
                counter++;

                row[counter] = new ArbDbClass.MaterialItems();

                row[counter].number = row_hold[l].number;

                row[counter].guid = row_hold[l].guid;
                row[counter].matGUID = row_hold[l].matGUID;

                row[counter].matName = row_hold[l].matName;

                row[counter].qty = row_hold[l].qty;
                row[counter].fact = row_hold[l].fact;

                row[counter].price = row_hold[l].price;

                row[counter].notes = row_hold[l].notes;

                row[counter].printer = row_hold[l].printer;

                row[counter].unityID = row_hold[l].unityID;
                row[counter].unityName = row_hold[l].unityName;

                row[counter].barcode = row_hold[l].barcode;

                row[counter].taxName = row_hold[l].taxName;
                row[counter].taxPrice = row_hold[l].taxPrice;
                row[counter].taxType = row_hold[l].taxType;

                row[counter].vat = row_hold[l].vat;
            }
        }
        catch(Exception e)
        {
            Global.addError("265", e);
        }

        return counter;
    }

    /**
     * Increments the `Printer` counter of the first line whose guid matches, and leaves every
     * other line unchanged. The new value is written to the `Printer` column on the next save.
     */
    public void setPrinter(String itemsGUID)
    {
        try
        {
            for(int i = 0; i < rowCount; i++)
            {
                if(row[i].guid.equals(itemsGUID))
                {
                    row[i].printer++;
                    break;
                }
            }
        }
        catch(Exception e)
        {
            Global.addError("309", e);
        }
    }

    /**
     * Selects the first line with the given guid and scrolls the list to it. It changes only
     * `selectRow`, so the highlight appears on the next redraw.
     */
    public void setSelect(String itemsGUID)
    {
        try
        {
            for(int i = 0; i < rowCount; i++)
            {
                if(row[i].guid.equals(itemsGUID))
                {
                    selectRow = i;

                    list.setSelection(i);

                    break;
                }
            }
        }
        catch(Exception e)
        {
            Global.addError("304", e);
        }
    }

    /**
     * Replaces all stored lines of the parent. `deleteDetails` first removes the old rows and
     * their stock effect, then each kept line is inserted again and applied to stock.
     */
    public void saveDetails(String parentGUID, boolean newGuid, boolean isInput) throws Exception
    {
        deleteDetails(parentGUID, isInput);

        String sql = " insert into " + tableName + " "
                + " (Number, GUID, MaterialGUID, Price, Qty, VAT, Notes, Printer, Unity, ModifiedDate, UserGUID, ParentGUID) "
                + " values "
                + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

        for(int i = 0; i < rowCount; i++)
        {
            // The deletion check uses the line's current guid, so it must run before a new guid is
            // given below.
            if(isDeleteDetails(row[i].guid) != -1) continue;

            // Lines with zero quantity are not saved; they are the same lines `getTotalRows`
            // leaves out of its count.
            if(row[i].qty == 0) continue;

            if(newGuid) row[i].guid = Global.newGuid();

            ArbDbStatement insert = Global.con().compileStatement(sql);

            int index = 1;

            insert.bindInt(index, row[i].number);
            index++;

            insert.bindGuid(index, row[i].guid);
            index++;

            insert.bindGuid(index, row[i].matGUID);
            index++;

            insert.bindDouble(index, row[i].price);
            index++;

            // Converts back to base units: qty 2 at factor 12 stores 24.
            insert.bindDouble(index, row[i].qty * row[i].fact);
            index++;

            insert.bindDouble(index, row[i].vat);
            index++;

            insert.bindStr(index, row[i].notes);
            index++;

            insert.bindInt(index, row[i].printer);
            index++;

            insert.bindInt(index, row[i].unityID);
            index++;

            insert.bindDateTime(index, Global.getDateTimeNow());
            index++;

            insert.bindGuid(index, Global.userGUID);
            index++;

            insert.bindGuid(index, parentGUID);

            insert.executeInsert();

            // Input documents add the base quantity to the material's stock and output documents
            // subtract it. For example, 24 base units give +24 or -24.
            if(isInput) Global.setMaterialQty(row[i].matGUID, row[i].qty * row[i].fact);
            else Global.setMaterialQty(row[i].matGUID, (row[i].qty * row[i].fact) * -1.0);
        }
    }

    /**
     * Stores, under the parent, the component lines of each unmarked line's manufacture form
     * instead of the lines themselves, and takes the components out of stock. The old rows are
     * removed as an output (`isInput` false) before the inserts.
     */
    public void saveManufacture(String parentGUID) throws Exception
    {
        Global.addMes("Manufacture: " + parentGUID);

        int num = 0;

        deleteDetails(parentGUID, false);

        String sql = " insert into " + tableName + " "
                + " (Number, GUID, MaterialGUID, Price, Qty, VAT, Notes, Printer, Unity, ModifiedDate, UserGUID, ParentGUID) "
                + " values "
                + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

        for(int i = 0; i < rowCount; i++)
        {
            if(isDeleteDetails(row[i].guid) != -1) continue;

            ArbDbClass.MaterialItems[] res = getRawManufacture(row[i].matGUID);

            for(int j = 0; j < res.length; j++)
            {
                // Component lines are numbered 1, 2, 3... across all products, independent of the
                // product lines' own numbers.
                num++;

                // Every inserted component gets a fresh guid, so the same form used by two product
                // lines gives distinct rows.
                res[j].guid = Global.newGuid();

                ArbDbStatement insert = Global.con().compileStatement(sql);

                int index = 1;

                insert.bindInt(index, num);
                index++;

                insert.bindGuid(index, res[j].guid);
                index++;

                insert.bindGuid(index, res[j].matGUID);
                index++;

                insert.bindDouble(index, res[j].price);
                index++;

                // Component base quantity times product base quantity. Example: a component of 0.5
                // at factor 1 for a product of 2 at factor 12 stores 0.5 × 1 × 2 × 12 = 12.
                insert.bindDouble(index, res[j].qty * res[j].fact * row[i].qty * row[i].fact);
                index++;

                insert.bindDouble(index, res[j].vat);
                index++;

                insert.bindStr(index, res[j].notes);
                index++;

                insert.bindInt(index, res[j].printer);
                index++;

                insert.bindInt(index, res[j].unityID);
                index++;

                insert.bindDateTime(index, Global.getDateTimeNow());
                index++;

                insert.bindGuid(index, Global.userGUID);
                index++;

                insert.bindGuid(index, parentGUID);

                insert.executeInsert();

                // Components are always subtracted from stock, since they are consumed by the
                // manufacture.
                Global.setMaterialQty(res[j].matGUID, (res[j].qty * res[j].fact * row[i].qty * row[i].fact) * -1.0);
            }
        }
    }

    /**
     * `Global.deleteMaterialQty` is called before the rows are deleted, so the parent's detail
     * rows still exist when it runs.
     */
    public void deleteDetails(String parentGUID, boolean isInput) throws Exception
    {
        Global.deleteMaterialQty(tableName, parentGUID, isInput);

        String sql = "delete from " + tableName + " where ParentGUID = '" + parentGUID + "'";

        Global.con().execSQL(sql);
    }

    /**
     * Returns the component lines of the manufacture form for the given material, with quantities
     * converted to their chosen unit as in `fillSQL`. The array is empty when the material has no
     * form and null when the query fails.
     */
    private ArbDbClass.MaterialItems[] getRawManufacture(String MaterialGUID)
    {
        ArbDbClass.MaterialItems[] res = null;

        try
        {
            String sql = " select it.Number as Number, it.Printer, it.GUID as GUID, it.MaterialGUID as MaterialGUID, Materials." + Global.getFieldName() + " as MaterialName, it.Price as Price, it.Qty as Qty, it.Notes as Notes "
                    + " ,it.Unity as UnityID "
                    + " ,case it.Unity "
                    + "   When 1 then Materials.Unit2 "
                    + "   When 2 then Materials.Unit3 "
                    + "   When 3 then Materials.Unit4 "
                    + "   When 4 then Materials.Unit5 "
                    + "   else Materials.Unity "
                    + " end as UnityName "
                    + " ,case it.Unity "
                    + "   When 1 then Materials.Unit2Fact "
                    + "   When 2 then Materials.Unit3Fact "
                    + "   When 3 then Materials.Unit4Fact "
                    + "   When 4 then Materials.Unit5Fact "
                    + "   else 1 "
                    + " end as Fact "
                    + " from ManufactureFormItems as it "
                    + " inner join ManufactureForm on ManufactureForm.GUID = it.ParentGUID "
                    + " inner join Materials on Materials.GUID = it.MaterialGUID "
                    + " where ManufactureForm.MaterialGUID = '" + MaterialGUID + "' "
                    + " order by it.Number ";

            ArbDbCursor c = null;

            try
            {
                c = Global.con().rawQuery(sql);

                res = new ArbDbClass.MaterialItems[c.getCountRow()];

                c.moveToFirst();

                int counter = -1;

                while(c.isAfterLast() == false)
                {
                    counter++;

                    res[counter] = new ArbDbClass.MaterialItems();

                    res[counter].number = counter + 1;

                    res[counter].guid = c.getGuid("GUID");
                    res[counter].matGUID = c.getGuid("MaterialGUID");

                    res[counter].matName = c.getStr("MaterialName");

                    double fact = c.getDouble("Fact");
                    // A zero factor is treated as 1 here as well, to keep the division defined.
                    if(fact == 0) fact = 1;

                    res[counter].qty = c.getDouble("Qty") / fact;
                    res[counter].fact = fact;

                    res[counter].price = c.getDouble("Price");

                    res[counter].notes = c.getStr("Notes");

                    res[counter].printer = c.getInt("Printer");

                    res[counter].unityID = c.getInt("UnityID");
                    res[counter].unityName = c.getStr("UnityName");

                    c.moveToNext();
                }
            }
            finally
            {
                if(c != null) { c.close(); }
            }
        }
        catch(Exception e)
        {
            Global.addError("505", e);
        }

        return res;
    }

    /**
     * Cost of all components for the unmarked lines: the component base quantity times the product
     * base quantity times the component price. Any failure returns 0 instead of a partial sum.
     */
    public double getTotalManufacture()
    {
        double totalAll = 0;

        try
        {
            for(int i = 0; i < rowCount; i++)
            {
                if(isDeleteDetails(row[i].guid) != -1) continue;

                ArbDbClass.MaterialItems[] res = getRawManufacture(row[i].matGUID);

                for(int j = 0; j < res.length; j++)
                {
                    totalAll += res[j].qty * res[j].fact * row[i].qty * row[i].fact * res[j].price;
                }
            }
        }
        catch(Exception e)
        {
            Global.addError("505", e);

            totalAll = 0;
        }

        return totalAll;
    }

    public int getCountRow()
    {
        return rowCount;
    }

    /**
     * Sums price times quantity in the chosen unit, so the price is read as a price per selected
     * unit. Marked lines are excluded.
     */
    public double getTotal()
    {
        double total = 0;

        try
        {
            for(int i = 0; i < rowCount; i++)
            {
                if(isDeleteDetails(row[i].guid) != -1) continue;

                total += row[i].price * row[i].qty;
            }
        }
        catch(Exception e)
        {
            Global.addError("506", e);
        }

        return total;
    }

    /**
     * Adds the quantities as shown, in each line's chosen unit, without converting them to base
     * units.
     */
    public double getTotalMats()
    {
        double total = 0;

        try
        {
            for(int i = 0; i < rowCount; i++)
            {
                if(isDeleteDetails(row[i].guid) != -1) continue;

                total += row[i].qty;
            }
        }
        catch(Exception e)
        {
            Global.addError("507", e);
        }

        return total;
    }

    /**
     * Counts the lines that `saveDetails` would insert: those that are not marked and have a
     * non-zero quantity.
     */
    public int getTotalRows()
    {
        int total = 0;

        try
        {
            for(int i = 0; i < rowCount; i++)
            {
                if(isDeleteDetails(row[i].guid) != -1) continue;

                if(row[i].qty == 0) continue;

                total++;
            }
        }
        catch(Exception e)
        {
            Global.addError("506", e);
        }

        return total;
    }

    @Override
    public int getCount()
    {
        return rowCount;
    }

    /**
     * Returns the position itself; callers get no line object from the adapter.
     */
    @Override
    public Object getItem(int i)
    {
        return i;
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    /**
     * Toggles the deletion mark of the line whose position is stored in the clicked view's tag. It
     * then redraws and asks the screen to recompute its totals, and lines with an empty guid are
     * ignored.
     */
    private class remove_click implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                int pos = (Integer) v.getTag();
                if(pos >= 0)
                {
                    if(row[pos] != null)
                    {
                        if(row[pos].guid.equals("") == false)
                        {
                            addDeleteDetails(row[pos].guid);

                            refresh();

                            act.reloadTotal();
                        }
                    }
                }
            }
            catch(Exception e)
            {
                Global.addError("217", e);
            }
        }
    }

    /**
     * Reuses a recycled row view through its `LayoutView` holder. Column visibility is set only
     * when a view is first inflated, so changing the show flags later does not affect views
     * already created.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater;
        LayoutView v;

        try
        {
            inflater = act.getLayoutInflater();

            if(convertView == null)
            {
                v = new LayoutView();

                convertView = inflater.inflate(R.layout.box_details_bill, null);

                v.textNumber = (TextView) convertView.findViewById(R.id.textNumber);
                Global.setSizeTextView(v.textNumber);

                v.textName = (TextView) convertView.findViewById(R.id.textMaterial);
                Global.setSizeTextView(v.textName);

                v.textQty = (TextView) convertView.findViewById(R.id.textQty);
                Global.setSizeTextView(v.textQty);

                v.textPrice = (TextView) convertView.findViewById(R.id.textPrice);
                Global.setSizeTextView(v.textPrice);

                v.textTotal = (TextView) convertView.findViewById(R.id.textTotal);
                Global.setSizeTextView(v.textTotal);

                v.textUnity = (TextView) convertView.findViewById(R.id.textUnity);
                Global.setSizeTextView(v.textUnity);

                v.textNotes = (TextView) convertView.findViewById(R.id.textNotes);
                Global.setSizeTextView(v.textNotes);

                v.imageRemove = (ImageView) convertView.findViewById(R.id.imageRemove);

                if(isShowUnity == false)
                {
                    convertView.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
                }

                if(isShowPrice == false)
                {
                    convertView.findViewById(R.id.layoutPrice).setVisibility(View.GONE);
                    convertView.findViewById(R.id.layoutTotal).setVisibility(View.GONE);
                }

                if(isShowNotes == false)
                {
                    convertView.findViewById(R.id.layoutNotes).setVisibility(View.GONE);
                }

                v.linearRemove = (LinearLayout) convertView.findViewById(R.id.linearRemove);

                v.imageRemove.setVisibility(View.VISIBLE);

                convertView.setTag(v);
            }
            else
            {
                v = (LayoutView) convertView.getTag();
            }

            if(row[position] != null)
            {
                v.textNumber.setText(Integer.toString(row[position].number));
                v.textName.setText(row[position].matName);

                // New or modified lines use the `None` format variants, and other lines use the
                // standard `qty` and `price` formats.
                if(row[position].isNew == true || row[position].isModify == true)
                {
                    v.textQty.setText(ArbDbFormat.qtyNone(row[position].qty));
                    v.textPrice.setText(ArbDbFormat.priceNone(row[position].price));
                    v.textTotal.setText(ArbDbFormat.priceNone(row[position].price * row[position].qty));
                }
                else
                {
                    v.textQty.setText(ArbDbFormat.qty(row[position].qty));
                    v.textPrice.setText(ArbDbFormat.price(row[position].price));
                    v.textTotal.setText(ArbDbFormat.price(row[position].price * row[position].qty));
                }

                v.textUnity.setText(row[position].unityName);
                v.textNotes.setText(row[position].notes);

                // Tags and listeners are set on every bind because a recycled view may now show a
                // different position.
                v.linearRemove.setTag(position);
                v.linearRemove.setOnClickListener(new remove_click());

                v.imageRemove.setTag(position);
                v.imageRemove.setOnClickListener(new remove_click());

                v.setTextColor(Color.BLACK);
            }
            else
            {
                v.textNumber.setText("");
                v.textName.setText("");
                v.textQty.setText("");
                v.textPrice.setText("");
                v.textTotal.setText("");
                v.textUnity.setText("");
                v.textNotes.setText("");

                v.linearRemove.setTag(position);
                v.linearRemove.setOnClickListener(new remove_click());

                v.imageRemove.setTag(position);
                v.imageRemove.setOnClickListener(new remove_click());
            }

            // The background follows a fixed priority: red for a marked line, then the selection
            // color, then white on even positions and `rowColor` on odd ones.
            if(row[position] != null && isDeleteDetails(row[position].guid) != -1)
            {
                v.setBackgroundColor(Color.RED);
            }
            else if(selectRow == position)
            {
                v.setBackgroundColor(selectColor);
            }
            else
            {
                if(position % 2 == 0)
                {
                    v.setBackgroundColor(Color.WHITE);
                }
                else
                {
                    v.setBackgroundColor(rowColor);
                }
            }
        }
        catch(Exception e)
        {
            Global.addError("036", e);
        }

        return convertView;
    }

    /**
     * Posts `notifyDataSetChanged` through `runOnUiThread`, which runs it at once on the UI thread
     * and queues it from any other thread.
     */
    @Override
    public void refresh()
    {
        try
        {
            act.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        notifyDataSetChanged();
                    }
                    catch(Exception e)
                    {
                        Global.addError("345", e);
                    }
                }
            });
        }
        catch(Exception e)
        {
            Global.addError("218", e);
        }
    }

    /**
     * Resetting the index to -1 makes the next mark write into slot 0 of `deleteDetailsRow`.
     */
    public void clearDeleteDetails()
    {
        indexDeleteDetails = -1;
    }

    // Toggles the deletion mark: an already marked row is unmarked, otherwise it is marked
    public void addDeleteDetails(String MaterialCollectionGUID)
    {
        try
        {
            int index = isDeleteDetails(MaterialCollectionGUID);

            if(index != -1)
            {
                // Unmarking overwrites the slot with the constant instead of compacting the list,
                // so `indexDeleteDetails` never goes down here; marking the line again takes a new
                // slot.
                deleteDetailsRow[index] = "00000000-0000-0000-0000-000000000000";
            }
            else
            {
                // Once the fixed-size array is full, a further mark throws and is only logged
                // under "221".
                indexDeleteDetails++;

                deleteDetailsRow[indexDeleteDetails] = MaterialCollectionGUID;
            }
        }
        catch(Exception e)
        {
            Global.addError("221", e);
        }
    }

    /**
     * Holds the cell views of one row so that `getView` looks them up once per inflated view.
     */
    private class LayoutView
    {
        TextView textNumber;
        TextView textName;
        TextView textQty;
        TextView textUnity;
        TextView textPrice;
        TextView textTotal;
        TextView textNotes;

        LinearLayout linearRemove;
        ImageView imageRemove;

        /**
         * Colors the remove container and every text cell, so the row shows as one band; the
         * parameter hides `android.graphics.Color` inside this method.
         */
        public void setBackgroundColor(int Color)
        {
            linearRemove.setBackgroundColor(Color);

            textNumber.setBackgroundColor(Color);
            textName.setBackgroundColor(Color);
            textQty.setBackgroundColor(Color);
            textPrice.setBackgroundColor(Color);
            textUnity.setBackgroundColor(Color);
            textTotal.setBackgroundColor(Color);
            textNotes.setBackgroundColor(Color);
        }

        public void setTextColor(int Color)
        {
            textNumber.setTextColor(Color);
            textName.setTextColor(Color);
            textQty.setTextColor(Color);
            textPrice.setTextColor(Color);
            textUnity.setTextColor(Color);
            textTotal.setTextColor(Color);
            textNotes.setTextColor(Color);
        }
    }

    /**
     * Passes the total recalculation on to the owning screen.
     */
    @Override
    public void reloadTotal()
    {
        act.reloadTotal();
    }
}
