/*
 * Drives a Bixolon printer through the BixolonPrinter library behind the ArbPrinterBase printing
 * API. The full constructor creates the library object bound to mHandler, and the library reports
 * its events to that handler: connection state, discovery results and print completion. The
 * handler records these in the volatile flags isConnected, isConnectedFull and isDiscovery and in
 * the target fields. portOpen, discoveryUSB and waitCompletePrint poll those flags with 1 ms
 * sleeps and give up after 5000 checks. The printing methods call mPrinter directly, so they
 * assume portOpen has already connected.
 */
package com.dalvevex.arbprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Spinner;

import com.bixolon.printer.BixolonPrinter;

import java.util.HashMap;
import java.util.Set;

public class ArbPrinterBixolon extends ArbPrinterBase {

	// Receive the result that processes the bitmap conversion.
	private final String ACTION_COMPLETE_PROCESS_BITMAP = "com.bixolon.anction.COMPLETE_PROCESS_BITMAP";
	private final String EXTRA_NAME_BITMAP_WIDTH = "BitmapWidth";
	private final String EXTRA_NAME_BITMAP_HEIGHT = "BitmapHeight";
	private final String EXTRA_NAME_BITMAP_PIXELS = "BitmapPixels";

	/**
	 * Both values lie far above the small what codes handled in the switch below, so they cannot
	 * collide with them.
	 */
	private final int MESSAGE_START_WORK = Integer.MAX_VALUE - 2;
	private final int MESSAGE_END_WORK = Integer.MAX_VALUE - 3;

	private BixolonPrinter mPrinter = null;

	public UsbDevice targetDevice = null;
	/**
	 * Set by startDiscovery and cleared when the handler takes a found device, or when
	 * discoveryUSB times out; volatile so polling loops see the handler's writes.
	 */
	public volatile boolean isDiscovery = false;
	/**
	 * Set only by the handler's what 4 case, and only once isConnected is already true; portOpen
	 * waits on it after connecting.
	 */
	public volatile boolean isConnectedFull = false;

