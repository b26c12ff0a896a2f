/*
 * Renders a fund voucher as a bitmap. The page height is sized from the adapter's row count, and
 * the sections are drawn top to bottom, each returning the next y offset. The result is then
 * cropped to the height actually used. drawDetails computes totalNet and drawTotal prints it, so
 * drawDetails must run first.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;

public class MovementFundPrint extends PaperBillPrint {
	
	/**
	 * Sum of credit minus debit over the adapter rows, set by drawDetails.
	 */
	private double totalNet = 0;

	
	public Bitmap Excute(MovementFundAdapter adapter, String bondsGUID, int previewSize, boolean isBold, boolean isLatinName, int sizePage, int footerPrint) {
			
		Bitmap bitmap = null;
		
		try {
			
			
			setBigSize(sizePage);
			this.isBold = isBold;
			this.previewSize = previewSize;
			this.isLatinName = isLatinName;
			this.footerPrint = footerPrint;
			
			// The page is sized from the row count before drawing; the crop below trims any unused
			// space.
			setPageHeight(adapter.rowCount);
			
			Bitmap  bmp = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.drawColor(Color.WHITE);
			
			int top = 0;
			
			top = drawLogo(canvas, top);
			
			top = drawInformationTop(canvas, top);
			
			top = drawFund(bondsGUID, canvas, top);
			
			top = drawDetails(canvas, adapter, top);
			
			top = drawTotal(canvas, top);
			
			top = drawInformationBottom(canvas, top);
			
			top = drawSpace(canvas, top, sizePage);
			
		
			// Keeps only the rows from 0 to the final offset.
			bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), top);

			
		} catch (Exception e) {
			// On any failure the error is logged and null is returned.
			Global.addError("589", e);
		}

		return bitmap;
	}
	
	public int drawFund(String bondsGUID, Canvas canvas, int top)
	{

		boolean isBorder = false;
		try {
			
			// bondsGUID holds "number;date;account;"
			int index = bondsGUID.indexOf(";");	
			String number = bondsGUID.substring(0, index).trim().toUpperCase();
			String tmp = bondsGUID.substring(index + 1, bondsGUID.length());
			
			// The account part needs its own trailing ";". If a separator is missing, substring
			// receives -1 and throws; the error is logged, and top is returned as far as it had
			// advanced.
			index = tmp.indexOf(";");
			String date = tmp.substring(0, index).trim().toUpperCase();
			tmp = tmp.substring(index + 1, tmp.length());
			
			index = tmp.indexOf(";");
			String account = tmp.substring(0, index).trim().toUpperCase();
			

			
			// Right-to-left layout puts the account in the left half and the date in the right
			// half, both right-aligned; the other layout puts the date on the left and the account
			// on the right, left-aligned. The account is omitted when empty.
			if (isUseRightLang())
			{
						
				Rect rectTitlle = new Rect(0, top, canvas.getWidth(), getPageRowHeightBig() + top);
				rectTextCenter(canvas, rectTitlle, number, isBorder, 2);
				top += getPageRowHeightBig();
				
				if (!account.equals("")) {
					Rect rectAccount = new Rect(0, top, canvas.getWidth() / 2, pageRowHeight + top);
					rectTextRight(canvas, rectAccount, getLangName(R.string.account) + ": " + account, isBorder);
				}
				
				Rect rectDate = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), pageRowHeight + top);
				rectTextRight(canvas, rectDate, getLangName(R.string.acc_date) + ": " + date, isBorder);
				top += pageRowHeight;
				
			}
			else
			{
						
				Rect rectTitlle = new Rect(0, top, canvas.getWidth(), getPageRowHeightBig() + top);
				rectTextCenter(canvas, rectTitlle, number, isBorder, 2);
				top += getPageRowHeightBig();		
				
				Rect rectDate = new Rect(0, top, canvas.getWidth() / 2, pageRowHeight + top);
				rectTextLeft(canvas, rectDate, getLangName(R.string.acc_date) + ": " + date, isBorder);
				
				if (!account.equals("")) {	
					Rect rectAccount = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), pageRowHeight + top);					
					rectTextLeft(canvas, rectAccount, getLangName(R.string.account) + ": " + account, isBorder);				
				}
				
				top += pageRowHeight;
				
			}

				
		} catch (Exception e) {
			Global.addError("057", e);
		}
			

		return top;
		
	}
	
	/**
	 * Prints totalNet in a bordered, large row. Example: rows D100/C0 and D0/C40 give a net of
	 * -60.
	 */
	public int drawTotal(Canvas canvas, int top){
		try {
			
			String net = ArbDbFormat.price(totalNet);
			
			if (isUseRightLang())
			{
				Rect rectNet = new Rect(0, top, canvas.getWidth(), getPageRowHeightBig() + top);
				rectTextCenter(canvas, rectNet, getLangName(R.string.net) + ": " + net, true, 2.0f, false, false);	
			}
			else
			{
				Rect rectNet = new Rect(0, top, canvas.getWidth(), getPageRowHeightBig() + top);
				rectTextCenter(canvas, rectNet, getLangName(R.string.net) + ": " + net, true, 2.0f, false, false);
			}
			top += getPageRowHeightBig();
			

		} catch (Exception e) {
			Global.addError("410", e);
		}
			

		return top;
		
	}
	
	public int drawDetails(Canvas canvas, MovementFundAdapter adapter, int top){
		try {
			
	
			// Reset so that a second render does not add onto the previous total.
			totalNet = 0;
			
			
			boolean isBorder = true;
			boolean isEnableNotes = true;
			
			// Header row first, then one row per adapter row, including the previous-balance row.
			drawDetails(canvas, top, isBorder, getLangName(R.string.acc_name), getLangName(R.string.debit), getLangName(R.string.credit), getLangName(R.string.notes), isEnableNotes);
			top += pageRowHeight;
			
			for (int i=0; i<adapter.rowCount; i++) {

				
				String accountName = adapter.row[i].accName;
				double debit = adapter.row[i].debit;
				double credit = adapter.row[i].credit;
				String notes = adapter.row[i].notes;
				
				totalNet += (credit - debit);

				drawDetails(canvas, top, isBorder, accountName, debit, credit, notes, isEnableNotes);
				top += pageRowHeight;
				
			}
			

		} catch (Exception e) {
			Global.addError("412", e);
		}
			

		return top;
		
	} 			
	

}
