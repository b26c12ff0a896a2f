/*
 * Sends bills, kitchen orders, barcodes and reports to receipt or page printers. Each public print
 * method starts a background thread that reads the printer's row from Printers into a TPrinter.
 * That thread then builds either a Bitmap or a PrintText array through the separate print classes.
 * It posts the device call to the UI thread with runOnUiThread. Driver objects are kept in the
 * printerBase array and reused until close(). Orders go first to the default order printer and
 * then to each part's printer, and the item GUIDs they gather end in one update of
 * PosItems.Printer.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbprint.ArbPrinterBase;
import com.dalvevex.arbprint.ArbPrinterBixolon;
import com.dalvevex.arbprint.ArbPrinterClass;
import com.dalvevex.arbprint.ArbPrinterClass.PrinterCompany;
import com.dalvevex.arbprint.ArbPrinterESC;
import com.dalvevex.arbprint.ArbPrinterEpson;
import com.dalvevex.arbprint.ArbPrinterGlobal;
import com.dalvevex.arbprint.ArbPrinterGolden;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbImage;

public class ArbDbPrinterGlobal {

    /**
     * Chooses the builder in printBillNew2. Bill and Marge both use BillPrint, and Marge passes
     * true for isMarge. Cancel and Fund images are not saved to disk, and only POS can be printed
     * as text or followed by the remote-system image.
     */
    public enum TypeBillPrint {
        POS, Bill, Bond, Fund, Marge, Cancel, BondPos
    }

    /**
     * In-memory copy of one Printers row. getPrinter returns these defaults when no row matches or
     * the query fails, so an unknown GUID behaves as a General, network, image-printing printer
     * with the drawer flag on and footer 3.
     */
    public class TPrinter {
        PrinterCompany company = PrinterCompany.General;
        ArbPrinterClass.TypeConnection contact = ArbPrinterClass.TypeConnection.Network;
        String guid = "";
        String server = "";
        int model = 0;
        boolean isChinese = false;
        boolean isPrintImage = true;
        /**
         * Read as 0 or not 0 by getPrinterBase: 0 gives 32 characters per line, anything else
         * gives 40. getPrinter sets it to -1 for General printers, and that value reaches the
         * bitmap builders.
         */
        int sizePage = 0;
        public boolean isBuzzer = false;
        public boolean isOpenDrawer = true;
        /**
         * Passed as footerPrint to every bitmap builder and copied into the driver's footerPrint.
         */
        int footer = 3;
    }

    /**
     * Cache of opened drivers, created with 25 slots on first use and filled from the front. Every
     * call to getPrinterBase happens inside a runnable posted to the UI thread, so the cache is
     * read and grown there. Entries stay until close() disconnects them and drops the array.
     */
    private ArbPrinterBase[] printerBase;
    /**
     * Read only by getBitmapFund. It is written under a lock on this object by printFund and by
     * the preview runnable in printBillNew2.
     */
    private MovementFundAdapter movementFundAdapter;
    
    /**
     * Maps the stored Company code: 1 gives Golden, 2 Epson, 3 Bixolon and 4 ESC. Every other
     * value, for example 0 or 7, gives General.
     */
    public static PrinterCompany getPrinterName(int name) {
        PrinterCompany result = PrinterCompany.General;
        if (name == 1) {
            result = PrinterCompany.Golden;
        } else if (name == 3) {
            result = PrinterCompany.Bixolon;
        } else if (name == 2) {
            result = PrinterCompany.Epson;
        } else if (name == 4) {
            result = PrinterCompany.ESC;
        }
        return result;
    }

    /**
     * Looks up the user's PrinterGUID in Users and returns it unless it equals the all-zero GUID.
     * A query error is logged, and that case or the all-zero case both return
     * Setting.printerBillsDef.
     */
    public String getPrinterBillsUser(String userGUID) {
        String printerGUID;
        try {
            printerGUID = Global.conSync().getValueGuid("Users", "PrinterGUID", "GUID = '" + sqlText(userGUID) + "'");
            if (!printerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                return printerGUID;
            }
        } catch (Exception ex) {
            Global.addError("273", ex);
        }
        printerGUID = Setting.printerBillsDef;
        return printerGUID;
    }

    /**
     * Doubles single quotes so the value can sit inside a '...' SQL literal; for example O'Neil
     * becomes O''Neil. A null passes through as null, and the string concatenation in callers then
     * writes the text null.
     */
    private static String sqlText(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }


    /**
     * Reads only the first row for the GUID into a fresh TPrinter. When there is no row or an
     * exception occurs, the result keeps the TPrinter defaults. The cursor is closed in finally,
     * and a failure there is logged under the same code.
     */
    public TPrinter getPrinter(String printerGUID) {
        TPrinter result = new TPrinter();
        ArbDbCursor c = null;
        try {
            String sql = "select GUID, Company, Model, Server, Contact, IsBuzzer, IsOpenDrawer, IsPrintImage, Size, Footer from Printers where GUID = '" + sqlText(printerGUID) + "'" ;
            c = Global.conSync().rawQuery(sql);
            // Checking isAfterLast right after moveToFirst is what lets an empty result fall
            // through with the defaults.
            c.moveToFirst();
            if (!c.isAfterLast()) {
                result.guid = c.getGuid("GUID");
                result.company = getPrinterName(c.getInt("Company"));
                result.model = c.getInt("Model");
                result.server = c.getStr("Server");
                result.contact = ArbPrinterClass.getTypeConnection(c.getInt("Contact"));
                result.isPrintImage = c.getBool("IsPrintImage");
                result.isBuzzer = c.getBool("IsBuzzer");
                result.isOpenDrawer = c.getBool("IsOpenDrawer");
                result.sizePage = c.getInt("Size");
                result.footer = c.getInt("Footer");
                // A General printer is printed as an A4 page by printBitmapNew and never gets a
                // driver, so its page size is forced to -1 for the bitmap builders.
                if (result.company == PrinterCompany.General) {
                    result.sizePage = -1;
                }
            }
        } catch (Exception ex) {
            Global.addError("346", ex);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                Global.addError("346", e);
            }
        }
        return result;
    }

    /**
     * Runs the full printer query and keeps only the company. It yields General for an unknown
     * GUID or a failed query.
     */
    public PrinterCompany getPrinterCompany(String printerGUID) {
        TPrinter printer = getPrinter(printerGUID);
        return printer.company;
    }


    /**
     * Returns the driver for this printer, creating and opening one on first use. A USB printer
     * matches an entry by connection, model and company only, ignoring the server. Other
     * connections match by server, model and company. When several entries match, the last index
     * wins. For example, two network printers of the same model on different server strings get
     * two slots.
     */
    private ArbPrinterBase getPrinterBase(TPrinter printer) {
        if (printerBase == null) {
            printerBase = new ArbPrinterBase[25];
        }
        int index = -1;
        if (printer.contact == ArbPrinterClass.TypeConnection.USB) {
            for (int i = 0; i < printerBase.length; i++) {
                if ((printerBase[i] != null && 
                    printerBase[i].typeConnection == ArbPrinterClass.TypeConnection.USB) && 
                    printerBase[i].modelPrinter == printer.model &&
                    printerBase[i].printerCompany == printer.company) {
                    index = i;
                }
            }
        } else {
            for (int i = 0; i < printerBase.length; i++) {
                if ((printerBase[i] != null && 
                    printerBase[i].serverPrinter.equals(printer.server)) && 
                    printerBase[i].modelPrinter == printer.model &&
                    printerBase[i].printerCompany == printer.company) {
                    index = i;
                }
            }
        }
        // No match was found: a new driver goes into the first empty slot and is configured from
        // the TPrinter before it is opened.
        if (index == -1) {
            // The empty body only advances index to the first null slot.
            for (index = 0; printerBase[index] != null; index++) {
            }
            Global.addMes("--------------------------------CreateBase: " + Integer.toString(index));
            Global.addMes("--------Server: " + printer.server + " model: " + Integer.toString(printer.model));
            // Company picks the driver class. Any company other than Golden, Epson or Bixolon,
            // including General, gets ArbPrinterESC.
            if (printer.company == PrinterCompany.Golden) {
                printerBase[index] = new ArbPrinterGolden(Global.act, printer.server, printer.model, printer.contact, printer.company);
            } else if (printer.company == PrinterCompany.Epson) {
                printerBase[index] = new ArbPrinterEpson(Global.act, printer.server, printer.model, printer.contact, printer.company);
            } else if (printer.company == PrinterCompany.Bixolon) {
                printerBase[index] = new ArbPrinterBixolon(Global.act, printer.server, printer.model, printer.contact, printer.company);
            } else {
                printerBase[index] = new ArbPrinterESC(Global.act, printer.server, printer.model, printer.contact, printer.company);
            }
            printerBase[index].isAutoOpenDrawer = printer.isOpenDrawer;
            printerBase[index].isBuzzer = printer.isBuzzer;
            printerBase[index].footerPrint = printer.footer;
            // Example: sizePage 0 gives countCharacters 32, while 1, 2 or -1 all give 40.
            if (printer.sizePage == 0) {
                printerBase[index].countCharacters = 32;
            } else {
                printerBase[index].countCharacters = 40;
            }
            if (Setting.isUseRightLang) {
                printerBase[index].alignmentDef = ArbPrinterClass.TAlignment.Right;
            }
            // Opened only here, when created. Cached entries are returned as they are on later
            // calls.
            printerBase[index].open();
        }
        return printerBase[index];
    }

    /**
     * Ignores a null or recycled bitmap. The bitmap is used later on the UI thread, so callers
     * hand it over and must not free it afterwards. General printers print it as an A4 page; all
     * others print it through the cached driver. Errors inside the runnable are logged as 345, and
     * errors from posting are logged as 346.
     */
    private void printBitmapNew(final ArbDbStyleActivity a, final Bitmap bmp, final TPrinter printer) {
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        try {
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (printer.company == PrinterCompany.General) {
                            ArbPrinterGlobal print = new ArbPrinterGlobal(a);
                            print.printPageA4("Page", bmp);
                        } else {
                            getPrinterBase(printer).printBill(bmp);
                        }
                    } catch (Exception ex) {
                        Global.addError("345", ex);
                    }
                }
            });
        } catch (Exception ex) {
            Global.addError("346", ex);
        }
    }

    /**
     * General printers are skipped without any message. Other printers receive the barcode text,
     * size and copy count through the cached driver on the UI thread.
     */
    private void printBarcode(final ArbDbStyleActivity a, final String barocde, final int barcodeWidth, final int barcodeHeight, final TPrinter printer, final int count) {
        try {
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (printer.company != PrinterCompany.General) {
                            getPrinterBase(printer).printBarcode(barocde, barcodeWidth, barcodeHeight ,count);
                        }
                    } catch (Exception ex) {
                        Global.addError("345", ex);
                    }
                }
            });
        } catch (Exception ex) {
            Global.addError("346", ex);
        }
    }

    /**
     * A null text array is ignored. As with barcodes, text is sent only to non-General printers,
     * because the A4 page path accepts only bitmaps.
     */
    private void printTextNew(final ArbDbStyleActivity a, final ArbPrinterClass.PrintText[] billText, final TPrinter printer) {
        if (billText == null) {
            return;
        }
        try {
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (printer.company != PrinterCompany.General) {
                            getPrinterBase(printer).printBillText(billText);
                        }
                    } catch (Exception ex) {
                        Global.addError("345", ex);
                    }
                }
            });
        } catch (Exception ex) {
            Global.addError("346", ex);
        }
    }

    /**
     * Pulses the drawer through the cached driver on the UI thread; General printers are skipped.
     */
    private void openCashDrawerNew(final ArbDbStyleActivity a, final TPrinter printer) {
        try {
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (printer.company != PrinterCompany.General) {
                            getPrinterBase(printer).openCashDrawerConnected();
                        }
                    } catch (Exception ex) {
                        Global.addError("345", ex);
                    }
                }
            });
        } catch (Exception ex) {
            Global.addError("346", ex);
        }
    }

    /**
     * Builds an order slip with the bill font settings from Setting. The same printOrderGUID array
     * is handed to OrderPrint, and printOrderNew later puts its first element into an SQL update.
     */
    private Bitmap getOrderBitmap(String guid, String partGUID, String partName, boolean isLatinName, int sizePage, int footerPrint, String[] printOrderGUID) {
        return new OrderPrint().Excute(guid, partGUID, partName, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, isLatinName, sizePage, footerPrint, printOrderGUID);
    }

    /**
     * Prints the order slip for the whole bill under the master part name on
     * Setting.printerOrdersDef. It returns early when that setting is the all-zero GUID or when
     * the bill has no PosItems still at Printer = 0.
     */
    private void printOrderMaster(final ArbDbStyleActivity a, final String guid, boolean isLatinName, String[] printOrderGUID) {
        try {
            if (Setting.printerOrdersDef.equals("00000000-0000-0000-0000-000000000000")) {
                return;
            }
            int count = Global.con().getCount("PosItems", "ParentGUID = '" + sqlText(guid) + "' and Printer = 0"); 
            if (count == 0) {
                return;
            }
            final String printerGUID = Setting.printerOrdersDef;
            String partName = Global.getLang(R.string.master);
            TPrinter printer = getPrinter(printerGUID);
            // The all-zero GUID goes in as the part GUID for the master slip, while printPartOne
            // passes a real part GUID.
            final Bitmap bmpOrder = getOrderBitmap(guid, "00000000-0000-0000-0000-000000000000", partName, isLatinName, printer.sizePage, printer.footer, printOrderGUID);
            // In preview mode the slip is only shown on the UI thread and nothing is sent to the
            // printer.
            if (Setting.isPrintPreview) {
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new GeneralPreview(a, printerGUID, bmpOrder, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Image mode, or any General printer, prints the bitmap. Otherwise the slip is
                // rebuilt as text with a null POS.
                if (printer.isPrintImage || printer.company == PrinterCompany.General) {
                    printBitmapNew(a, bmpOrder, printer);
                } else {
                    ArbPrinterClass.PrintText[] res = new OrderPrintText().Excute(guid, "00000000-0000-0000-0000-000000000000", partName, null, printOrderGUID);
                    printTextNew(a, res, printer);
                    // The bitmap was built but not used in text mode, so it is freed here. In the
                    // image branch it belongs to the posted runnable instead.
                    Global.freeBitmap(bmpOrder);
                }
            }
        } catch (Exception ex) {
            Global.addError("311", ex);
        }
    }

    /**
     * With an MSSQL connection nothing is printed here; a Network row with KeyName 'order' and the
     * bill GUID is inserted instead. Otherwise it prints the master slip first. It then prints a
     * slip for each distinct part of the unprinted items and for each child part, and finally
     * increments Printer on the collected items.
     */
    private void printOrderNew(final ArbDbStyleActivity a, final String guid, final POS posRest, boolean isLatinName) {
        try {
            if (Global.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                String sql =  " insert into Network"; 
                sql = sql + "  (GUID, KeyName, Name, PrintGUID, IsEnable) ";
                sql = sql + "  values ";
                sql = sql + "  ('" + Global.newGuid() + "', 'order', '', '" + sqlText(guid) + "', 1) ";
                Global.con().execute(sql);
            } else {
                // One-element array used as an out value that every slip built below shares. It
                // starts empty, and the final update runs only if it is no longer empty.
                String[] printOrderGUID = {""};
                ArbDbCursor c1 = null;
                printOrderMaster(a, guid, isLatinName, printOrderGUID);
                String fieldName = Global.getFieldName();
                if (isLatinName) {
                    fieldName = Global.getFieldLatinName();
                }
                // The group by gives one row per part even when the bill holds several items of
                // that part. The column named by fieldName holds the Latin or the normal name.
                String sql =  " select Parts.GUID as PartGUID, Parts.PrinterGUID, Parts." + fieldName + " as PartName from PosItems ";
                sql = sql + " inner join Materials on Materials.GUID = PosItems.MaterialGUID ";
                sql = sql + " inner join Parts on Parts.GUID = Materials.PartGUID ";
                sql = sql + " where PosItems.ParentGUID = '" + sqlText(guid) + "'";
                sql = sql + " and PosItems.Printer = 0 "; 
                sql = sql + " group by Parts.GUID, Parts.PrinterGUID, Parts." + fieldName ;
                try {
                    c1 = Global.con().rawQuery(sql);
                    c1.moveToFirst();
                    while (!c1.isAfterLast()) {
                        final String partGUID = c1.getGuid("PartGUID");
                        String partName = c1.getStr("PartName");
                        String printerGUID = c1.getGuid("PrinterGUID");
                        // A part whose own printer is the all-zero GUID gets no slip, but its
                        // child parts are still checked below.
                        if (!printerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                            printPartOne(a, guid, posRest, isLatinName, partGUID, partName, printerGUID, printOrderGUID);
                        }            
                        // Child parts come from Parts.ParentGUID through conSync, while the item
                        // query above uses con.
                        int count = Global.conSync().getCount("Parts", "ParentGUID = '" + sqlText(partGUID) + "'");
                        if (count > 0) {
                            sql = " select GUID as PartGUID, PrinterGUID, " + fieldName + " as PartName from Parts ";
                            sql = sql + " where ParentGUID = '" + sqlText(partGUID) + "'";
                            ArbDbCursor c2 = null;
                            try {
                                c2 = Global.conSync().rawQuery(sql);
                                c2.moveToFirst();
                                while (!c2.isAfterLast()) {
                                    c2.getGuid("PartGUID");
                                    String partName2 = c2.getStr("PartName");
                                    String printerGUID2 = c2.getGuid("PrinterGUID");
                                    // the sub part's printer gets the items of the parent part
                                    if (!printerGUID2.equals("00000000-0000-0000-0000-000000000000")) {
                                        printPartOne(a, guid, posRest, isLatinName, partGUID, partName2, printerGUID2, printOrderGUID);
                                    }
                                    c2.moveToNext();
                                }
                            } finally {
                                if (c2 != null) {
                                    c2.close();
                                }
                            }
                        }
                        // Advanced only after the child loop, so each part's own slip and its
                        // children's slips are printed together.
                        c1.moveToNext();
                    }
                } finally {
                    if (c1 != null) {
                        c1.close();
                    }
                }
                // The collected text goes unquoted inside in (...), so it has to be a ready SQL
                // list of GUIDs. Incrementing Printer takes these items out of every Printer = 0
                // filter above, so a second call for the same bill finds nothing new.
                if (!printOrderGUID[0].equals("")) {
                    String sql1 = " update PosItems set " +
                            " Printer = Printer + 1 " +
                            " where GUID in (" + printOrderGUID[0] + ")";
                    Global.con().execute(sql1);
                }
                // posRest is null when called from printPOS, so only a caller that passes a POS
                // gets its history refreshed.
                if (posRest != null) {
                    posRest.getRecordHistory();
                }
            }
        } catch (Exception ex) {
            Global.addError("116", ex);
        }
    }

    /**
     * Prints one slip for one part on the given printer, following the same preview, image or text
     * choice as printOrderMaster. Unlike the master slip, the text builder receives posRest.
     */
    private void printPartOne(final ArbDbStyleActivity a, String guid, POS posRest, boolean isLatinName, final String partGUID, final String partName, final String printerGUID, String[] printOrderGUID) {
        try {
            TPrinter printer = getPrinter(printerGUID);
            final Bitmap bmpOrder = getOrderBitmap(guid, partGUID, partName, isLatinName, printer.sizePage, printer.footer, printOrderGUID);
            if (Setting.isPrintPreview) {
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new GeneralPreview(a, printerGUID, bmpOrder, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                if (printer.isPrintImage || printer.company == PrinterCompany.General) {
                    printBitmapNew(a, bmpOrder, printer);
                } else {
                    ArbPrinterClass.PrintText[] res = new OrderPrintText().Excute(guid, partGUID, partName, posRest, printOrderGUID);
                    printTextNew(a, res, printer);
                    Global.freeBitmap(bmpOrder);
                }
            }
        } catch (Exception ex) {
            Global.addError("116", ex);
        }
    }

    /**
     * Receipt image for a POS sale, using the bill font size and bold setting from Setting.
     */
    public Bitmap getBitmapPos(String guid, boolean isLatinName, int sizePage, int footerPrint) {
        return new PosPrint().Excute(guid, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, isLatinName, sizePage, footerPrint);
    }

    /**
     * Image for a cancelled POS sale; printBillNew2 does not save it to disk.
     */
    public Bitmap getBitmapCancel(String guid, boolean isLatinName, int sizePage, int footerPrint) {
        return new CancelPrint().Excute(guid, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, isLatinName, sizePage, footerPrint);
    }

    /**
     * isMarge is true only for TypeBillPrint.Marge.
     */
    private Bitmap getBitmapBill(String guid, boolean isLatinName, int sizePage, int footerPrint, boolean isMarge) {
        return new BillPrint().Excute(guid, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, isLatinName, sizePage, footerPrint, isMarge);
    }

    private Bitmap getBitmapBond(String guid, boolean isLatinName, int sizePage, int footerPrint) {
        return new BondPrint().Excute(guid, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, isLatinName, sizePage, footerPrint);
    }

    private Bitmap getBitmapBondPos(String guid, boolean isLatinName, int sizePage, int footerPrint) {
        return new BondPosPrint().Excute(guid, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, isLatinName, sizePage, footerPrint);
    }

    /**
     * Reads movementFundAdapter at the time it runs, so the field must already hold this print's
     * adapter.
     */
    private Bitmap getBitmapFund(String guid, boolean isLatinName, int sizePage, int footerPrint) {
        return new MovementFundPrint().Excute(movementFundAdapter, guid, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, isLatinName, sizePage, footerPrint);
    }

    /**
     * Extra image for the remote system, printed after a POS receipt when isPrintRemoteSystem is
     * true.
     */
    private Bitmap getBitmapRemote(String guid, int sizePage, int footerPrint) {
        return new RemoteSystemPrint().Excute(guid, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, sizePage, footerPrint);
    }

    /**
     * Text form of the POS receipt, used when the printer is not in image mode.
     */
    public ArbPrinterClass.PrintText[] getBillTextPos(String guid) {
        return new PosPrintText().Excute(guid);
    }

    /**
     * Saves only when Setting.isSavePrint is on. The file is named after the record's Number,
     * which is 0 when none is found. For example, Bills number 57 becomes print//Bills_57.jpg
     * under Const.defPath, and reprinting the same record writes to the same name.
     */
    private void savePrintBill(Bitmap bmp, String table, String guid) {
        try {
            if (Setting.isSavePrint) {
                int number = Global.con().getValueInt(table, "Number", "GUID = '" + sqlText(guid) + "'", 0);
                String file = Const.defPath + "print//" + table + "_" + Integer.toString(number) + ".jpg";
                ArbImage.saveBitmap(bmp, file, ""); 
            }
        } catch (Exception ex) {
            Global.addError("369", ex);
        }
    }

    /**
     * Resolves the user's bill printer the same way printing does. It is true only for Bluetooth
     * or USB connections, and an unknown printer counts as Network and gives false.
     */
    public boolean isBluetoothOrUsbPrinter(String userGUID) {
        String printerGUID = getPrinterBillsUser(userGUID);
        TPrinter printer = getPrinter(printerGUID);
        return printer.contact == ArbPrinterClass.TypeConnection.Bluetooth || printer.contact == ArbPrinterClass.TypeConnection.USB;
    }

    /**
     * Resolves the printer from the user before printing, so each user's own printer, or the
     * default, is used.
     */
    private void printBillNew(final ArbDbStyleActivity a, final String guid, TypeBillPrint typeBillPrint, boolean isLatinName, String userGUID, final boolean isPrintRemoteSystem) {
        //---------------------printerGUID
        String printerGUID = getPrinterBillsUser(userGUID);

        //-------------------print bill
        printBillNew2(a, guid, typeBillPrint, isLatinName, printerGUID, isPrintRemoteSystem);
    }

    /**
     * In preview mode the image is built and shown on the UI thread. Otherwise, and only if
     * Setting.isPrintBill is on, it is printed. With both flags off nothing happens.
     */
    public void printBillNew2(final ArbDbStyleActivity a, final String guid, final TypeBillPrint typeBillPrint, final boolean isLatinName, String printerGUID, final boolean isPrintRemoteSystem) {
        try {
            final TPrinter printer = getPrinter(printerGUID);
            // Taken now because the preview runnable runs later, when another print may have
            // replaced the field. The runnable puts this value back under the lock before building
            // the fund image.
            final MovementFundAdapter fundAdapter = movementFundAdapter;
            if (Setting.isPrintPreview) {
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bmp;
                            if (typeBillPrint == TypeBillPrint.POS) {
                                bmp = getBitmapPos(guid, isLatinName, printer.sizePage, printer.footer);
                                savePrintBill(bmp, "Pos", guid);
                            } else if (typeBillPrint == TypeBillPrint.Cancel) {
                                bmp = getBitmapCancel(guid, isLatinName, printer.sizePage, printer.footer);
                            } else if (typeBillPrint == TypeBillPrint.Bill || typeBillPrint == TypeBillPrint.Marge) {
                                bmp = getBitmapBill(guid, isLatinName, printer.sizePage, printer.footer, typeBillPrint == TypeBillPrint.Marge);
                                savePrintBill(bmp, "Bills", guid);
                            } else if (typeBillPrint == TypeBillPrint.Bond) {
                                bmp = getBitmapBond(guid, isLatinName, printer.sizePage, printer.footer);
                                savePrintBill(bmp, "Bonds", guid);
                            } else if (typeBillPrint == TypeBillPrint.BondPos) {
                                bmp = getBitmapBondPos(guid, isLatinName, printer.sizePage, printer.footer);
                                savePrintBill(bmp, "PosBonds", guid);
                            } else {
                                synchronized (ArbDbPrinterGlobal.this) {
                                    movementFundAdapter = fundAdapter;
                                    bmp = getBitmapFund(guid, isLatinName, printer.sizePage, printer.footer);
                                }
                            }

                            // The preview is given Setting.printerBillsDef, not the printerGUID
                            // this method received.
                            new GeneralPreview(a, Setting.printerBillsDef, bmp, null);
                            if (typeBillPrint == TypeBillPrint.POS && isPrintRemoteSystem) {
                                Bitmap b = getBitmapRemote(guid, printer.sizePage, printer.footer);
                                new GeneralPreview(a, Setting.printerBillsDef, b, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else if (Setting.isPrintBill) {

                // Only POS receipts have a text form. Every other type is printed as a bitmap even
                // on a printer set to text mode.
                if (typeBillPrint == TypeBillPrint.POS && !(printer.isPrintImage || printer.company == PrinterCompany.General)) {
                    ArbPrinterClass.PrintText[] res = getBillTextPos(guid);
                    printTextNew(a, res, printer);

                } else {
                    Bitmap bmp;
                    if (typeBillPrint == TypeBillPrint.POS) {
                        bmp = getBitmapPos(guid, isLatinName, printer.sizePage, printer.footer);
                        savePrintBill(bmp, "Pos", guid);
                    } else if (typeBillPrint == TypeBillPrint.Cancel) {
                        bmp = getBitmapCancel(guid, isLatinName, printer.sizePage, printer.footer);
                    } else if (typeBillPrint == TypeBillPrint.Bill || typeBillPrint == TypeBillPrint.Marge) {
                        bmp = getBitmapBill(guid, isLatinName, printer.sizePage, printer.footer, typeBillPrint == TypeBillPrint.Marge);
                        savePrintBill(bmp, "Bills", guid);
                    } else if (typeBillPrint == TypeBillPrint.Bond) {
                        bmp = getBitmapBond(guid, isLatinName, printer.sizePage, printer.footer);
                        savePrintBill(bmp, "Bonds", guid);
                    } else if (typeBillPrint == TypeBillPrint.BondPos) {
                        bmp = getBitmapBondPos(guid, isLatinName, printer.sizePage, printer.footer);
                        savePrintBill(bmp, "PosBonds", guid);
                    } else {
                        // Unlike the preview path, this reads the field without its own lock.
                        // printFund holds the lock around the whole printBillNew call, which
                        // covers this read.
                        bmp = getBitmapFund(guid, isLatinName, printer.sizePage, printer.footer);
                    }
                    printBitmapNew(a, bmp, printer);
                    if (typeBillPrint == TypeBillPrint.POS && isPrintRemoteSystem) {
                        Bitmap b = getBitmapRemote(guid, printer.sizePage, printer.footer);
                        printBitmapNew(a, b, printer);
                    }
                }
            }
        } catch (Exception ex) {
            Global.addError("365", ex);
        }
    }

    /**
     * Runs printOrderNew on a new thread because it queries the database and builds images. Only
     * the device calls are posted to the UI thread.
     */
    public void printOrder(final ArbDbStyleActivity a, final String guid, final POS posRest, final boolean isLatinName) {
        try {
            new Thread() {
                @Override
                public void run() {
                    try {
                        printOrderNew(a, guid, posRest, isLatinName);
                    } catch (Exception ex) {
                        Global.addError("470", ex);
                    }
                }
            }.start();
        } catch (Exception ex) {
            Global.addError("275", ex);
        }
    }

    /**
     * Prints the POS receipt first. Orders follow only when isPrintOrder, automatic order printing
     * and restaurant mode are all true. They are then either handed to Global.act's order socket
     * or printed locally with a null POS.
     */
    public void printPOS(final ArbDbStyleActivity a, final String guid,
                         final boolean isPrintOrder, final boolean isLatinName, final String userGUID,
                         final boolean isPrintRemoteSystem) {
        try {
            new Thread() {
                @Override
                public void run() {
                    try {
                        printBillNew(a, guid, TypeBillPrint.POS, isLatinName, userGUID, isPrintRemoteSystem);
                        if (isPrintOrder && Setting.isPrintingOrdersAutomatically && Setting.isRestaurant()) {
                            if (Global.isPrintOrdersServer()) {
                                Global.act.setPrintOrderSocket(guid);
                            } else {
                                printOrderNew(a, guid, null, isLatinName);
                            }
                        }
                    } catch (Exception ex) {
                        Global.addError("495", ex);
                    }
                }
            }.start();
        } catch (Exception ex) {
            Global.addError("275", ex);
        }
    }

    /**
     * Uses the logged-in Global.userGUID to pick the printer. The remote-system flag has no effect
     * here because only POS uses it.
     */
    public void printCancel(final ArbDbStyleActivity a, final String guid, final boolean isLatinName) {
        try {
            new Thread() {
                @Override
                public void run() {
                    try {
                        printBillNew(a, guid, TypeBillPrint.Cancel, isLatinName, Global.userGUID,
                                Setting.isPrintRemoteSystem);
                    } catch (Exception ex) {
                        Global.addError("492", ex);
                    }
                }
            }.start();
        } catch (Exception ex) {
            Global.addError("275", ex);
        }
    }

    /**
     * IsPrinted is set to 1 before printing starts, so the flag is saved even if building or
     * sending the image fails.
     */
    public void printBill(final ArbDbStyleActivity a, final String guid, final boolean isLatinName, final String userGUID, final boolean isMarge) {
        try {
            new Thread() {
                @Override
                public void run() {
                    try {
                        String sql = " update Bills set " +
                                " IsPrinted = 1 " +
                                " where GUID = '" + sqlText(guid) + "'";
                        Global.con().execute(sql);

                        if (isMarge) {
                            printBillNew(a, guid, TypeBillPrint.Marge, isLatinName, userGUID,
                                    Setting.isPrintRemoteSystem);
                        } else {
                            printBillNew(a, guid, TypeBillPrint.Bill, isLatinName, userGUID,
                                    Setting.isPrintRemoteSystem);
                        }
                    } catch (Exception ex) {
                        Global.addError("512", ex);
                    }
                }
            }.start();
        } catch (Exception ex) {
            Global.addError("275", ex);
        }
    }

    /**
     * Voucher print on a background thread, saved as Bonds_<Number>.jpg when saving is on.
     */
    public void printBond(final ArbDbStyleActivity a, final String guid, final boolean isLatinName, final String userGUID) {
        try {
            new Thread() {
                @Override
                public void run() {
                    try {
                        printBillNew(a, guid, TypeBillPrint.Bond, isLatinName, userGUID,
                                Setting.isPrintRemoteSystem);
                    } catch (Exception ex) {
                        Global.addError("255", ex);
                    }
                }
            }.start();
        } catch (Exception ex) {
            Global.addError("275", ex);
        }
    }

    /**
     * Same as printBond but built by BondPosPrint and saved under PosBonds.
     */
    public void printBondPos(final ArbDbStyleActivity a, final String guid, final boolean isLatinName, final String userGUID) {
        try {
            new Thread() {
                @Override
                public void run() {
                    try {
                        printBillNew(a, guid, TypeBillPrint.BondPos, isLatinName, userGUID,
                                Setting.isPrintRemoteSystem);
                    } catch (Exception ex) {
                        Global.addError("263", ex);
                    }
                }
            }.start();
        } catch (Exception ex) {
            Global.addError("275", ex);
        }
    }

    /**
     * The adapter is kept in a field that getBitmapFund reads later. Each print sets it under a
     * lock just before its image is built, so every print uses its own adapter.
     */
    public void printFund(final ArbDbStyleActivity a, final MovementFundAdapter adapter, final String guid, final boolean isLatinName, final String userGUID) {
        try {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The lock is held across the whole print, including the database reads
                        // and image building. Two fund prints therefore run one after another, and
                        // the preview runnable waits for it too.
                        synchronized (ArbDbPrinterGlobal.this) {
                            movementFundAdapter = adapter;
                            printBillNew(a, guid, TypeBillPrint.Fund, isLatinName, userGUID,
                                    Setting.isPrintRemoteSystem);
                        }
                    } catch (Exception ex) {
                        Global.addError("633", ex);
                    }
                }
            }.start();
        } catch (Exception ex) {
            Global.addError("275", ex);
        }
    }

    /**
     * The guid argument is printed as the barcode content. It always goes to
     * Setting.printerBillsDef, never to a per-user printer.
     */
    public void printBarcode(final ArbDbStyleActivity a, final String guid, final int barcodeWidth, final int barcodeHeight, final int count) {
        try {
            new Thread() {
                @Override
                public void run() {
                    try {
                        final TPrinter printer = getPrinter(Setting.printerBillsDef);
                        printBarcode(a, guid, barcodeWidth, barcodeHeight, printer, count);
                    } catch (Exception ex) {
                        Global.addError("612", ex);
                    }
                }
            }.start();
        } catch (Exception ex) {
            Global.addError("275", ex);
        }
    }



    /**
     * Saves a copy named with Global.getTimeBackup before printing, and the same bitmap is passed
     * to the printer runnable afterwards.
     */
    public void printReport(final ArbDbStyleActivity a, final Bitmap bmp, final String printerGUID) {
        try {
            new Thread() {
                @Override
                public void run() {
                    try {
                        final TPrinter printer = getPrinter(printerGUID);
                        String file = Const.defPath + "print//report_" + Global.getTimeBackup() + ".jpg";
                        ArbImage.saveBitmap(bmp, file, "");
                        printBitmapNew(a, bmp, printer);
                    } catch (Exception ex) {
                        Global.addError("596", ex);
                    }
                }
            }.start();
        } catch (Exception ex) {
            Global.addError("275", ex);
        }
    }


    /**
     * Runs the printer lookup on the calling thread. Only the drawer pulse itself is posted to the
     * UI thread.
     */
    public void openCashDrawer(final ArbDbStyleActivity a, String userGUID) {
        try {
            TPrinter printer = getPrinter(getPrinterBillsUser(userGUID));
            openCashDrawerNew(a, printer);
        } catch (Exception ex) {
            Global.addError("275", ex);
        }
    }

    /**
     * Disconnects every cached driver and drops the array, so the next print creates and opens
     * fresh drivers.
     */
    public void close() {
        try {
            if (printerBase != null) {
                for (int i = 0; i < printerBase.length; i++) {
                    if (printerBase[i] != null) {
                        printerBase[i].disconnect();
                    }
                }
                printerBase = null;
            }
        } catch (Exception ex) {
            Global.addError("275", ex);
        }
    }

}
