/*
 * Shows a dialog for picking one material from the Materials table and reports the picked row's
 * GUID to a listener. The constructor builds and shows the dialog right away. It tags the four
 * mode buttons and the OK and Cancel buttons with int constants, and it attaches text watchers to
 * the search box and the group editor. Any change of mode, search text or group runs setButton or
 * setAdapterMaterial, which rebuild the SQL and replace the list adapter. Tapping a row sends its
 * GUID through setCurrentGuid to mOnSetGuid and closes the dialog, so setOnSetGuid has to be
 * called right after construction for a pick to reach a caller.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.taldavik.acclib.GroupsEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class SearchMaterials {
    private Dialog dialogMaterials;
    private ArbDBEditText editSearch;
    private GroupsEdit editGroups;
    private ListView listMaterial;
    private ArbDbStyleActivity act;
    private String priceFieldName;

    /**
     * Tag values stored on the buttons and read back in mat_clicker; the four mode values are also
     * the values typeSearch can hold.
     */
    private final int searchOK = 0;
    private final int searchCancel = 1;
    private final int searchCode = 2;
    private final int searchName = 3;
    private final int searchBarcode = 4;
    private final int searchPrice = 5;

    /**
     * The column searched at the moment. It starts in name mode and changes only through
     * setButton, which also reruns the query.
     */
    private int typeSearch = searchName;

    public interface OnSetGuid {
        public void onSetGuid(String guid);
    }

    /**
     * Receives the picked GUID. While it is null, tapping a row only closes the dialog.
     */
    public OnSetGuid mOnSetGuid;

    /**
     * Builds, styles and shows the dialog inside the constructor. An exception is logged through
     * Global.addError and leaves the object only partly set up.
     */
    public SearchMaterials(final ArbDbStyleActivity activity, final String priceField) {
        try {
            act = activity;
            priceFieldName = priceField;

            if ((dialogMaterials == null) || (dialogMaterials.isShowing() == false)) {
                dialogMaterials = new Dialog(act);
                dialogMaterials.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogMaterials.setContentView(R.layout.search_materials);

                Global.setLayoutLang(dialogMaterials,R.id.layout_main);
                Global.setColorLayout(null, dialogMaterials, R.id.layout_main, true);

                dialogMaterials.setTitle(Global.act.getLang(R.string.search));

                listMaterial = (ListView) dialogMaterials.findViewById(R.id.listMaterial);

                // Each button carries its mode constant as a tag, and one clicker class handles
                // every button by reading that tag instead of the view id.
                Button but = (Button) dialogMaterials.findViewById(R.id.butCode);
                but.setTag(searchCode);
                but.setOnClickListener(new mat_clicker());

                but = (Button) dialogMaterials.findViewById(R.id.butName);
                but.setTag(searchName);
                but.setOnClickListener(new mat_clicker());

                but = (Button) dialogMaterials.findViewById(R.id.butBarcode);
                but.setTag(searchBarcode);
                but.setOnClickListener(new mat_clicker());

                but = (Button) dialogMaterials.findViewById(R.id.butPrice);
                but.setTag(searchPrice);
                but.setOnClickListener(new mat_clicker());

                but = (Button) dialogMaterials.findViewById(R.id.buttonOK);
                but.setTag(searchOK);
                but.setOnClickListener(new mat_clicker());

                but = (Button) dialogMaterials.findViewById(R.id.buttonCancel);
                but.setTag(searchCancel);
                but.setOnClickListener(new mat_clicker());

                editSearch = (ArbDBEditText) dialogMaterials.findViewById(R.id.editSearch);
                editSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every edit to the search text reruns the whole query and builds a new
                        // adapter, so the list is rebuilt on each keystroke.
                        setAdapterMaterial(editSearch.getStr());
                    }
                });

                editGroups = (GroupsEdit) dialogMaterials.findViewById(R.id.editGroups);
                // execute is called on the group editor with the activity before the watcher is
                // attached.
                editGroups.execute(act);
                editGroups.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // A group change also runs the query again with the current search text,
                        // so the group filter and the text filter apply together.
                        setAdapterMaterial(editSearch.getStr());
                    }
                });

                dialogMaterials.setCanceledOnTouchOutside(true);
                dialogMaterials.show();

                // Selecting name mode disables the Name button and runs the first query with empty
                // text, which fills the list before the user types anything.
                setButton(searchName);
            }

        } catch (Exception e) {
            Global.addError("298", e);
        }
    }

    /**
     * Mode buttons switch the search column. OK and Cancel both just close the dialog, so only a
     * row tap reports a GUID.
     */
    private class mat_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // The tag is unboxed from Integer. A view without a tag would throw here, and the
                // catch logs it.
                int id = (Integer) v.getTag();
                if (id == searchCode) {
                    setButton(searchCode);
                } else if (id == searchName) {
                    setButton(searchName);
                } else if (id == searchBarcode) {
                    setButton(searchBarcode);
                } else if (id == searchPrice) {
                    setButton(searchPrice);
                } else if (id == searchOK) {
                    dialogMaterials.dismiss();
                } else {
                    dialogMaterials.dismiss();
                }
            } catch (Exception e) {
                Global.addError("300", e);
            }
        }
    }

    /**
     * Selects visible materials, with the localized name column aliased as Name and the configured
     * price column as Price. It then narrows the rows by group and by the search text in the
     * current mode. Example: in code mode, the text ab'c adds and (Code like '%ab''c%').
     */
    private void setAdapterMaterial(String find) {
        try {
            String sql = "select GUID, Code, " + Global.getFieldName() + " as Name, " + priceFieldName + " as Price, Qty from Materials ";
            sql += " where (IsView = 1) ";

            String guidGroup = editGroups.getGUID();
            // Only a GUID other than the all-zero one adds a GroupGUID condition.
            if (!guidGroup.equals("00000000-0000-0000-0000-000000000000"))
                sql += " and (GroupGUID = '" + guidGroup + "') ";

            // Empty search text adds no text filter, so every visible material that passes the
            // group condition is listed.
            if (!find.equals("")) {
                // escape quotes so the search text stays a literal
                String findSql = find.replace("'", "''");
                // Only one of these four branches matches, because typeSearch holds a single
                // value. Each one wraps the text in % wildcards, so the column matches if it
                // contains the text.
                if (typeSearch == searchCode) {
                    sql += " and (Code like '%" + findSql + "%') ";
                }
                if (typeSearch == searchName) {
                    sql += " and (" + Global.getFieldName() + " like '%" + findSql + "%') ";
                }
                if (typeSearch == searchBarcode) {
                    sql += " and (Barcode like '%" + findSql + "%') ";
                }
                if (typeSearch == searchPrice) {
                    sql += " and (Price like '%" + findSql + "%') ";
                }
            }

            // A new adapter is made for each query. The item listener captures this instance, so
            // the pos it receives indexes the rows currently shown.
            final SearchMaterialAdapter adapter = new SearchMaterialAdapter(dialogMaterials, sql);
            listMaterial.setAdapter(adapter); // Basis-Adpter-Klasse zuweisen

            listMaterial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // A tap on a null row does nothing and leaves the dialog open.
                    if (adapter.row[pos] != null) {
                        setCurrentGuid(adapter.row[pos].guid);
                        dialogMaterials.dismiss();
                    }
                }
            });

        } catch (Exception e) {
            Global.addError("103", e);
        }
    }

    /**
     * Disables the button of the chosen mode and enables the other three, so the disabled button
     * marks the active mode. It then stores the mode and runs the query again.
     */
    private void setButton(final int type) {
        try {
            final Button butCode = (Button) dialogMaterials.findViewById(R.id.butCode);
            butCode.setEnabled((type != searchCode));

            final Button butName = (Button) dialogMaterials.findViewById(R.id.butName);
            butName.setEnabled((type != searchName));

            final Button butBarcode = (Button) dialogMaterials.findViewById(R.id.butBarcode);
            butBarcode.setEnabled((type != searchBarcode));

            final Button butPrice = (Button) dialogMaterials.findViewById(R.id.butPrice);
            butPrice.setEnabled((type != searchPrice));

            // typeSearch has to be set before the query runs, because setAdapterMaterial reads it
            // to choose the column.
            typeSearch = type;

            setAdapterMaterial(editSearch.getStr());
        } catch (Exception e) {
            Global.addError("299", e);
        }
    }

    public void setOnSetGuid(OnSetGuid onSetGuid) {
        mOnSetGuid = onSetGuid;
    }

    /**
     * Passes the GUID to the listener when one is set. An exception thrown by the listener is
     * logged here and not passed on.
     */
    public void setCurrentGuid(String guid) {
        try {
            if (mOnSetGuid != null) {
                mOnSetGuid.onSetGuid(guid);
            }
        } catch (Exception e) {
            Global.addError("300", e);
        }
    }

}
