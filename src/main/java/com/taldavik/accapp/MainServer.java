/*
 * Runs up to two SQL socket servers over the app's SQLite2 connection, answers the requests they
 * receive, and also acts as the client side of the same request protocol. refreshServer starts or
 * stops serverSQL and hostsSQL from the app mode and settings, gives both the same image and
 * operation callbacks, and then shows the device's local IP address. Incoming operations are
 * routed by name to number allocation, order printing or POS printing, and each returns a plain
 * string in which "err@r" marks failure and "o@k" marks success. The *Socket methods send those
 * same operation names through Global.con() and turn the reply back into an int or a boolean.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbInternet;
import com.dalvevex.arbdatabase.ArbDbMainActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLServer;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;
import com.dalvevex.arbstandard.ArbImage;

import java.io.ByteArrayOutputStream;

public class MainServer extends ArbDbMainActivity {

    /**
     * Listens on Setting.portSQL. It is non-null only while Account or Business1 mode has it
     * enabled over an SQLite2 connection, and clickSocket passes it to InfoServer.
     */
    public ArbSQLServer serverSQL = null;
    /**
     * Listens on Setting.portHosts in Account or POS mode. sendCustomer also uses it as its
     * outbound channel, so sendCustomer sends nothing while this is null.
     */
    public ArbSQLServer hostsSQL = null;

    /**
     * Can be called again after settings change: a running server is closed before a new one opens
     * on the current port, and a server whose conditions no longer hold is closed and set to null.
     * The IP indicator is only ever made visible here, never hidden.
     */
    public void refreshServer() {
        boolean isEnable = false;
        try {
            // Server SQL:
            if ((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1)
                    && Setting.isServerSQL && Global.conApp.typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                // The old instance is closed before the field is replaced, so it does not stay
                // open unreferenced on the port.
                if (serverSQL != null) {
                    serverSQL.close();
                }
                serverSQL = new ArbSQLServer(this, Global.conApp.connection, Setting.portSQL);
                serverSQL.open();
                // Both servers share syncImageGuidServer and getOperation, so a request gets the
                // same answer whichever port it arrives on.
                serverSQL.setOnGetImage(new ArbSQLServer.OnGetImage() {
                    @Override
                    public String onGetImage(String guid) {
                        return MainServer.this.syncImageGuidServer(guid);
                    }
                });
                serverSQL.setOnGetOperation(new ArbSQLServer.OnGetOperation() {
                    @Override
                    public String onGetOperation(ArbDbSQL con, String operation, String data) {
                        return MainServer.this.getOperation(con, operation, data);
                    }
                });
                // Set if either server opened, so the indicator appears when at least one of them
                // is running.
                isEnable = true;
            } else if (serverSQL != null) {
                serverSQL.close();
                serverSQL = null;
            }

            // Host SQL:
            if ((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS)
                    && Setting.isServerHosts && Global.conApp.typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                if (hostsSQL != null) {
                    hostsSQL.close();
                }
                hostsSQL = new ArbSQLServer(this, Global.conApp.connection, Setting.portHosts);
                hostsSQL.open();
                hostsSQL.setOnGetImage(new ArbSQLServer.OnGetImage() {
                    @Override
                    public String onGetImage(String guid) {
                        return MainServer.this.syncImageGuidServer(guid);
                    }
                });
                hostsSQL.setOnGetOperation(new ArbSQLServer.OnGetOperation() {
                    @Override
                    public String onGetOperation(ArbDbSQL con, String operation, String data) {
                        return MainServer.this.getOperation(con, operation, data);
                    }
                });
                isEnable = true;
            } else if (hostsSQL != null) {
                hostsSQL.close();
                hostsSQL = null;
            }

            if (isEnable) {
                // The view lookups and changes are posted through runOnUiThread rather than done
                // in place.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            TextView textServer = (TextView) findViewById(R.id.textServer);
                            textServer.setText(ArbDbInternet.getLocalIpAddress(MainServer.this));
                            textServer.setVisibility(View.VISIBLE);
                            findViewById(R.id.imageServer).setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            Global.addError("244", e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Global.addError("244", e);
        }
    }

    /**
     * Loads the image stored under guid in Const.defPath and scales it to exactly 400x400, so the
     * aspect ratio is not kept. It then encodes it as JPEG at quality 100 and returns Base64 text
     * in DEFAULT mode, which includes line breaks. A missing image or any exception returns
     * "err@r". A null result from getResizedBitmap makes compress throw, which lands in the catch.
     */
    private String syncImageGuidServer(String guid) {
        String res = "";
        try {
            Bitmap bmp = ArbImage.loadImage(Global.act, Const.defPath, guid, true);
            if (bmp != null) {
                int w = 400;
                int h = 400;
                bmp = getResizedBitmap(bmp, w, h);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] byteArray = baos.toByteArray();
                res = Base64.encodeToString(byteArray, Base64.DEFAULT);
            } else {
                res = "err@r";
            }
        } catch (Exception e)
        {
            Global.addError("312", e);
            res = "err@r";
        }
        return res;
    }

    /**
     * Returns null instead of throwing when scaling fails. The false filter flag turns off
     * bilinear filtering.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        try {
            return Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Server-side dispatcher for the operation names sent by the *Socket methods. An unknown name,
     * or a null one, which throws on equals, yields "err@r".
     */
    private String getOperation(ArbDbSQL con, String operation, String data) {
        String res = "";
        try {
            if (operation.equals("pos_number")) {
                // getNewNumber returns 0 on its own errors, so a failed lookup reaches the client
                // as "0", not "err@r".
                res = Integer.toString(getNewNumber(con, data));
            } else if (operation.equals("pos_num_day")) {
                res = Integer.toString(getNewNumDay(con, data));
            } else if (operation.equals("print_order")) {
                res = printOrderPosServer(data);
            } else if (operation.equals("print_pos")) {
                res = printPosServer(data);
            } else {
                res = "err@r";
            }
        } catch (Exception e) {
            Global.addError("415", e);
            res = "err@r";
        }
        return res;
    }

    /**
     * Handles operations pushed to this device as a client. Only customer_screen is recognised,
     * and anything else answers "err@r".
     */
    @Override
    public String setGetOperationClient(String operation, String data) {
        String result = "";
        try {
            if (operation.equals("customer_screen")) {
                result = customerScreen(data);
            }  else{
                result = "err@r";
            }
        } catch (Exception e) {
            Global.addError("459", e);
            result = "err@r";
        }
        return result;
    }

    /**
     * Next number is max(Number) + 1 taken from Pos. When numbers are consolidated, all rows
     * count; otherwise only rows of the given pattern GUID count, with single quotes doubled. For
     * example, a max of 41 gives 42. Any exception returns 0.
     */
    private int getNewNumber(ArbDbSQL con, String guidPatterns) {
        int res = 0;
        try {
            String strSql = "";
            if (Setting.isConsolidateNumberPOS) {
                strSql = "";
            } else {
                // String.valueOf turns a null GUID into the text "null" instead of throwing.
                strSql = "PosPatternsGUID = '" + String.valueOf(guidPatterns).replace("'", "''") + "'";
            }
            res = con.getValueMax("Pos", "Number", strSql ) + 1;
        } catch (Exception e) {
            Global.addError("482", e);
        }
        return res;
    }

    /**
     * Expects "date,guidPatterns", as built by getPosNumDaySocket. The date is trimmed but the
     * GUID is not. With no comma, indexOf gives -1, substring throws, and the method returns 0.
     */
    private int getNewNumDay(ArbDbSQL con, String dataSend) {
        int res = 0;
        try {
            int index = dataSend.indexOf(",");
            String date = dataSend.substring(0, index).trim();
            String guidPatterns = dataSend.substring(index + 1, dataSend.length());

            date = Global.getStartDateMigrate(date);
            // If the normalised start lies after the current time, it is moved back one day so the
            // counting window starts before now.
            if (date.compareTo(Global.getDateTimeNow()) > 0) {
                date = ArbDateTime.incDay(date, -1);
            }

            String strSql = "";
            if (Setting.isConsolidateNumberPOS) {
                strSql = "DateTime >= '" + date.replace("'", "''") + "'";
            } else {
                strSql = "DateTime >= '" + date.replace("'", "''") + "' and PosPatternsGUID = '"
                        + guidPatterns.replace("'", "''") + "'";
            }
            // Next day number is max(NumberDay) over rows since the start date, plus 1, optionally
            // limited to the pattern GUID.
            res = con.getValueMax("Pos", "NumberDay", strSql) + 1;
        } catch (Exception e) {
            Global.addError("530", e);
        }
        return res;
    }

    /**
     * Queues the print on the UI thread and answers "o@k" at once. The reply therefore confirms
     * only that the job was queued, and print errors are logged rather than returned.
     */
    private String printOrderPosServer(String guid) {
        String res = "";
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Global.printerGlobal.printOrder(MainServer.this, guid, null, false);
                    } catch (Exception e) {
                        Global.addError("244", e);
                    }
                }
            });
            res = "o@k";
        } catch (Exception e) {
            Global.addError("549", e);
            res = "err@r";
        }
        return res;
    }

    /**
     * Parses "posGUID,userGUID,isPrintOrder,isAppSyc" in the order setPrintPosSocket writes it. If
     * a comma is missing, substring throws and "err@r" is returned.
     */
    private String printPosServer(String data) {
        String res = "";
        try {
            int index = data.indexOf(",");
            final String posGUID = data.substring(0, index).trim();
            data = data.substring(index + 1, data.length());

            index = data.indexOf(",");
            final String userGUID = data.substring(0, index).trim();
            data = data.substring(index + 1, data.length());

            index = data.indexOf(",");
            final boolean isPrintOrder = ArbConvert.StrToBool(data.substring(0, index).trim());
            // Unlike the other fields, the last one is not trimmed before conversion.
            final boolean isAppSyc = ArbConvert.StrToBool(data.substring(index + 1, data.length()));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Global.addMes("isPrintOrder: " + ArbConvert.BoolToSql(isPrintOrder));
                        // With the sync flag set, the receipt is printed with the last argument
                        // false and the Pos row is marked CloseType = 1. Otherwise the print
                        // follows Setting.isPrintRemoteSystem and the row is left unchanged.
                        if (isAppSyc) {
                            Global.printerGlobal.printPOS(MainServer.this, posGUID, isPrintOrder,
                                    false, userGUID, false);
                            String strSql = "update Pos set CloseType = 1 where GUID = '"
                                    + posGUID.replace("'", "''") + "'";
                            Global.con().execSQL(strSql);
                        } else {
                            Global.printerGlobal.printPOS(MainServer.this, posGUID, isPrintOrder,
                                    false, userGUID, Setting.isPrintRemoteSystem);
                        }
                    } catch (Exception e) {
                        Global.addError("244", e);
                    }
                }
            });
            res = "o@k";
        } catch (Exception e) {
            Global.addError("564", e);
            res = "err@r";
        }
        return res;
    }

    /**
     * Client wrapper for "pos_number". An "err@r" reply becomes 0, and any other reply is
     * converted with StrToInt.
     */
    public int getPosNumberSocket(String guidPatterns) throws Exception {
        int res = 0;
        String str = Global.con().sendOperation("pos_number", guidPatterns);
        if (str.equals("err@r")) {
            res = 0;
        } else {
            res = ArbConvert.StrToInt(str);
        }
        return res;
    }

    public int getPosNumDaySocket(String date, String guidPatterns) throws Exception {
        int res = 0;
        // The date and GUID are joined with a comma, which getNewNumDay splits at the first comma.
        String str = Global.con().sendOperation("pos_num_day", date + "," + guidPatterns);
        if (str.equals("err@r")) {
            res = 0;
        } else {
            res = ArbConvert.StrToInt(str);
        }
        return res;
    }

    /**
     * True only for an exact "o@k" reply, so an "err@r" reply and any other text both give false.
     */
    public boolean setPrintOrderSocket(String guid) throws Exception {
        boolean res = false;
        String str = Global.con().sendOperation("print_order", guid);
        if (str.equals("o@k")) {
            res = true;
        }
        return res;
    }

    public boolean setPrintPosSocket(String posGUID, String usersGUID, boolean isPrintOrder, boolean isAccSyc) throws Exception {
        boolean res = false;
        // The field order and the BoolToSql encoding must match how printPosServer splits and
        // reads the text with StrToBool.
        String str = Global.con().sendOperation("print_pos", posGUID + "," + usersGUID + "," +
                ArbConvert.BoolToSql(isPrintOrder) + "," + ArbConvert.BoolToSql(isAccSyc));
        if (str.equals("o@k")) {
            res = true;
        }
        return res;
    }

    /**
     * Acts only in Customer mode. It hands data to posBase.showMaterials on the UI thread and
     * returns "o@k" before the display happens, even when posBase is null.
     */
    private String customerScreen(final String data) {
        String res = "";
        try {
            Global.addMes("customerScreen");
            if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Customer) {
                res = "err@r";
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (Global.posBase != null) {
                            Global.posBase.showMaterials(data);
                        }
                    }
                });
                res = "o@k";
            }
        } catch (Exception e) {
            Global.addError("561", e);
            res = "err@r";
        }
        return res;
    }

    /**
     * Sends "code;name" to Setting.posCustomerIP through hostsSQL. Returns false when the IP is
     * empty, hostsSQL is null, the reply is not "o@k", or an exception is caught and logged.
     */
    public boolean sendCustomer(int code, String name) throws Exception {
        boolean res = false;
        try {
            if (!Setting.posCustomerIP.equals("") && hostsSQL != null) {
                String str = hostsSQL.sendOperation(Setting.posCustomerIP, "customer_screen",
                        Integer.toString(code) + ";" + name);
                if (str.equals("o@k")) {
                    res = true;
                }
            }
        } catch (Exception e) {
            Global.addError("565", e);
        }
        return res;
    }

    /**
     * Either server passed to InfoServer may be null if refreshServer did not open it.
     */
    @Override
    public void clickSocket() {
        super.clickSocket();
        new InfoServer(serverSQL, hostsSQL);
    }

}
