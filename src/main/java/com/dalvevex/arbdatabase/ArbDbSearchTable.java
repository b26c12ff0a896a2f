/*
 * Shows an adapter's rows in a title-less dialog built from a fixed layout and styled by the
 * shared language and colour helpers. The constructor only creates the dialog, execute fills and
 * shows it, and close dismisses it.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

public class ArbDbSearchTable
{
    public Dialog dialog;
    public ArbDbSearchTable(ArbDbStyleActivity activity)
    {
        dialog = new Dialog(activity);
    }
    public void execute(ArbDbBoxAdapter Adapter) {
        execute(Adapter,false);
    }
    /**
     * Window features must be requested before content is set, so requestWindowFeature runs ahead
     * of setContentView; any failure is logged instead of thrown.
     */
    public void execute(ArbDbBoxAdapter Adapter,boolean isSearchBox)
    {
        try
        {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.arb_db_search_table);
            ArbDbGlobal.setLayoutLang(dialog, R.id.layout_main);
            ArbDbGlobal.setColorLayout(null,dialog, R.id.layout_main, true);

            dialog.setTitle(ArbDbGlobal.getLang(R.string.integrated_billing));

            dialog.setCanceledOnTouchOutside(true);

            // Without isSearchBox both search rows are hidden, leaving only the list.
            if(!isSearchBox){

                dialog.findViewById(R.id.layoutArbSearch).setVisibility(View.GONE);
                dialog.findViewById(R.id.layoutArbSearchBox).setVisibility(View.GONE);
            }

            ListView lvMain = (ListView) dialog.findViewById(R.id.listArbSearch);

            lvMain.setAdapter(Adapter);
            dialog.show();
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("0024", ex);
        }
    }
    public void close()
    {
        try
        {
            dialog.dismiss();
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("0024", ex);
        }
    }
}
