/*
 * Runs a query once in the constructor, copies the result into an array of rows, and serves them
 * to a ListView as a code cell and a name cell. Columns are read by the aliases Number, Code, Name
 * and GUID, plus Hold, Date or Time when the SQL text contains that alias. getCount returns
 * rowCount, so row is only indexed once it has been filled. getView reuses row views through a
 * holder and alternates the background colour.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class ArbDbSearchAdapter extends BaseAdapter{
	public int rowCount = 0;
	private int rowColor = 0;
	private ArbDbStyleActivity act;
	private Dialog dlg;
	private boolean isShowDate=false, isShowTime=false;
	public ArbDbClass.ArRow[] row;

	
	/**
	 * startSetting runs before act and dlg are assigned and before the query, so an override
	 * cannot rely on them.
	 */
	public ArbDbSearchAdapter(ArbDbStyleActivity activity, Dialog dialog, ArbDbSQL db, String sql) {
		this.rowColor = ArbDbGlobal.getRowDefaultColor();
		startSetting();
		boolean retIsHold = false;
		// Detection is a plain text search of the SQL for the alias; a match at index 0 would not
		// count.
		if (sql.indexOf("as Hold") > 0)
			retIsHold = true;
		if(sql.indexOf("as Date")>0)
			isShowDate=true;
		if(sql.indexOf("as Time")>0)
			isShowTime=true;
		try {
			act = activity;
			dlg = dialog;
			ArbDbCursor tableTA = null;
			try {
				// MSSQL queries run as given, while any other type gets " limit 100 " appended,
				// capping the list at 100 rows.
				if (db.typeSQL==ArbSQLClass.TypeSQL.MSSQL){
					tableTA = db.rawQuery(sql);
				}else{
					tableTA = db.rawQuery(sql+" limit 100 ");
				}
				rowCount = tableTA.getCountRow();
				// On an empty result row stays null, but getCount is then 0 so getView never
				// indexes it; the finally block still closes the cursor.
				if (rowCount <= 0) return;
				// The array is sized from getCountRow, and the loop fills one slot per cursor row
				// up to that count.
				row = new ArbDbClass.ArRow[rowCount];
				int i = -1;
				tableTA.moveToFirst();
				while (!tableTA.isAfterLast()) {
					String guid = tableTA.getGuid("GUID");
					int number = tableTA.getInt("Number");
					String code = tableTA.getStr("Code");
					String name = tableTA.getStr("Name");
					i++;
					row[i] = new ArbDbClass.ArRow();
					row[i].setRow(number,code,name,guid);
					if (retIsHold){
						row[i].hold = tableTA.getStr("Hold");
					}
					if(isShowDate){
						row[i].date=ArbDbFormat.date(tableTA.getDateTime("Date"));
					}
					if(isShowTime){
						row[i].time=ArbDbFormat.time(tableTA.getDateTime("Time"));
					}
					tableTA.moveToNext();
				}
			}finally{
				if (tableTA!=null) tableTA.close();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0216",e);
			rowCount = 0;
			return;
		}
		if (rowCount < 0){
			rowCount = 0;
		}
	}
	
	public void startSetting(){
		
	}
	
	public void clickCell(String guid){
		
	}


	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WordView holder;
		 try{
			LayoutInflater inflater = null;
			// The dialog's inflater is preferred; the activity's is used only when no dialog was
			// given.
			if (dlg != null) {
				inflater = dlg.getLayoutInflater();
			} else {
				inflater = act.getLayoutInflater();
			}

			if (convertView == null) {
				holder = new WordView();
				convertView = inflater.inflate(R.layout.arb_db_list_search, null);

				holder.textCode = (TextView) convertView.findViewById(R.id.textArbCode);
				ArbDbGlobal.setSizeTextView(holder.textCode);
				holder.textName = (TextView) convertView.findViewById(R.id.textArbName);
				ArbDbGlobal.setSizeTextView(holder.textName);
				
				convertView.setTag(holder);
			} else {
				holder = (WordView) convertView.getTag();
			}
			// The code cell is collapsed for empty or null rows so the name takes the full width.
			if (row[position] == null || row[position].code.equals("")) {
				holder.textCode.setVisibility(View.GONE);
			} else {
				holder.textCode.setVisibility(View.VISIBLE);
			}
			if (row[position] != null) {
				holder.textCode.setText(row[position].code);
				// For rows with no name, the formatted date is shown, or else the time, when the
				// query selected that column.
				if (isShowDate && row[position].name.equals("")){
					holder.textName.setText(row[position].date);
				}else if (isShowTime && row[position].name.equals("")){
					holder.textName.setText(row[position].time);
				}else{
					holder.textName.setText(row[position].name); 
				}
			} else {
				holder.textCode.setText("");
				holder.textName.setText("");
			}
			// Even positions get white and odd positions get the default row colour, e.g.
			// positions 0, 2, 4 are white.
			if (position % 2 == 0)
				holder.setBackgroundColor(Color.WHITE);
			else
				holder.setBackgroundColor(rowColor);
			holder.setTextColor(Color.BLACK);
		} catch (Exception e) {
			ArbDbGlobal.addError("0136",e);
		}
		return convertView;
	}

	private class WordView {
		TextView textCode;
		TextView textName;

		public void setBackgroundColor(int color) {
			textCode.setBackgroundColor(color);
			textName.setBackgroundColor(color);
		}

		public void setTextColor(int color) {
			textCode.setTextColor(color);
			textName.setTextColor(color);
		}
	}

}
