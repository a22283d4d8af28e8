// Stand-in for the Play Services Nearby library, which is not available here: an in-process
// replacement, so the game can run under Robolectric.

package com.google.android.gms.nearby.connection;

/**
 * Progress of a payload transfer. Bytes are delivered in one piece here, so no updates are
 * ever made or sent.
 */
public final class PayloadTransferUpdate {

    private PayloadTransferUpdate() {
    }
}
