/*
 * Hands work to other apps or the network: viewing a link or store page, opening or sharing a
 * file, sharing text, and probing a TCP port. openAppDialog leads into openURL when the user
 * agrees, and openFile and shareFile both take their content Uri from getUriFile and grant read
 * access on it. checkOpenPort turns any failure into false, while the other public methods log
 * theirs through ArbGlobal.addError under their own code; getUriFile lets its exceptions reach the
 * caller's catch.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Links, sharing and port checks. File paths are relative to external storage; files are handed
 * to other apps through the FileProvider with authority package + ".fileprovider".
 */
public class ArbInternet {

    // TCP connect test with a short timeout (runs on a worker thread).
    public static boolean checkOpenPort(Activity activity, String host, int port) {
        // The socket is created before the try so the finally block can close it however connect
        // ends.
        Socket socket = new Socket();
        try {
            // Connect waits at most 500 ms; a refused, unreachable or timed-out connection throws
            // and gives false, and the calling thread blocks for that time.
            socket.connect(new InetSocketAddress(host, port), 500);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                // Closing runs on both outcomes, and its own failure is ignored so the result
                // already chosen stands.
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    // Offers to install the missing app from the store.
    public static void openAppDialog(final Activity activity, String title, final String packageName) {
        try {
            // The dialog shows the package name as its message; OK opens that package's store
            // page, and cancel only dismisses because its listener is null.
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(packageName)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openURL(activity, "market://details?id=" + packageName);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } catch (Exception e) {
            ArbGlobal.addError("ArbInternet 001", e);
        }
    }

    public static void openURL(Activity activity, String url) {
        try {
            // The system picks the app for the URI scheme; when none handles it, startActivity
            // throws and the error is only logged.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            ArbGlobal.addError("ArbInternet 002", e);
        }
    }

    private static Uri getUriFile(Activity activity, String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // getUriForFile throws when the file lies outside the paths the provider shares; openFile
        // and shareFile catch and log that.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    public static void openFile(Activity activity, String path, String type, boolean flag) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(getUriFile(activity, path), type);
            // Without this grant the receiving app could not read the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (Exception e) {
            ArbGlobal.addError("ArbInternet 003", e);
        }
    }

    // ext is the file type ("pdf", "csv", "bak"); it picks the MIME type.
    public static void shareFile(Activity activity, String path, String ext, boolean flag) {
        try {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(type == null ? "*/*" : type);
            intent.putExtra(Intent.EXTRA_STREAM, getUriFile(activity, path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser asks for the target app each time; a null title leaves the system's
            // default title.
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (Exception e) {
            ArbGlobal.addError("ArbInternet 004", e);
        }
    }

    public static void shareText(Activity activity, String title, String text) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // The same title serves as the subject extra and the chooser heading.
            activity.startActivity(Intent.createChooser(intent, title));
        } catch (Exception e) {
            ArbGlobal.addError("ArbInternet 005", e);
        }
    }
}
