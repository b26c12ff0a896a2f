/*
 * Creates an entry bond header for the current user, passes row and countRow to
 * ArbDbEntryBondItems to write its items under it, and returns the new entry GUID.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbEntryBonds;

public class AppEntryBonds {
  public String createBonds(String date, String notes, ArbDbClass.BondItems[] row, int countRow) throws Exception {
    String entryGUID = ArbDbEntryBonds.addEntryBonds(date, notes, Global.userGUID);

    ArbDbEntryBondItems insertEntry = new ArbDbEntryBondItems(Global.con());
    insertEntry.execute(entryGUID, row, countRow);
    return entryGUID;
  }
}
