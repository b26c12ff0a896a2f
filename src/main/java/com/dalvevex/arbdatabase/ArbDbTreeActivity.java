/*
 * Activity that shows a searchable tree list. onCreate inflates the layout, wires up the menu,
 * refresh and search controls, then calls execute. execute rebuilds treeNode through fullData,
 * wraps it in a new ArbDbTreeAdapter bound to the list, and sends row selection to clickRow. Each
 * edit of the search box goes to the adapter's setSearch. fullData fills fifteen nodes with
 * generated names and levels.
 */
package com.dalvevex.arbdatabase;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class ArbDbTreeActivity extends ArbDbStyleActivity {
    private ArbDBEditText       editSearch;

    /**
     * Both fields are rebuilt on every execute call. The adapter is built from treeNode, so
     * fullData must run first.
     */
    public  ArbDbTreeAdapter    adapter;
    public  ArbDbTreeAdapter.TTreeNode[]   treeNode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arb_tree_activity);

        ArbDbGlobal.setLayoutLang(this, R.id.layout_main);
        ArbDbGlobal.setColorLayout(this, R.id.layout_main, true);

        ImageView   imageMenu = (ImageView) findViewById(R.id.imageMenu);
        imageMenu.setOnClickListener(new menu_click());

        ImageView   imageRefresh = (ImageView) findViewById(R.id.imageRefresh);
        imageRefresh.setOnClickListener(new refresh_click());

        editSearch = (ArbDBEditText) findViewById(R.id.editArbSearch);
        editSearch.setOnEditorActionListener(new edit_search());

        execute();
    }

    /**
     * Passes the trimmed search text to the adapter and returns the adapter's result, which
     * decides whether the keyboard is hidden after a search action.
     */
    private boolean searchEdit() {
        boolean     res = false;
        String      search = "";

        search = editSearch.getText().toString().trim();
        res = adapter.setSearch(search);

        return  res;
    }

    /**
     * The refresh button also calls this. Each call builds fresh nodes and a fresh adapter, and
     * registers one more text watcher on the search box.
     */
    public void execute() {
        ListView        listTree = (ListView) findViewById(R.id.listTree);
        fullData();
        adapter = new ArbDbTreeAdapter(this, treeNode, listTree);
        if (adapter != null) {
            listTree.setAdapter(adapter);
            adapter.setOnSetRow(new ArbDbTreeAdapter.OnSetRow() {
                @Override
                public void onSetRow(ArbDbTreeAdapter.TTreeNode node) {
                    clickRow(node);
                }
            });
        }

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
            @Override
            public void afterTextChanged(Editable editable) {
                searchEdit();
            }
        });
    }

    /**
     * level goes up by one at each odd index and is reset to 0 at index 5. That gives levels
     * 0,1,1,2,2,0,0,1,1,2,2,3,3,4,4. Nodes at level 0 (indexes 0, 5 and 6) are named Folder, and
     * the rest are named Doc.
     */
    public void fullData() {
        int             i = 0;
        int             level = 0;

        treeNode = new ArbDbTreeAdapter.TTreeNode[15];
        for (i = 0; i < treeNode.length; i++) {
            treeNode[i] = new ArbDbTreeAdapter.TTreeNode();
            treeNode[i].id = i;
            if (i % 2 != 0) {
                level++;
            }
            if (i == 5) {
                level = 0;
            }
            treeNode[i].level = level;
            if (treeNode[i].level == 0) {
                treeNode[i].name = "Folder: " + Integer.toString(i);
            } else {
                treeNode[i].name = "Doc: " + Integer.toString(i);
            }
        }
    }

    public class menu_click implements View.OnClickListener {
        public void onClick(View v) {
            finish();
        }
    }

    public class refresh_click implements View.OnClickListener {
        public void onClick(View v) {
            execute();
        }
    }

    /**
     * Empty here, so selecting a row does nothing unless a subclass overrides this method.
     */
    public void clickRow(ArbDbTreeAdapter.TTreeNode node) {
    }

    /**
     * Handles only the IME search action and consumes it. The keyboard is hidden only when
     * searchEdit returns true, and every other action returns false so default handling continues.
     */
    private class edit_search implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean     res = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (        searchEdit()        ) {
                    hideKeyboard();
                }
                res = true;
            }
            return res;
        }
    }
}
