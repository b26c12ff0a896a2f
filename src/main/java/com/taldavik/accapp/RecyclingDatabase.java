/*
 * Copies data from the open database into a newly registered one, either by chosen groups
 * (recycling) or table by table in full (rebuild), and can also start a repair. onCreate builds
 * one checkbox per data group, whose states are loaded from and saved to Setting, plus connection
 * fields that a scanned barcode can fill. Each button runs its work on a worker thread:
 * checkNameDatabase picks a unique name, createDatabase adds a row to the local db table,
 * openDatabase builds the TConnection kept in connection and opens con, and importTable copies
 * tables into con. Account and material opening balances are summed from the current database
 * (Global.con()) and written into con as an entry bond and per-store bills. The connection and con
 * fields are shared by all these steps, so openDatabase has to succeed before any import or
 * balance method touches con.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldavik.acclib.BillsPatternsEdit;
import com.taldavik.acclib.PricePolicySpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbDatabaseManagement;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbImportTable;
import com.dalvevex.arbdatabase.ArbDbMessage;
import com.dalvevex.arbdatabase.ArbDbPartActivity;
import com.dalvevex.arbdatabase.ArbDbRepairDatabase;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbTables;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

/**
 * Uses the inherited helpers restartButtonMain, getPartMain, getCheckBoxPart and gravityLayoutView
 * to build the option checkboxes and to look them up again by label.
 */
public class RecyclingDatabase extends ArbDbPartActivity {

	/**
	 * Lays out the screen, wires the listeners and then restores state; startPart has to run
	 * before readSetting, because readSetting finds each checkbox through the label that startPart
	 * registers.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycling_database);
        try
        {
			Global.setLayoutLang(this, R.id.layout_main);

         	TextView textTitle                                    = (TextView)            findViewById(R.id.textTitle);
         	textTitle.setText(Global.getLang(R.string.recycling_database));

         	editName                                               = (ArbDBEditText)      findViewById(R.id.editName);
         	editServer                                             = (ArbDBEditText)      findViewById(R.id.editServer);
         	editDatabase                                           = (ArbDBEditText)      findViewById(R.id.editDatabase);
         	editUsername                                           = (ArbDBEditText)      findViewById(R.id.editUsername);
         	editPassword                                           = (ArbDBEditText)      findViewById(R.id.editPassword);

         	radioSqlite                                            = (RadioButton)        findViewById(R.id.radioSqlite);
         	radioMysql                                             = (RadioButton)        findViewById(R.id.radioMysql);
         	radioMSSQL                                             = (RadioButton)        findViewById(R.id.radioMSSQL);

         	editBillsPatterns                                      = (BillsPatternsEdit)  findViewById(R.id.editBillsPatterns);
         	editBillsPatterns.execute(this);
         	// Preselects a fixed bills pattern; setMaterialBalances later reads this GUID back as
         	// the pattern for the opening-inventory bills it creates.
         	editBillsPatterns.setGUID("8DC7CE8C-5275-5CD9-B2DD-89FD4D713CF2");

         	spinnerPricePolicy                                     = (PricePolicySpinner)   findViewById(R.id.spinnerPricePolicy);
         	spinnerPricePolicy.execute(this);
         	// Starts the price policy spinner at position 2; the selected index is what
         	// setMaterialBalances passes to Materials.getCost.
         	spinnerPricePolicy.setSelection(2);

         	// Each listener fires on both check and uncheck, and changeTypeSQL reads the radios'
         	// current state instead of isChecked, so any switch of type re-evaluates the fields.
         	radioSqlite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
 				    changeTypeSQL();
				}
        	  });

         	radioMysql.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
 				    changeTypeSQL();
				}
        	  });

         	radioMSSQL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
 				    changeTypeSQL();
				}
        	  });


         	ImageView   imageMenu                                  = (ImageView) findViewById(R.id.imageMenu);
         	// The menu icon only closes the screen, and the overridden finish saves the checkbox
         	// choices on the way out.
         	imageMenu.setOnClickListener(new menu_click());

         	ImageView   imageBarcode                               = (ImageView) findViewById(R.id.imageBarcode);
         	// Opens the scanner; its result comes back through onActivityResult.
         	imageBarcode.setOnClickListener(new barcode_click());

         	startPart();
         	readSetting();

         	Global.setColorLayout(this, R.id.layout_main, true);

         	// Seeds the name with the localized word for database plus the current year, then
         	// checkNameDatabase adds a counter if that name is already registered.
         	editName.setText(getTextDatabase());
         	checkNameDatabase();

         	// No radio changes state after the listeners are attached in onCreate, so this
         	// explicit call sets the initial enabled state of the server fields.
         	changeTypeSQL();

         	gravityLayoutView(R.id.layoutTitleMain);
         }
        catch (Exception e)
        {
        	// A failure is only logged with its code; the activity stays open with whatever was
        	// set up before the exception.
        	Global.addError("334", e);
        }
    }

	private ArbDBEditText   editName;
	private ArbDBEditText   editServer;
	private ArbDBEditText   editDatabase;
	private ArbDBEditText   editUsername;
	private ArbDBEditText   editPassword;

	private RadioButton     radioSqlite;
	private RadioButton     radioMysql;
	private RadioButton     radioMSSQL;

	private BillsPatternsEdit  editBillsPatterns;
	private PricePolicySpinner spinnerPricePolicy;

	/**
	 * Disables server, database, username and password when SQLite is selected; openDatabase still
	 * copies the server, username and password text into the connection, but not the database
	 * name.
	 */
	private void changeTypeSQL()
	{
		try
     	{
		 	editServer.setEnabled (!radioSqlite.isChecked());
		 	editDatabase.setEnabled(!radioSqlite.isChecked());
		 	editUsername.setEnabled(!radioSqlite.isChecked());
		 	editPassword.setEnabled(!radioSqlite.isChecked());
    	}
		catch (Exception e)
		{
			Global.addError("653", e);
		}
	}

