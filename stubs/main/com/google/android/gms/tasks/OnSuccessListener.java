// A stand-in for Google Play services' com.google.android.gms.tasks.OnSuccessListener (not served
// by Maven Central): the public interface the in-app update stand-in reports through.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
