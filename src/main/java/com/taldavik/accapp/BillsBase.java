/*
 * Runs an Android screen for entering and editing bills. The user picks a material by search or by
 * scanned barcode, chooses a unit, quantity and price, and adds it to an in-memory array of item
 * rows that BillsAdapter shows and later saves. The discount, extra, tax and payment fields feed
 * reloadTotal, which recomputes the shown total and net when any of them changes or an item is
 * added. addRowBill and modifiedRowBill write the Bills header with bound parameters and hand the
 * rows to the adapter. When automatic entries are on and there is a nonzero total, they also
 * create or update a linked EntryBonds record.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbEntryBonds;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * The public flags and default GUIDs below are read by startSetting, clearRow, reloadDetails and
 * the save methods, so a change to them only takes effect if it is made before those methods run.
 */
public class BillsBase  extends ArbDbPrinterActivity {
	
	/**
	 * Built by reloadDetails and stays null until then; reloadTotal, deleteRow, saveDetails and
	 * the total getters call it with no null check, so reloadDetails must have run first.
	 */
	public BillsAdapter billsAdapter;
	private Button butDiscount;
	private Button butTax;
	/**
	 * Backing store for the item rows; startSetting allocates 1000 slots and addItems fills them
	 * from index 0 upward, with indexDetails marking the last filled slot.
	 */
	private ArbDbClass.MaterialItems[] detailsRow;
	public CalendarEdit editDate;
	private ArbDBEditTotal editDiscount1;
	private ArbDBEditTotal editExtra;
	public MaterialsEdit editMaterials;
	public ArbDBEditTotal editNet;
	private ArbDBEditText editNotesItems;
	public ArbDBEditTotal editPayment1;
	private ArbDBEditText editPrice;
	private ArbDBEditText editQty;
	private ArbDBEditTotal editTax;
	private ArbDBEditTotal editTotal;
	private Spinner spinnerUnity;
	private UnitsAdapter unitsAdapter;
	/**
	 * Column of Materials that changeMaterial reads for a material's default price; an empty
	 * string skips the lookup and leaves the price at 0; it is also passed to both adapters.
	 */
	public String priceField = "Consumer";
	public boolean isUnity = true;
	public boolean isPrice = true;
	public boolean isNotes = true;
	/**
	 * When false, startStateTotal hides the discount, extra, tax and net layouts, reloadTotal
	 * skips pulling tax from the adapter, and saving creates no entry bond.
	 */
	public boolean isAutoEntry = true;
	/**
	 * Passed to BillsAdapter and to its deleteDetails and saveDetails calls.
	 */
	public boolean isInput = false;
	/**
	 * Each default account GUID that stays all-zero hides its layout in startStateTotal;
	 * defTaxAccGUID also decides whether items get VAT applied and whether clearRow loads the
	 * default tax, and defDiscAccGUID does the same for the default discount.
	 */
	public String defDiscAccGUID = "00000000-0000-0000-0000-000000000000";
	public String defExtraAccGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * When set, the material search is limited to visible materials in the groups that
	 * Global.getParentGroup returns for it.
	 */
	public String defGroupGUID = "00000000-0000-0000-0000-000000000000";
	public String defTaxAccGUID = "00000000-0000-0000-0000-000000000000";
	public String lastCustGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * Index of the last filled slot in detailsRow; -1 means the bill has no rows yet, so
	 * indexDetails + 1 is the row count handed to the adapter.
	 */
	private int indexDetails = -1;
	/**
	 * True means the discount field holds a percentage rather than an amount; clickDiscount
	 * toggles it, and clearRow and setRowTotal set it.
	 */
	private boolean isRateDisc = false;
	/**
	 * True means the tax field holds a percentage; reloadTotal forces it false when the adapter
	 * reports item tax.
	 */
	private boolean isRateTax = false;
	/**
	 * Last material handled by changeMaterial; repeated selection callbacks for the same GUID are
	 * ignored, so a price or quantity the user has already typed is not overwritten.
	 */
	private String guidHoldMaterial = "00000000-0000-0000-0000-000000000000";
	/**
	 * Spinner position chosen through changeUnity; -1 means none, and addItems then uses unit ID
	 * 0, factor 1 and an empty unit name.
	 */
	private int posUnity = -1;
	/**
	 * Re-entry guard for editorChange, because reloadTotal itself writes into editTax, which
	 * carries that watcher.
	 */
	private boolean isChangeTotal = false;

	/**
	 * The adapter loads and saves items under this GUID, which is the inherited currentGuid of the
	 * open bill.
	 */
	public String getDetailsGUID(){
		return currentGuid;
	}

	/**
	 * Table name handed to BillsAdapter; a subclass can override it to point the items at another
	 * table.
	 */
	public String getTableBillsAdapter() {
		return "BillItems";
	}

	/**
	 * With isStart false and an adapter already present, the adapter is refreshed in place with
	 * the first indexDetails + 1 rows (for example three rows after the third add, when
	 * indexDetails is 2). Otherwise indexDetails returns to -1 and a new adapter is built for the
	 * current bill. The list is given the adapter again in both cases.
	 */
	public void reloadDetails(boolean isStart) {
		try {
			
			ListView list = (ListView)findViewById(R.id.listDetails);
					
			if (!isStart && (billsAdapter != null))
				billsAdapter.excute(detailsRow, indexDetails + 1, getDetailsGUID(), false, lastCustGUID);
			else {
				indexDetails = -1;
				// The last argument is true only when a tax account is configured, the same test
				// addItems uses for VAT.
				billsAdapter = new BillsAdapter(this, list, detailsRow, getDetailsGUID(), priceField, isUnity, isPrice, isNotes, isInput, getTableBillsAdapter(), lastCustGUID, !defTaxAccGUID.equals("00000000-0000-0000-0000-000000000000"));
			}
			
			list.setAdapter(billsAdapter);

		}
		catch(Exception e){
			Global.addError("154", e);
		}
	}


	/**
	 * Starts the barcode scan; onActivityResult handles a result with request code 0 by reading
	 * its SCAN_RESULT extra.
	 */
	private class barcode_click implements View.OnClickListener {
		public void onClick(View v) {
			Global.openBarcode(BillsBase.this);
		}
	}

