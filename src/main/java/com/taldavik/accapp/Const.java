/*
 * Holds the app's shared constants: integer codes for bill, payment, price, tax, entry, bond and
 * point-of-sale types; arrays of R.string values and texts whose positions line up with those
 * codes; string keys for screens and reports; and SQL filters for the Accounts table. Callers pick
 * a code, then use it as an index into the matching array to get its label or field name. The
 * arrays and codes have no link in code, so their order must be kept in step by hand.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbConst;

/**
 * Extends ArbDbConst, so any constant declared there can also be reached through Const.
 */
public class Const extends ArbDbConst {

	/**
	 * Same text as itemsPriceField[6], the entry for priceConsumer.
	 */
	public static final String fieldConsumer = "Consumer";

    /**
     * Internal and external match positions 0 and 1 of itemsTypeBill.
     */
    public static final int typeBillInternal = 0;
    public static final int typeBillExternal = 1;
    public static final int typeBillStander = 2;

    /**
     * Hospitality and delivery match positions 2 and 3 of itemsTypeBill.
     */
    public static final int typeBillGeneral = 1;
    public static final int typeBillHospitality = 2;
    public static final int typeBillDelivery = 3;

    /**
     * Each ID is the position of its label in itemsPayment, for example paymentBankID 2 gives the
     * bank entry.
     */
    public static final int paymentCashID = 0;
    public static final int paymentFuturesID = 1;
    public static final int paymentBankID = 2;

    /**
     * priceCost shares the value 0 with priceCostMaximum, so code that sees 0 cannot tell the two
     * apart.
     */
    public static final int priceCost = 0;
    /**
     * The cost-policy codes 0 to 5 are positions in itemsPricePolicy, for example
     * priceCostAveragePurchase 5 gives the average-purchase entry.
     */
    public static final int priceCostMaximum = 0;
    public static final int priceCostMiddle = 1;
    public static final int priceCostLastPurchase = 2;
    public static final int priceCostLastDeductionsAdditions = 3;
    public static final int priceCostDefault1 = 4;
    public static final int priceCostAveragePurchase = 5;
    /**
     * The sale-price codes 1 to 7 are positions in itemsPrice and itemsPriceField, where position
     * 0 means no price, for example priceMafraq 5 gives the field "Mafraq".
     */
    public static final int priceWholesale = 1;
    public static final int priceWholesaleHalf = 2;
    public static final int priceDistributor = 3;
    public static final int priceExport = 4;
    public static final int priceMafraq = 5;
    public static final int priceConsumer = 6;
    public static final int priceLastPurchase = 7;

    public static final int taxIncludeID = 0;
    public static final int taxNotIncludeID = 1;

    /**
     * Entry types start at 0, the general entry.
     */
    public static final int typeEntryGeneral = 0;
    public static final int typeEntryStart = 1;

    /**
     * Bond types run from 0 to 4.
     */
    public static final int typeBondSmart = 0;
    public static final int typeBondGeneral = 1;
    public static final int typeBondMovement = 2;
    public static final int typeBondEmployee = 3;
    public static final int typeBondPos = 4;

    /**
     * Takes the value 5, the next one after typeBondPos.
     */
    public static final int typeMovementEmployee = 5;

    /**
     * These codes are positions in itemsPosPatterns, for example typePosTouch2 2 gives touch
     * sales.
     */
    public static final int typePosQuick = 0;
    public static final int typePosSales = 1;
    public static final int typePosTouch2 = 2;

