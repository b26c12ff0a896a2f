/*
 * Parses a web response of customer records into an in-memory array, shows it in a ListView with a
 * tap-to-mark removal list, and inserts the unmarked rows into the local Customers table. The
 * constructor fills row and rowCount once, and getView, saveCustomers and the click handler all
 * read that array by position. Removal marks are GUIDs held in deleteDetailsRow up to
 * indexDeleteDetails. addDeleteDetails writes them, isDeleteDetails looks them up, getView paints
 * marked rows red and saveCustomers skips them. Tapping a row's remove control marks that row and
 * calls refresh, which redraws the list on the UI thread.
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

import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

public class ImportCustomersAdapter extends BaseAdapter {
	
    /**
     * Background of odd positions; this default of 0 is replaced from the colour resources in the
     * constructor.
     */
    public int rowColor=0;
    public int selectColor=-1;
    public int rowCount=0;
    /**
     * Position drawn in selectColor. The default of -1 matches no position, so until it is set
     * every unmarked row gets the alternating colours.
     */
    public int selectRow=-1;
    public ListView list;
    /**
     * Parsed customers at indexes 0 to rowCount-1, with room for 1000 records.
     */
    public TRowRegister[] row;
    private ImportCustomersWeb act;
	/**
	 * Index of the last used slot in deleteDetailsRow. -1 means nothing is marked, and
	 * isDeleteDetails scans slots 0 through this index.
	 */
	public int indexDeleteDetails=-1;
	/**
	 * GUIDs of rows marked for removal, with room for 1000 marks.
	 */
	public String[] deleteDetailsRow = new String[1000];


    /**
     * rowCount is assigned only after the loop finishes. If any exception is thrown while parsing,
     * it is logged and rowCount stays 0, so a malformed response shows an empty list rather than
     * partial rows.
     */
    public ImportCustomersAdapter(ImportCustomersWeb c ,ListView l , String strIO){
        super();
        try{
        	act=c;

            rowColor=c.getResources().getColor(R.color.arb_db_back_grid);
            selectColor=c.getResources().getColor(R.color.arb_db_select_row);

            row = new TRowRegister[1000];
            int i = -1;
            String str=strIO;
            String h;
            // Each record ends with ';' and its fields are separated by ','
            while(str.indexOf(";")>=0){
                int j = str.indexOf(";");
                h = str.substring(0,j);
                str = str.substring(j+1,str.length());
                
                // i counts records from 0. number is the 1-based position shown in the list, so
                // the third record gets 3. Each row gets a freshly made GUID here rather than one
                // taken from the response.
                i++;
                row[i] = new TRowRegister();

            	row[i].number=i+1;
            	row[i].guid=Global.newGuid();

                // The first field is read but its value is discarded, so only the cut past it
                // matters. Each step below takes the text before the next comma and then cuts h
                // just after that comma.
                j = h.indexOf(",");
                h.substring(0,j).trim();
                h = h.substring(j+1,h.length());

                j = h.indexOf(",");
                // id is the web-side ID, which the activity later sends back so these customers
                // can be deleted on the web after saving.
                row[i].id = ArbConvert.StrToInt(h.substring(0,j).trim());
                h = h.substring(j+1,h.length());
                
                j = h.indexOf(",");
                row[i].name = Global.restoreCurrect(h.substring(0,j).trim());
                h = h.substring(j+1,h.length());

                j = h.indexOf(",");
                // The third and fourth fields are joined with a space into one name, so "Ann" and
                // "Lee" become "Ann Lee".
                row[i].name = row[i].name + " " + Global.restoreCurrect(h.substring(0,j).trim());
                h = h.substring(j+1,h.length());
                
                j = h.indexOf(",");
                row[i].password = Global.restoreCurrect(h.substring(0,j).trim());
                h = h.substring(j+1,h.length());

                j = h.indexOf(",");
                row[i].address1 = Global.restoreCurrect(h.substring(0,j).trim());
                h = h.substring(j+1,h.length());

                j = h.indexOf(",");
                row[i].address2 = Global.restoreCurrect(h.substring(0,j).trim());
                h = h.substring(j+1,h.length());

                j = h.indexOf(",");
                row[i].email = Global.restoreCurrect(h.substring(0,j).trim());
                h = h.substring(j+1,h.length());

                j = h.indexOf(",");
                row[i].phone = Global.restoreCurrect(h.substring(0,j).trim());
                h = h.substring(j+1,h.length());

                j = h.indexOf(",");
                row[i].mobile = Global.restoreCurrect(h.substring(0,j).trim());
                h = h.substring(j+1,h.length());

                j = h.indexOf(",");
                row[i].latitude = Global.restoreCurrect(h.substring(0,j).trim());
                h = h.substring(j+1,h.length());

                j = h.indexOf(",");
                // The last field also needs a trailing comma. Without one, indexOf returns -1,
                // substring throws, and the whole parse falls to the catch below.
                row[i].longitude = Global.restoreCurrect(h.substring(0,j).trim());

            }
            rowCount=i+1;

        } catch(Exception er){
            Global.addError("598",er);
        }
    }
        
	/**
	 * Numbers continue from the table's current highest Number. For example, with a maximum of 40
	 * and three unmarked rows, the rows get 41, 42 and 43. Each inserted row also gets a new
	 * customer code and a new account.
	 */
	public void saveCustomers() {
		try {
			String sqlCustomers = " insert into Customers "+
                    " (Number, GUID, Code, Name, LatinName, Password, Phone, Mobile, Address, Address2, Email, Latitude, Longitude, Notes, "+
                    "AccountGUID, IsWeb, IsViewPos, IsView, ModifiedDate, UserGUID) "+
                    " values "+
                    " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			
			int maxNumber = Global.getMaxNumber("Customers");

			for (int i = 0; i < rowCount; i++) {
				// Marked rows are skipped without using up a number, so the inserted numbers stay
				// consecutive.
				if (isDeleteDetails(row[i].guid) == -1) {
					String customersCode = Global.getCode("Customers");
					maxNumber++;
					// A statement is compiled for each row. k tracks the 1-based placeholder
					// position, so the bind order must match the column list above.
					ArbDbStatement st = Global.con().compileStatement(sqlCustomers);

					int k = 1;
					st.bindInt(k, maxNumber);
					k++;
					st.bindGuid(k, row[i].guid);
					k++;
					st.bindStr(k, customersCode);
					k++;
					st.bindStr(k, row[i].name);
					k++;
					// The parsed name fills both Name and LatinName.
					st.bindStr(k, row[i].name);
					k++;
					st.bindStr(k, row[i].password);
					k++;
					st.bindStr(k, row[i].phone);
					k++;						
					st.bindStr(k, row[i].mobile);
					k++;
					st.bindStr(k, row[i].address1);
					k++;
					st.bindStr(k, row[i].address2);
					k++;
					st.bindStr(k, row[i].email);
					k++;
					st.bindStr(k, row[i].latitude);
					k++;
					st.bindStr(k, row[i].longitude);
					k++;
					// Notes is stored as an empty string.
					st.bindStr(k, "");
					k++;

					AccountNew accNew = new AccountNew();						
					// A new account is created for each customer under Setting.parentCustomerDef,
					// with the customer name passed for both name arguments. Its GUID is stored in
					// AccountGUID.
					String accountGUID = accNew.getAccountNew(Setting.parentCustomerDef, row[i].name, row[i].name);

					st.bindGuid(k, accountGUID);
					k++;
					// IsWeb, IsViewPos and IsView are all set to 1.
					st.bindInt(k, 1);
					k++;
					st.bindInt(k, 1);
					k++;
					st.bindInt(k, 1);
					k++;
					st.bindDateTime(k, Global.getDateTimeNow());
					k++;
					st.bindGuid(k, Global.userGUID);
					st.executeInsert();
				}
			}
			Global.showMes(R.string.meg_added_successfully);
		} catch (Exception er) {			
			// An exception stops the loop. Rows inserted before it stay in the table, and the
			// success message is not shown.
			Global.addError("505", er);
		}
	}

    public int getCountRow(){
        return rowCount;
    }   

	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
	        LayoutView v;
			LayoutInflater inflater = act.getLayoutInflater();
		            
	        if (convertView == null) {
	            v = new LayoutView();
	            convertView = inflater.inflate(R.layout.box_register_customers_web, null);

				//Begin Set Font and Size
	            v.textNumber =(TextView)convertView.findViewById(R.id.textNumber);
				Global.setSizeTextView(v.textNumber);
				v.textName =(TextView)convertView.findViewById(R.id.textName);
				Global.setSizeTextView(v.textName);
				v.textEmail =(TextView)convertView.findViewById(R.id.textEmail);
				Global.setSizeTextView(v.textEmail);
				v.textPhone =(TextView)convertView.findViewById(R.id.textPhone);
				Global.setSizeTextView(v.textPhone);
				v.textMobile =(TextView)convertView.findViewById(R.id.textMobile);
				Global.setSizeTextView(v.textMobile);
				v.textAddress =(TextView)convertView.findViewById(R.id.textAddress);
				Global.setSizeTextView(v.textAddress);
				v.textAddress2 =(TextView)convertView.findViewById(R.id.textAddress2);
				Global.setSizeTextView(v.textAddress2);
				//End Set Font and Size

	            v.imageRemove=(ImageView)convertView.findViewById(R.id.imageRemove);
	            v.linearRemove=(LinearLayout)convertView.findViewById(R.id.linearRemove);

	            v.imageRemove.setVisibility(View.VISIBLE);
	            
	            convertView.setTag(v);
	        } else{
	            v = (LayoutView)convertView.getTag();
	        }
			
			if (row[position] != null) {
	        	v.textNumber.setText(Integer.toString(row[position].number));
	        	v.textName.setText(row[position].name);
	        	v.textEmail.setText(row[position].email);
	        	v.textPhone.setText(row[position].phone);
	        	v.textMobile.setText(row[position].mobile);
	        	v.textAddress.setText(row[position].address1);
	        	v.textAddress2.setText(row[position].address2);

				v.linearRemove.setTag(position);
				v.linearRemove.setOnClickListener(new remove_click());

				v.imageRemove.setTag(position);
				v.imageRemove.setOnClickListener(new remove_click());
			} else {
	        	// A null slot is shown with blank text but keeps working remove controls.
	        	v.textNumber.setText("");
	        	v.textName.setText("");
	        	v.textEmail.setText("");
	        	v.textPhone.setText("");
	        	v.textMobile.setText("");
	        	v.textAddress.setText("");
	        	v.textAddress2.setText("");

	        	v.linearRemove.setTag(position);
				v.linearRemove.setOnClickListener(new remove_click());

				v.imageRemove.setTag(position);
				v.imageRemove.setOnClickListener(new remove_click());
			}

			// Colours are chosen in this order. A marked row is red even when it is selected.
			// Otherwise the selected row gets selectColor, even positions are white and odd ones
			// use rowColor, so position 4 is white and position 5 uses rowColor.
			if (isDeleteDetails(row[position].guid) != -1) {
				v.setBackgroundColor(Color.RED);
			} else {
				if(selectRow==position){
					v.setBackgroundColor(selectColor);
				} else if (position % 2 == 0) {
		        	v.setBackgroundColor(Color.WHITE);
				} else {
		        	v.setBackgroundColor(rowColor);
				}
			}
        	// Text is set back to black on every call.
        	v.setTextColor(Color.BLACK);
		} catch(Exception er){
			Global.addError("531",er);
		}
		return convertView;
	}

	/**
	 * Only the index is reset. The old slots are then ignored by isDeleteDetails and overwritten
	 * by later marks.
	 */
	public void clearDeleteDetails() {
		indexDeleteDetails = -1;
	}
	
	/**
	 * Returns the slot index of detailsGUID by a linear equals scan over slots 0 to
	 * indexDeleteDetails, or -1 if it is not found. Any exception is logged and also reported as
	 * -1.
	 */
	public int isDeleteDetails(String detailsGUID) {
		try {
			int i = 0;
			for (i = 0; i <= indexDeleteDetails; i++) {
				if (deleteDetailsRow[i].equals(detailsGUID)) {
					return i;
				}
			}
			return -1;
		} catch (Exception err) {
			Global.addError("533", err);
			return -1;
		}
	}

	/**
	 * A GUID already present has its slot overwritten with a fixed placeholder instead of being
	 * appended again. The same GUID is therefore never listed twice, and indexDeleteDetails only
	 * ever grows.
	 */
	public void addDeleteDetails(String detailsGUID) {
		try {
			int indexRow = isDeleteDetails(detailsGUID);
			if (indexRow != -1) {
				deleteDetailsRow[indexRow] = "00000000-0000-0000-0000-000000000000";
			} else {
				indexDeleteDetails++;
				deleteDetailsRow[indexDeleteDetails] = detailsGUID;
			}
		} catch (Exception er) {
			Global.addError("221", er);
		}
	}
	
	/**
	 * notifyDataSetChanged must run on the UI thread, so it is posted through the activity.
	 * getView then recolours the marked rows.
	 */
	public void refresh() {
		try {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						ImportCustomersAdapter.this.notifyDataSetChanged();
					} catch (Exception eDt) {
						Global.addError("345", eDt);
					}
				}
			});
		} catch (Exception er) {
			Global.addError("218", er);
		}
	}
	
	/**
	 * Holds one inflated row's views and is stored as that row's tag. Its setters apply one colour
	 * to every cell so the whole row looks uniform.
	 */
	private class LayoutView{
		LinearLayout linearRemove;
		TextView textNumber;
	    TextView textName;
	    TextView textEmail;
	    TextView textPhone;
	    TextView textMobile;
	    TextView textAddress;
	    TextView textAddress2;
	    ImageView imageRemove;
		
	    public void setBackgroundColor(int color) {
		    linearRemove.setBackgroundColor(color);
		    textNumber.setBackgroundColor(color);
		    textName.setBackgroundColor(color);
		    textEmail.setBackgroundColor(color);
		    textPhone.setBackgroundColor(color);
		    textMobile.setBackgroundColor(color);
		    textAddress.setBackgroundColor(color);
		    textAddress2.setBackgroundColor(color);
	    }

	    public void setTextColor(int color) {
		    textNumber.setTextColor(color);
		    textName.setTextColor(color);
		    textEmail.setTextColor(color);
		    textPhone.setTextColor(color);
		    textMobile.setTextColor(color);
		    textAddress.setTextColor(color);
		    textAddress2.setTextColor(color);
	    }
	}

	/**
	 * Reads the position stored in the tapped view's tag and marks that row's GUID. Negative
	 * positions, null slots and rows with an empty GUID are ignored.
	 */
	private class remove_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				int pos = (Integer) v.getTag();
				
				if(pos >= 0 && row[pos] != null){
					if ((!row[pos].guid.equals(""))) {
						try {
							addDeleteDetails(row[pos].guid);
							refresh();
						} catch (Exception er) {
							Global.addError("008", er);
						}
					}
				}
			} catch (Exception er) {
				Global.addError("532", er);
			}
		}
	}

    /**
     * One parsed customer. number is the 1-based display number and id is the web ID. guid is the
     * local key used both for removal marks and as the GUID inserted into Customers.
     */
    public static class TRowRegister {
		public int number = 0;
		public int id = 0;
		public String name = "";
		public String email = "";
		public String phone = "";
		public String mobile = "";
		public String address1 = "";
		public String address2 = "";
		public String latitude = "";
		public String longitude = "";
		public String password = "";

		public String guid = "";
    }

}
