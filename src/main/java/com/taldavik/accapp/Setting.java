/*
 * Holds every app option in public static fields and provides the settings screen that edits them.
 * reloadSetting loads the options in layers: startReseat sets hard defaults, startSettingApp
 * applies mode-specific overrides, reloadSettingUser reads the keys written without an explicit
 * GUID, and reloadSetting then reads the keys stored under the all-zero GUID. Each read uses the
 * current value as its fallback, so a key missing from the store keeps whatever the earlier layer
 * set. In the activity, setSettingComponent copies the statics into widgets, and writeSetting
 * copies them back before writeSetting22 persists them under the same key strings. The screen also
 * hides sections and tabs by app mode, manages a company card image and a scanned web
 * configuration, runs maintenance SQL, and offers settingLayout to save or restore the tagged
 * widgets of any layout under a caller-supplied key.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.BillsPatternsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.LanguageSpinner;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.PosPatternsEdit;
import com.taldavik.acclib.PrintersEdit;
import com.taldavik.acclib.ScreenSpinner;
import com.taldavik.acclib.TimeEdit;
import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbImage;

import java.io.File;

/**
 * Options are static so that any code can read them without an instance; an activity instance owns
 * only widget references and the card bitmap. Adding an option means changing, in step, its field
 * initializer, startReseat, the reload method for its store, setSettingComponent, writeSetting and
 * writeSetting22, and the key string must be identical in the reader and the writer.
 */
public class Setting extends ArbDbSetting {

	
	/**
	 * Display and behaviour flags. The same values are assigned again in startReseat, which runs
	 * on every reloadSetting, so these initializers only matter before the first reload.
	 */
	public static boolean isShowTax = true;
	public static boolean isShowDisc = true;
	public static boolean isShowExtra = false;
	public static boolean isRateTax = true;
	public static boolean isRateDisc = false;
	public static boolean isShowPrice = true;
	public static boolean isPrintPreview = true;
	public static boolean isServerSQL = false;
	public static boolean isServerHosts = false;
	public static boolean isBigServer = false;
	public static boolean isShowClosePos = false;
	public static boolean isAutoBackup = true;
	public static boolean isManagerWeb = false;
	public static boolean isBillAccWeb = false;
	public static boolean isShowGroupsOneScreen = false;
	public static boolean isShowBalancesQuick = true;
	public static boolean isPriceOrder = false;
	public static boolean isSaveBillNegative = false;
	public static boolean isAccumulationMaterial = true;
	public static boolean isAccumulationMaterialInPrinter = true;

	
	/**
	 * Layout counts and defaults. startSettingApp overrides some of them after startReseat:
	 * Catalogue mode sets groupCount to 4 and materialCount to 3, and Part mode sets groupCount to
	 * 3.
	 */
	public static int groupCount = 5;
	public static int tableCount = 5;
	public static int groupHeight = 10;
	public static int detailsWidth = 10;
	public static double taxDef = 0;
	public static double discDef = 0;
	public static int materialCount = 4;
	public static int indexViewRest = 4;
	public static int indexViewBill = 1;
	
	/**
	 * Print sizes and counts. The tail of startReseat sets numReportPages again, to 2.5 on tablets
	 * and 1.5 on other devices, so the value here is only a starting point.
	 */
	public static int sizeFontPrintBill = 10;
	public static int sizeFontPrintReport = 10;
	public static int countPrint = 1;
	public static double numReportPages = 2.5;
	public static double numberAddQty = 1;
	/**
	 * reloadSettingUser reads indexBackup, but writeSetting22 does not write it; only
	 * setIndexBackup persists it.
	 */
	public static int indexBackup = 0;
	/**
	 * Barcode start and end values are written without an explicit GUID under keys named like the
	 * fields. writeSetting takes them from their edit boxes with getInt.
	 */
	public static int barcodeCodeStart = 0;
	public static int barcodeCodeEnd = 0;
	public static int barcodeQtyStart = 0;
	public static int barcodeQtyEnd = 0;
	public static int barcodePriceStart = 0;
	public static int barcodePriceEnd = 0;
	
	
	
	/**
	 * Default record GUIDs for accounts, patterns, printers, parent nodes and groups. startReseat
	 * repeats the same literals, so a changed default has to be changed in both places. The picker
	 * widgets exchange these values through setGUID and getGUID.
	 */
	public static String accountBox = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";
	public static String accountBank = "35FEBB40-3C8C-4128-B25F-57DA55DB125A";
	public static String accountExpenses = "3D3E72A3-3C83-4A33-8F53-4AD92E2D97C3";
	/**
	 * Edited in editPosCustomerServer and stored as a plain string under the key posCustomerIP,
	 * not with setGUID like its neighbours.
	 */
	public static String posCustomerIP = "";
	public static String posPatternsWeb = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2";
	public static String billPatternsWeb = "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2";
	/**
	 * printerBillsDef is stored under the key printersDef, not under its own name.
	 * reloadSettingUser and writeSetting22 both use that key, so any rename has to change both.
	 */
	public static String printerBillsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
	public static String printerReportsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
	public static String printerOrdersDef = "00000000-0000-0000-0000-000000000000";
	public static String parentCustomerDef = "EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38";
	public static String parentSupplierDef = "1A1C59D1-7CED-409A-87F6-FA7580CADADB";
	public static String parentEmployeeDef = "EFBA7AFC-7FAC-47DA-8AEC-4A2FD5489C48";
	public static String groupDef = "00000000-0000-0000-0000-000000000000";
	public static String partDef = "00000000-0000-0000-0000-000000000000";
	public static String patternsReadyProductIn = "8DC7CE8C-5279-5CD9-B2DD-89FD4D713CF2";
	public static String patternsRawProductsOut = "8DC7CE8C-527A-5CD9-B2DD-89FD4D713CF2";
	public static String patternsStoreIn = "8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2";
	public static String patternsStoreOut = "8DC7CE8C-5278-5CD9-B2DD-89FD4D713CF2";
	public static String primaryMaterials = "00000000-0000-0000-0000-000000000000";

	
	/**
	 * Printing flags. isPrintOrdersDepartments and isRestartNumberDay are written under the
	 * all-zero GUID and read back by reloadSetting. The others in this group are written without
	 * an explicit GUID and read by reloadSettingUser.
	 */
	public static boolean isPrintBill = true;
	public static boolean isSaveDatePrinting = true;
	public static boolean isSavePrint = false;
	public static boolean isPrintBoldFontBill = true;
	public static boolean isPrintBoldFontReport = true;
	public static boolean isPrintNotesBill = false;
	public static boolean isPrintUser = false;
	public static boolean isPrintCustInfo = false;
	public static boolean isPrintCustInfoQr = false;
	public static boolean isPrintBarcodeInvoice = false;
	public static boolean isPrintReportIncidentally = false;
	/**
	 * Index from 0 to 3, matching radioPrintFont00 to radioPrintFont03. It is persisted under the
	 * key string isPrintont, which reloadSettingUser and writeSetting22 share.
	 */
	public static int printFontIndex = 0;
	public static boolean isPrintReportColor = true;
	public static boolean isTestPrintersStartup = false;
	public static boolean isPrintBalanceCust = true;
	public static boolean isPrintRemoteSystem = false;
	public static boolean isPrintingOrdersAutomatically = true;
	public static boolean isPrintOrdersDepartments = false;
	public static boolean isAllowModifyAfterPrinting = false;
	public static boolean isShowCalculatorAfterPrinting = false;
	public static boolean isRestartNumberDay = false;
	
	
	/**
	 * Module flags bound to the checkPart boxes. In Account or Business1 mode, when
	 * ArbDbSecurity.isDemo() is true, onCreate disables the manufacture, HR and EMR boxes, so
	 * writeSetting saves back the values those boxes were given.
	 */
	public static boolean isPartPos = true;
	public static boolean isPartManufacture = false;
	public static boolean isPartHR = false;
	public static boolean isPartEMR = false;
	
	/**
	 * Web and FTP connection values. setInfoDatabase can fill five of these edit boxes from a
	 * scanned text, and isEnableWeb treats any non-empty serverWeb as web being enabled.
	 */
	public static String serverWeb = "";
	public static String serverFTP = "";
	public static String folderWeb = "";
	public static int portWeb = 21;
	public static int appointmentTime = 30;
	public static String userWeb = "";
	public static String passWeb = "";
	public static String nameExtra = "";
	public static String nameGift = "";
	/**
	 * Clinic details edited on the clinic tab, which setTab adds only in EMR mode. They are loaded
	 * and saved in every mode regardless.
	 */
	public static String clinicEmail = "";
	public static String clinicMobile = "";
	public static String clinicPhone = "";
	public static String specialization = "";
	public static String clinicAddress = "";
	public static String doctorName = "";
	/**
	 * Only reloadSetting reads these web messages and the isWebReceive flag, and only
	 * saveOptionWeb writes them, always under the all-zero GUID. webMessage0 uses the key
	 * webMessage, with no digit.
	 */
	public static String webMessage0 = "";
	public static String webMessage1 = "";
	public static String webMessage2 = "";
	public static String webMessage3 = "";
	public static String webUrl = "";
	public static boolean isWebReceive = true;

	/**
	 * Stored under the all-zero GUID next to companyInformation, and edited in
	 * editPrinterInformation.
	 */
	public static String printerInformation = "";

	/**
	 * Widget references bound in onCreate. They stay null until then, so setSettingComponent and
	 * writeSetting can only run on an instance whose onCreate has completed.
	 */
	private LanguageSpinner spinnerLanguage = null;
	private LanguageSpinner spinnerLanguagePrinter = null;
	private ScreenSpinner spinnerScreen = null;
	private RadioButton radioSmallFont = null;
	private RadioButton radioMediumFont = null;
	private RadioButton radioLargeFont = null;
	private RadioButton radioPrintFont00 = null;
	private RadioButton radioPrintFont01 = null;
	private RadioButton radioPrintFont02 = null;
	private RadioButton radioPrintFont03 = null;

	private CheckBox checkDeveloper = null;
	private CheckBox checkUseLatinName = null;
	private CheckBox checkUseRightLang = null;
	private CheckBox checkFormatNumSystem = null;
	private CheckBox checkShowCode = null;
	private CheckBox checkShowLatinName = null;
	private CheckBox checkShowTax = null;
	private CheckBox checkShowDisc = null;
	private CheckBox checkShowExtra = null;
	private CheckBox checkRateTax = null;
	private CheckBox checkRateDisc = null;
	private CheckBox checkNewAfterModified = null;
	private CheckBox checkShowProcesses = null;
	private CheckBox checkKeepScreen = null;
	private CheckBox checkAutoRotate = null;
	private CheckBox checkShowIcon = null;
	private CheckBox checkIconDelete = null;
	private CheckBox checkBarcodeOut = null;
	private CheckBox checkAutoSizeImage = null;
	private CheckBox checkSyncStartup = null;
	private CheckBox checkSaveBillNegative = null;
	private CheckBox checkAmountMatAuto = null;
	private CheckBox checkHideMatStore = null;
	private CheckBox checkNewAfterSave = null;
	private CheckBox checkShowBillNumber = null;
	private CheckBox checkShowPrice = null;
	private CheckBox checkPrintPreview = null;
	private CheckBox checkPrintBill = null;
	private CheckBox checkSaveDatePrinting = null;
	private CheckBox checkAccumulationMaterial = null;
	private CheckBox checkAccumulationMaterialInPrinter = null;
	private CheckBox checkSavePrint = null;
	private CheckBox checkPrintBoldFontBill = null;
	private CheckBox checkPrintBoldFontReport = null;
	private CheckBox checkPrintNotesBill = null;
	private CheckBox checkPrintUser = null;
	private CheckBox checkPrintCustInfo = null;
	private CheckBox checkPrintCustInfoQr = null;
	private CheckBox checkPrintBarcodeInvoice = null;
	private CheckBox checkPrintReportIncidentally = null;
	private CheckBox checkPrintReportColor = null;
	private CheckBox checkTestPrintersStartup = null;
	private CheckBox checkPrintBalanceCust = null;
	private CheckBox checkPrintRemoteSystem = null;
	private CheckBox checkPrintingOrdersAutomatically = null;
	private CheckBox checkPrintOrdersDepartments = null;
	private CheckBox checkAllowModifyAfterPrinting = null;
	private CheckBox checkConsolidateNumberPOS = null;
	private CheckBox checkShowImagePOS = null;
	private CheckBox checkRestartNumberDay = null;
	private CheckBox checkShowCalculatorAfterPrinting = null;
	private CheckBox checkPrintOrdersServer = null;
	private CheckBox checkServerSQL = null;
	private CheckBox checkServerHosts = null;
	private CheckBox checkBigServer = null;
	private CheckBox checkShowClosePos = null;
	private CheckBox checkAutoBackup = null;
	private CheckBox checkServerBackup = null;
	private CheckBox checkShowGroupsOneScreen = null;
	private CheckBox checkShowBalancesQuick = null;
	private CheckBox checkPriceOrder = null;
	private CheckBox checkManagerWeb = null;
	private CheckBox checkBillAccWeb = null;
	private CheckBox checkPartPos = null;
	private CheckBox checkPartHR = null;
	private CheckBox checkPartManufacture = null;
	private CheckBox checkPartEMR = null;

	private ArbDBEditText editBeginYear;
	private ArbDBEditText editSizeFontPrintBill;
	private ArbDBEditText editSizeFontPrintReport;
	private ArbDBEditText editCountPrint;
	private ArbDBEditText editNumReportPages;
	private ArbDBEditText editGroupCount;
	private ArbDBEditText editTableCount;
	private ArbDBEditText editGroupHeight;
	private ArbDBEditText editDetailsWidth;
	private ArbDBEditText editServerWeb;
	private ArbDBEditText editServerFTP;
	private ArbDBEditText editFolderWeb;
	private ArbDBEditText editUserWeb;
	private ArbDBEditText editPassWeb;
	private ArbDBEditText editPortSQL;
	private ArbDBEditText editPortHosts;
	private ArbDBEditText editPortWeb;
	private ArbDBEditText editAppointmentTime;
	private ArbDBEditText editPortClient;
	private ArbDBEditText editTax;
	private ArbDBEditText editDisc;
	private ArbDBEditText editBoxMax;
	private ArbDBEditText editAddQty;
	private ArbDBEditText editBarcodeCodeStart;
	private ArbDBEditText editBarcodeCodeEnd;
	private ArbDBEditText editBarcodeQtyStart;
	private ArbDBEditText editBarcodeQtyEnd;
	private ArbDBEditText editBarcodePriceStart;
	private ArbDBEditText editBarcodePriceEnd;
	private ArbDBEditText editMaterialCount;
	private ArbDBEditText editDecimalNumberPrice;
	private ArbDBEditText editDecimalNumberQty;
	private ArbDBEditText editShowUnityCount;
	private ArbDBEditText editShowMaxSearch;
	private ArbDBEditText editCompanyInformation;
	private ArbDBEditText editPrinterInformation;
	private ArbDBEditText editClinicEmail;
	private ArbDBEditText editClinicMobile;
	private ArbDBEditText editClinicPhone;
	private ArbDBEditText editSpecialization;
	private ArbDBEditText editClinicAddress;
	private ArbDBEditText editDoctorName;
	private AccountsEdit editAccountBox;
	private AccountsEdit editAccountBank;
	private AccountsEdit editAccountExpenses;
	private GroupsEdit editGroupDef;
	private PartsEdit editPartDef;
	private GroupsEdit editPrimaryMaterials;
	private ArbDBEditText editPosCustomerServer;
	private PosPatternsEdit editPosPatternsWeb;
	private BillsPatternsEdit editBillPatternsWeb;
	private PrintersEdit editPrinterBillsDef;
	private PrintersEdit editPrinterReportsDef;
	private PrintersEdit editPrinterOrdersDef;
	private BillsPatternsEdit editPatternsStoreIn;
	private BillsPatternsEdit editPatternsStoreOut;
	private BillsPatternsEdit editPatternsRawProductsOut;
	private BillsPatternsEdit editPatternsReadyProductIn;
	
