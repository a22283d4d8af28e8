// Stand-in for the Play Services Nearby library, which is not available here: an in-process
// replacement, so the game can run under Robolectric.

package com.google.android.gms.nearby.connection;

/** Told about one endpoint's connections, from request to disconnection. */
public abstract class ConnectionLifecycleCallback {

    public abstract void onConnectionInitiated(String endpointId, ConnectionInfo info);

    public abstract void onConnectionResult(String endpointId, ConnectionResolution result);

    public abstract void onDisconnected(String endpointId);
}
