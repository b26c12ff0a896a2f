/*
 * Prints a test page on each visible printer that has a company set, one printer after another,
 * and then reopens the printers screen. The constructor posts execute to the UI thread, which
 * starts a worker thread. The worker reads the printer rows, builds each test bitmap itself and
 * posts only the printer calls back to the UI thread through Global.act. A five-second pause
 * separates printers, and the cursor is closed before the final step, which runs even if reading
 * fails.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;

import com.dalvevex.arbprint.ArbPrinterBase;
import com.dalvevex.arbprint.ArbPrinterBixolon;
import com.dalvevex.arbprint.ArbPrinterClass;
import com.dalvevex.arbprint.ArbPrinterClass.PrinterCompany;
import com.dalvevex.arbprint.ArbPrinterClass.TypeConnection;
import com.dalvevex.arbprint.ArbPrinterESC;
import com.dalvevex.arbprint.ArbPrinterEpson;
import com.dalvevex.arbprint.ArbPrinterGolden;
import com.dalvevex.arbsqlserver.ArbDbCursor;

// test printers start
public class TestPrintersStartup {

    public TestPrintersStartup() {
        // Constructing the object is enough to start the whole test; no other call is needed.
        Global.act.runOnUiThread(new Runnable() {
            public void run() {
                execute();
            }
        });
    }

    public void execute() {
        try {
            new Thread() {
                public void run() {
                    try {
                        // Company <> 0 skips printers with no company. The Company value also
                        // indexes Const.itemsCompanyPrinter, so a value outside that array throws
                        // and ends the loop through the catch below.
                        String strSql = "select " + Global.getFieldName() + " as Name, GUID, Company, Model, Server, Contact, IsBuzzer, IsOpenDrawer, IsPrintImage, Size, Footer from Printers where (IsView = 1) and (Company <> 0) ";
                        ArbDbCursor c = null;
                        try {
                            c = Global.con().rawQuery(strSql);
                            c.moveToFirst();
                            while (!c.isAfterLast()) {
                                String name = c.getStr("Name");
                                // These values are final because the Runnable posted below
                                // captures them, and each loop pass gets its own copies.
                                final PrinterCompany company = ArbDbPrinterGlobal.getPrinterName(c.getInt("Company"));
                                String companyName = Global.getLang(Const.itemsCompanyPrinter[c.getInt("Company")]);
                                final int model = c.getInt("Model");
                                final String server = c.getStr("Server");
                                final TypeConnection contact = ArbPrinterClass.getTypeConnection(c.getInt("Contact"));
                                c.getBool("IsPrintImage");
                                final boolean isBuzzer = c.getBool("IsBuzzer");
                                final boolean isOpenDrawer = c.getBool("IsOpenDrawer");
                                int sizePage = c.getInt("Size");
                                int footer = c.getInt("Footer");
                                // create bitmap
                                final Bitmap bmp = new TestPrint().Excute(
                                        Setting.sizeFontPrintBill,
                                        Setting.isPrintBoldFontBill,
                                        false,
                                        sizePage,
                                        footer, companyName, name, server);
                                // print now
                                Global.act.runOnUiThread(new Runnable() {
                                    public void run() {
                                        ArbPrinterBase printPaper = null;
                                        try {
                                            // Only the four listed companies get a printer object.
                                            // Any other value leaves printPaper null, so that row
                                            // prints nothing.
                                            if (company == PrinterCompany.Golden) {
                                                printPaper = new ArbPrinterGolden(Global.act, server, model, contact, PrinterCompany.Golden);
                                            } else if (company == PrinterCompany.Bixolon) {
                                                printPaper = new ArbPrinterBixolon(Global.act, server, model, contact, PrinterCompany.Bixolon);
                                            } else if (company == PrinterCompany.Epson) {
                                                printPaper = new ArbPrinterEpson(Global.act, server, model, contact, PrinterCompany.Epson);
                                            } else if (company == PrinterCompany.ESC) {
                                                printPaper = new ArbPrinterESC(Global.act, server, model, contact, PrinterCompany.ESC);
                                            }
                                            // print bitmap
                                            if (printPaper != null) {
                                                // Buzzer and cash drawer behavior come from the
                                                // printer's row and are set before printing.
                                                printPaper.isBuzzer = isBuzzer;
                                                printPaper.isAutoOpenDrawer = isOpenDrawer;
                                                printPaper.printTested(bmp, null);
                                            }
                                        } catch (Exception e) {
                                            Global.addError("573", e);
                                        }
                                    }
                                });
                                // Waits five seconds on the worker thread before moving to the
                                // next row, so the posted print jobs start at least that far
                                // apart.
                                sleep(5000);
                                c.moveToNext();
                            }
                        } catch (Exception e) {
                            // Any failure while reading a row ends the whole loop, and printers
                            // not yet reached get no test page.
                            Global.addError("571", e);
                        } finally {
                            // close cursor
                            if (c != null)
                                c.close();
                        }
                        // open printers again
                        Global.act.runOnUiThread(new Runnable() {
                            // Runs after the loop whether it finished or failed, since the catch
                            // above absorbs its errors.
                            public void run() {
                                try {
                                    Global.act.clickPrinter();
                                } catch (Exception e) {
                                    Global.addError("276", e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        Global.addError("572", e);
                    }
                }
            }.start();
        } catch (Exception e) {
            Global.addError("276", e);
        }
    }
}
