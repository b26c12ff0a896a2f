/*
 * Shows a tabular report in a list, lets the user filter it, and prints it or exports it to Excel
 * or CSV. Column definitions reach the activity through the static colReportHold, which setColumn
 * fills before the activity starts and setColumn2 copies in onCreate. The title, date and SQL come
 * from intent extras. A PreviewAdapter is then built on a worker thread from the columns and the
 * SQL, and only attaching it to the list is posted back to the UI thread. The public setFooter
 * stores up to ten total strings, and the print and export paths copy the non-empty ones into
 * their report objects. Subclasses can override reloadExtras and endReloadAdapter.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbFile;

public  class ReportPreview extends ArbDbStyleActivity {
	/**
	 * Ten total slots indexed by setFooter; an empty string marks a slot as unused, and print and
	 * export skip those slots.
	 */
	private String[] footer;
	private String title;
	private String date;
	private PreviewAdapter detailsAdapter;
    private String sql;
    /**
     * Starts as "", but onCreate replaces it with the "sql2" extra, which Bundle.getString returns
     * as null when the key is absent.
     */
    public  String sql2="";
    public  final int maxRow=100000;
    /**
     * True while the search box replaces the title bar; search_click flips it on each tap.
     */
    private boolean isViewSearch=false;
	private ArbDBEditText editSearch;
	private ListView listReport;

	/**
	 * This instance's own copy of the column definitions, made by setColumn2 and handed to the
	 * adapter.
	 */
	public  PreviewAdapter. ColReport[] colReport;
	/**
	 * Static staging area that must be filled by setColumn before the activity is created, because
	 * onCreate copies from it.
	 */
	public  static PreviewAdapter. ColReport[] colReportHold;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		try{
		 //1
		 footer=new String[10];
		 for(int i=0;i<footer.length;i++){
			 footer[i]="";
		 }
		 //2
		 setColumn2();
		 //3
		 title=getIntent().getExtras().getString("title");	
		 date=getIntent().getExtras().getString("date");	
		 sql=getIntent().getExtras().getString("sql");
		 //
		 try{sql2=getIntent().getExtras().getString("sql2");}
		 catch(Exception e1){}  
		 //open function of the derived classes
		 reloadExtras();
		 
		//*************************Start****************************//	 
		 //1-Main
		 setContentView(R.layout.report_preview);	 
		 //2-Title
		 TextView textTitle=(TextView)findViewById(R.id.textTitle);
		 textTitle.setText(title);
		 //3
		 Global.setLayoutLang(this, R.id.layout_main);
		 Global.setColorLayout(this, R.id.layout_main,true);
		 //4-Button Menu
		 ImageView imageMenu=(ImageView)findViewById(R.id.imageMenu);
		 imageMenu.setOnClickListener(new menu_click());	
		 //4-Button Print
		 ImageView imagePrint=(ImageView)findViewById(R.id.imagePrint);
		 imagePrint.setOnClickListener(new print_click());
		 //5-Button Excel
		 ImageView imageExcel=(ImageView)findViewById(R.id.imageExcel);
		 imageExcel.setOnClickListener(new excel_click());
		 //
		 ImageView imageCSV=(ImageView)findViewById(R.id.imageCSV);
		 imageCSV.setOnClickListener(new csv_click());
		 //6 //Edit Search
		 editSearch=(ArbDBEditText)findViewById(R.id.editSearch);
		 //7
		 ImageView imageSearch=(ImageView)findViewById(R.id.imageSearch);
		 imageSearch.setOnClickListener(new search_click());
		 //
		 editSearch.addTextChangedListener(new TextWatcher() {
			  @Override
			  public void afterTextChanged(Editable s) {
				  searchWord();
			  }
			  @Override
			  public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			  @Override
			  public void onTextChanged(CharSequence s, int start, int before, int count) {}
		 });
		 //
		 reloadReportThred();
		}
		catch(Exception e1){
			Global.addError("303", e1);
		}
		
	}
	private class search_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try{
				// Closing the search brings back the title bar and re-applies the current text; if
				// the text is empty, searchWord does nothing.
				if(isViewSearch){
					//1
					isViewSearch=false;
					//2
					findViewById(R.id.include_title_main).setVisibility(View.VISIBLE);
					//3
					editSearch.setVisibility(View.GONE);
					//
					searchWord();	
				}
				else{
					//1
					isViewSearch=true;
					//2
					findViewById(R.id.include_title_main).setVisibility(View.GONE);
					//3
					editSearch.setVisibility(View.VISIBLE);	
					// Clearing the box fires afterTextChanged with an empty word, which searchWord
					// ignores, so opening the search does not change the filter.
					editSearch.setText("");
					editSearch.requestFocus();
					InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm!=null) {
						// Both calls are made so the keyboard appears for the box that has just
						// become visible and focused.
						imm.toggleSoftInput(0, 0);
						imm.showSoftInput(editSearch,InputMethodManager.SHOW_FORCED);		
					}
				}
			}
			catch(Exception e1){
				Global.addError("351", e1);
			}
		}
	
	}
	/**
	 * Passes the typed word to the adapter's setSearch only when it is non-empty.
	 */
	private void searchWord(){
		try{
			String word=editSearch.getText().toString();
			if(!word.equals("")){
				detailsAdapter.setSearch(word);	
			}
		}
		catch(Exception e1){
			Global.addError("351", e1);
		}
	}
	/**
	 * Builds the adapter off the UI thread while a non-cancelable-looking spinner is shown. The
	 * finally block cancels the dialog whether construction succeeds or throws, and it may run
	 * before the posted setAdapter does.
	 */
	private void reloadReportThred(){ 
	    final ProgressDialog dialogWait = ProgressDialog.show(ReportPreview.this, "",
				  Global.getLang(R.string.report_please_wait), true);
	    new Thread() {
	        @Override
	        public void run() {
	        	try {
	        		 		listReport=(ListView)findViewById(R.id.listReport);
	        			 	detailsAdapter=new PreviewAdapter(ReportPreview.this,
	        			 									  listReport,
	        											      colReport,
	        											      sql,
	        											      sql2);
	        				//
	                        ReportPreview.this.runOnUiThread(new Runnable() {
	                            public void run() {
	                    			try{
	                    				listReport.setAdapter(detailsAdapter);	
	                    			}
	                				catch(Exception e){
	                					Global.addError("351", e);
	                				}
	                            }
	                         });
	        	}catch (Exception e)  {
	        		Global.addError("351", e);
	        	}
		        finally{
		        	dialogWait.cancel();
		        }
			}   
     }.start(); 
	}
	public void reloadExtras(){
	}
	/**
	 * Runs on the UI thread, so it can be called from any thread. The index picks a view by name:
	 * index 3 looks up "textTotal03". The method stores the text in footer and shows both that
	 * view and the totals bar. An index of 10 or more throws inside the runnable and is only
	 * logged.
	 */
	public void setFooter(final int index,final String total){
		runOnUiThread(new Runnable() {
            public void run() {
            	try {	 
            		int id1=ArbFile.getLayoutID(ReportPreview.this,"textTotal0" + Integer.toString(index));
            		footer[index]=total;
            		TextView textTotal=(TextView)findViewById(id1);
            		textTotal.setText(total);
           		    textTotal.setVisibility(View.VISIBLE);
            	    findViewById(R.id.linearTotalMain).setVisibility(View.VISIBLE);          	    
            		}catch (Exception e)  {
            			Global.addError("310", e);
            		}
            }
		});	
	}
	public void endReloadAdapter(PreviewAdapter detailsAdapter2) {
	}
	/**
	 * Copies the non-empty footers packed to the front. For example, footer {"A","","B",...} gives
	 * total[0]="A", total[1]="B" and totalCount 2. The method returns the page bitmaps from
	 * ReportPrint.Excute, or null if either step fails.
	 */
	public  Bitmap[] getBitmapFromView(){
		Bitmap [] sendBit=null;
		//1
	    ReportPrint billReport=new ReportPrint();
		try{
			//1
			billReport.title=Global.getLang(title);
			billReport.date=date;	
			billReport.details=detailsAdapter;
			//2
			for(int i=0;i<footer.length;i++){
				if(!footer[i].equals("")){
					billReport.total[billReport.totalCount]=footer[i];
					billReport.totalCount++;
				}
			}
			sendBit=billReport.Excute(this,
					                  Setting.sizeFontPrintReport,
					                  Setting.isPrintBoldFontReport);
		}
		catch(Exception e){
			Global.addError("453", e);
		} 
		//3
		return sendBit;
	}
	/**
	 * Renders the pages on a worker thread and opens GeneralPreview on the UI thread only when
	 * rendering returned bitmaps. The spinner is cancelled in finally in every case.
	 */
	private class print_click implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			try{
				final ProgressDialog dialog1 = ProgressDialog.show(ReportPreview.this, "",
						Global.getLang(R.string.report_please_wait), true);
				 new Thread() {
			            @Override
			            public void run() {
			            	try {     		
								final Bitmap[] bmp=getBitmapFromView();
								if(bmp!=null){
									ReportPreview.this.runOnUiThread(new Runnable() { public void run() {  	    
										new GeneralPreview(ReportPreview.this,
												           Setting.printerReportsDef,
											       		   null,
											       		   bmp);
									}});	
							    }
			            	}catch (Exception e)  {
			            		Global.addError("454", e);
			            	}
					        finally{
					        	dialog1.cancel();
					        }
			         } 
				 }.start();
			}
			catch(Exception e1){		
				Global.addError("454", e1);
			}
		}
	
	}
	/**
	 * Same footer packing as getBitmapFromView, then writes the adapter's data through ReportExcel
	 * with a fixed size argument of 15.
	 */
	private void exportExcel(){
		//1
	    ReportExcel billReport=new ReportExcel(Global.getLang(title));
		try{
			//1
			billReport.date=date;	
			billReport.details=detailsAdapter;
			//2
			for(int i=0;i<footer.length;i++){
				if(!footer[i].equals("")){
					billReport.total[billReport.totalCount]=footer[i];
					billReport.totalCount++;
				}
			}
			billReport.Excute(this,
					          15);			
		}
		catch(Exception e){
			Global.addError("453", e);
		} 
	}
	//
	private void exportCSV(){
		//1
	    ReportCSV billReport=new ReportCSV(Global.getLang(title));
		// Mirrors exportExcel but writes through ReportCSV.
		try{
			//1
			billReport.date=date;	
			billReport.details=detailsAdapter;
			//2
			for(int i=0;i<footer.length;i++){
				if(!footer[i].equals("")){
					billReport.total[billReport.totalCount]=footer[i];
					billReport.totalCount++;
				}
			}
			billReport.Excute(this,
					          15);			
		}
		catch(Exception e){
			Global.addError("453", e);
		} 
	}
	/**
	 * Runs exportExcel on a worker thread behind a wait dialog; any failure is logged and the
	 * dialog is always cancelled.
	 */
	private class excel_click implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			try{
				final ProgressDialog dialog1 = ProgressDialog.show(ReportPreview.this, "",
						Global.getLang(R.string.report_please_wait), true);
				new Thread() {
		            @Override
		            public void run() {
		            	try {
		            		Thread.sleep(1L);
		            		exportExcel();
		            	}catch (Exception e)  {
		            		Global.addError("454", e);
		            	}
				        finally{
				        	dialog1.cancel();
				        }
			        } 
				}.start();
			}
			catch(Exception e1){		
				Global.addError("454", e1);
			}
		}
	
	}
	/**
	 * Runs exportCSV on a worker thread behind a wait dialog, the same way as excel_click.
	 */
	private class csv_click implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			try{
				final ProgressDialog dialog1 = ProgressDialog.show(ReportPreview.this, "",
						Global.getLang(R.string.report_please_wait), true);
				new Thread() {
		            @Override
		            public void run() {
		            	try {
		            		Thread.sleep(1L);
		            		exportCSV();
		            	}catch (Exception e)  {
		            		Global.addError("454", e);
		            	}
				        finally{
				        	dialog1.cancel();
				        }
			        } 
				}.start();
			}
			catch(Exception e1){		
				Global.addError("454", e1);
			}
		}	
	}
	private class menu_click implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// The menu button simply closes the report screen.
			ReportPreview.this.finish();
		}
	
	}  
	
	//================
	//  SET COLUMN
	//===============
	public static void setColumn(PreviewAdapter. ColReport[] colReport1){
		//
		colReportHold=new PreviewAdapter. ColReport[colReport1.length];
		// Copies each field into new ColReport objects, so later changes to the caller's array do
		// not reach colReportHold.
		for(int i=0;i<colReportHold.length;i++){
			//
			colReportHold[i]=new PreviewAdapter. ColReport();
			colReportHold[i].size1=colReport1[i].size1;
			colReportHold[i].name=colReport1[i].name;
			colReportHold[i].field=colReport1[i].field;
			colReportHold[i].type=colReport1[i].type;
			colReportHold[i].isView=colReport1[i].isView;		
		}	
	}
	public void setColumn2(){
		// Copies again per instance, so changes made through the public colReport leave
		// colReportHold, and later activities that copy from it, untouched.
		colReport=new PreviewAdapter. ColReport[colReportHold.length];
		//
		for(int i=0;i<colReport.length;i++){
			colReport[i]=new PreviewAdapter. ColReport();
			colReport[i].size1=colReportHold[i].size1;
			colReport[i].name=colReportHold[i].name;
			colReport[i].field=colReportHold[i].field;
			colReport[i].type=colReportHold[i].type;
			colReport[i].isView=colReportHold[i].isView;		
		}	
	}
}
