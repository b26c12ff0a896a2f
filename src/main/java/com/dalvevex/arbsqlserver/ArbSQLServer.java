/*
 * Runs a small TCP server that lets remote clients run SQL against a local database and get text
 * replies. open() starts a background thread that binds the port and accepts clients into a fixed
 * table of 25 slots, each with its own ArbDbSQL connection and its own reader thread. Each reader
 * splits the incoming text into messages framed by start and end markers and passes them to
 * receiveData, which dispatches on the command name. Every handler answers through sendSocket,
 * using the same framing, and tags the reply with the request ID. Commands that are not built in
 * are passed to the OnGetOperation callback, and "image" requests go to OnGetImage.
 */
package com.dalvevex.arbsqlserver;

import android.content.Context;

import com.dalvevex.arbsqlserver.ArbSQLClass.ClientSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass.TConnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import static com.dalvevex.arbsqlserver.ArbSQLGlobal.addError;
import static com.dalvevex.arbsqlserver.ArbSQLGlobal.addMes;
import static com.dalvevex.arbsqlserver.ArbSQLGlobal.currectString;
import static com.dalvevex.arbsqlserver.ArbSQLGlobal.restoreCurrect;
import static com.dalvevex.arbstandard.ArbConvert.StrToDouble;
import static com.dalvevex.arbstandard.ArbConvert.StrToInt;

public class ArbSQLServer {
    /**
     * Callback that turns the text of an "image" request into the reply text; setGetImage sends ""
     * when none is set or it throws.
     */
    public interface OnGetImage {
        String onGetImage(String guid);
    }
    /**
     * Callback for any command type not handled here; it receives the client's own connection, the
     * command name and the rest of the message, and its return value is sent back as is.
     */
    public interface OnGetOperation {
        String onGetOperation(ArbDbSQL db, String process, String parSQL);
    }
    public OnGetImage mOnGetImage;
    public OnGetOperation mOnGetOperation;

    private ServerSocket serverSocket;
    /**
     * Set just before the accept loop starts; runCheckClient keeps accepting only while it is
     * true.
     */
    private boolean isRunServer = false;
    private int portServer = 0;

    /**
     * Codes passed to addError so each catch site can be told apart in the log.
     */
    private static final String Error001 = "ErrorServer001";
    private static final String Error002 = "ErrorServer002";
    private static final String Error003 = "ErrorServer003";
    private static final String Error004 = "ErrorServer004";
    private static final String Error005 = "ErrorServer005";
    private static final String Error006 = "ErrorServer006";
    private static final String Error007 = "ErrorServer007";
    private static final String Error008 = "ErrorServer008";
    private static final String Error009 = "ErrorServer009";
    private static final String Error010 = "ErrorServer010";
    private static final String Error011 = "ErrorServer011";
    private static final String Error012 = "ErrorServer012";
    private static final String Error013 = "ErrorServer013";
    private static final String Error014 = "ErrorServer014";
    private static final String Error015 = "ErrorServer015";
    private static final String Error016 = "ErrorServer016";
    private static final String Error017 = "ErrorServer017";
    private static final String Error018 = "ErrorServer018";
    private static final String Error019 = "ErrorServer019";
    private static final String Error020 = "ErrorServer020";
    private static final String Error021 = "ErrorServer021";

    private Context act;
    private TConnection typeConnection;
    /**
     * Slot table of connected clients; a null entry is a free slot that a new connection can
     * reuse.
     */
    public ClientSQL[] client;
    /**
     * Highest slot index handed out so far, or -1 when none; slots above it have never been used
     * since the last open.
     */
    private int indexClient;