	/**
	 * Binds the entry and total views and installs the material, unit and barcode listeners before
	 * calling super.startSetting. The total-field watchers are attached afterwards, and the unit,
	 * price and notes visibility rules and startStateTotal are applied last.
	 */
	@Override
	public void startSetting() {
		try {
			
			codeField = "Number";
						
			// Both name fields point at the Date column, so whichever name field the base class
			// reads, the bill date is used.
			nameField = "Date";
			
			latinNameField = "Date";
			
			detailsRow = new ArbDbClass.MaterialItems[1000];

			editMaterials = (MaterialsEdit)findViewById(R.id.editMaterials);
			editMaterials.textViewID = R.id.textMaterials;
			editMaterials.execute(this);
			// Builds an IN list from Global.getParentGroup, giving a filter such as (IsView=1) and
			// (GroupGUID in (...)).
			if (!defGroupGUID.equals("00000000-0000-0000-0000-000000000000"))
				editMaterials.whereField = "(IsView=1) and (GroupGUID in (" + Global.getParentGroup(defGroupGUID) + "))";
				
			editQty = (ArbDBEditText)findViewById(R.id.editQty);

			editPrice = (ArbDBEditText)findViewById(R.id.editPrice);

			editNotesItems = (ArbDBEditText)findViewById(R.id.editNotesItems);
			
			editTotal = (ArbDBEditTotal)findViewById(R.id.editTotal);

			editNet = (ArbDBEditTotal)findViewById(R.id.editNet);

			editDiscount1 = (ArbDBEditTotal)findViewById(R.id.editDiscount);
			
			editExtra = (ArbDBEditTotal)findViewById(R.id.editExtra);

			editTax = (ArbDBEditTotal)findViewById(R.id.editTax);		

			editPayment1 = (ArbDBEditTotal)findViewById(R.id.editPayment1);
			
			butTax = (Button)findViewById(R.id.butTax);

			butDiscount = (Button)findViewById(R.id.butDiscount);
			

			spinnerUnity = (Spinner)findViewById(R.id.spinnerUnity);
			
			// Every material selection goes through changeMaterial; find is the search text, which
			// changeMaterial matches against unit barcodes.
			editMaterials.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				@Override
				public void onSetGuid(String future, String find) {
					changeMaterial(future, find);
				}
			});
			
