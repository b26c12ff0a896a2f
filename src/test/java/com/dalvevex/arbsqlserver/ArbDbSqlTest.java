/*
 * Checks one round trip through the SQL layer on SQLite: ArbSQLite opens a database file, an
 * ArbDbStatement binds typed values into an insert, and an ArbDbCursor reads them back by column
 * name. The statement is executed and closed before the cursor opens, and the cursor is walked
 * with moveToFirst, isAfterLast and moveToNext.
 */
package com.dalvevex.arbsqlserver;

import static org.junit.Assert.*;

import com.dalvevex.arbsqlserver.ArbSQLClass.TypeSQL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArbDbSqlTest {

    @Test
    public void statementAndQueryThroughSQLite() throws Exception {
        ArbSQLite lite = new ArbSQLite(RuntimeEnvironment.getApplication(), "t.db");
        assertTrue(lite.open());
        lite.execSQL("create table Items (GUID text, Name text, Qty integer, Price real, Active integer)");
        ArbDbStatement s = new ArbDbStatement(TypeSQL.SQLite2, lite, null, null, null,
                "insert into Items (GUID, Name, Qty, Price, Active) values (?, ?, ?, ?, ?)");
        s.bindGuid(1, "{A}");
        s.bindStr(2, "Tea");
        s.bindInt(3, 3);
        s.bindDouble(4, 2.5);
        s.bindBool(5, true);
        s.executeInsert();
        s.close();
        ArbDbCursor c = new ArbDbCursor(TypeSQL.SQLite2, lite, null, null, null, "select * from Items");
        c.moveToFirst();
        assertFalse(c.isAfterLast());
        assertEquals("Tea", c.getStr("Name"));
        assertEquals(3, c.getInt("Qty"));
        assertEquals(2.5, c.getDouble("Price"), 0.001);
        assertTrue(c.getBool("Active"));
        // One insert gives exactly one row, so a single moveToNext puts the cursor past the end.
        assertEquals(1, c.getCountRow());
        c.moveToNext();
        assertTrue(c.isAfterLast());
        c.close();
    }
}
