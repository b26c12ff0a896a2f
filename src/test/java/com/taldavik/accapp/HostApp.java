package com.taldavik.accapp;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbGlobal;
import com.taldavik.acclib.PrintersEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A host device for the LAN tests: the app started in another process (a second JVM under Robolectric), serving its
 * database on 127.0.0.1 with its SQL and hosts servers on free ports and its receipts printer on the printer
 * stand-in. The test process starts it, has it run static methods `(MainApp app)` of the test classes on its main
 * thread (its setup, then the steps a user does on the host), and reads the host's tables over `connect`.
 */
@RunWith(RobolectricTestRunner.class)
public class HostApp implements AutoCloseable {

    public int portSQL, portHosts;
    private File dir;
    private Process process;

    /** Starts the host process, which runs `setup` (a "Class#method", may be null) once the app is up. */
    public static HostApp start(String setup) throws Exception {
        HostApp host = new HostApp();
        host.dir = Files.createTempDirectory("host").toFile();
        host.portSQL = LanTest.freePort();
        host.portHosts = LanTest.freePort();
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-cp");
        cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        cmd.add("-Drobolectric.usePreinstrumentedJars=false");
        cmd.add("-Dfile.encoding=UTF-8");
        cmd.add("-Dhost.dir=" + host.dir);
        cmd.add("-Dhost.ports=" + host.portSQL + "," + host.portHosts);
        cmd.add("-Dhost.setup=" + (setup == null ? "" : setup));
        cmd.add("org.junit.runner.JUnitCore");
        cmd.add(HostApp.class.getName());
        host.process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(host.dir, "log.txt")).start();
        host.await("ready", 300000);
        return host;
    }

    /** Has the host run `Class#method(MainApp)` on its main thread; fails with the host's error. */
    public void call(String method) throws Exception {
        new File(dir, "done").delete();
        Files.write(new File(dir, "call.tmp").toPath(), method.getBytes(StandardCharsets.UTF_8));
        new File(dir, "call.tmp").renameTo(new File(dir, "call"));
        String result = await("done", 60000);
        if (!result.isEmpty()) fail("host " + method + ":\n" + result);
    }

    /** A connection to the host's database as a LAN client of it opens one. */
    public ArbDbSQL connect(android.content.Context context) {
        ArbSQLClass.TConnection row = new ArbSQLClass.TConnection(0);
        row.server = "127.0.0.1";
        row.type = ArbSQLClass.TypeSQL.ClientSQL;
        row.port = portSQL;
        ArbDbSQL con = new ArbDbSQL(context, row);
        assertTrue(con.open());
        return con;
    }

    private String await(String name, int ms) throws Exception {
        File f = new File(dir, name);
        long end = System.currentTimeMillis() + ms;
        while (!f.exists()) {
            if (!process.isAlive() || System.currentTimeMillis() > end) fail("host: no " + name + ":\n" + log());
            Thread.sleep(50);
        }
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    String log() throws Exception {
        byte[] b = Files.readAllBytes(new File(dir, "log.txt").toPath());
        return new String(b, Math.max(0, b.length - 6000), Math.min(b.length, 6000), StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws Exception {
        new File(dir, "stop").createNewFile();
        if (!process.waitFor(20, java.util.concurrent.TimeUnit.SECONDS)) process.destroyForcibly();
    }

    /** The host process: starts the app, sets the ports and the receipts printer, serves until told to stop. */
    @Test
    public void serve() throws Exception {
        String d = System.getProperty("host.dir");
        if (d == null) return;
        File dir = new File(d);
        String[] ports = System.getProperty("host.ports").split(",");
        MainApp app = AppRun.start();
        String receipts = PrintingTest.addPrinter(app, "Receipts", false);
        app.showActivityReconnect(Setting.class);
        Setting set = AppRun.next(app);
        ((PrintersEdit) set.findViewById(R.id.editPrinterBillsDef)).setGUID(receipts);
        ((CheckBox) set.findViewById(R.id.checkPrintPreview)).setChecked(false);
        ((EditText) set.findViewById(R.id.editPortSQL)).setText(ports[0]);
        ((EditText) set.findViewById(R.id.editPortHosts)).setText(ports[1]);
        set.finish();
        AppRun.idle(300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        // the home server icon's Refresh restarts both servers on the new ports
        app.findViewById(R.id.imageServer).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.buttonRefresh).performClick();
        if (!AppRun.waitFor(() -> LanTest.listens(Integer.parseInt(ports[0])) && LanTest.listens(Integer.parseInt(ports[1])), 10000))
            throw new AssertionError("servers not listening:\n" + ArbGlobal.messageMain);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        String setup = System.getProperty("host.setup");
        if (!setup.isEmpty()) run(setup, app);
        Files.write(new File(dir, "ready").toPath(), new byte[0]);
        File call = new File(dir, "call");
        while (!new File(dir, "stop").exists()) {
            AppRun.idle(50);
            if (call.exists()) {
                String method = new String(Files.readAllBytes(call.toPath()), StandardCharsets.UTF_8);
                call.delete();
                String result = "";
                try {
                    run(method, app);
                } catch (Throwable e) {
                    java.io.StringWriter w = new java.io.StringWriter();
                    e.printStackTrace(new java.io.PrintWriter(w));
                    result = w + "\n" + ArbGlobal.messageMain;
                }
                Files.write(new File(dir, "done.tmp").toPath(), result.getBytes(StandardCharsets.UTF_8));
                new File(dir, "done.tmp").renameTo(new File(dir, "done"));
            }
        }
    }

    private static void run(String method, MainApp app) throws Exception {
        String[] m = method.split("#");
        Method f = Class.forName(m[0]).getDeclaredMethod(m[1], MainApp.class);
        f.setAccessible(true);
        try {
            f.invoke(null, app);
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof Exception) throw (Exception) e.getCause();
            throw (Error) e.getCause();
        }
    }
}
