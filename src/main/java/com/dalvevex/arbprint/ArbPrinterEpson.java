/*
 * Drives receipt printers through the Epson ePOS2 SDK by queuing commands on one Printer object,
 * then connecting, sending and waiting for the SDK's receive callback. Each public print path
 * creates the Printer, queues images, text, barcodes, cuts, drawer kicks or buzzer bytes, then
 * calls printData to connect, check status and send. The static isPrinterRun flag is the shared
 * lock: a job sets it and waitConnect spins until clearBuffer releases it. That release normally
 * happens when onPtrReceive hands off to disconnectPrinter. Discovery fills in the target, model
 * index and connection type from the first reported device.
 */
package com.dalvevex.arbprint;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.epson.epos2.Epos2CallbackCode;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.discovery.FilterOption;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

public class ArbPrinterEpson extends ArbPrinterBase implements ReceiveListener {
	/**
	 * Static, so one running job on any instance makes waitConnect block on every instance; only
	 * setPrinterRun clears it.
	 */
	public static boolean isPrinterRun = false;
	private Printer mPrinter = null;
	/**
	 * Written on the SDK callback thread in onPtrReceive and read on the print thread after
	 * waitConnect, hence volatile.
	 */
	private volatile boolean isJobFailed = false;
	/**
	 * True from startDiscovery until endDiscovery finishes.
	 */
	public boolean isRunDiscovery = false;


	public ArbPrinterEpson(Activity a) {
		super(a);
	}

	public ArbPrinterEpson(Activity a, String serverPrinter, int modelPrinter, ArbPrinterClass.TypeConnection typeConnection, ArbPrinterClass.PrinterCompany company) {
		super(a, serverPrinter, modelPrinter, typeConnection, company);
		addMes("ArbPrinterEpson: " + serverPrinter);

		act = a;

		this.typeConnection = typeConnection;

		// Both names are trimmed; serverPrinter keeps the plain form while serverPrinterConnect is
		// the one passed to connect.
		this.serverPrinter = serverPrinter.trim();
		this.serverPrinterConnect = serverPrinter.trim();

		this.modelPrinter = modelPrinter;

		printerCompany = company;

		// Network targets need the SDK's "TCP:" prefix; a value such as prn1 becomes TCP:prn1,
		// while an empty value or one already holding tcp: in any case is left alone.
		if (this.typeConnection == ArbPrinterClass.TypeConnection.Network && !this.serverPrinterConnect.equals("") && this.serverPrinterConnect.toUpperCase().indexOf("TCP:") < 0) {
			this.serverPrinterConnect = "TCP:" + this.serverPrinterConnect;
		}


		startSetting();

		// Starts every new instance with the shared run flag released.
		setPrinterRun(0);
	}

	/**
	 * The index is ignored; every caller ends up clearing the flag, which lets any thread blocked
	 * in waitConnect continue.
	 */
	private void setPrinterRun(int index) {
		isPrinterRun = false;
	}




	/**
	 * Replaces mPrinter with a fresh SDK Printer built from modelPrinter and registers this class
	 * for the job result, so onPtrReceive fires after sendData; returns false, with the error
	 * logged, when the SDK refuses the model.
	 */
	private boolean createPrinter() {
		try {
			mPrinter = new Printer(modelPrinter, 0, act);
		} catch (Exception e) {
			addError("Printer001", e);
			return false;
		}

		mPrinter.setReceiveEventListener(this);
		return true;
	}


	@Override
	public void cutPaper() {
		try {
			addMes("cutPaper");

			// Only queues the cut; nothing reaches the printer until printData sends the buffer.
			mPrinter.addCut(Printer.CUT_FEED);

			// The drawer kick takes priority, so with both options on only the drawer is opened
			// and the buzzer is not sent.
			if (isAutoOpenDrawer) {
				openCashDrawer();
			} else if (isBuzzer) {
				sendBuzzer();
			}
		} catch (Exception e) {
			addError("Printer016", e);
		}
	}

	@Override
	public void sendBuzzer() {
		try {
			addMes("sendBuzzer");

			// BEL
			byte[] data = new byte[1];
			data[0] = 7;

			mPrinter.addCommand(data);
		} catch (Exception e) {
			addError("Printer016", e);
		}
	}


