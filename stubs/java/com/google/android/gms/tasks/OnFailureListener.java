// Stand-in for the Play Services Nearby library, which is not available here: an in-process
// replacement, so the game can run under Robolectric.

package com.google.android.gms.tasks;

/** Called with the exception of a {@link Task} that failed. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
