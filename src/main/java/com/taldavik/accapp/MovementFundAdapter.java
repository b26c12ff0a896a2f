/*
 * Lists the items that other accounts post against one account, either on a single date or from
 * that date onward, and writes the user's edits back to the entry tables. The constructor runs
 * three query passes: per-entry counts, one opening-balance row built from everything dated
 * earlier, then one row per contra item, followed by unsaved rows handed in by the caller. The
 * inherited row, rowCount and selectRow fields, together with the delete list (deleteDetailsRow
 * and indexDeleteDetails), are shared state. getView, the tap and remove listeners and saveDetails
 * all read and change them. Remove taps toggle an item's mark; saveDetails later deletes marked
 * entries and rewrites new or changed rows as two-line entries.
 */
package com.taldavik.accapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

import java.util.Arrays;

public class MovementFundAdapter extends DetailsBondsAdapter {
	
	/**
	 * Account whose movements are listed; used to filter every query and written as the second
	 * side of each saved entry.
	 */
	private String accountGUID;
	/**
	 * Date string compared with EntryBonds.Date in the queries and bound as the date of entries
	 * that saveDetails creates.
	 */
	private String dateBox;
	private MovementFund act;
	
	/**
	 * Per-entry tally: countAccount is the number of the entry's item lines on accountGUID, and
	 * countContra is the number on any other account.
	 */
	public class TData {
		public String guid = "";
		public int countAccount = 0;
		public int countContra = 0;
	}
	
