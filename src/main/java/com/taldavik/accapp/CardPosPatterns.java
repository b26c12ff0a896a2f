/*
 * Edits one row of the PosPatterns table through an Android form with a customer picker, a
 * bill-pattern picker, ten spinners and 29 check boxes, built on the ArbDbCardGeneral card base.
 * loadCreate inflates the layout and calls startSetting, which sets the table name, delete link
 * and permissions and looks up every widget before handing on to the base class. setStartFields
 * declares 41 columns. getRecordFiled copies a cursor row into the widgets by column name,
 * clearRow fills in defaults, and addAndModifiedRowFiled binds the widgets back by position in the
 * declared column order. isCheckBeforeAddModified allows a save only when both GUID pickers hold a
 * GUID other than the all-zero one.
 */
package com.taldavik.accapp;

import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.BillsPatternsEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.PosTypeSpinner;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.TypeBillSpinner;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardPosPatterns extends ArbDbCardGeneral {

	// Field -------------------------------------------------
	private CustomersEdit editDefCustGUID;
	/**
	 * Each spinner stores its state as an int column: setSelection takes the stored value when
	 * loading, and getIndex returns it when saving.
	 */
	private PosTypeSpinner spinnerPosType;
	private PaymentSpinner spinnerPayType;
	private PaymentSpinner spinnerPayCust;
	private TypeBillSpinner spinnerTypeBill;
	private TypeBillSpinner spinnerTypeBillHost;
	private StateBillSpinner spinnerState;
	private PriceSpinner spinnerDefPrice0;
	private PriceSpinner spinnerDefPrice1;
	private PriceSpinner spinnerDefPrice2;
	private PriceSpinner spinnerDefPrice3;
	private BillsPatternsEdit editBillsPatterns;
	/**
	 * Several check boxes map to columns with different names: checkShowHangingBills goes to
	 * IsShowHoldBills, checkShowClosedBills to IsShowCloseBills and checkShowDeletedBills to
	 * IsShowDeleteBills. Keep this mapping in mind when renaming either side.
	 */
	private CheckBox checkTableUsed;
	private CheckBox checkUseQuickPrice;
	private CheckBox checkShowUserOnlyBills;
	private CheckBox checkShowHangingBills;
	private CheckBox checkShowClosedBills;
	private CheckBox checkShowDeletedBills;
	private CheckBox checkCloseAfterPrint;
	private CheckBox checkShowPrint;
	private CheckBox checkTable;
	private CheckBox checkShowTable;
	private CheckBox checkShowHost;
	private CheckBox checkShowType;
	private CheckBox checkShowDelivery;
	private CheckBox checkShowSearch;
	private CheckBox checkShowBarcode;
	private CheckBox checkShowOrder;
	private CheckBox checkShowDate;
	private CheckBox checkShowLocation;
	private CheckBox checkShowState;
	private CheckBox checkShowGift;
	private CheckBox checkAllowCancel;
	private CheckBox checkButDelivery;
	private CheckBox checkNewAfterOrder;
	private CheckBox checkShowMerge;
	private CheckBox checkUnity;
	private CheckBox checkVAT;
	private CheckBox checkBarcode;
	private CheckBox checkAddress;
	private CheckBox checkNotes;

	// Override -----------------------------------------------
	@Override
	public void loadCreate() {
		// The layout must be inflated before startSetting runs, because every findViewById there
		// would otherwise return null and each later cast-and-execute call would fail.
		setContentView(R.layout.card_pospatterns);
		
		startSetting();
	}

	@Override
	public void startSetting() {
		try {
			// The title text is looked up through Global.lang rather than read straight from
			// resources.
			String titie = Global.lang.getLang(R.string.pos_patterns) ;
			((TextView) this.findViewById(R.id.textTitle)).setText(titie);
			
			tableName = "PosPatterns";
			// The delete-table array is sized for exactly one entry, and the next line fills slot
			// 0 with the Pos table and its PosPatternsGUID column. Adding another linked table
			// needs both a larger array and a second addDeleteTable call at index 1.
			deleteTable = new ArbDbSearchActivity.DeleteTables[1];
			addDeleteTable(0, "Pos", "PosPatternsGUID");
			
			// All three permissions are read under the "bills_patterns" key, not under a key of
			// their own.
			isAdd = User.isAdd("bills_patterns");
			isModified = User.isModified("bills_patterns");
			isDelete = User.isDelete("bills_patterns");
			isOrderCard = true;

			// Each custom picker and spinner is passed this card through execute immediately after
			// lookup. This comes before super.startSetting and before any setGUID or setSelection
			// call in this class reaches it.
			editDefCustGUID = (CustomersEdit) findViewById(R.id.editDefCustGUID);
			editDefCustGUID.execute(this);
			spinnerPosType = (PosTypeSpinner) findViewById(R.id.spinnerPosType);
			spinnerPosType.execute(this);
			spinnerPayType = (PaymentSpinner) findViewById(R.id.spinnerPayType);
			spinnerPayType.execute(this);
			spinnerPayCust = (PaymentSpinner) findViewById(R.id.spinnerPayCust);
			spinnerPayCust.execute(this);
			spinnerDefPrice0 = (PriceSpinner) findViewById(R.id.spinnerDefPrice0);
			spinnerDefPrice0.execute(this, false);
			spinnerDefPrice1 = (PriceSpinner) findViewById(R.id.spinnerDefPrice1);
			spinnerDefPrice1.execute(this, false);
			spinnerDefPrice2 = (PriceSpinner) findViewById(R.id.spinnerDefPrice2);
			spinnerDefPrice2.execute(this, false);
			spinnerDefPrice3 = (PriceSpinner) findViewById(R.id.spinnerDefPrice3);
			spinnerDefPrice3.execute(this, false);
			spinnerTypeBill = (TypeBillSpinner) findViewById(R.id.spinnerTypeBill);
			spinnerTypeBill.execute(this, false);
			spinnerTypeBillHost = (TypeBillSpinner) findViewById(R.id.spinnerTypeBillHost);
			spinnerTypeBillHost.execute(this, false);
			spinnerState = (StateBillSpinner) findViewById(R.id.spinnerState);
			spinnerState.execute(this, false);
			editBillsPatterns = (BillsPatternsEdit) findViewById(R.id.editBillsPatterns);
			editBillsPatterns.execute(this);
			checkTableUsed = (CheckBox) findViewById(R.id.checkTableUsed);
			checkUseQuickPrice = (CheckBox) findViewById(R.id.checkUseQuickPrice);
			checkShowUserOnlyBills = (CheckBox) findViewById(R.id.checkShowUserOnlyBills);
			checkShowHangingBills = (CheckBox) findViewById(R.id.checkShowHangingBills);
			checkShowClosedBills = (CheckBox) findViewById(R.id.checkShowClosedBills);
			checkShowDeletedBills = (CheckBox) findViewById(R.id.checkShowDeletedBills);
			checkCloseAfterPrint = (CheckBox) findViewById(R.id.checkCloseAfterPrint);
			checkShowPrint = (CheckBox) findViewById(R.id.checkShowPrint);
			checkTable = (CheckBox) findViewById(R.id.checkTable);
			checkShowTable = (CheckBox) findViewById(R.id.checkShowTable);
			checkShowHost = (CheckBox) findViewById(R.id.checkShowHost);
			checkShowType = (CheckBox) findViewById(R.id.checkShowType);
			checkShowDelivery = (CheckBox) findViewById(R.id.checkShowDelivery);
			checkShowSearch = (CheckBox) findViewById(R.id.checkShowSearch);
			checkShowBarcode = (CheckBox) findViewById(R.id.checkShowBarcode);
			checkUnity = (CheckBox) findViewById(R.id.checkUnity);
			checkVAT = (CheckBox) findViewById(R.id.checkVAT);
			checkBarcode = (CheckBox) findViewById(R.id.checkBarcode);
			checkAddress = (CheckBox) findViewById(R.id.checkAddress);
			checkNotes = (CheckBox) findViewById(R.id.checkNotes);
			checkShowOrder = (CheckBox) findViewById(R.id.checkShowOrder);
			checkShowDate = (CheckBox) findViewById(R.id.checkShowDate);
			checkShowLocation = (CheckBox) findViewById(R.id.checkShowLocation);
			checkShowState = (CheckBox) findViewById(R.id.checkShowState);
			checkShowGift = (CheckBox) findViewById(R.id.checkShowGift);
			checkAllowCancel = (CheckBox) findViewById(R.id.checkAllowCancel);
			checkButDelivery = (CheckBox) findViewById(R.id.checkButDelivery);
			checkNewAfterOrder = (CheckBox) findViewById(R.id.checkNewAfterOrder);
			checkShowMerge = (CheckBox) findViewById(R.id.checkShowMerge);
		} catch (Exception e) {
			Global.addError("615", e);
		}
		
		// The base setup runs only after tableName, the delete table and the permission flags are
		// set, so it sees this card's values.
		super.startSetting();
	}

	@Override
	public void setStartFields() {
		// This declaration order must stay in step with the bind order in addAndModifiedRowFiled:
		// two GUIDs, then ten ints, then 29 booleans. Binding is positional there, so inserting a
		// column here without also inserting it there shifts every later value into the wrong
		// column.
		addField("DefCustGUID", TTypeField.Guid);
		addField("BillsPatternsGUID", TTypeField.Guid);
		addField("Type", TTypeField.Int);
		addField("DefPayType", TTypeField.Int);
		addField("DefPayCust", TTypeField.Int);
		addField("DefTypeBill", TTypeField.Int);
		addField("DefTypeBillHost", TTypeField.Int);
		addField("DefStateBill", TTypeField.Int);
		addField("DefPrice0", TTypeField.Int);
		addField("DefPrice1", TTypeField.Int);
		addField("DefPrice2", TTypeField.Int);
		addField("DefPrice3", TTypeField.Int);
		addField("IsTableUsed", TTypeField.Boolean);
		addField("IsUseQuickPrice", TTypeField.Boolean);
		addField("IsShowUserOnlyBills", TTypeField.Boolean);
		addField("IsShowHoldBills", TTypeField.Boolean);
		addField("IsShowCloseBills", TTypeField.Boolean);
		addField("IsShowDeleteBills", TTypeField.Boolean);
		addField("IsCloseAfterPrint", TTypeField.Boolean);
		addField("IsShowPrint", TTypeField.Boolean);
		addField("IsTable", TTypeField.Boolean);
		addField("IsShowTable", TTypeField.Boolean);
		addField("IsShowHost", TTypeField.Boolean);
		addField("IsShowType", TTypeField.Boolean);
		addField("IsShowDelivery", TTypeField.Boolean);
		addField("IsShowSearch", TTypeField.Boolean);
		addField("IsShowBarcode", TTypeField.Boolean);
		addField("IsShowOrder", TTypeField.Boolean);
		addField("IsShowDate", TTypeField.Boolean);
		addField("IsShowLocation", TTypeField.Boolean);
		addField("IsShowState", TTypeField.Boolean);
		addField("IsShowGift", TTypeField.Boolean);
		addField("IsAllowCancel", TTypeField.Boolean);
		addField("IsButDelivery", TTypeField.Boolean);
		addField("IsNewAfterOrder", TTypeField.Boolean);
		addField("IsShowMerge", TTypeField.Boolean);
		addField("IsUnity", TTypeField.Boolean);
		addField("IsVAT", TTypeField.Boolean);
		addField("IsBarcode", TTypeField.Boolean);
		addField("IsAddress", TTypeField.Boolean);
		addField("IsNotes", TTypeField.Boolean);
	}

	@Override
	public void clearRow(boolean isFull) {
		// The base clear runs first, and the widgets are then overwritten with this card's own
		// defaults.
		super.clearRow(isFull);
		
		try {
			// Both pickers start from fixed GUIDs rather than the all-zero one. A freshly cleared
			// row therefore already passes isCheckBeforeAddModified without the user picking
			// anything.
			editDefCustGUID.setGUID("E7F21F09-86BA-4784-BE31-7E13BB6A9492");
			editBillsPatterns.setGUID("8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2");
			spinnerPosType.setSelection(0);
			spinnerPayType.setSelection(0);
			// Unlike the other non-price spinners, which start at position 0, the customer payment
			// spinner defaults to position 1.
			spinnerPayCust.setSelection(1);
			spinnerTypeBill.setSelection(0);
			spinnerTypeBillHost.setSelection(0);
			spinnerState.setSelection(0);
			checkTableUsed.setChecked(true);
			checkUseQuickPrice.setChecked(false);
			checkShowUserOnlyBills.setChecked(true);
			checkShowHangingBills.setChecked(true);
			checkShowClosedBills.setChecked(true);
			checkShowDeletedBills.setChecked(false);
			checkCloseAfterPrint.setChecked(true);
			checkShowPrint.setChecked(false);
			checkTable.setChecked(false);
			checkShowTable.setChecked(true);
			checkShowHost.setChecked(true);
			checkShowType.setChecked(true);
			checkShowDelivery.setChecked(true);
			checkShowSearch.setChecked(true);
			checkShowBarcode.setChecked(true);
			checkShowOrder.setChecked(true);
			checkShowDate.setChecked(true);
			checkShowLocation.setChecked(false);
			checkShowState.setChecked(true);
			checkShowGift.setChecked(true);
			checkAllowCancel.setChecked(true);
			checkButDelivery.setChecked(true);
			checkNewAfterOrder.setChecked(true);
			checkShowMerge.setChecked(true);
			checkUnity.setChecked(true);
			checkVAT.setChecked(false);
			checkBarcode.setChecked(false);
			checkAddress.setChecked(false);
			checkNotes.setChecked(true);
			// All four price spinners default to position 6.
			spinnerDefPrice0.setSelection(6);
			spinnerDefPrice1.setSelection(6);
			spinnerDefPrice2.setSelection(6);
			spinnerDefPrice3.setSelection(6);
		} catch (Exception e) {
			// A failure here is logged and swallowed, so a partial clear leaves the widgets after
			// the failing line holding their previous values.
			Global.addError("172", e);
		} 
	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
			// Columns are read by name, so the order of these lines does not matter. This differs
			// from addAndModifiedRowFiled, where order decides which column each value lands in.
			editDefCustGUID.setGUID(c.getGuid("DefCustGUID"));
			editBillsPatterns.setGUID(c.getGuid("BillsPatternsGUID"));
			spinnerPosType.setSelection(c.getInt("Type"));
			spinnerPayType.setSelection(c.getInt("DefPayType"));
			spinnerPayCust.setSelection(c.getInt("DefPayCust"));
			spinnerTypeBill.setSelection(c.getInt("DefTypeBill"));
			spinnerTypeBillHost.setSelection(c.getInt("DefTypeBillHost"));
			spinnerState.setSelection(c.getInt("DefStateBill"));
			spinnerDefPrice0.setSelection(c.getInt("DefPrice0"));
			spinnerDefPrice1.setSelection(c.getInt("DefPrice1"));
			spinnerDefPrice2.setSelection(c.getInt("DefPrice2"));
			spinnerDefPrice3.setSelection(c.getInt("DefPrice3"));
			checkTableUsed.setChecked(c.getBool("IsTableUsed"));
			checkUseQuickPrice.setChecked(c.getBool("IsUseQuickPrice"));
			checkShowUserOnlyBills.setChecked(c.getBool("IsShowUserOnlyBills"));
			checkShowHangingBills.setChecked(c.getBool("IsShowHoldBills"));
			checkShowClosedBills.setChecked(c.getBool("IsShowCloseBills"));
			checkShowDeletedBills.setChecked(c.getBool("IsShowDeleteBills"));
			checkCloseAfterPrint.setChecked(c.getBool("IsCloseAfterPrint"));
			checkShowPrint.setChecked(c.getBool("IsShowPrint"));
			checkTable.setChecked(c.getBool("IsTable"));
			checkShowTable.setChecked(c.getBool("IsShowTable"));
			checkShowHost.setChecked(c.getBool("IsShowHost"));
			checkShowType.setChecked(c.getBool("IsShowType"));
			checkShowDelivery.setChecked(c.getBool("IsShowDelivery"));
			checkShowSearch.setChecked(c.getBool("IsShowSearch"));
			checkShowBarcode.setChecked(c.getBool("IsShowBarcode"));
			checkShowOrder.setChecked(c.getBool("IsShowOrder"));
			checkShowDate.setChecked(c.getBool("IsShowDate"));
			checkShowLocation.setChecked(c.getBool("IsShowLocation"));
			checkShowState.setChecked(c.getBool("IsShowState"));
			checkShowGift.setChecked(c.getBool("IsShowGift"));
			checkAllowCancel.setChecked(c.getBool("IsAllowCancel"));
			checkButDelivery.setChecked(c.getBool("IsButDelivery"));
			checkNewAfterOrder.setChecked(c.getBool("IsNewAfterOrder"));
			checkShowMerge.setChecked(c.getBool("IsShowMerge"));
			checkUnity.setChecked(c.getBool("IsUnity"));
			checkVAT.setChecked(c.getBool("IsVAT"));
			checkBarcode.setChecked(c.getBool("IsBarcode"));
			checkAddress.setChecked(c.getBool("IsAddress"));
			checkNotes.setChecked(c.getBool("IsNotes"));
		} catch (Exception e) {
			// If reading any column fails, the widgets before it keep the new row's values and
			// those after it keep the old ones. The error is only logged.
			Global.addError("171", e);
		}
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement insert, int index) {
		try {
			// index is pre-incremented, so each bind takes the next parameter slot after the ones
			// the base class already used. For example, a call with index 3 binds slots 4 through
			// 44 and returns 44.
			insert.bindGuid(++index, editDefCustGUID.getGUID());
			insert.bindGuid(++index, editBillsPatterns.getGUID());
			insert.bindInt(++index, spinnerPosType.getIndex());
			insert.bindInt(++index, spinnerPayType.getIndex());
			insert.bindInt(++index, spinnerPayCust.getIndex());
			insert.bindInt(++index, spinnerTypeBill.getIndex());
			insert.bindInt(++index, spinnerTypeBillHost.getIndex());
			insert.bindInt(++index, spinnerState.getIndex());
			insert.bindInt(++index, spinnerDefPrice0.getIndex());
			insert.bindInt(++index, spinnerDefPrice1.getIndex());
			insert.bindInt(++index, spinnerDefPrice2.getIndex());
			insert.bindInt(++index, spinnerDefPrice3.getIndex());
			insert.bindBool(++index, checkTableUsed.isChecked());
			insert.bindBool(++index, checkUseQuickPrice.isChecked());
			insert.bindBool(++index, checkShowUserOnlyBills.isChecked());
			insert.bindBool(++index, checkShowHangingBills.isChecked());
			insert.bindBool(++index, checkShowClosedBills.isChecked());
			insert.bindBool(++index, checkShowDeletedBills.isChecked());
			insert.bindBool(++index, checkCloseAfterPrint.isChecked());
			insert.bindBool(++index, checkShowPrint.isChecked());
			insert.bindBool(++index, checkTable.isChecked());
			insert.bindBool(++index, checkShowTable.isChecked());
			insert.bindBool(++index, checkShowHost.isChecked());
			insert.bindBool(++index, checkShowType.isChecked());
			insert.bindBool(++index, checkShowDelivery.isChecked());
			insert.bindBool(++index, checkShowSearch.isChecked());
			insert.bindBool(++index, checkShowBarcode.isChecked());
			insert.bindBool(++index, checkShowOrder.isChecked());
			insert.bindBool(++index, checkShowDate.isChecked());
			insert.bindBool(++index, checkShowLocation.isChecked());
			insert.bindBool(++index, checkShowState.isChecked());
			insert.bindBool(++index, checkShowGift.isChecked());
			insert.bindBool(++index, checkAllowCancel.isChecked());
			insert.bindBool(++index, checkButDelivery.isChecked());
			insert.bindBool(++index, checkNewAfterOrder.isChecked());
			insert.bindBool(++index, checkShowMerge.isChecked());
			insert.bindBool(++index, checkUnity.isChecked());
			insert.bindBool(++index, checkVAT.isChecked());
			insert.bindBool(++index, checkBarcode.isChecked());
			insert.bindBool(++index, checkAddress.isChecked());
			insert.bindBool(++index, checkNotes.isChecked());
		} catch (Exception e) {
			// After an exception, the index returned is the position of the last successful bind,
			// not the full advance of 41.
			Global.addError("174",e);
		}
		
		// The caller receives the advanced index so it can keep binding from the next slot.
		return index;
	}

	@Override
	public boolean isCheckBeforeAddModified() {
		// ok starts false and becomes true only in the final else branch, after both GUID checks
		// have passed.
		boolean ok = false;

		// The base check is called, but its boolean result is not combined into ok.
		super.isCheckBeforeAddModified();
		// The customer picker is checked first, so when both GUIDs are all-zero only the customer
		// message appears.
		if(editDefCustGUID.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
			Global.showMes(R.string.meg_check_customer);
		} else if(editBillsPatterns.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
			Global.showMes(R.string.meg_check_bill);
		} else {
			ok = true;
		}
		
		return ok;
	}

	@Override
	public void refreshData() {
		// When Setting.isSyncStartup() is false, refreshData does nothing. Otherwise it asks the
		// activity to run showSyncOffline2 for this table and the current historyGUID.
		if(Setting.isSyncStartup()) { 
			Global.act.showSyncOffline2(tableName, historyGUID);
		} 
 	} 
}
