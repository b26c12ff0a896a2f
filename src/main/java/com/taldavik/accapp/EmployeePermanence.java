/*
 * Records employee attendance by barcode. A scanned or typed barcode is looked up in Employees,
 * and on a match a Permanences row dated by editDate is inserted and the list reloaded. The list
 * is rebuilt through a new PermanenceAdapter whenever the date text changes. A camera scan
 * (request 2) records the code and reopens the scanner after one second, so scanning continues
 * until it is cancelled. A picked file (request 3) is imported as employees through Excel.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbStatement;

import java.util.Timer;
import java.util.TimerTask;

public class EmployeePermanence extends ArbDbStyleActivity {
    private CalendarEdit editDate;
    private ArbDBEditText editBarcode;
    private String title;

    public EmployeePermanence() {
        title = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_permanence);
        try {
            title = getString(R.string.employee_permanence);
            ((TextView) findViewById(R.id.textTitle)).setText(title);
            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main, true);

            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new menu_click());

            ImageView imageBarcode = (ImageView) findViewById(R.id.imageBarcode);
            imageBarcode.setOnClickListener(new barcode_click());

            ImageView imageFile = (ImageView) findViewById(R.id.imageFile);
            imageFile.setOnClickListener(new file_click());

            editBarcode = (ArbDBEditText) findViewById(R.id.editBarcode);
            editBarcode.setOnKeyListener(new barcode_enter());

            editDate = (CalendarEdit) findViewById(R.id.editDate);
            // The date control starts at the current month, and the list is loaded once before the
            // watcher is attached.
            editDate.execute(this);
            editDate.startMonth();

            reloadAdapter();
            editDate.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Every date change rebuilds the list for the new date.
                    reloadAdapter();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        } catch (Exception e) {
            Global.addError("462", e);
        }
    }

    /**
     * A new adapter is created on each reload rather than refreshing the existing one.
     */
    private void reloadAdapter() {
        ListView listPermanence = (ListView) findViewById(R.id.listPermanence);
        PermanenceAdapter adapter = new PermanenceAdapter(this, listPermanence, editDate.getDate());
        listPermanence.setAdapter(adapter);
    }

    private void openScanner() {
        try {
            // Request code 2 is matched in onActivityResult to handle the scan result.
            Global.openBarcode(this, 2);
        } catch (Exception e) {
            Global.addError("368", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 2) {
                // Only a successful scan restarts the scanner; cancelling it ends the loop.
                if (resultCode == RESULT_OK) {
                    String contents = data.getStringExtra("SCAN_RESULT");
                    searchBarcode(contents);
                    startTimeScanner();
                }
            } else if (requestCode == 3 && resultCode == RESULT_OK) {
                Uri uri = data.getData();
                // Content URIs are copied into the cache to get a readable file path, and other
                // URIs use their path directly.
                String file = "content".equals(uri.getScheme()) ? Global.copyToCache(this, uri, "employee_import") : uri.getPath();
                Excel excel = new Excel(Global.con(), "", true);
                excel.importEmployee(file);
                reloadAdapter();
            }
        } catch (Exception e) {
            Global.addError("046", e);
        }
    }
    
    /**
     * Returns true after inserting an attendance row, and false when the barcode matches no
     * employee or an error occurs.
     */
    private boolean searchBarcode(String barcode) {
        boolean r = true;
        try {
            barcode = barcode.trim();
            String employeeGUID = Global.con().getValueGuid("Employees", "GUID", "Barcode = '" + barcode.replace("'", "''") + "'");
            if (!employeeGUID.equals("00000000-0000-0000-0000-000000000000")) {
                String sql = " insert into Permanences " +
                        " (Number, GUID, Date, DateTime, EmployeeGUID, ModifiedDate, UserGUID) " +
                        " values " +
                        " (?, ?, ?, ?, ?, ?, ?) ";
                // The record number is the table's highest number plus one, e.g. 41 becomes 42.
                int number = Global.getMaxNumber("Permanences") + 1;
                ArbDbStatement insert = Global.con().compileStatement(sql);
                insert.bindInt(1, number);
                insert.bindGuid(2, Global.newGuid());
                // Date and DateTime come from the chosen date, while ModifiedDate is the current
                // time.
                insert.bindDate(3, editDate.getDate());
                insert.bindDateTime(4, editDate.getDateTime());
                insert.bindGuid(5, employeeGUID);
                insert.bindDateTime(6, Global.getDateTimeNow());
                insert.bindGuid(7, Global.userGUID);
                insert.executeInsert();
                // Clearing the field readies it for the next barcode.
                editBarcode.setText("");
                reloadAdapter();
            } else {
                // Selecting the unknown barcode lets the next input replace it.
                editBarcode.selectAll();
                Global.addMes("searchBarcode: Select ALL");
                r = false;
            }
        } catch (Exception e) {
            Global.addError("294", e);
            r = false;
        }
        return r;
    }

    /**
     * A one-shot timer fires after 1000 ms and cancels itself to free its thread. The Handler
     * posts back to the thread that created it so openScanner runs there, and nothing happens if
     * the activity is finishing.
     */
    private void startTimeScanner() {
        final Handler handler = new Handler();
        final Timer timer = new Timer();
        TimerTask testing = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!EmployeePermanence.this.isFinishing()) {
                            openScanner();
                        }
                    }
                });
            }
        };
        timer.schedule(testing, 1000);
    }

    private class menu_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            EmployeePermanence.this.finish();
        }
    }

    private class barcode_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            openScanner();
        }
    }

    private class file_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent();
                intent.setType("file/bak");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 3 sends the picked file to the import branch of onActivityResult.
                startActivityForResult(Intent.createChooser(intent, "Select File"), 3);
            } catch (Exception e) {
                Global.addError("351", e);
            }
        }
    }

    private class barcode_enter implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            try {
                // Only the key-down of Enter records, so one press is not handled twice; returning
                // true consumes the Enter key.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    String barcode = editBarcode.getStr().trim();
                    searchBarcode(barcode);
                    return true;
                }
            } catch (Exception e) {
                Global.addError("294", e);
            }
            return false;
        }
    }
}