	/**
	 * When isStart is true, the selection and the delete marks are cleared; when it is false, they
	 * are left as they are. isBigDate switches the date filter from equality to ">=".
	 */
	public MovementFundAdapter(MovementFund act, ListView list, TListBonds[] rowHold, int countHold, String accountGUID, String dateBox, boolean isStart, boolean isBigDate) {
		try {
				
			if (isStart) {
				selectRow = -1;
				clearDeleteDetails();
			}
			
			this.accountGUID = accountGUID;
			this.dateBox = dateBox;
			this.list = list;
			this.act = act;
			this.act1 = act;
			rowColor = act.getResources().getColor(R.color.arb_db_back_grid);
			selectColor = act.getResources().getColor(R.color.arb_db_select_row);

			
			// Starting capacity; it is replaced further down when the computed row count is
			// larger.
			row = new TListBonds[1000];
			
			// Grows on demand; the list of entries ends at the first null slot instead of carrying
			// a separate count.
			TData tmp[] = new TData[1000];
			
			int index = -1;
			ArbDbCursor cursor = null;
			
			try
			{
				// Returns one row per entry that has at least one item on the account, with the
				// number of those items, in entry-number order.
				String sql = " select EntryBonds.GUID, EntryBonds.Number, count(*) as Num from EntryBonds ";
				sql = sql + " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
				sql = sql + " where AccountGUID = '" + accountGUID + "' ";
				if (isBigDate) {
					sql = sql + " and EntryBonds.Date >= '" + dateBox + "'";
				} else {
					sql = sql + " and EntryBonds.Date = '" + dateBox + "'";
				}
				sql = sql + " group by EntryBonds.GUID, EntryBonds.Number order by EntryBonds.Number ";
	        	
	        	cursor = Global.con().rawQuery(sql);
	        	cursor.moveToFirst();
	        	while (!cursor.isAfterLast()) {
	        		// The "+ 2" keeps room for the current slot and for the null terminator
	        		// written after the loop. Example: at length 1000, index 997 stores into 998,
	        		// and the next pass (index 998) doubles the array to 2000 first.
	        		if (index + 2 >= tmp.length) tmp = Arrays.copyOf(tmp, tmp.length * 2);
	        		index++;
	        		tmp[index] = new TData();
	        		tmp[index].guid = cursor.getGuid("GUID");
	        		tmp[index].countAccount = cursor.getInt("Num");
	        		
	    			// A separate count query per entry gives the number of lines on other
	    			// accounts, which later decides whether the entry's rows stay editable.
	    			sql = " AccountGUID <> '" + accountGUID + "' and ParentGUID = '" + tmp[index].guid + "' ";
	    			tmp[index].countContra = Global.con().getCount("EntryBondsItems", sql);
	    			
	        		cursor.moveToNext();
	        	}
	        	
	        	// Null terminator that stops the loops below.
	        	index++;
	        	tmp[index] = null;
	        	
			}
			 finally
			{
				if (cursor != null) {
					cursor.close();
				}
			}
			// From here, index is the last filled slot of row.
			index = -1;
			// One slot for the previous-balance row, plus the held rows, plus every contra line.
			// Example: two entries with 3 and 1 contra lines and 2 held rows give 1+2+4 = 7, which
			// fits the 1000 slots already allocated.
			int need = 1 + countHold;
			for (int k = 0; tmp[k] != null; k++) need += tmp[k].countContra;
			if (need > row.length) row = new TListBonds[need];
			
			try {
				// Balance of the account before dateBox, taken as debit minus credit. An aggregate
				// without group by returns a single row, so the branch below runs whenever the
				// query succeeds.
				String sql = " select sum(EntryBondsItems.Debit - EntryBondsItems.Credit) as Amount from EntryBonds ";
				sql = sql + " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
				sql = sql + " where AccountGUID = '" + accountGUID + "' ";
				sql = sql + " and EntryBonds.Date < '" + dateBox + "' ";
	        	
	        	cursor = Global.con().rawQuery(sql);
	        	cursor.moveToFirst();
	        	if (!cursor.isAfterLast()) {
					double credit = 0, debit = 0;
					double amount = cursor.getDouble("Amount");
					// A positive balance is shown in the credit column; a negative one is shown as
					// a positive debit. For example, -250 becomes debit 250 and credit 0.
					if (amount >= 0) credit = amount;
					else debit = amount * -1;
					index++;
					row[index] = new TListBonds();
					row[index].Number = index + 1;
					row[index].entryGUID = "00000000-0000-0000-0000-000000000000";
					row[index].itemGUID = "00000000-0000-0000-0000-000000000000";
					row[index].accGUID = "00000000-0000-0000-0000-000000000000";
					row[index].accName = Global.getLang(R.string.previous_balance);
					row[index].debit = debit;
					row[index].credit = credit;
					// A non-modifiable row cannot be selected, edited or removed: getView hides
					// its remove icon and the tap listener ignores it.
					row[index].isModified = false;
	        	}
	        	
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			
			int l = -1;
			while (true) {
				l++;
				if (tmp[l] == null) break;
				// For each entry in tmp, fetches its lines on other accounts, with the account
				// name read from the column that Global.getFieldName() returns.
				String sql = " select EntryBondsItems.GUID as GUID, Accounts.GUID as AccGUID, Accounts." + Global.getFieldName() + " as Name, ";
				sql = sql + " Debit, Credit, EntryBondsItems.Notes as Notes from EntryBondsItems";
				sql = sql + " inner join Accounts on Accounts.GUID = AccountGUID ";
				sql = sql + " where AccountGUID <> '" + accountGUID + "' and EntryBondsItems.ParentGUID = '" + tmp[l].guid + "' ";
				cursor = Global.con().rawQuery(sql);
				try {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) { 
						index++;
						row[index] = new TListBonds();				
						row[index].Number = index + 1;
						row[index].entryGUID = tmp[l].guid;
						row[index].itemGUID = cursor.getGuid("GUID");
						row[index].accGUID = cursor.getGuid("AccGUID");
						row[index].accName = cursor.getStr("Name");
						row[index].debit = cursor.getDouble("Debit");
						row[index].credit = cursor.getDouble("Credit");
						row[index].notes = cursor.getStr("Notes");
						
			            // Rows of an entry referenced by a Bills record are locked. Otherwise a
			            // row stays editable only when the entry has exactly one line on this
			            // account and one contra line. Example: counts 1 and 2 make the row locked
			            // and relabeled with the "mentioned" string. In every other case
			            // isModified is left unchanged.
			            if (Global.con().getCount("Bills", "EntryGUID = '" + row[index].entryGUID + "'") > 0) { 
		                	row[index].isModified = false;
			            } else {
			            	if (tmp[l].countAccount != 1 || tmp[l].countAccount != tmp[l].countContra) {
				            	row[index].accName = Global.getLang(R.string.mentioned);
				            	row[index].isModified = false;
			            	}
			            }
			            
						cursor.moveToNext();
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			
			// Rows the caller kept from before are appended after the stored ones, renumbered to
			// their new positions, and flagged isNew so that saveDetails creates entries for them.
			for (l=0; l<countHold; l++) {
				index++;
				row[index] = rowHold[l];
				row[index].Number = index + 1;
				row[index].isNew = true;
			}

			
			rowCount = index + 1;
			
			
		} catch(Exception e) {
			// A failure anywhere above is logged, and the tap listener below is still attached.
			Global.addError("609", e);
		}
		
		// The first tap on an editable row selects it. A tap on the row that is already selected
		// opens it through editRow. Taps on locked rows do nothing until they are selected, which
		// never happens.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> a, View v, int position, long id) { 
		    	if (selectRow != position) {
		    		if (row[position].isModified) {
		    			selectRow = position; 
			    		refresh();
		    		}
		    	} else {
			    	editRow(position);				    		
		    	}
		     }
		});
		
	}
	