	@Override
	public void openCashDrawer() {
		try {
			addMes("openCashDrawer");
			// ESC p m t1 t2: drawer kick pulse, timing depends on the model
			byte[] data = new byte[5];

			// Models 6, 7 and 17 get the second byte set; every other index, including any outside
			// 0 to 17, gets the first.
			if (modelPrinter == 0) {
				data[0] = 0x1b;
				data[1] = 0x70;
				data[2] = 0;
				data[3] = 0x19;
				data[4] = (byte) 0xfa;
			} else if (modelPrinter == 1) {
				data[0] = 0x1b;
				data[1] = 0x70;
				data[2] = 0;
				data[3] = 0x19;
				data[4] = (byte) 0xfa;
			} else if (modelPrinter == 2) {
				data[0] = 0x1b;
				data[1] = 0x70;
				data[2] = 0;
				data[3] = 0x19;
				data[4] = (byte) 0xfa;
			} else if (modelPrinter == 3) {
				data[0] = 0x1b;
				data[1] = 0x70;
				data[2] = 0;
				data[3] = 0x19;
				data[4] = (byte) 0xfa;
			} else if (modelPrinter == 4) {
				data[0] = 0x1b;
				data[1] = 0x70;
				data[2] = 0;
				data[3] = 0x19;
				data[4] = (byte) 0xfa;
			} else if (modelPrinter == 5) {
				data[0] = 0x1b;
				data[1] = 0x70;
				data[2] = 0;
				data[3] = 0x19;
				data[4] = (byte) 0xfa;
			} else if (modelPrinter == 6) {
				data[0] = 0x1b;
				data[1] = 0x70;
				data[2] = 0x30;
				data[3] = 0x37;
				data[4] = 0x79;
			} else if (modelPrinter == 7) {
				data[0] = 0x1b;
				data[1] = 0x70;
				data[2] = 0x30;
				data[3] = 0x37;
				data[4] = 0x79;
			} else if (modelPrinter == 8) {
				data[0] = 0x1b;
				data[1] = 0x70;
				data[2] = 0;
				data[3] = 0x19;
				data[4] = (byte) 0xfa;
			} else if (modelPrinter == 9) {
				data[0] = 0x1b;
				data[1] = 0x70;
				data[2] = 0;
				data[3] = 0x19;
				data[4] = (byte) 0xfa;
			} else if (modelPrinter == 10) {
				data[0] = 0x1b;
				data[1] = 0x70;
				data[2] = 0;
				data[3] = 0x19;
				data[4] = (byte) 0xfa;
			} else if (modelPrinter == 11) {
				data[0] = 0x1b;
				data[1] = 0x70;
				data[2] = 0;
				data[3] = 0x19;
				data[4] = (byte) 0xfa;
			} else if (modelPrinter == 12) {
				data[0] = 0x1b;
				data[1] = 0x70;
				data[2] = 0;
				data[3] = 0x19;
				data[4] = (byte) 0xfa;
			} else if (modelPrinter == 13) {
				data[0] = 0x1b;
				data[1] = 0x70;
				data[2] = 0;
				data[3] = 0x19;
				data[4] = (byte) 0xfa;
			} else if (modelPrinter == 14) {
				data[0] = 0x1b;
				data[1] = 0x70;
				data[2] = 0;
				data[3] = 0x19;
				data[4] = (byte) 0xfa;
			} else if (modelPrinter == 15) {
				data[0] = 0x1b;
				data[1] = 0x70;
				data[2] = 0;
				data[3] = 0x19;
				data[4] = (byte) 0xfa;
			} else if (modelPrinter == 16) {
				data[0] = 0x1b;
				data[1] = 0x70;
				data[2] = 0;
				data[3] = 0x19;
				data[4] = (byte) 0xfa;
			} else if (modelPrinter == 17) {
				data[0] = 0x1b;
				data[1] = 0x70;
				data[2] = 0x30;
				data[3] = 0x37;
				data[4] = 0x79;
			} else{
				data[0] = 0x1b;
				data[1] = 0x70;
				data[2] = 0;
				data[3] = 0x19;
				data[4] = (byte) 0xfa;
			}

			// Queued like the cut, so callers must still send the buffer through printData.
			mPrinter.addCommand(data);
		} catch (Exception e) {
			addError("Printer019", e);
		}
	}



