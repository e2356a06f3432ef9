/*
 * Wires a TellFriendPopoverView to its three share buttons. Each button is found in source, stored
 * in the target's button field and given a debounced listener that calls target.onViewClicked.
 * unbind reverses this once, clearing the fields and removing the listeners.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;

public class TellFriendPopoverView_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, which uses the null value to reject a second call.
     */
    private TellFriendPopoverView target;

    private View viewShareOngoogle;
    private View viewShareOnfacebook;
    private View viewShareOntwitter;

    public TellFriendPopoverView_ViewBinding(final TellFriendPopoverView target, View source) {
        this.target = target;

        View view;
        // Throws if the id is absent. The description names both the field and the click method,
        // so the error says what needed the view.
        view = Utils.findRequiredView(source, R.id.imageButton_share_ongoogle, "field 'imageButtonShareOngoogle' and method 'onViewClicked'");
        target.imageButtonShareOngoogle = Utils.castView(view, R.id.imageButton_share_ongoogle, "field 'imageButtonShareOngoogle'", ImageButton.class);
        viewShareOngoogle = view;
        // Debounced, so a second tap that arrives before the first click has been handled is
        // dropped instead of reaching onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.imageButton_share_onfacebook, "field 'imageButtonShareOnfacebook' and method 'onViewClicked'");
        target.imageButtonShareOnfacebook = Utils.castView(view, R.id.imageButton_share_onfacebook, "field 'imageButtonShareOnfacebook'", ImageButton.class);
        viewShareOnfacebook = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.imageButton_share_ontwitter, "field 'imageButtonShareOntwitter' and method 'onViewClicked'");
        target.imageButtonShareOntwitter = Utils.castView(view, R.id.imageButton_share_ontwitter, "field 'imageButtonShareOntwitter'", ImageButton.class);
        viewShareOntwitter = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        TellFriendPopoverView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the rest makes a repeated unbind throw IllegalStateException
        // instead of touching the already-cleared fields below.
        this.target = null;

        target.imageButtonShareOngoogle = null;
        target.imageButtonShareOnfacebook = null;
        target.imageButtonShareOntwitter = null;

        // All three views were required at binding, so they are non-null here and need no checks.
        viewShareOngoogle.setOnClickListener(null);
        viewShareOngoogle = null;
        viewShareOnfacebook.setOnClickListener(null);
        viewShareOnfacebook = null;
        viewShareOntwitter.setOnClickListener(null);
        viewShareOntwitter = null;
    }
}