	private ArbDBEditText editNameExtra;
	private ArbDBEditText editNameGift;

	/**
	 * One radio per TypePOS value. writeSetting tests them one after another, so the last checked
	 * radio in this order decides typePOS.
	 */
	private RadioButton radioTypeFull = null;
	private RadioButton radioTypeRestaurant = null;
	private RadioButton radioTypePharmacy = null;
	private RadioButton radioTypeSales = null;
	private RadioButton radioTypeSuperMarket = null;
	private RadioButton radioTypeMiniMarket = null;

	/**
	 * The card image view. It also serves as the guard in loadImage: while it is null, loadImage
	 * only clears bmpCard.
	 */
	private ImageView imageCard = null;

	/**
	 * Holds a picked bitmap only between onActivityResult and saveImage. Every path through
	 * loadImage sets it back to null, leaving the displayed image to imageCard alone.
	 */
	private Bitmap bmpCard;

	private boolean isSaveAuto = true;

	/**
	 * Current shop type. It is persisted as the integer from ord under the key TypePOS with the
	 * all-zero GUID, and decoded with modeTypePOS.
	 */
	public static TypePOS typePOS = TypePOS.Full;

	/**
	 * The order of the constants matches the numbers used by ord, but ord maps each constant
	 * explicitly, so reordering this enum would not change the stored integers.
	 */
	public enum TypePOS {
		Full, Restaurant, Pharmacy, Sales, SuperMarket, MiniMarket,
	}

	/**
	 * Encodes a type for storage: Full is 0, Restaurant 1, Pharmacy 2, Sales 3, SuperMarket 4 and
	 * MiniMarket 5. Passing null throws, because a switch on an enum calls ordinal() on its
	 * argument.
	 */
	public static int ord(TypePOS typePOS) {
		int nReturn = 0;

		switch (typePOS) {
		case Restaurant:
			nReturn = 1;
			break;
		case Pharmacy:
			nReturn = 2;
			break;
		case Sales:
			nReturn = 3;
			break;
		case SuperMarket:
			nReturn = 4;
			break;
		case MiniMarket:
			nReturn = 5;
			break;
		default:
			nReturn = 0;
		}
		return nReturn;
	}

	/**
	 * Returns the localized label for the static typePOS, not for an argument. Full is handled by
	 * the default branch.
	 */
	public static String getTextTypePOS() {
		String sReturn = "";
		switch (typePOS) {
		case Restaurant:
			sReturn = Global.getLang(R.string.restaurant);
			break;
		case Pharmacy:
			sReturn = Global.getLang(R.string.pharmacy);
			break;
		case Sales:
			sReturn = Global.getLang(R.string.sales);
			break;
		case SuperMarket:
			sReturn = Global.getLang(R.string.super_market);
			break;
		case MiniMarket:
			sReturn = Global.getLang(R.string.mini_market);
			break;
		default:
			sReturn = Global.getLang(R.string.full);
		}
		return sReturn;

	}

	/**
	 * Inverse of ord. For example, 3 sets Sales, while any index outside 1 to 5, such as 0, -1 or
	 * 9, sets Full.
	 */
	public static void modeTypePOS(int index) {
		switch (index) {
		case 1:
			typePOS = TypePOS.Restaurant;
			break;
		case 2:
			typePOS = TypePOS.Pharmacy;
			break;
		case 3:
			typePOS = TypePOS.Sales;
			break;
		case 4:
			typePOS = TypePOS.SuperMarket;
			break;
		case 5:
			typePOS = TypePOS.MiniMarket;
			break;
		default:
			typePOS = TypePOS.Full;

		}
	}

	/**
	 * Restores every option to its hard default and then applies mode overrides through
	 * startSettingApp. reloadSetting calls this before reading the store, so a key that was never
	 * saved comes out with the value set here.
	 */
	public static void startReseat() {

		// Copies indexLangDB as it stands at call time. reloadSetting reloads indexLangDB from the
		// store only after this method has returned.
		indexLangUser = indexLangDB;
		indexLangPrinter = 0;
		startLangDB = true;

		styleIndex = 1;
		styleIndexOld = 0;
		isDeveloper = false;
		isUseLatinName = false;
		isShowLatinName = false;
		isUseRightLang = false;
		isNewAfterModified = true;
		isShowProcesses = false;
		isKeepScreen = true;
		isShowIcon = true;
		isIconDelete = true;
		isBarcodeOut = true;
		isSyncStartup = true;
		isSaveBillNegative = false;
		isAutoSizeImage = true;

		isNewAfterSave = true;
		isShowBillNumber = true;

		isFormatNumSystem = true;
		isShowCode = true;

		// Some names assigned here, such as database1, portSQL, indexScreen and typeSize, are
		// inherited from ArbDbSetting rather than declared in this class. They are still reset
		// here together with the local fields.
		database1 = "Data;";
		companyInformation = "";
		numberAddQty = 1;

		isShowTax = true;
		isShowDisc = true;
		isShowExtra = false;
		isRateTax = true;
		isRateDisc = false;
		isShowPrice = true;
		isPrintPreview = true;
		isServerSQL = false;
		isServerHosts = false;
		isBigServer = false;
		isShowClosePos = false;
		isAutoBackup = true;
		isDriveBackup = false;
		isAmountMatAuto = false;
		isHideMatStore = false;
		isAccumulationMaterial = true;
		isAccumulationMaterialInPrinter = true;
		isShowGroupsOneScreen = false;
		isShowBalancesQuick = true;
		isPriceOrder = false;
		isManagerWeb = false;
		isBillAccWeb = false;

		indexScreen = 0;
		beginYear = 2018;

		// Default ports. writeSetting22 persists all three without an explicit GUID, and
		// reloadSettingUser reads them back.
		portSQL = 3309;
		portHosts = 2528;
		portClient = 2528;

		groupCount = 5;
		tableCount = 5;
		groupHeight = 10;
		detailsWidth = 10;
		taxDef = 0;
		discDef = 0;
		materialCount = 4;
		indexViewRest = 4;
		indexViewBill = 1;
		decimalNumberPrice = 2;
		decimalNumberQty = 3;
		showUnityCount = 3;
		showMaxSearch = 100;
		// Read back by reloadSetting under the all-zero GUID, so this 0 only remains when nothing
		// is stored.
		lastCountBills = 0;
		
		sizeFontPrintBill = 10;
		sizeFontPrintReport = 10;
		countPrint = 1;
		numReportPages = 2.5;
		accountBox = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";
		accountBank = "35FEBB40-3C8C-4128-B25F-57DA55DB125A";
		accountExpenses = "3D3E72A3-3C83-4A33-8F53-4AD92E2D97C3";
		posCustomerIP="";
		posPatternsWeb="8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2";
		billPatternsWeb="8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2";
		printerBillsDef="8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
		printerReportsDef="8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
		printerOrdersDef="00000000-0000-0000-0000-000000000000";
		parentCustomerDef = "EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38";
		parentSupplierDef = "1A1C59D1-7CED-409A-87F6-FA7580CADADB";
		parentEmployeeDef = "EFBA7AFC-7FAC-47DA-8AEC-4A2FD5489C48";
		// companyGUID also serves as the card image file name: loadImage, saveImage and
		// deleteImage all build their paths from it.
		companyGUID = "8A17E273-2DB1-44A6-BEB7-66318D4F9A39";
		groupDef = "00000000-0000-0000-0000-000000000000";
		partDef = "00000000-0000-0000-0000-000000000000";
		
		patternsReadyProductIn = "8DC7CE8C-5279-5CD9-B2DD-89FD4D713CF2";
		patternsRawProductsOut = "8DC7CE8C-527A-5CD9-B2DD-89FD4D713CF2";
		patternsStoreIn = "8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2";
		patternsStoreOut = "8DC7CE8C-5278-5CD9-B2DD-89FD4D713CF2";
		primaryMaterials = "00000000-0000-0000-0000-000000000000";

		isPrintBill = true;
		isSaveDatePrinting = true;
		isSavePrint = false;
		isPrintBoldFontBill = true;
		isPrintBoldFontReport = true;
		isPrintNotesBill = false;
		isPrintUser = false;
		isPrintCustInfo = false;
		isPrintCustInfoQr = false;
		isPrintBarcodeInvoice = false;
		isPrintReportIncidentally = false;
		printFontIndex = 0;
		isPrintReportColor = true;
		isTestPrintersStartup = false;
		isPrintBalanceCust = true;
		isPrintRemoteSystem = false;
		isPrintingOrdersAutomatically = true;
		isPrintOrdersDepartments = false;
		isAllowModifyAfterPrinting = false;
		isConsolidateNumberPOS = false;
		isShowImagePOS = true;

		isRestartNumberDay = false;
		isShowCalculatorAfterPrinting = false;
		isPrintOrdersServer = true;
		isWebReceive = true;

		isPartPos = true;
		isPartManufacture = false;
		isPartHR = false;
		isPartEMR = false;
		
		serverWeb = "";
		serverFTP = "";
		folderWeb = "";
		portWeb = 21;
		appointmentTime = 30;
		userWeb = "";
		passWeb = "";
		clinicEmail = "";
		clinicMobile = "";
		clinicPhone = "";
		specialization = "";
		clinicAddress = "";
		doctorName = "";
		printerInformation = "";

		// Full also makes ord(typePOS) return 0, which reloadSetting passes as the fallback when
		// it reads the key TypePOS.
		typePOS = TypePOS.Full;

		indexBackup = 0;
		mergeTime = "00:00";
		
		barcodeCodeStart = 0;
		barcodeCodeEnd = 0;
		barcodeQtyStart = 0;
		barcodeQtyEnd = 0;
		barcodePriceStart = 0;
		barcodePriceEnd = 0;

		nameExtra = "";
		nameGift = "";

		
		webMessage0 = "";
		webMessage1 = "";
		webMessage2 = "";
		webMessage3 = "";
		webUrl = "";
		
		// Tablets start at medium size with 2.5 report pages and other devices at small size with
		// 1.5. This overrides the numReportPages value assigned earlier in this method.
		if (ArbGlobal.isTab(Global.activity)){
			typeSize = ArbStyleActivity.TypeSize.Medium;
			numReportPages = 2.5;
		}else{
			typeSize = ArbStyleActivity.TypeSize.Small;
			numReportPages = 1.5;
		}
		

		// Mode overrides must run after the generic defaults so that they replace them; POS mode,
		// for example, then switches isShowTax and isShowDisc off.
		startSettingApp();
	}
	

	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Builds the screen: it binds every widget, hides the sections that do not apply to the
		// current app mode, and fills the widgets from the static options through
		// setSettingComponent.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		((TextView) findViewById(R.id.textTitle))
				.setText(R.string.acc_setting);
		// Language direction and colours are applied to the main layout before any widget is
		// bound.
		Global.setLayoutLang(this, R.id.layout_main);
		Global.setColorLayout(this, R.id.layout_main,true);
		ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
		// The menu icon calls finish(), which this class overrides to ask whether to save.
		imageMenu.setOnClickListener(new menu_click());

