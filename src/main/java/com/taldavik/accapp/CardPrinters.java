/*
 * Edits one row of the Printers table: the form holds the printer company, model, server target,
 * footer, contact type, image, buzzer and drawer flags, and a size choice. The base card class
 * loads rows through getRecordFiled and saves them through addAndModifiedRowFiled, in the column
 * order set by setStartFields. The company spinner decides which printer class fills the model
 * spinner. The test button builds a driver for the chosen company from the form's current values
 * and prints a sample bill read from the Pos table. The discovery button either opens a Bluetooth
 * device picker or runs a timed background search, then writes the found target and connection
 * type back into the form.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavik.acclib.CompanyPrinterSpinner;
import com.taldavik.acclib.ContactPrinterSpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbprint.ArbDeviceBluetooth;
import com.dalvevex.arbprint.ArbPrinterBixolon;
import com.dalvevex.arbprint.ArbPrinterClass;
import com.dalvevex.arbprint.ArbPrinterESC;
import com.dalvevex.arbprint.ArbPrinterEpson;
import com.dalvevex.arbprint.ArbPrinterGlobal;
import com.dalvevex.arbprint.ArbPrinterGolden;
import com.dalvevex.arbprint.ArbPrinterPC;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardPrinters extends ArbDbCardGeneral 
{
	private Spinner spinnerModel;
	private CompanyPrinterSpinner spinnerCompany;
	private ContactPrinterSpinner spinnerContact;
	private ArbDBEditText editServer, editFooter;
	private CheckBox checkBuzzer, checkOpenDrawer, checkPrintImage;
	private RadioButton radioSize0, radioSize1, radioSize2, radioSize3, radioSize4;
	/**
	 * Last company index whose models were loaded into spinnerModel; starting at -1 means the
	 * first changeCompany call differs from any index of 0 or more and so always loads a model
	 * list.
	 */
	private int indexLoadCompany = -1;
	
	//============================================================================================
	@Override
	public void loadCreate() 
	{
		// The layout must be set before startSetting, because startSetting looks up every view
		// with findViewById.
		setContentView(R.layout.card_printers);
		startSetting();
	}
	//============================================================================================
	@Override
	public void startSetting() 
	{
		try
		{
			((TextView) findViewById(R.id.textTitle)).setText(Global.lang.getLang( R.string.card_printers));

			tableName = "Printers";
			isAdd = User.isAdd("card_printers"); 
			isModified = User.isModified("card_printers");
			isDelete = User.isDelete("card_printers");
			isOrderCard = true;
			// One slot only, which matches the single addDeleteTable call at index 0 below.
			deleteTable = new ArbDbSearchActivity.DeleteTables[1];
			addDeleteTable( 0, "Parts");
			//------------------------------------------------------------------------------------------
			spinnerModel = (Spinner) findViewById(R.id.spinnerModel);
			editServer = (ArbDBEditText) findViewById(R.id.editServer);
			editFooter = (ArbDBEditText) findViewById(R.id.editFooter);
			spinnerCompany = (CompanyPrinterSpinner) findViewById(R.id.spinnerCompany);
			spinnerCompany.execute(this);
			//------------------------------------------------------------------------------------------
			spinnerContact = (ContactPrinterSpinner) findViewById(R.id.spinnerContact);
			spinnerContact.execute(this);
			checkOpenDrawer = (CheckBox) findViewById(R.id.checkOpenDrawer);
			checkPrintImage = (CheckBox) findViewById(R.id.checkPrintImage);
			checkBuzzer  = (CheckBox) findViewById(R.id.checkBuzzer);
			radioSize0 = (RadioButton) findViewById(R.id.radioSize0);
			radioSize1 = (RadioButton) findViewById(R.id.radioSize1);
			radioSize2 = (RadioButton) findViewById(R.id.radioSize2);
			radioSize3 = (RadioButton) findViewById(R.id.radioSize3);
			radioSize4 = (RadioButton) findViewById(R.id.radioSize4);
            //------------------------------------------------------------------------------------------
			ImageView imageTest = (ImageView) findViewById(R.id.imageTest);
            imageTest.setOnClickListener( new tested_click());
			ImageView imageDiscovery = (ImageView) findViewById(R.id.imageDiscovery);
			imageDiscovery.setOnClickListener(new discovery_click());
			//------------------------------------------------------------------------------------------
			spinnerCompany.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() 
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
				{
					changeCompany();
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			//------------------------------------------------------------------------------------------
			Global.printerGlobal.close();
		}
		catch  (Exception e) 
		{
			// The error is logged and setup carries on, so super.startSetting below still runs
			// even if some views were not found.
			Global.addError("616", e);
		}
		super.startSetting();
	}
	//============================================================================================
	@Override
	public void setStartFields()
	{
		// The order of these fields must match the bind order in addAndModifiedRowFiled, because
		// the values are bound by position and not by name.
		addField("Company",   TTypeField.Int);
		addField("Model",   TTypeField.Int);
		addField("Server",   TTypeField.String);
		// Footer is an Int column even though an edit box shows it; getRecordFiled turns it into
		// text and addAndModifiedRowFiled reads it back with getInt.
		addField("Footer",   TTypeField.Int);
		addField("Contact",   TTypeField.Int);
		
		addField("IsPrintImage",   TTypeField.Boolean);
		addField("IsBuzzer",   TTypeField.Boolean);
		addField("Size",   TTypeField.Int);
		addField("IsOpenDrawer",   TTypeField.Boolean);
	}
	//============================================================================================
	@Override
	public void clearRow( boolean isFull) 
	{
		super.clearRow(isFull);
		try
		{
			//------------------------------------------------------------------------------------------
			spinnerCompany.setSelection(0);
			editServer.setText("");
			// New rows start with footer 3, contact index 1, image printing on, buzzer and drawer
			// off, and size 1.
			editFooter.setText("3");
			//------------------------------------------------------------------------------------------
			spinnerContact.setSelection(1);
			checkPrintImage.setChecked(true);
			checkBuzzer.setChecked(false);
			checkOpenDrawer.setChecked(false);
			// setSize(1) checks radioSize1 only, so getSize returns 1 until the user picks another
			// size.
			setSize(1);
		}
		catch (Exception e) 
		{
			Global.addError("172", e);
		}
	}
	//============================================================================================
	@Override
	public void getRecordFiled( ArbDbCursor c ) 
	{
		try
		{
			//------------------------------------------------------------------------------------------
			spinnerCompany.setSelection(c.getInt("Company"));
			// Called directly so the model list for the stored company is loaded before the stored
			// model position is selected at the end of this method; selecting the model first
			// would pick a position in the previous company's list.
			changeCompany();
			editServer.setText(c.getStr("Server"));
			editFooter.setText( Integer.toString( c.getInt("Footer")));
			spinnerContact.setSelection(c.getInt("Contact"));
			checkPrintImage.setChecked(c.getBool("IsPrintImage") );
			checkBuzzer.setChecked(c.getBool("IsBuzzer") );
			setSize( c.getInt("Size") );
			checkOpenDrawer.setChecked(c.getBool("IsOpenDrawer") );
			//------------------------------------------------------------------------------------------
			spinnerModel.setSelection(c.getInt("Model"));
			//------------------------------------------------------------------------------------------
		} 
		catch (Exception e) 
		{
			Global.addError("171", e);
		}
	}
	//============================================================================================
	@Override
	public int addAndModifiedRowFiled( ArbDbStatement insert, int pos )
	{
		try
		{
			// Each value is bound to the next slot after pos, and the last slot used is returned
			// to the caller. For example, pos 3 on entry binds slots 4 to 12 and returns 12.
			pos++;
			insert.bindInt(pos, spinnerCompany.getIndex() );
			pos++;
			insert.bindInt(pos, getModel() );
			pos++;
			insert.bindStr(pos, editServer.getStr().trim());
			pos++;
			insert.bindInt(pos, editFooter.getInt());
			pos++;
			insert.bindInt(pos, spinnerContact.getIndex());
			//------------------------------------------------------------------------------------------
			pos++;
			insert.bindBool(pos, checkPrintImage.isChecked());
			pos++;
			// The buzzer is saved as off whenever the drawer option is also on, so a stored row
			// never has both set; tested_click applies the same rule to the check boxes before a
			// test print.
			if (checkOpenDrawer.isChecked() && checkBuzzer.isChecked()) insert.bindBool(pos, false);
			else insert.bindBool(pos, checkBuzzer.isChecked());
			pos++;
			insert.bindInt(pos, getSize());
			pos++;
			insert.bindBool(pos, checkOpenDrawer.isChecked());
		} 
		catch (Exception e) 
		{
			Global.addError("174", e);
		}				
		return pos;
	}
	//============================================================================================
	public ArbPrinterClass.TypeConnection getConnection()
	{
		// The contact spinner position is turned into a connection type by ArbPrinterClass;
		// discovery writes positions 0, 1 and 2 back for Bluetooth, Network and USB.
		return ArbPrinterClass.getTypeConnection(spinnerContact.getIndex());
	}
	//============================================================================================
	public int getModel()
	{
		// The model is stored as a plain list position, not as an identifier from the printer
		// class.
		return spinnerModel.getSelectedItemPosition();
	}
	//############################################################################################
	private void changeCompany() 
	{
		int index = spinnerCompany.getIndex();
		// The model list is only reloaded when the company changes, so a repeated selection event
		// keeps the model the user chose.
		if (indexLoadCompany != index)
		{
			indexLoadCompany = index;
			//------------------------------------------------------------------------------------------
			if ( index == 1) new ArbPrinterGolden(this).loadModel(spinnerModel);
			else if ( index == 2) new ArbPrinterEpson(this).loadModel(spinnerModel);
			else if ( index == 3) new ArbPrinterBixolon(this).loadModel(spinnerModel);
			else if ( index == 4) new ArbPrinterESC(this).loadModel(spinnerModel);
			else new ArbPrinterPC(this).loadModel(spinnerModel);
		}
	}
	//############################################################################################
	private Bitmap getTestBmp()
	{
		Bitmap bmp = null;
		try
		{
			//------------------------------------------------------------------------------------------
			String testGUID = Global.con().getValueGuid("Pos", "GUID", "Number < 10");
			bmp = Global.printerGlobal.getBitmapPos( testGUID, false, getSize(), editFooter.getInt());
			//------------------------------------------------------------------------------------------
		}
		//==============================================================================================		
		catch  (Exception e) 
		{
			Global.addError("249", e);
		}		
		return bmp;
	}
	//############################################################################################
	private ArbPrinterClass.PrintText[] getTestText()
	{
		ArbPrinterClass.PrintText[] billText = null;
		try
		{
			//------------------------------------------------------------------------------------------
			String testGUID = Global.con().getValueGuid("Pos", "GUID", "Number < 10");
			// Same Pos row as getTestBmp, but rendered as text lines for drivers that print text
			// instead of an image.
			billText = Global.printerGlobal.getBillTextPos( testGUID );
			//------------------------------------------------------------------------------------------
		}
		//==============================================================================================		
		catch  (Exception e) 
		{
			Global.addError("268", e);
		}		
		return billText;
	}
	//############################################################################################
	private int getCountCharacters()
	{
		// The line width is 32 characters when size 0 is checked and 40 for every other size,
		// including when no size is checked.
		int result = 40;
		try
		{
			if( radioSize0.isChecked() ) result = 32;
		}
		catch (Exception e) 
		{
			Global.addError("315", e);
		}
		return result;
	}
	//############################################################################################
	public void printTestedESC() 
	{
		String targetPrinter = editServer.getStr().trim();
		ArbPrinterClass.TypeConnection typeConnection = getConnection();
		ArbPrinterESC printer = new ArbPrinterESC(this, targetPrinter, getModel(), typeConnection, ArbPrinterClass.PrinterCompany.ESC);
		printer.isAutoOpenDrawer = checkOpenDrawer.isChecked();
		printer.isBuzzer = checkBuzzer.isChecked();
		printer.countCharacters = getCountCharacters();
		// Exactly one of the two arguments is filled: the bitmap when image printing is checked,
		// otherwise the text lines.
		if( checkPrintImage.isChecked() ) printer.printTested(getTestBmp(), null);
		else printer.printTested(null, getTestText());
    }
	//############################################################################################
	public void printTestedGolden() 
	{
		// Unlike the ESC, Bixolon and Epson test methods, this one catches its own exceptions and
		// logs them under code 315.
		try
		{
			String targetPrinter = editServer.getStr().trim();
			ArbPrinterClass.TypeConnection typeConnection = getConnection();
			ArbPrinterGolden printer = new ArbPrinterGolden(this, targetPrinter, getModel(), typeConnection, ArbPrinterClass.PrinterCompany.General);
			printer.isAutoOpenDrawer = checkOpenDrawer.isChecked();
			printer.isBuzzer = checkBuzzer.isChecked();
			printer.countCharacters = getCountCharacters();
			if( checkPrintImage.isChecked() ) printer.printTested(getTestBmp(), null);
			else printer.printTested(null, getTestText());
		}
		catch (Exception e) 
		{
			Global.addError("315", e);
		}
    }
	//############################################################################################
	public void printTestedBixolon() 
	{
		String targetPrinter = editServer.getStr().trim();
		ArbPrinterClass.TypeConnection typeConnection = getConnection();
		ArbPrinterBixolon printer = new ArbPrinterBixolon(this, targetPrinter, getModel(), typeConnection, ArbPrinterClass.PrinterCompany.Bixolon);
		printer.isAutoOpenDrawer = checkOpenDrawer.isChecked();
		printer.isBuzzer = checkBuzzer.isChecked();
		printer.countCharacters = getCountCharacters();
		if( checkPrintImage.isChecked() ) printer.printTested(getTestBmp(), null);
		else printer.printTested(null, getTestText());
    }
	//############################################################################################
	public void printTestedEpson() 
	{
		String targetPrinter = editServer.getStr().trim();
		ArbPrinterClass.TypeConnection typeConnection = getConnection();
    	ArbPrinterEpson printer = new ArbPrinterEpson(this, targetPrinter, getModel(), typeConnection, ArbPrinterClass.PrinterCompany.Epson);
		printer.isAutoOpenDrawer = checkOpenDrawer.isChecked();
		printer.isBuzzer = checkBuzzer.isChecked();
		printer.countCharacters = getCountCharacters();
		// The Epson test always prints the bitmap, whatever the image check box says.
		printer.printTested(getTestBmp(), null);   
    }
	//############################################################################################
	public void printDiscoveryBixolon() 
	{
		Global.addMes("printDiscoveryBixolon");
		// The target starts empty; discovery fills printer.targetPrinter, and the result is copied
		// into editServer afterwards.
		String targetPrinter = "";
		ArbPrinterClass.TypeConnection typeConnection = getConnection();
    	final ArbPrinterBixolon printer = new ArbPrinterBixolon(this, targetPrinter, getModel(), typeConnection, ArbPrinterClass.PrinterCompany.Bixolon);
		
    	printer.startDiscovery();
    	try 
        {
            final ProgressDialog dialog1;
            // The dialog cannot be cancelled by the user and stays up until the background thread
            // cancels it after the search ends.
            dialog1 = ProgressDialog.show(this, "", "Discovery. Please wait...", true);
            new Thread() 
            {
                public void run() 
                {
                	try
                	{
                		Thread.sleep(1);
                		int count = 0;
	                    // Polls the driver's discovery flag about once per millisecond. After
	                    // 50000 polls, which is at least 50 seconds, the flag is cleared here so
	                    // the loop ends even if the driver never finishes.
	                    while( printer.isDiscovery ) 
	                    {
	                    	count++;
	                    	Thread.sleep(1);
	                    	if ( count > 50000 )
	                    	{
	                    		printer.isDiscovery = false; 
	                    	}
	                    }
	                    // Views may only be changed on the UI thread, so the search result is
	                    // posted there. The inner runOnUiThread call also runs on the UI thread
	                    // because it is already there.
	                    runOnUiThread(new Runnable() 
	                    {
	                        public void run() 
	                        {
	                        	try
	                        	{
	                                runOnUiThread(new Runnable() 
	                    			{
	                    	            public void run() 
	                    	            {
	                        				// The target and connection type are read from the
	                        				// driver after the search, so they reflect what
	                        				// discovery found, not the form values used to build
	                        				// the driver.
	                        				editServer.setText(printer.targetPrinter);
	                        				// The connection type is mapped back to the contact
	                        				// position: Bluetooth gives 0, Network 1 and USB 2.
	                        				// Any other type also selects 1.
	                        				if ( printer.typeConnection == ArbPrinterClass.TypeConnection.Bluetooth) 
	                        				{
	                        					spinnerContact.setSelection(0);	
	                        					Global.addMes("TypeConnection: Bluetooth");
	                        				}	
	                        				else if ( printer.typeConnection == ArbPrinterClass.TypeConnection.Network) 
	                        				{
	                        					spinnerContact.setSelection(1);	
	                        					Global.addMes("TypeConnection: Network");
	                        				}
	                        				else if ( printer.typeConnection == ArbPrinterClass.TypeConnection.USB) 
	                        				{
	                        					spinnerContact.setSelection(2);	
	                        					Global.addMes("TypeConnection: USB");
	                        				}	
	                        				else
	                        				{
	                        					spinnerContact.setSelection(1);	
	                        					Global.addMes("TypeConnection: None");
	                        				}	
	                                    }
	                                });
	                        	}
	                		    catch (Exception e)
	                		    {
	                				Global.addError("452", e);
	                		    }
	                        }
	                    });
	                    // Cancelled only after the loop has ended, so the dialog covers the whole
	                    // search.
	                    dialog1.cancel();
                	}
                    catch (Exception e)
        		    {
        				Global.addError("451", e);
        		    }
                }
            }.start();
        }
	    catch (Exception e)
	    {
			Global.addError("450", e);
	    }
    }
	//############################################################################################
	public void printDiscoveryEpson() 
	{
		Global.addMes("printDiscoveryEpson");
		String targetPrinter = "";
		ArbPrinterClass.TypeConnection typeConnection = getConnection();
    	final ArbPrinterEpson printer = new ArbPrinterEpson(this, targetPrinter, getModel(), typeConnection, ArbPrinterClass.PrinterCompany.Epson);
		
    	printer.startDiscovery();
    	try 
        {
            final ProgressDialog dialog1;
            dialog1 = ProgressDialog.show(this, "", "Discovery. Please wait...", true);
            new Thread() 
            {
                public void run() 
                {
                	try
                	{
                		Thread.sleep(1);
                		int count = 0;
	                    // Same polling as the Bixolon search, but it waits on isRunDiscovery and
	                    // ends a timed-out search through endDiscovery instead of setting the flag
	                    // directly.
	                    while( printer.isRunDiscovery ) 
	                    {
	                    	count++;
	                    	Thread.sleep(1);
	                    	if ( count > 50000 )
	                    	{
	                    		printer.endDiscovery();
	                    	}
	                    }
	                    runOnUiThread(new Runnable() 
	                    {
	                        public void run() 
	                        {
	                        	try
	                        	{
	                                runOnUiThread(new Runnable() 
	                    			{
	                    	            public void run() 
	                    	            {
	                        				editServer.setText(printer.targetPrinter);
	                        				if ( printer.typeConnection == ArbPrinterClass.TypeConnection.Bluetooth) 
	                        				{
	                        					spinnerContact.setSelection(0);	
	                        					Global.addMes("TypeConnection: Bluetooth");
	                        				}	
	                        				else if ( printer.typeConnection == ArbPrinterClass.TypeConnection.Network) 
	                        				{
	                        					spinnerContact.setSelection(1);	
	                        					Global.addMes("TypeConnection: Network");
	                        					// For network results the "TCP:" prefix is stripped
	                        					// from the saved target; for example "TCP:abc"
	                        					// becomes "abc". Other connection types keep the
	                        					// target unchanged.
	                        					editServer.setText(printer.targetPrinter.replace("TCP:", ""));
	                        				}
	                        				else if ( printer.typeConnection == ArbPrinterClass.TypeConnection.USB) 
	                        				{
	                        					spinnerContact.setSelection(2);	
	                        					Global.addMes("TypeConnection: USB");
	                        				}	
	                        				else
	                        				{
	                        					spinnerContact.setSelection(1);	
	                        					Global.addMes("TypeConnection: None");
	                        				}	
	                                    }
	                                });
	                        	}
	                		    catch (Exception e)
	                		    {
	                				Global.addError("452", e);
	                		    }
	                        }
	                    });
	                    dialog1.cancel();
                	}
                    catch (Exception e)
        		    {
        				Global.addError("451", e);
        		    }
                }
            }.start();
        }
	    catch (Exception e)
	    {
			Global.addError("450", e);
	    }
    }
	//############################################################################################
    public int getSize()
    {
    	// Returns the first checked size from 1 to 4 and returns 0 otherwise. Size 0 is reported
    	// the same whether radioSize0 is checked or no size is checked at all.
    	return (radioSize1.isChecked())? 1:(radioSize2.isChecked())? 2:(radioSize3.isChecked())? 3:(radioSize4.isChecked() ? 4:0);
    }
	//============================================================================================	    
    public void setSize(int size)
    {
    	// Each button is set explicitly, so a value outside 0 to 4 leaves none checked, and
    	// getSize then returns 0.
    	radioSize0.setChecked( (size == 0) );
    	radioSize1.setChecked( (size == 1) );
    	radioSize2.setChecked( (size == 2) );
    	radioSize3.setChecked( (size == 3) );
    	radioSize4.setChecked( (size == 4) );
    }
	//============================================================================================	    
	@Override
	public void refreshData() 
	{
		// The table and record history are only offered to offline sync when sync at startup is
		// enabled.
		if( Setting.isSyncStartup() )
		{
			Global.act.showSyncOffline2( tableName, historyGUID );				
		}
	}
	//============================================================================================	    
	@Override
	public void finish() 
	{
		super.finish();
	}
	//############################################################################################
    private class tested_click implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// Clears the buzzer when the drawer option is on, so the test uses the same rule that
			// addAndModifiedRowFiled applies when saving.
			if( checkOpenDrawer.isChecked() && checkBuzzer.isChecked() ) checkBuzzer.setChecked( false );		
			int index = spinnerCompany.getIndex();
			//------------------------------------------------------------------------------------------
			if ( index == 1) printTestedGolden();
			else if ( index == 3) printTestedBixolon();
			else if ( index == 2) printTestedEpson();
			else if ( index == 4) printTestedESC();
			else
			{
				// Any other company index prints the sample bitmap through the generic printer
				// path, under the name "Bill".
				ArbPrinterGlobal print = new ArbPrinterGlobal(CardPrinters.this);
			    print.printBitmap("Bill", getTestBmp());
			}
		}
    }
	//############################################################################################
    private class discovery_click implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			int index = spinnerCompany.getIndex();
	    	ArbPrinterClass.TypeConnection typeConnection = getConnection();
	    	Global.addMes("discovery_click: index");
			//------------------------------------------------------------------------------------------
	    	if ( typeConnection == ArbPrinterClass.TypeConnection.Bluetooth && index != 3 && index != 2) 
			{
				ArbDeviceBluetooth deviceBluetooth = new ArbDeviceBluetooth(CardPrinters.this);
				deviceBluetooth.setOnSetDevice( new ArbDeviceBluetooth.OnSetDevice()
				{
					@Override
					public void onSetDevice(String find) 
					{
						editServer.setText(find);
					}
				});
			}	
	    	else if ( index == 2) printDiscoveryEpson();
	    	else printDiscoveryBixolon();
		}
    }
}