	/**
	 * Returning true marks a message as handled; any what not listed falls through to return
	 * false.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// connection state changed
				switch (msg.arg1) {
				case 2:
					isConnected = true;
					break;
				case 1:
					// This state also resets isConnectedFull, so portOpen's second wait lasts
					// until the what 4 message sets it again.
					addMes("Connect Full: " + serverPrinter);
					isConnectedFull = false;
					isConnected = true;
					break;
				case 0:
					addMes("Disconnect01: " + serverPrinter);

					// A failed disconnect is only logged; both flags below are cleared either way.
					try {
						mPrinter.disconnect();
					} catch (Exception e) {
						addError("Printer034", e);
					}
					isConnected = false;
					isConnectedFull = false;

					break;
				}
				return true;
			case 2:
				return true;
			case 3:
				switch (msg.arg1) {
				case 11:
					// Posts MESSAGE_END_WORK back to this same handler, where its case simply
					// consumes it.
					mHandler.obtainMessage(MESSAGE_END_WORK).sendToTarget();
					addMes("Complete to set double byte font.");
					break;
				case 19:
					try {
						// Queries the defined NV image key codes again after an image was defined.
						mPrinter.getDefinedNvImageKeyCodes();
					} catch (Exception e) {
						addError("Printer035", e);
					}
					addMes("Complete to define NV image");
					break;
				case 20:
					try {
						mPrinter.getDefinedNvImageKeyCodes();
					} catch (Exception e) {
						addError("Printer035", e);
					}
					addMes("Complete to remove NV image");
					break;
				case 21:
					addMes("Disconnect02: " + serverPrinter);
					try {
						mPrinter.disconnect();
					} catch (Exception e) {
						addError("Printer035", e);
					}
					isConnected = false;
					isConnectedFull = false;
					break;
				default:
					break;
				}
				return true;
			case 4:
				// Success is announced only if an earlier state message set isConnected; USB
				// connections are labelled "USB" instead of serverPrinter.
				if (isConnected) {
					if (typeConnection == ArbPrinterClass.TypeConnection.USB) {
						addPrinterBase("USB", true, R.string.successfully_connect_printer);
					} else {
						addPrinterBase(serverPrinter, true, R.string.successfully_connect_printer);
					}
					isConnectedFull = true;
				}
				return true;
			case 5:
				return true;
			case 7:
				// paired Bluetooth devices: take the first one
				if (msg.obj == null) {
					addMes("No paired device");
				} else {
					Set<BluetoothDevice> devices = (Set<BluetoothDevice>) msg.obj;

					if (devices != null) {
						// The loop breaks after one pass, so only the first device in the set's
						// iteration order becomes targetPrinter.
						for (BluetoothDevice device : devices) {
							targetPrinter = device.getAddress();
							addMes("Connect printer: " + targetPrinter);
							isDiscovery = false;
							break;
						}
					} else {
						addMes("No connectable device");
						showMes(R.string.no_connectable_printer);
					}
				}
				return true;
			case 8:
				addMes("Complete to print");
				isCompletePrint = true;
				return true;
			case 9:
				String result = "Complete to process bitmap.";
				byte[] data = msg.getData().getByteArray("mono_pixels");
				if (data != null) {
					Intent intent = new Intent();
					intent.setAction(ACTION_COMPLETE_PROCESS_BITMAP);
					intent.putExtra(EXTRA_NAME_BITMAP_WIDTH, msg.arg1);
					intent.putExtra(EXTRA_NAME_BITMAP_HEIGHT, msg.arg2);
					intent.putExtra(EXTRA_NAME_BITMAP_PIXELS, data);
				}
				addMes("01: " + result);
				return true;
			case 10:
				// USB devices found: take the first one
				if (msg.obj == null) {
					addMes("No connected device");
				} else {
					Set<UsbDevice> devices = (Set<UsbDevice>) msg.obj;

					for (UsbDevice device : devices) {
						addMes("Connect printer,   Device name: " + device.getDeviceName() + ", Product ID: " + device.getProductId() + ", Device ID: "
								+ device.getDeviceId());
						// Keeping the UsbDevice lets portOpen and discoveryUSB connect to it later
						// without searching again.
						targetDevice = device;
						targetPrinter = device.getDeviceName();
						isDiscovery = false;
						break;
					}
				}
				return true;
			case 11:
				// let the user pick a USB device
				if (msg.obj == null) {
					addMes("No connected device");
				} else {
					@SuppressWarnings("unchecked")
					final HashMap<String, UsbDevice> usbDeviceMap = (HashMap<String, UsbDevice>) msg.obj;

					// Copying the keys into an array lets the dialog's clicked index map back to a
					// device through items[which].
					final String[] items = usbDeviceMap.keySet().toArray(new String[usbDeviceMap.size()]);

					new AlertDialog.Builder(act).setItems((CharSequence[]) items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Connects straight from the dialog; the outcome arrives later as
							// connection state messages.
							mPrinter.connect(usbDeviceMap.get(items[which]));
						}
					}).show();
				}
				return true;
			case 12:
				// network printers found: take the first address
				if (msg.obj == null) {
					addMes("No connectable device");
				}
				if (msg.obj != null) {
					Set<String> set = (Set<String>) msg.obj;

					if (set != null) {
						// As with Bluetooth, only the first address in array order is taken.
						String[] Network = (String[]) set.toArray(new String[set.size()]);

						for (int i = 0; i < Network.length; i++) {
							targetPrinter = Network[i];
							addMes("Connect printer: " + targetPrinter);
							isDiscovery = false;
							break;
						}
					}
				} else {
					addMes("No connectable device");
				}
				return true;
			case 13:
				addMes("Invalid argument");
				return true;
			case 14:
				addMes("Out of memory");
				return true;
			case 15:
				addMes("NV memory capacity error");
				return true;
			case MESSAGE_START_WORK:
				return true;

			case MESSAGE_END_WORK:
				return true;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Leaves mPrinter null, so only the full constructor yields an instance that can connect or
	 * print.
	 */
	public ArbPrinterBixolon(Activity parents) {
		super(parents);
	}

