/*
 * Shows nine display-filter names, read from string resources, as RecyclerView rows and tracks
 * which row index is selected. The adapter is the click listener for every row: each row container
 * carries its position as a tag, and a click parses that tag back to an int, reports it to the
 * FilterListener, then moves the selection. mFilter starts at 0, so the first row shows as
 * selected until setCurrentFilter is called before binding.
 */
package com.solvevex.android.visualizer.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.databinding.ContentPopoverResolutionItemBinding;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder>
        implements View.OnClickListener{

    /**
     * Raw list of row labels; a label's position here is the filter index passed to the listener
     * and compared with mFilter.
     */
    private final ArrayList filters = new ArrayList();

    private final Context mContext;

    private FilterListener filterListener;

    /**
     * Selected row index, compared with each bind position and used to refresh the old and new
     * rows on a click.
     */
    private int mFilter;

    public FilterAdapter(Context context, FilterListener filterListener) {
        this.mContext = context;
        this.filterListener = filterListener;
        init();
    }

    private void init() {
        initFilter();
    }

    /**
     * The add order fixes the index mapping, NoFilter at 0 through RedOnBlack at 8, so reordering
     * these lines changes the index each label reports.
     */
    private void initFilter() {
        String noFilter = mContext.getString(R.string.NoFilter);
        String bw = mContext.getString(R.string.BW);
        String invertedBW = mContext.getString(R.string.InvertedBW);
        String invertedColor = mContext.getString(R.string.InvertedColor);
        String grayScale = mContext.getString(R.string.GrayScale);
        String yellowOnBlack = mContext.getString(R.string.YellowOnBlack);
        String whiteOnBlue = mContext.getString(R.string.WhiteOnBlue);
        String yellowOnBlue = mContext.getString(R.string.YellowOnBlue);
        String redOnBlack = mContext.getString(R.string.RedOnBlack);
        filters.add(noFilter);
        filters.add(bw);
        filters.add(invertedBW);
        filters.add(invertedColor);
        filters.add(grayScale);
        filters.add(yellowOnBlack);
        filters.add(whiteOnBlue);
        filters.add(yellowOnBlue);
        filters.add(redOnBlack);
    }

    /**
     * Does not notify the adapter, so rows that are already bound keep their old selected state
     * until they are bound again.
     */
    public void setCurrentFilter(int filterIndex) {
        this.mFilter = filterIndex;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ContentPopoverResolutionItemBinding binding = ContentPopoverResolutionItemBinding.inflate(LayoutInflater.from(parent.getContext()),parent,false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The cast is needed because the list is raw.
        final String filter = (String) filters.get(position);
        boolean isCurrentFilter = position == mFilter;
        holder.binding.linearLayoutContainer.setSelected(isCurrentFilter);
        holder.binding.linearLayoutContainer.setOnClickListener(this);
        // The position is stored as an Integer tag; onClick reads it back through toString and
        // parseInt, so tag 3 becomes "3" and then 3.
        holder.binding.linearLayoutContainer.setTag(position);
        holder.binding.textViewItem.setText(filter);

    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public void onClick(View view) {
        int selectID = Integer.parseInt(view.getTag().toString());
        // The listener runs before onSelectCompleted, so mFilter still holds the previous index
        // during the callback.
        if(filterListener != null) filterListener.onFilterSelected(selectID);
        onSelectCompleted(selectID);
    }

    private void onSelectCompleted(int tmpId) {

        // Both the old and new rows are refreshed so one loses and the other gains the selected
        // state; clicking the selected row notifies the same index twice.
        int lastId = mFilter;
        mFilter = tmpId;
        notifyItemChanged(lastId);
        notifyItemChanged(mFilter);

    }


    /**
     * Keeps the inflated row binding so onBindViewHolder can reach the container and text view
     * without lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final ContentPopoverResolutionItemBinding binding;

        public ViewHolder(ContentPopoverResolutionItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface FilterListener {
        void onFilterSelected(int selectID);
    }
}
