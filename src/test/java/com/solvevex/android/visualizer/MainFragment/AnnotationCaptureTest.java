/*
 * Drives the camera screen built by CameraScreen with native graphics, so what the sketch pad and
 * the saved photo show can be read as pixels. Annotation opens only once VisualizerApp's
 * product-purchase LiveData is true, and pen, colour and eraser strokes are then checked on the
 * pad's bitmap. capture() presses the capture button and posts one frame to the capture reader's
 * surface. The photo is then saved or not, depending on the storage state that CameraScreen.media
 * sets up.
 */
package com.solvevex.android.visualizer.MainFragment;

import static com.solvevex.android.visualizer.MainFragment.CameraScreen.await;
import static com.solvevex.android.visualizer.MainFragment.CameraScreen.popup;
import static com.solvevex.android.visualizer.MainFragment.CameraScreen.tap;
import static com.solvevex.android.visualizer.MainFragment.CameraScreen.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.solvevex.android.visualizer.AppLaunch;
import com.solvevex.android.visualizer.Dialog.UnLockAnnotationDialog;
import com.solvevex.android.visualizer.Drawing.SketchPadView;
import com.solvevex.android.visualizer.GalleryActivity;
import com.solvevex.android.visualizer.Preview.Sink;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.ImageSaver;
import com.solvevex.android.visualizer.Toolkit.MediaDataManager;
import com.solvevex.android.visualizer.VisualizerApp;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Annotation and photo capture: what is drawn is read back from the pixels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnotationCaptureTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own screen, which tearDown
     * stops.
     */
    private final CameraScreen screen;

    public AnnotationCaptureTest() throws Exception {
        screen = new CameraScreen();
    }

    @After
    public void tearDown() {
        screen.stop();
    }

    @Test
    public void annotationPenAndEraserDrawOnTheSketchPadOnceUnlocked() {
        screen.start();
        SketchPadView pad = screen.activity.findViewById(R.id.sketchPadView);
        // While the product is not purchased, the annotate button shows the unlock dialog and the
        // pad stays invisible.
        screen.click(R.id.imageButton_annotate);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UnLockAnnotationDialog);
        assertEquals(View.INVISIBLE, pad.getVisibility());

        VisualizerApp.getLiveIsProductPurchase().setValue(true);
        AppLaunch.wait(100);
        screen.click(R.id.imageButton_annotate);
        assertEquals(View.VISIBLE, pad.getVisibility());
        // The first stroke uses the default pen, red at pad pixel (300, 100). A long press on
        // annotate opens the colour popup, and the stroke after picking blue is #2196F3 at (300,
        // 200).
        stroke(pad, 100);
        screen.activity.findViewById(R.id.imageButton_annotate).performLongClick();
        tap(popup(), R.id.imageButton_color_blue);
        stroke(pad, 200);
        assertEquals(Color.RED, pad.getSketchPadBitmap().getPixel(300, 100));
        assertEquals(Color.parseColor("#2196F3"), pad.getSketchPadBitmap().getPixel(300, 200));

        // Erasing over the red stroke leaves transparent pixels, 0. The delete in the eraser's
        // long-press popup clears the blue stroke too, and pressing the eraser button again hides
        // the pad.
        screen.click(R.id.imageButton_erase_stroke);
        stroke(pad, 100);
        assertEquals(0, pad.getSketchPadBitmap().getPixel(300, 100));
        screen.activity.findViewById(R.id.imageButton_erase_stroke).performLongClick();
        tap(popup(), R.id.imageButton_delete);
        assertEquals(0, pad.getSketchPadBitmap().getPixel(300, 200));
        screen.click(R.id.imageButton_erase_stroke);
        assertEquals(View.INVISIBLE, pad.getVisibility());
    }

    /**
     * A horizontal stroke from x 100 to 500 at height y, so pad pixel (300, y) lies on it.
     */
    private static void stroke(View pad, float y) {
        touch(pad, MotionEvent.ACTION_DOWN, 100, y);
        touch(pad, MotionEvent.ACTION_MOVE, 300, y);
        touch(pad, MotionEvent.ACTION_MOVE, 500, y);
        touch(pad, MotionEvent.ACTION_UP, 500, y);
    }


    @Test
    @Config(qualifiers = "w900dp-h411dp-land")
    public void captureSavesThePhotoWithTheAnnotationBurnedInAndTheGalleryListsItFirst() throws Exception {
        File folder = CameraScreen.media(Environment.MEDIA_MOUNTED);
        screen.start("Visualizer_0003");
        screen.awaitOpened();
        VisualizerApp.getLiveIsProductPurchase().setValue(true);
        AppLaunch.wait(100);
        screen.click(R.id.imageButton_annotate);
        stroke(screen.activity.findViewById(R.id.sketchPadView), 50);

        capture();
        // One photo appears in the folder and the saved toast is shown.
        await(() -> folder.list().length == 1);
        screen.awaitToast(R.string.Image_saved);
        File photo = folder.listFiles()[0];
        // the 900x411 pad, wider than the photo, scaled by 1280/900 onto the 1280x720 photo, 68 px down: its stroke at y 50 lies at y 139
        int rgb = ImageIO.read(photo).getRGB(640, 139);
        assertTrue(Integer.toHexString(rgb), (rgb >> 16 & 0xff) > 200 && (rgb >> 8 & 0xff) < 60);

        // Permissions are granted after the gallery button is pressed, and only then is the
        // started intent read. The gallery it opens lists the new photo first.
        screen.click(R.id.imageButton_gallery);
        AppLaunch.grantPermissions(screen.activity);
        Intent gallery = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        Robolectric.buildActivity(GalleryActivity.class, gallery).setup();
        assertEquals(photo.getPath(), ((MediaDataManager.Data) MediaDataManager.shared().getMediaList().get(0)).getDataPath());
    }

    @Test
    public void aPhotoThatCannotBeWrittenIsNeitherListedNorToldSaved() throws Exception {
        File folder = CameraScreen.media(Environment.MEDIA_MOUNTED);
        // a file where the photos' folder should be, so the photo cannot be opened for writing
        assertTrue(folder.delete() && folder.createNewFile());
        screen.start("Visualizer_0003");
        screen.awaitOpened();
        capture();
        AppLaunch.wait(100);
        // saves run in turn on their own thread: once this has run there, the photo's save is over
        CountDownLatch saved = new CountDownLatch(1);
        ((Handler) ReflectionHelpers.getStaticField(ImageSaver.class, "mSavePhotoHandler")).post(saved::countDown);
        assertTrue(saved.await(10, TimeUnit.SECONDS));
        AppLaunch.wait(100);
        // The failed save shows no toast at all, and the media store holds no rows.
        assertEquals(null, ShadowToast.getLatestToast());
        try (Cursor rows = screen.activity.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    /** The capture button, then the frame that the preview's drawer would send to the photo's reader. */
    private void capture() {
        // Sink 1 is fetched before the click, and the click must leave its take-picture flag set.
        Sink sink = screen.preview.getSink(1);
        screen.click(R.id.imageButton_capture_mode);
        assertTrue(sink.isTakePicture());
        // GL cannot run here: as the drawer's swap would, a frame reaches the capture ImageReader's surface
        Surface reader = sink.getImageSurfaceManger().getSurface();
        // Locking and posting an untouched canvas sends one frame to the reader.
        reader.unlockCanvasAndPost(reader.lockCanvas(null));
    }

    @Test
    public void withoutStorageNoPhotoIsSavedAndTheUserIsTold() throws Exception {
        // With storage reported as unmounted, the capture saves nothing and the no_SD_card toast
        // is shown.
        File folder = CameraScreen.media(Environment.MEDIA_UNMOUNTED);
        screen.start("Visualizer_0003");
        screen.awaitOpened();
        capture();
        screen.awaitToast(R.string.no_SD_card);
        assertEquals(0, folder.list().length);
    }
}
