/*
 * Asks the user to confirm, then exports a fixed list of tables into a folder on external storage.
 * The folder name is built from the database name and Global.getDateBackup(). If Accounts.csv
 * already exists in that folder, nothing is exported. The export runs on a background thread while
 * a wait dialog is shown, and the dialog is closed on success and on failure.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbDirctory;

import java.io.File;

public class MySQLBackup {
	
	public MySQLBackup(ArbDbStyleActivity activity){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(Global.getLang(R.string.meg_want_make_backup));
			builder.setCancelable(false);
			// Only the positive button starts the backup; the neutral button just closes the
			// dialog.
			builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {	
					backupMysql(activity);
				}
			});
			builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) { }
			});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			Global.addError("346", e);
		}
	}
	
	private void backupMysql(ArbDbStyleActivity activity) {

		try {
			
			// Identical names come from the same database and the same getDateBackup() value, so a
			// repeat backup under the same name finds the existing folder and is skipped.
			String fileName = "auto_" + Global.conApp.connection.database + "_" + Global.getDateBackup();

			File sd = Environment.getExternalStorageDirectory();
			String defPath = Const.defPath + "Backup//" + fileName + "//";
			// The presence of Accounts.csv in the target folder is the only check for an earlier
			// backup.
			File f = new File(sd, defPath + "Accounts.csv");
			
			// skip when a backup for this name already exists
			if (!f.exists()) {
				backupMysql(activity, defPath);
			}
			
		} catch (Exception e) {
			Global.addError("081", e);
		}
		
	}

	
	private void backupMysql(ArbDbStyleActivity activity, final String defPath) {
		
		// The dialog is shown on the caller's thread, while the exports run on the new thread.
		final ProgressDialog dialogWait = ProgressDialog.show(activity, "", Global.getLang(R.string.backup_please_wait), true);
		 		
		new Thread() {
            public void run() {
            	try {

            		// Waits one second, then creates the folder and exports the tables one by one,
            		// pausing 100 ms after each.
            		sleep(1000);

					ArbDirctory.createDir(defPath);

	            	Excel excel = new Excel(Global.con(), defPath, false);
	            	excel.export("Accounts");
	            	Thread.sleep(100);
	            	
	            	excel.export("Customers");
	            	Thread.sleep(100);
	            	
	            	excel.export("Groups");
	            	Thread.sleep(100);
	            	
	            	excel.export("Materials");
	            	Thread.sleep(100);
	            	
	            	excel.export("Bills");
	            	Thread.sleep(100);
	            	
	            	excel.export("BillItems");
	            	Thread.sleep(100);
	
	            	excel.export("EntryBonds");
	            	Thread.sleep(100);
	            	
	            	excel.export("EntryBondsItems");
	            	Thread.sleep(100);

	            	excel.export("Bonds");
	            	Thread.sleep(100);
	            	
	            	// The success message is shown only after all nine tables are exported; any
	            	// exception jumps to the catch block, which logs the error and closes the
	            	// dialog.
	            	Global.showMes(R.string.backup_successfully_process);
					dialogWait.cancel();
				 
				} catch (Exception e) {
					Global.addError("351", e);
					dialogWait.cancel();
				}
            	
                }
            }.start();
		
	}
	
}