	/**
	 * Selects and scrolls to the first row whose item GUID matches; if none matches, the selection
	 * is left unchanged.
	 */
	public void setSelect(String guid) { 
		
		for (int i=0; i<rowCount; i++) {
			if (row[i].itemGUID.equals(guid)) {
				selectRow = i;
				list.setSelection(i);
				break;
			}
		}
		
	}
	
	/**
	 * Walks the rows in order. A marked row removes its whole entry, header and all items. Rows
	 * that are neither new nor changed are skipped. Every other row gets a fresh header if new,
	 * then has its entry's items replaced by exactly two lines.
	 */
	public void saveDetails() throws Exception {
		
		for (int i=0; i<rowCount; i++) {

			if (isDeleteDetails(row[i].itemGUID) != -1) {
				
				String guid = row[i].entryGUID;
			
				String sql = " delete from EntryBondsItems where ParentGUID = '" + guid + "'";
				Global.con().execute(sql);
				
				sql = " delete from EntryBonds where GUID = '" + guid + "'";
				Global.con().execute(sql);

				continue;
			}
			
			
			if (!row[i].isNew && !row[i].isChange) continue;
		
			TListBonds r = row[i];
			String guid = r.entryGUID;
			
			if (row[i].isNew) {
				guid = Global.newGuid();
				// The next entry number is one past the current maximum and is read separately for
				// each new row.
				int maxNumber = ArbDbGlobal.getMaxNumber("EntryBonds", "") + 1;
				
				String sql;
				sql = " insert into EntryBonds ";
				sql = sql + " (Number, GUID, Date, Notes, ModifiedDate, UserGUID)";
				sql = sql + " values ";
				sql = sql + " (?, ?, ?, ?, ?, ?) ";
				ArbDbStatement db = Global.con().compileStatement(sql);
				int index = 1;
				db.bindInt(index++, maxNumber);
				db.bindGuid(index++, guid);
				db.bindDate(index++, dateBox);
				db.bindStr(index++, "");
				db.bindDateTime(index++, Global.getDateTimeNow());
				db.bindGuid(index++, Global.userGUID);
				db.executeInsert();
			}
			
			// Clears the entry's existing items before rewriting them; for a newly created entry
			// nothing matches.
			String sql = " delete from EntryBondsItems where ParentGUID = '" + guid + "'";
			Global.con().execute(sql);
			
		    sql = " insert into EntryBondsItems ";
		    sql = sql + " (Number, GUID, AccountGUID, ContraAccGUID, ";
		    sql = sql + " Debit, Credit, Notes, ParentGUID, ModifiedDate, UserGUID) values ";
		    sql = sql + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			ArbDbStatement db = Global.con().compileStatement(sql);
			

			int index = 1;
			db.bindInt(index++, 1);				
			db.bindGuid(index++, Global.newGuid());	
			db.bindGuid(index++, row[i].accGUID);
			db.bindGuid(index++, accountGUID);
			db.bindDouble(index++, row[i].debit);	
			db.bindDouble(index++, row[i].credit);	
			db.bindStr(index++, row[i].notes);			
			db.bindGuid(index++, guid);	
			db.bindDateTime(index++, Global.getDateTimeNow());
			db.bindGuid(index++, Global.userGUID);
			db.executeInsert();
			
			// contra entry: the fund account with debit and credit swapped
			db = Global.con().compileStatement(sql);
			index = 1;
			db.bindInt(index++, 2);				
			db.bindGuid(index++, Global.newGuid());
			db.bindGuid(index++, accountGUID);
			db.bindGuid(index++, row[i].accGUID);	
			db.bindDouble(index++, row[i].credit);	
			db.bindDouble(index++, row[i].debit);	
			db.bindStr(index++, row[i].notes);			
			db.bindGuid(index++, guid);	
			db.bindDateTime(index++, Global.getDateTimeNow());
			db.bindGuid(index++, Global.userGUID);
			db.executeInsert();
			
		}
		
	}
	
