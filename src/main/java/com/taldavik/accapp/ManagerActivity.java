/*
 * Screen for producing codes for a device ID and registering or removing that ID on two fixed
 * endpoints. onCreate binds the form fields, fills the agent and customer pickers, requests
 * runtime permissions and hides the main layout unless ArbSecurity.isDeveloper passes. The click
 * handlers derive a code from the ID (partial by bill count, or full), share it, or call setActive
 * or setDelete once for each endpoint and show both replies. Those two methods build a
 * form-encoded POST, read the whole response and return it prefixed with the action and endpoint
 * number.
 */
package com.taldavik.accapp;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldavik.acclib.GeneralSpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.ArbSecurity;
import com.dalvevex.arbstandard.ArbSystem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ManagerActivity extends ArbDbStyleActivity {

    private GeneralSpinner spinnerCustomer;
    private GeneralSpinner spinnerAgent;
    private ArbDBEditText editID;
    private ArbDBEditText editCode;
    private ArbDBEditText editCustomer;
    private ArbDBEditText editBills;
    private ArbDBEditText editNotes;
    private TextView textMessage;
    /**
     * setActive and setDelete use this endpoint when isUrl2 is false and connectionURL2 when it is
     * true.
     */
    private String connectionURL1 = "http://host-one.example/activates/index.php";
    private String connectionURL2 = "http://host-two.example/activates/index.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArbSystem.enableWeb4();
        setContentView(R.layout.manager_main);
        // Sets the shared static app mode to Manager, which any code reading ArbDbTypeApp.modeApp
        // will then see.
        ArbDbTypeApp.modeApp = ArbDbTypeApp.ModeApp.Manager;

        try{
            textMessage = (TextView) findViewById(R.id.textMessage);
            editID = (ArbDBEditText) findViewById(R.id.editID);
            spinnerAgent = (GeneralSpinner) findViewById(R.id.spinnerAgent);
            spinnerCustomer = (GeneralSpinner) findViewById(R.id.spinnerCustomer);
            editCode = (ArbDBEditText) findViewById(R.id.editCode);
            editCustomer = (ArbDBEditText) findViewById(R.id.editCustomer);
            editBills = (ArbDBEditText ) findViewById(R.id.editBills);
            editNotes = (ArbDBEditText ) findViewById(R.id.editNotes);

            editID.setText("");
            editCode.setText("");
            // Default bill count that clickPart feeds into the partial code and setActive sends as
            // "bills".
            editBills.setText("1500");

            //spinnerAgent:
            String[] itemsAgent = new String[] {"Karim", "Google", "Samir Nasser",  "Fadi Haddad",
                    "Nabil Saleh", "Tarek Mansour", "Rayan"};
            // setActive sends the text of the selected entry as the "agent" field.
            ArrayAdapter<String> adapterAgent = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, itemsAgent);
            adapterAgent.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerAgent.setAdapter(adapterAgent);

            //spinnerCustomer:
            String[] itemsCustomer = new String[] {"", "Special", "Gift", "Test", "Client 01", "Client 02", "Client 03",
                    "Client 04", "Client 05", "Client 06", "Client 07", "Client 08",
                    "Client 09", "Client 10", "Client 11", "Client 12",
                    "Client 13", "Client 14", "Client 15", "Client 16",
                    "Client 17", "Client 18", "Client 19", "Client 20", "Client 21", "Client 22"};
            // The first entry is empty. setActive reads the spinner only when editCustomer is
            // blank, so leaving both blank sends an empty customer.
            ArrayAdapter<String> adapterCustomer = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, itemsCustomer);
            adapterCustomer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCustomer.setAdapter(adapterCustomer);

            // Each permission helper goes through checkPermission, which asks only for permissions
            // not yet granted.
            permissionREAD_PHONE_STATE();
            permissionBLUETOOTH();
            permissionFullWifi();
            permissionACCESS_COARSE_LOCATION();
            permissionWRITE_EXTERNAL_STORAGE();

            // Developer:
            if (!ArbSecurity.isDeveloper(this)) {
                // The layout is hidden for non-developers. The buttons stay reachable only through
                // that layout.
                findViewById(R.id.layoutMain).setVisibility(View.GONE);
            }
        } catch (Exception e){}
    }

    @Override
    public void permissionREAD_PHONE_STATE() {
        checkPermission("android.permission.READ_PHONE_STATE");
    }
    /**
     * Fine location is requested before coarse location, each in its own separate request.
     */
    public void permissionACCESS_COARSE_LOCATION(){
        checkPermission("android.permission.ACCESS_FINE_LOCATION");
        checkPermission("android.permission.ACCESS_COARSE_LOCATION");
    }
    @Override
    public boolean checkPermission(@NonNull String permission){
        try {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                final int ACTIVITY_REQUEST_CODE = 23;
                ActivityCompat.requestPermissions(this, new String[]{permission}, ACTIVITY_REQUEST_CODE);
                return true;
            }
        }catch (Exception e) {
            Global.addError("646", e);
        }
        return false;
    }

    public void clickPart(View view) {
        // The partial code depends on both the trimmed ID and the bill count. Text that is not a
        // number goes through StrToInt.
        editCode.setText(ArbDbSecurity.getKeyBill(editID.getStr().trim(), ArbConvert.StrToInt(editBills.getStr())));
    }
    public void clickFull(View view) {
        editCode.setText(ArbDbSecurity.getKey(editID.getStr().trim()));
        // The full code comes with a bill count of 100000, which a later setActive sends.
        editBills.setText("100000");
    }
    public void clickShare(View view) {
        ArbInternet.shareText(this, "", editCode.getStr().trim());
    }
    public void clickDelete(View view) {
        // Endpoint 1 runs before endpoint 2, and their results are joined by a newline. The final
        // setText replaces any error text that either call wrote to textMessage.
        String message = setDelete(false);
        message += "\n" + setDelete(true);
        textMessage.setText(message);
    }
    public void clickActive(View view) {
        String message = setActive(false);
        message += "\n" + setActive(true);
        textMessage.setText(message);
    }
    public void clickWeb(View view) {
        ArbInternet.openURL(this, "http://www.host-one.example/activates/?ty=admin");
    }

    /**
     * Returns "Delete1: " or "Delete2: " followed by the trimmed response, or "" for an empty ID.
     * On an exception, the message goes to textMessage and whatever text was read so far is still
     * returned.
     */
    public String setDelete(boolean isUrl2) {
        String text = "";
        try {
            String id = editID.getStr().trim();
            if (id.equals("")) {
                textMessage.setText("ID: Error");
                return "";
            }

            String connectionURL = connectionURL1;
            if (isUrl2) {
                connectionURL = connectionURL2;
            }

            String data = "ty=" + URLEncoder.encode("delete", "UTF-8");
            data += "&imei=" + id;
            URL url = new URL(connectionURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set, to 2 seconds, and no read timeout is set.
            conn.setConnectTimeout(2000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestMethod("POST");

            // The body is written and the writer closed before getInputStream, which is what sends
            // the request and waits for the response.
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();

            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
            BufferedReader reader = new BufferedReader(isr);

            String line = null;
            while ((line = reader.readLine()) != null)
            {
                // Each line is trimmed and joined with newlines, and the final trim on return
                // removes the trailing one.
                text += line.trim() + "\n";
            }
            isr.close();
            reader.close();

        } catch (Exception e) {
            textMessage.setText(e.getMessage());
        }

        return isUrl2 ? "Delete2: " + text.trim() : "Delete1: " + text.trim();
    }

    /**
     * Requires both a non-empty ID and a non-empty code, and reports whichever is missing first.
     * It sends the ID, code, agent, customer, notes and bill count as the "manager" action.
     */
    public String setActive(boolean isUrl2) {
        String text = "";
        try {
            String id = editID.getStr().trim();
            String code = editCode.getStr().trim();
            if (id.equals("")) {
                textMessage.setText("ID: Error");
                return "";
            } else if (code.equals("")){
                textMessage.setText("Code: Error");
                return "";
            }

            String agent = spinnerAgent.getSelectedItem().toString();
            String customer = editCustomer.getStr().trim();
            // A typed customer name takes precedence over the spinner selection.
            if (customer.equals("")) {
                customer = spinnerCustomer.getSelectedItem().toString();
            }
            String notes = editNotes.getStr().trim();
            // The bill count is read as an int, and it is the value last shown in editBills, which
            // clickFull overwrites with 100000.
            int bills  = editBills.getInt();

            String connectionURL = connectionURL1;
            if (isUrl2) {
                connectionURL = connectionURL2;
            }

            String data = "ty=" + URLEncoder.encode("manager", "UTF-8");
            data += "&imei=" + id;
            data += "&key1=" + code;
            data += "&agent=" + agent;
            data += "&customer=" + customer;
            data += "&notes=" + notes;
            data += "&bills=" + Integer.toString(bills);
            URL url = new URL(connectionURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(2000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestMethod("POST");

            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();

            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
            BufferedReader reader = new BufferedReader(isr);

            String line = null;
            while ((line = reader.readLine()) != null)
            {
                text += line.trim() + "\n";
            }
            isr.close();
            reader.close();
        } catch (Exception e) {
            textMessage.setText(e.getMessage());
        }

        // The prefix tells the two endpoint replies apart once clickActive joins them.
        return isUrl2 ? "Active2: " + text.trim() : "Active1: " + text.trim();
    }

}