	/**
	 * Resolves the localized label of each data group and builds one option part from that list;
	 * the same label strings are later passed to getCheckBoxPart to find each box, so the ...ID
	 * fields hold translated text, not fixed keys.
	 */
	@Override
	public void startPart()
	{
		try
		{
			restartButtonMain();
      	    LinearLayout  linearLayout = (LinearLayout) findViewById(R.id.layout_parts);

      		accountBalancesID     = Global.getLang(R.string.account_balances);
      		materialBalancesID    = Global.getLang(R.string.material_balances);
      	    accountsID            = Global.getLang(R.string.accounts);
      	    customersID           = Global.getLang(R.string.customers);
      	    hostsID               = Global.getLang(R.string.waiters);
      	    tablesID              = Global.getLang(R.string.tables);
      	    partsID               = Global.getLang(R.string.parts);
      	    groupsID              = Global.getLang(R.string.groups);
      	    materialsID           = Global.getLang(R.string.materials);
      	    storesID              = Global.getLang(R.string.stores);
      	    notesID               = Global.getLang(R.string.notes);
      	    printersID            = Global.getLang(R.string.printers);
      	    taxesID               = Global.getLang(R.string.taxes);
      	    pricesID              = Global.getLang(R.string.quick_price);
      	    billsPatternsID       = Global.getLang(R.string.bills_patterns);
      	    bondsPatternsID       = Global.getLang(R.string.bonds_patterns);
      	    galleryID             = Global.getLang(R.string.gallery);
      	    employeesID           = Global.getLang(R.string.employee);
      	    manufactureFormID     = Global.getLang(R.string.manufacturing_form);


      	    String  [] options = {
      	    		accountBalancesID,
      	    		materialBalancesID,
      	    		accountsID,
	      			customersID,
	      			hostsID,
	      			tablesID,
	      			partsID,
	      			groupsID,
	      			materialsID,
	               	storesID,
	               	notesID,
	               	printersID,
	               	taxesID,
	               	pricesID,
	               	billsPatternsID,
	               	bondsPatternsID,
	               	galleryID,
	               	employeesID,
	               	manufactureFormID
      	    };
      	    linearLayout.addView( getPartMain(Global.getLang(R.string.options), options, options, false) );
      	}
		catch (Exception e)
     	{
     		Global.addError("119", e);
    	}
	}

	/**
	 * Labels filled in by startPart; they stay empty until it runs, so readSetting, writeSetting
	 * and the is... checks work only after startPart.
	 */
	private String   materialBalancesID  = "";
	private String   accountBalancesID   = "";
	private String   accountsID          = "";
	private String   customersID         = "";
	private String   hostsID             = "";
	private String   tablesID            = "";
	private String   partsID             = "";
	private String   groupsID            = "";
	private String   materialsID         = "";
	private String   storesID            = "";
	private String   notesID             = "";
	private String   printersID          = "";
	private String   taxesID             = "";
	private String   pricesID            = "";
	private String   billsPatternsID     = "";
	private String   bondsPatternsID     = "";
	private String   galleryID           = "";
	private String   employeesID         = "";
	private String   manufactureFormID   = "";

	/**
	 * Each is... accessor reads its box live, so the result is the screen state at call time,
	 * including when recyclingDatabase calls it from the worker thread.
	 */
	private boolean isMaterialBalances() {
		return getCheckBoxPart(materialBalancesID).isChecked();
	}
	private boolean isAccountBalances() {
		return getCheckBoxPart(accountBalancesID).isChecked();
	}
	private boolean isAccounts() {
		return getCheckBoxPart(accountsID).isChecked();
	}

	private boolean isCustomers() {
		return getCheckBoxPart(customersID).isChecked();
	}

	private boolean isHosts() {
		return getCheckBoxPart(hostsID).isChecked();
	}

	private boolean isTables() {
		return getCheckBoxPart(tablesID).isChecked();
	}

	private boolean isParts() {
		return getCheckBoxPart(partsID).isChecked();
	}

	private boolean isGroups() {
		return getCheckBoxPart(groupsID).isChecked();
	}

	private boolean isMaterials() {
		return getCheckBoxPart(materialsID).isChecked();
	}

	private boolean isStores() {
		return getCheckBoxPart(storesID).isChecked();
	}

	private boolean isNotes() {
		return getCheckBoxPart(notesID).isChecked();
	}

	private boolean isPrinters() {
		return getCheckBoxPart(printersID).isChecked();
	}

	private boolean isTaxes() {
		return getCheckBoxPart(taxesID).isChecked();
	}

	private boolean isPrices() {
		return getCheckBoxPart(pricesID).isChecked();
	}

	private boolean isGallery() {
		return getCheckBoxPart(galleryID).isChecked();
	}

	private boolean isEmployees() {
		return getCheckBoxPart(employeesID).isChecked();
	}

	private boolean isManufactureForm() {
		return getCheckBoxPart(manufactureFormID).isChecked();
	}

	private boolean isBillsPatterns() {
		return getCheckBoxPart(billsPatternsID).isChecked();
	}

	private boolean isBondsPatterns() {
		return getCheckBoxPart(bondsPatternsID).isChecked();
	}

	/**
	 * Restores each checkbox from Setting under the isRecycling key of its group; a key that was
	 * never saved defaults to true, so on first use all nineteen groups are selected.
	 */
	private void readSetting()
	{
		try
     	{
			getCheckBoxPart(accountBalancesID).setChecked (Setting.getBool("isRecyclingAccountBalances", true));
			getCheckBoxPart(materialBalancesID).setChecked(Setting.getBool("isRecyclingMaterialBalances", true));
			getCheckBoxPart(accountsID).setChecked        (Setting.getBool("isRecyclingAccounts", true));
			getCheckBoxPart(customersID).setChecked       (Setting.getBool("isRecyclingCustomers", true));
			getCheckBoxPart(hostsID).setChecked           (Setting.getBool("isRecyclingHosts", true));
			getCheckBoxPart(tablesID).setChecked          (Setting.getBool("isRecyclingTables", true));
			getCheckBoxPart(partsID).setChecked           (Setting.getBool("isRecyclingParts", true));
			getCheckBoxPart(groupsID).setChecked          (Setting.getBool("isRecyclingGroups", true));
			getCheckBoxPart(materialsID).setChecked       (Setting.getBool("isRecyclingMaterials", true));
			getCheckBoxPart(storesID).setChecked          (Setting.getBool("isRecyclingStores", true));
			getCheckBoxPart(notesID).setChecked           (Setting.getBool("isRecyclingNotes", true));
			getCheckBoxPart(printersID).setChecked        (Setting.getBool("isRecyclingPrinters", true));
			getCheckBoxPart(taxesID).setChecked           (Setting.getBool("isRecyclingTaxes", true));
			getCheckBoxPart(pricesID).setChecked          (Setting.getBool("isRecyclingPrices", true));
			getCheckBoxPart(billsPatternsID).setChecked   (Setting.getBool("isRecyclingBillsPatterns", true));
			getCheckBoxPart(bondsPatternsID).setChecked   (Setting.getBool("isRecyclingBondsPatterns", true));
			getCheckBoxPart(galleryID).setChecked         (Setting.getBool("isRecyclingGallery", true));
			getCheckBoxPart(employeesID).setChecked       (Setting.getBool("isRecyclingEmployees", true));
			getCheckBoxPart(manufactureFormID).setChecked (Setting.getBool("isRecyclingManufactureForm", true));
    	}
		catch (Exception e)
     	{
     		Global.addError("334", e);
    	}
	}

