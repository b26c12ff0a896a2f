/*
 * Adapts an array of tree nodes into a ListView row by row, indenting each row by its depth with
 * six icon slots and highlighting one selected row. The constructor copies the nodes, loads the
 * folder, parent and document bitmaps, and installs the list's item-click listener. The first tap
 * on a row selects it, and a second tap on the same row passes that node to the registered
 * OnSetRow callback. setSelect and setSearch move the selection by guid or by text. selectRow is
 * shared by the click listener, the search methods and getView, which reads it to colour each row.
 */
package com.dalvevex.arbdatabase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ArbDbTreeAdapter extends BaseAdapter {
    /**
     * One entry of the flattened tree; getView reads only code, name, level and isParent, and
     * setSelect matches guid.
     */
    public static class TTreeNode {
        public int id = -1;
        public String guid = "";
        public String code = "";
        public String name = "";
        public int level = 0;
        public boolean isParent = false;
        public int x = 0;
        public int y = 0;
        public Rect rect;
        public Rect ico;
    }

    /**
     * Holds the adapter's own copy of the node array; it stays null when the constructor gets a
     * null array.
     */
    public TTreeNode[] row;
    /**
     * Index of the highlighted row, or -1 for none; getView compares each position against it.
     */
    public int selectRow = -1;
    /**
     * Number of rows reported to the list; it stays 0 when no array was given, so the list shows
     * nothing.
     */
    private int rowCount = 0;
    private int selectColor = -1;
    private ArbDbStyleActivity act;
    private ListView list;
    private Bitmap bmpFolder;
    private Bitmap bmpParent;
    private Bitmap bmpDoc;

    /**
     * With a null array nothing is set up: no bitmaps, no copy and no click listener, so the
     * adapter stays empty.
     */
    public ArbDbTreeAdapter(ArbDbStyleActivity act1, TTreeNode[] row, ListView lst) {
        try {
            act = act1;
            list = lst;
            if (row != null) {
                bmpFolder = BitmapFactory.decodeResource(act.getResources(), R.drawable.arb_db_folder);
                bmpParent = BitmapFactory.decodeResource(act.getResources(), R.drawable.arb_db_parent);
                bmpDoc = BitmapFactory.decodeResource(act.getResources(), R.drawable.arb_db_doc);
                selectColor = 0xff3399ff;
                rowCount = row.length;
                this.row = new TTreeNode[rowCount];
                // Only logs the index of the first null entry; copying still goes ahead, and null
                // slots stay null in the copy.
                for (int i = 0; i < row.length; i++) {
                    if (row[i] == null) {
                        ArbDbGlobal.addMes("n: " + Integer.toString(i));
                        break;
                    }
                }
                // The new array is filled with the same node objects, so later changes to a node
                // are seen by both the caller and the adapter.
                for (int i = 0; i < row.length; i++) {
                    if (row[i] != null) {
                        this.row[i] = new TTreeNode();
                        this.row[i] = row[i];
                    }
                }
                lst.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // A tap on the row that is already selected confirms it and reports its
                        // node to the callback; a tap on any other row only moves the highlight.
                        if (selectRow == arg2) {
                            setCurrentRow(ArbDbTreeAdapter.this.row[arg2]);
                        }
                        // The selection is updated and redrawn on every tap, whether or not the
                        // callback ran.
                        selectRow = arg2;
                        refresh();
                    }
                });
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0176", ex);
        }
    }

    /**
     * Selects the first row whose guid matches, but does not redraw; the caller must call refresh
     * for the highlight to show.
     */
    public void setSelect(String guid) {
        try {
            for (int i = 0; i < rowCount; i++) {
                if (row[i].guid.equals(guid)) {
                    selectRow = i;
                    return;
                }
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0177", ex);
        }
    }

    /**
     * Tries four passes in order of strictness and stops at the first hit: exact code, code
     * containing the text, name containing the text, then name containing it ignoring case. For
     * example, searching "12" with codes "112" and "12" selects the "12" row even when "112" comes
     * first. A hit redraws, scrolls to the row and returns true.
     */
    public boolean setSearch(String name) {
        try {
            for (int i = 0; i < rowCount; i++) {
                if (row[i].code.equals(name)) {
                    selectRow = i;
                    refresh();
                    list.setSelection(i);
                    return true;
                }
            }
            for (int i = 0; i < rowCount; i++) {
                if (row[i].code.indexOf(name) >= 0) {
                    selectRow = i;
                    refresh();
                    list.setSelection(i);
                    return true;
                }
            }
            for (int i = 0; i < rowCount; i++) {
                if (row[i].name.indexOf(name) >= 0) {
                    selectRow = i;
                    refresh();
                    list.setSelection(i);
                    return true;
                }
            }
            for (int i = 0; i < rowCount; i++) {
                if (row[i].name.toUpperCase().indexOf(name.toUpperCase()) >= 0) {
                    selectRow = i;
                    refresh();
                    list.setSelection(i);
                    return true;
                }
            }
            // When nothing matches, the selection is cleared and the list redrawn before false is
            // returned.
            selectRow = -1;
            refresh();
        } catch (Exception ex) {
            ArbDbGlobal.addError("0215", ex);
        }
        return false;
    }

    public int getCountRow() {
        return rowCount;
    }

    /**
     * Gives the same count as getCount, widened to double.
     */
    public double getTotalRows() {
        return rowCount;
    }

    public int getCount() {
        return rowCount;
    }

    /**
     * Returns the position itself, not the node; callers read the node from row by index.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Uses the view-holder pattern: a new row view is inflated and its child views looked up once,
     * then stored as the view's tag so recycled views skip findViewById.
     */
    public View getView(final int position, View mView, ViewGroup parent) {
        try {
            LayoutInflater in = act.getLayoutInflater();
            LayoutView v;
            if (mView == null) {
                v = new LayoutView();
                mView = in.inflate(R.layout.arb_db_box_tree, null);
                v.textName = (TextView) mView.findViewById(R.id.textName);
                // Unless right-to-left layout is on, the label is left-aligned and vertically
                // centred.
                if (!ArbDbSetting.isUseRightAutoLang) v.textName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                ArbDbGlobal.setSizeTextView(v.textName);
                v.layout00 = (LinearLayout) mView.findViewById(R.id.layout00);
                v.layout01 = (LinearLayout) mView.findViewById(R.id.layout01);
                v.layout02 = (LinearLayout) mView.findViewById(R.id.layout02);
                v.layout03 = (LinearLayout) mView.findViewById(R.id.layout03);
                v.layout04 = (LinearLayout) mView.findViewById(R.id.layout04);
                v.layout05 = (LinearLayout) mView.findViewById(R.id.layout05);
                v.image00 = (ImageView) mView.findViewById(R.id.image00);
                v.image01 = (ImageView) mView.findViewById(R.id.image01);
                v.image02 = (ImageView) mView.findViewById(R.id.image02);
                v.image03 = (ImageView) mView.findViewById(R.id.image03);
                v.image04 = (ImageView) mView.findViewById(R.id.image04);
                v.image05 = (ImageView) mView.findViewById(R.id.image05);
                mView.setTag(v);
            } else {
                v = (LayoutView) mView.getTag();
            }
            if (row[position] != null) {
                if (ArbDbSetting.isShowCode) {
                    // When isShowCode is on, the label reads as code, a hyphen, a space and then
                    // the name, so code "12" and name "Cash" show as "12- Cash".
                    v.textName.setText(row[position].code + "- " + row[position].name);
                } else {
                    v.textName.setText(row[position].name);
                }
                // Indentation comes from visibility. Slots before the node's level are INVISIBLE,
                // so they keep their width, and slots after it are GONE. Only the slot at the
                // node's level shows an icon. A level-2 node, for example, leaves slots 0 and 1 as
                // blank space, shows its icon in slot 2 and hides slots 3 to 5.
                if (row[position].level == 0) {
                    v.image00.setImageBitmap(bmpFolder);
                    v.layout00.setVisibility(View.VISIBLE);
                    v.layout01.setVisibility(View.GONE);
                    v.layout02.setVisibility(View.GONE);
                    v.layout03.setVisibility(View.GONE);
                    v.layout04.setVisibility(View.GONE);
                    v.layout05.setVisibility(View.GONE);
                } else if (row[position].level == 1) {
                    if (row[position].isParent) {
                        v.image01.setImageBitmap(bmpParent);
                    } else {
                        v.image01.setImageBitmap(bmpDoc);
                    }
                    v.layout00.setVisibility(View.INVISIBLE);
                    v.layout01.setVisibility(View.VISIBLE);
                    v.layout02.setVisibility(View.GONE);
                    v.layout03.setVisibility(View.GONE);
                    v.layout04.setVisibility(View.GONE);
                    v.layout05.setVisibility(View.GONE);
                } else if (row[position].level == 2) {
                    if (row[position].isParent) {
                        v.image02.setImageBitmap(bmpParent);
                    } else {
                        v.image02.setImageBitmap(bmpDoc);
                    }
                    v.image00.setImageBitmap(bmpFolder);
                    v.layout00.setVisibility(View.INVISIBLE);
                    v.layout01.setVisibility(View.INVISIBLE);
                    v.layout02.setVisibility(View.VISIBLE);
                    v.layout03.setVisibility(View.GONE);
                    v.layout04.setVisibility(View.GONE);
                    v.layout05.setVisibility(View.GONE);
                } else if (row[position].level == 3) {
                    if (row[position].isParent) {
                        v.image03.setImageBitmap(bmpParent);
                    } else {
                        v.image03.setImageBitmap(bmpDoc);
                    }
                    v.layout00.setVisibility(View.INVISIBLE);
                    v.layout01.setVisibility(View.INVISIBLE);
                    v.layout02.setVisibility(View.INVISIBLE);
                    v.layout03.setVisibility(View.VISIBLE);
                    v.layout04.setVisibility(View.GONE);
                    v.layout05.setVisibility(View.GONE);
                } else if (row[position].level == 4) {
                    if (row[position].isParent) {
                        v.image04.setImageBitmap(bmpParent);
                    } else {
                        v.image04.setImageBitmap(bmpDoc);
                    }
                    v.layout00.setVisibility(View.INVISIBLE);
                    v.layout01.setVisibility(View.INVISIBLE);
                    v.layout02.setVisibility(View.INVISIBLE);
                    v.layout03.setVisibility(View.INVISIBLE);
                    v.layout04.setVisibility(View.VISIBLE);
                    v.layout05.setVisibility(View.GONE);
                } else if (row[position].level >= 5) {
                    if (row[position].isParent) {
                        v.image05.setImageBitmap(bmpParent);
                    } else {
                        v.image05.setImageBitmap(bmpDoc);
                    }
                    v.layout00.setVisibility(View.INVISIBLE);
                    v.layout01.setVisibility(View.INVISIBLE);
                    v.layout02.setVisibility(View.INVISIBLE);
                    v.layout03.setVisibility(View.INVISIBLE);
                    v.layout04.setVisibility(View.INVISIBLE);
                    v.layout05.setVisibility(View.VISIBLE);
                }
            }
            // Colour is set on every call, not only for new views, so a recycled view never keeps
            // the highlight of the row it showed before.
            if (selectRow == position) {
                v.setBackgroundColor(selectColor);
                v.setTextColor(0xffffffff);
            } else {
                v.setBackgroundColor(0xffffffff);
                v.setTextColor(0xff000000);
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0179", ex);
        }
        return mView;
    }

    /**
     * notifyDataSetChanged makes the list call getView again for visible rows, which is how
     * selection changes become visible.
     */
    public void refresh() {
        try {
            this.notifyDataSetChanged();
        } catch (Exception ex) {
            ArbDbGlobal.addError("0180", ex);
        }
    }

    /**
     * Caches a row's child views. Slot N pairs layout0N with image0N, and colour changes apply
     * only to the label.
     */
    private class LayoutView {
        LinearLayout layout00;
        LinearLayout layout01;
        LinearLayout layout02;
        LinearLayout layout03;
        LinearLayout layout04;
        LinearLayout layout05;
        ImageView image00;
        ImageView image01;
        ImageView image02;
        ImageView image03;
        ImageView image04;
        ImageView image05;
        TextView textName;

        public void setBackgroundColor(int color) {
            textName.setBackgroundColor(color);
        }

        public void setTextColor(int color) {
            textName.setTextColor(color);
        }
    }

    /**
     * Lets the owner react when a selected row is tapped again.
     */
    public static interface OnSetRow {
        public void onSetRow(TTreeNode node);
    }

    public OnSetRow mOnSetRow;

    public void setOnSetRow(OnSetRow node) {
        mOnSetRow = node;
    }

    /**
     * Passes the node to the callback, or does nothing when none is registered.
     */
    public void setCurrentRow(TTreeNode node) {
        if (mOnSetRow != null) {
            mOnSetRow.onSetRow(node);
        }
    }
}
