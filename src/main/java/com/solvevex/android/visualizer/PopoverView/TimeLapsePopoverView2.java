/*
 * A popover that lists six time-lapse intervals in a vertical RecyclerView and reports the tapped
 * one to a delegate. Construction inflates the layout, binds the list, builds localized row titles
 * and attaches the adapter. setData then supplies the current interval and the delegate. Rows come
 * from two parallel arrays, titles and seconds, and the row whose seconds equal the current value
 * shows a check mark.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.toolkit.ui.PopoverView;

public class TimeLapsePopoverView2 extends PopoverView {
    // defaults, replaced by localized labels in configWord()
    public String SEC1 = "1 sec";
    public String SEC3 = "3 sec";
    public String SEC5 = "5 sec";
    public String SEC10 = "10 sec";
    public String SEC30 = "30 sec";
    public String SEC60 = "1 min";


    @BindView(R.id.recyclerView_timelapse)
    RecyclerView recyclerViewTimelapse;

    private Context mContext;
    private Unbinder unbinder;
    private Delegate mDelegate;

    /**
     * Parallel to Titles: index i in both arrays describes one row, so the two must keep the same
     * length and order.
     */
    private int[] SECs = {1, 3, 5, 10, 30, 60};
    /**
     * Null until configWord runs; the adapter reads it for the row count and the labels.
     */
    private String[] Titles ;
    /**
     * 0 matches no entry in SECs, so no row is checked until setData supplies a listed value.
     */
    private int mTimeLapseSec = 0;

    public TimeLapsePopoverView2(Context context) {
        super(context);
        mContext = context;
        configDefaultLayout();
    }

    private void configDefaultLayout() {
        setContentView(R.layout.popover_timelapse_selector2);
        // Binds to this view itself, so recyclerViewTimelapse is found once the content view has
        // been set.
        unbinder = ButterKnife.bind(this);

        configRecyclerView();
    }

    private void configRecyclerView() {
        // Must run before the adapter is attached, because the adapter takes its row count from
        // Titles.
        configWord();
        recyclerViewTimelapse.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerViewTimelapse.setAdapter(new TimeLapseAdapter(mContext));
    }

    private void configWord() {
        SEC1 =  "1 " +  mContext.getString(R.string.SEC);
        SEC3 =  "3 " +  mContext.getString(R.string.SEC);
        SEC5 =  "5 " +  mContext.getString(R.string.SEC);
        SEC10 =  "10 " +  mContext.getString(R.string.SEC);
        SEC30 =  "30 " +  mContext.getString(R.string.SEC);
        SEC60 =  "1 " +  mContext.getString(R.string.Min);
        // The order matches SECs; for example, index 5 pairs the one-minute title with 60 seconds.
        Titles = new String[] { SEC1, SEC3, SEC5, SEC10, SEC30, SEC60 };
    }

    /**
     * Rows read mTimeLapseSec when they are bound, and this method does not notify the adapter.
     * Call it before the list is laid out so the check mark matches the value.
     */
    public void setData(int timeLapseMode, Delegate delegate) {
        mTimeLapseSec = timeLapseMode;
        mDelegate = delegate;
    }

    public interface Delegate {
        void setTimeLapse(int sec);
    }

    /**
     * Inner class, so the adapter and its holders read the popover's Titles, SECs, mTimeLapseSec
     * and mDelegate directly.
     */
    public class TimeLapseAdapter extends RecyclerView.Adapter<TimeLapseAdapter.ViewHolder> {

        public TimeLapseAdapter(Context mContext) {
            TimeLapsePopoverView2.this.mContext = mContext;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.content_popover_default_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // position runs from 0 to Titles.length - 1 and indexes both arrays.
            String title = Titles[position];
            holder.textViewItem.setText(title);
            int sec = SECs[position];
            // The row's seconds value is stored on the container's tag as a boxed Integer, and
            // onClick reads it back from there.
            holder.linearLayoutContainer.setTag(sec);
            // INVISIBLE rather than GONE keeps the image's space in rows that are not checked.
            holder.imageViewChecked.setVisibility(sec == mTimeLapseSec ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            // Six rows, matching the six entries in SECs.
            return Titles.length;
        }

        /**
         * Non-static, so onClick can reach the outer popover's mDelegate and dismiss.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.textView_item)
            TextView textViewItem;
            @BindView(R.id.linearLayout_container)
            LinearLayout linearLayoutContainer;
            @BindView(R.id.imageView_checked)
            ImageView imageViewChecked;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            @OnClick({R.id.linearLayout_container})
            public void onClick(View view) {
                if (mDelegate != null) {
                    // Turns the tag set in onBindViewHolder back into seconds through its string
                    // form; for example, Integer 30 gives "30" and then 30.
                    int tag = Integer.parseInt(view.getTag().toString());
                    mDelegate.setTimeLapse(tag);
                }
                // Dismisses on every tap, with or without a delegate.
                dismiss();
            }
        }
    }

}
