/*
 * Saves a bill and its item lines through prepared statements, with optional stock changes and an
 * accounting entry. createBill first inserts the Bills header, numbered one past the highest
 * number within its pattern. It then inserts one BillItems line per non-null row, or, in
 * manufacture mode, one line per raw material of that row's manufacture form, after which the
 * header totals are replaced with the computed cost. If auto entry is requested and a total is
 * nonzero, it creates an entry bond, links it to the bill and writes its items. getRaw loads the
 * raw materials with quantities converted by their unit factor.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbEntryBonds;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class AppBills {
  public void createBill(final String guidBills, boolean isAutoEntry, boolean isManufacture, String billsPatterns, String date, String notes,
                         int payType, String custGUID, String custAccGUID, String storeGUID, double total1, double totalNet,
                         double disc, double discCelsius, double extra, double extraCelsius, double tax, double taxCelsius, double cash, boolean isImport, String userGUID, final ArbDbClass.BillItems[] row, boolean isAmountMatAuto) throws Exception {

    // Numbering is per bills pattern: if the pattern's bills reach 41, this bill gets 42.
    int maxNumber = ArbDbGlobal.getMaxNumber("Bills", "BillsPatternsGUID = '"+ sqlText(billsPatterns) +"'") + 1;

String sql = " insert into Bills "
             +" (Number, Date, Notes, BillsPatternsGUID, PayType, CustGUID, CustAccGUID, StoreGUID, Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Payment, IsPrinted, IsImport, EntryGUID, GUID, ModifiedDate, UserGUID) "
             +" values "
             +" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

ArbDbStatement stt = Global.con().compileStatement(sql);
// Each bind advances i, so the bind order must match the 23 columns exactly.
int i = 1;
    stt.bindInt(i++, maxNumber);
    stt.bindDate(i++, date);
    stt.bindStr(i++, notes);
    stt.bindGuid(i++, billsPatterns);
    stt.bindInt(i++, payType);
    stt.bindGuid(i++, custGUID);
    stt.bindGuid(i++, custAccGUID);
    stt.bindGuid(i++, storeGUID);
    stt.bindDouble(i++, total1);
    stt.bindDouble(i++, totalNet);
    stt.bindDouble(i++, disc);
    stt.bindDouble(i++, discCelsius);
    stt.bindDouble(i++, extra);
    stt.bindDouble(i++, extraCelsius);
    stt.bindDouble(i++, tax);
    stt.bindDouble(i++, taxCelsius);
    stt.bindDouble(i++, cash);
    // New bills always start unprinted, and isImport is stored as 1 or 0.
    stt.bindInt(i++, 0);//IsPrinted
    if (isImport)
      stt.bindInt(i++, 1);
    else
      stt.bindInt(i++, 0);
    // EntryGUID starts as the zero GUID and is set later only if an entry bond is created.
    stt.bindGuid(i++, "00000000-0000-0000-0000-000000000000");//EntryGUID
    stt.bindGuid(i++, guidBills);
    stt.bindDateTime(i++, Global.getDateTimeNow());
    // A zero userGUID means the current user; items and the entry bond follow the same rule.
    if (userGUID.equals("00000000-0000-0000-0000-000000000000"))
      stt.bindGuid(i++, Global.userGUID);
    else
      stt.bindGuid(i++, userGUID);
    stt.executeInsert();

    Global.addMes("createBill****");

    // totalMan collects manufacture cost; num numbers item lines across the whole bill, one per
    // raw line in manufacture mode, and null rows take no number.
    double totalMan = 0;
    int num = 0;
    for (i = 0; i < row.length; i++) {
      if (row[i] != null) {
        if (isManufacture) {
          ArbDbClass.BillItems[] rawMat = getRaw(row[i].matGUID);
          for (int m = 0; m < rawMat.length; m++) {
            if (rawMat[m] != null) {
              sql = " insert into BillItems "
                      + " (Number, GUID, MaterialGUID, Price, Qty, VAT, Unity, Notes, Printer, ModifiedDate, UserGUID, ParentGUID) "
                      + " values "
                      + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

              stt = Global.con().compileStatement(sql);
              num++;
              int m2 = 1;
              stt.bindInt(m2++, num);
              stt.bindGuid(m2++, Global.newGuid());
              stt.bindGuid(m2++, rawMat[m].matGUID);
              stt.bindDouble(m2++, rawMat[m].price);
              // Qty scales back to the raw unit and by the ordered amount: stored Qty 6 with Fact
              // 12 gives 0.5 in getRaw, then 0.5 × 12 × 3 × 1 = 18 for a row of qty 3 and fact 1.
              stt.bindDouble(m2++, rawMat[m].qty * rawMat[m].fact * row[i].qty * row[i].fact);
              stt.bindDouble(m2++, rawMat[m].vat);
              stt.bindInt(m2++, rawMat[m].unity);
              stt.bindStr(m2++, rawMat[m].notes);
              stt.bindInt(m2++, rawMat[m].printer);
              stt.bindDateTime(m2++, Global.getDateTimeNow());
              if (userGUID.equals("00000000-0000-0000-0000-000000000000"))
                stt.bindGuid(m2++, Global.userGUID);
              else
                stt.bindGuid(m2++, userGUID);
              stt.bindGuid(m2++, guidBills);
              stt.executeInsert();

              // Cost multiplies raw qty, row qty and price without either unit factor; 0.5 × 3 ×
              // price 2 adds 3.
              totalMan += rawMat[m].qty * row[i].qty * rawMat[m].price;
              if (isAmountMatAuto) {
                // Raw material stock is changed by the negated bound quantity.
                Global.setMaterialQty(rawMat[m].matGUID, rawMat[m].qty * rawMat[m].fact * row[i].qty * row[i].fact * -1);
              }
            }
          }
        } else {
          sql = " insert into BillItems "
                  + " (Number, GUID, MaterialGUID, Price, Qty, VAT, Unity, Notes, Printer, ModifiedDate, UserGUID, ParentGUID) "
                  + " values "
                  + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

          stt = Global.con().compileStatement(sql);
          num++;
          int m2 = 1;
          stt.bindInt(m2++, num);
          stt.bindGuid(m2++, Global.newGuid());
          stt.bindGuid(m2++, row[i].matGUID);
          stt.bindDouble(m2++, row[i].price);
          stt.bindDouble(m2++, row[i].qty);
          stt.bindDouble(m2++, row[i].vat);
          stt.bindInt(m2++, row[i].unity);
          stt.bindStr(m2++, row[i].notes);
          stt.bindInt(m2++, row[i].printer);
          stt.bindDateTime(m2++, Global.getDateTimeNow());
          if (userGUID.equals("00000000-0000-0000-0000-000000000000"))
            stt.bindGuid(m2++, Global.userGUID);
          else
            stt.bindGuid(m2++, userGUID);
          stt.bindGuid(m2++, guidBills);
          stt.executeInsert();

          if (isAmountMatAuto) {
            // Plain items pass the row qty as given, with no unit factor and no sign change.
            Global.setMaterialQty(row[i].matGUID, row[i].qty);
          }
        }
      }
    }
    // Only manufacture bills have their header totals overwritten, with totalMan for both Total
    // and TotalNet.
    if (isManufacture) {
      sql = " update Bills set "
               +" Total = ?"
               +", TotalNet = ? "
               +" where GUID = ? ";
      stt = Global.con().compileStatement(sql);

         stt.bindDouble(1, totalMan);
         stt.bindDouble(2, totalMan);
         stt.bindGuid(3, guidBills);
      stt.executeUpdate();
    }
    if (isAutoEntry) {//---Create Entry Bonds
      // The check uses the passed totals, not totalMan.
      if (total1 != 0 || totalNet != 0) {
        String entryGUID;
        if (userGUID.equals("00000000-0000-0000-0000-000000000000"))
          entryGUID = ArbDbEntryBonds.addEntryBonds(date, "", Global.userGUID);
        else
          entryGUID = ArbDbEntryBonds.addEntryBonds(date, "", userGUID);

        // A zero GUID from addEntryBonds leaves the bill with its zero EntryGUID and writes no
        // entry items.
        if(!entryGUID.equals("00000000-0000-0000-0000-000000000000")) {
          sql = " update Bills set "
                   +" EntryGUID = ? "
                   +" where GUID = ? ";
          stt = Global.con().compileStatement(sql);

             stt.bindGuid(1, entryGUID);
             stt.bindGuid(2, guidBills);
          stt.executeUpdate();

          ArbDbEntryBondItems insertEntry = new ArbDbEntryBondItems(Global.con());
          // Customer text from the column chosen by Global.getFieldName is set as notesCust before
          // the items are built from the bill.
          insertEntry.notesCust = Global.con().getValueStr("Customers", Global.getFieldName(), "GUID = '" + sqlText(custGUID) + "'", "");
          insertEntry.execute(guidBills);
        }
      }
    }
  }

  /**
   * Fact follows Unity: 1 to Unit2Fact, 2 to Unit3Fact, 3 to Unit4Fact, 4 to Unit5Fact, anything
   * else 1; rows come from every manufacture form for the material.
   */
  private ArbDbClass.BillItems[] getRaw(String guidMat) throws Exception {//---Get Raw Material in Manufacture Forms
    String sql = " select it.MaterialGUID as MaterialGUID, it.Price as Price, it.Qty as Qty "
                 +" ,it.Unity as Unity "
                 +" ,case it.Unity "
                 +"   When 1 then Materials.Unit2Fact "
                 +"   When 2 then Materials.Unit3Fact "
                 +"   When 3 then Materials.Unit4Fact "
                 +"   When 4 then Materials.Unit5Fact "
                 +"   else 1 "
                 +" end as Fact "
                 +" from ManufactureFormItems as it "
                 +" inner join ManufactureForm on ManufactureForm.GUID = it.ParentGUID "
                 +" inner join Materials on Materials.GUID = it.MaterialGUID "
                 +" where ManufactureForm.MaterialGUID = '"+ sqlText(guidMat) +"' ";

    ArbDbClass.BillItems[] arr;
    ArbDbCursor cur = null;
    try { 
      cur = Global.con().rawQuery(sql);
      // The array is sized from the cursor count and filled in cursor order.
      arr = new ArbDbClass.BillItems[cur.getCountRow()];
      cur.moveToFirst();
      int i = -1;
      while (!cur.isAfterLast()) {
        i++;
        arr[i] = new ArbDbClass.BillItems();
        arr[i].matGUID = cur.getGuid("MaterialGUID");
        double fact = cur.getDouble("Fact");
        // A zero factor counts as 1 so the division below cannot divide by zero.
        if (fact == 0)
          fact = 1;
        arr[i].qty = cur.getDouble("Qty") / fact;
        arr[i].price = cur.getDouble("Price");
        arr[i].notes = "";
        arr[i].printer = 0;
        arr[i].unity = cur.getInt("Unity");
        arr[i].fact = fact;
        cur.moveToNext();
      }
    } finally {
      // The cursor is closed even when reading throws, and the exception then reaches createBill's
      // caller.
      if (cur != null)
        cur.close();
    }
    return arr;
  }

  // Doubles single quotes so the value stays inside its SQL string literal
  private static String sqlText(String text) {
    if (text == null)
      return null;
    return text.replace("'", "''");
  }
}