	public ArbPrinterBixolon(Activity parents, String namePrinter, int modelPrinter, ArbPrinterClass.TypeConnection typeConnection,
			ArbPrinterClass.PrinterCompany printerCompany) {
		super(parents, namePrinter, modelPrinter, typeConnection, printerCompany);

		addMes("ArbPrinterBixolon: " + namePrinter);

		this.act = parents;
		this.typeConnection = typeConnection;
		// The trimmed name serves as the Bluetooth address or network host that portOpen connects
		// to.
		this.serverPrinter = namePrinter.trim();
		this.modelPrinter = modelPrinter;
		this.printerCompany = printerCompany;

		startSetting();

		mPrinter = null;
		targetDevice = null;
		isDiscovery = false;
		isConnected = false;
		isConnectedFull = false;

		try {
			// Passing mHandler routes all library events into the switch above; a failure here is
			// logged rather than thrown, leaving mPrinter possibly null or not switched to the
			// model's mode.
			mPrinter = new BixolonPrinter(act, mHandler, null);
			mPrinter.changeOperatingMode(modelPrinter);
			addMes("modelPrinter: " + Integer.toString(modelPrinter));

		} catch (Exception e) {
			addMes("_" + namePrinter);
			addError("Printer004", e);
		}
	}

	@Override
	public void disconnect() {
		// Does nothing unless connected; the flags are left for the handler's disconnect cases to
		// clear.
		if (isConnected) {
			try {
				if (mPrinter != null) {
					mPrinter.disconnect();
				}
				targetDevice = null;
			} catch (Exception e) {
				addError("Printer014", e);
			}
		}
	}

	public void startDiscovery() {

		isDiscovery = true;
		// Clearing both names first stops a stale address being reused; the handler refills
		// targetPrinter when results arrive.
		this.serverPrinter = "";
		this.targetPrinter = "";

		try {
			if (typeConnection == ArbPrinterClass.TypeConnection.Bluetooth) {
				mPrinter.findBluetoothPrinters();
			} else if (typeConnection == ArbPrinterClass.TypeConnection.Network) {
				mPrinter.findNetworkPrinters(3000);
			} else if (typeConnection == ArbPrinterClass.TypeConnection.USB) {
				// USB search runs only from API level 12, where the USB host API exists; below
				// that isDiscovery stays true until discoveryUSB times out.
				if (Build.VERSION.SDK_INT >= 12) {
					mPrinter.findUsbPrinters();
				}
			}
		} catch (Exception e) {
			addError("Printer010", e);
		}
	}

	public void discoveryUSB() {
		this.startDiscovery();

		try {
			// Waits at least about 5000 ms (5000 sleeps of 1 ms) for the handler to clear
			// isDiscovery; if nothing was found, targetDevice is still null when connect is
			// called, and any exception is logged.
			int check = 0;
			while (isDiscovery) {
				check++;
				Thread.sleep(1);
				if (check > 5000) {
					isDiscovery = false;
				}
			}

			mPrinter.connect(targetDevice);
		} catch (Exception e) {
			addError("Printer006", e);
		}
	}

	public void loadModel(Spinner mSpnSeries) {
		loadModel2(mSpnSeries, R.array.printer_list_bixolon, 2);
	}

