/*
 * Shows a small about dialog with the app's version and an optional promotion end date. It links
 * to the legal documents, which open as an EULADialog with term type 1 or 2, and to a website and
 * a support page, which open through view intents. Tapping outside closes it, and it opens with a
 * custom window animation.
 */
package com.solvevex.android.visualizer.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.ITToolkit;
import com.solvevex.android.visualizer.VisualizerApp;
import com.solvevex.android.visualizer.databinding.DialogAboutSolvevexSmallBinding;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class SolvevexAboutSmallDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    private int clickTimes = 0;
    private DialogAboutSolvevexSmallBinding binding;

    public SolvevexAboutSmallDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //full clear status bar
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCanceledOnTouchOutside(true);

        binding = DialogAboutSolvevexSmallBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The animation style is set after the content, on the same window.
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);

        initView();
        init();
    }

    private void initView() {

        // Version text is the name followed by the code in brackets. Example: name 3.2 and code 41
        // give "3.2 (41)".
        String version = ITToolkit.getVersionName(mContext) + " (" + ITToolkit.getVersionCode(mContext, 0) + ")";
        binding.textViewVersionName.setText(version);
        // The date line is shown only when a promotion end date exists and lies after the current
        // moment. A missing or past date hides the line entirely.
        Date mDate = VisualizerApp.get_Promotion_EndDate();
        if(mDate!=null) {
            Date today = Calendar.getInstance().getTime();
            if (mDate.after(today)) {
                // The date is formatted for the default locale and placed after the endDate label
                // and a space.
                DateFormat f = DateFormat.getDateInstance(DateFormat.YEAR_FIELD);
                String s = mContext.getString(R.string.endDate).concat(" ").concat(f.format(mDate));
                binding.textViewPromotionDate.setText(s);
            } else {
                binding.textViewPromotionDate.setVisibility(View.GONE);
            }
        }else
            binding.textViewPromotionDate.setVisibility(View.GONE);
    }

    private void init() {
        binding.buttonClose.setOnClickListener(this);
        binding.imageViewVisualizer.setOnClickListener(this);
        binding.textViewPrivacyPolicy.setOnClickListener(this);
        binding.textViewEula.setOnClickListener(this);
        binding.imagebuttonWebsite.setOnClickListener(this);
        binding.imagebuttonSupport.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids are read from the binding, so the checks follow whatever ids the layout assigns.
        int id = view.getId();
        if (id == binding.buttonClose.getId()) {
            dismiss();
        } else if (id == binding.textViewPrivacyPolicy.getId()) {
            // The legal dialog is built from the stored context and shown, and only then is this
            // dialog closed, so the new one does not depend on this one staying open.
            EULADialog dialog = new EULADialog(mContext,2);
            dialog.show();
            dismiss();
        } else if (id == binding.textViewEula.getId()) {
            EULADialog dialog = new EULADialog(mContext,1);
            dialog.show();
            dismiss();
        } else if (id == binding.imagebuttonWebsite.getId()) {
            open_website();
        } else if (id == binding.imagebuttonSupport.getId()) {
            open_support();
        } else if (id == binding.imageViewVisualizer.getId()) {
        }

    }

    /**
     * Both link helpers send a view intent through the stored context. startActivity throws
     * ActivityNotFoundException when no app can open the link.
     */
    private void open_website() {
        Uri uri = Uri.parse("http://www.vendor.example");
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        mContext.startActivity(intent);
    }

    private void open_support() {
        Uri uri = Uri.parse("https://www.vendor.example/help-center/request");
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        mContext.startActivity(intent);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
