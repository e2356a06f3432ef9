/*
 * Holds the white-balance popover's controls, two image buttons, a seek bar and a text view, found
 * under one ConstraintLayout root. bind resolves them in the order lock button, white-balance
 * button, seek bar, text view. The first absent view aborts binding with a NullPointerException
 * naming its resource id; otherwise all four go to the private constructor and become final public
 * fields.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;

public final class NewPopoverViewWhitebalanceBinding {
    private final ConstraintLayout rootView;

    public final ImageButton imageButtonLock;

    public final ImageButton imageButtonWb;

    public final SeekBar seekBarWb;

    public final TextView textViewWb;

    private NewPopoverViewWhitebalanceBinding(ConstraintLayout rootView, ImageButton imageButtonLock,
            ImageButton imageButtonWb, SeekBar seekBarWb, TextView textViewWb) {
        this.rootView = rootView;
        this.imageButtonLock = imageButtonLock;
        this.imageButtonWb = imageButtonWb;
        this.seekBarWb = seekBarWb;
        this.textViewWb = textViewWb;
    }

    public static NewPopoverViewWhitebalanceBinding bind(View rootView) {
        // Tracks the id being looked up so a missing view can be named in the exception.
        int id;
        // A break skips the return and leaves id on the failed lookup; a layout lacking seekBar_wb
        // throws after both image buttons were found, with the message ending in seekBar_wb's
        // resource name.
        missingId: {
            id = R.id.imageButton_lock;
            ImageButton imageButtonLock = ViewBindings.findChildViewById(rootView, id);
            if (imageButtonLock == null) {
                break missingId;
            }

            id = R.id.imageButton_wb;
            ImageButton imageButtonWb = ViewBindings.findChildViewById(rootView, id);
            if (imageButtonWb == null) {
                break missingId;
            }

            id = R.id.seekBar_wb;
            SeekBar seekBarWb = ViewBindings.findChildViewById(rootView, id);
            if (seekBarWb == null) {
                break missingId;
            }

            id = R.id.textView_wb;
            TextView textViewWb = ViewBindings.findChildViewById(rootView, id);
            if (textViewWb == null) {
                break missingId;
            }

            // The cast fails with ClassCastException if the root is not a ConstraintLayout.
            return new NewPopoverViewWhitebalanceBinding((ConstraintLayout) rootView, imageButtonLock,
                    imageButtonWb, seekBarWb, textViewWb);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
