/*
 * Shows a popover that lists camera focus modes and applies the one the user taps. Each
 * constructor inflates the list layout, binds its views, attaches a FocusAdapter and registers a
 * delegate that positions the beak. The adapter's binding and click handling read mCamera through
 * setFocusData. Binding a row stores its index as a tag. The click handler maps index 0 to
 * continuous and index 1 to once, sets that mode on the camera and then dismisses the popover.
 */
package com.solvevex.android.visualizer.XLPopoverView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.toolkit.MathToolkit;
import com.solvevex.android.visualizer.toolkit.ui.PopoverView;
import com.solvevex.android.visualizer.toolkit.ui.customView.PopoverBeak;

/**
 * 实现单击【对焦】按钮后，弹出对焦模式列表，通过点击选择不同的对焦模式
 */

public class XLFocusPopoverView extends PopoverView {
    @BindView(R.id.TextView_list_title)
    TextView TextViewListTitle;
    @BindView(R.id.PopoverBeak)
    PopoverBeak PopoverBeak;
    private Unbinder unbinder;
    @BindView(R.id.recyclerView_list)
    RecyclerView recyclerViewList;
    private Context mContext;
    private ICCamera mCamera;
    private View mReferenceView;
    /**
     * Sets the beak's top margin to overTop plus half the reference view's height minus
     * MathToolkit.dpTopx(mContext, 10). For example, with overTop 100, a height of 60 and a call
     * result of 30, the margin is 100 + 30 - 30 = 100.
     */
    private Delegate PopoverViewDelegate= new Delegate() {
        @Override
        public void setPeakMarginTop(int overTop) {
            // mReferenceView and mCamera are set by setFocusData, which must be called before the
            // popover is laid out or shown.
            int mPostion=overTop + mReferenceView.getHeight()/2- (int) MathToolkit.dpTopx(mContext, 10);
            ViewGroup.MarginLayoutParams margin =(ViewGroup.MarginLayoutParams) PopoverBeak.getLayoutParams();
            margin.topMargin = mPostion;
            PopoverBeak.setLayoutParams(margin);
        }
    };

    public XLFocusPopoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        configureDefaultLayout();
    }

    public XLFocusPopoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext=context;
        configureDefaultLayout();
    }

    public void setFocusData(ICCamera cameraObject, View referenceView) {
        mCamera = cameraObject;
        mReferenceView = referenceView;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
    /**
     * 可以添加对焦模式
     */
    public class FocusAdapter extends RecyclerView.Adapter<FocusAdapter.ViewHolder> {
        /**
         * The order of this array matters because onBindViewHolder and onViewClicked both treat
         * index 0 as continuous and index 1 as once. A new entry would appear unchecked and do
         * nothing when tapped until both places handle its index.
         */
        private int[] mFocusList={R.string.AFC,R.string.AFS};
        private Context mContext;
        public FocusAdapter (Context context){
            mContext=context;
        }
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(mContext).inflate(R.layout.content_xl_popover_list_item,parent,false);
            ViewHolder holder=new ViewHolder(view);
            return holder;
        }
        @Override
        public void onBindViewHolder(@NonNull XLFocusPopoverView.FocusAdapter.ViewHolder holder, int position) {
            // getResources resolves to the enclosing popover's method, because this adapter is an
            // inner class.
            String text =getResources().getString(mFocusList[position]);
            boolean isBold=false;
            // A row shows its check mark and bold text only when its mode equals the camera's
            // current mode. If the camera is in any other mode, both rows stay plain.
            if (position==0){
                isBold=ICCamera.AutoFocusMode.continuous== mCamera.getAutoFocusMode()? true:false;
            }
            if (position==1){
                isBold=ICCamera.AutoFocusMode.once== mCamera.getAutoFocusMode()? true:false;
            }
            holder.imageViewChecked.setVisibility(isBold?View.VISIBLE:View.INVISIBLE);
            holder.textViewItem.setText(text);
            holder.textViewItem.setTypeface(isBold?Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
            // Holders are reused for different rows, so the tag is refreshed on every bind. This
            // keeps the click handler reading the row's current position.
            holder.linearLayoutContainer.setTag(position);
        }

        @Override
        public int getItemCount() {
            return mFocusList.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.imageView_checked)
            ImageView imageViewChecked;
            @BindView(R.id.textView_item)
            TextView textViewItem;
            @BindView(R.id.linearLayout_container)
            LinearLayout linearLayoutContainer;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                ButterKnife.bind(this,itemView);
            }
            @SuppressLint("NonConstantResourceId")
            @OnClick(R.id.linearLayout_container)
            public void onViewClicked(View view) {
                // The tag is unboxed from the Integer set during binding. Any position other than
                // 0 or 1 changes nothing and leaves the popover open.
                int position= (int) view.getTag();
                switch (position){
                    case 0:
                        mCamera.setAutoFocusMode(ICCamera.AutoFocusMode.continuous);
                        // This calls the outer popover's dismiss, so the list closes once a mode
                        // has been chosen.
                        dismiss();
                        break;
                    case 1:
                        mCamera.setAutoFocusMode(ICCamera.AutoFocusMode.once);
                        dismiss();
                        break;
                }
            }
        }
    }

    /**
     * Both constructors call this method. Binding must follow setContentView because the views are
     * looked up inside getContentView().
     */
    private void configureDefaultLayout() {
        setContentView(R.layout.xl_popover_camera_adjuster_list);
        unbinder = ButterKnife.bind(this,getContentView());
        recyclerViewList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerViewList.setAdapter(new FocusAdapter(getContext()));
        TextViewListTitle.setText(R.string.Focus);
        // The single-argument setTextAppearance exists only from API 23. Level 23 and below use
        // the older overload that takes a Context.
        if(Build.VERSION.SDK_INT >23){
            TextViewListTitle.setTextAppearance(R.style.XL_PopoverView_Text_Style);
        }else {
            TextViewListTitle.setTextAppearance(mContext, R.style.XL_PopoverView_Text_Style);
        }
        // Registering the delegate lets PopoverView call setPeakMarginTop when it places the
        // popover.
        setDelegate(PopoverViewDelegate);
    }
}
