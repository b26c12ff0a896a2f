/*
 * Wraps one database connection (an on-device SQLite database, a remote client service, MySQL or
 * MSSQL) behind a single set of query, execute, script, backup and transaction calls. The
 * constructor picks the backend from the connection settings, and each later call dispatches on
 * typeSQL to that one backend object. open must run before queries, and it resets the per-session
 * counters that every query path bumps. When isMesCPU is on, each statement is also appended to
 * the mesSQL trace text. Transaction calls are meant to run in order: transactionBegin, then
 * either transactionSuccess or transactionRollback.
 */
package com.dalvevex.arbsqlserver;

import android.content.Context;

import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbSecurity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Only the backend field matching typeSQL is ever assigned; the other three stay null, so every
 * method must check typeSQL before touching one.
 */
public class ArbDbSQL {
	private Context activity;
	public ArbSQLClass.TConnection connection;
	public ArbSQLClass.TypeSQL typeSQL;
	/**
	 * Counts every statement sent through the query paths since the last open, and numbers the
	 * trace headers in mesSQL.
	 */
	public int indexProcessorTotal = 0;
	public int indexProcessorSelect = 0;
	public int indexProcessorExecute = 0;
	public int indexProcessorStatement = 0;
	public int indexProcessorQuery = 0;
	public int indexTransactionBegin = 0;
	public int indexTransactionRollback = 0;
	public int indexTransactionSuccessful = 0;
	/**
	 * Gates all three transaction methods. The constructor sets it only for MySQL1 and MSSQL, so
	 * SQLite and client transactions act only if a caller sets this public flag.
	 */
	public boolean isTransaction = false;	
	/**
	 * Taken from ArbSecurity.isDeveloper in the constructor; when true, statements are copied into
	 * mesSQL.
	 */
	public boolean isMesCPU = false;
	public String mesSQL = "";
	private final String Error006 = "ArbDbSQL 006";	
	private final String Error007 = "ArbDbSQL 007";	
	private final String Error008 = "ArbDbSQL 008";	
	private final String Error009 = "ArbDbSQL 009";	
	private final String Error010 = "ArbDbSQL 010";	
	private final String Error012 = "ArbDbSQL 012";
	private final String Error013 = "ArbDbSQL 013";
	private ArbSQLite conLite;
	private ArbMSSQL conSQL;	
	private ArbMySQL conMy;
	private ArbSQLClient conClient;
	public void addMessage(String a){
		ArbSQLGlobal.addMes(a);
	}
	/**
	 * Appends one line to the trace. Once the text passes 100000 characters it is wiped before
	 * appending, so the trace keeps only the most recent stretch rather than growing without
	 * bound.
	 */
	public void addMesSQL(String a){
		if(mesSQL.length() > 100000) {
			mesSQL = "";
		}
		mesSQL +=a +"\n";
	}
	/**
	 * Sums the per-kind counters; indexProcessorTotal is kept separately and is not part of this
	 * sum.
	 */
	public int getTotalProcessor(){
		return indexProcessorSelect +indexProcessorExecute +indexProcessorStatement + indexProcessorQuery;		
	}
	/**
	 * Copies the connection type, then builds only the backend object for that type. For the three
	 * server types the stored password is passed through ArbSQLGlobal.decrypt first. For an
	 * unknown type no backend is created, and the dispatch methods fall through to their defaults.
	 */
	public ArbDbSQL(Context context, ArbSQLClass.TConnection typeSQL ){
		addMessage("ArbDbSQL: Start") ;
		connection = typeSQL ;
		isMesCPU  = ArbSecurity.isDeveloper(context);
		this.activity = context;
		this.typeSQL = typeSQL.type;
		if(this.typeSQL == ArbSQLClass.TypeSQL.SQLite2){
			addMessage("ArbDbSQL: SQLite");
			this.conLite = new ArbSQLite(context,typeSQL.database);
		}
		else if(this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL){
			addMessage("ArbDbSQL: ClientSQL");
			this.conClient = new ArbSQLClient(context, typeSQL.server,typeSQL.database, typeSQL.username, ArbSQLGlobal.decrypt(typeSQL.password), typeSQL.port);
			// Client-side operation requests are routed to setGetOperation, so whatever listener
			// is set on this object later answers them.
			this.conClient.setOnGetOperation(new ArbSQLClient.OnGetOperation() {
				@Override
				public String onGetOperation(String operation, String prm) {
					return ArbDbSQL.this.setGetOperation(operation, prm);
				}
			});
		}
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MySQL1){
			addMessage("ArbDbSQL: Mysql");
			this.conMy = new ArbMySQL(context,typeSQL.server,typeSQL.database, typeSQL.username, ArbSQLGlobal.decrypt(typeSQL.password) );
			isTransaction = true;
		}
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MSSQL){
			addMessage("ArbDbSQL: MSSQL");
			this.conSQL = new ArbMSSQL(context,typeSQL.server,typeSQL.database, typeSQL.username, ArbSQLGlobal.decrypt(typeSQL.password) );
			isTransaction = true;
		}	
	}
	/**
	 * Zeroes every counter before connecting, so counts and trace numbers start fresh per session.
	 * Returns false for an unknown type.
	 */
	public boolean open(){
		indexProcessorTotal = 0;
		indexProcessorSelect = 0;
		indexProcessorExecute = 0;
		indexProcessorStatement = 0;
		indexProcessorQuery = 0;
		indexTransactionBegin = 0;
		indexTransactionRollback = 0;
		indexTransactionSuccessful = 0;
		boolean res = false;
		if(this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
			res = conLite.open();
		else if(this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			res = conClient.open();
		}
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MySQL1)
			res = conMy.open();
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
			res = conSQL.open();
		return res;
	}
	/**
	 * Counts and optionally traces the query, then hands it to the active backend, which decides
	 * how defaultValue is used. Returns "" for an unknown type.
	 */
	public String getValueSQL(String SQL,String columnName, String defaultValue) {
		indexProcessorTotal++;
		indexProcessorSelect++;
		if(isMesCPU) {
			addMesSQL("------------getValueSQL: "+ Integer.toString(indexProcessorTotal));
			addMesSQL(SQL);
			addMesSQL("------------------------------------");
		}
		if(this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
			return conLite.getValueSQL(SQL, columnName, defaultValue);
		else if(this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			return conClient.getValueSQL(SQL, columnName, defaultValue);
		}
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MySQL1)
			return conMy.getValueSQL(SQL, columnName, defaultValue);
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
			return conSQL.getValueSQL(SQL, columnName, defaultValue);
		return "";
	}
	/**
	 * Same as getValueSQL but calls the backend method that may throw, so callers see query
	 * failures instead of a default.
	 */
	public String getValueSqlException(String SQL,String columnName, String defaultValue)throws Exception {
		indexProcessorTotal++;
		indexProcessorSelect++;
		if(isMesCPU) {
			addMesSQL("------------getValueSQL: "+ Integer.toString(indexProcessorTotal));
			addMesSQL(SQL);
			addMesSQL("------------------------------------");
		}
		if(this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
			return conLite.getValueSqlException(SQL, columnName, defaultValue);
		else if(this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			return conClient.getValueSqlException(SQL, columnName, defaultValue);
		}
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MySQL1)
			return conMy.getValueSqlException(SQL, columnName, defaultValue);
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
			return conSQL.getValueSqlException(SQL, columnName, defaultValue);
		return "";
	}
	/**
	 * Throwing counterpart of execute. It has no blank-statement shortcut and no result flag.
	 */
	public void execSQL(String SQL) throws Exception {
		indexProcessorExecute++;
		indexProcessorTotal++;
		if(isMesCPU) {
			addMesSQL("------------execSQL: " + Integer.toString(indexProcessorTotal));
			addMesSQL(SQL);
			addMesSQL("------------------------------------");
		}
		if(this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
			conLite.execSQL(SQL);
		else if(this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			conClient.execSQL(SQL);
		}
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MySQL1)
			conMy.execSQL(SQL);
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
			conSQL.execSQL(SQL);
	}
	/**
	 * Blank or whitespace-only SQL returns true without counting or running. A null SQL throws
	 * inside the trim check, is caught, and returns false before reaching a backend.
	 */
	public boolean execute(String SQL){
		boolean res= false;
		try{
			if(SQL.trim().equals("")){
				return true;
				}
		}
		catch(Exception e){
			 return res;
		}

		indexProcessorExecute++;
		indexProcessorTotal++;

		if(isMesCPU){
			addMesSQL("------------execute: " +  Integer.toString(indexProcessorTotal));		
			addMesSQL(SQL);
			addMesSQL("------------------------------------");		
		}

		if(this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
			res = conLite.execute(SQL);
		else if(this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			res = conClient.execute(SQL);
		}
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MySQL1)
			res = conMy.execute(SQL);
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
			res = conSQL.execute(SQL);
		return res;
	}

	/**
	 * Builds a dialect-specific string concatenation expression. For fields a and b: SQLite and
	 * client give "a || b", MySQL gives " CONCAT(a, b) ", MSSQL gives " a + b ", and an unknown
	 * type gives "".
	 */
	public String sumFieldString(String field1,String field2){
		if(this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
			return field1 + " || " +field2;
		else if(this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
			return field1 + " || " +field2;
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MySQL1)
			return " CONCAT("+field1+", "+field2+") ";
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
			return  " "+field1+" + "+field2+" ";
		return "";
	}
	public String sumFieldString(String field1,String field2 ,String field3){
		if(this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
			return field1 + " || " +field2 +  " || " +field3;
		else if(this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
			return field1 + " || " +field2 +  " || " +field3;
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MySQL1)
			return " CONCAT("+field1+", "+field2+", "+field3+") ";
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
			return  " "+field1+" + "+field2+" + "+field3+" ";
		return "";
	}
	/**
	 * Only MSSQL wraps the field in CONVERT(varchar, ...); the other backends use the field as is.
	 */
	public String convertToStr(String field){
		if(this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
			return "CONVERT(varchar, "+field+")";
		else 
			return field;
	}
	/**
	 * SQLite is local, so it reports connected without asking the backend.
	 */
	public boolean checkConnect(){
		if(this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
			return true;
		else if(this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
			return conClient.checkConnect();
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MySQL1)
			return conMy.checkConnect();
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
			return conSQL.checkConnect();
		return false;
	}
	/**
	 * Builds " select col from table" and adds " where ..." only when where is non-empty. A null
	 * where throws, is caught and logged, and the default comes back.
	 */
	public String getValue(String tableName, String columnName, String where,String defaultValue){
		String res = defaultValue;
		try {
			String SQL = " select "+columnName+" from "+tableName;
			if(!where.equals(""))
				SQL = SQL + " where "+where;
			res = this.getValueSQL(SQL,columnName, defaultValue);			
		} 
		catch (Exception e) {
			addMessage(Error006+": "+e.getMessage() );
		}
		return res;
	}
	public String getValueStr(String tableName, String columnName, String where,String defaultValue){
		return this.getValue(tableName, columnName, where, defaultValue);
	}
	public String getValueGuid(String tableName, String columnName, String where){
		// Passes an all-zero GUID string as the default instead of "".
		return this.getValue(tableName, columnName, where,"00000000-0000-0000-0000-000000000000");
	}
	/**
	 * Asks getValue with an empty default so a missing value can be told apart from a real one.
	 * For example, "" gives defaultValue, "12" gives 12, and "1.5" fails parsing, is logged, and
	 * gives defaultValue.
	 */
	public int getValueInt(String tableName, String columnName, String where,int defaultValue){
		String res = this.getValue(tableName, columnName, where,"");
		int result=defaultValue;
		if(!res.equals("")){
			try {
				result = Integer.parseInt(res);
			} catch (Exception e) {
				addMessage(Error007+": "+e.getMessage() );
			}
		}
		return result;
	}
	/**
	 * Unlike the other getters this lets query errors propagate. The alias Num and the default "0"
	 * make an empty table read as "0" before conversion.
	 */
	public int getValueMax(String tableName, String columnName, String where) throws Exception{
		String SQL = " select Max("+columnName+") as Num from "+tableName;
		if(!where.equals(""))
			SQL = SQL +" where "+where;
		return ArbConvert.StrToInt(this.getValueSqlException(SQL, "Num", "0"));
	}
	public int getCount(String tableName){
		return getCount(tableName,"");
	}			
	/**
	 * Goes through getIntSQL, so a failed count comes back as 0.
	 */
	public int getCount(String tableName,String where){
		String SQL = " select Count(*) as Num from "+tableName;
		if(!where.equals(""))
			SQL = SQL +" where "+where;
		return getIntSQL(SQL,"Num",0);
	}	
	/**
	 * "1" and "0" are checked first for numeric boolean columns. Anything else goes to
	 * Boolean.parseBoolean, which is true only for "true" in any case, so "yes" yields false
	 * rather than the default.
	 */
	public boolean getValueBool(String tableName, String columnName, String where,boolean defaultValue){
		String res = this.getValue(tableName, columnName, where,"");
		boolean result=defaultValue;
		try {
			if(!res.equals("")){
				if(res.equals("1"))
					result = true;
				else if(res.equals("0"))
					result = false;
				else
					result = Boolean.parseBoolean(res);
			}
		} catch (Exception e) {
			addMessage(Error009+": "+e.getMessage() );
		}
		return result;
	}
	public double getValueDouble(String tableName, String columnName, String where,double defaultValue){
		String res = this.getValue(tableName, columnName, where,"");
		double result=defaultValue;
		if(!res.equals("")){
			try {
				result = Double.parseDouble(res);
			} catch (Exception e) {
				addMessage(Error010+": "+e.getMessage() );
			}
		}
		return result;
	}
	/**
	 * The int default travels as a string through getValueSQL, and the result is converted back by
	 * ArbConvert.StrToInt.
	 */
	public int getIntSQL(String SQL,String columnName ,int defaultValue){
		return ArbConvert.StrToInt(this.getValueSQL(SQL,columnName,Integer.toString(defaultValue))) ;
	}
	public double getDoubleSQL(String SQL,String columnName,double defaultValue){
		return  ArbConvert.StrToDouble(this.getValueSQL(SQL,columnName,Double.toString(defaultValue)));
	}	
	/**
	 * Reads a raw resource line by line and runs each batch when a line is exactly "GO"
	 * (untrimmed, case-sensitive). The text left after the last GO runs too. Per-batch results are
	 * ignored, so true means only that the file was read without an IOException.
	 */
	public boolean executeFile(int fileId){
		boolean res = false;
		try {
			String SQL = "";
			InputStream fis = activity.getResources().openRawResource(fileId);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String line = "";
			while((line = br.readLine()) != null){
				if(line.equals("GO")){
					this.execute(ArbConvert.trimAll(SQL));
					SQL ="";
				}
				else{
					// Each line is prefixed with a newline, so a batch starts with "\n".
					// ArbConvert.trimAll is applied before execution.
					SQL = SQL   +"\n"  + line ;
				}
			}
			if(!SQL.trim().equals("")){
				this.execute(ArbConvert.trimAll(SQL));
			}
			fis.close();
			br.close();
			res = true;
		} 
		catch (IOException e) {
			addMessage(Error012+": "+e.getMessage() );
			e.printStackTrace();
		}
		return res;
	}
  	/**
  	 * Same batching as the resource version, but over an in-memory script split on "\n". For
  	 * "a\nGO\nb": "a" is collected, GO runs "\na", and the tail "b" is trimmed, appended and run
  	 * as "\nb". A trailing bare "GO" with no newline after it is dropped so it is not run as SQL.
  	 */
  	public boolean executeFile(String versionSQL) {
		boolean res = false;
		try {
			String SQL = "";
			String line;
			int indexFind  = 0;
			while(versionSQL.indexOf("\n")>=0){
				indexFind  = versionSQL.indexOf("\n");
				line = versionSQL.substring(0,indexFind);
				// Cuts the consumed line and its newline off the front, so the loop ends when no
				// newline remains and the remainder is handled after it.
				versionSQL = versionSQL.substring(indexFind+ (  "\n").length()  , versionSQL.length()  );
				if (line.equals("GO")) {
					execute(SQL);
					SQL = "";
				} else {
					SQL = SQL + "\n" + line;
				}
			}
			line = versionSQL.trim();
			if (!line.equals("") && !line.equals("GO")) {
				SQL = SQL + "\n" + line;
			}
			if (!SQL.equals("")) {
				execute(SQL);
			}
			res = true;
		} catch (Exception e) {
			addMessage(Error012+": "+e.getMessage() );
		}
		return res;
	}
	/**
	 * Applies only the script sections newer than currentVersion. A trimmed line containing "//"
	 * is a version marker, and the number after its first two characters is compared with
	 * currentVersion. Once a newer marker is seen, isEnable stays true for the rest of the file.
	 * For example, with currentVersion 3 and markers //2, //3, //4, only the batches after //4
	 * run.
	 */
	public boolean updateFile(int fileId, int currentVersion){
		boolean res = false;
		try {
			res = true;
			addMessage("updateFile: "+Integer.toString(currentVersion));
			String SQL ="";
			InputStream fis = activity.getResources().openRawResource(fileId);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String line = "";
			boolean isEnable = false;
			while((line = br.readLine()) != null){
				line = line.trim();
				if(line.equals("GO")){
					// While disabled, GO does not clear SQL. The next marker clears it instead, so
					// skipped statements never leak into the first enabled batch.
					if(isEnable ){
						this.execute(SQL);	
						addMessage(SQL);
						SQL = "";
					}
				}
				else if(!line.equals(""))
				{
					if(line.indexOf("//")>=0){
						if(!isEnable){
							// Parses from the third character on, which assumes the marker starts
							// the line. A line containing "//" later on would still be treated as
							// a marker.
							int v = ArbConvert.StrToInt(line.substring(2,line.length()));
							addMessage("v: "+Integer.toString(v));
							if(v>currentVersion)
								isEnable = true;
							else
								isEnable = false;							
							if(isEnable){
								addMessage("start v: "+ Integer.toString(v));								
							}
						}
						// Every marker line discards any pending text, including a partial batch
						// that was not ended by GO.
						SQL = "";
					}
					else{						
						// Lines are joined with spaces rather than newlines, so a "--" line
						// comment inside a batch would swallow the rest of that batch.
						SQL = SQL   +" "+ line +" ";
					}
				}
			}
			if(isEnable && !SQL.trim().equals("")){
				this.execute(SQL);
			}
			fis.close();
			br.close();
		} 
		catch (IOException e) {
			addMessage(Error013+": "+e.getMessage() );
			res = false;
		}
		return res;
	}
	/**
	 * Counts and traces the query, then passes all four backend fields to ArbDbCursor, which gets
	 * typeSQL to pick the one that is not null.
	 */
	public ArbDbCursor rawQuery(String sql) throws Exception {
		indexProcessorTotal++;
		indexProcessorQuery++;
		if(isMesCPU) {
			addMesSQL("------------rawQuery: " + Integer.toString(indexProcessorTotal));
			addMesSQL(sql);
			addMesSQL("------------------------------------");
		}
		return new ArbDbCursor(this.typeSQL,this.conLite,this.conMy,this.conSQL,this.conClient,sql);
	}
	/**
	 * Chooses each dialect's column-listing query. The MSSQL form quotes tableName as a string
	 * literal, while the others splice it in bare.
	 */
	public ArbDbCursor getColumnsName(String tableName)throws Exception{
		String sql = "";
		if(this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
			sql = "pragma table_info("+tableName+")";
		else if(this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
			sql = "pragma table_info("+tableName+")";
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MySQL1)
			sql = "show columns from "+tableName;
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
			sql = "SELECT COLUMN_NAME, DATA_TYPE FROM information_schema.columns WHERE table_name = '"+tableName+"'";
		return rawQuery(sql);
	}
	/**
	 * Counted and traced like rawQuery, but builds an ArbDbStatement over the same four backend
	 * fields.
	 */
	public ArbDbStatement compileStatement(String sql) throws Exception {
		indexProcessorTotal++;
		indexProcessorStatement++;
		if(isMesCPU) {
			addMesSQL("------------compileStatement: " + Integer.toString(indexProcessorTotal));
			addMesSQL(sql);
			addMesSQL("------------------------------------");
		}
		return new ArbDbStatement(this.typeSQL,this.conLite ,this.conMy ,this.conSQL,this.conClient,sql);
	}
	/**
	 * Only SQLite supports backup; every other type returns "".
	 */
	public String backupDB(String pathD, String date, String name){
		if(this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
			return conLite.backupDB(pathD,date,name);
		else if(this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
			return "";
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MySQL1)
			return "";
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
			return "";		
		return "";
	}
	/**
	 * Only the client backend can fetch images; the other types return null, not "".
	 */
	public String getImage(String imgGuid) throws Exception{
		String res = null;
		if(this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
			res =null;
		else if(this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
			res =conClient.getImage(imgGuid);
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MySQL1)
			res =null;
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
			res =null;
		return res;
	}
	/**
	 * Only the client backend carries operations; the other types return "".
	 */
	public String sendOperation(String operation, String prm) throws Exception{
		if(this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
			return "";
		else if(this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
			return conClient.sendOperation(operation, prm);
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MySQL1)
			return "";
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
			return "";		
		return "";
	}

	public String backupDB(String pathD, String fileName ){
		if(this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
			return conLite.backupDB(pathD, fileName);
		else if(this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
			return "";
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MySQL1)
			return "";
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
			return "";		
		return "";
	}
	/**
	 * Only SQLite can restore. The other types report false without any attempt.
	 */
	public boolean restoreDB(String pathSD ){
		boolean res = false;
		if(this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
			 res = conLite.restoreFile(pathSD);
		else if(this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
			res = false;
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MySQL1)
			res = false;
		else if(this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
			res = false;		
		return res;
	}
	/**
	 * For MySQL and MSSQL a transaction is opened by turning auto-commit off on the JDBC
	 * connection. Failures are logged, not thrown, so the caller cannot tell that the transaction
	 * did not start.
	 */
	public void transactionBegin(){
		if(isTransaction){
			try {
				if(this.typeSQL == ArbSQLClass.TypeSQL.SQLite2){
					indexTransactionBegin++;
					conLite.con.beginTransaction();
				}
				else if(this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL){
					indexTransactionBegin++;
					conClient.beginTransaction();
				}
				else if(this.typeSQL == ArbSQLClass.TypeSQL.MySQL1){
					indexTransactionBegin++;
					conMy.con.setAutoCommit(false);
				}
				else if(this.typeSQL == ArbSQLClass.TypeSQL.MSSQL){
					indexTransactionBegin++;
					//for transaction
					conSQL.con.setAutoCommit(false);
				}			
			}
			catch (Exception e) {
				addMessage("Error transactionBegin : "+e.getMessage() );
			}
		}
	}
	/**
	 * Each backend commits in its own try, so a failed commit is logged but the transaction is
	 * still ended or auto-commit restored. This leaves the connection usable for the next
	 * transactionBegin.
	 */
	public void transactionSuccess(){
		if(isTransaction){
			try{
				if(this.typeSQL == ArbSQLClass.TypeSQL.SQLite2){
					indexTransactionSuccessful++;
					try{
						conLite.con.setTransactionSuccessful();
					}catch (Exception e) {
					addMessage("Error transactionSuccess : "+e.getMessage() );
					}
					// Android SQLite commits at endTransaction only if setTransactionSuccessful
					// succeeded just before.
					conLite.con.endTransaction();
				}
				else if(this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL){
					indexTransactionSuccessful++;
					try{
						conClient.setTransactionSuccessful();
					}catch (Exception e) {
						addMessage("Error transactionSuccess : "+e.getMessage() );
					}
					conClient.endTransaction();
				}

				else if(this.typeSQL == ArbSQLClass.TypeSQL.MySQL1){
					indexTransactionSuccessful++;
					try{
						conMy.con.commit();  
					}catch (Exception e) {
						addMessage("Error transactionSuccess : "+e.getMessage() );
					}
					conMy.con.setAutoCommit(true);
				}
				else if(this.typeSQL == ArbSQLClass.TypeSQL.MSSQL){
					indexTransactionSuccessful++;
					//for transaction
					try{
						conSQL.con.commit();
					}catch (Exception e) {
						addMessage("Error transactionSuccess : "+e.getMessage() );
					}
					conSQL.con.setAutoCommit(true);					
				}
			} 
			catch (Exception e) {
				addMessage("Error transactionSuccess : "+e.getMessage() );
			}
		}
	}
	/**
	 * For SQLite this rolls back by calling endTransaction without marking success first. For
	 * MySQL and MSSQL it calls rollback, then restores auto-commit even if rollback failed.
	 */
	public void transactionRollback(){
		if(isTransaction){
			try {
				if(this.typeSQL == ArbSQLClass.TypeSQL.SQLite2){
					indexTransactionRollback++;
					conLite.con.endTransaction();
				}
				else if(this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL){
					indexTransactionRollback++;
					conClient.endTransaction();
				}
				else if(this.typeSQL == ArbSQLClass.TypeSQL.MySQL1){
					indexTransactionRollback++;
					try{
						conMy.con.rollback();
					}catch (Exception e) {
						addMessage("Error transactionRollback : "+e.getMessage() );
					}
					conMy.con.setAutoCommit(true);
				}
				else if(this.typeSQL == ArbSQLClass.TypeSQL.MSSQL){
					indexTransactionRollback++;
					try{
						conSQL.con.rollback();
					}catch (Exception e) {
						addMessage("Error transactionRollback : "+e.getMessage() );
					}
					conSQL.con.setAutoCommit(true);					
				}
			} 
			catch (Exception e) {
				addMessage("Error transactionRollback : "+e.getMessage() );
			}
		}
	}
	/**
	 * The client backend has nothing closed here. Close errors are swallowed silently.
	 */
	public void close(){
		try {
			if(this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
				this.conLite.con.close();
			else if(this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL){
			}
			else if(this.typeSQL == ArbSQLClass.TypeSQL.MySQL1)
				this.conMy.con.close();
			else if(this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
				this.conSQL.con.close();
		} 
		catch (Exception e) {
					}
	}
	/**
	 * Lets the host answer operation requests that arrive through the client connection.
	 */
	public interface OnGetOperation { public String onGetOperation(String operation, String prm); }
	public OnGetOperation mOnGetOperation;
	public void setOnGetOperation(OnGetOperation onGetOperation) { this.mOnGetOperation = onGetOperation; }
	/**
	 * Called from the client callback set up in the constructor. It returns the sentinel "err@r"
	 * when no listener is set or when the listener throws, and in the second case it also logs the
	 * error.
	 */
	public String setGetOperation(String operation, String prm) {
		String result = "err@r";
		try {
			if (mOnGetOperation!=null)
				result = mOnGetOperation.onGetOperation(operation, prm);

		} catch (Exception e) {
			ArbSQLGlobal.addError(Error007, e);
		}
		return result;
	}
}
