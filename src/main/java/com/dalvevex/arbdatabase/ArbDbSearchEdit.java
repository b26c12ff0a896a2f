/*
 * Provides a text field that picks one row of a configured database table and keeps that row's
 * GUID, plus optional hold and addition values, in step with the typed text. execute() must run
 * first: it binds the activity and connection, and from then on losing focus resolves the text
 * through checkValue. checkValue tries up to three queries and accepts the first one that returns
 * exactly one row. If none does, it opens a dialog that lists matching rows and lets the user pick
 * one. Shared state (currentGuid, currentHold, currentAddition, isChangeText) is changed by the
 * lookups, the dialog and clear(). Text and colour changes are posted to the UI thread.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class ArbDbSearchEdit extends ArbEditBut {

    /**
     * Listens for the search key in the dialog's edit box and reruns the list query with its text.
     * Only IME_ACTION_SEARCH is consumed; other actions return false and keep their default
     * handling.
     */
    private class edit_search implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (searchEdit())
                    act.hideKeyboard();
                result = true;
            }

            return result;
        }
    }

    /**
     * Attached by execute to the label view. It opens the card activity for the current GUID and
     * passes the field text along as a name fallback.
     */
    private class card_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                openCard(currentGuid, getText().toString());
            } catch (Exception ex) {
                ArbDbGlobal.addError("0117", ex);
            }
        }
    }

    /**
     * Called on the UI thread by setCurrentGuid, but only when the GUID actually changes. findName
     * is the text that led to the lookup, or empty when a row was picked from the list.
     */
    public interface OnSetGuid {
        public void onSetGuid(String guid, String name);
    }

    /**
     * Set by execute. Every *Thread method, showSearch and openCard go through it, so it must be
     * set before any of them runs.
     */
    public ArbDbStyleActivity act;
    /**
     * Each column name below is put into the SQL text as written. getField leaves out any column
     * whose name is empty.
     */
    public String guidField = "GUID";
    public String searchField1 = "";
    public String searchField2 = "";
    public String searchField3 = "";
    public String searchField4 = "";
    public String searchField5 = "";
    /**
     * When set, getField shows this column as Name for rows whose nameField is empty, and both
     * lookups also match text exactly against it.
     */
    public String latinNameField = "";
    public String additionField = "";
    /**
     * holdField and additionField, when set, fill currentHold and currentAddition from the matched
     * row.
     */
    public String holdField = "";
    public String codeField = "Code";
    public String tableName = "";
    public String nameField = "Name";
    /**
     * When set, the dialog list sorts by this column first and then by nameField.
     */
    public String orderField = "";
    public String numberField = "Number";
    /**
     * An extra SQL condition that is ANDed onto every lookup, list query and row count.
     */
    public String whereField = "";
    /**
     * The last text looked up by checkValue or listed by setAdapter.
     */
    public String findLast = "";
    /**
     * isShowBox selects the box adapter and hides the search inputs. If isAutoBox is set,
     * showSearch recomputes isShowBox each time by comparing the row count with
     * ArbDbSetting.numberMaxBox.
     */
    public boolean isShowBox = false;
    public boolean isAutoBox = false;
    public boolean isShowCode = true;
    /**
     * When false and the app is in sync or Distribution mode, execute sets textViewID to 0, so the
     * label gets no click handler.
     */
    public boolean isSourceCard = false;
    public int textViewID = 0;
    public ArbDbSQL con = null;
    /**
     * Guards clickAfterText against re-entry while it runs checkValue.
     */
    private boolean enableCheck = true;
    /**
     * clickButton() does nothing until execute has set this.
     */
    private boolean isExecute = false;
    private String currentGuid = "00000000-0000-0000-0000-000000000000";
    private String currentHold = "";
    private String currentAddition = "";
    /**
     * Set by typing in the dialog or by clickAfterText, and cleared after a successful match.
     * While set, checkValue and setGUID redo the lookup even when their other checks would skip
     * it.
     */
    private boolean isChangeText = false;
    /**
     * When true, clickButton opens the card instead of the search dialog. changeEmpty2 rechecks it
     * only while it is true, so once it is false it stays false.
     */
    private boolean isEmpty = false;
    private ArbDBEditText editSearch;
    private Dialog dialogSearch;
    public OnSetGuid mOnSetGuid;

    public ArbDbSearchEdit(Context context) {
        super(context);
    }

    public ArbDbSearchEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArbDbSearchEdit(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Static, so one count is shared by every instance. rawQuery adds one per query it runs.
     */
    public static int indexProcessorSelect = 0;

    /**
     * Stores the activity and connection, marks the field executed, hooks focus loss to
     * checkValue(true), and optionally makes the label clickable. Leaving the field with
     * unresolved text therefore opens the search dialog.
     */
    public void execute(ArbDbStyleActivity pact, ArbDbSQL pcon, int mRight) {
        try {
            con = pcon;
            act = pact;
            isExecute = true;

            setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFo) {
                    try {
                        if (!hasFo) {
                            checkValue(true);
                        }
                    } catch (Exception ex) {
                        ArbDbGlobal.addError("0134", ex);
                    }
                }
            });
        } catch (Exception ex) {
            ArbDbGlobal.addError("0134", ex);
        }

        try {
            if (!isSourceCard) {
                if (ArbDbGlobal.isAppSync() || (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)) {
                    textViewID = 0;
                }
            }

            if (textViewID != 0) {
                // textViewID must name a TextView in the activity layout. Otherwise the cast or
                // the null lookup fails into the catch below.
                TextView textView = (TextView) act.findViewById(textViewID);
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                textView.setOnClickListener(new card_click());
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0184", ex);
            // The table name is reported after the error so the failing field can be identified.
            ArbDbGlobal.addMes(tableName);
        }

        refresh();
    }

    /**
     * Recounts the rows that pass whereField. A count of zero keeps the add icon; any rows switch
     * the button to the search icon.
     */
    public void changeEmpty2() {
        if (isEmpty) {
            try {
                int Count = con.getCount(tableName, whereField);
                isEmpty = (Count == 0);
                if (isEmpty) {
                    bmpButton = getResources().getDrawable(R.drawable.arb_db_add);
                } else
                    bmpButton = getResources().getDrawable(R.drawable.arb_db_search);
            } catch (Exception ex) {
                ArbDbGlobal.addError("0079", ex);
            }
        }
    }

    public void clear() {
        clear(false);
    }

    /**
     * When isCheck is set and exactly one row passes whereField, that row is selected instead of
     * clearing. For example, a filter that leaves one row selects it automatically.
     */
    public void clear(boolean isCheck) {
        try {
            if (isCheck && (con.getCount(tableName, whereField) == 1)) {
                String guid = con.getValueGuid(tableName, guidField, whereField);
                // Goes through setGUID, so the text and colour come from the row, and the listener
                // fires if the GUID changed.
                setGUID(guid, "");
            } else {
                setTextThread("");
                setCurrentGuid("00000000-0000-0000-0000-000000000000", "");
                currentHold = "";
                currentAddition = "";
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0138", ex);
        }
    }

    /**
     * Returns the raw text with no lookup, unlike the getters below.
     */
    public String getName() {
        return this.getText().toString();
    }

    /**
     * checkValue(false) resolves pending typed text first, without a dialog. If the text matches
     * nothing, this returns the all-zero GUID and the text turns red.
     */
    public String getGUID() {
        checkValue(false);
        return currentGuid;
    }

    public String getHold() {
        checkValue(false);
        return currentHold;
    }

    public String getAddition() {
        checkValue(false);
        return currentAddition;
    }

    /**
     * Builds the select list, aliasing each configured column to the fixed names Number, Code,
     * Name, GUID, Hold and Addition that the cursors read by. With the defaults and no latin, hold
     * or addition column, it gives "Number as Number  , Code as Code  , Name as Name  , GUID as
     * GUID ".
     */
    private String getField() {
        String fields = "";

        try {
            if (!numberField.equals("")) {
                // The comma is added only when an earlier column is already in the list.
                if (!fields.equals("")) fields += " , ";
                fields += (numberField + " as Number ");
            }

            if (!codeField.equals("")) {
                if (!fields.equals("")) fields += " , ";
                fields += (codeField + " as Code ");
            }

            if (!nameField.equals("")) {
                if (!fields.equals("")) fields += " , ";
                if (latinNameField.equals("")) {
                    fields += (nameField + " as Name ");
                } else {
                    // A CASE expression picks latinNameField when nameField holds an empty string.
                    fields += (" Case " + nameField + "     When '' then " + latinNameField + "     else " + nameField + " end as Name ");
                }
            }

            if (!guidField.equals("")) {
                if (!fields.equals("")) fields += " , ";
                fields += (guidField + " as GUID ");
            }

            if (!holdField.equals("")) {
                if (!fields.equals("")) fields += " , ";
                fields += (holdField + " as Hold ");
            }

            if (!additionField.equals("")) {
                if (!fields.equals("")) fields += " , ";
                fields += (additionField + " as Addition ");
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0139", ex);
        }

        return fields;
    }

    /**
     * Posts the change, so it can be called from any thread. getText read later in the same call
     * may still show the old text.
     */
    public void setTextThread(final String s) {
        act.runOnUiThread(new Runnable() {
            public void run() {
                setText(s);
            }
        });
    }

    public void setTextColorThread(final int i) {
        act.runOnUiThread(new Runnable() {
            public void run() {
                setTextColor(i);
            }
        });
    }

    /**
     * Compares on the calling thread and posts only when the text differs. Exceptions are ignored.
     */
    public void setTextCheck(String s) {
        try {
            if (!getText().toString().equals(s)) {
                setTextThread(s);
            }
        } catch (Exception ex) {
        }
    }

    public void setGUID(String guid) {
        setGUID(guid, "");
    }

    /**
     * Every lookup and count query in this class runs through here so indexProcessorSelect counts
     * it.
     */
    public ArbDbCursor rawQuery(String s) throws Exception {
        indexProcessorSelect++;
        return con.rawQuery(s);
    }

    /**
     * Loads the row with this GUID, shows its text and stores its hold and addition values. A
     * missing GUID, an empty GUID or the all-zero GUID clears the selection instead.
     */
    public void setGUID(String guid, String findName) {
        String textValue = getText().toString().trim();
        // Skipped when the GUID equals the current non-zero GUID and the text is non-empty. Also
        // skipped when the current and new GUIDs are both all-zero and the text is empty.
        // isChangeText overrides both cases.
        boolean cont = isChangeText || (!((currentGuid.equals("00000000-0000-0000-0000-000000000000") && currentGuid.equals(guid)) && textValue.equals("")) && (currentGuid.equals("00000000-0000-0000-0000-000000000000") || !currentGuid.equals(guid) || textValue.equals("")));

        if (cont) {
            // A null connection or GUID, an empty table name, or an empty or all-zero GUID goes to
            // the clearing branch below.
            if ((con != null) && (guid != null) && (!tableName.equals("") && !guid.equals("") && !guid.equals("00000000-0000-0000-0000-000000000000"))) {
                String query = "";
                ArbDbCursor dtb = null;

                try {
                    try {
                        boolean find = false;
                        String fields = getField();
                        query = " SELECT " + fields + " from " + tableName;
                        query += " where (" + guidField + " = '" + guid + "')";
                        if (!whereField.equals("")) query += " and " + whereField;

                        dtb = rawQuery(query);
                        int countRow = dtb.getCountRow();
                        dtb.moveToFirst();
                        // Exactly one row must come back. Zero rows or duplicates count as not
                        // found.
                        if (!dtb.isAfterLast() && (countRow == 1)) {
                            String name = "";
                            // The display text is "Code-Name", for example code A12 and name Bolt
                            // give "A12-Bolt". With an empty code or isShowCode false it is just
                            // "Bolt".
                            if (!codeField.equals("") && isShowCode) name = dtb.getStr("Code");
                            if (!name.equals("")) name += "-";
                            name += dtb.getStr("Name");
                            setCurrentGuid(dtb.getGuid("GUID"), findName);
                            if (!holdField.equals(""))
                                currentHold = dtb.getStr("Hold");
                            if (!additionField.equals(""))
                                currentAddition = dtb.getStr("Addition");
                            setTextCheck(name);
                            find = true;
                            isChangeText = false;
                        }

                        // An unknown GUID blanks the field and marks it red.
                        if (!find) {
                            setCurrentGuid("00000000-0000-0000-0000-000000000000", findName);
                            currentHold = "";
                            currentAddition = "";
                            setTextThread("");
                            setTextColorThread(Color.RED);
                        } else {
                            setTextColorThread(Color.BLACK);
                        }
                    } finally {
                        // The cursor is closed even when reading it throws.
                        if (dtb != null)
                            dtb.close();
                    }
                } catch (Exception ex) {
                    ArbDbGlobal.addError("0022", ex);
                    // The failing SQL is logged with the error.
                    ArbDbGlobal.addMes(query);
                }
            } else {
                // The clearing branch leaves the text black, because no lookup failed.
                setCurrentGuid("00000000-0000-0000-0000-000000000000", findName);
                currentHold = "";
                currentAddition = "";
                setTextThread("");
                setTextColorThread(Color.BLACK);
            }
        }
    }

    /**
     * Resolves the typed text to one row by trying three queries in turn and stopping at the first
     * that returns exactly one row. They are exact code, search-field, latin or joined code-name
     * match, then exact name, then name substring. If none matches, showDialog chooses between
     * opening the dialog and leaving the text red with no selection.
     */
    public void checkValue(boolean showDialog) {
        String textValue = getText().toString().trim();
        // Skipped when a non-zero GUID is selected and the text is non-empty, and when nothing is
        // selected and the text is empty, unless isChangeText is set. Emptying the text of a
        // selected field therefore clears the selection.
        boolean cont = isChangeText || (!(currentGuid.equals("00000000-0000-0000-0000-000000000000") && textValue.equals("")) && (currentGuid.equals("00000000-0000-0000-0000-000000000000") || textValue.equals("")));

        if (cont) {
            findLast = textValue;

            // With no connection, no table or empty text, the selection is cleared and the text
            // stays black.
            if ((con != null) && (!tableName.equals("") && !textValue.equals(""))) {
                try {
                    boolean find = false;
                    String fields = getField();
                    String query;
                    ArbDbCursor dtb;
                    // quotes doubled so the text stays inside the SQL literal
                    String sqlValue = textValue.replace("'", "''");

                    // The first pass runs only when a code column is configured.
                    if (!codeField.equals("")) {
                        query = " SELECT " + fields + " from " + tableName;
                        query += " where ((" + codeField + " = '" + sqlValue + "')";
                        if (!searchField1.equals(""))
                            query += " or (" + searchField1 + " = '" + sqlValue + "')";
                        if (!searchField2.equals(""))
                            query += " or (" + searchField2 + " = '" + sqlValue + "')";
                        if (!searchField3.equals(""))
                            query += " or (" + searchField3 + " = '" + sqlValue + "')";
                        if (!searchField4.equals(""))
                            query += " or (" + searchField4 + " = '" + sqlValue + "')";
                        if (!searchField5.equals(""))
                            query += " or (" + searchField5 + " = '" + sqlValue + "')";
                        if (!latinNameField.equals(""))
                            query += " or (" + latinNameField + " = '" + sqlValue + "')";
                        // Also compares the text with the expression con.sumFieldString builds
                        // from codeField, '-' and nameField.
                        query += " or (" + con.sumFieldString(codeField, "'-'", nameField) + " = '" + sqlValue + "')) ";

                        // whereField comes after the closing parenthesis of the OR group, so it
                        // limits every alternative.
                        if (!whereField.equals("")) query += " and " + whereField;


                        dtb = null;
                        try {
                            dtb = rawQuery(query);
                            int countRow = dtb.getCountRow();
                            dtb.moveToFirst();
                            // The same single-row rule as setGUID applies: an ambiguous code falls
                            // through to the next pass.
                            if (!dtb.isAfterLast() && (countRow == 1)) {
                                String name = "";
                                if (!codeField.equals("") && isShowCode)
                                    name = dtb.getStr("Code");
                                if (!name.equals("")) name += "-";
                                name += dtb.getStr("Name");
                                setCurrentGuid(dtb.getGuid("GUID"), textValue);
                                if (!holdField.equals(""))
                                    currentHold = dtb.getStr("Hold");
                                if (!additionField.equals(""))
                                    currentAddition = dtb.getStr("Addition");
                                setTextCheck(name);
                                find = true;
                                isChangeText = false;
                            }
                        } finally {
                            if (dtb != null) {
                                dtb.close();
                            }
                            dtb = null;
                        }
                    }

                    // The second pass requires an exact name match.
                    if (!find) {
                        query = " SELECT " + fields + " from " + tableName;
                        query += " where (" + nameField + " = '" + sqlValue + "')";
                        if (!whereField.equals("")) query += " and " + whereField;

                        dtb = null;
                        try {
                            dtb = rawQuery(query);
                            int countRow = dtb.getCountRow();
                            dtb.moveToFirst();
                            if (!dtb.isAfterLast() && (countRow == 1)) {
                                String name = "";
                                if (!codeField.equals("") && isShowCode)
                                    name = dtb.getStr("Code");
                                if (!name.equals("")) name += "-";
                                name += dtb.getStr("Name");
                                setCurrentGuid(dtb.getGuid("GUID"), textValue);
                                if (!holdField.equals(""))
                                    currentHold = dtb.getStr("Hold");
                                if (!additionField.equals(""))
                                    currentAddition = dtb.getStr("Addition");
                                setTextCheck(name);
                                find = true;
                                isChangeText = false;
                            }
                        } finally {
                            if (dtb != null) {
                                dtb.close();
                            }
                            dtb = null;
                        }
                    }

                    // The third pass is a substring match, which succeeds only when the fragment
                    // picks out one row. For example, "olt" works if only "Bolt" contains it.
                    if (!find) {
                        query = " SELECT " + fields + " from " + tableName;
                        query += " where (" + nameField + " LIKE '%" + sqlValue + "%')";
                        if (!whereField.equals("")) query += " and " + whereField;

                        dtb = null;
                        try {
                            dtb = rawQuery(query);
                            int countRow = dtb.getCountRow();
                            dtb.moveToFirst();
                            if (!dtb.isAfterLast() && (countRow == 1)) {
                                String name = "";
                                if (!codeField.equals("") && isShowCode)
                                    name = dtb.getStr("Code");
                                if (!name.equals("")) name += "-";
                                name += dtb.getStr("Name");
                                setCurrentGuid(dtb.getGuid("GUID"), textValue);
                                if (!holdField.equals(""))
                                    currentHold = dtb.getStr("Hold");
                                if (!additionField.equals(""))
                                    currentAddition = dtb.getStr("Addition");
                                setTextCheck(name);
                                find = true;
                                isChangeText = false;
                            }
                        } finally {
                            if (dtb != null) {
                                dtb.close();
                            }
                            dtb = null;
                        }
                    }

                    if (!find) {
                        // The dialog is posted to the UI thread and seeded with the text. The
                        // current selection stays unchanged until a row is picked.
                        if (showDialog) {
                            showSearchThread(textValue);
                            setTextColorThread(Color.BLACK);
                        } else {
                            // Without a dialog the typed text is kept, shown red, and the GUID is
                            // cleared.
                            setCurrentGuid("00000000-0000-0000-0000-000000000000", textValue);
                            currentHold = "";
                            currentAddition = "";
                            setTextThread(textValue);
                            setTextColorThread(Color.RED);
                        }
                    } else {
                        setTextColorThread(Color.BLACK);
                    }
                } catch (Exception ex) {
                    ArbDbGlobal.addError("0194", ex);
                }
            } else {
                setCurrentGuid("00000000-0000-0000-0000-000000000000", "");
                currentHold = "";
                currentAddition = "";
                setTextColorThread(Color.BLACK);
            }
        }
    }

    /**
     * When isEmpty is set, the card activity opens instead of searching. Otherwise this returns
     * whether showSearch built a dialog.
     */
    public boolean clickButton(String guid, String value) {
        boolean rst;
        if (isEmpty) {
            openCard(guid, value);
            rst = true;
        } else {
            rst = showSearch(value);
        }
        return rst;
    }

    private void openCard(String guid, String value) {
        openCard(guid, value, openCard());
    }

    /**
     * Returns null here, so openCard starts nothing unless an override returns an activity class.
     */
    public Class<?> openCard() {
        return null;
    }

    /**
     * The Intent carries GUID for a real selection. Otherwise it carries Name with the typed text.
     */
    private void openCard(String guid, String value, Class<?> cls) {
        if (cls != null) {
            try {
                Intent mInt = new Intent(act, cls);
                if (!guid.equals("00000000-0000-0000-0000-000000000000") && !guid.equals(""))
                    mInt.putExtra("GUID", guid);
                else
                    mInt.putExtra("Name", value);

                act.startActivity(mInt);
            } catch (Exception ex) {
                ArbDbGlobal.addError("0140", ex);
            }
        }
    }

    public void showSearchThread(final String s) {
        act.runOnUiThread(new Runnable() {
            public void run() {
                showSearch(s);
            }
        });
    }

    /**
     * Builds and shows the search dialog, with at most one open at a time. It returns false only
     * when the field is not focusable or a dialog is already showing, and true otherwise,
     * including after an error or an empty result.
     */
    public boolean showSearch(final String val) {
        boolean result = false;

        try {

            if (isFocusable() && ((dialogSearch == null) || !dialogSearch.isShowing())) {
                if (isAutoBox) {
                    // Box mode is chosen fresh from the current row count each time the dialog
                    // opens.
                    isShowBox = (con.getCount(tableName, whereField) <= ArbDbSetting.numberMaxBox);
                }
                dialogSearch = new Dialog(act);
                dialogSearch.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSearch.setContentView(R.layout.arb_db_search_table);
                ArbDbGlobal.setLayoutLang(dialogSearch, R.id.layout_main);
                ArbDbGlobal.setColorLayout(null, dialogSearch, R.id.layout_main, true);
                String searchWord = val;

                // Box mode hides the search inputs and lists every row that passes whereField, so
                // the seed text is dropped.
                if (isShowBox) {
                    dialogSearch.findViewById(R.id.layoutArbSearch).setVisibility(View.GONE);
                    dialogSearch.findViewById(R.id.layoutArbSearchBox).setVisibility(View.GONE);
                    searchWord = "";
                }

                if (!isShowCode) {
                    dialogSearch.findViewById(R.id.textArbCode).setVisibility(View.GONE);
                }

                if (!additionField.equals("")) {
                    dialogSearch.findViewById(R.id.textArbAddition).setVisibility(View.VISIBLE);
                }

                editSearch = (ArbDBEditText) dialogSearch.findViewById(R.id.editArbSearch);
                editSearch.setOnEditorActionListener(new edit_search());
                editSearch.setText(searchWord);

                // Any edit sets isChangeText. For SQLite2 and MSSQL connections the list is also
                // re-queried on every change; other connections refresh only on the search key.
                editSearch.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        isChangeText = true;
                        if ((con.typeSQL == ArbSQLClass.TypeSQL.SQLite2) || (con.typeSQL == ArbSQLClass.TypeSQL.MSSQL)) {
                            searchEdit();
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                        isChangeText = true;
                    }

                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                    }
                });

                dialogSearch.setCanceledOnTouchOutside(true);
                // Must run after dialogSearch is assigned, because setAdapter finds the list view
                // inside it.
                int countRow = setAdapter(searchWord);

                dialogSearch.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        act.hideKeyboard();
                    }
                });

                // When nothing matches, a message is shown and the dialog is thrown away instead
                // of being shown empty.
                if (countRow > 0) {
                    dialogSearch.show();
                } else {
                    ArbDbGlobal.showMes(R.string.meg_no_details);
                    dialogSearch.dismiss();
                    dialogSearch = null;
                }
            } else {
                return result;
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0159", ex);
        }
        result = true;
        return result;
    }

    /**
     * Re-queries the list with the dialog's current search text.
     */
    private boolean searchEdit() {
        setAdapter(editSearch.getText().toString());
        return true;
    }

    /**
     * Builds the WHERE clause for the list. Blank input yields only whereField, or nothing. Other
     * input matches a name substring both as typed and upper-cased, plus exact matches on the
     * other columns. For "bo" that includes name LIKE '%bo%' or UPPER(name) LIKE '%BO%'. An error
     * returns an empty clause, which lists every row.
     */
    public String getWhereAdapter(String searchS) {
        String strSQL = "";
        try {
            if (searchS.trim().equals("")) {
                if (!whereField.equals("")) strSQL = " where " + whereField;
            } else {
                // quotes doubled so the text stays inside the SQL literal
                String sqlS = searchS.replace("'", "''");
                String filter = " (" + nameField + " LIKE '%" + sqlS + "%') ";
                filter += " or (UPPER(" + nameField + ") LIKE '%" + sqlS.toUpperCase() + "%') ";
                if (!searchField1.equals(""))
                    filter += " or (" + searchField1 + " = '" + sqlS + "')";
                if (!searchField2.equals(""))
                    filter += " or (" + searchField2 + " = '" + sqlS + "')";
                if (!searchField3.equals(""))
                    filter += " or (" + searchField3 + " = '" + sqlS + "')";
                if (!searchField4.equals(""))
                    filter += " or (" + searchField4 + " = '" + sqlS + "')";
                if (!searchField5.equals(""))
                    filter += " or (" + searchField5 + " = '" + sqlS + "')";
                if (!latinNameField.equals(""))
                    filter += " or (" + latinNameField + " = '" + sqlS + "')";
                if (!codeField.equals("")) {
                    filter += " or (" + codeField + " = '" + sqlS + "') ";
                    filter += " or (" + con.sumFieldString(codeField, "'-'", nameField) + " = '" + sqlS + "') ";
                }

                strSQL = " where ( " + filter + " ) ";

                if (!whereField.equals("")) strSQL += " and " + whereField;
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0142", ex);
            strSQL = "";
        }

        return strSQL;
    }

    /**
     * Runs the list query ordered by orderField and nameField, binds the result to the dialog's
     * list and wires row selection. It returns the row count, or 0 after an error, which is shown
     * as a toast.
     */
    public int setAdapter(String searchS) {
        int rc = 0;
        try {
            findLast = searchS;
            String fields = getField();
            String query = " SELECT " + fields + " from " + tableName;
            query += getWhereAdapter(searchS);

            if (orderField.equals(""))
                query += " order by " + nameField;
            else
                query += " order by " + orderField + ", " + nameField;

            ArbDbAdapter mAdapt;
            if (isShowBox) {
                mAdapt = getBoxAdapter(dialogSearch, con, query);
            } else {
                mAdapt = getEditAdapte(dialogSearch, con, query);
            }

            ListView listViewClass = (ListView) dialogSearch.findViewById(R.id.listArbSearch);
            listViewClass.setAdapter(mAdapt);
            listViewClass.setClickable(true);
            listViewClass.setCacheColorHint(Color.TRANSPARENT);

            // Picking a row builds its display text the way the lookups do, selects its GUID and
            // closes the dialog.
            mAdapt.setOnSetRow(new ArbDbAdapter.OnSetRow() {
                public void onSetRow(ArbDbClass.ArRow row) {
                    String name;
                    if (!row.code.equals("") && !row.name.equals("") && isShowCode)
                        name = row.code + "-" + row.name;
                    else if (!row.code.equals("") && isShowCode)
                        name = row.code;
                    else
                        name = row.name;
                    // Clearing isChangeText makes later checkValue and setGUID calls treat the
                    // picked text as settled instead of looking it up again.
                    isChangeText = false;
                    setCurrentGuid(row.guid, "");
                    isChangeText = false;
                    setTextCheck(name);
                    // Dismissing runs the dismiss listener set in showSearch, which hides the
                    // keyboard.
                    dialogSearch.dismiss();
                }
            });
            rc = mAdapt.rowCount;
        } catch (Exception ex) {
            Toast.makeText(act,
                    " Error " + tableName + codeField + " "
                            + ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        return rc;
    }

    /**
     * Separate factory methods for the two adapter kinds, used by setAdapter.
     */
    public ArbDbBoxAdapter getBoxAdapter(Dialog pDialogSearch, ArbDbSQL pcon, String query) {
        return new ArbDbBoxAdapter(null, pDialogSearch, pcon, query,
                isShowCode, "", nameField, -1);
    }

    public ArbDbEditAdapter getEditAdapte(Dialog pDialogSearch, ArbDbSQL pcon, String query) {
        return new ArbDbEditAdapter(pDialogSearch, pcon, query,
                    isShowCode, isRight1);
    }

    public void setOnSetGuid(OnSetGuid pOnSetGuid) {
        mOnSetGuid = pOnSetGuid;
    }

    /**
     * Updates currentGuid only when it changes, and only then posts the listener to the UI thread.
     * Setting the same GUID twice gives one callback, and the callback runs after this call
     * returns.
     */
    public void setCurrentGuid(final String guid, final String findName) {
        try {
            if (!currentGuid.equals(guid)) {
                currentGuid = guid;
                if (mOnSetGuid != null) {
                    act.runOnUiThread(new Runnable() {
                        public void run() {
                            mOnSetGuid.onSetGuid(guid, findName);
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0195", ex);
        }
    }

    /**
     * Sets the default search icon only when no button image is set yet.
     */
    public void reloadImage() {
        if (bmpButton == null) {
            bmpButton = getResources().getDrawable(R.drawable.arb_db_search);
        }
    }


    /**
     * Does nothing before execute. It passes the trimmed text on and resets the colour to black.
     */
    public void clickButton() {
        try {
            if (isExecute) {
                clickButton(currentGuid, getText().toString().trim());
                setTextColorThread(Color.BLACK);
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0143", ex);
        }
    }

    /**
     * A newline in the text is treated as Enter: the text is trimmed and resolved with the dialog
     * allowed. enableCheck keeps text changes made during that work from starting the check again.
     */
    public void clickAfterText() {
        try {
            isChangeText = true;
            if ((getText().toString().indexOf("\n") >= 0) && enableCheck) {
                enableCheck = false;
                try {
                    setTextThread(getText().toString().trim());
                    checkValue(true);
                } finally {
                    enableCheck = true;
                }
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0143", ex);
        }
    }

}
