/*
 * Edits one row of the Reviews table: malady, treatment, drug, price, visit date and the linked
 * patient. The base card class loads a row through getRecordFiled, checks it with
 * isCheckBeforeAddModified, and binds it in addAndModifiedRowFiled in the same column order as
 * setStartFields. Before saving, deforeSave copies the code into the name and Latin name fields.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.PatientsEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardReviews extends ArbDbCardGeneral 
{
	private ArbDBEditText editMalady, editTreatment, editDrug, editPrice;
	private CalendarEdit editDate;
	private PatientsEdit editPatients;
	//============================================================================================
	@Override
	public void loadCreate() 
	{
		setContentView(R.layout.card_reviews);
		startSetting();
	}
	//============================================================================================
	@Override
	public void startSetting() 
	{
		try	
		{
			((TextView) findViewById(R.id.textTitle)).setText( Global.lang.getLang( R.string.reviews));
			tableName = "Reviews";
			isAdd = User.isAdd("reviews"); 
			isModified = User.isModified("reviews");
			isDelete = User.isDelete("reviews");
			// Review cards use images but not colours.
			isImageCard = true;
			isColorCard = false;
			//------------------------------------------------------------------------------------------
			editMalady = (ArbDBEditText) findViewById(R.id.editMalady);
			editTreatment = (ArbDBEditText) findViewById(R.id.editTreatment);
			editDrug = (ArbDBEditText) findViewById(R.id.editDrug);
			editPrice = (ArbDBEditText) findViewById(R.id.editPrice);
			editDate = (CalendarEdit) findViewById(R.id.editDate);
			// The date and patient editors get this activity through execute before clearRow or
			// getRecordFiled fill them.
			editDate.execute(this);
			editPatients = (PatientsEdit) findViewById( R.id.editPatients );
			editPatients.execute(this);
		}
		catch (Exception e) 
		{
			Global.addError("015", e );
		}
		super.startSetting();
	}
	//============================================================================================
	@Override
	public void clearRow(boolean isFull) 
	{
		super.clearRow( isFull);
		try
		{
			editMalady.setText("");
			editTreatment.setText("");
			editDrug.setText("");
			editPrice.setText("");
			editPatients.setText("");
			// A new review starts dated today, with the patient and all text fields empty.
			editDate.dateNow();
		}
		catch (Exception e)
		{
			Global.addError("183", e);
		}
	}
	//============================================================================================
	@Override
	public void setStartFields()
	{
    	addField("Malady",   TTypeField.String);
    	addField("Treatment",        TTypeField.String);
    	addField("Drug",   TTypeField.String);
    	// Price is stored and bound as a string, so it is saved exactly as typed, with no number
    	// check.
    	addField("Price",   TTypeField.String);
    	addField("Date",   TTypeField.Date );
    	addField("PatientGUID",      TTypeField.Guid );
	}
	//============================================================================================
	@Override
	public void getRecordFiled(ArbDbCursor c) 
	{
		try
		{
			// Values are read by column index looked up by name, so the order of the query's
			// columns does not matter here.
			editMalady.setText(c.getStr(c.getColumnIndex("Malady")));
			editTreatment.setText(c.getStr(c.getColumnIndex("Treatment")));
			editDrug.setText(c.getStr(c.getColumnIndex("Drug")));
			editPrice.setText(c.getStr(c.getColumnIndex("Price")));
			editDate.setDate(c.getDate(c.getColumnIndex("Date")));
			editPatients.setGUID(c.getGuid(c.getColumnIndex("PatientGUID")));
		}
		catch (Exception e) 
		{
			Global.addError("184", e);
		}
	}
	//============================================================================================
    @Override
    public boolean isCheckBeforeAddModified()
    {
		try
		{
			// Returning false stops the add or modify and shows a message asking the user to check
			// the patient, when the patient GUID equals the fixed value shown.
			if( editPatients.getGUID().equals("00000000-0000-0000-0000-000000000000")  )
			{
				Global.showMes(R.string.meg_check_patient);
				return false;
			}
		} 
	  	catch (Exception e)
	  	{
			Global.addError("185", e);
	  	}
    	return true;
    }
	//============================================================================================
	@Override
	public int addAndModifiedRowFiled ( ArbDbStatement insert, int pos )
	{
		try
		{
			// Binds six values after pos in the order of setStartFields and returns the last slot
			// used; for example, pos 2 on entry binds slots 3 to 8 and returns 8.
			pos++;
			insert.bindStr(pos, editMalady.getStr());
			pos++;
			insert.bindStr(pos, editTreatment.getStr());
			pos++;
			insert.bindStr(pos, editDrug.getStr());
			pos++;
			insert.bindStr(pos, editPrice.getStr());
			pos++;
			insert.bindDate(pos, editDate.getDate());
			pos++;
			insert.bindGuid(pos, editPatients.getGUID());
		} 
		catch (Exception e) 
		{
			Global.addError("583", e);
		}				
		return pos;
	}
	
	//============================================================================================
	@Override
	public void deforeSave() 
	{
		super.deforeSave();
		// The name and Latin name are both overwritten with the code on every save, so any text
		// typed into them is replaced.
		editName.setText(editCode.getStr());
		editLatinName.setText(editCode.getStr());
	}
}