	/**
	 * Saves the checkbox states under the same keys readSetting uses; it runs from finish and at
	 * the start of the recycle and rebuild handlers, so a choice is kept even when the work later
	 * fails.
	 */
	private void writeSetting()
	{
		try
     	{
			Setting.setBool("isRecyclingAccountBalances",   isAccountBalances());
			Setting.setBool("isRecyclingMaterialBalances",  isMaterialBalances());
			Setting.setBool("isRecyclingAccounts",          isAccounts());
			Setting.setBool("isRecyclingCustomers",         isCustomers());
			Setting.setBool("isRecyclingHosts",             isHosts());
			Setting.setBool("isRecyclingTables",            isTables());
			Setting.setBool("isRecyclingParts",             isParts());
			Setting.setBool("isRecyclingGroups",            isGroups());
			Setting.setBool("isRecyclingMaterials",         isMaterials());
			Setting.setBool("isRecyclingStores",            isStores());
			Setting.setBool("isRecyclingNotes",             isNotes());
			Setting.setBool("isRecyclingPrinters",          isPrinters());
			Setting.setBool("isRecyclingTaxes",             isTaxes());
			Setting.setBool("isRecyclingPrices",            isPrices());
			Setting.setBool("isRecyclingBillsPatterns",     isBillsPatterns());
			Setting.setBool("isRecyclingBondsPatterns",     isBondsPatterns());
			Setting.setBool("isRecyclingGallery",           isGallery());
			Setting.setBool("isRecyclingEmployees",         isEmployees());
			Setting.setBool("isRecyclingManufactureForm",   isManufactureForm());
    	}
		catch (Exception e)
     	{
     		Global.addError("335", e);
    	}
	}

	private class menu_click implements View.OnClickListener
    {
        public void onClick(View v)
        {
            finish();
        }
    }

	private class barcode_click implements View.OnClickListener
    {
        public void onClick(View v)
        {
           	try
   		 	{
        		// Request code 10 has to match the check in onActivityResult, otherwise the scan
        		// result is ignored.
        		Global.openBarcode(RecyclingDatabase.this, 10);
        	}
   		 	catch (Exception e)
            {
    			Global.addError("632", e);
    		}
        }
    }

	/**
	 * Handles only request 10: a successful scan hands the SCAN_RESULT text to setInfoDatabase, a
	 * cancel shows a message, and any other result code does nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		try
  	    {
			if (requestCode == 10)
			{// Barcode
				if (resultCode == RESULT_OK)
			    {
					String str = data.getStringExtra("SCAN_RESULT");
					setInfoDatabase(str);
			    }
				else if (resultCode == RESULT_CANCELED)
				{
					showMes(ArbDbGlobal.getLang(R.string.cancel_barcode));
				}
			}
  	    }
         catch (Exception e)
       		{
       			Global.addError("631", e);
       		}
	}

	/**
	 * Fills the connection fields from newline-separated scan text: the first non-empty line is
	 * the name, then server, database, username and password, and reaching the password also
	 * switches the type to MySQL. Example: "n\ns\nd\nu\np" passes n, s, d and u through the loop
	 * as indexes 0 to 3, and the trailing "p", having no newline after it, is handled after the
	 * loop as index 4.
	 */
	public void setInfoDatabase(String str)
     {
         try
         {
        	 // Empty input leaves every field as it was; a null string throws here and the
        	 // exception is logged.
        	 if (!str.equals(""))
        	 {
	        	 int index = -1;
	        	 String  value = "";
	        	 String  compare = "\n";
	        	 // The loop runs while any newline remains. Empty lines are skipped and do not end
	        	 // the loop.
	        	 while (str.indexOf(compare) >= 0)
	        	 {
	        		 int position = str.indexOf(compare);
	        		 value = str.substring(0, position);
	        		 // Cuts the consumed line and its newline off str, so the loop ends once no
	        		 // newline remains and str then holds only the trailing text.
	        		 str = str.substring(position + compare.length(), str.length());
	        		 if (!value.equals(""))
	        		 {
	        			 // index counts only non-empty lines, so blank lines between values do not
	        			 // shift which field a value lands in.
	        			 index++;

	        			 if (index == 0)
	        			 {
	        				 editName.setText(value);
	        				 continue;
	        			 }

	        			 if (index == 1)
	        			 {
	        				 editServer.setText(value);
	        				 continue;
	        			 }

	        			 if (index == 2)
	        			 {
	        				 editDatabase.setText(value);
	        				 continue;
	        			 }

	        			 if (index == 3)
	        			 {
	        				 editUsername.setText(value);
	        				 continue;
	        			 }

	        			 // Lines past the fifth non-empty one match no branch and are dropped.
	        			 if (index == 4)
	        			 {
	        				 editPassword.setText(value);

	        				 radioSqlite.setChecked(false);
	        				 radioMysql.setChecked(true);
	        				 radioMSSQL.setChecked(false);

	        				 continue;
	        			 }
	        		 }
	        	 }

	        	 // Text after the last newline is used only when it falls on index 4; for
	        	 // "a\nb\nc" the loop takes a and b as indexes 0 and 1, and the trailing c becomes
	        	 // index 2 and is dropped.
	        	 if (!str.equals(""))
	        	 {
	        		 index++;
	        		 value = str;

	        		 if (index == 4)
	        		 {
	        			 editPassword.setText(value);

	        			 radioSqlite.setChecked(false);
        				 radioMysql.setChecked(true);
        				 radioMSSQL.setChecked(false);
	        		 }
	        	 }
        	 }
         }
         catch (Exception e)
         {
        	 Global.addError("630", e);
         }
     }

	/**
	 * Every close that goes through finish, including the menu icon and the end of recycle and
	 * rebuild, saves the checkbox settings before the activity ends.
	 */
	@Override
	public void finish()
	{
		writeSetting();
		super.finish();
	}

	/**
	 * Default name made from the localized database word, a space and the current year.
	 */
	private String getTextDatabase()
	{
		return Global.getLang(R.string.database) + " " + Global.getYearNow();
	}

