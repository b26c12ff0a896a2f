/*
 * Drives an editing card for one row of the Materials table on top of ArbDbCardGeneral.
 * startSetting binds every widget, sets the base-class options and hides controls by
 * Setting.showUnityCount and app mode. getRecordFiled copies a cursor row into the widgets, and
 * addAndModifiedRowFiled binds them back to a statement in the column order declared by
 * setStartFields. The validation hooks can fill in a group, enforce unit factors and test barcodes
 * before a save. Two flags are shared across methods: isChangeUnits keeps the five default-unit
 * radio buttons exclusive, and isChangeParent stops setCodeParent from overwriting the code while
 * a stored record loads.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.PricesEdit;
import com.taldavik.acclib.TaxesEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Widgets are grouped by suffix: no suffix or "y" is the first unit and suffixes 2 to 5 are the
 * other units, matching the column names in setStartFields.
 */
public class CardMaterials extends ArbDbCardGeneral{
	/**
	 * Unit name fields, read back by getStr and bound as the Unity and Unit2..Unit5 columns.
	 */
	public ArbDBEditText editUnity, editUnit2;
	private ArbDBEditText editUnit3, editUnit4, editUnit5;
	/**
	 * Default-unit selectors; the checked one is stored as DefUnit, an index from 0 (first unit)
	 * to 4 (fifth unit).
	 */
	private RadioButton radioDefaultUnity, radioDefaultUnit2, radioDefaultUnit3, radioDefaultUnit4, radioDefaultUnit5;
	/**
	 * Conversion factors for units 2 to 5. getRecordFiled leaves a factor editable only while its
	 * stored value is zero or less.
	 */
	public ArbDBEditText editUnit2Fact;
	private ArbDBEditText editUnit3Fact, editUnit4Fact, editUnit5Fact;
	/**
	 * Price grid: seven price kinds plus Offer, each with one field per unit, all bound as
	 * doubles.
	 */
	private ArbDBEditText editWholesale, editWholesale2, editWholesale3, editWholesale4, editWholesale5;
	private ArbDBEditText editWholesaleHalf, editWholesaleHalf2, editWholesaleHalf3, editWholesaleHalf4, editWholesaleHalf5;
	private ArbDBEditText editDistributor, editDistributor2, editDistributor3, editDistributor4, editDistributor5;
	private ArbDBEditText editExport, editExport2, editExport3, editExport4, editExport5;
	private ArbDBEditText editMafraq, editMafraq2, editMafraq3, editMafraq4, editMafraq5;
	public ArbDBEditText editConsumer;
	private ArbDBEditText editConsumer2, editConsumer3, editConsumer4, editConsumer5;
	private ArbDBEditText editLast, editLast2, editLast3, editLast4, editLast5;
	private ArbDBEditText editOffer, editOffer2, editOffer3, editOffer4, editOffer5;
	/**
	 * Qty is loaded with setPrice and saved with getDouble, the same way as the price fields.
	 */
	private ArbDBEditText editQty, editSize, editForm;
	/**
	 * editBarcode and editBarcodeMain both show the Barcode column; only editBarcode is bound on
	 * save.
	 */
	private ArbDBEditText editBarcode, editBarcodeMain, editBarcode2, editBarcode3, editBarcode4, editBarcode5, editFactory;
	/**
	 * IsWeb and IsViewPos start checked on a cleared row; IsExpire and IsSerial start unchecked.
	 */
	private CheckBox checkIsExpire, checkIsSerial, checkIsWeb, checkIsViewPos;
	/**
	 * Search pickers that hold a GUID; tax, group, part and price list are stored through
	 * getGUID/setGUID.
	 */
	private TaxesEdit editTaxes;
	public GroupsEdit editGroups;
	public PartsEdit editParts;
	private PricesEdit editPrices;
	
	/**
	 * Set while changeUnits or setDefUnit is changing radio states, so listeners fired by those
	 * setChecked calls return at once.
	 */
	private boolean isChangeUnits = false;
	/**
	 * True by default so picking a group proposes a new code; getRecord and getRecordFiled clear
	 * it while loading a stored row.
	 */
	private boolean isChangeParent = true;

