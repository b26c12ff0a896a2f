/*
 * Loads every imported web payment that has a matching customer from PaymentsWeb into an array of
 * TRowPayment once, at construction, and serves those rows to a ListView. getView binds each row
 * to a recycled view holder and colours it by state. Tapping the remove area of a row toggles the
 * payment's guid in a fixed list of marked rows through remove_click, addDeleteDetails and
 * refresh. Marked rows are drawn red; the marks live only in this adapter, in deleteDetailsRow up
 * to indexDeleteDetails.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ImportPaymentAdapter extends BaseAdapter
{
	/**
	 * Background for odd positions, read from resources in the constructor; even positions use
	 * white.
	 */
	public int rowColor=0;
	public int rowCount=0;
	private ImportPaymentWeb act;
	public int selectColor=-1;
	/**
	 * Position drawn with selectColor; -1 matches no position, and nothing in this class changes
	 * it.
	 */
	public int selectRow=-1;
	public TRowPayment row[];
	/**
	 * Index of the last used slot in deleteDetailsRow, so -1 means no row is marked; scans run
	 * from 0 to this index inclusive.
	 */
	public int indexDeleteDetails=-1;
	/**
	 * Guids of rows marked for removal, fixed at 1000 slots; a slot is overwritten rather than
	 * removed when its row is tapped again.
	 */
	public String deleteDetailsRow[] = new String[1000];
	public ListView list;
	
	/**
	 * Runs the query on the calling thread and fills row before the adapter is attached. Any
	 * exception is logged under 598, and because rowCount is assigned only after rawQuery returns,
	 * a failed query leaves an empty list.
	 */
	public ImportPaymentAdapter(ImportPaymentWeb a)
	{
		try
		{
			act = a;
			
			rowColor = a.getResources().getColor(R.color.arb_db_back_grid);
			selectColor = a.getResources().getColor(R.color.arb_db_select_row);
			
			// The inner join drops payments whose CustomerGUID has no Customers row,
			// Global.getFieldName() picks which Customers column is shown as the name, and
			// ordering by Number fixes the list order.
			String sql = " select PaymentsWeb.Number, PaymentsWeb.GUID, PaymentsWeb.CustomerGUID, PaymentsWeb.BillGUID, Customers.Code CustomerCode, Customers."+Global.getFieldName()+" as CustomerName, PaymentsWeb.Reference, PaymentsWeb.Amount, PaymentsWeb.Notes from PaymentsWeb  inner join Customers on Customers.GUID = CustomerGUID  order by PaymentsWeb.Number ";
			ArbDbCursor c = null;
			try
			{
				c=Global.con().rawQuery(sql);
				rowCount=c.getCountRow();
				// Sized from the cursor's count so the loop fills index 0 to rowCount-1; a slot
				// left unfilled stays null, which getView handles.
				row = new TRowPayment[rowCount];
				c.moveToFirst();
				int i=-1;
				while (c.isAfterLast()==false)
				{
					i++;
					
					row[i] = new TRowPayment();
						
					row[i].number = c.getInt("Number");
					row[i].guid = c.getGuid("GUID");
					row[i].custGUID = c.getGuid("CustomerGUID");
					row[i].billGUID = c.getGuid("BillGUID");
					row[i].reference = c.getGuid("Reference");
					// With codes shown, a customer with code C01 and name Ali becomes "C01- Ali".
					if (Setting.isShowCode)
						row[i].custName = c.getStr("CustomerCode")+"- "+c.getStr("CustomerName");
					else
						row[i].custName = c.getStr("CustomerName");
					row[i].amount = c.getDouble("Amount");
					row[i].notes = c.getStr("Notes");
					c.moveToNext();
				}
			}	
			finally
			{
				// Closing in finally releases the cursor even when reading a column throws part
				// way through the loop.
				if (c!=null)
					c.close();
			}
		}
		catch (Exception e)
		{
			Global.addError("598",e);
		}
	}
	
	public int getCountRow()
	{
		return rowCount;
	}
	
	@Override
	public int getCount()
	{
		return rowCount;
	}

	/**
	 * Returns the position itself, not the TRowPayment; callers index row themselves.
	 */
	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v=convertView;
		try
		{
			LayoutInflater in = act.getLayoutInflater();
			LayoutView layout=null;

			// Inflates and looks up child views only for a new view; a recycled view keeps its
			// LayoutView in the tag, which the else branch reuses.
			if (v==null)
			{
				layout = new LayoutView();
				
				v = in.inflate(R.layout.box_register_payment_web, null);
				
				layout.textNumber = (TextView) v.findViewById(R.id.textNumber);
				Global.setSizeTextView(layout.textNumber);
				
				layout.textCustomer = (TextView) v.findViewById(R.id.textCustomer);
				Global.setSizeTextView(layout.textCustomer);
				
				layout.textReference = (TextView) v.findViewById(R.id.textReference);
				Global.setSizeTextView(layout.textReference);
				
				layout.textDate = (TextView) v.findViewById(R.id.textDate);
				Global.setSizeTextView(layout.textDate);
				
				layout.textAmount = (TextView) v.findViewById(R.id.textAmount);
				Global.setSizeTextView(layout.textAmount);
				
				layout.imageRemove = (ImageView) v.findViewById(R.id.imageRemove);
				layout.linearRemove = (LinearLayout) v.findViewById(R.id.linearRemove);
			
				layout.imageRemove.setVisibility(View.VISIBLE);
					
				v.setTag(layout);
			}
			else
				layout = (LayoutView) v.getTag();

			if (row[position]!=null)
			{
				layout.textNumber.setText(Integer.toString(row[position].number));
				layout.textCustomer.setText(row[position].custName);
				layout.textReference.setText(row[position].reference);
				layout.textDate.setText(row[position].date);
				layout.textAmount.setText(ArbDbFormat.price(row[position].amount));
				
				// Tags and fresh listeners are set on every bind because a recycled view may now
				// show a different position than the one it was created for.
				layout.linearRemove.setTag(position);
				layout.linearRemove.setOnClickListener(new remove_click());
				layout.imageRemove.setTag(position);
				layout.imageRemove.setOnClickListener(new remove_click());
			}
			else
			{
				layout.textNumber.setText("");
				layout.textCustomer.setText("");
				layout.textReference.setText("");
				layout.textDate.setText("");
				layout.textAmount.setText("");
				
				layout.linearRemove.setTag(position);
				layout.linearRemove.setOnClickListener(new remove_click());
				layout.imageRemove.setTag(position);
				layout.imageRemove.setOnClickListener(new remove_click());
			}
				
			// Colour priority is marked for removal, then the selected row, then alternating
			// stripes; an unmarked, unselected row at position 3 is odd and gets rowColor.
			if (row[position]!=null && isDeleteDetails(row[position].guid)!=-1)
				layout.setBackgroundColor(Color.RED);
			else
				if (selectRow==position)
					layout.setBackgroundColor(selectColor);
				else
					if (position%2==0)
						layout.setBackgroundColor(Color.WHITE);
					else
						layout.setBackgroundColor(rowColor);
			layout.setTextColor(Color.BLACK);
			
			
		} 
		catch (Exception e) 
		{
			Global.addError("531",e);
		}

		return (v);
	}

	/**
	 * View holder kept in each row view's tag so getView does not repeat findViewById on recycled
	 * views.
	 */
	private class LayoutView
	{
		TextView textNumber,textCustomer,textReference,textDate,textAmount;
		LinearLayout linearRemove;
		ImageView imageRemove;

		/**
		 * Colours the remove area and all five text cells so the whole row shows one colour.
		 */
		public void setBackgroundColor(int color) 
		{
			linearRemove.setBackgroundColor(color);
			textNumber.setBackgroundColor(color);
			textCustomer.setBackgroundColor(color);
			textReference.setBackgroundColor(color);
			textDate.setBackgroundColor(color);
			textAmount.setBackgroundColor(color);
		}

		public void setTextColor(int color) 
		{
			textNumber.setTextColor(color);
			textCustomer.setTextColor(color);
			textReference.setTextColor(color);
			textDate.setTextColor(color);
			textAmount.setTextColor(color);
		}
	}

	/**
	 * Only resets the count; old guids stay in the array but fall outside the scanned range.
	 */
	public void clearDeleteDetails()
	{
		indexDeleteDetails =-1;
	}

	/**
	 * Linear search over the used slots, returning the slot index of guid or -1; with
	 * indexDeleteDetails at -1 the loop does not run.
	 */
	public int isDeleteDetails(String guid)
	{
		try
		{
			for (int i=0; i<=indexDeleteDetails; i++)
				if (deleteDetailsRow[i].equals(guid))
					return i;
		}
		catch (Exception e) 
		{
			Global.addError("533",e);
		}
		return -1;
	}

	/**
	 * Appends an unmarked guid, or overwrites the slot of a marked one with a fixed GUID constant,
	 * so indexDeleteDetails only grows until clearDeleteDetails. A guid arriving when all 1000
	 * slots are used makes the write throw, and the exception is logged under 221.
	 */
	public void addDeleteDetails(String guid)
	{
		try
		{
			int pos = isDeleteDetails(guid);
			if (pos!=-1)
				deleteDetailsRow[pos]="00000000-0000-0000-0000-000000000000";
			else
			{
				indexDeleteDetails++;
				deleteDetailsRow[indexDeleteDetails]=guid;
			}
		}
		catch (Exception e) 
		{
			Global.addError("221",e);
		}
	}
	
	/**
	 * Click handler shared by the remove image and its surrounding layout; the row position comes
	 * from the tag set in getView.
	 */
	private class remove_click implements View.OnClickListener 
	{
		@Override
			public void onClick(View v)
			{
			try
			{
				int pos = (Integer)v.getTag();
				// Null rows and rows with an empty guid are ignored, so only loaded payments can
				// be marked.
				if (pos>=0 && row[pos]!=null && row[pos].guid.equals("")==false)
				{
					try
					{
						addDeleteDetails(row[pos].guid);
						// Redrawing the list makes the toggled row change colour at once.
						refresh();
					}
					catch (Exception e) 
					{
						Global.addError("008",e);
					}
				}
			}
			catch (Exception e) 
			{
				Global.addError("532",e);
			}
		}   
    }          
    
	/**
	 * Posts notifyDataSetChanged to the UI thread, so it can be called from a background thread as
	 * well as from a click.
	 */
	public void refresh()
	{
		try
		{
			act.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					try
					{
						notifyDataSetChanged();
					}
					catch (Exception e)
					{
						Global.addError("345",e);
					}
				}
			});
		}
		catch (Exception e) 
		{
			Global.addError("218",e);
		}
	}
	
	/**
	 * One payment as loaded by the constructor; the defaults remain for any field the query does
	 * not fill.
	 */
	public static class TRowPayment 
	{
		public int number=0;
		public int id=0;
		public String guid="00000000-0000-0000-0000-000000000000";
		public String custGUID="00000000-0000-0000-0000-000000000000";
		public String custName="";
		public String billGUID="00000000-0000-0000-0000-000000000000";
		public String reference="";
		public String notes="";
		public String date="";
		public double amount=0;
	}
	
}
