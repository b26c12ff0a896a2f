/*
 * Shows report bitmaps as pages in a full-screen dialog and lets the user print them, share them
 * as a PDF or save a PDF. The constructor builds the dialog, wires four toolbar buttons and, when
 * given a single bitmap, turns it into the page array. It then shows the dialog and calls reload,
 * which adds one ImageView per page. Every action reads the shared reportBmp array. Dismissing the
 * dialog frees each bitmap and nulls the array, so the pages exist only while the dialog is open.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbPDF;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbprint.ArbPrinterClass;
import com.dalvevex.arbprint.ArbPrinterGlobal;

public class GeneralPreview {

    private ArbDbStyleActivity act;
    private Dialog dialog;
    /**
     * Page bitmaps shown, printed and exported; freed and set to null on dismiss.
     */
    private Bitmap[] reportBmp;
    /**
     * Keeps reload from starting a second run while one is pending; cleared once the page views
     * have been added.
     */
    private boolean isReload = false;
    private String printerGUID;
    /**
     * Looked up once from printerGUID; the General value selects the A4 paths in display, print
     * and PDF.
     */
    private ArbPrinterClass.PrinterCompany printerCompany;

    /**
     * When bmp is not null it replaces the reportBmp argument; when bmp is null, the given
     * reportBmp array is used as the pages.
     */
    public GeneralPreview(ArbDbStyleActivity act, String printerGUID, Bitmap bmp, Bitmap[] reportBmp) {
        try {
            this.act = act;
            this.reportBmp = reportBmp;
            this.printerGUID = printerGUID;
            printerCompany = Global.printerGlobal.getPrinterCompany(printerGUID);
            dialog = new Dialog(act, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.preview);
            Global.setLayoutLang(dialog, R.id.layout_main);
            Global.setColorLayout(null, dialog, R.id.layout_main, true);

            TextView label = (TextView) dialog.findViewById(R.id.textTitle);
            label.setText(Global.getLang(R.string.preview));

            ImageView imageMenu = (ImageView) dialog.findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new menu_click());
            ImageView imagePrint = (ImageView) dialog.findViewById(R.id.imagePrint);
            imagePrint.setOnClickListener(new print_click());
            ImageView imageShare = (ImageView) dialog.findViewById(R.id.imageShare);
            imageShare.setOnClickListener(new share_click());
            ImageView imagePdf = (ImageView) dialog.findViewById(R.id.imagePdf);
            imagePdf.setOnClickListener(new pdf_click());

            if (bmp != null) {
                // For the General printer company, bmp is turned into a page array by
                // printerGlobalA4, and bmp is freed only if that call returned an array. For any
                // other printer, a single page is made from bmp with Bitmap.createBitmap.
                if (printerCompany == ArbPrinterClass.PrinterCompany.General) {
                    this.reportBmp = ArbPrinterGlobal.printerGlobalA4(bmp);
                    if (this.reportBmp != null)
                        Global.freeBitmap(bmp);
                } else {
                    this.reportBmp = new Bitmap[1];
                    this.reportBmp[0] = Bitmap.createBitmap(bmp);
                }
            }

            // Dismissal, whether from the menu button, the back key or a touch outside, releases
            // every page bitmap.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    freeReport();
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // Page views are added only after the dialog is shown.
            reload();

        } catch (Exception ex) {
            Global.addError("159", ex);
        }
    }

    /**
     * The worker thread only posts the view building back to the UI thread, where views must be
     * created. It cancels the progress dialog in its finally block once the block is posted.
     */
    private void reload() {
        if (!isReload) {
            isReload = true;
            final ProgressDialog progress = ProgressDialog.show(act, "", Global.getLang(R.string.print_please_wait), true);
            Thread t = new Thread() {
                public void run() {
                    try {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (reportBmp != null) {
                                        LinearLayout layoutPreview = (LinearLayout) dialog.findViewById(R.id.layoutPreview);
                                        for (int i = 0; i < reportBmp.length; i++) {
                                            if (reportBmp[i] != null) {
                                                ImageView imageView = new ImageView(dialog.getContext());
                                                // General printers show each page through bitmapA4,
                                                // while others show the stored bitmap as is. Null
                                                // pages are skipped, and each view gets 5 px of
                                                // padding above and below.
                                                if (printerCompany == ArbPrinterClass.PrinterCompany.General)
                                                    imageView.setImageBitmap(ArbPrinterGlobal.bitmapA4(reportBmp[i]));
                                                else
                                                    imageView.setImageBitmap(reportBmp[i]);
                                                imageView.setPadding(0, 5, 0, 5);
                                                layoutPreview.addView(imageView);
                                            }
                                        }
                                    }
                                    isReload = false;
                                } catch (Exception ex) {
                                    Global.addError("358", ex);
                                }
                            }
                        });
                    } catch (Exception ex) {
                        Global.addError("358", ex);
                    } finally {
                        progress.cancel();
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Frees each non-null page and nulls its slot, then nulls the array, so a second call does
     * nothing.
     */
    private void freeReport() {
        try {
            if (reportBmp != null) {
                for (int i = 0; i < reportBmp.length; i++) {
                    if (reportBmp[i] != null) {
                        Global.freeBitmap(reportBmp[i]);
                        reportBmp[i] = null;
                    }
                }
                reportBmp = null;
            }
        } catch (Exception ex) {
            Global.addError("339", ex);
        }
    }

    /**
     * Only dismisses the dialog; freeing the pages happens in the dismiss listener.
     */
    private class menu_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                Global.addError("339", ex);
            }
        }
    }

    /**
     * Does nothing once the pages have been freed. Otherwise a worker thread adds every non-null
     * page, converted by bitmapA4, to a PDF under Const.defPath. close(isShare) then finishes it:
     * true from the share button, false from the PDF button.
     */
    private void createDocument(final boolean isShare) {
        if (reportBmp != null) {
            final ProgressDialog progress = ProgressDialog.show(act, "", Global.getLang(R.string.print_please_wait), true);
            Thread t = new Thread() {
                public void run() {
                    try {
                        ArbDbPDF pdf = new ArbDbPDF(act, Const.defPath);
                        for (int i = 0; i < reportBmp.length; i++) {
                            if (reportBmp[i] != null) {
                                Bitmap b = ArbPrinterGlobal.bitmapA4(reportBmp[i]);
                                pdf.addDocument(b);
                            }
                        }
                        // A fixed 100 ms pause before the document is closed.
                        sleep(100);
                        pdf.close(isShare);
                    } catch (Exception ex) {
                        Global.addError("359", ex);
                    } finally {
                        // The progress dialog is dismissed whether or not writing the PDF
                        // succeeded.
                        progress.dismiss();
                    }
                }
            };
            t.start();
        }
    }

    private class share_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                createDocument(true);

            } catch (Exception ex) {
                Global.addError("359", ex);
            }
        }
    }

    private class print_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // General printers get A4-converted pages sent from the last page to the first.
                // Other printers get the stored bitmaps from first to last. If the pages were
                // already freed, the exception is logged.
                if (printerCompany == ArbPrinterClass.PrinterCompany.General) {
                    for (int i = reportBmp.length - 1; i >= 0; i--) {
                        if (reportBmp[i] != null) {
                            Bitmap bmp = ArbPrinterGlobal.bitmapA4(reportBmp[i]);
                            Global.printerGlobal.printReport(act, bmp, printerGUID);
                        }
                    }
                } else {
                    for (int i = 0; i < reportBmp.length; i++) {
                        if (reportBmp[i] != null) {
                            Global.addMes("printBitmapNew0000");
                            Global.printerGlobal.printReport(act, reportBmp[i], printerGUID);
                        }
                    }
                }
            } catch (Exception ex) {
                Global.addError("360", ex);
            }
        }
    }

    private class pdf_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same document path as share, but close receives false.
            createDocument(false);
        }
    }
}