	/**
	 * The layout must be set before startSetting, because every findViewById there looks inside
	 * it.
	 */
	@Override
	public void loadCreate() {
		setContentView(R.layout.card_materials);

		startSetting();
	}
	/**
	 * Sets the base-class options first, then the widgets. super.startSetting runs after the try
	 * block, so it still runs if binding threw and the error was logged.
	 */
	@Override
	public void startSetting() {
		try {
			titleText = Global.lang.getLang(R.string.card_materials);

			// tableName is reused by setCodeParent, the barcode checks, the barcode generator and
			// refreshData.
			tableName = "Materials";

			// All three permissions are looked up under the same key, so one entry governs add,
			// modify and delete for this card.
			isAdd =  User.isAdd("card_materials");
			isModified =  User.isModified("card_materials");
			isDelete =  User.isDelete("card_materials");

			// The five barcode columns are given to the base class as its search fields.
			searchField1 = "Barcode";
			searchField2 = "Barcode2";
			searchField3 = "Barcode3";
			searchField4 = "Barcode4";
			searchField5 = "Barcode5";
			
			// The array has length 4 to hold indexes 0 to 3 used by the calls below; adding a
			// table means growing this length as well.
			deleteTable = new ArbDbSearchActivity.DeleteTables[4];
			addDeleteTable(0, "PosItems");
			addDeleteTable(1, "BillItems");
			addDeleteTable(2, "ManufactureForm");
			addDeleteTable(3, "ManufactureFormItems");
			
			isImageCard = true;
			isColorCard = true;
			isOrderCard = true;
			
			editUnity = (ArbDBEditText) findViewById(R.id.editUnity);
			editUnit2 = (ArbDBEditText) findViewById(R.id.editUnit2);
			editUnit3 = (ArbDBEditText) findViewById(R.id.editUnit3);
			editUnit4 = (ArbDBEditText) findViewById(R.id.editUnit4);
			editUnit5 = (ArbDBEditText) findViewById(R.id.editUnit5);
			editUnit2Fact = (ArbDBEditText) findViewById(R.id.editUnit2Fact);
			editUnit3Fact = (ArbDBEditText) findViewById(R.id.editUnit3Fact);
			editUnit4Fact = (ArbDBEditText) findViewById(R.id.editUnit4Fact);
			editUnit5Fact = (ArbDBEditText) findViewById(R.id.editUnit5Fact);
			editWholesale = (ArbDBEditText) findViewById(R.id.editWholesale);
			editWholesale2 = (ArbDBEditText) findViewById(R.id.editWholesale2);
			editWholesale3 = (ArbDBEditText) findViewById(R.id.editWholesale3);
			editWholesale4 = (ArbDBEditText) findViewById(R.id.editWholesale4);
			editWholesale5 = (ArbDBEditText) findViewById(R.id.editWholesale5);
			editWholesaleHalf = (ArbDBEditText) findViewById(R.id.editWholesaleHalf);
			editWholesaleHalf2 = (ArbDBEditText) findViewById(R.id.editWholesaleHalf2);
			editWholesaleHalf3 = (ArbDBEditText) findViewById(R.id.editWholesaleHalf3);
			editWholesaleHalf4 = (ArbDBEditText) findViewById(R.id.editWholesaleHalf4);
			editWholesaleHalf5 = (ArbDBEditText) findViewById(R.id.editWholesaleHalf5);
			editDistributor = (ArbDBEditText) findViewById(R.id.editDistributor);
			editDistributor2 = (ArbDBEditText) findViewById(R.id.editDistributor2);
			editDistributor3 = (ArbDBEditText) findViewById(R.id.editDistributor3);
			editDistributor4 = (ArbDBEditText) findViewById(R.id.editDistributor4);
			editDistributor5 = (ArbDBEditText) findViewById(R.id.editDistributor5);
			editExport = (ArbDBEditText) findViewById(R.id.editExport);
			editExport2 = (ArbDBEditText) findViewById(R.id.editExport2);
			editExport3 = (ArbDBEditText) findViewById(R.id.editExport3);
			editExport4 = (ArbDBEditText) findViewById(R.id.editExport4);
			editExport5 = (ArbDBEditText) findViewById(R.id.editExport5);
			editMafraq = (ArbDBEditText) findViewById(R.id.editMafraq);
			editMafraq2 = (ArbDBEditText) findViewById(R.id.editMafraq2);
			editMafraq3 = (ArbDBEditText) findViewById(R.id.editMafraq3);
			editMafraq4 = (ArbDBEditText) findViewById(R.id.editMafraq4);
			editMafraq5 = (ArbDBEditText) findViewById(R.id.editMafraq5);
			editConsumer = (ArbDBEditText) findViewById(R.id.editConsumer);
			editConsumer2 = (ArbDBEditText) findViewById(R.id.editConsumer2);
			editConsumer3 = (ArbDBEditText) findViewById(R.id.editConsumer3);
			editConsumer4 = (ArbDBEditText) findViewById(R.id.editConsumer4);
			editConsumer5 = (ArbDBEditText) findViewById(R.id.editConsumer5);
			editLast = (ArbDBEditText) findViewById(R.id.editLast);
			editLast2 = (ArbDBEditText) findViewById(R.id.editLast2);
			editLast3 = (ArbDBEditText) findViewById(R.id.editLast3);
			editLast4 = (ArbDBEditText) findViewById(R.id.editLast4);
			editLast5 = (ArbDBEditText) findViewById(R.id.editLast5);
			editOffer = (ArbDBEditText) findViewById(R.id.editOffer);
			editOffer2 = (ArbDBEditText) findViewById(R.id.editOffer2);
			editOffer3 = (ArbDBEditText) findViewById(R.id.editOffer3);
			editOffer4 = (ArbDBEditText) findViewById(R.id.editOffer4);
			editOffer5 = (ArbDBEditText) findViewById(R.id.editOffer5);
			editQty = (ArbDBEditText) findViewById(R.id.editQty);
			checkIsExpire = (CheckBox) findViewById(R.id.checkIsExpire);
			checkIsSerial = (CheckBox) findViewById(R.id.checkIsSerial);
			checkIsWeb = (CheckBox) findViewById(R.id.checkIsWeb);
			checkIsViewPos = (CheckBox) findViewById(R.id.checkIsViewPos);

			// Each picker gets the id of its label view and then execute(this) with this card; the
			// groups, parts and prices pickers repeat this pattern.
			editTaxes = (TaxesEdit) findViewById(R.id.editTaxes);
			editTaxes.textViewID = R.id.textTax;
			editTaxes.execute(this);

			editBarcode = (ArbDBEditText) findViewById(R.id.editBarcode);
			editBarcodeMain = (ArbDBEditText) findViewById(R.id.editBarcodeMain);
			editBarcode2 = (ArbDBEditText) findViewById(R.id.editBarcode2);
			editBarcode3 = (ArbDBEditText) findViewById(R.id.editBarcode3);
			editBarcode4 = (ArbDBEditText) findViewById(R.id.editBarcode4);
			editBarcode5 = (ArbDBEditText) findViewById(R.id.editBarcode5);
			editFactory = (ArbDBEditText) findViewById(R.id.editFactory);
			editSize = (ArbDBEditText) findViewById(R.id.editSize);
			editForm = (ArbDBEditText) findViewById(R.id.editForm);

			editGroups = (GroupsEdit) findViewById(R.id.editGroups);
			editGroups.textViewID = R.id.textGroups;
			editGroups.execute(this);
			// Picking a group calls setCodeParent, which proposes an item code from that group
			// unless isChangeParent is false.
			editGroups.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				@Override
				public void onSetGuid(String guid, String find) {
					setCodeParent(guid);
				}
			});
			editParts = (PartsEdit) findViewById(R.id.editParts);
			editParts.textViewID = R.id.textParts;
			editParts.execute(this);

			editPrices = (PricesEdit) findViewById(R.id.editPrices);
			editPrices.textViewID = R.id.textPrices;
			editPrices.execute(this);

