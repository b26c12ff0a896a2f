/*
 * Renders a short ticket bitmap for one Pos record: the bill's date and time on one row, then its
 * day number in large centred text, followed by trailing space from drawSpace. Excute sets the
 * bold, size and print-count fields, draws on a full page bitmap and crops it to the height
 * actually used. Any failure gives null.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class RemoteSystemPrint extends PaperBillPrint {
	
	public Bitmap Excute(String guid_pos,int font_size,boolean font_bold,int paperWidth,int printCount){
		Bitmap bitmap=null;
		try {
			isBold=font_bold;
			previewSize=font_size;
			footerPrint=printCount;
			setBigSize(paperWidth);
			bitmap = Bitmap.createBitmap(pageWidth,pageHeight,Bitmap.Config.ARGB_8888);
			Canvas canvas= new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
	    	int top=0;
	    	top=drawBill(guid_pos, canvas);
	    	
	    	top=drawSpace( canvas,  top, paperWidth);
	    	
	    	// Crops the page to the drawn height so the image ends just after the last content.
	    	bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), top);
		} catch (Exception e) {
			Global.addError("617",e);
			bitmap=null;
		}
		return  bitmap;
	}
	
	/**
	 * Returns the y position below the drawn text, or 0 if the query or drawing fails.
	 */
	public int drawBill(String guid_pos,Canvas canvas ){
		String number = "";
		String date =  "";

		Rect rect ; 
		int top=0;
		boolean isBorder=false;
		try {
          	String sql = "";
        	String where =  " where Pos.GUID = '" + quoteText(guid_pos) + "'";
        	sql = " select Pos.NumberDay, Pos.Date, Pos.DateTime from Pos ";
        	sql=sql + where;
        	
            ArbDbCursor c=null;
            try {
             	 c=Global.con().rawQuery(sql);
				 c.moveToFirst();
                 if (!c.isAfterLast()){                  
                    number = Global.converNumberDay(c.getInt("NumberDay"));
                    date=ArbDbFormat.date(c.getDate("Date"))+ "       " + ArbDbFormat.time(c.getDateTime("DateTime"));
                 }
              }finally {
                 if (c !=null){
  	               c.close();
  	               c=null;
                }
              }
			rect = new Rect(0, top, canvas.getWidth(), pageRowHeight+top);
			
            rectTextLeft(canvas, rect, date, isBorder);
            top+=pageRowHeight;
            
			// The number box is four rows tall, but top advances 4.5 rows, leaving a half-row gap.
			// With pageRowHeight 20, the date fills 0-20, the number fills 20-100 and top becomes
			// 110.
			rect = new Rect(0, top, canvas.getWidth(), top + (pageRowHeight*4));
            rectTextCenter(canvas, rect, number, true,4);
            top+=(int)(pageRowHeight*4.5);
            
		} catch (Exception e) {
			top=0;
			Global.addError("062",e);
		}

		return top;

	  }

	/**
	 * Doubles single quotes so the GUID stays inside one SQL string literal, e.g. a'b becomes
	 * a''b; null is returned as null.
	 */
	private static String quoteText(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}


}