	/**
	 * Returns the trimmed name from editName, made unique against the Text column of the local db
	 * table, and writes it back to the field. Example: if "X" and "X(1)" exist, the loop tries X,
	 * then X(1), then settles on X(2).
	 */
	private String checkNameDatabase()
	{
		String result = "";
		try
		{
			String name = editName.getStr().trim();
			result = name;
			boolean isExist = true;
			int count = 0;
			while (isExist)
			{
				 // Single quotes are doubled so the candidate fits inside the SQL string literal;
				 // it's becomes it''s in the query only, not in the result.
				 if (ArbDbGlobal.conDB.getCount("db", "Text = '" + result.replace("'", "''") + "'") > 0)
				 {
					 count +=1;
					 // The suffix is built from the base name each time, so candidates run name,
					 // name(1), name(2) instead of stacking suffixes.
					 result = name + "(" + Integer.toString(count) + ")";
				 }
				 else
				 {
					 isExist = false;
				 }
			}

			final String db = result;
			// The field update is posted to the UI thread because this method is also called from
			// the worker threads of the recycle and rebuild handlers.
			runOnUiThread(new Runnable()
            {
               public void run()
               {
            	   editName.setText(db);
               }
            });
		}
		catch (Exception e)
  	  	{
  		  	Global.addError("629", e);
  		  	// On failure the returned name is a new GUID, while the edit field keeps its previous
  		  	// text.
  		  	result = Global.newGuid();
  	  	}
		return result;
	}
	/**
	 * Registers the target as a new row in the local db table and returns its Number, which
	 * openDatabase passes, minus one, to TConnection; 1000 is returned when anything fails.
	 */
	private int createDatabase(String text)
	{
		int result = 1000;
		try
		{
			String server     = editServer.getStr().trim();
			String database   = editDatabase.getStr().trim();
			String username   = editUsername.getStr().trim();
			String password   = editPassword.getStr().trim();

			String sql = " insert into db " +
			             " (Number, Text, Server, Database, Username, Password, Date, Type, IsView, GUID) " +
			             " values " +
					     " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			// The new Number is one past the highest in the table, e.g. a highest Number of 5
			// gives 6.
			int number = ArbDbGlobal.conDB.getValueMax("db", "Number", "") + 1;

			SQLiteStatement insert = ArbDbGlobal.conDB.con.compileStatement(sql);

			insert.bindLong(1, number);
			insert.bindString(2, text);
			insert.bindString(3, server);
			insert.bindString(4, database);
			insert.bindString(5, username);
			// The stored password goes through the same encrypt call that openDatabase applies to
			// the connection password.
			insert.bindString(6, ArbDbGlobal.encrypt(password));
			insert.bindString(7, ArbDbGlobal.getDateNow());
			// Type code 0 is SQLite, 1 MySQL and 2 anything else; openDatabase picks its TypeSQL
			// from the radios in the same order.
			if (radioSqlite.isChecked())
				insert.bindLong(8, 0);
			else if (radioMysql.isChecked())
				insert.bindLong(8, 1);
			else
				insert.bindLong(8, 2);
			insert.bindLong(9, 1);
			insert.bindString(10, Global.newGuid());

			insert.executeInsert();
			insert.close();

			result = number;
		}
		catch (Exception e)
  	  	{
  		  	Global.addError("088", e);
  	  	}
		return result;
	}

	/**
	 * connection describes the target and con is its open handle; openDatabase sets both, and the
	 * imports, balance writers, row counts and UI-thread log callbacks all use them afterwards.
	 */
	private ArbSQLClass.TConnection connection;
	private ArbDbSQL con;

	/**
	 * Opens con over connection; on success it turns on transaction mode and runs the
	 * table-creation script that matches the server type, and on failure it logs the driver's
	 * mesSQL text and returns false.
	 */
	private boolean openConnectionDB()
	{
		boolean result = true;

    	try
    	{
    		con = new ArbDbSQL(this, connection);
    		if (con.open())
    		{
    			con.isTransaction = true;
    			Global.showMes(R.string.arb_open_database);
    			// ClientSQL shares the SQLite script; a type matching none of the branches is
    			// opened without running any script.
    			if ( (connection.type == ArbSQLClass.TypeSQL.SQLite2)
	  	            || (connection.type == ArbSQLClass.TypeSQL.ClientSQL)
	  	            )
  		        {
  		          	con.executeFile(R.raw.tables_sqlite);
  		        }
  		        else if (connection.type == ArbSQLClass.TypeSQL.MySQL1)
  		        {
  			        con.executeFile(R.raw.tables_mysql);
  		        }
  	    		else if (connection.type == ArbSQLClass.TypeSQL.MSSQL)
  		        {
  	    			con.executeFile(R.raw.tables_mssql);
  		        }
    		}
    		else
    		{
    			Global.addMes("openConnectionDB: Error");
    			Global.addMes(con.mesSQL);
    			Global.addMes("openConnectionDB: Error------------------------------------------------------");
    			result = false;
    		}
   	  	}
   	  	catch (Exception e)
   	  	{
   	  		Global.addError("628", e);
   	  		result = false;
   	  	}
    	return result;
	}

	private boolean openDatabase(String text, int number)
	{
		boolean result = true;

		String server     = "";
		String database   = "";

		String username   = "";
		String password   = "";

		try
		{
			server     = editServer.getStr().trim();
			database   = editDatabase.getStr().trim();
			username   = editUsername.getStr().trim();
			password   = editPassword.getStr().trim();

			// With createDatabase's fallback of 1000, the connection is built from 999.
			connection = new ArbSQLClass.TConnection(number - 1);

			if (radioSqlite.isChecked())
				connection.type = ArbSQLClass.TypeSQL.SQLite2;
			else if (radioMysql.isChecked())
				connection.type = ArbSQLClass.TypeSQL.MySQL1;
			else
				connection.type = ArbSQLClass.TypeSQL.MSSQL;

			connection.server     = server;
			connection.username   = username;
			connection.password   = ArbDbGlobal.encrypt(password);
			// For SQLite the database name stays at whatever TConnection starts with.
			if (!radioSqlite.isChecked())
				connection.database   = database;
			connection.text       = text;

			// Each call to openConnectionDB builds a new ArbDbSQL over the same connection and
			// replaces con.
			result = openConnectionDB();
			if (!result && connection.type == ArbSQLClass.TypeSQL.MSSQL)
				result = openConnectionDB(); // Retry once for MSSQL
		}
		catch (Exception e)
  	  	{
  		  	Global.addError("627", e);
  		  	result = false;
  	  	}
		return result;
	}

	private boolean importTable(String tableName)
  	{
		return importTable(tableName, false);
  	}

	/**
	 * Escapes a value for a single-quoted SQL literal in con: for MySQL, backslashes are doubled
	 * first, then quotes are doubled for all types. Example: a'b\c becomes a''b\\c on MySQL and
	 * a''b\c elsewhere; a null value becomes the text null.
	 */
	private String quoteText(String value)
	{
		String result = String.valueOf(value);
		if (con != null && con.typeSQL == ArbSQLClass.TypeSQL.MySQL1)
			result = result.replace("\\", "\\\\");
		return result.replace("'", "''");
	}

