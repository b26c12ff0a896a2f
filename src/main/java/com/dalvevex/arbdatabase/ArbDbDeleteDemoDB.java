/*
 * Shows a confirmation dialog and, on OK, clears the demo-data flag and wipes demo records from
 * the working database. Cancel only closes the dialog. Every exception is swallowed silently.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class ArbDbDeleteDemoDB {

	public ArbDbDeleteDemoDB(final ArbDbStyleActivity activity) {
		try {
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setMessage(ArbDbGlobal.getLang(R.string.meg_use_demo_database));
	        builder.setCancelable(false);
	        builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok),
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
		        			deleteDemoDB(activity);
	                    }
	                });
	        builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel),
	                new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int id) {
	                	}
	                });
	        AlertDialog alert = builder.create();
	        alert.show();
		} catch (Exception e) {
		}
	}

	private void deleteDemoDB(final ArbDbStyleActivity activity) {
		try {
			ArbDbGlobal.addMes("deleteDemoDB:Start");
			// The flag is cleared before the check, so it ends up off even when no demo records
			// are found.
			ArbDbSetting.setDemoDB(false);
			// The wipe runs only when a material with this specific GUID exists.
			int count = ArbDbGlobal.con().getCount("Materials","GUID = 'B7B163A7-C2B3-4644-881C-A257E2FB8DC4'");
			if (count > 0) {
				ArbDbGlobal.addMes("deleteDemoDB:Ok");
				// Accounts are removed before customers because the subquery reads `Customers`;
				// reversing the two steps would leave the subquery empty. One customer GUID is
				// kept, together with its account.
				ArbDbGlobal.con().execute("delete from Accounts where GUID in ( select AccountGUID from Customers where GUID <> 'E7F21F09-86BA-4784-BE31-7E13BB6A9492' )");
				ArbDbGlobal.con().execute("delete from Customers where GUID <> 'E7F21F09-86BA-4784-BE31-7E13BB6A9492'");
				ArbDbGlobal.con().execute("delete from Groups");
				ArbDbGlobal.con().execute("delete from Materials");
				ArbDbGlobal.con().execute("delete from Hosts");
				ArbDbGlobal.con().execute("delete from Notes");
				ArbDbGlobal.con().execute("delete from Parts");
				ArbDbGlobal.con().execute("delete from Tables");
				ArbDbGlobal.con().execute("delete from Pos");
				ArbDbGlobal.con().execute("delete from PosItems");
				ArbDbGlobal.con().execute("delete from EntryBonds");
				ArbDbGlobal.con().execute("delete from EntryBondsItems");
				ArbDbGlobal.con().execute("delete from Bills");
				ArbDbGlobal.con().execute("delete from BillItems");
				ArbDbGlobal.con().execute("delete from Bonds");
				// Logs out once the tables are emptied.
				ArbDbGlobal.activity.logout();
			}
		} catch (Exception e) {
		}
	}

}