	public void deleteDetails(String entryGUID) {
	}
	
	/**
	 * Returns false when a row that is not marked for deletion already uses accGUID, and true
	 * otherwise, including on error.
	 */
	public boolean checkDetails(String accGUID) {
		
		boolean res = true;
		
		try {

			for (int i=0; i<rowCount; i++) {
			
				if (isDeleteDetails(row[i].itemGUID) != -1) continue;
				
				if (row[i].accGUID.equals(accGUID)) {
					res = false;
					break;
				}
			
			}


		} catch(Exception e) {
			Global.addError("013", e);
		}
		return res;
	}
	
	public int getCountRow() {
		return rowCount;
	}
	
	/**
	 * Sums every row, including the previous-balance row and rows marked for deletion.
	 */
	public double getTotalDebit() {
		double res = 0;
		try {

			
			for (int i=0; i<rowCount; i++) {
				res += row[i].debit;
			}


		} catch(Exception e) {
			Global.addError("006", e);
		}
		return res;
	}
	
	public double getTotalCredit() {
		double res = 0;
		try {

			
			for (int i=0; i<rowCount; i++) {
				res += row[i].credit;
			}


		} catch(Exception e) {
			Global.addError("012", e);
		}
		return res;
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
		// The position itself serves as the item; no row object is returned.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Reuses the holder stored in the view tag when a recycled view arrives, so the lookups and
	 * text sizing run only for newly inflated rows.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		final LayoutInflater in = act.getLayoutInflater();
		final LayoutView v;
	
		if (convertView == null) {
			v = new LayoutView();
			convertView =  in.inflate(R.layout.box_details_entry_bonds, null);

			v.textNumber = (TextView)convertView.findViewById(R.id.textNumber);
			Global.setSizeTextView(v.textNumber);
			
			v.textAccount = (TextView)convertView.findViewById(R.id.textAccount);
			Global.setSizeTextView(v.textAccount);
			
			v.textDebit = (TextView)convertView.findViewById(R.id.textDebit);
			Global.setSizeTextView(v.textDebit);
			
			v.textCredit = (TextView)convertView.findViewById(R.id.textCredit);
			Global.setSizeTextView(v.textCredit);
			
			v.textNotes = (TextView)convertView.findViewById(R.id.textNotes);
			Global.setSizeTextView(v.textNotes);
				
			v.imageRemove = (ImageView)convertView.findViewById(R.id.imageRemove);
			v.linearRemove = (LinearLayout)convertView.findViewById(R.id.linearRemove);
			
			v.imageRemove.setVisibility(View.VISIBLE);

		
			convertView.setTag(v);	
			
		} else {							
			v = (LayoutView)convertView.getTag();
		}
		
		if (row[position] != null) {
			v.textNumber.setText(Integer.toString(row[position].Number));
	
			v.textAccount.setText(row[position].accName);
			v.textDebit.setText(ArbDbFormat.price(row[position].debit));
			v.textCredit.setText(ArbDbFormat.price(row[position].credit));
			v.textNotes.setText(row[position].notes);
			
		
			// Remove handlers are attached only to editable rows, and the tag carries the position
			// that remove_click reads.
			if (row[position].isModified) {
				v.linearRemove.setTag(position);
				v.linearRemove.setOnClickListener(new remove_click());
				v.imageRemove.setTag(position);
				v.imageRemove.setOnClickListener(new remove_click());
				v.imageRemove.setVisibility(View.VISIBLE);
			} else {
				v.linearRemove.setOnClickListener(null);
				v.imageRemove.setVisibility(View.GONE);
			}
		} else {
			v.textNumber.setText("");
			v.textAccount.setText("");
			v.textDebit.setText("");
			v.textCredit.setText("");
			v.textNotes.setText("");
			v.linearRemove.setTag(position);
			v.linearRemove.setOnClickListener(new remove_click());
			v.imageRemove.setTag(position);
			v.imageRemove.setOnClickListener(new remove_click());		
		}
		
				
		// Colour precedence: red for rows marked for deletion, then the selection colour, then
		// white and rowColor alternating by position parity.
		if (isDeleteDetails(row[position].itemGUID) != -1) {
			v.setBackgroundColor(0xFFFF0000);
		} else {
    		if (selectRow == position) {
    			v.setBackgroundColor(selectColor);
    		} else {
    	   		if (position % 2 == 0) v.setBackgroundColor(0xFFFFFFFF);
    	   		else v.setBackgroundColor(rowColor);
    		}	
		}
		
		// Locked rows are drawn with grey text and editable rows with black.
		if (!row[position].isModified) v.setTextColor(0xFF736C68);
		else v.setTextColor(0xFF000000);
	
		return convertView;
	}
	