	/**
	 * Copies one table from the current database into con through ArbDbImportTable and returns its
	 * success flag; isOption is set only for Options.
	 */
	private boolean importTable(String tableName, boolean isOption)
	{
		ArbDbImportTable importTable = new ArbDbImportTable();
		return importTable.importTable(con, tableName, isOption, false, true, "");
	}

	/**
	 * Creates and opens the target, copies users, user options and options unconditionally, then
	 * each checked group, and finally writes opening balances; if openDatabase fails, nothing is
	 * copied, but the db row added by createDatabase stays.
	 */
	private void recyclingDatabase()
	{
		try
		{
			String text = checkNameDatabase();
			int number = createDatabase(text);

			if (openDatabase(text, number))
			{
 			    importTable("Users");
 			    importTable("UserOptions");

 			    // Stamps today's date into Options of the current database before Options is
 			    // copied, so the copy carries that date; the change stays in the current database
 			    // as well.
 			    String sql = "update Options set Date = '" + Global.getDateNow() + "'";
 			    Global.con().execute(sql);

 			    importTable("Options", true);

 				// After the copy, the Version row in the new Options gets the target database
 				// name, escaped by quoteText.
 				sql = "update Options set Name = '" + quoteText(connection.database) + "'" + " where KeyName = 'Version'";
 				con.execute(sql);

			    if (isAccounts())          importTable("Accounts");
			    if (isParts())             importTable("Parts");
			    if (isGroups())            importTable("Groups");
			    if (isMaterials())         importTable("Materials");
			    if (isCustomers())         importTable("Customers");
			    if (isHosts())             importTable("Hosts");
			    if (isTables())            importTable("Tables");
			    if (isStores())            importTable("Stores");
			    if (isNotes())             importTable("Notes");
			    if (isPrinters())          importTable("Printers");
			    if (isTaxes())             importTable("Taxes");
			    if (isPrices())            importTable("Prices");
			    if (isGallery())           importTable("Gallery");
			    // Some boxes copy paired tables: employees with SalarySystem, manufacture forms
			    // with their items, and the bills-patterns box with both PosPatterns and
			    // BillsPatterns.
			    if (isEmployees())
			    {
			    	importTable("Employees");
			    	importTable("SalarySystem");
			    }
			    if (isManufactureForm())
			    {
			    	importTable("ManufactureForm");
			    	importTable("ManufactureFormItems");
			    }
			    if (isBillsPatterns())     importTable("PosPatterns");
			    if (isBillsPatterns())     importTable("BillsPatterns");
			    if (isBondsPatterns())     importTable("BondsPatterns");

 			    // Balances are written last and take their totals from the current database, not
 			    // from the tables already copied into con.
 			    if (isAccountBalances())   setAccountBalances();
 			    if (isMaterialBalances())  setMaterialBalances();
 		    }
		}
		catch (Exception e)
  	  	{
  		  	Global.addError("088", e);
  	  	}
	}

