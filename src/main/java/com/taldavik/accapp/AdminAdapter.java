/*
 * Backs an Android list of AdminUsers, showing the name, box, bank and the four POS amounts as
 * formatted prices. The constructor chooses the shown rows: when every row has the same box and
 * bank, only rows with a nonzero boxPOS, bankPOS, futuresPOS or bondPOS are kept, otherwise all
 * rows are kept. rowCount then drives getCount, getCountRow, getTotalRows and getTotal. getView
 * reuses row views through the LayoutView holder, stripes backgrounds, and highlights selectRow.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class AdminAdapter extends BaseAdapter {
  /**
   * Holds either the caller's array or a filtered copy of it; only the first rowCount entries are
   * read.
   */
  private ArbDbClass.AdminUsers[] row;
  private int rowCount = 0;
  private ArbDbStyleActivity act;
  /**
   * selectRow -1 means no row is highlighted; both colors are loaded from resources in the
   * constructor.
   */
  private int rowColor = 0, selectRow = -1, selectColor = -1;

  public AdminAdapter(ArbDbStyleActivity act, ArbDbClass.AdminUsers[] row) {
    try {
      // A null array gives an empty adapter; act, row and the colors stay unset.
      if (row == null)
        rowCount = 0;
      else
      {
        selectRow = -1;
        this.act = act;

        boolean isSameBoxAndBank = true;
        // Row 0 is the baseline; an empty non-null array throws here, is logged, and leaves
        // rowCount at 0.
        double holdBox = row[0].box, holdBank = row[0].bank;
        for(int i = 1; i < row.length; i++)
        {
          // Example: boxes 10, 10, 10 with banks 5, 5, 5 keep the filter on, while any differing
          // value shows all rows.
          if (holdBox != row[i].box || holdBank != row[i].bank)
            isSameBoxAndBank = false;
        }

        if (isSameBoxAndBank)
        {
          rowCount = 0;
          // First pass sizes the array and the second fills it, so both conditions must stay
          // identical or the copy would overrun or leave gaps.
          for (int i = 0; i < row.length; i++)
          {
            if (row[i].boxPOS != 0 || row[i].bankPOS != 0 || row[i].futuresPOS != 0 || row[i].bondPOS != 0)
              rowCount++;
          }
          this.row = new ArbDbClass.AdminUsers[rowCount];
          // Starting at -1 with pre-increment puts the first match at index 0.
          int hold = -1;
          for (int i = 0; i < row.length; i++)
          {
            if (row[i].boxPOS != 0 || row[i].bankPOS != 0 || row[i].futuresPOS != 0 || row[i].bondPOS != 0)
            {
              hold++;
              this.row[hold] = row[i];
            }
          }
        }
        else
        {
          this.row = row;
          rowCount = row.length;
        }

        rowColor = act.getResources().getColor(R.color.arb_db_back_grid);
        selectColor = act.getResources().getColor(R.color.arb_db_select_row);
      }
    } catch (Exception ex) {
      Global.addError("417", ex);//417 AdminAdapter - Constractor AdminAdapter
    }
  }

  public int getCountRow() {
    return rowCount;
  }

  /**
   * Returns the shown row count as a double, not a sum of amounts.
   */
  public double getTotalRows() {
    return rowCount;
  }

  /**
   * Sums only boxPOS and bondPOS of shown rows; rows (100, 20) and (50, 0) give 170, with bankPOS
   * and futuresPOS left out.
   */
  public double getTotal() {
    double total = 0;
    try {
      for (int i = 0; i < rowCount; i++) {
        total += row[i].boxPOS + row[i].bondPOS;
      }
    } catch (Exception ex) {
      Global.addError("503", ex);//503 AdminAdapter - getTotal
    }
    return total;
  }

  @Override
  public int getCount() {
    return rowCount;
  }

  @Override
  public Object getItem(int position) {
    // Returns the position itself rather than the AdminUsers entry.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;
    try {
      LayoutInflater inflater = act.getLayoutInflater();
      LayoutView viewHolder;

      // A fresh view is inflated, its seven cells looked up and sized once, and the holder stored
      // as the tag; recycled views skip this via getTag.
      if (convertView == null) {
        viewHolder = new LayoutView();
        rowView = inflater.inflate(R.layout.box_admin, null);
        viewHolder.textUser = (TextView) rowView.findViewById(R.id.textUser);
        Global.setSizeTextView(viewHolder.textUser);

        viewHolder.textBoxPOS = (TextView) rowView.findViewById(R.id.textBoxPOS);
        Global.setSizeTextView(viewHolder.textBoxPOS);

        viewHolder.textBondPOS = (TextView) rowView.findViewById(R.id.textBondPOS);
        Global.setSizeTextView(viewHolder.textBondPOS);

        viewHolder.textBankPOS = (TextView) rowView.findViewById(R.id.textBankPOS);
        Global.setSizeTextView(viewHolder.textBankPOS);

        viewHolder.textFuturesPOS = (TextView) rowView.findViewById(R.id.textFuturesPOS);
        Global.setSizeTextView(viewHolder.textFuturesPOS);

        viewHolder.textBox = (TextView) rowView.findViewById(R.id.textBox);
        Global.setSizeTextView(viewHolder.textBox);

        viewHolder.textBank = (TextView) rowView.findViewById(R.id.textBank);
        Global.setSizeTextView(viewHolder.textBank);

        rowView.setTag(viewHolder);
      } else {
        viewHolder = (LayoutView) rowView.getTag();
      }
      // A null entry blanks every cell so a recycled view does not show the previous row's values.
      if (row[position] != null) {
        viewHolder.textUser.setText(row[position].name);
        viewHolder.textBoxPOS.setText(ArbDbFormat.price(row[position].boxPOS));
        viewHolder.textBondPOS.setText(ArbDbFormat.price(row[position].bondPOS));
        viewHolder.textBankPOS.setText(ArbDbFormat.price(row[position].bankPOS));
        viewHolder.textFuturesPOS.setText(ArbDbFormat.price(row[position].futuresPOS));
        viewHolder.textBox.setText(ArbDbFormat.price(row[position].box));
        viewHolder.textBank.setText(ArbDbFormat.price(row[position].bank));
      } else {
        viewHolder.textUser.setText("");
        viewHolder.textBoxPOS.setText("");
        viewHolder.textBondPOS.setText("");
        viewHolder.textBankPOS.setText("");
        viewHolder.textFuturesPOS.setText("");
        viewHolder.textBox.setText("");
        viewHolder.textBank.setText("");
      }
      // The selection color wins; otherwise even positions are white and odd ones use rowColor, so
      // position 3 gets rowColor.
      if (selectRow == position) {
        viewHolder.setBackgroundColor(selectColor);
      } else {
        if (position % 2 == 0) {
          viewHolder.setBackgroundColor(Color.WHITE);
        } else {
          viewHolder.setBackgroundColor(rowColor);
        }
      }
      // Text color is reset on every bind, after the background.
      viewHolder.setTextColor(Color.BLACK);
    } catch (Exception ex) {
      Global.addError("324", ex);//324 AdminAdapter - getView
    }
    return rowView;
  }

  public void refresh() {
    try {
      notifyDataSetChanged();
    } catch (Exception ex) {
      Global.addError("325", ex);//325 AdminAdapter - refresh
    }
  }

  /**
   * Caches the seven cells of one row so that colors can be applied to all of them in one call.
   */
  private class LayoutView {
    TextView textUser;
    TextView textBoxPOS;
    TextView textBondPOS;
    TextView textBankPOS;
    TextView textFuturesPOS;
    TextView textBox;
    TextView textBank;

    public void setBackgroundColor(int color) {
      textUser.setBackgroundColor(color);
      textBoxPOS.setBackgroundColor(color);
      textBondPOS.setBackgroundColor(color);
      textBankPOS.setBackgroundColor(color);
      textFuturesPOS.setBackgroundColor(color);
      textBox.setBackgroundColor(color);
      textBank.setBackgroundColor(color);
    }

    public void setTextColor(int color) {
      textUser.setTextColor(color);
      textBoxPOS.setTextColor(color);
      textBondPOS.setTextColor(color);
      textBankPOS.setTextColor(color);
      textFuturesPOS.setTextColor(color);
      textBox.setTextColor(color);
      textBank.setTextColor(color);
    }
  }
}
