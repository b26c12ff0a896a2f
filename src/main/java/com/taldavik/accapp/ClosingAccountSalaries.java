/*
 * Moves the whole balance of one fixed account into the configured box account by posting a
 * balancing entry. The constructor does all the work on a background thread behind a progress
 * dialog. It checks the box account setting, reads the balance, posts the entry, and reloads
 * balances on the UI thread. balanceFailed links getBalanceSalaries to that thread, so a failed
 * query can be told apart from a zero balance.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ClosingAccountSalaries {
	private boolean balanceFailed;

	public ClosingAccountSalaries(final MainApp act) {
		// The dialog is cancelled in the finally block, so it closes on every path, including the
		// early return after a failed query.
		final ProgressDialog dialog = ProgressDialog.show(act, "", Global.getLang(R.string.loading_please_wait), true);
		new Thread() {
			@Override
			public void run() {
				try {
					if (Setting.accountBox.equals("00000000-0000-0000-0000-000000000000")
							|| "C5FC8F65-4017-485F-844F-7EF1517702D7".equals("00000000-0000-0000-0000-000000000000")) {
						Global.showMes(R.string.meg_check_account);
					} else {
						double balance = getBalanceSalaries();
						if (balanceFailed) {
							// The query failure was already logged by getBalanceSalaries.
							Global.showMes(R.string.meg_error_in_the_database);
							return;
						}
						// A zero balance means there is nothing to move, so no entry is posted.
						if (balance == 0) {
							Global.showMes(R.string.mes_no_balance);
						} else {
							closingAccountSalaries(balance);
							// reloadBalance runs on the UI thread, and only after the entry was
							// posted.
							act.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									act.reloadBalance();
								}
							});
						}
					}
				} catch (Exception ex) {
					Global.addError("346", ex);
				} finally {
					dialog.cancel();
				}
			}
		}.start();
	}

	/**
	 * Sums debit minus credit over all entry lines whose account is in the list built by
	 * Global.getParentAcccount for the fixed account. An empty result leaves the balance at 0. The
	 * flag is reset on each call and set only when the query throws.
	 */
	public double getBalanceSalaries() {
		double balance = 0;
		balanceFailed = false;
		try {
			String query = " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds "
					+ " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
			query += " where EntryBondsItems.AccountGUID in ("
					+ Global.getParentAcccount("C5FC8F65-4017-485F-844F-7EF1517702D7") + ") ";

			ArbDbCursor cur = null;
			try {
				cur = Global.con().rawQuery(query);
				cur.moveToFirst();
				if (!cur.isAfterLast()) {
					balance = cur.getDouble("Total");
				}
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		} catch (Exception ex) {
			Global.addError("678", ex);
			balanceFailed = true;
		}
		return balance;
	}

	/**
	 * Posts one two-line entry with equal amounts that brings the fixed account to zero against
	 * the box account. Example: a balance of -500 gives credit 500 to the box and debit 500 to the
	 * fixed account; a balance of 500 gives the reverse.
	 */
	private void closingAccountSalaries(double balance) {
		try {
			String notes = Global.getLang(R.string.closing_account_salaries);
			ArbDbClass.BondItems[] bondItems = new ArbDbClass.BondItems[2];

			bondItems[0] = new ArbDbClass.BondItems();
			bondItems[0].accGUID = Setting.accountBox;
			bondItems[0].contraGUID = "C5FC8F65-4017-485F-844F-7EF1517702D7";
			bondItems[0].notes = "";
			if (balance < 0) {
				bondItems[0].credit = balance * -1;
				bondItems[0].debit = 0;
			} else {
				bondItems[0].credit = 0;
				bondItems[0].debit = balance;
			}

			bondItems[1] = new ArbDbClass.BondItems();
			bondItems[1].accGUID = "C5FC8F65-4017-485F-844F-7EF1517702D7";
			bondItems[1].contraGUID = Setting.accountBox;
			bondItems[1].notes = "";
			if (balance < 0) {
				bondItems[1].debit = balance * -1;
				bondItems[1].credit = 0;
			} else {
				bondItems[1].debit = 0;
				bondItems[1].credit = balance;
			}
			// Both lines go in one call, dated now, with the closing note as the entry text.
			new AppEntryBonds().createBonds(Global.getDateNow(), notes, bondItems, bondItems.length);
		} catch (Exception ex) {
			Global.addError("355", ex);
		}
	}

}
