/*
 * Loads the visible database-connection entries from the local `db` table into an array of
 * `TDatabase` and shows them in a `ListView`, with an edit and a remove button on each row. The
 * constructor fills the array and installs the item-click handler. After that, `getView` paints
 * rows from the array, and `selectRow` decides which row is highlighted. The click handler,
 * `setSelect` and `getView` all share `selectRow`. Removing an entry hides it in the table and
 * asks the manager to reload, and editing hands the row position to the manager.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbSQLClass;

public class ArbDbDatabaseAdapter extends BaseAdapter {
	/**
	 * Number of filled entries in `row`; `getCount`, `getCountRow` and `getTotalRows` all report
	 * it.
	 */
	private int rowCount = 0;
	private int rowColor = 0;
	/**
	 * Index of the highlighted row, or -1 for none; it starts from the saved setting
	 * `ArbDbSetting.indexSelectDB`.
	 */
	public int selectRow = -1;
	private int selectColor = -1;
	private ListView list;
	private ArbDbDatabaseManagement dbManage;
	private ArbDbMainActivity act;
	public TDatabase[] row;
	/**
	 * One connection entry; a new entry's `type` is `SQLite2` until the loader sets it.
	 */
	public static class TDatabase {
		public String guid = "";
		public int number = 0;
		public int id = 0;
		public String text = "";
		public String server = "";
		public String database = "";
		public String username = "";
		public String password = "";
		public ArbSQLClass.TypeSQL type = ArbSQLClass.TypeSQL.SQLite2;
		public TDatabase(String db) {
			database = db;
			text = db;
		}
	}

	public ArbDbDatabaseAdapter(final ArbDbMainActivity activity, ListView list,ArbDbDatabaseManagement manager) {
		try {
			this.list = list;
			dbManage = manager;
			selectRow = ArbDbSetting.indexSelectDB;
			act = activity;
			rowColor = activity.getResources().getColor(R.color.arb_db_back_grid);
			selectColor = activity.getResources().getColor(R.color.arb_db_select_row);
			int index = -1;
			Cursor c = null;
	        try {
	        	// Only entries flagged `IsView=1` are listed, ordered by their stored `Number`.
	        	String sql = " select Number, GUID, Text, Server, Database, Username, Password, Date, Type from db where (IsView=1) order by Number";
		    	c = ArbDbGlobal.conDB.con.rawQuery(sql, null);
		    	rowCount = c.getCount();
		    	row = new TDatabase[rowCount];
		    	c.moveToFirst();
		        while (!c.isAfterLast()) {
		        	index++;
		        	row[index] = new TDatabase("");
		        	// `number` is the 1-based list position, while `id` is the stored `Number`
		        	// minus 1; for example, a stored `Number` of 5 read third gives `number` 3 and
		        	// `id` 4.
		        	row[index].number = index+1;
		            row[index].guid = c.getString(c.getColumnIndex("GUID"));
		        	row[index].text = c.getString(c.getColumnIndex("Text"));
		        	row[index].server = c.getString(c.getColumnIndex("Server"));
		        	row[index].database = c.getString(c.getColumnIndex("Database"));
		        	row[index].username = c.getString(c.getColumnIndex("Username"));
		        	row[index].password = c.getString(c.getColumnIndex("Password"));
		        	// Type code 2 maps to `MSSQL` and 1 to `MySQL1`; any other value, 0 included,
		        	// falls back to `SQLite2`.
		        	if (c.getInt(c.getColumnIndex("Type")) == 2) {
		        		row[index].type = ArbSQLClass.TypeSQL.MSSQL;
		        	} else if (c.getInt(c.getColumnIndex("Type")) == 1) {
		        		row[index].type = ArbSQLClass.TypeSQL.MySQL1;
		        	} else {
		        		row[index].type = ArbSQLClass.TypeSQL.SQLite2;
		        	}
		        	row[index].id = c.getInt(c.getColumnIndex("Number"))-1;
		            c.moveToNext();
		        }
	        } finally {
		         if (c != null) {
		        	 c.close();
		         }
	           }
	        // Resets the count to the entries actually filled, which is 0 when the cursor was
	        // empty.
	        rowCount = index+1;
	    } catch (Exception e) {
        	ArbDbGlobal.addError("0163", e);
	    }

        // A first tap on a row only selects it and repaints; tapping the already selected row
        // opens that database through the manager.
        list.setOnItemClickListener (new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView <?> parent, View view, final int position, long id){
            	if (selectRow != position) {
                	selectRow = position;
                	refresh();
            	} else {
                	dbManage.openDB();
            	}
            }
        });

        // With exactly one entry, that entry is selected whatever index was saved.
        if (rowCount == 1) {
        	selectRow = 0;
        }
	}


	/**
	 * Linear search by GUID: the first match is selected and scrolled into view, and no match
	 * leaves the selection as it was. It does not call `refresh`, so the highlight changes on the
	 * next repaint.
	 */
	public void setSelect(String guid) {
		try {
			for (int i = 0; i < rowCount; i++) {
				if (row[i].guid.equals(guid)) {
					selectRow = i;
					list.setSelection(i);
					return;
			    }
			}
	    } catch (Exception e) {
        	ArbDbGlobal.addError("0164", e);
	    }

	}

	public int getCountRow() {
		return rowCount;
	}

	public double getTotalRows() {
		return rowCount;
	}

	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the `TDatabase` entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
		LayoutInflater in = act.getLayoutInflater();
		LayoutView v;
		// View-holder pattern: the child views are looked up once per inflated row and reused
		// through the tag on recycled views.
		if (convertView == null) {
			v = new LayoutView();
			convertView = in.inflate(R.layout.arb_db_box_database_management, null);
			v.textNumber = (TextView)convertView.findViewById(R.id.textNumber);
			ArbDbGlobal.setSizeTextView(v.textNumber);
			v.textName = (TextView)convertView.findViewById(R.id.textName);
			ArbDbGlobal.setSizeTextView(v.textName);
			v.linearModified = (LinearLayout)convertView.findViewById(R.id.linearModified);
			v.linearRemove = (LinearLayout)convertView.findViewById(R.id.linearRemove);
			v.imageModified = (ImageView)convertView.findViewById(R.id.imageModified);
			v.imageRemove = (ImageView)convertView.findViewById(R.id.imageRemove);
			convertView.setTag(v);
		} else {
			v = (LayoutView) convertView.getTag();
		}

    	if (row[position] != null) {
        	v.textNumber.setText(Integer.toString(row[position].number));
        	v.textName.setText(row[position].text);
        	v.imageModified.setVisibility(View.VISIBLE);
        	v.imageRemove.setVisibility(View.VISIBLE);
            // The row position is stored as the tag so the shared listener classes can tell which
            // entry was tapped.
            v.linearModified.setTag(position);
            v.linearModified.setOnClickListener(new modified_click());
            v.linearRemove.setTag(position);
            v.linearRemove.setOnClickListener(new remove_click());
    	} else {
        	v.textNumber.setText("");
        	v.textName.setText("");
    	}

    	// The selected colour takes precedence; other rows alternate white on even positions and
    	// the grid colour on odd ones.
    	if (selectRow == position) {
            v.setBackgroundColor(selectColor);
    	} else if (position % 2 == 0) {
            v.setBackgroundColor(Color.WHITE);
    	} else {
            v.setBackgroundColor (rowColor);
    	}
	    v.setTextColor (Color.BLACK);
	    } catch (Exception e) {
        	ArbDbGlobal.addError("0165", e);
	    }
	    return convertView;
	}

	private class modified_click implements View.OnClickListener {
	    @Override
	    public void onClick(View v) {
			try {
		        int pos = (int)v.getTag();
		        // Guards against a negative tag or a slot that was never filled.
		        if ((pos >= 0) && (row[pos] != null)) {
		        	modifiedRow(pos);
		        }
		    } catch (Exception e) {
				ArbDbGlobal.addError("0168", e);
		    }
	    }
	    }
	  private class remove_click implements View.OnClickListener {
		    @Override
		    public void onClick(View v) {
				try {
			        int pos = (int)v.getTag();
			        if ((pos >= 0) && (row[pos] != null)) {
			        	removeRow(pos);
			        }
			    } catch (Exception e) {
					ArbDbGlobal.addError("0167", e);
			    }
		    }
		    }
	  public void refresh() {
			try {
	     	     notifyDataSetChanged();
			    } catch (Exception e) {
	    	    ArbDbGlobal.addError("0166", e);
	    }
	}

	  public void removeRow(final int pos) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(ArbDbGlobal.activity);
			builder.setMessage(R.string.arb_meg_delete_record);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.acc_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					try {
						 // Single quotes in the GUID are doubled so it stays one SQL string
						 // literal. The entry is hidden with `IsView = 0` rather than deleted, and
						 // the reload then drops it from the list.
						 String sql = "update db set IsView = 0 where GUID = '" + String.valueOf(row[pos].guid).replace("'", "''") + "' ";
						 ArbDbGlobal.conDB.execute(sql);
						 dbManage.reloadDatabase();
					} catch (Exception e) {
						ArbDbGlobal.addError("0079", e);
					} finally {
						 // The dialog is closed even when the update or reload throws.
						 dialog.cancel();
					}
				}
			});
			builder.setNegativeButton(R.string.acc_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			ArbDbGlobal.addError("0046", e);
		}
	}

	  public void modifiedRow(final int pos) {
		try {
			// Passes the list position, not the stored `Number`, to the manager's field editor.
			dbManage.showField(pos);
		} catch (Exception e) {
	    	ArbDbGlobal.addError("0047", e);
	    }
	}

		/**
		 * Holds one row's child views; the colour helpers paint every part of the row at once.
		 */
		private class LayoutView {
		    TextView textNumber;
		    TextView textName;
		    LinearLayout linearModified;
		    LinearLayout linearRemove;
		    ImageView imageModified;
		    ImageView imageRemove;
		    public void setTextColor(int color) {
		    	textNumber.setTextColor(color);
		    	textName.setTextColor(color);
		    }
		    public void setBackgroundColor(int color) {
		    	textNumber.setBackgroundColor(color);
		    	textName.setBackgroundColor(color);
		    	linearModified.setBackgroundColor(color);
		    	linearRemove.setBackgroundColor(color);
		    }
		}

}
