/*
 * Runs the start-up login flow off the UI thread. While a progress spinner shows, a background
 * thread refreshes the title and stops early if the app is blocked or past its demo limits. It
 * then tries an automatic login: as the default admin when Users holds one row, or with stored
 * credentials in five app modes. Only when neither succeeds is the login dialog posted to the UI
 * thread. The isShowDialog flag is shared by these paths: the dismiss listener reopens the dialog
 * while it is true, button clicks clear it and a rejected login sets it again.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbConvert;

public class ArbDbLogin {
	private Dialog dialog;

	public ArbDbLogin() {
		// This local progress dialog shadows the dialog field, so the finally block below cancels
		// only this spinner and never the login dialog.
		final ProgressDialog dialog = ProgressDialog.show(ArbDbGlobal.activity,
				"", ArbDbGlobal.getLang(R.string.meg_open_please_wait), true);

		new Thread() {
			public void run() {
				try {
					isShowDialog = true;
					// UI work is posted with runOnUiThread because this code runs on the
					// background thread.
					ArbDbGlobal.activity.runOnUiThread(new Runnable() {
						public void run() {
							ArbDbGlobal.activity.reloadTitle();
						}
					});

					// A blocked app or an exceeded demo limit ends the flow here; the finally
					// block still cancels the spinner, and no login dialog is shown.
					if (checkBlockFull())
						return;
					if (checkDemo())
						return;

					boolean isEnable = true;
					if (ArbDbGlobal.isApplication1()) {
						int count = ArbDbGlobal.con().getCount("Users");
						ArbDbGlobal.addMes("count: " + Integer.toString(count));
						// With exactly one user row the app logs in as the default admin with an
						// empty password, using the Arabic name when indexLangDB is 1; a
						// successful setUserSql clears isEnable so no dialog appears.
						if (count == 0)
							for (int i = 0; i < 10; i++)
								ArbDbGlobal.showMes(R.string.meg_unexpected_error_databas_2);
						else if (count == 1) {
							String name = "Admin";
							if (ArbDbSetting.indexLangDB == 1)
								name = "مدير";
							if (ArbDbGlobal.activity.setUserSql(name, ""))
								isEnable = false;
						}
					}

					// Automatic login from the saved user name applies only to these five modes,
					// and only when a name is stored.
					if (!ArbDbSetting.loginUserName.equals("")
							&& (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Display
							|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer
							|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Part)) {
						// quotes are doubled so the stored values cannot break out of the SQL literals
						String userName = ArbDbSetting.loginUserName.replace("'", "''");
						String userPass = ArbDbSetting.loginPassName.replace("'", "''");
						// The saved name may match either Name or LatinName, and the saved
						// password must match as well.
						String where = "(Name = '" + userName + "' or LatinName = '" + userName + "') and Password = '" + userPass + "' ";
						int count = ArbDbGlobal.con().getCount("Hosts", where);
						// Only a single matching host row logs in; zero or several matches fall
						// through to the login dialog, and setUserSql then receives the saved name
						// with an empty password.
						if(count == 1) {
							String name = ArbDbSetting.loginUserName;
							if (ArbDbGlobal.activity.setUserSql(name, ""))
								isEnable = false;
						}
					}

					// isEnable is still true when neither automatic login succeeded, so the user
					// must log in by hand.
					if (isEnable) {
						ArbDbGlobal.activity.runOnUiThread(new Runnable() {
							public void run() {
								showDialog();
							}
						});
					}
				}
				catch (Exception e) {
					ArbDbGlobal.addError(ArbDbMeg.Error0042, e);
				}
				finally {
					dialog.cancel();
				}

			}
		}.start();

	}

	/**
	 * Returns true after switching the activity to demo mode when ArbDbSecurity reports the app
	 * blocked; an exception is logged and counts as not blocked.
	 */
	private boolean checkBlockFull() {
		try {
			if (ArbDbSecurity.isBlockApp()) {
				setDemo();
				return true;
			}
		}
		catch (Exception e) {
			ArbDbGlobal.addError(ArbDbMeg.Error0056, e);
		}
		return false;
	}

	/**
	 * Returns true, after switching to demo mode, only when a non-full purchase has gone past one
	 * of its bill limits; full purchases and exceptions return false.
	 */
	private boolean checkDemo() {
		try {
			if (!ArbDbSecurity.buyApp.isFull) {
				// With the year2019 flag, any current year up to 2019 returns before the bill
				// checks; a later year goes on to the year2018 check and then to the bill limits.
				if (ArbDbSecurity.buyApp.year2019) {
					int Year = ArbConvert.StrToInt(ArbDbGlobal.getYearNow());
					ArbDbGlobal.addMes("Year2019_" + Integer.toString(Year));
					if(Year <= 2019) return false;
				}
				if (ArbDbSecurity.buyApp.year2018) {
					int Year = ArbConvert.StrToInt(ArbDbGlobal.getYearNow());
					ArbDbGlobal.addMes("Year2018_" + Integer.toString(Year));
					if(Year <= 2018) return false;
				}

				int countDemo = ArbDbSecurity.buyApp.billCount;
				final int countMax = ArbDbGlobal.getCountBill();
				// More bills than billCount allows switches to demo mode, for example 101 bills
				// against a billCount of 100.
				if (countMax > countDemo) {
					setDemo();
					return true;
				}
				// The bill history is saved before the second limit is checked; that limit allows
				// five times billCount, so a billCount of 100 trips at a history above 500.
				ArbDbGlobal.countHistoryBill = ArbDbSecurity.saveHistoryBill(countMax);
				ArbDbSetting.setLastCountBills(countMax);
				if (ArbDbGlobal.countHistoryBill > countDemo * 5) {
					setDemo();
					return true;
				}
				ArbDbGlobal.addMes("countMax: " + Integer.toString(countMax) + "____" + Integer.toString(ArbDbGlobal.countHistoryBill));
				//	more 80%
				if (countMax > countDemo - countDemo / 5) {
					ArbDbGlobal.activity.runOnUiThread(new Runnable() {
						public void run() {
							try {
								new ArbDbMessage(ArbDbGlobal.activity, false, ArbDbGlobal.getLang(R.string.demo), ArbDbGlobal.getLang(R.string.mes_please_contact_activate_billing) + " " + Integer.toString(countMax));
							}
							catch (Exception e) {
								ArbDbGlobal.addError(ArbDbMeg.Error0056, e);
							}
						}
					});
				}
			}
		}
		catch (Exception e) {
			ArbDbGlobal.addError(ArbDbMeg.Error0056, e);
		}
		return false;
	}
	/**
	 * Posts to the UI thread because both checks run on the constructor's background thread.
	 */
	private void setDemo() {
		ArbDbGlobal.activity.runOnUiThread(new Runnable() {
			public void run() {
				ArbDbGlobal.activity.setDemo();
			}
		});
	}

	/**
	 * Called from the long press on Cancel; posting makes it callable from any thread.
	 */
	public void showProcessorMes() {
		ArbDbGlobal.activity.runOnUiThread(new Runnable() {
			public void run() {
				ArbDbGlobal.activity.showProcessorMes();
			}
		});
	}

	/**
	 * While true, dismissing the login dialog reopens it; each button click sets it false first,
	 * and a rejected login sets it true again.
	 */
	private boolean isShowDialog = true;
	/**
	 * Runs on the UI thread, posted from the constructor, and stores the dialog in the field that
	 * closeDialogLogin and loginUser2 read.
	 */
	private void showDialog() {
		try {
			dialog = new Dialog(ArbDbGlobal.activity);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.arb_db_login);
			ArbDbGlobal.setLayoutLang(dialog, R.id.layout_main);
			ArbDbGlobal.setColorLayout(null, dialog, R.id.layout_main, true);

			((TextView) dialog.findViewById(R.id.textTitle)).setText(ArbDbGlobal.getLang(R.string.login));

			EditText editUsername = (ArbDBEditText) dialog.findViewById(R.id.editUsername);
			ArbDBEditText editPassword = (ArbDBEditText) dialog.findViewById(R.id.editPassword);

			// The default handed to ArbDbSetting.getUser is the admin name, or another fixed name
			// for sync apps, each in Arabic when indexLangDB is 1.
			String def = "Admin";
			if (ArbDbSetting.indexLangDB == 1) def = "مدير";
			if (ArbDbGlobal.isAppSync()) {
				def = "Karim";
				if (ArbDbSetting.indexLangDB == 1) def = "كريم";
			}
			editUsername.setText(ArbDbSetting.getUser(def));

			Button butOK = (Button) dialog.findViewById(R.id.buttonOK);
			// The tags tell login_clicker which button was pressed: 1 logs in and 0 opens database
			// management.
			butOK.setTag(1);
			butOK.setOnClickListener(new login_clicker());

			Button butCancel = (Button) dialog.findViewById(R.id.buttonCancel);
			butCancel.setTag(0);
			butCancel.setOnClickListener(new login_clicker());
			butCancel.setOnLongClickListener(new mes_clicker());

			// Reopening on dismiss keeps the login on screen, for example after the back key,
			// until a button has cleared isShowDialog.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					if(isShowDialog)  dialog.show();
				}
			});

			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		catch (Exception e) {
			ArbDbGlobal.addError(ArbDbMeg.Error0005, e);
		}
	}
	public void closeDialogLogin() {
		try {
			// The field stays null until showDialog has run, for instance after an automatic
			// login.
			if (dialog != null) dialog.dismiss();
		}
		catch (Exception e) {
			ArbDbGlobal.addError(ArbDbMeg.Error0083, e);
		}
	}

	private class login_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// Cleared before anything else so the dismiss below does not reopen the dialog.
				isShowDialog = false;
				if ((int) v.getTag() == 1)
					loginUser(v);
				else {
					ArbDbGlobal.activity.showDatabaseManagement();
					dialog.dismiss();
				}
			}
			catch(Exception e) {
				ArbDbGlobal.addError(ArbDbMeg.Error0084, e);
			}
		}
	}
	private void loginUser(View v) {

		// This is another local spinner shadowing the field; the pressed button is disabled so a
		// second tap cannot start a second login thread while this one runs.
		final ProgressDialog dialog = ProgressDialog.show(ArbDbGlobal.activity,
				"", ArbDbGlobal.getLang(R.string.meg_open_please_wait), true);
		final View vv = v;
		vv.setEnabled(false);

		new Thread() {
			public void run() {
				try  {
					loginUser2();
				}
				finally {
					// The finally block re-enables the button and removes the spinner on the UI
					// thread even if loginUser2 throws.
					ArbDbGlobal.activity.runOnUiThread(new Runnable() {
						public void run() {
							try  {
								vv.setEnabled(true);
								dialog.cancel();
							}
							catch(Exception ex) { }
						}
					});
				}
			}
		}.start();
	}
	/**
	 * Runs on the worker thread started by loginUser; both entries are trimmed before setUserSql
	 * checks them.
	 */
	private void loginUser2() {
		try  {
			final EditText editUsername = (ArbDBEditText) dialog.findViewById(R.id.editUsername);
			final ArbDBEditText editPassword = (ArbDBEditText) dialog.findViewById(R.id.editPassword);
			String userName = editUsername.getText().toString().trim();
			String userPass = editPassword.getText().toString().trim();

			// A rejected login keeps the dialog open, clears only the password and sets
			// isShowDialog again so that a later dismiss reopens the dialog.
			if (!ArbDbGlobal.activity.setUserSql(userName, userPass)) {
				ArbDbGlobal.activity.runOnUiThread(new Runnable() {
					public void run() {
						isShowDialog = true;
						editPassword.setText("");
						ArbDbGlobal.showMes(R.string.meg_sure_password);
					}
				});
			}
			else {
				ArbDbGlobal.activity.runOnUiThread(new Runnable() {
					public void run() {
						// isShowDialog is still false here, so this dismiss closes the dialog for
						// good.
						closeDialogLogin();
						ArbDbGlobal.activity.hideKeyboard();
					}
				});
			}
		}
		catch(Exception e) {
			ArbDbGlobal.addError(ArbDbMeg.Error0137, e);
		}
	}

	private class mes_clicker implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			showProcessorMes();
			// Returning true consumes the long press, so the Cancel click handler does not also
			// run.
			return true;
		}
	}
}
