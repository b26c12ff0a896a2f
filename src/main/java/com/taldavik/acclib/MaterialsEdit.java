package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.taldavik.accapp.CardMaterials;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

/**
 * MaterialsEdit extends ArbDbSearchEdit class to provide a way to show the 
 * Materials search dialog.
 * The search dialog shows the list of the Materials table founded values when 
 * letters are typed in the input area.
 */
public class MaterialsEdit extends ArbDbSearchEdit
{
    public interface OnSetGuid {
        void onFocusChange(View v, boolean hasFocus);
    }

    public MaterialsEdit(Context context) {
		super(context);
	}

	public MaterialsEdit(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MaterialsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    /**
	 * Executes a Materials dialog.
	 * @param activity The parent activity of the dialog.
	 */
    public void execute(ArbDbStyleActivity activity) {
        this.tableName = "Materials";
        this.nameField = Global.getFieldName();
        this.latinNameField = Global.getFieldLatinName();
        // Five barcode columns are searched besides the name fields, so any of a material's
        // barcodes can match typed input.
        this.searchField1 = "Barcode";
        this.searchField2 = "Barcode2";
        this.searchField3 = "Barcode3";
        this.searchField4 = "Barcode4";
        this.searchField5 = "Barcode5";
        // When Setting.isAmountMatAuto is true, Qty becomes the addition column. The else branch
        // resets it to empty, so a value from an earlier call on this widget does not carry over.
        if (Setting.isAmountMatAuto)
            this.additionField = "Qty";
        else
            this.additionField = "";
        this.orderField = "Ord";
        this.isShowCode = Setting.isShowCode;
        this.isAutoBox = true;
        this.whereField = "(IsView=1)";
        execute(activity, Global.conSync(), 0);
    }

    /**
	 * Accepts a focus change listener but does not use it.
	 */
    public void setOnSetGuid(View.OnFocusChangeListener onSetGuid) {
    }
    
    /**
     * Gets the class of the Materials card dialog.
     */
    @Override
    public Class<?> openCard(){
        return CardMaterials.class;
    }

    /**
     * The Materials dialog drop box adapter.
     */
    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog dialog,
    		ArbDbSQL con, String sql) {
    	// The default path is empty, the activity is null and the box ID is -1, matching the other
    	// non-account adapters.
    	return new MaterialsAdapter(null, dialog, con, sql,
    			isShowCode, "", nameField, -1);
    }
}