    /**
     * Holds R.string values, not text, so the wording is looked up each time a label is needed.
     */
    public static final int[] itemsState = new int[]{R.string.open, R.string.hold, R.string.close, R.string.delete};
    /**
     * Adds a "none" choice at the start, so a state at position i in itemsState is at position i +
     * 1 here.
     */
    public static final int[] itemsStateNone = new int[]{R.string.none, R.string.open, R.string.hold, R.string.close, R.string.delete};
    public static final int[] itemsPayment = new int[]{R.string.cash, R.string.futures, R.string.bank};
    /**
     * Positions 0 to 3 follow the typeBill codes above; itemsTypeBillNone adds a "none" choice
     * first and shifts every position by one.
     */
    public static final int[] itemsTypeBill = new int[]{R.string.internal, R.string.external, R.string.hospitality, R.string.delivery};
    public static final int[] itemsTypeBillNone = new int[]{R.string.none, R.string.internal, R.string.external, R.string.hospitality, R.string.delivery};
    /**
     * The printerXxxID constants below are positions in this array.
     */
    public static final int[] itemsCompanyPrinter = new int[]{R.string.general, R.string.golden_printer, R.string.epson, R.string.bixolon, R.string.esc};
    public static final int printerGeneralID = 0;
    public static final int printerGoldenID = 1;
    public static final int printerEpsonID = 2;
    public static final int printerBixolonID = 3;
    public static final int printerEscID = 4;
    public static final int[] itemsContactPrinter = new int[]{R.string.bluetooth, R.string.network_suitable, R.string.usb};
    public static final int[] itemsLanguage = new int[]{R.string.acc_english, R.string.acc_arabic, R.string.acc_french, R.string.acc_turkish, R.string.acc_russian, R.string.acc_german, R.string.acc_spanish, R.string.acc_italian, R.string.acc_chinese, R.string.acc_portuguese, R.string.acc_indonesian, R.string.acc_japanese, R.string.acc_dutch, R.string.acc_hindi, R.string.acc_kurdish};
    /**
     * The text is fetched through Global.lang when the class first loads, so Global.lang must be
     * ready before Const is first used, and the labels do not change if the language changes
     * later.
     */
    public static final String[] itemsAppointments = new String[]{Global.lang.getLang(R.string.new1), Global.lang.getLang(R.string.active), Global.lang.getLang(R.string.present), Global.lang.getLang(R.string.canceled), Global.lang.getLang(R.string.delayed)};
    public static final int[] itemsPrice = new int[]{R.string.none, R.string.wholesale, R.string.wholesale_half, R.string.distributor, R.string.export, R.string.mafraq, R.string.consumer, R.string.the_last};
    /**
     * Position 0 is cost, and positions 1 to 6 match the sale-price codes; there is no entry at
     * position 7, so priceLastPurchase has no label here.
     */
    public static final int[] itemsPriceCost = new int[]{R.string.cost, R.string.wholesale, R.string.wholesale_half, R.string.distributor, R.string.export, R.string.mafraq, R.string.consumer};
    /**
     * Gives a field name for each itemsPrice position; position 0 is the empty string, to line up
     * with "none".
     */
    public static final String[] itemsPriceField = new String[]{"", "Wholesale", "WholesaleHalf", "Distributor", "Export", "Mafraq", "Consumer", "Last"};
    /**
     * Follows the priceCost policy codes 0 to 5.
     */
    public static final int[] itemsPricePolicy = new int[]{R.string.maximum, R.string.middle, R.string.last_purchase, R.string.last_deductions_additions, R.string.default1, R.string.average_purchase};
    /**
     * The position of each pattern is its code, as billsPatternsBuyID 0 shows for buy.
     */
    public static final int[] itemsBillsPatterns = new int[]{R.string.buy, R.string.sale, R.string.returned_buy, R.string.returned_sale, R.string.input, R.string.output};
    public static final int[] itemsPosPatterns = new int[]{R.string.quick_sales, R.string.barcode_sales, R.string.touch_sales};
    public static final int[] itemsScreen = new int[]{R.string.none, R.string.sunmi_t1mini};
    /**
     * Position 0 is the default unit, and positions 1 to 5 are the first to fifth units.
     */
    public static final int[] itemsUnits = new int[]{R.string.default_unit, R.string.first_unit, R.string.second_unit, R.string.third_unit, R.string.fourth_unit, R.string.five_unit};
    /**
     * Like itemsAppointments, this text is fixed when the class loads.
     */
    public static final String[] itemsTypeAccount = new String[]{Global.lang.getLang(R.string.normal_account), Global.lang.getLang(R.string.final_account)};

    /**
     * The string keys from here down each hold a different value.
     */
    public static final String syncID = "sync";
	public static final String reportLedgerID = "report_ledger";
	public static final String smartMaterialsID = "smart_materials";

