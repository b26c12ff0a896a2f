/*
 * Reworks the loaded report grid from raw punch records into a summary. The input is sorted by
 * employee and then time, one punch per row. Consecutive punches are paired as start and end,
 * giving one header row per employee and one row per working day. Each row carries joined start
 * and end times, worked minutes, and a balance against the required hours. endReloadAdapter does
 * the pairing into rowData and then rebuilds adapter.Row from it. timeToInt and intToTime convert
 * between "HH:mm" text and minute counts.
 */
package com.taldavik.accapp;

import android.graphics.Color;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;

public class PermanencePreview extends ReportPreview {
	/**
	 * Column indexes into adapter.Row[column][row]; they follow the column order declared in
	 * PermanenceReport.reloadColumn.
	 */
	private final int employeeID = 1;
	private final int dateID = 2;
	private final int timeID = 3;
	private final int startTimeID = 4;
	private final int endTimeID = 5;
	private final int hoursID = 6;
	private final int hoursDayID = 7;
	private final int balanceID = 8;
	private final int hoursMonthID = 9;
	private final int system24HoursID = 10;
	private final int permanenceGuidID = 11;
	private final int employeeGuidID = 12;
	private final int accountGuidID = 13;
	
	private String[][] rowData;	
	
    public PermanencePreview() {
		super();
	}
    /**
     * Parses "HH:mm" into minutes since midnight, for example "08:30" gives 8*60+30 = 510. Any
     * parse failure returns 0.
     */
    public int timeToInt(String time) {
    	int res = 0;
    	try {
			int h = ArbConvert.StrToInt(time.substring(0, 2));
			int m = ArbConvert.StrToInt(time.substring(3, 5));
			res = h * 60 + m;
    	} catch (Exception e) {
		}
    	return res;
    }
	/**
	 * Formats minutes as "HH:mm", letting hours exceed 23 when isDay is false: 1530 gives "25:30".
	 * With isDay, whole days are removed first and shown as hours in brackets: 1530 gives "(24)
	 * 01:30".
	 */
	public String intToTime(long time, boolean isDay) {
    	String res = "";
    	try {
    		int d = 0;
    		if (isDay) {
				while (time >= 1440) {
					time = time - 1440;
					d += 1;
				}
				if (d > 0) {
					res = res + Integer.toString(d * 24);
					res = "(" + res + ") ";    			
				}
    		}
			int h = 0;
			while (time >= 60) {
				time = time - 60;
				h += 1;
			}
			int m = (int)time;
			if (h < 10) res = res + "0";
			res = res + Integer.toString(h);
			res = res + ":";
			if (m < 10) res = res + "0";
			res = res + Integer.toString(m);
    	} catch (Exception e) {
		}
    	return res;
    }	
	@Override
	public void endReloadAdapter(PreviewAdapter adapter) {
		super.endReloadAdapter(adapter);
		try {
			String holdEmployee = "";
			String holdDate = "";
			String holdTime = "";
			int total = 0;
			int totalAll = 0;
			int row;
			int col;			
			// Grid is column-major. It has twice the input row count because each input punch can
			// open at most one employee header row and one day row.
			rowData = new String[adapter.Row.length][adapter.Row[1].length * 2];
			int[] color = new int[adapter.Row[1].length * 2];
			int[] background = new int[adapter.Row[1].length * 2];
			for (int i = 0; i < rowData[1].length; i++) {
				for (int j = 0; j < rowData.length; j++) {
					rowData[j][i] = "";
					color[i] = Color.WHITE;
					background[i] = 0xFFF4F4F4;						
				}
			}
			int index = -1;
			int indexEmployee = 0;
			int begin;
			int end;
			boolean isSystem24HoursID = true;	
			boolean isBegin = true;
			// ---Employee---
			for (row = 0; row < adapter.Row[0].length; row ++) {
				// Normalises the date in place before any comparison, so equal dates compare as
				// equal strings.
				adapter.Row[dateID][row] = ArbDbFormat.date(adapter.Row[dateID][row]);
				// A new employee opens a header row and resets the running total, the day tracking
				// and the start/end alternation.
				if (!adapter.Row[employeeID][row].equals(holdEmployee)) {
					index += 1;
					rowData[employeeID][index] = adapter.Row[employeeID][row];
					rowData[hoursMonthID][index] = adapter.Row[hoursMonthID][row];
					rowData[accountGuidID][index] = adapter.Row[accountGuidID][row];
					rowData[employeeGuidID][index] = adapter.Row[employeeGuidID][row];
					isSystem24HoursID = false;
					if (ArbConvert.StrToInt(adapter.Row[system24HoursID][row]) == 1) isSystem24HoursID = true;					
					color[index] = -65537; 
					background[index] = -10559619;
					holdEmployee = adapter.Row[employeeID][row];
					indexEmployee = index;
					totalAll = 0;
					isBegin = true;
					holdDate = "";
				}
				// ---Date---
				if (!isBegin)
				  if (!adapter.Row[dateID][row].equals(holdDate)) {
					// A punch expected to be an end that falls on another date is accepted only
					// under the 24-hour system. Even then it must fall on the next day and lie at
					// most 1000 minutes after the start, for example 22:00 to 06:00 gives
					// 1800-1320 = 480. Otherwise the pair is marked as an error and this punch
					// becomes a new start.
					boolean isError = false;
					if (!isSystem24HoursID) {
						isError = true;
					} else
					  if (isSystem24HoursID) {
						  String dateEnd = ArbDateTime.incDay(holdDate, 1);
						  if (dateEnd.equals(adapter.Row[dateID][row])) {
							  begin = timeToInt(ArbDbFormat.time(holdTime));
							  end = timeToInt(ArbDbFormat.time(adapter.Row[timeID][row])) + 1440;
							  if ((end - begin) > 1000) isError = true;
						  } else isError = true;
					  }
					if (isError) { 
						if (rowData[endTimeID][index].equals(""))
							rowData[endTimeID][index] = Global.getLang(R.string.acc_error);
						else
							rowData[endTimeID][index] += "/" + Global.getLang(R.string.acc_error);
						color[index] = -1898989;
						isBegin = true;
					}
				  }					
				// Start punch: opens a new day row only when the date changes, so several shifts
				// on one day share a row with "/"-joined times.
				if (isBegin) { // ---Begin Day---
					Global.addMes("row0: " + Integer.toString(row));
					if (!adapter.Row[dateID][row].equals(holdDate)) {
						Global.addMes("row1: " + Integer.toString(row));
						index += 1;
						rowData[dateID][index] = adapter.Row[dateID][row];
						rowData[hoursDayID][index] = adapter.Row[hoursDayID][row];
						rowData[permanenceGuidID][index] = adapter.Row[permanenceGuidID][row];
						holdDate = adapter.Row[dateID][row];
						total = 0;
					}
					Global.addMes("row2: " + Integer.toString(row));
					holdTime = adapter.Row[timeID][row];
					if (rowData[startTimeID][index].equals("")) 
						rowData[startTimeID][index] = ArbDbFormat.time(adapter.Row[timeID][row]);
					else
						rowData[startTimeID][index] += "/" + ArbDbFormat.time(adapter.Row[timeID][row]);
				} else { // ---End Day---
					// End punch: its minutes minus the start's minutes are added to both the day
					// total and the employee total. Crossing midnight adds 1440 and prefixes the
					// end time with "T".
					begin = timeToInt(ArbDbFormat.time(holdTime));
					end = timeToInt(ArbDbFormat.time(adapter.Row[timeID][row]));
					boolean isEnable = false;
					if (!adapter.Row[dateID][row].equals(holdDate)) 
						isEnable = true;					 					
					if (isEnable) end = timeToInt(ArbDbFormat.time(adapter.Row[timeID][row])) + 1440;
					total += end - begin;
					totalAll += end - begin;
					rowData[hoursID][index] = Integer.toString(total);				
					rowData[hoursID][indexEmployee] = Integer.toString(totalAll);				
					String time = ArbDbFormat.time(adapter.Row[timeID][row]);
					if (isEnable) time = "T" + time;
					if (rowData[endTimeID][index].equals(""))
						rowData[endTimeID][index] = time;
					else
						rowData[endTimeID][index] += "/" + time;
				}
				// Flips between start and end for the next punch. After an error reset, the
				// current punch counts as a start and the next as its end.
				if (!isBegin) isBegin = true; else isBegin = false;
			}
			Global.addMes(Integer.toString(index));
			// ---Set Adapter---
			adapter.Row = new String[rowData.length][index + 1];
			adapter.setRowCount(adapter.Row[1].length);
			int balance;
			for (row = 0; row < adapter.Row[1].length; row ++) {
				adapter.color[row] = color[row];
				adapter.background[row] = background[row];
				for (col = 0; col < adapter.Row.length; col ++) {
					// Employee header rows compare total minutes with HoursMonth*60 and show the
					// monthly hours in the required column. Balance and HoursDay are skipped in
					// the copy so those computed values are not overwritten.
					if (!rowData[employeeID][row].equals("")) {
						if (hoursID == col) {
							balance = ArbConvert.StrToInt(rowData[hoursID][row]) - ArbConvert.StrToInt(rowData[hoursMonthID][row]) * 60;
							if (balance < 0) adapter.Row[balanceID][row] = "-" + intToTime(balance * -1, false);
								else adapter.Row[balanceID][row] = intToTime(balance, false);
							adapter.Row[hoursDayID][row] = rowData[hoursMonthID][row];
							adapter.Row[hoursID][row] = intToTime(ArbConvert.StrToInt(rowData[hoursID][row]), false);
							adapter.sourcePreview[row].accountGUID = rowData[accountGuidID][row];
							adapter.sourcePreview[row].employeeGUID = rowData[employeeGuidID][row];
						} else
							if ((balanceID != col) && (hoursDayID != col)) adapter.Row[col][row] = rowData[col][row];
					} else {
						if (hoursID == col) {
							// Day rows compare with HoursDay*60, for example 450 worked minutes
							// against 8 hours gives -30, shown as "-00:30". The background follows
							// the sign of the balance.
							balance = ArbConvert.StrToInt(rowData[hoursID][row]) - ArbConvert.StrToInt(rowData[hoursDayID][row]) * 60;
							if (balance < 0) adapter.Row[balanceID][row] = "-" + intToTime(balance * -1, true);
								else adapter.Row[balanceID][row] = intToTime(balance, true);
							adapter.Row[hoursID][row] = intToTime(ArbConvert.StrToInt(rowData[hoursID][row]), true);
							if (balance == 0) adapter.background[row] = -2; 
								else if (balance > 0) adapter.background[row] = -1118482;
									else adapter.background[row] = -1710619;
							// The Date column (index 2) was already copied in this row's loop, so
							// the date can be shown in the name column.
							adapter.Row[employeeID][row] = adapter.Row[dateID][row];							
						} else
							if ((balanceID != col) && (employeeID != col)) adapter.Row[col][row] = rowData[col][row];
						adapter.sourcePreview[row].permanenceGUID = rowData[permanenceGuidID][row];
					}
				}
			}
		} catch (Exception err) {
    		Global.addError("319", err);
        }
    }	
}