	@Override
	public void waitCompletePrint() {
		// Returns either when isCompletePrint becomes true or after about 5000 polls, without
		// telling the caller which; the flag is not reset here, and an interruption is swallowed.
		int check = 0;
		try {
			while (true) {
				if (isCompletePrint) {
					break;
				}

				Thread.sleep(1);

				check++;
				if (check > 5000) {
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Set only on the network path and cleared by portClose, so for Bluetooth and USB it stays
	 * false.
	 */
	private boolean isConnectPort = false;
	/**
	 * Counts opens made while already connected.
	 */
	private int indexOpen = 0;

	@Override
	public boolean portOpen() {
		try {
			addMes("portOpen: 00");
			if (isConnected) {
				// Example: calls 1 to 49 while connected return true at once; the 50th closes the
				// port and falls through to reconnect. Only the network path resets the count to
				// 0.
				indexOpen++;

				// reconnect after every 50 opens
				if (indexOpen == 50) {
					addMes("portClose: Auto");
					portClose();
					Thread.sleep(100);
				} else {
					return true;
				}
			}
			addMes("portOpen: 01");

			// Since isConnectPort stays false for Bluetooth and USB, every call reaching this
			// point reconnects on those paths.
			if (isReconnectionPrinter || (!isConnectPort || !isConnected)) {
				addMes("portOpen: 02");

				if (typeConnection == ArbPrinterClass.TypeConnection.Bluetooth) {
					mPrinter.connect(serverPrinter);
				} else if (typeConnection == ArbPrinterClass.TypeConnection.Network) {
					indexOpen = 0;
					addMes("OpenNetwork: " + serverPrinter);
					isReconnectionPrinter = false;
					// 9100 is the standard raw printing port; 5000 is passed as the last connect
					// argument.
					mPrinter.connect(serverPrinter, 9100, 5000);
					isConnectPort = true;
				} else if (typeConnection == ArbPrinterClass.TypeConnection.USB) {
					addMes("connectPrinter: USB");

					if (targetDevice == null) {
						addMes("discoveryUSB");
						this.discoveryUSB();
					} else {
						mPrinter.connect(targetDevice);
					}
				}

				// The first loop waits for the library's connected state; the second waits for the
				// what 4 confirmation, but its outcome does not affect the result.
				int check = 0;

				while (!isConnected) {
					check++;
					Thread.sleep(1);
					if (check > 5000) {
						break;
					}
				}

				check = 0;

				while (!isConnectedFull) {
					check++;
					Thread.sleep(1);
					if (check > 5000) {
						break;
					}
				}

				// The result depends only on isConnected, so a timeout in the second wait still
				// returns true.
				if (isConnected) {
					return true;
				} else {
					showMes(R.string.printer_is_offline);
					return false;
				}
			} else {
				return true;
			}
		} catch (Exception e) {
			addError("Printer004", e);
			showMes(R.string.connect_the_printer_error);
			addMes("namePrinter: " + serverPrinter);

			return false;
		}
	}

	@Override
	public boolean portClose() {
		isConnectPort = false;
		addMes("Close: " + serverPrinter);

		try {
			// Clearing isConnected before disconnecting means the next portOpen always takes the
			// reconnect path.
			isConnected = false;
			if (mPrinter != null) {
				mPrinter.disconnect();
			}
		} catch (Exception e) {
			addError("Printer014", e);
		}

		return true;
	}

	@Override
	public void printBmp(Bitmap bmp) throws Exception {
		addMes("printBmp");
		mPrinter.printBitmap(bmp, 1, -1, 50, true);
	}

	@Override
	public boolean printText(String printText, boolean isBig) throws Exception {
		super.printText(printText, isBig);

		try {
			// Only Right alignment changes the alignment argument; any other alignment prints with
			// the same arguments.
			if (alignmentDef == ArbPrinterClass.TAlignment.Right) {
				mPrinter.printDotMatrixText(printText, 2, 0, 0, true);
			} else {
				mPrinter.printDotMatrixText(printText, 0, 0, 0, true);
			}

			return true;
		} catch (Exception e) {
			addError("Printer009", e);
		}

		return false;
	}

	@Override
	public boolean printBarcode(String barcodeID, int width, int height) {

		// Symbology, alignment, position and HRI visibility are fixed; only the width and height
		// come from the caller.
		int alignment = 0;
		int position = 0;
		int symbology = 69;
		boolean hriVisible = false;

		try {
			mPrinter.lineFeed(0, true);
			mPrinter.print1dBarcode(barcodeID, symbology, alignment, width, height, position, hriVisible);

			mPrinter.formFeed(true);
			mPrinter.lineFeed(4, true);
			return true;
		} catch (Exception e) {
			addError("Printer021", e);
		}

		return false;
	}

	@Override
	public void cutPaper() throws Exception {
		try {
			addMes("cutPaper");
			mPrinter.cutPaper(true);

		} catch (Exception e) {
			// Errors are logged rather than rethrown, despite the throws clause.
			addError("Printer016", e);
		}
	}

	@Override
	public void sendBuzzer() throws Exception {
		try {
			addMes("sendBuzzer");
			byte[] important_command2 = { 7 };
			mPrinter.executeDirectIo(important_command2, true);

		} catch (Exception e) {
			addError("Printer016", e);
		}
	}

	@Override
	public void openCashDrawer() throws Exception {
		try {
			addMes("openCashDrawer");
			byte[] important_command2 = { (byte) 0x1b, (byte) 0x70, (byte) 0x00, (byte) 0x19, (byte) 0xFA };
			mPrinter.executeDirectIo(important_command2, true);

		} catch (Exception e) {
			// Errors are logged under the "Drawer" tag and not rethrown.
			addError("Drawer", e);
		}
	}
}
