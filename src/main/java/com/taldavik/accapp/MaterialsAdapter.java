/*
 * Grid adapter for material cells: it loads images, takes its column count from settings, and
 * passes a tapped material to the screen held in Global.posBase. A tap adds the material to an
 * existing row, and a long press asks for a new row. Depending on settings, the add runs on the
 * calling thread or on a background thread behind a progress dialog.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class MaterialsAdapter extends ArbDbBoxAdapter {
	public MaterialsAdapter(ArbDbStyleActivity act, Dialog formDialog, ArbDbSQL con, String sql, boolean isShowCode,
			String defPath, String nameField, int boxID1) {
		super(act, formDialog, con, sql, isShowCode, defPath, nameField, boxID1);
	}
	@Override
	public boolean isLoadImage() {
		return true;
	}
	@Override
	public void startSetting() {
		super.startSetting();
		columnCount = Setting.materialCount;
		imageID = R.drawable.material;
	}
	@Override
	public ArbDbSQL getConnection() {
		// When Setting.isHideMatStore is false, the grid reads through the sync connection instead
		// of the main one.
		if (Setting.isHideMatStore)
			return Global.con();
		else
			return Global.conSync();
	}
	@Override
	public void clickCell(String cellGUID) {
		super.clickCell(cellGUID);
		addMaterial(cellGUID, false);
	}
	@Override
	public void clickLongCell(String cellGUID) {
		super.clickLongCell(cellGUID);
		addMaterial(cellGUID, true);
	}
	public void addMaterial(final String matGUID, final boolean isNewRow) {
		// The add runs inline when process display is off or Setting.isSyncStartup() is true. The
		// else branch is only reached with isShowProcesses true, so the dialog is shown and is
		// later cancelled on the worker thread.
		if (!Setting.isShowProcesses || Setting.isSyncStartup()) {
			try {
				addMaterial2(matGUID, isNewRow);
			} catch (Exception err) {
				Global.addError("254", err);
			}
		} else {
			if (Setting.isShowProcesses)
				dialogWait = ProgressDialog.show(act, "", Global.getLang(R.string.meg_add_please_wait), true);
			Thread action = new Thread() {
				public void run() {
					try {
						// The worker sleeps 1 ms before adding. Errors are logged, and the finally
						// cancels the dialog even when the add fails.
						sleep(1);
						addMaterial2(matGUID, isNewRow);
					} catch (Exception err) {
						Global.addError("254", err);
					} finally {
						if (Setting.isShowProcesses)
							dialogWait.cancel();
					}
				}
			};
			action.start();
		}
	}
	private ProgressDialog dialogWait;
	/**
	 * Does nothing when Global.posBase is null. If showInfoMaterial1 returns true, the add is
	 * skipped; after an add, indexSelect is reset to -1.
	 */
	public void addMaterial2(final String matGUID, final boolean isNewRow) {
		if (Global.posBase != null) {
			if (Global.posBase.showInfoMaterial1(matGUID))
				return;
			Global.posBase.addMaterial(matGUID, isNewRow);
			indexSelect = -1;
		}
	}
}
