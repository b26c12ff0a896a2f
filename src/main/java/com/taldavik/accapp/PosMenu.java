/*
 * Provides a touch menu screen for ordering where many bill, navigation and drawer controls are
 * hidden at creation. startSettingWaiter then reads the current user's print, close and edit
 * permissions from the Hosts table on a background thread and re-shows the matching controls on
 * the UI thread. Selecting a material opens a full-screen info dialog filled from the Materials
 * table; its image, close and add buttons carry the material GUID in their view tags. The
 * dialogInfo field holds the one info dialog, replaced each time a new one opens.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbDialogImage;
import com.dalvevex.arbstandard.ArbImage;

public class PosMenu extends PosTouchBase {
    //region Members
    private Dialog dialogInfo;
    //endregion

    //region Ovverrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Hides controls this menu does not offer; the permission check may later show the
            // open-drawer control again.
            findViewById(R.id.layoutViewBill05).setVisibility(View.GONE);
            findViewById(R.id.layoutViewBill03).setVisibility(View.GONE);
            findViewById(R.id.layoutViewBill02).setVisibility(View.GONE);
            findViewById(R.id.layoutViewBill01).setVisibility(View.GONE);

            findViewById(R.id.layoutPosGift).setVisibility(View.GONE);
            findViewById(R.id.layoutOpenDrawer).setVisibility(View.GONE);
            findViewById(R.id.layoutDelivery).setVisibility(View.GONE);
            findViewById(R.id.layoutGrid).setVisibility(View.GONE);
            findViewById(R.id.layoutNumber).setVisibility(View.GONE);
            findViewById(R.id.layoutNext).setVisibility(View.GONE);
            findViewById(R.id.layoutLast).setVisibility(View.GONE);
            findViewById(R.id.layoutPrior).setVisibility(View.GONE);
            findViewById(R.id.layoutFirst).setVisibility(View.GONE);
            findViewById(R.id.layoutDetailsNotes).setVisibility(View.GONE);
            startSettingWaiter();
        } catch (Exception err) {
            Global.addError("269", err);
        }
    }

    /**
     * Empty override: the base implementation is not called from here.
     */
    @Override
    public void stateButton() {
    }

    /**
     * Empty override, so nothing is updated when info numbers are refreshed.
     */
    @Override
    public void setInfoNumber() throws Exception {
    }
    //endregion

    private static String sqlText(String value) {
        // Doubles single quotes so the value stays inside a quoted SQL literal, e.g. O'Neil
        // becomes O''Neil; String.valueOf turns null into the text "null".
        return String.valueOf(value).replace("'", "''");
    }

    //region Settings
    public void startSettingWaiter() {
        new Thread() {
            public void run() {
                ArbDbCursor c = null;
                // Both flags stay false when the user has no Hosts row, leaving print controls
                // hidden.
                boolean isPrint = false, isClose = false;
                try {
                    try {
                        String q = "select IsPrint, IsClose, IsEdit from Hosts where GUID = '" + sqlText(Global.userGUID) + "'";
                        c = Global.conSync().rawQuery(q);
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            isPrint = c.getBool("IsPrint");
                            isClose = c.getBool("IsClose");
                            // The edit permission goes straight into the global Setting and is
                            // only changed when a row is found.
                            Setting.isAllowModifyAfterPrinting = c.getBool("IsEdit");
                        }
                    } finally {
                        if (c != null) c.close();
                    }
                    // Copied into final locals because the UI runnable below cannot capture the
                    // reassigned isPrint and isClose.
                    final boolean isWaiterPrint = isPrint;
                    final boolean isWaiterClose = isClose;

                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // Only a user allowed both to print and to close gets the waiter
                                // print button and the open-drawer control.
                                if (isWaiterPrint && isWaiterClose) {
                                    findViewById(R.id.layoutPrintWaiter).setVisibility(View.VISIBLE);
                                    findViewById(R.id.layoutOpenDrawer).setVisibility(View.VISIBLE);
                                }

                                if (isWaiterPrint) {
                                    // The print-title button is shown and wired only when
                                    // isShowPrint is false; users without print rights always have
                                    // it hidden.
                                    if (!isShowPrint) {
                                        LinearLayout layout = (LinearLayout) findViewById(R.id.layoutPrintTitle);
                                        layout.setVisibility(View.VISIBLE);

                                        layout.setOnClickListener(new print_title_click());
                                        Global.addMes("layoutPrintTitle");
                                    }
                                } else {
                                    findViewById(R.id.layoutPrintTitle).setVisibility(View.GONE);
                                }
                            } catch (Exception err) {
                                Global.addError("200", err);
                            }
                        }
                    });
                } catch (Exception err) {
                    Global.addError("200", err);
                } finally {
                    // Runs whether the query succeeded or failed, so the wait dialog is always
                    // asked to close.
                    closeDialogWait(null);
                }
            }
        }.start();
    }

    @Override
    public boolean showInfoMaterial1(final String guidMat) {
        // Returns true straight away; the dialog is built later on the UI thread, so callers on a
        // background thread can use this.
        super.showInfoMaterial1(guidMat);

        runOnUiThread(new Runnable() {
            public void run() {
                showInfoMaterial2(guidMat);
            }
        });
        return true;
    }

    public boolean showInfoMaterial2(String guidMat) {
        try {
            // Closes any open info dialog first so only one is on screen.
            if (dialogInfo != null && dialogInfo.isShowing()) {
                dialogInfo.cancel();
            }

            dialogInfo = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialogInfo.setContentView(R.layout.mat_info);
            Global.setLayoutLang(dialogInfo, R.id.layout_main);
            Global.setColorLayout(null, dialogInfo, R.id.layout_main, true);
            dialogInfo.findViewById(R.id.layoutRefresh).setVisibility(View.INVISIBLE);

            ImageView imageMenu = (ImageView) dialogInfo.findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new info_menu_click());
            ImageView image = (ImageView) dialogInfo.findViewById(R.id.imageView);
            // The GUID is stored in view tags so the shared click handlers know which material
            // they act on.
            image.setTag(guidMat);
            image.setOnClickListener(new info_image_click());
            ArbDbButton butAdd = (ArbDbButton) dialogInfo.findViewById(R.id.butAdd);
            butAdd.setTag(guidMat);
            butAdd.setOnClickListener(new add_clicker());
            // Name comes from the language-dependent field and Price from the configured price
            // field, both aliased so the reads below stay fixed.
            String bottomString = " select " + Global.getFieldName() + " as Name, " + getPriceField() + " as Price, Size, Notes from Materials " +
                    " where GUID = '" + sqlText(guidMat) + "'";
            ArbDbCursor c = null;
            try {
                c = Global.conSync().rawQuery(bottomString);
                c.moveToFirst();
                // When no material row exists the dialog still opens, with the layout's default
                // texts.
                if (!c.isAfterLast()) {
                    String name = c.getStr("Name");
                    String price = c.getStr("Price");
                    String size = c.getStr("Size");
                    String notes = c.getStr("Notes");

                    dialogInfo.setTitle(name);
                    TextView textName = (TextView) dialogInfo.findViewById(R.id.textName);
                    textName.setText(name);
                    TextView textPrice = (TextView) dialogInfo.findViewById(R.id.textPrice);
                    textPrice.setText(price);
                    TextView textSize = (TextView) dialogInfo.findViewById(R.id.textSize);
                    textSize.setText(size);
                    // Empty size or notes hide their whole row rather than showing a blank value.
                    if (size.equals("")) {
                        dialogInfo.findViewById(R.id.layoutSize).setVisibility(View.GONE);
                    }
                    TextView textNotes = (TextView) dialogInfo.findViewById(R.id.textNotes);
                    textNotes.setText(notes);
                    if (notes.equals("")) {
                        dialogInfo.findViewById(R.id.layoutNotes).setVisibility(View.GONE);
                    }
                    // Prefers the "logo" image for the material and falls back to its plain image;
                    // the view keeps its default when neither loads.
                    Bitmap bmp = ArbImage.loadImage(this, Const.defPath, guidMat, "logo", true);
                    if (bmp == null) {
                        bmp = ArbImage.loadImage(this, Const.defPath, guidMat, true);
                    }
                    if (bmp != null) {
                        image.setImageBitmap(bmp);
                    }

                    TextView textTitle = (TextView) dialogInfo.findViewById(R.id.textTitle);
                    textTitle.setText(name);
                }
            } finally {
                if (c != null) c.close();
            }

            // Touching outside dismisses the dialog without adding the material.
            dialogInfo.setCanceledOnTouchOutside(true);
            dialogInfo.show();
        } catch (Exception err) {
            Global.addError("348", err);
        }
        return true;
    }
    //endregion

    //region Details
    public class info_image_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                String guid = (String) v.getTag();
                // Loads the same logo-then-plain image again and opens it in an image dialog;
                // nothing happens when no image is found.
                Bitmap bmp = ArbImage.loadImage(PosMenu.this, Const.defPath, guid, "logo", true);
                if (bmp == null) {
                    bmp = ArbImage.loadImage(PosMenu.this, Const.defPath, guid, true);
                }
                if (bmp != null) {
                    ArbDialogImage dialogImage = new ArbDialogImage();
                    dialogImage.Execute(PosMenu.this, bmp);
                }
            } catch (Exception ex) {
                Global.addError("348", ex);
            }
        }
    }

    public class info_menu_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // dialogInfo is assigned before this listener is attached, so it refers to the
                // dialog that owns the menu icon.
                dialogInfo.cancel();
            } catch (Exception ex) {
                Global.addError("348", ex);
            }
        }
    }

    private class add_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                String guid = (String) v.getTag();
                // Adds the material using the tagged GUID, then closes the info dialog.
                addMaterial(guid, true);
                dialogInfo.cancel();
            } catch (Exception ex) {
                Global.addError("348", ex);
            }
        }
    }
    //endregion
}
