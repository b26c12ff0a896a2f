/*
 * Shows and edits the detail lines of a bond in a ListView, loading them from EntryBondsItems and
 * writing them back. The constructor fills the row array with lines stored under the bond's entry
 * plus the rows passed in hold, and wires row taps to selection and editing. Removal only marks a
 * row's GUID in the delete list held in deleteDetailsRow and indexDeleteDetails. Totals, checks,
 * drawing and saving all skip marked rows. saveDetails makes sure an EntryBonds header exists,
 * deletes every stored line of the entry and re-inserts the unmarked rows, adding an opposite line
 * on the bond's own account when a bond GUID is given.
 */
package com.taldavik.accapp;

import android.annotation.SuppressLint;
import android.graphics.Color;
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

public class BondsAdapter extends DetailsBondsAdapter {

	/**
	 * Builds the row array in two parts, stored lines first and held rows after, so its length is
	 * the stored count plus countHold. Any exception is logged and leaves the array as far as it
	 * got, and the click listener is attached either way.
	 */
	public BondsAdapter(BondsGeneral activity, ListView v, TListBonds[] hold, int countHold, String EntryGUID, String GUID, boolean isDebit,
			boolean isCredit, boolean isStart) {
		try {
			// A fresh start clears the selection and every delete mark; otherwise both are left as
			// they were.
			if (isStart) {
				selectRow = -1;
				clearDeleteDetails();
			}

			this.isDebit = isDebit;
			this.isCredit = isCredit;
			list = v;
			act = activity;
			act1 = activity;
			rowColor = activity.getResources().getColor(R.color.arb_db_back_grid);
			selectColor = activity.getResources().getColor(R.color.arb_db_select_row);

			String sql = "";
			ArbDbCursor CR = null;

			String AccountGUID = "00000000-0000-0000-0000-000000000000";
			if (GUID.equals("00000000-0000-0000-0000-000000000000")) {
			} else {
				// A non-zero bond GUID replaces the EntryGUID argument with the one stored on the
				// bond, and fetches the bond's own account so its lines can be filtered out below.
				EntryGUID = Global.con().getValueGuid("Bonds", "EntryGUID", "GUID = '" + GUID + "'");
				AccountGUID = Global.con().getValueGuid("Bonds", "AccountGUID", "GUID = '" + GUID + "'");
			}

			int i = -1;
			// With no entry to read, the array holds only the held rows.
			if (EntryGUID.equals("00000000-0000-0000-0000-000000000000")) {
				rowCount = countHold;
				row = new TListBonds[rowCount];
			} else {
				sql = " select it.Number as Number, it.GUID as GUID, it.AccountGUID as AccountGUID, Accounts.Code as AccountCode, Accounts."
						+ Global.getFieldName() + " as AccountName, it.Debit as Debit, it.Credit as Credit, it.Notes as Notes from " + tableName
						+ " as it ";
				sql += " inner join Accounts on Accounts.GUID = AccountGUID ";
				// Lines on the bond's own account are excluded. saveDetails writes one such
				// opposite line per row, so skipping them returns just the entered rows, in stored
				// Number order.
				sql += " where it.ParentGUID = '" + EntryGUID + "' and it.AccountGUID <> '" + AccountGUID + "' ";

				sql += " order by it.Number ";

				try {
					CR = Global.con().rawQuery(sql);
					rowCount = CR.getCountRow() + countHold;
					row = new TListBonds[rowCount];

					for (CR.moveToFirst(); !CR.isAfterLast(); CR.moveToNext()) {
						i++;
						row[i] = new TListBonds();
						// Number comes from the 1-based array position, not from the stored Number
						// column.
						row[i].Number = i + 1;
						row[i].guid = CR.getGuid("GUID");
						row[i].accGUID = CR.getGuid("AccountGUID");
						if (Setting.isShowCode) {
							row[i].accName = CR.getStr("AccountCode") + "- " + CR.getStr("AccountName");
						} else {
							row[i].accName = CR.getStr("AccountName");
						}
						row[i].debit = CR.getDouble("Debit");
						row[i].credit = CR.getDouble("Credit");
						row[i].notes = CR.getStr("Notes");
					}
				} finally {
					if (CR != null) {
						CR.close();
						CR = null;
					}
				}
			}

			// rows kept from before are appended after the saved ones
			for (int j = 0; j < countHold; j++) {
				i++;
				row[i] = hold[j];
				// i continues from the last stored row, so with 3 stored rows and 2 held ones the
				// held rows get Numbers 4 and 5. isNew makes getView format their amounts with
				// priceNone.
				row[i].Number = i + 1;
				row[i].isNew = true;
			}

			// Hides the activity's debit or credit column headers to match the row columns hidden
			// in getView.
			if (!isDebit) {
				activity.findViewById(R.id.layoutDebit).setVisibility(View.GONE);
			}

			if (!isCredit) {
				activity.findViewById(R.id.layoutCredit).setVisibility(View.GONE);
			}

		} catch (Exception e) {
			Global.addError("597", e);
		}

		v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first tap on a row selects and redraws it, and a second tap on the already
				// selected row opens it for editing.
				if (selectRow != position) {
					selectRow = position;
					refresh();
				} else {
					editRow(position);
				}
			}
		});
	}

	private BondsGeneral act;

	/**
	 * Selects and scrolls to the first row whose GUID matches. If none matches, the selection is
	 * left unchanged.
	 */
	public void setSelect(String GUID) {
		for (int i = 0; i < rowCount; i++) {
			if (row[i].guid.equals(GUID)) {
				selectRow = i;

				list.setSelection(i);

				break;
			}
		}
	}

	private String tableName = "EntryBondsItems";

	/**
	 * Writes the current rows under the entry. Without a bond GUID, EntryGUID is used as passed
	 * and no header is written. With one, the entry and account are read from the bond, and the
	 * EntryBonds header is inserted or updated before the lines are replaced.
	 */
	public void saveDetails(String EntryGUID, String GUID, String Date) throws Exception {

		String sql = "";

		String AccountGUID = "00000000-0000-0000-0000-000000000000";
		if (GUID.equals("00000000-0000-0000-0000-000000000000")) {
		} else {
			EntryGUID = Global.con().getValueGuid("Bonds", "EntryGUID", "GUID = '" + GUID + "'");
			AccountGUID = Global.con().getValueGuid("Bonds", "AccountGUID", "GUID = '" + GUID + "'");

			Global.addMes("EntryBonds GUID = '" + EntryGUID + "'");
			// If the bond points at no existing entry, a header is created with the next Number
			// and a fresh GUID. The bond is then updated to point at it, so later loads find these
			// lines.
			if (Global.con().getCount("EntryBonds", "GUID = '" + EntryGUID + "'") == 0) {
				int Number = ArbDbGlobal.getMaxNumber("EntryBonds") + 1;

				EntryGUID = Global.newGuid();

				sql = " insert into EntryBonds  (Number, GUID, Date, Notes, ModifiedDate, UserGUID) ";
				sql += " values ";
				sql += " (?, ?, ?, ?, ?, ?) ";

				ArbDbStatement com = Global.con().compileStatement(sql);

				int i = 1;
				com.bindInt(i, Number);
				i++;
				com.bindGuid(i, EntryGUID);
				i++;
				com.bindDate(i, Date);
				i++;
				com.bindStr(i, "");
				i++;
				com.bindDateTime(i, Global.getDateTimeNow());
				i++;
				com.bindGuid(i, Global.userGUID);

				com.executeInsert();

				sql = " update Bonds set  ";
				sql += " EntryGUID = ? ";
				sql += " where GUID = ?";

				com = Global.con().compileStatement(sql);

				i = 1;
				com.bindGuid(i, EntryGUID);
				i++;
				com.bindGuid(i, GUID);

				com.executeUpdate();
			} else {
				sql = " update EntryBonds set  ";
				sql += " Date = ?, Notes = ?, ModifiedDate = ?, UserGUID = ? ";

				sql += " where GUID = ? ";

				ArbDbStatement com = Global.con().compileStatement(sql);

				int i = 1;
				com.bindDate(i, Date);
				i++;
				com.bindStr(i, "");
				i++;
				com.bindDateTime(i, Global.getDateTimeNow());
				i++;
				com.bindGuid(i, Global.userGUID);
				i++;
				com.bindGuid(i, EntryGUID);

				com.executeUpdate();
			}
		}

		// All stored lines of the entry are removed first, so the loop below fully replaces them
		// rather than merging with them.
		sql = "delete from " + tableName + " where ParentGUID = '" + EntryGUID + "'";
		Global.con().execSQL(sql);

		sql = " insert into " + tableName + " " + " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, Notes, ParentGUID, ModifiedDate, UserGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

		int j = 0;
		for (int i = 0; i < rowCount; i++) {
			if (isDeleteDetails(row[i].guid) != -1) {
				continue;
			}

			// j counts only written lines, so skipped rows leave no gaps in Number.
			j++;

			ArbDbStatement com = Global.con().compileStatement(sql);

			com.bindInt(1, j);
			com.bindGuid(2, Global.newGuid());
			com.bindGuid(3, row[i].accGUID);
			// With the all-zeros GUID and exactly two rows, each line's contra account is the
			// other row's account, provided neither row is marked for deletion.
			if (GUID.equals("00000000-0000-0000-0000-000000000000") && rowCount == 2 && getTotalRows() == 2) {
				if (i == 0) {
					com.bindGuid(4, row[1].accGUID);
				} else {
					com.bindGuid(4, row[0].accGUID);
				}
			} else {
				// Otherwise the contra account is AccountGUID, which keeps its all-zeros default
				// when no bond GUID was given.
				com.bindGuid(4, AccountGUID);
			}
			com.bindDouble(5, row[i].debit);
			com.bindDouble(6, row[i].credit);
			com.bindStr(7, row[i].notes);
			com.bindGuid(8, EntryGUID);
			com.bindDateTime(9, Global.getDateTimeNow());
			com.bindGuid(10, Global.userGUID);

			com.executeInsert();

			// opposite line on the bond's own account, debit and credit swapped
			if (!GUID.equals("00000000-0000-0000-0000-000000000000")) {
				// Take a row with debit 100 and credit 0 on account A. This writes a second line
				// on the bond's account with debit 0, credit 100 and contra A, so each pair
				// balances. j advances again, so pairs take Numbers 1-2, 3-4 and so on.
				j++;

				com = Global.con().compileStatement(sql);

				com.bindInt(1, j);
				com.bindGuid(2, Global.newGuid());
				com.bindGuid(3, AccountGUID);
				com.bindGuid(4, row[i].accGUID);
				com.bindDouble(5, row[i].credit);
				com.bindDouble(6, row[i].debit);
				com.bindStr(7, row[i].notes);
				com.bindGuid(8, EntryGUID);
				com.bindDateTime(9, Global.getDateTimeNow());
				com.bindGuid(10, Global.userGUID);

				com.executeInsert();
			}
		}
	}

	/**
	 * Removes every line of the bond's entry and then the entry header; the Bonds row itself is
	 * not touched here.
	 */
	public void deleteDetails(String GUID) throws Exception {
		String sql = "";

		String EntryGUID = Global.con().getValueGuid("Bonds", "EntryGUID", "GUID = '" + GUID + "'");

		sql = "delete from " + tableName + " where ParentGUID = '" + EntryGUID + "'";
		Global.con().execSQL(sql);

		sql = "delete from EntryBonds where GUID = '" + EntryGUID + "'";
		Global.con().execSQL(sql);
	}

	/**
	 * Returns false if any unmarked row already uses the given account. It returns true otherwise,
	 * including when an exception stops the scan.
	 */
	public boolean checkDetails(String AccountGUID) {
		try {
			for (int i = 0; i < rowCount; i++) {
				if (isDeleteDetails(row[i].guid) != -1) {
					continue;
				}

				if (row[i].accGUID.equals(AccountGUID)) {
					return false;
				}
			}
		} catch (Exception e) {
			Global.addError("013", e);
		}

		return true;
	}

	public int getCountRow() {
		return rowCount;
	}

	/**
	 * Sums debit over unmarked rows. An exception is logged and the partial sum is returned.
	 */
	public double getTotalDebit() {
		double Total = 0;

		try {
			for (int i = 0; i < rowCount; i++) {
				if (isDeleteDetails(row[i].guid) != -1) {
					continue;
				}
				Total += row[i].debit;
			}
		} catch (Exception e) {
			Global.addError("006", e);
		}

		return Total;
	}

	public double getTotalCredit() {
		double Total = 0;

		try {
			for (int i = 0; i < rowCount; i++) {
				if (isDeleteDetails(row[i].guid) != -1) {
					continue;
				}
				Total += row[i].credit;
			}
		} catch (Exception e) {
			Global.addError("012", e);
		}

		return Total;
	}

	/**
	 * Counts unmarked rows as a double; saveDetails compares the count with 2 to decide on paired
	 * contra accounts.
	 */
	public double getTotalRows() {
		double Total = 0;

		try {
			for (int i = 0; i < rowCount; i++) {
				if (isDeleteDetails(row[i].guid) != -1) {
					continue;
				}
				Total++;
			}
		} catch (Exception e) {
			Global.addError("506", e);
		}

		return Total;
	}

	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a row object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class remove_click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// The tag is the row position set in getView. Rows with an empty GUID cannot be
				// marked.
				int i = (Integer) v.getTag();
				if (i >= 0) {
					if (row[i] != null) {
						if (!row[i].guid.equals("")) {
							try {
								// Marking toggles: removing an already marked row clears its mark,
								// then the list and totals are redrawn.
								addDeleteDetails(row[i].guid);

								refresh();
								reloadTotal();
							} catch (Exception e) {
								Global.addError("008", e);
							}
						}
					}
				}
			} catch (Exception e) {
				Global.addError("532", e);
			}
		}

	}

	/**
	 * Holds the child views of one inflated row, so recycled views skip findViewById.
	 */
	private class LayoutView {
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {

		try {
			LayoutView v;
			LayoutInflater inflater = act.getLayoutInflater();

			// Inflation, text sizing and column hiding happen only for a new view; a recycled view
			// reuses the holder stored in its tag.
			if (rowView == null) {
				v = new LayoutView();
				rowView = inflater.inflate(R.layout.box_details_entry_bonds, null);

				v.textNumber = (TextView) rowView.findViewById(R.id.textNumber);
				Global.setSizeTextView(v.textNumber);

				v.textAccount = (TextView) rowView.findViewById(R.id.textAccount);
				Global.setSizeTextView(v.textAccount);

				v.textDebit = (TextView) rowView.findViewById(R.id.textDebit);
				Global.setSizeTextView(v.textDebit);

				v.textCredit = (TextView) rowView.findViewById(R.id.textCredit);
				Global.setSizeTextView(v.textCredit);

				v.textNotes = (TextView) rowView.findViewById(R.id.textNotes);
				Global.setSizeTextView(v.textNotes);

				v.imageRemove = (ImageView) rowView.findViewById(R.id.imageRemove);
				v.linearRemove = (LinearLayout) rowView.findViewById(R.id.linearRemove);

				v.imageRemove.setVisibility(View.VISIBLE);

				if (!isDebit) {
					rowView.findViewById(R.id.layoutDebit).setVisibility(View.GONE);
				}

				if (!isCredit) {
					rowView.findViewById(R.id.layoutCredit).setVisibility(View.GONE);
				}

				rowView.setTag(v);
			} else {
				v = (LayoutView) rowView.getTag();
			}

			if (row[position] != null) {
				v.textNumber.setText(Integer.toString(row[position].Number));
				v.textAccount.setText(row[position].accName);
				// Held rows are formatted with priceNone and stored rows with price.
				if (row[position].isNew) {
					v.textDebit.setText(ArbDbFormat.priceNone(row[position].debit));
					v.textCredit.setText(ArbDbFormat.priceNone(row[position].credit));
				} else {
					v.textDebit.setText(ArbDbFormat.price(row[position].debit));
					v.textCredit.setText(ArbDbFormat.price(row[position].credit));
				}
				v.textNotes.setText(row[position].notes);
				// The listener reads this tag, not a captured index, so it always acts on the
				// position last bound to the view.
				v.linearRemove.setTag(position);
				v.linearRemove.setOnClickListener(new remove_click());
				v.imageRemove.setTag(position);
				v.imageRemove.setOnClickListener(new remove_click());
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

			// Backgrounds take this precedence: red for a row marked for deletion, then the
			// selected row, then white for even positions and rowColor for odd ones.
			if (row[position] != null && isDeleteDetails(row[position].guid) != -1) {
				v.setBackgroundColor(Color.RED);
			} else if (selectRow == position) {
				v.setBackgroundColor(selectColor);
			} else if (position % 2 == 0) {
				v.setBackgroundColor(Color.WHITE);
			} else {
				v.setBackgroundColor(rowColor);
			}

			v.setTextColor(Color.BLACK);
		} catch (Exception e) {
			Global.addError("531", e);
		}

		return rowView;
	}

	// Delete Details

	public void clearDeleteDetails() {
		// Setting the index to -1 empties the list without clearing the array, because entries
		// past the index are never read.
		indexDeleteDetails = -1;
	}

	/**
	 * Scans entries 0 through indexDeleteDetails and returns the index of the first match, or -1
	 * if none matches.
	 */
	public int isDeleteDetails(String GUID) {
		int tmp = -1;

		try {
			for (int i = 0; i <= indexDeleteDetails; i++) {
				if (deleteDetailsRow[i].equals(GUID)) {
					tmp = i;
					break;
				}
			}
		} catch (Exception e) {
			Global.addError("533", e);
		}

		return tmp;
	}

	public void addDeleteDetails(String GUID) {
		try {
			int tmp = isDeleteDetails(GUID);
			// A GUID already in the list is overwritten with the all-zeros GUID so it no longer
			// matches. This unmarks it while the slot stays in use.
			if (tmp != -1) {
				deleteDetailsRow[tmp] = "00000000-0000-0000-0000-000000000000";
			} else {
				indexDeleteDetails++;
				deleteDetailsRow[indexDeleteDetails] = GUID;
			}
		} catch (Exception e) {
			Global.addError("534", e);
		}
	}

	/**
	 * The position is not used; the parameterless editRow does the work, and failures are logged.
	 */
	private void editRow(int pos) {
		try {
			editRow();
		} catch (Exception e) {
			Global.addError("535", e);
		}
	}

	@Override
	public void reloadTotal() {
		// Forwards to the activity so its totals reflect rows just marked or unmarked.
		act.reloadTotal();
	}
}
