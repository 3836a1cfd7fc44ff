package com.google.android.material.textfield;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Stand-in for Material's TextInputLayout (not served): a platform LinearLayout holding the end
 * icon button of the field.
 */
public class TextInputLayout extends LinearLayout {
    /** The end part of the field. */
    public final EndCompoundLayout d;

    public TextInputLayout(Context context) {
        super(context);
        d = new EndCompoundLayout();
        d.h = new ImageButton(context);
        // The button is added straight to this layout, while in Material's TextInputLayout it sits
        // inside the end layout, which is itself a view in the input frame.
        addView(d.h);
    }

    /** The views at the end of the field. */
    public static final class EndCompoundLayout {
        /** The end icon button. */
        public View h;
    }
}