			spinnerUnity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
					changeUnity(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {	
				}
			});

					
			ImageView imageBarcode = (ImageView)findViewById(R.id.imageBarcode);			
			imageBarcode.setOnClickListener(new barcode_click());
			
			super.startSetting();
			
			indexDetails = -1;
			
			// The four adjustment fields share one watcher, so editing any of them recomputes the
			// net.
			editDiscount1.addTextChangedListener(editorChange);		
			editExtra.addTextChangedListener(editorChange);
			editTax.addTextChangedListener(editorChange);
			editPayment1.addTextChangedListener(editorChange);
			
			//----------- Units
			
			if (Setting.showUnityCount < 2)
				isUnity = false;
			
			// isUnity is also forced false above whenever Setting.showUnityCount is below 2, so a
			// single-unit setup hides the unit views whatever the flag was set to.
			if (!isUnity) {
				findViewById(R.id.layoutUnity).setVisibility(View.GONE);
				findViewById(R.id.spinnerUnity).setVisibility(View.GONE);
				findViewById(R.id.textUnityItems).setVisibility(View.GONE);
			}
			
			//------------- Price
			
			if (!isPrice) {
				// Hiding the price views here goes together with addItems forcing the price to 0
				// while isPrice is false.
				findViewById(R.id.layoutPrice).setVisibility(View.GONE);
				findViewById(R.id.layoutTotal).setVisibility(View.GONE);
				findViewById(R.id.textPriceItems).setVisibility(View.GONE);
				findViewById(R.id.editPrice).setVisibility(View.GONE);
			}
				
		    //------------  notes			

			if (!isNotes) {
				findViewById(R.id.layoutNotes).setVisibility(View.GONE);
				findViewById(R.id.editNotesItems).setVisibility(View.GONE);
				findViewById(R.id.textNotesItems).setVisibility(View.GONE);
			}

			// Runs after the flags are final, because it decides which total layouts stay visible.
			startStateTotal();
		
		}
		catch(Exception e) {
			Global.addError("594", e);
		}
		
	}

	/**
	 * The save button and both hold flags always change together, all on or all off.
	 */
	public void setStateSave(boolean isSave) {
		if (isSave) {
			findViewById(R.id.butSave).setEnabled(true);	
			isModifiedHold = true;
			isDeleteHold = true;
		}
		else {
			findViewById(R.id.butSave).setEnabled(false);	
			isModifiedHold = false;
			isDeleteHold = false;
		}
	}
	
	/**
	 * Resets the form for a new bill after the base reset: clears the unit choice, the row index
	 * and all adjustment fields, applies the configured default tax and discount, clears the item
	 * entry fields, then rebuilds an empty adapter through reloadDetails(true).
	 */
	@Override
	public void clearRow() {
		super.clearRow();

		try {
			
			posUnity = -1;
			
			indexDetails = -1;
			
			if (editNotes != null)
				editNotes.setText("");
			
			editDiscount1.setText("");

			editExtra.setText("");

			editTax.setText("");

			editPayment1.setText("");
			
			// Example: with a tax account set and Setting.taxDef at 15, the tax field shows a
			// formatted 15 and removing its key listener makes it read-only; Setting.isRateTax
			// decides whether that 15 is a percentage or an amount.
			if (!defTaxAccGUID.equals("00000000-0000-0000-0000-000000000000")) {		
				isRateTax = Setting.isRateTax;
				if (Setting.taxDef != 0) {
					editTax.setText(ArbDbFormat.price(Setting.taxDef));	
					editTax.setKeyListener(null);
				}
			}

			if (!defDiscAccGUID.equals("00000000-0000-0000-0000-000000000000")) {		
				isRateDisc = Setting.isRateDisc;
				if (Setting.discDef != 0) {
					editDiscount1.setText(ArbDbFormat.price(Setting.discDef));
					editDiscount1.setKeyListener(null);
				}
			}

			// Clearing the held GUID lets the next selection of the same material load its price
			// and units again.
			guidHoldMaterial = "00000000-0000-0000-0000-000000000000";
			editMaterials.clear();
			editQty.setText("");
			editPrice.setText("");
			editNotesItems.setText("");
			

			reloadDetails(true);
		
		}
		catch(Exception e){
			Global.addError("593", e);
		}
		
	}

	/**
	 * Recomputes the net as gross minus discount, plus extra, plus tax, minus payment, where
	 * discount and tax are each either a percentage or an amount. Example: gross 200, 10% discount
	 * gives 180, extra 5 gives 185, 15% tax adds 27.75 to give 212.75, and a payment of 50 leaves
	 * a net of 162.75. A gross of 0 clears the net field.
	 */
	public void reloadTotal() {
		try {
			
			// A nonzero item tax from the adapter replaces the tax field as a fixed amount.
			// Writing editTax fires editorChange, and the isChangeTotal guard limits that to one
			// nested recalculation.
			if (isAutoEntry) {
				double taxHold = billsAdapter.getTaxOut();
				if (taxHold != 0 ) {
					isRateTax = false;
					editTax.setText(ArbDbFormat.price(taxHold));	
					findViewById(R.id.layoutTax).setVisibility(View.VISIBLE);
				}
			}

			if (isRateTax)
				butTax.setText("%");	
			else
				butTax.setText("$");	

			if (isRateDisc)
				butDiscount.setText("%");	
			else
				butDiscount.setText("$");	
			
			double total = billsAdapter.getTotal();
			double discount = editDiscount1.getDouble();
			double extra = editExtra.getDouble();
			double tax = editTax.getDouble();
			double payment = editPayment1.getDouble();
			
			// The total field shows the gross from the adapter before any adjustments.
			editTotal.setText(ArbDbFormat.price(total));
			
			// The order matters: the discount is taken from the gross, and the tax is applied to
			// the discounted gross plus extra, the same base getTotal uses.
			if (total != 0) {				
				if (isRateDisc)
					total = total - (total * discount / 100);
				else 
					total = total - discount;
				total = total + extra;
				if (isRateTax)
					total = total + (total * tax / 100);
				else 
					total = total + tax;				
				
				editNet.setText(ArbDbFormat.price(total - payment));
			}
			else
				editNet.setText("");
		}
		catch(Exception e){
			Global.addError("613", e);
		}
	}
	
	/**
	 * Appends one row only if the material GUID is found; an unknown GUID adds nothing, yet the
	 * totals are still reloaded and true is returned. The tax columns fall back to '' and 0
	 * through Coalesce when the material has no tax.
	 */
	private boolean addItems(String guidMat, double qty, double price, int unityID, String unityName, double fact, String notes) {
		try {
							
			String sql =
			" select "
			+ " Materials.GUID, Materials." + Global.getFieldName() + " as Name "
			+ " , Coalesce(Taxes." + Global.getFieldName() + ", '') as TaxName "
			+ " , Coalesce(Taxes.Price, 0) as TaxPrice "
			+ " , Coalesce(Taxes.Type, 0) as TaxType "
			+ " from Materials "
			+ " left join Taxes on Taxes.GUID = TaxGUID "
			+ " where Materials.GUID = '" + guidMat + "'";
			// The cursor is closed in finally, so a failure while reading the row does not leave
			// it open.
			ArbDbCursor c = null;
			try {
			   c = Global.conSync().rawQuery(sql);
			   c.moveToFirst();
			   
			   if (!c.isAfterLast()) {
			
					// Incremented before the write, so indexDetails always points at the newest
					// row.
					indexDetails++;
						
					detailsRow[indexDetails] = new ArbDbClass.MaterialItems();
					
					// Row numbers shown to the user are 1-based, one more than the slot index.
					detailsRow[indexDetails].number = indexDetails + 1;
					detailsRow[indexDetails].guid = Global.newGuid();
					detailsRow[indexDetails].matGUID = c.getGuid("GUID");
					detailsRow[indexDetails].matName = c.getStr("Name");
					detailsRow[indexDetails].price = price;
					detailsRow[indexDetails].qty = qty; 
					detailsRow[indexDetails].fact = fact; 
					detailsRow[indexDetails].unityID = unityID; 
					detailsRow[indexDetails].unityName = unityName;
					detailsRow[indexDetails].notes = notes;
					detailsRow[indexDetails].taxName = c.getStr("TaxName");
					detailsRow[indexDetails].taxPrice = c.getDouble("TaxPrice");
					detailsRow[indexDetails].taxType = c.getInt("TaxType"); 
					
					// VAT is applied to the row only when a tax account is configured.
					detailsRow[indexDetails].udateVAT(!defTaxAccGUID.equals("00000000-0000-0000-0000-000000000000"));
		
					reloadDetails(false);
		
					// Selects the new row by its freshly generated GUID after the adapter has been
					// refreshed with it.
					billsAdapter.setSelect(detailsRow[indexDetails].guid);
			   }
			}
			finally {
				if (c != null)
					c.close();
			}

			reloadTotal();
		}
		catch(Exception e) {
			Global.addError("128", e);
		}
		
		return true;
	}

	/**
	 * Reads the entry fields and adds them as a row. A missing material is checked before a zero
	 * quantity, and isMes decides whether either failure shows a message. After a successful add
	 * the entry fields and the held material are cleared so that the next item starts empty.
	 */
	public void addItems(boolean isMes) {

		try {
		
			double price = editPrice.getDouble();
			
			if (!isPrice)
				price = 0;
			
			double qty = editQty.getDouble();
			
			int unityID = 0;
			
			double fact = 1;

			String unityName = ""; 
					
			// Unit data is used only when a spinner position was chosen and the unit adapter still
			// exists; clearItems sets that adapter to null.
			if ((posUnity != -1) && (unitsAdapter!= null)) {
				unityID = unitsAdapter.getID(posUnity);
				fact = unitsAdapter.getFact(posUnity);
				unityName = unitsAdapter.getName(posUnity);				
			}
	
			String notes = editNotesItems.getStr();
			
			String guidMat = editMaterials.getGUID();
	
			if (guidMat.equals("00000000-0000-0000-0000-000000000000")) {
				if (isMes)
					Global.showMes(R.string.meg_check_material);
			}
			else if (qty == 0) {
				
				if (isMes)
					Global.showMes(R.string.meg_check_qty);
			}
			else	 {
	
				addItems(guidMat, qty, price, unityID, unityName, fact, notes);

				guidHoldMaterial = "00000000-0000-0000-0000-000000000000";
				editMaterials.clear();
				editPrice.setText("");
				editQty.setText("");
				editNotesItems.setText("");
				
				reloadTotal();
			}			
		}
		catch(Exception e) {
			Global.addError("592", e);
		}
	}
	
	/**
	 * Records the chosen unit and stores its factor in editQty's tag. The price is replaced only
	 * when both the factor and the unit price are nonzero, so a unit with no price keeps the
	 * current price.
	 */
	private void changeUnity(int pos) {
		
		try {
			
			if (unitsAdapter != null) {
				posUnity = pos;
				double price = unitsAdapter.getPrice(pos);
				double fact = unitsAdapter.getFact(pos);
				editQty.setTag(fact);
				if ((fact != 0) && (price != 0))
					editPrice.setText(ArbDbFormat.price(price));
			}
		}
		catch(Exception e) {
			Global.addError("147", e);
		}
	}
		
	/**
	 * An all-zero GUID means the selection was cleared: price and quantity are emptied, the tag is
	 * set to 0 and the units are reloaded. A new material gets the price from priceField, a
	 * quantity of 1, tag 1 and its units. A GUID equal to guidHoldMaterial is ignored.
	 */
	private void changeMaterial(String guid, String find) {
 
		try {
		
			if (guid.equals("00000000-0000-0000-0000-000000000000")) {
				editPrice.setText("");
				editQty.setText("");
				editQty.setTag(0);
				reloadUnits(guid);
			}
			else if (!guidHoldMaterial.equals(guid)) {
				
				guidHoldMaterial = guid;
				
				double price = 0;
				
				double qty = 1;
	
				if (!priceField.equals(""))
					price = Global.conSync().getValueDouble("Materials", priceField, "GUID = '" + guid + "'", 0.0);
					
				editPrice.setText(ArbDbFormat.priceNone(price));
				
				editQty.setText(ArbDbFormat.qtyNone(qty));
				editQty.setTag(1);
				
				reloadUnits(guid);
								
				// select the unit whose barcode matched the search
				try {
					// An empty find means the material was not chosen by barcode; the loop stops
					// at the first unit whose barcode equals it. The inner try logs failures under
					// its own code without undoing the material change.
					if ((unitsAdapter!= null) && (!find.equals(""))) {
						for (int i = 0; i < unitsAdapter.rowCount; i++)
							if (unitsAdapter.row[i].barcode.equals(find)) {
								spinnerUnity.setSelection(i);
								break;
							}
					}
				}
				catch(Exception e) {
					Global.addError("491", e);
				}
			}
		}
		catch(Exception e) {
			Global.addError("525", e);
		}
	}

	/**
	 * A new unit adapter is built for every material; the default row is selected only when rowDef
	 * is nonzero and lies within rowCount, so a rowDef of 0 leaves the spinner at its first row.
	 */
	public void reloadUnits(String guid) {
		try {
			unitsAdapter = new UnitsAdapter(this, guid, priceField, lastCustGUID);
			spinnerUnity.setAdapter(unitsAdapter);
			if ((unitsAdapter.rowDef != 0) && (unitsAdapter.rowDef < unitsAdapter.rowCount))
				spinnerUnity.setSelection(unitsAdapter.rowDef);			
		}
		catch(Exception e) {
			Global.addError("508", e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// Only request code 0 with RESULT_OK is treated as a scan; any other result goes to the
		// base class alone, and the boolean from searchBarcode is not used.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				try {
					String contents = data.getStringExtra("SCAN_RESULT");
					searchBarcode(contents);
				}
				catch(Exception e) {
					Global.addError("527", e);
				}				
			} 
		}
	}
	
	/**
	 * Trims the code and returns false when it is empty. Quotes are doubled before the code goes
	 * into the SQL, and it is matched against all five barcode columns. A hit sets the material; a
	 * miss falls back to the composite format, and true is returned only if that matches.
	 * Exceptions are logged and give false.
	 */
	private boolean searchBarcode(String barcode) {
		boolean res = true;
		try {
			String s = barcode.trim(); 
			if (!s.equals("")) {
				String sqlBarcode = s.replace("'", "''");
				String guid = Global.conSync().getValueGuid("Materials", "GUID", 
				" Barcode = '" + sqlBarcode + "' or Barcode2 = '" + sqlBarcode + "' or Barcode3 = '" + sqlBarcode + "' or Barcode4 = '" + sqlBarcode + "' or Barcode5 = '" + sqlBarcode + "' ");
			
				if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
					editMaterials.setGUID(guid);
				}
				else {
					if (searchCompositeBarcode(s))
						return true;
	
					res = false;
				}
			}
			else
				res = false;
		}
		catch(Exception e) {
			Global.addError("497", e);
			res = false;
		}
		
		return res;
	}
	
	/**
	 * Applies only when Setting.barcodeCodeEnd is nonzero. The code and the quantity are cut out
	 * of the barcode by the configured start and end indexes. Example: with code 0..4 and quantity
	 * 4..6, the barcode 123407 gives the code 1234 and the quantity text 07. Out-of-range indexes
	 * throw StringIndexOutOfBoundsException, which is logged and gives false.
	 */
	private boolean searchCompositeBarcode(String barcodeComposite) {
		boolean res = false;
		try {
			
			if (Setting.barcodeCodeEnd != 0) {
				
				String code = barcodeComposite.substring(Setting.barcodeCodeStart, Setting.barcodeCodeEnd);
				
				String guid = Global.conSync().getValueGuid("Materials", "GUID", "Code = '" + code.replace("'", "''") + "'");
							
				if (!guid.equals("00000000-0000-0000-0000-000000000000")) {

					String q = barcodeComposite.substring(Setting.barcodeQtyStart, Setting.barcodeQtyEnd);
					
					double qty = ArbConvert.StrToDouble(q);

					// A quantity that parses to 0 becomes 1, so a matched material is never added
					// with a zero quantity.
					if (qty == 0)
						qty = 1;
					
					editMaterials.setGUID(guid);
					// Double.toString writes, for example, 1.0 for a quantity of 1.
					editQty.setText(Double.toString(qty));
					
					res = true;
				}
			}
		}
		catch(Exception e) {
			Global.addError("107", e);
		}
		
		return res;
	}

	/**
	 * Forwards to the inherited clickSave.
	 */
	public class save_clicker implements View.OnClickListener {
		public void onClick(View v) {
			clickSave(v);
		}
	}

	/**
	 * Empty hook for the first source button, which startButton wires up.
	 */
	public void clickSource00(View v) {
		 
	}

	/**
	 * Empty hook for the second source button.
	 */
	public void clickSource01(View v) {
		 
	}

	public class source00_clicker implements View.OnClickListener {
		public void onClick(View v) {
			clickSource00(v);
		}
	}

	public class source01_clicker implements View.OnClickListener {
		public void onClick(View v) {
			clickSource01(v);
		}
	}
	
	/**
	 * Clears the item entry fields and detaches the unit adapter by setting it to null, so a later
	 * add uses the default unit values.
	 */
	public void clearItems() {
		editMaterials.clear();
		editQty.setText("");
		editPrice.setText("");
		editNotesItems.setText("");
		unitsAdapter = null;
		spinnerUnity.setAdapter(unitsAdapter);
	}

	/**
	 * The bill's items are deleted through the adapter before the base class deletes the bill
	 * itself.
	 */
	@Override
	public void deleteRow() throws Exception {
		billsAdapter.deleteDetails(currentGuid, isInput);
		super.deleteRow();
	}

	/**
	 * After the base class loads a record, the row index goes back to -1, so rows added next start
	 * from slot 0.
	 */
	@Override
	public void getRecord(String guid) {
		super.getRecord(guid);
		indexDetails = -1;
	}

	/**
	 * Called by addRowBill and modifiedRowBill only after the header row has been written.
	 */
	public void saveDetails(String guid, boolean isNewGuid, boolean isInput) throws Exception {
		billsAdapter.saveDetails(guid, isNewGuid, isInput);
	}

	public int getTotalRows() {		
		return billsAdapter.getTotalRows();
	}

	public double getTotalAdapter() {		
		return billsAdapter.getTotal();
	}

	public class print_clicker  implements View.OnClickListener {
		public void onClick(View v) {
			clickPrint(v);
		}
	}

	/**
	 * Returning true consumes the long press, so a normal click does not also fire.
	 */
	public class print_latin_clicker  implements View.OnLongClickListener {
		public boolean onLongClick(View v) {
			clickPrintBill(v, true);
			return true;
		}
	}
	public class add_items_clicker  implements View.OnClickListener {
		public void onClick(View v) {
			clickAddItems(v);
		}
	}

	public void clickAddItems(View v) {
		addItems(true);
	}

	/**
	 * Empty hook for the print button.
	 */
	public void clickPrint(View v) {
		
	}

	/**
	 * Empty hook for the print long-press; isLatinName is true when it comes from
	 * print_latin_clicker.
	 */
	public void clickPrintBill(View view, boolean isLatinName) {
		
	}

	
	public class entry_bonds_clicker  implements View.OnClickListener {
		public void onClick(View v) {
			clickEntryBonds(v);
		}
	}

	public class integrated_clicker  implements View.OnClickListener {
		public void onClick(View v) {
			clickIntegratedBilling(v);
		}
	}

	
	/**
	 * A long press on the integrated-billing button calls restartIntegrate instead of
	 * clickIntegratedBilling.
	 */
	public class integrate_long_clicker  implements View.OnLongClickListener {
		public boolean onLongClick(View v) {
			restartIntegrate();
			return true;
		}
	}
	

	/**
	 * Empty hooks for the integrated-billing and entry-bond buttons, which startButton wires only
	 * when isEntry is true.
	 */
	public void clickIntegratedBilling(View v) {	
		 
	}
		
	public void clickEntryBonds(View v) {		
		 
	}
	
	public void restartIntegrate(){
		
	}
	
	// recalculates totals when a total field changes, guarding against re-entry
	private final TextWatcher editorChange = new TextWatcher() {		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after){
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {	
			// The flag is set before reloadTotal and cleared in finally, so an exception cannot
			// leave recalculation switched off.
			if (!isChangeTotal) {
				isChangeTotal = true;
				try {
					reloadTotal();
				}
				finally {
					isChangeTotal = false;
				}
			}
		}
	};
	
	/**
	 * The value from the base call is discarded; the result is the inherited whereField at the
	 * time of the call.
	 */
	@Override
	public String getwhereAdapter() {
		super.getwhereAdapter();
		return whereField;
	}

	
	/**
	 * Runs on the UI thread. When isClear is set and isNewAfterSave is on, the form is cleared.
	 * When isRefresh is set and isNewAfterSave is off, the saved record is reloaded and the
	 * buttons are updated. startChangeCard runs in every case that does not throw.
	 */
	@Override
	public void afterAdd(final boolean isClear, final boolean isRefresh) {
		super.afterAdd(isClear, isRefresh);
		
        runOnUiThread(new Runnable() {
            public void run() {
				try {
					if (isClear && ArbDbSetting.isNewAfterSave)
						clearRow();
					else if (isRefresh && !ArbDbSetting.isNewAfterSave) {
						getRecord(currentGuid);
						stateButton();
					}
					startChangeCard();
	   			}
	       			catch(Exception e){
	       				Global.addError("635", e);
	       			}
           		}
	   	});

	}

	/**
	 * Clears the form only when isClear is set and isNewAfterModified is on; otherwise the
	 * modified record stays on screen.
	 */
	@Override
	public void afterModified(final boolean isClear, boolean isRefresh) {
		super.afterModified(isClear, isRefresh);
		runOnUiThread(new Runnable() {
            public void run() {
            	if (isClear && ArbDbSetting.isNewAfterModified)
            		clearRow();
           }
        });
	}

	/**
	 * Builds the bill search list query. A non-empty find, with its quotes doubled, matches part
	 * of the customer name or the exact bill number. The result is combined with the adapter
	 * filter using and. MSSQL limits rows with TOP and other engines with LIMIT, both at
	 * Setting.showMaxSearch. On error the partly built SQL is logged and returned.
	 */
	@Override
	public String getSqlAdapter(String find) {
		super.getSqlAdapter(find);

		String sql = "";

		try {
			
			String whereFieldAdapter = getwhereAdapter();

			String where = "";
	  		
	        if (!find.equals("")) {

	        	String findSql = find.replace("'", "''");

           		where = " ((Customers." + Global.getFieldName() + " LIKE '%" + findSql + "%') ";

	            where = where + " or (Bills.Number = '" + findSql + "')) ";
	        }
			
			sql = " select ";

	    	if (Global.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
	    		sql = sql + " top " + Integer.toString(Setting.showMaxSearch);
		 	
	        sql = sql + " Bills.Number as Number, Bills.GUID as GUID, '' as Code,  ";

	        sql = sql + " Bills.Number as Name, ";

	        sql = sql + " Bills.Date as Date, ";

            sql = sql + " coalesce(Customers." + Global.getFieldName() + ", '') as Notes ";

	        sql = sql + " from Bills ";

            sql = sql + " left join Customers on Customers.GUID = Bills.CustGUID ";

	        // With both a find and a filter the SQL gets where find and filter; with only one,
	        // that one alone follows where.
	        if (!where.equals("")) {
				sql = sql + " where " + where;
				if (!whereFieldAdapter.equals(""))
					sql = sql + " and " + whereFieldAdapter;

			}
	        else if (!whereFieldAdapter.equals(""))
				sql = sql + " where " + whereFieldAdapter;

			sql = sql + " order by Bills.Date DESC, Bills.Number DESC ";

			if (Global.con().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
				sql = sql + " LIMIT " + Integer.toString(Setting.showMaxSearch);
			
   		}
		catch(Exception e) {
			Global.addError("259", e);
			Global.addMes(sql);
		}

		return sql;
	}
	
	/**
	 * Attaches listeners and images to the print, save, source and add-item buttons; isEntry adds
	 * the integrated-billing and entry-bond buttons.
	 */
	public void startButton(boolean isEntry) {
		
		try {
			
			ArbDbButton butPrint = (ArbDbButton)findViewById(R.id.butPrint);
			butPrint.setOnClickListener(new print_clicker());
			butPrint.setOnLongClickListener(new print_latin_clicker());
	        butPrint.setImage(this, R.drawable.but_print);
	        
			ArbDbButton butSave = (ArbDbButton)findViewById(R.id.butSave);
			butSave.setOnClickListener(new save_clicker());
	        butSave.setImage(this, R.drawable.but_save);
	        
    		ArbDbButton butSource00 = (ArbDbButton)findViewById(R.id.butSource00);
    		butSource00.setOnClickListener(new source00_clicker());
    		        
    		ArbDbButton butSource01 = (ArbDbButton)findViewById(R.id.butSource01);
    		butSource01.setOnClickListener(new source01_clicker());
    	        
         	ArbDbButton buttonAddItems = (ArbDbButton)findViewById(R.id.buttonAddItems);			 
         	buttonAddItems.setOnClickListener(new add_items_clicker());
         	buttonAddItems.setImage(this, R.drawable.but_add);

         	if (isEntry) {
				ArbDbButton butIntegratedBilling = (ArbDbButton)findViewById(R.id.butIntegratedBilling);
				butIntegratedBilling.setOnClickListener(new integrated_clicker());
				butIntegratedBilling.setOnLongClickListener(new integrate_long_clicker());
		        butIntegratedBilling.setImage(this, R.drawable.but_merger);
	        
				ArbDbButton butEntryBonds = (ArbDbButton)findViewById(R.id.butEntryBonds);
				butEntryBonds.setOnClickListener(new entry_bonds_clicker());
		        butEntryBonds.setImage(this, R.drawable.but_bond);
		     }
	       }
	       catch(Exception e){
	           Global.addError("266", e);
	       }
	}

	/**
	 * Hides each adjustment layout whose default account is all-zero, and hides all three when
	 * isAutoEntry is off. The net layout is hidden only when all three are hidden; for example,
	 * with only a tax account set, the discount and extra layouts are hidden while tax and net
	 * stay visible.
	 */
	private void startStateTotal() {
		
		boolean isDiscount = true;
		boolean isExtra = true;
		boolean isTax = true;
		
		if (defDiscAccGUID.equals("00000000-0000-0000-0000-000000000000"))
			isDiscount = false;
		
		if (defExtraAccGUID.equals("00000000-0000-0000-0000-000000000000"))
			isExtra = false;

		if (defTaxAccGUID.equals("00000000-0000-0000-0000-000000000000"))
			isTax = false;
		
		if (!isAutoEntry) {
			isDiscount = false;
			isExtra = false;
			isTax = false;
		}
				
		if (!isDiscount)
			findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
		
		if (!isExtra)
			findViewById(R.id.layoutExtra).setVisibility(View.GONE);

		if (!isTax)
			findViewById(R.id.layoutTax).setVisibility(View.GONE);

		if (!isDiscount && !isExtra && !isTax)
			findViewById(R.id.layoutNet).setVisibility(View.GONE);
	}

	/**
	 * Snapshot of the bill totals for saving. Each Celsius field holds the percentage entered when
	 * that field is in rate mode and stays 0 otherwise; disc and tax always hold amounts.
	 */
	public class BillTotal {
		public double disc = 0;
		public double extra = 0;
		public double tax = 0;
		public double discCelsius = 0;
		public double extraCelsius = 0;
		public double taxCelsius = 0;
		public double total = 0;
		public double payment = 0;
		public double totalNet = 0;
	}
	
	/**
	 * Converts rates into amounts. Example: gross 200 with a 10% discount gives disc 20 and
	 * discCelsius 10; with extra 5, a 15% tax is taken on 185, giving 27.75. totalNet is read back
	 * from the net field, so it is only current if reloadTotal has run.
	 */
	public BillTotal getTotal() {
		
		BillTotal res = new BillTotal();
		
		res.total = getTotalAdapter();

		if (isRateDisc) {
			res.discCelsius = editDiscount1.getDouble();
			res.disc = res.total * res.discCelsius / 100;
		}
		else
			res.disc = editDiscount1.getDouble();

		res.extra = editExtra.getDouble();
		
		res.extraCelsius = 0;

		if (isRateTax) {
			res.taxCelsius = editTax.getDouble();
			double f = res.total - res.disc + res.extra;
			res.tax = f * res.taxCelsius / 100;
		}
		else
			res.tax = editTax.getDouble();
		
		res.payment = editPayment1.getDouble();
		
		res.totalNet = editNet.getDouble();
		
		return res;
	}
	
	/**
	 * Toggles only the mode, so the number in the field is read again; for example an amount of 10
	 * becomes 10%.
	 */
	public void clickDiscount(View v) {
		isRateDisc = !isRateDisc;
		reloadTotal();
	}

	public void clickTax(View v) {
		isRateTax = !isRateTax;
		reloadTotal();
	}

	/**
	 * Loads the adjustment fields from a saved bill. A nonzero DiscCelsius or TaxCelsius selects
	 * rate mode and shows the rate, otherwise the amount is shown; this mirrors how getTotal
	 * stores them. Each setText fires editorChange.
	 */
	public void setRowTotal(ArbDbCursor c) {
		
		try {
			
			double disc = c.getDouble("Disc");
			double discCelsius = c.getDouble("DiscCelsius");		
			
			isRateDisc = (discCelsius != 0);
			
			if (isRateDisc)				
				editDiscount1.setText(ArbDbFormat.price(discCelsius));
			else
				editDiscount1.setText(ArbDbFormat.price(disc));
			
			editExtra.setText(ArbDbFormat.price(c.getDouble("Extra")));
			
			double tax = c.getDouble("Tax");
			double taxCelsius = c.getDouble("TaxCelsius");		
			
			isRateTax = (taxCelsius != 0);
				
			if (isRateTax)					
				editTax.setText(ArbDbFormat.price(taxCelsius));
			else
				editTax.setText(ArbDbFormat.price(tax));
			
			double payment = c.getDouble("Payment");
			
			editPayment1.setText(ArbDbFormat.price(payment));
		
		} catch (Exception e) {
			Global.addError("498", e);
		}
	}

	/**
	 * Creates an entry-bond header from the bill's date and notes and returns the GUID that
	 * ArbDbEntryBonds.addEntryBonds gives back.
	 */
	private String addEntryBonds() {		
		
		String date = editDate.getDate();
		String notes = editNotes.getStr();
		
		return ArbDbEntryBonds.addEntryBonds(date, notes);
	}
	
	/**
	 * Empty hook that receives the bill GUID and the item collector before it is executed.
	 */
	public void setEntryBondItems(String guidBill, ArbDbEntryBondItems entryBondItems) {
		
	}
	
	/**
	 * Creates the collector on Global.con(), lets the hook fill it, then executes it for the bill.
	 * Errors are logged here and not rethrown, so the save that called it still reports success.
	 */
	private void setEntryBondItems(String guidBill){
				
		try {
			ArbDbEntryBondItems entryBondItems = new ArbDbEntryBondItems(Global.con());							
			setEntryBondItems(guidBill, entryBondItems);			
			entryBondItems.execute(guidBill);
		}
		catch(Exception e) {
			Global.addError("637", e);
		}
	}

	/**
	 * Updates the date, notes, modification time and user of an existing entry bond by GUID;
	 * returns false only if an exception is thrown.
	 */
	private boolean modifiedEntryBonds(String guid) {
		
		boolean res = true;
		
		try {
			
			String date = editDate.getDate();
			String notes = editNotes.getStr();
			
			String sql = 
			" update EntryBonds set "
			+ " Date = ?, "
			+ " Notes = ?, "
			+ " ModifiedDate = ?, "
			+ " UserGUID = ? ";				

			sql = sql + " where GUID = ? ";

			ArbDbStatement insert = Global.con().compileStatement(sql);

			// The bind order must follow the placeholder order in the SQL: date, notes, time,
			// user, then the GUID for the where clause.
			int index = 1;
			
			insert.bindDate(index, date);
				
			index = index + 1;			
			insert.bindStr(index, notes);
	
			index = index + 1;			
			insert.bindDateTime(index, Global.getDateTimeNow());
	
			index = index + 1;			
			insert.bindGuid(index, Global.userGUID);
	
			
			index = index + 1;
			insert.bindGuid(index, guid);
			
			insert.executeUpdate();
			
		}
   		catch(Exception e){
   			Global.addError("636", e);
   			res = false;
   		}
		 
		return res;
	}

	/**
	 * Inserts the bill header, then its items, then an entry bond when one is needed. Any failure
	 * is logged and returns false, and steps already executed are not undone here.
	 */
	public boolean addRowBill(boolean isClear, boolean isRefresh, String guid, String date, String billsPatternsGUID, int payment, String notes, String accGUID, String custGUID, String storeGUID, BillTotal billTotal, boolean isNewGuid) {
		
		boolean res = true;
		
		try {
					
			// Numbers run per bill pattern: if the highest number under this pattern is 41, the
			// new bill gets 42.
			int number = ArbDbGlobal.getMaxNumber("Bills", "BillsPatternsGUID = '" + billsPatternsGUID + "'") + 1;
			
			String sql =
			" insert into " + "Bills"
			+ " (Number, GUID, Date, BillsPatternsGUID, PayType, Notes, CustAccGUID, CustGUID, StoreGUID, Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Payment, IsPrinted, IsImport, EntryGUID, ModifiedDate, UserGUID) ";
			
			sql = sql + " values ";

			// 23 placeholders, one for each column listed above, bound in the same order below.
			sql = sql + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";


			ArbDbStatement insert = Global.con().compileStatement(sql);

			int index = 1;
			
			insert.bindInt(index, number);
			
			index = index + 1;			
			insert.bindGuid(index, guid);

			index = index + 1;
			insert.bindDate(index, date);
				
			index = index + 1;			
			insert.bindGuid(index, billsPatternsGUID);
			
			index = index + 1;			
			insert.bindInt(index, payment);
	
			index = index + 1;
			insert.bindStr(index, notes);
				
			index = index + 1;
			insert.bindGuid(index, accGUID);
				
			index = index + 1;
			insert.bindGuid(index, custGUID);

			index = index + 1;
			insert.bindGuid(index, storeGUID);
			
			index = index + 1;			
			insert.bindDouble(index, billTotal.total);

			index = index + 1;			
			insert.bindDouble(index, billTotal.totalNet);

			index = index + 1;			
			insert.bindDouble(index, billTotal.disc);
				
			index = index + 1;			
			insert.bindDouble(index, billTotal.discCelsius);

			index = index + 1;			
			insert.bindDouble(index, billTotal.extra);

			index = index + 1;			
			insert.bindDouble(index, billTotal.extraCelsius);

			index = index + 1;			
			insert.bindDouble(index, billTotal.tax);

			index = index + 1;			
			insert.bindDouble(index, billTotal.taxCelsius);

			index = index + 1;			
			insert.bindDouble(index, billTotal.payment);

			index = index + 1;			
			// The two zeros fill IsPrinted and IsImport, and the all-zero GUID fills EntryGUID
			// until an entry bond is linked below.
			insert.bindInt(index, 0);
 
			index = index + 1;			
			insert.bindInt(index, 0);
			
			index = index + 1;			
			insert.bindGuid(index, "00000000-0000-0000-0000-000000000000");
				
			index = index + 1;			
			insert.bindDateTime(index, Global.getDateTimeNow());

			index = index + 1;			
			insert.bindGuid(index, Global.userGUID);

			insert.executeInsert();			
			
			saveDetails(guid, isNewGuid, isInput);
			
			// An entry bond is created only when automatic entries are on and the gross or the net
			// is nonzero.
			boolean addEntry = isAutoEntry && 
			((billTotal.total != 0) || (billTotal.totalNet != 0));
			 
			
			if (addEntry) {
				
				String entryGUID = addEntryBonds();
				
				sql =  " update Bills set "
					+ " EntryGUID = ? "
					+ " where GUID = ? ";
				
				insert = Global.con().compileStatement(sql);
				
				insert.bindGuid(1, entryGUID);
				insert.bindGuid(2, guid);
				
				insert.executeInsert(); 
				
				setEntryBondItems(guid);
			 }
	   		
			// The new bill becomes the current record unless the form is about to be cleared
			// without a refresh.
			if (!isClear || isRefresh)
			{
				currentGuid = guid;
				currentNumber = number;
			}
			 
		 	
		 	Global.showMes(R.string.meg_added_successfully);
   	
		}
   		catch(Exception e){
   			Global.addError("635", e);
   			res = false;
       	}
		
		return res;
	}

	/**
	 * Rewrites every header column except Number, then saves the items. If automatic entries
	 * apply, it links a new entry bond when the bill has none, or updates the existing one, and
	 * rebuilds its items either way. Returns false only when an exception reaches the catch.
	 */
	public boolean modifiedRowBill(boolean isClear, boolean isRefresh, String guid, String date, String billsPatternsGUID, int payment, String notes, String accGUID, String custGUID, String storeGUID, BillTotal billTotal, boolean isNewGuid){

        		try {
					
			        String sql =	" update " + "Bills"
			        		
			        + " set "
			        		
					+ " Date = ?, "
					+ " billsPatternsGUID = ?, "
					+ " PayType = ?, "
					+ " Notes = ?, "
					+ " CustAccGUID = ?, "
					+ " CustGUID = ?, "
					+ " StoreGUID = ?, "

					 + " Total = ?, "
					 + " TotalNet = ?, "
					 + " Disc = ?, "
					 + " DiscCelsius = ?, "
					 + " Extra = ?, "
					 + " ExtraCelsius = ?, "
					 + " Tax = ?, "
					 + " TaxCelsius = ?, "
					 + " Payment = ?, "
					
					+ " ModifiedDate = ?, "
					+ " UserGUID = ? ";				

					sql = sql + " where GUID = ? ";

					
					ArbDbStatement insert = Global.con().compileStatement(sql);

					// Nineteen parameters: eighteen set values followed by the bill GUID for the
					// where clause.
					int index = 1;
					
					insert.bindDate(index, date);
						
					index = index + 1;			
					insert.bindGuid(index, billsPatternsGUID);
					
					index = index + 1;			
					insert.bindInt(index, payment);
			
					index = index + 1;
					insert.bindStr(index, notes);
						
					index = index + 1;
					insert.bindGuid(index, accGUID);
						
					index = index + 1;
					insert.bindGuid(index, custGUID);
		
					index = index + 1;
					insert.bindGuid(index, storeGUID);
					
					index = index + 1;			
					insert.bindDouble(index, billTotal.total);

					index = index + 1;			
					insert.bindDouble(index, billTotal.totalNet);

					index = index + 1;			
					insert.bindDouble(index, billTotal.disc);
						
					index = index + 1;			
					insert.bindDouble(index, billTotal.discCelsius);

					index = index + 1;			
					insert.bindDouble(index, billTotal.extra);

					index = index + 1;			
					insert.bindDouble(index, billTotal.extraCelsius);

					index = index + 1;			
					insert.bindDouble(index, billTotal.tax);

					index = index + 1;			
					insert.bindDouble(index, billTotal.taxCelsius);

					index = index + 1;			
					insert.bindDouble(index, billTotal.payment);

					index = index + 1;			
					insert.bindDateTime(index, Global.getDateTimeNow());

					index = index + 1;			
					insert.bindGuid(index, Global.userGUID);


					index = index + 1;
					insert.bindGuid(index, guid);

					insert.executeUpdate();
			
					saveDetails(guid, isNewGuid, isInput);
					
					boolean addEntry = isAutoEntry && 
					((billTotal.total != 0) || (billTotal.totalNet != 0));
					 
					if (addEntry) {
						
						String guidHOLD = Global.con().getValueGuid("Bills", "EntryGUID", 
								"GUID = '" + guid + "'");
						
						// An all-zero EntryGUID means the bill has no entry bond yet, so one is
						// created and linked; otherwise the existing one is updated.
						if (guidHOLD.equals("00000000-0000-0000-0000-000000000000")) {
							
							String entryGUID = addEntryBonds();
							
							sql =  " update Bills set "
								+ " EntryGUID = ? "
								+ " where GUID = ? ";
							
							insert = Global.con().compileStatement(sql);
							
							insert.bindGuid(1, entryGUID);
							insert.bindGuid(2, guid);
							
							insert.executeInsert(); 
						}
						else
							modifiedEntryBonds(guidHOLD);
						
						setEntryBondItems(guid);
					 }

		      		Global.showMes(R.string.meg_update_successfully);

        		}
        		catch(Exception e){
        			Global.addError("644", e);
        			return false;
	       		}

				return true;
       		
	}

	/**
	 * Deletes the entry bond's items before its header; exceptions go to the caller.
	 */
	public void deleteEntryBond(String entryGUID) throws Exception{
		
		String sql = "delete from EntryBondsItems where ParentGUID = '" + entryGUID + "'";
		Global.con().execSQL(sql);

		sql = "delete from EntryBonds where GUID = '" + entryGUID + "'";
		Global.con().execSQL(sql);

	}
	
}
