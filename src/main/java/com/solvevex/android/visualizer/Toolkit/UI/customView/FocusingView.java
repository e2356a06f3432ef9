/*
 * An image view that shows a focus icon on demand. Each public method posts its view changes
 * through the host Activity's runOnUiThread, so it may be called from any thread. showFocusGreen
 * shows the icon, waits 500 ms on a new thread and then calls hideFocusIcon.
 */
package com.solvevex.android.visualizer.Toolkit.UI.customView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.solvevex.android.visualizer.R;

public class FocusingView extends AppCompatImageView {

    private Activity mActivity;
    public FocusingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FocusingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // The context must be an Activity or the cast throws; it is kept so runOnUiThread can be
        // reached.
        mActivity=(Activity) context;
    }

    public void showFocusRed(){
        mActivity.runOnUiThread(()->{
            this.setImageResource(R.drawable.zzz_icon_focusing_red);
            this.setVisibility(VISIBLE);
        });
    }

    public void showFocusGreen(){
        // The sleep runs on its own thread so the UI thread is not blocked; an interrupt only
        // prints the trace and hides the icon early.
        new Thread(()->{
            mActivity.runOnUiThread(()->{
                this.setImageResource(R.drawable.zzz_icon_focusing_red);
                this.setVisibility(VISIBLE);
            });
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            hideFocusIcon();
        }).start();

    }

    public void hideFocusIcon(){
        mActivity.runOnUiThread(()->{
            // GONE rather than INVISIBLE, so the hidden icon takes no layout space.
            if(this.getVisibility()==VISIBLE){
                this.setVisibility(GONE);
            }
        });
    }

}
