/*
 * Edits a customer or supplier record on top of ParentAccount, adding contact, location and
 * visibility fields plus a linked account GUID. The two radio buttons choose which stored default
 * parent applies: changing either one resets the parent field, and setParentDef writes a chosen
 * parent back to the matching Setting key. setStartFields, getRecordFiled and
 * addAndModifiedRowFiled must keep the same column order. The location button fills the latitude
 * and longitude fields from ArbDbLocation, and the web button opens a Google Maps URL built from
 * those two fields.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbLocation;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbInternet;

public class CardCustomers extends ParentAccount
{
    /**
     * Whichever of these radios is checked decides whether the customer default or the supplier
     * default is read and written.
     */
    private RadioButton radioCustomer;
    private RadioButton radioSupplier;
    private ArbDBEditText editPassword;
    private ArbDBEditText editPhone;
    private ArbDBEditText editMobile;
    private ArbDBEditText editAddress;
    private ArbDBEditText editAddress2;
    private ArbDBEditText editLatitude;
    private ArbDBEditText editLongitude;
    private ArbDBEditText editEmail;
    private CheckBox checkIsViewPos;
    private CheckBox checkIsWeb;

//*****************************

    public CardCustomers()
    {
        super();
    }

////*****************************

    @Override
    public void loadCreate()
    {
		// The layout has to be set before startSetting, because startSetting looks up every widget
		// in it.
		setContentView(R.layout.card_customers);

        startSetting();
    }

////*****************************

    @Override
    public void startSetting()
    {
        try
        {
            titleText = Global.lang.getLang(R.string.card_customers);
            tableName = "Customers";
            // The array size 4 matches indexes 0 to 3 below; adding a dependent table means
            // enlarging it.
            deleteTable = new ArbDbSearchActivity.DeleteTables[4];
            addDeleteTable(0, "Pos");
            addDeleteTable(1, "Bills", "CustGUID");
            addDeleteTable(2, "PosPatterns", "DefCustGUID");
            addDeleteTable(3, "OrdersWeb");

            // Phone and Mobile are handed to the base class as extra search columns.
            searchField1 = "Phone";
            searchField2 = "Mobile";

            isAdd = User.isAdd("card_customers");
            isModified = User.isModified("card_customers");
            isDelete = User.isDelete("card_customers");
            isImageCard = true;

            radioCustomer = (RadioButton)findViewById(R.id.radioCustomer);
            radioSupplier = (RadioButton)findViewById(R.id.radioSupplier);
            editPassword = (ArbDBEditText)findViewById(R.id.editPassword);
            editPhone = (ArbDBEditText)findViewById(R.id.editPhone);
            editMobile = (ArbDBEditText)findViewById(R.id.editMobile);
            editAddress = (ArbDBEditText)findViewById(R.id.editAddress);
            editAddress2 = (ArbDBEditText)findViewById(R.id.editAddress2);
            editLatitude = (ArbDBEditText)findViewById(R.id.editLatitude);
            editLongitude = (ArbDBEditText)findViewById(R.id.editLongitude);
            editEmail = (ArbDBEditText)findViewById(R.id.editEmail);
            checkIsViewPos = (CheckBox)findViewById(R.id.checkIsViewPos);
            checkIsWeb = (CheckBox)findViewById(R.id.checkIsWeb);

            ImageView imageLocation = (ImageView)findViewById(R.id.imageLocation2);
            imageLocation.setOnClickListener(new location_click());
            ImageView imageWeb = (ImageView)findViewById(R.id.imageWeb);
            imageWeb.setOnClickListener(new web_click());
            // onCheckedChanged fires both on check and on uncheck, so either event resets the
            // parent to the default for the radio that is now checked.
            radioCustomer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    changeTypeParent();
                }
            });
            radioSupplier.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    changeTypeParent();
                }
            });

            // Hiding these rows does not stop their checkbox values from being bound on save.
            if (Setting.isEnableWeb() == false) findViewById(R.id.layoutIsWeb).setVisibility(View.GONE);
            if (Global.isShowPos() == false) findViewById(R.id.layoutIsViewPos).setVisibility(View.GONE);
        }
        catch (Exception ex)
        {
            Global.addError("175", ex);
        }

		super.startSetting();
    }

    private void changeTypeParent()
    {
        try
        {
            // This overwrites whatever parent the user picked with the stored default for the
            // current customer or supplier choice.
            editParent.setGUID(getParentDef());
        }
        catch (Exception ex)
        {
            Global.addError("368", ex);
        }
    }

////*****************************

    @Override
    public void setStartFields()
    {
        // The order must match addAndModifiedRowFiled; AccountGUID comes last, and its value comes
        // from getAccountGuid rather than from a widget.
        addField("Password", TTypeField.String);
        addField("Phone", TTypeField.String);
        addField("Mobile", TTypeField.String);
        addField("Address", TTypeField.String);
        addField("Address2", TTypeField.String);
        addField("Latitude", TTypeField.String);
        addField("Longitude", TTypeField.String);
        addField("Email", TTypeField.String);
        addField("IsViewPos", TTypeField.Boolean);
        addField("IsWeb", TTypeField.Boolean);
        addField("AccountGUID", TTypeField.Guid);
    }

