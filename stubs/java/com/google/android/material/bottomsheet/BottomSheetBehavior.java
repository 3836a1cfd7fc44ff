package com.google.android.material.bottomsheet;

import java.lang.ref.WeakReference;

import androidx.customview.widget.ViewDragHelper;

/**
 * Stand-in for Material's BottomSheetBehavior (not served): the sheet view, its state (1 dragging,
 * 2 settling, 3 expanded, 4 collapsed, 5 hidden) and the drag helper that settles it.
 */
public class BottomSheetBehavior {
    /** The sheet view. */
    public WeakReference W_2;
    /** The sheet's state. */
    public int N = 4;
    public ViewDragHelper viewDragHelper;

    /** Records the state the sheet has reached. */
    public void C(int state) {
        N = state;
    }
}
