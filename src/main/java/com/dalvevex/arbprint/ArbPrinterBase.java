/*
 * Queues bill bitmaps and prints them on background threads, and lays out text bills and barcodes.
 * The connection is reached through hooks (port, paper cut, buzzer, drawer, bitmap and text
 * output) that do nothing or return false in this class. printBill stores a bitmap in bills, then
 * printBills sends each pending entry through printBitmap, which opens the port, prints, cuts and
 * frees the slot via setCompletePrint; a failed pass starts the checkAbiderBills retry rounds.
 * Text and barcode jobs instead share the isPrintBillText gate. startSetting must run before
 * printBill so bills exists, and printerBase is a static table of offline servers shared by every
 * instance.
 */
package com.dalvevex.arbprint;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dalvevex.arbstandard.ArbGlobal;

public class ArbPrinterBase {
	/**
	 * Codes passed to addError so each logged exception names the place that caught it.
	 */
	public final String Error001 = "Printer001";
	public final String Error002 = "Printer002";
	public final String Error003 = "Printer003";
	public final String Error004 = "Printer004";
	public final String Error005 = "Printer005";
	public final String Error006 = "Printer006";
	public final String Error007 = "Printer007";
	public final String Error008 = "Printer008";
	public final String Error009 = "Printer009";
	public final String Error010 = "Printer010";
	public final String Error011 = "Printer011";
	public final String Error012 = "Printer012";
	public final String Error013 = "Printer013";
	public final String Error014 = "Printer014";
	public final String Error015 = "Printer015";
	public final String Error016 = "Printer016";
	public final String Error017 = "Printer017";
	public final String Error018 = "Printer018";
	public final String Error019 = "Printer019";
	public final String Error020 = "Printer020";
	public final String Error021 = "Printer021";
	public final String Error022 = "Printer022";
	public final String Error023 = "Printer023";
	public final String Error024 = "Printer024";
	public final String Error025 = "Printer025";
	public final String Error026 = "Printer026";
	public final String Error028 = "Printer028";
	public final String Error029 = "Printer029";
	public final String Error030 = "Printer030";
	public final String Error031 = "Printer031";
	public final String Error032 = "Printer032";
	public final String Error033 = "Printer033";
	public final String Error034 = "Printer034";
	public final String Error035 = "Printer035";
	public final String Error036 = "Printer036";

	/**
	 * Activity used for resources, dialogs and messages; only the one-argument constructor sets
	 * it.
	 */
	public Activity act;
	
	public final String ErrorDrawer = "Drawer";
	
	/**
	 * When true, each print job opens and closes the port itself, and an unreachable network
	 * server is recorded in printerBase; startSetting sets it only for network connections.
	 */
	public boolean isReconnectionPrinter = true;

	public int modelPrinter = 0;
	/**
	 * Line width in characters, used for all text padding, dashed rules and footer centering.
	 */
	public int countCharacters = 40;

	public final int timeWaiting = 5000;

	public boolean isAutoOpenDrawer = false;

	/**
	 * With Network, drawer and barcode jobs open the port themselves; with other types those two
	 * jobs skip portOpen.
	 */
	public ArbPrinterClass.TypeConnection typeConnection = ArbPrinterClass.TypeConnection.Network;
	public String serverPrinter = "";

	public ArbPrinterClass.PrinterCompany printerCompany = ArbPrinterClass.PrinterCompany.General ;
	
	public String serverPrinterConnect = "";

	public String targetPrinter = "";

	public ArbPrinterClass.TAlignment alignmentDef = ArbPrinterClass.TAlignment.Left;
	
	/**
	 * Set while a printBills pass runs; waiting printBill threads and the retry thread poll it.
	 */
	public boolean isPrintBillsRun = false;
	public boolean isCompletePrint = true;
	public boolean isConnected = false;
	public boolean isPrintBillText = false;
	public boolean isBuzzer = false;
	/**
	 * The footer prints footerPrint + 1 caret lines, so the default 3 gives four lines.
	 */
	public int footerPrint = 3;

	/**
	 * True while a checkAbiderBills retry thread is pending; clearing it makes that thread exit
	 * before printing.
	 */
	public boolean isAbiderBills = false;
	/**
	 * Slot of the bill being printed, so setCompletePrint knows which slot to free; -1 means none.
	 */
	public int isCompleteIndex = -1;
	/**
	 * Last used slot in bills; -1 means the queue is empty.
	 */
	public int indexBills = -1;
	/**
	 * Queue of bitmap bills, sized 250 by startSetting; entries whose isPrint is true are still
	 * pending.
	 */
	public TBill[] bills;
	/**
	 * Retry counter for checkAbiderBills, reset to 0 by printBill; retries stop once it reaches
	 * 10.
	 */
	private int indexAbiderBills = 0;

