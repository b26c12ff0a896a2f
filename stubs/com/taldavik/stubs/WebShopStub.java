/*
 * Stand-in for the web shop site (Setting.webUrl), not the real site: a small HTTP server on
 * 127.0.0.1 that keeps what the app's ExportWeb sends and answers GetUrlWeb's queries from what it
 * holds. Sign-ups, payments and orders are put in by a test through the add... methods.
 *
 * Protocol (as GetUrlWeb/ExportWeb and their callers use it): every request is
 * <url>?user=U&pass=P&<query>; answers and pushed bodies are records ending in ';' whose fields
 * end in ',', text escaped as the app's currectString does (\\ \c \s \n \r).
 *   GET  full_register                  -> number,id,first,last,password,address,address2,email,phone,mobile,latitude,longitude,;
 *   GET  delete_register&id=N           -> ok
 *   GET  full_payment                   -> number,id,customerGUID,billGUID,reference,date,amount,;
 *   GET  delete_payment&id=N            -> ok
 *   GET  full_orders                    -> number,id,customerGUID,payType,billGUID,date,notes,;
 *   GET  full_orderitmes&order_id=N     -> number,orderId,materialGUID,qty,price,unity,notes,;
 *   GET  delete_order&order_id=N        -> ok (the bill keeps its state)
 *   GET  statebill&state=S&bill_guid=G  -> ok
 *   POST export_table&table=T[&all=ok]  -> ok; rows kept by their first field, all=ok replaces T
 *   GET  delete_table&table=T           -> ok (T may also be Images)
 *   POST export_image&guid=G            -> ok; the body is the image file
 * Any other query answers 400. After setLogin, a wrong user or pass answers 403. Tests start and
 * close it; the app never does. Point the app at it with Setting.webUrl = stub.getUrl().
 */
package com.taldavik.stubs;

