/*
 * Loads the item lines of one order from PosItems joined with Materials and presents them as rows
 * of a ListView. The constructor builds and runs the query once, copying each result row into the
 * row array and recording the highest NumberOrder seen. getView colours each row from those
 * fields, and getGUID hands back the rows still to be printed as an SQL list. The ListView passed
 * in gets a click listener that records the selected position and redraws through refresh, which
 * hops to the activity's UI thread.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class OrderDetailsAdapter extends BaseAdapter {
    private int rowCount = 0;
    private int rowColor = 0;
    /**
     * Position of the highlighted row, where -1 means none; it is changed only by the click
     * listener.
     */
    private int selectRow = -1;
    private int selectColor = -1;
    /**
     * Highest NumberOrder among the loaded rows; rows equal to it are drawn blue as the latest
     * round unless they are printed or isLine.
     */
    private int numberOrder = 0;
    /**
     * Filled in query order with rowCount entries; getCount, getView and getGUID all index it by
     * list position.
     */
    public ListRow[] row;
    private ArbDbStyleActivity act;
    public OrderDetailsAdapter(final ArbDbStyleActivity a, final String parentGUID, final ListView list) {
        try {
            rowColor = Global.getRowDefaultColor();
            selectColor = Global.getRowSelectColor();
            act = a;

            String stl = " select PosItems.Number, PosItems.NumberOrder, PosItems.GUID, Materials.PartGUID, " +
                    "Materials." + Global.getFieldName() + " as MaterialName, " +
                    "PosItems.Price as Price, PosItems.Qty as Qty,PosItems.Notes as Notes, PosItems.Printer " +
                    "from PosItems " +
                    " inner join Materials on Materials.GUID = PosItems.MaterialGUID " +
                    " where (PosItems.ParentGUID = '" + parentGUID + "') ";
            String guidParts = Global.getParentPart(Setting.partDef);

            // Outside department printing, and unless partDef is that fixed value, the list is cut
            // down to rows not yet printed whose material belongs to one of the parts in
            // guidParts.
            if (!Setting.partDef.equals("00000000-0000-0000-0000-000000000000") && !Setting.isPrintOrdersDepartments) {
                stl = stl + " and (PosItems.Printer = 0) and (Materials.PartGUID in (" + guidParts + ")) ";
            }

            if (Setting.isPrintOrdersDepartments) {
                // Sorts unprinted rows (Printer 0) before printed ones. Next come rows whose part
                // is in guidParts, because the boolean IN test sorts true above false under DESC.
                // Last, the newest NumberOrder comes first.
                stl = stl + " order by PosItems.Printer, Materials.PartGUID in (" + guidParts + ") DESC, PosItems.NumberOrder DESC ";
            }

            ArbDbCursor c = null;
            try {
                c = Global.con().rawQuery(stl);
                rowCount = c.getCountRow();
                // The array is sized from the reported row count, and the loop then fills it with
                // one cursor row per slot.
                row = new ListRow[rowCount];
                c.moveToFirst();
                int i = -1;
                while (!c.isAfterLast()) {
                    i++;
                    row[i] = new ListRow();
                    // The display number is the 1-based position in the result; for example, the
                    // third row read shows 3.
                    row[i].number = i + 1;
                    row[i].numberOrder = c.getInt("NumberOrder");
                    row[i].guid = c.getGuid("GUID");
                    row[i].matName = c.getStr("MaterialName");
                    row[i].qty = c.getDouble("Qty");
                    row[i].price = c.getDouble("Price");
                    row[i].notes = c.getStr("Notes");
                    row[i].printer = c.getInt("Printer");

                    String partGUID = c.getGuid("PartGUID");
                    if (!guidParts.equals("00000000-0000-0000-0000-000000000000") && Setting.isPrintOrdersDepartments) {
                        // This is a text search for the part GUID inside the joined guidParts
                        // string. With guidParts "'a','b'" and part "c", indexOf is -1, so isLine
                        // becomes true and the row is marked as belonging to another department.
                        row[i].isLine = !(guidParts.indexOf(partGUID) >= 0);
                    }

                    if (row[i].numberOrder > numberOrder) {
                        numberOrder = row[i].numberOrder;
                    }

                    c.moveToNext();
                }
            } finally {
                // The cursor is closed even when a read throws; the outer catch then only logs the
                // error.
                if (c != null) c.close();
            }

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clicking the already-selected row triggers no redraw.
                    if (selectRow != position) {
                        selectRow = position;
                        refresh();
                    }
                }
            });
        } catch (Exception e) {
            Global.addError("476", e);
        }
    }

    private class LayoutView {
        TextView textNumber;
        TextView textName;
        TextView textQty;
        TextView textPrice;
        TextView textTotal;
        TextView textNotes;

        public void setBackgroundColor(int color) {
            textNumber.setBackgroundColor(color);
            textName.setBackgroundColor(color);
            textQty.setBackgroundColor(color);
            textPrice.setBackgroundColor(color);
            textTotal.setBackgroundColor(color);
            textNotes.setBackgroundColor(color);
        }

        public void setTextColor(int color) {
            textNumber.setTextColor(color);
            textName.setTextColor(color);
            textQty.setTextColor(color);
            textPrice.setTextColor(color);
            textTotal.setTextColor(color);
            textNotes.setTextColor(color);
        }

        // Draws every column struck through
        public void setTextItalic() {
            textNumber.setPaintFlags(textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textName.setPaintFlags(textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textQty.setPaintFlags(textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textPrice.setPaintFlags(textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textTotal.setPaintFlags(textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textNotes.setPaintFlags(textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        public void setTextNormal() {
            textNumber.setPaintFlags(textNumber.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            textName.setPaintFlags(textName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            textQty.setPaintFlags(textQty.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            textPrice.setPaintFlags(textPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            textTotal.setPaintFlags(textTotal.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            textNotes.setPaintFlags(textNotes.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

    }

    public void refresh() {
        try {
            // notifyDataSetChanged must run on the UI thread, and the click listener or other
            // callers may not be on it.
            act.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        notifyDataSetChanged2();
                    } catch (Exception e) {
                        Global.addError("345", e);
                    }
                }
            });
        } catch (Exception e) {
            Global.addError("218", e);
        }
    }

    public void notifyDataSetChanged2() {
        this.notifyDataSetChanged();
    }


    public int getCount() {
        return rowCount;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutView v;
        try {
            LayoutInflater in = act.getLayoutInflater();
            // For a new view, this inflates the layout and caches the six TextViews in a
            // LayoutView tag; recycled views reuse that tag.
            if (convertView == null) {
                v = new LayoutView();
                convertView = in.inflate(R.layout.box_details_order, null);


                v.textNumber = (TextView) convertView.findViewById(R.id.textNumber);
                Global.setSizeTextView(v.textNumber);

                v.textName = (TextView) convertView.findViewById(R.id.textName);
                Global.setSizeTextView(v.textName);

                v.textQty = (TextView) convertView.findViewById(R.id.textQty);
                Global.setSizeTextView(v.textQty);

                v.textPrice = (TextView) convertView.findViewById(R.id.textPrice);
                Global.setSizeTextView(v.textPrice);

                v.textTotal = (TextView) convertView.findViewById(R.id.textTotal);
                Global.setSizeTextView(v.textTotal);

                v.textNotes = (TextView) convertView.findViewById(R.id.textNotes);
                Global.setSizeTextView(v.textNotes);

                // The total panel is hidden in every row.
                convertView.findViewById(R.id.layoutTotal).setVisibility(View.GONE);

                convertView.setTag(v);
            } else {
                v = (LayoutView) convertView.getTag();
            }

            if (row[position] != null) {
                v.textNumber.setText(Integer.toString(row[position].number));
                v.textName.setText(row[position].matName);
                v.textQty.setText(ArbDbFormat.qty(row[position].qty));
                v.textPrice.setText(ArbDbFormat.price(row[position].price));
                v.textTotal.setText(ArbDbFormat.price(row[position].price * row[position].qty));
                v.textNotes.setText(row[position].notes);

                // The first match wins: printed rows are struck through in green even if isLine,
                // other departments' rows are struck through in red, the latest round is blue and
                // the rest are black. Every branch sets the strike-through state explicitly
                // because recycled views keep their paint flags.
                if (row[position].printer > 0) {
                    v.setTextItalic();
                    v.setTextColor(Color.rgb(0, 150, 64));
                } else if (row[position].isLine) {
                    v.setTextItalic();
                    v.setTextColor(Color.RED);
                } else if (row[position].numberOrder == numberOrder) {
                    v.setTextNormal();
                    v.setTextColor(Color.BLUE);
                } else {
                    v.setTextNormal();
                    v.setTextColor(Color.BLACK);
                }
            } else {
                // An empty slot clears any text left over from a recycled view.
                v.textNumber.setText("");
                v.textName.setText("");
                v.textQty.setText("");
                v.textPrice.setText("");
                v.textTotal.setText("");
                v.textNotes.setText("");
            }

            // The selection colour overrides striping; otherwise even positions are white and odd
            // ones use rowColor, so position 3 gets rowColor.
            if (selectRow == position) {
                v.setBackgroundColor(selectColor);
            } else {
                if (position % 2 == 0) {
                    v.setBackgroundColor(Color.WHITE);
                } else {
                    v.setBackgroundColor(rowColor);
                }
            }
        } catch (Exception e) {
            Global.addError("551", e);
        }
        return convertView;
    }

    /**
     * Builds a comma-separated list of quoted GUIDs for rows that are neither isLine nor printed;
     * two such rows give 'g1','g2', and the result is "" when none match.
     */
    public String getGUID() {
        String res = "";
        try {
            for (int i = 0; i < rowCount; i++) {
                if (!row[i].isLine && row[i].printer == 0) {
                    if (!res.isEmpty()) {
                        res = res + ",";
                    }
                    res = res + "'" + row[i].guid + "'";
                }
            }

        } catch (Exception e) {
            Global.addError("551", e);
        }
        return res;
    }


    /**
     * One order line as read from the query; isLine stays false unless department printing marks
     * the row as belonging to another part.
     */
    public static class ListRow {
        public String guid = "";
        public int number = 0;
        public int numberOrder = 1;
        public String matName = "";
        public double qty = 0;
        public double price = 0;
        public String notes = "";
        public boolean isLine = false;

        public int printer = 0;
    }
}
