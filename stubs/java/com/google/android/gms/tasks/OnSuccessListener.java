// Stand-in for the Play Services Nearby library, which is not available here: an in-process
// replacement, so the game can run under Robolectric.

package com.google.android.gms.tasks;

/** Called with the result of a {@link Task} that succeeded. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
