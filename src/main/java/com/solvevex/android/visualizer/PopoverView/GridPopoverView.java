/*
 * Shows a popover listing grid-line modes and applies the tapped mode to a GridLinesView.
 * Construction inflates the layout, binds the list and beak, localizes three labels into
 * gridModes, and attaches a vertical list whose adapter reads gridModes and mGridMode from this
 * outer view. setData must come before taps or beak placement matter, because it supplies the
 * reference view the beak is measured from and the GridLinesView to change. A row's list position
 * is used as the mode number, so position 0 is sent as mode 0, position 3 ("3 x 3") as mode 3, and
 * so on.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.content.Context;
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

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.toolkit.MathToolkit;
import com.solvevex.android.visualizer.toolkit.ui.PopoverView;
import com.solvevex.android.visualizer.toolkit.ui.customView.GridLinesView;
import com.solvevex.android.visualizer.toolkit.ui.customView.PopoverBeak;

public class GridPopoverView extends PopoverView {

    private Context mContext;

    private View mReferenceView;
    private GridLinesView mGridLinesView;
    private String[] gridModes;
    /**
     * Row labels: configWord replaces the first three with localized strings, and the grid sizes
     * keep these literal texts.
     */
    public String
            None = "None",
            Horizontal = "Horizontal",
            Vertical = "Vertical",
            Three_X_Three = "3 x 3",
            Four_X_Four = "4 x 4",
            Eight_X_Eight = "8 x 8",
            Sixteen_X_Sixteen =  "16 x 16";

    @BindView(R.id.recyclerView_gridlines)
    RecyclerView recyclerViewGridlines;
    @BindView(R.id.PopoverBeak)
    PopoverBeak PopoverBeak;

    private Unbinder unbinder;

    /**
     * Selected mode, which is also the index of the checked row; it stays 0 (the first entry)
     * until setData copies the GridLinesView's mode.
     */
    private int mGridMode = 0;

    //報頭
    private final Delegate PopoverViewDelegate = new Delegate() {
        @Override
        public void setPeakMarginTop(int overTopY) {
            // Points the beak at the middle of the reference view: overTopY plus half its height,
            // minus 10 dp in pixels. For example, with overTopY 200 px, a height of 80 px and a
            // density of 2, the margin is 200 + 40 − 20 = 220 px. mReferenceView must already be
            // set through setData.
            int topMargin = overTopY + (mReferenceView.getHeight() / 2) - (int) MathToolkit.dpTopx(mContext, 10);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) PopoverBeak.getLayoutParams();
            layoutParams.topMargin = topMargin;
            PopoverBeak.setLayoutParams(layoutParams);
        }
    };

    public GridPopoverView(Context context) {
        super(context);
        mContext = context;
        configDefaultLayout();
    }

    public GridPopoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        configDefaultLayout();
    }

    public GridPopoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        configDefaultLayout();
    }

    private void configDefaultLayout() {
        int layoutRes = R.layout.popover_camera_grid;
        // The content view has to exist before binding, since the bind looks up
        // recyclerViewGridlines and PopoverBeak inside it. configRecyclerView then relies on those
        // bound fields.
        setContentView(layoutRes);
        unbinder = ButterKnife.bind(this);
        configWord();
        configRecyclerView();
        setDelegate(PopoverViewDelegate);
    }

    private void configWord() {
        None = mContext.getString(R.string.None);
        Horizontal = mContext.getString(R.string.Horizontal);
        Vertical = mContext.getString(R.string.Vertical);
        // The array order fixes each label's position, and that position is the mode number sent
        // on a tap.
        gridModes = new String[]{None, Horizontal, Vertical, Three_X_Three, Four_X_Four, Eight_X_Eight, Sixteen_X_Sixteen};
    }

    private void configRecyclerView() {
        recyclerViewGridlines.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerViewGridlines.setAdapter(new GridLinesAdapter(mContext));
    }

    /**
     * Copies the view's current mode so the check mark starts on the matching row. gridLinesView
     * must not be null here. A mode outside 0 to 6 matches no position, so no row shows a check
     * mark.
     */
    public void setData(View referenceView, GridLinesView gridLinesView) {
        mGridMode = gridLinesView.getGridMode();
        mReferenceView = referenceView;
        mGridLinesView = gridLinesView;
    }

    //Grid lines adapter
    public final class GridLinesAdapter extends RecyclerView.Adapter<GridLinesAdapter.ViewHolder> {

        private Context mContext;

        public GridLinesAdapter(Context context) {
            mContext = context;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layoutRes;
            layoutRes = R.layout.content_popover_default_list_item;
            View view = LayoutInflater.from(mContext).inflate(layoutRes, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // position runs from 0 to gridModes.length − 1, which is the count returned by
            // getItemCount.
            String currentGridMode = gridModes[position];
            holder.textViewItem.setText(currentGridMode);
            // The position is stored as the tag so that onClick can recover the mode number from
            // the tapped view.
            holder.linearLayoutContainer.setTag(position);
            // INVISIBLE rather than GONE keeps the icon's space in every row, so only the selected
            // row shows the mark.
            holder.imageViewChecked.setVisibility(mGridMode == position ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return gridModes.length;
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
                ButterKnife.bind(this, itemView);
            }

            @OnClick(R.id.linearLayout_container)
            public void onClick(@NonNull View view) {
                // Taps made before setData has supplied a GridLinesView are ignored.
                if (mGridLinesView != null) {
                    // The tag is the Integer set in onBindViewHolder. Converting it with toString
                    // and then parseInt turns it back into the int mode.
                    int mode = Integer.parseInt(view.getTag().toString());
                    mGridLinesView.setGridMode(mode);
                    mGridMode = mode;
                    // Rebinds every row so the check mark moves from the old row to the newly
                    // chosen one.
                    recyclerViewGridlines.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }
}
