/*
 * Wraps one named SQLite database file of the app, tied to an Android Context. Call open first,
 * because every query and execute method uses the con connection it sets and close releases it.
 * Most methods catch their own errors, send a coded text such as "ErrorSQLite 003" through
 * ArbGlobal.addMes and return a fallback of 0, false, "" or the caller's default. A few variants
 * throw instead. The backup and restore methods copy the database file between the app's databases
 * folder and external storage by path, without using the connection.
 */
package com.dalvevex.arbsqlserver;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.widget.Toast;

import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDirctory;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ArbSQLite {
    /**
     * Used for openOrCreateDatabase, resources, the package name and Toast messages.
     */
    private Context activity;
    /**
     * Database name under the app's databases folder. The backup and restore paths are also built
     * from it.
     */
    private String DataBase="";
    /**
     * Stays null until open succeeds. Methods called before that hit a null connection, so the
     * catching ones log and return their fallback and the others throw.
     */
    public SQLiteDatabase con;

    private final String Error001="ErrorSQLite 001";
    private final String Error002="ErrorSQLite 002";
    private final String Error003="ErrorSQLite 003";
    private final String Error004="ErrorSQLite 004";
    private final String Error006="ErrorSQLite 006";
    private final String Error011="ErrorSQLite 011";
    private final String Error012="ErrorSQLite 012";
    private final String Error014="ErrorSQLite 014";
    private final String Error015="ErrorSQLite 015";
    private final String Error016="ErrorSQLite 016";

    public ArbSQLite(Context activity, String db){
        con=null;
        this.activity=activity;
        this.DataBase=db;
    }

    public void addMessage(String mes){
        ArbGlobal.addMes(mes);
    }

    public boolean open(){
        try {
            // CREATE_IF_NECESSARY makes a missing database file get created, not fail.
            con=activity.openOrCreateDatabase(DataBase, SQLiteDatabase.CREATE_IF_NECESSARY,null);
            return true;
        }catch(Exception ex){
            addMessage(Error001 +": "+ex.getMessage());
            return false;
        }
    }

    public boolean close(){
        try {
            con.close();
            return true;
        }catch(Exception ex){
            addMessage(Error002 +": "+ex.getMessage() );
            return false;
        }
    }


    /**
     * Builds " select Count(*) as Num from <table>" and adds " where <filter>" unless the filter
     * is "". For example, ("Items","Qty>0") adds " where Qty>0". Table and filter are put into the
     * SQL text as given. Any error, including a null filter, is logged and gives 0, the same as an
     * empty table.
     */
    public int getCount(String tableName,String filter){

        try{
            String Sql=" select Count(*) as Num from " + tableName;
            if(!filter.equals(""))
                Sql+=" where " + filter;
            Cursor  c = null;
            try {
                c = con.rawQuery(Sql,null);
                // A count query gives one row, so the isAfterLast branch only guards against an
                // empty cursor.
                c.moveToFirst();
                if (c.isAfterLast()) {
                    return 0;
                } else {
                    return (Integer.parseInt(c.getString(c.getColumnIndex("Num"))));
                }
            }finally {
                if (c != null) {
                    c.close();
                }
            }
        }catch(Exception ex){
            addMessage(Error003 +": "+ex.getMessage() );
            return 0;
        }
    }

    /**
     * Reads the named column of the first row only. It returns the default when there are no rows,
     * when the column value is SQL NULL, or when anything fails. On failure the SQL text is also
     * logged.
     */
    public String getValueSQL(String sql,String field,String defaultValue){
        Cursor  c = null;
        try {
            c = con.rawQuery(sql,null);
            c.moveToFirst();
            if (c.isAfterLast()) {
                return defaultValue;
            } else {
                String str=c.getString(c.getColumnIndex(field));
                if(str==null)str=defaultValue;
                return str;
            }
        }catch(Exception ex){
            addMessage(Error004 +": "+ex.getMessage() );
            addMessage(sql);
            return defaultValue;
        }finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Works like getValueSQL but lets exceptions reach the caller. A NULL column value comes back
     * as null instead of the default.
     */
    public String getValueSqlException(String sql,String field,String defaultValue) throws Exception {
        Cursor  c = null;
        try {
            c = con.rawQuery(sql,null);
            c.moveToFirst();
            if (c.isAfterLast()) {
                return defaultValue;
            } else {
                return c.getString(c.getColumnIndex(field));
            }
        }finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public String getValue(String tableName,String field,String filter,String defaultValue){

        try{
            // Brackets around the field quote it as an identifier, so names with spaces work. The
            // column is then read back under the same unbracketed name.
            String sql=" select ["+ field + "] from " + tableName;
            if(!filter.equals(""))
                sql+=" where " + filter;

            return getValueSQL(sql,field,defaultValue);
        }catch(Exception ex){
            addMessage(Error006 +": "+ex.getMessage() );
        }

        return defaultValue;
    }

    public String getValueStr(String tableName,String field,String filter,String defaultValue){
        return getValue( tableName, field, filter, defaultValue);
    }

    public String getValueGuid(String tableName,String field,String filter){
        return getValue( tableName, field, filter, "00000000-0000-0000-0000-000000000000");
    }


    /**
     * Max over no matching rows gives NULL, which getValueSQL turns into the "0" default before
     * conversion. So an empty table and a failed query both give whatever ArbConvert.StrToInt
     * makes of "0".
     */
    public int getValueMax(String tableName,String field,String filter){
        String sql=" select Max(["+ field + "]) as Num from " + tableName;
        if(!filter.equals(""))
            sql+=" where " + filter;
        return ArbConvert.StrToInt( getValueSQL(sql,"Num", "0"));
    }


    /**
     * Throwing counterpart of execute: no logging, and the caller handles failure.
     */
    public void execSQL(String sql) throws Exception {
        con.execSQL(sql);
    }

    public boolean execute(String sql) {
        try{
            con.execSQL(sql);
            return true;
        }catch(Exception ex){
            // Logs the error, the failing SQL and a separator line, so the log shows which
            // statement broke.
            addMessage(Error011 +": "+ex.getMessage() );
            addMessage(sql);
            addMessage("-------------------------------------");
            return false;
        }
    }

    // Runs a raw resource script; statements are separated by lines containing "GO"
    public boolean executeFile(int fileID) {

        String sql="";
        String str1;
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            inputStream = activity.getResources().openRawResource(fileID);
            reader = new BufferedReader(new InputStreamReader(inputStream));

            // A separator must be exactly "GO", with no spaces and in capitals. Any other line is
            // added with its newline to the current batch. For example, "CREATE ...", "GO",
            // "INSERT ..." runs two batches. A failing batch is only logged, so later batches
            // still run and the result stays true.
            while ((str1 = reader.readLine()) != null) {
                if(str1.equals("GO")){
                    execute(sql);
                    sql="";
                }else {
                    sql+=str1+"\n";
                }
            }
            // Runs the last batch when the file does not end with "GO". Whitespace-only leftovers
            // are skipped.
            if(!sql.trim().equals(""))
                execute(sql);

            inputStream.close();
            reader.close();

            return true;
        } catch (IOException ex) {
            addMessage(Error012 +": "+ex.getMessage() );
            ex.printStackTrace();
        } finally {
            try {
                // Closing the reader also closes the wrapped stream, so the stream is closed on
                // its own only when the reader was never built.
                if (reader != null) reader.close();
                else if (inputStream != null) inputStream.close();
            } catch (IOException ignored) {
            }
        }
        return false;
    }



    public String backupDB(String dirPro,String dbFileName){
        return backupDB(dirPro,dbFileName,"Backup successfully process");
    }

    public String backupDB(String dirPro,String dbFileName,String message) {

        // Backups go in a "Backup//" subfolder of dirPro. For example, dirPro "/App/" and name
        // "d1" give "/App/Backup//d1.gbak" relative to external storage.
        String dir=dirPro + "Backup//";
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            // If external storage is not writable, nothing is copied and "" is returned, with no
            // message.
            if (sd.canWrite()) {
                ArbDirctory.createDir(dir);
                String currentDBPath = "//data//" + activity.getPackageName() + "//databases//" + DataBase;
                String backupDBPath = dir+dbFileName+".gbak";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                boolean status = ArbFile.copyFile(currentDB, backupDB,activity);
                if(status){
                    if(!message.equals(""))
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    // The returned path is relative to the external storage root, not absolute. An
                    // empty message skips the success toast.
                    return  backupDBPath;
                }
            }
        } catch (Exception e) {
            Toast.makeText(activity, "Error occurred in copy", Toast.LENGTH_SHORT).show();
            addMessage(Error014 +": "+e.getMessage() );
        }
        return  "";
    }

    /**
     * Copies <dirPro>Backup//<dbFileName>.gbak from external storage over the database file. This
     * is the reverse of backupDB with the same naming, so the same dirPro and name pick the same
     * file.
     */
    public boolean restoreDB(String dirPro,String dbFileName) {
        String dir=dirPro + "Backup//";
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                String currentDBPath = "//data//" + activity.getPackageName() + "//databases//" + DataBase;
                String restoreDBPath = dir+dbFileName+".gbak";
                File currentDB = new File(data, currentDBPath);
                File restoreDB = new File(sd, restoreDBPath);
                boolean done = ArbFile.copyFile(restoreDB, currentDB,activity);
                if(done){
                    Toast.makeText(activity,
                            "The restoration process successfully", Toast.LENGTH_SHORT)
                            .show();
                    return true;
                }

            }
        } catch (Exception e) {
            Toast.makeText(activity, "restoration process successfully error",
                    Toast.LENGTH_SHORT).show();
            addMessage(Error015 +": "+e.getMessage());
        }
        return false;
    }

    /**
     * Works like restoreDB, but fileSD is used as a full path on its own instead of being joined
     * to the external storage root. The external storage writable check still decides whether any
     * copy happens.
     */
    public boolean restoreFile(String fileSD) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                String currentDBPath = "//data//" + activity.getPackageName() + "//databases//" + DataBase;
                File currentDB = new File(data, currentDBPath);
                File restoreDB = new File(fileSD);
                boolean done = ArbFile.copyFile(restoreDB, currentDB,activity);
                if(done){
                    Toast.makeText(activity,
                            "The restoration process successfully", Toast.LENGTH_SHORT)
                            .show();
                    return true;
                }

            }
        } catch (Exception e) {
            Toast.makeText(activity, "restoration process successfully error",
                    Toast.LENGTH_SHORT).show();
            addMessage(Error016 +": "+e.getMessage() );
        }
        return false;
    }

    /**
     * The caller owns the returned Cursor and must close it.
     */
    public Cursor rawQuery(String sql){
        return con.rawQuery(sql, null);
    }

    public SQLiteStatement compileStatement(String sql){
        return con.compileStatement(sql);
    }
}