	@Override
	public void refresh() {
		notifyDataSetChanged(); 
	}
	
	public void clearDeleteDetails() {
		indexDeleteDetails = -1;
	}
	
	/**
	 * Linear search over slots 0..indexDeleteDetails; returns the slot index or -1.
	 */
	public int isDeleteDetails(String itemGUID) {
		int f = -1;
		for (int i=0; i<=indexDeleteDetails; i++) {
			if (deleteDetailsRow[i].equals(itemGUID)) {
				f = i; break;
			}
		}
		return f;
	}
		
	/**
	 * Toggles a mark. An existing mark is removed by moving the last entry into its slot, so order
	 * is not kept. Example: [a, b, c] with a removed becomes [c, b].
	 */
	public void addDeleteDetails(String itemGUID) {
		int s = isDeleteDetails(itemGUID);
		if (s != -1) {
			deleteDetailsRow[s] = deleteDetailsRow[indexDeleteDetails];
			indexDeleteDetails--;
			return;
		}
		indexDeleteDetails++;
		deleteDetailsRow[indexDeleteDetails] = itemGUID;
	}
	
	
	/**
	 * pos is not passed on; the base class's no-argument editRow() is called.
	 */
	private void editRow(int pos) {
		editRow();
	}
	
	@Override
	public void reloadTotal() {
		act.reloadTotal();
	}
	
	/**
	 * Reads the row position from the view's tag. It ignores negative positions, null rows and
	 * rows with an empty item GUID, then toggles the mark and redraws.
	 */
	private class remove_click implements View.OnClickListener {
		public void onClick(View v) {
			
			int pos = (Integer)v.getTag();
			
			if (pos < 0) return;
			
			if (row[pos] == null) return;
			
			if (row[pos].itemGUID.equals("")) return;

			try {
				addDeleteDetails(row[pos].itemGUID);
				refresh();
			} catch (Exception e) {
				Global.addError("008", e);
			}

			
		}
	}
	
	/**
	 * Holder for one row's views; the colour setters apply to every cell at once, and the
	 * background setter also covers the remove container.
	 */
	private class LayoutView{
		TextView textNumber;
		TextView textAccount;
		TextView textDebit;
		TextView textCredit;
		TextView textNotes;
		ImageView imageRemove;
		LinearLayout linearRemove;

		
		public void setBackgroundColor(int color) {

			linearRemove.setBackgroundColor(color);
			textNumber.setBackgroundColor(color);
			textAccount.setBackgroundColor(color);
			textDebit.setBackgroundColor(color);
			textCredit.setBackgroundColor(color);
			textNotes.setBackgroundColor(color);

			
		}
		
		public void setTextColor(int color) {
			
			textNumber.setTextColor(color);
			textAccount.setTextColor(color);
			textDebit.setTextColor(color);
			textCredit.setTextColor(color);
			textNotes.setTextColor(color);

			
		}
	}
	
	
}
