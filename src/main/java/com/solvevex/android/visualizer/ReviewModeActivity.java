/*
 * Shows the media list held by MediaData as a swipeable pager, one page per entry: image entries
 * are loaded through Glide into a zoomable view and every other entry type as a video with its own
 * controller, while a date label follows the selected page. The buttons open the camera, gallery
 * or text-to-speech screen (the last with the current index), or confirm and delete the current
 * file before rescanning and redrawing the pager. DataList is the state shared by the adapter, the
 * listeners and the click handlers. It must be loaded before the adapter is set, and it must be
 * replaced after a delete before the adapter is notified.
 */
package com.solvevex.android.visualizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import com.solvevex.android.visualizer.Toolkit.ITToolkit;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solvevex.android.visualizer.Toolkit.MediaData;
import com.solvevex.android.visualizer.Toolkit.UI.customView.TouchImageView;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Objects;

public class ReviewModeActivity extends BaseActivity {
    @BindView(R.id.imageButton_trash)
    ImageButton imageButtonTrash;
    @BindView(R.id.imageButton_camera_mode)
    ImageButton imageButtonCameraMode;
    @BindView(R.id.textView_Date)
    TextView textViewDate;
    @BindView(R.id.imageButton_allPhoto)
    ImageButton imageButtonAllPhoto;
    @BindView(R.id.viewPager_review_mode)
    ViewPager viewPagerReviewMode;
    @BindView(R.id.imageButton_start_tts)
    ImageButton imageButtonStartTts;
    /**
     * Backs the pager. It is replaced as a whole by mediaRefresh, and the adapter reads this field
     * on every call, so it always sees the newest list.
     */
    private ArrayList<MediaData.Data> DataList;
    private Context mContext = this;
    /**
     * Read once when the activity is constructed, and used only to pick between the two layouts.
     */
    private boolean isLargeUI = VisualizerApp.isLargeDevice();
    /**
     * Type code for images. instantiateItem treats any other type code as video, not only 1.
     */
    private int ImageData = 0;
    private int VideoData = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(isLargeUI ? R.layout.activity_xl_review_mode : R.layout.activity_review_mode);
        ButterKnife.bind(this);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The scan must run before the list is read, because getCount and the initial position
        // both depend on DataList.
        MediaData.getInstance().ScanAndSearchMedia();
        DataList = MediaData.getInstance().getDataList();
        initViewPager();
        // Runs after the adapter is set, so the requested index refers to a populated pager.
        setViewPagerPosition();
    }
    private void setViewPagerPosition(){
        // A missing "position" extra gives -1, and the pager then opens on the last entry; with 3
        // entries that is page 2.
        int position = getIntent().getIntExtra("position",-1);
        if(-1 != position)
           viewPagerReviewMode.setCurrentItem(position,true);
        else
            viewPagerReviewMode.setCurrentItem(DataList.size()-1,true);
        // updateReviewText indexes DataList, so the label is only filled when at least one entry
        // exists.
        if (DataList.size() > 0)
            updateReviewText(viewPagerReviewMode.getCurrentItem());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Immersive mode is applied again each time the window regains focus.
            ITToolkit.tryToTurnOnImmersiveMode(getWindow());
        }
    }

    private void initViewPager() {
        viewPagerReviewMode.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return DataList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // Each page key is the inflated view itself, the same object that instantiateItem
                // returns.
                return view == o;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View itemView;
                String path = DataList.get(position).getDataPath();
                if (ImageData == DataList.get(position).getDataType()) {
                    itemView = getLayoutInflater().inflate(R.layout.content_review_viewpager_image_item, container, false);
                    loadImageContent(itemView, path);
                } else {
                    itemView = getLayoutInflater().inflate(R.layout.content_review_viewpager_video_item, container, false);
                    loadVideoContent(itemView, path);
                }
                // The view must be added to the container and returned as the key, or
                // isViewFromObject would not match it.
                container.addView(itemView);
                // With a single page no page-change event fires, so set the date here
                if (DataList.size() == 1) {
                    updateReviewText(position);
                }
                return itemView;
            }


            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The cast assumes both item layouts have a ConstraintLayout as their root.
                container.removeView((ConstraintLayout) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page. This is
                // needed after a delete, because each later entry moves down one index.
                return POSITION_NONE;
            }
        });
        viewPagerReviewMode.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateReviewText(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void loadImageContent(final View itemView, final String uri) {
        final TouchImageView imageView = itemView.findViewById(R.id.TouchImageView);
        // Loads asynchronously, so the bitmap reaches the view only after this method has
        // returned.
        Glide.with(mContext).asBitmap().load(uri).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);
                // Resets the zoom so each newly loaded bitmap starts at scale 1.
                imageView.setZoom(1);
            }
        });
    }

    private void loadVideoContent(View itemView, String uri) {
        UniversalVideoView videoView = itemView.findViewById(R.id.videoView);
        UniversalMediaController media_ctrl = itemView.findViewById(R.id.media_controller);
        videoView.setMediaController(media_ctrl);
        videoView.setVideoPath(uri);
        // Seeks to 1 ms. Nothing here starts playback, which is left to the controller.
        videoView.seekTo(1);
    }

    private void updateReviewText(int position) {
        // -1 is the sentinel used after the last entry is deleted, and it empties the label.
        if (-1 == position) {
            textViewDate.setText("");
        } else {
            // The stored creation time is a millisecond value, formatted in the device's default
            // time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            long date = DataList.get(position).getDataCreateTime();
            textViewDate.setText(simpleDateFormat.format(date));
        }
    }

    @OnClick({R.id.imageButton_allPhoto, R.id.imageButton_camera_mode, R.id.imageButton_trash, R.id.imageButton_start_tts})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imageButton_camera_mode:
                goCameraMode();
                break;
            case R.id.imageButton_trash:
                // The dialog only opens for a non-empty list, because deleteAndRefresh indexes the
                // current item.
                if (DataList.size() > 0) {
                    showAlertDialog();
                }
                break;
            case R.id.imageButton_allPhoto:
                goGalleryMode();
                break;
            case R.id.imageButton_start_tts:
                startTTS();
                break;
        }
    }

    private void goCameraMode() {
        Intent in = new Intent();
        in.setClass(mContext, MainActivity.class);
        mContext.startActivity(in);
        // Finishes after launching, so this screen is not left on the back stack.
        finish();
    }

    private void goGalleryMode() {
        finish();
        Intent in = new Intent();
        in.setClass(mContext, GalleryActivity.class);
        mContext.startActivity(in);
    }

    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.visualizer_app114);
        builder.setTitle(R.string.Alert_Title1);
        builder.setMessage(R.string.Alert_Message1);
        // Delete sits on the negative button and Cancel on the positive one. Cancel does nothing
        // beyond closing the dialog.
        builder.setNegativeButton(R.string.Delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteAndRefresh();
            }
        });
        builder.setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    private void startTTS() {
        Intent in = new Intent();
        in.setClass(mContext, OcrTTSActivity.class);
        // Passes the pager index, so the receiving screen must resolve it against the same list
        // order.
        in.putExtra("filePosition", viewPagerReviewMode.getCurrentItem());
        mContext.startActivity(in);
    }

    private void deleteAndRefresh() {
        // Read before the rescan, while the index still matches DataList.
        int currentItem = viewPagerReviewMode.getCurrentItem();
        String imageDataFile = DataList.get(currentItem).getDataPath();
        File mediaFile = new File(imageDataFile);
        // Refreshing happens only when the delete succeeds. If it fails, the list, pager and label
        // are left unchanged.
        if (mediaFile.delete()) {
            mediaRefresh();
            // mediaRefresh must run first so that getCount returns the new size. For example,
            // deleting the only entry leaves size 0, and the label is cleared.
            Objects.requireNonNull(viewPagerReviewMode.getAdapter()).notifyDataSetChanged();
            if (0 == DataList.size()) {
                updateReviewText(-1);
            } else {
                // The current item is read again because the pager may have moved it after the
                // notify.
                updateReviewText(viewPagerReviewMode.getCurrentItem());
            }
        }
    }

    private void mediaRefresh() {
        // Rescans and then swaps in the list that MediaData returns.
        MediaData.getInstance().ScanAndSearchMedia();
        DataList = MediaData.getInstance().getDataList();
    }

}
