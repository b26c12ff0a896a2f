/*
 * A socket client that sends text requests to a SQL server and waits for each matching reply. open
 * probes the address, connects, and starts a background thread that reads framed packets.
 * sendClient reserves one of 1000 ReceiveData slots under a fresh GUID, writes the framed request,
 * then polls the slot until the receiver thread fills it, the connection drops, or the wait limit
 * runs out. Packets whose id is ArbSQLGlobal.nullGUID are instead handed to the OnGetOperation
 * listener. Call open before any request: isContact gates every send, and closeClient clears it
 * and frees every slot.
 */
package com.dalvevex.arbsqlserver;

import android.content.Context;

import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbGlobal;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ArbSQLClient {
    /**
     * Static, so it is shared by every client: while true, sendClient allows 100000 polling
     * iterations per reply; while false, it allows 10000.
     */
    public static boolean isBigSync = true;

    /**
     * These strings are fixed tags passed to ArbSQLGlobal.addError or addMes, or thrown as
     * exception messages, so a logged code points to the step that failed.
     */
    private final String Error001 = "ErrorClient 001";
    private final String Error002 = "ErrorClient 002";
    private final String Error003 = "ErrorClient 003";
    private final String Error004 = "ErrorClient 004";
    private final String Error005 = "ErrorClient 005";
    private final String Error006 = "ErrorClient 006";
    private final String Error007 = "ErrorClient 007";
    private final String Error008 = "ErrorClient 008";
    private final String Error009 = "ErrorClient 009";
    private final String Error010 = "ErrorClient 010";
    private final String Error011 = "ErrorClient 011";
    private final String Error012 = "ErrorClient 012";
    private final String Error013 = "ErrorClient 013";
    private final String Error014 = "ErrorClient 014";
    private final String Error015 = "ErrorClient 015";
    private final String Error016 = "ErrorClient 016";
    private final String Error017 = "ErrorClient 017";
    private final String Error018 = "ErrorClient 018";
    private final String Error019 = "ErrorClient 019";
    private final String Error020 = "ErrorClient 020";
    private final String Error021 = "ErrorClient 021";
    private final String Error022 = "ErrorClient 022";
    private final String Error023 = "ErrorClient 023";
    private final String Error024 = "ErrorClient 024";
    private final String Error025 = "ErrorClient 025";
    private final String Error026 = "ErrorClient 026";
    private final String Error027 = "ErrorClient 027";
    private final String Error028 = "ErrorClient 028";
    private final String Error029 = "ErrorClient 029";
    private final String Error030 = "ErrorClient 030";
    private final String Error031 = "ErrorClient 031";
    private final String Error032 = "ErrorClient 032";
    private final String Error033 = "ErrorClient 033";
    private final String Error034 = "ErrorClient 034";
    private final String Error035 = "ErrorClient 035";
    private final String Error036 = "ErrorClient 036";
    private final String Error037 = "ErrorClient 037";
    private final String Error038 = "ErrorClient 038";

    /**
     * Set by open once the session socket exists and cleared by closeClient; sendClient's wait
     * loops watch it so that pending requests end with "err@r" when the link closes.
     */
    public boolean isContact = false;

    /**
     * The listener's return value is passed back only by setGetOperation; receiveOperation
     * discards it.
     */
    public interface OnGetOperation {
        public String onGetOperation(String operation, String data);
    }

    public OnGetOperation mOnGetOperation;

    private Socket socket;
    private Context activity;
    /**
     * Shared between caller threads, which reserve and read slots in sendClient, and the receiver
     * thread, which fills them in receiveData; its length caps outstanding requests at 1000.
     */
    private ArbSQLClass.ReceiveData[] receiveData;
    private int portClient = 0;
    private String serverName = "";
    private String databaseName = "";
    private String userName = "";
    private String password = "";

    /**
     * Only stores the parameters and builds the slot pool; no connection is made until open is
     * called.
     */
    public ArbSQLClient(Context context, String server, String database, String user, String pass, int port) {
        super();
        try {
            portClient = port;
            activity = context;
            serverName = server;
            databaseName = database;
            userName = user;
            password = pass;
            receiveData = new ArbSQLClass.ReceiveData[1000];
            for (int intI = 0; intI < receiveData.length; intI++) {
                receiveData[intI] = new ArbSQLClass.ReceiveData();
            }
            clearReceive();
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error001, e);
        }
    }

    /**
     * Marks every slot free and unanswered. A sender still waiting on its slot then leaves through
     * the isContact check, because closeClient clears that flag before calling this.
     */
    public void clearReceive() {
        try {
            for (int intI = 0; intI < receiveData.length; intI++) {
                receiveData[intI].clear();
            }
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error001, e);
        }
    }

    @SuppressWarnings("resource")
    private boolean checkSocket(String server, int timeout) {
        boolean checkSocket = false;
        try {
            final Socket clientSocket = new Socket();
            final InetSocketAddress isA = new InetSocketAddress(server, portClient);
            clientSocket.connect(isA, timeout);
            clientSocket.close();
            checkSocket = true;
        } catch (Exception e) {
        }
        return checkSocket;
    }

    public boolean open() {
        boolean open = false;
        ArbSQLGlobal.addMes("Open Client");
        try {
            clearReceive();
            // The probe bounds the wait to 5000 ms, which Socket.connect takes as milliseconds,
            // because the Socket(host, port) constructor below has no timeout.
            boolean connected = checkSocket(serverName, 5000);
            if (connected) {
                socket = new Socket(serverName, portClient);
                isContact = true;
                // Thread khởi tạo liên tục nhận dữ liệu từ Server gửi về máy trạm
                receiveClient();
                // open reports success only when the probe passed and the session socket was
                // created without an exception.
                open = true;
            }
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error001, e);
        }
        return open;
    }

    /**
     * The thread appends each line read into strAllLine, so the text inside one begin/end marker
     * pair may arrive over several lines; readLine drops the newlines between them. When the
     * stream ends or fails, the thread calls closeClient.
     */
    private void receiveClient() {
        Thread threadReceiveClient = new Thread() {
            @Override
            public void run() {
                try {
                    BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    String strLine = "";
                    String strAllLine = "";
                    // readLine returns null when the server closes the stream, which ends the loop
                    // normally.
                    while ((strLine = br.readLine()) != null) {
                        strAllLine = strAllLine + strLine;
                        // A complete packet is framed by begin and end markers
                        if (strAllLine.indexOf("#^&$#@*!") > 0) {
                            // Example: the buffer "#$%^&@*!G1;o@k#^&$#@*!" gives strPack "G1;o@k".
                            // The split below turns that into the id "G1" and the body "o@k".
                            int iBegin = strAllLine.indexOf("#$%^&@*!");
                            int iEnd = strAllLine.indexOf("#^&$#@*!");
                            String strPack = strAllLine.substring(iBegin + "#$%^&@*!".length(), iEnd);

                            int pos = strPack.indexOf(";");
                            String operation = strPack.substring(0, pos).trim();
                            strPack = strPack.substring(pos + 1, strPack.length());
                            // The nullGUID id marks a request started by the server, whose body is
                            // itself "operation;data"; any other id should match the GUID of a
                            // pending sendClient call.
                            if (operation.equals(ArbSQLGlobal.nullGUID)) {
                                receiveOperation(strPack);
                            } else {
                                receiveData(operation, strPack);
                            }
                            // Drops the packet just handled and its end marker, keeping any
                            // trailing text as the start of the next packet.
                            strAllLine = strAllLine.substring(iEnd + "#^&$#@*!".length(), strAllLine.length());
                        }
                    }
                    ArbSQLGlobal.addMes("receiveClient: Close");
                    closeClient();
                } catch (Exception e) {
                    // Closing first clears isContact, so senders waiting on replies stop before
                    // the user sees the disconnect message.
                    closeClient();
                    ArbSQLGlobal.addError(Error002, e);
                    ArbSQLGlobal.showMes(activity, R.string.arb_disconnect_server);
                }
            }
        };
        threadReceiveClient.start();
    }

    /**
     * Clearing isContact comes first so that polling senders give up. Closing the socket makes the
     * receiver thread's blocked read end with an exception, which routes it back here.
     */
    public void closeClient() {
        try {
            isContact = false;
            clearReceive();
            ArbSQLGlobal.addMes("CloseClient");
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error003, e);
        }
    }

    // -----Interface OnGetOperation-------
    private void receiveOperation(String strData) {
        try {
            String operation = "";
            int pos = strData.indexOf(";");
            operation = strData.substring(0, pos).trim();
            setGetOperation(operation, strData.substring(pos + 1, strData.length()));
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error016, e);
        }
    }

    /**
     * Matches only a reserved, still-unanswered slot whose operation equals the reply id. A reply
     * whose slot was already released, for example after a timeout, finds no match and is only
     * logged.
     */
    private void receiveData(String operation, String strData) {
        try {
            for (int intI = 0; intI < receiveData.length; intI++) {
                if (!receiveData[intI].isNull) {
                    if (!receiveData[intI].isReceive) {
                        if (receiveData[intI].operation.equals(operation)) {
                            receiveData[intI].data = strData;
                            receiveData[intI].isReceive = true;
                            return;
                        }
                    }
                }
            }
            ArbSQLGlobal.addMes("------------operation: Error");
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error004, e);
        }
    }

    // -----Các hàm Send đến Server again--------------------------------
    public ArbCursor rawQuery(String sql) throws Exception {
        if (!isContact) {
            ArbSQLGlobal.addMes("Exception: " + Error028);
            throw new Exception(Error028);
        }
        String select = "select";
        String receive = sendClient(select, sql);
        if ((receive.equals("err@r")) || (receive.equals(""))) {
            throw new Exception(Error024);
        }
        return new ArbCursor(receive);
    }

    /**
     * Unlike rawQuery, only "err@r" is an error here, so an empty reply is returned as it is.
     */
    public String getImage(String guid) throws Exception {
        if (!isContact) {
            ArbSQLGlobal.addMes("Exception: " + Error029);
            throw new Exception(Error029);
        }
        String image = "image";
        String receive = sendClient(image, guid);
        if (receive.equals("err@r")) {
            ArbSQLGlobal.addMes("Exception: " + Error023);
            throw new Exception(Error023);
        }
        return receive;
    }

    /**
     * Sends any operation name with its data and returns the raw reply unless it is "err@r".
     */
    public String sendOperation(String operation, String strData) throws Exception {
        if (!isContact) {
            ArbSQLGlobal.addMes("Exception: " + Error034);
            throw new Exception(Error037);
        }
        String receive = sendClient(operation, strData);
        if (receive.equals("err@r")) {
            ArbSQLGlobal.addMes(Error038 + ": " + receive);
            throw new Exception(Error038);
        }
        return receive;
    }

    /**
     * The reply must pass isOk; any other text, including "err@r", is logged and thrown as
     * Error013.
     */
    public boolean sendExecSQL(String sql) throws Exception {
        if (!isContact) {
            ArbSQLGlobal.addMes("Exception: " + Error034);
            throw new Exception(Error034);
        }
        // Đưa lệnh gửi lên Server
        String exec_sql = "sxec_sql";
        String receive = sendClient(exec_sql, sql);
        if (!isOk(receive)) {
            ArbSQLGlobal.addMes(Error013 + ": " + receive);
            throw new Exception(Error013);
        }
        return true;
    }

    /**
     * Sends the tag with empty data and requires the exact reply "o@k", which is stricter than
     * isOk. With no connection, sendClient returns "err@r", so the result is false.
     */
    public boolean beginTransaction() {
        return sendClient("begin_trans" + ";").equals("o@k");
    }

    public boolean endTransaction() {
        return sendClient("end_trans" + ";").equals("o@k");
    }

    public boolean setTransactionSuccessful() {
        return sendClient("successful_trans" + ";").equals("o@k");
    }

    /**
     * Trims before comparing, so " o@k;\n" passes; null or any other text gives false.
     */
    public boolean isOk(String strReceive) {
        boolean isOk = false;
        try {
            if (strReceive != null) {
                strReceive = strReceive.trim();
                if ((strReceive.equals("o@k")) || (strReceive.equals("o@k" + ";"))) {
                    isOk = true;
                }
            }
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error026, e);
        }
        return isOk;
    }

    /**
     * Differs from statementExecute only in its operation tag and error code.
     */
    public boolean statementExecuteInsert(String strSQL) throws Exception {
        if (!isContact) {
            ArbSQLGlobal.addMes("Exception: " + Error035);
            throw new Exception(Error035);
        } else {
            String statement_execute_insert = "statement_execute_insert";
            String receive = sendClient(statement_execute_insert, strSQL);
            if (!isOk(receive)) {
                ArbSQLGlobal.addMes(Error014 + ": '" + receive + "'");
                throw new Exception(Error014);
            }
        }
        return true;
    }

    public boolean statementExecute(String strSQL) throws Exception {
        if (!isContact) {
            ArbSQLGlobal.addMes("Exception: " + Error036);
            throw new Exception(Error036);
        } else {
            String statement_execute = "statement_execute";
            String receive = sendClient(statement_execute, strSQL);
            if (!isOk(receive)) {
                ArbSQLGlobal.addMes(Error015 + ": " + receive);
                throw new Exception(Error015);
            }
        }
        return true;
    }

    // -----------------------------------------------------------------
    // ----Private Functions------------------------------------------
    // -----------------------------------------------------------------
    private String sendClient(String operation, String data) {
        String strData = operation + ";" + data;
        return sendClient(strData);
    }

    /**
     * Every return after a slot is reserved first sets that slot's isNull back to true, including
     * the timeout, disconnect and exception paths, so a failed request does not leak a slot.
     */
    private String sendClient(String strData) {
        int intPos = -1;
        try {
            String operationReceive = ArbSQLGlobal.newGuid();
            if (isContact) {
                // Tạo bộ đệm phản hồi
                for (int intI = 0; intI < receiveData.length; intI++) {
                    if (receiveData[intI].isNull) {
                        intPos = intI;
                        break;
                    }
                }
                // All 1000 slots are busy with outstanding requests.
                if (intPos == -1) {
                    ArbSQLGlobal.addMes(Error022);
                    return "err@r";
                } else {
                    //Tạo key receive
                    receiveData[intPos].isNull = false;
                    receiveData[intPos].isReceive = false;
                    receiveData[intPos].operation = operationReceive;
                    // Starts as "err@r" so that a slot read before any reply arrives holds the
                    // failure marker rather than stale text.
                    receiveData[intPos].data = "err@r";

                    // Example: with GUID G and "select;x" the request becomes
                    // "#$%^&@*!G;select;x#^&$#@*!". The server must echo G as the reply id so that
                    // receiveData can find this slot.
                    strData = "#$%^&@*!" + operationReceive + ";" + strData + "#^&$#@*!";
                    // Tạo đối tượng ghi dữ liệu và gửi đến Server
                    strData = strData + "\n";
                    DataOutputStream outToServer = new DataOutputStream(socket.getOutputStream());
                    byte[] buf = strData.getBytes("UTF-8");
                    outToServer.write(buf, 0, buf.length);

                    // Thời gian chờ kết quả phản hồi
                    int timeWaiting = 100000;
                    if (!isBigSync) {
                        timeWaiting = timeWaiting / 10;
                    }
                    int intI = 0;
                    boolean isEnable = false;
                    try {
                        while (true) {
                            // The receiver thread sets isReceive in receiveData; this thread only
                            // polls the flag.
                            if (receiveData[intPos].isReceive) {
                                break;
                            }
                            intI++;
                            sleepThread(1, strData);
                            if (!isContact) {
                                ArbSQLGlobal.addMes(Error018);
                                receiveData[intPos].isNull = true;
                                return "err@r";
                            }
                            if (intI > timeWaiting) {
                                ArbSQLGlobal.addMes(Error009);
                                receiveData[intPos].isNull = true;
                                return "err@r";
                            }
                        }
                    } catch (Exception e) {
                        isEnable = true;
                        ArbSQLGlobal.addError(Error005, e);
                    }

                    // Tạm thời - Do có lỗi xảy ra
                    if (isEnable) {
                        intI = 0;
                        try {
                            while (true) {
                                if (receiveData[intPos].isReceive) {
                                    break;
                                }
                                intI++;
                                if (!isContact) {
                                    ArbSQLGlobal.addMes(Error016);
                                    receiveData[intPos].isNull = true;
                                    return "err@r";
                                }
                                if (intI > timeWaiting) {
                                    ArbSQLGlobal.addMes(Error025);
                                    receiveData[intPos].isNull = true;
                                    return "err@r";
                                }
                            }
                        } catch (Exception e) {
                            ArbSQLGlobal.addError(Error017, e);
                        }
                    }
                    // The data is copied before the slot is freed, because once isNull is true
                    // another caller may reserve the slot and overwrite it.
                    String data = receiveData[intPos].data;
                    receiveData[intPos].isNull = true;
                    return data;
                }
            } else {
                ArbSQLGlobal.addMes(Error027);
                return "err@r";
            }
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error006, e);
            // Frees the slot only if one was reserved before the failure.
            if (intPos != -1) {
                receiveData[intPos].isNull = true;
            }
            return "err@r";
        }
    }

    private void sleepThread(long times, String strData) {
        ArbGlobal.sleepThread(times);
    }

    /**
     * Returns the named column of the first row. It returns valueDefault when there are no rows or
     * on any error, and the error is logged together with the SQL. The cursor is closed in finally
     * on every path.
     */
    public String getValueSQL(String sql, String columnName, String valueDefault) {
        ArbCursor cur = null;
        String value = valueDefault;
        try {
            cur = rawQuery(sql);
            cur.moveToFirst();
            if (!cur.isAfterLast()) {
                int intCol = cur.getColumnIndex(columnName);
                value = cur.getString(intCol);
            }
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error007, e);
            ArbSQLGlobal.addMes(sql);
        } finally {
            if (cur != null)
                cur.close();
        }
        return value;
    }

    /**
     * Same lookup as getValueSQL, but errors reach the caller; the cursor is still closed in
     * finally.
     */
    public String getValueSqlException(String sql, String columnName, String valueDefault) throws Exception {
        ArbCursor cur = null;
        try {
            cur = rawQuery(sql);
            cur.moveToFirst();
            if (cur.isAfterLast()) {
                return valueDefault;
            }
            return cur.getString(cur.getColumnIndex(columnName));
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    public void execSQL(String sql) throws Exception {
        sendExecSQL(sql);
    }


    /**
     * Turns any failure into false after logging the SQL and a separator line.
     */
    public boolean execute(String strSQL) {
        boolean execute = false;
        try {
            execSQL(strSQL);
            execute = true;
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error008, e);
            ArbSQLGlobal.addMes(strSQL);
            ArbSQLGlobal.addMes("-------------------------------------");
        }
        return execute;
    }

    /**
     * The statement gets this client, so it shares the same connection.
     */
    public ArbStatement compileStatement(String strSQL) throws Exception {
        return new ArbStatement(this, strSQL);
    }

    /**
     * Treated as closed unless a probe query succeeds. When isContact is false, it returns true
     * without querying. getValueSQL's default "-1" and StrToInt's default -1 make any failed or
     * non-numeric reply negative, which counts as closed: a reply of "5" means open, and "err"
     * means closed.
     */
    private boolean isClosed() {
        boolean isClosed = true;
        try {
            if (isContact) {
                String sql = "select Count(*) as Num from Users";
                String numString = getValueSQL(sql, "Num", "-1");
                int intNumber = ArbConvert.StrToInt(numString, -1);
                if (intNumber < 0) {
                    ArbSQLGlobal.addMes("isClosed: " + Integer.toString(intNumber));
                }

                isClosed = intNumber < 0;
            }
        } catch (Exception e) {
        }
        return isClosed;
    }

    /**
     * Closes, pauses, opens, pauses again, then runs the probe query. The result is true only if
     * open succeeded and the probe returned a non-negative count.
     */
    private boolean reconnect() {
        boolean reconnect = false;
        ArbSQLGlobal.addMes("Reconnect00");
        try {
            closeClient();
            ArbSQLGlobal.addMes("Reconnect02");
            sleepThread(1000, "reconnect");
            ArbSQLGlobal.addMes("Reconnect03");
            boolean isOpen = open();
            ArbSQLGlobal.addMes("Reconnect04");
            sleepThread(1000, "reconnect");
            ArbSQLGlobal.addMes("Reconnect05");
            reconnect = isOpen && !isClosed();
        } catch (Exception e) {
        }
        return reconnect;
    }

    // Kiểm tra kết nối
    public boolean checkConnect() {
        boolean checkConnect = true;
        try {
            if (isClosed()) {
                ArbSQLGlobal.showMes(activity, R.string.arb_connect_again);
                ArbSQLGlobal.addMes("Connect again SQL Client");
                checkConnect = this.reconnect();
            }
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error011, e);
            checkConnect = false;
        }
        return checkConnect;
    }

    // -----------------------------------------------------------------
    // ----Events------------------------------------------------------
    // -----------------------------------------------------------------

    public void setOnGetOperation(OnGetOperation event) {
        mOnGetOperation = event;
    }

    /**
     * Returns "err@r" when no listener is set or the listener throws.
     */
    public String setGetOperation(String operation, String strData) {
        String result = "err@r";
        try {
            if (mOnGetOperation != null)
                result = mOnGetOperation.onGetOperation(operation, strData);
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error020, e);
        }
        return result;
    }
}
