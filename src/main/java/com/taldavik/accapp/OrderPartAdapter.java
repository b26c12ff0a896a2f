/*
 * Lists open point-of-sale orders that still have unprinted items as a grid of boxes, with several
 * boxes in each list row, for the PosOrder screen. The constructor fixes the column count and
 * calls reload. reload fills a flat array of orders and pads it with nulls so its length is a
 * whole number of grid rows; getView then maps each list row to columnCount consecutive slots. The
 * highlighted box is kept as a flat index. The selected order is also kept as the static guidHold
 * GUID, which reloadHoldDetails looks up again after a later reload. Tapping a details button
 * loads that order's details through the activity, while tapping the box itself only moves the
 * highlight.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class OrderPartAdapter extends BaseAdapter 
{
	/**
	 * Highest NumberDay seen by the last reload that returned orders. It is static, so it survives
	 * new adapter instances. Zero means nothing has been seen yet, so the first load flags no
	 * order as new.
	 */
	private static int numberDayHold = 0;
	
	// ---------------------------------------------------------//
	public static String guidHold = "00000000-0000-0000-0000-000000000000";

	/**
	 * Orders in query order, followed by null slots that fill the last grid row. Slot i sits in
	 * list row i / columnCount, column i % columnCount.
	 */
	private ArbDbClass.OrderRow row[];
	/**
	 * Light gray used for the empty padding boxes.
	 */
	private int colorDefault = 0xFFEEEEEE;
	private PosOrder act;
	/**
	 * Flat index into row of the highlighted box, or -1 when nothing is highlighted.
	 */
	private int indexSelect = -1;
	/**
	 * After reload this counts list rows, not orders. It is zero when the query fails or finds
	 * nothing.
	 */
	private int rowCount = 0;
	
	/**
	 * Number of boxes per list row. The constructor raises values below one to one, and getView
	 * builds at most five.
	 */
	private int columnCount = 3;
	private int selectColor = 0;
	public int imageID = 0;
	
	private int rowID = R.layout.row_order;
	private int boxID = R.layout.arb_box_db;
	
	/**
	 * Set to true by reload when it flags at least one order as new.
	 */
	public boolean isNew = false;
	
	// ---------------------------------------------------------//
	public OrderPartAdapter (PosOrder activity)
	{
		columnCount = Setting.groupCount;
		if (columnCount <= 0)
			columnCount = 1;
		
		indexSelect = -1;
		
		act = activity;
		reload();
	}

	// ---------------------------------------------------------//
	public void reload ()
	{
		int index = -1;
		int numberDay;
		
		// -------------------------------------
		try
		{
			String sql;
	    	// The result is grouped by the Pos columns, so each order appears once even though the
	    	// join with PosItems yields one row per item. TableName falls back to an empty string
	    	// when the order has no table.
	    	sql = " select Pos.GUID, Pos.NumberDay, Pos.Date, Pos.DateTime, Coalesce(Tables."+Global.getFieldName()+", '') as TableName, Pos.Notes from Pos ";
			sql += " inner join PosItems on PosItems.ParentGUID = Pos.GUID ";
			sql += " inner join Materials on Materials.GUID = PosItems.MaterialGUID ";
		    sql += " left join Tables on Tables.GUID = TableGUID ";
	    	// Only orders that are not exported and hold at least one item with Printer = 0
	    	// qualify.
	    	sql += " where (PosItems.Printer = 0) and (Pos.IsExport = 0) ";
	    	// StateBill 0 is always included; StateBill 2 is added only when
	    	// Setting.isShowClosePos is on.
	    	if (Setting.isShowClosePos)
	    	{
	    		sql += " and (Pos.StateBill = " + Integer.toString(0);
	    		sql += " or Pos.StateBill = "  + Integer.toString(2);
	    		sql += ")";
	    	}
	    	else
	    	{
	    		sql += " and (Pos.StateBill = " + Integer.toString(0) + ")";
	    	}
	    	// When a default part is set, items are limited to the part list built by
	    	// Global.getParentPart for it.
	    	if (!Setting.partDef.equals("00000000-0000-0000-0000-000000000000"))
				sql += " and (Materials.PartGUID in (" + Global.getParentPart(Setting.partDef) + ")) ";
	    	sql += " group by Pos.GUID, Pos.NumberDay, Pos.Date, Pos.DateTime, Tables." + Global.getFieldName()+", Pos.Notes ";
	    	// Oldest orders come first, so slot 0, which reloadStartDetails selects, holds the
	    	// earliest order.
	    	sql += " order by Pos.DateTime, Pos.NumberDay  ";
	    	
	    	selectColor = Global.getRowSelectColor();
	    	
	    	// -------------------------------------
	    	ArbDbCursor c = null;
	    	try
	    	{
		    	c = Global.con().rawQuery(sql);
		    	
		    	// Sized for every order plus one extra grid row, which leaves room for the null
		    	// padding written after the loop. rowCount is recomputed there.
		    	rowCount = c.getCountRow() + columnCount;
		        row = new ArbDbClass.OrderRow [rowCount];
		        numberDay = 0;
		        
	            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
	            {
	            	index++;
	            	row[index] = new ArbDbClass.OrderRow();
	            	row[index].guid = c.getGuid("GUID");
	            	row[index].numberDay = c.getInt("NumberDay");
	            	row[index].date = ArbDbFormat.date(c.getDate("Date"));
	            	row[index].time = ArbDbFormat.time(c.getDateTime("DateTime"));
	            	row[index].table = c.getStr("TableName");
	            	row[index].notes = c.getStr("Notes");
	            	
	            	if (row[index].numberDay > numberDay)
	            		numberDay = row[index].numberDay;
	            	
	            	// An order is flagged new only if its daily number is above the one remembered
	            	// from the previous load, and only if a previous load recorded one. Example:
	            	// previous max 12 and rows 11, 12, 13, 14 flag 13 and 14, then numberDayHold
	            	// becomes 14.
	            	if (row[index].numberDay > numberDayHold)
	            		if (numberDayHold != 0)
	            		{
	            			row[index].isNew = true;
	            			isNew = true;
	            		}
	            	
	    	    }
	            
	            // The remembered maximum stays unchanged when the query returns no orders.
	            if (index >= 0)
	            	numberDayHold = numberDay;
	    	}
	        finally 
	        {
	    		if (c != null)
	    	    {
	    			c.close();
	    			c = null;
	    	    }
	        }
		}
        catch (Exception ex)
        {
        	Global.addError("496", ex);
			// On any failure getCount reports no rows and the padding step below is skipped.
			rowCount = 0;
			return;
        }
		
		// ----------------------------------------------------------------------//
		// جعل العدد مضاعف للعدد الاعمدة لكي تكون الصفوف كلها مكتملة الاعمدة
        try
        {
			// This turns index from the last filled slot into the number of orders.
			index++;
			// This rounds up to whole grid rows. Example: 7 orders in 3 columns gives 7 / 3 = 2,
			// and since 2 * 3 < 7 the result is 3 rows; the loop then nulls slots 7 and 8, which
			// fit in the array of 7 + 3. With no orders, index and rowCount are both 0.
			rowCount = (index) / columnCount;
			if (rowCount * columnCount < index)
				rowCount++;
			
			// The tail slots are set to null so getView finds null there, which setBoxInfo draws
			// as an empty box that can't be selected.
			while (rowCount*columnCount > index)
			{
				row[index] = null;
				index++;
			}
        }
        catch (Exception ex)
        {
        	Global.addError("0027", ex);
        }
	}
	// ---------------------------------------------------------//
	public int getCount()
	{
		// Number of list rows, each showing columnCount orders.
		return rowCount;
	}
	// ---------------------------------------------------------//
	public Object getItem(int position)
	{
		//sends listview position to adapter
		return position;
	}
	public long getItemId(int position)
	{
		//maps listview position with adapter position
		return position;
	}
	// ---------------------------------------------------------//
	public BoxAds getBoxAds()
	{
		// Inflates one order box from rowID. getView sets linearIn and linearBorder later from the
		// surrounding container. If inflation fails, the error is logged and the box is returned
		// with null views.
		BoxAds box = new BoxAds();
		
		try
		{
			LayoutInflater in = (act).getLayoutInflater();
			View convertView = in.inflate(rowID, null);

			box.linearLayout = (LinearLayout)convertView.findViewById(R.id.linearLayout);

			box.textNumberDay = (TextView)convertView.findViewById(R.id.textNumberDay);

			box.textDate = (TextView)convertView.findViewById(R.id.textDate);

			box.textTime = (TextView)convertView.findViewById(R.id.textTime);
			box.textTable = (TextView)convertView.findViewById(R.id.textTable);
			box.textNotes = (TextView)convertView.findViewById(R.id.textNotes);
			box.butDetails = (Button)convertView.findViewById(R.id.butDetails);
			
			Global.setSizeTextView(box.textNumberDay);
			Global.setSizeTextView(box.textDate);
			Global.setSizeTextView(box.textTime);
			Global.setSizeTextView(box.textTable);
			Global.setSizeTextView(box.textNotes);
			Global.setSizeTextView(box.butDetails);
			
			// The date is always hidden, though setBoxInfo still fills it.
			box.textDate.setVisibility(View.GONE);
		}
		catch (Exception ex)
		{
			Global.addError("074", ex);
		}
		
		return box;
	}
	// ---------------------------------------------------------//
	public void setBoxInfo(BoxAds box, ArbDbClass.OrderRow r, int pos)
	{
		try
		{
			// pos is the flat index into row. It is stored as the tag of both the button and the
			// box so the click listeners can find the order.
			if (r != null)
			{
				box.textNumberDay.setText(Global.getLang(R.string.no_daily) + ": " + Integer.toString(r.numberDay));
				box.textDate.setText(Global.getLang(R.string.acc_date) + ": " + r.date);
				box.textTime.setText(Global.getLang(R.string.time) + ": " + r.time);
				box.textTable.setText(Global.getLang(R.string.table) + ": " + r.table);
				box.textNotes.setText(Global.getLang(R.string.notes) + ": " + r.notes);
			
				box.butDetails.setText(Global.getLang(R.string.details));
				box.butDetails.setTag(pos);
				box.butDetails.setOnClickListener(new details_clicker());				
				
				box.linearLayout.setTag(pos);
				box.linearLayout.setOnClickListener(new box_click());
				
				box.linearLayout.setBackgroundResource(R.drawable.arb_db_but_more);
				// The selected box and its texts use the color that reload read from
				// Global.getRowSelectColor; other boxes are white.
				if (indexSelect == pos)
				{
					box.linearLayout.setBackgroundColor(selectColor);
					box.linearIn.setBackgroundColor(selectColor);
					box.textNumberDay.setBackgroundColor(selectColor);
					box.textDate.setBackgroundColor(selectColor);
					box.textTime.setBackgroundColor(selectColor);
					box.textTable.setBackgroundColor(selectColor);
					box.textNotes.setBackgroundColor(selectColor);
				}
				else
				{
					box.linearLayout.setBackgroundColor(Color.WHITE);
					box.linearIn.setBackgroundColor(Color.WHITE);
					box.textNumberDay.setBackgroundColor(Color.WHITE);
					box.textDate.setBackgroundColor(Color.WHITE);
					box.textTime.setBackgroundColor(Color.WHITE);
					box.textTable.setBackgroundColor(Color.WHITE);
					box.textNotes.setBackgroundColor(Color.WHITE);
					
					// Orders flagged new get a green details button; otherwise the button follows
					// Setting.styleIndex.
					if (r.isNew)
						box.butDetails.setBackgroundResource(R.drawable.arb_db_button_green);
					else if (Setting.styleIndex == 1)
						box.butDetails.setBackgroundResource(R.drawable.arb_db_button_blue);
					else if (Setting.styleIndex == 2)
						box.butDetails.setBackgroundResource(R.drawable.arb_db_button_green);
					else
						box.butDetails.setBackgroundResource(R.drawable.arb_db_button);
				}
			}
			else
			{
				box.textNumberDay.setText("");
				box.textDate.setText("");
				box.textTime.setText("");
				box.textTable.setText("");
				box.textNotes.setText("");
				
				box.butDetails.setText("");
				box.butDetails.setOnClickListener(null);

				box.textNumberDay.setBackgroundColor(colorDefault);
				box.textDate.setBackgroundColor(colorDefault);
				box.textTime.setBackgroundColor(colorDefault);
				box.textTable.setBackgroundColor(colorDefault);
				box.textNotes.setBackgroundColor(colorDefault);
				
				box.butDetails.setBackgroundColor(colorDefault);
				
				// Tag -1 makes box_click call setBox with -1, which its range check ignores.
				box.linearLayout.setTag(-1);
				box.linearLayout.setOnClickListener(new box_click());
				
				box.linearLayout.setBackgroundColor(colorDefault);
				
				box.linearBorder.setBackgroundColor(colorDefault);
				
				box.linearIn.setBackgroundColor(colorDefault);
			}
		}
		catch (Exception ex)
		{
			Global.addError("074", ex);
		}
	}
	// ----------------------------------------------------------------------//
	// تحديد اول عنصر من الفئة الاولى
	public void reloadStartDetails ()
	{
		// rowCount is nonzero only when reload found at least one order, so row[0] holds an order
		// here.
		if (rowCount != 0)
		{
			act.runOnUiThread(new Runnable()
			{
		        public void run()
		        {
		        	try
		        	{
		        		// Storing the GUID lets reloadHoldDetails find the same order after the
		        		// next reload, even if its slot has moved.
		        		guidHold = row[0].guid;
		        		act.reloadDetails(row[0]);
		        		indexSelect = 0;
		        		notifyDataSetChanged();
					}
		        	catch (Exception ex)
		        	{
		        		Global.addError("094", ex);
		        	}
		        }
		    });			
		}
	}
	// ----------------------------------------------------------------------//
	// إعادة تحديد العنصر المحفوظ
	public void reloadHoldDetails ()
	{
		if (rowCount != 0)
		{
			act.runOnUiThread(new Runnable()
			{
		        public void run()
		        {
		        	try
		        	{
		        		// Null padding slots are skipped. If the held GUID is gone, the current
		        		// selection is cleared.
		        		for (int i=0; i< row.length; i++)
		        			if (row[i] != null && row[i].guid.equals(guidHold))
		        			{
		        				indexSelect = i;
		        				notifyDataSetChanged();
		        				return;
		        			}
		        		indexSelect = -1;
		        		notifyDataSetChanged();
					}
		        	catch (Exception ex)
		        	{
		        		Global.addError("094", ex);
		        	}
		        }
		    });			
		}
	}
	// -------------------------------------------------------------------------------------//
	private void setBox (final int pos)
	{
		try
		{
			// This check drops the -1 tag of padding boxes. Unlike details_clicker, setBox only
			// moves the highlight and does not load details.
			if (pos >= 0 && pos < row.length)
			{
				indexSelect = pos;
				notifyDataSetChanged();
			}
		}
		catch (Exception ex)
		{
			Global.addError("094", ex);
		}
	}
	// -------------------------------------------------------------------------------------//
	public class details_clicker implements View.OnClickListener
	{
	 	public void onClick(View v)
	 	{
		 	try
		 	{
		 		int pos = (Integer)v.getTag();
		 		
		 		// The tag indexes a filled slot, because setBoxInfo clears this listener on
		 		// padding boxes.
		 		guidHold = row[pos].guid;
        		act.reloadDetails(row[pos]);
		 		indexSelect = pos;
		 		
		 		notifyDataSetChanged();
			}
			catch (Exception ex)
			{
				Global.addError("094", ex);
			}
	 	}
	 }
	// -------------------------------------------------------------------------------------//
	public class box_click implements View.OnClickListener
	{
	 	public void onClick(View v)
	 	{
		 	try
		 	{
	 			int pos = (Integer)v.getTag();
		 		setBox(pos);
			}
			catch (Exception ex)
			{
				Global.addError("094", ex);
			}
	 	}
	 }
	// -------------------------------------------------------------------------------------//
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		RowAds v;
		LayoutInflater In = act.getLayoutInflater();
		
		int pos;
		
		// A new container gets one box per column, and the RowAds holder is stored as its tag so a
		// recycled view reuses its boxes. columnCount is fixed for the adapter, so a recycled
		// container always has the right boxes.
		if (convertView == null)
		{
			v = new RowAds();
			
			convertView = In.inflate(boxID, null);
			
			// -------------------------------------------------------------- //
			v.ads1 = getBoxAds();
			// The border and inner layouts of this column are kept in the box so setBoxInfo can
			// color them.
			v.ads1.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearLayout1);
			v.ads1.linearIn = (LinearLayout)convertView.findViewById(R.id.linearLayoutIn1);
			v.ads1.linearIn.addView(v.ads1.linearLayout);

			// -------------------------------------------------------------- //
			if (columnCount >= 2)
			{
				v.ads2 = getBoxAds();
				v.ads2.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearLayout2);
				v.ads2.linearIn = (LinearLayout)convertView.findViewById(R.id.linearLayoutIn2);
				v.ads2.linearIn.addView(v.ads2.linearLayout);
				((LinearLayout)convertView.findViewById(R.id.linearLayout2)).setVisibility(View.VISIBLE);
			}

			// -------------------------------------------------------------- //
			if (columnCount >= 3)
			{
				v.ads3 = getBoxAds();
				v.ads3.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearLayout3);
				v.ads3.linearIn = (LinearLayout)convertView.findViewById(R.id.linearLayoutIn3);
				v.ads3.linearIn.addView(v.ads3.linearLayout);
				((LinearLayout)convertView.findViewById(R.id.linearLayout3)).setVisibility(View.VISIBLE);
			}

			// -------------------------------------------------------------- //
			if (columnCount >= 4)
			{
				v.ads4 = getBoxAds();
				v.ads4.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearLayout4);
				v.ads4.linearIn = (LinearLayout)convertView.findViewById(R.id.linearLayoutIn4);
				v.ads4.linearIn.addView(v.ads4.linearLayout);
				((LinearLayout)convertView.findViewById(R.id.linearLayout4)).setVisibility(View.VISIBLE);
			}
			
			if (columnCount >= 5)
			{
				v.ads5 = getBoxAds();
				v.ads5.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearLayout5);
				v.ads5.linearIn = (LinearLayout)convertView.findViewById(R.id.linearLayoutIn5);
				v.ads5.linearIn.addView(v.ads5.linearLayout);
				((LinearLayout)convertView.findViewById(R.id.linearLayout5)).setVisibility(View.VISIBLE);
			}
			// -------------------------------------------------------------- //
		 	convertView.setTag(v);
		}
		else
		 	v = (RowAds)convertView.getTag();
		
		// -------------------------------------------------------------- //
		pos = position*columnCount;
		// List row position uses consecutive slots starting at position * columnCount. With 3
		// columns, row 2 shows slots 6, 7 and 8; the padding in reload guarantees these exist.
		setBoxInfo(v.ads1, row[pos], pos);
		
		if (columnCount >= 2)
		{
			pos++;
			setBoxInfo(v.ads2, row[pos], pos);
		}
		
		if (columnCount >= 3)
		{
			pos++;
			setBoxInfo(v.ads3, row[pos], pos);
		}
		
		if (columnCount >= 4)
		{
			pos++;
			setBoxInfo(v.ads4, row[pos], pos);
		}
		
		if (columnCount >= 5)
		{
			pos++;
			setBoxInfo(v.ads5, row[pos], pos);
		}
		
		return convertView;
	}//--------------------------------------//---------------------------------------------------//
	// -- <summary>
	// -- الكلاس الاساسي لصف الاعلانات
	// -- </summary>
	private class RowAds
	{
		/**
		 * One box per column; getView creates only the first columnCount of them.
		 */
		BoxAds ads1;
		BoxAds ads2;
		BoxAds ads3;
		BoxAds ads4;
		BoxAds ads5;
	}
	//---------------------------------------//---------------------------------------------------//
	// -- <summary>
	// -- الكلاس الاساسي للعنصر الاعلاني
	// -- </summary>
	public class BoxAds
	{
		public TextView 		textNumberDay;
		public TextView 		textDate;
		public TextView 		textTime;
		public TextView 		textTable;
		public TextView 		textNotes;
		public Button 			butDetails;
		public LinearLayout		linearLayout;
		public LinearLayout		linearIn;
		public LinearLayout		linearBorder;
	}
	//---------------------------------------//---------------------------------------------------//

}
