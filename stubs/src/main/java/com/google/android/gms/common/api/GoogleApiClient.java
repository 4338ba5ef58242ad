// Stand-in for Google Play services GoogleApiClient (runs here without Google Play services): only the members this app calls.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final ConnectionCallbacks callbacks;

        /**
         * Both the context and the failure listener are dropped, so onConnectionFailed is never
         * called here, unlike Play services, which reports failed connections to it.
         */
        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.callbacks = callbacks;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks);
        }
    }

    private final ConnectionCallbacks callbacks;
    private boolean connected;

    private GoogleApiClient(ConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** Connects at once and calls onConnected(null) before returning. */
    public void connect() {
        connected = true;
        callbacks.onConnected(null);
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }
}
