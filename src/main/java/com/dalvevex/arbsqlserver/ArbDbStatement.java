/*
 * Wraps one prepared SQL statement so that callers can bind parameters and run it the same way
 * whichever backend is in use. The constructor picks the handle from typeSQL: an Android
 * SQLiteStatement for SQLite2, an ArbStatement from the client connection for ClientSQL, or a JDBC
 * PreparedStatement for MySQL1 and MSSQL. Every later bind, execute and close call branches on the
 * same typeSQL and forwards to that one handle. The expected order is construct, bind each
 * parameter, execute, then close. If typeSQL matches none of the four branches, no handle is
 * created and every call does nothing.
 */
package com.dalvevex.arbsqlserver;

import android.database.sqlite.SQLiteStatement;

import com.dalvevex.arbsqlserver.ArbSQLClass.TypeSQL;

import java.sql.PreparedStatement;

public class ArbDbStatement {
	
	/**
	 * The constructor sets at most one of these three handles, chosen by typeSQL. The other two
	 * stay null.
	 */
	private SQLiteStatement insert = null;
	private ArbStatement statement = null;
	private PreparedStatement preparedStmt = null;
	/**
	 * Fixed at construction. Each method compares against it to reach the one handle that was set.
	 */
	private TypeSQL typeSQL;
	
	/**
	 * Only the connection argument that matches typeSQLite is dereferenced, so the others may be
	 * passed as null. The SQLite, MySQL and MSSQL paths use the connection's public con field,
	 * while ClientSQL compiles through conClient itself.
	 */
	public ArbDbStatement(TypeSQL typeSQLite,ArbSQLite conLite,ArbMySQL conMy,ArbMSSQL conSql,ArbSQLClient conClient, String sql) throws Exception{
		this.typeSQL = typeSQLite;
		if (typeSQL==TypeSQL.SQLite2)
			insert = conLite.con.compileStatement(sql);
		else if (typeSQL==TypeSQL.ClientSQL)
			statement = conClient.compileStatement(sql);
		else if (typeSQL==TypeSQL.MySQL1)
			preparedStmt = conMy.con.prepareStatement(sql);
		else if (typeSQL==TypeSQL.MSSQL)
			preparedStmt = conSql.con.prepareStatement(sql);
	}
	
	/**
	 * Parameter indexes are 1-based for both SQLiteStatement and JDBC. A GUID, like a plain
	 * string, date or date-time in the methods below, is bound as text, so the caller must pass it
	 * already formatted the way the target database stores it.
	 */
	public void bindGuid(int index,String value) throws Exception{
		if (typeSQL==TypeSQL.SQLite2)
			insert.bindString(index, value);
		else if (typeSQL==TypeSQL.ClientSQL)
			statement.bindString(index, value);
		else if (typeSQL==TypeSQL.MySQL1)
			preparedStmt.setString(index, value);
		else if (typeSQL==TypeSQL.MSSQL)
			preparedStmt.setString(index, value);
	}
	
	public void bindStr(int index,String value) throws Exception{
		if (typeSQL==TypeSQL.SQLite2)
			insert.bindString(index, value);
		else if (typeSQL==TypeSQL.ClientSQL)
			statement.bindString(index, value);
		else if (typeSQL==TypeSQL.MySQL1)
			preparedStmt.setString(index, value);
		else if (typeSQL==TypeSQL.MSSQL)
			preparedStmt.setString(index, value);
	}
	
	public void bindDate(int index,String value) throws Exception{
		if (typeSQL==TypeSQL.SQLite2)
			insert.bindString(index, value);
		else if (typeSQL==TypeSQL.ClientSQL)
			statement.bindString(index, value);
		else if (typeSQL==TypeSQL.MySQL1)
			preparedStmt.setString(index, value);
		else if (typeSQL==TypeSQL.MSSQL)
			preparedStmt.setString(index, value);
	}
	
	public void bindDateTime(int index,String value) throws Exception{
		if (typeSQL==TypeSQL.SQLite2)
			insert.bindString(index, value);
		else if (typeSQL==TypeSQL.ClientSQL)
			statement.bindString(index, value);
		else if (typeSQL==TypeSQL.MySQL1)
			preparedStmt.setString(index, value);
		else if (typeSQL==TypeSQL.MSSQL)
			preparedStmt.setString(index, value);
	}
	
