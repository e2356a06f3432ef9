/*
 * Hosts the toolbar above the camera preview, with buttons for annotate, eraser, screen mode, the
 * settings of camera 1 and camera 2, and an about dialog. Clicks and long clicks on these buttons
 * go through onClick and onLongClick, and the annotate, eraser and screen-mode buttons only work
 * while isPurchased is set by the full-feature LiveData. Changes to the mark tool and to the
 * preview layout go out through two Observables whose emitters are captured when something
 * subscribes. That subscription, and setMarkView, must happen before the user can toggle a tool or
 * pick a screen mode. Opened cameras arrive through onCameraOpened and are kept for the settings
 * popups.
 */
package com.solvevex.android.visualizer.MainFragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.visualizer.BaswePopupWindow.CameraSettingPopupWindow;
import com.solvevex.android.visualizer.BaswePopupWindow.EraserPopupWindow;
import com.solvevex.android.visualizer.BaswePopupWindow.MarkPopupWindow;
import com.solvevex.android.visualizer.BaswePopupWindow.ScreenModePopupWindow;
import com.solvevex.android.visualizer.Dialog.SolvevexAboutSmallDialog;
import com.solvevex.android.visualizer.Dialog.UnLockAnnotationDialog;
import com.solvevex.android.visualizer.Dialog.UnLockMultipleScreenDialog;
import com.solvevex.android.visualizer.Drawing.SketchPadView;
import com.solvevex.android.visualizer.Drawing.Tool.DrawingToolType;
import com.solvevex.android.visualizer.MainActivity;
import com.solvevex.android.visualizer.Preview.NewFragment.NewPreviewInterface;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.MatrixController;
import com.solvevex.android.visualizer.VisualizerApp;
import com.solvevex.android.visualizer.databinding.NewFragmentToolbarBinding;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

