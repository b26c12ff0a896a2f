/*
 * Reshapes the rows of an article movement report into a ledger per material and store, with a
 * running quantity balance and a carried price. endReloadAdapter reads adapter.Row after the base
 * reload and loads the opening-balance query into row2 through setSql2. It then builds a new
 * table: each material/store group starts with a red header row, may be followed by a
 * previous-balance row from getPreviousBalance, and then has one row per bill item. Finally it
 * replaces adapter.Row and rebuilds the color, background and sourcePreview arrays to the new row
 * count. The column indices match the order of columns added in ArticleMovementReport.reloadColumn
 * and the select list of its sql2 query.
 */
package com.taldavik.accapp;

import android.graphics.Color;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

public class ArticleMovementPreview extends ReportPreview {
    /**
     * isEffectPrice is read again from the intent on each reload; previousQty and previousPrice
     * hold the last result of getPreviousBalance.
     */
    private boolean isEffectPrice = false;
	private double previousQty = 0;
	private double previousPrice = 0;

	public void addMat() {
	    
	}

	/**
	 * Column-major, row2[column][row], with columns MaterialGUID, QtyIn, TotalIn, QtyOut and
	 * StoreGUID in the sql2 select order.
	 */
	private String[][] row2;

	private void setSql2() {
		ArbDbCursor con = null;
		try {
    		con = Global.con().rawQuery(sql2);
    		int fieldCount = con.getColumnCount();
    		String[] name = new String[fieldCount];
    		for (int i = 0; i < fieldCount; i++) {
    			name[i] = con.getColumnName(i);
    		}
    	    // Sized from getCountRow before the walk, so the cursor loop fills row indices 0 to
    	    // count-1.
    	    row2 = new String[fieldCount][con.getCountRow()];
    		int rowIndex = -1;
    		for (con.moveToFirst(); !con.isAfterLast(); con.moveToNext()) {
    			rowIndex++;
    			for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
    				row2[fieldIndex][rowIndex] = con.getStr(name[fieldIndex]);
    			}
    		}
    	} catch (Throwable throwable) {
			// Closes the cursor and rethrows so Exception types land in the catch below, get
			// logged and return; row2 keeps whatever was assigned before the failure.
			try {
				if (con != null)
					con.close();
				throw throwable;
			} catch (Exception e) {
				Global.addError("023", e);
				return;
			}
		}
		if (con == null)
			return;
		try {
			con.close();
		} catch (Exception e) {
			Global.addError("023", e);
		}
	}
	
	/**
	 * Scans for the first row with both this material and this store. previousQty = QtyIn - QtyOut
	 * and previousPrice = TotalIn / QtyIn, the average input price before the start date: QtyIn
	 * 10, TotalIn 50 and QtyOut 4 give qty 6 and price 5. A zero QtyIn gives price 0 instead of a
	 * division. Returns false when nothing matches, or when row2 is missing, which is also logged.
	 */
	private boolean getPreviousBalance(String materialGUID, String storeGUID) {
		try {
		for(int i=0; i<row2[0].length; i++) 
	        if(row2[0][i].equals(materialGUID) && row2[4][i].equals(storeGUID)) {
	        	previousQty = ArbConvert.StrToDouble(row2[1][i])-ArbConvert.StrToDouble(row2[3][i]);
	        	if(ArbConvert.StrToDouble(row2[1][i])==0)
	        	    previousPrice = 0;
	        	else previousPrice =  ArbConvert.StrToDouble(row2[2][i])/ArbConvert.StrToDouble(row2[1][i]);
	        	return true;
	        }
		} catch (Exception e) {
			Global.addError("519", e);
		}
		
		return false;
	}

	@Override
	public void endReloadAdapter(PreviewAdapter adapter) {
		super.endReloadAdapter(adapter);
		try {
		    isEffectPrice = getIntent().getExtras().getBoolean("isEffectPrice");
			setSql2();

		    // Each source row can add at most a header, a previous-balance row and its own
		    // movement row, so three slots per source row is the upper bound.
		    final int rowCountMax = 3 * adapter.Row[1].length;
		int[] color;
		int[] background;
		String[] materialGUID;
		String[] billGUID;
			
			String[][] row;
			
			
			row = new String[adapter.Row.length][rowCountMax];
			color = new int[rowCountMax];
			background = new int[rowCountMax];
			materialGUID = new String[rowCountMax];
			billGUID = new String[rowCountMax];
			for(int i=0; i<color.length; i++) {
				color[i] = Color.WHITE; 
				background[i] = -2;
				materialGUID[i] = "00000000-0000-0000-0000-000000000000";
				billGUID[i] = "00000000-0000-0000-0000-000000000000";
				}
			
			int viewIndex;
			int row1Index;
			
 			// Every cell starts as an empty string, so the later equals("") checks and
 			// concatenations never meet null.
 			for(row1Index=0; row1Index<row[1].length; row1Index++)
 				for(viewIndex=0; viewIndex<row.length; viewIndex++) 
					row[viewIndex][row1Index] = "";

			int rowIndex = -1;
			String materialHold = "";
			String storeHold = "";
			double balance = 0;
			double price = 0;
			
			for(row1Index=0; row1Index<adapter.Row[1].length; row1Index++) {
				double billTotal = ArbConvert.StrToDouble(adapter.Row[19][row1Index]);
				// Scales PriceIn and PriceOut by the bill's net-to-total ratio: BillTotal 200 and
				// BillTotalNet 180 give coff 90, so a price of 10 becomes 9. A BillTotal of 0
				// skips the scaling and avoids dividing by zero.
				if((billTotal!=0) && isEffectPrice) {
				    double billTotalNet = ArbConvert.StrToDouble(adapter.Row[20][row1Index]);
				    double coff = 100.0*billTotalNet/billTotal;
				    
				    double value = ArbConvert.StrToDouble(adapter.Row[8][row1Index]);
				    if(value!=0) 
					    adapter.Row[8][row1Index] = Double.toString((value*coff)/100.0);

				    value = ArbConvert.StrToDouble(adapter.Row[10][row1Index]);
				    if(value!=0) 
					    adapter.Row[10][row1Index] = Double.toString((value*coff)/100.0);
				}
				
				// The report SQL orders by material, then store, then date, so a change in
				// MaterialGUID or StoreGUID starts a new group; balance and price reset for each
				// group.
				if((!materialHold.equals(adapter.Row[16][row1Index])) || (!storeHold.equals(adapter.Row[18][row1Index]))) {
					materialHold = adapter.Row[16][row1Index];
					storeHold = adapter.Row[18][row1Index];
					rowIndex++;
					String name = adapter.Row[1][row1Index];
					if(Setting.isShowCode)
					    name = adapter.Row[0][row1Index]+"-"+name;
					row[1][rowIndex] = name;
					color[rowIndex] = Color.RED;
					background[rowIndex] = -983041;
					materialGUID[rowIndex] = adapter.Row[16][row1Index];
					balance = 0;
					price = 0;
				    // A found previous balance seeds both the running balance and the carried
				    // price of the group.
				    if(getPreviousBalance(adapter.Row[16][row1Index], adapter.Row[18][row1Index])) {
			    	    rowIndex++;
					    row[1][rowIndex] = Global.getLang(R.string.previous_balance);
					    row[11][rowIndex] = Double.toString(previousQty);
					    row[12][rowIndex] = Double.toString(previousPrice);
					    color[rowIndex] = -16738752;
					    balance += previousQty;
					    price = previousPrice;
		            }
				}
				rowIndex++;
					
					// Column 1 (name) is skipped, so the material name appears only on the header
					// row.
					for(int i=0; i<row.length; i++) {
							if(1==i) continue;
							row[i][rowIndex] = adapter.Row[i][row1Index];
					}
					
					// Running balance is the opening value plus cumulative QtyIn minus QtyOut:
					// opening 6, then in 5, then out 3 gives 11, then 8.
					balance += ArbConvert.StrToDouble(row[7][rowIndex]);
					balance -= ArbConvert.StrToDouble(row[9][rowIndex]);
					
					row[11][rowIndex] = Double.toString(balance);
					if(row[11][rowIndex].equals(""))
					    row[11][rowIndex] = "0";
					
					// An unparsable IsInput counts as input. Input rows are black and update the
					// carried price when PriceIn is nonzero; output rows keep the last input
					// price.
					boolean isInput =  ArbConvert.StrToBool(adapter.Row[5][row1Index], true);
					if(isInput) {
						color[rowIndex] = Color.BLACK;
						if(ArbConvert.StrToDouble(row[8][rowIndex])!=0)
						    price = ArbConvert.StrToDouble(row[8][rowIndex]);
					} else 
						color[rowIndex] = -13026817;

					row[12][rowIndex] = Double.toString(price);
				}

			// Trims the table to the rowIndex+1 used rows; with no source rows rowIndex stays -1
			// and the table is empty.
			adapter.Row = new String[row.length][rowIndex+1];
			for(int i=0; i<adapter.Row[1].length; i++) 
				for(int j=0; j<adapter.Row.length; j++) 
					adapter.Row[j][i] = row[j][i];

				// Bill rows are those with a bill name; they show "BillName: Number" and keep
				// their bill GUID, while header and balance rows keep the placeholder bill GUID.
				for(int i=0; i<adapter.Row[1].length; i++) {
					if(!adapter.Row[6][i].equals("")) {
						adapter.Row[6][i] = adapter.Row[6][i]+": "+adapter.Row[3][i];
							billGUID[i] = adapter.Row[17][i];
					}
					
					// Exact "0" strings in the four in/out columns are blanked before formatting,
					// so a row shows only its in side or its out side.
					for(int j=7; j<=10; j++) 
						if(adapter.Row[j][i].equals("0"))
							adapter.Row[j][i] = "";
					
					adapter.Row[7][i] = ArbDbFormat.qty(adapter.Row[7][i]);
					adapter.Row[8][i] = ArbDbFormat.price(adapter.Row[8][i]);
					adapter.Row[9][i] = ArbDbFormat.qty(adapter.Row[9][i]);
					adapter.Row[10][i] = ArbDbFormat.price(adapter.Row[10][i]);
					adapter.Row[11][i] = ArbDbFormat.qty(adapter.Row[11][i]);
					adapter.Row[12][i] = ArbDbFormat.price(adapter.Row[12][i]);
				}

				
			// The adapter's parallel arrays are rebuilt to the new row count; header rows carry
			// the material GUID and bill rows carry the bill GUID.
			adapter.rowCount = adapter.Row[1].length;
			adapter.color = new int[adapter.rowCount];
			adapter.background = new int[adapter.rowCount];
			adapter.sourcePreview = new PreviewAdapter.SourcePreview[adapter.rowCount];
			for(int i=0; i<adapter.rowCount; i++) {
				adapter.color[i] = color[i];
				adapter.background[i] = background[i];
				adapter.sourcePreview[i] = new PreviewAdapter.SourcePreview();
				adapter.sourcePreview[i].materialGUID = materialGUID[i];
				adapter.sourcePreview[i].billGUID = billGUID[i];
			}

		} catch (Exception e) {
			Global.addError("364", e);
		}
	}
}
