// Stand-in for the Play Services Nearby library, which is not available here: an in-process
// replacement, so the game can run under Robolectric.

package com.google.android.gms.nearby;

import android.content.Context;
import com.google.android.gms.nearby.connection.ConnectionsClient;

/** Entry point: each call returns a new endpoint with its own endpoint id. */
public final class Nearby {

    private Nearby() {
    }

    public static ConnectionsClient getConnectionsClient(Context context) {
        return new ConnectionsClient(context);
    }
}
