/*
 * Runs a full-screen onboarding pager of four pre-inflated pages, choosing tablet or phone layouts
 * by device size. The adapter serves the same cached views from boardingViews. The page listener
 * keeps the user off the start page once they leave it, shows the close button and moves a
 * three-line indicator. Clicks on the start page, the last page or the close button either end the
 * onboarding or jump to the first content page.
 */
package com.solvevex.android.visualizer.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.VisualizerApp;
import com.solvevex.android.visualizer.databinding.DialogOnboardingBinding;

import java.util.ArrayList;

public class OnBoardingDialog extends Dialog implements View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();
    private Context mContext;
    /**
     * Refers to this dialog itself; onClick dismisses through it.
     */
    private OnBoardingDialog mDialog;
    /**
     * Page views in pager order: index 0 is the start page, and 1 to 3 are the content pages. The
     * adapter reuses these instances instead of inflating new ones, so each page keeps its
     * listeners.
     */
    private final ArrayList boardingViews = new ArrayList<>();
    private DialogOnboardingBinding binding;

    public OnBoardingDialog(Context context) {
        super(context);
        mContext = context;
        mDialog = OnBoardingDialog.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, which the platform requires.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        binding = DialogOnboardingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initView();
        init();
    }

    private void initView() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window fills the screen and has a transparent background, so only the layout's own
        // drawing shows.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //full clear status bar
        binding.imageButtonClose.setOnClickListener(this);
    }

    private void init() {
        initViewPager();
    }

    /**
     * Both layout sets must contain the button ids looked up below. A missing id returns null, and
     * the listener call on it throws.
     */
    private void initViewPager() {
        View page_view_start, page_view_1, page_view_2, page_view_3;
        if (VisualizerApp.isLargeDevice()) {
            page_view_start = getLayoutInflater().inflate(R.layout.content_view_pager_start, null);
            page_view_1 = getLayoutInflater().inflate(R.layout.content_view_pager_1, null);
            page_view_2 = getLayoutInflater().inflate(R.layout.content_view_pager_2, null);
            page_view_3 = getLayoutInflater().inflate(R.layout.content_view_pager_3, null);
        } else {
            page_view_start = getLayoutInflater().inflate(R.layout.content_view_pager_start_phone, null);
            page_view_1 = getLayoutInflater().inflate(R.layout.content_view_pager_1_phone, null);
            page_view_2 = getLayoutInflater().inflate(R.layout.content_view_pager_2_phone, null);
            page_view_3 = getLayoutInflater().inflate(R.layout.content_view_pager_3_phone, null);
        }

        // Only the start page and the last page have buttons; pages 1 and 2 have no click
        // handlers.
        Button buttonSkip = page_view_start.findViewById(R.id.button_skip);
        Button buttonStartWatch = page_view_start.findViewById(R.id.button_start_watch);
        buttonSkip.setOnClickListener(this);
        buttonStartWatch.setOnClickListener(this);
        Button buttonLetGetStart = page_view_3.findViewById(R.id.button_lets_get_start);
        buttonLetGetStart.setOnClickListener(this);


        boardingViews.add(page_view_start);
        boardingViews.add(page_view_1);
        boardingViews.add(page_view_2);
        boardingViews.add(page_view_3);

        binding.viewPagerOnboardingDialog.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return boardingViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Adds the cached view and returns it as the page key, which is why
                // isViewFromObject compares by identity.
                View v = (View) boardingViews.get(position);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Detaches the same cached view so it can be added again when the page returns.
                container.removeView((View) boardingViews.get(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        binding.viewPagerOnboardingDialog.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                Log.d(TAG, "onPageScrolled : position : " + i);
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected : position : " + position);
                // Going back to page 0 jumps straight to page 1, so the start page can't be
                // returned to by swiping.
                if (position == 0) {
                    binding.viewPagerOnboardingDialog.setCurrentItem(1);
                } else {
                    // Position is at least 1 here, so the close button is visible on every content
                    // page.
                    binding.imageButtonClose.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
                    showHighLight(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void showHighLight(int position) {

        if (position == 1 && binding.viewBottomLine1.getVisibility() == View.INVISIBLE) {
            binding.viewBottomLine1.setVisibility(View.VISIBLE);
            binding.viewBottomLine2.setVisibility(View.VISIBLE);
            binding.viewBottomLine3.setVisibility(View.VISIBLE);
        }
        binding.viewBottomLine1.setBackgroundColor(getContext().getColor(R.color.BLACK_A010));
        binding.viewBottomLine2.setBackgroundColor(getContext().getColor(R.color.BLACK_A010));
        binding.viewBottomLine3.setBackgroundColor(getContext().getColor(R.color.BLACK_A010));

        switch (position) {
            case 1: {
                binding.viewBottomLine1.setBackgroundColor(getContext().getColor(R.color.white));
                break;
            }
            case 2: {
                binding.viewBottomLine2.setBackgroundColor(getContext().getColor(R.color.white));
                break;
            }
            case 3: {
                binding.viewBottomLine3.setBackgroundColor(getContext().getColor(R.color.white));
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // Skip, let's-get-started and close all end the onboarding. Start-watch scrolls smoothly
        // to page 1, which triggers the page listener.
        if (id == R.id.button_skip || id == R.id.button_lets_get_start || id == R.id.imageButton_close) {
            mDialog.dismiss();
        } else if (id == R.id.button_start_watch) {
            binding.viewPagerOnboardingDialog.setCurrentItem(1, true);
        }
    }
}
