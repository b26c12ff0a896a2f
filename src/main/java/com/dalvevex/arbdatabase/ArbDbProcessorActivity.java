/*
 * Diagnostics screen for the app's message log, the main connection's SQL log and statement
 * counters, and, when a sync connection exists, its counters and SQL log in an extra panel.
 * ArbDbProcessor builds the content once. It appends the counters to the shared message log
 * through addMes, then fills the text views from global state. The buttons clear the statistics,
 * share the collected texts, or close the screen. Tapping the barcode image starts a scan, and its
 * result goes to the main connection's executeFile. clearMes is static and resets the same shared
 * state for both connections.
 */
package com.dalvevex.arbdatabase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbprint.ArbPrinterBase;
import com.dalvevex.arbstandard.ArbInternet;

public class ArbDbProcessorActivity extends ArbDbStyleActivity
{
    /**
     * The layout must be set before ArbDbProcessor runs, because that method looks up every view
     * by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.arb_db_processor);
        ArbDbProcessor();
    }

    /**
     * Any exception here is logged, and the views and listeners after the failing step stay unset.
     */
    public void ArbDbProcessor()
    {
        try
        {
            float d = ArbDbGlobal.activity.getResources().getDimension(R.dimen.arb_dimens);
            ArbDbGlobal.addMes("Dimens: " + Float.toString(d));
            // mesBill is framed by separator lines in the log and then emptied. So each visit
            // shows only the text gathered since the previous visit.
            ArbDbGlobal.addMes("-----------------mesBill-----------------");
            ArbDbGlobal.addMes(ArbDbGlobal.activity.mesBill);
            ArbDbGlobal.addMes("-----------------mesBill-----------------");
            ArbDbGlobal.activity.mesBill = "";

            if (ArbDbGlobal.conApp != null)
            {
                ArbDbGlobal.addMes("IndexBmpPrint: " + Integer.toString(ArbPrinterBase.indexBmpPrint));
                ArbDbGlobal.addMes("IndexBmpRecycle: " + Integer.toString(ArbPrinterBase.indexBmpRecycle));
                // Bitmaps still held, as printed minus recycled: 12 printed and 9 recycled logs 3.
                ArbDbGlobal.addMes("IndexBmpMemory: " + Integer.toString(ArbPrinterBase.indexBmpPrint - ArbPrinterBase.indexBmpRecycle));
                ArbDbGlobal.addMes("ProcessorTotal: " + Integer.toString(ArbDbGlobal.conApp.getTotalProcessor()));
                ArbDbGlobal.addMes("ProcessorEdit: " + Integer.toString(ArbDbSearchEdit.indexProcessorSelect));
                ArbDbGlobal.addMes("ProcessorExecute: " + Integer.toString(ArbDbGlobal.conApp.indexProcessorExecute));
                ArbDbGlobal.addMes("ProcessorQuery: " + Integer.toString(ArbDbGlobal.conApp.indexProcessorQuery));
                ArbDbGlobal.addMes("ProcessorSelect: " + Integer.toString(ArbDbGlobal.conApp.indexProcessorSelect));
                ArbDbGlobal.addMes("ProcessorStatement: " + Integer.toString(ArbDbGlobal.conApp.indexProcessorStatement));
                ArbDbGlobal.addMes("TransactionBegin: " + Integer.toString(ArbDbGlobal.conApp.indexTransactionBegin));
                ArbDbGlobal.addMes("TransactionSuccessful: " + Integer.toString(ArbDbGlobal.conApp.indexTransactionSuccessful));
                ArbDbGlobal.addMes("TransactionRollback: " + Integer.toString(ArbDbGlobal.conApp.indexTransactionRollback));

                // The offline panel and the sync counters appear only when a sync connection
                // exists.
                if(ArbDbGlobal.conSync!=null)
                {
                    findViewById(R.id.scrollOffline).setVisibility(View.VISIBLE);

                    ArbDbGlobal.addMes("ProcessorSyncTotal: " + Integer.toString(ArbDbGlobal.conSync.getTotalProcessor()));
                    ArbDbGlobal.addMes("ProcessorSyncExecute: " + Integer.toString(ArbDbGlobal.conSync.indexProcessorExecute));
                    ArbDbGlobal.addMes("ProcessorSyncQuery: " + Integer.toString(ArbDbGlobal.conSync.indexProcessorQuery));
                    ArbDbGlobal.addMes("ProcessorSyncSelect: " + Integer.toString(ArbDbGlobal.conSync.indexProcessorSelect));
                    ArbDbGlobal.addMes("ProcessorSyncStatement: " + Integer.toString(ArbDbGlobal.conSync.indexProcessorStatement));

                    TextView textOffline = (TextView) findViewById(R.id.textOffline);
                    textOffline.setText(ArbDbGlobal.conSync.mesSQL);
                }

                // The SQL text comes straight from the connection, not from the message log.
                TextView textSql = (TextView) findViewById(R.id.textSql);
                textSql.setText(ArbDbGlobal.conApp.mesSQL);
            }
            else
            {
                ArbDbGlobal.addMes("con: NULL");
            }

            // messageMain is read only after all the addMes calls above have run.
            TextView textMes = (TextView) findViewById(R.id.textMes);
            textMes.setText(ArbDbGlobal.messageMain);

            // Tags pick the action in processor_clicker: 1 clears and closes, 2 shares, and the
            // cancel button's 0 falls to the default, which only closes.
            Button butClear = (Button) findViewById(R.id.butClear);
            butClear.setTag(1);
            butClear.setOnClickListener(new processor_clicker());

            Button butShare = (Button) findViewById(R.id.butShare);
            butShare.setTag(2);
            butShare.setOnClickListener(new processor_clicker());

            Button butCancel = (Button) findViewById(R.id.buttonCancel);
            butCancel.setTag(0);
            butCancel.setOnClickListener(new processor_clicker());

            ImageView imageBarcode = (ImageView) findViewById(R.id.imageBarcode);
            imageBarcode.setOnClickListener(new barcode_click());
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("0153", e);
        }
    }

