/*
 * Parses a text table into an in-memory string grid and walks it like a row cursor. The text is a
 * run of segments, each ended by ';'. The first segment lists the column names and each later one
 * holds a row of values, with every name or value ended by ','. The constructor counts rows, sizes
 * the name array and the grid from the header, and then fills both. The navigation methods and
 * getters all read the row at indexRow.
 */
package com.dalvevex.arbsqlserver;

import com.dalvevex.arbstandard.ArbConvert;

import java.lang.reflect.Array;

public class ArbCursor {

//<< Поля для отладки
public static boolean isMesApp=false;
//>>

private int indexRow=0;
private int countRow=0;
private int countColumn=0;//количество колонок
private String[] columnsName;//имена колонок

private String[][] fieldsValue;//Значения ячеек по колонкам и строкам

	//<< Конструктор
	public ArbCursor(String data) {
		try {
			if (isMesApp) { ArbSQLGlobal.addMes("ArbCursor:Start"); ArbSQLGlobal.addMes(data); }
			
			indexRow=0;
			countRow=this.getCountRow(data);
			// index starts at -2, so the first segment becomes -1 (the header) and later segments
			// become 0, 1, … matching grid rows; c is the column being filled, e.g.
			// 'id,name,;1,Bob,;' gives one row and two columns, names {id,name} and row 0 {1,Bob}.
			int start; String hold; int c=-1; int index=-2;
			String temp=data;
			
			while (temp.indexOf(";")>0) {
				start=temp.indexOf(";"); hold=temp.substring(0, start).trim();
				temp=temp.substring(start+1, temp.length()); 
				index=index+1;
				if (index==-1) {
					c=-1;
					countColumn=this.getCountCol(hold);
					if (isMesApp) { ArbSQLGlobal.addMes("row: "+Integer.toString(countRow)+"_col: "+Integer.toString(countColumn)); }
					columnsName=new String[countColumn];
					  // The grid is sized once from the counts, so a row with more values than
					  // header columns would overflow here.
					  int[] dims = new int[] {countRow, countColumn};
					  fieldsValue = (String[][]) Array.newInstance(String.class, dims);
					// Uses '>0' like getCountCol, so the names written match the column count just
					// computed.
					while (hold.indexOf(",")>0) {
						c=c+1; start=hold.indexOf(",");
						columnsName[c]=hold.substring(0,start).trim();
						hold=hold.substring(start+1, hold.length());
					}
				} else {
					if (isMesApp) { ArbSQLGlobal.addMes("0:"+hold); }
					c=-1;
					// Row values use '>=0', so an empty value (a ',' at the start of what remains)
					// still fills a cell, and cells after the last ',' stay null.
					while (hold.indexOf(",")>=0) {
						c=c+1; start=hold.indexOf(",");
						fieldsValue[index][c]=ArbSQLGlobal.restoreCurrect(hold.substring(0,start).trim());
						hold=hold.substring(start+1, hold.length());
						if (isMesApp) { ArbSQLGlobal.addMes("1:"+hold); }
					}
				}//if
			}//while
			
			if (isMesApp) { ArbSQLGlobal.addMes("ArbCursor:End"); }
		} catch (Exception e) {
			// Any parse failure is only logged; the constructor does not throw and the fields may
			// be partly filled or null.
			ArbSQLGlobal.addError("ArbCursor",e);
		}
	}
	//>> Конструктор
	
	private int getCountRow(String data) {
		
		// Starts at -1 so the header segment is not counted as a row.
		int res=-1;
		int start; String hold; 
		String temp=data;
		
		while (temp.indexOf(";")>0) {
			res=res+1; 
			start=temp.indexOf(";"); hold=temp.substring(start+1, temp.length());   
			temp=hold;
		}
		
		return res;
	}

	private int getCountCol(String data) {
		
		int res=0;
		int start; String hold;
		
		hold=data;
		while (hold.indexOf(",")>0) {
			start=hold.indexOf(",");  hold=hold.substring(start+1, hold.length()); 
			res=res+1;
		};
		
		return res;
	}

	public void moveToFirst() { indexRow=0; }
	public boolean isAfterLast() { return (indexRow>=countRow); }
	public void moveToNext(){ indexRow=indexRow+1; }
	/**
	 * No bounds check: reading when isAfterLast is true throws an array index exception.
	 */
	public String getString(int columnIndex) { return fieldsValue[indexRow][columnIndex]; }
	public int getInt(int columnIndex) throws Exception { return ArbConvert.StrToInt(fieldsValue[indexRow][columnIndex], 0); }
	public double getDouble(int columnIndex) throws Exception { return ArbConvert.StrToDouble(fieldsValue[indexRow][columnIndex], 0.0); }
	public int getColumnIndex(String columnName) { 
		for (int i=0;i<columnsName.length;i++) {
		  // Match ignores case; the first match wins and -1 means no such column.
		  if (columnName.toLowerCase().equals(columnsName[i].toLowerCase())) {
			  return i;
		  }
		}
		return -1;
	}
	public int getCount() { return countRow; }
	public int getColumnCount() { return countColumn; }
	public String getColumnName(int columnIndex) { return columnsName[columnIndex]; }
	/**
	 * After close the getters throw NullPointerException because the arrays are dropped.
	 */
	public void close(){ columnsName=null; fieldsValue=null; }
	
}
