/*
 * Shows a popover listing the available resolutions, marks the current one, and reports a tapped
 * entry to a listener instead of applying it itself. Construction picks a large or default layout
 * from VisualizerApp.isLargeUI, binds the beak, finds the list by id and attaches a vertical list
 * with a ResolutionAdapter. setResolutionData must supply the list, current value, reference view
 * and listener before rows are drawn or the beak is placed, because the adapter and the beak
 * delegate read those fields directly. The check mark and bold text follow mResolution by string
 * equality, and a tap does not change them here.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.VisualizerApp;
import com.solvevex.android.visualizer.toolkit.MathToolkit;
import com.solvevex.android.visualizer.toolkit.ui.PopoverView;
import com.solvevex.android.visualizer.toolkit.ui.customView.PopoverBeak;

import java.util.List;

public class ResolutionPopoverView extends PopoverView {

    //whole view
    private Context mContext;
    /**
     * Field initializers run after super() returns but before configureDefaultLayout, so this
     * value is ready when the layout is chosen.
     */
    private boolean isLargeUI = VisualizerApp.isLargeUI();

    private View mReferenceView;
    private OnSelectorListener mListener;

    private String mResolution;
    /**
     * Must be set before the list is measured, because getItemCount reads its size.
     */
    private List<String> mResolutionList;

    //view component
    @BindView(R.id.PopoverBeak)
    PopoverBeak PopoverBeak;

    private RecyclerView recyclerViewResolution;
    private TextView textView_resolution;

    //報頭的文件
    private final Delegate PopoverViewDelegate = new Delegate() {
        @Override
        public void setPeakMarginTop(int overTopY) {
            // This uses the same beak formula as the other popovers: overTopY 120 px, a reference
            // height of 60 px and a density of 3 give 120 + 30 − 30 = 120 px.
            int topMargin = overTopY + (mReferenceView.getHeight() / 2) - (int) MathToolkit.dpTopx(mContext, 10);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) PopoverBeak.getLayoutParams();
            layoutParams.topMargin = topMargin;
            PopoverBeak.setLayoutParams(layoutParams);
        }
    };

    //建構子
    public ResolutionPopoverView(Context context) {
        super(context);
        mContext = context;
        configureDefaultLayout();
    }

    public ResolutionPopoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        configureDefaultLayout();
    }

    public ResolutionPopoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        configureDefaultLayout();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void configureDefaultLayout() {
        int layoutRes = isLargeUI ? R.layout.xl_popover_camera_adjuster_resolution : R.layout.popover_camera_adjuster_resolution;
        setContentView(layoutRes);
        // Binding searches the content view, so it must follow setContentView. The two
        // findViewById calls below depend on the same order.
        ButterKnife.bind(this, getContentView());
        recyclerViewResolution = getContentView().findViewById(R.id.recyclerView_resolution);
        textView_resolution = getContentView().findViewById(R.id.textView_resolution);

        recyclerViewSetting();
        setDelegate(PopoverViewDelegate);
    }

    private void recyclerViewSetting() {
        recyclerViewResolution.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerViewResolution.setAdapter(new ResolutionAdapter(getContext()));
    }

    /**
     * Only stores the references and does not notify the adapter; rows bound after this call read
     * the new values.
     */
    public void setResolutionData(List<String> resolutionList, String resolution, View referenceView,
                                  OnSelectorListener onSelectorListener) {
        mResolutionList = resolutionList;
        mResolution = resolution;
        mReferenceView = referenceView;
        mListener = onSelectorListener;
    }

    //RESOLUTION Adapter
    public class ResolutionAdapter extends RecyclerView.Adapter<ResolutionAdapter.ViewHolder> implements View.OnClickListener {

        private Context mContext;

        public ResolutionAdapter(Context context) {
            mContext = context;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layoutRes;
            layoutRes = isLargeUI ? R.layout.content_xl_popover_list_item : R.layout.content_popover_default_list_item;
            View view = LayoutInflater.from(mContext).inflate(layoutRes, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            String resolution = mResolutionList.get(position);
            // mResolution is the value compared against: a null mResolution marks no row, while a
            // null entry in the list would throw here.
            boolean isCurrent = resolution.equals(mResolution);
            holder.imageView_checked.setVisibility(isCurrent ? View.VISIBLE : View.INVISIBLE);
            holder.textView_item.setText(resolution);
            holder.textView_item.setTypeface(isCurrent ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // The tag carries the resolution string so the single shared click handler knows which
            // row was tapped.
            holder.textView_item.setTag(resolution);
            // The adapter itself listens for every row, and only the text view is wired to it, not
            // the whole row.
            holder.textView_item.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return mResolutionList.size();
        }

        @Override
        public void onClick(View view) {
            // With no listener set, a tap does nothing.
            if (mListener != null)
                mListener.onResolutionSelected((String) view.getTag());
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            //outlet
            private ImageView imageView_checked;
            private TextView textView_item;

            //constructor
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView_checked = itemView.findViewById(R.id.imageView_checked);
                textView_item = itemView.findViewById(R.id.textView_item);
            }
        }
    }

    /**
     * Receives the tapped row's label exactly as it appears in the list passed to
     * setResolutionData.
     */
    public interface OnSelectorListener {
        void onResolutionSelected(String resolution);
    }
}
