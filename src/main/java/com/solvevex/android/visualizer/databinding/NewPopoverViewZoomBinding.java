/*
 * Binds the zoom popover: one image button, four radio buttons and the radio group, all located
 * under a ConstraintLayout root. bind performs six lookups in a fixed order and stops at the first
 * absent view, turning its id into a resource name for the NullPointerException. When all six
 * exist, the private constructor stores them in public final fields that callers use directly.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;

/**
 * Fields are assigned once and, when built through bind, are never null. The radio buttons and the
 * group are stored as separate fields, and this class does not check that the buttons sit inside
 * that group.
 */
public final class NewPopoverViewZoomBinding {
    private final ConstraintLayout rootView;

    public final ImageButton imageButtonZoom;

    public final RadioButton radioButtonZoom1;

    public final RadioButton radioButtonZoom2;

    public final RadioButton radioButtonZoom3;

    public final RadioButton radioButtonZoom4;

    public final RadioGroup radioGroupZoom;

    private NewPopoverViewZoomBinding(ConstraintLayout rootView, ImageButton imageButtonZoom,
            RadioButton radioButtonZoom1, RadioButton radioButtonZoom2,
            RadioButton radioButtonZoom3, RadioButton radioButtonZoom4, RadioGroup radioGroupZoom) {
        this.rootView = rootView;
        this.imageButtonZoom = imageButtonZoom;
        this.radioButtonZoom1 = radioButtonZoom1;
        this.radioButtonZoom2 = radioButtonZoom2;
        this.radioButtonZoom3 = radioButtonZoom3;
        this.radioButtonZoom4 = radioButtonZoom4;
        this.radioGroupZoom = radioGroupZoom;
    }

    /**
     * The group is looked up last, after its four buttons, so a layout missing both
     * radioButton_zoom2 and radioGroup_zoom reports radioButton_zoom2.
     */
    public static NewPopoverViewZoomBinding bind(View rootView) {
        // Tracks the id being looked up so a missing view can be named in the exception.
        int id;
        missingId: {
            id = R.id.imageButton_zoom;
            ImageButton imageButtonZoom = ViewBindings.findChildViewById(rootView, id);
            if (imageButtonZoom == null) {
                break missingId;
            }

            id = R.id.radioButton_zoom1;
            RadioButton radioButtonZoom1 = ViewBindings.findChildViewById(rootView, id);
            if (radioButtonZoom1 == null) {
                break missingId;
            }

            id = R.id.radioButton_zoom2;
            RadioButton radioButtonZoom2 = ViewBindings.findChildViewById(rootView, id);
            if (radioButtonZoom2 == null) {
                break missingId;
            }

            id = R.id.radioButton_zoom3;
            RadioButton radioButtonZoom3 = ViewBindings.findChildViewById(rootView, id);
            if (radioButtonZoom3 == null) {
                break missingId;
            }

            id = R.id.radioButton_zoom4;
            RadioButton radioButtonZoom4 = ViewBindings.findChildViewById(rootView, id);
            if (radioButtonZoom4 == null) {
                break missingId;
            }

            id = R.id.radioGroup_zoom;
            RadioGroup radioGroupZoom = ViewBindings.findChildViewById(rootView, id);
            if (radioGroupZoom == null) {
                break missingId;
            }

            // The cast to ConstraintLayout is checked only at runtime and throws
            // ClassCastException for any other root type.
            return new NewPopoverViewZoomBinding((ConstraintLayout) rootView, imageButtonZoom,
                    radioButtonZoom1, radioButtonZoom2, radioButtonZoom3, radioButtonZoom4,
                    radioGroupZoom);
        }
        // Reached only through a break; getResourceName turns the int id into its
        // package:type/entry form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