import com.dalvevex.arbstandard.ArbGlobal;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebShopStub {

    private final HttpServer server;
    private String user = null, pass = null;
    private int nextId = 1;
    private final Map<Integer, String[]> registers = new LinkedHashMap<Integer, String[]>();
    private final Map<Integer, String[]> payments = new LinkedHashMap<Integer, String[]>();
    private final Map<Integer, String[]> orders = new LinkedHashMap<Integer, String[]>();
    private final Map<Integer, List<String[]>> orderItems = new HashMap<Integer, List<String[]>>();
    private final Map<String, Integer> billStates = new HashMap<String, Integer>();
    private final Map<String, Map<String, String[]>> tables = new HashMap<String, Map<String, String[]>>();
    private final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
    private final List<String> requests = new ArrayList<String>();

    /** Listens on 127.0.0.1:port (0 takes a free port, see getPort). */
    public WebShopStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for Setting.webUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/shop";
    }

    public void close() {
        server.stop(0);
    }

    /** From now on only this user and password are let in. */
    public synchronized void setLogin(String user, String pass) {
        this.user = user;
        this.pass = pass;
    }

    // ---------------- rows a test puts in ----------------

    /** A customer sign-up on the site; returns its id. */
    public synchronized int addRegister(String firstName, String lastName, String password, String address,
                                        String address2, String email, String phone, String mobile,
                                        String latitude, String longitude) {
        int id = nextId++;
        registers.put(id, new String[]{firstName, lastName, password, address, address2, email, phone, mobile, latitude, longitude});
        return id;
    }

    /** A payment made on the site; returns its id. */
    public synchronized int addPayment(String customerGUID, String billGUID, String reference, String date, double amount) {
        int id = nextId++;
        payments.put(id, new String[]{customerGUID, billGUID, reference, date, Double.toString(amount)});
        return id;
    }

    /** An order placed on the site (its bill state starts at 0); returns its id. */
    public synchronized int addOrder(String customerGUID, int payType, String billGUID, String date, String notes) {
        int id = nextId++;
        orders.put(id, new String[]{customerGUID, Integer.toString(payType), billGUID, date, notes});
        orderItems.put(id, new ArrayList<String[]>());
        billStates.put(billGUID, 0);
        return id;
    }

    public synchronized void addOrderItem(int orderId, String materialGUID, double qty, double price, int unity, String notes) {
        orderItems.get(orderId).add(new String[]{materialGUID, Double.toString(qty), Double.toString(price), Integer.toString(unity), notes});
    }

    // ---------------- what the site holds ----------------

    public synchronized int countRegisters() {
        return registers.size();
    }

    public synchronized int countPayments() {
        return payments.size();
    }

    public synchronized int countOrders() {
        return orders.size();
    }

    /** The state the app last set for a bill, or null. */
    public synchronized Integer getBillState(String billGUID) {
        return billStates.get(billGUID);
    }

    /** Rows ExportWeb sent for a table (Customers, Groups, Materials, Gallery, Options), fields unescaped. */
    public synchronized List<String[]> getRows(String table) {
        Map<String, String[]> rows = tables.get(table);
        return rows == null ? new ArrayList<String[]>() : new ArrayList<String[]>(rows.values());
    }

    /** The row of a table whose first field (GUID, or option name) is key, or null. */
    public synchronized String[] getRow(String table, String key) {
        Map<String, String[]> rows = tables.get(table);
        return rows == null ? null : rows.get(key);
    }

    public synchronized byte[] getImage(String guid) {
        return images.get(guid);
    }

    public synchronized int countImages() {
        return images.size();
    }

    /** Every query received, in order, without the login part. */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    // ---------------- HTTP ----------------

    private void answer(HttpExchange exchange) throws IOException {
        int code = 200;
        String text = "ok";
        try {
            Map<String, String> q = new HashMap<String, String>();
            String query = exchange.getRequestURI().getRawQuery();
            String logged = "";
            for (String part : (query == null ? "" : query).split("&")) {
                int i = part.indexOf('=');
                if (i < 0)
                    continue;
                String key = URLDecoder.decode(part.substring(0, i), "UTF-8");
                q.put(key, URLDecoder.decode(part.substring(i + 1), "UTF-8"));
                if (!key.equals("user") && !key.equals("pass"))
                    logged += "&" + part;
            }
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                requests.add(logged);
                if (user != null && (!user.equals(q.get("user")) || !pass.equals(q.get("pass")))) {
                    code = 403;
                    text = "login";
                } else {
                    text = handle(q, body);
                    if (text == null) {
                        code = 400;
                        text = "unknown";
                    }
                }
            }
        } catch (Exception e) {
            code = 400;
            text = String.valueOf(e);
        }
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    // null for a query the site does not know
    private String handle(Map<String, String> q, byte[] body) {
        StringBuilder res = new StringBuilder();
        int number = 0;
        if (q.containsKey("full_register")) {
            for (Map.Entry<Integer, String[]> e : registers.entrySet())
                record(res, ++number, e.getKey(), e.getValue());
            return res.toString();
        } else if (q.containsKey("delete_register")) {
            registers.remove(Integer.parseInt(q.get("id")));
        } else if (q.containsKey("full_payment")) {
            for (Map.Entry<Integer, String[]> e : payments.entrySet())
                record(res, ++number, e.getKey(), e.getValue());
            return res.toString();
        } else if (q.containsKey("delete_payment")) {
            payments.remove(Integer.parseInt(q.get("id")));
        } else if (q.containsKey("full_orders")) {
            for (Map.Entry<Integer, String[]> e : orders.entrySet())
                record(res, ++number, e.getKey(), e.getValue());
            return res.toString();
        } else if (q.containsKey("full_orderitmes")) {
            int id = Integer.parseInt(q.get("order_id"));
            List<String[]> items = orderItems.get(id);
            if (items != null)
                for (String[] item : items)
                    record(res, ++number, id, item);
            return res.toString();
        } else if (q.containsKey("delete_order")) {
            int id = Integer.parseInt(q.get("order_id"));
            orders.remove(id);
            orderItems.remove(id);
        } else if (q.containsKey("statebill")) {
            billStates.put(q.get("bill_guid"), Integer.parseInt(q.get("state")));
        } else if (q.containsKey("export_table")) {
            String table = q.get("table");
            if (!tables.containsKey(table) || q.containsKey("all"))
                tables.put(table, new LinkedHashMap<String, String[]>());
            for (String[] row : parse(new String(body, StandardCharsets.UTF_8)))
                tables.get(table).put(row[0], row);
        } else if (q.containsKey("delete_table")) {
            if ("Images".equals(q.get("table")))
                images.clear();
            else
                tables.remove(q.get("table"));
        } else if (q.containsKey("export_image")) {
            images.put(q.get("guid"), body);
        } else {
            return null;
        }
        return "ok";
    }

    private static void record(StringBuilder res, int number, int id, String[] fields) {
        res.append(number).append(',').append(id).append(',');
        for (String field : fields)
            res.append(ArbGlobal.currectString(field)).append(',');
        res.append(';');
    }

    private static List<String[]> parse(String data) {
        List<String[]> rows = new ArrayList<String[]>();
        for (String record : data.split(";")) {
            if (record.trim().isEmpty())
                continue;
            String[] fields = record.split(",", -1);
            // each field ends in ',', so the last piece is empty
            String[] row = new String[fields.length - 1];
            for (int i = 0; i < row.length; i++)
                row[i] = ArbGlobal.restoreCurrect(fields[i].trim());
            rows.add(row);
        }
        return rows;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) >= 0)
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
