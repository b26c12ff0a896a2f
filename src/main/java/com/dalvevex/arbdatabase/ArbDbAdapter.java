/*
 * A BaseAdapter that reports no items and builds no views itself, and acts as a holder for row
 * data plus three optional callbacks. Each setCurrent or setStart method forwards to its
 * registered listener and does nothing when none is set.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class ArbDbAdapter extends BaseAdapter {
	/**
	 * row and rowCount are public and never read here; getCount returns 0 whatever they hold.
	 */
	public ArbDbClass.ArRow[] row;
	public int rowCount = 0;
	public OnSetRow mOnSetRow;
	public OnSetLongRow mOnSetLongRow;
	public OnStartSetting mOnStartSetting;
	public Dialog dlg;
	
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
	public interface OnSetRow {
		void onSetRow(ArbDbClass.ArRow row);
	}
	
	public void setOnSetRow(OnSetRow l){
		mOnSetRow = l;
	}
	
	public void setCurrentRow(ArbDbClass.ArRow row){
		if (mOnSetRow != null){
			mOnSetRow.onSetRow(row);
		}
	}
	
	public interface OnSetLongRow {
		void onSetLongRow(ArbDbClass.ArRow row);
	}
	
	public void setOnSetLongRow(OnSetLongRow l){
		mOnSetLongRow = l;
	}
	
	public void setCurrentLongRow(ArbDbClass.ArRow row){
		if (mOnSetLongRow != null){
			mOnSetLongRow.onSetLongRow(row);
		}
	}
	
	public interface OnStartSetting {
		void onStartSetting();
	}
	
	public void setOnStartSetting(OnStartSetting l){
		mOnStartSetting = l;
	}
	
	public void setStartSetting(){
		if (mOnStartSetting != null){
			mOnStartSetting.onStartSetting();
		}
	}

}
