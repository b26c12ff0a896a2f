/*
 * Draws a PreviewAdapter's rows onto page-sized bitmaps for printing, or into a PDF when there are
 * too many rows. Excute sets the page size from the report settings and the chosen printer. It
 * then draws the title and date header, a caption row taken from the activity's "textNN" views,
 * and each data row cell by cell, starting a new page whenever the next row would reach the bottom
 * margin. After the rows it adds the totals, trims the page for fixed-width printers, and adds
 * page numbers. Column widths are proportional to the size1 of the visible columns. The caller
 * sets details, title, date, total and totalCount before calling Excute.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbPDF;
import com.dalvevex.arbprint.ArbPrinterClass;
import com.dalvevex.arbprint.ArbPrinterConst;
import com.dalvevex.arbprint.ArbPrinterGlobal;
import com.dalvevex.arbstandard.ArbFile;

public class ReportPrint extends GeneralPrint{	
	public  PreviewAdapter details;
	public  String title="Report";
	public  String date="Date";
	/**
	 * Up to ten total strings; only the first totalCount entries are drawn.
	 */
	public  String[] total=new String[10];
	public  int totalCount=0;
	
	/**
	 * A value of -1 in the adapter's per-row background or color arrays keeps the default white
	 * background or black text. Colours are applied only when colour printing is enabled.
	 */
	public void rectItem(Canvas canvas,Rect rect,int col,int row){
		//1				
		int colorBack=Color.WHITE;
		int colorFont=Color.BLACK;
		//2
		if(Setting.isPrintReportColor){
			//1
			if(details.background[row]!=-1){
				colorBack=details.background[row];
			}
			//2
			if(details.color[row]!=-1){
				colorFont=details.color[row];
			}
		}
		rectItem(canvas,
				 rect,
				 details.Row[col][row],
				 colorBack,
				 colorFont);
	}			
	/**
	 * Returns up to 40 page bitmaps. It returns null when the PDF path is taken, or when anything
	 * throws, including a 41st page overflowing the array.
	 */
	public Bitmap [] Excute(ArbStyleActivity act,int size, boolean isBold){
		int top;
		Canvas canvas=null;
		Bitmap [] bitmap=null;
		ArbDbPDF pdf=null;
		Bitmap bmp=null;
		//
		try{
			//0
			this.isBold=isBold;
			//1
		    top=0;
			previewSize=size;
			//2
		    boolean isFixWidth=false;
		    pageRowHeight=45; 
		    //
		    ArbDbPrinterGlobal.TPrinter printer=Global.printerGlobal.getPrinter(Setting.printerReportsDef);
		    // more than pdf space
            boolean isPDF=(details.rowCount>(ArbPrinterConst.pageHeightA4()*30/pageRowHeight));

		    // Landscape-style output: the width takes the A4 height and the page height becomes
		    // 1190.
		    if(Setting.isPrintReportIncidentally){//
			    pageWidth=ArbPrinterConst.pageHeightA4();
				pageHeight=1190;
		    }
		    else{
			    pageWidth=ArbPrinterConst.pageWidthA4();
			    pageHeight=1684;
		    }
		    //
		    if(!isPDF && printer.company!=ArbPrinterClass.PrinterCompany.General){
				isFixWidth=true;
				//1
				setBigSize(printer.sizePage);
				//2
				footerPrint=printer.footer;
				//3
				pageHeight=(int)(1684.0*Setting.numReportPages);
			}
			//2
		    int index=0;
		    if(isPDF){
		    	pdf=new ArbDbPDF(act,Const.defPath);
		    }
		    else{
		    	bitmap=new Bitmap[40];
		    }
		    if(isPDF){
		    	Global.addMes("isPDF:00");
		    	bmp  = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
		    	canvas = new Canvas(bmp);
		    }
			else{
			    bitmap[index]=Bitmap.createBitmap(pageWidth,  pageHeight, Bitmap.Config.ARGB_8888);
			    canvas = new Canvas(bitmap[index]);
			}
		    //2
			double cou=0;
		    // Sums size1 over the visible columns; Row.length serves as the column count.
		    for(int f=0;f<details.Row.length;f++){
		    	if(details.colReport[f].size1>0 && details.colReport[f].isView){
		    	    cou+=details.colReport[f].size1;	
		    	}
		    }
		    
		    //3	    
		    int width=(int)(canvas.getWidth()/cou);
		    //4
		    canvas.drawColor(Color.WHITE);
		    top+=drawHeader(canvas);
		    top+=pageRowHeight;
		    
		    //6.1-Left
		    int left=0;
		    // Right-to-left languages walk the columns backwards, so the first column ends up at
		    // the right edge.
		    if(Setting.isUseRightLang){
			    for(int f=details.Row.length-1;f>=0;f--){
			    	if(details.colReport[f].size1>0 && details.colReport[f].isView){
			    		//1
			    		int w=(int)(width*details.colReport[f].size1);
						//2
						String s="text";
						if (f<=9){
							s+="0";
						}
						s+=Integer.toString(f);
			    		int id=ArbFile.getLayoutID(details.act,s);
			    		if(id!=0){
			    			//3
			    			TextView text=(TextView)details.act.findViewById(id);
			    			//4
			    		 	Rect rect=new Rect(left,top, left+w, pageRowHeight+top);
			    		 	rectTitle(canvas,rect,
			    		 			  text.getText().toString(),
			    		 			  false,isFixWidth);
						    left+=w;
						}
			    		
			    	}
			    }
		    }
		    else{
			    for(int f=0;f<details.Row.length;f++){
			    	if(details.colReport[f].size1>0 && details.colReport[f].isView){
			    		//1
			    		int w=(int)(width*details.colReport[f].size1);
						//2
						String s="text";
						if (f<=9){
							s+="0";
						}
						s+=Integer.toString(f);
			    		int id=ArbFile.getLayoutID(details.act,s);
			    		if(id!=0){
			    			//3
			    			TextView text=(TextView)details.act.findViewById(id);
			    			//4
			    		 	Rect rect=new Rect(left,top, left+w, pageRowHeight+top);
			    		 	rectTitle(canvas,rect,
			    		 			  text.getText().toString(),
			    		 			  false,isFixWidth);
						    left+=w;
						}					    		
			    	}
			    }
		    }
		    //6.2
		    for(int p=0;p<details.rowCount;p++){
		    	//1
		    	left=0;
		    	top+=pageRowHeight;
		    	//Next Page
		    	if(top>=(pageHeight-(pageRowHeight*2+getSpaceHeight()))){
		    		//1
		    		if(isFixWidth){
		    			drawSpace(canvas,pageRowHeight+top,printer.sizePage);
		    		}
                    //2
				    index++;
				    //3
				    if(isPDF){
				    	pdf.addDocument(ArbPrinterGlobal.bitmapA4(bmp));
				    }
				    else{
				    	bitmap[index]=Bitmap.createBitmap(pageWidth,  pageHeight, Bitmap.Config.ARGB_8888);
					    canvas = new Canvas(bitmap[index]);
				    }
					canvas.drawColor(Color.WHITE);
					top=0;
					top+=(int)(pageRowHeight*1.5);
			    }
			    //Draw
			    if(Setting.isUseRightLang){
					for(int f=details.Row.length-1;f>=0;f--){
						if(details.colReport[f].size1>0 && details.colReport[f].isView){
				    		//1
				    		int w=(int)(width*details.colReport[f].size1);
				    		//2
						 	if(details.Row[f][p]!=null){
							 	//2
								Rect rect=new Rect(left,top, left+w, pageRowHeight+top);
								rectItem(canvas,rect,f,p);
						 	}
						 	left+=w;
				    	}	    		
					}
			    }
			    else{
					for(int f=0;f<details.Row.length;f++){
						if(details.colReport[f].size1>0 && details.colReport[f].isView){
				    		//1
				    		int w=(int)(width*details.colReport[f].size1);
				    		//2
						 	if(details.Row[f][p]!=null){
							 	//2
								Rect rect=new Rect(left,top, left+w, pageRowHeight+top);
								rectItem(canvas,rect,f,p);
						 	}
						 	left+=w;
				    	}
					}		
			    }
		    }
			top+=pageRowHeight;
		    //8
			top=drawTotal(canvas,top,pageRowHeight,isFixWidth);
		    //9
			if(isFixWidth){
				top=drawSpace(canvas,top,printer.sizePage);
				//Cut Canvas
				bitmap[index]=Bitmap.createBitmap(bitmap[index],
								                  0,
								                  0, 
								                  bitmap[index].getWidth(),
								                  top); 
			}
		    //10-PDF
		    if(isPDF){
		    	Global.addMes("isPDF:01");
		    	pdf.addDocument(ArbPrinterGlobal.bitmapA4(bmp));
		    	Global.freeBitmap(bmp);
		    	pdf.close(false);
		    	bitmap=null;//Free memory
		    }
		    else{//Page Number
		    	// Writes "page/total" near the bottom of each page, for example "3/5", relative to
		    	// each bitmap's own height, which includes a trimmed last page.
		    	for(int i=0;i<bitmap.length;i++){
		    		if(bitmap[i]!=null){
						//1
						canvas = new Canvas(bitmap[i]);
						//Draw
						int t=bitmap[i].getHeight()-pageRowHeight-getSpaceHeight();
						drawFooter(canvas,t,Integer.toString(i+1)+"/"+Integer.toString(index+1));
		    		}
		    	}
		    }
		}
		catch(Exception e){
			Global.addError("669",e);
			bitmap=null;
		} 
		return bitmap;
	}
	//Print
	public int drawHeader(Canvas canvas){
	    //1
	    int top;
		boolean isBorder=false;
		try{
		    top=0;
			//3.1			
			top+=pageRowHeight;
			Rect rect=new Rect(0,top,canvas.getWidth(), top+pageRowHeight*2);
			rectTextCenter(canvas,
					       rect,
					       title,
					       isBorder, 
					       2,
					       true,
					       false);
			top+=(int)(pageRowHeight*2.5);   
			//3.2
			//Text Date
			if(Setting.isUseRightLang){
				 rect=new Rect(0,top,canvas.getWidth(),  top+pageRowHeight);
		    	 rectTextRight(canvas,
		    			 	   rect,
		    			 	   " "+date,
		    			 	   isBorder,
		    			 	   true);
			}
			else{
		    	 rect=new Rect(0,top,canvas.getWidth(),top+pageRowHeight);
		    	 rectTextLeft(canvas,
		    			 	   rect,
		    			 	   " "+date,
		    			 	   isBorder,
		    			 	   true);
			}
			return top+=pageRowHeight;//Return Top
		}
		catch(Exception e){
			Global.addError("456",e);
			return 0;
		}
	}
	
	/**
	 * Splits the full width evenly: with a width of 1190 and three totals, each box is 396 wide.
	 * One row is skipped before the boxes and one after; with no totals, only a single row is
	 * skipped.
	 */
	public int drawTotal(Canvas canvas,int top,int rowHeight,boolean isBlack){
		try{
			  if(totalCount==0){
				  top+=rowHeight;
			  }
			  else{
			    int width=canvas.getWidth()/totalCount;
		    	//2
				int left=0;
				top+=rowHeight;
			    if(Setting.isUseRightLang){
			    	for(int i=totalCount-1;i>=0;i--){
			        	//1
				    	Rect rect=new Rect(left,top, left+width, top+rowHeight);
				    	rectTitle(canvas,rect,total[i],true,isBlack);
					    left+=width;	
			    	}
			    }
			    else{
			    	for(int i=0;i<totalCount;i++){
				    	//1
				    	Rect rect=new Rect(left,top, left+width, top+rowHeight);
				    	rectTitle(canvas,rect,total[i],true,isBlack);
					    left+=width;		    		
			    	}
			    }
			    top+=rowHeight;
			  }
		    //2
		    return top;
		}
		catch(Exception e){
			Global.addError("457",e);
			return top;
		}
		 
	}
	
	//Print
	public int drawFooter(Canvas canvas,int top,String num){
		
		boolean isBorder=false;
		try{
			//1
			Rect rect=new Rect(0,top,canvas.getWidth()/2, top+pageRowHeight);
			rectTextLeft(canvas,
					     rect,
					     Global.getDateNow().substring(0,10),
					     false,
					     isBorder);
		    //2
			rect=new Rect(canvas.getWidth()/2,top,canvas.getWidth(), top+pageRowHeight);
			rectTextRight(canvas,
						  rect,
						  num,
						  false,
						  isBorder);
		    top+=pageRowHeight;
		}
		catch(Exception e){
			Global.addError("456",e);
		}
	    return top;
	}
	
}
