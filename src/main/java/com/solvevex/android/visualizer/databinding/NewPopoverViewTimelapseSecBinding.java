/*
 * Wraps a popover layout root and six TextViews labelled by second counts, resolving each child
 * once so callers read public final fields instead of repeating lookups. bind is the only way to
 * build an instance: it looks up the children in a fixed order, stops at the first absent one and
 * reports it by resource name, and otherwise passes all views to the private constructor.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;

/**
 * Instances cannot change after construction, and when built through bind none of the six TextView
 * fields is null.
 */
public final class NewPopoverViewTimelapseSecBinding {
    private final ConstraintLayout rootView;

    public final TextView textView10SEC;

    public final TextView textView1SEC;

    public final TextView textView30SEC;

    public final TextView textView3SEC;

    public final TextView textView5SEC;

    public final TextView textView60SEC;

    private NewPopoverViewTimelapseSecBinding(ConstraintLayout rootView, TextView textView10SEC,
            TextView textView1SEC, TextView textView30SEC, TextView textView3SEC,
            TextView textView5SEC, TextView textView60SEC) {
        this.rootView = rootView;
        this.textView10SEC = textView10SEC;
        this.textView1SEC = textView1SEC;
        this.textView30SEC = textView30SEC;
        this.textView3SEC = textView3SEC;
        this.textView5SEC = textView5SEC;
        this.textView60SEC = textView60SEC;
    }

    /**
     * Lookups run 10, 1, 30, 3, 5, 60 in that order, so when several views are absent only the
     * first in this sequence is reported; with both textView_3_SEC and textView_60_SEC absent, the
     * message names textView_3_SEC.
     */
    public static NewPopoverViewTimelapseSecBinding bind(View rootView) {
        // Tracks the id being looked up so a missing view can be named in the exception.
        int id;
        // Each break skips the return, so control falls to the throw below with id still holding
        // the failed lookup; the label and the String below may share a name because labels have
        // their own namespace.
        missingId: {
            id = R.id.textView_10_SEC;
            TextView textView10SEC = ViewBindings.findChildViewById(rootView, id);
            if (textView10SEC == null) {
                break missingId;
            }

            id = R.id.textView_1_SEC;
            TextView textView1SEC = ViewBindings.findChildViewById(rootView, id);
            if (textView1SEC == null) {
                break missingId;
            }

            id = R.id.textView_30_SEC;
            TextView textView30SEC = ViewBindings.findChildViewById(rootView, id);
            if (textView30SEC == null) {
                break missingId;
            }

            id = R.id.textView_3_SEC;
            TextView textView3SEC = ViewBindings.findChildViewById(rootView, id);
            if (textView3SEC == null) {
                break missingId;
            }

            id = R.id.textView_5_SEC;
            TextView textView5SEC = ViewBindings.findChildViewById(rootView, id);
            if (textView5SEC == null) {
                break missingId;
            }

            id = R.id.textView_60_SEC;
            TextView textView60SEC = ViewBindings.findChildViewById(rootView, id);
            if (textView60SEC == null) {
                break missingId;
            }

            // The cast needs the root to be a ConstraintLayout; any other View type fails here
            // with ClassCastException, even after all six children were found.
            return new NewPopoverViewTimelapseSecBinding((ConstraintLayout) rootView, textView10SEC,
                    textView1SEC, textView30SEC, textView3SEC, textView5SEC, textView60SEC);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
