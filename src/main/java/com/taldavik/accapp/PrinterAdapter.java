/*
 * Lists printers in a ListView, one row per non-null entry of a PrinterBase array, showing its
 * server, a translated message and a connected or not-connected check image. The constructor
 * copies the entries into compact TListRow objects and hooks item clicks, which store the selected
 * position and redraw the list. getView then paints the selected row in the select colour and the
 * other rows in alternating white and grid colour. Rows are redrawn through refresh, which calls
 * notifyDataSetChanged.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbMainActivity;
import com.dalvevex.arbprint.ArbPrinterBase;

public class PrinterAdapter   extends BaseAdapter{
	 private int rowCount=0;
	 private ListView list;
	 /**
	  * Holds only the non-null printers, in their original order; its length equals rowCount.
	  */
	 public TListRow[] row;
	 private ArbDbMainActivity act;
	 private int rowColor=0;
	 /**
	  * Position of the highlighted row, or -1 when none is selected.
	  */
	 private int selectRow=-1;
	 private int selectColor=-1;

	 public PrinterAdapter(ArbDbMainActivity a,ListView list,ArbPrinterBase.PrinterBase[] printerBase) {
		 try {
			 int i;
			 // A null array leaves an empty list and returns before the click listener is
			 // attached.
			 if (printerBase==null) {
				 rowCount=0;
				 return ;
			 }
			 // The first pass counts non-null entries to size the row array and the second fills
			 // it. For example, [A, null, B] gives rowCount 2 with row[0] from A and row[1] from
			 // B.
			 int k=0;
			 for (i = 0; i<printerBase.length; i++) {
				 if (printerBase[i]!=null) {
					 k++;
				 }
			 }
			 this.list=list;
			 selectRow=-1;
			 act = a;
			 rowColor=act.getResources().getColor(R.color.arb_db_back_grid);
			 selectColor=act.getResources().getColor(R.color.arb_db_select_row);
			 rowCount=k;
			 row = new TListRow[rowCount];
			 k=-1;
			 for (i = 0; i<printerBase.length; i++) {
				 if (printerBase[i]!=null) {
					 k++;
					 row[k]=new TListRow();
					 row[k].server=printerBase[i].server;
					 row[k].isConnect=printerBase[i].isConnect;
					 row[k].message=Global.act.getLang(printerBase[i].mes);
				 }
			 }
	 } catch (Exception e) {
		Global.addError("417", e);
	 }
	list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			  @Override
			  public void onItemClick(AdapterView<?> adapterView, View view,
			                          int position, long id) {
				  // Clicking the row that is already selected does nothing; a new row becomes the
				  // highlight and the whole list redraws.
				  if (selectRow!=position){
				      selectRow=position;
				      refresh();
				  }
			  }
	});
	 
	}
	 public  int getCountRow(){
		return rowCount;
	 }

	 /**
	  * Same count as getCountRow, returned as a double.
	  */
	 public double getTotalRows(){
			return rowCount;
	 }
	 @Override

	 public int getCount() {
		  return rowCount;
	 }
	 @Override
	 public Object getItem(int position) {
		  // Returns the position itself, not the row data.
		  return position;
	 }
	 @Override
	 public long getItemId(int position) {
		  return position;
	 }
	 

	 @Override
	 public View getView(final int position, View convertView, ViewGroup parent) {
	  View tempView = convertView;
	  try {
		  LayoutView v;
		  LayoutInflater in;
		  in = act.getLayoutInflater();
		  // A fresh row is inflated, and its views are looked up once and kept in the tag;
		  // recycled rows reuse that holder.
		  if (convertView == null) {
			  v = new LayoutView();
			  tempView = in.inflate(R.layout.box_printer, null);
			  
			  v.textServer =(TextView)tempView.findViewById(R.id.textServer);
			  Global.setSizeTextView(v.textServer);
			  
			  v.textConnect =(TextView)tempView.findViewById(R.id.textConnect);
			  Global.setSizeTextView(v.textConnect);
			  
			  v.imageConnect =(ImageView)tempView.findViewById(R.id.imageConnect);
			  v.layoutConnect =(LinearLayout)tempView.findViewById(R.id.layoutConnect);
			  
			  v.textMessage =(TextView)tempView.findViewById(R.id.textMessage);
			  Global.setSizeTextView(v.textMessage);
			  
			  // The text status is hidden, so connection shows only through the check image.
			  v.textConnect.setVisibility(View.GONE);
			  v.imageConnect.setVisibility(View.VISIBLE);
			  
			  tempView.setTag(v);

 	    } else {
 		   tempView = convertView;
 		   v = (LayoutView) tempView.getTag();
 	    }
 	   
 	    
 	   if (row[position]!=null) {
 		  v.textServer.setText(row[position].server);
 		  v.textMessage.setText(row[position].message);
 		  if (row[position].isConnect){
 			 v.imageConnect.setImageResource(R.drawable.check_true); 
 		  }else{
 			 v.imageConnect.setImageResource(R.drawable.check_false);  
 		  }
 	     }else{
 	   	   v.textServer.setText("");
 	   	   v.textMessage.setText("");
 	     }
 	    
 	     if (selectRow==position) {
 		    v.setBackgroundColor(selectColor);
 	     }else{
   	        // Even positions are white and odd ones use the grid colour: rows 0 and 2 are white,
   	        // row 1 is grid colour.
   	        if (position %2 ==0){
              v.setBackgroundColor(Color.WHITE);
   	        }else{
                v.setBackgroundColor(rowColor);
   	        }
 	     }
   	     v.setTextColor( Color.BLACK);
   	  
	   } catch (Exception e) {
		  Global.addError("324", e);
	   }
	   return tempView;
	 }
	 public void refresh(){
		 try {
			 notifyDataSetChanged();
		 } catch (Exception e) {
			 Global.addError("325", e);
		 }
	 }
	 

	 /**
	  * Holder for one inflated row's views, so a colour can be applied to the server, connect area
	  * and message together.
	  */
	 private class LayoutView {
		 TextView  textServer; 
		 ImageView imageConnect;
		 LinearLayout  layoutConnect;
		 TextView  textConnect; 
		 TextView  textMessage; 
		 public void  setBackgroundColor(final int c) {
	   		  textServer.setBackgroundColor(c);
	   		  layoutConnect.setBackgroundColor(c);
	   		  textMessage.setBackgroundColor(c);
		 }
	     public  void  setTextColor(final  int c) {
	   		  textServer.setTextColor(c);
	   		  textMessage.setTextColor(c);
	     }
     }
	 /**
	  * One printer row; a new row defaults to connected with empty texts.
	  */
	 public static class TListRow {
		public String server="";
		public boolean isConnect=true;
		public String message="";
	 }

}
