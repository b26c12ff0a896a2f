/*
 * Exports a PreviewAdapter's report to a UTF-8 CSV file in the report folder on external storage,
 * then shares it. The constructor opens the writer. Excute writes the title and date lines, a
 * header row taken from the visible column labels, one line per data row and the totals row, then
 * flushes, closes and shares. details, total and totalCount must be set before Excute, and the
 * writer cannot be reused after it.
 */
package com.taldavik.accapp;

import android.os.Environment;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbstandard.ArbDirctory;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbInternet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class ReportCSV {
	public String title="Report";
	public PreviewAdapter details;  //Set Pointer
	public String date="Date";
	public String[] total = new String[10];//Set Pointer
	public int totalCount=0;//Set Pointer

	private OutputStreamWriter OutStream;
	private String defPath;
	private String fileName;

	/**
	 * If external storage cannot be written, only a message is shown and OutStream stays null, so
	 * later writes end in Excute's error handler.
	 */
	public ReportCSV(String title1) {
		try {
			title=title1;
			defPath=Const.defPath +  "Report//";
			fileName=defPath + title +".csv";
		    File sdCard = Environment.getExternalStorageDirectory();
		    boolean isRun = sdCard.canWrite();
		    if (isRun) {
		    	ArbDirctory.createDir(defPath);
			    
		    	File root = Environment.getExternalStorageDirectory();
			    
		    	File f = new File(root,fileName );
			    FileOutputStream fOut = new FileOutputStream(f);
		        OutStream = new OutputStreamWriter(fOut, "UTF-8");  
		    }else {
			    Global.showMes( R.string.meg_have_permission_create_file);
		    }}
		catch (Exception e) {
			Global.addError("618",e);
		}	  
	}
	  /**
	   * Every value is followed by a comma, so each CSV line ends with a trailing comma.
	   */
	  public  void rectTitle(String value) throws Exception{
		  
		  OutStream.append(csvValue(String.valueOf(value)));
		  OutStream.append(",");
	  }
	  public  void rectItem(int col,int row) throws Exception{
		  
		  if (Setting.isPrintReportColor){
			  int back=-1;
              if (details.background[row]!=-1){
            	  back=details.background[row];
              }
              int text=-1;
              if (details.color[row]!=-1){
            	  text=details.color[row];
              }
		  }
		  
		  OutStream.append(csvValue(String.valueOf(details.Row[col][row])));
		  OutStream.append(",");
	  }

	  /**
	   * Quotes a value only when it holds a comma, quote or line break, doubling inner quotes:
	   * a,b"c becomes "a,b""c".
	   */
	  private String csvValue(String value) {
		  if (value.indexOf(',') >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0) {
			  return "\"" + value.replace("\"", "\"\"") + "\"";
		  }
		  return value;
	  }

	  public void Excute(ArbStyleActivity act,int fontSize){
			try {
				  drawHeader();
		    
			      // Column labels come from views named text plus a two-digit index: column 3
			      // looks up text03 and column 12 looks up text12. A view that is not found adds
			      // no header cell.
			      for (int f=0 ; f < details.Row.length;f++){
			    	   if ((details.colReport[f].size1 > 0 ) && (details.colReport[f].isView )){
						   String s = "text";
						   if (f<=9) {
							s =  s + "0";
						   }
						   s =  s + Integer.toString(f);
						   int id = ArbFile.getLayoutID(details.act,s);
						   if (id!=0) {
							  TextView text = (TextView) details.act.findViewById(id);
							  rectTitle(text.getText().toString());
			                 }
			           }
		           }
			   OutStream.append("\n");	   
			   for (int p=0 ; p < details.rowCount;p++){
				   for (int f=0 ; f < details.Row.length;f++){
				       if ((details.colReport[f].size1 > 0 ) && (details.colReport[f].isView )){
				    	   // A null cell still writes its comma so the later values keep their
				    	   // column.
				    	   if (details.Row[f][p]!=null) {
				    		   rectItem(f, p);
				    	   } else {
				    		   OutStream.append(",");
				    	   }
				       }
			     }
			     OutStream.append("\n");
			   }
			     //Draw Total Report
	    		 drawTotal();
	    		 OutStream.append("\n");
			     OutStream.flush();
			     OutStream.close();
			     // Shared only after the writer is flushed and closed, so the file is complete
			     // when it is shared.
			     ArbInternet.shareFile(Global.act, fileName, "csv", false);
			} catch (Exception e) {
				Global.addError("619",e);
			}
	  }
	  public void drawHeader(){
		  try {
              rectTitle(title);
    		  OutStream.append("\n");
    		  rectTitle(" " + date);
    		  OutStream.append("\n");
    		  OutStream.append("\n");
		  } catch (Exception e) {
				Global.addError("456", e);
		  }
	  }
	  public void drawTotal(){
		  try {
			  // Totals follow one blank line, all on one row; with totalCount 0 nothing is
			  // written.
			  if (totalCount!=0){
				  OutStream.append("\n");
				  for (int i=0;i < totalCount;i++){
					  rectTitle(total[i]);
				  }
				  OutStream.append("\n");
			  }
		  } catch (Exception e) {
				Global.addError("457", e);
		  }
	  }

}
