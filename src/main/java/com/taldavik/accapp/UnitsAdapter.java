/*
 * Builds a list of up to five sale units for one material and shows their names in a list view,
 * with the default unit in blue. The constructor reads unit names, conversion factors, prices and
 * barcodes from one Materials row. For the price types LAST and DISTRIBUTOR it replaces the prices
 * it read, then packs the base unit and every named larger unit into the row array. getView
 * renders that array through a recycled holder, and getPrice, getFact, getName and getID read a
 * chosen list position back. rowCount and rowDef are set once by the constructor and only read
 * afterwards.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class UnitsAdapter extends BaseAdapter {
	/**
	 * Number of built rows, which getCount hands to the list. It is assigned only at the end of
	 * the constructor, so it stays 0 when the query is skipped or a step throws first.
	 */
	public int rowCount = 0;
    /**
     * Holds a list position, not a unit slot, once the constructor ends; getView paints the item
     * at this position blue.
     */
    public int rowDef = 0;
	private ArbDbStyleActivity act;
    /**
     * Rows packed without gaps: position 0 holds the base unit, followed by slots 1 to 4 in slot
     * order, skipping any slot whose name is empty.
     */
    public TListRow[] row;
    
    /**
     * pricetype picks the price source. Empty gives zero prices, and LAST or DISTRIBUTOR in any
     * letter case replace the prices read from the table. Any other value names the price columns.
     * custGUID is used only in the DISTRIBUTOR branch.
     */
    public UnitsAdapter(ArbDbStyleActivity activity, String matGUID, String pricetype, String custGUID) {
        try {
        	act = activity;
            
        	// For this fixed GUID no query runs, so rowCount stays 0 and row stays null.
        	if (matGUID.equals("00000000-0000-0000-0000-000000000000")) {
            	rowCount = 0;
            } else {
            	String sqlUnits = " select Unity, Unit2, Unit3, Unit4, Unit5, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, DefUnit, ";
        		if (pricetype.equals("")) {
        			// Literal zeros keep the Price1 to Price5 column names present, so the reads
        			// below still find them.
        			sqlUnits = sqlUnits + " 0 as Price1, 0 as Price2, 0 as Price3, 0 as Price4, 0 as Price5 ";
        		} else {
    				// Price columns are named by the price type plus a slot suffix. For example
    				// "X" reads X, X2, X3, X4, X5.
    				sqlUnits = sqlUnits + quoteName(pricetype) + " as Price1, " +
    						quoteName(pricetype + "2") + " as Price2, " + 
    						quoteName(pricetype + "3") + " as Price3, " + 
    						quoteName(pricetype + "4") + " as Price4, " + 
    						quoteName(pricetype + "5") + " as Price5 ";
    			}
    			sqlUnits = sqlUnits + " , Barcode, Barcode2, Barcode3, Barcode4, Barcode5 from Materials ";
	        	// quoteStr doubles single quotes, so the GUID cannot end the string literal early.
	        	sqlUnits = sqlUnits + " where GUID = '" + quoteStr(matGUID) + "' ";
	        	
	        	String U1 = "", U2 = "", U3 = "", U4 = "", U5 = "", 
	        		B1 = "", B2 = "", B3 = "", B4 = "", B5 = "";
	        	double UF2 = 0, UF3 = 0, UF4 = 0, UF5 = 0;
	        	double P1 = 0, P2 = 0, P3 = 0, P4 = 0, P5 = 0;
	        	// Local count of rows to build, separate from the rowCount field, which is written
	        	// only after the rows exist.
	        	int rowcount = 0;
	        	
	        	ArbDbCursor c = null;
	            try {
	        	c = Global.conSync().rawQuery(sqlUnits);
	            c.moveToFirst();
	            
	            if (!c.isAfterLast()) {
	            	// DefUnit is read as a unit slot and is later matched against the row ids 0 to
	            	// 4.
	            	rowDef = c.getInt("DefUnit");
	            	
		        	U1 = c.getStr("Unity");
	            	U2 = c.getStr("Unit2");
	            	U3 = c.getStr("Unit3");
	            	U4 = c.getStr("Unit4");
	            	U5 = c.getStr("Unit5");
		        		
	            	UF2 = c.getDouble("Unit2Fact");
	            	UF3 = c.getDouble("Unit3Fact");
	            	UF4 = c.getDouble("Unit4Fact");
	            	UF5 = c.getDouble("Unit5Fact");
		            
	            	P1 = c.getDouble("Price1");
		            P2 = c.getDouble("Price2");
		            P3 = c.getDouble("Price3");
		            P4 = c.getDouble("Price4");
		            P5 = c.getDouble("Price5");
			            	
		            B1 = c.getStr("Barcode");
		            B2 = c.getStr("Barcode2");
		            B3 = c.getStr("Barcode3");
		            B4 = c.getStr("Barcode4");
		            B5 = c.getStr("Barcode5");
	            
	           	// LAST: the base price is the last purchase cost, and each larger unit costs the
	           	// base price times its factor. For example, a cost of 2.5 with Unit2Fact 12 gives
	           	// P2 = 30.
	           	if (pricetype.toUpperCase().equals("LAST")) {
	           		P1 = Materials.getCostLastPurchase(matGUID, false, "");
	            	P2 = P1 * UF2;
	            	P3 = P1 * UF3;
	            	P4 = P1 * UF4;
	            	P5 = P1 * UF5;
           		} else 
           		if (pricetype.toUpperCase().equals("DISTRIBUTOR")) {
           			// DISTRIBUTOR: each slot takes this customer's last sale price for unit index
           			// 0 to 4.
           			P1 = Materials.getLastCustSales(matGUID, 0, custGUID);
        			P2 = Materials.getLastCustSales(matGUID, 1, custGUID);
        			P3 = Materials.getLastCustSales(matGUID, 2, custGUID);
        			P4 = Materials.getLastCustSales(matGUID, 3, custGUID);
        			P5 = Materials.getLastCustSales(matGUID, 4, custGUID);
        			// without a base-unit price, derive it from the first larger unit that has one
        			if (P1 == 0) {
        				if (P2 != 0 && UF2 != 0) {
        					// Example: P1 0, P2 24 and UF2 12 give P1 = 2. Checking the factor is
        					// non-zero keeps the division defined.
        					P1 = P2 / UF2;
        				} else if (P3 != 0 && UF3 != 0) {
        					P1 = P3 / UF3;
        				} else if (P4 != 0 && UF4 != 0) {
        					P1 = P4 / UF4;
        				} else  if (P5 != 0 && UF5 != 0) {
        					P1 = P5 / UF5;
        				}
        			}
        			// Only slots still at 0 are filled from the base price; if every price was 0,
        			// all of them stay 0.
        			if (P2 == 0) P2 = P1 * UF2;
        			if (P3 == 0) P3 = P1 * UF3;
        			if (P4 == 0) P4 = P1 * UF4;
        			if (P5 == 0) P5 = P1 * UF5;
           		}
	           	
	           	// The base unit always counts, even with an empty name, and each named larger unit
	           	// adds one. For example, Unit2 and Unit4 named gives 3.
	           	rowcount = rowcount + 1;
	           	if (!U2.equals("")) rowcount = rowcount + 1;
	           	if (!U3.equals("")) rowcount = rowcount + 1;
	           	if (!U4.equals("")) rowcount = rowcount + 1;
	           	if (!U5.equals("")) rowcount = rowcount + 1;
	            }
			
	            } finally {
	            // Closing in finally releases the cursor even when a column read throws.
	            if(c != null) c.close();
	            }
			
	        	int action_items;
	        	// Index of the last filled row. It starts at -1 so that the first increment writes
	        	// row 0.
	        	action_items = -1;
	        	row = new TListRow[rowcount];
	        	        		
	        	if (!U1.equals("")) {
	        		action_items = action_items + 1;
	        		row[action_items] = new TListRow();
	        		row[action_items].name = U1;
		        	row[action_items].id = 0;
		        	row[action_items].fact = 1;
		        	row[action_items].price = P1;
		        	row[action_items].barcode = B1;
	        	} else {
	        		action_items = action_items + 1;
	        		row[action_items] = new TListRow();
	        		// An unnamed base unit gets a generic localized label only when other units
	        		// follow it; a lone unit is shown with an empty name.
	        		if (rowcount > 1) {
	        			row[action_items].name = Global.getLang(R.string.first_unit);
	        		} else {
	        			row[action_items].name = "";
	        		}
		        	row[action_items].id = 0;
		        	row[action_items].fact = 1;
		        	row[action_items].price = P1;
		        	row[action_items].barcode = B1;
	        	}
	        	if (!U2.equals("")) {
	        		action_items = action_items + 1;
	        		row[action_items] = new TListRow();
	        		row[action_items].name = U2;
		        	// id keeps the unit slot, so position and id differ when a slot is skipped.
		        	// For example, with Unit2 empty and Unit3 named, slot 2 sits at position 1.
		        	row[action_items].id = 1;
		        	row[action_items].fact = UF2;
		        	row[action_items].price = P2;
		        	row[action_items].barcode = B2;
	        	}
	            
	        	if (!U3.equals("")) {
	        		action_items = action_items + 1;
	        		row[action_items] = new TListRow();
	        		row[action_items].name = U3;
		        	row[action_items].id = 2;
		        	row[action_items].fact = UF3;
		        	row[action_items].price = P3;
		        	row[action_items].barcode = B3;
	        	}
	        	
	        	if (!U4.equals("")) {
	        		action_items = action_items + 1;
	        		row[action_items] = new TListRow();
	        		row[action_items].name = U4;
		        	row[action_items].id = 3;
		        	row[action_items].fact = UF4;
		        	row[action_items].price = P4;
		        	row[action_items].barcode = B4;
	        	}
	        	
	        	if (!U5.equals("")) {
	        		action_items = action_items + 1;
	        		row[action_items] = new TListRow();
	        		row[action_items].name = U5;
		        	row[action_items].id = 4;
		        	row[action_items].fact = UF5;
		        	row[action_items].price = P5;
		        	row[action_items].barcode = B5;
	        	}
	        	
	        	// A DefUnit with no built row falls back to the first row. rowDef is compared
	        	// with list positions, not unit slots, so the slot is mapped to its position.
	        	int defSlot = rowDef;
	        	rowDef = 0;
	        	// Example: DefUnit 2 with Unit2 empty finds id 2 at position 1, so rowDef becomes
	        	// 1.
	        	for (int i = 0; i <= action_items; i++) {
	        		if (row[i].id == defSlot) rowDef = i;
	        	}
	        	rowCount = action_items + 1;
            }
        } catch (Exception e) {
        	// A failure is logged under this code; because rowCount is written last, it stays 0
        	// when the failure happens before that point.
        	Global.addError("494", e);
        }
    }
    
    private static String quoteStr(final String value) {
    	return value == null ? null : value.replace("'", "''");
    }

    private static String quoteName(final String name) {
    	return name;
    }

    public int getCountRow() {
    	return rowCount;
    }
    public double getTotalRows() {
    	return rowCount;
    }

    public int getCount() {
        return rowCount;
    }

    /**
     * Returns the position itself; callers pass positions to getPrice, getFact, getName and getID
     * rather than using item objects.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * View holder stored in the convertView tag, so findViewById runs only once per inflated view.
     */
    private class  LayoutView {
    	TextView textName;
        
        public void setTextColor(int color) {
    		textName.setTextColor(color);
    	}
    }
    
    @Override	
    public View getView(final int position, View convertView, ViewGroup parent) {

    	try {
		    	
    	LayoutInflater inflater = act.getLayoutInflater();
    		
    	LayoutView itemLayout;
        
        // A null convertView means the list has no recycled view to reuse, so one is inflated and
        // its holder attached; otherwise the existing holder is taken from the tag.
        if (convertView == null) {
        	itemLayout = new LayoutView();
    	    
        	convertView = inflater.inflate(R.layout.box_units, null);		
    	    
    	    itemLayout.textName = (TextView)    convertView.findViewById(R.id.textName); Global.setSizeTextView(itemLayout.textName);
    		
    	    convertView.setTag(itemLayout);
        } else {
        	itemLayout = (LayoutView) convertView.getTag();
        }
            
        if (row[position] != null) {
        	itemLayout.textName.setText(row[position].name);
        } else {
        	itemLayout.textName.setText("");
        }
       	 
      	// Both branches set a color because a recycled view may still be blue from the position it
      	// showed before.
      	if (rowDef == position) itemLayout.setTextColor(Color.BLUE); 
          else itemLayout.setTextColor(Color.BLACK);
       	
        
    	} catch (Exception e) {
    		// The position is logged before the error so the failing row can be identified.
    		Global.addMes("position: " + Integer.toString(position));
    		Global.addError("146", e);
    	}
        return convertView;
    	
    }
    
	public void refresh() {
		try {
			notifyDataSetChanged();
		} catch (Exception e) {
			Global.addError("029", e);
		}
	}
	
    public double getPrice(final int pos) {
    	try {
    		// Positions at or past the end return 0. A null row array or a negative position
    		// throws, is logged and also returns 0.
    		if (pos < row.length) {
    			return row[pos].price;
    		}
    	} catch (Exception e) {
    		Global.addError("030", e);
    	}
    	return 0;
    }
    
    public double getFact(final int pos) {
    	try {
    		if (row == null) return 0;
    		// Out-of-range positions return 1, the base unit's factor, while a null row array
    		// returns 0.
    		if (pos < row.length) {
    			return row[pos].fact;
    		}
    	} catch (Exception e) {
    		Global.addError("031", e);
    	}
    	return 1;
    }
    
    public String getName(final int pos) {
    	try {
    		if (row == null) return "";
    		if (pos < row.length) {
    			return row[pos].name;
    		}
    	} catch (Exception e) {
    		Global.addError("032", e);
    	}
    	return "";
    }

    public int getID(final int pos) {
    	try {
    		if (row != null) {
	    		if (pos < row.length) {
	    			// Returns the unit slot 0 to 4 rather than the list position; 0 is also the
	    			// fallback, the same as the base unit.
	    			return row[pos].id;
	    		}
    		}
    	} catch (Exception e) {
    		Global.addError("033", e);
    	}
    	return 0;
    }
    
    /**
     * One unit entry. fact multiplies the base price into this unit's price and is 1 for the base
     * row.
     */
    public static class TListRow {
    	public TListRow() {
    		this.number = 0;
    		this.name = "";
    		this.barcode = "";
        	this.id = 0;
        	this.fact = 0;
        	this.price = 0;
    	}
    	public int number = 0;
    	public String name = "";
    	public String barcode = "";
    	public int id = 0;
    	public double fact = 0;
    	public double price = 0;
    }
    
}
