/*
 * Builds a PDF from bitmaps and then shares or opens the finished file. Each bitmap becomes one
 * page. The constructor opens the output stream under external storage and creates the
 * PdfDocument. addDocument appends pages, and close writes the file and releases both the document
 * and the stream before handing the file on. So calls must run in that order, and no page can be
 * added after close. Below API 19 a message is shown, the document stays null, and the other
 * methods do nothing.
 */
package com.dalvevex.arbdatabase;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import com.dalvevex.arbstandard.ArbDirctory;
import com.dalvevex.arbstandard.ArbInternet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ArbDbPDF
{
    /**
     * Number of the last page added. It is raised before each page is built, so pages are numbered
     * from 1.
     */
    private int indexPage = 0;
    private String filePdf;
    private OutputStream outPdf;
    private PdfDocument document;
    private AppCompatActivity act;

    public ArbDbPDF(AppCompatActivity activity,String defPath)
    {
        try
        {
            act = activity;

            File sd = Environment.getExternalStorageDirectory();
            ArbDirctory.createDir(defPath + "documents//");
            // This path is relative. The stream below prefixes the external storage root to it,
            // while share and open receive this relative form.
            filePdf = defPath + "documents//preview.pdf";
            outPdf = new FileOutputStream(sd.getAbsolutePath() + filePdf);

            // KITKAT is API 19, so this check and the next one split exactly. Older versions get
            // only the message and never a document.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                ArbDbGlobal.showMes(R.string.mes_not_support_versions_android);
            if (Build.VERSION.SDK_INT >= 19)
                document = new PdfDocument();
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("0220", e);
        }
    }

    public void addDocument(Bitmap bmp)
    {
        try
        {
            if (bmp == null)
                return;
            if (Build.VERSION.SDK_INT >= 19)
            {
                indexPage++;
                // Every page has the same fixed size in PdfDocument units, whatever the size of
                // the bitmap.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(1190, 1684, indexPage).create();
                PdfDocument.Page page = document.startPage(pageInfo);
                Rect rect = new Rect(0, 0, 1190, 1684);
                // A null source rect takes the whole bitmap and stretches it to fill the page
                // rect, so its aspect ratio is not kept.
                page.getCanvas().drawBitmap(bmp, null, rect, null);
                document.finishPage(page);
            }
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("0221", e);
        }
    }

    public void close(final boolean isShare)
    {
        try
        {
            if (Build.VERSION.SDK_INT < 19)
                return;
            // writeTo needs an open document, so it must run before document.close().
            document.writeTo(outPdf);
            document.close();
            outPdf.flush();
            outPdf.close();
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("0222", e);
            // Returning here skips sharing or opening, so a failed write never hands off the file.
            // The finally block still runs.
            return;
        }
        finally
        {
            // The document and the stream are closed in separate try blocks. A failure on one does
            // not stop the other from closing, and each failure is logged on its own.
            try
            {
                if (Build.VERSION.SDK_INT >= 19 && document != null)
                    document.close();
            }
            catch (Exception e)
            {
                ArbDbGlobal.addError("0222", e);
            }
            try
            {
                if (outPdf != null)
                    outPdf.close();
            }
            catch (Exception e)
            {
                ArbDbGlobal.addError("0222", e);
            }
        }
        try
        {
            if (Build.VERSION.SDK_INT >= 19)
            {
                if (isShare)
                {
                    ArbInternet.shareFile(act, filePdf, "pdf", false);
                }
                else
                {
                    // Opening is posted to the UI thread, while sharing above is called on
                    // whatever thread runs close.
                    act.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            ArbInternet.openFile(act, filePdf, "application/pdf", false);
                        }
                    });
                }
            }
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("0222", e);
        }
    }
}