public class ToolBarFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private final String TAG = getClass().getSimpleName();
    private NewFragmentToolbarBinding binding;
    /**
     * Set in onAttach only when the host is a MainActivity and left null otherwise; the camera
     * settings popups use it to find the current preview fragment.
     */
    private MainActivity activity;
    /**
     * Supplied through setMarkView; toggleMarkMode and the pen and eraser popups write its tool
     * type, stroke parameters and clear-all.
     */
    private SketchPadView mSketchPadView;
    /**
     * Each popup is created the first time it is needed and reused after that, so its listeners
     * are bound once unless they are set again each time it is shown.
     */
    private MarkPopupWindow markPopupWindow;
    private EraserPopupWindow eraserPopupWindow;
    private CameraSettingPopupWindow cameraSettings1PopupWindow;
    private CameraSettingPopupWindow cameraSettings2PopupWindow;
    private ScreenModePopupWindow screenModePopupWindow;

    // Preview mode
    private Observable previewModeObservable;
    /**
     * Holds the emitter of the latest subscriber to getPreviewObservable; it stays null until
     * someone subscribes.
     */
    private ObservableEmitter mPreviewModeEmitter; //set preview mode(normal, split, pip...)
    /**
     * The current layout, used to choose the screen-mode icon and to ignore picking the mode that
     * is already active.
     */
    private NewPreviewInterface.PreviewMode mPreviewMode = NewPreviewInterface.PreviewMode.Normal;

    // Drawing mode
    private Observable drawingModeObservable;
    /**
     * Holds the emitter of the latest subscriber to getDrawingObservable; toggleMarkMode pushes
     * true while the pen or eraser is active and false otherwise.
     */
    private ObservableEmitter mDrawingModeEmitter; //emits whether mark mode (pen or eraser) is on

    /**
     * Cameras for slot 1 and slot 2, stored by updateCamera and handed to the matching settings
     * popup each time it opens.
     */
    private ICCamera camera1;
    private ICCamera camera2;

    /**
     * The last type passed to onCaptureMode, handed to the camera settings popups before they are
     * shown.
     */
    private CameraCaptureFragment.CaptureFunctionType mCaptureFunctionType = CameraCaptureFragment.CaptureFunctionType.SNAPSHOT;

    /**
     * Mirrors the full-feature LiveData; while false, the annotate, eraser and screen-mode buttons
     * open unlock dialogs instead of acting.
     */
    private boolean isPurchased = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent; the binding is kept so every later method can
        // reach the toolbar views.
        binding = NewFragmentToolbarBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, because the LiveData observer started by init writes into
        // the binding's buttons.
        initView();
        init();
    }

    /**
     * Uses observeForever, so the observer is not tied to this fragment's lifecycle and each call
     * adds one more observer. On each value it stores the purchase state and swaps icons. When
     * purchased, the buttons get their normal drawables; when not, they get layer-list variants.
     * For example, purchased in Split mode gives the split selector, while not purchased gives the
     * screen-mode layer list whatever the mode is.
     */
    public void updateSubscribeIcon() {
        VisualizerApp.getLiveIsFullFeature().observeForever((aBoolean) -> {
            isPurchased = aBoolean;
            binding.imageButtonAnnotate.setImageResource(aBoolean ?
                    R.drawable.new_drawable_marker_background :
                    R.drawable.new_layer_list_annotation);
            binding.imageButtonEraseStroke.setImageResource(aBoolean ?
                    R.drawable.new_drawable_eraser_background :
                    R.drawable.new_layer_list_eraser_stroke);
            // The single-screen icon is the default, which covers both Normal and FloatingWindow.
            int resId = R.drawable.new_single_screen_button_selector;
            switch (mPreviewMode) {
                case Split:
                    resId = R.drawable.new_split_screen_button_selector;
                    break;
                case PiP:
                    resId = R.drawable.new_pip_screen_button_selector;
                    break;
                case Normal:
                case FloatingWindow:
                default:
                    break;
            }
            binding.imageButtonScreenMode.setImageResource(aBoolean ?
                    resId :
                    R.drawable.new_layer_list_screen_mode);
        });
    }

    /**
     * Only annotate and eraser take long clicks, which open their style popups.
     */
    private void initView() {
        binding.imageButtonAnnotate.setOnClickListener(this);
        binding.imageButtonAnnotate.setOnLongClickListener(this);
        binding.imageButtonEraseStroke.setOnClickListener(this);
        binding.imageButtonEraseStroke.setOnLongClickListener(this);
        binding.imageButtonScreenMode.setOnClickListener(this);
        binding.imageButtonCam1.setOnClickListener(this);
        binding.imageButtonCam2.setOnClickListener(this);
        binding.imageButtonSolvevex.setOnClickListener(this);
    }

    private void init() {
        updateSubscribeIcon();
    }

    public void setMarkView(SketchPadView view) {
        mSketchPadView = view;
    }

    /**
     * May be called from a camera thread, so the update is posted to the UI thread;
     * requireActivity throws if the fragment is no longer attached.
     */
    public void onCameraOpened(ICCamera camera, int type) {
        requireActivity().runOnUiThread(() -> {
            updateCamera(camera, type);
        });
    }

    /**
     * Type 1 or 2 picks the slot, and any other value is ignored. A popup that already exists is
     * given the new camera at once, so its settings follow the reopened camera.
     */
    public void updateCamera(ICCamera camera, int type) {
        switch (type) {
            case 1:
                camera1 = camera;
                if (null != cameraSettings1PopupWindow) {
                    cameraSettings1PopupWindow.setCamera(camera);
                }
                break;
            case 2:
                camera2 = camera;
                if (null != cameraSettings2PopupWindow) {
                    cameraSettings2PopupWindow.setCamera(camera);
                }
                break;
        }
    }

    /**
     * RECORDING and TIME_LAPSE hide the annotation buttons and switch off any active tool, which
     * emits false on the drawing stream. RECORDING also re-enables both camera buttons at full
     * opacity. SNAPSHOT and SCREEN_RECORD show the annotation buttons again, and the STOP types
     * hide only the screen-mode button. The type is stored whatever the case.
     */
    public void onCaptureMode(CameraCaptureFragment.CaptureFunctionType type) {
        switch (type) {
            case SNAPSHOT:
                binding.viewSplit.setVisibility(View.VISIBLE);
                binding.imageButtonAnnotate.setVisibility(View.VISIBLE);
                binding.imageButtonEraseStroke.setVisibility(View.VISIBLE);
                break;
            case RECORDING:
                binding.viewSplit.setVisibility(View.GONE);
                binding.imageButtonAnnotate.setVisibility(View.GONE);
                binding.imageButtonEraseStroke.setVisibility(View.GONE);
                // toggleMarkMode flips the selection, so calling it only on a selected button
                // switches that button off. Since toggleMarkMode keeps the two buttons exclusive,
                // at most one of these two calls does anything.
                if (binding.imageButtonEraseStroke.isSelected()) {
                    toggleMarkMode(binding.imageButtonEraseStroke.getId());
                }
                if (binding.imageButtonAnnotate.isSelected()) {
                    toggleMarkMode(binding.imageButtonAnnotate.getId());
                }
                binding.imageButtonScreenMode.setVisibility(View.VISIBLE);
                binding.imageButtonCam1.setEnabled(true);
                binding.imageButtonCam2.setEnabled(true);
                binding.imageButtonCam2.setAlpha(1f);
                binding.imageButtonCam1.setAlpha(1f);
                break;
            case SCREEN_RECORD:
                binding.viewSplit.setVisibility(View.VISIBLE);
                binding.imageButtonAnnotate.setVisibility(View.VISIBLE);
                binding.imageButtonEraseStroke.setVisibility(View.VISIBLE);
                break;
            case TIME_LAPSE:
                binding.viewSplit.setVisibility(View.GONE);
                binding.imageButtonAnnotate.setVisibility(View.GONE);
                binding.imageButtonEraseStroke.setVisibility(View.GONE);
                if (binding.imageButtonEraseStroke.isSelected()) {
                    toggleMarkMode(binding.imageButtonEraseStroke.getId());
                }
                if (binding.imageButtonAnnotate.isSelected()) {
                    toggleMarkMode(binding.imageButtonAnnotate.getId());
                }
                binding.imageButtonScreenMode.setVisibility(View.VISIBLE);
                break;
            case STOP_RECORDING:
            case STOP_TIME_LAPSE:
                binding.imageButtonScreenMode.setVisibility(View.GONE);
                break;
        }
        mCaptureFunctionType = type;
    }

    public void onFullScreenMode(boolean fullScreen) {
        binding.constraintLayoutToolbar.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
    }

    /**
     * Camera and about buttons are not gated by purchase. Annotate and eraser play a 200 ms pulse
     * from 0.9 to 1.15 scale before toggling.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == binding.imageButtonAnnotate.getId() || id == binding.imageButtonEraseStroke.getId()) {
            if (isPurchased) {
                startExpandAnimation(view, 200, 0.9f, 1.15f);
                toggleMarkMode(id);
            } else {
                UnLockAnnotationDialog dialog = new UnLockAnnotationDialog(requireContext());
                dialog.show();
            }
        } else if (id == binding.imageButtonScreenMode.getId()) {
            //screen mode
            if (isPurchased) {
                showScreenModePopoverView(view);
            } else {
                UnLockMultipleScreenDialog dialog = new UnLockMultipleScreenDialog(requireContext());
                dialog.show();
            }
        } else if (id == binding.imageButtonCam1.getId()) {
            showCamera1SettingsPopoverView(view);
        } else if (id == binding.imageButtonCam2.getId()) {
            showCamera2SettingsPopoverView(view);
        } else if (id == binding.imageButtonSolvevex.getId()) {
            showSOLVEVEXDialog();
        }
    }

    /**
     * A long click selects the tool if it is not already on, without switching it off, then closes
     * the camera and screen-mode popups and shows the style popup with a longer 300 ms pulse.
     * Returning true consumes the event, so a normal click does not fire afterwards.
     */
    @Override
    public boolean onLongClick(View view) {
        int itemId = view.getId();
        if (itemId == binding.imageButtonAnnotate.getId()) {
            if (isPurchased) {
                if (!binding.imageButtonAnnotate.isSelected()) {
                    toggleMarkMode(binding.imageButtonAnnotate.getId());
                }
                dismissWindow();
                startExpandAnimation(view, 300, 0.9f, 1.15f);
                showMarkPopoverView();
            } else {
                UnLockAnnotationDialog dialog = new UnLockAnnotationDialog(requireContext());
                dialog.show();
            }

            return true;
        } else if (itemId == binding.imageButtonEraseStroke.getId()) {
            if (isPurchased) {
                if (!binding.imageButtonEraseStroke.isSelected()) {
                    toggleMarkMode(binding.imageButtonEraseStroke.getId());
                }
                dismissWindow();
                startExpandAnimation(view, 300, 0.9f, 1.15f);
                showEraserPopoverView();
            } else {
                UnLockAnnotationDialog dialog = new UnLockAnnotationDialog(requireContext());
                dialog.show();
            }
        }
        return true;
    }

    /**
     * Flips the pressed button; if it became selected, the other is cleared, so at most one is
     * selected. For example, with annotate on, tapping eraser selects eraser, clears annotate,
     * sets ERASER and emits true; tapping eraser again clears it and emits false. Switching off
     * leaves the sketch pad's tool type as it was. Needs mSketchPadView set and the drawing stream
     * subscribed.
     */
    private void toggleMarkMode(int id) {
        boolean isMark = id == binding.imageButtonAnnotate.getId();
        boolean isAnnotate = false;
        boolean isEraser = false;
        if (isMark) {
            binding.imageButtonAnnotate.setSelected(!binding.imageButtonAnnotate.isSelected());
            isAnnotate = binding.imageButtonAnnotate.isSelected();

            if (isAnnotate) {
                binding.imageButtonEraseStroke.setSelected(false);
            }
        } else {
            binding.imageButtonEraseStroke.setSelected(!binding.imageButtonEraseStroke.isSelected());
            isEraser = binding.imageButtonEraseStroke.isSelected();

            if (isEraser) {
                binding.imageButtonAnnotate.setSelected(false);
            }
        }

       if (isAnnotate) {
           mSketchPadView.setToolType(DrawingToolType.PEN);
       } else if (isEraser) {
           mSketchPadView.setToolType(DrawingToolType.ERASER);
       }

        boolean isMarkMode = isAnnotate || isEraser;
        mDrawingModeEmitter.onNext(isMarkMode);
    }

    /**
     * The popup and its listeners are made once. Normal hides the camera 2 button, while Split and
     * PiP show it.
     */
    private void showScreenModePopoverView(View view) {
        if (null == screenModePopupWindow) {
            screenModePopupWindow = new ScreenModePopupWindow(getContext());
            screenModePopupWindow.setListener(previewMode -> {
                if (previewMode.equals(mPreviewMode))
                    return;

                switch (previewMode) {
                    case Normal:
                        binding.imageButtonScreenMode.setImageResource(R.drawable.new_single_screen_button_selector);
                        binding.imageButtonCam2.setVisibility(View.GONE);
                        break;
                    case Split:
                        binding.imageButtonScreenMode.setImageResource(R.drawable.new_split_screen_button_selector);
                        binding.imageButtonCam2.setVisibility(View.VISIBLE);
                        break;
                    case PiP:
                        binding.imageButtonScreenMode.setImageResource(R.drawable.new_pip_screen_button_selector);
                        binding.imageButtonCam2.setVisibility(View.VISIBLE);
                        break;
                    // FloatingWindow hands off to the activity and returns before storing or
                    // emitting, so mPreviewMode keeps the previous layout.
                    case FloatingWindow:
                        ((MainActivity) requireActivity()).enterFloatingWindow();
                        return;
                }
                mPreviewMode = previewMode;
                mPreviewModeEmitter.onNext(previewMode);
            });

            screenModePopupWindow.setOnDismissListener(new razerdp.basepopup.BasePopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clears the pressed look that is set when the popup opens.
                    view.setSelected(false);
                }
            });
        }

        if (null != screenModePopupWindow) {
            screenModePopupWindow.showPopupWindow(binding.imageButtonScreenMode);
            // The stored mode is pushed on each showing so the popup marks the layout that is
            // actually active.
            screenModePopupWindow.setPreviewMode(mPreviewMode);
            view.setSelected(true);
        }
    }

    /**
     * The eraser popup is closed first so that only one style popup shows at a time; chosen color
     * and width go straight into the sketch pad's tool parameters.
     */
    private void showMarkPopoverView() {
        if (null != eraserPopupWindow && eraserPopupWindow.isShowing()) {
            eraserPopupWindow.dismiss();
        }

        if (null == markPopupWindow) {
            markPopupWindow = new MarkPopupWindow(getContext());
            markPopupWindow.setMarkListener((color, width) -> {
                mSketchPadView.getToolParam().setStrokeColor(color);
                mSketchPadView.getToolParam().setStrokeWidth(width);
            });
        }

        if (null != markPopupWindow) {
            markPopupWindow.showPopupWindow(binding.imageButtonAnnotate);
        }
    }

    /**
     * Closes the pen popup first, mirroring showMarkPopoverView; the erase-all action clears the
     * whole sketch pad.
     */
    private void showEraserPopoverView() {
        if (null != markPopupWindow && markPopupWindow.isShowing()) {
            markPopupWindow.dismiss();
        }

        if (null == eraserPopupWindow) {
            eraserPopupWindow = new EraserPopupWindow(getContext());
            eraserPopupWindow.setEraserListener(new EraserPopupWindow.EraserListener() {
                @Override
                public void onEraserAll() {
                    mSketchPadView.clearAll();
                }
            });
        }

        if (null != eraserPopupWindow) {
            eraserPopupWindow.showPopupWindow(binding.imageButtonEraseStroke);
        }
    }

    /**
     * Resolves the slot 1 preview from the activity's current preview fragment and returns
     * silently if either is missing. The popup is created once, but its dismiss listener, filter
     * LiveData, matrix controller, grid view, camera and settings listener are bound again each
     * time, because the preview they point at can change between showings. The preview is
     * highlighted while the popup is open and un-highlighted on dismiss.
     */
    private void showCamera1SettingsPopoverView(View view) {
        NewPreviewInterface fragment = activity.getCurrentPreviewFragment();

        if (null == fragment) {
            return;
        }

        NewPreviewInterface preview = fragment.getPreview(1);
        if (null == preview) {
            return;
        }

        MatrixController matrixController = preview.getSink(1).getMatrixController();
        if (null == cameraSettings1PopupWindow) {
            cameraSettings1PopupWindow = new CameraSettingPopupWindow(getContext(), 1);
        }

        cameraSettings1PopupWindow.setOnDismissListener(new razerdp.basepopup.BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setSelected(false);
                preview.onHighLight(false);
            }
        });
        cameraSettings1PopupWindow.observeFilterMode(preview.getSink(1).mLiveDataFilter);
        cameraSettings1PopupWindow.setMatrixController(matrixController);
        cameraSettings1PopupWindow.setGridView(preview.getGridLinesView(1));
        cameraSettings1PopupWindow.setCamera(camera1);
        cameraSettings1PopupWindow.setCameraSettingsListener(new CameraSettingPopupWindow.CameraSettingsListener() {
            @Override
            public void onCameraSelected(ICCamera camera) {

                // The picked camera is handed to the preview to be opened into slot 1;
                // updateCamera later stores it once it opens.
                preview.prepareOpenCamera(camera, 1);
            }

            @Override
            public void onCameraResolution(String resolution) {
                // The resolution is applied only while the activity reference is set.
                if(null != activity)
                preview.setResolution(resolution, 1);
            }

            @Override
            public void onFilterSetting(int filter) {
                preview.setFilter(filter, 1);
            }
        });
        cameraSettings1PopupWindow.setCaptureType(mCaptureFunctionType);
        // Anchored to the center view rather than to the pressed button.
        cameraSettings1PopupWindow.showPopupWindow(binding.viewCenter);
        view.setSelected(true);
        preview.onHighLight(true);
    }

    /**
     * Same flow as the slot 1 popup, with slot 2's preview, sink, grid view and camera, and a log
     * line when a camera is picked.
     */
    private void showCamera2SettingsPopoverView(View view) {
        NewPreviewInterface fragment = activity.getCurrentPreviewFragment();

        if (null == fragment) {
            return;
        }

        NewPreviewInterface preview = fragment.getPreview(2);
        if (null == preview) {
            return;
        }

        MatrixController matrixController = preview.getSink(2).getMatrixController();
        if (null == cameraSettings2PopupWindow) {
            cameraSettings2PopupWindow = new CameraSettingPopupWindow(getContext(), 2);
        }

        cameraSettings2PopupWindow.setOnDismissListener(new razerdp.basepopup.BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setSelected(false);
                preview.onHighLight(false);
            }
        });
        cameraSettings2PopupWindow.observeFilterMode(preview.getSink(2).mLiveDataFilter);
        cameraSettings2PopupWindow.setMatrixController(matrixController);
        cameraSettings2PopupWindow.setGridView(preview.getGridLinesView(2));
        cameraSettings2PopupWindow.setCamera(camera2);
        cameraSettings2PopupWindow.setCameraSettingsListener(new CameraSettingPopupWindow.CameraSettingsListener() {
            @Override
            public void onCameraSelected(ICCamera camera) {
                Log.d(TAG, "onCameraSelected");
                preview.prepareOpenCamera(camera, 2);
            }

            @Override
            public void onCameraResolution(String resolution) {
                // Leaves the resolution unchanged when no activity is attached.
                if(null == activity)
                    return;

                preview.setResolution(resolution, 2);
            }

            @Override
            public void onFilterSetting(int filter) {
                preview.setFilter(filter, 2);
            }
        });
        cameraSettings2PopupWindow.setCaptureType(mCaptureFunctionType);
        cameraSettings2PopupWindow.showPopupWindow(binding.viewCenter);
        view.setSelected(true);
        preview.onHighLight(true);
    }

    /**
     * Scales both axes about the view's center from fromScale to toScale over duration
     * milliseconds; because fill-after is off, the view snaps back to normal size when it ends.
     * With 0.9 and 1.15, the button starts at 90% of its size, grows to 115%, then returns to
     * 100%.
     */
    private void startExpandAnimation(View v, int duration, float fromScale, float toScale) {
        //缩放扩张动画
        //参数1:起始的X方向上相对自身的缩放比例,浮点值,比如 0.3，说明动画开始的时候 X 方向上output的宽度是自身的0.3倍
        //参数2:结束的X方向上相对自身的缩放比例,同上
        //参数3:起始的缩放Y轴的值
        //参数4:结束的缩放Y轴的值
        //参数6表示缩放的时候x方向的中心点,比如值是0.5,那么说明缩放将以本身的中心点缩放,如果0，说明缩放的时候,中心点在该View的左边
        //1则表示中心点在该View的右侧
        //参数8表示Y轴方向缩放的中心点
        ScaleAnimation anim = new ScaleAnimation(fromScale, toScale,
                fromScale, toScale, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(duration);
        anim.setFillAfter(false); //true 动画效果保持, false会回弹到原来的位置
        v.startAnimation(anim);
    }

    private void showSOLVEVEXDialog() {
        SolvevexAboutSmallDialog dialog = new SolvevexAboutSmallDialog(requireContext());
        dialog.show();
    }

    /**
     * Closes the camera and screen-mode popups but not the pen or eraser popups, which the two
     * show methods close against each other.
     */
    private void dismissWindow() {
        if (null != cameraSettings1PopupWindow && cameraSettings1PopupWindow.isShowing()) {
            cameraSettings1PopupWindow.dismiss();
        }

        if (null != cameraSettings2PopupWindow && cameraSettings2PopupWindow.isShowing()) {
            cameraSettings2PopupWindow.dismiss();
        }

        if (null != screenModePopupWindow && screenModePopupWindow.isShowing()) {
            screenModePopupWindow.dismiss();
        }
    }

    /**
     * The Observable is created lazily, and every subscription runs the lambda, replacing
     * mPreviewModeEmitter with the newest subscriber's emitter, so only that subscriber gets later
     * modes. It must be subscribed before the first screen-mode change, since the listener calls
     * onNext on the stored emitter.
     */
    public Observable getPreviewObservable() {
        if (null == previewModeObservable) {
            previewModeObservable = Observable.create(emitter -> mPreviewModeEmitter = emitter);
        }
        return previewModeObservable;
    }

    /**
     * Works like getPreviewObservable but carries the true or false mark-mode flag from
     * toggleMarkMode, so it must be subscribed before any tool toggle or capture-mode change that
     * switches a tool off.
     */
    public Observable getDrawingObservable() {
        if (null == drawingModeObservable) {
            drawingModeObservable = Observable.create(emitter -> mDrawingModeEmitter = emitter);
        }
        return drawingModeObservable;
    }
}
