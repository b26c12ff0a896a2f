/*
 * Shows server endpoints taken from two ClientSQL arrays as numbered list rows with an address and
 * a port. The constructor counts the non-null entries in both arrays and sizes row to exactly that
 * count. It then copies the hosts first and the tables second, numbering them from 1. getView
 * fills recycled row views through a holder, colors the rows in alternating stripes, and uses the
 * selection color for the row at selectRow.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbSQLClass;

public class ServerAdapter extends BaseAdapter {
    private int rowCount = 0;
    private int rowColor = 0;
    /**
     * Position drawn in the selection color. The value -1 matches no position, and nothing in this
     * class changes it after construction.
     */
    private int selectRow = -1;
    private int selectColor = -1;

    public static class TListRow {
        public int number = 0;
        public String server = "";
        public String port = "";
    }

    public TListRow[] row;

    public ServerAdapter(ArbSQLClass.ClientSQL[] addServerHosts, ArbSQLClass.ClientSQL[] addServerTables) {
        try {
            // The first pass only counts non-null entries so that row can be sized exactly. A null
            // array counts as zero entries.
            int countHold = 0;
            if (addServerHosts != null) {
                for (int i = 0; i < addServerHosts.length; i++) {
                    if (addServerHosts[i] != null)
                        countHold++;
                }
            }
            if (addServerTables != null) {
                for (int i = 0; i < addServerTables.length; i++) {
                    if (addServerTables[i] != null)
                        countHold++;
                }
            }

            selectRow = -1;
            rowColor = Global.act.getResources().getColor(R.color.arb_db_back_grid);
            selectColor = Global.act.getResources().getColor(R.color.arb_db_select_row);
            rowCount = countHold;
            row = new TListRow[rowCount];

            // indexRow is shared by both loops, so table entries continue after the host entries.
            // Example: hosts [A, null, B] and tables [C] give A=1, B=2 and C=3.
            int indexRow = -1;
            if (addServerHosts != null) {
                for (int i = 0; i < addServerHosts.length; i++) {
                    if (addServerHosts[i] != null) {
                        indexRow++;
                        row[indexRow] = new TListRow();
                        row[indexRow].number = indexRow + 1;
                        row[indexRow].server = addServerHosts[i].ip;
                        // The int port is stored as its decimal string so it can be displayed
                        // directly.
                        row[indexRow].port = Integer.toString(addServerHosts[i].port);
                    }
                }
            }
            if (addServerTables != null) {
                for (int i = 0; i < addServerTables.length; i++) {
                    if (addServerTables[i] != null) {
                        indexRow++;
                        row[indexRow] = new TListRow();
                        row[indexRow].number = indexRow + 1;
                        row[indexRow].server = addServerTables[i].ip;
                        row[indexRow].port = Integer.toString(addServerTables[i].port);
                    }
                }
            }

        } catch (Exception e) {
            // If an exception is thrown after row has been allocated, some of its slots stay null.
            // getView's null check shows those slots as blank rows.
            Global.addError("601", e);
        }
    }

    public int getCountRow() {
        return rowCount;
    }

    /**
     * Same count as getCountRow, widened to a double.
     */
    public double getTotalRows() {
        return rowCount;
    }

    public int getCount() {
        return rowCount;
    }

    /**
     * Returns the boxed position, not a TListRow. The row data is reachable through the public row
     * array.
     */
    public Object getItem(int pos) {
        return pos;
    }

    public long getItemId(int pos) {
        return pos;
    }

    /**
     * View holder kept in the row view's tag, so findViewById runs only when a view is first
     * inflated.
     */
    private class LayoutView {
        TextView textNumber;
        TextView textServer;
        TextView textPort;

        public void setBackgroundColor(int color) {
            textNumber.setBackgroundColor(color);
            textServer.setBackgroundColor(color);
            textPort.setBackgroundColor(color);
        }

        public void setTextColor(int color) {
            textNumber.setTextColor(color);
            textServer.setTextColor(color);
            textPort.setTextColor(color);
        }

    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        try {
            // Inflate the row layout once and reuse its holder afterwards
            LayoutInflater inflater = Global.act.getLayoutInflater();
            final LayoutView holder;

            // A null view means there is nothing to recycle. The layout is inflated, the three
            // text views are looked up and sized, and the holder is attached.
            if (view == null) {
                holder = new LayoutView();
                view = inflater.inflate(R.layout.box_info_server, null);

                holder.textNumber = (TextView) view.findViewById(R.id.textNumber);
                Global.setSizeTextView(holder.textNumber);

                holder.textServer = (TextView) view.findViewById(R.id.textServer);
                Global.setSizeTextView(holder.textServer);

                holder.textPort = (TextView) view.findViewById(R.id.textPort);
                Global.setSizeTextView(holder.textPort);

                view.setTag(holder);
            } else {
                holder = (LayoutView) view.getTag();
            }

            // Every field of a recycled view is overwritten, with blanks for a null row, so text
            // from an earlier position never carries over.
            if (row[pos] != null) {
                holder.textNumber.setText(Integer.toString(row[pos].number));
                holder.textServer.setText(row[pos].server);
                holder.textPort.setText(row[pos].port);
            } else {
                holder.textNumber.setText("");
                holder.textServer.setText("");
                holder.textPort.setText("");
            }
            // Selection takes priority over striping. Otherwise even positions are white and odd
            // positions use the grid color, so positions 0, 1 and 2 become white, grid and white.
            if (selectRow == pos)
                holder.setBackgroundColor(selectColor);
            else {
                if (pos % 2 == 0)
                    holder.setBackgroundColor(Color.WHITE);
                else
                    holder.setBackgroundColor(rowColor);
            }

            holder.setTextColor(Color.BLACK);

        } catch (Exception e) {
            Global.addError("324", e);
        }

        return view;
    }

    /**
     * Tells the list view to redraw from the current row array.
     */
    public void refresh() {
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            Global.addError("325", e);
        }
    }

}
