package com.google.android.material.shape;

import app.http.CornerSize;

/** Stand-in for Material's StateListCornerSize (not served): the default size and state count. */
public final class StateListCornerSize {
    public CornerSize defaultCornerSize;
    public int stateCount;
}
