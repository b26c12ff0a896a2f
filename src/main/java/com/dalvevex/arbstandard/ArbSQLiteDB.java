package com.dalvevex.arbstandard;

import android.content.Context;

import com.dalvevex.arbsqlserver.ArbSQLite;

/**
 * The language/settings database of ArbLangGlobal: ArbSQLite plus the example data script.
 */
public class ArbSQLiteDB extends ArbSQLite {

    public ArbSQLiteDB(Context context, String db) {
        super(context, db);
    }

    // The example data is a script in the same "GO"-separated form as the table script.
    public void exampleDB(int fileID) {
        executeFile(fileID);
    }
}