	/**
	 * On SQLite and the client backend the int is widened to a long. The JDBC backends bind it
	 * with setInt.
	 */
	public void bindInt(int index,int value) throws Exception{
		if (typeSQL==TypeSQL.SQLite2)
			insert.bindLong(index, value);
		else if (typeSQL==TypeSQL.ClientSQL)
			statement.bindLong(index, value);
		else if (typeSQL==TypeSQL.MySQL1)
			preparedStmt.setInt(index, value);
		else if (typeSQL==TypeSQL.MSSQL)
			preparedStmt.setInt(index, value);
	}
	
	/**
	 * A colour is handled exactly like bindInt and is stored as an ordinary integer column value.
	 */
	public void bindColor(int index,int value) throws Exception{
		if (typeSQL==TypeSQL.SQLite2)
			insert.bindLong(index, value);
		else if (typeSQL==TypeSQL.ClientSQL)
			statement.bindLong(index, value);
		else if (typeSQL==TypeSQL.MySQL1)
			preparedStmt.setInt(index, value);
		else if (typeSQL==TypeSQL.MSSQL)
			preparedStmt.setInt(index, value);
	}
	
	public void bindDouble(int index,double value) throws Exception{
		if (typeSQL==TypeSQL.SQLite2)
			insert.bindDouble(index, value);
		else if (typeSQL==TypeSQL.ClientSQL)
			statement.bindDouble(index, value);
		else if (typeSQL==TypeSQL.MySQL1)
			preparedStmt.setDouble(index, value);
		else if (typeSQL==TypeSQL.MSSQL)
			preparedStmt.setDouble(index, value);
	}
	
	/**
	 * A boolean becomes an integer on every backend: true binds 1 and false binds 0.
	 */
	public void bindBool(int index,boolean value) throws Exception{
		if (typeSQL==TypeSQL.SQLite2)
			if (value)
				insert.bindLong(index, 1);
			else
				insert.bindLong(index, 0);
			else if (typeSQL==TypeSQL.ClientSQL)
				if (value)
					statement.bindLong(index, 1);
				else
					statement.bindLong(index, 0);
		else if (typeSQL==TypeSQL.MySQL1)
			if (value)
				preparedStmt.setInt(index, 1);
			else
				preparedStmt.setInt(index, 0);
		else if (typeSQL==TypeSQL.MSSQL)
			if (value)
				preparedStmt.setInt(index, 1);
			else
				preparedStmt.setInt(index, 0);
	}
	
	/**
	 * SQLiteStatement.executeInsert returns the new row id, but the id is discarded here. The JDBC
	 * backends just call execute.
	 */
	public void executeInsert() throws Exception{
		if (typeSQL==TypeSQL.SQLite2)
			insert.executeInsert();
		else if (typeSQL==TypeSQL.ClientSQL)
			statement.executeInsert();
		else if (typeSQL==TypeSQL.MySQL1)
			preparedStmt.execute();
		else if (typeSQL==TypeSQL.MSSQL)
			preparedStmt.execute();
	}
	
	
	/**
	 * This runs the statement without reading the affected-row count on any backend.
	 */
	public void executeUpdate() throws Exception{
		if (typeSQL==TypeSQL.SQLite2)
			insert.execute();
		else if (typeSQL==TypeSQL.ClientSQL)
			statement.execute();
		else if (typeSQL==TypeSQL.MySQL1)
			preparedStmt.execute();
		else if (typeSQL==TypeSQL.MSSQL)
			preparedStmt.execute();
	}
	
	
	
	/**
	 * Each branch checks its handle for null before closing it, so close does nothing when no
	 * handle was created.
	 */
	public void close() throws Exception{
		if (typeSQL==TypeSQL.SQLite2) {
			if (insert!=null)
				insert.close();
		}
		else if (typeSQL==TypeSQL.ClientSQL) {
			if (statement!=null)
				statement.close();
		}
		else if (typeSQL==TypeSQL.MySQL1) {
			if (preparedStmt!=null)
				preparedStmt.close();
		}
		else if (typeSQL==TypeSQL.MSSQL) {
			if (preparedStmt!=null)
				preparedStmt.close();
		}
	}
}
