/*
 * Shows a full-screen prompt offering an upgrade for multiple screens, using a tablet or phone
 * layout chosen by device size. Close only dismisses it. Upgrade dismisses it and then opens an
 * UpgradePlusDialog2 built from the same context.
 */
package com.solvevex.android.visualizer.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.VisualizerApp;

public class UnLockMultipleScreenDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private Button buttonClose, buttonUpgrade;

    public UnLockMultipleScreenDialog(Context context){
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, which the platform requires.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (VisualizerApp.isLargeDevice())
            setContentView(R.layout.dialog_unlock_multiple_screen_tablet);
        else
            setContentView(R.layout.dialog_unlock_multiple_screen_phone);
        // Views are looked up through the decor view, which contains the content just set. Both
        // layouts need button_close and button_upgrade, or setOnClickListener below throws on
        // null.
        View v = getWindow().getDecorView();
        initView(v);
        init();
    }

    private void initView(View v) {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //full clear status bar
        buttonClose = v.findViewById(R.id.button_close);
        buttonUpgrade = v.findViewById(R.id.button_upgrade);
        buttonClose.setOnClickListener(this);
        buttonUpgrade.setOnClickListener(this);
    }

    private void init(){

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_close) {
            dismiss();
        } else if (id == R.id.button_upgrade) {
            // The upgrade dialog uses the stored context, so showing it after this dismissal still
            // works.
            dismiss();
            showUpgradeDialog();
        }
    }

    private void showUpgradeDialog() {
        UpgradePlusDialog2 dialog2 = new UpgradePlusDialog2(mContext);
        dialog2.show();
    }
}