	@Override
	public void openCashDrawerConnected() {
		// Runs off the caller's thread because waitConnect and the SDK connect and send may take
		// time.
		new Thread() {
			@Override
			public void run() {
				try {
					// Waits for any job in progress before claiming the shared flag for this one.
					waitConnect();
					isPrinterRun = true;

					sleep(50);
					if (!createPrinter()) {
						return;
					}

					openCashDrawer();

					// On failure the buffer is dropped here; on success the flag is later released
					// through onPtrReceive.
					if (!printData()) {
						clearBuffer();
					}

				} catch (Exception e) {
					addError("Printer007", e);
				}
			}
		}.start();
	}

	/**
	 * Safe to call repeatedly: after the first call mPrinter is null and nothing happens, so the
	 * flag is released only when a printer was still held.
	 */
	private void clearBuffer() {
		if (mPrinter != null) {
			mPrinter.clearCommandBuffer();
			// Detaches the listener before dropping the object so a late result cannot reach this
			// instance through it.
			mPrinter.setReceiveEventListener(null);
			mPrinter = null;

			setPrinterRun(1);
		}
	}

	/**
	 * Returns true once sendData accepts the buffer; whether the job itself succeeded is reported
	 * later through onPtrReceive and isJobFailed.
	 */
	private boolean printData() {
		boolean flag = true;
		if (mPrinter == null) {
			return false;
		}

		if (!connectPrinter()) {
			return false;
		}

		PrinterStatusInfo status = mPrinter.getStatus();

		// Near-end paper and low battery are only logged; they do not stop the job.
		dispPrinterWarnings(status);

		// A missing status, lost connection or offline printer ends the attempt here, and the
		// connection is dropped so the next job can connect again.
		if (!isPrintable(status)) {
			disconnect();

			return false;
		}

		try {
			mPrinter.sendData(Printer.PARAM_DEFAULT);
		} catch (Exception e) {
			addError("Printer003", e);
			disconnect();

			return false;
		}
		return flag;
	}


	@Override
	public void disconnect() {
		// Any exception is swallowed, including the one from a null mPrinter, so isConnected stays
		// unchanged when disconnecting fails.
		try{
			mPrinter.disconnect();

			this.isConnected = false;
		} catch (Exception e2) {
		}
	}

	private boolean connectPrinter() {
		boolean isBeginTransaction = false;
		if (mPrinter == null) {
			return false;
		}

		try {
			// Repeated here because serverPrinterConnect can be reassigned after construction, for
			// example by discovery, which stores the bare device name.
			if (this.typeConnection == ArbPrinterClass.TypeConnection.Network && this.serverPrinterConnect.toUpperCase().indexOf("TCP:") < 0) {
				this.serverPrinterConnect = "TCP:" + this.serverPrinterConnect;
			}

			addPrinterBase(this.serverPrinter, true, R.string.successfully_connect_printer);
			// Failure shows the connect error to the user and logs the exact target string tried.
			mPrinter.connect(this.serverPrinterConnect, Printer.PARAM_DEFAULT);
		} catch (Exception e) {
			addError("Printer004", e);
			showMes(R.string.connect_the_printer_error);
			addMes("Connect printer error: " + this.serverPrinterConnect);

			return false;
		}

		try {
			mPrinter.beginTransaction();
			isBeginTransaction = true;
		} catch (Exception e) {
			addError("Printer005", e);
		}

		if (!isBeginTransaction) {
			disconnect();
		}

		return true;
	}

	/**
	 * Tears down in order: ends the transaction, disconnects, then clearBuffer discards the
	 * buffer, drops mPrinter and releases the run flag.
	 */
	public void disconnectPrinter() {
		if (mPrinter != null) {
			try {
				mPrinter.endTransaction();
			} catch (Exception e) {
				addError("Printer006", e);
			}

			disconnect();
			clearBuffer();

			setPrinterRun(2);
		}
	}

	/**
	 * The printer counts as usable only when the status exists, reports a connection and reports
	 * being online.
	 */
	private boolean isPrintable(PrinterStatusInfo status) {
		if (status == null) {
			return false;
		}

		if (status.getConnection() == Printer.FALSE) {
			return false;
		} else if (status.getOnline() == Printer.FALSE) {
			return false;
		}

		return true;
	}