	/**
	 * Counters of bitmaps queued and recycled, shared by all instances and only incremented here.
	 */
	public static int indexBmpPrint = 0;
	public static int indexBmpRecycle = 0;
	
	
	/**
	 * Static table of up to 25 servers with their connection state and message id, shared by all
	 * instances.
	 */
	public static PrinterBase[] printerBase;
	public class PrinterBase {
		public String server = "";
		public boolean isConnect = true;
		/**
		 * String resource id describing the state, such as printer_is_offline.
		 */
		public int mes = 0;
	}
	

	
	
	/**
	 * Sets nothing: every field keeps its initializer and act stays null.
	 */
	public ArbPrinterBase(Activity a, String serverPrinter, int modelPrinter, ArbPrinterClass.TypeConnection typeConnection, ArbPrinterClass.PrinterCompany company) {
	}
	public ArbPrinterBase(Activity a) {
		act = a;
	}
	
	/**
	 * Updates the entry whose server matches; otherwise fills the first empty slot. When all 25
	 * slots hold other servers, the call changes nothing.
	 */
	public void addPrinterBase(String server, boolean isConnect, int mes) {
		try {
			
			if (printerBase == null)
				printerBase = new PrinterBase[25];
			
			for (int i = 0; i < printerBase.length; i ++) {
				if (printerBase[i] != null) {
					if (printerBase[i].server.equals(server)) {
						printerBase[i].isConnect = isConnect;
						printerBase[i].mes = mes;
						return;
					}
				}
			}
			for (int i = 0; i < printerBase.length; i ++) {
				if (printerBase[i] == null) {
					printerBase[i] = new PrinterBase();
					printerBase[i].server = server;
					printerBase[i].isConnect = isConnect;
					printerBase[i].mes = mes;
					return;
				}
			}
		} catch (Exception e) {
			addError(Error018, e);
		}
	}
	

    /**
     * Spinner item whose label is the model name and whose constant is its position in the
     * resource array.
     */
    public class SpnModelsItem {

        private String mModelName = "";
        private int mModelConstant = 0;

        SpnModelsItem(String modelName, int modelConstant) {
            mModelName = modelName;
            mModelConstant = modelConstant;
        }

        public int getModelConstant() {
            return mModelConstant;
        }

        public String toString() {
            return mModelName;
        }
    }

    /**
     * Fills the spinner from a string-array resource, where item i gets constant i. For three
     * names the constants are 0, 1 and 2, and pos selects by that same index.
     */
    public void loadModel2(Spinner mSpnSeries, int arrayID, int pos) {
        ArrayAdapter<SpnModelsItem> seriesAdapter = new ArrayAdapter<SpnModelsItem>(act, android.R.layout.simple_spinner_item);
        seriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	seriesAdapter.clear();

    	String[] testArray = act.getResources().getStringArray(arrayID);
        for (int i = 0; i < testArray.length; i++)
        {
        	seriesAdapter.add(new SpnModelsItem(testArray[i], i));
        }

        mSpnSeries.setAdapter(seriesAdapter);
        mSpnSeries.setSelection(pos);
    }

	/**
	 * Resets the queue to 250 empty slots; this must run before printBill, which reads
	 * bills.length.
	 */
	public void startSetting() {
		isReconnectionPrinter = typeConnection == ArbPrinterClass.TypeConnection.Network;
        isCompleteIndex = -1;
        indexBills = -1;
        bills = new TBill[250];
	}
	
	
	/**
	 * Here it only logs and reports success; printTested calls it before printing.
	 */
	public boolean open() {
		addMes("Base: open");
		return true;
	}
	
	/**
	 * isPrint starts true and is cleared by freePrintBill once the bill has been cut.
	 */
	public class TBill {
		public Bitmap bill;
		public boolean isPrint;
		
		public TBill(Bitmap bill) {
			this.bill = bill;
			isPrint = true;
		}
		
	}
	/**
	 * True if any slot from 0 to indexBills is still pending; with indexBills at -1 the loop is
	 * skipped and the result is false.
	 */
	public boolean isBufferBill() {
        for (int i = 0; i <= indexBills; i ++)
        	if (bills[i].isPrint)
        		return true;
        return false;
	}
	
