/*
 * Shows media items full-screen in a swipeable ViewPager, one page per entry of the list taken
 * from MediaDataManager, and lets the user share or delete the current item. Pages are built on
 * demand. Image entries are decoded with Glide into a zoomable view. Video entries each get their
 * own ExoPlayer, which is released when the page is destroyed, on the back button and in
 * onDestroy. A LiveData flag holds the immersive state: tapping an image, or the video controller
 * showing or hiding, flips the top bar and the flag, and the flag's observer repaints the attached
 * pages black or white. Deletion goes through a confirm dialog and MediaDataManager, and a
 * successful removal rebuilds the pages and sets isFileChanged, which the back button passes to
 * GalleryActivity.
 */
package com.solvevex.android.visualizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.solvevex.android.visualizer.Toolkit.MediaDataManager;
import com.solvevex.android.visualizer.Toolkit.UI.customView.TouchImageView;
import com.solvevex.android.visualizer.databinding.NewActivityReviewBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Implements OnClickListener so the back, delete and share buttons all route through onClick.
 */
public class ReviewActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();
    private final Context mContext = this;
    private NewActivityReviewBinding binding;

    private final String imageMimeType = "image/jpeg";
    private final String videoMimeType = "video/mp4";
    /**
     * True means immersive, with the top bar hidden and page backgrounds black; false means the
     * bar is shown and backgrounds are white. init sets it to false before observing.
     */
    private final MutableLiveData<Boolean> isImmersiveSetting = new MutableLiveData<>();
    /**
     * Becomes true after a successful delete and is sent to GalleryActivity as the "isFileChanged"
     * extra when the back button is pressed.
     */
    private boolean isFileChanged = false;
    /**
     * Entries are cast to MediaDataManager.Data wherever they are read. The adapter count, sharing
     * and deleting all index this list by the pager's current item, so every removal must be
     * followed by notifyDataSetChanged.
     */
    private ArrayList mediaDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = NewActivityReviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        initView();
        // Runs after setContentView because it reaches the pager through binding.
        init();
    }

    @Override
    protected void onDestroy() {
        //close players of pages still attached
        releaseAllVideo();
        super.onDestroy();
    }

    /**
     * The cast is needed because the Observer is declared raw, so its argument arrives as Object.
     */
    private final Observer immersiveSettingObserver = o -> ReviewActivity.this.updateViewPagerBackground((Boolean) o);

    private void initView() {
        binding.imageButtonBack.setOnClickListener(this);
        binding.imageButtonDelete.setOnClickListener(this);
        binding.imageButtonShare.setOnClickListener(this);
    }


    private void init() {
        //initialize immersive setting
        isImmersiveSetting.setValue(false);
        // observeForever is not tied to the lifecycle, so the observer stays registered until the
        // removeObserver call in the back-button path.
        isImmersiveSetting.observeForever(immersiveSettingObserver);
        mediaDataList = MediaDataManager.shared().getMediaList();
        initViewPager();
        // Must follow initViewPager, because setCurrentItem needs the adapter already set.
        switchToPagerPosition();
    }

    private void updateViewPagerBackground(boolean isImmersiveState) {
        runOnUiThread(() -> {
            // ViewPager's default offscreen limit of 1 keeps at most the current page plus one on
            // each side attached, so three child indexes cover every live page. These are child
            // indexes, not item positions.
            for (int i = 0; i < 3; i++) {
                View page = binding.viewPagerReviewMode.getChildAt(i);
                if (null != page) {
                    page.setBackgroundColor(isImmersiveState ? Color.BLACK : Color.WHITE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == binding.imageButtonBack.getId()) {
            //close player before change view
            releaseAllVideo();
            // Unregisters the forever observer before the activity finishes.
            isImmersiveSetting.removeObserver(immersiveSettingObserver);
            Intent backToGalleryIntent = new Intent();
            backToGalleryIntent.putExtra("isFileChanged", isFileChanged);
            backToGalleryIntent.setClass(ReviewActivity.this, GalleryActivity.class);
            // Starts GalleryActivity explicitly with the flag as an extra instead of returning a
            // result, then finishes this activity.
            startActivity(backToGalleryIntent);
            finish();
        } else if (viewId == binding.imageButtonDelete.getId()) {
            showAlertDialog();
        } else if (viewId == binding.imageButtonShare.getId()) {
            shareFile();
        }
    }


    private void initViewPager() {
        binding.viewPagerReviewMode.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mediaDataList.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View instantView;
                Log.d(TAG, "instantiateItem " + position);
                instantView = loadContent(container, position);
                container.addView(instantView);
                return instantView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                Log.d(TAG, "destroyItem " + position);
                //close player before delete view
                releaseVideoContent((View) object);
                container.removeView((ConstraintLayout) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes notifyDataSetChanged destroy and re-create every attached
                // page. After a delete, the pages are therefore rebuilt from the shortened list,
                // and destroyItem releases their old players.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }
        });

        //update page background when a page is selected
        binding.viewPagerReviewMode.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Re-applies the current colour to all attached pages each time a page is
                // selected.
                updateViewPagerBackground(Boolean.TRUE.equals(isImmersiveSetting.getValue()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    private void switchToPagerPosition() {
        // For example, with 10 entries and no "position" extra the pager opens on item 9, the last
        // entry. An extra of 3 opens item 3.
        int desPosition = getIntent().getIntExtra("position", -1);
        if (-1 != desPosition) {
            binding.viewPagerReviewMode.setCurrentItem(desPosition, true);
        } else {
            binding.viewPagerReviewMode.setCurrentItem(mediaDataList.size() - 1, true);
        }
    }

    private View loadContent(ViewGroup container, int position) {
        View instantView = null;
        String dataPath = ((MediaDataManager.Data) mediaDataList.get(position)).getDataPath();
        // Type 1 selects the image layout and type 3 the video layout. Any other type leaves
        // instantView null.
        if (1 == ((MediaDataManager.Data) mediaDataList.get(position)).getDataType()) {
            instantView = getLayoutInflater().inflate(R.layout.content_review_viewpager_image_item, container, false);
            ReviewActivity.this.loadImageContent(instantView, dataPath);
        } else if (3 == ((MediaDataManager.Data) mediaDataList.get(position)).getDataType()) {
            instantView = getLayoutInflater().inflate(R.layout.content_review_viewpager_video_item, container, false);
            ReviewActivity.this.loadVideoContent(instantView, dataPath);
        }

        if (null == instantView) {
            return null;
        }

        // Takes the colour from the current flag, so a page created while immersive matches its
        // neighbours.
        instantView.setBackgroundColor(Boolean.TRUE.equals(isImmersiveSetting.getValue()) ? Color.BLACK : Color.WHITE);

        return instantView;
    }

    private void loadImageContent(View instantView, String dataPath) {
        TouchImageView imageView = instantView.findViewById(R.id.TouchImageView);
        imageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap toggles the top bar. The double-tap callbacks return
                // false, leaving those events unconsumed by this listener.
                toggleTopBar();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
        Glide.with(mContext).asBitmap()
                .load(dataPath)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(resource);
                        // Resets the zoom to 1 so each freshly loaded bitmap starts unzoomed.
                        imageView.setZoom(1f);
                    }
                });
    }

    private void loadVideoContent(View instantView, String dataPath) {
        PlayerView playerView = instantView.findViewById(R.id.playerView);
        // The controller does not appear by itself, so the top bar keeps its state until the user
        // touches the video.
        playerView.setControllerAutoShow(false);
        ImageButton imageButtonPlay = instantView.findViewById(R.id.imageButton_play);
        // Decoder fallback lets ExoPlayer try another decoder if the preferred one fails to
        // initialise.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this).setEnableDecoderFallback(true);
        // Each video page owns its own player, which releaseVideoContent must release when the
        // page goes away.
        ExoPlayer player = new ExoPlayer.Builder(this).setRenderersFactory(renderersFactory).build();
        playerView.setPlayer(player);
        MediaItem mediaItem = MediaItem.fromUri(dataPath);
        player.setMediaItem(mediaItem);
        player.prepare();
        // A one-element array lets the anonymous listener increment a count held by a local
        // variable. Errors 1 through 4 re-set the same item and prepare it again; the fifth error
        // stops the retries, so a page gets at most four retries.
        int[] errorTime = {0};
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
                Log.d(TAG, "onPlayerStateChanged playWhenReady " + playWhenReady);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.Listener.super.onIsPlayingChanged(isPlaying);
                Log.d(TAG, "onIsPlayingChanged isPlaying  :" + isPlaying);
                // The play button shows whenever playback is not running and hides while it plays.
                imageButtonPlay.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                Log.d(TAG, "onPlayerError : " + error.getErrorCodeName());
                errorTime[0]++;
                if (errorTime[0] < 5) {
                    MediaItem retryItem = MediaItem.fromUri(dataPath);
                    player.setMediaItem(retryItem);
                    player.prepare();
                }
            }
        });
        // The controller drives immersive mode. When the controls appear, the top bar is shown and
        // the flag is posted false. When they hide, the bar hides and the flag is posted true,
        // which turns the pages black.
        playerView.setControllerVisibilityListener((PlayerControlView.VisibilityListener) visibility -> {
            boolean isVisible = (visibility == View.VISIBLE);
            Log.d(TAG, "onVisibilityChange : " + (isVisible ? "VISIBLE" : "INVISIBLE"));
            binding.constraintLayoutTopBar.setVisibility(visibility);
            isImmersiveSetting.postValue(!isVisible);
        });
        imageButtonPlay.setOnClickListener(view1 -> {
            // Always restarts from the beginning rather than resuming.
            player.seekTo(0);
            player.play();
        });
    }

    private void releaseAllVideo() {
        for (int i = 0; i < 3; i++) {
            View view = binding.viewPagerReviewMode.getChildAt(i);
            if (view != null) {
                ReviewActivity.this.releaseVideoContent(view);
            }
        }
    }

    private void releaseVideoContent(View view) {
        PlayerView playerView = view.findViewById(R.id.playerView);
        // Image pages have no playerView, so they are skipped. Only video pages with a player
        // attached are stopped and released.
        if (playerView != null && playerView.getPlayer() != null) {
            playerView.getPlayer().stop();
            playerView.getPlayer().release();
        }
    }

    private void shareFile() {
        String filePath;
        String shareMimeType = "";
        // With an empty list there is nothing to share.
        if (mediaDataList.isEmpty()) {
            return;
        }
        int currentPosition = binding.viewPagerReviewMode.getCurrentItem();
        MediaDataManager.Data data = (MediaDataManager.Data) mediaDataList.get(currentPosition);

        filePath = data.getDataPath();

        // Type 1 is shared as image/jpeg and type 3 as video/mp4.
        if (data.getDataType() == 1) {
            shareMimeType = imageMimeType;
        } else if (data.getDataType() == 3) {
            shareMimeType = videoMimeType;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File fileToShare = new File(filePath);
            Uri uriForShareFile = FileProvider.getUriForFile(this,
                    getPackageName() + ".fileprovider", fileToShare);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(shareMimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriForShareFile);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent resolverIntent = Intent.createChooser(shareIntent, "Share file using...");
            // The chooser is started only when some activity can handle ACTION_SEND with this
            // type.
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(resolverIntent);
            }
        } else {
            // Before N, a plain file URI can be sent directly.
            File fileToShare = new File(filePath);
            //noinspection deprecation
            Uri uriForShareFile = Uri.fromFile(fileToShare);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(shareMimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriForShareFile);
            startActivity(Intent.createChooser(shareIntent, "Share file using..."));
        }
    }

    private void showAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setIcon(R.drawable.visualizer_app114);
        alertDialogBuilder.setTitle(R.string.Alert_Title1);
        alertDialogBuilder.setMessage(R.string.Alert_Message1);
        // Delete sits on the negative button and Cancel on the positive one. Only Delete calls
        // deleteFile.
        alertDialogBuilder.setNegativeButton(R.string.Delete,
                (dialogInterface, i) -> ReviewActivity.this.deleteFile());
        alertDialogBuilder.setPositiveButton(R.string.Cancel,
                (dialogInterface, i) -> {
                    //do nothing.
                });

        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.create().show();
    }

    /**
     * Holds the page being deleted so that onDeleteResult, which may run later, removes that same
     * entry. It is reset to -1 only after a RESULT_OK.
     */
    public int deletePosition = -1;

    /**
     * synchronized serialises calls on this activity instance.
     */
    private synchronized void deleteFile() {
        if (mediaDataList.isEmpty()) {
            return;
        }
        //get current item position
        int currentPosition = binding.viewPagerReviewMode.getCurrentItem();
        Uri deleteFileUri = ((MediaDataManager.Data) mediaDataList.get(currentPosition)).getDataUri();

        deletePosition = currentPosition;

        // When this returns true, the entry is removed right away. When it returns false, the list
        // is left as is here, and the entry is removed only if onDeleteResult later receives
        // RESULT_OK through the launcher passed in.
        boolean deleteSuccess = MediaDataManager.shared().deleteMediaFile(this, deleteResultLauncher, deleteFileUri);
        Log.d(TAG, "File delete success : " + deleteSuccess);

        if (deleteSuccess) {//update adapter
            // The entry is removed before notifying, so getCount and the rebuilt pages see the new
            // size.
            mediaDataList.remove(currentPosition);
            Objects.requireNonNull(binding.viewPagerReviewMode.getAdapter()).notifyDataSetChanged();
            isFileChanged = true;
        }
    }

    //receives the result of the system delete confirmation
    ActivityResultLauncher deleteResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(), this::onDeleteResult);

    private void onDeleteResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {//delete success
            // Uses the stored position rather than the current item, since the pager may have
            // moved while the confirmation was open.
            mediaDataList.remove(deletePosition);
            //noinspection ConstantConditions
            binding.viewPagerReviewMode.getAdapter().notifyDataSetChanged();
            isFileChanged = true;
            deletePosition = -1;
        }
    }

    private void toggleTopBar() {
        // For example, if the bar is visible it becomes INVISIBLE and true is posted, so the
        // observer paints the pages black. A second tap reverses both.
        boolean isTopBarVisible = binding.constraintLayoutTopBar.getVisibility() == View.VISIBLE;
        binding.constraintLayoutTopBar.setVisibility(isTopBarVisible ? View.INVISIBLE : View.VISIBLE);
        isImmersiveSetting.postValue(isTopBarVisible);
    }
}
