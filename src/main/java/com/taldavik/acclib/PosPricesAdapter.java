/*
 * Turns the price columns of a query into boxes. Each cursor row gives one box for every non-zero
 * column from Price0 to Price11, laid out columnCount boxes to a line. The constructor reruns
 * sqlQuery on the passed connection and appends boxes through addPrice. It then sets rowCount and
 * pads the array with nulls to fill the last line. A query failure is logged and leaves rowCount
 * at zero.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.graphics.Color;

import java.util.Arrays;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PosPricesAdapter extends ArbDbBoxAdapter{
	
	@Override public ArbDbSQL getConnection(){
		return Global.conSync();
	}
	
	//---------------------
	public PosPricesAdapter(ArbDbStyleActivity activity, Dialog dialog, ArbDbSQL con, String sqlQuery, boolean isShowCode, String defaultPath, String firstField, int countColumnEx) {
		super(activity, dialog, con, sqlQuery, isShowCode, defaultPath, firstField, countColumnEx);
		
		
		imageID=R.drawable.bills;
		//---------------------
		int h = -1;
		try {
			indexSelect = -1;
			//-----------------
			ArbDbCursor cursor1 = null;
			try {
				cursor1 = con.rawQuery(sqlQuery);
				//------------
				rowCount = columnCount + 10;
				row = new ArbDbClass.ArRow[rowCount];
				//-----------------
				cursor1.moveToFirst();
				while (!cursor1.isAfterLast()) {
					// one box per non-zero price column Price0..Price11
					for (int i = 0; i < 12; i++) {
						h++;
						// h is advanced first and moved back when the price is zero, so the boxes
						// stay packed with no gaps between them.
						if (!addPrice(cursor1, h, i, defaultPath)){
							h--;
						}
						rowCountFull = h + 1;
					}
					//------------------
					cursor1.moveToNext();
				}
			} finally {
				if (cursor1 != null) {
					cursor1.close();
				}
			}
		} catch (Exception e) {
			Global.addError("664", e);
			rowCount = 0;
			return;
		}
		//-------------------------
		try {
			// h held the last filled index and now becomes the box count; it is 0 when every price
			// was zero.
			h++;
			// Rounds up. With columnCount 4 and 10 boxes, 10/4 gives 2, and since 8 < 10 rowCount
			// becomes 3, so slots 10 and 11 are set to null.
			rowCount = h/columnCount;
			if(rowCount*columnCount<h){
				rowCount++;
			}
			if (row.length < rowCount*columnCount) {
				row = Arrays.copyOf(row, rowCount*columnCount);
			}
			for (int i = h; i < rowCount*columnCount; i++) {
				row[i] = null;
			}
		} catch (Exception e) {
			Global.addError("666", e);
		}
		//-----------------------
		setStartSetting();
		//--------------------
		if (rowCount < 1) {
			rowCount = 0;
		}
		//----------------------
		
	}
	//---------------------
	private boolean addPrice(ArbDbCursor cursor, int h, int i, String defaultPath)throws Exception{
		//-------------------
		boolean isOK = false;
		//-----------------
		double val = cursor.getDouble("Price" + Integer.toString(i));
		// A zero price adds no box and returns false. Otherwise the array grows to twice its
		// length, or to h+1 if that is larger, before slot h is filled.
		if (val != 0) {
			if (h >= row.length) {
				row = Arrays.copyOf(row, Math.max(h + 1, row.length * 2));
			}
			row[h] = new ArbDbClass.ArRow();
			row[h].setRow(i, "", ArbDbFormat.price(val), Integer.toString(i));
			row[h].color = Color.WHITE;
			isOK = true;
		}
		//-------------------
		return isOK;
	}
	//***********************
	
}
