/*
 * Collects bound parameters for one SQL text as a delimited string and hands "sql;params" to an
 * ArbSQLClient. Each bind appends "index,type,value,;", with type 0 for text, 1 for long and 2 for
 * double. For example, bindLong(1,5) adds "1,1,5,;". The parameter string is cleared only after a
 * successful send. After a failure the old binds stay and new ones are added after them.
 */
package com.dalvevex.arbsqlserver;

public  class ArbStatement{

    private ArbSQLClient client;
    private String sql;
    private String send="";
    public ArbStatement(ArbSQLClient sqlClient, String myQuery){
          client=sqlClient;
          sql=myQuery;
          send="";
    }
    public void bindString(int i,String str){
        // The string passes through ArbSQLGlobal.currectString before it is added to the payload.
        send+=Integer.toString(i)+","+"0"+","+ArbSQLGlobal.currectString(str)+","
                +";";
    }
    public void bindLong(int i,long value){
        send+=Integer.toString(i)+","+"1"+","+Long.toString(value)+","
                +";";
    }
    public void bindDouble(int i,double value){
        send+=Integer.toString(i)+","+"2"+","+Double.toString(value)+","
                +";";
    }
    public void close(){

    }
    public boolean executeInsert() throws Exception {

        if(client.statementExecuteInsert(sql+";"+send)){
            send="";//Reset Value send
            return true;
        }else
            return false;
    }
    public boolean execute() throws Exception {
        if(client.statementExecute(sql+";"+send)){
            send="";//Reset Value send
            return true;
        }else
            return false;
    }

}