		// An exception while binding skips the rest of this block, including setSettingComponent,
		// and is logged under 105. setTab runs anyway because it sits outside the try.
		try {
			this.spinnerLanguage = (LanguageSpinner) findViewById(R.id.spinnerLanguage);
			// Custom spinners and pickers are given the activity through execute before
			// setSettingComponent sets their selection or GUID, so these calls must stay ahead of
			// it.
			this.spinnerLanguage.execute(this);
			this.spinnerLanguagePrinter = (LanguageSpinner) findViewById(R.id.spinnerLanguagePrinter);
			this.spinnerLanguagePrinter.execute(this);

			this.spinnerScreen = (ScreenSpinner) findViewById(R.id.spinnerScreen);
			this.spinnerScreen.execute(this);

			this.radioSmallFont = (RadioButton) findViewById(R.id.radioSmallFont);
			this.radioMediumFont = (RadioButton) findViewById(R.id.radioMediumFont);
			this.radioLargeFont = (RadioButton) findViewById(R.id.radioLargeFont);
			
			this.radioPrintFont00 = (RadioButton) findViewById(R.id.radioPrintFont00);
			this.radioPrintFont01 = (RadioButton) findViewById(R.id.radioPrintFont01);
			this.radioPrintFont02 = (RadioButton) findViewById(R.id.radioPrintFont02);
			this.radioPrintFont03 = (RadioButton) findViewById(R.id.radioPrintFont03);

			this.checkDeveloper = (CheckBox) findViewById(R.id.checkDeveloper);
			this.checkUseLatinName = (CheckBox) findViewById(R.id.checkUseLatinName);
			this.checkUseRightLang = (CheckBox) findViewById(R.id.checkUseRightLang);
			this.checkFormatNumSystem = (CheckBox) findViewById(R.id.checkFormatNumSystem);
			this.checkShowCode = (CheckBox) findViewById(R.id.checkShowCode);
			this.checkShowLatinName = (CheckBox) findViewById(R.id.checkShowLatinName);
			this.checkShowTax = (CheckBox) findViewById(R.id.checkShowTax);
			this.checkShowDisc = (CheckBox) findViewById(R.id.checkShowDisc);
			this.checkShowExtra = (CheckBox) findViewById(R.id.checkShowExtra);
			this.checkRateTax = (CheckBox) findViewById(R.id.checkRateTax);
			this.checkRateDisc = (CheckBox) findViewById(R.id.checkRateDisc);
			this.checkNewAfterModified = (CheckBox) findViewById(R.id.checkNewAfterModified);
			this.checkShowProcesses = (CheckBox) findViewById(R.id.checkShowProcesses);
			this.checkKeepScreen = (CheckBox) findViewById(R.id.checkKeepScreen);
			this.checkAutoRotate = (CheckBox) findViewById(R.id.checkAutoRotate);
			this.checkShowIcon = (CheckBox) findViewById(R.id.checkShowIcon);
			this.checkIconDelete = (CheckBox) findViewById(R.id.checkIconDelete);
			this.checkBarcodeOut = (CheckBox) findViewById(R.id.checkBarcodeOut);
			this.checkAutoSizeImage = (CheckBox) findViewById(R.id.checkAutoSizeImage);
			this.checkSyncStartup = (CheckBox) findViewById(R.id.checkSyncStartup);
			this.checkSaveBillNegative = (CheckBox) findViewById(R.id.checkSaveBillNegative);
			this.checkAmountMatAuto = (CheckBox) findViewById(R.id.checkAmountMatAuto);
			this.checkHideMatStore = (CheckBox) findViewById(R.id.checkHideMatStore);
			this.checkNewAfterSave = (CheckBox) findViewById(R.id.checkNewAfterSave);
			this.checkShowBillNumber = (CheckBox) findViewById(R.id.checkShowBillNumber);
			this.checkShowPrice = (CheckBox) findViewById(R.id.checkShowPrice);
			this.checkPrintPreview = (CheckBox) findViewById(R.id.checkPrintPreview);
			
			this.checkPrintBill= (CheckBox) findViewById(R.id.checkPrintBill);
			this.checkSaveDatePrinting= (CheckBox) findViewById(R.id.checkSaveDatePrinting);
			this.checkAccumulationMaterial= (CheckBox) findViewById(R.id.checkAccumulationMaterial);
			this.checkAccumulationMaterialInPrinter= (CheckBox) findViewById(R.id.checkAccumulationMaterialInPrinter);
			this.checkSavePrint= (CheckBox) findViewById(R.id.checkSavePrint);
			this.checkPrintBoldFontBill= (CheckBox) findViewById(R.id.checkPrintBoldFontBill);
			this.checkPrintBoldFontReport= (CheckBox) findViewById(R.id.checkPrintBoldFontReport);
			this.checkPrintNotesBill= (CheckBox) findViewById(R.id.checkPrintNotesBill);
			this.checkPrintUser= (CheckBox) findViewById(R.id.checkPrintUser);
			this.checkPrintCustInfo= (CheckBox) findViewById(R.id.checkPrintCustInfo);
			this.checkPrintCustInfoQr= (CheckBox) findViewById(R.id.checkPrintCustInfoQr);
			this.checkPrintBarcodeInvoice= (CheckBox) findViewById(R.id.checkPrintBarcodeInvoice);
			this.checkPrintReportIncidentally= (CheckBox) findViewById(R.id.checkPrintReportIncidentally);
			this.checkPrintReportColor= (CheckBox) findViewById(R.id.checkPrintReportColor);
			this.checkTestPrintersStartup= (CheckBox) findViewById(R.id.checkTestPrintersStartup);
			this.checkPrintBalanceCust= (CheckBox) findViewById(R.id.checkPrintBalanceCust);
			this.checkPrintRemoteSystem= (CheckBox) findViewById(R.id.checkPrintRemoteSystem);
			this.checkPrintingOrdersAutomatically= (CheckBox) findViewById(R.id.checkPrintingOrdersAutomatically);
			this.checkPrintOrdersDepartments= (CheckBox) findViewById(R.id.checkPrintOrdersDepartments);
			this.checkAllowModifyAfterPrinting= (CheckBox) findViewById(R.id.checkAllowModifyAfterPrinting);
			this.checkConsolidateNumberPOS= (CheckBox) findViewById(R.id.checkConsolidateNumberPOS);

			this.checkShowImagePOS= (CheckBox) findViewById(R.id.checkShowImagePOS);
			this.checkRestartNumberDay= (CheckBox) findViewById(R.id.checkRestartNumberDay);
			this.checkShowCalculatorAfterPrinting= (CheckBox) findViewById(R.id.checkShowCalculatorAfterPrinting);
			this.checkPrintOrdersServer= (CheckBox) findViewById(R.id.checkPrintOrdersServer);
			this.checkServerSQL = (CheckBox) findViewById(R.id.checkServerSQL);
			this.checkServerHosts = (CheckBox) findViewById(R.id.checkServerHosts);
			this.checkBigServer = (CheckBox) findViewById(R.id.checkBigServer);
			this.checkAutoBackup = (CheckBox) findViewById(R.id.checkAutoBackup);
			this.checkServerBackup = (CheckBox) findViewById(R.id.checkServerBackup);
			this.checkShowGroupsOneScreen = (CheckBox) findViewById(R.id.checkShowGroupsOneScreen);
			this.checkShowBalancesQuick = (CheckBox) findViewById(R.id.checkShowBalancesQuick);
			this.checkPriceOrder = (CheckBox) findViewById(R.id.checkPriceOrder);
			this.checkShowClosePos = (CheckBox) findViewById(R.id.checkShowClosePos);
			this.checkManagerWeb = (CheckBox) findViewById(R.id.checkManagerWeb);
			this.checkBillAccWeb = (CheckBox) findViewById(R.id.checkBillAccWeb);
			
			this.checkPartPos= (CheckBox) findViewById(R.id.checkPartPos);
			this.checkPartManufacture= (CheckBox) findViewById(R.id.checkPartManufacture);
			this.checkPartHR= (CheckBox) findViewById(R.id.checkPartHR);
			this.checkPartEMR= (CheckBox) findViewById(R.id.checkPartEMR);


			this.editBeginYear = (ArbDBEditText) findViewById(R.id.editBeginYear);
			this.editSizeFontPrintBill = (ArbDBEditText) findViewById(R.id.editSizeFontPrintBill);
			this.editSizeFontPrintReport = (ArbDBEditText) findViewById(R.id.editSizeFontPrintReport);
			this.editCountPrint= (ArbDBEditText) findViewById(R.id.editCountPrint);
			this.editNumReportPages= (ArbDBEditText) findViewById(R.id.editNumReportPages);
			this.editGroupCount = (ArbDBEditText) findViewById(R.id.editGroupCount);
			this.editTableCount = (ArbDBEditText) findViewById(R.id.editTableCount);
			this.editGroupHeight = (ArbDBEditText) findViewById(R.id.editGroupHeight);
			this.editDetailsWidth = (ArbDBEditText) findViewById(R.id.editDetailsWidth);
			this.editServerWeb = (ArbDBEditText) findViewById(R.id.editServerWeb);
			this.editServerFTP = (ArbDBEditText) findViewById(R.id.editServerFTP);
			this.editFolderWeb = (ArbDBEditText) findViewById(R.id.editFolderWeb);
			this.editUserWeb = (ArbDBEditText) findViewById(R.id.editUserWeb);
			this.editPassWeb = (ArbDBEditText) findViewById(R.id.editPassWeb);
			this.editPortSQL = (ArbDBEditText) findViewById(R.id.editPortSQL);
			this.editPortHosts = (ArbDBEditText) findViewById(R.id.editPortHosts);
			this.editPortWeb = (ArbDBEditText) findViewById(R.id.editPortWeb);
			this.editAppointmentTime = (ArbDBEditText) findViewById(R.id.editAppointmentTime);
			this.editPortClient = (ArbDBEditText) findViewById(R.id.editPortClient);
			this.editTax = (ArbDBEditText) findViewById(R.id.editTax);
			this.editDisc = (ArbDBEditText) findViewById(R.id.editDisc);
			this.editBoxMax = (ArbDBEditText) findViewById(R.id.editBoxMax);
			
			this.editAddQty = (ArbDBEditText) findViewById(R.id.editAddQty);
			this.editBarcodeCodeStart = (ArbDBEditText) findViewById(R.id.editBarcodeCodeStart);
			this.editBarcodeCodeEnd = (ArbDBEditText) findViewById(R.id.editBarcodeCodeEnd);
			this.editBarcodeQtyStart = (ArbDBEditText) findViewById(R.id.editBarcodeQtyStart);
			this.editBarcodeQtyEnd = (ArbDBEditText) findViewById(R.id.editBarcodeQtyEnd);
			this.editBarcodePriceStart = (ArbDBEditText) findViewById(R.id.editBarcodePriceStart);
			this.editBarcodePriceEnd = (ArbDBEditText) findViewById(R.id.editBarcodePriceEnd);
			
			this.editMaterialCount = (ArbDBEditText) findViewById(R.id.editMaterialCount);
			this.editDecimalNumberPrice = (ArbDBEditText) findViewById(R.id.editDecimalNumberPrice);
			this.editDecimalNumberQty = (ArbDBEditText) findViewById(R.id.editDecimalNumberQty);
			this.editShowUnityCount = (ArbDBEditText) findViewById(R.id.editShowUnityCount);
			this.editShowMaxSearch = (ArbDBEditText) findViewById(R.id.editShowMaxSearch);
			this.editCompanyInformation = (ArbDBEditText) findViewById(R.id.editCompanyInformation);
			this.editPrinterInformation = (ArbDBEditText) findViewById(R.id.editPrinterInformation);

			this.editClinicEmail = (ArbDBEditText) findViewById(R.id.editClinicEmail);
			this.editClinicMobile = (ArbDBEditText) findViewById(R.id.editClinicMobile);
			this.editClinicPhone = (ArbDBEditText) findViewById(R.id.editClinicPhone);
			this.editSpecialization = (ArbDBEditText) findViewById(R.id.editSpecialization);
			this.editClinicAddress = (ArbDBEditText) findViewById(R.id.editClinicAddress);
			this.editDoctorName = (ArbDBEditText) findViewById(R.id.editDoctorName);
			
			this.editAccountBox = (AccountsEdit) findViewById(R.id.editAccountBox);
			// All three account pickers receive the same filter text, Type = 1.
			this.editAccountBox.execute(this, "Type = 1");
			this.editAccountBank = (AccountsEdit) findViewById(R.id.editAccountBank);
			this.editAccountBank.execute(this, "Type = 1");
			this.editAccountExpenses = (AccountsEdit) findViewById(R.id.editAccountExpenses);
			this.editAccountExpenses.execute(this, "Type = 1");
			this.editGroupDef = (GroupsEdit) findViewById(R.id.editGroupDef);
			this.editGroupDef.execute(this);
			this.editPartDef = (PartsEdit) findViewById(R.id.editPartDef);
			this.editPartDef.execute(this);
			this.editPosCustomerServer= (ArbDBEditText) findViewById(R.id.editPosCustomerServer);
			
			this.editPosPatternsWeb= (PosPatternsEdit) findViewById(R.id.editPosPatternsWeb);
			this.editPosPatternsWeb.execute(this);
			this.editBillPatternsWeb= (BillsPatternsEdit) findViewById(R.id.editBillPatternsWeb);
			this.editBillPatternsWeb.execute(this);
			this.editPrinterBillsDef = (PrintersEdit) findViewById(R.id.editPrinterBillsDef);
			this.editPrinterBillsDef.execute(this);
			this.editPrinterReportsDef = (PrintersEdit) findViewById(R.id.editPrinterReportsDef);
			this.editPrinterReportsDef.execute(this);
			this.editPrinterOrdersDef = (PrintersEdit) findViewById(R.id.editPrinterOrdersDef);
			this.editPrinterOrdersDef.execute(this);

			this.editPatternsStoreIn= (BillsPatternsEdit) findViewById(R.id.editPatternsStoreIn);
			this.editPatternsStoreIn.execute(this);
			this.editPatternsStoreOut= (BillsPatternsEdit) findViewById(R.id.editPatternsStoreOut);
			this.editPatternsStoreOut.execute(this);
			this.editPrimaryMaterials= (GroupsEdit) findViewById(R.id.editPrimaryMaterials);
			this.editPrimaryMaterials.execute(this);
			this.editPatternsReadyProductIn= (BillsPatternsEdit) findViewById(R.id.editPatternsReadyProductIn);
			this.editPatternsReadyProductIn.execute(this);
			this.editPatternsRawProductsOut= (BillsPatternsEdit) findViewById(R.id.editPatternsRawProductsOut);
			this.editPatternsRawProductsOut.execute(this);
			
			this.radioTypeFull = (RadioButton) findViewById(R.id.radioTypeFull);
			this.radioTypeRestaurant = (RadioButton) findViewById(R.id.radioTypeRestaurant);
			this.radioTypePharmacy = (RadioButton) findViewById(R.id.radioTypePharmacy);
			this.radioTypeSales = (RadioButton) findViewById(R.id.radioTypeSales);
			this.radioTypeSuperMarket = (RadioButton) findViewById(R.id.radioTypeSuperMarket);
			this.radioTypeMiniMarket = (RadioButton) findViewById(R.id.radioTypeMiniMarket);

			this.editNameExtra = (ArbDBEditText) findViewById(R.id.editNameExtra);
			this.editNameGift = (ArbDBEditText) findViewById(R.id.editNameGift);
			
			ImageView imageBarcode = (ImageView) findViewById(R.id.imageBarcode);
			imageBarcode.setOnClickListener(new barcode_click());

			// Wires the card image and its delete icon, then shows the image named by the current
			// companyGUID.
			setImageCompany();
			
			// Sections are hidden by app mode. Account and Business1 keep most sections, each
			// other listed mode hides its own set, and modes not named here fall into the final
			// else branch.
			if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
				
				// Demo mode disables the manufacture, HR and EMR module boxes; the POS module box
				// stays editable.
				if(ArbDbSecurity.isDemo()){
					this.checkPartManufacture.setEnabled(false);
					this.checkPartHR.setEnabled(false);
					this.checkPartEMR.setEnabled(false);
				}

                // Business1 additionally hides the second order option, the POS module box, the
                // hosts server and the POS customer server settings.
                if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
                    findViewById(R.id.layoutOrderOption02).setVisibility(View.GONE);
                    findViewById(R.id.radioGroup02).setVisibility(View.GONE);
                    findViewById(R.id.checkPartPos).setVisibility(View.GONE);

                    findViewById(R.id.layoutPortServerHosts).setVisibility(View.GONE);
                    findViewById(R.id.layoutServerHosts).setVisibility(View.GONE);
                    findViewById(R.id.layoutPosCustomerServer).setVisibility(View.GONE);

                }

			} else {

				// Simplified mode hides the module choices, the second order option,
				// manufacturing, stock transfer, the unit count and all barcode settings.
				if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {

					findViewById(R.id.layoutPartApp00).setVisibility(View.GONE);
					findViewById(R.id.layoutPartApp01).setVisibility(View.GONE);
					
					findViewById(R.id.layoutOrderOption02).setVisibility(View.GONE);
					findViewById(R.id.radioGroup02).setVisibility(View.GONE);
					
					findViewById(R.id.layoutManufactureAll).setVisibility(View.GONE);
					findViewById(R.id.layoutStockTransferAll).setVisibility(View.GONE);
					
					findViewById(R.id.layoutShowUnityCount).setVisibility(View.GONE);
					
					findViewById(R.id.layoutBarcodeAll).setVisibility(View.GONE);
				}else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {

					// POS mode hides the module choices together with the web and SQL server
					// settings, but keeps the hosts server.
					findViewById(R.id.layoutPartApp00).setVisibility(View.GONE);
					findViewById(R.id.layoutPartApp01).setVisibility(View.GONE);
					
					findViewById(R.id.layoutMainWeb).setVisibility(View.GONE);
					findViewById(R.id.layoutPortServerSQL).setVisibility(View.GONE);
					findViewById(R.id.layoutServerSQL).setVisibility(View.GONE);
					

				}else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
					// Distribution keeps every section visible
				}else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.HR || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR) {

					// Pocket, HR and EMR hide departments tax and information, the module choices,
					// the second order option, barcode, manufacturing and stock transfer.
					findViewById(R.id.layoutDepartmentsTax).setVisibility(View.GONE);
					findViewById(R.id.layoutPartApp00).setVisibility(View.GONE);
					findViewById(R.id.layoutPartApp01).setVisibility(View.GONE);
					findViewById(R.id.layoutDepartmentsInformation).setVisibility(View.GONE);

					findViewById(R.id.layoutOrderOption02).setVisibility(View.GONE);
					findViewById(R.id.radioGroup02).setVisibility(View.GONE);
					
					findViewById(R.id.layoutBarcodeAll).setVisibility(View.GONE);

					findViewById(R.id.layoutManufactureAll).setVisibility(View.GONE);
					findViewById(R.id.layoutStockTransferAll).setVisibility(View.GONE);

				}else{

					// Any remaining mode, such as Waiter, Catalogue or Part, hides only the
					// departments tax and type layouts.
					findViewById(R.id.layoutDepartmentsTax).setVisibility(View.GONE);
					findViewById(R.id.layoutDepartmentsType).setVisibility(View.GONE);

				}
			}

			// When Global.isAppSync() is true, every mode except Waiter also loses the order, tax
			// and discount sections. This check runs after the mode checks, so it can hide
			// sections they kept.
			if (Global.isAppSync() && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Waiter) {
				findViewById(R.id.layoutOrderOption00).setVisibility(View.GONE);
				findViewById(R.id.layoutOrderOption01).setVisibility(View.GONE);
				findViewById(R.id.layoutOrderOption02).setVisibility(View.GONE);

				findViewById(R.id.layoutTax).setVisibility(View.GONE);
				findViewById(R.id.layoutDisc).setVisibility(View.GONE);
				findViewById(R.id.radioGroup02).setVisibility(View.GONE);
				
			}
			// Fills the widgets from the static options. It needs every lookup and execute call
			// above to have completed.
			setSettingComponent();
			
			TextView textTitle =(TextView)findViewById(R.id.textTitle);
			// A long press on the title makes the hidden developer section visible, and it stays
			// visible until the screen closes.
			textTitle.setOnLongClickListener(new developer_click());

		} catch (Exception ex) {
			Global.addError("105", ex);
		}
		setTab();
	}

	public class developer_click implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			findViewById(R.id.layoutDeveloper).setVisibility(View.VISIBLE);
			return true;
		}
	}
	
	/**
	 * Keeps the previous index in styleIndexOld and writes the new one under both the current user
	 * GUID and the all-zero GUID. reloadSettingUser reads this key with getUserGUID().
	 */
	public static void setStyle(int index) {
		try {

			styleIndexOld = styleIndex;
			styleIndex = index;
			setInt("styleIndex", styleIndex,getUserGUID());
			setInt("styleIndex", styleIndex,"00000000-0000-0000-0000-000000000000");
			
		} catch (Exception ex) {
			Global.addError("326", ex);
		}
	}
	
	/**
	 * Applies defaults that depend on the app mode and the SQL type. It runs at the end of
	 * startReseat, and reloadSetting then reads stored values over these, so a saved choice always
	 * wins over anything set here.
	 */
	public static void startSettingApp(){

		// Starts from Global.isApplication1(); Part mode later forces it to true.
		isKeepScreen = Global.isApplication1();
		// With a SQLite2 connection, auto backup starts on and the process display off; any other
		// SQL type gives the reverse pair.
		isAutoBackup = Global.conApp.typeSQL == ArbSQLClass.TypeSQL.SQLite2;
		isShowProcesses = Global.conApp.typeSQL != ArbSQLClass.TypeSQL.SQLite2;
		isAmountMatAuto = ((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) || (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified));
		isBillAccWeb = TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1;
		isPrintPreview = TypeApp.modeApp != ArbDbTypeApp.ModeApp.Waiter;
		// Simplified and POS show a single unit by default instead of the 3 set in startReseat.
		if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS){
			showUnityCount = 1;
		}
		// Account mode starts with both the SQL server and the hosts server switched on.
		if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account){
			isServerHosts = true;
			isServerSQL = true;
		}
		if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS){
			isShowTax = false;
			isShowDisc = false;
		}
		// Pocket uses a box limit of 25 and hides codes; Waiter, below, uses a box limit of 50.
		if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket){
			numberMaxBox = 25;
			isShowCode = false;
		}
		// Catalogue shows 3 materials and 4 groups, with all groups on one screen.
		if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue){
			materialCount = 3;
			groupCount = 4;
			isShowGroupsOneScreen = true;
		}
		if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter){
			numberMaxBox = 50;
		}

		// Part mode keeps prices visible, uses 3 groups and keeps the screen on, replacing the
		// isApplication1 result from above.
		if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Part){
			isShowPrice = true ;
			groupCount = 3 ;
			isKeepScreen = true ;
		}

		if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer){
			isShowPrice = true ;
		}

		if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1){
			isShowPrice = true ;
		}
	}


	/**
	 * Reads the options written without an explicit GUID, each with its current value as fallback,
	 * so a missing key keeps the value from startReseat or startSettingApp. Nothing is read when
	 * getUserGUID() equals the all-zero GUID. A failed read skips all the reads after it and is
	 * logged under 328.
	 */
	public static void reloadSettingUser() {
		Global.addMes("reloadSettingUser: " + getUserGUID());

		if (!getUserGUID().equals("00000000-0000-0000-0000-000000000000")) {
			try {
				 
				// styleIndex is the only value here read with an explicit GUID, the current
				// user's, which matches the first write in setStyle.
				styleIndex = getInt("styleIndex",styleIndex ,getUserGUID());
				// When no value is stored, the user language falls back to the database language.
				indexLangUser = getInt("indexLangUser", indexLangDB);
				isUseLatinName = getBool("isUseLatinName",isUseLatinName);
				// If no value is stored, right-to-left follows the language just loaded on the
				// previous line: it is true only when indexLangUser is 1.
				isUseRightLang = getBool("isUseRightLang",indexLangUser != 1 ? false : true);
				isFormatNumSystem = getBool("isFormatNumSystem",isFormatNumSystem);
				isShowCode = getBool("isShowCode",isShowCode);
				isNewAfterModified = getBool("isNewAfterModified",isNewAfterModified);
				isShowProcesses = getBool("isShowProcesses",isShowProcesses);
				isKeepScreen = getBool("isKeepScreen",isKeepScreen);
				isSyncStartup = getBool("isSyncStartup",isSyncStartup);
				isSaveBillNegative = getBool("isSaveBillNegative",isSaveBillNegative);
				isNewAfterSave = getBool("isNewAfterSave",isNewAfterSave);
				isShowBillNumber = getBool("isShowBillNumber",isShowBillNumber);
				isShowPrice = getBool("isShowPrice",isShowPrice);
				isPrintPreview = getBool("isPrintPreview",isPrintPreview);
				isPrintBill= getBool("isPrintBill",isPrintBill);
				isSaveDatePrinting= getBool("isSaveDatePrinting",isSaveDatePrinting);
				isAccumulationMaterial= getBool("isAccumulationMaterial",isAccumulationMaterial);
				isAccumulationMaterialInPrinter= getBool("isAccumulationMaterialInPrinter",isAccumulationMaterialInPrinter);
				isSavePrint = getBool("isSavePrint",isSavePrint);
				isPrintBoldFontBill = getBool("isPrintBoldFontBill",isPrintBoldFontBill);
				isPrintBoldFontReport = getBool("isPrintBoldFontReport",isPrintBoldFontReport);
				isPrintNotesBill = getBool("isPrintNotesBill",isPrintNotesBill);
				isPrintUser = getBool("isPrintUser",isPrintUser);
				isPrintCustInfo = getBool("isPrintCustInfo",isPrintCustInfo);
				isPrintCustInfoQr = getBool("isPrintCustInfoQr",isPrintCustInfoQr);
				isPrintBarcodeInvoice = getBool("isPrintBarcodeInvoice",isPrintBarcodeInvoice);
				isPrintReportIncidentally = getBool("isPrintReportIncidentally",isPrintReportIncidentally);
				// The key string isPrintont is shared with writeSetting22, so the two must change
				// together.
				printFontIndex = getInt("isPrintont", printFontIndex);
				isPrintReportColor = getBool("isPrintReportColor",isPrintReportColor);
				isTestPrintersStartup = getBool("isTestPrintersStartup",isTestPrintersStartup);
				isPrintBalanceCust = getBool("isPrintBalanceCust",isPrintBalanceCust);
				isPrintRemoteSystem = getBool("isPrintRemoteSystem",isPrintRemoteSystem);
				isPrintingOrdersAutomatically = getBool("isPrintingOrdersAutomatically",isPrintingOrdersAutomatically);
				isAllowModifyAfterPrinting = getBool("isAllowModifyAfterPrinting",isAllowModifyAfterPrinting);
				isShowCalculatorAfterPrinting = getBool("isShowCalculatorAfterPrinting",isShowCalculatorAfterPrinting);
				isPrintOrdersServer= getBool("isPrintOrdersServer",isPrintOrdersServer);
				isServerSQL = getBool("isServerSQL",isServerSQL);
				isServerHosts = getBool("isServerHosts",isServerHosts);
				isBigServer = getBool("isBigServer",isBigServer);
				isShowClosePos = getBool("isShowClosePos",isShowClosePos);
				isShowGroupsOneScreen = getBool("isShowGroupsOneScreen",isShowGroupsOneScreen);
				isShowBalancesQuick = getBool("isShowBalancesQuick",isShowBalancesQuick);
				isPriceOrder = getBool("isPriceOrder",isPriceOrder);
				isManagerWeb = getBool("isManagerWeb",isManagerWeb);
				isBillAccWeb = getBool("isBillAccWeb",isBillAccWeb);
				indexScreen = getInt("indexScreen", indexScreen);
				
				isPartPos = getBool("isPartPos",isPartPos);
				isPartManufacture = getBool("isPartManufacture",isPartManufacture);
				isPartHR = getBool("isPartHR",isPartHR);
				isPartEMR = getBool("isPartEMR",isPartEMR);
				
				// sizeFontPrintBill is read from the key sizeFontPrint, the same key
				// writeSetting22 writes.
				sizeFontPrintBill = getInt("sizeFontPrint",sizeFontPrintBill);
				sizeFontPrintReport = getInt("sizeFontPrintReport",sizeFontPrintReport);
				countPrint= getInt("countPrint",countPrint);
				numReportPages= getDouble("numReportPages",numReportPages);
				groupCount = getInt("groupCount", groupCount);
				tableCount = getInt("tableCount", tableCount);
				groupHeight = getInt("groupHeight", groupHeight);
				detailsWidth = getInt("detailsWidth", detailsWidth);
				
				portSQL = getInt("portSQL", portSQL);
				portHosts = getInt("portHosts", portHosts);
				portWeb = getInt("portWeb", portWeb);
				appointmentTime = getInt("appointmentTime", appointmentTime);
				portClient = getInt("portClient", portClient);
				
				clinicEmail = getStr("clinicEmail", clinicEmail);
				clinicMobile = getStr("clinicMobile", clinicMobile);
				clinicPhone = getStr("clinicPhone", clinicPhone);
				specialization = getStr("specialization", specialization);
				clinicAddress = getStr("clinicAddress", clinicAddress);
				doctorName = getStr("doctorName", doctorName);
				
				serverWeb = getStr("serverWeb", serverWeb);
				serverFTP = getStr("serverFTP", serverFTP);
				folderWeb = getStr("folderWeb", folderWeb);
				userWeb = getStr("userWeb", userWeb);
				passWeb = getStr("passWeb", passWeb);
				// numberMaxBox is inherited; startSettingApp gives it 25 in Pocket mode and 50 in
				// Waiter mode before this read.
				numberMaxBox = getInt("numberMaxBox", numberMaxBox);

				barcodeCodeStart= getInt("barcodeCodeStart",barcodeCodeStart);
				barcodeCodeEnd= getInt("barcodeCodeEnd",barcodeCodeEnd);
				barcodeQtyStart= getInt("barcodeQtyStart",barcodeQtyStart);
				barcodeQtyEnd= getInt("barcodeQtyEnd",barcodeQtyEnd);
				barcodePriceStart= getInt("barcodePriceStart",barcodePriceStart);
				barcodePriceEnd= getInt("barcodePriceEnd",barcodePriceEnd);
				
				numberAddQty= getDouble("numberAddQty",numberAddQty);
				materialCount = getInt("materialCount", materialCount);
				indexViewRest = getInt("indexViewRest", indexViewRest);
				indexViewBill = getInt("indexViewBill", indexViewBill);
				indexBackup = getInt("indexBackup", indexBackup);

				accountBox= getGUID("accountBox",accountBox);
				accountBank= getGUID("accountBank",accountBank);
				accountExpenses= getGUID("accountExpenses",accountExpenses);
				groupDef= getGUID("groupDef",groupDef);
				partDef= getGUID("partDef",partDef);

				parentCustomerDef= getGUID("parentCustomerDef",parentCustomerDef);
				parentSupplierDef= getGUID("parentSupplierDef",parentSupplierDef);
				parentEmployeeDef= getGUID("parentEmployeeDef",parentEmployeeDef);
				// Reading companyGUID here decides which card image file loadImage later opens.
				companyGUID= getGUID("companyGUID",companyGUID);
				posCustomerIP= getStr("posCustomerIP",posCustomerIP);
				posPatternsWeb= getGUID("posPatternsWeb",posPatternsWeb);
				billPatternsWeb= getGUID("billPatternsWeb",billPatternsWeb);

				// Reads the bills printer from the key printersDef, matching writeSetting22.
				printerBillsDef= getGUID("printersDef",printerBillsDef);
				printerReportsDef= getGUID("printerReportsDef",printerReportsDef);
				printerOrdersDef= getGUID("printerOrdersDef",printerOrdersDef);
				
				patternsStoreIn= getGUID("patternsStoreIn",patternsStoreIn);
				patternsStoreOut= getGUID("patternsStoreOut",patternsStoreOut);
				primaryMaterials= getGUID("primaryMaterials",primaryMaterials);
				patternsReadyProductIn= getGUID("patternsReadyProductIn",patternsReadyProductIn);
				patternsRawProductsOut= getGUID("patternsRawProductsOut",patternsRawProductsOut);

				// typeSize is stored as 0, 1 or 2. The current size is encoded as the fallback and
				// setTypeSize decodes the result.
				setTypeSize(getInt("typeSize",getTypeSize()));
				showMaxSearch= getInt("showMaxSearch",showMaxSearch);
				isShowImagePOS= getBool("isShowImagePOS",isShowImagePOS);
			

			} catch (Exception ex) {
				Global.addError("328", ex);
			}
		}
	}
	/**
	 * Full reload, in four steps: memory settings from the base class, hard and mode defaults,
	 * keys without an explicit GUID, and finally the keys under the all-zero GUID read below.
	 * Because each read falls back to the current value, a key absent from the store keeps the
	 * result of the step before it. A failure stops the remaining reads and is logged under 328.
	 */
	public static void reloadSetting() {
		try {
			Global.addMes("reloadSetting: " + getUserGUID());

			// This runs before startReseat, so any field that startReseat also assigns is
			// overwritten afterwards.
			reloadMemorySetting();

			startReseat();
			reloadSettingUser();

			indexStart = getInt("indexStart", 0,"00000000-0000-0000-0000-000000000000");
			// The fallback is indexLangDB as it stands before the next line reloads it from the
			// store.
			indexLangPrinter= getInt("indexLangPrinter", indexLangDB,"00000000-0000-0000-0000-000000000000");
			indexLangDB = getInt("indexLangDB", 0,"00000000-0000-0000-0000-000000000000");
			startLangDB = getBool("startLangDB", true,"00000000-0000-0000-0000-000000000000");
			
			isDeveloper = getBool("isDeveloper", isDeveloper,"00000000-0000-0000-0000-000000000000");
			isShowTax = getBool("isShowTax", isShowTax,"00000000-0000-0000-0000-000000000000");
			isShowDisc = getBool("isShowDisc", isShowDisc,"00000000-0000-0000-0000-000000000000");
			isShowExtra = getBool("isShowExtra", isShowExtra,"00000000-0000-0000-0000-000000000000");
			isRateTax = getBool("isRateTax", isRateTax,"00000000-0000-0000-0000-000000000000");
			isRateDisc= getBool("isRateDisc", isRateDisc,"00000000-0000-0000-0000-000000000000");
			taxDef = getDouble("taxDef", taxDef,"00000000-0000-0000-0000-000000000000");
			discDef = getDouble("discDef", discDef,"00000000-0000-0000-0000-000000000000");
			decimalNumberPrice= getInt("decimalNumberPrice", decimalNumberPrice,"00000000-0000-0000-0000-000000000000");
			decimalNumberQty= getInt("decimalNumberQty", decimalNumberQty,"00000000-0000-0000-0000-000000000000");
			showUnityCount= getInt("showUnityCount", showUnityCount,"00000000-0000-0000-0000-000000000000");
			isShowIcon= getBool("isShowIcon", isShowIcon,"00000000-0000-0000-0000-000000000000");
			isIconDelete= getBool("isIconDelete", isIconDelete,"00000000-0000-0000-0000-000000000000");
			isBarcodeOut= getBool("isBarcodeOut", isBarcodeOut,"00000000-0000-0000-0000-000000000000");
			
			companyInformation= getStr("companyInformation", companyInformation,"00000000-0000-0000-0000-000000000000");
			printerInformation= getStr("printerInformation", printerInformation,"00000000-0000-0000-0000-000000000000");
			// The stored integer goes through modeTypePOS, so an unknown number becomes Full. The
			// fallback, ord(typePOS), is 0 after startReseat.
			modeTypePOS(getInt("TypePOS", ord(typePOS),"00000000-0000-0000-0000-000000000000"));
			beginYear = getInt("beginYear", beginYear,"00000000-0000-0000-0000-000000000000");
			isShowLatinName = getBool("isShowLatinName", isShowLatinName,"00000000-0000-0000-0000-000000000000");
			isAutoBackup = getBool("isAutoBackup", isAutoBackup,"00000000-0000-0000-0000-000000000000");
			isDriveBackup = getBool("isDriveBackup", isDriveBackup,"00000000-0000-0000-0000-000000000000");
			isAmountMatAuto = getBool("isAmountMatAuto", isAmountMatAuto,"00000000-0000-0000-0000-000000000000");
			isHideMatStore = getBool("isHideMatStore", isHideMatStore,"00000000-0000-0000-0000-000000000000");
			isAutoSizeImage= getBool("isAutoSizeImage", isAutoSizeImage,"00000000-0000-0000-0000-000000000000");
			
			// webMessage0 is read from the key webMessage, matching saveOptionWeb.
			webMessage0= getStr("webMessage", webMessage0,"00000000-0000-0000-0000-000000000000");
			webMessage1= getStr("webMessage1", webMessage1,"00000000-0000-0000-0000-000000000000");
			webMessage2= getStr("webMessage2", webMessage2,"00000000-0000-0000-0000-000000000000");
			webMessage3= getStr("webMessage3", webMessage3,"00000000-0000-0000-0000-000000000000");
			webUrl= getStr("webUrl", webUrl,"00000000-0000-0000-0000-000000000000");
			isWebReceive= getBool("isWebReceive", isWebReceive,"00000000-0000-0000-0000-000000000000");
			
			lastCountBills= getInt("lastCountBills", lastCountBills,"00000000-0000-0000-0000-000000000000");
			nameExtra= getStr("nameExtra", nameExtra,"00000000-0000-0000-0000-000000000000");
			nameGift= getStr("nameGift", nameGift,"00000000-0000-0000-0000-000000000000");
			
			isPrintOrdersDepartments= getBool("isPrintOrdersDepartments", isPrintOrdersDepartments,"00000000-0000-0000-0000-000000000000");
			isConsolidateNumberPOS= getBool("isConsolidateNumberPOS", isConsolidateNumberPOS,"00000000-0000-0000-0000-000000000000");
			isRestartNumberDay= getBool("isRestartNumberDay", isRestartNumberDay,"00000000-0000-0000-0000-000000000000");
			
		} catch (Exception ex) {
			Global.addError("328", ex);
		}
	}

	
	/**
	 * Copies every static option into its widget, the reverse of writeSetting. An exception, for
	 * example from a widget that findViewById did not find, stops the remaining assignments and is
	 * logged under 329.
	 */
	private void setSettingComponent() {
		try {
			
			this.spinnerLanguage.setSelection(indexLangUser);
			this.spinnerLanguagePrinter.setSelection(indexLangPrinter);
			this.spinnerScreen.setSelection(indexScreen);
			
			// Each radio is checked only when typeSize equals its size.
			this.radioSmallFont.setChecked(typeSize == ArbStyleActivity.TypeSize.Small);
			this.radioMediumFont.setChecked(typeSize == ArbStyleActivity.TypeSize.Medium);
			this.radioLargeFont.setChecked(typeSize == ArbStyleActivity.TypeSize.Large);

			// A printFontIndex outside 0 to 3 leaves all four radios unchecked, and writeSetting
			// would then store 0.
			this.radioPrintFont00.setChecked(printFontIndex == 0);
			this.radioPrintFont01.setChecked(printFontIndex == 1);
			this.radioPrintFont02.setChecked(printFontIndex == 2);
			this.radioPrintFont03.setChecked(printFontIndex == 3);

			this.checkDeveloper.setChecked(isDeveloper);
			this.checkUseLatinName.setChecked(isUseLatinName);
			this.checkUseRightLang.setChecked(isUseRightLang);
			this.checkFormatNumSystem.setChecked(isFormatNumSystem);
			this.checkShowCode.setChecked(isShowCode);
			this.checkShowTax.setChecked(isShowTax);
			this.checkShowDisc.setChecked(isShowDisc);
			this.checkShowExtra.setChecked(isShowExtra);
			this.checkRateTax.setChecked(isRateTax);
			this.checkRateDisc.setChecked(isRateDisc);
			this.checkShowIcon.setChecked(isShowIcon);
			this.checkIconDelete.setChecked(isIconDelete);
			this.checkBarcodeOut.setChecked(isBarcodeOut);
			this.checkNewAfterModified.setChecked(isNewAfterModified);
			this.checkShowProcesses.setChecked(isShowProcesses);
			this.checkKeepScreen.setChecked(isKeepScreen);
			// isAutoRotate is shown and read back by writeSetting, but neither reload method nor
			// writeSetting22 handles it.
			this.checkAutoRotate.setChecked(isAutoRotate);
			this.checkSyncStartup.setChecked(isSyncStartup);
			this.checkSaveBillNegative.setChecked(isSaveBillNegative);
			this.checkAutoSizeImage.setChecked(isAutoSizeImage);
			this.checkNewAfterSave.setChecked(isNewAfterSave);
			this.checkShowBillNumber.setChecked(isShowBillNumber);
			this.checkShowPrice.setChecked(isShowPrice);
			this.checkPrintPreview.setChecked(isPrintPreview);
			this.checkPrintBill.setChecked(isPrintBill);
			this.checkSaveDatePrinting.setChecked(isSaveDatePrinting);
			this.checkAccumulationMaterial.setChecked(isAccumulationMaterial);
			this.checkAccumulationMaterialInPrinter.setChecked(isAccumulationMaterialInPrinter);
			this.checkSavePrint.setChecked(isSavePrint);
			this.checkPrintBoldFontBill.setChecked(isPrintBoldFontBill);
			this.checkPrintBoldFontReport.setChecked(isPrintBoldFontReport);
			this.checkPrintNotesBill.setChecked(isPrintNotesBill);
			this.checkPrintUser.setChecked(isPrintUser);
			this.checkPrintCustInfo.setChecked(isPrintCustInfo);
			this.checkPrintCustInfoQr.setChecked(isPrintCustInfoQr);
			this.checkPrintBarcodeInvoice.setChecked(isPrintBarcodeInvoice);
			this.checkPrintReportIncidentally.setChecked(isPrintReportIncidentally);
			this.checkPrintReportColor.setChecked(isPrintReportColor);
			this.checkTestPrintersStartup.setChecked(isTestPrintersStartup);
			this.checkPrintBalanceCust.setChecked(isPrintBalanceCust);
			this.checkPrintRemoteSystem.setChecked(isPrintRemoteSystem);
			this.checkPrintingOrdersAutomatically.setChecked(isPrintingOrdersAutomatically);
			this.checkPrintOrdersDepartments.setChecked(isPrintOrdersDepartments);
			this.checkAllowModifyAfterPrinting.setChecked(isAllowModifyAfterPrinting);
			this.checkConsolidateNumberPOS.setChecked(isConsolidateNumberPOS);
			this.checkShowImagePOS.setChecked(isShowImagePOS);
			this.checkRestartNumberDay.setChecked(isRestartNumberDay);
			this.checkShowCalculatorAfterPrinting.setChecked(isShowCalculatorAfterPrinting);
			this.checkPrintOrdersServer.setChecked(isPrintOrdersServer);
			this.checkServerSQL.setChecked(isServerSQL);
			this.checkServerHosts.setChecked(isServerHosts);
			this.checkBigServer.setChecked(isBigServer);
			this.checkShowClosePos.setChecked(isShowClosePos);
			this.checkAutoBackup.setChecked(isAutoBackup);
			// checkServerBackup is bound to isDriveBackup, and writeSetting reads it back into the
			// same field.
			this.checkServerBackup.setChecked(isDriveBackup);
			this.checkAmountMatAuto.setChecked(isAmountMatAuto);
			this.checkHideMatStore.setChecked(isHideMatStore);
			this.checkShowGroupsOneScreen.setChecked(isShowGroupsOneScreen);
			this.checkShowBalancesQuick.setChecked(isShowBalancesQuick);
			this.checkPriceOrder.setChecked(isPriceOrder);
			this.checkManagerWeb.setChecked(isManagerWeb);
			this.checkBillAccWeb.setChecked(isBillAccWeb);
			this.checkShowLatinName.setChecked(isShowLatinName);
			
			this.checkPartPos.setChecked(isPartPos);
			this.checkPartHR.setChecked(isPartHR);
			this.checkPartManufacture.setChecked(isPartManufacture);
			this.checkPartEMR.setChecked(isPartEMR);
			
			
			// Font sizes and the begin year go through setInt, and numReportPages through setQty.
			// The other numbers are shown with Integer.toString or Double.toString, so a taxDef of
			// 0 appears as 0.0. writeSetting parses all of them back with getInt or getDouble.
			this.editSizeFontPrintBill.setInt(sizeFontPrintBill);
			this.editSizeFontPrintReport.setInt(sizeFontPrintReport);
			this.editCountPrint.setText(Integer.toString(countPrint));
			this.editNumReportPages.setQty(numReportPages);
			this.editGroupCount.setText(Integer.toString(groupCount));
			this.editTableCount.setText(Integer.toString(tableCount));
			this.editGroupHeight.setText(Integer.toString(groupHeight));
			this.editDetailsWidth.setText(Integer.toString(detailsWidth));
			
			this.editClinicEmail.setText(clinicEmail);
			this.editClinicMobile.setText(clinicMobile);
			this.editClinicPhone.setText(clinicPhone);
			this.editSpecialization.setText(specialization);
			this.editClinicAddress.setText(clinicAddress);
			this.editDoctorName.setText(doctorName);
			
			this.editBeginYear.setInt(beginYear);
			this.editServerWeb.setText(serverWeb);
			this.editServerFTP.setText(serverFTP);
			this.editFolderWeb.setText(folderWeb);
			this.editUserWeb.setText(userWeb);
			this.editPassWeb.setText(passWeb);
			this.editPortSQL.setText(Integer.toString(portSQL));
			this.editPortHosts.setText(Integer.toString(portHosts));
			this.editPortWeb.setText(Integer.toString(portWeb));
			this.editAppointmentTime.setText(Integer.toString(appointmentTime));
			
			this.editPortClient.setText(Integer.toString(portClient));
			this.editTax.setText(Double.toString(taxDef));
			this.editDisc.setText(Double.toString(discDef));
			// numberMaxBox is inherited and shown in editBoxMax; writeSetting reads it back from
			// there.
			this.editBoxMax.setText(Integer.toString(numberMaxBox));
			
			this.editAddQty.setText(Double.toString(numberAddQty));
			this.editBarcodeCodeStart.setText(Integer.toString(barcodeCodeStart));
			this.editBarcodeCodeEnd.setText(Integer.toString(barcodeCodeEnd));
			this.editBarcodeQtyStart.setText(Integer.toString(barcodeQtyStart));
			this.editBarcodeQtyEnd.setText(Integer.toString(barcodeQtyEnd));
			this.editBarcodePriceStart.setText(Integer.toString(barcodePriceStart));
			this.editBarcodePriceEnd.setText(Integer.toString(barcodePriceEnd));

			this.editMaterialCount.setText(Integer.toString(materialCount));
			this.editDecimalNumberPrice.setText(Integer.toString(decimalNumberPrice));
			this.editDecimalNumberQty.setText(Integer.toString(decimalNumberQty));
			this.editShowUnityCount.setText(Integer.toString(showUnityCount));
			this.editShowMaxSearch.setText(Integer.toString(showMaxSearch));
		

			// Pickers receive the stored GUIDs, and writeSetting reads them back with getGUID.
			this.editAccountBox.setGUID(accountBox);
			this.editAccountBank.setGUID(accountBank);
			this.editAccountExpenses.setGUID(accountExpenses);
			this.editGroupDef.setGUID(groupDef);
			this.editPartDef.setGUID(partDef);
			
			this.editPosCustomerServer.setText(posCustomerIP);
			this.editPosPatternsWeb.setGUID(posPatternsWeb);
			this.editBillPatternsWeb.setGUID(billPatternsWeb);
			
			this.editPrinterBillsDef.setGUID(printerBillsDef);
			this.editPrinterReportsDef.setGUID(printerReportsDef);
			this.editPrinterOrdersDef.setGUID(printerOrdersDef);

			this.editPatternsStoreIn.setGUID(patternsStoreIn);
			this.editPatternsStoreOut.setGUID(patternsStoreOut);
			this.editPrimaryMaterials.setGUID(primaryMaterials);
			this.editPatternsReadyProductIn.setGUID(patternsReadyProductIn);
			this.editPatternsRawProductsOut.setGUID(patternsRawProductsOut);
		
			
			this.editCompanyInformation.setText(companyInformation);
			this.editPrinterInformation.setText(printerInformation);

			// At most one type radio is checked, the one matching typePOS.
			this.radioTypeFull.setChecked(typePOS == TypePOS.Full);
			this.radioTypeRestaurant.setChecked(typePOS == TypePOS.Restaurant);
			this.radioTypePharmacy.setChecked(typePOS == TypePOS.Pharmacy);
			this.radioTypeSales.setChecked(typePOS == TypePOS.Sales);
			this.radioTypeSuperMarket.setChecked(typePOS == TypePOS.SuperMarket);
			this.radioTypeMiniMarket.setChecked(typePOS == TypePOS.MiniMarket);
			
			this.editNameExtra.setText(nameExtra);
			this.editNameGift.setText(nameGift);
			

		} catch (Exception ex) {
			Global.addError("329", ex);
		}
	}
	
	/**
	 * Encodes typeSize for storage: Small is 0, Medium is 1, and anything else, including Large,
	 * is 2.
	 */
	private static int getTypeSize(){
		return typeSize == ArbStyleActivity.TypeSize.Small?0:(typeSize == ArbStyleActivity.TypeSize.Medium?1:2);
	}
	
	/**
	 * Decodes a stored number. 0 and 1 give Small and Medium, and every other value, for example
	 * 7, gives Large.
	 */
	private static void setTypeSize(int type){
		if (type == 0){
			typeSize = ArbStyleActivity.TypeSize.Small;
		}else if (type == 1){
			typeSize = ArbStyleActivity.TypeSize.Medium;
		}else{
			typeSize = ArbStyleActivity.TypeSize.Large;			
		}
	}

	
	/**
	 * Shows a progress dialog, runs writeSetting on a new thread, then closes the screen through
	 * closeFinish on the UI thread. closeFinish calls super.finish, so the save prompt in the
	 * overridden finish is not shown a second time. An exception on this thread, such as from
	 * sleep, is logged under 526 and skips both the close and the dialog cancel.
	 */
	public void writeSetting2() {
		final ProgressDialog dialog1 = ProgressDialog.show(this, "", ArbDbGlobal.getLang(R.string.meg_save_please_wait), true);
		Thread mThread = new Thread() {
			@Override
			public void run() {
				try {
					sleep(1);
					writeSetting();
					runOnUiThread(new Runnable() {
						public void run() {
							closeFinish();
						}
					});
					// The dialog is cancelled after the close has been posted to the UI thread; it
					// is not waiting for that close to run.
					dialog1.cancel();
				} catch (Exception e) {
					Global.addError("526", e);
				}
			}
		};

		mThread.start();
	}
	
	/**
	 * Copies every widget into the static options, applies the language rule for Latin names,
	 * persists through writeSetting22 and writeRegister, then asks Global.act on the UI thread to
	 * apply the change. When started from writeSetting2 it runs on that worker thread. Any failure
	 * is logged under 330, and the assignments made before it remain in memory.
	 */
	public void writeSetting() {
		try {
			// The language and Latin-name flag as they were before this save, kept for the rule
			// near the end that reacts to a language change.
			int indexLangUser_Hold = indexLangUser;
			boolean isUseLatinNameHold = isUseLatinName;

			isDeveloper = this.checkDeveloper.isChecked();
			
			isUseLatinName = this.checkUseLatinName.isChecked();
			isUseRightLang = this.checkUseRightLang.isChecked();
			isFormatNumSystem = this.checkFormatNumSystem.isChecked();
			isShowCode = this.checkShowCode.isChecked();
			isShowTax = this.checkShowTax.isChecked();
			isShowDisc = this.checkShowDisc.isChecked();
			isShowExtra = this.checkShowExtra.isChecked();
			isRateTax = this.checkRateTax.isChecked();
			isRateDisc = this.checkRateDisc.isChecked();
			
			isShowIcon = this.checkShowIcon.isChecked();
			isIconDelete = this.checkIconDelete.isChecked();
			isBarcodeOut = this.checkBarcodeOut.isChecked();
			
			isNewAfterModified = this.checkNewAfterModified.isChecked();
			isShowProcesses = this.checkShowProcesses.isChecked();
			isKeepScreen = this.checkKeepScreen.isChecked();
			isAutoRotate = this.checkAutoRotate.isChecked();
			isSyncStartup = this.checkSyncStartup.isChecked();
			isSaveBillNegative = this.checkSaveBillNegative.isChecked();
			isAutoSizeImage = this.checkAutoSizeImage.isChecked();
			isNewAfterSave = this.checkNewAfterSave.isChecked();
			isShowBillNumber = this.checkShowBillNumber.isChecked();
			isShowPrice = this.checkShowPrice.isChecked();
			isPrintPreview = this.checkPrintPreview.isChecked();

			isPrintBill= this.checkPrintBill.isChecked();
			isSaveDatePrinting= this.checkSaveDatePrinting.isChecked();
			isAccumulationMaterial= this.checkAccumulationMaterial.isChecked();
			isAccumulationMaterialInPrinter= this.checkAccumulationMaterialInPrinter.isChecked();
			isSavePrint = this.checkSavePrint.isChecked();
			isPrintBoldFontBill = this.checkPrintBoldFontBill.isChecked();
			isPrintBoldFontReport = this.checkPrintBoldFontReport.isChecked();
			isPrintNotesBill = this.checkPrintNotesBill.isChecked();
			isPrintUser = this.checkPrintUser.isChecked();
			isPrintCustInfo = this.checkPrintCustInfo.isChecked();
			isPrintCustInfoQr = this.checkPrintCustInfoQr.isChecked();
			isPrintBarcodeInvoice = this.checkPrintBarcodeInvoice.isChecked();
			isPrintReportIncidentally = this.checkPrintReportIncidentally.isChecked();
			isPrintReportColor = this.checkPrintReportColor.isChecked();
			isTestPrintersStartup = this.checkTestPrintersStartup.isChecked();
			isPrintBalanceCust = this.checkPrintBalanceCust.isChecked();
			isPrintRemoteSystem= this.checkPrintRemoteSystem.isChecked();
			isPrintingOrdersAutomatically= this.checkPrintingOrdersAutomatically.isChecked();
			isPrintOrdersDepartments= this.checkPrintOrdersDepartments.isChecked();
			isAllowModifyAfterPrinting= this.checkAllowModifyAfterPrinting.isChecked();
			isConsolidateNumberPOS= this.checkConsolidateNumberPOS.isChecked();
			isShowImagePOS= this.checkShowImagePOS.isChecked();
			
			isRestartNumberDay= this.checkRestartNumberDay.isChecked();
			isShowCalculatorAfterPrinting= this.checkShowCalculatorAfterPrinting.isChecked();
			isPrintOrdersServer = this.checkPrintOrdersServer.isChecked();
			isServerSQL = this.checkServerSQL.isChecked();
			isServerHosts = this.checkServerHosts.isChecked();
			isBigServer = this.checkBigServer.isChecked();
			isShowClosePos= this.checkShowClosePos.isChecked();
			isAutoBackup= this.checkAutoBackup.isChecked();
			isDriveBackup= this.checkServerBackup.isChecked();
			isAmountMatAuto= this.checkAmountMatAuto.isChecked();
			isHideMatStore= this.checkHideMatStore.isChecked();
			isShowGroupsOneScreen= this.checkShowGroupsOneScreen.isChecked();
			isShowBalancesQuick= this.checkShowBalancesQuick.isChecked();
			isPriceOrder= this.checkPriceOrder.isChecked();
			isManagerWeb= this.checkManagerWeb.isChecked();
			isBillAccWeb= this.checkBillAccWeb.isChecked();
			isShowLatinName= this.checkShowLatinName.isChecked();
			
			isPartPos= this.checkPartPos.isChecked();
			isPartManufacture= this.checkPartManufacture.isChecked();
			isPartHR= this.checkPartHR.isChecked();
			isPartEMR= this.checkPartEMR.isChecked();
			
			// Numeric boxes are parsed with getInt or getDouble; for values that do not fit, the
			// result depends on ArbDBEditText.
			sizeFontPrintBill = this.editSizeFontPrintBill.getInt();
			sizeFontPrintReport = this.editSizeFontPrintReport.getInt();
			countPrint = this.editCountPrint.getInt();
			numReportPages = this.editNumReportPages.getDouble();
			groupCount = this.editGroupCount.getInt();
			tableCount = this.editTableCount.getInt();
			groupHeight = this.editGroupHeight.getInt();
			detailsWidth = this.editDetailsWidth.getInt();
			
			clinicEmail = this.editClinicEmail.getStr();
			clinicMobile = this.editClinicMobile.getStr();
			clinicPhone = this.editClinicPhone.getStr();
			specialization = this.editSpecialization.getStr();
			clinicAddress = this.editClinicAddress.getStr();
			doctorName = this.editDoctorName.getStr();

			beginYear = this.editBeginYear.getInt();
			serverWeb = this.editServerWeb.getStr();
			serverFTP = this.editServerFTP.getStr();
			folderWeb = this.editFolderWeb.getStr();
			userWeb = this.editUserWeb.getStr();
			passWeb = this.editPassWeb.getStr();
			portSQL = this.editPortSQL.getInt();
			portHosts = this.editPortHosts.getInt();
			portWeb = this.editPortWeb.getInt();
			appointmentTime = this.editAppointmentTime.getInt();
			portClient = this.editPortClient.getInt();

			taxDef  = this.editTax.getDouble();
			discDef  = this.editDisc.getDouble();
			numberMaxBox  = this.editBoxMax.getInt();
			numberAddQty  = this.editAddQty.getDouble();
			
			barcodeCodeStart  = this.editBarcodeCodeStart.getInt();
			barcodeCodeEnd  = this.editBarcodeCodeEnd.getInt();
			barcodeQtyStart  = this.editBarcodeQtyStart.getInt();
			barcodeQtyEnd  = this.editBarcodeQtyEnd.getInt();
			barcodePriceStart  = this.editBarcodePriceStart.getInt();
			barcodePriceEnd  = this.editBarcodePriceEnd.getInt();

			materialCount  = this.editMaterialCount.getInt();
			
			decimalNumberPrice  = this.editDecimalNumberPrice.getInt();
			decimalNumberQty  = this.editDecimalNumberQty.getInt();
			showUnityCount  = this.editShowUnityCount.getInt();
			// Values above 5 are capped, so 8 is stored as 5. Smaller values, including 0 or
			// negative ones, pass through unchanged.
			if(showUnityCount > 5){
				showUnityCount = 5;
			}
			showMaxSearch  = this.editShowMaxSearch.getInt();

			accountBox = this.editAccountBox.getGUID();
			accountBank  = this.editAccountBank.getGUID();
			accountExpenses  = this.editAccountExpenses.getGUID();
			groupDef  = this.editGroupDef.getGUID();
			partDef  = this.editPartDef.getGUID();
			posCustomerIP  = this.editPosCustomerServer.getStr();
			
			posPatternsWeb  = this.editPosPatternsWeb.getGUID();
			billPatternsWeb  = this.editBillPatternsWeb.getGUID();

			printerBillsDef  = this.editPrinterBillsDef.getGUID();
			printerReportsDef  = this.editPrinterReportsDef.getGUID();
			printerOrdersDef  = this.editPrinterOrdersDef.getGUID();
			
			patternsStoreIn  = this.editPatternsStoreIn.getGUID();
			patternsStoreOut  = this.editPatternsStoreOut.getGUID();
			primaryMaterials  = this.editPrimaryMaterials.getGUID();
			patternsReadyProductIn  = this.editPatternsReadyProductIn.getGUID();
			patternsRawProductsOut  = this.editPatternsRawProductsOut.getGUID();

			companyInformation = this.editCompanyInformation.getStr();
			printerInformation = this.editPrinterInformation.getStr();
			
			nameExtra = this.editNameExtra.getStr();
			nameGift = this.editNameGift.getStr();

			indexLangUser = this.spinnerLanguage.getIndex();
			indexLangPrinter = this.spinnerLanguagePrinter.getIndex();
			indexScreen = this.spinnerScreen.getIndex();

			// If neither small nor medium is checked, Large is assumed.
			if (this.radioSmallFont.isChecked()) {
				typeSize = ArbStyleActivity.TypeSize.Small;
			} else if (this.radioMediumFont.isChecked()) {
				typeSize = ArbStyleActivity.TypeSize.Medium;
			} else {
				typeSize = ArbStyleActivity.TypeSize.Large;
			}

			// With no print-font radio checked, or only the first one, the index is 0.
			if (this.radioPrintFont01.isChecked()) {
				printFontIndex = 1;
			}else if (this.radioPrintFont02.isChecked()) {
				printFontIndex = 2;
			}else if (this.radioPrintFont03.isChecked()) {
				printFontIndex = 3;
			}else{
				printFontIndex = 0;
			}
			
			// Each test is independent, so if several radios were checked the last one would win.
			// If none is checked, typePOS keeps its previous value.
			if (this.radioTypeFull.isChecked()) {
				typePOS = TypePOS.Full;
			}
			if (this.radioTypeRestaurant.isChecked()) {
				typePOS = TypePOS.Restaurant;
			}
			if (this.radioTypePharmacy.isChecked()) {
				typePOS = TypePOS.Pharmacy;
			}
			if (this.radioTypeSales.isChecked()) {
				typePOS = TypePOS.Sales;
			}
			if (this.radioTypeSuperMarket.isChecked()) {
				typePOS = TypePOS.SuperMarket;
			}
			if (this.radioTypeMiniMarket.isChecked()) {
				typePOS = TypePOS.MiniMarket;
			}

			// The rule applies only when the language changed and the Latin-name box was left as
			// it was, and only when the old or the new index is 1. For example, from 0 to 1 with
			// Latin names off, isUseLatinName becomes true and isUseRightLang true. Going back
			// from 1 to 0 with Latin names on gives false and false.
			if((indexLangUser_Hold != indexLangUser) && isUseLatinNameHold == isUseLatinName){
				if(indexLangUser == 1 || indexLangUser_Hold ==1){
					isUseLatinName = !isUseLatinNameHold?true:false;	
					if (indexLangUser == 1){
						isUseRightLang = true;
					}else{
						isUseRightLang = false;
					}
				}
			}

			
			// Persistence has to come after every copy above, because writeSetting22 reads the
			// static fields, not the widgets.
			writeSetting22();
			writeRegister();

			Global.showMes(R.string.meg_save_setting);

			// changeSetting is posted to the UI thread because this method may be running on the
			// worker thread from writeSetting2.
			runOnUiThread(new Runnable() {
				public void run() {
					Global.act.changeSetting();
				}
			});

		} catch (Exception ex) {
			Global.addError("330", ex);
		}
		
	}
	
	/**
	 * Writes the web receive flag, the four messages and the URL under the all-zero GUID.
	 * writeSetting22 calls it last.
	 */
	public static void saveOptionWeb(){
		setBool("isWebReceive", isWebReceive,"00000000-0000-0000-0000-000000000000");
		
		setStr("webMessage", webMessage0,"00000000-0000-0000-0000-000000000000");
		setStr("webMessage1", webMessage1,"00000000-0000-0000-0000-000000000000");
		setStr("webMessage2", webMessage2,"00000000-0000-0000-0000-000000000000");
		setStr("webMessage3", webMessage3,"00000000-0000-0000-0000-000000000000");
		setStr("webUrl", webUrl,"00000000-0000-0000-0000-000000000000");
	}

	/**
	 * Persists the static options under the same key strings the reload methods read. The first
	 * block uses the two-argument setters, matching reloadSettingUser. The later block passes the
	 * all-zero GUID, matching the reads in reloadSetting, so a value must go in the block that
	 * matches where it is read.
	 */
	public void writeSetting22()  {
		// setStyle also writes this key, under both the user GUID and the all-zero GUID.
		setInt("styleIndex", styleIndex);

		setInt("indexLangUser", indexLangUser);
		setBool("isUseLatinName", isUseLatinName);
		setBool("isUseRightLang", isUseRightLang);
		setBool("isFormatNumSystem", isFormatNumSystem);
		setBool("isShowCode", isShowCode);
		
		setBool("isNewAfterModified", isNewAfterModified);
		setBool("isShowProcesses", isShowProcesses);
		setBool("isKeepScreen", isKeepScreen);
		setBool("isSyncStartup", isSyncStartup);
		setBool("isSaveBillNegative", isSaveBillNegative);
		setBool("isNewAfterSave", isNewAfterSave);
		setBool("isShowBillNumber", isShowBillNumber);
		setBool("isShowPrice", isShowPrice);
		setBool("isPrintPreview", isPrintPreview);
		setBool("isPrintBill", isPrintBill);
		setBool("isSaveDatePrinting", isSaveDatePrinting);
		setBool("isAccumulationMaterial", isAccumulationMaterial);
		setBool("isAccumulationMaterialInPrinter", isAccumulationMaterialInPrinter);
		setBool("isSavePrint", isSavePrint);
		setBool("isPrintBoldFontBill", isPrintBoldFontBill);
		setBool("isPrintBoldFontReport", isPrintBoldFontReport);
		setBool("isPrintNotesBill", isPrintNotesBill);
		setBool("isPrintUser", isPrintUser);
		setBool("isPrintCustInfo", isPrintCustInfo);
		setBool("isPrintCustInfoQr", isPrintCustInfoQr);
		setBool("isPrintBarcodeInvoice", isPrintBarcodeInvoice);
		setBool("isPrintReportIncidentally", isPrintReportIncidentally);
		
		// printFontIndex goes under the shared key string isPrintont.
		setInt("isPrintont", printFontIndex);
		
		setBool("isPrintReportColor", isPrintReportColor);
		setBool("isTestPrintersStartup", isTestPrintersStartup);
		setBool("isPrintBalanceCust", isPrintBalanceCust);
		setBool("isPrintRemoteSystem", isPrintRemoteSystem);
		setBool("isPrintingOrdersAutomatically", isPrintingOrdersAutomatically);
		setBool("isAllowModifyAfterPrinting", isAllowModifyAfterPrinting);
		setBool("isShowCalculatorAfterPrinting", isShowCalculatorAfterPrinting);
		setBool("isPrintOrdersServer", isPrintOrdersServer);
		setBool("isServerSQL", isServerSQL);
		setBool("isServerHosts", isServerHosts);
		setBool("isBigServer", isBigServer);
		setBool("isShowClosePos", isShowClosePos);
		setBool("isShowGroupsOneScreen", isShowGroupsOneScreen);
		setBool("isShowBalancesQuick", isShowBalancesQuick);
		setBool("isPriceOrder", isPriceOrder);
		setBool("isManagerWeb", isManagerWeb);
		setBool("isBillAccWeb", isBillAccWeb);
		
		setInt("indexScreen", indexScreen);
		
		setBool("isPartPos", isPartPos);
		setBool("isPartManufacture", isPartManufacture);
		setBool("isPartHR", isPartHR);
		setBool("isPartEMR", isPartEMR);
		
		// sizeFontPrintBill is written to the key sizeFontPrint, which reloadSettingUser reads.
		setInt("sizeFontPrint",sizeFontPrintBill);
		setInt("sizeFontPrintReport",sizeFontPrintReport);
		setInt("countPrint",countPrint);
		setDouble("numReportPages",numReportPages);
		setInt("groupCount",groupCount);
		setInt("tableCount",tableCount);
		setInt("groupHeight",groupHeight);
		setInt("detailsWidth",detailsWidth);
		setInt("portSQL",portSQL);
		setInt("portHosts",portHosts);
		setInt("portWeb",portWeb);
		setInt("appointmentTime",appointmentTime);
		setInt("portClient",portClient);

		setStr("clinicEmail",clinicEmail);
		setStr("clinicMobile",clinicMobile);
		setStr("clinicPhone",clinicPhone);
		setStr("specialization",specialization);
		setStr("clinicAddress",clinicAddress);
		setStr("doctorName",doctorName);
		
		setStr("serverWeb",serverWeb);
		setStr("serverFTP",serverFTP);
		setStr("folderWeb",folderWeb);
		setStr("userWeb",userWeb);
		setStr("passWeb",passWeb);
		setInt("numberMaxBox",numberMaxBox);
		
		setDouble("numberAddQty",numberAddQty);
		setInt("barcodeCodeStart",barcodeCodeStart);
		setInt("barcodeCodeEnd",barcodeCodeEnd);
		setInt("barcodeQtyStart",barcodeQtyStart);
		setInt("barcodeQtyEnd",barcodeQtyEnd);
		setInt("barcodePriceStart",barcodePriceStart);
		setInt("barcodePriceEnd",barcodePriceEnd);
		
		setInt("materialCount",materialCount);
		
		setGUID("accountBox",accountBox);
		setGUID("accountBank",accountBank);
		setGUID("accountExpenses",accountExpenses);
		setGUID("groupDef",groupDef);
		setGUID("partDef",partDef);
		
		setGUID("parentCustomerDef",parentCustomerDef);
		setGUID("parentSupplierDef",parentSupplierDef);
		setGUID("parentEmployeeDef",parentEmployeeDef);
		// Saving companyGUID records the card image changes made by onActivityResult or
		// deleteImage; until this runs, those changes exist only in memory.
		setGUID("companyGUID",companyGUID);
		setStr("posCustomerIP",posCustomerIP);
		setGUID("posPatternsWeb",posPatternsWeb);
		setGUID("billPatternsWeb",billPatternsWeb);
		
		// Bills printer under the key printersDef, matching reloadSettingUser.
		setGUID("printersDef",printerBillsDef);
		setGUID("printerReportsDef",printerReportsDef);
		setGUID("printerOrdersDef",printerOrdersDef);

		setGUID("patternsStoreIn",patternsStoreIn);
		setGUID("patternsStoreOut",patternsStoreOut);
		setGUID("primaryMaterials",primaryMaterials);
		setGUID("patternsReadyProductIn",patternsReadyProductIn);
		setGUID("patternsRawProductsOut",patternsRawProductsOut);
		
		
		setInt("showMaxSearch",showMaxSearch);
		// typeSize is stored as 0, 1 or 2 through getTypeSize.
		setInt("typeSize", getTypeSize());
		
		setBool("isShowImagePOS", isShowImagePOS);
		
		

		// Options from here down are written under the all-zero GUID, which is where reloadSetting
		// reads them.
		setInt("indexLangPrinter", indexLangPrinter, "00000000-0000-0000-0000-000000000000");
		
		setBool("isAutoBackup", isAutoBackup,"00000000-0000-0000-0000-000000000000");
		setBool("isDriveBackup", isDriveBackup,"00000000-0000-0000-0000-000000000000");
		
		setBool("isAmountMatAuto", isAmountMatAuto,"00000000-0000-0000-0000-000000000000");
		setBool("isHideMatStore", isHideMatStore,"00000000-0000-0000-0000-000000000000");
		
		

		setDouble("taxDef", taxDef,"00000000-0000-0000-0000-000000000000");
		setDouble("discDef",discDef,"00000000-0000-0000-0000-000000000000");
		setInt("decimalNumberPrice", decimalNumberPrice,"00000000-0000-0000-0000-000000000000");
		setInt("decimalNumberQty", decimalNumberQty,"00000000-0000-0000-0000-000000000000");
		setInt("showUnityCount", showUnityCount,"00000000-0000-0000-0000-000000000000");
		
		setBool("isShowTax",isShowTax,"00000000-0000-0000-0000-000000000000");
		setBool("isShowDisc",isShowDisc,"00000000-0000-0000-0000-000000000000");
		setBool("isShowExtra",isShowExtra,"00000000-0000-0000-0000-000000000000");
		setBool("isRateTax",isRateTax,"00000000-0000-0000-0000-000000000000");
		setBool("isRateDisc",isRateDisc,"00000000-0000-0000-0000-000000000000");
		
		setBool("isShowIcon",isShowIcon,"00000000-0000-0000-0000-000000000000");
		setBool("isIconDelete",isIconDelete,"00000000-0000-0000-0000-000000000000");
		setBool("isBarcodeOut",isBarcodeOut,"00000000-0000-0000-0000-000000000000");
		setBool("isDeveloper",isDeveloper,"00000000-0000-0000-0000-000000000000");
		// TypePOS is stored as its ord number, for example 1 for Restaurant.
		setInt("TypePOS", ord(typePOS),"00000000-0000-0000-0000-000000000000");
		setStr("companyInformation",companyInformation,"00000000-0000-0000-0000-000000000000");
		setStr("printerInformation",printerInformation,"00000000-0000-0000-0000-000000000000");
		
		
		setInt("beginYear", beginYear,"00000000-0000-0000-0000-000000000000");
		setBool("isShowLatinName",isShowLatinName,"00000000-0000-0000-0000-000000000000");
		setBool("isAutoSizeImage", isAutoSizeImage,"00000000-0000-0000-0000-000000000000");
		
		setBool("isConsolidateNumberPOS", isConsolidateNumberPOS,"00000000-0000-0000-0000-000000000000");
		
		
		setStr("nameExtra",nameExtra,"00000000-0000-0000-0000-000000000000");
		setStr("nameGift",nameGift,"00000000-0000-0000-0000-000000000000");
		
		setBool("isPrintOrdersDepartments", isPrintOrdersDepartments,"00000000-0000-0000-0000-000000000000");
		setBool("isRestartNumberDay", isRestartNumberDay,"00000000-0000-0000-0000-000000000000");
		
		// indexViewRest and indexViewBill go back to the two-argument setter, the same key the
		// static helpers below write.
		setInt("indexViewRest", indexViewRest);
		setInt("indexViewBill", indexViewBill);
		
		saveOptionWeb();
	}
	
	/**
	 * Persists only indexViewRest, without running the full writeSetting22; reloadSettingUser
	 * reads it from the same key.
	 */
	public static void setIndexViewRest(){
		setInt("indexViewRest", indexViewRest);
	}
	
	/**
	 * Persists only indexViewBill under the key reloadSettingUser reads.
	 */
	public static void setIndexViewBill(){
		setInt("indexViewBill", indexViewBill);
	}
	
	/**
	 * The only writer of indexBackup; reloadSettingUser reads it.
	 */
	public static void setIndexBackup(){
		setInt("indexBackup", indexBackup);
	}
	

	/**
	 * Closes through the base finish, skipping the save prompt of the overridden finish;
	 * writeSetting2 relies on this after saving.
	 */
	public void closeFinish() {
		super.finish();
	}
	
	/**
	 * Builds the tabs in order. General and the Cards tab are always added; the others depend on
	 * the app mode, the client tab depends on Global.isAppSync(), and the clinic tab appears only
	 * in EMR mode. A failure stops adding the remaining tabs and is logged under 332.
	 */
	private void setTab(){
		try{
			TabHost mTabHost = (TabHost)findViewById(R.id.tab_host) ;
			// setup() must run before any tab is added when the TabHost is found with
			// findViewById.
			mTabHost.setup();
	
			TabHost.TabSpec TabSpec01 = mTabHost.newTabSpec("tabGeneral") ;
			TabSpec01.setIndicator(Global.lang.getLang(R.string.acc_general)) ;
			TabSpec01.setContent(R.id.tabGeneral) ;
			mTabHost.addTab(TabSpec01) ;
	
			TabHost.TabSpec TabSpec04 = mTabHost.newTabSpec("tabCards") ;
			TabSpec04.setIndicator(Global.lang.getLang(R.string.default1)) ;
			TabSpec04.setContent(R.id.tabCards) ;
			mTabHost.addTab(TabSpec04) ;
	
			TabHost.TabSpec TabSpec02 = mTabHost.newTabSpec("tabOrders") ;
			TabSpec02.setIndicator(Global.lang.getLang(R.string.pos)) ;
			TabSpec02.setContent(R.id.tabOrders) ;
			// The POS tab appears in Account, POS, Distribution, Waiter, Catalogue and Part modes.
			if (
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account ||
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS ||
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution||
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter||
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue||
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.Part
				)
				mTabHost.addTab(TabSpec02);
	
			TabHost.TabSpec TabSpec06 = mTabHost.newTabSpec("tabAccounts") ;
			TabSpec06.setIndicator(Global.lang.getLang(R.string.accounts)) ;
			TabSpec06.setContent(R.id.tabAccounts) ;
			// The accounts tab appears in Account, Business1, Simplified, Distribution and Pocket
			// modes.
			if (
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account ||
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 ||
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified ||
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution||
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket
				)
			mTabHost.addTab(TabSpec06);
	
			TabHost.TabSpec TabSpec03 = mTabHost.newTabSpec("tabPrinter") ;
			TabSpec03.setIndicator(Global.lang.getLang(R.string.print)) ;
			TabSpec03.setContent(R.id.tabPrinter) ;
			// The printer tab is left out in modes such as Pocket, Catalogue, HR and EMR.
			if (
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account ||
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 ||
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified ||
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS ||
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution ||
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter
				)
			mTabHost.addTab(TabSpec03);
	
	
			TabHost.TabSpec TabSpec05 = mTabHost.newTabSpec("tabRename") ;
			TabSpec05.setIndicator(Global.lang.getLang(R.string.acc_rename)) ;
			TabSpec05.setContent(R.id.tabRename) ;
			// The rename tab appears only in Account and Distribution modes.
			if (
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account ||
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution
				)
			mTabHost.addTab(TabSpec05);
	
			TabHost.TabSpec TabSpec10 = mTabHost.newTabSpec("tabServer") ;
			TabSpec10.setIndicator(Global.lang.getLang(R.string.server)) ;
			TabSpec10.setContent(R.id.tabServer) ;
			// The server tab appears in Account, Business1 and POS modes.
			if (
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account ||
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 ||
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS
				)
			mTabHost.addTab(TabSpec10);

			TabHost.TabSpec TabSpec11 = mTabHost.newTabSpec("tabClient") ;
			TabSpec11.setIndicator(Global.lang.getLang(R.string.waiter)) ;
			TabSpec11.setContent(R.id.tabClient) ;
			// The client tab carries the waiter label and depends only on Global.isAppSync(), not
			// on the mode.
			if (Global.isAppSync()) 
			mTabHost.addTab(TabSpec11);
	
			TabHost.TabSpec TabSpec08 = mTabHost.newTabSpec("tabClinic") ;
			TabSpec08.setIndicator(Global.lang.getLang(R.string.clinic)) ;
			TabSpec08.setContent(R.id.tabClinic) ;
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR)
				mTabHost.addTab(TabSpec08);
				
		} catch (Exception ex) {
			Global.addError("332", ex);
		}
	}
	
	/**
	 * Stores the given string under the key DateExport; getDateExport below returns it, or an
	 * empty string if nothing was stored.
	 */
	public static void setDateExport1(String ver){
		setStr("DateExport", ver);
	}
	
	public static String getDateExport(){
		return getStr("DateExport", "");
	}
	
	public static boolean isFull() {
		return typePOS == TypePOS.Full ;
	}

	/**
	 * True for Full or Restaurant, except in Distribution mode, where it is always false.
	 * Pharmacy, for example, gives false in every mode.
	 */
	public static boolean isRestaurant() {
		
		return (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution )&&(typePOS == TypePOS.Full
				|| typePOS == TypePOS.Restaurant);
	}

	/**
	 * Distribution mode counts as sales whatever typePOS is. In other modes Full, SuperMarket,
	 * MiniMarket and Sales qualify, while Restaurant and Pharmacy do not.
	 */
	public static boolean isSales() {
		return TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution || typePOS == TypePOS.Full
				|| typePOS == TypePOS.SuperMarket
				|| typePOS == TypePOS.MiniMarket
				|| typePOS == TypePOS.Sales;
	}

	/**
	 * Goes through the overridden finish, so the save prompt appears.
	 */
	private class menu_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * The tags tell image_click which view was tapped: 1 opens the image picker and 0 deletes the
	 * image. The label gains the 500*250 size that saveImage resizes to.
	 */
	private void setImageCompany() {
		this.imageCard = (ImageView) findViewById(R.id.imageCard);
		this.imageCard.setTag(1);
		this.imageCard.setOnClickListener(new image_click());
		
		TextView textCardImage = (TextView) findViewById(R.id.textCardImage);
		textCardImage.setText(textCardImage.getText().toString() + "\n500*250");

		ImageView imageDeleteImage = (ImageView) findViewById(R.id.imageDeleteImage);
		imageDeleteImage.setTag(0);
		imageDeleteImage.setOnClickListener(new image_click());

		loadImage(companyGUID);

	}

	private class image_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag is unboxed from Integer, so a view with no tag would throw here. A tag other
			// than 0 or 1 does nothing.
			int id = (Integer) v.getTag();

			if (id == 1) {
				try {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					// Request code 1 is the code onActivityResult checks for a picked image.
					startActivityForResult(Intent.createChooser(intent,"Select Picture"), 1);
				} catch (Exception ex) {
					Global.addError("656", ex);
				}
			} else if (id == 0) {
				// After the delete, companyGUID is the all-zero GUID, and loading that GUID shows
				// the default card and hides the delete row.
				deleteImage();
				loadImage("00000000-0000-0000-0000-000000000000");

			}

		}
	}
	private class barcode_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// Request code 10 is the code onActivityResult checks for a scan result.
				Global.openBarcode(Setting.this, 10);
			} catch (Exception ex) {
				Global.addError("655", ex);
			}
		}
	}
	
	/**
	 * Handles two requests: 1 for a picked card image and 10 for scanned text. Errors from either
	 * path are logged under 657.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == 1) {
				if (resultCode == RESULT_OK) {
					bmpCard = ArbDbGlobal.setImageSD(this,data);
					
					// If no bitmap was produced, the card view, companyGUID and the stored file
					// all stay as they were.
					if (bmpCard != null) {
						imageCard.setImageBitmap(bmpCard);
						findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);

						data = null;
						// A new GUID gives the image a fresh file name. The previous file is not
						// removed here, and the new companyGUID reaches the store only when the
						// settings are saved.
						companyGUID = Global.newGuid();
						saveImage();
					}
				}
			}
			if (requestCode == 10) {
				if (resultCode == RESULT_OK) {
					// The scanned text arrives in the SCAN_RESULT extra and is split into web
					// settings by setInfoDatabase.
					String contents = data.getStringExtra("SCAN_RESULT");
					setInfoDatabase(contents);

				} else if (resultCode == RESULT_CANCELED) {
					showMes(ArbDbGlobal.getLang(R.string.cancel_barcode));
				}
			}
		} catch (Exception ex) {
			Global.addError("657", ex);
		}
	}

	/**
	 * Shows the card image for guid. The all-zero GUID, or a file that ArbImage.loadImage cannot
	 * load, shows the default drawable and hides the delete row; a successful load shows the
	 * delete row.
	 */
	private void loadImage(String guid) {
		try {
				if (imageCard == null) {
					bmpCard = null ;
				} else {
					if("00000000-0000-0000-0000-000000000000".equals(guid)){
							imageCard.setImageResource(R.drawable.arb_db_image_card);
							findViewById(R.id.linearDeleteImage).setVisibility(View.GONE);
						bmpCard = null ;
					}else {
						String imagesPath = ArbDbConst.defPath;
						if (!ArbImage.loadImage(this,imageCard,imagesPath,guid,true)) {
							imageCard.setImageResource(R.drawable.arb_db_image_card);
							findViewById(R.id.linearDeleteImage).setVisibility(View.GONE);
							bmpCard = null ;
						} else {
							findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);
						}
						bmpCard = null ;
					}
				}
		} catch (Exception ex) {
			Global.addError("658", ex);
		}

	}

	/**
	 * Fills the web edit boxes from newline-separated text, skipping empty lines. The first five
	 * non-empty lines go to server, folder, FTP server, user and password, and the fifth also
	 * ticks checkManagerWeb. Lines after the fifth are ignored. For example, a\nb\nc\nd\ne sets
	 * four boxes in the loop, and the trailing e becomes the password.
	 */
	public void setInfoDatabase(String strLink) {
		try {
			String str;
			String msgTypeDB;
			str = strLink;

			msgTypeDB = "\n";
			int num = -1;
			// Empty input changes nothing.
			if (str.equals("")) {
			} else {
				// Each pass cuts off one line and keeps the rest in str.
				while (str.indexOf(msgTypeDB) >= 0) {
					int i = str.indexOf(msgTypeDB);
					String corrects = str.substring(0, i);

					str = str.substring(i + msgTypeDB.length(), str.length());
					if (!corrects.equals("")) {
						// num counts only non-empty lines, so blank lines between values do not
						// shift the mapping.
						num = num + 1;
						if (num == 0)
							this.editServerWeb.setText(corrects);
						if (num == 1)
							this.editFolderWeb.setText(corrects);
						if (num == 2)
							this.editServerFTP.setText(corrects);
						if (num == 3)
							this.editUserWeb.setText(corrects);
						if (num == 4) {
							this.editPassWeb.setText(corrects);
							this.checkManagerWeb.setChecked(true);
						}
					}
				}
				// Text after the last newline is used only when it is the fifth value. In a\n\nb,
				// for example, a fills the server box, and b, being only the second value, is
				// dropped.
				if (!str.equals("")) {
					num = num + 1;
					if (num == 4){
						this.editPassWeb.setText(str);
						this.checkManagerWeb.setChecked(true);
					}
				}
			}

		} catch (Exception ex) {
			Global.addError("659", ex);
		}
	}

	/**
	 * Scales the bitmap to 500 by 250 unless it already has exactly that size, then writes it to
	 * the images folder under companyGUID. A 1000 by 500 picture, for example, is saved at 500 by
	 * 250.
	 */
	private void saveImage() {
		try {
			if (bmpCard != null) {
				if (!(bmpCard.getWidth() == 500&& bmpCard.getHeight() == 250)) {
					bmpCard = ArbImage.getResizedBitmap(bmpCard, 500, 250);
				}
				String imagesPath = ArbDbConst.defPath + "images//";
				ArbImage.saveBitmap(bmpCard,imagesPath + companyGUID, "");
			}
		} catch (Exception ex) {
			Global.addError("660", ex);
		}
	}

	private void deleteImage() {
		try {
			// This path starts at the external storage root, followed by the default path, the
			// images folder and companyGUID.
			String files = Environment.getExternalStorageDirectory() + ArbDbConst.defPath + "images//" + companyGUID;
			File file = new File(files);
			if (file.exists()) {
				file.delete();
			}
			// Resetting companyGUID to the all-zero GUID makes loadImage show the default card;
			// the store keeps the old value until the next save.
			companyGUID = "00000000-0000-0000-0000-000000000000";
		} catch (Exception ex) {
			Global.addError("661", ex);
		}
	}
	
	/**
	 * Empties the transaction tables and sets every material quantity to 0. Item tables are
	 * cleared before their parent tables. Each statement runs separately: if one throws, the
	 * earlier deletes stay done, the rest are skipped, and the error is logged under 662.
	 */
	public void clickDeleteAll(View v){
		try{
			Global.con().execute("delete from BillItems");
			Global.con().execute("delete from Bills");

			Global.con().execute("delete from PosItems");
			Global.con().execute("delete from Pos");
			
			Global.con().execute("delete from EntryBondsItems");
			Global.con().execute("delete from EntryBonds");
			
			Global.con().execute("delete from Bonds");
			
			Global.con().execute("delete from PosBonds");
			Global.con().execute("delete from OrdersWeb");
			Global.con().execute("delete from OrdersItemsWeb");
			Global.con().execute("delete from PaymentsWeb");
			Global.con().execute("delete from MoveStores");
			Global.con().execute("delete from ManufactureOperation");
			
			Global.con().execute("delete from Permanences");
			

			Global.con().execute("update Materials set Qty = 0");
			
		} catch (Exception ex) {
			Global.addError("662", ex);
		}
	}
	
	/**
	 * Removes bills flagged IsImport = 1 along with their entry bonds and items, then clears the
	 * export flag and export GUID on every Pos row. The first three deletes find their rows
	 * through subqueries on Bills, so the delete from Bills has to stay after them.
	 */
	public void clickReintegration(View v){
		try{
			Global.con().execute("delete from EntryBondsItems where ParentGUID in (select EntryGUID from Bills where IsImport = 1)");
			Global.con().execute("delete from EntryBonds where GUID in (select EntryGUID from Bills where IsImport = 1)");
			Global.con().execute("delete from BillItems where ParentGUID in (select GUID from Bills where IsImport = 1)");
			Global.con().execute("delete from Bills where IsImport = 1 ");
			Global.con().execute("update Pos set IsExport = 0");
			Global.con().execute("update Pos set ExportGUID = '00000000-0000-0000-0000-000000000000' ");
			
		} catch (Exception ex) {
			Global.addError("663", ex);
		}
		
	}
	
	public void clickPrintTest(View v){
		try{
			// This starts the background save, which also closes the screen when done; the print
			// below does not wait for it.
			writeSetting2();
            String guid = Global.con().getValueGuid("Pos","GUID","Number < 10");
            // Prints the Pos row found with Number below 10, using the printer currently chosen in
            // editPrinterBillsDef rather than the stored default.
            Global.printerGlobal.printBillNew2(this, guid,ArbDbPrinterGlobal.TypeBillPrint.POS,false,editPrinterBillsDef.getGUID() ,false);
            
		} catch (Exception ex) {
			Global.addError("403", ex);
		}
		
	}
	
	
	/**
	 * Runs the recursive save or load for the layout with id layoutID on a new thread, then calls
	 * setEndHistory on the UI thread. It returns before the work is done, so a caller cannot rely
	 * on the values being stored or shown when it returns. Errors are logged under 323.
	 */
	public static void settingLayout(final ArbDbStyleActivity activity,final int layoutID,final String key,final boolean isSave){
		try {
			Thread mThread = new Thread() {
				@Override
				public void run() {
					try {
						LinearLayout layout = (LinearLayout)activity.findViewById(layoutID);
						settingLayout(activity,layout,key,isSave);
					
						activity.runOnUiThread(new Runnable() {
							public void run() {
								try {
									activity.setEndHistory();	
								} catch (Exception e) {
									Global.addError("458",e);
								}
							}
						});

					} catch (Exception e) {
						Global.addError("323", e);
					}
				}
			};
			
			mThread.start();

		} catch (Exception e) {
			Global.addError("323", e);
		}
	}
	/**
	 * Walks the layout depth first, descending only into LinearLayout children, so views inside
	 * other ViewGroup types are not visited. Each tagged view is saved or loaded under key_tag;
	 * key bill with tag date gives bill_date. On load the stored value falls back to the widget's
	 * current value, so a missing key leaves the widget unchanged, and widget updates are posted
	 * to the UI thread.
	 */
	public static void settingLayout(final ArbDbStyleActivity activity,final LinearLayout layout,final String key,final boolean isSave){
		try {
			int i ;
			final int count = layout.getChildCount();
			for(i = 0;i < count;i++){
				View v = layout.getChildAt(i);
				if(v instanceof LinearLayout){
					LinearLayout layoutHold = (LinearLayout)v;
					settingLayout(activity,layoutHold,key,isSave);
				}else{
					// Untagged views are skipped. A tag that is not a String throws, and the catch
					// of this call then skips the rest of this layout level while the parent level
					// carries on.
					if(v.getTag() != null){
						String keyName = key + "_" + (String)v.getTag(); 
						// The type tests run in this order and the first match wins, so a widget
						// class that extends two of these types is handled by the earlier branch.
						if(v instanceof CalendarEdit){
							final CalendarEdit editDate = (CalendarEdit)v;
							if(isSave){
								setStr(keyName,editDate.getDateTime());
							}else{
								// The value is read on the calling thread and captured in a final
								// variable for the UI-thread runnable.
								final String s = getStr(keyName,editDate.getDateTime());
								activity.runOnUiThread(new Runnable() {
									public void run() {
										try {
											editDate.setDateTime(s);	
										} catch (Exception e) {
											Global.addError("458",e);
										}
									}
								});
							}
						}else if(v instanceof TimeEdit){
							final TimeEdit editTime = (TimeEdit)v;
							if(isSave){
								setStr(keyName,editTime.getTime());
							}else{
								final String s = getStr(keyName,editTime.getTime());
								activity.runOnUiThread(new Runnable() {
									public void run() {
										try {
											editTime.setTime(s);	
										} catch (Exception e) {
											Global.addError("458",e);
										}
									}
								});
							}
						}else if(v instanceof ArbDbSpinner){
							final ArbDbSpinner spinner = (ArbDbSpinner)v;
							if(isSave){
								// Spinners store their selected index as an integer.
								setInt(keyName,spinner.getIndex());
							}else{
								final int s = getInt(keyName,spinner.getIndex());
								activity.runOnUiThread(new Runnable() {
									public void run() {
										try {
											spinner.setSelection(s);	
										} catch (Exception e) {
											Global.addError("458",e);
										}
									}
								});
							}
						}else if(v instanceof ArbDbSearchEdit){
							final ArbDbSearchEdit edit = (ArbDbSearchEdit)v;
							if(isSave){
								// Search pickers store their GUID through setStr, not setGUID.
								setStr(keyName,edit.getGUID());
							}else{
								final String s = getStr(keyName,edit.getGUID());
								activity.runOnUiThread(new Runnable() {
									public void run() {
										try {
											edit.setGUID(s);
										} catch (Exception e) {
											Global.addError("458",e);
										}
									}
								});
							}
						}else if(v instanceof ArbDBEditText){
							final ArbDBEditText edit = (ArbDBEditText)v;
							if(isSave){
								// Plain edit boxes store their text as a string.
								setStr(keyName,edit.getStr());
							}else{
								final String s = getStr(keyName,edit.getStr());
								activity.runOnUiThread(new Runnable() {
									public void run() {
										try {
											edit.setText(s);	
										} catch (Exception e) {
											Global.addError("458",e);
										}
									}
								});
							}
						}else if(v instanceof CheckBox){
							final CheckBox checkBox = (CheckBox)v;
							if(isSave){
								setBool(keyName,checkBox.isChecked());
							}else{
								final boolean s =getBool(keyName,checkBox.isChecked());
								activity.runOnUiThread(new Runnable() {
									public void run() {
										try {
											checkBox.setChecked(s);
										} catch (Exception e) {
											Global.addError("458",e);
										}
									}
								});
							}
						}else if(v instanceof RadioButton){
							final RadioButton radioButton = (RadioButton)v;
							if(isSave){
								// Each radio button stores its own checked flag, so a group of
								// radios needs a tag on every button to be restored.
								setBool(keyName,radioButton.isChecked());
							}else{
								final boolean s = getBool(keyName,radioButton.isChecked());
								activity.runOnUiThread(new Runnable() {
									public void run() {
										try {
											radioButton.setChecked(s);
										} catch (Exception e) {
											Global.addError("458",e);
										}
									}
								});
							}
						}
					}
				}
			}

		} catch (Exception e) {
			Global.addError("458", e);
		}
	}
	
	public void clickAutoBackup(View v){
		try {
			// The new object is not kept, so any effect comes from its constructor. Errors are
			// logged under 458.
			new AppBackupAuto(true,true,true,"now_",true);
		} catch (Exception e) {
			Global.addError("458", e);
		}
	}
	
	/**
	 * Every close through finish, including the menu icon, shows this prompt. OK saves in the
	 * background and closes when done, No closes without saving through quit, and Cancel keeps the
	 * screen open.
	 */
	@Override
	public void finish() {
		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(ArbDbGlobal.getLang(R.string.meg_want_save_changes1));
			// The prompt cannot be dismissed from outside, so one of the three buttons has to be
			// chosen.
			builder.setCancelable(false);
			
			builder.setPositiveButton(Global.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					writeSetting2();
				}
			});
			
			builder.setNeutralButton(Global.getLang(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			builder.setNegativeButton(Global.getLang(R.string.acc_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					quit();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();

		} catch (Exception e) {
			Global.addError("458", e);
		}
	}
	
	/**
	 * Closes through the base finish without saving, skipping the prompt.
	 */
	public void quit(){
		super.finish();
	}
	
	/**
	 * Moves every Pos row that has the first pattern GUID to the second one and numbers the moved
	 * rows after the current maxima of Number and NumberDay, in cursor order. With maxima 40 and 7
	 * and two matching rows, for example, the rows become 41 with day 8 and 42 with day 9. Errors
	 * are logged under 314.
	 */
	public void clickClearMes(View v){
		
		try {
			ArbDbCursor c = null; 
			String sql = " select GUID from Pos where PosPatternsGUID = '8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2'";
			// Both maxima are read once, before the loop, and an empty condition string is passed
			// for each.
			int number = Global.con().getValueMax("Pos","Number", "");
			int numberDay = Global.con().getValueMax("Pos","NumberDay", "");

			try {
				
				c = Global.con().rawQuery(sql);
				
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

					number++;
					numberDay++;
					String guid = c.getGuid("GUID");
					sql = "update Pos set PosPatternsGUID = '8DC7CE8C-1234-5CD9-B2DD-89FD4D713CF2', Number = " + Integer.toString(number) + ", NumberDay = " + Integer.toString(numberDay) + " where GUID = '" + guid + "'";
					Global.con().execute(sql);
				}
			} finally {
				// The cursor is closed even when an update inside the loop throws.
				if (c != null)
					c.close();
			}
			
		} catch (Exception ex) {
			Global.addError("314", ex);
		}
	}

	/**
	 * Web counts as enabled whenever serverWeb is non-empty, whether or not the other web fields
	 * are set.
	 */
	public static boolean isEnableWeb() {
		return !serverWeb.equals("");
	}
}
