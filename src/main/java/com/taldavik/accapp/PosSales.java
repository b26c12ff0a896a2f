/*
 * A sales or pharmacy point-of-sale screen built on POS: onCreate and startSetting wire the views,
 * then clearRow resets the bill header to the configured defaults. The discount percent, discount
 * amount and payment live as Double tags on their TextViews. They are written by the set* methods
 * and read back by reloadTotal, for display, and by saveBill, which computes the same net total
 * and passes it to the base class's addRow or modifiedRow overloads. A keypad builds a number in
 * editNumber, and total_click consumes it via getNumberCal. The private stateBill is set only by
 * save (0), hold (1) and the print path (2) before the base save runs.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.CustomersAdapter;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * نقاط البيع
 */
public class PosSales extends POS{
	private TextView textDiscount, textDiscountCelsius, textDiscountValue, textTax, textTotal, textPayment, textRemainingAmount, textNetPayment, textPayType, textBill, textCustomers;
	private ArbDbDialog dialogPayType;
    /**
     * Tags on the three clickable total layouts; total_click compares the view's Integer tag
     * against these to decide which value the typed number sets.
     */
    private final int discountCelsiusID = 0, discountValueID = 1, paymentID = 2;
    public ArbDBEditText editNumber;
	/**
	 * Only clickSave, clickHoldBill and clickPrintPos assign stateBill, and saveBill passes it
	 * into the stored bill; after a print it stays 2 until the next save or hold.
	 */
	private int stateBill = 0/* التلقائي */, indexPayType = 0;
	private boolean isPharmacy = false;
    /**
     * Customer written into saved bills; setCustomers changes it only when the GUID is found, so
     * an unknown GUID keeps the previous customer.
     */
    private String currectCustomersGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Set by clickBill and clickOutstandingBills just before dialogSearch, and read by
     * getwhereAdapter to pick the bill filter.
     */
    private boolean isShowHoldBill = false;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pos_sales);
        // Setup errors go to Global.addError; loadFontTotal sits outside this try, so it runs even
        // when setup fails.
        try{
	    	// Registers this activity in Global.posBase before the settings reload and layout
	    	// styling.
	    	Global.posBase = this;
			reloadSettingPos();
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main);
	    	setChangeLayout(this, R.id.layout_main);
            startChangeCard();
            startSettingBarcode();
			// In portrait the on-screen calculator layout is hidden; the keypad methods below are
			// then unreachable from it.
			if(getOrientation() == ArbDbStyleActivity.OrientationScreen.PORTRAIT)
				findViewById(R.id.layoutPosCalc).setVisibility(View.GONE);
			// A "Type" extra of 1 switches the screen to pharmacy mode and title; any other value,
			// or a missing key (default 0), gives the sales title.
			int type = getIntent().getExtras().getInt("Type", 0);
            isPharmacy = type == 1;
            if(isPharmacy)
            	titleText = Global.getLang(R.string.pharmacy);
            else
            	titleText = Global.getLang(R.string.sales);
            reloadTitle();
        } catch(Exception ex){ 
        	Global.addError("277", ex);
		}
		loadFontTotal();
    }
    @Override
    public void setStateButton(boolean isEnable) {
		super.setStateButton(isEnable);
		findViewById(R.id.butCash).setEnabled(isEnable);
		findViewById(R.id.butHoldBill).setEnabled(isEnable);
		findViewById(R.id.butDeleteBill).setEnabled(isEnable);
	}
    @Override
    public void startSetting(){
        // Configures the base class for the Pos table, with Number as the code field and Date as
        // both name fields. Add, modify and delete rights come from the current pattern's GUID.
        try{
            isEditRow = false;
       		detailsBoxID = R.layout.box_details_sales;
       		isSearchButton = true;
            codeField = "Number";
            nameField = "Date";
			latinNameField = "Date";
            tableName = "Pos";
			isAdd = User.isAdd(posPatternsGUID);
			isModified = User.isModified(posPatternsGUID);
			isDelete = User.isDelete(posPatternsGUID);
			editNumber = (ArbDBEditText)findViewById(R.id.editNumber);
			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new menu_click());
            // Each total layout gets its ID tag before the shared total_click listener is
            // attached, since the listener reads nothing else.
            LinearLayout layoutDiscountCelsius = (LinearLayout) findViewById(R.id.layoutDiscountCelsius);
            layoutDiscountCelsius.setTag(discountCelsiusID);
            layoutDiscountCelsius.setOnClickListener(new total_click());
            LinearLayout layoutDiscountValue = (LinearLayout) findViewById(R.id.layoutDiscountValue);
            layoutDiscountValue.setTag(discountValueID);
            layoutDiscountValue.setOnClickListener(new total_click());
            LinearLayout layoutPayment = (LinearLayout) findViewById(R.id.layoutPayment);
            layoutPayment.setTag(paymentID);
            layoutPayment.setOnClickListener(new total_click());
            Button butCashPrint = (Button) findViewById(R.id.butCashPrint);
            // A long press on the cash-print button prints with Latin names (isLatinName = true).
            butCashPrint.setOnLongClickListener(new print_latin_clicker());
            // The TextViews must be found before clearRow below, because its setters write their
            // text and tags.
            textDiscountCelsius = (TextView) findViewById(R.id.textDiscountCelsius);
            textDiscountValue = (TextView) findViewById(R.id.textDiscountValue);
            textTax = (TextView) findViewById(R.id.textTax);
            textPayment = (TextView)findViewById(R.id.textPayment);
            textTotal = (TextView)findViewById(R.id.textTotal1);
            textDiscount = (TextView)findViewById(R.id.textDiscount);
            textNetPayment = (TextView)findViewById(R.id.textNetPayment);
            textRemainingAmount = (TextView)findViewById(R.id.textRemainingAmount);
            textPayType = (TextView)findViewById(R.id.textPayType);
            textPayType.setOnClickListener(new paytype_click());
            textBill = (TextView)findViewById(R.id.textBill);
            textCustomers = (TextView)findViewById(R.id.textCustomers);
            textCustomers.setOnClickListener(new customers_click());
            setPayType(0);
			// clearRow fills every Double tag that reloadTotal unboxes; before this, those tags
			// are unset.
			clearRow();
            getRowGuid();
			startChangeCard();
			if(!isUnity)
				findViewById(R.id.layoutUnity).setVisibility(View.GONE);
			if(!isBarcode)
				findViewById(R.id.layoutBarcode).setVisibility(View.GONE);
			if(!isNotes)
				findViewById(R.id.layoutNotes).setVisibility(View.GONE);
			if(!isDelete)
				findViewById(R.id.layoutDeleteBill).setVisibility(View.GONE);
			startWebOrders();
       	}
       	catch(Exception ex) {
			Global.addError("278", ex);
		}
    }
    /**
     * مسح البيانات
     */
    @Override
    public void clearRow() {
    	// isHoldTotal stops reloadTotal from rewriting the title while the fields are reset one by
    	// one; finally clears it even if a step throws.
    	isHoldTotal = true;
    	super.clearRow();
    	try{
    		indexDetails = -1;
            isRateDisc = Setting.isRateDisc;
            isRateTax = Setting.isRateTax;
            // setCustomers sets the pay type to defPayCust when the customer is found, and the
            // next line then overwrites it with defPayType, so defPayType wins after a reset.
            setCustomers(defCustGUID);
            setPayType(defPayType);
            // A non-zero Setting.discDef is applied as a percent or an amount per
            // Setting.isRateDisc, and the other field is zeroed. Example: isRateDisc true and
            // discDef 5 give 0 as the amount and 5%.
            if(Setting.discDef != 0){
                if(Setting.isRateDisc){
                    setDiscountValue(0);
                    setDiscountCelsius(Setting.discDef);
                } else {
                    setDiscountCelsius(0);
                    setDiscountValue(Setting.discDef);
                }
            } else {
                setDiscountCelsius(0);
                setDiscountValue(0);
            }

            // Payment must hold a Double tag before reloadTotal unboxes it.
            setPayment(0);
            int number = getNewNumber();//هذا الرقم التلقائي
            setStateBill("00000000-0000-0000-0000-000000000000");
            setBill(number);
			reloadDetails(true);
            reloadTotal();
			startChangeCard();
    	}
    	catch(Exception ex) {
			Global.addError("279", ex);
		}
        finally {
        	isHoldTotal = false;    		
    	}
    }
    /**
	 * أخذ العدد وفرغ نص العدد
	 */
	@Override
	public double getNumberCal(){
		// Reads and then empties the entry, so each click on a total field uses the typed number
		// once; getNumberCul reads without clearing.
		double res = 0;
		try {
			String res2 = editNumber.getStr();
			editNumber.setText("");
			res = ArbConvert.StrToDouble(res2);
		}
		catch(Exception ex) {
			Global.addError("280", ex);
		}
		return res;
	}

    /**
     * حدد الزبون
     * @param g
     */
	public void setCustomers(String g){
		try{
		    // Looks up one customer by GUID and shows its name, prefixed with "Code- " when
		    // Setting.isShowCode is true. If no row matches, the label, the pay type and
		    // currectCustomersGUID stay as they were.
		    String sql = " select GUID, Code, " + Global.getFieldName() + " as Name from Customers as cust ";
			sql += " where GUID = '" + g + "' ";
			ArbDbCursor c = null;
			try{
				c = Global.conSync().rawQuery(sql);
				c.moveToFirst();
				if(!c.isAfterLast()){
					currectCustomersGUID = c.getGuid("GUID");
					String name = c.getStr("Name");
                    if(Setting.isShowCode)
                        name = c.getStr("Code") + "- " + name;
					textCustomers.setText(Global.getLang(R.string.customer) + ": " + name);
                    // Choosing a customer resets the payment type to defPayCust.
                    setPayType(defPayCust);
				}
			}
			finally{
				if(c != null)
					c.close();
			}
		}
		catch(Exception ex){
			Global.addError("282", ex);
		}
	}
	public void setPayType(int index){
		try{
			indexPayType = index;
			// index selects the label from Const.itemsPayment; the pay-type dialog sends 0, 1 or
			// 2.
			textPayType.setText(Global.getLang(R.string.payment) + ": " + Global.getLang(Const.itemsPayment[index]));
		}
		catch(Exception ex){
			Global.addError("282", ex);
		}
	}
	public void setDiscountCelsius(double d){
		try{
			textDiscountCelsius.setText(Global.lang.getLang(R.string.discount_celsius) + ": " + ArbDbFormat.price(d, true) + "%");
			// The tag is an autoboxed Double, which reloadTotal and saveBill cast back. Storing
			// any other type here would make those casts throw.
			textDiscountCelsius.setTag(d);
		}
		catch(Exception ex){
			Global.addError("282", ex);
		}
	}
	public void setDiscountValue(double d){
		try{
			textDiscountValue.setText(Global.lang.getLang(R.string.discount_value) + ": " + ArbDbFormat.price(d, true));
			textDiscountValue.setTag(d);
		}
		catch(Exception ex){
			Global.addError("283", ex);
		}
	}
	public void setPayment(double d){
		try{
			textPayment.setText(Global.lang.getLang(R.string.payment) + ": " + ArbDbFormat.price(d, true));
			textPayment.setTag(d);
		}
		catch(Exception ex){
			Global.addError("285", ex);
		}
	}
	public void setBill(int d){
		try{
			textBill.setText(Global.lang.getLang(R.string.bill) + ": " + Integer.toString(d));
			// Stored as an Integer tag, unlike the Double tags of the money fields.
			textBill.setTag(d);
		}
		catch(Exception ex){
			Global.addError("291", ex);
		}
	}
	public void addNumber(String num){
		try{
			String s = editNumber.getStr();
			// "-" toggles a leading minus, so "12" becomes "-12" and "-12" becomes "12". Any other
			// key is appended, except that it replaces a lone "0".
			if(num.equals("-")){
				if(s.indexOf("-") == 0)
					s = s.substring(1, s.length());
				else
					s = "-" + s;
			}
			else{
				if(s.equals("0"))
					s = num;
				else
					s += num;
				// Collapses an entry of "00" to a single zero.
				if(s.equals("00"))
					s = "0";
                // A first "." becomes "0.", so an entry never starts with a bare decimal point.
                if(s.equals("."))
                    s = "0.";
			}
			editNumber.setText(s);
		}
		catch(Exception ex){
			Global.addError("292", ex);
		}
	}
	public void clickNumber1(View v){
		addNumber("1");
	}
	public void clickNumber2(View v){
		addNumber("2");
	}
	public void clickNumber3(View v){
		addNumber("3");
	}
	public void clickNumber4(View v){
		addNumber("4");
	}
	public void clickNumber5(View v){
		addNumber("5");
	}
	public void clickNumber6(View v){
		addNumber("6");
	}
	public void clickNumber7(View v){
		addNumber("7");
	}
	public void clickNumber8(View v){
		addNumber("8");
	}
	public void clickNumber9(View v){
		addNumber("9");
	}
	public void clickNumber0(View v){
		addNumber("0");
	}
	public void clickComma(View v){
		// Adds a decimal point only if the entry has none yet.
		if(editNumber.getStr().indexOf(".") < 0)
			addNumber(".");		
	}
    public void clickMinus(View v){
    	addNumber("-");
    }
	public void clickClear(View v){
		editNumber.setText("");
	}
	public void clickDeleteNum(View v){
		try{
			// Drops the last character; an entry that is already empty stays empty.
			String s = editNumber.getStr();
			if(s.length() == 1)
				s = "";
			else if(s.length() > 1)
				s = s.substring(0, s.length() - 1);
			editNumber.setText(s);
		}
		catch(Exception ex){
			Global.addError("293", ex);
		}
	}
	public void clickNext(View v){
	}
	public void clickScreenClear(View v){
	     clearRow();
	}
    public void clickSearch(View v){
    	// Opens a material search at the priceField0 price; the chosen GUID is added to the bill
    	// via addMaterial.
    	SearchMaterials searchMaterials = new SearchMaterials(this, priceField0);
		searchMaterials.setOnSetGuid(new SearchMaterials.OnSetGuid() {
			public void onSetGuid(String guid) {
				addMaterial(guid);
			}
		});
    }
    /**
     * اظهار جميع الفواتير
     */
    @Override
	public String getwhereAdapter(){
		// The super call's return value is ignored; the filter is taken from whereField
		// afterwards.
		super.getwhereAdapter();
		String whereAdapter = whereField;
		// When listing held bills, the usual filter is replaced: the bill must belong to this POS
		// pattern, have IsExport 0, have StateBill 1 (the value clickHoldBill saves) and belong to
		// the logged-in user.
		if(isShowHoldBill){
			// الفواتير المعلقة للمستخدم الحالي فقط
			whereAdapter = " (PosPatternsGUID = '" + posPatternsGUID + "') and (IsExport = 0) ";
			whereAdapter += " and (StateBill = " + Integer.toString(1) + ") ";
			whereAdapter += " and (Pos.UserGUID = '" + Global.userGUID + "') ";
		}
		return whereAdapter;
	}
    /**
     * ابراز فواتير
     * @param v
     */
    public void clickBill(View v){
    	isShowHoldBill = false;
    	dialogSearch("");
    }
    /**
     * إظهار الفواتير المعلقة
     * @param v
     */
    public void clickOutstandingBills(View v){
        isShowHoldBill = true;
        dialogSearch("");
    }
    /**
     * تعليق الفواتير
     * @param v
     */
    public void clickHoldBill(View v){
    	// stateBill must be set before super.clickSave, because the save path reaches saveBill,
    	// which reads it.
    	stateBill = 1;
    	super.clickSave(v);
    }
    @Override
    public void clickSave(View v){
    	// Resets stateBill so a normal save is never recorded as held or printed.
    	stateBill = 0;
    	super.clickSave(v);
    }
	/**
	 * Print POS
	 * @param v View
	 * @param isLatinName 
	 */
	public void clickPrintPos(final View v, final boolean isLatinName){
		try{
			// The wait dialog is shown on the caller's thread; the save and print run on a worker
			// thread, and closeDialogWait runs in finally.
			showDialogWait(v, R.string.print_please_wait);
			new Thread() {
				public void run(){
					boolean isPrintTrue = false;
					// Captures the current bill GUID before any save can change currentGuid.
					String currentGuidHold = currentGuid;
					try{
						// Runs Global.setPrintPos, and the save when there are unsaved edits,
						// inside one transaction. An exception rolls it back and cancels printing.
						ArbDbGlobal.isCheckConnect(PosSales.this);
						ArbDbGlobal.con().transactionBegin();
						// With no unsaved edits the current bill is printed as it is; otherwise it
						// is saved first with stateBill 2, and the GUID after the save is printed.
						if(!isModifiedHold){
							isPrintTrue = true;
							currentGuidHold = currentGuid;
						}
						else{
							stateBill = 2;
							if(addOrModified(false, false)){
								isPrintTrue = true;
								currentGuidHold = currentGuid;
							}
						}
						if(isPrintTrue)
							Global.setPrintPos(currentGuidHold, isCloseAfterPrint);
						ArbDbGlobal.con().transactionSuccess();
					}
					catch(Exception ex){
						Global.addError("605", ex);
						ArbDbGlobal.con().transactionRollback();
						isPrintTrue = false;
						ArbDbGlobal.isCheckConnect(PosSales.this);
					}
					finally{
						// This block also runs after the catch, but there isPrintTrue is false, so
						// nothing is printed after a rollback.
						closeDialogWait(v);
						if(isPrintTrue){
							// printPOS runs on the worker thread after the transaction has
							// committed.
							printPOS(currentGuidHold, false, isLatinName, Global.userGUID);
							if(isModifiedHold)
								runOnUiThread(new Runnable() {
									public void run(){
										if(isCloseAfterPrint || Setting.isNewAfterSave)
											clearRow();
									}
								});
						}
					}
				}
			}.start();
		}
		catch(Exception ex){
			Global.addError("275", ex);
		}
	}
	/**
	 * Print CASH
	 * @param v View
	 */
	public void clickCashPrint(View v){
		clickPrintPos(v, false);
	}
	/**
	 * click Open Stairs
	 * @param v View
	 */
	public void clickOpenStairs(View v){
		openCashDrawerNew();
	}
	/**
	 * عرض فاتورة السند
	 * @param guid String
	 */
	@Override
	public void getRecord(final String guid){
		// Loads one bill's header by GUID after the base class has loaded the record.
		super.getRecord(guid);
		sendCustomerLCD("-");
		indexDetails = -1;
		try{
			String where = " where GUID = '" + guid + "'";
			String sql = " select Number, NumberDay, GUID, CustomerGUID, HostGUID, TableGUID, Date, PayType, StateBill, WebGUID, Notes, Total, Disc, DiscCelsius, Extra, Tax from " + tableName;
			sql += where;
			final ArbDbCursor c = Global.con().rawQuery(sql);
			c.moveToFirst();
			if(!c.isAfterLast()){
				// The cursor is read and closed inside this Runnable, because the setters touch
				// views. If no row matches, it is closed straight away.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							setBill(c.getInt("Number"));
							setDiscountCelsius(c.getDouble("DiscCelsius"));
							setDiscountValue(c.getDouble("Disc"));
							setCustomers(c.getGuid("CustomerGUID"));
							setPayType(c.getInt("PayType"));
							setStateBill(c.getGuid("WebGUID"));
							sendCustomerLCD(Global.lang.getLang(R.string.bill_number), c.getStr("Number"));
							holdRemaining = 0;
						} catch (Exception ex) {
							Global.addError("071", ex);
						} finally {
							try {
								if (c != null)
									c.close();
							} catch (Exception ex) {
								Global.addError("071", ex);
							}
						}
					}
				});
				// Off the UI thread, the Runnable above is only queued, so the details may reload
				// before the header fields are filled.
				reloadDetails(true);
			}
			else
				c.close();
		}
		catch(Exception ex){
			Global.addError("071", ex);			
		}
	}
	/**
	 * حفظ فاتورة بيع جديدة
	 * @param isClear boolean
	 * @param isRefresh boolean
	 * @return boolean
	 * @throws Exception
	 */
	@Override
	public boolean addRow(boolean isClear, boolean isRefresh) throws Exception{
		// The super result is discarded; success is whatever saveBill returns.
		super.addRow(isClear, isRefresh);
		return saveBill(isClear, isRefresh, true);
	}
	/**
	 * حفظ فاتورة بيع معدلة
	 * @param isClear boolean
	 * @param isRefresh boolean
	 * @return boolean
	 * @throws Exception
	 */	
	@Override
	public boolean modifiedRow(boolean isClear, boolean isRefresh) throws Exception{
		super.modifiedRow(isClear, isRefresh);
		return saveBill(isClear, isRefresh, false);
	}
    @Override
	public double getNumberCul(){
        return editNumber.getDouble();
    }
    @Override
	public void clearNumberCul(){
        editNumber.setText("");
    }
    @Override
	public void reloadTotal(){
		try{
		    
			// Computes the same net as saveBill but only displays it. Example: total 200 at 10%
			// gives a discount of 20 and 180; a 15% rate tax gives 207; payment 250 leaves -43
			// remaining.
			double total = detailsAdapter.getTotal();
			double payment = (Double) textPayment.getTag();
            double discount_celsius = (Double) textDiscountCelsius.getTag();
            double discount_value = (Double) textDiscountValue.getTag();
            double extra = 0;
            double tax = Setting.taxDef;
			textTotal.setText(Global.lang.getLang(R.string.total) + ": " + ArbDbFormat.price(total, true));
            // For an empty bill (total 0) no discount or tax is applied, so the net stays 0.
            if(total != 0){
                // A non-zero percent overrides the stored amount, and the derived amount is what
                // textDiscount shows.
                if(discount_celsius != 0) {
                    discount_value = total*discount_celsius/100;
                }
                total = total - discount_value + extra;
                if(Setting.isRateTax)
                    total += total * tax / 100;
                else
                    total += tax;
            }
            if(Setting.isRateTax)
                textTax.setText(Global.lang.getLang(R.string.tax) + ": " + ArbDbFormat.price(tax, true) + "%");
            else
                textTax.setText(Global.lang.getLang(R.string.tax) + ": " + ArbDbFormat.price(tax, true));
			textNetPayment.setText(Global.lang.getLang(R.string.net_payment) + ": " + ArbDbFormat.price(total, true));
            textDiscount.setText(Global.lang.getLang(R.string.discount) + ": " + ArbDbFormat.price(discount_value, true));
			textRemainingAmount.setText(Global.lang.getLang(R.string.remaining_amount) + ": " + ArbDbFormat.price(total - payment, true));
			// The large title shows the remaining amount, except while clearRow holds updates. It
			// turns red when Global.isConOffline is true.
			if(!isHoldTotal && textTitle != null){
				if (Global.isConOffline)
					textTitle.setTextColor(Color.RED);
				textTitle.setText(ArbDbFormat.price(total - payment));
			}
		}
		catch(Exception ex){
			Global.addError("125", ex);
		}
	}
	/**
	 * حفظ الفاتورة
	 * @param isClear boolean
	 * @param isRefresh boolean
	 * @param isAdd boolean
	 * @return boolean
	 * @throws Exception
	 */
    public boolean saveBill(boolean isClear, boolean isRefresh, boolean isAdd) throws Exception{
        double total = detailsAdapter.getTotal();
        double payment = (Double) textPayment.getTag();
        double discount_celsius = (Double) textDiscountCelsius.getTag();
        double discount_value = (Double) textDiscountValue.getTag();
        double extra = 0;
        double extra_celsius = 0;
        double tax = 0;
        double tax_celsius = 0;
        // Splits the configured tax into tax_celsius (rate) or tax (amount) for the stored bill.
        // In rate mode, tax then becomes the computed amount, e.g. 180 × 15 / 100 = 27.
        if(Setting.isRateTax)
            tax_celsius = Setting.taxDef;
        else
            tax = Setting.taxDef;

        // At total 0 nothing is added, so net_total is 0 even though a fixed tax amount is still
        // passed on in tax.
        if(total != 0){
            if(discount_celsius != 0)
                discount_value = total*discount_celsius/100;
            total = total - discount_value + extra;
            if(Setting.isRateTax)
                tax = total * tax_celsius / 100;
            total += tax;
        }
        double net_total = total;

        String dateBill = Global.getDateNow();
        String dateTimeBill = Global.getDateTimeNow();
        String deliveryDate = Global.getDateTimeNow();
        String customerGUID = currectCustomersGUID;
        String hostGUID = "00000000-0000-0000-0000-000000000000";
        String tableGUID = "00000000-0000-0000-0000-000000000000";
        double moneyReceived = 0;
        String notes = "";
        int typeBill = 0;
        // Extra, money received, notes, host and table are fixed here, and both dates are taken at
        // save time. Only the customer, the discounts, the pay type and stateBill come from the
        // screen.
        if(isAdd)
	        return addRow(isClear, isRefresh, discount_value, discount_celsius, extra, extra_celsius, tax, tax_celsius, moneyReceived, net_total, dateBill, dateTimeBill, deliveryDate, customerGUID, hostGUID, tableGUID, typeBill, indexPayType, notes, stateBill);
	    else
	        return modifiedRow(isClear, isRefresh, discount_value, discount_celsius, extra, extra_celsius, tax, tax_celsius, moneyReceived, net_total, dateBill, dateTimeBill, deliveryDate, customerGUID, hostGUID, tableGUID, typeBill, indexPayType, notes, stateBill);
    }
	private void showPayType(){
		try{
			// A new dialog is built on every open; the buttons' Integer tags 0, 1 and 2 become the
			// pay-type index, and -1 means cancel.
			dialogPayType = new ArbDbDialog(this, R.layout.pay_type, R.string.payment);
			Button butCash = (Button)dialogPayType.findViewById(R.id.butCash);
			butCash.setTag(0);
			butCash.setOnClickListener(new paytype_clicker());
			Button butFutures = (Button)dialogPayType.findViewById(R.id.butFutures);
			butFutures.setTag(1);
			butFutures.setOnClickListener(new paytype_clicker());
			Button butBank = (Button)dialogPayType.findViewById(R.id.butBank);
			butBank.setTag(2);
			butBank.setOnClickListener(new paytype_clicker());
			Button butCancel = (Button)dialogPayType.findViewById(R.id.butCancel);
			butCancel.setTag(Integer.valueOf(-1));
			butCancel.setOnClickListener(new paytype_clicker());
			dialogPayType.setCanceledOnTouchOutside(true);
			dialogPayType.show();
		}
		catch(Exception ex){
			Global.addError("273", ex);
		}
	}
	private class paytype_clicker implements View.OnClickListener {
		public void onClick(View v) {
			// Cancel (-1) closes the dialog without changing the pay type.
			int id = (Integer) v.getTag();
			if(id != -1)
				setPayType((Integer) v.getTag());
			dialogPayType.dismiss();
		}
	}

	private class paytype_click implements View.OnClickListener{
		public void onClick(View v) {
			showPayType();
		}
	}
	private class print_latin_clicker implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			clickPrintPos(v, true);
			return true;
		}
	}
    private class total_click implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            try {
                // The tag holds one of the three IDs set in startSetting. Entering a percent
                // zeroes the amount and vice versa, so only one discount form is active.
                int id = (int) (Integer) v.getTag();
                if(id == discountCelsiusID){
                    double value = getNumberCal();
                    setDiscountValue(0);
                    setDiscountCelsius(value);
                } else if(id == discountValueID){
                    double value = getNumberCal();
                    setDiscountCelsius(0);
                    setDiscountValue(value);
                } else if(id == paymentID){
                    double value = getNumberCal();
                    setPayment(value);
                }
                // Recomputes the displayed totals after any of the three fields changes.
                reloadTotal();
            } catch(Exception ex){
                Global.addError("281", ex);
            }
        }
    }
    private class menu_click implements View.OnClickListener {
        public void onClick(View v) {
            // The menu icon closes the screen.
            close();
        }
    }
    private class customers_click implements View.OnClickListener {
		public void onClick(View v) {
			try {
				// Lists customers flagged both for viewing and for POS. Unless the user holds the
				// show_all_acc view right, the list is limited to accounts linked to that user in
				// UserAcc.
				String sql = " select GUID, Number, Code, " + Global.getFieldName() + " as Name from Customers";
				sql += " where (IsView = 1) and (IsViewPos = 1) ";
				if(!User.isView("show_all_acc"))
					sql += " and AccountGUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + Global.userGUID + "') ";
				final ArbDbSearchTable searchCustomers = new ArbDbSearchTable(PosSales.this);
				CustomersAdapter adapter = new CustomersAdapter(null, searchCustomers.dialog, Global.conSync(), sql, true, "", "Name", -1);
				searchCustomers.execute(adapter);
				// Picking a row applies that customer, which also resets the pay type, and closes
				// the search.
				adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
					public void onSetRow(ArbDbClass.ArRow r) {
						try{
							setCustomers(r.guid);
							searchCustomers.close();
						} catch(Exception ex){
							Global.addError("467", ex);
						}
					}
				});
			} catch (Exception ex) {
				Global.addError("467", ex);
			}
		}
	}
}
