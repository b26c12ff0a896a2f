/*
 * Manages one JDBC connection to a SQL Server database through the jTDS driver and runs SQL on it.
 * open loads the driver and then calls reconnect, which replaces con with a fresh connection. When
 * the server reports that the database cannot be opened, reconnect creates it through the master
 * database and asks the user to connect again. The query and execute helpers all share the public
 * con, which ArbDbStatement also uses directly. Failures are mostly caught and written to the
 * global message log with an ArbMSSQL code, and the methods return a default or false instead of
 * throwing. checkConnect probes the connection and reconnects if it is closed.
 */
package com.dalvevex.arbsqlserver;

import android.content.Context;

import com.dalvevex.arbstandard.ArbGlobal;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class ArbMSSQL {
    /**
     * Records whether the jTDS driver class loaded in open. reconnect is only attempted when this
     * is true.
     */
    private boolean isConnection = false;
    /**
     * Stays null until open or reconnect succeeds. Any query helper called before then throws when
     * it dereferences con, and the error is logged or propagated depending on the helper.
     */
    public Connection con = null;
    private String serverName = "";
    private String databaseName = "";
    private String userName = "";
    private String password = "";
    private String port = "1433";
    /**
     * Each code prefixes the log messages from one failure site, so a log line can be traced back
     * to the method that wrote it.
     */
    private final String Error000 = "ArbMSSQL 000";
    private final String Error001 = "ArbMSSQL 001";
    private final String Error002 = "ArbMSSQL 002";
    private final String Error003 = "ArbMSSQL 003";
    private final String Error004 = "ArbMSSQL 004";
    private final String Error005 = "ArbMSSQL 005";
    private final String Error006 = "ArbMSSQL 006";
    private final String Error007 = "ArbMSSQL 007";
    /**
     * This collation clause is appended when the database is created, so the new database uses it
     * as its default.
     */
    private final String UnicodeDatabase = " COLLATE ARABIC_CI_AI ";

    private String[] correctText1 = new String[]{" Notes ", " Password " };
    private String[] correctText2 = new String[]{" `Notes` ", " `Password` " };

    private Context activity;

    /**
     * Only stores the settings and opens no connection. open must be called before any query.
     */
    public ArbMSSQL(Context activity,String addressSQL,String dbName,String con,String pas){
        this.activity = activity;
        serverName = addressSQL;
        databaseName = dbName;
        userName = con;
        password = pas;
    }

    public void addMessage(String message){
        ArbGlobal.addMes(message);
    }

    /**
     * Loading the driver class by reflection registers it with DriverManager before reconnect asks
     * for a connection. The method returns false if the class is missing or the connection fails.
     */
    public boolean open(){
        boolean result = false;
        try {
            String driver = "net.sourceforge.jtds.jdbc.Driver";

            Class.forName(driver).newInstance();
            isConnection = true;
        } catch (Exception e) {
            addMessage(Error000 + ": " + e.getMessage());
            isConnection = false;
        }
        if (isConnection) {
            try {
                result = reconnect();
            } catch (Exception e) {
                addMessage(Error001 + ": " + e.getMessage());
            }
        }
        return result;
    }

    public boolean reconnect(){
        ArbSQLGlobal.addMes("Reconnect");
        boolean result = false;
        String connectionString = "";
        try {
            // Closes any previous connection first, so that replacing con does not leave the old
            // connection open.
            close();
            connectionString = "jdbc:jtds:sqlserver://" + serverName + ":1433/" + databaseName + ";user=" + userName + ";password=" + password;
            con = DriverManager.getConnection(connectionString);
            result = true;
        } catch (Exception e) {
            addMessage(Error006 + ": " + e.getMessage());
            // Logs the URL with the password value replaced by ***, so the credential does not
            // reach the message log.
            addMessage(connectionString.replace(";password=" + password, ";password=***"));
            try{
                // getMessage can be null. The resulting exception is swallowed by the inner catch,
                // and database creation is then skipped.
                String message = e.getMessage().trim().toLowerCase();
                // the database does not exist yet: create it
                if (message.indexOf("cannot open database")>=0)
                    setDatabaseMssql();
            }catch(Exception exc){

            }
        }
        // This stays false even when the database was just created, so the caller sees a failed
        // connect and must connect again.
        return result;
    }

    /**
     * Creates the configured database on the server. It is called from reconnect when the server
     * says the database cannot be opened.
     */
    public void setDatabaseMssql(){
        try {
            addMessage("setDatabaseMssql");
            // This connects to master because the target database does not exist yet. The new
            // connection overwrites con.
            String connectionString = "jdbc:jtds:sqlserver://" + serverName + ":1433/master;user=" + userName + ";password=" + password;
            con = DriverManager.getConnection(connectionString);
            String sql = " create database " + databaseName + UnicodeDatabase ;
            // execute returns true when the statement ran. The master connection is then closed,
            // so the user is asked to connect again to reach the new database.
            boolean exception = execute(sql);
            close();
            if (exception){
                ArbSQLGlobal.showMes(activity,R.string.arb_please_connect_again);
            }
        } catch (Exception e) {
            addMessage(Error007 + ": " + e.getMessage());
        }
    }

    /**
     * Returns true when con is null or closes without error. con is not reset, so afterwards it
     * refers to a closed connection until reconnect assigns a new one.
     */
    public boolean close(){
        boolean result = false;
        try {
            if (con!=null)
                con.close();
            result = true;
        } catch (Exception e) {
            addMessage(Error002 + ": " + e.getMessage());
        }
        return result;
    }

    /**
     * Reads the named column from the first row only. It returns defaultValue when there is no
     * row, when the column is SQL NULL, or when anything throws, and in the last case it logs the
     * field and the SQL.
     */
    public String getValueSQL(String sql,String field,String defaultValue){
        String result = defaultValue;
        try {
            // A closed connection is only logged here. The query is still attempted, fails, and
            // falls through to the catch that returns defaultValue.
            if (con.isClosed())
                addMessage("getValueSQL: Closed");
            PreparedStatement statement = null;
            ResultSet resultSet = null;
            String value = defaultValue;
            try {
                statement = con.prepareStatement(sql);
                resultSet = statement.executeQuery();
                if (resultSet.next()) {
                    value = resultSet.getString(resultSet.findColumn(field));
                    if (value == null)
                        value = defaultValue;
                }
            } finally {
                if (statement != null)
                    statement.close();
                if (resultSet != null)
                    resultSet.close();
            }
            result = value;
        } catch (Exception e) {
            addMessage(Error005 + ": " + e.getMessage());
            addMessage("field: "+ field);
            addMessage("sql: ");
            addMessage(sql);
            addMessage("------------------------------");
        }
        return result;
    }

    /**
     * Unlike getValueSQL, this throws on error. It returns null rather than defaultValue when the
     * first row's column is SQL NULL. defaultValue is returned only when the query yields no row.
     */
    public String getValueSqlException(String sql,String field,String defaultValue) throws Exception{
        String result = defaultValue;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            if (con.isClosed())
                addMessage("getValueSQL: Closed");
            statement = con.prepareStatement(sql);
            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                result = resultSet.getString(resultSet.findColumn(field));
            }
        } finally {
            if (statement != null)
                statement.close();
            if (resultSet != null)
                resultSet.close();
        }
        return result;
    }

    private String correctSQL(String sql){
        for(int i=0;i<correctText1.length;i++)
            if (sql.indexOf(correctText1[i])>0) {
            }
        return sql;
    }

    /**
     * This throws any failure to the caller. execute below swallows the failure and reports it as
     * false.
     */
    public void execSQL(String sql) throws Exception{
        Statement statement = null;
        try {
            sql = correctSQL(sql);
            statement = con.createStatement();
            statement.execute(sql);
        } finally {
            if (statement != null)
                statement.close();
        }
    }

    /**
     * Returns true only if the statement ran without an exception. On failure it logs the error
     * code and the SQL text and returns false.
     */
    public boolean execute(String sql){
        Statement statement = null;
        boolean result = false;
        try {
            try {
                sql = correctSQL(sql);
                statement = con.createStatement();
                statement.execute(sql);
            } finally {
                if (statement != null)
                    statement.close();
            }
            result = true;
        } catch (Exception e) {
            addMessage(Error004 + ": " + e.getMessage());
            addMessage("---");
            addMessage(sql);
            addMessage("------------------------------");
        }
        return result;
    }

    private void getValueClosed(String sql,String field){
    }

    /**
     * Runs a small query against the Options table to exercise the link, and discards its result
     * and any failure. The answer comes from con.isClosed() afterwards. If con is null, both calls
     * throw, Error003 is logged, and the method returns true.
     */
    public boolean isClosed(){
        boolean result = true;
        try {
            if (con.isClosed())
                return result;
            else{
                // This is T-SQL syntax, so "top 1" is used where the MySQL class uses LIMIT 1.
                String sql = "select top 1 Name from Options";
                PreparedStatement statement = null;
                ResultSet resultSet = null;
                try {
                    statement = con.prepareStatement(sql);
                    resultSet = statement.executeQuery();
                    if (resultSet.next())
                        resultSet.getString(resultSet.findColumn("Name"));
                } finally {
                    if (statement != null)
                        statement.close();
                    if (resultSet != null)
                        resultSet.close();
                }
            }
        } catch (Exception e) {
            // a failing probe query is ignored; the connection state decides below
        }
        try {
            result = con.isClosed();
        } catch (Exception e) {
            addMessage(Error003 + ": " + e.getMessage());
        }
        return result;
    }

    /**
     * Returns true at once when the connection is open. Otherwise it shows the connect-again
     * message to the user and returns whatever reconnect returns.
     */
    public boolean checkConnect(){
        boolean result = false;
        try {
            if (isClosed()){
                ArbSQLGlobal.showMes(activity,R.string.arb_connect_again);
                addMessage("Connect again MSSQL");
                result = reconnect();
            }else
                result = true;
        } catch (Exception e) {

        }
        return result;
    }


}