	/**
	 * Returns at once while a new thread does the work, so true only means the thread started.
	 */
	public boolean printBill(final Bitmap bmp) {
		new Thread() {
		    public void run() {
		    	try {
		    		// With nothing pending, every old slot is recycled and the queue restarts at
		    		// slot 0, so indices stay low between bursts.
		    		if (isBufferBill() == false) {
				        indexBills = -1;
				        for (int i = 0; i < bills.length; i ++) {
				        	if (bills[i] != null) {
					    		if (bills[i].bill != null && bills[i].bill.isRecycled() == false) {
					    			indexBmpRecycle ++;
					    			bills[i].bill.recycle();
					    			bills[i].bill = null;
					    		}
					    		bills[i] = null;
				        	}
				        }
		    		}
			        // indexBmpPrint counts every bitmap handed in, including one later dropped
			        // when the queue is full.
			        indexBills ++;
			        indexBmpPrint ++;

			        // Full queue: indexBills stays on the last slot and bmp replaces the first
			        // entry already printed; if every slot is still pending, bmp is dropped.
			        if (indexBills >= bills.length) {
				        indexBills --;
			        	addMes("----------Full Memory----------");
			        	for (int i = 0; i < bills.length; i ++) {
			        		if (bills[i] != null && bills[i].isPrint == false) {
						        bills[i] = new TBill(bmp);
								if (isPrintBillsRun == false)
									printBills();
						        return;
			        		}
			        	}
			        	return;
			        }

			        bills[indexBills] = new TBill(bmp);
			        // While another pass runs, this thread waits; if a later printBill appends a
			        // bill, indexBills moves past hold and this thread leaves the waiting to the
			        // newer one. When the pass ends, the printBills call below prints every
			        // pending bill, including this one.
			        int hold = indexBills;
			        while (true) {
			        	if (isPrintBillsRun) {
			                ArbGlobal.sleepThread(1);
					        if (hold == indexBills)
					        	continue;
					        return;
			        	}
			        	
						boolean isEnable = printBills();
						// A failed or empty pass starts a fresh retry round with its counter
						// reset.
						if (isEnable == false) {
							indexAbiderBills = 0;
							checkAbiderBills();
							return;
						}
				        // A successful pass cancels any pending retry thread.
				        isAbiderBills = false;
				        return;
					}
			    } catch (Exception e) {
			    	addError(Error025, e);
			    }
			}
		}.start();
		return true;
	}
	
	/**
	 * Marks the slot printed and recycles its bitmap. An index of -1, a null queue, an index past
	 * the end or an empty slot are ignored.
	 */
	public void freePrintBill(int index) {
		try {
    		if (index != -1 && bills != null && index < bills.length && bills[index] != null) {
    			bills[index].isPrint = false;
	    		if (bills[index].bill != null && bills[index].bill.isRecycled() == false) {
	    			indexBmpRecycle ++;
	    			bills[index].bill.recycle();
	    			bills[index].bill = null;
	    		}
    		}
    		
		} catch (Exception e) {
			addError(Error018, e);
		}
	}

	/**
	 * Prints pending bills from 0 up to the indexBills seen at the start and stops at the first
	 * failure, so later bills keep their order; bills added meanwhile wait for the next pass. Only
	 * setCompletePrint frees a slot, so a bill that failed stays pending and is printed on a later
	 * pass.
	 */
	public boolean printBills2() {
	    try {
	        int indexBillsHold = indexBills;
	        for (int i = 0; i <= indexBillsHold; i ++) {
	        	if (bills[i].isPrint) {
	        		isCompleteIndex = i;
	        		if (printBitmap(bills[i].bill) == false)
	        			return false;
	        	}
	        }
	    } catch (Exception e) {
			addError(Error025, e);
	        return false;
	    }
	    return true;
	}
	
	/**
	 * Cuts, optionally beeps, then frees the slot in isCompleteIndex; if cutPaper throws, the slot
	 * stays pending.
	 */
	public void setCompletePrint() throws Exception {
        cutPaper();
        if (isBuzzer)
        	sendBuzzer();
        freePrintBill(isCompleteIndex);
	}

	public void printBmp(Bitmap bmpBill) throws Exception {
	}

