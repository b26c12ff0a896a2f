/*
 * Drives a point-of-sale bill screen on top of POS. It picks a quick or touch layout from the
 * pattern's Type, wires the bill header widgets, lists groups and their materials, and keeps the
 * totals line in step with the detail rows. Saving goes through addRow or modifiedRow, which run
 * isCheckBeforeAddModified and then saveBill to gather the header values. Printing a bill and
 * sending an order each run on a background thread inside a database transaction, and they
 * coordinate through the isRunPrintOrder and isSavePrintOrder flags. Re-entry flags such as
 * isChangeTotal, isChangeTable and isChangeCustomers keep listeners from reacting to values the
 * code sets itself.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.PosNotesAdapter;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.TablesEdit;
import com.taldavik.acclib.TypeBillSpinner;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbLocation;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;

public class PosTouchBase extends POS {

	/**
	 * Groups listed in listGroups; changeTypeBill reloads materials for the adapter's current
	 * GUID, so the price column follows the newly chosen bill type.
	 */
	private GroupsAdapter adapterGroups;

	private PaymentSpinner spinnerPayment;
	private StateBillSpinner spinnerState;
	private TypeBillSpinner spinnerTypeBill;
	private CalendarEdit editDate;
	private CalendarEdit editDeliveryDate;

	/**
	 * Public so code outside this class can read or set the bill's table; its OnSetGuid callback
	 * either resumes a pending order send or runs changeTable.
	 */
	public TablesEdit editTables;
	private WaitersEdit editHosts;
	private ArbDBEditTotal editTotal;
	private ArbDBEditTotal editNet;
	private ArbDBEditTotal editDiscount;
	private ArbDBEditTotal editTax;
	private ArbDBEditTotal editPayment1;

	private TextView textNumber;
	private TextView textNumberDay;
	private ArbDBEditTotal editExtra;

	private Button butTax;
	private Button butDiscount;

	private TextView textDate;
	public ArbDbButton butPrintOrders;

	private Dialog dialogAddress;

	private ImageView imagePosDelete;

	private CustomersEdit editCustomers;
	/**
	 * While true, changeCustomers returns at once, so customers set from code (clearing, loading a
	 * record, startup) do not overwrite the payment type chosen by that code or stored in the
	 * record.
	 */
	private boolean isChangeCustomers;

	/**
	 * Raised by checkTable when a waiter sends an order with no table chosen; the table editor's
	 * callback clears it and calls clickOrders once a non-zero table GUID arrives, instead of
	 * calling changeTable.
	 */
	public boolean isSendOrder;
	
	public PosTouchBase() {
		isChangeCustomers = false;
		isSendOrder = false;
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. it's
	 * becomes it''s; a null value is returned unchanged.
	 */
	private static String sqlQuote(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * Tags set on the action layouts in reloadNoteRest and matched in details_click; each layout
	 * needs a distinct value for the dispatch to reach the right action.
	 */
	private final int posAddID = 0;
	private final int posMinusID = 1;
	private final int posNotesID = 2;
	private final int posDeleteID = 3;
	private final int posOpenDrawerID = 4;
	private final int posGiftID = 5;
	private final int posUpID = 6;
	private final int posDownID = 7;
	private final int posMergeID = 8;
	private final int posLocationID = 9;
	private final int posDeliveryID = 10;
	private final int posSearchID = 11;
	private final int posAddressID = 12;

	/**
	 * Re-entry guard for editorChange, because reloadTotal can itself write editTax and so fire
	 * the watcher again.
	 */
	private boolean isChangeTotal = false;

	// Recalculates the totals when discount, extra, tax or payment change, guarding against re-entry
	private final TextWatcher editorChange = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only the outermost change recalculates; the finally resets the flag even if
			// reloadTotal throws, so later edits are not ignored for good.
			if (!isChangeTotal) {
				isChangeTotal = true;
				try {
					reloadTotal();
				} finally {
					isChangeTotal = false;
				}
			}
		}
	};

	/**
	 * True while an order send runs on its background thread; clickPrintPos2 waits for it to drop
	 * before saving and printing the bill.
	 */
	private boolean isRunPrintOrder = false;
	/**
	 * Set after clickOrders has saved the bill, so the next bill print skips another save; cleared
	 * by that print, by setChangeCard(true) and by getRecordHistory.
	 */
	private boolean isSavePrintOrder = false;

	/**
	 * Chooses the layout before anything else, because later setup and startSetting look views up
	 * by id in whichever layout was set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Throws if the intent carries no extras; the catch below only logs, leaving the
			// screen without a layout.
			posPatternsGUID = getIntent().getExtras().getString("PatternsGUID");
			String sql = " select Type from PosPatterns " + " where GUID = '" + sqlQuote(posPatternsGUID) + "' ";
			// The pattern's Type decides the screen; a missing row falls back to the quick type
			// through the default argument.
			int type = Global.conSync().getIntSQL(sql, "Type", Const.typePosQuick);

			if (type == Const.typePosQuick) {
				if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE) {
					setContentView(R.layout.pos_quick_landscape);
					detailsBoxID = R.layout.box_details_rest;
				} else {
					setContentView(R.layout.pos_quick_portrait);
					detailsBoxID = R.layout.box_details_sales;
				}
				// Global.posBase is set before reloadSettingPos on both branches.
				Global.posBase = this;
				reloadSettingPos();
			} else {
				// Touch mode switches the row and details box layouts used by the adapters created
				// later in startSetting.
				isTouchPos = true;
				rowBoxID = R.layout.arb_db_row_touch;
				detailsBoxID = R.layout.box_details_touch;
				if (getOrientation() != ArbDbStyleActivity.OrientationScreen.LANDSCAPE && Setting.isAutoRotate) {
					Global.addMes("PosTouchBase: portrait");
					if (Setting.isRestaurant()) {
						setContentView(R.layout.pos_touch_rest_portrait);
					} else {
						setContentView(R.layout.pos_touch_sale_portrait);
					}
				} else {
					Global.addMes("PosTouchBase: landscape");
					setContentView(R.layout.pos_touch_landscape);
				}
				Global.posBase = this;
				reloadSettingPos();
				// The touch layouts hide the add and minus quantity buttons, even though
				// reloadNoteRest still wires listeners to them.
				findViewById(R.id.layoutPosAdd).setVisibility(View.GONE);
				findViewById(R.id.layoutPosMinus).setVisibility(View.GONE);
			}

		} catch (Exception e) {
			Global.addError("269", e);
		}

	}

	/**
	 * Called with the layout already set; it finds and configures every header widget before
	 * super.startSetting, then loads groups, hooks listeners, loads details and finally applies
	 * any TableGUID passed in the intent.
	 */
	@Override
	public void startSetting() {

		try {
			isEditRow = true;
			isSearchButton = true;
			codeField = "Number";
			nameField = "Date";
			latinNameField = "Date";
			tableName = "Pos";

			// Rights come from the user's permissions on this pattern; Catalogue mode then removes
			// all three whatever the permissions say.
			isAdd = User.isAdd(posPatternsGUID);
			isModified = User.isModified(posPatternsGUID);
			isDelete = User.isDelete(posPatternsGUID);
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
				isAdd = false;
				isModified = false;
				isDelete = false;
			}

			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);

			textDate = (TextView) findViewById(R.id.textDate);
			textDate.setText(Global.getLang(R.string.acc_date) + ": " + Global.getTimeNowShort());

			editDeliveryDate = (CalendarEdit) findViewById(R.id.editDeliveryDate);
			editDeliveryDate.execute(this);

			spinnerPayment = (PaymentSpinner) findViewById(R.id.spinnerPayment);
			spinnerPayment.execute(this);

			spinnerTypeBill = (TypeBillSpinner) findViewById(R.id.spinnerTypeBill);
			spinnerTypeBill.execute(this, false);

			editTables = (TablesEdit) findViewById(R.id.editTables);

			if (Global.isApplication1()) {
				editTables.textViewID = R.id.textTables;
			}
			editTables.execute(this);

			editPayment1 = (ArbDBEditTotal) findViewById(R.id.editPayment1);

			// Tables, hosts, bill type and order printing are shown only for restaurant settings
			// and only when the matching isShow flag is on.
			if (!isShowTable || !Setting.isRestaurant()) {
				findViewById(R.id.layoutTables).setVisibility(View.GONE);
			}
			if (!isShowHost || !Setting.isRestaurant()) {
				findViewById(R.id.layoutHosts).setVisibility(View.GONE);
			}
			if (!isShowType || !Setting.isRestaurant()) {
				findViewById(R.id.layoutTypeBill).setVisibility(View.GONE);
			}
			if (!isShowDate) {
				findViewById(R.id.layoutDate).setVisibility(View.GONE);
			}
			if (!isShowDateDelivery) {
				findViewById(R.id.layoutDeliveryDate).setVisibility(View.GONE);
			}
			if (!isShowOrder || !Setting.isRestaurant()) {
				findViewById(R.id.layoutPrintOrders).setVisibility(View.GONE);
			}
			if (!isShowState) {
				findViewById(R.id.layoutDetailsNotes).setVisibility(View.GONE);
			}

			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1) {
				findViewById(R.id.layoutTotalPos).setVisibility(View.GONE);
				findViewById(R.id.layoutRightPos).setVisibility(View.GONE);
				findViewById(R.id.layoutDetailsNotes).setVisibility(View.GONE);
			}

			// Held true while the customer editor is built so nothing it does during setup changes
			// the payment type.
			isChangeCustomers = true;
			editCustomers = (CustomersEdit) findViewById(R.id.editCustomers);
			editCustomers.textViewID = R.id.textCustomers;
			if (User.isView("card_customers")) {
				editCustomers.isSourceCard = true;
			}
			editCustomers.execute(this);
			// Appended after execute, so only customers flagged for POS are offered in later
			// searches.
			editCustomers.whereField += " and (IsViewPos=1) ";
			// The customer callback is only needed when the default customer and other customers
			// use different payment types; when both are equal changeCustomers would set the same
			// index either way.
			if (defPayType != defPayCust) {
				editCustomers.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
					@Override
					public void onSetGuid(String guid, String find) {
						changeCustomers(guid);
					}
				});
			}
			isChangeCustomers = false;

			editHosts = (WaitersEdit) findViewById(R.id.editHosts);
			editHosts.textViewID = R.id.textHosts;
			editHosts.execute(this);

			textNumber = (TextView) findViewById(R.id.textNumber);
			textNumberDay = (TextView) findViewById(R.id.textNumberDay);

			editTotal = (ArbDBEditTotal) findViewById(R.id.editTotal);
			editNet = (ArbDBEditTotal) findViewById(R.id.editNet);
			editDiscount = (ArbDBEditTotal) findViewById(R.id.editDiscount);
			editExtra = (ArbDBEditTotal) findViewById(R.id.editExtra);
			editTax = (ArbDBEditTotal) findViewById(R.id.editTax);
			butTax = (Button) findViewById(R.id.butTax);
			butDiscount = (Button) findViewById(R.id.butDiscount);

			spinnerState = (StateBillSpinner) findViewById(R.id.spinnerState);
			spinnerState.execute(this, false);

			TextView textGroups = (TextView) findViewById(R.id.textGroups);
			textGroups.setTag(0);
			textGroups.setOnClickListener(new card_click());

			TextView textMats = (TextView) findViewById(R.id.textMats);
			textMats.setTag(1);
			textMats.setOnClickListener(new card_click());

			reloadNoteRest();
			imagePosDelete = (ImageView) findViewById(R.id.imagePosDelete);
			setStateDeleteOrder(false);

			ArbDbButton butGroups = (ArbDbButton) findViewById(R.id.butGroups);
			butGroups.setImage(this, R.drawable.but_groups);
			butGroups.setOnClickListener(new groups_clicker());

			ArbDbButton butPrint = (ArbDbButton) findViewById(R.id.butPrint);
			butPrint.setImage(this, R.drawable.but_print);
			butPrint.setOnClickListener(new print_clicker());
			butPrint.setOnLongClickListener(new print_latin_clicker());

			ArbDbButton butPrintWaiter = (ArbDbButton) findViewById(R.id.butPrintWaiter);
			butPrintWaiter.setImage(this, R.drawable.but_print);
			butPrintWaiter.setOnClickListener(new print_clicker());
			butPrintWaiter.setOnLongClickListener(new print_latin_clicker());

			butPrintOrders = (ArbDbButton) findViewById(R.id.butPrintOrders);
			butPrintOrders.setOnClickListener(new print_orders_clicker());
			butPrintOrders.setOnLongClickListener(new order_latin_clicker());

			ArbDbButton butSave = (ArbDbButton) findViewById(R.id.butSave);
			butSave.setImage(this, R.drawable.but_save);
			butSave.setOnClickListener(new save_clicker());
			butSave.setOnLongClickListener(new save_order_clicker());

			if (!Setting.isShowTax) {
				findViewById(R.id.layoutTax).setVisibility(View.GONE);
			}

			if (!Setting.isShowDisc) {
				findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
			}

			if (!Setting.isShowExtra) {
				findViewById(R.id.layoutExtra).setVisibility(View.GONE);
			}

			if (!Setting.isShowTax && !Setting.isShowDisc && !Setting.isShowExtra) {
				findViewById(R.id.layoutNet).setVisibility(View.GONE);
				// With tax, discount and extra all hidden, the net row goes too and the total
				// block gets weight 2 instead of the default.
				setLayoutTotalTax(2);

			}

			TextView textExtra = (TextView) findViewById(R.id.textExtra);
			textExtra.setText(Global.getNameExtra());

			if (isShowPrint) {
				LinearLayout layoutPrintTitle = (LinearLayout) findViewById(R.id.layoutPrintTitle);
				layoutPrintTitle.setVisibility(View.VISIBLE);
				layoutPrintTitle.setOnClickListener(new print_title_click());
			}

			setViewRestBill(0);

			// The base setup runs only after every view it may depend on has been found and the
			// flags above are set.
			super.startSetting();

			try {
				ListView listGroups = (ListView) findViewById(R.id.listGroups);
				String sql = " select GUID, Number, Code, " + Global.getFieldName() + " as Name, Color as Color from Groups ";
				sql += " where (IsView = 1) and (IsViewPos = 1) ";
				if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
					sql += " and (IsViewWaiters = 1) ";
				}
				// With isHideMatStore on, only groups that have at least one material with Qty
				// above zero are listed; otherwise any group with a material.
				if (Setting.isHideMatStore) {
					sql += " and GUID in (select GroupGUID from Materials where Qty > 0) ";
				} else {
					sql += " and GUID in (select GroupGUID from Materials) ";
				}
				sql += " order by Ord, " + Global.getFieldName();

				adapterGroups = new GroupsAdapter(this, null, Global.con(), sql, false, Const.defPath, "Name",
						rowBoxID);
				listGroups.setAdapter(adapterGroups);

				// When groups and materials share one screen, no box is set on the adapter;
				// showStateBox swaps the two views instead.
				if (!Setting.isShowGroupsOneScreen) {
					adapterGroups.setBox(0);
				}

				// With no groups, both lists give way to their text placeholders, which open the
				// groups and materials cards through card_click.
				if (adapterGroups.rowCount == 0) {
					listGroups.setVisibility(View.GONE);
					findViewById(R.id.textGroups).setVisibility(View.VISIBLE);
					findViewById(R.id.listMats).setVisibility(View.GONE);
					findViewById(R.id.textMats).setVisibility(View.VISIBLE);
				} else {
					listGroups.setVisibility(View.VISIBLE);
					findViewById(R.id.textGroups).setVisibility(View.GONE);
				}

			} catch (Exception e) {
				Global.addError("054", e);
			}

			if (isUnity == false) {
				findViewById(R.id.layoutUnity).setVisibility(View.GONE);
			}
			if (isBarcode == false) {
				findViewById(R.id.layoutBarcode).setVisibility(View.GONE);
			}
			if (isNotes == false) {
				findViewById(R.id.layoutNotes).setVisibility(View.GONE);
			}

			// Watchers are added after all fields are prepared, so the setup itself does not
			// trigger reloadTotal through them.
			editDiscount.addTextChangedListener(editorChange);
			editExtra.addTextChangedListener(editorChange);
			editTax.addTextChangedListener(editorChange);
			editPayment1.addTextChangedListener(editorChange);

			editTables.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				@Override
				public void onSetGuid(String guid, String find) {
					if (isSendOrder) {
						isSendOrder = false;
						// A pending send is resumed only for a real table; cancelling the search
						// just drops the pending flag.
						if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
							clickOrders(butPrintOrders, false);
						}
					} else {
						changeTable(guid);
					}
				}
			});

			// Details load before getRowGuid and startChangeCard, and the payment and type
			// listeners are attached only after that.
			reloadDetails(true);

			getRowGuid();
			startChangeCard();

			setGroupsView();
			setDetailsPosView();
			showMatsState(false);

			startWebOrders();

			spinnerPayment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					changePayment();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			spinnerTypeBill.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					changeTypeBill();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			startSettingBarcode();

		} catch (Exception e) {
			Global.addError("269", e);
		}

		// A missing extra throws and is ignored on purpose; an empty TableGUID leaves the table
		// unset, any other value selects it and so runs the table callback.
		try {
			String guid = getIntent().getExtras().getString("TableGUID");
			if (!guid.equals("")) {
				editTables.setGUID(guid);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Reloads the materials of the selected group so their price column follows getPriceField for
	 * the new bill type.
	 */
	private void changeTypeBill() {
		try {
			reloadMats(adapterGroups.getGUID());
		} catch (Exception e) {
			Global.addError("520", e);
		}
	}

	/**
	 * The extra payment row is visible only when the selected payment index equals
	 * Const.paymentFuturesID.
	 */
	private void changePayment() {
		try {
			if (spinnerPayment.getIndex() == Const.paymentFuturesID) {
				findViewById(R.id.layoutPayment).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.layoutPayment).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Global.addError("520", e);
		}
	}

	/**
	 * Looks up a customer by the device location: first an exact latitude and longitude match,
	 * then the first customer inside a box of plus or minus 0.00001 degrees around it, and shows
	 * not_found when neither gives a GUID.
	 */
	private void clickLocation() {
		try {
			ArbDbLocation mlocation = new ArbDbLocation();
			ArbDbLocation.DbLocation loc = mlocation.getLocation(this);
			if (loc != null) {
				String sql = " Select  ";
				// MSSQL takes top 1 in the select; this first query adds no row limit for other
				// databases, relying on getValueSQL to read a single value.
				if (Global.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
					sql += " top 1 ";
				}
				sql += " GUID from Customers ";
				sql += " where Latitude = '" + Double.toString(loc.lat) + "' and Longitude = '" + Double.toString(loc.lon) + "' ";
				String g = Global.con().getValueSQL(sql, "GUID", "00000000-0000-0000-0000-000000000000");
				if (!g.equals("00000000-0000-0000-0000-000000000000")) {
					editCustomers.setGUID(g);
				} else {

					// Example: lat 10.5 gives a box from 10.49999 to 10.50001; both bounds are
					// strict comparisons against quoted text built with Double.toString.
					double latitudeStart = loc.lat - 0.00001;
					double longitudeStart = loc.lon - 0.00001;
					double latitudeEnd = loc.lat + 0.00001;
					double longitudeEnd = loc.lon + 0.00001;
					sql = " Select GUID from Customers ";
					sql += " where (Latitude > '" + Double.toString(latitudeStart) + "' and Longitude > '"
							+ Double.toString(longitudeStart) + "') ";
					sql += " and (Latitude < '" + Double.toString(latitudeEnd) + "' and Longitude < '"
							+ Double.toString(longitudeEnd) + "') ";
					sql += " order by Latitude, Longitude ";

					// The range query limits to one row with limit 1 on non-MSSQL databases only;
					// the order by makes the lowest latitude then longitude win.
					if (Global.con().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
						sql += " limit 1 ";
					}
					g = Global.con().getValueSQL(sql, "GUID", "00000000-0000-0000-0000-000000000000");
					if (!g.equals("00000000-0000-0000-0000-000000000000")) {
						editCustomers.setGUID(g);
					} else {
						Global.showMes(R.string.not_found);
					}
				}
			} else {
				Global.showMes(R.string.not_found);
			}
		} catch (Exception e) {
			Global.addError("368", e);
		}
	}

	/**
	 * Picks the default payment type for the default customer and defPayCust for any other; the
	 * flag keeps a nested customer change from running this again.
	 */
	private void changeCustomers(String guid) {
		try {
			if (!isChangeCustomers) {
				isChangeCustomers = true;
				if (guid.equals(defCustGUID)) {
					spinnerPayment.setIndex(defPayType);
				} else {
					spinnerPayment.setIndex(defPayCust);
				}
				isChangeCustomers = false;
			}
		} catch (Exception e) {
			Global.addError("523", e);
		}
	}

	/**
	 * Maps bill type index 1, 2 and 3 to priceField1, priceField2 and priceField3; index 0, any
	 * other index or an exception falls back to priceField0.
	 */
	@Override
	public String getPriceField() {
		String s = priceField0;
		try {
			int index = spinnerTypeBill.getIndex();
			if (index == 3) {
				s = priceField3;
			} else if (index == 2) {
				s = priceField2;
			} else if (index == 1) {
				s = priceField1;
			} else {
				s = priceField0;
			}
		} catch (Exception e) {
			Global.addError("269", e);
		}
		return s;
	}

	/**
	 * Wires every action layout of the details pane to details_click through its tag, then hides
	 * those the settings or app mode do not allow.
	 */
	private void reloadNoteRest() {
		try {
			LinearLayout layoutPosUpView = (LinearLayout) findViewById(R.id.layoutPosUpView);
			layoutPosUpView.setTag(posUpID);
			layoutPosUpView.setOnClickListener(new details_click());

			LinearLayout layoutPosDownView = (LinearLayout) findViewById(R.id.layoutPosDownView);
			layoutPosDownView.setTag(posDownID);
			layoutPosDownView.setOnClickListener(new details_click());

			LinearLayout layoutPosGift = (LinearLayout) findViewById(R.id.layoutPosGift);
			layoutPosGift.setTag(posGiftID);
			layoutPosGift.setOnClickListener(new details_click());

			if (!isShowGift) {
				layoutPosGift.setVisibility(View.GONE);
			}

			LinearLayout layoutPosAdd = (LinearLayout) findViewById(R.id.layoutPosAdd);
			layoutPosAdd.setTag(posAddID);
			layoutPosAdd.setOnClickListener(new details_click());

			LinearLayout layoutPosMinus = (LinearLayout) findViewById(R.id.layoutPosMinus);
			layoutPosMinus.setTag(posMinusID);
			layoutPosMinus.setOnClickListener(new details_click());

			LinearLayout layoutPosNotes = (LinearLayout) findViewById(R.id.layoutPosNotes);
			layoutPosNotes.setTag(posNotesID);
			layoutPosNotes.setOnClickListener(new details_click());
			layoutPosNotes.setOnLongClickListener(new notes_show_clicker());

			LinearLayout layoutPosDelete = (LinearLayout) findViewById(R.id.layoutPosDelete);
			layoutPosDelete.setTag(posDeleteID);
			layoutPosDelete.setOnClickListener(new details_click());

			if (!isAllowCancel) {
				layoutPosDelete.setVisibility(View.GONE);
			}

			LinearLayout layoutMerge = (LinearLayout) findViewById(R.id.layoutMerge);
			layoutMerge.setTag(posMergeID);
			layoutMerge.setOnClickListener(new details_click());

			if (!Setting.isRestaurant() || !isShowMerge) {
				layoutMerge.setVisibility(View.GONE);
			}

			LinearLayout layoutOpenDrawer = (LinearLayout) findViewById(R.id.layoutOpenDrawer);
			layoutOpenDrawer.setTag(posOpenDrawerID);
			layoutOpenDrawer.setOnClickListener(new details_click());
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
				layoutOpenDrawer.setVisibility(View.GONE);
			}

			LinearLayout layoutDelivery = (LinearLayout) findViewById(R.id.layoutDelivery);
			layoutDelivery.setTag(posDeliveryID);
			layoutDelivery.setOnClickListener(new details_click());
			if (!isButDelivery) {
				layoutDelivery.setVisibility(View.GONE);
			}

			LinearLayout layoutPosSearch = (LinearLayout) findViewById(R.id.layoutPosSearch);
			layoutPosSearch.setTag(posSearchID);
			layoutPosSearch.setOnClickListener(new details_click());
			if (!isShowSearch) {
				layoutPosSearch.setVisibility(View.GONE);
			}

			LinearLayout layoutAddress = (LinearLayout) findViewById(R.id.layoutPosAddress);
			layoutAddress.setTag(posAddressID);
			layoutAddress.setOnClickListener(new details_click());
			// Address is only ever made visible here, so the layout keeps its layout-defined
			// visibility when isShowAddress is false.
			if (isShowAddress) {
				layoutAddress.setVisibility(View.VISIBLE);
			}

			// The location button is shown and wired only in Distribution mode or with
			// isShowLocation; otherwise it keeps no listener.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution || isShowLocation) {
				LinearLayout layoutLocation = (LinearLayout) findViewById(R.id.layoutLocation);
				layoutLocation.setTag(posLocationID);
				layoutLocation.setOnClickListener(new details_click());
				layoutLocation.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			Global.addError("269", e);
		}
	}

	/**
	 * Setting.groupHeight is read in tenths: 6 gives the groups view weight 0.6 with zero height;
	 * the value 10 leaves the layout's own parameters alone.
	 */
	public void setGroupsView() {
		if (Setting.groupHeight != 10) {
			try {
				LinearLayout layoutGroupsView = (LinearLayout) findViewById(R.id.layoutGroupsView);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 0);
				float weight = (float) Setting.groupHeight / 10f;
				layoutParams.weight = weight;
				layoutGroupsView.setLayoutParams(layoutParams);
			} catch (Exception e) {
				Global.addError("269", e);
			}

		}
	}

	/**
	 * Same tenths rule for the details pane width, applied only in landscape, e.g. detailsWidth 7
	 * gives weight 0.7.
	 */
	private void setDetailsPosView() {
		if (Setting.detailsWidth != 10 && getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE) {
			try {
				LinearLayout layoutGroupsView = (LinearLayout) findViewById(R.id.layoutDetailsPos);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
				float weight = (float) Setting.detailsWidth / 10f;
				layoutParams.weight = weight;
				layoutGroupsView.setLayoutParams(layoutParams);
			} catch (Exception e) {
				Global.addError("269", e);
			}

		}
	}

	/**
	 * Weight 5 keeps the layout's parameters; any other value replaces them with a zero-width
	 * block of that weight.
	 */
	private void setLayoutTotalTax(int weight) {
		if (weight != 5) {
			try {
				LinearLayout layoutTotalTax = (LinearLayout) findViewById(R.id.layout_total_tax);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.MATCH_PARENT);
				layoutParams.weight = weight;
				layoutTotalTax.setLayoutParams(layoutParams);
			} catch (Exception e) {
				Global.addError("269", e);
			}

		}
	}

	/**
	 * Shows characters 11 to 15 of the date-time text after the date label, so the text must be at
	 * least 16 characters long or substring throws.
	 */
	private void setTimeShow(String datetime) {
		textDate.setText(Global.getLang(R.string.acc_date) + ": " + datetime.substring(11, 16));
	}

	/**
	 * Set while a record is loaded or a table change is handled, so table callbacks raised by that
	 * work do not run changeTable again.
	 */
	private boolean isChangeTable = false;

	/**
	 * On a new bill with no detail selected, picking a table loads the open bill (state below 2)
	 * already on that table; a bill still new afterwards gets bill type index 0.
	 */
	private void changeTable(String guid) {
		if (!isChangeTable) {
			isChangeTable = true;
			try {
				if (currentGuid.equals("00000000-0000-0000-0000-000000000000")
						&& !guid.equals("00000000-0000-0000-0000-000000000000") && indexDetails == -1) {
					String where = " TableGUID = '" + sqlQuote(guid) + "' and StateBill < " + Integer.toString(2);
					String posGuid = Global.con().getValueGuid("Pos", "GUID", where);
					if (!posGuid.equals("00000000-0000-0000-0000-000000000000")) {
						clickGetRecord(-1, posGuid);
					}
				}
				if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
					spinnerTypeBill.setIndex(0);
				}
			} catch (Exception e) {
				Global.addError("322", e);
			} finally {
				isChangeTable = false;
			}
		}
	}

	/**
	 * Opens the material search with the base price field; a picked material is added to the bill
	 * through addMaterial.
	 */
	public void clickSearch() {
		try {
			SearchMaterials searchMaterials = new SearchMaterials(this, priceField0);
			searchMaterials.setOnSetGuid(new SearchMaterials.OnSetGuid() {
				@Override
				public void onSetGuid(String guid) {
					addMaterial(guid);
				}
			});
		} catch (Exception e) {
			Global.addError("331", e);
		}
	}

	private void mergeTable() {
		try {
			new MergeTable(this, editTables.getGUID());
		} catch (Exception e) {
			Global.addError("331", e);
		}
	}

	/**
	 * Moves the bill header view one step up (-1) or down (+1), or just applies the stored step
	 * (0), hiding header rows above the step. Waiter mode clamps the step to 0..1, other modes
	 * allow 0..6. Example outside Waiter mode: step 3 hides rows 00 to 02 and shows 03 to 05. Only
	 * real moves are stored through Setting.setIndexViewRest.
	 */
	private void setViewRestBill(int add) {
		try {
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter) {

				// A step saved at a higher range is pulled back to 1 before use.
				if (Setting.indexViewRest > 1) {
					Setting.indexViewRest = 1;
				}

				// Moves past either end return before anything changes, so the step never leaves
				// its range.
				if ((add == 1) && (Setting.indexViewRest >= 1)) {
					return;
				}

				if ((add == -1) && (Setting.indexViewRest == 0)) {
					return;
				}

				if (add == 1) {
					Setting.indexViewRest++;
				}

				if (add == -1) {
					Setting.indexViewRest--;
				}

				if (Setting.indexViewRest > 0) {
					findViewById(R.id.layoutViewBill00).setVisibility(View.GONE);
				} else {
					findViewById(R.id.layoutViewBill00).setVisibility(View.VISIBLE);
				}

				if (Setting.indexViewRest > 1) {
					findViewById(R.id.layoutViewBill04).setVisibility(View.GONE);
				} else {
					findViewById(R.id.layoutViewBill04).setVisibility(View.VISIBLE);
				}

				findViewById(R.id.imagePosUpView).setEnabled(Setting.indexViewRest != 0);
				findViewById(R.id.imagePosDownView).setEnabled(Setting.indexViewRest != 1);

				if (add != 0) {
					Setting.setIndexViewRest();
				}

			} else {

				// Non-waiter range is 0 to 6; step 6 hides all six rows 00 to 05.
				if ((add == 1) && (Setting.indexViewRest >= 6)) {
					return;
				}

				if ((add == -1) && (Setting.indexViewRest == 0)) {
					return;
				}

				if (add == 1) {
					Setting.indexViewRest++;
				}

				if (add == -1) {
					Setting.indexViewRest--;
				}

				if (Setting.indexViewRest > 0) {
					findViewById(R.id.layoutViewBill00).setVisibility(View.GONE);
				} else {
					findViewById(R.id.layoutViewBill00).setVisibility(View.VISIBLE);
				}

				if (Setting.indexViewRest > 1) {
					findViewById(R.id.layoutViewBill01).setVisibility(View.GONE);
				} else {
					findViewById(R.id.layoutViewBill01).setVisibility(View.VISIBLE);
				}

				if (Setting.indexViewRest > 2) {
					findViewById(R.id.layoutViewBill02).setVisibility(View.GONE);
				} else {
					findViewById(R.id.layoutViewBill02).setVisibility(View.VISIBLE);
				}

				if (Setting.indexViewRest > 3) {
					findViewById(R.id.layoutViewBill03).setVisibility(View.GONE);
				} else {
					findViewById(R.id.layoutViewBill03).setVisibility(View.VISIBLE);
				}

				if (Setting.indexViewRest > 4) {
					findViewById(R.id.layoutViewBill04).setVisibility(View.GONE);
				} else {
					findViewById(R.id.layoutViewBill04).setVisibility(View.VISIBLE);
				}

				if (Setting.indexViewRest > 5) {
					findViewById(R.id.layoutViewBill05).setVisibility(View.GONE);
				} else {
					findViewById(R.id.layoutViewBill05).setVisibility(View.VISIBLE);
				}

				// The up arrow is disabled at step 0 and the down arrow at step 6, matching the
				// early returns above.
				findViewById(R.id.imagePosUpView).setEnabled(Setting.indexViewRest != 0);
				findViewById(R.id.imagePosDownView).setEnabled(Setting.indexViewRest != 6);

				if (add != 0) {
					Setting.setIndexViewRest();
				}
			}
		} catch (Exception e) {
			Global.addError("463", e);
		}
	}

	/**
	 * Stores the delete-order mode and mirrors it on the delete image's enabled state;
	 * details_click toggles it.
	 */
	private void setStateDeleteOrder(boolean isDeleteOrder1) {

		isDeleteOrder = isDeleteOrder1;
		imagePosDelete.setEnabled(isDeleteOrder);

	}

	/**
	 * Lists visible notes in order, with the latin name when asked; picking one sets it as the
	 * note of the current detail and adds its Price (read as Hold) to that detail, then closes the
	 * search.
	 */
	private void showNotes(boolean isLatin) {
		try {

			String fieldName = Global.getFieldName();
			if (isLatin) {
				fieldName = Global.getFieldLatinName();
			}

			String sql = " select GUID, Number, '' as Code, " + fieldName
					+ " as Name, Color as Color, Price as Hold from Notes ";
			sql += " where IsView = 1 ";
			sql += " order by Ord ";
			final String sql2 = sql;

			final ArbDbSearchTable searchTable = new ArbDbSearchTable(this);
			PosNotesAdapter adapter = new PosNotesAdapter(null, searchTable.dialog, Global.con(), sql2, true,
					Const.defPath, "Name", -1);
			searchTable.execute(adapter);
			adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
				@Override
				public void onSetRow(ArbDbClass.ArRow r) {
					detailsAdapter.setNotes(r.name);
					detailsAdapter.addPrice(ArbConvert.StrToDouble(r.hold));
					searchTable.close();
				}
			});

		} catch (Exception e) {
			Global.addError("357", e);
		}
	}

	/**
	 * Loads the visible POS materials of one group, ordered by Ord then name; the adapter is built
	 * on the calling thread and attached on the UI thread, so this may be called from a background
	 * thread.
	 */
	@Override
	public void reloadMats(String guid) {
		try {
			String sql = "select GUID, Number, Code, ";
			sql += Global.getFieldName() + " as Name, ";
			// Price is selected only when prices are shown, and its column follows the current
			// bill type through getPriceField.
			if (Setting.isShowPrice) {
				sql += getPriceField() + " as Price, ";
			}
			sql += " Color as Color from Materials ";
			sql += " where GroupGUID = '" + sqlQuote(guid) + "' and (IsView = 1)  and (IsViewPos = 1) ";

			// Out-of-stock materials are left out only when isHideMatStore is on, matching the
			// group filter in startSetting.
			if (Setting.isHideMatStore) {
				sql += " and (Qty > 0) ";
			}

			sql += " order by Ord, " + Global.getFieldName();
			final String sql2 = sql;

			final MaterialsAdapter adapter = new MaterialsAdapter(this, null, Global.con(), sql2, false, Const.defPath,
					"Name", rowBoxID);

			// An empty result swaps the list for its text placeholder; either way the materials
			// view is brought forward.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ListView listMats = (ListView) findViewById(R.id.listMats);
					listMats.setAdapter(adapter);
					if (adapter.rowCount == 0) {
						listMats.setVisibility(View.GONE);
						findViewById(R.id.textMats).setVisibility(View.VISIBLE);
					} else {
						listMats.setVisibility(View.VISIBLE);
						findViewById(R.id.textMats).setVisibility(View.GONE);
					}
					showMatsState(true);
				}
			});

		} catch (Exception e) {
			Global.addError("271", e);
		}

	}

	/**
	 * Resets the screen to a new bill. Card change tracking is off and totals are held while
	 * fields are cleared, so clearing does not count as an edit or update the title; the finally
	 * turns both back on whatever happens.
	 */
	@Override
	public void clearRow() {

		isActiveChangeCard = false;
		isHoldTotal = true;

		try {
			super.clearRow();

			indexDetails = -1;
			setStateDeleteOrder(false);
			reloadDetails(true);

			isRateDisc = Setting.isRateDisc;
			isRateTax = Setting.isRateTax;

			// Resetting to the default customer must not run changeCustomers, since the payment
			// index is set explicitly a few lines later.
			isChangeCustomers = true;
			editCustomers.setGUID(defCustGUID);
			isChangeCustomers = false;

			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
				editHosts.setGUID(Global.userGUID);
			} else {
				editHosts.clear();
			}

			editTables.clear();
			editDate.dateNow();
			setTimeShow(Global.getDateTimeNow());
			editDeliveryDate.dateNow();
			editNotes.setText("");
			editDiscount.setText("");
			editExtra.setText("");
			editTax.setText("");
			editTotal.setText("");
			editNet.setText("");
			editPayment1.setText("");
			spinnerState.setSelection(defStateBill);
			spinnerTypeBill.setSelection(defTypeBill);
			spinnerPayment.setSelection(defPayType);
			setStateBill("00000000-0000-0000-0000-000000000000");

			// A non-zero default tax or discount is filled in and made read-only by removing the
			// key listener.
			if (Setting.taxDef != 0) {
				editTax.setText(ArbDbFormat.price(Setting.taxDef));
				editTax.setKeyListener(null);
			}

			if (Setting.discDef != 0) {
				editDiscount.setText(ArbDbFormat.price(Setting.discDef));
				editDiscount.setKeyListener(null);
			}

			// The new bill number is read on a background thread, so clearing does not wait for
			// the database.
			clearRowThread();

			reloadTotal();

		} catch (Exception e) {
			Global.addError("095", e);
		} finally {
			this.isHoldTotal = false;
			isActiveChangeCard = true;
			startChangeCard();
		}
	}

	/**
	 * Starts a thread for setInfoNumber; failures on either the thread or its start are only
	 * logged.
	 */
	public void clearRowThread() {
		try {
			new Thread() {
				public void run() {
					try {
						setInfoNumber();
					} catch (Exception e) {
						Global.addError("200", e);
					}
				}
			}.start();
		} catch (Exception e) {
			Global.addError("275", e);
		}
	}

	/**
	 * Reads the date, the next bill number and the day number on the calling thread, then posts
	 * the texts to the UI thread; the day label text depends on isRestartNumberDay.
	 */
	public void setInfoNumber() throws Exception {
		final String date = editDate.getDate();
		final int number = getNewNumber();
		final int numberDay = Global.getNumberDay(date, posPatternsGUID);
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					textNumber.setText(Global.lang.getLang(R.string.bill_number) + ": " + String.valueOf(number));
					if (Setting.isRestartNumberDay) {
						textNumberDay.setText(Global.converNumberDay(numberDay) + ": " + String.valueOf(numberDay));
					} else {
						textNumberDay.setText(
								Global.lang.getLang(R.string.no_daily) + ": " + String.valueOf(numberDay));
					}
				} catch (Exception e) {
					Global.addError("050", e);
				}
			}
		});
	}

	/**
	 * Gathers the header values and passes them to the full addRow or modifiedRow. Example with
	 * total 100, discount 10 as a rate, extra 5 and tax 15 as a rate: disc is 10 and tax is (100 -
	 * 10 + 5) * 15 / 100 = 14.25. extraCelsius is always passed as 0.
	 */
	public boolean saveBill(boolean isClear, boolean isRefresh, boolean isAdd) throws Exception {
		double disc = 0;
		double discCelsius = 0;
		double total = detailsAdapter.getTotal();
		if (isRateDisc) {
			discCelsius = editDiscount.getDouble();
			disc = total * discCelsius / 100;
		} else {
			disc = editDiscount.getDouble();
		}
		double extra = editExtra.getDouble();
		double extraCelsius = 0;
		double tax = 0;
		double taxCelsius = 0;
		if (isRateTax) {
			taxCelsius = editTax.getDouble();
			tax = (total - disc + extra) * taxCelsius / 100;
		} else {
			tax = editTax.getDouble();
		}
		// The net is taken from editNet as last shown, so it reflects the most recent reloadTotal
		// rather than being recomputed here.
		double totalNet = editNet.getDouble();

		String date = editDate.getDate();
		String dateTime = editDate.getDateTime();
		String deliveryDate = editDeliveryDate.getDate();
		String customerGuid = editCustomers.getGUID();
		String hostGuid = editHosts.getGUID();
		// In Waiter and Catalogue modes the bill's host is always the logged-in user, whatever the
		// host editor shows.
		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
			hostGuid = Global.userGUID;
		}
		String tableGuid = editTables.getGUID();
		String notes = editNotes.getStr();
		int stateBill = spinnerState.getIndex();
		int typeBill = spinnerTypeBill.getIndex();
		int payType = spinnerPayment.getIndex();
		double payment = editPayment1.getDouble();

		if (isAdd) {
			return addRow(isClear, isRefresh, disc, discCelsius, extra, extraCelsius, tax, taxCelsius, payment,
					totalNet, date, dateTime, deliveryDate, customerGuid, hostGuid, tableGuid, typeBill, payType, notes,
					stateBill);
		} else {
			return modifiedRow(isClear, isRefresh, disc, discCelsius, extra, extraCelsius, tax, taxCelsius, payment,
					totalNet, date, dateTime, deliveryDate, customerGuid, hostGuid, tableGuid, typeBill, payType, notes,
					stateBill);
		}
	}

	/**
	 * Posts the date reset to the UI thread so it can be called from any thread.
	 */
	@Override
	public void checkDateAdd() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					editDate.dateNow();
					setTimeShow(Global.getDateTimeNow());
				} catch (Exception e) {
					Global.addError("050", e);
				}
			}
		});
	}

	/**
	 * Stops on a failed check before any base work; otherwise the base addRow runs first and its
	 * result is ignored in favour of saveBill's.
	 */
	@Override
	public boolean addRow(boolean isClear, boolean isRefresh) throws Exception {
		if (!isCheckBeforeAddModified()) {
			return false;
		} else {
			super.addRow(isClear, isRefresh);
			return saveBill(isClear, isRefresh, true);
		}
	}

	@Override
	public boolean modifiedRow(boolean isClear, boolean isRefresh) throws Exception {
		if (!isCheckBeforeAddModified()) {
			return false;
		} else {
			super.modifiedRow(isClear, isRefresh);
			return saveBill(isClear, isRefresh, false);
		}
	}

	/**
	 * Adds the order and save buttons to the base enable or disable.
	 */
	@Override
	public void setStateButton(boolean isEnable) {
		super.setStateButton(isEnable);
		findViewById(R.id.butPrintOrders).setEnabled(isEnable);
		findViewById(R.id.butSave).setEnabled(isEnable);
	}

	/**
	 * Loads a bill's header into the widgets, then reloads its details and button states. When
	 * called on the UI thread, runOnUiThread runs the block at once, so isChangeTable is still set
	 * while the table is assigned and changeTable stays quiet.
	 */
	@Override
	public void getRecord(final String guid) {

		isChangeTable = true;

		try {
			infoCustomerLCD();
			super.getRecord(guid);
			setStateDeleteOrder(false);

			indexDetails = -1;
			try {
				String where = " where GUID = '" + sqlQuote(guid) + "'";
				String sql = " select Number, NumberDay, GUID, CustomerGUID, HostGUID, TableGUID, Date, DateTime, StateBill, TypeBill, PayType, WebGUID, Notes, Total, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Payment from "
						+ tableName;
				sql += where;
				final ArbDbCursor c = Global.con().rawQuery(sql);

				// If the record exists, the posted block owns the cursor and closes it in its
				// finally; otherwise it is closed here.
				c.moveToFirst();
				if (!c.isAfterLast()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// The customer is set with changeCustomers muted so the stored
								// PayType, applied below, is kept.
								isChangeCustomers = true;
								editCustomers.setGUID(c.getGuid("CustomerGUID"));
								isChangeCustomers = false;
								editTables.setGUID(c.getGuid("TableGUID"));
								editHosts.setGUID(c.getGuid("HostGUID"));
								editDate.setDateTime(c.getDate("DateTime"));
								setStateBill(c.getGuid("WebGUID"));
								setTimeShow(c.getDateTime("DateTime"));
								editNotes.setText(c.getStr("Notes"));
								textNumber.setText(
										Global.lang.getLang(R.string.bill_number) + ": " + c.getStr("Number"));
								if (Setting.isRestartNumberDay) {
									textNumberDay.setText(Global.converNumberDay(c.getInt("NumberDay")) + ": "
											+ c.getStr("NumberDay"));
								} else {
									textNumberDay.setText(
											Global.lang.getLang(R.string.no_daily) + ": " + c.getStr("NumberDay"));
								}

								double disc = c.getDouble("Disc");
								double discCelsius = c.getDouble("DiscCelsius");
								// The rate flags follow the stored percentages: a non-zero
								// DiscCelsius shows the discount as a percent, otherwise the
								// amount; tax works the same way.
								isRateDisc = (discCelsius != 0);
								if (isRateDisc) {
									editDiscount.setText(ArbDbFormat.price(discCelsius));
								} else {
									editDiscount.setText(ArbDbFormat.price(disc));
								}

								editExtra.setText(ArbDbFormat.price(c.getDouble("Extra")));

								double tax = c.getDouble("Tax");
								double taxCelsius = c.getDouble("TaxCelsius");
								isRateTax = (taxCelsius != 0);
								if (isRateTax) {
									editTax.setText(ArbDbFormat.price(taxCelsius));
								} else {
									editTax.setText(ArbDbFormat.price(tax));
								}

								spinnerState.setSelection(c.getInt("StateBill"));
								spinnerPayment.setSelection(c.getInt("PayType"));
								spinnerTypeBill.setSelection(c.getInt("TypeBill"));
								editPayment1.setText(ArbDbFormat.price(c.getDouble("Payment")));

								holdRemaining = 0;

								sendCustomerLCD(Global.lang.getLang(R.string.bill_number), c.getStr("Number"));

							} catch (Exception e) {
								Global.addError("050", e);
							} finally {
								try {
									if (c != null) {
										c.close();
									}
								} catch (Exception e) {
									Global.addError("050", e);
								}
							}
						}
					});

					// These run right after posting the header block, so when getRecord runs off
					// the UI thread they may run before the header is filled.
					reloadDetails(true);
					stateButton();
					startChangeCard();
				} else {
					c.close();
				}
			} catch (Exception e) {
				Global.addError("050", e);
			}
		} finally {
			isChangeTable = false;
		}
	}

	/**
	 * Switches the discount between percent and amount, keeping the typed number, and
	 * recalculates.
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
	 * Recomputes the net from the detail total. Example: total 100, discount 10 percent gives 90,
	 * extra 5 gives 95, tax 15 percent adds 14.25 to make 109.25, payment 20 leaves a net of
	 * 89.25. A zero total clears the net. Unless totals are held, the title shows that net or the
	 * POS name when the total is zero.
	 */
	@Override
	public void reloadTotal() {
		try {

			// A tax amount carried by the details overrides the field and forces amount mode; this
			// write is what makes the watcher's re-entry guard necessary.
			double taxHold = detailsAdapter.getTaxOut();
			if (taxHold != 0) {
				isRateTax = false;
				editTax.setText(ArbDbFormat.price(taxHold));
			}

			if (isRateTax) {
				butTax.setText("%");
			} else {
				butTax.setText("$");
			}

			if (isRateDisc) {
				butDiscount.setText("%");
			} else {
				butDiscount.setText("$");
			}

			double total = detailsAdapter.getTotal();
			double discount = editDiscount.getDouble();
			double extra = editExtra.getDouble();
			double tax = editTax.getDouble();
			double payment = editPayment1.getDouble();

			editTotal.setText(ArbDbFormat.price(total));
			if (total != 0) {
				if (isRateDisc) {
					total -= total * discount / 100;
				} else {
					total -= discount;
				}
				total += extra;
				if (isRateTax) {
					total += total * tax / 100;
				} else {
					total += tax;
				}

				editNet.setText(ArbDbFormat.price(total - payment));
			} else {
				editNet.setText("");
			}

			if (!isHoldTotal) {
				String title = posName;
				if (total != 0) {
					title = ArbDbFormat.price(total - payment);
				}
				textTitle.setText(title);

				// Offline connections show the title in red.
				if (Global.isConOffline) {
					textTitle.setTextColor(Color.RED);
				}
			}

		} catch (Exception e) {
			Global.addError("274", e);
		}
	}

	/**
	 * A plain print uses base names and closes the bill after printing according to
	 * isCloseAfterPrint.
	 */
	public void clickPrint(View v) {
		clickPrintPos(v, false, isCloseAfterPrint);
	}

	/**
	 * With the calculator setting on, printing goes through showCalculator with the current total;
	 * otherwise it prints at once.
	 */
	public void clickPrintPos(final View view, final boolean isLatinName, final boolean isCloseBill) {
		if (Setting.isShowCalculatorAfterPrinting) {
			double holdTotal1 = editTotal.getDouble();
			showCalculator(holdTotal1, view, isLatinName, isCloseBill);
		} else {
			clickPrintPos2(view, isLatinName, isCloseBill);
		}
	}

	/**
	 * Saves if needed and prints the bill on a background thread inside one transaction, then runs
	 * afterPrintPos only on commit. The wait dialog is closed on every path.
	 */
	@Override
	public void clickPrintPos2(final View view, final boolean isLatinName, final boolean isCloseBill) {
		try {
			showDialogWait(view, R.string.print_please_wait);

			new Thread() {
				@Override
				public void run() {

					try {
						// Waits in 1 ms steps until a running order send finishes, so both do not
						// save the same bill at once.
						while (isRunPrintOrder) {
							sleep(1);
						}
					} catch (Exception e) {
						Global.addError("200", e);
					}

					// Whether the bill was new is taken before saving, since the save replaces
					// currentGuid.
					boolean isNewTrue = currentGuid.equals("00000000-0000-0000-0000-000000000000");
					boolean isPrintOrder = false;
					boolean isPrintTrue = false;

					String currentGuidHold = currentGuid;
					try {
						if (!Global.isCheckConnect(PosTouchBase.this)) {
							closeDialogWait(view);
							Global.showMes(R.string.meg_error_saving);
							return;
						}
						Global.con().transactionBegin();

						// A modified bill is saved before printing unless an order just saved it;
						// the print-date setting applies only to this save and is reset in the
						// finally.
						if (isModifiedHold && !isSavePrintOrder) {
							if (Setting.isSaveDatePrinting) {
								isSaveDatePrinting = true;
							}
							try {
								if (addOrModified(false, false)) {
									isPrintOrder = true;
									isPrintTrue = true;
									currentGuidHold = currentGuid;
								}
							} finally {
								isSaveDatePrinting = false;
							}

						} else {
							// Nothing to save: print the current bill as it stands and consume the
							// order's saved mark.
							isPrintOrder = false;
							isPrintTrue = true;
							currentGuidHold = currentGuid;
							isSavePrintOrder = false;
						}
						if (isPrintTrue) {
							// The print is queued inside the transaction, so a failure rolls back
							// the save together with it.
							Global.setPrintPos(currentGuidHold, isCloseBill);
						}
						Global.con().transactionSuccess();
					} catch (Exception e) {
						Global.addError("200", e);
						Global.con().transactionRollback();
						isPrintTrue = false;
					} finally {
						// The after-print step runs from the finally, and only when the
						// transaction was committed.
						if (isPrintTrue) {
							afterPrintPos(isNewTrue, isLatinName, isPrintOrder, isCloseBill, currentGuidHold);
						} else {
							Global.showMes(R.string.meg_error_saving);
						}
						closeDialogWait(view);
					}
				}
			}.start();
		} catch (Exception e) {
			Global.addError("275", e);
		}
	}

	/**
	 * After a committed print: confirms the number of a newly added bill, prints with the bill
	 * user when one is set and otherwise the logged-in user, and clears the screen on the UI
	 * thread if the bill was modified and either closing was asked or new-after-save is set.
	 */
	private void afterPrintPos(boolean isNewTrue, boolean isLatinName, boolean isPrintOrder, final boolean isCloseBill,
			final String currentGuidHold) {
		try {
			if (isNewTrue) {
				ckeckNumberAdd(currentNumber, lastSaveGuid);
			}

			if (!Global.userBillGUID.equals("00000000-0000-0000-0000-000000000000")) {
				printPOS(currentGuidHold, isPrintOrder, isLatinName, Global.userBillGUID);
			} else {
				printPOS(currentGuidHold, isPrintOrder, isLatinName, Global.userGUID);
			}

			if (isModifiedHold) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isCloseBill || Setting.isNewAfterSave) {
							clearRow();
						}
					}
				});
			}
		} catch (Exception e) {
			Global.addError("272", e);
		}
	}

	/**
	 * Saves the bill and prints its order on a background thread. The flag is raised before the
	 * thread starts so a bill print started right after already waits, and it is cleared in the
	 * outer finally on every path.
	 */
	public void clickOrders(final View view, final boolean isLatinName) {
		isRunPrintOrder = true;
		try {
			new Thread() {
				@Override
				public void run() {

					try {
						showDialogWait(view, R.string.print_please_wait);

						if (!Global.isCheckConnect(PosTouchBase.this)) {
							closeDialogWait(view);
							Global.showMes(R.string.meg_error_saving);
							return;
						}

						// Waiters and catalogue users cannot send orders on an existing bill whose
						// state is 2; the count must be exactly 1.
						if ((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter
								|| TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue)
								&& !currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
							String where = " GUID = '" + sqlQuote(currentGuid) + "' and StateBill = "
									+ Integer.toString(2);
							if (Global.con().getCount(tableName, where) == 1) {
								closeDialogWait(view);
								Global.showMes(R.string.meg_invoice_closed_not_saved);
								return;
							}
						}

						// Both checks may take over the flow: checkTable asks for a table first,
						// sendOrders appends the items to another open bill on the same table.
						if (checkTable()) {
							closeDialogWait(view);
							return;
						}

						if (sendOrders()) {
							closeDialogWait(view);
							return;
						}

						boolean isPrintTrue = false;
						// Read before the save replaces currentGuid, so afterPrintOrder knows
						// whether to confirm a new number.
						boolean isNewTrue = currentGuid.equals("00000000-0000-0000-0000-000000000000");

						try {
							Global.con().transactionBegin();
							if (addOrModified(false, false)) {
								isSavePrintOrder = true;
								isPrintTrue = true;
							}
							Global.con().transactionSuccess();
						} catch (Exception e) {
							Global.addError("418", e);
							Global.con().transactionRollback();
							Global.showMes(R.string.meg_error_saving);
							// On failure both GUIDs are reset so the next save treats the bill as
							// new.
							lastSaveGuid = "00000000-0000-0000-0000-000000000000";
							currentGuid = "00000000-0000-0000-0000-000000000000";
							closeDialogWait(view);
						} finally {
							if (isPrintTrue) {
								try {
									afterPrintOrder(isNewTrue, isLatinName);
								} catch (Exception e) {
									Global.addError("272", e);
								}
							}
							closeDialogWait(view);
						}
					} finally {
						isRunPrintOrder = false;
					}
				}
			}.start();
		} catch (Exception e) {
			Global.addError("257", e);
		}
	}

	/**
	 * Any new edit cancels the order's saved mark, so the next bill print saves again.
	 */
	@Override
	public void setChangeCard(boolean state) {
		super.setChangeCard(state);
		if (state) {
			isSavePrintOrder = false;
		}
	}

	/**
	 * Outside Waiter and Catalogue modes, reloads the last saved bill on the UI thread; in every
	 * mode it clears the order's saved mark.
	 */
	@Override
	public void getRecordHistory() {
		isSavePrintOrder = false;
		if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Waiter && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Catalogue) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						getRecordMaster(lastSaveGuid, true, false);
					} catch (Exception e) {
						Global.addError("272", e);
					}
				}
			});
		}
	}

	/**
	 * Confirms a new number, then prints the order. With isNewAfterOrder the order prints without
	 * this activity as context and the screen is cleared; otherwise a true result from printOrder
	 * leaves the bill on screen.
	 */
	private void afterPrintOrder(boolean isNewTrue, boolean isLatinName) {
		try {
			if (isNewTrue) {
				ckeckNumberAdd(currentNumber, lastSaveGuid);
			}

			if (isNewAfterOrder) {
				printOrder(null, isLatinName);
			} else {
				if (printOrder(this, isLatinName)) {
					return;
				}
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						clearRow();
						startChangeCard();
					} catch (Exception e) {
						Global.addError("270", e);
					}
				}
			});

		} catch (Exception e) {
			Global.addError("272", e);
		}

	}

	/**
	 * Only in Waiter mode: with no table, it posts a table search on the UI thread and returns
	 * true so clickOrders stops; isSendOrder makes the table callback resume the send. Errors also
	 * return true.
	 */
	public boolean checkTable() {

		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter) {
			try {
				if (editTables.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								isSendOrder = true;
								editTables.requestFocus();
								editTables.showSearch("");
							} catch (Exception e) {
								Global.addError("418", e);
							}
						}
					});
					return true;
				}
			} catch (Exception e) {
				Global.addError("418", e);
				return true;
			}
		}
		return false;
	}

	/**
	 * In Waiter mode, when another open bill (state below 2) already uses the chosen table, the
	 * current details are sent to that bill, its order is printed and the screen cleared; true
	 * tells clickOrders not to save this bill.
	 */
	public boolean sendOrders() {
		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter && isUseTable()) {
			String tablesGUID = editTables.getGUID();
			if (!tablesGUID.equals("00000000-0000-0000-0000-000000000000")) {
				try {
					String where = " TableGUID = '" + sqlQuote(tablesGUID) + "' and StateBill < "
							+ Integer.toString(2);
					final String guid = Global.con().getValueGuid("Pos", "GUID", where);
					// The found bill must differ from the current one, otherwise the normal save
					// path is used.
					if (!guid.equals("00000000-0000-0000-0000-000000000000") && !guid.equals(currentGuid)) {
						detailsAdapter.sendDetails(guid);
						printOrderGUID(guid, false);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									clearRow();
									startChangeCard();
								} catch (Exception e) {
									Global.addError("270", e);
								}
							}
						});

						return true;
					}
				} catch (Exception e) {
					Global.addError("418", e);
				}
			}
		}
		return false;
	}

	public void clickPrintOrders(View v) {
		clickOrders(v, false);
	}

	/**
	 * True when table use is enforced, this bill's state is not 2, a table is chosen and another
	 * bill with state below 2 has it; the current bill is left out of the search. A lookup error
	 * also returns true, blocking the save.
	 */
	public boolean isUseTable() {
		try {
			if (isTableUsed) {
				int stateBill = spinnerState.getIndex();
				if (stateBill != 2) {
					String tablesGUID = editTables.getGUID();
					if (!tablesGUID.equals("00000000-0000-0000-0000-000000000000")) {
						String where = " TableGUID = '" + sqlQuote(tablesGUID) + "' and StateBill < "
								+ Integer.toString(2);
						if (!currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
							where += " and GUID <> '" + sqlQuote(currentGuid) + "' ";
						}
						// getValueInt returns -1 when no matching row exists, so any other value
						// means the table is taken.
						if (Global.con().getValueInt("Pos", "StateBill", where, -1) != -1) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			Global.addError("185", e);
			return true;
		}
		return false;
	}

	/**
	 * Adds POS checks after the base checks, in order: at least one detail row, no negative net
	 * unless allowed, a customer for payment index 1, a table when isTable is set, and a free
	 * table. The first failure shows its message and returns false.
	 */
	@Override
	public boolean isCheckBeforeAddModified() {
		if (super.isCheckBeforeAddModified()) {
			try {
				if (detailsAdapter.getTotalRows() == 0) {
					Global.showMes(R.string.no_material);
					return false;
				}

				if (!Setting.isSaveBillNegative && editNet.getDouble() < 0) {
					Global.showMes(R.string.mes_you_can_save_negative);
					return false;
				}

				if (editCustomers.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
					int index = spinnerPayment.getIndex();
					if (index == 1) {
						Global.showMes(R.string.meg_check_customer);
						return false;
					}
				}

				if (isTable && (editTables.getGUID().equals("00000000-0000-0000-0000-000000000000"))) {
					Global.showMes(R.string.meg_check_table);
					return false;
				}

				if (isUseTable()) {
					Global.showMes(R.string.meg_table_used_save);
					return false;
				}

			} catch (Exception e) {
				Global.addError("185", e);
			}
			return true;
		}
		return false;
	}

	/**
	 * True while the materials view is shown in one-screen mode; finish uses it to step back to
	 * groups instead of closing.
	 */
	private boolean isShowMats;

	private void showMatsState(boolean isEnable) {
		isShowMats = isEnable;
		showStateBox();
	}

	/**
	 * Only matters in one-screen mode, where groups and materials take turns in the same space;
	 * the groups button is shown with the materials.
	 */
	private void showStateBox() {
		if (Setting.isShowGroupsOneScreen) {
			if (isShowMats) {
				findViewById(R.id.layoutGroupsView).setVisibility(View.GONE);
				findViewById(R.id.layoutMatsView).setVisibility(View.VISIBLE);
				findViewById(R.id.butGroups).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.layoutGroupsView).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutMatsView).setVisibility(View.GONE);
			}
		}
	}

	public void clickGroups(View v) {
		showMatsState(false);
	}

	/**
	 * Selects bill type index 3 and prints without closing the bill.
	 */
	public void clickDelivery(View v) {
		try {
			spinnerTypeBill.setSelection(3);
			clickPrintPos(v, false, false);
		} catch (Exception e) {
			Global.addError("185", e);
		}
	}

	/**
	 * Tag 2 appends the literal text Address2 to the notes once, joined with " / " when notes
	 * already exist; tags 1 and 0 only close the dialog.
	 */
	private class address_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				int id = (Integer) v.getTag();

				if (id == 2) {
					String notes = editNotes.getStr();
					if (notes.indexOf("Address2") < 0) {
						if (!notes.equals("")) {
							notes += " / ";
						}
						notes += "Address2";
						editNotes.setText(notes);
					}
					dialogAddress.dismiss();
				} else if (id == 1) {
					dialogAddress.dismiss();
				} else {
					dialogAddress.dismiss();
				}

			} catch (Exception e) {
				Global.addError("273", e);
			}
		}
	}

	/**
	 * Reads the chosen customer's name and two addresses and shows a dialog with a button per
	 * non-empty address; with neither address, or no such customer, it shows not_found instead.
	 */
	private void showAddress() {
		try {
			String sql = " select " + Global.getFieldName()
					+ " as Name,  Address, Address2 from Customers where GUID = '" + sqlQuote(editCustomers.getGUID()) + "' ";

			ArbDbCursor c = null;
			try {
				c = Global.conSync().rawQuery(sql);
				c.moveToFirst();
				if (!c.isAfterLast()) {
					final String name = c.getStr("Name");
					final String address1 = c.getStr("Address");
					final String address2 = c.getStr("Address2");

					if (address1.equals("") && address2.equals("")) {
						Global.showMes(R.string.not_found);
						return;
					}

					dialogAddress = new Dialog(PosTouchBase.this);
					dialogAddress.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogAddress.setContentView(R.layout.option_address);
					Global.setLayoutLang(dialogAddress, R.id.layout_main);
					Global.setColorLayout(null, dialogAddress, R.id.layout_main, true);

					TextView textTitle = (TextView) dialogAddress.findViewById(R.id.textTitle);
					textTitle.setText(name);

					Button butAddress1 = (Button) dialogAddress.findViewById(R.id.butAddress1);
					butAddress1.setTag(1);
					butAddress1.setOnClickListener(new address_clicker());
					butAddress1.setText(address1);
					if (address1.equals("")) {
						butAddress1.setVisibility(View.GONE);
					}

					Button butAddress2 = (Button) dialogAddress.findViewById(R.id.butAddress2);
					butAddress2.setTag(2);
					butAddress2.setOnClickListener(new address_clicker());
					butAddress2.setText(address2);
					if (address2.equals("")) {
						butAddress2.setVisibility(View.GONE);
					}

					Button butCancel = (Button) dialogAddress.findViewById(R.id.butCancel);
					butCancel.setTag(0);
					butCancel.setOnClickListener(new address_clicker());

					dialogAddress.setCanceledOnTouchOutside(true);
					dialogAddress.show();
				} else {
					Global.showMes(R.string.not_found);
				}
			} finally {
				// The cursor is closed here on every path, including the early return when both
				// addresses are empty.
				if (c != null) {
					c.close();
				}
			}
		} catch (Exception e) {
			Global.addError("273", e);
		}
	}

	/**
	 * In one-screen mode, finishing while materials are shown goes back to groups and keeps the
	 * activity open.
	 */
	@Override
	public void finish() {
		try {
			if (Setting.isShowGroupsOneScreen && isShowMats) {
				showMatsState(false);
				return;
			}
		} catch (Exception e) {
			Global.addError("273", e);
		}
		super.finish();
	}

	private class groups_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clickGroups(v);
		}
	}

	/**
	 * Dispatches each action layout by the tag set in reloadNoteRest; an unknown tag does nothing.
	 */
	private class details_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = (Integer) v.getTag();

			if (id == posAddID) {
				detailsAdapter.setAddQty();
			} else if (id == posMinusID) {
				detailsAdapter.setMinusQty(isShowGift, isAllowCancel);
			} else if (id == posNotesID) {
				showNotes(false);
			} else if (id == posDeleteID) {
				setStateDeleteOrder(!isDeleteOrder);
			} else if (id == posOpenDrawerID) {

				openCashDrawerNew();

			} else if (id == posGiftID) {
				detailsAdapter.setGiftQty();
			} else if (id == posUpID) {
				setViewRestBill(-1);
			} else if (id == posDownID) {
				setViewRestBill(1);
			} else if (id == posMergeID) {
				mergeTable();
			} else if (id == posDeliveryID) {
				clickDelivery(v);
			} else if (id == posLocationID) {
				clickLocation();
			} else if (id == posSearchID) {
				clickSearch();
			} else if (id == posAddressID) {
				showAddress();
			}

		}
	}

	private class save_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clickSave(v);
		}
	}

	/**
	 * Long press on save stores the bill in a transaction and bumps Printer from 0 to 1 on its
	 * items in the same transaction, then reloads the saved record. Returning true consumes the
	 * long press so no click follows.
	 */
	private class save_order_clicker implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			try {
				showDialogWait(R.string.print_please_wait);

				new Thread() {
					@Override
					public void run() {
						boolean isSave = false;
						try {
							if (!Global.isCheckConnect(PosTouchBase.this)) {
								Global.showMes(R.string.meg_error_saving);
								return;
							}
							Global.con().transactionBegin();
							if (addOrModified(false, true)) {
								String sql = " update PosItems set  Printer = Printer + 1  where (Printer=0) and ParentGUID = '"
										+ sqlQuote(currentGuid) + "'";
								Global.con().execute(sql);
								isSave = true;
							}
							Global.con().transactionSuccess();
						} catch (Exception e) {
							Global.addError("605", e);
							Global.con().transactionRollback();
						} finally {
							// The record is reloaded only after a successful save; the dialog
							// closes either way.
							if (isSave) {
								getRecord(currentGuid);
							}
							closeDialogWait();
						}
					}
				}.start();
			} catch (Exception e) {
				Global.addError("185", e);
			}
			return true;
		}
	}

	/**
	 * Tag 0 opens the groups card, any other tag the materials card.
	 */
	private class card_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = (Integer) v.getTag();
			if (id == 0) {
				startActivity(new Intent(PosTouchBase.this, CardGroups.class));
			} else {
				startActivity(new Intent(PosTouchBase.this, CardMaterials.class));
			}
		}
	}

	public class print_title_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clickPrintPos(v, false, false);
		}
	}

	private class print_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clickPrint(v);
		}
	}

	/**
	 * Long press prints with latin names, closing the bill according to isCloseAfterPrint.
	 */
	private class print_latin_clicker implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			clickPrintPos(v, true, isCloseAfterPrint);
			return true;
		}
	}

	private class print_orders_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clickPrintOrders(v);
		}
	}

	/**
	 * Long press on print orders sends the order with latin names.
	 */
	private class order_latin_clicker implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			clickOrders(v, true);
			return true;
		}
	}

	/**
	 * Long press on notes opens the notes list with latin names.
	 */
	private class notes_show_clicker implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			showNotes(true);
			return true;
		}
	}

}
