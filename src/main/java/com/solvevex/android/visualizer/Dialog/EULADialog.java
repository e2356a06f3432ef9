/*
 * Shows a full-screen dialog with a transparent background that displays a legal document in a
 * scrolling web view. One button switches between the EULA and the privacy policy. The term type
 * passed to the constructor picks the first page. init sets the titles and then calls loadContent,
 * which fills the title, the switch label and the page from that type. Reaching the end of the
 * page ticks the agree box and enables accept, and the checkbox toggles accept after that.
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

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.MathToolkit;
import com.solvevex.android.visualizer.Toolkit.ScrollWebView;
import com.solvevex.android.visualizer.databinding.DialogEulaAgreeBinding;

public class EULADialog extends Dialog implements View.OnClickListener {
    /**
     * Packaged asset shown for type 1. Type 2 loads a remote page, so it needs network access to
     * appear.
     */
    private final String eulaFilePath = "file:///android_asset/agreement_andriod.html";
    private String EULA_Title;
    private String PRIVACY_POLICY_Title;
    private String TERMS_Title;
    private final Context mContext;
    private int mTermType; // 1=EULA, 2=Privacy Policy
    private final String privacyPolicyURL = "https://www.vendor.example/privacy-statement";
    private final String termsURL = "https://www.vendor.example/terms-of-use";
    private final DialogEulaAgreeBinding binding;

    public EULADialog(Context context, int t) {
        super(context);
        mContext = context;
        mTermType = t;
        // The binding is inflated at construction, so every view exists before initView,
        // setFitSize or loadContent touch it.
        binding = DialogEulaAgreeBinding.inflate(getLayoutInflater());
    }


    /**
     * initView must run first so that window features are requested before content is set. init
     * then fills the titles that the first loadContent reads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        init();
    }

    private void initView(){
        // Window features have to be requested before setContentView below, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //clear title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //full clear status bar
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A tap outside the dialog does not close it.
        setCanceledOnTouchOutside(false);

        setContentView(binding.getRoot());

        setFitSize();

        binding.buttonDone.setOnClickListener(this);
        binding.buttonTermSelect.setOnClickListener(this);
        binding.CheckBoxAgree.setOnClickListener(this);
        binding.buttonEULAAccept.setOnClickListener(this);
    }

    private void init() {
        EULA_Title = "End User License Agreement";
        PRIVACY_POLICY_Title = getContext().getString(R.string.Privacy_Policy);
        TERMS_Title = "Terms of use";
        binding.scrollWebView.setOnScrollChangeListener(scrollChangeListener);
        loadContent();
    }

    // Reaching the end of the page enables the accept button and ticks the checkbox
    private final ScrollWebView.OnScrollChangeListener scrollChangeListener = new ScrollWebView.OnScrollChangeListener() {
        @Override
        public void onPageEnd(int l, int t, int oldl, int oldt) {
            binding.buttonEULAAccept.setEnabled(true);
            binding.buttonEULAAccept.animate().alpha(1f);
            binding.CheckBoxAgree.setChecked(true);
        }

        // Top and mid-scroll events are ignored, so only the end of the page changes the buttons.
        @Override
        public void onPageTop(int l, int t, int oldl, int oldt) {

        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {

        }
    };


    @Override
    public void onClick(View view) {
        // Done and accept both just dismiss.
        int id = view.getId();
        if (id == R.id.button_done) {
            dismiss();
        } else if (id == R.id.button_term_select) {
            changeTermContent();
        } else if (id == R.id.CheckBox_Agree) {
            // Checked gives an enabled accept button at full opacity; unchecked gives a disabled
            // one at half opacity.
            if (binding.CheckBoxAgree.isChecked()) {
                binding.buttonEULAAccept.setEnabled(true);
                binding.buttonEULAAccept.animate().alpha(1f);
            } else {
                binding.buttonEULAAccept.setEnabled(false);
                binding.buttonEULAAccept.animate().alpha(0.5f);
            }
        } else if (id == R.id.button_EULA_accept) {
            dismiss();
        }
    }

    /**
     * Cycles the type and reloads: 1 becomes 2, and 2 becomes 3, which wraps to 1.
     */
    private void changeTermContent() {
        mTermType++;
        if (mTermType > 2)
            mTermType = 1;
        loadContent();
    }

    /**
     * Any type other than 1 or 2 matches no case and leaves the title, label and page unchanged.
     * The label names the other document, the one a tap switches to.
     */
    private void loadContent() {
        switch (mTermType) {
            case 1: {
                binding.textViewTitle.setText(EULA_Title);
                binding.buttonTermSelect.setText("PRIVACY POLICY");
                binding.scrollWebView.loadUrl(eulaFilePath);
                break;
            }
            case 2: {
                binding.textViewTitle.setText(PRIVACY_POLICY_Title);
                binding.buttonTermSelect.setText("EULA");
                binding.scrollWebView.loadUrl(privacyPolicyURL);
                break;
            }
        }
    }

    /**
     * Sizes the container the same way in either orientation. Width is the longer side minus a
     * margin on each side, capped at 500 dp. Height is the shorter side minus one margin. Example:
     * a 1080 by 2400 px screen at density 2 with an 80 px margin gives a width of 2400 minus 160,
     * or 2240, capped to 1000, and a height of 1080 minus 80, or 1000.
     */
    private void setFitSize() {
        ViewGroup.LayoutParams eulaConstraintLayoutLayoutParams = binding.eulaContainer.getLayoutParams();
        int screenH = mContext.getResources().getDisplayMetrics().heightPixels;
        int screenW = mContext.getResources().getDisplayMetrics().widthPixels;
        float density = mContext.getResources().getDisplayMetrics().density;
        int dialogWidth = Math.min(screenW, screenH);
        screenW = Math.max(screenW, screenH);
        int limitPxWidth = (int) MathToolkit.dpTopx(mContext, 40);

        int w = screenW - (limitPxWidth * 2);
        int maxWidth = (int) (500 * density);
        if (w > maxWidth)
            w = maxWidth;
        eulaConstraintLayoutLayoutParams.width = w;
        eulaConstraintLayoutLayoutParams.height = dialogWidth - limitPxWidth;

        binding.eulaContainer.setLayoutParams(eulaConstraintLayoutLayoutParams);
    }
}