	/**
	 * Wraps printBmp so that an exception is logged as Error013 and reported as false.
	 */
	public boolean printBitmap22(Bitmap bmpBill) {
	    try {
	    	printBmp(bmpBill);
	    } catch (Exception e) {
	    	addError(Error013, e);
	    	return false;
	    }
	    return true;
	}

	
	/**
	 * Returns false both when nothing is pending and when a print fails. The synchronized block
	 * makes the check and set of isPrintBillsRun atomic, so two threads never run a pass at once;
	 * a second caller gets true while the first is still printing.
	 */
	public boolean printBills() {
		if (isBufferBill() == false)
			return false;
		
		synchronized (this) {
			if (isPrintBillsRun)
				return true;
			isPrintBillsRun = true;
		}
		
		try {
			return printBills2();
		} finally {
	        // Cleared in finally so that an exception in printBills2 does not block later passes.
	        isPrintBillsRun = false;
		}
	}

	
	
	/**
	 * Keeps at most one retry thread at a time. The thread waits for any running pass, then for
	 * 1000 sleepThread(1) steps, exiting early if isAbiderBills is cleared, then tries printBills.
	 * A false result chains another round while indexAbiderBills is below 10. The counter goes
	 * from 0 to 10 over ten rounds, so one printBill failure leads to at most ten retries.
	 */
	public void checkAbiderBills() {
		if (isAbiderBills == false) {
			addMes("---------------checkAbiderBills: " + Integer.toString(indexAbiderBills));
			indexAbiderBills ++;
			isAbiderBills = true;
    		new Thread() {
    		    public void run() {
    			    try {
    			    	while (isPrintBillsRun) {
            				
    	        			ArbGlobal.sleepThread(1);
		    			}
    			    	
    			    	for (int i = 0; i < 1000; i ++) {
    	        			ArbGlobal.sleepThread(1);
    	        			if (isAbiderBills == false)
    	        				return;
    			    	}
    				
        				addMes("---------------printAbiderBills: " + Integer.toString(indexAbiderBills));
    			    	if (printBills() == false) {
    			    		isAbiderBills = false;
					    	if (indexAbiderBills < 10)
    			    			checkAbiderBills();
    			    	} else
				        	isAbiderBills = false;
    		        } catch (Exception e) {
						addError(Error015, e);
    		        }
    			}
    		}.start();
		}
	}
	
	
	
	
	
	

	/**
	 * Logs through ArbGlobal only while isShowMes is true.
	 */
	public static void addMes(String mes) {
		if (isShowMes)
			ArbGlobal.addMes(mes);
	}

	public static void addError(String mes, Exception e) {
		ArbGlobal.addError(mes, e);
	}

	
	
	
	
	

	/*************************************************************************************************
	 * 
	 *     addMes
	 * 
	*************************************************************************************************/
	public static boolean isShowMes = true;
	

	/**
	 * Passes the string resource and act to ArbGlobal.showMes and also logs the resolved text;
	 * this needs act to be set.
	 */
	public void showMes(int mesID) {
		ArbGlobal.showMes(act, mesID);
		addMes("mes: " + act.getString(mesID));
	}

	
	
	
	
	
	
	
	
	
	/****************************************************************************************
	*    					Function Cash Drawer
	****************************************************************************************/
    public void openCashDrawer() throws Exception {
    }
    
    public void disconnect() {
    }

	
	
	
	
	
	
