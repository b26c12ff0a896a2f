/*
 * Supplies the boxes for product groups in the point-of-sale screen. startSetting sets the column
 * count to the number of visible groups, capped by Setting.groupCount. Clicking a group reloads
 * its materials through Global.posBase. The reload runs inline, or on a background thread behind a
 * progress dialog when processes are shown and startup sync is off.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class GroupsAdapter extends ArbDbBoxAdapter {
	
	private ProgressDialog dialogWait;

	
	@Override
   public ArbDbSQL getConnection(){
		// Setting.isHideMatStore chooses between the two connections.
		return Setting.isHideMatStore ? Global.con() : Global.conSync();
	}
	@Override
    public boolean isLoadImage(){
    	return true;
    }

	public GroupsAdapter(ArbDbStyleActivity activity, Dialog dialog, ArbDbSQL con, String sql,
			boolean isShowCode, String defPath, String nameField, int boxID1) {
		super(activity, dialog, con, sql, isShowCode, defPath, nameField,
				boxID1);
	}
	
	@Override
	public void startSetting() {
		super.startSetting();
		try {

			// Waiter mode also requires IsViewWaiters, so fewer groups may be counted.
			String w = " (IsView = 1) and (IsViewPos = 1) ";
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter) {
				w += " and (IsViewWaiters = 1) ";
			}

			// The count always uses conSync, whichever connection getConnection returns. Example:
			// 12 matching groups with groupCount 8 gives columnCount 8.
			int count = Global.conSync().getCount("Groups", w);
			if (count > Setting.groupCount){
				count = Setting.groupCount;
			}
			columnCount = count;
			imageID = R.drawable.group;
		} catch (Exception e) {
			Global.addError("234", e);
		}
	};

	@Override
	public void clickCell(String guid) {
		super.clickCell(guid);
		try {
			// If evaluating this check throws, the error is logged and the threaded path below
			// runs.
			if (!Setting.isShowProcesses || Setting.isSyncStartup()) {
				reloadMats(guid);
				return;
			}
		} catch (Exception e) {
			Global.addError("235", e);
		};
		if (Setting.isShowProcesses) {
			dialogWait = ProgressDialog.show(act, "", Global.getLang(R.string.meg_get_please_wait), true);
		}
		// reload in the background so the wait dialog can be shown
		new Thread() {
			public void run() {
				try {
					sleep(1);
					reloadMats(guid);
				} catch (Exception e) {
					Global.addError("254", e);
				} finally {
					if (Setting.isShowProcesses) {
						// The dialog is cancelled in finally, so it closes even when the reload
						// fails.
						dialogWait.cancel();
					}
				};
			}
		}.start();

	}

	public void reloadMats(String guid) {
		// Does nothing when no point-of-sale screen is registered in Global.posBase.
		if (Global.posBase != null) {
			Global.posBase.reloadMats(guid);
		}
	}
	
	@Override
	public void setBox(int pos) {
		super.setBox(pos);
	
	}

	@Override
	public void setBoxLong(int pos) {
		super.setBoxLong(pos);
	}



}
