/*
 * Exports a PreviewAdapter's report as an .xls workbook using the jxl library and shares the file.
 * The constructor creates a single-sheet workbook named after the title. Excute then writes the
 * title and date rows, a sky-blue header row from the visible column labels, the data rows and the
 * totals. It merges the title and date across all header columns, then writes and closes the
 * workbook. indexRow tracks the last sheet row used and countCol the index of the last header
 * column, so drawHeader, the loops and drawTotal must run in that order.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.os.Environment;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbstandard.ArbDirctory;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbInternet;

import java.io.File;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ReportExcel {
	public String title="Report";
	public PreviewAdapter details;  //Set Pointer
	public String date="Date";
	public String[] total = new String[10];
	public int totalCount=0;//Set Pointer

	private String defPath;
	private String fileName;
	private WritableWorkbook workbook;
	private WritableSheet sheet;
	/**
	 * Last sheet row written; it starts at -1 so drawHeader puts the title on row 0.
	 */
	private int indexRow=-1;
	/**
	 * Zero-based index of the last header column; it stays -1 until a header cell is written.
	 */
	private int countCol=-1;

	public ReportExcel(String title1) {
		try {
			title=title1;
			defPath=Const.defPath +  "Report//";
			fileName=defPath + title +".xls";
		    File sdCard = Environment.getExternalStorageDirectory();
		    boolean isRun = sdCard.canWrite();
		    if (isRun) {
		    	ArbDirctory.createDir(defPath);
			    
		    	File root = Environment.getExternalStorageDirectory();
				File f =new File(root,fileName);
				WorkbookSettings ws = new WorkbookSettings();
				ws.setLocale(new Locale("en", "EN"));
				workbook = Workbook.createWorkbook(f, ws);
				sheet = workbook.createSheet(title, 0);
		    }else {
			    Global.showMes( R.string.meg_have_permission_create_file);
		    }}
		  catch (Exception e) {
			Global.addError("620",e);
		  }	  
	}
	  /**
	   * Writes one data cell at sheet column col2 on the current indexRow, taking its text from
	   * report column col and report row row.
	   */
	  public  void rectItem(int col,int row,int col2) throws Exception{
		  
		  int back=-1;
		  // With report colours off or unset, the switch below ends in black either way.
		  int text=-16777216;
		  if (Setting.isPrintReportColor){
              if (details.background[row]!=-1){
            	  back=details.background[row];
              }
              if (details.color[row]!=-1){
            	  text=details.color[row];
              }
		  }
		  WritableFont cellFont = new WritableFont(WritableFont.TIMES, 11);
		  // Two more colour values besides the Color constants also map to white, red and green;
		  // any other colour is written black.
		  switch (text) {
			case Color.WHITE:
				cellFont.setColour(Colour.WHITE);
				break;
			case 0xFFFEFFFF:
				cellFont.setColour(Colour.WHITE);
				break;
			case Color.RED:
				cellFont.setColour(Colour.RED);
				break;
			case 0xFFA80000:
				cellFont.setColour(Colour.RED);
				break;
			case Color.GREEN:
				cellFont.setColour(Colour.GREEN);
				break; 
			case 0xFF008000://Color.DARK_GREEN:
				cellFont.setColour(Colour.GREEN);
				break;
			case Color.BLACK:
				cellFont.setColour(Colour.BLACK);
				break;
			default:
				cellFont.setColour(Colour.BLACK);
				break;
			} 
		  
		  WritableCellFormat rowFormat = new WritableCellFormat(cellFont);
		  rowFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
		  
		  // Right alignment follows the right-to-left language setting.
		  if (Setting.isUseRightLang){
			  rowFormat.setAlignment(Alignment.RIGHT);
		  }else{
			  rowFormat.setAlignment(Alignment.LEFT);
		  }
		  
		  // Only two specific background values give the cell a fill; any other background leaves
		  // it unfilled.
		  if (back==0xFF5EDF7D){
			  rowFormat.setBackground(Colour.GREEN);
		  }
		  if (back==0xFFE7E5E5){
			  rowFormat.setBackground(Colour.LIGHT_TURQUOISE);
		  }
		  Label l=new Label(col2,indexRow, details.Row[col][row],rowFormat);
		  sheet.addCell(l);
	  }


	  public void Excute(ArbStyleActivity act,int fontSize){
			try {
				  drawHeader();
				  
				  // Leaves row 2 blank and puts the header on row 3, after the title on row 0 and
				  // the date on row 1.
				  indexRow = indexRow+2;
			      int col2=-1;
				  for (int f=0 ; f < details.Row.length;f++){
			    	   if ((details.colReport[f].size1 > 0 ) && (details.colReport[f].isView )){
						   String s = "text";
						   if (f<=9) {
							s =  s + "0";
						   }
						   s =  s + Integer.toString(f);
						   int id = ArbFile.getLayoutID(details.act,s);
						   if (id!=0) {
							   // Header columns are numbered only when a label view is found, and
							   // countCol counts the same way.
							   col2++;
							   TextView text = (TextView) details.act.findViewById(id);
							   WritableCellFormat c = new WritableCellFormat();
							   c.setVerticalAlignment(VerticalAlignment.CENTRE);
							   c.setAlignment(Alignment.CENTRE);
							   c.setBackground(Colour.SKY_BLUE);
							   Label l=new Label(col2,indexRow, text.getText().toString(),c);
							   sheet.addCell(l);
							   countCol++;
						   }
			           }
		           }
			   
			   for (int p=0 ; p < details.rowCount;p++){
				   // Each data row goes on the next sheet row after the header, so report row p
				   // lands on sheet row 4 + p.
				   indexRow++;
				   col2=-1;
				   for (int f=0 ; f < details.Row.length;f++){
				       if ((details.colReport[f].size1 > 0 ) && (details.colReport[f].isView )){
				    	   col2++;
				    	   // A null cell writes nothing but still uses up its column number.
				    	   if (details.Row[f][p]!=null){
				    		   rectItem(f, p,col2);
				    	   }
				       }
			     }
			   }
			     //Draw Total Report
	    		 drawTotal();
	    		 // The title and date rows are merged from column 0 to the last header column.
	    		 mergeCell(0,countCol,0);
		    mergeCell(0,countCol,1);

			     // Nothing reaches the file until write; close must follow it and come before
			     // sharing.
			     workbook.write();
				 workbook.close();

			     ArbInternet.shareFile(Global.act, fileName, "xls", false);
			  } catch (Exception e) {
				Global.addError("622",e);
			  }
	  }
	  public void mergeCell(int col1,int col2,int row) throws Exception{
		  sheet.mergeCells(col1,row, col2,row);
	  }
	  
	  public void drawHeader(){
		  
		  try {
			  WritableCellFormat c = new WritableCellFormat();
				c.setVerticalAlignment(VerticalAlignment.CENTRE);
				c.setAlignment(Alignment.CENTRE);
		   indexRow++;
		   sheet.addCell(new Label(0,indexRow, title,c));
     	  	indexRow++;
     	  	sheet.addCell(new Label(0,indexRow,  " " + date,c));
		  } catch (Exception e) {
				Global.addError("456", e);
		  }
	  }
	  public void drawTotal(){
		  try {
			  if (totalCount!=0){
				  // Moving down two rows leaves one blank row between the data and the totals.
				  indexRow++;
				  indexRow++;
                  // The header columns are split evenly among the totals, each at least one column
                  // wide, and the last total stretches to the final header column. With countCol 6
                  // and three totals, add is 2, so the totals sit at columns 0, 2 and 4 and span
                  // 0-1, 2-3 and 4-6.
                  int add=countCol/totalCount;
                  if (add<=1){
                	  add=1;
                  }
                  int col=0;
				  for (int i=0;i < totalCount;i++){
					  WritableCellFormat c = new WritableCellFormat();
						c.setVerticalAlignment(VerticalAlignment.CENTRE);
						c.setAlignment(Alignment.CENTRE);
						c.setBackground(Colour.LIGHT_GREEN);
						sheet.addCell(new Label(col,indexRow, total[i],c));
				   	    if (i==totalCount-1){
				   		   mergeCell(col, countCol, indexRow);
				   	    }else{
				   		   mergeCell(col, col+add-1, indexRow);
				   	    }
				   	    col=col+add;
				  }
			  }
		  } catch (Exception e) {
				Global.addError("457", e);
		  }
	  }

}
