/*
 * A popover that shows three share buttons, reports the chosen one to a delegate, then closes.
 * Each constructor inflates the tell-friend layout and binds the buttons, and all their clicks
 * reach onViewClicked. That method picks the delegate callback from the clicked id and dismisses
 * the popover whether or not a delegate is still reachable.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.toolkit.ui.PopoverView;

import java.lang.ref.WeakReference;

public class TellFriendPopoverView extends PopoverView {
    @BindView(R.id.imageButton_share_ongoogle)
    ImageButton imageButtonShareOngoogle;
    @BindView(R.id.imageButton_share_onfacebook)
    ImageButton imageButtonShareOnfacebook;
    @BindView(R.id.imageButton_share_ontwitter)
    ImageButton imageButtonShareOntwitter;

    /**
     * Held weakly so the popover does not keep the delegate alive. It is null until setDelegate,
     * and its referent may be cleared later; in either case a click only dismisses.
     */
    private WeakReference<TellFriendPopoverView.Delegate> mDelegate;
    /**
     * Holds the binding returned by ButterKnife.bind; calling unbind on it clears the button
     * fields and their click listeners.
     */
    private Unbinder unbinder;

    public TellFriendPopoverView(Context context) {
        super(context);
        configureDefaultLayout();
    }

    public TellFriendPopoverView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        configureDefaultLayout();
    }

    public TellFriendPopoverView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        configureDefaultLayout();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Runs from every constructor. The content view must be set first, because binding searches
     * getContentView() for the three buttons.
     */
    private void configureDefaultLayout() {
        setContentView(R.layout.popover_dialog_tell_friend);
        unbinder = ButterKnife.bind(this, getContentView());
    }

    /**
     * Replaces any earlier delegate. Passing null gives a reference whose get() returns null, so
     * clicks then only dismiss.
     */
    public void setDelegate(TellFriendPopoverView.Delegate delegate) {
        mDelegate = new WeakReference<>(delegate);
    }

    /**
     * Clicks map by id: the google button calls shareEmail, facebook calls shareFacebook and
     * twitter calls shareTwitter. Any other id matches no case and does not dismiss.
     */
    @OnClick({R.id.imageButton_share_ongoogle, R.id.imageButton_share_onfacebook, R.id.imageButton_share_ontwitter})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imageButton_share_ongoogle:
                if (mDelegate != null) {
                    Delegate delegate = mDelegate.get();
                    if (delegate != null)
                        delegate.shareEmail();
                }
                dismiss();
                break;
            case R.id.imageButton_share_onfacebook:
                if (mDelegate != null) {
                    Delegate delegate = mDelegate.get();
                    if (delegate != null)
                        delegate.shareFacebook();
                }
                dismiss();
                break;
            case R.id.imageButton_share_ontwitter:
                if (mDelegate != null) {
                    Delegate delegate = mDelegate.get();
                    if (delegate != null)
                        delegate.shareTwitter();
                }
                dismiss();
                break;
        }
    }

    /**
     * Each method is called at most once per click, before the popover dismisses itself.
     */
    public interface Delegate {
        void shareFacebook();

        void shareTwitter();

        void shareEmail();
    }
}
