package com.google.android.material.sidesheet;

import java.lang.ref.WeakReference;

import androidx.customview.widget.ViewDragHelper;

/**
 * Stand-in for Material's SideSheetBehavior (not served): the sheet view, its state (1 dragging,
 * 2 settling, 3 expanded, 5 hidden) and the drag helper that settles it.
 */
public class SideSheetBehavior {
    /** The sheet view. */
    public WeakReference p;
    public int state = 3;
    public ViewDragHelper dragHelper;

    /** Records the state the sheet has reached. */
    public void setState(int newState) {
        // Only the field changes, unlike Material's SideSheetBehavior, which moves an attached,
        // laid-out sheet to the new state.
        state = newState;
    }
}
