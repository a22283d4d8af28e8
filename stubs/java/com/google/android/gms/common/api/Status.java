// Stand-in for the Play Services Nearby library, which is not available here: an in-process
// replacement, so the game can run under Robolectric.

package com.google.android.gms.common.api;

/** Outcome of a connection attempt; status code 0 means success. */
public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
