/*
 * Stand-in for Google Play services (Drive and its sign-in), not the real SDK: only the members
 * AppGoogleDrive calls. Signing in always succeeds; an upload is kept as a file in the app's
 * files dir, <filesDir>/drive/<title>, where a run can read it. See Drive.java.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final Context context;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        callbacks.add(listener);
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.add(listener);
    }

    /**
     * Signs in at once (no account is asked for); the answer comes later on the main thread. It
     * fails only when the stand-in's Drive folder cannot be made.
     */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                File folder = new File(context.getFilesDir(), "drive");
                if (folder.isDirectory() || folder.mkdirs()) {
                    for (ConnectionCallbacks listener : new ArrayList<ConnectionCallbacks>(callbacks))
                        listener.onConnected(null);
                } else {
                    for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failedListeners))
                        listener.onConnectionFailed(new ConnectionResult(ConnectionResult.INTERNAL_ERROR));
                }
            }
        });
    }

    public void disconnect() {
    }

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
