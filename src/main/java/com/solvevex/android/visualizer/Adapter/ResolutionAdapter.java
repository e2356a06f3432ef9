/*
 * Lists caller-supplied resolution strings and marks the one equal to currentResolution as
 * selected, matching by value rather than by position. A row shows the text before "@" when there
 * is one, and adds " (Hi-FPS)" when the number after it is 60 or more. A click reads the raw
 * string from the row tag, reports it to the ResolutionListener, then refreshes the old and new
 * rows found by scanning the list. setResolutions must be called before the RecyclerView asks for
 * the item count, since resolutions is null until then.
 */
package com.solvevex.android.visualizer.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvevex.android.visualizer.databinding.ContentPopoverResolutionItemBinding;

import java.util.List;

public class ResolutionAdapter extends RecyclerView.Adapter<ResolutionAdapter.ViewHolder>
        implements View.OnClickListener{

    private final Context mContext;

    private List resolutions;

    private String currentResolution;

    private ResolutionListener resolutionListener;


    public ResolutionAdapter(Context context, ResolutionListener resolutionListener) {
        this.mContext = context;
        this.resolutionListener = resolutionListener;
    }

    /**
     * Stores the list by reference without notifying, so the rows change only after the caller
     * notifies or they are bound again.
     */
    public void setResolutions(List resolutions) {
        this.resolutions = resolutions;
    }

    public void setCurrentResolution(String resolution) {
        this.currentResolution = resolution;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ContentPopoverResolutionItemBinding binding = ContentPopoverResolutionItemBinding.inflate(LayoutInflater.from(parent.getContext()),parent,false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final String resolution = (String) resolutions.get(position);

        // Called on the row string, so a null currentResolution selects no row.
        boolean isCurrentResolution = resolution.equals(currentResolution);
        holder.binding.linearLayoutContainer.setSelected(isCurrentResolution);
        holder.binding.linearLayoutContainer.setOnClickListener(this);
        // The tag holds the full string including any "@" part, so the listener receives the raw
        // value, not the displayed title.
        holder.binding.linearLayoutContainer.setTag(resolution);

        String title = resolution;
        // "1920x1080@60" splits into "1920x1080" and "60" and shows "1920x1080 (Hi-FPS)", while
        // "1280x720@30" shows "1280x720"; text after "@" that is not an int makes parseInt throw
        // NumberFormatException.
        if (resolution.contains("@")) {
            String[] tmp = resolution.split("@");
            int fps = Integer.parseInt(tmp[1]);
            if (fps >= 60) {
                title = tmp[0] + " (Hi-FPS)";
            } else {
                title = tmp[0];
            }
        }
        holder.binding.textViewItem.setText(title);

    }

    @Override
    public int getItemCount() {
        return resolutions.size();
    }

    @Override
    public void onClick(View view) {
        String selected_resolution = view.getTag().toString();
        // The listener runs before currentResolution changes.
        if(resolutionListener != null) resolutionListener.onResolutionSelected(selected_resolution);
        onSelectCompleted(selected_resolution);
    }

    private void onSelectCompleted(String selected_resolution) {

        String lastResolution = currentResolution;
        setCurrentResolution(selected_resolution);

        // Before the first selection the previous value is null, so only the new row is refreshed.
        if (lastResolution != null) notifyItemChanged(getIndexFromList(lastResolution));
        notifyItemChanged(getIndexFromList(currentResolution));
    }

    /**
     * Linear scan using equals that returns the first match, so duplicates map to the earliest
     * row; a value not in the list returns 0 and refreshes row 0.
     */
    private int getIndexFromList(String item) {
        for (int i = 0; i < resolutions.size(); i++) {
            if (item.equals(resolutions.get(i))) {
                return i;
            }
        }
        return 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ContentPopoverResolutionItemBinding binding;

        public ViewHolder(ContentPopoverResolutionItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface ResolutionListener {
        void onResolutionSelected(String selected_resolution);
    }

}