    /**
     * Only stores settings and allocates the 25-slot table; no socket is bound until open() is
     * called.
     */
    public ArbSQLServer(Context pAct,TConnection pTypeConnection,int pPort) {
        try{
            addMes("ArbSQLServer: "+Integer.toString(pPort));
            portServer=pPort;

            act=pAct;
            typeConnection=pTypeConnection;

            client = new ClientSQL[25];
            indexClient=-1;
        }catch (Exception e){ addError(Error001,e); }
    }
    /**
     * Returns at once; binding and the blocking accept loop run on the new thread, so bind errors
     * appear only in the log.
     */
    public void open() {
        try{
            Thread thr=new Thread() {
                public void run() {
                    openServer();
                }
            };
            thr.start();
        }catch (Exception e){ addError(Error002,e); }
    }
    private void openServer(){
        try{
            addMes("openStart: "+Integer.toString(portServer));
            // When a server socket already exists, it is closed with a one-second pause before and
            // after, so the same port can be bound again.
            isRunServer=false;
            try{
                if (serverSocket!=null) {
                    Thread.sleep(1000);
                    if (!serverSocket.isClosed()) serverSocket.close();
                    serverSocket=null;
                    Thread.sleep(1000);
                }
            }catch (Exception e){ addError(Error003,e); }
            // Resets the slot counter, but slots from an earlier session are not cleared here.
            indexClient=-1;
            serverSocket=new ServerSocket(portServer);
            addMes("Open Server: "+Integer.toString(portServer));
            isRunServer=true;
            Thread.sleep(100);
            // Blocks this thread in the accept loop; if accept throws (for example after close()
            // closes the server socket), the outer catch ends the loop.
            runCheckClient();
        }catch (Exception e){ addError(Error004,e); }
    }
    private void runCheckClient(){
        try{
            while(isRunServer){
                Socket vTmp=serverSocket.accept();
                int tmpIndex=-1;
                try{
                String TmpIP=vTmp.getInetAddress().getHostAddress();
                // Scans the used range for a free slot; the loop does not break, so the highest
                // free index wins, e.g. indexClient=2 with slots 0 and 1 null gives tmpIndex=1.
                for( int ind = 0; ind <= indexClient; ind++ )
                    if (client[ind]==null) tmpIndex=ind;

                if (tmpIndex==-1) {
                    // All 25 slots are in use: the exception jumps to the catch, which closes the
                    // new socket, so the client is refused.
                    if (indexClient+1>=client.length) throw new Exception("Client limit: "+TmpIP);
                    indexClient=indexClient+1;
                    tmpIndex=indexClient;
                }
                addMes("Client: " + Integer.toString(tmpIndex) + "_"+TmpIP + ":" + Integer.toString(portServer));

                client[tmpIndex] = new ClientSQL(vTmp, TmpIP);
                client[tmpIndex].port=portServer;
                // Each client gets its own database connection, opened before its reader thread
                // starts.
                client[tmpIndex].con=new ArbDbSQL(act,typeConnection);
                client[tmpIndex].con.open();

                receiveSocket(tmpIndex);
                }catch (Exception e){
                    addError(Error005,e);
                    // If the slot was already filled, closeSocket releases both the socket and the
                    // connection; otherwise only the raw socket is closed.
                    if ((tmpIndex>=0)&&(tmpIndex<client.length)&&(client[tmpIndex]!=null)) closeSocket(tmpIndex);
                    else try { vTmp.close(); }catch (Exception e2){}
                }
            }
        }catch (Exception e){ addError(Error005,e); }
    }
    private void receiveSocket(final int index){
        Thread thr=new Thread() {
            public void run() {
                try{
                    // One thread per client reads lines until the peer closes the stream or an
                    // error occurs; either way the slot is freed through closeSocket.
                    BufferedReader br = new BufferedReader(new InputStreamReader(client[index].socket.getInputStream()));
                    String tmpValue="";
                    String strLine;

                    while ((strLine = br.readLine())!= null){
                        // readLine drops line breaks, so a message that spans several lines is
                        // joined without them.
                        tmpValue=tmpValue+strLine;
                        // A message is complete once the end marker appears; the payload is the
                        // text between the start marker and the end marker, and anything after the
                        // end marker is kept for the next message.
                        if (tmpValue.indexOf("#^&$#@*!")>0) {
                            int tmpi=tmpValue.indexOf("#$%^&@*!")+("#$%^&@*!".length());
                            int tmpi3=tmpValue.indexOf("#^&$#@*!");
                            String tmpS=tmpValue.substring(tmpi,tmpi3);
                            receiveData(index,tmpS);
                            tmpValue=tmpValue.substring(tmpi3+("#^&$#@*!".length()),tmpValue.length());
                        }
                    }
                    closeSocket(index);
                }catch (Exception e){
                    addError(Error006,e);
                    closeSocket(index);
                }
            }
        };
        thr.start();
    }
    /**
     * Frees a slot: closes the socket and the database connection, then nulls the entry so the
     * accept loop can reuse the index.
     */
    private void closeSocket(final int index){
        try{
            if (client[index]!=null) {
                if (client[index].socket!=null) {
                    addMes("closeSocket: "+Integer.toString(index));
                    client[index].socket.close();
                    client[index].socket=null;
                }
                if (client[index].con!=null) {
                    // An open transaction flag is only logged; nothing else is done for it here.
                    if (client[index].isTransaction) {
                        addMes("closeSocket: TransactionEnd");
                    }

                    client[index].con.close();
                }
                client[index]=null;
            }

        }catch (Exception e){ addError(Error007,e); }
    }
    /**
     * The payload has the form "id;type;rest": for example "42;select;SELECT a FROM t" gives ID
     * "42", type "select" and query "SELECT a FROM t".
     */
    private void receiveData(final int index,String tmpS){
        String tmpID="";
        try{
            if ((client[index]!=null)&&(client[index].socket!=null)) {
                int tmpi=tmpS.indexOf(";");
                tmpID=tmpS.substring(0,tmpi).trim();
                tmpS=tmpS.substring(tmpi+1,tmpS.length());

                tmpi=tmpS.indexOf(";");
                String TmpType=tmpS.substring(0,tmpi).trim();
                tmpS=tmpS.substring(tmpi+1,tmpS.length());
                if (TmpType.equals("select")) {
                    receiveSelect(index,tmpID,tmpS);
                }else if (TmpType.equals("sxec_sql")) {
                    receiveExecSQL(index,tmpID,tmpS);
                }else if (TmpType.equals("begin_trans")) {
                    receiveBeginTransaction(index,tmpID);
                }else if (TmpType.equals("end_trans")) {
                    receiveEndTransaction(index,tmpID);
                }else if (TmpType.equals("successful_trans")) {
                    receiveSuccessfulTransaction(index,tmpID);
                }else if (TmpType.equals("statement_execute")) {
                    receiveStatementExecute(index,tmpID,tmpS,false);
                }else if (TmpType.equals("statement_execute_insert")) {
                    receiveStatementExecute(index,tmpID,tmpS,true);
                }else if (TmpType.equals("image")) {
                    receiveImage(index,tmpID,tmpS);
                }else {
                    receiveOperation(index,tmpID,TmpType,tmpS);
                }
            }else {
                addMes("receiveData: null");
            }
        }catch (Exception e){
            addError(Error008,e);
            // Any parse failure, such as a missing ';', answers "err@r" to whatever ID has been
            // read so far, which may be "".
            sendError(index,tmpID);
        }
    }
    /**
     * Builds a text table: column names joined with ',' and ended by ';', then one ','-joined row
     * per ';'. Two columns a,b with one row (1,x) give "a,b,;1,x,;".
     */
    private void receiveSelect(final int index,String tmpID,String tmpS){
        ArbDbCursor tmpCur=null;
        try{
            tmpCur = client[index].con.rawQuery(tmpS);
            int tmpNCol = tmpCur.getColumnCount();
            String tmpCol="";
            for (int i = 0; i < tmpNCol; i++)
                tmpCol = tmpCol + tmpCur.getColumnName(i)+",";
            tmpCol = tmpCol+";";

            int tmpi=-1;
            String[] hold = new String[tmpCur.getCountRow()];
            tmpCur.moveToFirst();
            while (!tmpCur.isAfterLast()) {
                tmpi=tmpi+1;
                hold[tmpi]="";
                for (int i = 0; i < tmpNCol; i++)
                    hold[tmpi] = hold[tmpi] + currectString(tmpCur.getStr(i))+",";
                tmpCur.moveToNext();
            }

            // Large results are streamed in chunks of 1000 rows
            if (tmpi>1000) {
                // The lock on the client object is also taken by sendSocket, so no other reply can
                // be written between these chunks.
                synchronized (client[index]) {
                // The frame header goes out alone; the chunks that follow are raw text, and only
                // the last one carries the end marker and newline.
                sendSocketStr(index,"#$%^&@*!"+tmpID+";");
                for (int t = 0; t <= tmpi; t++) {
                    if (t==0) {
                    }else if (((t%1000)==0)) {
                        sendSocketStr(index,tmpCol);
                        tmpCol="";
                    }
                    tmpCol = tmpCol+hold[t]+";";
                }
                tmpCol=tmpCol+"#^&$#@*!";
                tmpCol=tmpCol+"\n";
                sendSocketStr(index,tmpCol);
                }
            }else {
                for (int t = 0; t <= tmpi; t++)
                    tmpCol = tmpCol+hold[t]+";";

                sendSocket(index,tmpID,tmpCol);
            }
        }catch (Exception e){
            addError(Error009,e);
            sendError(index,tmpID);
        }finally {
            if (tmpCur!=null) try { tmpCur.close(); }catch (Exception e){}
        }
    }
    private void receiveExecSQL(final int index,String tmpID,String tmpS){
        try{
            client[index].con.execSQL(tmpS);
            sendOK(index,tmpID);
        }catch (Exception e){
            addError(Error010,e);
            sendError(index,tmpID);
        }
    }
    /**
     * Only sets the client's flag and acknowledges; no database call is made here.
     */
    private void receiveBeginTransaction(final int index,String tmpID){
        try{
            client[index].isTransaction=true;
            sendOK(index,tmpID);
        }catch (Exception e){
            addError(Error011,e);
            sendError(index,tmpID);
        }
    }
    private void receiveEndTransaction(final int index,String tmpID){
        try{
            client[index].isTransaction=false;
            sendOK(index,tmpID);
        }catch (Exception e){
            addError(Error012,e);
            sendError(index,tmpID);
        }
    }
    /**
     * Only acknowledges the request; the transaction state is left unchanged.
     */
    private void receiveSuccessfulTransaction(final int index,String tmpID){
        try{
            sendOK(index,tmpID);
        }catch (Exception e){
            addError(Error013,e);
            sendError(index,tmpID);
        }
    }
    /**
     * The first ';'-separated part is the SQL; each later part is "position,type,value,", where
     * type 1 binds an int, 2 a double and anything else a string passed through restoreCurrect.
     * "INSERT INTO t VALUES(?,?);1,1,5,;2,3,abc,;" binds 5 at 1 and "abc" at 2.
     */
    private void receiveStatementExecute(final int index,String tmpID,String tmpS,boolean isInsert){
        try{
            int tmpi;

            int i=-1;
            ArbDbStatement stmt=null;
            // First line is the SQL, following lines are "index,type,value," bindings
            while (tmpS.indexOf(";")>0) {
                tmpi=tmpS.indexOf(";");
                String tmpline=tmpS.substring(0,tmpi).trim();
                tmpS=tmpS.substring(tmpi+1,tmpS.length());

                i=i+1;
                if (i==0) {
                    stmt = client[index].con.compileStatement(tmpline);
                }else {
                    tmpi=tmpline.indexOf(",");
                    int p=StrToInt(tmpline.substring(0,tmpi).trim());
                    tmpline=tmpline.substring(tmpi+1,tmpline.length());
                    tmpi=tmpline.indexOf(",");
                    int t=StrToInt(tmpline.substring(0,tmpi).trim());
                    tmpline=tmpline.substring(tmpi+1,tmpline.length());

                    tmpi=tmpline.indexOf(",");
                    // The value is read up to the next ',', so every binding part must end with a
                    // comma.
                    String v=tmpline.substring(0,tmpi).trim();

                    if (t==1) {
                        stmt.bindInt(p,StrToInt(v));
                    }else if (t==2) {
                        stmt.bindDouble(p,StrToDouble(v));
                    }else {
                        stmt.bindStr(p,restoreCurrect(v));
                    }
                }
            }
            // isInsert selects executeInsert for "statement_execute_insert" and executeUpdate for
            // "statement_execute".
            if (isInsert) stmt.executeInsert();
            else stmt.executeUpdate();
            sendOK(index,tmpID);
        }catch (Exception e){
            addError(Error014,e);
            sendError(index,tmpID);
        }
    }
    private void receiveImage(final int index,String tmpID,String tmpS){
        try{
            tmpS=setGetImage(tmpS);
            sendSocket(index,tmpID,tmpS);
        }catch (Exception e){
            addError(Error015,e);
            sendError(index,tmpID);
        }
    }
    private void receiveOperation(final int index,String tmpID,String Type,String tmpS){
        try{
            tmpS=setGetOperation(client[index].con,Type,tmpS);
            sendSocket(index,tmpID,tmpS);
        }catch (Exception e){
            addError(Error016,e);
            sendError(index,tmpID);
        }
    }
    /**
     * Replies use fixed texts: "o@k;" for success and "err@r" for failure, both framed with the
     * request ID.
     */
    private void sendOK(final int index,String tmpID){
        sendSocket(index,tmpID,"o@k;");
    }
    private void sendError(final int index,String tmpID){
        sendSocket(index,tmpID,"err@r");
    }
    /**
     * Pushes a message to the first client whose IP matches, using a fixed ID instead of a request
     * ID; returns "o@k" if a client was found and "err@r" otherwise.
     */
    public String sendOperation(String ip,String pLocalID,String pStr){
        String tmpID="err@r";
        int index=-1;
        try{
            for (int i=0;i< client.length;i++)
                if ((client[i]!=null)&&client[i].ip.equals(ip)) { index=i; break; }

            if (index!=-1) {
                sendSocket(index,"00000000-0000-0000-0000-000000000000",pLocalID+";"+pStr);
                tmpID="o@k";
            }
        }catch (Exception e){
            addError(Error017,e);
            tmpID="err@r";
        }
        return tmpID;
    }
    private void sendSocket(final int index,String tmpID,String tmpS){
        try{
            if ((client[index]!=null)&&(client[index].socket!=null)) {
                // Frame layout: start marker, ID, ';', payload, end marker, newline; the newline
                // lets the reader's readLine return.
                tmpS="#$%^&@*!"+tmpID+";"+tmpS+"#^&$#@*!";
                tmpS=tmpS+"\n";
                DataOutputStream out = new DataOutputStream(client[index].socket.getOutputStream());
                byte[] tmpBuf = tmpS.getBytes("UTF-8");
                // Writes are serialised per client, so replies from different threads do not
                // interleave on one socket.
                synchronized (client[index]) { out.write(tmpBuf,0,tmpBuf.length); }
            }else {
                addMes("receiveData: null");
            }
        }catch (Exception e){
            addError(Error017,e);
        }
    }
    /**
     * Writes raw text with no framing and no lock of its own; receiveSelect calls it while holding
     * the client lock.
     */
    private void sendSocketStr(final int index,String tmpS){
        try{
            if ((client[index]!=null)&&(client[index].socket!=null)) {
                DataOutputStream out = new DataOutputStream(client[index].socket.getOutputStream());
                byte[] tmpBuf = tmpS.getBytes("UTF-8");
                out.write(tmpBuf,0,tmpBuf.length);
            }else {
                addMes("receiveData: null");
            }
        }catch (Exception e){
            addError(Error018,e);
        }
    }
    /**
     * Closes every slot, then the server socket, which makes the blocked accept throw and ends the
     * accept loop; if open never bound a socket, the error is only logged.
     */
    public void close(){
        try{
            addMes("closeServer: "+Integer.toString(portServer));
            for( int i = 0; i < client.length; i++ )
                closeSocket(i);
            serverSocket.close();
        }catch (Exception e){ addError(Error021,e); }
    }
    public void setOnGetImage(OnGetImage X){
        mOnGetImage=X;
    }
    /**
     * Invoked for "image" requests; returns "" when no listener is set or the listener throws.
     */
    public String setGetImage(String guid){
        String Result="";
        try{
            if (mOnGetImage!=null)
                Result=mOnGetImage.onGetImage(guid);
        }catch (Exception e){ addError(Error019,e); }
        return Result;
    }
    public void setOnGetOperation(OnGetOperation X){
        mOnGetOperation =X;
    }
    /**
     * Invoked for command types that are not built in; returns "err@r" when no listener is set or
     * the listener throws.
     */
    public String setGetOperation(ArbDbSQL db,String Type,String S){
        String Result="err@r";
        try{
            if (mOnGetOperation !=null)
                Result= mOnGetOperation.onGetOperation(db,Type,S);
        }catch (Exception e){ addError(Error020,e); }
        return Result;
    }
}
