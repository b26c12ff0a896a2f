/*
 * Renders a receipt image of cancelled items, meaning POS item rows with negative quantity, for
 * the bills whose ExportGUID is in a given list. Excute sizes the page from a row count and draws
 * a title with the current date and time. It then draws one table row per item and some trailing
 * space, and crops the bitmap to the height actually used. Each draw step takes the current y
 * position in pixels and returns the next free one.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class CancelPrint extends PaperBillPrint {

    /**
     * groupGuid is pasted directly into an SQL IN (...) list, so it must already be a
     * comma-separated list of quoted GUIDs. On any exception the error is logged as 595 and null
     * is returned instead of a bitmap.
     */
    public Bitmap Excute(String groupGuid, int size, boolean isBold, boolean isLatinName, int sizePage, int footerPrint) {
        try {
            this.isBold = isBold;
            this.previewSize = size;
            this.isLatinName = isLatinName;
            this.footerPrint = footerPrint;
            setBigSize(sizePage);
            setPageHeight("PosItems", groupGuid);//حساب ارتفاع المستند
            Bitmap bmp = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            c.drawColor(Color.WHITE);            //تلوين الخلفية
            int top = 0;
            top = drawBill(c, top);             //طباعة عنوان الفاتورة
            top = drawDetails(groupGuid, c, top);              //طباعة تفاصيل الفاتورة
            top = drawSpace(c, top,sizePage);
            // The bitmap is cut to top, the height actually drawn, so any space below the last
            // drawn line is dropped.
            return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), top);
        } catch (Exception e) {
            Global.addError("595", e);
        }
        return null;
    }

    @Override
    public void setPageHeight(String table, String guidBill) {
        try {
            // Counts rows with the same negative-quantity filter that drawDetails uses and passes
            // that count to setPageHeight(int) to size the canvas. If the query fails, the error
            // is logged as 273 and the page height is left unchanged.
            int count = Global.con().getCount(table, "(Qty < 0) and ParentGUID in (select GUID from Pos where ExportGUID in (" + guidBill + "))");
            setPageHeight(count);
        } catch (Exception e) {
            Global.addError("273", e);
        }
    }

    //طباعة عنوان الفاتورة
    public int drawBill(Canvas canvas, int top) {
        boolean isBorder = false;
        try {
						String date=ArbDbFormat.date(Global.getDateNow());
						String time=ArbDbFormat.time(Global.getDateTimeNow());

            // Right-to-left layouts put the date in the right half and the time in the left half
            // with right-aligned text. Otherwise the date comes first on the left, so the date
            // sits on the reading-start side either way.
            if(isUseRightLang())
							{
                Rect rDraw = new Rect(0, top, canvas.getWidth(), top + getPageRowHeightBig());
                rectTextCenter(canvas, rDraw, getLangName(R.string.canceled_material), isBorder, 2.0F, false, false);
                top += getPageRowHeightBig();

								rDraw=new Rect(0,top,canvas.getWidth()/2,top+pageRowHeight);
								rectTextRight(canvas, rDraw, getLangName(R.string.time) +": "+time, isBorder);
								rDraw=new Rect(canvas.getWidth()/2,top,canvas.getWidth(),top+pageRowHeight);
								rectTextRight(canvas, rDraw, getLangName(R.string.acc_date) +": "+date, isBorder);
								top += pageRowHeight;
							}else
							{
								Rect rDraw = new Rect(0, top, canvas.getWidth(), top + getPageRowHeightBig());
								rectTextCenter(canvas, rDraw, getLangName(R.string.canceled_material), isBorder, 2);
								top += getPageRowHeightBig();

								rDraw=new Rect(0,top,canvas.getWidth()/2,top+pageRowHeight);
								rectTextLeft(canvas, rDraw, getLangName(R.string.acc_date) +": "+date, isBorder);
								rDraw=new Rect(canvas.getWidth()/2,top,canvas.getWidth(),top+pageRowHeight);
								rectTextLeft(canvas, rDraw, getLangName(R.string.time) +": "+time, isBorder);
								top += pageRowHeight;
							}
        } catch (Exception e) {
            Global.addError("065", e);
        }
        return top;
    }

    //طباعة التفاصيل
    public int drawDetails(String guidBill, Canvas canvas, int top) {
        try {
            startTax();                               // تشغيل العرض التفصيلي الضريبي
            boolean isBorder = true;
            // This filter repeats the one in setPageHeight; if one changes without the other, the
            // counted height and the drawn rows no longer match.
            String where = " where (PosItems.Qty < 0) and PosItems.ParentGUID in (select GUID from Pos where ExportGUID in (" + guidBill + "))";
            String sql = " select " +
                    "Materials." + getFieldName() + " as MaterialName, " +
                    "PosItems.Qty, " +
                    "Pos.Number as NumBill, " +
                    "Users." + getFieldName() + " as UserName ";
            sql+=" from PosItems as PosItems ";
            // Pos and Users are left joins, so an item still prints without a matching bill or
            // user row, while the inner join keeps only items with a matching Materials row.
            sql+=" left join Pos on Pos.GUID = PosItems.ParentGUID ";
            sql+=" inner join Materials as Materials on Materials.GUID = PosItems.MaterialGUID ";
            sql+=" left join Users on Users.GUID = Pos.UserGUID ";
            sql += where;
            ArbDbCursor c = null;
            try {
                c = Global.con().rawQuery(sql);
                // A header row is drawn first, then one row per item; the third column joins the
                // bill number and user name with a slash, such as "15/" followed by the name.
                drawDetails(canvas, top, isBorder, getLangName(R.string.acc_name), getLangName(R.string.qty), getLangName(R.string.notes));
                top += pageRowHeight;
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String materialName = c.getStr("MaterialName");
                    double qty = c.getDouble("Qty");
                    String NumBill = c.getStr("NumBill") + "/" + c.getStr("UserName");
                    drawDetails(canvas, top, isBorder, materialName, ArbDbFormat.qty(qty), NumBill);
                    top += pageRowHeight;
                    c.moveToNext();
                }
            } finally {
                // The cursor is closed in finally, so it is released even when drawing a row
                // throws.
                if (c != null) c.close();
            }
        } catch (Exception e) {
            Global.addError("076", e);
            // On failure one row height is still added, leaving a blank line rather than
            // overlapping whatever is drawn next.
            top += pageRowHeight;
        }
        return top;
    }
}