    /**
     * Resets the shared log text and the search-edit counter. For each connection that exists, it
     * also resets the SQL log and every counter. Being static, it can be called without an
     * instance of this screen.
     */
    public static void clearMes()
    {
        try
        {
            ArbDbGlobal.messageMain = "";
            ArbDbSearchEdit.indexProcessorSelect = 0;

            if (ArbDbGlobal.conApp != null)
            {
                ArbDbGlobal.conApp.mesSQL = "";
                ArbDbGlobal.conApp.indexProcessorTotal = 0;
                ArbDbGlobal.conApp.indexProcessorExecute = 0;
                ArbDbGlobal.conApp.indexProcessorQuery = 0;
                ArbDbGlobal.conApp.indexProcessorSelect = 0;
                ArbDbGlobal.conApp.indexProcessorStatement = 0;
                ArbDbGlobal.conApp.indexTransactionBegin = 0;
                ArbDbGlobal.conApp.indexTransactionSuccessful = 0;
                ArbDbGlobal.conApp.indexTransactionRollback = 0;
            }

            if (ArbDbGlobal.conSync != null)
            {
                ArbDbGlobal.conSync.mesSQL = "";
                ArbDbGlobal.conSync.indexProcessorTotal = 0;
                ArbDbGlobal.conSync.indexProcessorExecute = 0;
                ArbDbGlobal.conSync.indexProcessorQuery = 0;
                ArbDbGlobal.conSync.indexProcessorSelect = 0;
                ArbDbGlobal.conSync.indexProcessorStatement = 0;
                ArbDbGlobal.conSync.indexTransactionBegin = 0;
                ArbDbGlobal.conSync.indexTransactionSuccessful = 0;
                ArbDbGlobal.conSync.indexTransactionRollback = 0;
            }
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("0146", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            // 10 matches the request code that barcode_click passes to openBarcode.
            if (requestCode == 10)
            {
                if (resultCode == RESULT_OK)
                {
                    // The scanned text goes unchanged to executeFile, and the screen closes only
                    // after that call returns. If data is null, this throws and is logged.
                    String sql = data.getStringExtra("SCAN_RESULT");
                    ArbDbGlobal.conApp.executeFile(sql);
                    finish();
                }
                else if (resultCode == RESULT_CANCELED)
                {
                    // Result codes other than OK and CANCELED are ignored.
                    showMes(ArbDbGlobal.getLang(R.string.cancel_barcode));
                }
            }
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("0018", e);
        }
    }

    private class processor_clicker implements View.OnClickListener
    {
        public void onClick(View v)
        {
            try
            {
                int id = (Integer) v.getTag();

                switch (id)
                {
                    case 1:
                        clearMes();
                        finish();
                        break;
                    // Each text is shared in a separate call, and the offline text only when a
                    // sync connection exists. Afterwards the statistics are cleared and the screen
                    // closes, as with tag 1.
                    case 2:

                        TextView textMes = (TextView) findViewById(R.id.textMes);
                        TextView textSql = (TextView) findViewById(R.id.textSql);
                        TextView textOffline = (TextView) findViewById(R.id.textOffline);

                        ArbInternet.shareText(ArbDbGlobal.activity, "", textMes.getText().toString());
                        ArbInternet.shareText(ArbDbGlobal.activity, "", textSql.getText().toString());
                        if(ArbDbGlobal.conSync!=null)
                            ArbInternet.shareText(ArbDbGlobal.activity, "", textOffline.getText().toString());
                        clearMes();
                        finish();
                        break;
                    case 3:
                        break;
                    default:
                        finish();
                        break;
                }
            }
            catch (Exception e)
            {
                ArbDbGlobal.addError("0084", e);
            }
        }
    }

    private class barcode_click implements View.OnClickListener
    {
        public void onClick(View v)
        {
            try
            {
                ArbDbGlobal.openBarcode(ArbDbProcessorActivity.this, 10);
            }
            catch (Exception e)
            {
                ArbDbGlobal.addError("0200", e);
            }
        }
    }
}
