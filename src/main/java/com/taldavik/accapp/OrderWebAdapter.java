/*
 * Loads the line items of one web order, joined with their materials, into the inherited row array
 * and serves them to a ListView as rows that can be selected and marked for removal. The
 * constructor runs the query once. getView, the totals, getDetails and saveDetails then all read
 * that same row array and skip any row whose GUID appears in the inherited deleteDetailsRow list.
 * A remove click adds to that list, redraws the list on the UI thread and asks the owning OrderWeb
 * to recompute its totals. saveDetails writes the remaining rows to PosItems, while deleteDetails
 * removes the source rows of a parent.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class OrderWebAdapter extends DetailsMaterialAdapter {
	/**
	 * Source table for both the load query and deleteDetails; saveDetails writes to PosItems
	 * instead.
	 */
	private String tableName = "OrdersItemsWeb"; 
	/**
	 * Owning activity: supplies the layout inflater, the UI thread for refresh, and reloadTotal.
	 */
	private OrderWeb act;

	public OrderWebAdapter(OrderWeb activity, ListView s,
			String parentGUID, String priceField,
			boolean isUnity, boolean isBarcode, boolean isNotes) {
		try {
			this.priceField = priceField;
			list = s;
			act = activity;
			isShowUnity = isUnity;
			isShowBarcode = isBarcode;
			isShowNotes = isNotes;
			act1 = act;
			rowColor = Global.getRowDefaultColor();
			selectColor = Global.getRowSelectColor();
			// Each CASE picks the unit name, conversion factor and barcode by it.Unity: values 1
			// to 4 select the Unit2 to Unit5 columns, and any other value falls back to the base
			// unit with factor 1.
			String sql = " select it.Number as Number, it.GUID as GUID, it.MaterialGUID as MaterialGUID, Materials."
					+ Global.getFieldName()
					+ " as MaterialName"
					+ ", it.Price as Price"
					+ ", it.Qty as Qty"
					+ ", it.Notes as Notes "
					+ " ,it.Unity as UnityID "
					+ " ,case it.Unity "
					+ "   When 1 then Materials.Unit2"
					+ "   When 2 then Materials.Unit3"
					+ "   When 3 then Materials.Unit4"
					+ "   When 4 then Materials.Unit5"
					+ "   else Materials.Unity "
					+ " end as UnityName "
					+ " ,case it.Unity "
					+ "   When 1 then Materials.Unit2Fact"
					+ "   When 2 then Materials.Unit3Fact"
					+ "   When 3 then Materials.Unit4Fact"
					+ "   When 4 then Materials.Unit5Fact"
					+ "   else 1 "
					+ " end as Fact "
					+ " ,case it.Unity "
					+ "   When 1 then Materials.Barcode2"
					+ "   When 2 then Materials.Barcode3"
					+ "   When 3 then Materials.Barcode4"
					+ "   When 4 then Materials.Barcode5"
					+ "   else Materials.Barcode "
					+ " end as Barcode "
					+ " from "
					+ tableName
					+ " as it "
					+ " inner join Materials on Materials.GUID = MaterialGUID "
					+ " where it.ParentGUID = '" + parentGUID + "' "
					+ " order by it.Number ";
			ArbDbCursor c = null;
			try {
				c = Global.con().rawQuery(sql);
				rowCount = c.getCountRow();
				// The array is sized from the row count before iterating, so each cursor row fills
				// the next slot in query order.
				row = new ArbDbClass.MaterialItems[rowCount];
				c.moveToFirst();
				int index = -1;
				while (!c.isAfterLast()) {
					index++;
					row[index] = new ArbDbClass.MaterialItems();
					// The display number is renumbered from 1 in query order instead of copying
					// it.Number.
					row[index].number = index+1;
					row[index].guid = c.getGuid("GUID");
					row[index].matGUID = c.getGuid("MaterialGUID");
					row[index].matName = c.getStr("MaterialName");
					// stored quantity is in base units; convert it to the selected unit
					double fact = c.getDouble("Fact");
					// A factor of zero is treated as 1 so the division below never divides by
					// zero.
					if (fact == 0)
						fact = 1;
					// Example: Qty 24 stored with Fact 12 shows 2; saveDetails multiplies back to
					// 2 × 12 = 24.
					row[index].qty = c.getDouble("Qty") / fact;
					row[index].fact = fact;

					row[index].price = c.getDouble("Price");
					row[index].unityID = c.getInt("UnityID");
					row[index].unityName = c.getStr("UnityName");
					row[index].barcode = c.getStr("Barcode");
					row[index].notes = c.getStr("Notes");

					c.moveToNext();
				}
			} finally {
				// The cursor is closed even when reading fails. The outer catch then logs the
				// error, and getView renders any unfilled slot as a blank row.
				if (c != null)
					c.close();
			}

		} catch (Exception e) {
			Global.addError("038", e);
		}
		// The listener is attached outside the try, so it is set even when loading failed. Tapping
		// a different row moves the highlight and redraws; tapping the selected row does nothing.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {				
				if (selectRow != position) {
					selectRow = position;
					refresh();
				}
			}

		});
	}

	/**
	 * Highlights and scrolls to the first row with the given GUID. If none matches, the selection
	 * stays as it was.
	 */
	public void setSelect(String guid) {
		try {
			for(int i = 0; i < rowCount; i++) {
				if(row[i].guid.equals(guid)){
					selectRow = i;
					list.setSelection(i);
					return;
				}   
			}
		} catch (Exception e) {
			Global.addError("313", e);
		}
	}

	/**
	 * Inserts each row not marked for removal as a new PosItems record under parentGUID. Each
	 * inserted row gets a fresh GUID, which also replaces the row's GUID in memory. Qty is
	 * converted back to base units, NumberOrder is always 1 and Printer is always 0. An exception
	 * stops the loop and is logged, so rows inserted before it stay.
	 */
	public void saveDetails(String parentGUID) {
		try {
			String sql = " insert into PosItems "
					+ " (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, Notes, Unity, VAT, Printer, ModifiedDate, UserGUID, ParentGUID) "
					+ " values "
					+ " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			for (int i = 0; i < rowCount; i++) {
				if(isDeleteDetails(row[i].guid) == -1) {
					row[i].guid = Global.newGuid();									
					ArbDbStatement insert = Global.con().compileStatement(sql);
					int index = 1;
					insert.bindInt(index, row[i].number); index++;
					insert.bindInt(index, 1); index++;
					insert.bindGuid(index, row[i].guid); index++;
					insert.bindGuid(index, row[i].matGUID); index++;
					insert.bindDouble(index, row[i].price); index++;
					insert.bindDouble(index, row[i].qty * row[i].fact); index++;
					insert.bindStr(index, row[i].notes); index++;
					insert.bindInt(index, row[i].unityID); index++;
					insert.bindDouble(index, row[i].vat); index++;
					insert.bindInt(index, 0); index++;
					insert.bindDateTime(index, Global.getDateTimeNow()); index++;
					insert.bindGuid(index, Global.userGUID); index++;
					insert.bindGuid(index, parentGUID); index++;
					insert.executeInsert();
				}
			}
		} catch (Exception e) {
			Global.addError("505", e);
		}
	}

	/**
	 * Works in two passes. The first counts unmarked rows so the array has exactly that length,
	 * and the second copies them. Quantities stay in the selected unit, with fact alongside.
	 * Returns null if an exception occurs.
	 */
	public ArbDbClass.BillItems[] getDetails() {
		ArbDbClass.BillItems[] items = null;
		try {
			int count = 0;
			for (int i = 0; i < rowCount; i++) {
				if(isDeleteDetails(row[i].guid) == -1) {
					count++;
				}
			}
			int indexItems = -1;
			items = new ArbDbClass.BillItems[count];	
			for (int i = 0; i < rowCount; i++) {
				if(isDeleteDetails(row[i].guid) == -1) {
					indexItems++;
					items[indexItems] = new ArbDbClass.BillItems();
					items[indexItems].matGUID = row[i].matGUID;
					items[indexItems].price = row[i].price;
					items[indexItems].qty = row[i].qty;
					items[indexItems].unity = row[i].unityID;
					items[indexItems].fact = row[i].fact;
				}
			}
		} catch (Exception e) {
			Global.addError("505", e);
			items = null;
		}
		return items;
	}

	public int getCountRow() {
		return rowCount;
	}

	@Override
	public int getCount() {
		return rowCount;
	}

	/**
	 * Item and id are both just the position; callers index row themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			LayoutInflater mInflater = act.getLayoutInflater();
			LayoutView v = null;
			// Uses the view-holder pattern: views are looked up, sized and hidden only when a row
			// view is first inflated, and the tagged LayoutView is reused after that. The unit,
			// barcode and notes sections are hidden at inflation according to the show flags.
			if (convertView == null) {
				v = new LayoutView();
				convertView = mInflater.inflate(R.layout.box_details_sales,
						null);
				v.textNumber = (TextView) convertView
						.findViewById(R.id.textNumber);
				Global.setSizeTextView(v.textNumber);
				v.textName = (TextView) convertView
						.findViewById(R.id.textName);
				Global.setSizeTextView(v.textName);
				v.textQty = (TextView) convertView
						.findViewById(R.id.textQty);
				Global.setSizeTextView(v.textQty);
				v.textPrice = (TextView) convertView
						.findViewById(R.id.textPrice);
				Global.setSizeTextView(v.textPrice);
				v.textTotal = (TextView) convertView
						.findViewById(R.id.textTotal);
				Global.setSizeTextView(v.textTotal);
				v.textUnity = (TextView) convertView
						.findViewById(R.id.textUnity);
				Global.setSizeTextView(v.textUnity);
				v.textBarcode = (TextView) convertView
						.findViewById(R.id.textBarcode);
				Global.setSizeTextView(v.textBarcode);
				v.textNotes = (TextView) convertView
						.findViewById(R.id.textNotes);
				Global.setSizeTextView(v.textNotes);
				v.imageRemove = (ImageView) convertView
						.findViewById(R.id.imageRemove);
				
				if (!isShowUnity)
					convertView.findViewById(R.id.layoutUnity).setVisibility(
							View.GONE);
				if (!isShowBarcode)
					convertView.findViewById(R.id.layoutBarcode)
							.setVisibility(View.GONE);
				if (!isShowNotes)
					convertView.findViewById(R.id.layoutNotes).setVisibility(
							View.GONE);
				v.linearRemove = (LinearLayout) convertView
						.findViewById(R.id.linearRemove);
				v.imageRemove.setVisibility(View.VISIBLE);

				convertView.setTag(v);
			} else {
				v = (LayoutView) convertView.getTag();
			}

			// A null slot is rendered as a blank row but still gets remove listeners bound to its
			// position.
			if(row[position] != null) {
				v.textNumber.setText(Integer.toString(row[position].number));
				v.textName.setText(row[position].matName);
				// Rows flagged new or modified use the qtyNone and priceNone formatters instead of
				// qty and price.
				if(!row[position].isNew && !row[position].isModify) {
					v.textQty.setText(ArbDbFormat.qty(row[position].qty));
					v.textPrice.setText(ArbDbFormat.price(row[position].price));
					// The line total is price × qty in the selected unit, e.g. 5.0 × 2 = 10.0.
					v.textTotal.setText(ArbDbFormat.price(row[position].price * row[position].qty));
				}
				else {
					v.textQty.setText(ArbDbFormat.qtyNone(row[position].qty));
					v.textPrice.setText(ArbDbFormat.priceNone(row[position].price));
					v.textTotal.setText(ArbDbFormat.priceNone(row[position].price * row[position].qty));
				}
				v.textUnity.setText(row[position].unityName);
				v.textBarcode.setText(row[position].barcode);
				v.textNotes.setText(row[position].notes);

				// The position is stored as the tag so the shared remove_click handler knows which
				// row was tapped.
				v.linearRemove.setTag(position);
				v.linearRemove.setOnClickListener(new remove_click());
				v.imageRemove.setTag(position);
				v.imageRemove.setOnClickListener(new remove_click());

				v.setTextColor(Color.BLACK);
			} else {
				v.textNumber.setText("");
				v.textName.setText("");
				v.textQty.setText("");
				v.textPrice.setText("");
				v.textTotal.setText("");
				v.textUnity.setText("");
				v.textBarcode.setText("");
				v.textNotes.setText("");
				v.linearRemove.setTag(position);
				v.linearRemove.setOnClickListener(new remove_click());
				v.imageRemove.setTag(position);
				v.imageRemove.setOnClickListener(new remove_click());
			}
			
			// Background priority: a row marked for removal is red regardless of selection.
			// Otherwise the selected row gets selectColor, even positions white and odd positions
			// rowColor.
			if(row[position] != null && isDeleteDetails(row[position].guid) != -1) {
				v.setBackgroundColor(Color.RED);
			}
			else {
				if (selectRow == position)
					v.setBackgroundColor(selectColor);
				else {
					if (position % 2 == 0)
						v.setBackgroundColor(Color.WHITE);
					else
						v.setBackgroundColor(rowColor);
				}
			}
		} catch (Exception e) {
			Global.addError("039", e);
		}
		return convertView;
	}

	@Override
	public void refresh() {
		try {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						notifyDataSetChanged();
					} catch (Exception e) {
						Global.addError("345", e);
					}
				}
			});
		} catch (Exception e) {
			Global.addError("218", e);
		}
	}
	
	/**
	 * Marks the tapped row for removal and ignores negative positions, empty slots and rows with
	 * an empty GUID. It then redraws the list and has the activity recompute totals.
	 */
	private class remove_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {

				int pos = (Integer)v.getTag();
				if(pos < 0) return;
				if(row[pos] == null) return;
				if(row[pos].guid.equals("")) return;
				addDeleteDetails(row[pos].guid);
				refresh();
				act.reloadTotal();
			} catch (Exception e) {
				Global.addError("217", e);
			}
		}
	}
	
	/**
	 * Only resets the counter; old entries stay in the array but are no longer scanned.
	 */
	public void clearDeleteDetails() {		
		indexDeleteDetails = -1;
	}
	
	@Override
	public int isDeleteDetails(String guid) {
		try {
			for(int i = 0; i <= indexDeleteDetails; i++) {
				if(deleteDetailsRow[i].equals(guid)){
					return i;
				}   
			}
		} catch (Exception e) {		
			Global.addError("220", e);
		}
		return -1;
	}
	
	/**
	 * A GUID that is already listed has its slot overwritten with the constant GUID rather than
	 * being appended twice, so tapping remove again unmarks the row. A new GUID is appended at the
	 * next slot.
	 */
	public void addDeleteDetails(String guid) {
		try {
			int index = isDeleteDetails(guid);
			if (index != -1) {						
				deleteDetailsRow[index] = "00000000-0000-0000-0000-000000000000";
			} else {
				indexDeleteDetails++;
				deleteDetailsRow[indexDeleteDetails] = guid;
			}
		} catch (Exception e) {		
			Global.addError("221", e);
		}
	}

	private class LayoutView {
		TextView textNumber, textName, textQty, textPrice, textUnity,
				textBarcode, textTotal, textNotes;
		ImageView imageRemove;
		LinearLayout linearRemove;

		public void setBackgroundColor(int color) {
			linearRemove.setBackgroundColor(color);
			textNumber.setBackgroundColor(color);
			textName.setBackgroundColor(color);
			textQty.setBackgroundColor(color);
			textPrice.setBackgroundColor(color);
			textUnity.setBackgroundColor(color);
			textBarcode.setBackgroundColor(color);
			textTotal.setBackgroundColor(color);
			textNotes.setBackgroundColor(color);
		}

		public void setTextColor(int color) {
			textNumber.setTextColor(color);
			textName.setTextColor(color);
			textQty.setTextColor(color);
			textPrice.setTextColor(color);
			textUnity.setTextColor(color);
			textBarcode.setTextColor(color);
			textTotal.setTextColor(color);
			textNotes.setTextColor(color);
		}
	}

	/**
	 * Sums price × qty over unmarked rows; e.g. rows (5.0, 2) and (3.0, 1) give 13.0.
	 */
	public double getTotal() {
		double total = 0;
		try {
			for(int i = 0; i < rowCount; i++) {
				if(isDeleteDetails(row[i].guid) == -1) {
					total += row[i].price * row[i].qty;
				}
			}
		} catch (Exception e) {
			Global.addError("506", e);
		}
		return total;
	}

	/**
	 * Adds quantities as held, each in its row's selected unit, so rows in different units are
	 * summed without conversion.
	 */
	public double getTotalMats() {
		double total = 0;
		try {
			for(int i = 0; i < rowCount; i++){
				if(isDeleteDetails(row[i].guid) == -1) {
					total += row[i].qty;
				}
			}
		} catch (Exception e) {
			Global.addError("507", e);
		}
		return total;
	}
	
	/**
	 * Counts unmarked rows and returns the count as a double.
	 */
	public double getTotalRows() {
		double total = 0;
		try {
			for(int i = 0; i < rowCount; i++){
				if(isDeleteDetails(row[i].guid) == -1) {
					total+= 1;
				}
			}
		} catch (Exception e) {
			Global.addError("506", e);
		}
		return total;
	}

	/**
	 * Removes every OrdersItemsWeb row of the parent. Unlike the other methods, it lets exceptions
	 * reach the caller.
	 */
	public void deleteDetails(String parentGUID) throws Exception {
		String sql = "delete from " + tableName + " where ParentGUID = '" + parentGUID + "'"; 
		Global.con().execute(sql);
	}
	
	@Override
	public void reloadTotal() {
		act.reloadTotal();
	}

}
