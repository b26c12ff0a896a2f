/*
 * Gives one row-cursor interface over four back ends chosen by TypeSQL: an Android SQLite cursor,
 * the text-based ArbCursor from a client connection, and JDBC result sets for MySQL1 and MSSQL.
 * Every method dispatches on typeSQL, and only the fields for that type are set. The expected loop
 * is moveToFirst, then while !isAfterLast read the row and call moveToNext. This works because for
 * the JDBC types isAfterLast itself calls next() to advance. For MSSQL, isStartOpen records
 * whether the result set is still unread, so moveToFirst can re-execute the statement to rewind
 * it.
 */
package com.dalvevex.arbsqlserver;

import android.database.Cursor;

import com.dalvevex.arbsqlserver.ArbSQLClass.TypeSQL;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ArbDbCursor {
private android.database.Cursor c=null;
private ArbCursor cursor=null;
private ResultSet result=null; private PreparedStatement statement=null;

/**
 * Only used by MSSQL: true while the result set is freshly executed and no row has been consumed.
 */
private boolean isStartOpen=false;//Флаг того что курсор уже позиционирован на 1-ой позиции

private TypeSQL typeSQL;

	/**
	 * Only the connection that matches type is used, and the others may be null; the query runs
	 * immediately.
	 */
	public ArbDbCursor(TypeSQL type, ArbSQLite conLite, ArbMySQL conMy, ArbMSSQL conSql,  ArbSQLClient conClient, String sql) throws Exception {
		typeSQL=type;
		if (typeSQL==TypeSQL.SQLite2) {
			c=conLite.rawQuery(sql);
		} else if (typeSQL==TypeSQL.ClientSQL) {
			cursor=conClient.rawQuery(sql);
		} else if (typeSQL==TypeSQL.MySQL1) {
			statement=conMy.con.prepareStatement(sql);
			// If execution fails, the statement is closed before the exception is rethrown so it
			// is not left open.
			try { result=statement.executeQuery(); } catch (Exception e) { try { statement.close(); } catch (Exception e2) {} throw e; }
		} else if (typeSQL==TypeSQL.MSSQL) {
			statement=conSql.con.prepareStatement(sql);
			try { result=statement.executeQuery(); } catch (Exception e) { try { statement.close(); } catch (Exception e2) {} throw e; }
			// The result set is fresh, so the first moveToFirst need not execute the query again.
			isStartOpen=true;
		}
	}
	
	public void moveToFirst() throws Exception { 
		if (typeSQL==TypeSQL.SQLite2) {
			c.moveToFirst();
		} else if (typeSQL==TypeSQL.ClientSQL) {
			cursor.moveToFirst();
		} else if (typeSQL==TypeSQL.MySQL1) {
			// beforeFirst puts the JDBC cursor before row 1, so the next isAfterLast call (which
			// calls next) lands on the first row.
			result.beforeFirst();
		} else if (typeSQL==TypeSQL.MSSQL) {
			// MSSQL rewinds by executing the statement again, but only after iteration has begun;
			// this replaces result without closing the old one.
			if (!isStartOpen) {
				isStartOpen=true;
				result=statement.executeQuery();
			}
		}
	}

	public void moveToLast() throws Exception { 
		if (typeSQL==TypeSQL.SQLite2) {
			c.moveToLast();
		} else if (typeSQL==TypeSQL.ClientSQL) {
		} else if (typeSQL==TypeSQL.MySQL1) { 
			result.last();
		} else if (typeSQL==TypeSQL.MSSQL) {
			if (!isStartOpen) {
				isStartOpen=true;
				result=statement.executeQuery();
			}
		}
	}
	
	public boolean isAfterLast() throws Exception { 
		boolean isAfter=true;
		if (typeSQL==TypeSQL.SQLite2) {
			isAfter=c.isAfterLast();
		} else if (typeSQL==TypeSQL.ClientSQL) {
			isAfter=cursor.isAfterLast();
		} else if (typeSQL==TypeSQL.MySQL1) {
			// For JDBC this advances the cursor: calling isAfterLast twice skips a row.
			if (result.next()) { isAfter=false; }
		} else if (typeSQL==TypeSQL.MSSQL) {
			// Clearing the flag marks the result as consumed so a later moveToFirst re-executes
			// the query.
			isStartOpen=false;
			if (result.next()) { isAfter=false; }
		} else {
			// Any other type reports not-after-last.
			isAfter=false;
		}
		
		return isAfter;
	}

	public void moveToNext() {
		if (typeSQL==TypeSQL.SQLite2) {
			c.moveToNext();
		} else if (typeSQL==TypeSQL.ClientSQL) {
			cursor.moveToNext();
		} else if (typeSQL==TypeSQL.MySQL1) { 
		} else if (typeSQL==TypeSQL.MSSQL) {
			isStartOpen=false;
		}
	}
	
	/**
	 * columnIndex goes straight to the back end, so it is zero-based for SQLite2 and ClientSQL but
	 * one-based for the JDBC types; the by-name overloads get a matching index from
	 * getColumnIndex.
	 */
	public String getStr(int columnIndex) throws Exception {
		String res="";
		if (typeSQL==TypeSQL.SQLite2) {
			res=c.getString(columnIndex);
		} else if (typeSQL==TypeSQL.ClientSQL) {
			res=cursor.getString(columnIndex);
		} else if (typeSQL==TypeSQL.MySQL1) { 
			res=result.getString(columnIndex);
		} else if (typeSQL==TypeSQL.MSSQL) {
			res=result.getString(columnIndex);
		}
		// A null cell becomes "" so callers never see null.
		if (res==null) { res=""; };
		return res;
	}
	public String getStr(String columnName) throws Exception {
		return getStr(this.getColumnIndex(columnName));
	}

	public String getGuid(int columnIndex) throws Exception {
		String res="";
		if (typeSQL==TypeSQL.SQLite2) {
			res=c.getString(columnIndex);
		} else if (typeSQL==TypeSQL.ClientSQL) {
			res=cursor.getString(columnIndex);
		} else if (typeSQL==TypeSQL.MySQL1) { 
			res=result.getString(columnIndex);
		} else if (typeSQL==TypeSQL.MSSQL) {
			res=result.getString(columnIndex);
		}
		// A null cell is replaced by a fixed placeholder GUID string instead of "".
		if (res==null) { res="00000000-0000-0000-0000-000000000000"; };
		return res;
	}
	public String getGuid(String columnName) throws Exception {
		return getGuid(this.getColumnIndex(columnName));
	}
	public String getDate(int columnIndex) throws Exception {
		String res="";
		if (typeSQL==TypeSQL.SQLite2) {
			res=c.getString(columnIndex);
		} else if (typeSQL==TypeSQL.ClientSQL) {
			res=cursor.getString(columnIndex);
		} else if (typeSQL==TypeSQL.MySQL1) { 
			res=result.getString(columnIndex);
		} else if (typeSQL==TypeSQL.MSSQL) {
			res=result.getString(columnIndex);
		}
		// A null cell is replaced by a fixed default date string.
		if (res==null) { res="1989-01-01"; };
		return res;
	}
	public String getDate(String columnName) throws Exception {
		return getDate(this.getColumnIndex(columnName));
	}
	public String getDateTime(int columnIndex) throws Exception {
		String res="";
		if (typeSQL==TypeSQL.SQLite2) {
			res=c.getString(columnIndex);
		} else if (typeSQL==TypeSQL.ClientSQL) {
			res=cursor.getString(columnIndex);
		} else if (typeSQL==TypeSQL.MySQL1) { 
			res=result.getString(columnIndex);
		} else if (typeSQL==TypeSQL.MSSQL) {
			res=result.getString(columnIndex);
		}
		if (res==null) { res="1989-01-01"; };
		return res;
	}
	public String getDateTime(String columnName) throws Exception {
		return getDateTime(this.getColumnIndex(columnName));
	}
	
	public int getInt(int columnIndex) throws Exception {
		int res=0;
		if (typeSQL==TypeSQL.SQLite2) {
			res=c.getInt(columnIndex);
		} else if (typeSQL==TypeSQL.ClientSQL) {
			res=cursor.getInt(columnIndex);
		} else if (typeSQL==TypeSQL.MySQL1) { 
			res=result.getInt(columnIndex);
		} else if (typeSQL==TypeSQL.MSSQL) {
			res=result.getInt(columnIndex);
		}
		return res;
	}
	public int getInt(String columnName) throws Exception {
		return getInt(this.getColumnIndex(columnName));
	}

	public int getColor(int columnIndex) throws Exception {
		int res=0;
		if (typeSQL==TypeSQL.SQLite2) {
			res=c.getInt(columnIndex);
		} else if (typeSQL==TypeSQL.ClientSQL) {
			res=cursor.getInt(columnIndex);
		} else if (typeSQL==TypeSQL.MySQL1) { 
			res=result.getInt(columnIndex);
		} else if (typeSQL==TypeSQL.MSSQL) {
			res=result.getInt(columnIndex);
		}
		return res;
	}
	public int getColor(String columnName) throws Exception {
		return getColor(this.getColumnIndex(columnName));
	}
	
	
	public boolean getBool(int columnIndex) throws Exception {
		boolean res=false;
		if (typeSQL==TypeSQL.SQLite2) {
			// Only the value 1 counts as true; 0, 2 or -1 all give false.
			if (c.getInt(columnIndex)==1) { res=true; } else { res=false; }
		} else if (typeSQL==TypeSQL.ClientSQL) {
			if (cursor.getInt(columnIndex)==1) { res=true; } else { res=false; }
		} else if (typeSQL==TypeSQL.MySQL1) { 
			if (result.getInt(columnIndex)==1) { res=true; } else { res=false; }
		} else if (typeSQL==TypeSQL.MSSQL) {
			if (result.getInt(columnIndex)==1) { res=true; } else { res=false; }
		}
		return res;
	}
	public boolean getBool(String columnName) throws Exception {
		return getBool(this.getColumnIndex(columnName));
	}

	public double getDouble(int columnIndex) throws Exception {
		double res=0;
		if (typeSQL==TypeSQL.SQLite2) {
			res=c.getDouble(columnIndex);
		} else if (typeSQL==TypeSQL.ClientSQL) {
			res=cursor.getDouble(columnIndex);
		} else if (typeSQL==TypeSQL.MySQL1) { 
			res=result.getDouble(columnIndex);
		} else if (typeSQL==TypeSQL.MSSQL) {
			res=result.getDouble(columnIndex);
		}
		return res;
	}
	public double getDouble(String columnName) throws Exception {
		return getDouble(this.getColumnIndex(columnName));
	}

	public int getColumnIndex(String columnName) throws Exception {
		// Back-end lookup: Android returns -1 for an unknown name, whereas JDBC findColumn throws
		// an SQLException.
		return (typeSQL==TypeSQL.SQLite2) ? c.getColumnIndex(columnName) : ((typeSQL==TypeSQL.ClientSQL) ? cursor.getColumnIndex(columnName) : ((typeSQL==TypeSQL.MySQL1) ? result.findColumn(columnName) : ((typeSQL==TypeSQL.MSSQL) ? result.findColumn(columnName) :-1)));
	}

	/**
	 * The count is found by moving the cursor, so the JDBC types reset the position to the start
	 * afterwards.
	 */
	public int getCountRow() throws Exception {
		int count=0;
		if (typeSQL==TypeSQL.SQLite2) {
			count=c.getCount();
		} else if (typeSQL==TypeSQL.ClientSQL) {
			count=cursor.getCount();
		} else  if (typeSQL==TypeSQL.MySQL1) {
			if (result==null) {
				count=0;
			} else {
				try { 
					// The row number of the last row equals the row count; for an empty result
					// last() finds no row and getRow is 0.
					this.moveToLast();
					count=result.getRow(); 
				} catch (Exception e) { count=0; 
				} finally {
					// Rewinds with beforeFirst so iteration can start again.
					try { this.moveToFirst(); } catch (Exception e) {}
				}
			}
		} else  if (typeSQL==TypeSQL.MSSQL) {
	  		if (result==null) {
				count=0;
	  		} else {
	  			try { 
					// Counting starts from wherever the result now is, so rows already read are
					// not counted unless moveToFirst re-executes first.
					this.moveToFirst();
					count=0;
					while (result.next()) { count=count+1; }
					// The rows were consumed, so the flag is cleared and the moveToFirst in
					// finally re-executes the query for a fresh result.
					isStartOpen=false;
	  			} catch (Exception e) { count=0; 
				} finally {
					try { this.moveToFirst(); } catch (Exception e) {}
				}
	  		}
		}
		return count;
	}

	public int getColumnCount() throws Exception {
		return (typeSQL==TypeSQL.SQLite2) ? c.getColumnCount() : ((typeSQL==TypeSQL.ClientSQL) ? cursor.getColumnCount() : ((typeSQL==TypeSQL.MySQL1) ? result.getMetaData().getColumnCount() : ((typeSQL==TypeSQL.MSSQL) ? result.getMetaData().getColumnCount() : -1)));
	}

	public String getColumnName(int index) throws Exception {
		// index is zero-based here; one is added because JDBC column numbers start at 1.
		return (typeSQL==TypeSQL.SQLite2) ? c.getColumnName(index) : ((typeSQL==TypeSQL.ClientSQL) ? cursor.getColumnName(index) : ((typeSQL==TypeSQL.MySQL1) ? result.getMetaData().getColumnLabel(index+1) : ((typeSQL==TypeSQL.MSSQL) ? result.getMetaData().getColumnLabel(index+1) : "")));
	}
	
	public void close() throws Exception {
		if (typeSQL==TypeSQL.SQLite2) {
			if (c!=null) { c.close(); };
		} else if (typeSQL==TypeSQL.ClientSQL) {
			if (cursor!=null) { cursor.close(); };
		} else if (typeSQL==TypeSQL.MySQL1) { 
			if (statement!=null) { statement.close(); };
			if (result!=null) { result.close(); };
		} else if (typeSQL==TypeSQL.MSSQL) {
			if (statement!=null) { statement.close(); };
			if (result!=null) { result.close(); };
		}
	}

}
