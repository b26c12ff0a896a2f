/*
 * Stand-in for Google Play services (Drive and its sign-in), not the real SDK: only the members
 * AppGoogleDrive calls. Signing in always succeeds; an upload is kept as a file in the app's
 * files dir, <filesDir>/drive/<title> (new File(context.getFilesDir(), "drive/" + title)), where
 * a run can read it. Results and connection answers come on the main thread, as with the real
 * services, so a Robolectric test idles the main looper.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;

public final class Drive {
    public static final Api API = new Api();
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    public static final DriveApi DriveApi = new DriveApi() {
        public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
            final DriveContents contents = new DriveContents();
            return new PendingResult<DriveContentsResult>(new DriveContentsResult() {
                public Status getStatus() {
                    return new Status(Status.SUCCESS);
                }

                public DriveContents getDriveContents() {
                    return contents;
                }
            });
        }

        public DriveFolder getRootFolder(GoogleApiClient client) {
            return new DriveFolder() {
                public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
                    int code = Status.SUCCESS;
                    try {
                        File file = new File(client.getContext().getFilesDir(), "drive/" + changeSet.getTitle());
                        file.getParentFile().mkdirs();
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            out.write(contents.getBytes());
                        } finally {
                            out.close();
                        }
                    } catch (Exception e) {
                        code = Status.INTERNAL_ERROR;
                    }
                    final Status status = new Status(code);
                    return new PendingResult<DriveFileResult>(new DriveFileResult() {
                        public Status getStatus() {
                            return status;
                        }
                    });
                }
            };
        }
    };
}
