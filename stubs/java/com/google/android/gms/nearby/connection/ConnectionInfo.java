// Stand-in for the Play Services Nearby library, which is not available here: an in-process
// replacement, so the game can run under Robolectric.

package com.google.android.gms.nearby.connection;

/** The other side of a connection being set up, as given to onConnectionInitiated. */
public final class ConnectionInfo {

    private final String endpointName;

    ConnectionInfo(String endpointName) {
        this.endpointName = endpointName;
    }

    public String getEndpointName() {
        return endpointName;
    }
}
