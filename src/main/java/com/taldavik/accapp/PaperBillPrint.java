/*
 * Draws the parts of a printed bill onto an Android Canvas: the logo, the company and printer
 * text, the item rows, a tax summary, the totals, the customer's details with a QR image, an
 * encoded image of a string, and the customer's balance. Most draw methods take a starting
 * vertical position and return the position just below what they drew, so callers chain them from
 * top to bottom. Tax lines build up in the shared taxField array: startTax first, then addTax for
 * each item, then drawTax to print the table. When isUseRightLang() is true, the column order is
 * mirrored. Each failure is logged through Global.addError with a code and is not rethrown, so the
 * method returns the position it had reached.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbImage;

public class PaperBillPrint extends GeneralPrint {

	
	public boolean isTax = true;
	/**
	 * When true, drawCustInfo prints the customer's Address2 in place of Address, but only if
	 * Address2 is non-empty.
	 */
	public boolean isPrintAddress2 = false;	
	/**
	 * Holds ten slots once startTax has run. addTax treats a slot whose ratio is 0 as free, and
	 * drawTax prints only the slots with a non-zero ratio.
	 */
	public ArbDbClass.TaxField []taxField;	
	/**
	 * drawBalance prints nothing while this still equals its initial zero GUID. getBalanceAccount
	 * uses it to look up the customer's account and Pos rows.
	 */
	public String customerGUID = "00000000-0000-0000-0000-000000000000";
	
	/**
	 * Returns the height used for the enlarged balance row: 1.5 times pageRowHeight, truncated.
	 * For example, 30 gives 45 and 25 gives 37.
	 */
	public int getPageRowHeightBig(){
		return (int)(pageRowHeight * 1.5);
	}	
	/**
	 * Counts the rows of tableName whose ParentGUID matches, and passes that count to the int
	 * overload so the page can fit one line per row. Any failure, from the count or from the
	 * overload, is logged as "273" and not rethrown.
	 */
	public void setPageHeight(String tableName, String parentGUID){

		try{					
		    int count =  Global.con().getCount(tableName, "ParentGUID = '"+ sqlText(parentGUID) +"'");
		    setPageHeight(count);
		} catch (Exception ex) {
            Global.addError("273", ex);
		}	

	}	
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, for example
	 * O'Neil becomes O''Neil. A null value is returned as null. Every query built in this class
	 * passes its GUIDs through here.
	 */
	private static String sqlText(String value){
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Must be called before addTax and drawTax, because both read taxField. It replaces any
	 * earlier array, so totals from a previous bill are dropped. If it was never called, those
	 * methods fail on the null array and only log an error.
	 */
	public void startTax(){
		taxField = new ArbDbClass.TaxField[10];
		for (int i=0;i<taxField.length;i++){
			taxField[i] = new ArbDbClass.TaxField();	
		}
	}

	/**
	 * Picks the string for the resource id from the printer-language strings when isLatinName is
	 * set, and from the app language otherwise.
	 */
	public String getLangName(int idLang){
		if (isLatinName){
			return Global.getLangPrinter(idLang);
		}else{
			return Global.getLang(idLang);
		}
	}
	/**
	 * Gives the name column that matches the language that getLangName chose.
	 */
	public String getFieldName(){
		if (isLatinName){
			return Global.getFieldLatinName();
		}else{
			return Global.getFieldName();
		}
	}
	
	/**
	 * Merges one item's tax into the ten taxField slots, keyed by both ratio and taxesGUID. For
	 * example, addTax("g", "VAT", 15, 100, 15) called twice leaves one slot with price 200 and vat
	 * 30.
	 */
	public void addTax(String taxesGUID, String taxesName, double ratio, double price, double vat){		
		
	       // Items with zero vat add nothing to the table, even when their ratio is non-zero.
	       if (vat!=0){
			try {
				    boolean isNew = true;
					// Every slot that matches both ratio and GUID is added to, not only the first
					// one.
					for (int i=0;i<taxField.length;i++){
						if ((taxField[i].ratio == ratio) && (taxField[i].guid.equals(taxesGUID))){
							isNew = false;
							
							taxField[i].vat += vat;
							taxField[i].price += price;
						}
					}
					// With no match, the entry goes into the first slot whose ratio is 0. When all
					// ten slots are in use, the entry is dropped without an error.
					if (isNew){
						for (int i=0;i<taxField.length;i++){
							if (taxField[i].ratio == 0){
								taxField[i].guid = taxesGUID;
								taxField[i].ratio = ratio;
								taxField[i].vat = vat;	
								taxField[i].price = price;
								taxField[i].name = taxesName;							
								break;
							}
						}
					}
					
					
				} catch (Exception ex) {
					Global.addError("127", ex);	
				}
		}
	}
	
	/**
	 * Formats the numbers, qty through ArbDbFormat.qty and price and total through
	 * ArbDbFormat.price, then hands them to the String overload, which does the layout and
	 * drawing.
	 */
	public void drawDetails(Canvas canvas, int Vpos, boolean isBorder, 
		String itemName, double qty, double price, double total, 
		String taxName, String note, boolean isEnableNotes, boolean isEnableTax, boolean isOrder, boolean isPrintPrice, boolean isLine){
		
				       
		drawDetails(canvas, Vpos,  
		isBorder, 
		itemName, 
		ArbDbFormat.qty(qty), 
		ArbDbFormat.price(price), 
		ArbDbFormat.price(total), 
		taxName, note, isEnableNotes, isEnableTax, 
		isOrder,  isPrintPrice, isLine);
		
	}
	/**
	 * Draws one item row of height pageRowHeight at Vpos. Column widths are whole multiples of an
	 * interval that depends on the mode, and the columns run left to right in the order name, qty,
	 * price, total, note, tax. The order is reversed for right-to-left languages. A column with
	 * width 0 is not drawn.
	 */
	public void drawDetails(Canvas canvas, int Vpos, boolean isBorder, 
			String itemName, String qty, String price, String total, 
			String taxName, String note, boolean isEnableNotes, boolean isEnableTax, boolean isOrder, boolean isPrintPrice, boolean isLine){
			
					       
			int Hpos = 0;
			
			try {
				int Intervals = (int)((double)canvas.getWidth() / 6);
				
				int wName = 0;
				int wQty = 0;
				int wPrice = 0;
				int wTotal = 0;
				int wTaxName = 0;
				int wNote = 0;
				
				// In order mode the total column keeps width 0. With a price and no notes, the
				// width is split into quarters: for 600 that gives name 300, qty 150 and price
				// 150. Without a price, the name gets two thirds and qty one third. Any pixels
				// lost to rounding are left blank.
				if (isOrder){
					 if (isPrintPrice){
						 Intervals = (int)((double)canvas.getWidth() / 4);
						 
						 if (isEnableNotes){
							 Intervals = (int)((double)canvas.getWidth() / 6);
						 }
						 
						 wName = Intervals * 2;
						 wQty = Intervals * 1;
						 wPrice = Intervals * 1;
						 
						 if (isEnableNotes){
							 wNote = canvas.getWidth()-(wName+wQty+wPrice);
						 }
					 }else{
					     Intervals = (int)((double)canvas.getWidth() / 3);
					     
						 if (isEnableNotes){
							 Intervals = (int)((double)canvas.getWidth() / 5);
						 }

						 wName = Intervals * 2;
						 wQty = Intervals * 1;
						 
						 if (isEnableNotes){
							 wNote = canvas.getWidth()-(wName+wQty);
						 }
					 }
				}else{
					// Bill mode divides the width into 6, 6.5, 8 or 8.5 parts, so that the enabled
					// note and tax columns have room. The name always takes three parts.
					Intervals = (int)((double)canvas.getWidth() / 6);
					
				    if((isEnableNotes)&&(isEnableTax)){
				    	Intervals = (int)(canvas.getWidth() / 8.5);
				    }else if (isEnableNotes){
				    	Intervals = (int)((double)canvas.getWidth() / 8);
				    }else if (isEnableTax){
				    	Intervals = (int)(canvas.getWidth() / 6.5);
				    }
					
					// Example with width 600 and both notes and tax enabled: the interval is 70,
					// so name 210, qty 70, price 70, total 70, tax 35, and note 600-455=145.
					wName = Intervals * 3;
					wQty = Intervals * 1;
					wPrice = Intervals * 1;
					wTotal = Intervals * 1;
					
					if(isEnableTax){
						 wTaxName = Intervals / 2;
					}
					
					// the last enabled column takes the remaining width
					if ((isEnableNotes)&&(isEnableTax)){
						 wNote = canvas.getWidth()-(wName+wQty+wPrice+wTotal+wTaxName);
					}else if (isEnableNotes){
						 wNote = canvas.getWidth()-(wName+wQty+wPrice+wTotal);
					}else if (isEnableTax){
						 wTaxName = canvas.getWidth()-(wName+wQty+wPrice+wTotal);
					}else{
						 wTotal = canvas.getWidth()-(wName+wQty+wPrice);
					}					
				}
				
			    // Mirrored layout: drawing starts at x=0 with tax, then note, total, price and
			    // qty, so the name ends up at the right edge.
			    if (isUseRightLang()){
			    	Hpos = 0;
			    	if (isEnableTax){
						Rect recTax = new Rect(Hpos, Vpos , Hpos+wTaxName, Vpos+pageRowHeight);                 
						rectTextCenter(canvas, recTax, taxName, isBorder,true, isLine);
						Hpos+=  wTaxName;                                                                     
					}
					if (isEnableNotes){
						Rect recNote = new Rect(Hpos, Vpos , Hpos+wNote, Vpos+pageRowHeight);                 
						rectTextCenter(canvas, recNote, note, isBorder,true, isLine);
						Hpos+= wNote;                                                                       
					}
					// When both price and total are empty strings, one merged cell shows
					// Global.getNameGift(). In order mode wTotal is 0, so this never applies there
					// and the price cell is drawn empty.
					if ((price.equals(""))&&(total.equals(""))&&(wPrice!=0)&&(wTotal!=0)){
				    	Rect recPrice = new Rect(Hpos, Vpos , Hpos+wPrice+wTotal, Vpos+pageRowHeight);                 
						rectTextCenter(canvas, recPrice,  Global.getNameGift(), isBorder,true, isLine);
						Hpos+= wPrice+wTotal;
					}else{
					
						if (wTotal!=0){
					    	Rect recTotal = new Rect(Hpos, Vpos , Hpos+wTotal, Vpos+pageRowHeight);                 
							rectTextCenter(canvas, recTotal, total, isBorder,true, isLine);
							Hpos+= wTotal;
						}					
					
						if (wPrice!=0){
							Rect recPrice = new Rect(Hpos, Vpos , Hpos+wPrice, Vpos+pageRowHeight);                 
							rectTextCenter(canvas, recPrice,  price, isBorder,true, isLine);
							Hpos+= wPrice;
						}
					}
					Rect recQty = new Rect(Hpos, Vpos , Hpos+wQty, Vpos+pageRowHeight);
					// The quantity text is parsed back to a number. Negative values go through the
					// rectTextCenter overload with the extra 1.5f argument, so they print
					// differently from positive ones.
					if (ArbConvert.StrToDouble(qty)<0){                   
						rectTextCenter(canvas, recQty, qty, isBorder,1.5f, true, isLine);	
					}else{
						rectTextCenter(canvas, recQty, qty, isBorder,true, isLine);	
					}
					Hpos+= wQty;                                                        
					Rect recName = new Rect(Hpos, Vpos , Hpos+wName, Vpos+pageRowHeight);
					rectTextCenter(canvas, recName, itemName, isBorder,true, isLine);	
				}else{
				
					// Left-to-right layout. Hpos moves right by each column's width as it is
					// drawn.
					Rect recName = new Rect(Hpos, Vpos , Hpos+wName, Vpos+pageRowHeight);                     
					rectTextCenter(canvas, recName, itemName, isBorder,true, isLine);
					Hpos+= wName;                                                                 
					Rect recQty = new Rect(Hpos, Vpos , Hpos+wQty, Vpos+pageRowHeight);
					if (ArbConvert.StrToDouble(qty)<0){                   
						rectTextCenter(canvas, recQty, qty, isBorder,1.5f, true, isLine);	
					}else{
						rectTextCenter(canvas, recQty, qty, isBorder,true, isLine);	
					}
					Hpos+= wQty;                                                        
					if ((price.equals(""))&&(total.equals(""))&&(wPrice!=0)&&(wTotal!=0)){
				    	Rect recPrice = new Rect(Hpos, Vpos , Hpos+wPrice+wTotal, Vpos+pageRowHeight);                 
						rectTextCenter(canvas, recPrice,  Global.getNameGift(), isBorder,true, isLine);
						Hpos+= wPrice+wTotal;
					}else{
				

						if (wPrice!=0){
							Rect recPrice = new Rect(Hpos, Vpos , Hpos+wPrice, Vpos+pageRowHeight);                 
							rectTextCenter(canvas, recPrice,  price, isBorder,true, isLine);
							Hpos+= wPrice;
						}
					
						if (wTotal!=0){
					    	Rect recTotal = new Rect(Hpos, Vpos , Hpos+wTotal, Vpos+pageRowHeight);                 
							rectTextCenter(canvas, recTotal, total, isBorder,true, isLine);
							Hpos+= wTotal;
						}					
					}
					if (isEnableNotes){
						Rect recNote = new Rect(Hpos, Vpos , Hpos+wNote, Vpos+pageRowHeight);                 
						rectTextCenter(canvas, recNote, note, isBorder,true, isLine);
						Hpos+= wNote;                                                                       
					}
					if (isEnableTax){
						Rect recTax = new Rect(Hpos, Vpos , Hpos+wTaxName, Vpos+pageRowHeight);                 
						rectTextCenter(canvas, recTax, taxName, isBorder,true, isLine);
						Hpos+=  wTaxName;                                                                     
					}
				}
				
				
			} catch (Exception ex) {
				Global.addError("094", ex);	
			}
		
		
	}
	
	/**
	 * Journal-style row. Debit and credit are formatted with ArbDbFormat.price and then drawn by
	 * the String overload.
	 */
	public void drawDetails(Canvas canvas, int Vpos, boolean isBorder, 
			String itemName, double debit, double credit, 							
			String memo, boolean isEnableBudget){
			
								
			drawDetails(canvas, Vpos,  
			isBorder, 
			itemName, 
			ArbDbFormat.price(debit), 
			ArbDbFormat.price(credit), 
			memo, 
			isEnableBudget);
			
		}
		/**
		 * Draws name, debit and credit columns, plus a memo column when isEnableBudget is set. The
		 * memo column comes last left to right, and first in mirrored order.
		 */
		public void drawDetails(Canvas canvas, int Vpos, boolean isBorder, 
				String itemName, String debit, String credit,  
				String memo, boolean isEnableBudget){
			
					       
							
			try {
				int Intervals = (int)((double)canvas.getWidth() / 6);
				
				// This fifth of the width replaces the sixth computed on the line above, so the
				// sixth never takes effect.
				Intervals = (int)((double)canvas.getWidth() / 5);
				
				if(isEnableBudget){
					Intervals = (int)((double)canvas.getWidth() / 7);
				}
				
				int wName = Intervals * 3;
				int wDebit = Intervals * 1;
				int wCredit = Intervals * 1;
				int wMemo = 0;
				
				// With a budget, the memo takes the rest: width 700 gives an interval of 100, so
				// name 300, debit 100, credit 100 and memo 300. Without a budget, the name takes
				// the rest: width 700 gives an interval of 140, so the name gets 700-280=420.
				if(isEnableBudget){
					wMemo = canvas.getWidth() - (wName + wDebit + wCredit);
				}else{
					wName = canvas.getWidth() - (wDebit + wCredit);
				}
				
				int Hpos = 0;
				
			    // Mirrored order is memo, debit, credit, name, starting from x=0.
			    if (isUseRightLang()){
			    	Hpos = 0;
			    	
					if(isEnableBudget){
						Rect recMemo = new Rect(Hpos, Vpos , Hpos+wMemo, Vpos+pageRowHeight);                     
						rectTextCenter(canvas, recMemo, memo, isBorder,true);
						Hpos+= wMemo;                   
					}
												
					Rect recDebit = new Rect(Hpos, Vpos , Hpos+wDebit, Vpos+pageRowHeight);	
					rectTextCenter(canvas, recDebit, debit, isBorder,true);	
					Hpos+= wDebit;                                                        
					
					Rect recCredit = new Rect(Hpos, Vpos , Hpos+wCredit, Vpos+pageRowHeight);	
					rectTextCenter(canvas, recCredit, credit, isBorder,true);	
					Hpos+= wCredit;       
					
					Rect recName = new Rect(Hpos, Vpos , Hpos+wName, Vpos+pageRowHeight);	
					rectTextCenter(canvas, recName, itemName, isBorder,true);	
				}else{
				
					Rect recName = new Rect(Hpos, Vpos , Hpos+wName, Vpos+pageRowHeight);                     
					rectTextCenter(canvas, recName, itemName, isBorder,true);	
					Hpos+= wName;                                                                 
					
					Rect recDebit = new Rect(Hpos, Vpos , Hpos+wDebit, Vpos+pageRowHeight);	
					rectTextCenter(canvas, recDebit, debit, isBorder,true);	
					Hpos+= wDebit;                                                        
					
					Rect recCredit = new Rect(Hpos, Vpos , Hpos+wCredit, Vpos+pageRowHeight);	
					rectTextCenter(canvas, recCredit, credit, isBorder,true);	
					Hpos+= wCredit;                                                                      
					
					if(isEnableBudget){										
						Rect recMemo = new Rect(Hpos, Vpos , Hpos+wMemo, Vpos+pageRowHeight);                     
						rectTextCenter(canvas, recMemo, memo, isBorder,true);
						Hpos+= wMemo;                                                                     
					}
				}
			} catch (Exception ex) {
				Global.addError("097", ex);	
			}						
		}
		
		
		
		
	
	/**
	 * Draws a row with three columns: name, quantity and memo, at three sevenths, one seventh and
	 * the remainder of the width. They are drawn right to left when isUseRightLang() is true.
	 */
	public void drawDetails(Canvas canvas, int Vpos, boolean isBorder, 
		String itemName, String Qty, 							
		String memo){
		
        try{					

			// For width 700 the interval is 100, so name 300, qty 100 and memo 700-400=300. The
			// memo always gets the pixels lost to rounding.
			int Intervals = (int)((double)canvas.getWidth() / 7);
			
			
			int wName = Intervals * 3;
			int wQty = Intervals * 1;
			int wMemo = 0;
			
				wMemo = canvas.getWidth() - (wName + wQty);
			
			int Hpos = 0;
			
		    if (isUseRightLang()){
		    	Hpos = 0;
		    	
				
											
				Rect recMemo = new Rect(Hpos, Vpos , Hpos+wMemo, Vpos+pageRowHeight);                     
				rectTextCenter(canvas, recMemo, memo, isBorder,true);
				Hpos+= wMemo;                   
				
				Rect recQty = new Rect(Hpos, Vpos , Hpos+wQty, Vpos+pageRowHeight);	
				rectTextCenter(canvas, recQty, Qty, isBorder,true);	
				Hpos+= wQty;   
				
				Rect recName = new Rect(Hpos, Vpos , Hpos+wName, Vpos+pageRowHeight);	
				rectTextCenter(canvas, recName, itemName, isBorder,true);	
			}else{
			
				Rect recName = new Rect(Hpos, Vpos , Hpos+wName, Vpos+pageRowHeight);                     
				rectTextCenter(canvas, recName, itemName, isBorder,true);	
				Hpos+= wName;                                                                 
				
				Rect recQty = new Rect(Hpos, Vpos , Hpos+wQty, Vpos+pageRowHeight);	
				rectTextCenter(canvas, recQty, Qty, isBorder,true);	
				Hpos+= wQty;                                                             
				
											
				Rect recMemo = new Rect(Hpos, Vpos , Hpos+wMemo, Vpos+pageRowHeight);                     
				rectTextCenter(canvas, recMemo, memo, isBorder,true);
				Hpos+= wMemo;                                                                     
			}
        } catch (Exception ex) {
					Global.addError("098", ex);	
				}	
		
		
	}
	
	/**
	 * The parameter named Hpos is the vertical start. Draws the company image, loaded by
	 * Setting.companyGUID, in a box three rows high. It returns the start unchanged when the GUID
	 * is the zero constant or no image loads.
	 */
	public int drawLogo(Canvas canvas, int Hpos){
		
		int Vpos = Hpos;

		try{ 

		   if (!Setting.companyGUID.equals("00000000-0000-0000-0000-000000000000")){

		      Bitmap bmp = ArbImage.loadImage(Global.act, ArbDbConst.defPath, Setting.companyGUID, true);

		      if (bmp != null){

		   	     // The box is twice as wide as it is high and is centered. For example,
		   	     // pageRowHeight 30 and a width of 576 give a height of 90 and a left edge of
		   	     // (576-180)/2=198, so the box spans 198 to 378. A canvas no wider than twice the
		   	     // height uses the full width.
		   	     int   hPos = pageRowHeight * 3;

		   	     int wPos = canvas.getWidth();

		   	     if (canvas.getWidth() > hPos * 2){
		   	    	 wPos = (wPos-(hPos*2))/2 ;
		   	     } else{
		   	    	 wPos = 0 ;
		   	     }

		   	     Rect recHdrImage = new Rect(wPos, Vpos , canvas.getWidth() - wPos, Vpos + hPos);
		   	     // Passing a null source rectangle scales the whole bitmap into recHdrImage.
		   	     canvas.drawBitmap(bmp, null, recHdrImage, null);

		   	     Vpos +=  pageRowHeight * 3;
		      }
		   
		   }
		} catch (Exception ex) {
		   Global.addError("099", ex);	
		}

		return Vpos;
	}
	
	/**
	 * Prints Setting.companyInformation one row per line, split at "\n"; for example "A\nB\nC"
	 * gives three rows. Blank lines are skipped.
	 */
	public int drawInformationTop(Canvas canvas, int Hpos){
		int Vpos = Hpos;
		try{
			String tempString = Setting.companyInformation;
			String tempLine = "\n";
			String tempInfo ="";
			int tempLoc = 0;

			// An empty string draws nothing and returns Hpos. Each pass of the loop cuts the text
			// at the first line break and draws the piece before it as a centered, borderless row.
			if (!tempString.equals("")){
			   while(true){
			      if (tempString.indexOf(tempLine) >= 0){
			         tempLoc = tempString.indexOf(tempLine);
			         tempInfo  = tempString.substring(0, tempLoc);
			         tempString = tempString.substring(tempLoc+tempLine.length() , tempString.length());
		
			         if(!tempInfo.equals("")){
			            Rect recTextInTop = new Rect(0, Vpos , canvas.getWidth(), Vpos+pageRowHeight);
			            rectTextCenter(canvas, recTextInTop, tempInfo,  false);        
			            Vpos +=  pageRowHeight;
			         }
			      }else{
			         break;         
			      }
			   }
		
			   // The text after the last line break is drawn here. A trailing line break leaves an
			   // empty remainder, so no extra row is added.
			   if (!tempString.equals("")){
				      Rect recTextInTop = new Rect(0, Vpos , canvas.getWidth(), Vpos+pageRowHeight);
				      rectTextCenter(canvas, recTextInTop, tempString,  false);        
				      Vpos +=  pageRowHeight;			                
			   }
			}	
				
		} catch (Exception ex) {
					Global.addError("034", ex);	
				}	
				
				
		       
		return Vpos;			   
	}
	
	/**
	 * Uses the same splitting as drawInformationTop, applied to Setting.printerInformation. For
	 * example, "Thanks\n\nVisit again" gives two centered rows, and Vpos moves down by
	 * 2*pageRowHeight.
	 */
	public int drawInformationBottom(Canvas canvas, int Hpos){
		
		int Vpos = Hpos;
		try {
		   String tempString = Setting.printerInformation;
		   String tempLine = "\n";
		   String tempInfo ="";
		   int tempLoc = 0;

		   if (!tempString.equals("")){
		      while(true){
		         if (tempString.indexOf(tempLine) >= 0){
		            tempLoc = tempString.indexOf(tempLine);
		            tempInfo  = tempString.substring(0, tempLoc);
		            tempString = tempString.substring(tempLoc+tempLine.length() , tempString.length());

		            if(!tempInfo.equals("")){
		               Rect recTextInBottom = new Rect(0, Vpos , canvas.getWidth(), Vpos+pageRowHeight);
		               rectTextCenter(canvas, recTextInBottom, tempInfo, false); 

		               Vpos +=  pageRowHeight;
		            }
		         }else{
		            break;         
		         }
		      }

		      if (!tempString.equals("")){
		         Rect recTextInBottom = new Rect(0, Vpos , canvas.getWidth(), Vpos+pageRowHeight);
		         rectTextCenter(canvas, recTextInBottom, tempString,  false);        
		         Vpos +=  pageRowHeight;
		      }

		   }
		} catch (Exception ex) {
		     Global.addError("028", ex);	
		}
		
		return Vpos;
	}
	
	/**
	 * When Setting.isPrintUser is set, prints one centered row with the editor label followed by
	 * the current user's name. Otherwise it returns Hpos unchanged.
	 */
	public int drawUser(Canvas canvas, int Hpos){
		int Vpos = Hpos;
		try{
			if (Setting.isPrintUser){
				String FieldName = Global.getFieldName();

				if (isLatinName){
					FieldName = Global.getFieldLatinName();
				}
								
				String editorText  = getLangName(R.string.editor) + ": ";
						
					// The name is read from the Users table through the sync connection. The
					// column is chosen by isLatinName, in the same way as getFieldName.
					String UserName = Global.conSync().getValueStr("Users", FieldName, "GUID = '"+ sqlText(Global.userGUID) +"'", "");
					
					editorText  += UserName;

					Rect recUser = new Rect(0, Vpos , canvas.getWidth(), Vpos + pageRowHeight);
					rectTextCenter(canvas, recUser, editorText, false );

					Vpos += pageRowHeight;
			}
		} catch (Exception ex) {
			Global.addError("028", ex);	
		}
		return Vpos;
	}
	
	/**
	 * Prints the collected taxes as a four-column table, each column a quarter of the canvas
	 * width. The header row is drawn only once, just before the first used slot. If no slot has a
	 * non-zero ratio, nothing is drawn and Hpos is returned.
	 */
	public int drawTax(Canvas canvas, int Hpos){
		    boolean IsBot = false;
			boolean isTemp = true;
			int Vpos = Hpos;
			
			try{
	
				for (int i=0;i<taxField.length;i++){
					if (taxField[i].ratio!=0){
						// isTemp drops to false after the header is drawn, so later slots add body
						// rows only.
						if(isTemp){
							isTemp = false;
						
							String  Ratio = getLangName(R.string.ratio);
							String  Tax = getLangName(R.string.tax);
							String  Subtotal = getLangName(R.string.net);
							String  Total = getLangName(R.string.total);
							
							int Hweight = canvas.getWidth() / 4;
							
									
							if (isUseRightLang()){
								int Hpos1 = 0;
								
								Rect recTotalHeader = new Rect(Hpos1, Vpos , Hpos1+Hweight, Vpos+pageRowHeight);
								rectTextCenter(canvas, recTotalHeader, Total, IsBot);
								Hpos1 += Hweight;
								
								Rect recSubtotalHeader = new Rect(Hpos1, Vpos , Hpos1+Hweight, Vpos+pageRowHeight);
								rectTextCenter(canvas, recSubtotalHeader, Subtotal, IsBot);
								Hpos1 += Hweight;
								
								Rect recTaxHeader = new Rect(Hpos1, Vpos , Hpos1+Hweight, Vpos+pageRowHeight);
								rectTextCenter(canvas, recTaxHeader, Tax, IsBot);
								Hpos1 += Hweight;
								
								Rect recRatioHeader = new Rect(Hpos1, Vpos , Hpos1+Hweight, Vpos+pageRowHeight);
								rectTextCenter(canvas, recRatioHeader, Ratio, IsBot);
							}else{
								int Hpos1= 0;
								
								Rect recRatioHeader = new Rect(Hpos1, Vpos , Hpos1+Hweight, Vpos+pageRowHeight);
								rectTextCenter(canvas, recRatioHeader, Ratio, IsBot);
								Hpos1 += Hweight;
								
								Rect recTaxHeader = new Rect(Hpos1, Vpos , Hpos1+Hweight, Vpos+pageRowHeight);
								rectTextCenter(canvas, recTaxHeader, Tax, IsBot);
								Hpos1 += Hweight;
								
								Rect recSubtotalHeader = new Rect(Hpos1, Vpos , Hpos1+Hweight, Vpos+pageRowHeight);
								rectTextCenter(canvas, recSubtotalHeader, Subtotal, IsBot);
								Hpos1 += Hweight;
								
								Rect recTotalHeader = new Rect(Hpos1, Vpos , Hpos1+Hweight, Vpos+pageRowHeight);
								rectTextCenter(canvas, recTotalHeader, Total, IsBot);
							}
							
							Vpos += pageRowHeight;
							
						}
						
						// Example of the first cell: name "VAT" with ratio 15 gives "VAT  "
						// followed by the formatted 15 and " %".
						String cellRatio = taxField[i].name+"  "+ArbDbFormat.price(taxField[i].ratio)+" %";

						String cellTax = "";
						String cellSubtotal = "";
						String cellTotal = "";

						// The tax cell always shows the absolute vat.
						if (taxField[i].vat < 0){
							cellTax =  ArbDbFormat.price(taxField[i].vat*-1);
						}else{
							cellTax =  ArbDbFormat.price(taxField[i].vat);
						}
						
					    // A negative vat means the price already includes the tax. For example,
					    // price 115 and vat -15 give tax 15, net 100 and total 115. A positive vat
					    // adds to the price: price 100 and vat 15 give net 100 and total 115.
					    if (taxField[i].vat < 0){
							cellSubtotal = ArbDbFormat.price(taxField[i].price+taxField[i].vat);
							cellTotal = ArbDbFormat.price(taxField[i].price);
						}else{
							cellSubtotal = ArbDbFormat.price(taxField[i].price);
							cellTotal = ArbDbFormat.price(taxField[i].price+taxField[i].vat);
						}

					    int Hweight = canvas.getWidth() / 4;
					    
					    if (isUseRightLang()){
					    	int Hpos1 = 0;
					    	
							Rect recTotalBodyTax = new Rect(Hpos1, Vpos , Hpos1+Hweight, Vpos+pageRowHeight);
							rectTextCenter(canvas, recTotalBodyTax, cellTotal, IsBot);
							Hpos1 += Hweight;
							
							Rect recSubtotalBodyTax = new Rect(Hpos1, Vpos , Hpos1+Hweight, Vpos+pageRowHeight);
							rectTextCenter(canvas, recSubtotalBodyTax, cellSubtotal, IsBot);
							Hpos1 += Hweight;
							
							Rect recTaxBodyTax = new Rect(Hpos1, Vpos , Hpos1+Hweight, Vpos+pageRowHeight);
							rectTextCenter(canvas, recTaxBodyTax, cellTax, IsBot);
							Hpos1 += Hweight;
							
							Rect recRatioBodyTax = new Rect(Hpos1, Vpos , Hpos1+Hweight, Vpos+pageRowHeight);
							rectTextCenter(canvas, recRatioBodyTax, cellRatio, IsBot);
					    }else{
						    int Hpos1= 0;
						    
						    Rect recRatioBodyTax = new Rect(Hpos1, Vpos , Hpos1+Hweight, Vpos+pageRowHeight);
							rectTextCenter(canvas, recRatioBodyTax, cellRatio, IsBot);
							Hpos1 = Hweight;
							
							Rect recTaxBodyTax = new Rect(Hpos1, Vpos , Hpos1+Hweight, Vpos+pageRowHeight);
							rectTextCenter(canvas, recTaxBodyTax, cellTax, IsBot);
							Hpos1 += Hweight;
							
							Rect recSubtotalBodyTax = new Rect(Hpos1, Vpos , Hpos1+Hweight, Vpos+pageRowHeight);
							rectTextCenter(canvas, recSubtotalBodyTax, cellSubtotal, IsBot);
							Hpos1 += Hweight;
							
							Rect recTotalBodyTax = new Rect(Hpos1, Vpos , Hpos1+Hweight, Vpos+pageRowHeight);
							rectTextCenter(canvas, recTotalBodyTax, cellTotal, IsBot);	
					    }
														
						Vpos += pageRowHeight;							
					}
				}
	
			} catch (Exception ex) {
				Global.addError("409", ex);
			}			
			
			return Vpos;		
	}
	
	/**
	 * Uses Setting.nameExtra when it is set, and the localized acc_extra label otherwise. If
	 * reading either fails, it logs "079" and returns an empty string.
	 */
	public String getNameExtra(){
		String tmp = "";
		try {
		
		if (!Setting.nameExtra.equals("")){
			tmp = Setting.nameExtra;
		}else{
			tmp = getLangName(R.string.acc_extra);
		}
		} catch (Exception ex) {
			Global.addError("079", ex);
			tmp = "";
		}
		return tmp;
	}
	
	/**
	 * The parameter named Hpos is the vertical start. Discount and tax arrive as formatted
	 * strings, and only the exact text "0" hides their rows, so a value such as "0.00" is still
	 * printed. The rows are aligned to the reading side: right for right-to-left languages, left
	 * otherwise.
	 */
	public int drawTotal(Canvas canvas, int Hpos,
			String discount1,
			String tax,
			double Extra,
			double Payment,
			double total,
			double TotalNet){
		
		    int Vpos = Hpos;
			boolean isBorder = false;
			
			try {
					if (isUseRightLang()){
						
						// The gross total row is printed only if at least one adjustment row
						// follows. With no discount, tax, extra or payment, only the net row is
						// drawn.
						if ((!discount1.equals("0"))||(!tax.equals("0"))||(Extra != 0)||(Payment != 0)){
							Rect recTotal = new Rect(0, Vpos , canvas.getWidth(), Vpos+pageRowHeight);                     
							rectTextRight(canvas, recTotal, getLangName(R.string.total) + ": "+ArbDbFormat.price(total), isBorder);
							Vpos +=  pageRowHeight;
						}
						
						if (!discount1.equals("0")){
							Rect recDiscount = new Rect(0, Vpos , canvas.getWidth(), Vpos+pageRowHeight);                     
							rectTextRight(canvas, recDiscount,  getLangName(R.string.discount1) + ": "+discount1, isBorder);
							Vpos +=  pageRowHeight;
						}
						
						if (Extra != 0){
							Rect recExtra = new Rect(0, Vpos , canvas.getWidth(), Vpos+pageRowHeight);                     
							rectTextRight(canvas, recExtra,  getNameExtra() + ": "+ArbDbFormat.price(Extra), isBorder);
							Vpos +=  pageRowHeight;
						}
						
						
						if (!tax.equals("0")){
							Rect recTax = new Rect(0, Vpos , canvas.getWidth(), Vpos+pageRowHeight);                     
							rectTextRight(canvas, recTax, getLangName(R.string.tax) + ": "+tax, isBorder);
							Vpos +=  pageRowHeight;
						}
						if (Payment != 0){
							Rect recPayment = new Rect(0, Vpos , canvas.getWidth(), Vpos+pageRowHeight);                     
							rectTextRight(canvas, recPayment,  getLangName(R.string.first_payment) + ": "+ArbDbFormat.price(Payment), isBorder);
							Vpos +=  pageRowHeight;
						}
						 
						// The net row is always drawn, centered, in a box two rows high, so Vpos
						// moves down by 2*pageRowHeight.
						Rect recTotalNet = new Rect(0, Vpos, canvas.getWidth(), Vpos+(pageRowHeight*2));
					    rectTextCenter(canvas, recTotalNet, getLangName(R.string.net) + ": "+ArbDbFormat.price(TotalNet),  true, 1.5f, false, false);
					    Vpos += (pageRowHeight*2);       	                 
					       
					}else{		                   
						if ((!discount1.equals("0"))||(!tax.equals("0"))||(Extra != 0)||(Payment != 0)){
						    
							Rect recTotal = new Rect(0, Vpos , canvas.getWidth(), Vpos+pageRowHeight);                     
							rectTextLeft(canvas, recTotal, getLangName(R.string.total) + ": "+ArbDbFormat.price(total), isBorder);
							Vpos +=  pageRowHeight;
						}
						
						
						if (!discount1.equals("0")){
							Rect recDiscount = new Rect(0, Vpos , canvas.getWidth(), Vpos+pageRowHeight);                     
							rectTextLeft(canvas, recDiscount,  getLangName(R.string.discount1) + ": "+discount1, isBorder);
							Vpos +=  pageRowHeight;
						}
						
						if (Extra != 0){
							Rect recExtra = new Rect(0, Vpos , canvas.getWidth(), Vpos+pageRowHeight);                     
							rectTextLeft(canvas, recExtra,  getNameExtra() + ": "+ArbDbFormat.price(Extra), isBorder);
							Vpos +=  pageRowHeight;
						}
						
						if (!tax.equals("0")){
							Rect recTax = new Rect(0, Vpos , canvas.getWidth(), Vpos+pageRowHeight);                     
							rectTextLeft(canvas, recTax, getLangName(R.string.tax) + ": "+tax, isBorder);
							Vpos +=  pageRowHeight;
						}
						if (Payment != 0){
							Rect recPayment = new Rect(0, Vpos , canvas.getWidth(), Vpos+pageRowHeight);                     
							rectTextLeft(canvas, recPayment,  getLangName(R.string.first_payment) + ": "+ArbDbFormat.price(Payment), isBorder);
							Vpos +=  pageRowHeight;
						}
						
						Rect recTotalNet = new Rect(0, Vpos, canvas.getWidth(), Vpos+(pageRowHeight*2));
					    rectTextCenter(canvas, recTotalNet, getLangName(R.string.net) + ": "+ArbDbFormat.price(TotalNet),  true, 1.5f, false, false);
					    Vpos += (pageRowHeight*2);       	                 
					    
					} 
		        
		    } catch (Exception ex) {
				Global.addError("044", ex);
		    }	
			
			return Vpos;
	}
	

	/**
	 * Reads the customer's contact fields, prints each non-empty one as a labeled row when
	 * Setting.isPrintCustInfo is set, and draws a QR image of the same data when
	 * Setting.isPrintCustInfoQr is set. When no customer row is found, every field stays empty.
	 */
	public int drawCustInfo(Canvas canvas, String custGUID, int Hpos){ 
		int VPos = Hpos ;
		try{

			String Phone = "";
			String Mobile = "";
			
			String Address = "";
			String Address2 = "";
			
			String Notes = "";
			String Latitude = "";
			String Longitude = "";
			
			ArbDbCursor cur = null;
			String strCustInfo = " select Phone, Mobile, Address,  Address2, Notes, Latitude, Longitude from Customers where GUID = '"+sqlText(custGUID)+"'";
			
			try {
				// The cursor is closed in the finally block even if reading a column fails. Only
				// the first matching row is used.
				cur = Global.con().rawQuery(strCustInfo);
				cur.moveToFirst();
				if(!cur.isAfterLast()){  
					Phone = cur.getStr("Phone");
					Mobile = cur.getStr("Mobile");
					Address = cur.getStr("Address");
					Address2 = cur.getStr("Address2");												
					Notes = cur.getStr("Notes");
					Latitude = cur.getStr("Latitude");
					Longitude = cur.getStr("Longitude");
				}
			} finally {
				if (cur != null) {
					cur.close();
				}
			}	

			if(isPrintAddress2){
				if (!Address2.equals("")){
					Address = Address2;
				}
			}
			
			boolean isBold = false;
			
			// Each row adds to VPos before it is drawn, which leaves one blank row above the first
			// line, and the step after the loop moves past the last line. For example, a start of
			// 100 with row height 20 and only phone and address set draws at 120 and 140 and
			// returns 160.
			if (Setting.isPrintCustInfo){			 
			   
			   int wPos = 0;
			   if (isUseRightLang()){
				
				   if(!Phone.equals("")){
					   VPos += pageRowHeight;
					   
					   Rect recPhone = new Rect(wPos, VPos , wPos+canvas.getWidth(), VPos+pageRowHeight);                     
					   rectTextRight(canvas, recPhone, getLangName(R.string.phone) +": "+ Phone, isBold, true);
				   }
				   
				   if(!Mobile.equals("")){
					   VPos += pageRowHeight;
					   
					   Rect recMobile = new Rect(wPos, VPos , wPos+canvas.getWidth(), VPos+pageRowHeight);                     
					   rectTextRight(canvas, recMobile, getLangName(R.string.mobile) +": "+ Mobile, isBold, true);
				   }  
				   
				   if(!Address.equals("")){
					   VPos += pageRowHeight;
					   
					   Rect recAddress = new Rect(wPos, VPos , wPos+canvas.getWidth(), VPos+pageRowHeight);                     
					   rectTextRight(canvas, recAddress, getLangName(R.string.address) +": "+ Address, isBold, true);
				   }
				   
				   if(!Notes.equals("")){
					   VPos += pageRowHeight;
					   
					   Rect recNotes = new Rect(wPos, VPos , wPos+canvas.getWidth(), VPos+pageRowHeight);                     
					   rectTextRight(canvas, recNotes, getLangName(R.string.notes) +": "+ Notes, isBold, true);
				   }
			    }else{
						
					if(!Phone.equals("")){
						   VPos += pageRowHeight;
						   
						   Rect recPhone = new Rect(wPos, VPos , wPos+canvas.getWidth(), VPos+pageRowHeight);                     
						   rectTextLeft(canvas, recPhone, getLangName(R.string.phone) +": "+ Phone, isBold, true);
					}
					
					if(!Mobile.equals("")){
						   VPos += pageRowHeight;
						   
						   Rect recMobile = new Rect(wPos, VPos , wPos+canvas.getWidth(), VPos+pageRowHeight);                     
						   rectTextLeft(canvas, recMobile, getLangName(R.string.mobile) +": "+ Mobile, isBold, true);
					}
				   
					if(!Address.equals("")){
						VPos += pageRowHeight;
						 
						Rect recAddress = new Rect(wPos, VPos , wPos+canvas.getWidth(), VPos+pageRowHeight);                     
						rectTextLeft(canvas, recAddress, getLangName(R.string.address) +": "+  Address, isBold, true);
					}
					
					   if(!Notes.equals("")){
						   VPos += pageRowHeight;
						   
						   Rect recNotes = new Rect(wPos, VPos , wPos+canvas.getWidth(), VPos+pageRowHeight);                     
						   rectTextLeft(canvas, recNotes, getLangName(R.string.notes) +": " +Notes, isBold, true);
					   }
			    }
			   
			   VPos += pageRowHeight; 	    				   
			}
			
			// The QR text is each non-empty field followed by a line break, then a map link when
			// both Latitude and Longitude are present.
			if(Setting.isPrintCustInfoQr){
				String QRData = "";
				
				if (!Phone.equals("")){
					QRData += Phone+"\n";
				}
				
				if (!Mobile.equals("")){
					QRData += Mobile+"\n";
				}
				
				if (!Address.equals("")){
					QRData += Address+"\n";
				}
				
				if (!Notes.equals("")){
					QRData += Notes+"\n";
				}
				
				if(!Latitude.equals("")&&!Longitude.equals("")){
					QRData += "http://maps.google.com/maps?q=loc:"+Latitude+","+Longitude; 
				}
				
				// The QR image is a square half the page width, centered, with one blank row above
				// it. For pageWidth 576 the size is 288 and it spans x from 144 to 432. Here hPos
				// becomes the right edge, so hPos-wPos is the size. If encodeQR returns null,
				// nothing is drawn.
				int wPos = pageWidth/2;
				int hPos = wPos;
				
				Bitmap bit = encodeQR(wPos, QRData);

				if(bit != null){                          
				   VPos += pageRowHeight; 
				   
				   wPos = (pageWidth-wPos)/2; 
				   hPos = wPos+ hPos;
	
				   Rect recZATCABarcode = new Rect(wPos, VPos , hPos, VPos+(hPos-wPos));
				   canvas.drawBitmap(bit, null, recZATCABarcode, null);
			       
				   VPos += (hPos-wPos); 	
				}  
			}

			return VPos;

		} catch (Exception ex) {
			Global.addError("092", ex);
		}

		return VPos;
	}

	/**
	 * Encodes mat with encodeBarcode in a box three rows high and eight tenths of pageWidth wide,
	 * centered, with one blank row above. For pageWidth 576 the width is 57*8=456 and the left
	 * edge is 60. VPos stays unchanged if encoding returns null.
	 */
	public int drawBarcode(Canvas canvas, String mat, int Hpos){ 
		 
		int VPos = Hpos;

		try{
			
			int hPos = pageRowHeight * 3;
			int wPos = (pageWidth/10)*8;		
			
			Bitmap bit = encodeBarcode(wPos, hPos, mat);
			
			if(bit != null){                          
			   VPos += pageRowHeight; 
			   
			   int left = (pageWidth-wPos)/2; 

			   Rect recBarcode = new Rect(left, VPos , left+wPos, VPos+hPos);
			   canvas.drawBitmap(bit, null, recBarcode, null);
		       
			   VPos += hPos; 	
			}

		} catch (Exception ex) {
			Global.addError("093", ex);
		}

		return VPos;
	}
	 /**
	  * Encodes contents as a QR_CODE square of the given side and turns it into a black-and-white
	  * ARGB bitmap. The contents are logged first. Any failure is logged as "478" and null is
	  * returned, and callers check for that null.
	  */
	 private Bitmap encodeQR(int widthHeight, String contents) {
	        try {
	       	  
	        	Global.addMes("encodeAsBitmap: " + contents);
	        	BitMatrix result = null;
	   	                        
                result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, widthHeight, widthHeight, null);
                              

	        int width = result.getWidth();
	        int height = result.getHeight();
	        int[] pixels = new int[width * height];
	        for (int y = 0; y < height; y++) {
	            int offset = y * width;
	            for (int x = 0; x < width; x++) {
	                // The pixel array is filled row by row: the point (x, y) goes at index
	                // y*width+x, black where the matrix bit is set and white elsewhere.
	                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
	            }
	        }
	        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	        bitmap.setPixels(pixels, 0, widthHeight, 0, 0, width, height);
	        return bitmap;

	        } catch (Exception ex) {
		       	  Global.addError("478", ex);	
	        }
		    	return null;
	    }
	 
	 /**
	  * Works like encodeQR, but takes a separate width and height. The content is encoded with the
	  * QR_CODE format at w by h, and null is returned on failure.
	  */
	 private Bitmap encodeBarcode(int w, int h, String contents) {

	        try {
	       	  
	        	Global.addMes("encodeAsBitmap: " + contents);
	        	BitMatrix result = null;
	        	              	   	                        
                result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE,  w, h, null);
                              

	        int width = result.getWidth();
	        int height = result.getHeight();
	        int[] pixels = new int[width * height];
	        for (int y = 0; y < height; y++) {
	            int offset = y * width;
	            for (int x = 0; x < width; x++) {
	                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
	            }
	        }
	        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	        bitmap.setPixels(pixels, 0, w, 0, 0, width, height);
	        return bitmap;

	        } catch (Exception ex) {
		       	  Global.addError("478", ex);	
	        }
		    	return null;
	    }
	
	/**
	 * Prints the customer's balance in one larger centered row, getPageRowHeightBig high, only
	 * when Setting.isPrintBalanceCust is on, customerGUID is set and the balance is non-zero.
	 * Otherwise it returns Hpos.
	 */
	public int drawBalance(Canvas canvas, int Hpos){
		
		   int Vpos = Hpos;
		   boolean isBorder = false;

		   try {

		    if(Setting.isPrintBalanceCust){
		         if(!customerGUID.equals("00000000-0000-0000-0000-000000000000")){

		             double BalanceAccount = getBalanceAccount();

		             if(BalanceAccount != 0){
		                Rect recTotal = new Rect(0, Vpos , canvas.getWidth(), Vpos+getPageRowHeightBig());                     
		                rectTextCenter(canvas, recTotal, getLangName(R.string.current_balance) +": "+ArbDbFormat.price(BalanceAccount), isBorder, 2);
		                Vpos +=  getPageRowHeightBig();
		             }
		         }
		    }       	            
		   } catch (Exception ex) {
		            Global.addError("048", ex);
		   }    

		        return Vpos;
	}
	
	/**
	 * Adds three sums for the current customer: the entry bond items on the customer's account
	 * (credit minus debit), Pos TotalNet values, and PosBonds against that account (debit minus
	 * credit). For example, -200 plus 50 plus 30 gives -120. When Setting.accountBox equals the
	 * zero GUID constant, it returns 0 and runs no query.
	 */
	public double getBalanceAccount(){

		double BalanceAccount = 0;

		if(!Setting.accountBox.equals("00000000-0000-0000-0000-000000000000")){

			try { 
				// The customer's AccountGUID is looked up first, because the entry bond and
				// PosBonds queries filter on it rather than on the customer GUID.
				String AccountGUID = Global.conSync().getValueGuid("Customers", "AccountGUID", "GUID = '"+sqlText(customerGUID)+"'");

				//EntryBonds =======================================
		         
				String query = " select sum(EntryBondsItems.Credit-EntryBondsItems.Debit) as Total from EntryBonds ";
		              query += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID "; 
		              query += " where EntryBondsItems.AccountGUID = '"+sqlText(AccountGUID)+"' ";
			          
				 	ArbDbCursor cur = null;
				 	try {
						cur = Global.con().rawQuery(query);
						cur.moveToFirst();
					
						// The aggregate query returns a single row. Every row returned is still
						// added to the running balance.
						while(!cur.isAfterLast()){
							BalanceAccount += cur.getDouble("Total");
							
		                    cur.moveToNext();
		              }
					} finally {
						if (cur != null) {
							cur.close();
						}
					}	 	

		         // Pos (PayType = 1, not exported) ============================================
		         
		         query = " select sum(TotalNet) as Total from Pos "; 
		         query += " where (CustomerGUID = '"+sqlText(customerGUID)+"') and (PayType = 1) and (IsExport = 0) ";
		         cur = null;
		         
		         try {
						cur = Global.con().rawQuery(query);
						cur.moveToFirst();
					
		                while(!cur.isAfterLast()){
		                        BalanceAccount += cur.getDouble("Total");
		                    cur.moveToNext();
		                }
					} finally {
						if (cur != null) {
							cur.close();
						}
					}	 
		         
		         // PosBonds (not exported) ============================================
		         
		         query = " select sum(Debit-Credit) as Total from PosBonds "; 
		         query += " where (ContraAccGUID = '"+sqlText(AccountGUID)+"') and (IsExport = 0) ";
		         
		         cur = null;
		         
		         try {
						cur = Global.con().rawQuery(query);
						cur.moveToFirst();
					
		                while(!cur.isAfterLast()){
		                        BalanceAccount += cur.getDouble("Total");
		                    cur.moveToNext();
		                }
					} finally {
						if (cur != null) {
							cur.close();
						}
					}
		                     	         
		     } catch (Exception ex) {
		         // An error stops the remaining queries, and the sum gathered so far is returned.
		         Global.addError("677", ex);
		     }

		}
		return BalanceAccount;

	}

	

}
