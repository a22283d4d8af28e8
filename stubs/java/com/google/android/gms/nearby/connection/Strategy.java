// Stand-in for the Play Services Nearby library, which is not available here: an in-process
// replacement, so the game can run under Robolectric.

package com.google.android.gms.nearby.connection;

/** Connection topology. Only recorded; the in-process network does not enforce it. */
public final class Strategy {

    public static final Strategy P2P_STAR = new Strategy("P2P_STAR");

    private final String name;

    private Strategy(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
