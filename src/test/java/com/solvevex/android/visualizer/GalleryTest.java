/*
 * Drives GalleryActivity and ReviewActivity under Robolectric on media files put in
 * FakeMediaStore's folder, checking listing, picking, deleting, sharing and review. Each test adds
 * files with addThree, opens the gallery by intent and acts through synthetic MotionEvents and
 * button clicks. The helpers find items in the grid and the page the review pager shows. Results
 * are read from views, started intents, files on disk and the newest-first list held by the shared
 * MediaDataManager. A delete is confirmed with the alert's negative button and cancelled with its
 * positive one, and a delete the store must consent to waits for FakeMediaStore.confirmDelete.
 */
package com.solvevex.android.visualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.solvevex.android.visualizer.Toolkit.MediaDataManager;
import com.solvevex.android.visualizer.Toolkit.UI.customView.TouchImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Gallery and review, from the capture bar's gallery button on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class GalleryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set anew by FakeMediaStore.install before each test; files are added to it and one test
     * deletes it.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        folder = FakeMediaStore.install();
        // Both read permissions are granted up front so the gallery can list images and videos
        // without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void tearDown() {
        // Glide keeps a process-wide instance; tearing it down after each test keeps one test's
        // Glide state out of the next.
        Glide.tearDown();
    }

    /** a.jpg, b.mp4 and c.jpg, captured in that order in three seconds of the clock (the store's date_added). */
    private File[] addThree() throws Exception {
        File[] files = new File[3];
        String[] names = {"a.jpg", "b.mp4", "c.jpg"};
        for (int i = 0; i < 3; i++) {
            // Sleeps to the start of the next wall-clock second, so each file lands in its own
            // second of date_added, which MediaStore counts in seconds. At 12.300 s the sleep is
            // 700 ms and the file is added at 13.000 s. Newest first is then c.jpg, b.mp4, a.jpg.
            Thread.sleep(1000 - System.currentTimeMillis() % 1000);
            files[i] = FakeMediaStore.add(folder, names[i]);
        }
        return files;
    }

    /** As CameraCaptureFragment.toGalleryActivity starts it. */
    private ActivityController<GalleryActivity> openGallery() {
        ActivityController<GalleryActivity> controller =
                Robolectric.buildActivity(GalleryActivity.class, new Intent(app, GalleryActivity.class)).setup();
        AppLaunch.wait(100);
        return controller;
    }

    private static RecyclerView grid(GalleryActivity gallery) {
        return gallery.findViewById(R.id.recyclerView_gallery);
    }

    private static View item(GalleryActivity gallery, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // asking for one off screen ends in a NullPointerException.
        return grid(gallery).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void touch(View view, long downTime, int action, float... xy) {
        // xy holds one x, y pair per pointer, and pointer i gets id i. A trailing odd value is
        // dropped by the integer division, so five values make two pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Every event of one gesture shares downTime while eventTime is the current uptime. Meta
        // state, buttons, device, edge flags, source and flags are all zero, and both precisions
        // are 1.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A finger's tap at x, y on view, held for holdMs. */
    private static void tap(View view, float x, float y, int holdMs) {
        // Down and up share one downTime, and holdMs between them decides whether the view sees a
        // tap or a long press. The tests use 50 ms for a tap and 800 ms to start picking.
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        AppLaunch.wait(holdMs);
        touch(view, down, MotionEvent.ACTION_UP, x, y);
        AppLaunch.wait(10);
    }

    private static void tapItem(GalleryActivity gallery, int position, int holdMs) {
        View item = item(gallery, position);
        // The tap goes to the grid, not the item, at the item's centre in the grid's coordinates,
        // so the RecyclerView's own touch handling routes it. An item at left 0 with width 200 is
        // tapped at x 100.
        tap(grid(gallery), item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f, holdMs);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1500 times, sleeping 20 ms each round on top of AppLaunch.wait(20). A
        // condition that never holds fails the assertion after at least 30 s of real time.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            AppLaunch.wait(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void answerAlert(int button) {
        // Presses a button of the newest alert. getLatestAlertDialog returns null when none has
        // been shown, so calling this without an alert throws.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(button).performClick();
        AppLaunch.wait(10);
    }

    /** An app that takes shared files. */
    private void installShareTarget() throws Exception {
        // Without an app that answers ACTION_SEND or ACTION_SEND_MULTIPLE for any type, share
        // starts no activity, as galleryButtonsActOnlyOnPicksAndAnAnsweringApp checks.
        ComponentName target = new ComponentName("com.example.share", "com.example.share.Receive");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    private static Intent sharedIntent(android.app.Activity activity) {
        // The share goes out wrapped in a chooser, and the tests check the intent it carries under
        // EXTRA_INTENT. With no started activity, the next line throws a NullPointerException.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private String fileProviderUri(File file) {
        return "content://" + app.getPackageName() + ".fileprovider/media/" + file.getName();
    }

    @Test
    public void listsPhotosAndVideosNewestFirstWithThumbnails() throws Exception {
        File[] files = addThree();
        GalleryActivity gallery = openGallery().get();

        assertEquals(3, grid(gallery).getChildCount());
        // Newest first: MediaDataManager's list index i holds files[2 - i], and only position 1,
        // b.mp4, shows the video icon.
        for (int i = 0; i < 3; i++) {
            assertEquals(files[2 - i].getPath(), ((MediaDataManager.Data) MediaDataManager.shared()
                    .getMediaList().get(i)).getDataPath());
            assertEquals(i == 1 ? View.VISIBLE : View.GONE,
                    item(gallery, i).findViewById(R.id.imageView_video_icon).getVisibility());
        }
        ImageView thumbnail = item(gallery, 0).findViewById(R.id.imageView_gallery_item);
        // Thumbnails load asynchronously through Glide, so the drawable is polled for rather than
        // read at once.
        waitFor(() -> thumbnail.getDrawable() != null);
    }

    @Test
    public void opensOnAnEmptyOrMissingFolder() {
        // An empty folder, and then no folder at all, both open to an empty grid instead of
        // failing.
        assertEquals(0, grid(openGallery().get()).getChildCount());
        folder.delete();
        assertEquals(0, grid(openGallery().get()).getChildCount());
    }

    @Test
    public void selectsOneSeveralAllAndNone() throws Exception {
        addThree();
        GalleryActivity gallery = openGallery().get();
        View share = gallery.findViewById(R.id.imageButton_share);
        View delete = gallery.findViewById(R.id.imageButton_delete);
        View picker1 = item(gallery, 1).findViewById(R.id.imageView_gallery_picker);

        // An 800 ms hold is a long press. It shows the picking bar and item 1's picker but picks
        // nothing, so share and delete stay disabled.
        tapItem(gallery, 1, 800);
        assertEquals("a long press starts picking", View.VISIBLE,
                gallery.findViewById(R.id.constraintLayout_select_photo).getVisibility());
        assertEquals(View.VISIBLE, picker1.getVisibility());
        assertFalse(picker1.isSelected());
        assertFalse(share.isEnabled() || delete.isEnabled());

        // Short taps now toggle picks, and share and delete are enabled while at least one item is
        // picked. After item 1 is unpicked with item 2 still picked, share stays on.
        tapItem(gallery, 1, 50);
        assertTrue(picker1.isSelected());
        assertTrue(share.isEnabled() && delete.isEnabled());
        tapItem(gallery, 2, 50);
        tapItem(gallery, 1, 50);
        assertFalse(picker1.isSelected());
        assertTrue(share.isEnabled());

        // Select-all toggles: the first press picks all three, the second drops every pick and
        // disables share.
        gallery.findViewById(R.id.imageButton_select_all).performClick();
        for (int i = 0; i < 3; i++) {
            assertTrue(item(gallery, i).findViewById(R.id.imageView_gallery_picker).isSelected());
        }
        gallery.findViewById(R.id.imageButton_select_all).performClick();
        assertFalse(picker1.isSelected());
        assertFalse(share.isEnabled());

        tapItem(gallery, 0, 50);
        // Close hides the pickers and drops the pick on item 0, which stays dropped when picking
        // is started again with the select button.
        gallery.findViewById(R.id.imageButton_close).performClick();
        assertEquals(View.GONE, picker1.getVisibility());
        assertFalse(share.isEnabled());
        gallery.findViewById(R.id.imageButton_select).performClick();
        assertFalse("closing drops the picks", item(gallery, 0).findViewById(R.id.imageView_gallery_picker).isSelected());
    }

    @Test
    public void deleteRemovesThePickedFilesAndTheirItems() throws Exception {
        File[] files = addThree();
        GalleryActivity gallery = openGallery().get();
        gallery.findViewById(R.id.imageButton_select).performClick();
        gallery.findViewById(R.id.imageButton_select_all).performClick();
        // Select all, then a tap unpicks position 1, b.mp4, leaving c.jpg and a.jpg to delete.
        tapItem(gallery, 1, 50);

        gallery.findViewById(R.id.imageButton_delete).performClick();
        // The negative button confirms the delete; the store's consent is then given through
        // FakeMediaStore.confirmDelete.
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        FakeMediaStore.confirmDelete(gallery);
        AppLaunch.wait(100);

        assertFalse(files[2].exists() || files[0].exists());
        assertTrue(files[1].exists());
        assertEquals(1, grid(gallery).getChildCount());
        // The one item left is the video.
        assertEquals(View.VISIBLE, item(gallery, 0).findViewById(R.id.imageView_video_icon).getVisibility());
    }

    @Test
    public void shareSendsThePickedFilesAsFileProviderUris() throws Exception {
        File[] files = addThree();
        installShareTarget();
        GalleryActivity gallery = openGallery().get();
        gallery.findViewById(R.id.imageButton_select).performClick();
        // Positions 0 and 1 are c.jpg and b.mp4, so the URIs come in that order, files[2] then
        // files[1]. The receiver gets read access through FLAG_GRANT_READ_URI_PERMISSION.
        tapItem(gallery, 0, 50);
        tapItem(gallery, 1, 50);

        gallery.findViewById(R.id.imageButton_share).performClick();
        Intent send = sharedIntent(gallery);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(fileProviderUri(files[2]), uris.get(0).toString());
        assertEquals(fileProviderUri(files[1]), uris.get(1).toString());
        assertEquals(2, uris.size());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void galleryButtonsActOnlyOnPicksAndAnAnsweringApp() throws Exception {
        File[] files = addThree();
        GalleryActivity gallery = openGallery().get();
        // Delete and share outside picking mode, then delete in picking mode with nothing picked,
        // all do nothing, and no alert appears.
        gallery.findViewById(R.id.imageButton_delete).performClick();
        gallery.findViewById(R.id.imageButton_share).performClick();
        gallery.findViewById(R.id.imageButton_select).performClick();
        gallery.findViewById(R.id.imageButton_delete).performClick();
        assertNull("nothing picked: no alert", ShadowAlertDialog.getLatestAlertDialog());

        tapItem(gallery, 0, 50);
        gallery.findViewById(R.id.imageButton_delete).performClick();
        // The positive button cancels, so the file and all three items stay.
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue("cancel keeps the file", files[2].exists());
        assertEquals(3, grid(gallery).getChildCount());

        // One item is still picked, but with no share target installed nothing starts.
        gallery.findViewById(R.id.imageButton_share).performClick();
        assertNull("no app takes shares: nothing starts", shadowOf(gallery).getNextStartedActivity());
    }

    /** Taps the item at position of a gallery of three, and opens the review screen it asks for. */
    private ActivityController<ReviewActivity> openReview(GalleryActivity gallery, int position) {
        // The review is built from the intent the gallery started, so it opens on the position the
        // gallery passed.
        tapItem(gallery, position, 50);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ReviewActivity> review = Robolectric.buildActivity(ReviewActivity.class, intent).setup();
        AppLaunch.wait(100);
        return review;
    }

    private static ViewPager pager(ReviewActivity review) {
        return review.findViewById(R.id.viewPager_review_mode);
    }

    /** The view of the page the pager shows. */
    private static View page(ReviewActivity review) {
        // The pager keeps neighbouring pages as children too. The shown page is the child whose
        // left edge equals the pager's scrollX, such as the child laid out one page width from the
        // start when scrollX is one page width.
        ViewPager pager = pager(review);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() - pager.getScrollX() == 0) return child;
        }
        throw new AssertionError("no page in view");
    }

    @Test
    public void tappingAnItemOpensReviewOnItAndSwipingPages() throws Exception {
        addThree();
        ReviewActivity review = openReview(openGallery().get(), 1).get();
        // Tapping position 1 opens review on it, and that page holds a player view because b.mp4
        // is a video.
        assertEquals(1, pager(review).getCurrentItem());
        assertNotNull("b.mp4", page(review).findViewById(R.id.playerView));

        ViewPager pager = pager(review);
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // A drag from x 600 to 100 in ten 50 px moves, 10 ms apart. Sixty 16 ms frames of
        // computeScroll then let the pager settle, about a second in all.
        touch(pager, down, MotionEvent.ACTION_DOWN, 600, y);
        for (int x = 550; x >= 100; x -= 50) {
            AppLaunch.wait(10);
            touch(pager, down, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(pager, down, MotionEvent.ACTION_UP, 100, y);
        for (int frame = 0; frame < 60; frame++) {
            AppLaunch.wait(16);
            pager.computeScroll();
        }
        // Dragging left moves to the next item, 2, which is a.jpg, the oldest, shown in a
        // TouchImageView.
        assertEquals(2, pager.getCurrentItem());
        assertNotNull("a.jpg", page(review).findViewById(R.id.TouchImageView));
    }

    @Test
    public void photoShowsThroughGlideZoomsByDoubleTapAndPinchAndATapHidesTheBar() throws Exception {
        addThree();
        ReviewActivity review = openReview(openGallery().get(), 0).get();
        TouchImageView image = page(review).findViewById(R.id.TouchImageView);
        waitFor(() -> image.getDrawable() != null);
        // The drawable is 48 px high and starts scaled to fit the view's height, so fit is the
        // view height over 48.
        assertEquals(48, image.getDrawable().getIntrinsicHeight());
        float fit = scale(image);
        assertEquals(image.getHeight() / 48f, fit, 0.01f);

        float cx = image.getWidth() / 2f;
        float cy = image.getHeight() / 2f;
        // Two taps 100 ms apart at the centre make a double tap, which zooms past twice the fit
        // and leaves the top bar shown.
        tap(image, cx, cy, 0);
        AppLaunch.wait(100);
        tap(image, cx, cy, 0);
        AppLaunch.wait(400);
        assertTrue("double tap zooms in", scale(image) > 2 * fit);
        assertEquals(View.VISIBLE, review.findViewById(R.id.constraintLayout_top_bar).getVisibility());

        // setZoom(1) brings the scale back to fit before the pinch.
        image.setZoom(1f);
        assertEquals(fit, scale(image), 0.01f);
        long down = SystemClock.uptimeMillis();
        // A two-finger pinch. The second finger's ACTION_POINTER_DOWN carries pointer index 1 in
        // its action bits, (1 << 8) | 5 = 261. The fingers start 200 px apart and move to 400 and
        // then 600 px apart.
        touch(image, down, MotionEvent.ACTION_DOWN, cx - 100, cy);
        touch(image, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cy, cx + 100, cy);
        touch(image, down, MotionEvent.ACTION_MOVE, cx - 200, cy, cx + 200, cy);
        touch(image, down, MotionEvent.ACTION_MOVE, cx - 300, cy, cx + 300, cy);
        assertEquals("pinch zooms", 1.5f * fit, scale(image), 0.05f);

        // A single tap followed by a 400 ms wait hides the top bar, which the double tap above did
        // not.
        tap(image, cx, cy, 50);
        AppLaunch.wait(400);
        assertEquals("a tap hides the bar", View.INVISIBLE, review.findViewById(R.id.constraintLayout_top_bar).getVisibility());
    }

    private static float scale(ImageView image) {
        // Reads the x scale of the image matrix, which stands for the zoom only while x and y are
        // scaled alike.
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void videoPlaysInThePlayerView() throws Exception {
        File[] files = addThree();
        ReviewActivity review = openReview(openGallery().get(), 1).get();
        PlayerView playerView = page(review).findViewById(R.id.playerView);
        Player player = playerView.getPlayer();
        // The player is given the file's bare path as a URI, with no scheme.
        assertEquals(Uri.parse(files[1].getPath()), player.getCurrentMediaItem().localConfiguration.uri);

        View play = page(review).findViewById(R.id.imageButton_play);
        play.performClick();
        // Playback starts asynchronously, so isPlaying is polled; once playing, the play button is
        // gone.
        waitFor(player::isPlaying);
        assertEquals(View.GONE, play.getVisibility());
    }

    @Test
    public void reviewSharesAndDeletesTheCurrentItemAndBackShowsTheChange() throws Exception {
        File[] files = addThree();
        installShareTarget();
        ActivityController<GalleryActivity> galleryController = openGallery();
        // Position 2 is a.jpg, files[0], so the share is a single ACTION_SEND of image/jpeg.
        ReviewActivity review = openReview(galleryController.get(), 2).get();

        review.findViewById(R.id.imageButton_share).performClick();
        Intent send = sharedIntent(review);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(fileProviderUri(files[0]), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // Deleting the last of three pages leaves two and moves the pager to the new last one, 1.
        review.findViewById(R.id.imageButton_delete).performClick();
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(files[0].exists());
        assertEquals(2, pager(review).getAdapter().getCount());
        assertEquals(1, pager(review).getCurrentItem());

        // Back finishes the review and starts the gallery. That intent is handed to the existing
        // gallery through newIntent, and the gallery then lists two items.
        review.findViewById(R.id.imageButton_back).performClick();
        assertTrue(review.isFinishing());
        Intent back = shadowOf(review).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), back.getComponent().getClassName());
        galleryController.newIntent(back);
        AppLaunch.wait(100);
        assertEquals(2, grid(galleryController.get()).getChildCount());
    }

    @Test
    public void reviewDeletesEveryItemAndThenIgnoresDeleteAndShare() throws Exception {
        addThree();
        installShareTarget();
        ReviewActivity review = openReview(openGallery().get(), 0).get();
        // The counts 3, 2, 1 and 0 are checked before each delete, so the last round presses
        // delete with no page left; share then starts nothing.
        for (int left = 3; left >= 0; left--) {
            assertEquals(left, pager(review).getAdapter().getCount());
            review.findViewById(R.id.imageButton_delete).performClick();
            answerAlert(DialogInterface.BUTTON_NEGATIVE);
        }
        review.findViewById(R.id.imageButton_share).performClick();
        assertNull(shadowOf(review).getNextStartedActivity());
    }

    @Test
    public void reviewOpensOnTheLastItemWithoutAPositionAndDeletesAnotherAppsFileAfterConsent() throws Exception {
        File[] files = addThree();
        openGallery();
        // The gallery is opened first, then the review is started with no position, and it opens
        // on the last item, 2.
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, new Intent(app, ReviewActivity.class)).setup().get();
        AppLaunch.wait(100);
        assertEquals(2, pager(review).getCurrentItem());

        review.findViewById(R.id.imageButton_delete).performClick();
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue("cancel keeps it", files[0].exists());

        // Marking files[0] as another app's makes its delete wait for the store's consent, so
        // after confirming, all three pages remain.
        FakeMediaStore.foreign.add(files[0].getPath());
        review.findViewById(R.id.imageButton_delete).performClick();
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("waits for consent", 3, pager(review).getAdapter().getCount());
        // The shown page moves to 0 before consent is given. The page that goes is still a.jpg,
        // the one the delete was asked for, leaving c.jpg and b.mp4.
        pager(review).setCurrentItem(0);
        FakeMediaStore.confirmDelete(review);
        assertFalse(files[0].exists());
        assertEquals(2, pager(review).getAdapter().getCount());
        assertEquals("the page asked for went, not the one shown", files[1].getPath(),
                ((MediaDataManager.Data) MediaDataManager.shared().getMediaList().get(1)).getDataPath());
    }

    private static long playerErrors() {
        // Counts the ReviewActivity log lines that begin with onPlayerError, one per error the
        // page handles.
        return ShadowLog.getLogsForTag("ReviewActivity").stream()
                .filter(item -> item.msg.startsWith("onPlayerError")).count();
    }

    @Test
    public void aVideoThatFailsIsPreparedAgainUpToFourTimes() throws Exception {
        File[] files = addThree();
        // b.mp4 is overwritten with eight bytes the player cannot play, so preparing it fails.
        Files.write(files[1].toPath(), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        ReviewActivity review = openReview(openGallery().get(), 1).get();
        Player player = ((PlayerView) page(review).findViewById(R.id.playerView)).getPlayer();
        // The page logs each error it handles, the first one too, which can come before a
        // listener added here.
        waitFor(() -> playerErrors() == 5);
        // Five errors are the first failure and four retries. After a further wait the count is
        // still five and the player stays idle, so no further retry comes.
        Thread.sleep(300);
        AppLaunch.wait(1000);
        assertEquals(5, playerErrors());
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }
}