	/**********************************************************************************************************
	 * 
	 * 	 						Function Enable Bluetooth
	 * 
	 **********************************************************************************************************/
	public boolean isEnableBluetooth() {

		// Returns false with a message when the device has no adapter or Bluetooth is off, and
		// true only when an adapter exists and is enabled.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			addMes("Device does not support Bluetooth");
			showMes(R.string.device_support_bluetooth);
		} else if (!mBluetoothAdapter.isEnabled()) {
	        addMes("Bluetooth is not enabled");
			showMes(R.string.bluetooth_is_not_enabled);
		} else
			return true;
		return false;
	}
	
	
	
	
	
	
	/**********************************************************************************************************
	 * 
	 * 	 						Function Cash Drawer
	 * 
	 **********************************************************************************************************/
	public void openCashDrawerConnected() {
		// Runs on its own thread. On network connections the port is opened for the drawer command
		// and, with reconnection on, closed again even if the command throws; other connections
		// send the command without opening the port. Errors are logged as Error002.
		new Thread() {
		    public void run() {
		        try {
		    		if (typeConnection == ArbPrinterClass.TypeConnection.Network) {
		    			if (portOpen()) {
		    				try {
	    		        		openCashDrawer();
		    				} finally {
	    	    	        	if (isReconnectionPrinter)
	    	    	        		portClose();
		    				}
		    			}
		    		} else {
	    	        	openCashDrawer();
		    		}
		        } catch (Exception e) {
		        	addError(Error002, e);
		        }
		    }
		}.start();
	}
	
	
	
	
	
	

	/**********************************************************************************************************
	 * 
	 * 	 						Function Print Bill
	 * 
	 **********************************************************************************************************/

    public boolean portOpen() throws Exception {return false;}
    public boolean portClose() throws Exception {return false;}
    public void cutPaper() throws Exception {}
    public void sendBuzzer() throws Exception {}
    /**
     * Pause between sending a bitmap and cutting the paper.
     */
    public void waitCompletePrint() {
         try {
         	ArbGlobal.sleepThread(10);
         } catch (Exception e) {
        	 addError(Error029, e);
         }
    }

    
    /**
     * A null or recycled bitmap counts as printed, so printBills2 moves on. With the port open, it
     * optionally opens the drawer, sends the bitmap, then cuts and frees the slot; if printBmp
     * failed it returns false and the bill stays pending. A port that does not open gives false
     * and, for network printers with reconnection on, marks serverPrinter offline.
     */
    public boolean printBitmap(Bitmap bmpBill) {
        if (bmpBill == null)
        	return true;
    	
    	if (bmpBill.isRecycled())
        	return true;

    	try {
			try {
				if (portOpen()) {
			        if (isAutoOpenDrawer) {
			        	isCompletePrint = false;
			        	openCashDrawer();
			        	ArbGlobal.sleepThread(10);
			        }
			        isCompletePrint = false;
			        boolean isPrint = true;
			        if (printBitmap22(bmpBill)) {
			            waitCompletePrint();
		            	setCompletePrint();
			        } else
			        	isPrint = false;
		        	ArbGlobal.sleepThread(10);
		        	return isPrint;
			    } else if (typeConnection == ArbPrinterClass.TypeConnection.Network) {
					if (isReconnectionPrinter)
						addPrinterBase(serverPrinter, false, R.string.printer_is_offline);
			    }
				// the printer could not be reached
				return false;
			} finally {
		        // Runs before the outer catch, so the port is closed even when printing throws.
		        if (isReconnectionPrinter)
		        	portClose();
			}
		} catch (Exception e) {
			// An exception counts as handled and returns true, so printBills2 goes on to the next
			// bill instead of ending the pass.
			addError (Error030, e);
			return true;
		}
    }

    

    public boolean printText(String text) throws Exception {
    	return printText(text, false);
    }
    /**
     * Returns false in this class; the layout code ignores the result.
     */
    public boolean printText(String text, boolean isBig) throws Exception {return false;}

	/**
	 * Prints padding so the label ends at the line width or, with isHalf, sits centred. With 40
	 * characters, title "Total" and name "12", the label "Total: 12" has 9 characters, giving 31
	 * spaces, or 15 when halved; a label longer than the line gives no spaces.
	 */
	private void setSpaceText(String title, String name, boolean isHalf) throws Exception {
		String mes = title;
		if (!name.equals(""))
			mes += ": " + name;
		
		int c = countCharacters - mes.length();
		if (isHalf) 
			c = c / 2;
    	
    	String s = "";
    	for (int l = 0; l < c; l ++)
    		s += " ";
    	printText(s);
	}
    
	/**
	 * Prints each non-null entry as an optional dashed rule, the text laid out by its type, a
	 * newline, and an extra blank line when isEnter is set. Then it prints the caret footer and
	 * returns true; errors leave as exceptions.
	 */
	private boolean printBillText2(ArbPrinterClass.PrintText[] billText) throws Exception {
		
		for (int i = 0; i < billText.length; i ++) {
			if (billText[i] == null)
				continue;
			
			String title = billText[i].title;
			String name = billText[i].name;
			ArbPrinterClass.TypePrintText type = billText[i].type;
			boolean isBig = billText[i].isBig;
			
			if (billText[i].isLine) {
		    	String s = "";
		    	for (int l = 0; l < countCharacters; l ++)
		    		s += "-";
		    	
				printText(s, isBig);
				printText("\n", isBig);
			}
			
			if (type == ArbPrinterClass.TypePrintText.MatLeft || type == ArbPrinterClass.TypePrintText.MatRight) {
				// The gap fills the leftover width, and is at least one space. With 40 characters,
				// "Total" and "12", the gap is 33 spaces.
				int c = countCharacters - (title.length() + name.length());
		    	String s = " ";
		    	for (int l = 0; l < c - 1; l ++)
		    		s = s.concat(" ");
		    	
				if (type == ArbPrinterClass.TypePrintText.MatLeft) {
					printText(title, isBig);
					printText(s, isBig);
					printText(name, isBig);
				} else {
					printText(name, isBig);
					printText(s, isBig);
					printText(title, isBig);
				}
			} else if (type == ArbPrinterClass.TypePrintText.Center) {
				setSpaceText(title, name, true);
				printText(title, isBig);
				if (!name.equals("")) {
					printText(":", isBig);
					printText(name, isBig);
				}
			} else if (type == ArbPrinterClass.TypePrintText.Right) {
				setSpaceText(title, name, false);
				if (!name.equals("")) {
					printText(name, isBig);
					printText(" :", isBig);
				}
				printText(title, isBig);
			} else {
				printText(title, isBig);
				if (!name.equals("")) {
					printText(": ", isBig);
					printText(name, isBig);
				}
			}
			printText("\n", isBig);
			if (billText[i].isEnter)
				printText("\n", isBig);
		}

		// Each footer line has i + 1 carets, padded on both sides until it reaches countCharacters
		// - 2. With 40 characters, "^" grows to 39 with 19 spaces on each side, and "^^" grows to
		// 38 with 18.
		for (int i = 0; i <= footerPrint; i ++) {
			String s = "";
			for (int l = 0; l <= i; l ++)
				s += "^";
			while (true) {
				if (s.length() >= countCharacters - 2)
					break;
				s = " " + s + " ";
			}
			printText(s);
			printText("\n");
		}
		
		return true;
	}
	
    /**
     * The caret footer is left out. Center spacing is computed from the label including ": ", and
     * a negative pad adds no spaces.
     */
    public String getBillText(ArbPrinterClass.PrintText[] billText) {
    	// The bill as one text, laid out line by line as printBillText2 prints it.
    	String res = "";
    	for (int i = 0; i < billText.length; i ++) {
    		if (billText[i] == null)
    			continue;
    		String title = billText[i].title;
    		String name = billText[i].name;
    		ArbPrinterClass.TypePrintText type = billText[i].type;
    		String mes = name.equals("") ? title : title + ": " + name;
    		if (billText[i].isLine)
    			res += spaces(countCharacters).replace(' ', '-') + "\n";
    		if (type == ArbPrinterClass.TypePrintText.MatLeft || type == ArbPrinterClass.TypePrintText.MatRight) {
    			String s = " " + spaces(countCharacters - (title.length() + name.length()) - 1);
    			res += type == ArbPrinterClass.TypePrintText.MatLeft ? title + s + name : name + s + title;
    		} else if (type == ArbPrinterClass.TypePrintText.Center)
    			res += spaces((countCharacters - mes.length()) / 2) + (name.equals("") ? title : title + ":" + name);
    		else if (type == ArbPrinterClass.TypePrintText.Right)
    			res += spaces(countCharacters - mes.length()) + (name.equals("") ? "" : name + " :") + title;
    		else
    			res += mes;
    		res += billText[i].isEnter ? "\n\n" : "\n";
    	}
    	return res;
    }

    /**
     * Returns count spaces; zero or a negative count gives an empty string.
     */
    private static String spaces(int count) {
    	String s = "";
    	for (int l = 0; l < count; l ++)
    		s += " ";
    	return s;
    }
    
    /**
     * Prints a text bill over one open port: optional drawer, layout, then the cut via
     * setCompletePrint. A network port that does not open marks serverPrinter offline when
     * reconnection is on. Exceptions are logged as Error002 after the port has been closed.
     */
    private void printBillText0(ArbPrinterClass.PrintText[] billText) {
        try {
    		try {
    			if (portOpen()) {
 			        if (isAutoOpenDrawer)
 			            openCashDrawer();
 					ArbGlobal.sleepThread(10);
 					
 					if (printBillText2(billText)) {
			        	ArbGlobal.sleepThread(10);
			            setCompletePrint();
 					}
 					ArbGlobal.sleepThread(10);
    			} else if (typeConnection == ArbPrinterClass.TypeConnection.Network) {
					if (isReconnectionPrinter)
						addPrinterBase(serverPrinter, false, R.string.printer_is_offline);
    			}
    		} finally {
    	        if (isReconnectionPrinter)
    	        	portClose();
    		}
		} catch (Exception e) {
			addError(Error002, e);
		}
	}
	
	/**
	 * Atomically claims the text and barcode gate; false means another job holds it. This gate is
	 * separate from isPrintBillsRun, so it orders text and barcode jobs only among themselves.
	 */
	protected synchronized boolean tryPrintBillText() {
		if (isPrintBillText)
			return false;
		isPrintBillText = true;
		return true;
	}

	/**
	 * On its own thread, polls with sleepThread(1) until the gate is free, prints, and releases
	 * the gate in finally even when printing fails.
	 */
	public void printBillText(final ArbPrinterClass.PrintText[] billText) {
		new Thread() {
		    public void run() {
    			try {
					while (true) {
		        		if (!tryPrintBillText()) {
		        			ArbGlobal.sleepThread(1);
			        		continue;
		        		}
			        	break;
		        	}
			        printBillText0(billText);
		        } catch (Exception e) {
					addError(Error002, e);
		        } finally {
		        	isPrintBillText = false;
		        }
			}
		}.start();
	}

    /**
     * Returns false in this class, so barcode copies are neither cut nor freed.
     */
    public boolean printBarcode(String barcode, int barcodeWidth, int barcodeHeight) {
    	return false;
    }

	/**
	 * Network connections open the port once and print count copies, cutting after each copy that
	 * succeeds; other connections print one copy whatever count is. The gate is released in
	 * finally.
	 */
	public void printBarcode(final String barcode, final int barcodeWidth, final int barcodeHeight, final int count) {
		new Thread() {
		    public void run() {
		        try {
					while (true) {
		        		if (!tryPrintBillText()) {
		        			ArbGlobal.sleepThread(1);
			        		continue;
		        		}
			        	break;
		        	}
			        
			        if (typeConnection == ArbPrinterClass.TypeConnection.Network) {
			    		try {
			    	        if (portOpen()) {
			    	        	ArbGlobal.sleepThread(10);
				    			for (int i = 0; i < count; i ++)
						    		if (printBarcode(barcode, barcodeWidth, barcodeHeight)) {
						    			ArbGlobal.sleepThread(10);
						    			setCompletePrint();
						    		}
			    	        	ArbGlobal.sleepThread(10);
			    	        } else if (typeConnection == ArbPrinterClass.TypeConnection.Network) {
								if (isReconnectionPrinter)
									addPrinterBase(serverPrinter, false, R.string.printer_is_offline);
			    	        }
			    		} finally {
			    	        if (isReconnectionPrinter)
			    	        	portClose();
			    		}
			        } else {
			    		if (printBarcode(barcode, barcodeWidth, barcodeHeight)) {
			            	ArbGlobal.sleepThread(10);
			    			setCompletePrint();
			            }
			        }
		        } catch (Exception e) {
					addError(Error002, e);
		        } finally {
		        	isPrintBillText = false;
		        }
			}
		}.start();
	}
	

	
	/****************************************************************************************
	*    						Function test print
	****************************************************************************************/
	public void printTested(final Bitmap bmpBill, final ArbPrinterClass.PrintText[] billText) {
        // The worker waits sleepThread(100), prints the bitmap or, when that is null, the text,
        // and waits sleepThread(2500) after printing.
        try {
        	// The dialog is created on the calling thread, which must be able to show UI; the
        	// worker dismisses it in finally.
        	final ProgressDialog dialog = ProgressDialog.show(act, "", act.getString(R.string.tested_please_wait), true);
        	new Thread() {
        	    public void run() {
        	        try {
        	        	ArbGlobal.sleepThread(100);
        				if (open()) {
    	    		        if (bmpBill != null)
    						    printBitmap(bmpBill);
    	    		        else
    	    		        	printBillText0(billText);
        	            	ArbGlobal.sleepThread(2500);
        				}
       				    // Runs whether or not open succeeded.
       				    disconnect();
        	        } catch (Exception e) {
        	        	addError(Error022, e);
        	        } finally {
		            	dialog.dismiss();
        	        }
        	    }
        	}.start();
        } catch (Exception e) {
        	addError(Error023, e);
        }
	}
	
}