	/**
	 * Every condition that holds is both appended to the returned text and shown separately, so a
	 * printer that is offline and out of paper yields two messages; mechanical and autocutter
	 * errors share one message pair.
	 */
	private String makeErrorMessage(PrinterStatusInfo status) {
		String msg = "";

		if (status.getOnline() == Printer.FALSE) {
			msg += act.getString(R.string.printer_is_offline);
			showMes(R.string.printer_is_offline);
		}
		if (status.getConnection() == Printer.FALSE) {
			msg += act.getString(R.string.handlingmsg_err_no_response);
			showMes(R.string.handlingmsg_err_no_response);
		}
		if (status.getCoverOpen() == Printer.TRUE) {
			msg += act.getString(R.string.handlingmsg_err_cover_open);
			showMes(R.string.handlingmsg_err_cover_open);
		}
		if (status.getPaper() == Printer.PAPER_EMPTY) {
			msg += act.getString(R.string.handlingmsg_err_receipt_end);
			showMes(R.string.handlingmsg_err_receipt_end);
		}
		if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.SWITCH_ON) {
			msg += act.getString(R.string.handlingmsg_err_paper_feed);
			showMes(R.string.handlingmsg_err_paper_feed);
		}
		if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
			msg += act.getString(R.string.handlingmsg_err_autocutter);
			msg += act.getString(R.string.handlingmsg_err_need_recover);
			showMes(R.string.handlingmsg_err_autocutter);
			showMes(R.string.handlingmsg_err_need_recover);
		}
		if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
			msg += act.getString(R.string.handlingmsg_err_unrecover);
			showMes(R.string.handlingmsg_err_unrecover);
		}
		// The overheat and wrong-paper details are read only when the error status is the
		// auto-recover kind.
		if (status.getErrorStatus() == Printer.AUTORECOVER_ERR) {
			if (status.getAutoRecoverError() == Printer.HEAD_OVERHEAT) {
				msg += act.getString(R.string.handlingmsg_err_overheat);
				msg += act.getString(R.string.handlingmsg_err_head);
				showMes(R.string.handlingmsg_err_overheat);
				showMes(R.string.handlingmsg_err_head);
			}
			if (status.getAutoRecoverError() == Printer.MOTOR_OVERHEAT) {
				msg += act.getString(R.string.handlingmsg_err_overheat);
				msg += act.getString(R.string.handlingmsg_err_motor);
				showMes(R.string.handlingmsg_err_overheat);
				showMes(R.string.handlingmsg_err_motor);
			}
			if (status.getAutoRecoverError() == Printer.BATTERY_OVERHEAT) {
				msg += act.getString(R.string.handlingmsg_err_overheat);
				msg += act.getString(R.string.handlingmsg_err_battery);
				showMes(R.string.handlingmsg_err_overheat);
				showMes(R.string.handlingmsg_err_battery);
			}
			if (status.getAutoRecoverError() == Printer.WRONG_PAPER) {
				msg += act.getString(R.string.handlingmsg_err_wrong_paper);
				showMes(R.string.handlingmsg_err_wrong_paper);
			}
		}
		if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0) {
			msg += act.getString(R.string.handlingmsg_err_battery_real_end);
			showMes(R.string.handlingmsg_err_battery_real_end);
		}

		return msg;
	}

	/**
	 * Collects near-end paper and battery level 1 warnings into one log line; nothing is logged
	 * when neither applies.
	 */
	private void dispPrinterWarnings(PrinterStatusInfo status) {
		String warningsMsg = "";

		if (status == null) {
			return;
		}

		if (status.getPaper() == Printer.PAPER_NEAR_END) {
			warningsMsg += act.getString(R.string.handlingmsg_warn_receipt_near_end);
		}

		if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_1) {
			warningsMsg += act.getString(R.string.handlingmsg_warn_battery_near_end);
		}

		if (!warningsMsg.equals("")) {
			addMes("------dispPrinterWarnings: " + warningsMsg);

		}
	}

	@Override
	public void onPtrReceive(Printer printerObj, int code, final PrinterStatusInfo status, String printJobId) {
		isJobFailed = code != Epos2CallbackCode.CODE_SUCCESS;
		act.runOnUiThread(new Runnable() {
			public synchronized void run() {

				dispPrinterWarnings(status);


				// The teardown runs on a separate thread so endTransaction and disconnect stay off
				// the UI thread; its clearBuffer is what wakes threads in waitConnect.
				new Thread(new Runnable() {
					public void run() {
						disconnectPrinter();
					}
				}).start();
			}
		});
	}



	/**
	 * Positions in this list are the model indexes used by getModelIndex and openCashDrawer, 0 for
	 * m10 through 17 for h6000, so the order must stay in step with both.
	 */
	public void loadModel(Spinner mSpnSeries) {
		ArrayAdapter<SpnModelsItem> seriesAdapter;

		seriesAdapter = new ArrayAdapter<SpnModelsItem>(act, android.R.layout.simple_spinner_item);
		seriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		seriesAdapter.clear();
		seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_m10), Printer.TM_M10));
		seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_m30), Printer.TM_M30));
		seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_p20), Printer.TM_P20));
		seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_p60), Printer.TM_P60));
		seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_p60ii), Printer.TM_P60II));
		seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_p80), Printer.TM_P80));
		seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t20), Printer.TM_T20));
		seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t70), Printer.TM_T70));
		seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t81), Printer.TM_T81));
		seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t82), Printer.TM_T82));
		seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t83), Printer.TM_T83));
		seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t88), Printer.TM_T88));
		seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t90), Printer.TM_T90));
		seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t90kp), Printer.TM_T90KP));
		seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_u220), Printer.TM_U220));
		seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_u330), Printer.TM_U330));
		seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_l90), Printer.TM_L90));
		seriesAdapter.add(new SpnModelsItem(act.getString(R.string.printerseries_h6000), Printer.TM_H6000));
		mSpnSeries.setAdapter(seriesAdapter);
		// Position 7 is the t70 entry, the same default getModelIndex returns.
		mSpnSeries.setSelection(7);
	}

	/**
	 * Maps a device name to a list position: "TM-" is stripped, then substrings are tested in
	 * order and the first hit wins; with no hit the result is 7.
	 */
	public int getModelIndex(String mes) {
		int result = 7;

		int i = 0;
		int j = 0;
		int k = 0;

		mes = mes.replace("TM-", "");

		// Matching is case-sensitive, so m10 and m30 are found only in lower case and the rest
		// only in upper case.
		if ((i = mes.indexOf("m10")) >= 0) {
			return 0;
		}
		if ((j = mes.indexOf("m30")) >= 0) {
			return 1;
		}
		if ((k = mes.indexOf("P20")) >= 0) {
			return 2;
		}
		if ((k = mes.indexOf("P20")) >= 0) {
			result = 2;
		} else if ((k = mes.indexOf("P60II")) >= 0) {
			result = 4;
		} else if ((k = mes.indexOf("P60")) >= 0) {
			result = 3;
		} else if ((k = mes.indexOf("P80")) >= 0) {
			result = 5;
		} else if ((k = mes.indexOf("T20")) >= 0) {
			result = 6;
		} else if ((k = mes.indexOf("T70")) >= 0) {
			result = 7;
		} else if ((k = mes.indexOf("T81")) >= 0) {
			result = 8;
		} else if ((k = mes.indexOf("T82")) >= 0) {
			result = 9;
		} else if ((k = mes.indexOf("T83")) >= 0) {
			result = 10;
		} else if ((k = mes.indexOf("T88")) >= 0) {
			result = 11;
		} else if ((k = mes.indexOf("T90KP")) >= 0) {
			result = 13;
		} else if ((k = mes.indexOf("T90")) >= 0) {
			result = 12;
		} else if ((k = mes.indexOf("U220")) >= 0) {
			result = 14;
		} else if ((k = mes.indexOf("U330")) >= 0) {
			result = 15;
		} else if ((k = mes.indexOf("L90")) >= 0) {
			result = 16;
		} else if ((k = mes.indexOf("H6000")) >= 0) {
			result = 17;
		}

		return result;
	}

	/**
	 * Clears the current target first, so until a device is reported the instance has no printer
	 * address; start failures are only logged.
	 */
	public void startDiscovery() {
		this.isRunDiscovery = true;
		this.serverPrinter = "";
		this.serverPrinterConnect = "";
		this.targetPrinter = "";

		FilterOption mFilterOption = new FilterOption();
		mFilterOption.setDeviceType(Discovery.TYPE_PRINTER);
		// Limits results to printers identified by name.
		mFilterOption.setEpsonFilter(Discovery.FILTER_NAME);
		try {
			Discovery.start(act, mFilterOption, mDiscoveryListener);
		} catch (Exception e) {
			addError("Printer010", e);
		}
	}

	public void endDiscovery() {
		// stopping can fail while discovery is still busy; retry until it stops
		while (true) {
			try {
				Discovery.stop();
			} catch (Epos2Exception e) {
				addError("Printer012", e);
				if (e.getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
					continue;
				}
			}

			// Reached after a successful stop or any error other than ERR_PROCESSING, so the flag
			// is cleared even if stopping failed for another reason.
			this.isRunDiscovery = false;
			break;
		}
	}

	/**
	 * Adopts the reported device as the current printer and then stops discovery, so the device
	 * reported first becomes the target.
	 */
	private DiscoveryListener mDiscoveryListener = new DiscoveryListener() {
		@Override
		public void onDiscovery(final DeviceInfo deviceInfo) {
			act.runOnUiThread(new Runnable() {
				public synchronized void run() {
					serverPrinter = deviceInfo.getDeviceName();
					serverPrinterConnect = serverPrinter;
					modelPrinter = getModelIndex(deviceInfo.getDeviceName());
					targetPrinter = deviceInfo.getTarget();

					// The connection type comes from the target text: one containing USB means
					// USB, TCP: means network, anything else is treated as Bluetooth.
					if (targetPrinter.toUpperCase().indexOf("USB") >= 0) {
						typeConnection = ArbPrinterClass.TypeConnection.USB;
					} else if (targetPrinter.toUpperCase().indexOf("TCP:") >= 0) {
						typeConnection = ArbPrinterClass.TypeConnection.Network;
					} else {
						typeConnection = ArbPrinterClass.TypeConnection.Bluetooth;
					}

					endDiscovery();
				}
			});
		}
	};

	/**
	 * Polls every millisecond with no timeout, so it returns only after something calls
	 * setPrinterRun; an interrupt ends the wait with the error logged.
	 */
	public void waitConnect() {
		try {
			while (isPrinterRun) {
				Thread.sleep(1);
			}

		} catch (Exception e) {
			addError("Printer024", e);
		}
	}

	@Override
	public boolean printBills2() {
		boolean flag = true;
		super.printBills2();

		try {
			isPrinterRun = true;
			isJobFailed = false;

			if (!createPrinter()) {

				return false;
			}

			// Holds the indexes of bills queued in this pass, up to 1000; one more would throw and
			// end in the catch with a false result.
			int[] hold = new int[1000];
			int k = -1;

			// Takes a copy so the loop bound stays fixed while the bills are queued.
			int indexBillsHold = indexBills;
			for (int i = 0; i <= indexBillsHold; i++) {
				if (bills[i].isPrint) {
					if (printBitmap(bills[i].bill)) {
						k++;
						hold[k] = i;
					} else {
						// clearBuffer drops mPrinter, so every later bill in this loop and the
						// printData call below also fail and the queued bills are marked for
						// printing again.
						bills[i].isPrint = true;
						clearBuffer();
						flag = false;
					}
				}
			}


			// If sending fails, every bill queued so far is marked for printing again before the
			// buffer is dropped.
			if (!printData()) {
				addMes("---------------Error: printData---------------");
				for (int m = 0; m <= k; m++) {
					bills[hold[m]].isPrint = true;
				}
				clearBuffer();
				return false;
			} else {
				// Blocks until the receive callback has released the flag, after which isJobFailed
				// holds the job's result.
				waitConnect();

				clearBuffer();
				for (int m = 0; m <= k; m++) {
					// Bills are passed to freePrintBill only when the printer reported success;
					// otherwise they stay marked for a later attempt.
					if (isJobFailed) {
						bills[hold[m]].isPrint = true;
					} else {
						freePrintBill(hold[m]);
					}
				}
				if (isJobFailed) {
					flag = false;
				}
			}
		} catch (Exception e) {
			addError("Printer015", e);
			flag = false;
		}


		return flag;
	}

	public boolean printBarcode2(String barcode, int barcodeWidth, int barcodeHeight) {
		if (mPrinter == null) {
			return false;
		}

		try {
			// The symbology, text position and font are fixed values; only the data and size come
			// from the caller, and every barcode is followed by its own cut.
			mPrinter.addBarcode(barcode, 6, 2, 0, barcodeWidth, barcodeHeight);
			cutPaper();

			return true;
		} catch (Exception e) {
			addError("Printer002", e);
		}

		return false;
	}

	@Override
	public void printBarcode(final String barcode, final int barcodeWidth, final int barcodeHeight, final int count) {
		new Thread() {
			public void run() {
				try {
					addMes("printBillTextEpson");

					// Waits for tryPrintBillText to succeed so barcode and bill-text jobs do not
					// overlap; the finally below resets isPrintBillText for the next one.
					while (!tryPrintBillText()) {
						sleep(1);
					}

					if (!createPrinter()) {
						return;
					}

					if (mPrinter == null) {
						return;
					}

					isPrinterRun = true;
					// Each of the count copies is a separate barcode and cut in one buffer, so
					// count 3 gives three cut labels in a single send.
					for (int i = 0; i < count ;i++){
						printBarcode2(barcode, barcodeWidth, barcodeHeight);
					}

					// When sending fails, clearBuffer releases the flag, so the waitConnect below
					// returns at once.
					if (!printData()) {
						clearBuffer();
					}

					waitConnect();

					clearBuffer();
				} catch (Exception e) {
					addError("Printer002", e);
				}finally{
					isPrintBillText = false;
				}
			}
		}.start();
	}

	@Override
	public boolean printBitmap(Bitmap data) {
		if (mPrinter == null) {
			return false;
		}

		// A missing or recycled bitmap counts as success with nothing queued, so printBills2
		// treats such a bill as printed.
		if (data == null) {
			return true;
		}

		if (data.isRecycled()) {
			return true;
		}

		try {
			// Queues the whole bitmap as one-colour dithered monochrome, followed by a cut.
			mPrinter.addImage(data, 0, 0,
					data.getWidth(),
					data.getHeight(),
					Printer.COLOR_1,
					Printer.MODE_MONO,
					Printer.HALFTONE_DITHER,
					Printer.PARAM_DEFAULT,
					Printer.COMPRESS_AUTO);

			cutPaper();

			return true;
		} catch (Exception e) {
			addError("Printer002", e);
		}

		return false;
	}

	@Override
	public boolean printText(String data) throws Exception {
		super.printText(data);

		try {
			if (mPrinter == null) {
				return false;
			}

			// Adds one blank line before the text and two after, then the cut, all within the same
			// buffer.
			mPrinter.addFeedLine(1);
			mPrinter.addText(data + "\n");
			mPrinter.addFeedLine(2);
			cutPaper();

			return true;
		} catch (Exception e) {
			addError("Printer002", e);
		}
		return false;
	}

	@Override
	public void printBillText(final ArbPrinterClass.PrintText[] billText) {
		new Thread() {
			public void run() {
				try {
					addMes("printBillTextEpson");

					while (!tryPrintBillText()) {
						sleep(1);
					}

					if (!createPrinter()) {
						return;
					}

					if (mPrinter == null) {
						return;
					}

					isPrinterRun = true;

					// The bill rows are flattened to one string and queued as a single text block.
					final String billStr = getBillText(billText);
					printText(billStr);

					if (!printData()) {
						clearBuffer();
					}

					waitConnect();

					clearBuffer();
				} catch (Exception e) {
					addError("Printer002", e);
				}finally{
					isPrintBillText = false;
				}
			}
		}.start();
	}

	@Override
	public void printTested(final Bitmap bmpBill, final ArbPrinterClass.PrintText[] billText) {
		try {
			// The wait dialog is created on the calling thread and cancelled in the finally below,
			// on every exit path of the worker.
			final ProgressDialog waitDialog = ProgressDialog.show(act, "", act.getString(R.string.tested_please_wait), true);

			new Thread() {
				public void run() {
					try {
						isPrinterRun = true;

						sleep(50);
						if (!createPrinter()) {

							return;
						}

						// The pauses space out creation, queuing and sending.
						sleep(500);
						if (bmpBill != null) {
							printBitmap(bmpBill);
						}


						sleep(500);

						if (!printData()) {
							clearBuffer();
							return;
						}

						// Keeps the dialog showing until the printer reports the job result.
						waitConnect();
					} catch (Exception e) {
						addError("Printer007", e);
					} finally {
						waitDialog.cancel();
					}
				}
			}.start();
		} catch (Exception e) {
			addError("Printer008", e);
		}
	}

}
