/*
 * Base activity for POS screens: default row layout, touch flag, and empty default hooks that
 * subclasses override as needed.
 */
package com.taldavik.accapp;

public class PosBase extends ArbDbPrinterActivity {
	public int rowBoxID = R.layout.arb_db_row;
	public boolean isTouchPos = false;
	
	// ---General---
	public void reloadTotal() {};
	public void infoCustomerLCD() {};
	public double getNumberCal() {return 0;};
	public void reloadMats(String where) {};
	public void addMaterial(String guid) {};
	public void addMaterial(String guid, boolean isNewRow) {};
	public boolean showInfoMaterial1(String guid) {return false;};
	public void showMaterials(String groupGUID) {};
}
