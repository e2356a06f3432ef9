/*
 * Connects a RotatePopoverView to the views inside its layout and sends their clicks back to it.
 * The constructor searches source for each view and stores the typed widgets in the target's
 * package-visible fields. It keeps each clicked view in a private field and gives it a debounced
 * listener that forwards the click to target.onViewClicked. unbind may run only once: it clears
 * the target fields and removes every listener it installed, so the popover no longer holds those
 * views or receives their clicks.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.toolkit.ui.customView.PopoverBeak;

public class RotatePopoverView_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null here to detect a second call.
     */
    private RotatePopoverView target;

    /**
     * Each of these fields keeps a view that got a click listener so unbind can remove it. The
     * constructor always sets the viewButton fields, and sets the viewImagebuttonDegree fields
     * only when that id exists in the layout.
     */
    private View viewButton0Degree;
    private View viewButtonMirrorV;
    private View viewButtonMirrorH;
    private View viewButtonReset;
    private View viewButton270Degree;
    private View viewImagebuttonDegree180;
    private View viewImagebuttonDegree90;
    private View viewButton90Degree;
    private View viewButton180Degree;
    private View viewImagebuttonDegree270;
    private View viewImagebuttonDegree0;

    /**
     * source is the root to search. Each required lookup throws if its id is missing or the view
     * has the wrong type, so the layout must contain both mirror buttons, the reset button and the
     * four imageButton degree views.
     */
    public RotatePopoverView_ViewBinding(final RotatePopoverView target, View source) {
        this.target = target;

        // Optional lookup: the field stays null when the layout has no textView_rotate_number, so
        // RotatePopoverView must null-check it before use.
        target.textViewRotateNumber = Utils.findOptionalViewAsType(source, R.id.textView_rotate_number, "field 'textViewRotateNumber'", TextView.class);
        View view;
        // The same four steps repeat for each required clickable view: find it, cast it into the
        // target field, remember it for unbind, and attach a listener.
        view = Utils.findRequiredView(source, R.id.button_mirror_h, "field 'buttonMirrorH'");
        target.buttonMirrorH = Utils.castView(view, R.id.button_mirror_h, "field 'buttonMirrorH'", ImageButton.class);
        viewButtonMirrorH = view;
        // The debouncing listener drops a second click that arrives before the first has been
        // handled. Every listener here calls the same onViewClicked, so that method must tell the
        // buttons apart by the clicked view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_mirror_v, "field 'buttonMirrorV'");
        target.buttonMirrorV = Utils.castView(view, R.id.button_mirror_v, "field 'buttonMirrorV'", ImageButton.class);
        viewButtonMirrorV = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_reset, "field 'buttonReset'");
        target.buttonReset = Utils.castView(view, R.id.button_reset, "field 'buttonReset'", Button.class);
        viewButtonReset = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.imageButton_0_degree, "field 'button0Degree'");
        target.button0Degree = Utils.castView(view, R.id.imageButton_0_degree, "field 'button0Degree'", ImageButton.class);
        viewButton0Degree = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.imageButton_90_degree, "field 'button90Degree'");
        target.button90Degree = Utils.castView(view, R.id.imageButton_90_degree, "field 'button90Degree'", ImageButton.class);
        viewButton90Degree = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.imageButton_180_degree, "field 'button180Degree'");
        target.button180Degree = Utils.castView(view, R.id.imageButton_180_degree, "field 'button180Degree'", ImageButton.class);
        viewButton180Degree = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.imageButton_270_degree, "field 'button270Degree'");
        target.button270Degree = Utils.castView(view, R.id.imageButton_270_degree, "field 'button270Degree'", ImageButton.class);
        viewButton270Degree = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Optional like the rotate-number text: PopoverBeak stays null when the layout lacks that
        // id.
        target.PopoverBeak = Utils.findOptionalViewAsType(source, R.id.PopoverBeak, "field 'PopoverBeak'", PopoverBeak.class);
        // These four ids are looked up without throwing and fill no target field. When a view is
        // present it only gets the shared click handler, and when it is absent its tracking field
        // stays null.
        view = source.findViewById(R.id.imagebutton_degree_0);
        if (view != null) {
            viewImagebuttonDegree0 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onViewClicked(p0);
                }
            });
        }
        view = source.findViewById(R.id.imagebutton_degree_90);
        if (view != null) {
            viewImagebuttonDegree90 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onViewClicked(p0);
                }
            });
        }
        view = source.findViewById(R.id.imagebutton_degree_180);
        if (view != null) {
            viewImagebuttonDegree180 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onViewClicked(p0);
                }
            });
        }
        view = source.findViewById(R.id.imagebutton_degree_270);
        if (view != null) {
            viewImagebuttonDegree270 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onViewClicked(p0);
                }
            });
        }
    }

    @Override
    public void unbind() {
        // Reading target and then clearing it first makes a repeated unbind throw instead of
        // running the teardown again.
        RotatePopoverView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.textViewRotateNumber = null;
        target.buttonMirrorH = null;
        target.buttonMirrorV = null;
        target.buttonReset = null;
        target.button0Degree = null;
        target.button90Degree = null;
        target.button180Degree = null;
        target.button270Degree = null;
        target.PopoverBeak = null;

        // These seven need no null check because the constructor throws rather than leave any of
        // them unset.
        viewButtonMirrorH.setOnClickListener(null);
        viewButtonMirrorH = null;
        viewButtonMirrorV.setOnClickListener(null);
        viewButtonMirrorV = null;
        viewButtonReset.setOnClickListener(null);
        viewButtonReset = null;
        viewButton0Degree.setOnClickListener(null);
        viewButton0Degree = null;
        viewButton90Degree.setOnClickListener(null);
        viewButton90Degree = null;
        viewButton180Degree.setOnClickListener(null);
        viewButton180Degree = null;
        viewButton270Degree.setOnClickListener(null);
        viewButton270Degree = null;
        // The optional views are detached only if the constructor found them; these null checks
        // keep unbind working on layouts without those ids.
        if (viewImagebuttonDegree0 != null) {
            viewImagebuttonDegree0.setOnClickListener(null);
            viewImagebuttonDegree0 = null;
        }
        if (viewImagebuttonDegree90 != null) {
            viewImagebuttonDegree90.setOnClickListener(null);
            viewImagebuttonDegree90 = null;
        }
        if (viewImagebuttonDegree180 != null) {
            viewImagebuttonDegree180.setOnClickListener(null);
            viewImagebuttonDegree180 = null;
        }
        if (viewImagebuttonDegree270 != null) {
            viewImagebuttonDegree270.setOnClickListener(null);
            viewImagebuttonDegree270 = null;
        }
    }
}
