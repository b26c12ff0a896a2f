/*
 * Builds the databases dialog on the main activity held in ArbDbGlobal.activity, so that field
 * must be set before construction. The list comes from a new ArbDbDatabaseAdapter each time
 * reloadDatabase runs. showField edits or adds a row through a second dialog, and saveField writes
 * it to table db of ArbDbGlobal.conDB. openDB turns the selected row into a TConnection and opens
 * it on a worker thread. The autoIP field is shared by the server scans, so a new scan or closing
 * the field dialog stops the previous one.
 */
package com.dalvevex.arbdatabase;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteStatement;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dalvevex.arbsqlserver.ArbSQLClass;

/**
 * The databases dialog: the visible rows of table db (ArbDbDatabaseAdapter), a row added or edited
 * in showField, and the selected row opened through ArbDbMainActivity.openDB. The dialog stays
 * until a database opens.
 */
public class ArbDbDatabaseManagement {
    /**
     * The main activity; openDB calls its openDB and then reads its isOpenConnection to decide
     * whether this dialog closes.
     */
    private ArbDbMainActivity act;
    private ArbDbDialog dialog;
    private ListView listDatabase;
    private ArbDbDatabaseAdapter adapter;
    /**
     * The latest network scan. It is null until the first search and is never cleared afterwards,
     * only flagged stopped.
     */
    private ArbAutoIP autoIP = null;

