package com.taldavik.accapp;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbstandard.ArbGlobal;
import com.taldavik.stubs.PrinterStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

    @Test
    public void probe() throws Exception {
        PrinterStub stub = new PrinterStub(9100);
        try {
            MainApp app = AppRun.start();
            app.showActivityReconnect(CardPrinters.class);
            CardPrinters card = AppRun.next(app);
            ((Spinner) card.findViewById(R.id.spinnerCompany)).setSelection(4);
            ((Spinner) card.findViewById(R.id.spinnerContact)).setSelection(1);
            AppRun.idle(200);
            ((EditText) card.findViewById(R.id.editServer)).setText("127.0.0.1");
            ((EditText) card.findViewById(R.id.editName)).setText("ESC");
            card.findViewById(R.id.imageTest).performClick();
            AppRun.waitFor(() -> stub.getBytes().length > 0, 8000);
            AppRun.idle(3000);
            System.out.println("BYTES " + stub.getBytes().length + " " + stub.getText().substring(0, Math.min(300, stub.getText().length())));
            System.out.println(ArbGlobal.messageMain);
        } finally {
            stub.close();
        }
    }
}
