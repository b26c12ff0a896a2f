/*
 * Edits a user's permission flags for a fixed list of keys, shown as list rows with four check
 * toggles each. The constructor builds one row per Key entry, taking stored flags from the
 * parent's UserOptions rows, or, when none match, setting all four to true with a fresh GUID.
 * Tapping a toggle flips that row's flag in memory and redraws the list. saveDetails then inserts
 * one UserOptions row per entry for the given parent. Name and Key are parallel arrays read by the
 * same index.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class UsersAdapter extends BaseAdapter {
	private CardUsers act;
	/**
	 * When false, the add, modify and delete columns are hidden, so only the view toggle shows.
	 */
	private boolean isCard = true;
	
	public static class TListRow {
    	public TListRow() {
    		this.guid = "";
    		this.key = "";
    		this.number = 0;
    		this.name = "";
    		this.notes = "";
    		
    		this.isView = true;
    		this.isAdd = true;
    		this.isModified = true;
    		this.isDelete = true;
    	}
    	
    	public String guid = "";
    	public String key = "";
    	public int number = 0;
    	public String name = "";
    	public String notes = "";
    	
    	public boolean isView = true;
    	public boolean isAdd = true;
    	public boolean isModified = true;
    	public boolean isDelete = true;
    }
	private int rowCount = 0;
    /**
     * Background for odd positions; even positions use white.
     */
    private int colorNotEmpty;
    private TListRow[] row;
    
    public UsersAdapter(CardUsers activity, final String Parent, final String[] Name, final String[] Key, boolean isCard) {
    	this.isCard = isCard;
        try {
        	colorNotEmpty = Global.getRowDefaultColor();
        	
        	// The number of rows comes from Key, so Name must have at least as many entries.
        	rowCount = Key.length;
            row = new TListRow[rowCount];
            
            act = activity;
            
            int action_items;
            action_items = -1;

            String KeyList = "";
            // Builds the IN list; for example, keys a and b give 'a', 'b', with each key's single
            // quotes doubled.
            for (int i = 0; i <= Key.length-1; i++) {
        		if (KeyList.equals("")) KeyList = "'" + quoteStr(Key[i]) + "'"; else KeyList = KeyList + ", '" + quoteStr(Key[i]) + "'"; 
        	}
            	
            String sql = " select * from UserOptions ";
            sql = sql + " where ParentGUID = '" + quoteStr(Parent) + "' and KeyName in (" + KeyList + ")";
            
            ArbDbCursor c = null;
            try {
            	c = Global.con().rawQuery(sql);

				for (int i = 0; i <= Key.length-1; i++) {
					action_items = action_items + 1;
					row[action_items] = new TListRow();
					// One-based display number, so the first key shows as 1.
					row[action_items].number = action_items + 1;
					row[action_items].name = Name[i];
					
					row[action_items].key = Key[i];
					row[action_items].notes = "";
					boolean enbAdd = true;
					// The cursor is rescanned from the start for every key, and enbAdd stops the
					// scan at the first matching row.
					c.moveToFirst();
					while (!c.isAfterLast() && enbAdd) {
						if (c.getGuid("KeyName").equals(Key[i])) {
							row[action_items].guid = c.getGuid("GUID");
							row[action_items].isView = c.getBool("IsView");
							row[action_items].isAdd = c.getBool("IsAdd");
							row[action_items].isModified = c.getBool("IsModified");
							row[action_items].isDelete = c.getBool("IsDelete");
							enbAdd = false;
						}
				        c.moveToNext();
					}
					// No stored row for this key: the row gets a new GUID and all four flags
					// allowed.
					if (enbAdd) {
						row[action_items].guid = Global.newGuid();
						row[action_items].isView = true;
						row[action_items].isAdd = true;
						row[action_items].isModified = true;
						row[action_items].isDelete = true;
					}
				}
			} finally {
	            if(c != null) c.close();
	        }
        } catch (Exception e) {
			Global.addError("121", e);
		}
    }

    private static String quoteStr(final String value) {
    	return value == null ? null : value.replace("'", "''");
    }

    public void saveDetails(final String parentGUID) {
    	// For this fixed GUID nothing is written.
    	if (parentGUID.equals("00000000-0000-0000-0000-000000000000")) return;
        
        try {
        	String sql = " insert into UserOptions " +
    		" (Number, GUID, KeyName, IsView, IsAdd, IsModified, IsDelete, ParentGUID, UserGUID) " +
    		" values (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            
    		int action_items = 0;
        	// Number starts at 1 and follows row order. Each insert gets a newly generated GUID,
        	// not the guid read in the constructor, and a statement is compiled for every row.
        	for (int i = 0; i < rowCount; i++) {
    			action_items = action_items + 1;

    			ArbDbStatement insert = Global.con().compileStatement(sql);
    			insert.bindInt(1, action_items);
    			insert.bindGuid(2, Global.newGuid());
    			insert.bindStr(3, row[i].key);
    			insert.bindBool(4, row[i].isView);
    			insert.bindBool(5, row[i].isAdd);
    			insert.bindBool(6, row[i].isModified);
    			insert.bindBool(7, row[i].isDelete);
    			insert.bindGuid(8, parentGUID);
    			insert.bindGuid(9, Global.userGUID);
    			insert.executeInsert();
         	}
        } catch (Exception e) {
			Global.addError("122", e);
		}
    }

    public int getCountRow() {
    	return rowCount;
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

    /**
     * View holder kept in the convertView tag, holding each row's texts, check images and
     * clickable toggle areas.
     */
    private class  LayoutView {
    	TextView textNumber, textName, textNotes;
    	ImageView imageView, imageAdd, imageModified, imageDelete;
        LinearLayout layoutView, layoutAdd, layoutModified, layoutDelete;
        
        public void setBackgroundColor(int color) {
        	textNumber.setBackgroundColor(color);
        	textName.setBackgroundColor(color);
        	textNotes.setBackgroundColor(color);
    	
        	layoutView.setBackgroundColor(color);
        	layoutAdd.setBackgroundColor(color);
        	layoutModified.setBackgroundColor(color);
        	layoutDelete.setBackgroundColor(color);
    	}
    }
    
    @Override	
    public View getView(final int position, View convertView, ViewGroup parent) {

    	try {
		    	
    	LayoutInflater inflater = act.getLayoutInflater();
    		
    	LayoutView itemLayout;
        
        if (convertView == null) {
        	itemLayout = new LayoutView();
    	    
        	convertView = inflater.inflate(R.layout.box_users_options, null);		
    	    
    	    itemLayout.textNumber = (TextView)    convertView.findViewById(R.id.textNumber); Global.setSizeTextView(itemLayout.textNumber);
    	    itemLayout.textName = (TextView)    convertView.findViewById(R.id.textName); Global.setSizeTextView(itemLayout.textName);
    	    itemLayout.textNotes = (TextView)   convertView.findViewById(R.id.textNotes); Global.setSizeTextView(itemLayout.textNotes);
    	    
    	    itemLayout.imageView = (ImageView)   convertView.findViewById(R.id.imageView);
    	    itemLayout.imageAdd = (ImageView)    convertView.findViewById(R.id.imageAdd);
    	    itemLayout.imageModified = (ImageView)    convertView.findViewById(R.id.imageModified);
    	    itemLayout.imageDelete = (ImageView)    convertView.findViewById(R.id.imageDelete);
    	    
    	    itemLayout.layoutView = (LinearLayout) convertView.findViewById(R.id.layoutView);
	        	// Tags set here are overwritten on every bind below, because a recycled view can
	        	// later show another position.
	        	itemLayout.layoutView.setTag(Integer.valueOf(position));
	        	itemLayout.layoutView.setOnClickListener(new view_clicker());
	        
        	itemLayout.layoutAdd = (LinearLayout) convertView.findViewById(R.id.layoutAdd);
	        	itemLayout.layoutAdd.setTag(Integer.valueOf(position));
	        	itemLayout.layoutAdd.setOnClickListener(new add_clicker());
        	
        	itemLayout.layoutModified = (LinearLayout) convertView.findViewById(R.id.layoutModified);
	        	itemLayout.layoutModified.setTag(Integer.valueOf(position));
	        	itemLayout.layoutModified.setOnClickListener(new modified_clicker());
        	
        	itemLayout.layoutDelete = (LinearLayout) convertView.findViewById(R.id.layoutDelete);
	        	itemLayout.layoutDelete.setTag(Integer.valueOf(position));
	        	itemLayout.layoutDelete.setOnClickListener(new delete_clicker());
	        	
	        convertView.setTag(itemLayout);
	        
	        // Hiding happens only when a view is inflated; since isCard is fixed per adapter,
	        // recycled views keep that state.
	        if (!isCard) {
            	itemLayout.layoutAdd.setVisibility(View.GONE); 
            	itemLayout.layoutModified.setVisibility(View.GONE); 
            	itemLayout.layoutDelete.setVisibility(View.GONE);
            }
        } else {
        	itemLayout = (LayoutView) convertView.getTag();
        }
            
        if (row[position] != null) {
        	itemLayout.textNumber.setText(Integer.toString(row[position].number));
        	itemLayout.textName.setText(row[position].name);
        	itemLayout.textNotes.setText(row[position].notes);
        	
        	if (row[position].isView) itemLayout.imageView.setImageResource(R.drawable.check_true); 
        	  else itemLayout.imageView.setImageResource(R.drawable.check_false);
        	if (row[position].isAdd) itemLayout.imageAdd.setImageResource(R.drawable.check_true); 
              else itemLayout.imageAdd.setImageResource(R.drawable.check_false);
        	if (row[position].isModified) itemLayout.imageModified.setImageResource(R.drawable.check_true); 
              else itemLayout.imageModified.setImageResource(R.drawable.check_false);
        	if (row[position].isDelete) itemLayout.imageDelete.setImageResource(R.drawable.check_true); 
              else itemLayout.imageDelete.setImageResource(R.drawable.check_false);
        	
        	// Resetting each tag to the current position makes a tap on a recycled view flip the
        	// row it now shows, not the row it showed first.
        	itemLayout.layoutView.setTag(Integer.valueOf(position));
        	itemLayout.layoutView.setOnClickListener(new view_clicker());
        	
        	itemLayout.layoutAdd.setTag(Integer.valueOf(position));
        	itemLayout.layoutAdd.setOnClickListener(new add_clicker());
        	
        	itemLayout.layoutModified.setTag(Integer.valueOf(position));
        	itemLayout.layoutModified.setOnClickListener(new modified_clicker());
        	
        	itemLayout.layoutDelete.setTag(Integer.valueOf(position));
        	itemLayout.layoutDelete.setOnClickListener(new delete_clicker());
        } else {
        	 itemLayout.textNumber.setText("");
        	 itemLayout.textName.setText("");
        	 itemLayout.textNotes.setText("");
        }
       	 
      	// Alternating stripes: positions 0, 2 and 4 are white, and odd positions use
      	// colorNotEmpty.
      	if (position%2 == 0) itemLayout.setBackgroundColor(Color.WHITE); 
         else itemLayout.setBackgroundColor(colorNotEmpty);
        
    	} catch (Exception e) {
    		Global.addError("340", e);
    	}
        return convertView;
    	
    }
    
    /**
     * Each toggle listener reads the row position from the tapped view's tag, flips one flag and
     * redraws the list. Changes stay in memory until saveDetails writes them.
     */
    private class  view_clicker implements View.OnClickListener {
		@Override	
		public void onClick (View v){
			try {
				final int pos = (Integer) v.getTag();  
				row[pos].isView = !row[pos].isView;
				
				notifyDataSetChanged();
			} catch (Exception e) {
				Global.addError("341", e);
	    	}
		}
    }
    
    private class  add_clicker implements View.OnClickListener {
		@Override	
		public void onClick (View v){
			try {
				final int pos = (Integer) v.getTag();  
				row[pos].isAdd = !row[pos].isAdd;

				notifyDataSetChanged();
			} catch (Exception e) {
				Global.addError("342", e);
	    	}
		}
    }
    
    private class  modified_clicker implements View.OnClickListener {
		@Override	
		public void onClick (View v){
			try {
				final int pos = (Integer) v.getTag();  
				row[pos].isModified = !row[pos].isModified;

				notifyDataSetChanged();
			} catch (Exception e) {
				Global.addError("343", e);
	    	}
		}
    }
    
    private class  delete_clicker implements View.OnClickListener {
		@Override	
		public void onClick (View v){
			try {
				final int pos = (Integer) v.getTag();  
				row[pos].isDelete = !row[pos].isDelete;

				notifyDataSetChanged();
			} catch (Exception e) {
				Global.addError("344", e);
	    	}
		}
    }

	/**
	 * Redraws the list from the current row flags without reloading them.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}
}