////*****************************

    @Override
    public void clearRow(boolean isFull)
    {
        // The base fields are cleared first, then this card's widgets.
        super.clearRow(isFull);

        try
        {
            editPassword.setText("");
            editPhone.setText("");
            editMobile.setText("");
            editAddress.setText("");
            editAddress2.setText("");
            editLatitude.setText("");
            editLongitude.setText("");
            editEmail.setText("");
            
            // New records start visible in POS and on the web.
            checkIsViewPos.setChecked(true);
            checkIsWeb.setChecked(true);
        }
        catch (Exception ex)
        {
            Global.addError("176", ex);
        }
    }

////*****************************

    @Override
    public void getRecordFiled(ArbDbCursor c)
    {
        // The base fills the shared account fields first; these reads then use the cursor's
        // by-name getters.
        super.getRecordFiled(c);
            
        try
        {
            editPassword.setText(c.getStr("Password"));
            editPhone.setText(c.getStr("Phone"));
            editMobile.setText(c.getStr("Mobile"));
            editAddress.setText(c.getStr("Address"));
            editAddress2.setText(c.getStr("Address2"));
            editLatitude.setText(c.getStr("Latitude"));
            editLongitude.setText(c.getStr("Longitude"));
            editEmail.setText(c.getStr("Email"));

            checkIsViewPos.setChecked(c.getBool("IsViewPos"));
            checkIsWeb.setChecked(c.getBool("IsWeb"));
        }
        catch (Exception ex)
        {
            Global.addError("177", ex);
        }
    }

////**********************************

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement insert, int index)
    {
        // The base hands in its last bound position. With input n, this binds n+1 through n+11 and
        // returns n+11.
        index++;
        try
        {
            insert.bindStr(index, editPassword.getStr());
            index++;
            insert.bindStr(index, editPhone.getStr());
            index++;
            insert.bindStr(index, editMobile.getStr());
            index++;
            insert.bindStr(index, editAddress.getStr());
            index++;
            insert.bindStr(index, editAddress2.getStr());
            index++;
            insert.bindStr(index, editLatitude.getStr());
            index++;
            insert.bindStr(index, editLongitude.getStr());
            index++;
            insert.bindStr(index, editEmail.getStr());
            index++;
            insert.bindBool(index, checkIsViewPos.isChecked());
            index++;
            insert.bindBool(index, checkIsWeb.isChecked());
            index++;
            insert.bindGuid(index, getAccountGuid());
        }
        catch (Exception ex)
        {
            Global.addError("179", ex);
        }

        return index;
    }

////*****************************

    public void afterAddRow(String cardGUID)
    {

    }

////*****************************

    @Override
    public void refreshData()
    {
		// Unlike the bonds-pattern card, the sync also covers the Accounts table, because each
		// customer row carries an AccountGUID.
		if (Setting.isSyncStartup())
            Global.act.showSyncOffline2(tableName, "Accounts", historyGUID);
    }
    
////*****************************

    @Override
    public String getParentDef()
    {
        // The default comes from Setting fields, so the value reflects the last parent saved by
        // setParentDef.
        String parentGUID;
        if (radioCustomer.isChecked())
            parentGUID = Setting.parentCustomerDef;
        else
            parentGUID = Setting.parentSupplierDef;
        return parentGUID;
    }
    
////*****************************

    @Override
    public void setParentDef(String parentGUID)
    {
        // A parentGUID equal to this literal leaves both defaults unchanged. Any other value is
        // stored in memory and also persisted through Setting.setStr under the key for the checked
        // radio.
        if (parentGUID.equals("00000000-0000-0000-0000-000000000000") == false)
        {
            if (radioCustomer.isChecked())
            {
                Setting.parentCustomerDef = parentGUID;
                Setting.setStr("parentCustomerDef", Setting.parentCustomerDef);
            }
            else
            {
                Setting.parentSupplierDef = parentGUID;
                Setting.setStr("parentSupplierDef", Setting.parentSupplierDef);
            }
        }
    }

////******************************

    private class location_click implements View.OnClickListener
	{	
		@Override
		public void onClick(View arg0)
		{
			try
			{
                ArbDbLocation arbLocation = new ArbDbLocation();
                ArbDbLocation.DbLocation dbLoc = arbLocation.getLocation(CardCustomers.this);
                // When no location comes back, the existing latitude and longitude text is kept.
                if (dbLoc != null)
                {
                    // Coordinates are stored as text; a fix at 24.5, 46.7 becomes "24.5" and
                    // "46.7".
                    editLatitude.setText(Double.toString(dbLoc.lat));
                    editLongitude.setText(Double.toString(dbLoc.lon));
                }
            } catch (Exception ex)
            {
                Global.addError("368", ex);
            }
		}
	}

////******************************

    private class web_click implements View.OnClickListener
	{	
		@Override
		public void onClick(View arg0)
		{
            // With latitude "24.5" and longitude "46.7", this yields a query of loc:24.5,46.7.
            // Empty fields are passed through without any check.
            String url = "http://maps.google.com/maps?q=loc:" + editLatitude.getStr() + "," + editLongitude.getStr();
            ArbInternet.openURL(CardCustomers.this, url);
        }
    }
}
