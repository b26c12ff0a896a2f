/*
 * Screen that lets the user choose which data sets to send to a web endpoint, and edit the web
 * message, URL and receive flag, before exporting, deleting or pushing settings through ExportWeb.
 * onCreate fills the text fields from Setting. startPart then builds two parts, one of checkboxes
 * and one of action buttons, and readSetting restores the checkbox states. The export, delete and
 * settings actions first write checkbox states back to Setting and save the text fields through
 * saveOptions, then build an ExportWeb whose flags copy the checkboxes. Checkboxes and buttons are
 * found by the localized labels stored in the ID fields, so those must be set before any lookup.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbPartActivity;

public class SyncWeb extends ArbDbPartActivity {

    /**
     * Price column name, used both by the offer update and by every ExportWeb built here.
     */
    private String priceField = Global.getPriceField(6);
    private ArbDBEditText editMessage, editUrl;
    private CheckBox checkActive;

    /**
     * Each ID field holds a localized label that also serves as the guid of its checkbox or
     * button. They stay empty until startPart fills them.
     */
    private String customersID = "";
    private String groupsID = "";
    private String materialsID = "";
    private String galleryID = "";
    private String optionsID = "";
    private String imagesID = "";
    private String exportAllID = "";
    private String deleteAllID = "";
    private String optionsButID = "";
    private String offerID = "";
    private String exportID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_web);
        try {
            Global.setLayoutLang(this, R.id.layout_main);
            TextView title = (TextView) findViewById(R.id.textTitle);
            title.setText(Global.getLang(R.string.sync_web));
            editMessage = (ArbDBEditText) findViewById(R.id.editMessage);
            editUrl = (ArbDBEditText) findViewById(R.id.editUrl);
            checkActive = (CheckBox) findViewById(R.id.checkActive);
            // The stored message is kept in four pieces, so they are joined back into one string
            // for editing; saveOptions splits it again on save.
            editMessage.setText(Setting.webMessage0 + Setting.webMessage1 + Setting.webMessage2 + Setting.webMessage3);
            editUrl.setText(Setting.webUrl);
            checkActive.setChecked(Setting.isWebReceive);

            // back
            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            // The back image calls finish, which also saves the checkbox states.
            imageMenu.setOnClickListener(new menu_click());
            // init
            startPart();
            // read saved checks
            readSetting();
            // startPart must run before readSetting, because readSetting finds each checkbox by
            // the label that startPart assigns.
            Global.setColorLayout(this, R.id.layout_main, true);
        } catch (Exception e) {
            Global.addError("337", e);
        }
    }

    @Override
    public void startPart() {
        try {
            restartButtonMain();

            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_parts);

            // options check boxes
            customersID = Global.getLang(R.string.customers);
            groupsID = Global.getLang(R.string.groups);
            materialsID = Global.getLang(R.string.materials);
            galleryID = Global.getLang(R.string.gallery);
            optionsID = Global.getLang(R.string.acc_setting);
            imagesID = Global.getLang(R.string.images);
            // The same array is passed as captions and as guids, so each checkbox is later found
            // by its visible label.
            String items[] = {customersID, groupsID, materialsID, galleryID, optionsID, imagesID};
            linearLayout.addView(getPartMain(Global.getLang(R.string.options), items, items, false));

            // sync buttons
            exportID = Global.getLang(R.string.export);
            exportAllID = Global.getLang(R.string.export_all);
            // optionsButID gets the same label as optionsID. One is a button in the sync part and
            // the other is a checkbox in the options part.
            optionsButID = Global.getLang(R.string.acc_setting);
            deleteAllID = Global.getLang(R.string.delete_all);
            offerID = Global.getLang(R.string.default_offer);
            String itemsButtons[] = {offerID, exportID, optionsButID, "-", deleteAllID, "-", exportAllID};
            linearLayout.addView(getPartMain(Global.getLang(R.string.sync_web), itemsButtons, itemsButtons));
        } catch (Exception e) {
            Global.addError("138", e);
        }
    }

    // on click parts
    @Override
    public void clickPart(TButton but, int num) {
        // Buttons are matched by comparing the clicked guid with the stored labels in this order.
        // If two button labels had the same text, the earlier branch would handle the click.
        if (but.guid.equals(exportID)) {
            clickExport(false);
        } else if (but.guid.equals(exportAllID)) {
            clickExport(true);
        } else if (but.guid.equals(deleteAllID)) {
            clickDelete(true);
        } else if (but.guid.equals(optionsButID)) {
            clickSetting();
        } else if (but.guid.equals(offerID)) {
            try {
                // Sets each material's offer to its price plus one fifth of it; for example, a
                // price of 100 gives 100 + 100/5 = 120. The statement has no where clause, so all
                // rows change.
                String strSql = "update Materials set Offer = " + priceField + "+" + priceField + "/5 ";
                Global.con().execute(strSql);

            } catch (Exception e) {
                Global.addError("338", e);
            }
        }
    }

    // accessories
    private boolean isCustomers() {
        return getCheckBoxPart(customersID).isChecked();
    }
    private boolean isGroups() {
        return getCheckBoxPart(groupsID).isChecked();
    }
    private boolean isMaterials() {
        return getCheckBoxPart(materialsID).isChecked();
    }
    private boolean isGallery() {
        return getCheckBoxPart(galleryID).isChecked();
    }
    private boolean isOptions() {
        return getCheckBoxPart(optionsID).isChecked();
    }
    private boolean isImages() {
        return getCheckBoxPart(imagesID).isChecked();
    }

    // read setting
    private void readSetting() {
        try {
            // Each key is read with true as its default, so a data set never saved before starts
            // checked.
            getCheckBoxPart(customersID).setChecked(Setting.getBool("isSyncCustomers", true));
            getCheckBoxPart(groupsID).setChecked(Setting.getBool("isSyncGroups", true));
            getCheckBoxPart(materialsID).setChecked(Setting.getBool("isSyncMaterials", true));
            getCheckBoxPart(galleryID).setChecked(Setting.getBool("isSyncGallery", true));
            getCheckBoxPart(optionsID).setChecked(Setting.getBool("isSyncOptions", true));
            getCheckBoxPart(imagesID).setChecked(Setting.getBool("isSyncImages", true));
        } catch (Exception e) {
            Global.addError("338", e);
        }
    }

    // write setting
    private void writeSetting() {
        // Stores the six checkbox states under the same keys readSetting reads. It runs before the
        // export, delete and settings actions and from finish, so the selection survives leaving
        // the screen.
        try {
            Setting.setBool("isSyncCustomers", isCustomers());
            Setting.setBool("isSyncGroups", isGroups());
            Setting.setBool("isSyncMaterials", isMaterials());
            Setting.setBool("isSyncGallery", isGallery());
            Setting.setBool("isSyncOptions", isOptions());
            Setting.setBool("isSyncImages", isImages());
        } catch (Exception e) {
            Global.addError("148", e);
        }
    }

    // on click export
    private void clickExport(boolean isAll) {
        // isAll comes from the button: false for export and true for export all. The flags copied
        // below are read after writeSetting, so they match what was just saved.
        writeSetting();
        try {
            saveOptions();
            ExportWeb export = new ExportWeb(this, priceField);
            export.isCustomers = isCustomers();
            export.isGroups = isGroups();
            export.isMaterials = isMaterials();
            export.isGallery = isGallery();
            export.isImages = isImages();
            export.isOptions = isOptions();
            export.isAll = isAll;
            export.execute();
        } catch (Exception e) {
            Global.addError("137", e);
        }
    }

    // on click delete all
    private void clickDelete(boolean isAll) {
        // clickPart always calls this with true. It copies the same flags as clickExport but ends
        // in delete instead of execute.
        writeSetting();
        try {
            saveOptions();
            ExportWeb export = new ExportWeb(this, priceField);
            export.isGallery = isGallery();
            export.isCustomers = isCustomers();
            export.isGroups = isGroups();
            export.isMaterials = isMaterials();
            export.isImages = isImages();
            export.isOptions = isOptions();
            export.isAll = isAll;
            export.delete();
        } catch (Exception e) {
            Global.addError("137", e);
        }
    }

    // on click setting
    private void clickSetting() {
        // Sends only the settings data set, whatever the checkboxes show; the checkbox states are
        // still saved first.
        writeSetting();
        try {
            saveOptions();
            ExportWeb export = new ExportWeb(this, priceField);
            export.isGallery = false;
            export.isCustomers = false;
            export.isGroups = false;
            export.isMaterials = false;
            export.isImages = false;
            export.isOptions = true;
            export.isAll = false;
            export.execute();
        } catch (Exception e) {
            Global.addError("137", e);
        }
    }

    // save options
    private void saveOptions() {
        // Copies the message, URL and receive flag from the editors into Setting and persists them
        // with saveOptionWeb.
        try {
            String mes0 = editMessage.getText().toString().trim();
            String mes1 = "", mes2 = "", mes3 = "";
            // split message into parts of 255 characters
            if (mes0.length() > 3 * 255) {
                // The checks run from longest to shortest, so the first match sets how many pieces
                // are needed. Every piece but the last is exactly 255 characters, and the last
                // takes the rest. For a 600-character message the second branch runs: mes0 is
                // 0–255, mes1 is 255–510, mes2 is 510–600 (90 characters) and mes3 stays empty.
                // Anything past 1020 characters all ends up in mes3.
                mes3 = mes0.substring(3 * 255, mes0.length());
                mes2 = mes0.substring(2 * 255, 3 * 255);
                mes1 = mes0.substring((1 * 255), 2 * 255);
                mes0 = mes0.substring(0, 1 * 255);
            } else if (mes0.length() > 2 * 255) {
                mes2 = mes0.substring(2 * 255, mes0.length());
                mes1 = mes0.substring(1 * 255, 2 * 255);
                mes0 = mes0.substring(0, 1 * 255);
            }
            else if (mes0.length() > 1 * 255) {
                mes1 = mes0.substring((1 * 255), mes0.length());
                mes0 = mes0.substring(0, 1 * 255);
            }
            // save message
            Setting.webMessage0 = mes0;
            Setting.webMessage1 = mes1;
            Setting.webMessage2 = mes2;
            Setting.webMessage3 = mes3;
            // Shows each of the four pieces, each followed by an empty message.
            Global.addMes(Setting.webMessage0);
            Global.addMes("");
            Global.addMes(Setting.webMessage1);
            Global.addMes("");
            Global.addMes(Setting.webMessage2);
            Global.addMes("");
            Global.addMes(Setting.webMessage3);
            Global.addMes("");
            // save url
            Setting.webUrl = editUrl.getText().toString().trim();
            // save receive
            Setting.isWebReceive = checkActive.isChecked();
            Setting.saveOptionWeb();
        } catch (Exception e) {
            Global.addError("137", e);
        }
    }

    @Override
    public void finish() {
        writeSetting();
        // Saves the checkbox states on every way out of the screen, including the back image.
        super.finish();
    }

    // back menu click
    private class menu_click implements View.OnClickListener {
        public void onClick(View v) {
            SyncWeb.this.finish();
        }
    }
}
