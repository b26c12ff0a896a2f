/*
 * Loads permanence records dated on or after a given date, together with each employee's name,
 * into an array and shows them in a ListView with striped rows and one highlighted row. The
 * constructor runs the query once, fills row and attaches the item-click listener. A first click
 * on a row selects it and repaints the list through refresh. A click on the row that is already
 * selected opens CardPermanences for that record's GUID. getView reuses row views by storing a
 * WordView holder in each view's tag.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;

public class PermanenceAdapter extends BaseAdapter {
    /**
     * One list entry; every field starts as an empty string, so a value that is never read
     * displays as blank text.
     */
    public static class TListRow {
        public String num = "";
        public String guid = "";
        public String name = "";
        public String date = "";
        public String time = "";
    }
    /**
     * Sized from the cursor's row count and filled in query order, so index i matches list
     * position i.
     */
    public TListRow[] row;
    private int rowColor = 0;
    // ---List---
    private int selectRow = -1;
    private int selectColor = -1;
    private int rowCount = 0;
    // ---Activity---
    private EmployeePermanence act;
    
    public PermanenceAdapter(EmployeePermanence activity, ListView list, String date) {
    	act = activity;
    	// ---Load---
    	try {
    		// Global.getFieldName supplies the Employees column that is aliased as Name. Rows are
    		// ordered by DateTime, so the last array entry is the latest record.
    		String sql = " select Permanences.Number, Permanences.GUID, Permanences.Date, Permanences.DateTime, Employees." + Global.getFieldName() + " as Name from Permanences " +
    					 " inner join Employees on Employees.GUID = EmployeeGUID " +
    					 " where Permanences.Date >= '" + date + "' order by Permanences.DateTime ";
            rowColor = Global.act.getResources().getColor(R.color.arb_db_back_grid);
            selectColor = Global.act.getResources().getColor(R.color.arb_db_select_row);
            ArbDbCursor c = null;
            try {
            	c = Global.con().rawQuery(sql);
                rowCount = c.getCountRow();                        
                row = new TListRow[rowCount];
                // i starts at -1 and is incremented before use, so the first cursor row lands in
                // row[0].
                int i = -1;
                c.moveToFirst();
                while (!c.isAfterLast()) {
                	i++;                	
                    row[i] = new TListRow();
                    row[i].num = c.getStr("Number");
                    row[i].guid = c.getGuid("GUID");
                    row[i].name = c.getStr("Name");
                    // Keeps the first ten characters of the formatted date.
                    row[i].date = c.getDate("Date").substring(0, 10);
                    // Keeps characters 10 through 18 of the formatted date-time string for the
                    // time column.
                    row[i].time = c.getDateTime("DateTime").substring(10, 19);
                    c.moveToNext();
                }
            } finally {
                // Closing in finally releases the cursor even when a read in the loop throws.
                if (c != null) c.close();
            }
    	} catch (Exception e) {
    		Global.addError("090", e);
            // On any load failure getCount reports zero, so getView never indexes a row array that
            // is missing or partly filled.
            rowCount = 0;
    	}
        // Preselects the last, newest row. With no rows this yields -1, meaning nothing is
        // selected.
        selectRow = rowCount - 1;
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {                
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {                
            	// Two-step click: a new position only moves the highlight, and clicking the
            	// highlighted position again opens the editor.
            	if (selectRow != position) {
            		selectRow = position;
            		refresh();
            	} else editRow();
            }
        });
    }
    
    /**
     * Opens CardPermanences with the selected record's GUID in the "GUID" extra; does nothing when
     * no row is selected.
     */
    private void editRow() {
		if (selectRow != -1) {
			try {
				Intent mInt = new Intent(act, CardPermanences.class);
				mInt.putExtra("GUID", row[selectRow].guid);
				act.startActivity(mInt);
			} catch (Exception e) {
	    		Global.addError("090", e);
	    	}
		}
    }
    // ---Adapter---
	@Override
	public int getCount() {
		return rowCount;
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a TListRow.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WordView v = null;
		try {
	        LayoutInflater in = act.getLayoutInflater();
	        // A new view gets its four TextViews looked up and sized once; a recycled view reuses
	        // the holder kept in its tag.
	        if (convertView == null) {
	            v = new WordView();
	            convertView = in.inflate(R.layout.box_permanence, null);
	            v.textNum = (TextView) convertView.findViewById(R.id.textNum);
	            v.textName = (TextView) convertView.findViewById(R.id.textName);
	            v.textDate = (TextView) convertView.findViewById(R.id.textDate);
	            v.textTime = (TextView) convertView
	                    .findViewById(R.id.textTime);
	            Global.setSizeTextView(v.textNum);
	            Global.setSizeTextView(v.textName);
	            Global.setSizeTextView(v.textDate);
	            Global.setSizeTextView(v.textTime);
	            convertView.setTag(v);
	        } else {
	            v = (WordView) convertView.getTag();
	        }
	        // A null entry blanks all four fields, so a recycled view does not keep showing the
	        // previous row's text.
	        if (row[position] != null) {
	            v.textNum.setText(row[position].num);                
	            v.textName.setText(row[position].name);
	            v.textDate.setText(row[position].date);
	            v.textTime.setText(row[position].time);
	        } else {
	            v.textNum.setText("");
	            v.textName.setText("");
	            v.textDate.setText("");
	            v.textTime.setText("");
	        }
	        // The selection colour overrides striping; otherwise even positions are white and odd
	        // ones use the grid colour.
	        if (selectRow == position) {
	            v.setBackgroundColor(selectColor);
	        } else {
	            if (position % 2 == 0) {
	                v.setBackgroundColor(Color.WHITE);
	            } else {
	                v.setBackgroundColor(rowColor);
	            }
	        }
	        v.setTextColor(Color.BLACK);
	        
		} catch (Exception e) {
    		Global.addError("308", e);
        }
        return convertView;
	}
	/**
	 * Posts notifyDataSetChanged to the activity's UI thread, so refresh can be called from any
	 * thread.
	 */
	public void refresh() {
		try {			
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						notifyDataSetChanged();
					} catch (Exception e) {
			    		Global.addError("345", e);
			        }
				}
	        });

		} catch (Exception e) {
			Global.addError("218", e);
		}		
	}
	/**
	 * View holder that applies one background or text colour to all four cells of a row at once.
	 */
	private class WordView {
        TextView textNum, textName, textDate, textTime;

        public void setBackgroundColor(int pColor) {
        	textNum.setBackgroundColor(pColor);
        	textName.setBackgroundColor(pColor);
            textDate.setBackgroundColor(pColor);
            textTime.setBackgroundColor(pColor);

        }
        public void setTextColor(int pColor) {
        	textNum.setTextColor(pColor);
        	textName.setTextColor(pColor);
            textDate.setTextColor(pColor);
            textTime.setTextColor(pColor);
        }
    }
}