	/**
	 * Creates and opens the target and copies every table in ArbDbTables.tablesAll into it, then
	 * compares row counts, sets the Version name, deletes orphaned item rows and reports the
	 * outcome in a dialog.
	 */
	private boolean exportDatabase()
	{
		boolean result = false;
		try
		{
			int countTotalOld = 0;
			int countTotalNew = 0;
			int countOld = 0;
			int countNew = 0;

			String text = checkNameDatabase();
			int number = createDatabase(text);

			if (openDatabase(text, number))
			{
		    	Global.addMes("Start Export Database");

		    	String sql;

		    	// Updates the current database's Options date and calls Global.updateCustomerPos
		    	// on it before any table is copied.
		    	sql = "update Options set Date = '" + Global.getDateNow() + "'";
 			    Global.con().execute(sql);

 			    Global.updateCustomerPos();

		    	for (int i = 0; i < ArbDbTables.tablesAll.length; i++)
		    	{
		    		try
					{
			    		// Serial is never copied, Options goes through the option-aware import,
			    		// and any other table whose import returns false stops the loop, leaving
			    		// later tables uncopied while the count check below still runs.
			    		if (ArbDbTables.tablesAll[i].equals("Serial"))
			    			continue;

			    		if (ArbDbTables.tablesAll[i].equals("Options"))
			    		{
				 			importTable("Options", true);
			    			continue;
			    		}

			    		if (!importTable(ArbDbTables.tablesAll[i]))
			    		{
			    			Global.addMes("---------------------------ERROR: " + ArbDbTables.tablesAll[i]);
			    			break;
			    		}
					}
	    			catch (Exception e)
	    			{
	    				// An exception on one table is only logged and the loop moves on to the
	    				// next, unlike a false return, which breaks.
	    				Global.addError("623", e);
	    			}
		    	}

		    	// Compares row counts table by table between the current database and con, logging
		    	// OK or ERROR and then name_old_new, e.g. Bills_120_118, while summing both
		    	// totals.
		    	for (int i = 0; i < ArbDbTables.tablesAll.length; i++)
		    	{
			    	String tableName = ArbDbTables.tablesAll[i];
			    	boolean isTrue = true;
			    	countOld = Global.con().getCount(tableName);
			    	countNew = con.getCount(tableName);
			    	countTotalOld += countOld;
			    	countTotalNew += countNew;
			    	if (countOld != countNew)
			    		isTrue = false;

			    	if (isTrue)
			    		Global.addMes("OK");
			    	else
			    		Global.addMes("---------------------------ERROR");

			    	Global.addMes(tableName + "_" + Integer.toString(countOld) + "_" + Integer.toString(countNew));
		    	}

		    	// For MySQL and MSSQL the name is read again from the edit field, trimmed as in
		    	// openDatabase; for other types it stays connection.database.
		    	String db = connection.database;
		    	if (con.typeSQL == ArbSQLClass.TypeSQL.MySQL1 || con.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
		    	{
		    		db = editDatabase.getStr().trim();
		    		Global.addMes("db:_____0_____" + db);
		    	}

		    	Global.addMes("db:_____1_____" + db);

 				sql = "update Options set Name = '" + quoteText(db) + "'" + " where KeyName = 'Version'";
 				con.execute(sql);

 				// Removes item rows in con whose ParentGUID matches no header row, for entry
 				// bonds, bills and POS tickets.
 				sql = "delete from EntryBondsItems where ParentGUID not in (select GUID from EntryBonds)";
 				con.execute(sql);

 				sql = "delete from BillItems where ParentGUID not in (select GUID from Bills)";
 				con.execute(sql);

 				sql = "delete from PosItems where ParentGUID not in (select GUID from Pos)";
 				con.execute(sql);

				// The dialog appears only when the current database had at least one row in total;
				// it reports success when the two totals are equal.
				if (countTotalOld != 0)
				{
			    	final boolean isSuccess = countTotalOld == countTotalNew;
			    	runOnUiThread(new Runnable()
					{
		 				@Override
		 				public void run()
		 				{
		 					try
		 					{
		 						if (isSuccess)
		 							new ArbDbMessage(Global.act, false, Global.getLang(R.string.rebuild_database), Global.getLang(R.string.meg_export_success));
		 						else
		 							new ArbDbMessage(Global.act, false, Global.getLang(R.string.rebuild_database), Global.getLang(R.string.meg_export_error));
		 					}
		 					catch (Exception e)
		 					{
		 						Global.addError("351", e);
		 					}
		 				}
		 			});
				}

		    	// true means the target opened and the copy ran, whether or not the counts
		    	// matched; false comes only from a failed open or an escaped exception.
		    	result = true;
		    }
		    else
		    	Global.addMes("Error Export Database");
		}
		catch (Exception e)
  	  	{
  		  	Global.addError("088", e);
  	  	}
		return result;
	}

	/**
	 * Writes one opening entry bond into con, with a line for each account whose debit minus
	 * credit in the current database is not zero.
	 */
	private void setAccountBalances()
	{
		ArbDbCursor c = null;
		try
    	{
			String enteryGUID = Global.newGuid();

			String sql = " insert into EntryBonds " +
					     " (Number, Date, Notes, GUID, ModifiedDate, UserGUID) " +
					     " values " +
			             " (?, ?, ?, ?, ?, ?) ";

			ArbDbStatement insert = con.compileStatement(sql);

			// s walks the placeholder positions so each bind goes to the next one; the header gets
			// Number 0 and the localized opening-entry note.
			int s = 1;
			insert.bindInt(s,    0); s++;
			insert.bindDate(s,   Global.getDateNow()); s++;
			insert.bindStr(s,    Global.getLang(R.string.open_entry_bond)); s++;
			insert.bindGuid(s,   enteryGUID); s++;
			insert.bindDate(s,   Global.getDateTimeNow()); s++;
			insert.bindGuid(s,   Global.userGUID);
			insert.executeInsert();

			sql = " insert into EntryBondsItems " +
				  " (Number, AccountGUID, ContraAccGUID, Debit, Credit, Notes, ParentGUID, GUID, ModifiedDate, UserGUID) " +
				  " values " +
				  " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

		    insert = con.compileStatement(sql);

		    int index = 0;

		    // Balances are summed in the current database grouped by account, while the inserts go
		    // into con.
		    sql = " select sum(Debit - Credit) as Balance, AccountGUID from EntryBondsItems " +
		    	  " group by AccountGUID ";

			c = Global.con().rawQuery(sql);
			c.moveToFirst();
			while (!c.isAfterLast())
			{
				String accountGUID = c.getStr("AccountGUID");
				double balance = c.getDouble("Balance");
				// Zero balances are skipped, and index counts only written lines, so Number runs
				// 1, 2, 3 without gaps.
				if (balance != 0)
				{
					index++;

					s = 1;
					insert.bindInt(s,    index); s++;
					insert.bindGuid(s,   accountGUID); s++;
					insert.bindGuid(s,   "00000000-0000-0000-0000-000000000000"); s++;

					// The sign picks the side: debits of 150 and credits of 200 give -50, written
					// as Debit 0 and Credit 50.
					if (balance > 0)
					{
						insert.bindDouble(s, balance); s++;
						insert.bindDouble(s, 0); s++;
					}
					else
					{
						insert.bindDouble(s, 0); s++;
						insert.bindDouble(s, -1 * balance); s++;
					}
					insert.bindStr(s,    ""); s++;
					insert.bindGuid(s,   enteryGUID); s++;
					insert.bindGuid(s,   Global.newGuid()); s++;
					insert.bindDate(s,   Global.getDateTimeNow()); s++;
					insert.bindGuid(s,   Global.userGUID);

					insert.executeInsert();
				}
				c.moveToNext();
			}
    	}
		catch (Exception e)
  	  	{
  		  	Global.addError("088", e);
  	  	}
		finally
		{
			if (c != null)
				try { c.close(); } catch(Exception et) { }
		}
	}

	/**
	 * Inserts one opening-inventory bill header into con for a store and returns its new GUID.
	 * Number is one past the highest Number in con for that pattern, totals, discounts, extras and
	 * taxes are zero, and the pattern's cash account goes into CustAccGUID; exceptions go to the
	 * caller.
	 */
	private String setFirstPeriodInventory(String accFirstPeriodInventory, String defCashAccGUID, String storeGUID)
			throws Exception
	{
		int number = con.getValueMax("Bills", "Number", "BillsPatternsGUID = '" + accFirstPeriodInventory + "'") + 1;
		String billGUID = Global.newGuid();

	    String sql = " insert into Bills " +
	    			 " (Number, Date, Notes, BillsPatternsGUID, PayType, " +
	    			 " CustGUID, CustAccGUID, StoreGUID, " +
	    			 " Total, TotalNet, " +
	    			 " Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, " +
	    			 " IsPrinted, IsImport, EntryGUID, GUID, ModifiedDate, UserGUID) " +
	    			 " values " +
	                 " (?, ?, ?, ?, ?, " +
	                 " ?, ?, ?, " +
	                 " ?, ?, " +
	                 " ?, ?, ?, ?, ?, ?, " +
	                 " ?, ?, ?, ?, ?, ?) ";

        ArbDbStatement insert = con.compileStatement(sql);

 			int s = 1;
 			insert.bindInt(s,    number); s++;
 			insert.bindDate(s,   Global.getDateNow()); s++;
 			insert.bindStr(s,    ""); s++;
 			insert.bindGuid(s,   accFirstPeriodInventory); s++;
 			insert.bindInt(s,    0); s++;
 			insert.bindGuid(s,   "00000000-0000-0000-0000-000000000000"); s++;
 			insert.bindGuid(s,   defCashAccGUID); s++;
 			insert.bindGuid(s,   storeGUID); s++;
 			insert.bindDouble(s, 0); s++;
 			insert.bindDouble(s, 0); s++;
 			insert.bindDouble(s, 0); s++;
 			insert.bindDouble(s, 0); s++;
 			insert.bindDouble(s, 0); s++;
 			insert.bindDouble(s, 0); s++;
 			insert.bindDouble(s, 0); s++;
 			insert.bindDouble(s, 0); s++;
 			insert.bindInt(s,    0); s++;
 			insert.bindInt(s,    0); s++;
 			insert.bindGuid(s,   "00000000-0000-0000-0000-000000000000"); s++;
 			insert.bindGuid(s,   billGUID); s++;
 			insert.bindDateTime(s,   Global.getDateTimeNow()); s++;
 			insert.bindGuid(s,   Global.userGUID);

 			insert.executeInsert();

 			return billGUID;
	}

	/**
	 * Returns the bill for storeGUID from the parallel cache arrays, creating one and caching it
	 * in the first free slot when the store has none yet. A slot is free while its bill GUID
	 * equals the value the arrays were filled with; when no slot is free, that value is returned
	 * and no bill is created.
	 */
	private String getFirstPeriodInventory(String [] billHoldGUID, String [] storeHoldGUID,
			String accFirstPeriodInventory, String defCashAccGUID, String storeGUID) throws Exception
	{
		String result = "00000000-0000-0000-0000-000000000000";

		int size = billHoldGUID.length;
		for (int i = 0; i < size; i++)
		{
			// Only slots that already hold a bill are matched, so a store whose GUID is the
			// all-zero value also gets its own bill.
			if (storeHoldGUID[i].equals(storeGUID) && !billHoldGUID[i].equals("00000000-0000-0000-0000-000000000000"))
				return billHoldGUID[i];
		}

		for (int i = 0; i < size; i++)
		{
			if (billHoldGUID[i].equals("00000000-0000-0000-0000-000000000000"))
			{
				billHoldGUID[i] = setFirstPeriodInventory(accFirstPeriodInventory, defCashAccGUID, storeGUID);
				storeHoldGUID[i] = storeGUID;
				return billHoldGUID[i];
			}
		}
		return result;
	}

	private void setMaterialBalances()
 	{
		ArbDbCursor c = null;
		try
    	{
			// Bill cache lists, one bill per store
			String [] billHoldGUID = new String[100];
			// Both arrays start filled with the same GUID so every slot is free; their length caps
			// the number of stores that get a bill at 100.
			String [] storeHoldGUID = new String[100];
			for (int i = 0; i < billHoldGUID.length; i++)
			{
				billHoldGUID[i] = "00000000-0000-0000-0000-000000000000";
				storeHoldGUID[i] = "00000000-0000-0000-0000-000000000000";
			}

			// Get AccFirstPeriodInventory
			String accFirstPeriodInventory = editBillsPatterns.getGUID();
			String defCashAccGUID = "00000000-0000-0000-0000-000000000000";
			String sql = "";
			try
			{
				// Only DefCashAccGUID is taken from the pattern row; if no row matches, the cash
				// account keeps its initial GUID.
				sql = " select DefStoreGUID, DefCashAccGUID, IsAutoEntry from BillsPatterns " +
					  " where GUID = '" + accFirstPeriodInventory + "'";
				c = Global.con().rawQuery(sql);
				c.moveToFirst();
				if (!c.isAfterLast())
				{
					defCashAccGUID = c.getGuid("DefCashAccGUID");
				}
			}
			finally
			{
				if (c != null)
					c.close();
			}

			// Insert items
			sql = " insert into BillItems " +
				  " (Number, GUID, MaterialGUID, Price, Qty, Unity, VAT, Notes, Printer, ModifiedDate, UserGUID, ParentGUID) " +
				  " values " +
				  " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
		    ArbDbStatement insert = con.compileStatement(sql);

		    int index = 0;
		    // The material's DefUnit picks the unit: 1 to 4 select Unit2 to Unit5 and their
		    // factors, and any other value the base Unity with factor 1.
		    String defUnit = "Materials.DefUnit";

		    sql = " select ";

		    // Each line's quantity is negated for patterns with IsInput 0 and divided by the
		    // default unit's factor before summing, so Qty is in default units.
		    sql += " Materials.Number, Materials.Guid as MaterialGUID, " +
    			   " sum(  Case BillsPatterns.IsInput " +
    			   "   When 0 then BillItems.Qty * -1 " +
    			   "   else BillItems.Qty " +
    			   " end " +
    			   " / Case " + defUnit +
    			   "   When 1 then Materials.Unit2Fact " +
    			   "   When 2 then Materials.Unit3Fact " +
    			   "   When 3 then Materials.Unit4Fact " +
    			   "   When 4 then Materials.Unit5Fact " +
    			   "   else 1 " +
    			   " end )" +
    			   " as Qty," +

    			   "Case " + defUnit +
    			   "   When 1 then Materials.Unit2 " +
    			   "   When 2 then Materials.Unit3 " +
    			   "   When 3 then Materials.Unit4 " +
    			   "   When 4 then Materials.Unit5 " +
    			   "   else Materials.Unity " +
                   " end as Unity ";

		    sql += ",Case " + defUnit +
    			   "   When 1 then Materials.Unit2Fact " +
    			   "   When 2 then Materials.Unit3Fact " +
    			   "   When 3 then Materials.Unit4Fact " +
    			   "   When 4 then Materials.Unit5Fact " +
    			   "   else 1 " +
                   " end as UnitFact";

		    // Grouping by store as well as by material gives one row per material per store, which
		    // lets each row go to its own store's bill.
		    sql += " , Bills.StoreGUID ";

		    sql += " , " + defUnit + " as UnityID ";

		    sql += " from BillItems " +
                   " inner join Bills on Bills.Guid = BillItems.ParentGUID " +
                   " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
                   " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";

		    sql += " group by Bills.StoreGUID, ";
		    sql += " Materials.Guid, Materials.Number, Materials.DefUnit, Materials.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5, " +
		           " Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact";

		    sql += " order by Materials.Number ";

			c = Global.con().rawQuery(sql);
			c.moveToFirst();
			while (!c.isAfterLast())
			{
				String storeGUID = c.getGuid("StoreGUID");
				// The store's bill is fetched or created before the zero check, so a store whose
				// rows all net to zero still gets a bill with no items.
				String billGUID = getFirstPeriodInventory(billHoldGUID, storeHoldGUID, accFirstPeriodInventory, defCashAccGUID, storeGUID);

				String matGUID = c.getGuid("MaterialGUID");
				// Multiplies back by the factor: with DefUnit 1 and Unit2Fact 12, inputs of 24 and
				// outputs of 6 give Qty 1.5, and qty becomes 18.
				double qty = (c.getDouble("Qty") * c.getDouble("UnitFact"));
				int unity = c.getInt("UnityID");
				// The cost comes from Materials.getCost using the spinner's current index; VAT is
				// written as zero.
				double price = Materials.getCost(matGUID, spinnerPricePolicy.getIndex(), false, "");
				double vat = 0;

				if (qty != 0)
				{
					// index keeps counting across all stores' bills, so item Numbers do not
					// restart per bill.
					index++;

					int s = 1;
					insert.bindInt(s,    index); s++;
					insert.bindGuid(s,   Global.newGuid()); s++;
					insert.bindGuid(s,   matGUID); s++;
					insert.bindDouble(s,   price); s++;
					insert.bindDouble(s, qty); s++;
					insert.bindInt(s,    unity); s++;
					insert.bindDouble(s, vat); s++;
					insert.bindStr(s,    ""); s++;
					insert.bindInt(s,    0);  s++;
					insert.bindDateTime(s,   Global.getDateTimeNow()); s++;
					insert.bindGuid(s,   Global.userGUID); s++;
					insert.bindGuid(s, billGUID);

					insert.executeInsert();
				}

				c.moveToNext();
			}
    	}
		catch (Exception e)
  	  	{
  		  	Global.addError("088", e);
  	  	}
		finally
		{
			if (c != null)
				try { c.close(); } catch(Exception et) { }
		}
	}

	/**
	 * For each entry bond in con whose lines do not net to zero, logs the difference, finds the
	 * bill whose EntryGUID points at that entry and runs ArbDbEntryBondItems on it against con.
	 * The affected entry GUIDs are also gathered into holdEntryGUID as a quoted, comma-separated
	 * list, e.g. 'g1', 'g2'.
	 */
	private void rebuildBills()
	{
		ArbDbCursor c = null;
    	try
    	{
    		String holdEntryGUID = "";
			String  sql = " select sum(Debit-Credit) as Balance, ParentGUID from EntryBondsItems " +
				          " group by ParentGUID";

		     c = con.rawQuery(sql);
		   	 c.moveToFirst();
		   	 while (!c.isAfterLast())
		   	 {
		   		 double balance = c.getDouble("Balance");

		   		 if (balance != 0)
		   		 {
		   			 ArbDbGlobal.addMes("Balance: " + Double.toString(balance));

		   			 String entryGUID = c.getGuid("ParentGUID");
		   			 String billGUID =  con.getValueGuid("Bills", "GUID", "EntryGUID = '" + entryGUID + "'");

		   			 ArbDbEntryBondItems entryBondItems = new ArbDbEntryBondItems(con);
		   			 entryBondItems.execute(billGUID);

		   			 if (holdEntryGUID.equals(""))
		   				 holdEntryGUID = "'" + entryGUID + "'";
		   			 else
		   				 holdEntryGUID += ", '" + entryGUID + "'";

		   		 }
		   		c.moveToNext();
		   	 }

    	}
    	catch (Exception e)
	  	{
    		Global.addError("626", e);
	  	}
    	finally
    	{
    		if (c != null)
    			try { c.close(); } catch(Exception et) { }
    	}
	}

	/**
	 * Saves the settings, then, outside demo mode, runs recyclingDatabase on a worker thread
	 * behind a wait dialog and, back on the UI thread, logs the target's mesSQL, closes the
	 * current database, opens database management and closes this screen.
	 */
	public void clickRecyclingDatabase(View view)
	{
		writeSetting();
		if (ArbDbSecurity.isDemo())
		{
			Global.showMesSupportedDemo();
		}
		else
		{
			// The dialog cannot be cancelled by the user; the worker's finally block dismisses it.
			final ProgressDialog  dialogWait = ProgressDialog.show(RecyclingDatabase.this, "", Global.getLang(R.string.sync_please_wait), true);
			Thread thread = new Thread()
			{
				public void run()
				{
					try
					{
				        // The worker waits one second, then runs recyclingDatabase before
				        // returning to the UI thread.
				        sleep(1 * 1000);
				        recyclingDatabase();
			 			runOnUiThread(new Runnable()
			            {
			               public void run()
			               {
			            	   try
			            	   {

			            		   Global.addMes("RecyclingDatabase: Start------------------------------------------------------");
								   Global.addMes(con.mesSQL);
								   Global.addMes("RecyclingDatabase: End------------------------------------------------------");

				        		   // closeDB and the ArbDbDatabaseManagement constructor run on
				        		   // the UI thread before finish, which saves the settings again.
				        		   Global.act.closeDB();
			            		   new ArbDbDatabaseManagement();

			            		   finish();
			            	   }
			            	   catch (Exception e)
							   {
								   Global.addError("351", e);
							   }
			               }
			            });
					}
					catch (Exception e)
		   		 	{
		   		 		Global.addError("351", e);
		   		 	}
		            finally
					{
						// The dialog closes even when the work throws; here cancel runs as soon as
						// the UI callback is posted, not after it finishes.
						dialogWait.cancel();
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * Same flow as clickRecyclingDatabase but copies every table through exportDatabase; when it
	 * returns false the worker returns early, the finally still closes the dialog, and the screen
	 * stays open with the current database untouched.
	 */
	public void clickRebuildDatabase(View view)
	{
		writeSetting();
		if (ArbDbSecurity.isDemo())
		{
			Global.showMesSupportedDemo();
		}
		else
		{
			final ProgressDialog  dialogWait = ProgressDialog.show(RecyclingDatabase.this, "", Global.getLang(R.string.sync_please_wait), true);
			Thread thread = new Thread()
			{
				public void run()
				{
					try
					{
						boolean isEnable = exportDatabase();
						if (!isEnable)
							return;

			 			runOnUiThread(new Runnable()
			            {
			               public void run()
			               {
			            	   try
			            	   {
			            		   Global.addMes("ExportDatabase: Start------------------------------------------------------");
								   Global.addMes(con.mesSQL);
								   Global.addMes("ExportDatabase: End------------------------------------------------------");

								   Global.act.closeDB();
				            	   new ArbDbDatabaseManagement();

								   finish();
			            	   }
			            	   catch (Exception e)
							   {
								   Global.addError("351", e);
							   }
			               }
			            });
					}
					catch (Exception e)
		   		 	{
		   		 		Global.addError("351", e);
		   		 	}
		            finally
					{
						dialogWait.cancel();
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * Runs ArbDbRepairDatabase on a worker thread behind a wait dialog; unlike the other two
	 * handlers it does not save the settings first and does not close the screen afterwards.
	 */
	public void clickRepairDatabase(View view)
	{
		if (ArbDbSecurity.isDemo())
		{
			Global.showMesSupportedDemo();
		}
		else
		{
			final ProgressDialog  dialogWait = ProgressDialog.show(RecyclingDatabase.this, "", Global.getLang(R.string.sync_please_wait), true);
			Thread thread = new Thread()
			{
				public void run()
				{
			    	try
	    	   		{
			    		new ArbDbRepairDatabase(true, true);
	    	   		}
	    	   		catch (Exception e)
	    	   		{
	    	   			Global.addError("624", e);
	    	   		}
	    	        finally
	    			{
	    				dialogWait.cancel();
	    			}
				}
			};
			thread.start();
		}
	}
}
