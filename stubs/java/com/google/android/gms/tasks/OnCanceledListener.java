package com.google.android.gms.tasks;

/** Stand-in for the Play services OnCanceledListener (not served). */
public interface OnCanceledListener {
    void onCanceled();
}
