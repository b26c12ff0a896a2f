/*
 * Adapter that turns an array of text ids, plus optional GUIDs, into TSpinnerRow entries and
 * renders each entry's name in a reused row view. The row at selectRow is drawn blue and the
 * others in colorText, and a colour change triggers a redraw through refresh.
 */
package com.dalvevex.arbdatabase;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ArbDbSpinnerAdapter extends BaseAdapter  {


    private ArbDbStyleActivity act;
    public TSpinnerRow[] row;
    public int rowCount=0;
    public int selectRow=-1;
    private int colorText = Color.BLACK;

    public ArbDbSpinnerAdapter(ArbDbStyleActivity a, String[] guid, int[] name) {
        super();
        try{
        
        this.act = a;

        // The row count comes from name, so a non-null guid array must be at least as long. A
        // shorter one throws, the error is logged, and the later slots in row stay null.
        rowCount = name.length;
        int index=-1;
        row = new TSpinnerRow[rowCount];


        for (int i = 0; i < rowCount; i++) {

            index++;
            row[index] = new TSpinnerRow();

            // ( ประโยค multi language ใช้ name )
            if(guid==null) row[index].guid = ArbDbGlobal.getLang(name[index]);
            else row[index].guid = guid[index];
            row[index].name = ArbDbGlobal.getLang(name[index]);
            row[index].number = index;
        }
        }catch(Exception ex) {
            ArbDbGlobal.addError("0061", ex);
        }
    }

    public void setColorText(int color) {
        colorText = color;
        refresh();
    }

    public int getCountRow() {
        return  rowCount;
    }

    public double getTotalRows() {
        return rowCount;
    }

    @Override
    public int getCount() {
        return rowCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a row object; callers read row[position] for the
        // data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try{
        LayoutInflater inflater = act.getLayoutInflater();
        LayoutView holder;

        // Inflates only when no recycled view is offered. Reused views keep their LayoutView
        // holder in the tag, so findViewById and text sizing run once per view.
        if (convertView == null) {

            holder = new LayoutView();

            convertView = inflater.inflate(R.layout.arb_db_box_adapter, null);

            holder.textName = (TextView) convertView.findViewById(R.id.textName);

            // Resize Text
            ArbDbGlobal.setSizeTextView(holder.textName);

            //------------

            convertView.setTag(holder);
        } else {
            holder = (LayoutView) convertView.getTag();
        }

        // Null slots, which a failed constructor can leave, render as empty text instead of
        // throwing.
        if(row[position]!=null) holder.textName.setText(row[position].name);
        else holder.textName.setText("");

        if (selectRow == position)
            holder.setTextColor( Color.BLUE);
        else
            holder.setTextColor( colorText );

        }catch(Exception ex) {
            ArbDbGlobal.addError("0062", ex);
        }

        return convertView;
    }


    /**
     * Caches the inflated TextView so that recycled views skip the lookup.
     */
    private class LayoutView {
        TextView textName;

        public void setTextColor(int argbColor) {
            textName.setTextColor(argbColor);
        }

    }

    public class TSpinnerRow {

        public int number = 0;
        public String name = "";
        public String guid = "";
    }


    //------------------------


    public void refresh() {

        try{
            // Forces the visible rows to redraw, which is how a new colorText takes effect.
            notifyDataSetChanged();
        }catch(Exception ex) {
            ArbDbGlobal.addError("0060", ex);
        }
    }




}
