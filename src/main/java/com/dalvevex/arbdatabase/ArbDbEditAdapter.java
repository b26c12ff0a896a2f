/*
 * List adapter for a dialog that picks a record. It runs the caller's SQL and reads `GUID`,
 * `Number` and `Name`, plus optional `Code`, `Hold`, `Addition` and `Color` columns, into an array
 * of `ArRow`. Which optional columns exist is detected from aliases in the SQL text. Rows are
 * drawn with left or right alignment according to `isRight`, and a tap hands the row to
 * `setCurrentRow` from the base adapter.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class ArbDbEditAdapter extends ArbDbAdapter {
	private int rowColor = 0;
	/**
	 * When false, the `Code` column is neither read nor shown.
	 */
	private boolean isShowCode = true;
	private boolean isRight = false;
	private boolean isFieldAddition = false;

	/**
	 * Alias detection is a case-sensitive text search that needs a match past position 0. For
	 * example, `select ... Memo as Hold` enables reading `Hold`.
	 */
	public ArbDbEditAdapter(Dialog dialog, ArbDbSQL con, String sql, boolean isShowCode, boolean isRight) {
		boolean isFieldHold = false;
		boolean isFieldColor = false;
        if (sql.indexOf("as Hold") > 0) isFieldHold = true;
        if (sql.indexOf("as Addition") > 0) isFieldAddition = true;
        if (sql.indexOf("as Color") > 0) isFieldColor = true;
        this.isShowCode = isShowCode;
        this.isRight = isRight;
        this.dlg = dialog;
		rowColor = ArbDbGlobal.getRowDefaultColor();
		ArbDbCursor c = null;
		try {
	        try {
	            // MSSQL runs the query as given; other engines get `limit 100` appended, so the
	            // SQL must end where a LIMIT clause is allowed.
	            if (con.typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
	                c = con.rawQuery(sql);
	            } else {
	            	c = con.rawQuery(sql + " limit 100 ");
	            }
	            // The cursor's row count sizes the array before any row is read.
	            rowCount = c.getCountRow();
	            row = new ArbDbClass.ArRow[rowCount];
	            int i = -1;
	            // Stays -1 for every row unless the query has a `Color` alias.
	            int color = -1;
	            
	            c.moveToFirst();
	            while (!c.isAfterLast()) {
	                String guid = c.getGuid("GUID");
	                int number = c.getInt("Number");
					String code = "";
					if (isShowCode) code = c.getStr("Code");
	                String name = c.getStr("Name");
					if (isFieldColor) color = c.getInt("Color");
	                i++;
	                row[i] = new ArbDbClass.ArRow();
	                row[i].setRow(number, code, name, guid);
	    			if (isFieldHold) row[i].hold = c.getStr("Hold");
	    			if (isFieldAddition) row[i].addition = c.getStr("Addition");
	    			row[i].color = color;
	                c.moveToNext();
	            }               
			} finally {
		         if (c != null) {
		        	 c.close();
		         }
			}
		} catch(Exception e) {
        	ArbDbGlobal.addError("0057", e);
        	rowCount = 0;
        	return;
		}
		// Runs only after a successful load.
		setStartSetting();
	}


	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			LayoutInflater in = dlg.getLayoutInflater();
			WordView v;
			if (convertView == null) {
				v = new WordView();
				convertView = in.inflate(R.layout.arb_db_list_search, null);
				v.layoutRow = (LinearLayout)convertView.findViewById(R.id.layoutRow);
				v.textCode = (TextView)convertView.findViewById(R.id.textArbCode);
				v.textAddition = (TextView)convertView.findViewById(R.id.textArbAddition);
				// Alignment is set only when a row view is inflated; recycled views keep it, and
				// that holds because `isRight` is fixed per adapter.
				if (isRight) {
					v.textAddition.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				} else {
					v.textAddition.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				}
				if (isRight) {
					v.textCode.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				} else {
					v.textCode.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				}
				if (!isShowCode)
					v.textCode.setVisibility(View.GONE);
				// The addition text is shown only when the query supplied an `Addition` column.
				if (isFieldAddition)
					v.textAddition.setVisibility(View.VISIBLE);
				ArbDbGlobal.setSizeTextView(v.textAddition);
				ArbDbGlobal.setSizeTextView(v.textCode);
				v.textName = (TextView)convertView.findViewById(R.id.textArbName);
				if (isRight) {
					v.textName.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				} else {
					v.textName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				}
				ArbDbGlobal.setSizeTextView(v.textName);
				convertView.setTag(v);
			} else {
				v = (WordView) convertView.getTag();
			}
			// Code visibility is decided on every bind, for the row being shown.
			if (!isShowCode || row[position] == null || row[position].code.equals("")) {
				v.textCode.setVisibility(View.GONE);
			} else {
				v.textCode.setVisibility(View.VISIBLE);
			}
	    	if (row[position] != null) {
	    		v.textCode.setText(row[position].code);
	        	v.textName.setText(row[position].name);
	        	if (isFieldAddition) {
					v.textAddition.setText(row[position].addition);
				}
	        	// The position tag tells `row_click` which entry was tapped; a new listener is
	        	// attached on every bind.
	        	v.layoutRow.setTag(position);
	        	v.layoutRow.setOnClickListener(new row_click());
	    		
	    	} else {
	    		v.textCode.setText("");
	        	v.textName.setText("");
	        	v.textAddition.setText("");
	    	}
	    	// Rows alternate white and the default row colour; this adapter has no selected-row
	    	// highlight.
	    	if (position % 2 == 0) {
				v.setBackgroundColor(Color.WHITE);
			} else {
				v.setBackgroundColor(rowColor);
			}
		    v.setTextColor(Color.BLACK);
		    } catch (Exception e) {
	        	ArbDbGlobal.addError("0126", e);
		    }
		    return convertView;
	}

	public class row_click implements View.OnClickListener {
	    @Override
	    public void onClick(View v) {
			try {
		        // Unboxes the position stored by `getView` and passes that row to the base
		        // adapter.
		        int pos = (int)v.getTag();
	        	setCurrentRow(row[pos]);
		    } catch (Exception e) {
				ArbDbGlobal.addError("0058", e);
		    }
	    }
	}

	/**
	 * Caches one row's child views between binds; the colour helpers paint code, name and addition
	 * together.
	 */
	private class WordView {
	    LinearLayout layoutRow;
	    TextView textCode;
	    TextView textName;
		TextView textAddition;
	    public void setTextColor(int color) {
	    	textCode.setTextColor(color);
	    	textName.setTextColor(color);
			textAddition.setTextColor(color);
	    }
	    public void setBackgroundColor(int color) {
	    	textCode.setBackgroundColor(color);
	    	textName.setBackgroundColor(color);
			textAddition.setBackgroundColor(color);
	    }
	}

}
