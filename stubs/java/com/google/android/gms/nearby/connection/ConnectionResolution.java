// Stand-in for the Play Services Nearby library, which is not available here: an in-process
// replacement, so the game can run under Robolectric.

package com.google.android.gms.nearby.connection;

import com.google.android.gms.common.api.Status;

/** Outcome of a connection request, as given to onConnectionResult. */
public final class ConnectionResolution {

    private final Status status;

    ConnectionResolution(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
