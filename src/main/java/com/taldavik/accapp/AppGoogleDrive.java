/*
 * Uploads a backup of the current database to Google Drive as a starred file in the Drive root.
 * The constructor posts open() to the UI thread, and each later step starts from a callback. A
 * successful connection calls createFile. That requests empty Drive contents, and
 * driveContentsCreateFile passes them to CreateFileOnGoogleDrive. A background thread there writes
 * the local .gbak backup into the contents and creates the Drive file, and fileCallback reports
 * the result. Every path that ends the upload, whether it succeeds, fails or throws, calls
 * disconnect on the shared client.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.os.Environment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbGlobal;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AppGoogleDrive {

    /**
     * Request code passed to startResolutionForResult in connectionFailed, so the activity's
     * result for the resolution comes back under 15.
     */
    private static final int REQUEST_CODE_RESOLUTION = 15;
    /**
     * Built once by open() and reused by every later Drive call; disconnect relies on open having
     * already created it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Runs only when empty Drive contents were obtained. On failure nothing is uploaded and the
     * client is disconnected.
     */
    private final ResultCallback<DriveApi.DriveContentsResult> driveContentsCreateFile = new ResultCallback<DriveApi.DriveContentsResult>() {
        @Override
        public void onResult(DriveApi.DriveContentsResult result) {
            try {
                if (result.getStatus().isSuccess()) {
                    CreateFileOnGoogleDrive(result);
                } else {
                    disconnect();
                }
            } catch (Exception e) {
                // An exception while starting the upload also ends the session, the same as an
                // unsuccessful status.
                Global.addError("672", e);
                disconnect();
            }
        }

    };

    /**
     * Only posts open() to the UI thread and returns at once, so the backup continues through the
     * client callbacks.
     */
    public AppGoogleDrive() {
        try {
            Global.act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    open();
                }
            });
        } catch (Exception e) {
            Global.addError("674", e);
        }
    }

    private void open() {
        try {
            Global.addMes("--------AppGoogleDrive: Open--------");
            // Callbacks are registered only when the client is first built, so a second open only
            // reconnects and does not add duplicate listeners.
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(Global.act)
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_FILE)
                        .build();
                mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                                                                 @Override
                                                                 public void onConnectionSuspended(int cause) {
                                                                     Global.addMes("ConnectionSuspended: Drive");
                                                                 }

                                                                 @Override
                                                                 public void onConnected(Bundle result) {
                                                                     Global.addMes("Connected: Drive");
                                                                     // A successful connection is the only thing that
                                                                     // starts the upload chain.
                                                                     createFile();
                                                                 }
                                                             }
                );
                mGoogleApiClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        Global.addMes("ConnectionFailed: Drive");
                        // The failure message is shown before any resolution is tried, even if the
                        // user later resolves the problem.
                        Global.showMes(R.string.mes_backup_operation_failed);
                        connectionFailed(result);
                    }
                });
            }
            mGoogleApiClient.connect();
        } catch (Exception e) {
            Global.addError("670", e);
        }

    }

    public void connectionFailed(ConnectionResult result) {
        try {
            // With no resolution, the Play services error dialog for the code is shown; otherwise
            // the resolution activity is launched under REQUEST_CODE_RESOLUTION. Neither branch
            // calls connect again here.
            if (!result.hasResolution()) {
                GoogleApiAvailability.getInstance().getErrorDialog(Global.act, result.getErrorCode(), 0).show();
                Global.addMes("connectionFailed:00");
            } else {
                result.startResolutionForResult(Global.act, REQUEST_CODE_RESOLUTION);
                Global.addMes("connectionFailed:01");
            }
        } catch (Exception e) {
            Global.addError("679", e);
        }
    }

    private void createFile() {
        try {
            // The empty contents arrive later in driveContentsCreateFile, not as a return value.
            Drive.DriveApi.newDriveContents(mGoogleApiClient).setResultCallback(driveContentsCreateFile);
        } catch (Exception e) {
            Global.addError("671", e);
            disconnect();
        }
    }

    private void CreateFileOnGoogleDrive(DriveApi.DriveContentsResult result) {
        final DriveContents driveContents = result.getDriveContents();
        // Building and copying the local backup is file I/O, so it runs on a new thread rather
        // than on the callback thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // The same name is used for the local .gbak file and for the Drive title, made
                    // from the connected database name and Global.getTimeBackup().
                    String name = "auto_" + Global.con().connection.database + "_" + Global.getTimeBackup();
                    writeFile(driveContents, name);
                    MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                            .setTitle(name + ".gbak")
                            .setMimeType("bak/plain")
                            .setStarred(true).build();
                    // Commits the filled contents as a new file in the root folder; fileCallback
                    // receives the outcome.
                    Drive.DriveApi.getRootFolder(mGoogleApiClient).createFile(mGoogleApiClient,
                            changeSet, driveContents).setResultCallback(fileCallback);
                } catch (Exception e) {
                    Global.addError("673", e);
                    Global.showMes(R.string.mes_backup_operation_failed);
                    disconnect();
                }
            }
        }.start();
    }

    private final ResultCallback<DriveFolder.DriveFileResult> fileCallback =
            new ResultCallback<DriveFolder.DriveFileResult>() {
                @Override
                public void onResult(DriveFolder.DriveFileResult result) {
                    if (result.getStatus().isSuccess()) {
                        Global.showMes(R.string.mes_take_backup_successfully_server);
                    } else {
                        Global.showMes(R.string.mes_backup_operation_failed);
                    }
                    // Both outcomes disconnect, which closes the session that open started.
                    disconnect();
                }
            };

    private void disconnect() {
        Global.addMes("--------AppGoogleDrive: Close--------");
        // This can be called from the upload thread, so the client call is posted to the UI
        // thread.
        Global.act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mGoogleApiClient.disconnect();
                } catch (Exception e) {
                    Global.addError("673", e);
                }
            }
        });
    }

    private void writeFile(DriveContents driveContents, String name) {
        try {
            File backupDB = getFileBackup(name);
            // A missing backup becomes an exception so the upload stops here instead of sending
            // empty contents.
            if (backupDB != null && backupDB.exists()) {
                InputStream restoreDB = new FileInputStream(backupDB);
                OutputStream outputStream = driveContents.getOutputStream();
                try {
                    byte buffer[] = new byte[4096];
                    // Copies in 4096-byte chunks until read returns -1; for example, a 10,000-byte
                    // backup is written as 4096, 4096 and 1808 bytes.
                    while (true) {
                        int read = restoreDB.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                    }
                } finally {
                    outputStream.close();
                    restoreDB.close();
                }
            } else {
                throw new IllegalStateException("Local backup not found: " + name);
            }
        } catch (Exception e) {
            // Logs the error, then rethrows it wrapped so the upload thread still takes its
            // failure path.
            Global.addError("675", e);
            throw new RuntimeException(e);
        }
    }

    // Creates the local backup file if missing; returns null when it still does not exist
    private File getFileBackup(String name) {
        File backupDB = null;
        try {
            File sd = Environment.getExternalStorageDirectory();
            final String backupDBPath = ArbDbConst.defPath + "Backup//" + name + ".gbak";
            File currentDB = new File(sd, backupDBPath);
            // If the .gbak in the external-storage Backup folder is missing, the database library
            // is asked to write a backup under the same name.
            if (!currentDB.exists())
                ArbDbGlobal.conApp.backupDB(ArbDbConst.defPath, name, "");

            File path = Environment.getExternalStorageDirectory();
            String fileBackup = path.getAbsolutePath() + ArbDbConst.defPath + "Backup//" + name + ".gbak";
            // The path is rebuilt as an absolute string, and this second existence check alone
            // decides what is returned.
            currentDB = new File(fileBackup);

            if (currentDB.exists()) {
                backupDB = currentDB;
            }
        } catch (Exception e) {
            // Exceptions are logged, and the method returns null.
            ArbDbGlobal.addError("0154", e);
        }
        return backupDB;
    }

}