            // The parts section stays visible only in restaurant mode and only when the mode is
            // neither Business1 nor Simplified.
            if(!Setting.isRestaurant() || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
				findViewById(R.id.layoutParts).setVisibility(View.GONE);

			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
				findViewById(R.id.layoutPrices).setVisibility(View.GONE);

			// Each barcode icon carries an Integer tag that barcode_click reads. onActivityResult
			// maps the same values 10 to 50 to the barcode fields. Both the main icon and this one
			// use 10, and that value fills editBarcode and editBarcodeMain together.
			ImageView imageBarcode = (ImageView) findViewById(R.id.imageBarcode);
			imageBarcode.setTag(10);
			imageBarcode.setOnClickListener(new barcode_click());

			ImageView imageBarcodeMain = (ImageView) findViewById(R.id.imageBarcodeMain);
			imageBarcodeMain.setTag(10);
			imageBarcodeMain.setOnClickListener(new barcode_click());

			ImageView imageBarcode1 = (ImageView) findViewById(R.id.imageBarcode2);
			imageBarcode1.setTag(20);
			imageBarcode1.setOnClickListener(new barcode_click());

			ImageView imageBarcode2 = (ImageView) findViewById(R.id.imageBarcode3);
			imageBarcode2.setTag(30);
			imageBarcode2.setOnClickListener(new barcode_click());

			ImageView imageBarcode3 = (ImageView) findViewById(R.id.imageBarcode4);
			imageBarcode3.setTag(40);
			imageBarcode3.setOnClickListener(new barcode_click());

			ImageView imageBarcode4 = (ImageView) findViewById(R.id.imageBarcode5);
			imageBarcode4.setTag(50);
			imageBarcode4.setOnClickListener(new barcode_click());

			// Both discovery icons share one handler, which can generate, save and print a
			// barcode.
			ImageView imageDiscovery = (ImageView) findViewById(R.id.imageDiscovery);
			imageDiscovery.setOnClickListener(new discovery_click());

			ImageView imageDiscoveryMain = (ImageView) findViewById(R.id.imageDiscoveryMain);
			imageDiscoveryMain.setOnClickListener(new discovery_click());

			radioDefaultUnity = (RadioButton) findViewById(R.id.radioDefaultUnity);
			radioDefaultUnit2 = (RadioButton) findViewById(R.id.radioDefaultUnit2);
			radioDefaultUnit3 = (RadioButton) findViewById(R.id.radioDefaultUnit3);
			radioDefaultUnit4 = (RadioButton) findViewById(R.id.radioDefaultUnit4);
			radioDefaultUnit5 = (RadioButton) findViewById(R.id.radioDefaultUnit5);
			// The listeners run on both check and uncheck, but changeUnits ignores calls made
			// while isChangeUnits is set. Index 0 is the first unit and 4 the fifth.
			radioDefaultUnity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					changeUnits(0);
				}
			});
			radioDefaultUnit2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					changeUnits(1);
				}
			});
			radioDefaultUnit3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					changeUnits(2);
				}
			});
			radioDefaultUnit4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					changeUnits(3);
				}
			});
			radioDefaultUnit5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					changeUnits(4);
				}
			});

			// setTab runs before the unit rows are hidden, because it decides from the same
			// setting whether the units tab exists at all.
			setTab();

			// The thresholds cascade. For example, showUnityCount 3 fails only the checks for 4
			// and 5, so the rows for units 4 and 5 are hidden while units 2 and 3 stay.
			if(Setting.showUnityCount < 2) {
				editConsumer2.setVisibility(View.GONE);
				editWholesale2.setVisibility(View.GONE);
				editWholesaleHalf2.setVisibility(View.GONE);
				editDistributor2.setVisibility(View.GONE);
				editExport2.setVisibility(View.GONE);
				editMafraq2.setVisibility(View.GONE);
				editLast2.setVisibility(View.GONE);
				editOffer2.setVisibility(View.GONE);
				findViewById(R.id.layoutSecondUnit).setVisibility(View.GONE);
				findViewById(R.id.layoutBoxUnit2).setVisibility(View.GONE);
			}
			if(Setting.showUnityCount < 3) {
				editConsumer3.setVisibility(View.GONE);
				editWholesale3.setVisibility(View.GONE);
				editWholesaleHalf3.setVisibility(View.GONE);
				editDistributor3.setVisibility(View.GONE);
				editExport3.setVisibility(View.GONE);
				editMafraq3.setVisibility(View.GONE);
				editLast3.setVisibility(View.GONE);
				editOffer3.setVisibility(View.GONE);
				findViewById(R.id.layoutThirdUnit).setVisibility(View.GONE);
				findViewById(R.id.layoutBoxUnit3).setVisibility(View.GONE);
			}
			if(Setting.showUnityCount < 4) {
				editConsumer4.setVisibility(View.GONE);
				editWholesale4.setVisibility(View.GONE);
				editWholesaleHalf4.setVisibility(View.GONE);
				editDistributor4.setVisibility(View.GONE);
				editExport4.setVisibility(View.GONE);
				editMafraq4.setVisibility(View.GONE);
				editLast4.setVisibility(View.GONE);
				editOffer4.setVisibility(View.GONE);
				findViewById(R.id.layoutFourthUnit).setVisibility(View.GONE);
				findViewById(R.id.layoutBoxUnit4).setVisibility(View.GONE);
			}
			if(Setting.showUnityCount < 5) {
				editConsumer5.setVisibility(View.GONE);
				editWholesale5.setVisibility(View.GONE);
				editWholesaleHalf5.setVisibility(View.GONE);
				editDistributor5.setVisibility(View.GONE);
				editExport5.setVisibility(View.GONE);
				editMafraq5.setVisibility(View.GONE);
				editLast5.setVisibility(View.GONE);
				editOffer5.setVisibility(View.GONE);
				findViewById(R.id.layoutFiveUnit).setVisibility(View.GONE);
				findViewById(R.id.layoutBoxUnit5).setVisibility(View.GONE);
			}

			// Simplified mode also hides the offer prices and the unit title layout, on top of the
			// parts and prices sections hidden above.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
				findViewById(R.id.layoutOffer).setVisibility(View.GONE);
				findViewById(R.id.layoutUnitTital).setVisibility(View.GONE);
			}

			if (!Setting.isEnableWeb()) {
				findViewById(R.id.layoutIsWeb).setVisibility(View.GONE);
			}

			if (!Global.isShowPos()) {
				findViewById(R.id.layoutIsViewPos).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any failure in binding or hiding is only logged, and setup carries on to the base
			// class.
			Global.addError("003", e);
		}
		super.startSetting();

		// Applied after super.startSetting, on the three full-page layouts.
		gravityTextView(R.id.layoutGeneralFull);
		gravityTextView(R.id.layoutPriceFull);
		gravityTextView(R.id.layoutUnityFull);
		
		// Run last, so the styling is applied after the base-class setup.
		setBoldPrice();
	}
	/**
	 * Makes the radio button at index u the only checked one. Example: tapping the third radio
	 * fires changeUnits(2). That sets the flag and unchecks all five, and each of those unchecks
	 * re-enters here and returns at once. Then it checks radioDefaultUnit3 and clears the flag.
	 */
	private void changeUnits(int u) {
		try {
			// Without this guard, each setChecked below would call changeUnits again from its
			// listener.
			if (!isChangeUnits) {
				isChangeUnits = true;
				radioDefaultUnity.setChecked(false);
				radioDefaultUnit2.setChecked(false);
				radioDefaultUnit3.setChecked(false);
				radioDefaultUnit4.setChecked(false);
				radioDefaultUnit5.setChecked(false);
				if (u == 4)
					radioDefaultUnit5.setChecked(true);
				else if (u == 3)
					radioDefaultUnit4.setChecked(true);
				else if (u == 2)
					radioDefaultUnit3.setChecked(true);
				else if (u == 1)
					radioDefaultUnit2.setChecked(true);
				else
					radioDefaultUnity.setChecked(true);
				isChangeUnits = false;
			}
		} catch (Exception e) {
			Global.addError("538", e);
		}
	}
	/**
	 * Tests from the fifth unit down and returns the first checked index. For example,
	 * radioDefaultUnit4 checked gives 3. If none of units 2 to 5 is checked it returns 0, and so
	 * does a caught exception.
	 */
	private int getDefUnit() {
		int i = 0;
		try {
			if (radioDefaultUnit5.isChecked())
				i = 4;
			else if (radioDefaultUnit4.isChecked())
				i = 3;
			else if (radioDefaultUnit3.isChecked())
				i = 2;
			else if (radioDefaultUnit2.isChecked())
				i = 1;
		} catch (Exception e) {
			Global.addError("539", e);
		}
		return i;
	}
	/**
	 * Same effect as changeUnits but with no guard test, so it always applies. It is used when
	 * loading or clearing a row. Any value other than 1 to 4, for example 0 or 7, selects the
	 * first unit.
	 */
	private void setDefUnit(int u) {
		try {
			isChangeUnits = true;
			radioDefaultUnity.setChecked(false);
			radioDefaultUnit2.setChecked(false);
			radioDefaultUnit3.setChecked(false);
			radioDefaultUnit4.setChecked(false);
			radioDefaultUnit5.setChecked(false);
			if (u == 4)
				radioDefaultUnit5.setChecked(true);
			else if (u == 3)
				radioDefaultUnit4.setChecked(true);
			else if (u == 2)
				radioDefaultUnit3.setChecked(true);
			else if (u == 1)
				radioDefaultUnit2.setChecked(true);
			else
				radioDefaultUnity.setChecked(true);
			isChangeUnits = false;
		} catch (Exception e) {
			Global.addError("540", e);
		}
	}
	/**
	 * Picks one price label by position and draws it bold and blue.
	 */
	public void setBoldPrice() {
		try {
            TextView text;
            // With defPricePOS fixed at 6, the chain below resolves to textConsumer. Values 1 to 5
            // would pick the other labels, and any other value picks textLast.
            int defPricePOS = 6;
			if (defPricePOS == 1)
				text = (TextView) findViewById(R.id.textWholesale);
			else if (defPricePOS == 2)
				text = (TextView) findViewById(R.id.textWholesaleHalf);
			else if (defPricePOS == 3)
				text = (TextView) findViewById(R.id.textDistributor);
			else if (defPricePOS == 4)
				text = (TextView) findViewById(R.id.textExport);
			else if (defPricePOS == 5)
				text = (TextView) findViewById(R.id.textMafraq);
			else if (defPricePOS == 6)
				text = (TextView) findViewById(R.id.textConsumer);
			else
				text = (TextView) findViewById(R.id.textLast);
		
			text.setTypeface(null, Typeface.BOLD);
			text.setTextColor(Color.BLUE);
		} catch (Exception e) {
			Global.addError("009", e);
		}
	}
	/**
	 * Declares 68 columns with their types. addAndModifiedRowFiled binds the same 68 columns in
	 * the same order, and Type is bound as constant 0. The two lists must change together.
	 */
	@Override
	public void setStartFields() {
		try{
			addField("Unity", TTypeField.String);
			addField("Unit2", TTypeField.String);
			addField("Unit3", TTypeField.String);
			addField("Unit4", TTypeField.String);
			addField("Unit5", TTypeField.String);
			addField("DefUnit", TTypeField.Int);
			addField("Unit2Fact", TTypeField.Qty);
			addField("Unit3Fact", TTypeField.Qty);
			addField("Unit4Fact", TTypeField.Qty);
			addField("Unit5Fact", TTypeField.Qty);
			addField("Wholesale", TTypeField.Price);
			addField("Wholesale2", TTypeField.Price);
			addField("Wholesale3", TTypeField.Price);
			addField("Wholesale4", TTypeField.Price);
			addField("Wholesale5", TTypeField.Price);
			addField("WholesaleHalf", TTypeField.Price);
			addField("WholesaleHalf2", TTypeField.Price);
			addField("WholesaleHalf3", TTypeField.Price);
			addField("WholesaleHalf4", TTypeField.Price);
			addField("WholesaleHalf5", TTypeField.Price);
			addField("Distributor", TTypeField.Price);
			addField("Distributor2", TTypeField.Price);
			addField("Distributor3", TTypeField.Price);
			addField("Distributor4", TTypeField.Price);
			addField("Distributor5", TTypeField.Price);
			addField("Export", TTypeField.Price);
			addField("Export2", TTypeField.Price);
			addField("Export3", TTypeField.Price);
			addField("Export4", TTypeField.Price);
			addField("Export5", TTypeField.Price);
			addField("Mafraq", TTypeField.Price);
			addField("Mafraq2", TTypeField.Price);
			addField("Mafraq3", TTypeField.Price);
			addField("Mafraq4", TTypeField.Price);
			addField("Mafraq5", TTypeField.Price);
			addField("Consumer", TTypeField.Price);
			addField("Consumer2", TTypeField.Price);
			addField("Consumer3", TTypeField.Price);
			addField("Consumer4", TTypeField.Price);
			addField("Consumer5", TTypeField.Price);
			addField("Last", TTypeField.Price);
			addField("Last2", TTypeField.Price);
			addField("Last3", TTypeField.Price);
			addField("Last4", TTypeField.Price);
			addField("Last5", TTypeField.Price);
			addField("Offer", TTypeField.Price);
			addField("Offer2", TTypeField.Price);
			addField("Offer3", TTypeField.Price);
			addField("Offer4", TTypeField.Price);
			addField("Offer5", TTypeField.Price);
			addField("Qty", TTypeField.Qty);
			addField("TaxGUID", TTypeField.Guid);
			addField("Barcode", TTypeField.String);
			addField("Barcode2", TTypeField.String);
			addField("Barcode3", TTypeField.String);
			addField("Barcode4", TTypeField.String);
			addField("Barcode5", TTypeField.String);
			addField("Factory", TTypeField.String);
			addField("Size", TTypeField.String);
			addField("Form", TTypeField.String);
			addField("PartGUID", TTypeField.Guid);
			addField("GroupGUID", TTypeField.Guid);
			addField("PriceGUID", TTypeField.Guid);
			addField("Type", TTypeField.Int);
			addField("IsExpire", TTypeField.Boolean);
			addField("IsSerial", TTypeField.Boolean);
			addField("IsWeb", TTypeField.Boolean);
			addField("IsViewPos", TTypeField.Boolean);
		}catch (Exception e) {
			Global.addError("540", e);
		}
	}
	/**
	 * Calls super first, then resets every widget owned by this card to its new-row state.
	 */
	@Override
	public void clearRow(boolean isFull) {
		super.clearRow(isFull);
		try {
			setDefUnit(0);
			editUnity.setText("");
			editUnit2.setText("");
			editUnit3.setText("");
			editUnit4.setText("");
			editUnit5.setText("");
			editUnit2Fact.setText("");
			editUnit3Fact.setText("");
			editUnit4Fact.setText("");
			editUnit5Fact.setText("");
			editWholesale.setText("");
			editWholesale2.setText("");
			editWholesale3.setText("");
			editWholesale4.setText("");
			editWholesale5.setText("");
			editWholesaleHalf.setText("");
			editWholesaleHalf2.setText("");
			editWholesaleHalf3.setText("");
			editWholesaleHalf4.setText("");
			editWholesaleHalf5.setText("");
			editDistributor.setText("");
			editDistributor2.setText("");
			editDistributor3.setText("");
			editDistributor4.setText("");
			editDistributor5.setText("");
			editExport.setText("");
			editExport2.setText("");
			editExport3.setText("");
			editExport4.setText("");
			editExport5.setText("");
			editMafraq.setText("");
			editMafraq2.setText("");
			editMafraq3.setText("");
			editMafraq4.setText("");
			editMafraq5.setText("");
			editConsumer.setText("");
			editConsumer2.setText("");
			editConsumer3.setText("");
			editConsumer4.setText("");
			editConsumer5.setText("");
			editLast.setText("");
			editLast2.setText("");
			editLast3.setText("");
			editLast4.setText("");
			editLast5.setText("");
			editOffer.setText("");
			editOffer2.setText("");
			editOffer3.setText("");
			editOffer4.setText("");
			editOffer5.setText("");
			editQty.setText("");
			editTaxes.clear();
			editBarcode.setText("");
			editBarcodeMain.setText("");
			editBarcode2.setText("");
			editBarcode3.setText("");
			editBarcode4.setText("");
			editBarcode5.setText("");
			editFactory.setText("");
			editSize.setText("");
			editForm.setText("");
			checkIsExpire.setChecked(false);
			checkIsSerial.setChecked(false);
			// New rows default to being shown on the web and in POS.
			checkIsWeb.setChecked(true);
			checkIsViewPos.setChecked(true);

			// Re-enables the factors, because a previously loaded row may have locked them in
			// getRecordFiled.
			editUnit2Fact.setEnabled(true);
			editUnit3Fact.setEnabled(true);
			editUnit4Fact.setEnabled(true);
			editUnit5Fact.setEnabled(true);

			// editGroups is not reset here, so the new row's code is proposed from the group the
			// picker still holds.
			setCodeParent(editGroups.getGUID());
		} catch (Exception e) {
			Global.addError("183", e);
		}
	}
	/**
	 * Fills editCode with a code proposed for the item's group. Nothing happens when
	 * isChangeParent is false or the GUID is the all-zero GUID.
	 */
	private void setCodeParent(String guid){
		if(isChangeParent){
			if(!guid.equals("00000000-0000-0000-0000-000000000000")){
				// The code is computed by Global.getCode over this table, restricted to rows with
				// this GroupGUID.
				String code = Global.getCode(tableName, codeField, " GroupGUID = '"+guid+"'");
				try {
					// A result of "1" is replaced by the group's own code plus "01". For example,
					// group code "12" gives "1201". Any other result is used as returned.
					if(code.equals("1")){
						String numGroup = Global.con().getValueStr("Groups", codeField, " GUID = '"+guid+"'", "");
						code = numGroup + "01";
					}
				} catch (Exception e) {
					Global.addError("215", e);
				}
				editCode.setText(code);
			}
		}
	}
	/**
	 * Clears isChangeParent around the base load, so any setCodeParent call made while loading
	 * returns without touching editCode. It is restored afterwards.
	 */
	@Override
	public void getRecord(String guid) {
		isChangeParent = false;
		super.getRecord(guid);
		isChangeParent = true;
	}
	/**
	 * Copies one cursor row into the widgets, with isChangeParent cleared for the same reason as
	 * in getRecord.
	 */
	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
			isChangeParent = false;
			editUnity.setText(c.getStr("Unity"));
			editUnit2.setText(c.getStr("Unit2"));
			editUnit3.setText(c.getStr("Unit3"));
			editUnit4.setText(c.getStr("Unit4"));
			editUnit5.setText(c.getStr("Unit5"));
			// setDefUnit sets the radios directly, so loading a row never goes through
			// changeUnits.
			setDefUnit(c.getInt("DefUnit"));
			editUnit2Fact.setPrice(c.getDouble("Unit2Fact"));
			editUnit3Fact.setPrice(c.getDouble("Unit3Fact"));
			editUnit4Fact.setPrice(c.getDouble("Unit4Fact"));
			editUnit5Fact.setPrice(c.getDouble("Unit5Fact"));
			editWholesale.setPrice(c.getDouble("Wholesale"));
			editWholesale2.setPrice(c.getDouble("Wholesale2"));
			editWholesale3.setPrice(c.getDouble("Wholesale3"));
			editWholesale4.setPrice(c.getDouble("Wholesale4"));
			editWholesale5.setPrice(c.getDouble("Wholesale5"));
			editWholesaleHalf.setPrice(c.getDouble("WholesaleHalf"));
			editWholesaleHalf2.setPrice(c.getDouble("WholesaleHalf2"));
			editWholesaleHalf3.setPrice(c.getDouble("WholesaleHalf3"));
			editWholesaleHalf4.setPrice(c.getDouble("WholesaleHalf4"));
			editWholesaleHalf5.setPrice(c.getDouble("WholesaleHalf5"));
			editDistributor.setPrice(c.getDouble("Distributor"));
			editDistributor2.setPrice(c.getDouble("Distributor2"));
			editDistributor3.setPrice(c.getDouble("Distributor3"));
			editDistributor4.setPrice(c.getDouble("Distributor4"));
			editDistributor5.setPrice(c.getDouble("Distributor5"));
			editExport.setPrice(c.getDouble("Export"));
			editExport2.setPrice(c.getDouble("Export2"));
			editExport3.setPrice(c.getDouble("Export3"));
			editExport4.setPrice(c.getDouble("Export4"));
			editExport5.setPrice(c.getDouble("Export5"));
			editMafraq.setPrice(c.getDouble("Mafraq"));
			editMafraq2.setPrice(c.getDouble("Mafraq2"));
			editMafraq3.setPrice(c.getDouble("Mafraq3"));
			editMafraq4.setPrice(c.getDouble("Mafraq4"));
			editMafraq5.setPrice(c.getDouble("Mafraq5"));
			editConsumer.setPrice(c.getDouble("Consumer"));
			editConsumer2.setPrice(c.getDouble("Consumer2"));
			editConsumer3.setPrice(c.getDouble("Consumer3"));
			editConsumer4.setPrice(c.getDouble("Consumer4"));
			editConsumer5.setPrice(c.getDouble("Consumer5"));
			editLast.setPrice(c.getDouble("Last"));
			editLast2.setPrice(c.getDouble("Last2"));
			editLast3.setPrice(c.getDouble("Last3"));
			editLast4.setPrice(c.getDouble("Last4"));
			editLast5.setPrice(c.getDouble("Last5"));
			editOffer.setPrice(c.getDouble("Offer"));
			editOffer2.setPrice(c.getDouble("Offer2"));
			editOffer3.setPrice(c.getDouble("Offer3"));
			editOffer4.setPrice(c.getDouble("Offer4"));
			editOffer5.setPrice(c.getDouble("Offer5"));
			editQty.setPrice(c.getDouble("Qty"));
			editTaxes.setGUID(c.getStr("TaxGUID"));
			editBarcode.setText(c.getStr("Barcode"));
			// The single Barcode column fills both the main and the units-tab barcode fields.
			editBarcodeMain.setText(c.getStr("Barcode"));
			editBarcode2.setText(c.getStr("Barcode2"));
			editBarcode3.setText(c.getStr("Barcode3"));
			editBarcode4.setText(c.getStr("Barcode4"));
			editBarcode5.setText(c.getStr("Barcode5"));
			editFactory.setText(c.getStr("Factory"));
			editSize.setText(c.getStr("Size"));
			editForm.setText(c.getStr("Form"));
			editParts.setGUID(c.getStr("PartGUID"));
			editGroups.setGUID(c.getStr("GroupGUID"));
			editPrices.setGUID(c.getStr("PriceGUID"));
			checkIsExpire.setChecked(c.getBool("IsExpire"));
			checkIsSerial.setChecked(c.getBool("IsSerial"));
			checkIsWeb.setChecked(c.getBool("IsWeb"));
			checkIsViewPos.setChecked(c.getBool("IsViewPos"));
			// A stored factor above zero locks its field. For example, Unit2Fact 12 disables
			// editUnit2Fact, while 0 leaves it editable.
			editUnit2Fact.setEnabled(c.getDouble("Unit2Fact") <= 0);
			editUnit3Fact.setEnabled(c.getDouble("Unit3Fact") <= 0);
			editUnit4Fact.setEnabled(c.getDouble("Unit4Fact") <= 0);
			editUnit5Fact.setEnabled(c.getDouble("Unit5Fact") <= 0);
			isChangeParent = true;
		} catch (Exception e) {
			Global.addError("184", e);
		}
	}
	/**
	 * startFiled is the last index already used. Each bind pre-increments it, and the method
	 * returns the last index it bound. For example, a call with 3 binds indexes 4 to 71 and
	 * returns 71.
	 */
	@Override
	public int addAndModifiedRowFiled(ArbDbStatement insert, int startFiled) {
		String mes = "";
		try {
			// mes collects progress markers and is written to the log only when a bind throws,
			// showing how far binding got. The index reached at that point is still returned.
			mes += "\naddAndModifiedRowFiled: 00";
			// Binding order must match setStartFields exactly.
			insert.bindStr(++startFiled, editUnity.getStr());
			insert.bindStr(++startFiled, editUnit2.getStr());
			insert.bindStr(++startFiled, editUnit3.getStr());
			insert.bindStr(++startFiled, editUnit4.getStr());
			insert.bindStr(++startFiled, editUnit5.getStr());
			mes += "\naddAndModifiedRowFiled: 01";
			insert.bindInt(++startFiled, getDefUnit());
			insert.bindDouble(++startFiled, editUnit2Fact.getDouble());
			insert.bindDouble(++startFiled, editUnit3Fact.getDouble());
			insert.bindDouble(++startFiled, editUnit4Fact.getDouble());
			insert.bindDouble(++startFiled, editUnit5Fact.getDouble());
			insert.bindDouble(++startFiled, editWholesale.getDouble());
			insert.bindDouble(++startFiled, editWholesale2.getDouble());
			mes += "\naddAndModifiedRowFiled: 02";
			insert.bindDouble(++startFiled, editWholesale3.getDouble());
			insert.bindDouble(++startFiled, editWholesale4.getDouble());
			insert.bindDouble(++startFiled, editWholesale5.getDouble());
			insert.bindDouble(++startFiled, editWholesaleHalf.getDouble());
			insert.bindDouble(++startFiled, editWholesaleHalf2.getDouble());
			insert.bindDouble(++startFiled, editWholesaleHalf3.getDouble());
			mes += "\naddAndModifiedRowFiled: 03";
			insert.bindDouble(++startFiled, editWholesaleHalf4.getDouble());
			insert.bindDouble(++startFiled, editWholesaleHalf5.getDouble());
			insert.bindDouble(++startFiled, editDistributor.getDouble());
			insert.bindDouble(++startFiled, editDistributor2.getDouble());
			insert.bindDouble(++startFiled, editDistributor3.getDouble());
			insert.bindDouble(++startFiled, editDistributor4.getDouble());
			mes += "\naddAndModifiedRowFiled: 04";
			insert.bindDouble(++startFiled, editDistributor5.getDouble());
			insert.bindDouble(++startFiled, editExport.getDouble());
			insert.bindDouble(++startFiled, editExport2.getDouble());
			insert.bindDouble(++startFiled, editExport3.getDouble());
			insert.bindDouble(++startFiled, editExport4.getDouble());
			insert.bindDouble(++startFiled, editExport5.getDouble());
			insert.bindDouble(++startFiled, editMafraq.getDouble());
			mes += "\naddAndModifiedRowFiled: 05";
			insert.bindDouble(++startFiled, editMafraq2.getDouble());
			insert.bindDouble(++startFiled, editMafraq3.getDouble());
			insert.bindDouble(++startFiled, editMafraq4.getDouble());
			insert.bindDouble(++startFiled, editMafraq5.getDouble());
			insert.bindDouble(++startFiled, editConsumer.getDouble());
			insert.bindDouble(++startFiled, editConsumer2.getDouble());
			mes += "\naddAndModifiedRowFiled: 06";
			insert.bindDouble(++startFiled, editConsumer3.getDouble());
			insert.bindDouble(++startFiled, editConsumer4.getDouble());
			insert.bindDouble(++startFiled, editConsumer5.getDouble());
			insert.bindDouble(++startFiled, editLast.getDouble());
			insert.bindDouble(++startFiled, editLast2.getDouble());
			insert.bindDouble(++startFiled, editLast3.getDouble());
			mes += "\naddAndModifiedRowFiled: 07";
			insert.bindDouble(++startFiled, editLast4.getDouble());
			insert.bindDouble(++startFiled, editLast5.getDouble());
			insert.bindDouble(++startFiled, editOffer.getDouble());
			insert.bindDouble(++startFiled, editOffer2.getDouble());
			insert.bindDouble(++startFiled, editOffer3.getDouble());
			insert.bindDouble(++startFiled, editOffer4.getDouble());
			insert.bindDouble(++startFiled, editOffer5.getDouble());
			insert.bindDouble(++startFiled, editQty.getDouble());
			mes += "\naddAndModifiedRowFiled: 08";
			insert.bindGuid(++startFiled, editTaxes.getGUID());
			// Only editBarcode is bound. When the units tab is hidden, isCheckBeforeModified
			// copies editBarcodeMain into it first.
			insert.bindStr(++startFiled, editBarcode.getStr());
			insert.bindStr(++startFiled, editBarcode2.getStr());
			insert.bindStr(++startFiled, editBarcode3.getStr());
			insert.bindStr(++startFiled, editBarcode4.getStr());
			insert.bindStr(++startFiled, editBarcode5.getStr());
			mes += "\naddAndModifiedRowFiled: 09";
			insert.bindStr(++startFiled, editFactory.getStr());
			insert.bindStr(++startFiled, editSize.getStr());
			insert.bindStr(++startFiled, editForm.getStr());
			mes += "\naddAndModifiedRowFiled: 10";
			insert.bindStr(++startFiled, editParts.getGUID());
			mes += "\naddAndModifiedRowFiled: 11";
			insert.bindStr(++startFiled, editGroups.getGUID());
			mes += "\naddAndModifiedRowFiled: 12";
			insert.bindStr(++startFiled, editPrices.getGUID());
			mes += "\naddAndModifiedRowFiled: 13";
			// The Type column is always written as 0.
			insert.bindInt(++startFiled, 0);
			mes += "\naddAndModifiedRowFiled: 13";
			insert.bindBool(++startFiled, checkIsExpire.isChecked());
			mes += "\naddAndModifiedRowFiled: 14";
			insert.bindBool(++startFiled, checkIsSerial.isChecked());
			mes += "\naddAndModifiedRowFiled: 15";
			insert.bindBool(++startFiled, checkIsWeb.isChecked());
			mes += "\naddAndModifiedRowFiled: 16";
			insert.bindBool(++startFiled, checkIsViewPos.isChecked());
		} catch (Exception e) {
			Global.addMes(mes);
			Global.addError("579", e);
		}

		// Returned so that later binds can continue from the next index.
		return startFiled;
	}
	/**
	 * Receives the result of a barcode scan started through Global.openBarcode. Request codes
	 * outside 10 to 50, and result codes other than OK or CANCELED, are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// These request codes are the tag values set on the barcode icons in startSetting.
			if (requestCode == 10 || requestCode == 20 || requestCode == 30 || requestCode == 40 || requestCode == 50) {
				if (resultCode == RESULT_OK) {
					String contents = data.getStringExtra("SCAN_RESULT");
					if (requestCode == 10)
					{
						// Code 10 comes from either the main icon or the first-unit icon, so both
						// barcode fields get the trimmed value.
						editBarcode.setText(contents.trim());
						editBarcodeMain.setText(contents.trim());
					}
					else if (requestCode == 20)
						editBarcode2.setText(contents.trim());
					else if (requestCode == 30)
						editBarcode3.setText(contents.trim());
					else if (requestCode == 40)
						editBarcode4.setText(contents.trim());
					else if (requestCode == 50)
						editBarcode5.setText(contents.trim());
				} else if (resultCode == RESULT_CANCELED) {
					Global.showMes(R.string.cancel_barcode);
				}
			}
		} catch (Exception e) {
			Global.addError("347", e);
		}
	}

    /**
     * Inserts a top-level group whose Name and LatinName are both the localized "general" string,
     * and returns its new GUID. Errors propagate to the caller.
     */
    private String addGeneralGroup() throws Exception {
        String name = Global.getLang(R.string.general);

        // Number is one more than Global.getMaxNumber for Groups, and the code comes from
        // Global.getCode with no condition.
        int number = Global.getMaxNumber("Groups")+1;
        String code = Global.getCode("Groups", "Code", "");
        String guid = Global.newGuid();

        // Fixed values: empty Notes, Ord 0, Color -1, all four visibility flags 1, and the
        // all-zero GUID as ParentGUID.
        String sql = " Insert into Groups  (Number, Code, Name, LatinName, Notes, Ord, Color, IsView, IsWeb, IsViewPos, IsViewWaiters, ParentGUID, ModifiedDate, UserGUID, GUID) " +
                " values (" + Integer.toString(number) + ", '" + code + "', '" + name + "', '" + name
                + "', '', 0, -1, 1, 1, 1, 1, '00000000-0000-0000-0000-000000000000', '" + Global.getDateTimeNow()
                + "', '" + Global.userGUID + "', '" + guid + "') ";

        Global.con().execute(sql);

        return guid;
    }
	/**
	 * Runs before both add and modify. It fills in a group if possible, then checks the rules for
	 * units 2 to 5. Any exception is logged and the result then comes from super.
	 */
	@Override
    public boolean isCheckBeforeAddModified() {
		try {
            // If no group is chosen, an empty Groups table gets a generated group, and a table
            // with exactly one group supplies that group. With two or more groups the choice is
            // left to the user.
            if(editGroups.getGUID().equals("00000000-0000-0000-0000-000000000000")){
                int count = Global.con().getCount("Groups", "");
                if(count == 0)
                    editGroups.setGUID(addGeneralGroup());
                else if(count == 1) {
                    String g = Global.con().getValueGuid("Groups", "GUID", "");
                    editGroups.setGUID(g);
                }
            }

			// Still no group, for example because several groups exist, so the save is refused.
			if(editGroups.getGUID().equals("00000000-0000-0000-0000-000000000000")){
				Global.showMes(R.string.meg_check_group);
				return false;
			}
			
			// Each of units 2 to 5 goes through the same two rules. First, a barcode needs a unit
			// name.
			String unit = editUnit2.getStr().trim();
			String barcode = editBarcode2.getStr().trim();
			if (unit.equals("")) {
				if (!barcode.equals("")) {
					Global.showMes(R.string.meg_make_second_factor);
					return false;
				}
			}
			// Second, a named unit or a unit chosen as default needs a factor. Only exactly zero
			// is refused. For example, unit 3 named "box" with factor 0 is refused, while factor 6
			// passes.
			boolean isEnable = radioDefaultUnit2.isChecked();
			double factor = editUnit2Fact.getDouble();
			if (!unit.equals("") || isEnable) {
				if (factor == 0) {
					Global.showMes(R.string.meg_make_second_factor);
					return false;
				}
			}
			unit = editUnit3.getStr().trim();
			barcode = editBarcode3.getStr().trim();
			if (unit.equals("")) {
				if (!barcode.equals("")) {
					Global.showMes(R.string.meg_make_third_factor);
					return false;
				}
			}
			isEnable = radioDefaultUnit3.isChecked();
			factor = editUnit3Fact.getDouble();
			if (!unit.equals("") || isEnable) {
				if (factor == 0) {
					Global.showMes(R.string.meg_make_third_factor);
					return false;
				}
			}
			unit = editUnit4.getStr().trim();
			barcode = editBarcode4.getStr().trim();
			if (unit.equals("")) {
				if (!barcode.equals("")) {
					Global.showMes(R.string.meg_make_third_factor);
					return false;
				}
			}
			isEnable = radioDefaultUnit4.isChecked();
			factor = editUnit4Fact.getDouble();
			if (!unit.equals("") || isEnable) {
				if (factor == 0) {
					Global.showMes(R.string.meg_make_third_factor);
					return false;
				}
			}
			unit = editUnit5.getStr().trim();
			barcode = editBarcode5.getStr().trim();
			if (unit.equals("")) {
				if (!barcode.equals("")) {
					Global.showMes(R.string.meg_make_third_factor);
					return false;
				}
			}
			isEnable = radioDefaultUnit5.isChecked();
			factor = editUnit5Fact.getDouble();
			if (!unit.equals("") || isEnable) {
				if (factor == 0) {
					Global.showMes(R.string.meg_make_third_factor);
					return false;
				}
			}
		} catch (Exception e) {
			Global.addError("185", e);
		}

		// Reached once all unit checks pass or an exception was logged.
		return super.isCheckBeforeAddModified();
	}
	@Override
	public boolean isCheckBeforeAdd() {
		// On add every barcode is tested. checkBarcode returning false is treated as a
		// repeated barcode.
		for (ArbDBEditText edit : new ArbDBEditText[]{editBarcode, editBarcode2, editBarcode3, editBarcode4, editBarcode5}) {
			// Reads editBarcode, not editBarcodeMain. Blank entries after trimming are skipped,
			// and the first repeated barcode stops the add. There is no try block here, so
			// exceptions from checkBarcode reach the caller.
			String barcode = edit.getStr().trim();
			if (!barcode.equals(""))
				if (!Global.checkBarcode(tableName, barcode)) {
					Global.showMes(R.string.repeater_barcode);
					return false;
				}
		}

		return super.isCheckBeforeAdd();
	}
	/**
	 * Checks each non-blank barcode before a modify, stopping at the first repeated one.
	 */
	@Override
	public boolean isCheckBeforeModified() {
		try {
			// With one unit the units tab does not exist and editBarcodeMain is the field the user
			// edits. Its text is copied into editBarcode, which the checks below and
			// addAndModifiedRowFiled read.
			if(Setting.showUnityCount < 2)
				editBarcode.setText(editBarcodeMain.getStr());

			String b1 = editBarcode.getStr().trim();
			String b2 = editBarcode2.getStr().trim();
			String b3 = editBarcode3.getStr().trim();
			String b4 = editBarcode4.getStr().trim();
			String b5 = editBarcode5.getStr().trim();
			// Passing currentGuid is the only difference from the check made on add.
			if (!b1.equals(""))
				if (!Global.checkBarcode(tableName, b1, currentGuid)) {
					Global.showMes(R.string.repeater_barcode);
					return false;
				}
			if (!b2.equals(""))
				if (!Global.checkBarcode(tableName, b2, currentGuid)) {
					Global.showMes(R.string.repeater_barcode);
					return false;
				}
			if (!b3.equals(""))
				if (!Global.checkBarcode(tableName, b3, currentGuid)) {
					Global.showMes(R.string.repeater_barcode);
					return false;
				}
			if (!b4.equals(""))
				if (!Global.checkBarcode(tableName, b4, currentGuid)) {
					Global.showMes(R.string.repeater_barcode);
					return false;
				}
			if (!b5.equals(""))
				if (!Global.checkBarcode(tableName, b5, currentGuid)) {
					Global.showMes(R.string.repeater_barcode);
					return false;
				}
		} catch (Exception e) {
			Global.addError("541", e);
		}

		return super.isCheckBeforeModified();
	}

	/**
	 * Builds the tabs: General, Units (only when more than one unit is shown) and Price.
	 */
	public void setTab() {
		try {
			TabHost tabHost = (TabHost) findViewById(R.id.tab_host);
			// setup must precede addTab when a TabHost is found by id rather than hosted by a
			// TabActivity.
			tabHost.setup();

			TabHost.TabSpec spec = tabHost.newTabSpec("tabGeneral");
			spec.setIndicator(Global.lang.getLang(R.string.general));
			spec.setContent(R.id.tabGeneral);
			tabHost.addTab(spec);

			spec = tabHost.newTabSpec("tabUnity");
			spec.setIndicator(Global.lang.getLang(R.string.units));
			spec.setContent(R.id.tabUnity);
			// When only one unit is shown, the units tab is dropped and the main-barcode layout is
			// made visible instead, so a barcode can still be entered.
			if (Setting.showUnityCount >= 2)
				tabHost.addTab(spec);
			else
				findViewById(R.id.layoutBarcodeMain).setVisibility(View.VISIBLE);

			spec = tabHost.newTabSpec("tabPrice");
			spec.setIndicator(Global.lang.getLang(R.string.price));
			spec.setContent(R.id.tabPrice);
			tabHost.addTab(spec);

			spec = tabHost.newTabSpec("tabQuick");
			spec.setIndicator(Global.lang.getLang(R.string.smart_input));
			spec.setContent(R.id.tabQuick);

			// Always opens on the General tab.
			tabHost.setCurrentTab(0);

		} catch (Exception e) {
			Global.addError("196", e);
		}
	}
	/**
	 * Calls Global.act.showSyncOffline2 for this table and Groups, and only when
	 * Setting.isSyncStartup is true.
	 */
	@Override
	public void refreshData() {
		if (Setting.isSyncStartup())
			Global.act.showSyncOffline2(tableName, "Groups", historyGUID);
	}


	/**
	 * Prints the item's barcode. If editBarcode is empty, it first builds a unique barcode and
	 * saves the row, then opens BarcodePrinter with that barcode.
	 */
	private class discovery_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// The empty test is on the untrimmed text, so a barcode of spaces counts as
				// present and is printed as is.
				String barcode = editBarcode.getStr();
				if(barcode.equals("")){
					String group = Global.con().getValueStr("Groups", "Code", "GUID = '"+editGroups.getGUID()+"'", "");
					// The candidate is the group's code followed by the item code. For example,
					// group "12" and code "0005" give "120005".
					barcode = group + editCode.getStr();

					// prefix digits until the generated barcode is unique
					for (int i = 0; i < 10 && !barcode.equals(""); ++i) {
						if (Global.checkBarcode(tableName, barcode))
							break;
						// Prefixes accumulate across tries. "120005" becomes "0120005", then
						// "10120005", then "210120005", and after ten tries the loop stops with
						// whatever candidate it holds.
						barcode = Integer.toString(i) + barcode;
					}

					editBarcode.setText(barcode);
					editBarcodeMain.setText(barcode);

					// The generated barcode is saved through modifiedRow before printing. If that
					// returns false, nothing is printed.
					if(!modifiedRow(false, false))
						return;
				}
				// An empty result, where both the group code and the item code are empty, skips
				// printing.
				if (!barcode.equals("")) {
					Intent mInt = new Intent(CardMaterials.this,
							BarcodePrinter.class);
					mInt.putExtra("Barcode", barcode);
					startActivity(mInt);
				}
			} catch (Exception e) {
				Global.addError("196", e);
			}
		}
	}
	/**
	 * Starts a scan for the barcode field picked by the tapped icon's tag.
	 */
	private class barcode_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// The tag must be an Integer set in startSetting. A view without one throws here,
				// and the error is logged.
				int id = (Integer) v.getTag();
				Global.openBarcode(CardMaterials.this, id);
			} catch (Exception e) {
				Global.addError("368", e);
			}
		}
	}
}
