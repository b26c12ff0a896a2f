/*
 * Creates rows in the Accounts table: a fixed root customers account and child accounts whose code
 * is the parent's code followed by a zero-padded numeric suffix. getAccountNew picks a global
 * Number, finds the first free suffix under the parent, copies FinalGUID and Type from the parent
 * row, reads back the new GUID, and may grant the current user access through UserAcc. Both public
 * methods return the all-zero GUID on failure and log the error under 349, and sqlText doubles
 * quotes in every value spliced into SQL.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class AccountNew {
  /**
   * Inserts the root customers account under code '121', using Setting.parentCustomerDef as its
   * GUID, and returns that GUID. When the insert fails it returns the fixed GUID literal instead;
   * an exception is also logged as 349.
   */
  public String setAccountCustomer() {
    String res;
    try {
      res = Setting.parentCustomerDef;
      String sql = " insert into Accounts "
                     + " ( Number,  Code,  Name,  LatinName,  ParentGUID"
                     + ",  FinalGUID,  Type,  Notes,  IsView,  ModifiedDate"
                     + ",  UserGUID,  Guid ) "
                     + " values "
                     + " ( 1, '121', 'Customers', 'الزبائن', '00000000-0000-0000-0000-000000000000'"
                     + ", '00000000-0000-0000-0000-000000000000', 1, '', 1, '"+ Global.getDateTimeNow() +"'"
                     + ", '"+ Global.userGUID +"', '"+ res +"' ) ";
      if (!Global.con().execute(sql))
        res = "00000000-0000-0000-0000-000000000000";
    } catch (Exception ex) {
      Global.addError("349", ex);//349 AccountNew - setAccountCustomer
      res = "00000000-0000-0000-0000-000000000000";
    }
    return res;
  }

  public String getAccountNew(String parentGUID, String name, String latinName) {
    String accountGUID;
    try {
      // An empty Latin name falls back to the display name; a null latinName throws here and ends
      // in the catch with the zero GUID.
      if (latinName.equals(""))
        latinName = name;

      int number, code;
      String codeS, holdCode;
      String sql = " select Max(Number) As Num from Accounts ";
      // Number is one past the largest Number across all accounts, not just this parent's
      // children.
      number = Global.con().getIntSQL(sql, "Num", 0) + 1;

      sql = " select Count(*) As Count from Accounts "
              + " where ParentGuid = '"+ sqlText(parentGUID) +"'";
      // The child count seeds the suffix, so a parent with 2 children starts probing at 3.
      code = Global.con().getIntSQL(sql, "Count", 1);

      if (code <= 0)
        code = 1;
      codeS = "";

      sql = " select Code from Accounts "
              + " where GUID = '"+ sqlText(parentGUID) +"'";
      // The parent's code is the prefix, so parent '121' with suffix '003' gives '121003'.
      holdCode = Global.con().getValueSQL(sql, "Code", "");

      boolean isEnable = true;
      // Probes upward until the parent has no child with that code; code++ also runs on the exit
      // pass, but codeS keeps the free value. Padding only reaches three digits, so 1000 stays
      // '1000'.
      while(isEnable) {
        codeS = Integer.toString(code);
        while(codeS.length() < 3)
          codeS = "0"+ codeS;

        sql = " select Count(*) as Num from Accounts "
                + " where ParentGUID = '"+ sqlText(parentGUID) +"' and Code = '"+ sqlText(holdCode + codeS) +"'";
        if (Global.con().getIntSQL(sql, "Num", 0) == 0)
          isEnable = false;
        code++;
      }

      String nameSQL = sqlText(name);
      String latinNameSQL = sqlText(latinName);
      // Insert-select from the parent row, so ParentGUID becomes the parent's GUID and FinalGUID
      // and Type are inherited from it.
      sql = " insert into Accounts "
              + " ( Number,  Code,  Name,  LatinName,  ParentGUID"
              + ",  FinalGUID,  Type,  Notes,  IsView,  ModifiedDate"
              + ",  UserGUID,  Guid  ) "
              + " Select "+ Integer.toString(number) +", '"+ sqlText(holdCode + codeS) +"', '"+ nameSQL +"', '"+ latinNameSQL +"', GUID"
              + ",  FinalGUID,  Type,  '', 1, '"+ Global.getDateTimeNow() +"'"
              + ", '"+ Global.userGUID +"', '"+ Global.newGuid() +"'"
              + " from Accounts "
              + " where GUID = '"+ sqlText(parentGUID) +"'";
      if(Global.con().execute(sql)) {
        // The new GUID is read back by parent and code because the one from Global.newGuid() was
        // built into the SQL text and not kept.
        sql = " select GUID from Accounts where ParentGUID = '"+ sqlText(parentGUID) +"' and Code Like '"+ sqlText(holdCode + codeS) +"'";
        accountGUID = Global.con().getValueSQL(sql, "GUID", "00000000-0000-0000-0000-000000000000");

        // Users without the "show_all_acc" view right get a UserAcc link so the new account is
        // visible to them.
        if (!User.isView("show_all_acc")) {
          sql = " insert into UserAcc (GUID, UserGUID, AccountGUID)"
                  + " values ('"+ Global.newGuid() +"', '"+ Global.userGUID +"', '"+ sqlText(accountGUID) +"')";
          Global.con().execSQL(sql);

          // The link is mirrored to the sync connection only when all three sync flags are set and
          // the main connection is not SQLite2.
          if (Setting.isSyncStartup() && Global.isApplication1() && ArbDbGlobal.isSyncStartup) {
            if (Global.con().typeSQL != ArbSQLClass.TypeSQL.SQLite2)
              Global.conSync().execSQL(sql);
          }
        }
      } else {
        accountGUID = "00000000-0000-0000-0000-000000000000";
      }
    } catch (Exception ex) {
      Global.addError("349", ex);//349 AccountNew - getAccountNew
      accountGUID = "00000000-0000-0000-0000-000000000000";
    }
    return accountGUID;
  }

  // Doubles single quotes so the value stays inside its SQL string literal
  private static String sqlText(String text) {
    // Null is returned unchanged, so concatenation writes the text null between the quotes.
    if (text == null)
      return null;
    return text.replace("'", "''");
  }
}
