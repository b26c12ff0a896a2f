/*
 * Shows a searchable list of materials filtered by group and unit. Every reload goes through
 * execute(pos, groupGUID): it shows a progress dialog and builds a ListMaterialsAdapter on a
 * background thread. Then execute2, on the UI thread, attaches the adapter, installs the search
 * watcher once and may restore a row. A unit selection, the refresh icon and a group pick each
 * trigger a reload, while typing in the search box only filters the current adapter through
 * setSearch.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.UnitySpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class ListMaterials extends ArbDbStyleActivity{ 
	/**
	 * Written by the loader thread and read on the UI thread by execute2 and searchEdit;
	 * searchEdit can only fire after execute2 has attached it.
	 */
	private ListMaterialsAdapter adapter;
    private ListView listView;
    private ArbDBEditText editSearch;
    private UnitySpinner spinnerUntiy;
    public GroupsEdit editGroups;
    /**
     * Kept so that the search listener is added only once, however many reloads run.
     */
    private TextWatcher searchWatcher;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_materials);
        try{ 
        	Global.setLayoutLang(ListMaterials.this, R.id.layout_main);
        	Global.setColorLayout(ListMaterials.this, R.id.layout_main, true);
        	
        	ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
        	imageMenu.setOnClickListener(new menu_click());		
        	
        	ImageView imageRefresh = (ImageView) findViewById(R.id.imageRefresh);
        	imageRefresh.setOnClickListener(new refresh_click());

        	editSearch = (ArbDBEditText) findViewById(R.id.editArbSearch);
        	editSearch.setOnEditorActionListener(new edit_search());
        	
        	listView = (ListView) findViewById(R.id.listTree);
        	
        	TextView textTitle = (TextView) findViewById(R.id.textTitle);
        	textTitle.setText(Global.getLang(R.string.list_materials));

        	spinnerUntiy = (UnitySpinner) findViewById(R.id.spinnerUntis);
    		spinnerUntiy.execute(this);
    		spinnerUntiy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    			@Override
    			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) { 
    				execute(-1);
    			}
    			@Override
    			public void onNothingSelected(AdapterView<?> parent) {}
			});  
    		
    		// In Simplified mode the unit spinner is hidden, but getUnity still reads its index.
    		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
    			spinnerUntiy.setVisibility(android.view.View.GONE);
    		
    		editGroups = (GroupsEdit) findViewById(R.id.editGroups);
    		// textViewID is set before execute(this) binds the editor.
    		editGroups.textViewID = R.id.textGroups;
    		editGroups.execute(this);
    		editGroups.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				public void onSetGuid(String guid, String find) {
					// The picked GUID is passed on directly instead of being read back from
					// editGroups.
					ListMaterials.this.execute(-1, guid);
				}
    		});

    		// First load, with no row to restore.
    		execute(-1);
        }catch (Exception e) {				
			Global.addError("477", e);
		}			
    }
	public void execute(int pos) {
		execute(pos, editGroups.getGUID());
    }		
    public void execute(final int pos, final String groupGUID) {		
    	// The dialog is shown on the UI thread before the loader thread starts.
    	final ProgressDialog dialog1 = ProgressDialog.show(ListMaterials.this, "", Global.getLang(R.string.loading_please_wait), true);
		new Thread() {
			public void run() {
				try {
					// The adapter is built off the UI thread with the current group and unit
					// expression; if construction throws, the old adapter stays in place and
					// execute2 is not run.
					adapter = new ListMaterialsAdapter(ListMaterials.this, listView, groupGUID, getUnity()) ;
					runOnUiThread(new Runnable() {
						public void run() {
							execute2(pos);
						}
					});					
				} catch (Exception e) {
					Global.addError("346", e);
				} finally {
					// The finally block cancels the dialog on success and failure alike.
					dialog1.cancel();
				}
			}
		}.start();	
    }
    public void execute2(int pos) { 
    	try {
    		listView.setAdapter(adapter);
	    	// Without the null check, each reload would add another watcher, and every edit would
	    	// run the filter several times.
	    	if (searchWatcher == null) editSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
			    public void afterTextChanged(Editable edit) {
			    	searchEdit();
			    }
			    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			    }
			    public void onTextChanged(CharSequence s, int start, int before, int count) {
			    }        	
	    	});
	    	// -1 leaves the adapter at its default position.
	    	if (pos != -1) adapter.setPosRow(pos);
    	} catch (Exception e) {
			Global.addError("477", e);
		}	
    }
        
    private class edit_search implements TextView.OnEditorActionListener{
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returns true only for the IME search action, which consumes it; the filtering itself
			// happens in the text watcher.
			return actionId == EditorInfo.IME_ACTION_SEARCH;
		}
    }
    private boolean searchEdit(){
    	String find = editSearch.getText().toString().trim();
    	// The text is trimmed first, so leading or trailing spaces don't change the filter.
    	return adapter.setSearch(find);	
    }    
    public class refresh_click implements View.OnClickListener {
        public void onClick(View v) {			
            execute(-1);
        }
	}
    // Index 0 selects the material's default unit, others a fixed unit index
    private String getUnity(){
    	int indexUnity = spinnerUntiy.getIndex();
    	// For example, index 3 yields the string "2", while index 0 yields the column expression
    	// Materials.DefUnit.
    	return ((indexUnity == 0) ? "Materials.DefUnit" : Integer.toString(indexUnity - 1));
    }
}
