/*
 * Shows the media files found by MediaDataManager as a square-thumbnail grid and lets the user
 * open one, or enter a multi-select mode to share or delete several. refreshMediaFiles replaces
 * mediaDataList and rebuilds selectedArray, whose keys are the same list positions that
 * GalleryAdapter binds and the touch listener reports. A tap either opens ReviewActivity or
 * toggles a selection, and each change to the selection count goes through liveDataPickedItem to
 * an observer that enables or dims the share and delete buttons. onCreate must build the binding,
 * then choose the grid size in initView, and only then scan and build the RecyclerView in init.
 */
package com.solvevex.android.visualizer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.core.view.GestureDetectorCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.solvevex.android.visualizer.Toolkit.DeviceUtils;
import com.solvevex.android.visualizer.Toolkit.ITToolkit;
import com.solvevex.android.visualizer.Toolkit.MediaDataManager;
import com.solvevex.android.visualizer.databinding.ContentGalleryItemBinding;
import com.solvevex.android.visualizer.databinding.NewActivityGalleryBinding;

import java.io.File;
import java.util.ArrayList;

/**
 * GalleryActivity - Gallery page
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    private NewActivityGalleryBinding binding;

    /** Media loading list */
    private ArrayList mediaDataList = new ArrayList();

    /** file picker status */
    private final SparseBooleanArray selectedArray = new SparseBooleanArray();

    /** The number of pictures in a row */
    private int GridCount = 8;

    /** The spacing of the picture */
    private int GridItemSpacing = 6;

    /** Number of files selected */
    private int pickedItem = 0;

    /** true: picker mode, false: default mode */
    private boolean pickerMode = false;

    /** live data to hold the number of selected files */
    private final MutableLiveData<Integer> liveDataPickedItem = new MutableLiveData<>(0);

    /** Observer for selected files */
    private final Observer<Integer> pickedItemObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer number) {

            // Delivered on the main thread while the activity is started; for example, 0 disables
            // both buttons and shows them at half alpha, and 1 or more enables them at full
            // opacity.
            pickedItem = number;
            boolean enableButton = number > 0;
            binding.imageButtonShare.setEnabled(enableButton);
            binding.imageButtonShare.setAlpha(enableButton ? 1f : 0.5f);
            binding.imageButtonDelete.setEnabled(enableButton);
            binding.imageButtonDelete.setAlpha(enableButton ? 1f : 0.5f);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every view access in this class goes through binding, so it must exist before initView.
        binding = NewActivityGalleryBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        // initView picks GridCount, which init then uses to build the grid.
        initView();

        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Defaults to false when the extra is missing, so only an explicit true triggers a rescan
        // when an existing instance gets a new intent.
        boolean isFileChanged = intent.getBooleanExtra("isFileChanged", false);

        Log.d(TAG, "isFileChanged : " + isFileChanged);

        if (isFileChanged) {

            updateGalleryItems();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving the screen drops any selection, so the gallery reopens in default mode.
        disablePickerMode();
    }

    private void initView() {

        binding.imageButtonBack.setOnClickListener(this);
        binding.imageButtonSelect.setOnClickListener(this);
        binding.imageButtonSelectAll.setOnClickListener(this);
        binding.imageButtonClose.setOnClickListener(this);
        binding.imageButtonDelete.setOnClickListener(this);
        binding.imageButtonShare.setOnClickListener(this);

        // If the device is neither tablet nor phone, the field defaults of 8 columns and spacing 6
        // stay.
        boolean isTablet = DeviceUtils.isTablet(this);
        boolean isPhone = DeviceUtils.isPhone(this);
        if (isTablet) {
            GridCount = 8;
            GridItemSpacing = 5;
        } else if(isPhone) {
            GridCount = 6;
            GridItemSpacing = 3;
        }
    }

    private void init(){

        refreshMediaFiles();

        initRecycleView();

        initLiveData();
    }

    /**
     * Rescans and then redraws the whole grid, because the list object itself is replaced; before
     * an adapter is set only the data is refreshed.
     */
    private void updateGalleryItems() {

        refreshMediaFiles();

        RecyclerView.Adapter adapter = binding.recyclerViewGallery.getAdapter();

        if (null == adapter) {
            return;
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {

        // Dispatches on the id of the clicked view; ids that match no branch are ignored.
        int viewID = view.getId();

        if (viewID == binding.imageButtonBack.getId()){

            finish();

        } else if (viewID == binding.imageButtonSelect.getId()){

            enablePickerMode();

        } else if (viewID == binding.imageButtonClose.getId()) {

            disablePickerMode();

        } else if (viewID == binding.imageButtonSelectAll.getId()) {

            // The select-all button's own selected state records whether the next press selects or
            // clears everything.
            binding.imageButtonSelectAll.setSelected(!binding.imageButtonSelectAll.isSelected());

            if (binding.imageButtonSelectAll.isSelected()) {

                selectAllFile();

            }else{

                cancelSelectedAllFile();
            }

        } else if (viewID == binding.imageButtonDelete.getId()) {

            // Besides the disabled button state, this guard stops a delete prompt with nothing
            // selected.
            if(!pickerMode || pickedItem <= 0){
                return;
            }

            showDeleteAlert();

        } else if (viewID == binding.imageButtonShare.getId()) {

            if(!pickerMode || pickedItem <= 0){
                return;
            }

            ArrayList<String> filePaths = new ArrayList<>();

            // Walks positions in list order, so the shared paths keep gallery order.
            for (int i=0; i<mediaDataList.size(); i++) {

                if(!selectedArray.get(i)){
                    continue;
                }

                MediaDataManager.Data data = (MediaDataManager.Data)mediaDataList.get(i);
                String filePath = data.getDataPath();
                filePaths.add(filePath);
                Log.d("index " + i, " FilePath:" + filePath);
            }

            shareMultipleFiles(filePaths);
        }
    }

    private void initLiveData() {
        liveDataPickedItem.observe(this, pickedItemObserver);
    }

    /**
     * Refresh media list
     */
    private void refreshMediaFiles() {
        MediaDataManager manager = MediaDataManager.shared();
        mediaDataList = manager.scanMediaFile();

        // Selection is reset on every rescan, so positions from an older list cannot mark items in
        // the new one.
        selectedArray.clear();
        for (int i = 0; i< mediaDataList.size(); i++) {
            selectedArray.append(i, false);
        }
    }

    /**
     * Create a gallery layout component
     */
    private void initRecycleView(){

        final GridLayoutManager layoutManager = new GridLayoutManager(this, GridCount);

        binding.recyclerViewGallery.setLayoutManager(layoutManager);
        binding.recyclerViewGallery.setAdapter(new GalleryAdapter(this));
        binding.recyclerViewGallery.setItemAnimator(new DefaultItemAnimator());
        binding.recyclerViewGallery.addItemDecoration(new ItemSpacingDecoration(GridItemSpacing));
        // enable and disable only touch holders visible at that moment, so views scrolled in later
        // get their check box visibility and checked state here from pickerMode and selectedArray.
        binding.recyclerViewGallery.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {

                // show check box
                ImageView imageViewPicker = view.findViewById(R.id.imageView_gallery_picker);
                imageViewPicker.setVisibility(pickerMode ? View.VISIBLE : View.GONE);

                // The tag is the Integer position stored in onBindViewHolder, unboxed here to look
                // up selection.
                int position = (int) imageViewPicker.getTag();
                imageViewPicker.setSelected(selectedArray.get(position));
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {

            }
        });

        // add gesture detector
        binding.recyclerViewGallery.addOnItemTouchListener(new OnRecyclerItemClickListener(binding.recyclerViewGallery) {

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {

                // In picker mode a tap toggles that item; otherwise it opens the item at its
                // adapter position.
                if (pickerMode) {

                    pickFile(vh);

                } else {

                    int position = vh.getAbsoluteAdapterPosition();

                    toReviewActivity(position);
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {

                // A long press only enters picker mode; it does not select the pressed item.
                if (!pickerMode) {
                    enablePickerMode();
                }
            }
        });


        binding.recyclerViewGallery.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //Update top hide or show
                if(layoutManager.findFirstVisibleItemPosition() == 0) {

                    if(binding.viewTop.getVisibility() == View.GONE)
                        binding.viewTop.setVisibility(View.VISIBLE);
                }else {

                    if(binding.viewTop.getVisibility() == View.VISIBLE)
                        binding.viewTop.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows the selection bar and reveals check boxes on the holders visible now; views attached
     * later are handled by the attach listener. Without a layout manager the bar is shown but
     * pickerMode stays false.
     */
    private void enablePickerMode() {

        binding.constraintLayoutSelectPhoto.setVisibility(View.VISIBLE);

        GridLayoutManager manager = (GridLayoutManager) binding.recyclerViewGallery.getLayoutManager();

        if (null == manager)
            return;

        int firstVisibleItem = manager.findFirstVisibleItemPosition();
        int lastVisibleItem = manager.findLastVisibleItemPosition();

        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {

            // A visible position can still lack a holder during layout, hence the null check.
            RecyclerView.ViewHolder holder = binding.recyclerViewGallery.findViewHolderForAdapterPosition(i);

            if (null != holder) {

                View itemView = holder.itemView;

                ImageView imageViewPicker = itemView.findViewById(R.id.imageView_gallery_picker);

                imageViewPicker.setVisibility(View.VISIBLE);
            }
        }

        pickerMode = true;
    }

    private void deletePickedFiles() {

        // Collects the selected Data entries before the selection is cleared by disablePickerMode
        // in the dialog handler.
        ArrayList<MediaDataManager.Data> removeList = new ArrayList<>();

        for (int i = 0; i < mediaDataList.size(); i++) {

            if (selectedArray.get(i)) {

                MediaDataManager.Data data = (MediaDataManager.Data)mediaDataList.get(i);

                removeList.add(data);
            }
        }

        MediaDataManager manager = MediaDataManager.shared();

        // When deleteMediaFiles returns true the grid is rescanned at once; otherwise only a
        // RESULT_OK reported through deleteResultLauncher rescans it.
        if (manager.deleteMediaFiles(this, deleteResultLauncher, removeList)) {
            updateGalleryItems();
        }
    }

    /**
     * Hides the bar with INVISIBLE so its layout space is kept, then clears the check boxes on
     * visible holders, every selection entry, the select-all toggle and the count.
     */
    private void disablePickerMode() {

        binding.constraintLayoutSelectPhoto.setVisibility(View.INVISIBLE);

        GridLayoutManager manager = (GridLayoutManager) binding.recyclerViewGallery.getLayoutManager();

        if (null == manager)
            return;

        int firstVisibleItem = manager.findFirstVisibleItemPosition();
        int lastVisibleItem = manager.findLastVisibleItemPosition();

        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {

            RecyclerView.ViewHolder holder = binding.recyclerViewGallery.findViewHolderForAdapterPosition(i);

            if (null == holder) {
                Log.d(TAG, "null == viewHolder");
                continue;
            }

            View itemView = holder.itemView;

            ImageView imageViewPicker = itemView.findViewById(R.id.imageView_gallery_picker);

            if (null != imageViewPicker) {

                imageViewPicker.setVisibility(View.GONE);
                imageViewPicker.setSelected(false);
            }
        }

        // Keys run 0 to size-1 with no gaps, so index i is also key i.
        for(int i=0;i<selectedArray.size(); i++)
            selectedArray.put(i, false);

        binding.imageButtonSelectAll.setSelected(false);

        pickerMode = false;

        // Setting 0 makes the observer disable share and delete.
        liveDataPickedItem.setValue(0);
    }

    /**
     * Toggles the tapped check box, stores the new state under that adapter position and moves the
     * count by one; for example, a count of 2 becomes 3 when an unchecked item is tapped.
     */
    private void pickFile(RecyclerView.ViewHolder vh) {
        View itemView = vh.itemView;

        ImageView imageViewPicker = itemView.findViewById(R.id.imageView_gallery_picker);

        imageViewPicker.setSelected(!imageViewPicker.isSelected());

        selectedArray.put(vh.getAbsoluteAdapterPosition(), imageViewPicker.isSelected());

        Integer number = liveDataPickedItem.getValue();

        // selectedArray is already updated before this guard, so only the count is skipped when it
        // is null.
        if (null == number)
            return;

        // The new checked state decides the direction, so a second tap on the same item undoes the
        // first.
        number = imageViewPicker.isSelected() ? number+1 : number-1;

        liveDataPickedItem.setValue(number);
    }

    /**
     * Select all image
     */
    private void selectAllFile(){

        // Checks the visible boxes, then marks every list entry, including off-screen ones that
        // the attach listener will show as checked.
        GridLayoutManager manager = (GridLayoutManager) binding.recyclerViewGallery.getLayoutManager();

        if (null == manager)
            return;

        int firstVisibleItem = manager.findFirstVisibleItemPosition();
        int lastVisibleItem = manager.findLastVisibleItemPosition();

        for(RecyclerView.ViewHolder holder; firstVisibleItem <= lastVisibleItem; firstVisibleItem++){

            holder = binding.recyclerViewGallery.findViewHolderForAdapterPosition(firstVisibleItem);

            if(holder == null) {
                return;
            }

            ImageView imageViewPicker = holder.itemView.findViewById(R.id.imageView_gallery_picker);

            imageViewPicker.setSelected(true);

        }

        for(int i=0;i<selectedArray.size(); i++)
            selectedArray.put(i, true);

        // The count becomes the list size; for example, 20 scanned files give 20.
        liveDataPickedItem.setValue(selectedArray.size());

    }

    /**
     * Cancel select all image
     */
    private void cancelSelectedAllFile() {

        // Mirror of selectAllFile: unchecks visible boxes, clears every entry and resets the count
        // to 0.
        GridLayoutManager manager = (GridLayoutManager) binding.recyclerViewGallery.getLayoutManager();

        if (null == manager)
            return;

        int firstVisibleItem = manager.findFirstVisibleItemPosition();
        int lastVisibleItem = manager.findLastVisibleItemPosition();

        for(RecyclerView.ViewHolder holder; firstVisibleItem <= lastVisibleItem; firstVisibleItem++){

            holder = binding.recyclerViewGallery.findViewHolderForAdapterPosition(firstVisibleItem);

            if(holder == null) {
                return;
            }

            ImageView imageViewPicker = holder.itemView.findViewById(R.id.imageView_gallery_picker);

            imageViewPicker.setSelected(false);

        }

        for(int i=0;i<selectedArray.size(); i++)
            selectedArray.put(i, false);

        liveDataPickedItem.setValue(0);

    }


    private void showDeleteAlert(){

        AlertDialog.Builder  alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setIcon(R.drawable.visualizer_app114);

        alertDialogBuilder.setTitle(R.string.Visualizer);

        alertDialogBuilder.setMessage(R.string.Alert_Message1);

        // The negative button carries the Delete label and the positive one Cancel.
        alertDialogBuilder.setNegativeButton(R.string.Delete, (dialog, which) -> {

            //Remove item click
            deletePickedFiles();

            // Must run after deletePickedFiles, since it clears the selection that method reads.
            disablePickerMode();

        });

        // Cancel only closes the dialog and leaves the selection as it was.
        alertDialogBuilder.setPositiveButton(R.string.Cancel, (dialogInterface, i) -> {

        });


        // Back or an outside touch also dismisses without deleting.
        alertDialogBuilder.setCancelable(true);

        AlertDialog dialog = alertDialogBuilder.create();

        dialog.show();

    }

    /**
     * Registered as a field, so it exists before the activity starts, as the activity result API
     * requires; a RESULT_OK result rescans the gallery.
     */
    ActivityResultLauncher deleteResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            result -> {
                if(result.getResultCode() == Activity.RESULT_OK) {
                    updateGalleryItems();
                }
            });

    /** support API 29 */
    public void shareMultipleFiles(ArrayList<String> filePaths)
    {
        // Below API 29 the method returns without sharing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ArrayList<Uri> fileURIs = new ArrayList<>();

            for (String filePath : filePaths) {
                File fc = new File(filePath);
                // The authority is the package name plus ".fileprovider", which must match a
                // FileProvider declared by the app whose paths cover these files, or getUriForFile
                // throws.
                Uri fileURI = FileProvider.getUriForFile(this, getPackageName()+".fileprovider", fc);
                fileURIs.add(fileURI);
            }

            Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // A wildcard type lets one intent carry images and videos together.
            sharingIntent.setType("*/*");
            sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileURIs);
            // Lets the receiving app read the content URIs without holding storage permission.
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent shareIntent = Intent.createChooser(sharingIntent, "Share files using...");

            // Checks the plain send intent, not the chooser, so the chooser opens only if some app
            // can take it.
            if (sharingIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(shareIntent);
            }
        }
    }

    private void toReviewActivity(int position) {
        Intent intent = new Intent();

        // The position is an index into the current scan order.
        intent.putExtra("position", position);

        intent.setClass(this, ReviewActivity.class);

        startActivity(intent);
    }

    /**
     * Gallery item
     */
    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder>{

        /**
         * The activity itself; onBindViewHolder casts it to Activity to measure the screen.
         */
        private final Context mContext;

        public GalleryAdapter(Context context){

            mContext = context;
        }

        /**
         * Keeps the item binding so binds reach the image, video icon and picker views without
         * lookups.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private final ContentGalleryItemBinding binding;

            public ViewHolder(ContentGalleryItemBinding item) {
                super(item.getRoot());

                binding = item;
            }


        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Inflated against the parent for layout params but not attached, since RecyclerView
            // adds the view itself.
            ContentGalleryItemBinding item = ContentGalleryItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);

            return new ViewHolder(item);
        }

        @SuppressLint("CheckResult")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            Log.d(TAG, "onBindViewHolder position : " + position);

            // get file data
            MediaDataManager.Data data = (MediaDataManager.Data)mediaDataList.get(position);
            String filePath = data.getDataPath();

            // get item width
            int imageWidth = ITToolkit.getScreenRealWidth((Activity) mContext)/GridCount;

            // show the icon if it is video (data type 3)
            boolean isVideo = 3 == ((MediaDataManager.Data) mediaDataList.get(position)).getDataType();
            holder.binding.imageViewVideoIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);

            // check box
            holder.binding.imageViewGalleryPicker.setTag(Integer.valueOf(position));

            // load image
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            // Center crop fills the square cell without distortion.
            requestOptions = requestOptions.centerCrop().override(imageWidth, imageWidth);

            Glide.with(mContext)
                    .load(filePath)
                    .apply(requestOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource,
                                                       Object model, Target<Drawable> target, DataSource dataSource,
                                                       boolean isFirstResource) {
                            Log.d(TAG, "onResourceReady : " + dataSource.name());
                            // Returning false lets Glide set the drawable on the image view as
                            // usual.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e,
                                                       Object model, Target<Drawable> target,
                                                       boolean isFirstResource) {
                            Log.d(TAG, "onLoadFailed : " + e);
                            // Returning true marks the failure as handled, so Glide does not apply
                            // its error handling to the target.
                            return true;
                        }
                    })
                    .into(holder.binding.imageViewGalleryItem);
        }

        @Override
        public int getItemCount() {
            // Tracks the current list, which is why updateGalleryItems must notify after replacing
            // it.
            return mediaDataList.size();
        }
    }

    /**
     * The class to hand the row spacing
     */
    public static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Top is forced to 0 and left becomes three times the spacing; for example, phone
            // spacing 3 gives 9 px.
            outRect.top = 0;

            int left = 3 * spacing;

            outRect.left = left;
        }
    }

    /**
     * A class for RecyclerView to process gesture events
     */
    public abstract static class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        /**
         * Turns raw touch events into taps and long presses for the subclass hooks.
         */
        private final GestureDetectorCompat mGestureDetector;
        private final RecyclerView recyclerView;

        public OnRecyclerItemClickListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new ItemTouchHelperGestureListener());
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            // Feeds every event to the detector but never intercepts, so scrolling and child
            // touches still work.
            mGestureDetector.onTouchEvent(e);
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            mGestureDetector.onTouchEvent(e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        private class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * Resolves the touch point to the grid cell beneath it; taps on gaps between cells
             * find no child and are ignored.
             */
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childView);
                    onItemClick(viewHolder);
                }

                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

                // Same lookup as a tap, reporting the cell under a long press.
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());

                if (childView != null) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childView);
                    onItemLongClick(viewHolder);
                }

            }
        }

        /**
         * Implemented in initRecycleView, which chooses between opening, picking and entering
         * picker mode.
         */
        public abstract void onItemClick(RecyclerView.ViewHolder vh);

        public abstract void onItemLongClick(RecyclerView.ViewHolder vh);
    }

}
