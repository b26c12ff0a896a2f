/*
 * Shows an activation dialog prefilled with device identifiers and the saved customer details, and
 * talks to a web endpoint to register, activate or check whether the app is blocked. The
 * constructor builds the dialog, wires every button to one tag-dispatching click listener, and
 * then runs a silent registration request. The three edit fields are copied into the static
 * ArbDbSetting fields by saveDetailsCustomer, and every request body is built from those statics,
 * so the save must run before a request. Dismissing the dialog saves the fields and starts
 * isChackBlock, whose server reply can clear the stored key or block the app.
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

import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbSecurity;
import com.dalvevex.arbstandard.ArbSystem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ArbDbActive {
    private ArbDbMainActivity act;
    private Dialog dialog;
    private ProgressDialog dialogWait;
	private ArbDBEditText editCustomer;
	private ArbDBEditText editPhone;
	private ArbDBEditText editEmail;
    /**
     * Default endpoint; connectionURL2 is used only when regesterWeb gets isUrl2 true, which
     * happens only on a long press of the register button.
     */
    private String connectionURL1 = "http://server1.example/activates/index.php";
	private String connectionURL2 = "http://server2.example/activates/index.php";
	/**
	 * Button tags read back in active_clicker; cancelID has no branch of its own and falls into
	 * the final dismiss branch.
	 */
	private final int cancelID = 0;
	private final int registerID = 1;
    private final int buy2018ID = 8;
    private final int buy2019ID = 9;
    private final int aboutID = 10;
    private Button butRegister;

    public ArbDbActive(ArbDbMainActivity activity) {
		this.act = activity;
        try {
			// Permission is requested before the IMEI is read and logged.
			activity.permissionREAD_PHONE_STATE();
			ArbDbGlobal.addMes(ArbSecurity.getIMEI(activity));
			this.dialog = new Dialog(this.act);
			this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.dialog.setContentView(R.layout.arb_db_active);
			ArbDbGlobal.setLayoutLang(this.dialog, R.id.layout_main);
			ArbDbGlobal.setColorLayout(null, this.dialog, R.id.layout_main, true);
            TextView textTitle = (TextView) this.dialog.findViewById(R.id.textTitle);
            textTitle.setText(ArbDbGlobal.getLang(R.string.active_delete));
            EditText editDeviceID = (ArbDBEditText) this.dialog.findViewById(R.id.editDeviceID);
            String id1 = ArbSecurity.getDiviceSerial(activity);
            // The default device ID is the serial plus a new GUID, so it differs each time the
            // dialog opens; a stored non-empty order ID replaces it.
            editDeviceID.setText(id1 + "-" + ArbDbGlobal.newGuid());
            String orderID = ArbDbSecurity.getOrderID();
            if (!orderID.equals("")) {
                editDeviceID.setText(orderID);
            }
            this.editCustomer = (ArbDBEditText) this.dialog.findViewById(R.id.editCustomer);
			this.editCustomer.setText(ArbDbSetting.customerRegister);
			this.editPhone = (ArbDBEditText) this.dialog.findViewById(R.id.editPhone);
			this.editPhone.setText(ArbDbSetting.phoneRegister);
			this.editEmail = (ArbDBEditText) this.dialog.findViewById(R.id.editEmail);
			this.editEmail.setText(ArbDbSetting.emailRegister);
			this.butRegister = (Button) this.dialog.findViewById(R.id.buttonRegister);
			this.butRegister.setTag(registerID);
			this.butRegister.setOnClickListener(new active_clicker());
			this.butRegister.setOnLongClickListener(new active_2_clicker());
			Button butCancel = (Button) this.dialog.findViewById(R.id.buttonCancel);
			butCancel.setTag(cancelID);
			butCancel.setOnClickListener(new active_clicker());
            Button butAbout = (Button) this.dialog.findViewById(R.id.buttonAbout);
            butAbout.setTag(aboutID);
            butAbout.setOnClickListener(new active_clicker());
			Button buttonBuy2018 = (Button) this.dialog.findViewById(R.id.buttonBuy2018);
			buttonBuy2018.setTag(buy2018ID);
			buttonBuy2018.setOnClickListener(new active_clicker());
			// The 2018 purchase is disabled by a full licence or either yearly one, while the 2019
			// purchase is disabled only by a full licence or the 2019 one.
			if (ArbDbSecurity.buyApp.isFull || ArbDbSecurity.buyApp.year2018 || ArbDbSecurity.buyApp.year2019) {
				buttonBuy2018.setEnabled(false);
			}
            Button buttonBuy2019 = (Button) this.dialog.findViewById(R.id.buttonBuy2019);
			buttonBuy2019.setTag(buy2019ID);
			buttonBuy2019.setOnClickListener(new active_clicker());
            if (ArbDbSecurity.buyApp.isFull || ArbDbSecurity.buyApp.year2019) {
				buttonBuy2019.setEnabled(false);
            }
			// This app variant hides the activation section and shows a fixed contact phone.
			if (ArbDbTypeApp.isHAWSBH) {
                this.dialog.findViewById(R.id.layoutActive).setVisibility(View.GONE);
				TextView textContactPhone = (TextView) this.dialog.findViewById(R.id.textContactPhone);
				TextView textContactMail = (TextView) this.dialog.findViewById(R.id.textContactMail);
				textContactPhone.setText("0500000000");
				
			}
			// With no billing public key, the activation section is hidden as well.
			if (ArbDbTypeApp.base64PublicKey.equals("")) {
                this.dialog.findViewById(R.id.layoutActive).setVisibility(View.GONE);
			}
			// Outside touches cannot close the dialog, so it closes only through the cancel button
			// or a successful server reply.
			this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
            // Silent check: with isDialog false there is no wait dialog and no message, and the
            // only visible effect is relabelling the register button when the reply is "2" or a
            // valid key.
            regesterWeb(false, false);
            // Every dismissal, whether from cancel or from a server result, saves the fields and
            // starts the block check.
            this.dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					saveDetailsCustomer();
					isChackBlock();
				}
			});
			activity.permissionACCESS_COARSE_LOCATION();
		} catch (Exception ex) {
			// A failure anywhere above is logged under code 0050, and the dialog may then be only
			// partly set up or never shown.
			ArbDbGlobal.addError("0050", ex);
		}
	}

	/**
	 * A long press saves the fields and registers against the second server, with messages and a
	 * wait dialog.
	 */
	private class active_2_clicker implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			saveDetailsCustomer();
			regesterWeb(true, true);
			return true;
		}
	}

	private class active_clicker implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			try {
				// Each button gets an Integer tag in the constructor, so the cast relies on that.
				int id = (Integer) view.getTag();
                if (id == buy2018ID) {
                	// The details are saved before billing starts; the two autoBill flags select
                	// the purchase that matches the pressed button.
                	saveDetailsCustomer();
                	ArbDbActive.this.act.autoBill(true, false);
                } else if (id == buy2019ID) {
                	saveDetailsCustomer();
                	ArbDbActive.this.act.autoBill(false, true);
                } else if (id == registerID) {
					saveDetailsCustomer();
					regesterWeb(true, false);
				} else if (id == aboutID) {
                    ArbDbGlobal.showAbout();
				} else {
                    // Cancel, and any unknown tag, closes the dialog, which fires the dismiss
                    // listener.
                    ArbDbActive.this.dialog.dismiss();
				}
			} catch (Exception ex) {
				ArbDbGlobal.addError("0052", ex);
			}
		}
	}

	/**
	 * Trims the three fields into the shared ArbDbSetting statics and persists them; any failure
	 * is logged under code 0051 and nothing is persisted.
	 */
	private void saveDetailsCustomer() {
		try {
			ArbDbSetting.customerRegister = this.editCustomer
					.getText().toString().trim();
			ArbDbSetting.phoneRegister = this.editPhone
					.getText().toString().trim();
			ArbDbSetting.emailRegister = this.editEmail
					.getText().toString().trim();
			ArbDbSetting.writeRegister();
		} catch (Exception ex) {
			ArbDbGlobal.addError("0051", ex);
		}
	}
	
	/**
	 * Runs on the UI thread after the server sends a key that passes verification: it stores and
	 * persists the key, shows success, then restarts the app.
	 */
	private void saveKey(String key){
		try {
			ArbDbSetting.keyRegister = key;
			ArbDbSetting.writeRegister();
			ArbDbGlobal.showMes(R.string.meg_successfully_activated_version);
			this.act.restartApp();
		} catch (Exception ex) {
			ArbDbGlobal.addError("0053", ex);
		}
	}

	// URL-encodes a form value; null is sent as "null"
	private static String encodeValue(String value) throws UnsupportedEncodingException {
		// String.valueOf keeps a null value from throwing and sends it as "null".
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	
	/**
	 * Returns the cached bill count, and queries the database only when that count is 0 and the
	 * connection type is SQLite2; otherwise 0 is sent. On error the cached value is returned.
	 */
	private static int countHistoryBill(){
		int res = ArbDbGlobal.countHistoryBill;
		try{
			if (res == 0 ){
				if (ArbDbGlobal.con().typeSQL == ArbSQLClass.TypeSQL.SQLite2){
					res = ArbDbGlobal.getCountBill();
				}
			}
		} catch (Exception ex) {
			ArbDbGlobal.addError("0055", ex);
		}
		return res;
	}
	
	/**
	 * Posts a "start" form to the chosen server and returns the reply lines joined by newlines and
	 * trimmed. On any exception it returns whatever was read so far, usually "". Only customer,
	 * phone and email are URL-encoded, and imei and imei2 come from two different getIMEI helpers.
	 */
	private String startBuyWeb(boolean isUrl2){
		String res = "";
		try {
			String connectionURL = connectionURL1;
			if (isUrl2){
			    connectionURL = connectionURL2;
			}
			String parameters = "ty=" + this.act.getPackageName();
			parameters += "&imei=" + ArbDbSecurity.getIMEI(this.act);
			parameters += "&order_number=start"; // orderNUmber
			parameters += "&customer=" + encodeValue(ArbDbSetting.customerRegister);
			parameters += "&phone=" + encodeValue(ArbDbSetting.phoneRegister);
			parameters += "&version=" + ArbSystem.getVersionName( ArbDbGlobal.activity);
			parameters += "&billcount=" + Integer.toString(countHistoryBill());
			parameters += "&email=" + encodeValue(ArbDbSetting.emailRegister);
			parameters += "&imei2=" + ArbSecurity.getIMEI(this.act);
			URL url = new URL(connectionURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Only the connect step is limited to 5 seconds; no read timeout is set here.
			connection.setConnectTimeout(5000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestMethod("POST");
			OutputStreamWriter write = new OutputStreamWriter(connection.getOutputStream());
			write.write(parameters);
			write.flush();
			write.close();
			InputStreamReader isr = new InputStreamReader(connection.getInputStream());
			BufferedReader reader = new BufferedReader(isr);
			String line = "";
			while ((line = reader.readLine()) != null){
				// Each line is trimmed and then followed by a newline, and the final trim removes
				// the last newline; for example, a reply of "1" plus a newline becomes "1".
				res += line.trim() + "\n";
			}
			isr.close();
			reader.close();
		} catch (Exception ex) {
			ArbDbGlobal.addError("0055", ex);
		}
		return res.trim();
	}

    /**
     * isDialog controls the empty-name check, the wait dialog, the messages and the dismissal, and
     * isUrl2 selects the server.
     */
    public void regesterWeb(boolean isDialog, boolean isUrl2) {
        try {
            // In dialog mode, an empty customer name stops the request before any network call.
            if (isDialog && editCustomer.getText().toString().equals("")) {
                ArbDbGlobal.showMes(R.string.meg_please_confirm_registration_information);
            } else {
                if (isDialog) {
                    dialogWait = ProgressDialog.show(this.act, "", ArbDbGlobal.getLang(R.string.meg_register_please_wait), true);
                }
                // The request runs off the UI thread, and the reply is interpreted there.
                new Thread() {
                    public void run() {
                        try {
                            final String key = startBuyWeb(isUrl2).trim();
                            ArbDbGlobal.addMes("key length: " + key.length());
                            // A one-character reply is a status code. "1" means registered, "2"
                            // means activation needs contact and the button is relabelled, and "3"
                            // means an activation error. Any other single character is handled as
                            // a connection problem.
                            if (key.length() == 1) {
                                if (key.equals("1")) {
                                    if (isDialog) {
                                        ArbDbGlobal.showMes(R.string.meg_successfully_registered);
                                    }
                                    if (isDialog) {
                                        ArbDbActive.this.dialog.dismiss();
                                    }
                                } else if (key.equals("2")) {
                                    if (isDialog) {
                                        ArbDbGlobal.showMes(R.string.meg_please_contact_activate_version);
                                    }
                                    // View changes are posted to the UI thread because this code
                                    // runs on the worker thread.
                                    act.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ArbDbActive.this.butRegister.setText(ArbDbGlobal.getLang(R.string.active));
                                        }
                                    });
                                    if (isDialog) {
                                        ArbDbActive.this.dialog.dismiss();
                                    }
                                } else if (key.equals("3")) {
                                    if (isDialog) {
                                        ArbDbGlobal.showMes(R.string.meg_error_occurred_activation);
                                    }
                                    if (isDialog) {
                                        ArbDbActive.this.dialog.dismiss();
                                    }
                                } else {
                                    if (isDialog) {
                                        ArbDbGlobal.showMes(R.string.meg_please_check_connection_settings);
                                    }
                                }
                            } else if (ArbDbSecurity.chackCurrentKey(ArbDbActive.this.act, key)) {
                                ArbDbSecurity.setBlockApp(false);
                                if (isDialog) {
                                    ArbDbActive.this.act.runOnUiThread(new Runnable() {
                                        public void run() {
                                            ArbDbActive.this.saveKey(key);
                                        }
                                    });
                                    ArbDbActive.this.dialog.dismiss();
                                } else {
                                    act.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ArbDbActive.this.butRegister.setText(ArbDbGlobal.getLang(R.string.active));
                                        }
                                    });
                                }
                            } else {
                                // A reply that fails the key check gets the same connection
                                // message as an unknown status code.
                                if (isDialog) {
                                    ArbDbGlobal.showMes(R.string.meg_please_check_connection_settings);
                                }
                            }
                        } catch (Exception ex) {
                            ArbDbGlobal.addError("0054", ex);
                        } finally {
                            // The wait dialog exists only in dialog mode; doing this in finally
                            // closes it after errors too.
                            if (isDialog) {
                                ArbDbActive.this.dialogWait.cancel();
                            }
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0055", e);
        }
    }

    /**
     * Sends the same "start" form to the first server and ignores the reply; all errors are
     * swallowed. isChackBlock uses it when the app is in demo mode.
     */
    private static void startRegisterWeb() {
        try {
            String parameters = "ty=" + ArbDbGlobal.activity.getPackageName();
            parameters += "&imei=" + ArbDbSecurity.getIMEI(ArbDbGlobal.activity);
            parameters += "&order_number=start"; // orderNUmber
            parameters += "&customer=" + encodeValue(ArbDbSetting.customerRegister);
            parameters += "&phone=" + encodeValue(ArbDbSetting.phoneRegister);
            parameters += "&version=" + ArbSystem.getVersionName( ArbDbGlobal.activity);
            parameters += "&billcount=" + Integer.toString(countHistoryBill());
            parameters += "&email=" + encodeValue(ArbDbSetting.emailRegister);
            parameters += "&imei2=" + ArbSecurity.getIMEI( ArbDbGlobal.activity);
            URL url = new URL("http://server1.example/activates/index.php");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestMethod("POST");
            OutputStreamWriter write = new OutputStreamWriter(connection.getOutputStream());
            write.write(parameters);
            write.flush();
            write.close();
            InputStreamReader isr = new InputStreamReader(connection.getInputStream());
            BufferedReader reader = new BufferedReader(isr);
            // Opening the input stream makes the request complete, but the reply body is never
            // read.
            isr.close();
            reader.close();
        } catch (Exception e) {
        }
    }

    /**
     * Starts a background check and returns at once. Outside demo mode it reports a licence-state
     * code and acts on the numeric reply: 1 clears the stored key and 2 blocks the app. In demo
     * mode it only sends the start registration.
     */
    public static void isChackBlock() {
        try {
            ArbDbGlobal.addMes("Chack: OK");
            new Thread() {
                public void run() {
                    try {
                        if (!ArbDbSecurity.isDemo()){
                            // A non-zero stored market code is sent unchanged. When it is zero,
                            // local state picks the code in this order: stored key 1 (sent in the
                            // email field), full 2, 2018 4, 2019 5, and otherwise 6 with the bill
                            // count in the email field.
                            int isDemoMarket = ArbDbSecurity.isDemoMarket1;
                            String emailBill = ArbDbSetting.emailRegister;
                            if (isDemoMarket == 0){
                                if (!ArbDbSetting.keyRegister.equals("")) {
                                    isDemoMarket = 1;
                                    emailBill = ArbDbSetting.keyRegister;
                                } else if (ArbDbSecurity.buyApp.isFull) {
                                    isDemoMarket = 2;
                                } else if (ArbDbSecurity.buyApp.year2018) {
                                    isDemoMarket = 4;
                                } else if (ArbDbSecurity.buyApp.year2019) {
                                    isDemoMarket = 5;
                                } else {
                                    isDemoMarket = 6;
                                    emailBill = Integer.toString(ArbDbSecurity.buyApp.billCount);
                                }
                            }
                            ArbDbGlobal.addMes("isBlock: Check");
                            String res = "";
                            String parameters = "ty=" + ArbDbGlobal.activity.getPackageName();
                            parameters += "&imei=" + ArbDbSecurity.getIMEI(ArbDbGlobal.activity);
                            parameters += "&order_number=chackblock"; // orderNUmber
                            parameters += "&isblock=ok2";
                            parameters += "&customer=" + encodeValue(ArbDbSetting.customerRegister);
                            parameters += "&phone=" + encodeValue(ArbDbSetting.phoneRegister);
                            parameters += "&version=" + ArbSystem.getVersionName( ArbDbGlobal.activity);
                            parameters += "&billcount=" + Integer.toString(countHistoryBill());
                            parameters += "&email=" + encodeValue(emailBill);
                            parameters += "&imei2=" + ArbSecurity.getIMEI(ArbDbGlobal.activity);
                            // The stored order ID is sent when there is one, and the literal "No"
                            // otherwise.
                            String orderID = ArbDbSecurity.getOrderID();
                            if (!orderID.equals("")) {
                                parameters += "&order_id=" + orderID;
                            } else {
                                parameters += "&order_id=No";
                            }
                            parameters += "&hackers=" + Integer.toString(isDemoMarket);
                            URL url = new URL("http://server1.example/activates/index.php");
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            // This check gives up connecting after 2 seconds, compared with 5
                            // seconds for registration.
                            connection.setConnectTimeout(2000);
                            connection.setDoOutput(true);
                            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            connection.setRequestMethod("POST");
                            OutputStreamWriter write = new OutputStreamWriter(connection.getOutputStream());
                            write.write(parameters);
                            write.flush();
                            write.close();
                            InputStreamReader isr = new InputStreamReader(connection.getInputStream());
                            BufferedReader reader = new BufferedReader(isr);
                            String line = "";
                            while ((line = reader.readLine()) != null) {
                                res += line.trim() + "\n";
                            }
                            isr.close();
                            reader.close();
                            // The trimmed reply is parsed as an integer, so a reply of "2" plus a
                            // newline blocks the app, and any value other than 1 or 2 changes
                            // nothing.
                            int r = ArbConvert.StrToInt(res.trim());
                            if (r == 1) {
                                ArbDbSetting.keyRegister = "";
                                ArbDbSetting.writeRegister();
                            } else if (r == 2) {
                                ArbDbSecurity.setBlockApp(true);
                            }
                        } else {
                            startRegisterWeb();
                        }
                    } catch (Exception e) {
                    }
                }
            }.start();
        } catch (Exception e) {
            ArbDbGlobal.addError("0055", e);
        }
	}

}