	//element
    public static final String cardAccountsID = "card_accounts";
    public static final String cardPartsID = "card_parts";
	public static final String cardMaterialsID = "card_materials";
	public static final String cardGroupsID = "card_groups";
    public static final String cardSalarySystemID = "card_salary_system";
    public static final String cardEmployeesID = "card_employees";
    public static final String cardPermanencesID = "card_permanences";
    public static final String cardNotesID = "card_notes";
    public static final String cardGalleryID = "card_gallery";
    public static final String cardPrintersID = "card_printers";
    public static final String cardUsersID = "card_users";
    public static final String cardTaxesID = "card_taxes";
    public static final String cardPricesID = "card_prices";
    public static final String rebuildID = "rebuild";
	public static final String showAllAccountID = "show_all_acc";

	/**
	 * Selects visible Accounts rows with Type 1 that no other row names as its parent. The
	 * correlated count of rows whose ParentGuid equals this Guid must be 0, so the filter keeps
	 * leaf accounts only. It names the Accounts table, so it only works in a query on that table.
	 * The spaces at each end let it be joined straight into a WHERE clause.
	 */
	public static final String whereAccount = " (IsView = 1) and (Type = 1) and ((select count(*) from Accounts As ac where ac.ParentGuid = Accounts.Guid) = 0) ";
	/**
	 * Same filter as whereAccount but without the leaf check, so parent accounts are kept too.
	 */
	public static final String whereAccountType1 = " (IsView = 1) and (Type = 1) ";
	
	
    public static final String cardAppointmentsID = "card_appointments";
    public static final String cardPatientsID = "card_patients";

	public static final String cardCustomersID = "card_customers";

	public static final String cardWaitersID= "card_waiters";
	public static final String cardStoresID= "card_stores";
	public static final String cardTablesID= "card_tables";
	public static final String billsReportID = "bills_report";
	public static final String salesBillReportID = "sales_bill_report";
	public static final String salesPosReportID = "sales_report";
	public static final String settingID = "setting";
	public static final String customerScreenID = "customer_screen";
	public static final String syncWebID = "sync_web";
	public static final String manufactureFormID = "manufacture_form";
	public static final String manufactureOperationID = "manufacture_operation";
	public static final String reviewsID = "reviews";
	public static final String appointmentsID = "appointments";
	public static final String entryBondsID = "entry_bonds";

	public static final String registerCustomersID = "register_customers";
	public static final String entryOpenBondID = "entry_open_bond";
	public static final String cardTypeAppointmentsID = "card_type_appointments";
	public static final String rotateYearID = "rotate_year";
	public static final String moveStoresID = "move_stores";

	public static final String listMaterialsID = "list_materials";
	public static final String stateTableID = "state_table";
	public static final String permanenceReportID = "permanence_report";
	public static final String accountStatementID = "account_statement";
	public static final String closingAccountSalariesID = "closing_account_salaries";
	public static final String chartAccountsID = "chart_accounts";
	public static final String chartMaterialsID = "chart_materials";

	public static final String materialsReportID = "materials_report";
	public static final String materialsProfitsReportID = "materials_profits_report";
	public static final String materialsInventoryReportID = "materials_inventory_report";
	public static final String finalAccountsID = "final_accounts";
	public static final String trialBalanceID = "trial_balance";
	public static final String articleMovementReportID = "article_movement_report";
    /**
     * The value is "revisions_report", not a form of the name.
     */
    public static final String reviewsReportID = "revisions_report";
    public static final String dailyMovementReportID = "daily_movement_report";

	public static final String registerOrderID = "register_order";
    /**
     * The two merge keys differ only by "_user" in the value.
     */
    public static final String mergerBillingID = "merger_and_send_billing";
    public static final String mergerBillingUserID = "merger_and_send_user_billing";
	public static final String registerPaymentID = "register_payment";
    public static final String billsPatternsID = "bills_patterns";
    /**
     * A number, not a string key: position 0 of itemsBillsPatterns, which is buy.
     */
    public static final int billsPatternsBuyID = 0;

    /**
     * The last screen key; the values here must stay distinct from all the others above.
     */
    public static final String barcodePrinterID = "barcode_printer";
    
}