    public ArbDbDatabaseManagement() {
        try {
            act = ArbDbGlobal.activity;
            dialog = new ArbDbDialog(act, R.layout.arb_db_database_management, R.string.databases_management);
            listDatabase = (ListView) dialog.findViewById(R.id.listDatabase);
            // The list is filled before the buttons are wired, so the dialog opens with its rows
            // already shown.
            reloadDatabase();

            ((Button) dialog.findViewById(R.id.buttonAdd)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Passing -1 makes showField insert a new row instead of editing one.
                    showField(-1);
                }
            });
            ((Button) dialog.findViewById(R.id.buttonOpen)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openDB();
                }
            });
            ((Button) dialog.findViewById(R.id.buttonCancel)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // A tap outside does not close the dialog; only Cancel or a successful open does.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            ArbDbGlobal.addError("0320", e);
        }
    }

    public void reloadDatabase() {
        // The adapter is replaced rather than refreshed, so the list shows the rows as a new
        // adapter builds them.
        adapter = new ArbDbDatabaseAdapter(act, listDatabase, this);
        listDatabase.setAdapter(adapter);
    }

    /**
     * Opens the selected row the way MainApp.openDefaultDatebase reads it: SQLite files are named
     * by Number, MySQL and MSSQL take the Database column, and an SQLite row with a server is a
     * client of that server.
     */
    public void openDB() {
        try {
            // The adapter's selected row indexes adapter.row directly and is also saved as
            // indexSelectDB.
            final int pos = adapter.selectRow;
            ArbDbDatabaseAdapter.TDatabase row = adapter.row[pos];
            final ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(row.id);
            connection.text = row.text;
            connection.server = row.server;
            connection.username = row.username;
            connection.password = row.password;
            // Example: a MySQL1 row opens as MySQL1 on its Database column. An SQLite row with a
            // server filled in becomes a ClientSQL connection. An SQLite row with an empty server
            // keeps the type the TConnection constructor gave it.
            if (row.type == ArbSQLClass.TypeSQL.MSSQL || row.type == ArbSQLClass.TypeSQL.MySQL1) {
                connection.type = row.type;
                connection.database = row.database;
            } else if (!row.server.equals("")) {
                connection.type = ArbSQLClass.TypeSQL.ClientSQL;
                // The client uses the app's own port, the same one the server search scans.
                connection.port = ArbDbSetting.getPortApp();
            }
            // The choice is stored before the open is tried, so it is remembered even when the
            // open fails.
            ArbDbSetting.indexSelectDB = pos;
            ArbDbSetting.writeRegister();

            final ProgressDialog dialogWait = ProgressDialog.show(act, "", ArbDbGlobal.getLang(R.string.meg_open_please_wait), true);
            // The open runs off the UI thread because openConnection continues into the program
            // start, which posts its dialogs back with runOnUiThread.
            new Thread() {
                public void run() {
                    try {
                        act.openDB(connection);
                    } finally {
                        act.runOnUiThread(new Runnable() {
                            public void run() {
                                dialogWait.cancel();
                                if (act.isOpenConnection)
                                    dialog.dismiss();
                            }
                        });
                    }
                }
            }.start();
        } catch (Exception e) {
            ArbDbGlobal.addError("0321", e);
        }
    }

    /**
     * Edits the row at the list position, or adds a new row when pos is -1. The search button
     * looks for a server on the local network (ArbAutoIP) and fills its address in.
     */
    public void showField(final int pos) {
        try {
            final ArbDbDialog dialogField = new ArbDbDialog(act, R.layout.arb_db_database_field, R.string.database);
            final ArbDBEditText editName = (ArbDBEditText) dialogField.findViewById(R.id.editName);
            final ArbDBEditText editServer = (ArbDBEditText) dialogField.findViewById(R.id.editServer);
            final ArbDBEditText editDatabase = (ArbDBEditText) dialogField.findViewById(R.id.editDatabase);
            final ArbDBEditText editUsername = (ArbDBEditText) dialogField.findViewById(R.id.editUsername);
            final ArbDBEditText editPassword = (ArbDBEditText) dialogField.findViewById(R.id.editPassword);
            final RadioButton radioSqlite = (RadioButton) dialogField.findViewById(R.id.radioSqlite);
            final RadioButton radioMysql = (RadioButton) dialogField.findViewById(R.id.radioMysql);
            final RadioButton radioMSSQL = (RadioButton) dialogField.findViewById(R.id.radioMSSQL);

            // In edit mode every field is filled from the row, and the stored password is
            // decrypted for display; saveField encrypts it again.
            if (pos >= 0) {
                ArbDbDatabaseAdapter.TDatabase row = adapter.row[pos];
                editName.setText(row.text);
                editServer.setText(row.server);
                editDatabase.setText(row.database);
                editUsername.setText(row.username);
                editPassword.setText(ArbDbGlobal.decrypt(row.password));
                radioMysql.setChecked(row.type == ArbSQLClass.TypeSQL.MySQL1);
                radioMSSQL.setChecked(row.type == ArbSQLClass.TypeSQL.MSSQL);
                radioSqlite.setChecked(row.type == ArbSQLClass.TypeSQL.SQLite2);
            } else {
                // A new row starts as SQLite.
                radioSqlite.setChecked(true);
            }

            ((Button) dialogField.findViewById(R.id.buttonSearch)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The previous scan is flagged stopped so that its late results no longer
                    // write into editServer.
                    if (autoIP != null)
                        autoIP.isStop = true;
                    final ArbAutoIP scan = new ArbAutoIP(ArbDbSetting.getPortApp());
                    autoIP = scan;
                    // Each callback checks the flag of its own captured scan, not the shared
                    // autoIP, so once a newer search starts, only that scan can fill the field.
                    scan.setOnSetServer(new ArbAutoIP.OnSetServer() {
                        public void onSetServer(final String ipServer) {
                            act.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!scan.isStop)
                                        editServer.setText(ipServer);
                                }
                            });
                        }
                    });
                    // getAutoIP blocks, so it runs on its own thread; both its return value and
                    // any server reported through the callback are written to the field.
                    new Thread() {
                        public void run() {
                            final String ip = scan.getAutoIP();
                            act.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!scan.isStop)
                                        editServer.setText(ip);
                                }
                            });
                        }
                    }.start();
                }
            });
            ((Button) dialogField.findViewById(R.id.buttonOK)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The Type codes stored in db are 0 for SQLite, 1 for MySQL and 2 for MSSQL;
                    // when no radio button is checked, 0 is kept.
                    int type = 0;
                    if (radioMysql.isChecked())
                        type = 1;
                    else if (radioMSSQL.isChecked())
                        type = 2;
                    saveField(pos, editName.getStr().trim(), editServer.getStr().trim(), editDatabase.getStr().trim(),
                            editUsername.getStr().trim(), editPassword.getStr().trim(), type);
                    dialogField.dismiss();
                    // The list is rebuilt so that the saved row shows.
                    reloadDatabase();
                }
            });
            ((Button) dialogField.findViewById(R.id.buttonCancel)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogField.dismiss();
                }
            });
            // Closing the field dialog by any route stops a running scan.
            dialogField.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                public void onDismiss(android.content.DialogInterface d) {
                    if (autoIP != null)
                        autoIP.isStop = true;
                }
            });
            dialogField.show();
        } catch (Exception e) {
            ArbDbGlobal.addError("0322", e);
        }
    }

    /**
     * A new row gets Number one above the highest, so an SQLite one has a file of its own; the
     * password is stored encrypted, as RecyclingDatabase does.
     */
    private void saveField(int pos, String text, String server, String database, String username, String password, int type) {
        try {
            SQLiteStatement stat;
            // An insert binds parameters 7 to 10 (Number, Date, IsView = 1, GUID), and an update
            // binds parameter 7 to the row's GUID; parameters 1 to 6 are bound below for both.
            if (pos < 0) {
                stat = ArbDbGlobal.conDB.con.compileStatement(" insert into db " +
                        " (Text, Server, Database, Username, Password, Type, Number, Date, IsView, GUID) " +
                        " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                // Example: when the highest Number is 4, the new row gets 5, which also names its
                // own SQLite file.
                stat.bindLong(7, ArbDbGlobal.conDB.getValueMax("db", "Number", "") + 1);
                stat.bindString(8, ArbDbGlobal.getDateNow());
                stat.bindLong(9, 1);
                stat.bindString(10, ArbDbGlobal.newGuid());
            } else {
                stat = ArbDbGlobal.conDB.con.compileStatement(" update db set " +
                        " Text = ?, Server = ?, Database = ?, Username = ?, Password = ?, Type = ? where GUID = ? ");
                stat.bindString(7, adapter.row[pos].guid);
            }
            stat.bindString(1, text);
            stat.bindString(2, server);
            stat.bindString(3, database);
            stat.bindString(4, username);
            // The password is stored encrypted; showField decrypts it when the row is edited
            // again.
            stat.bindString(5, ArbDbGlobal.encrypt(password));
            stat.bindLong(6, type);
            stat.execute();
        } catch (Exception e) {
            // Errors are logged rather than thrown, so the OK handler still dismisses the dialog
            // and reloads the list even when nothing was written.
            ArbDbGlobal.addError("0323", e);
        }
    }
}
