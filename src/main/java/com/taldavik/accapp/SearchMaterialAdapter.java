/*
 * Runs an SQL query once in the constructor and copies each result row's GUID, Code, Name, Price
 * and Qty into a TListRow array that backs a list as a BaseAdapter. getView inflates a row layout
 * only when no recycled view is given, caches its four TextViews in a WordView tag, fills them
 * with formatted values and colours them in alternating stripes. The dialog supplies the inflater,
 * and Global supplies the colours, the connection and error logging.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

// شريط محول نص مواد
public class SearchMaterialAdapter extends BaseAdapter {
  // عدد الصفوف
  private int rowCount = 0;
  // نافذة
  private Dialog dlg;
  // لون صفوف الجدول
  private int rowColor = 0;
  // رقم الصف المختار
  private int selectRow = -1;
  // لون خلفية الصف المختار
  private int selectColor = 0xFFffffff;

  public TListRow[] row;

  // المنشئ
  public SearchMaterialAdapter(Dialog dlg, String sql) {
    try {
      // Both colours come from resources at construction time, and the field initial values apply
      // only if this lookup throws.
      this.rowColor = Global.act.getResources().getColor(R.color.arb_db_back_grid);
      this.selectColor = Global.act.getResources().getColor(R.color.arb_db_select_row);

      this.dlg = dlg;

      ArbDbCursor cursor = null;
      try {
        // The query has to return columns named GUID, Code, Name, Price and Qty, and the array is
        // sized from getCountRow before the cursor is walked.
        cursor = Global.conSync().rawQuery(sql);
        rowCount = cursor.getCountRow();
        row = new TListRow[rowCount];
        // i starts at -1 and is incremented before use, so the first cursor row goes to index 0.
        int i = -1;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
          i++;

          row[i] = new TListRow();
          row[i].guid = cursor.getGuid("GUID");
          row[i].code = cursor.getStr("Code");
          row[i].name = cursor.getStr("Name");
          row[i].price = cursor.getDouble("Price");
          row[i].qty = cursor.getDouble("Qty");
        }
      } finally {
        // The cursor is closed in finally so that it is released even when reading a column
        // throws.
        if (cursor != null) cursor.close();
      }
    } catch (Exception e) {
      Global.addError("091", e);
      // After a failure, getCount reports 0, so the list asks getView for no positions.
      rowCount = 0;
    }
  }

  // عدد الصفوف
  public int getCount() {
    return rowCount;
  }

  public Object getItem(int position) {
    // This returns the position itself rather than the TListRow, so callers read row[position] for
    // the data.
    return position;
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View view, ViewGroup viewGroup) {
    try {
      LayoutInflater inflater = dlg.getLayoutInflater();
      WordView wordView;

      // A new view gets its TextViews looked up once and stored as the tag, and a recycled view
      // reuses them from the tag.
      if (view == null) {
        wordView = new WordView();

        view = inflater.inflate(R.layout.box_details_search, null);

        wordView.textCode = (TextView) view.findViewById(R.id.textCode);
        Global.setSizeTextView(wordView.textCode);

        wordView.textName = (TextView) view.findViewById(R.id.textName);
        Global.setSizeTextView(wordView.textName);

        wordView.textPrice = (TextView) view.findViewById(R.id.textPrice);
        Global.setSizeTextView(wordView.textPrice);

        wordView.textQty = (TextView) view.findViewById(R.id.textQty);
        Global.setSizeTextView(wordView.textQty);

        view.setTag(wordView);
      } else wordView = (WordView) view.getTag();

      // An empty slot shows blank text, which clears values left over in a recycled view.
      if (row[position] != null) {
        wordView.textCode.setText(row[position].code);
        wordView.textName.setText(row[position].name);
        wordView.textQty.setText(ArbDbFormat.qty(row[position].qty));
        wordView.textPrice.setText(ArbDbFormat.price(row[position].price));
      } else {
        wordView.textCode.setText("");
        wordView.textName.setText("");
        wordView.textQty.setText("");
        wordView.textPrice.setText("");
      }

      // Unselected rows alternate colours: even positions are white and odd positions use
      // rowColor, so position 3 gets rowColor.
      if (selectRow == position) wordView.setBackgroundColor(selectColor);
      else {
        if (position % 2 == 0) wordView.setBackgroundColor(0xFFffffff);
        else wordView.setBackgroundColor(rowColor);
      }

      // The text colour is reset to black on every bind.
      wordView.setTextColor(0xFF000000);

    } catch (Exception e) {
      Global.addError("308", e);
    }
    // The view is returned even when an error was logged during binding.
    return view;
  }

  // نموذج عرض كلمة
  private class WordView {
    public TextView textCode, textName, textQty, textPrice;

    // اوضع لون خلفية
    public void setBackgroundColor(int color) {
      textCode.setBackgroundColor(color);
      textName.setBackgroundColor(color);
      textQty.setBackgroundColor(color);
      textPrice.setBackgroundColor(color);
    }

    // اوضع لون خط
    public void setTextColor(int color) {
      textCode.setTextColor(color);
      textName.setTextColor(color);
      textQty.setTextColor(color);
      textPrice.setTextColor(color);
    }
  }

  // صف الجدول داخل المؤشر
  public static class TListRow {
    // معرف المادة
    public String guid = "";
    public String name = "";
    public String code = "";
    public double qty = 0.0;
    public double price = 0.0;
  }
}
