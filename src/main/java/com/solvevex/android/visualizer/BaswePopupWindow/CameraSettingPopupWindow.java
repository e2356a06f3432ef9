/*
 * Shows a side popup of camera settings with one main page and five sub-pages: the source list,
 * the resolution list, the filter list, and a settings page for each of two camera models.
 * switchLayout swaps which page is visible. The owner supplies the camera, the grid lines view and
 * the matrix controller through setters. Source, resolution and filter picks are only reported
 * through CameraSettingsListener, while lens position and voice mode go straight to the current
 * camera. Camera lists come from ICCamerasManager and are regrouped into category labels,
 * refreshed whenever its count LiveData changes. Observers for position and voice are stored so
 * the previous pair can be removed before a page is rebuilt.
 */
package com.solvevex.android.visualizer.BaswePopupWindow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvevex.android.camerakit.DocCam;
import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.camerakit.ICCamerasManager;
import com.solvevex.android.camerakit.ICNetCameraiDocCam;
import com.solvevex.android.camerakit.ICUVCCameraTotem120;
import com.solvevex.android.visualizer.Adapter.FilterAdapter;
import com.solvevex.android.visualizer.Adapter.GridViewAdapter;
import com.solvevex.android.visualizer.Adapter.ResolutionAdapter;
import com.solvevex.android.visualizer.MainFragment.CameraCaptureFragment;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.MatrixController;
import com.solvevex.android.visualizer.Toolkit.UI.customView.GridLinesView;
import com.solvevex.android.visualizer.databinding.ContentPopoverResolutionItemBinding;
import com.solvevex.android.visualizer.databinding.NewContentPopoverCameraTypeBinding;
import com.solvevex.android.visualizer.databinding.NewPopoverViewCameraSettingsBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import razerdp.basepopup.BasePopupWindow;

public class CameraSettingPopupWindow extends BasePopupWindow implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * Page identifiers passed to switchLayout; each selects one included layout to show.
     */
    private final int Settings = 0, Source = 1, Resolution = 2, Filter = 3, iDocCam = 4, totem120 = 5;
    /**
     * Column count applied to the settings grid on every updateGridView call.
     */
    private final int gridNumColumns = 5;

    /**
     * Root views of the six included pages; switchLayout toggles their visibility.
     */
    private View includeCameraSettings, includeCameraSource, includeCameraResolution, includeCameraFilter, includeIDocCamSettings, includeTotem120Settings;
    private GridLinesView mGridLinesView;
    private MatrixController mMatrixController;
    private ICCamera mCurrentCamera;

    /**
     * Category labels in display order (UVC, LAN, global, built-in), holding only categories whose
     * camera list was non-empty at the last updateCameraSource. TypeAdapter and clearViewSelected
     * both index into it.
     */
    private final ArrayList<String> cameraTypes = new ArrayList<>();
    /**
     * Snapshots taken from ICCamerasManager in updateCameraSource; DeviceAdapter maps a category
     * label back to one of these lists.
     */
    private List<? extends ICCamera> androidCameras, netCameras, webRTCCameras, uvcCameras;
    /**
     * Localized category labels loaded in init; they are both shown as text and compared with
     * equals to pick the matching camera list.
     */
    private String UVCCameraType, LanCameraType, GlobalCameraType, BuildInCameraType;
    /**
     * Never changed in the shown code, so a category row whose list is empty at bind time is
     * always hidden.
     */
    private boolean hideItem = true;
    private CameraSettingsListener cameraSettingsListener;

    private NewPopoverViewCameraSettingsBinding binding;

    /**
     * The LiveData currently observed by each model page, kept with its observer so a rebuild can
     * remove the old registration first.
     */
    private LiveData<Integer> totem120CamPositionLiveData, iDocCamCamPositionLiveData;
    private Observer<Integer> totem120CamPositionObserver, iDocCamCamPositionObserver;
    private LiveData<Boolean> totem120AIVoiceLiveData;
    private Observer<Boolean> totem120AIVoiceObserver;

    public CameraSettingPopupWindow(Context context, int viewId) {
        super(context);
        setContentView(R.layout.new_popover_view_camera_settings);
    }

    @Override
    public void onViewCreated(View contentView) {
        // The binding must exist before initView and init, since both reach the included pages
        // through it.
        binding = NewPopoverViewCameraSettingsBinding.bind(contentView);
        initView();
        init();
    }

    private void initView() {
        // Each included root is looked up by its own id, so these fields refer to the same views
        // the binding holds.
        includeCameraSettings = findViewById(binding.includeCameraSettings.getRoot().getId());
        includeCameraSource = findViewById(binding.includeCameraSource.getRoot().getId());
        includeCameraResolution = findViewById(binding.includeCameraResolution.getRoot().getId());
        includeCameraFilter = findViewById(binding.includeCameraFilter.getRoot().getId());
        includeIDocCamSettings = findViewById(binding.includeIDocCamSettings.getRoot().getId());
        includeTotem120Settings = findViewById(binding.includeTotem120Settings.getRoot().getId());


        // All back buttons route to onClick, which sends them to the main page.
        binding.includeCameraSource.imageButtonBack.setOnClickListener(this);
        binding.includeCameraResolution.imageButtonBack.setOnClickListener(this);
        binding.includeCameraFilter.imageButtonBack.setOnClickListener(this);
        binding.includeIDocCamSettings.imageButtonBack.setOnClickListener(this);
        binding.includeTotem120Settings.imageButtonBack.setOnClickListener(this);

        binding.includeCameraSettings.cameraSettingsButtonCameraSource.setOnClickListener(this);
        binding.includeCameraSettings.cameraSettingsButtonResolution.setOnClickListener(this);
        binding.includeCameraSettings.cameraSettingsButtonFilter.setOnClickListener(this);
        binding.includeCameraSettings.cameraSettingsButtonIDocCamSettings.setOnClickListener(this);
        binding.includeCameraSettings.cameraSettingsButtonTotem120Settings.setOnClickListener(this);
        binding.includeCameraSettings.textViewReset.setOnClickListener(this);


    }

    private void init() {

        // A transparent ColorDrawable (colour 0) removes the popup's default background, and the
        // popup is anchored to the end edge, centred vertically and offset 15 on the x axis.
        setBackground(new ColorDrawable(0));
        setPopupGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        setFitSize(false);
        setOffsetX(15);
        setOutSideTouchable(true);

        // The labels must be loaded before observeCameraSource, because LiveData hands a current
        // value to a new observer at once, and that observer builds cameraTypes from these labels.
        UVCCameraType = getContext().getString(R.string.UVC_Camera);
        LanCameraType = getContext().getString(R.string.Lan_Camera);
        GlobalCameraType = getContext().getString(R.string.Global_Camera);
        BuildInCameraType = getContext().getString(R.string.Build_in_Camera);

        observeCameraSource();
    }

    public void setCamera(ICCamera camera) {
        // The category lists are refreshed even when camera is null. A null camera leaves
        // mCurrentCamera and the main page unchanged.
        updateCameraSource();
        if (camera == null) {
            return;
        }
        mCurrentCamera = camera;

        // Updates the main page labels first, then rebinds the grid to the same camera.
        updateCameraView(mCurrentCamera);
        updateGridView(mCurrentCamera);
    }


    /**
     * Stored only; it reaches the grid adapter at the next updateGridView, so calling this after
     * setCamera takes effect on the next camera or position change.
     */
    public void setGridView(GridLinesView gridLinesView) {
        mGridLinesView = gridLinesView;
    }

    public void setMatrixController(MatrixController matrixController) {
        mMatrixController = matrixController;
    }

    /**
     * Rebuilds cameraTypes from fresh manager lists. A category is listed only when it has at
     * least one camera, and UVC is also left out on API level 29. For example, with two net
     * cameras and one built-in camera the list becomes [LAN label, built-in label].
     */
    public void updateCameraSource() {
        ICCamerasManager cameraManager = ICCamerasManager.shared();
        androidCameras = cameraManager.getAndroidCameras();
        netCameras = cameraManager.getNetCameras();
        webRTCCameras = cameraManager.getWebRTCCameras();
        uvcCameras = cameraManager.getUVCCameras();

        // The list is cleared before refilling, so repeated calls never add a label twice.
        cameraTypes.clear();

        if (uvcCameras.size() > 0 && Build.VERSION.SDK_INT != 29) {
            cameraTypes.add(UVCCameraType);
        }
        if (netCameras.size() > 0) {
            cameraTypes.add(LanCameraType);
        }
        if (webRTCCameras.size() > 0) {
            cameraTypes.add(GlobalCameraType);
        }
        if (androidCameras.size() > 0) {
            cameraTypes.add(BuildInCameraType);
        }


    }

    /**
     * Shows the camera's model and resolution and the camera-specific settings buttons.
     */
    private void updateCameraView(ICCamera camera) {
        if (camera == null) {
            return;
        }

        String cameraModel = camera.model();
        String cameraResolution = camera.getCurrentResolution();
        // The two model pages are reachable only for their own camera class. Other cameras get
        // INVISIBLE buttons, which keep their space in the layout, rather than GONE.
        boolean isICNetCameraiDocCam = camera instanceof ICNetCameraiDocCam;
        boolean isICUVCCameraTotem120 = camera instanceof ICUVCCameraTotem120;

        binding.includeCameraSettings.cameraSettingsButtonCameraSource.setContent(cameraModel);
        binding.includeCameraSettings.cameraSettingsButtonResolution.setContent(cameraResolution);
        binding.includeCameraSettings.cameraSettingsButtonIDocCamSettings.setVisibility(isICNetCameraiDocCam ? View.VISIBLE : View.INVISIBLE);
        binding.includeCameraSettings.cameraSettingsButtonTotem120Settings.setVisibility(isICUVCCameraTotem120 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Last filter code delivered by filerObserver; initFilter uses it to preselect and scroll the
     * filter list.
     */
    private int mFilter;
    /**
     * Turns the observed filter code into the label on the main page's filter button. Codes 1 to 8
     * each have their own string, and 0 or any other value falls to NoFilter. The value must not
     * be null, because switching on a null Integer throws NullPointerException.
     */
    private final Observer<Integer> filerObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer filter) {
            Log.d(TAG, "onChanged filter : " + filter);
            mFilter = filter;
            int filterName;
            switch (filter) {
                case 1:
                    filterName = R.string.BW;
                    break;
                case 2:
                    filterName = R.string.InvertedBW;
                    break;
                case 3:
                    filterName = R.string.InvertedColor;
                    break;
                case 4:
                    filterName = R.string.GrayScale;
                    break;
                case 5:
                    filterName = R.string.YellowOnBlack;
                    break;
                case 6:
                    filterName = R.string.WhiteOnBlue;
                    break;
                case 7:
                    filterName = R.string.YellowOnBlue;
                    break;
                case 8:
                    filterName = R.string.RedOnBlack;
                    break;
                default:
                    filterName = R.string.NoFilter;
                    break;
            }
            binding.includeCameraSettings.cameraSettingsButtonFilter.setContent(getContext().getString(filterName));
        }
    };

    /**
     * The observer is removed before it is added, so calling this again with the same LiveData
     * keeps a single registration. It uses observeForever, so it stays active until removed.
     */
    public void observeFilterMode(MutableLiveData<Integer> filterMode) {
        filterMode.removeObserver(filerObserver);
        filterMode.observeForever(filerObserver);
    }

    /**
     * Runs on each change of a watched camera count: it rebuilds cameraTypes and, if the source
     * page has already been built, redraws it so new or removed categories appear.
     */
    private final Observer<Integer> cameraSourceObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer cameraSource) {
            Log.d(TAG, "on CameraSource Changed : " + cameraSource);
            updateCameraSource();
            if (binding.includeCameraSource.recyclerViewCameraSource.getAdapter() != null) {
                binding.includeCameraSource.recyclerViewCameraSource.getAdapter().notifyDataSetChanged();
            }
        }
    };

    public void observeCameraSource() {
        ICCamerasManager instance = ICCamerasManager.shared();
        // The same observer watches the count streams for keys 1 and 2. Both are registered with
        // observeForever and are not removed in this class.
        instance.getCameraCountLiveData(1).observeForever(cameraSourceObserver);
        instance.getCameraCountLiveData(2).observeForever(cameraSourceObserver);
    }

    /**
     * Binds the settings grid to the given camera.
     */
    private void updateGridView(ICCamera camera) {
        // The grid adapter is created once and reused. Each call pushes the current grid lines
        // view, matrix controller and camera into it and refreshes its data, so later setter calls
        // take effect here.
        Log.d(TAG, "updateGridView");
        if (camera == null) {
            return;
        }

        GridViewAdapter gridViewAdapter;
        if (binding.includeCameraSettings.gridViewCameraSettings.getAdapter() == null) {
            // First call: a new adapter gets its collaborators before it is attached and its data
            // is loaded.
            gridViewAdapter = new GridViewAdapter(getContext());
            gridViewAdapter.setGridLinesView(mGridLinesView);
            gridViewAdapter.setMatrixController(mMatrixController);
            gridViewAdapter.setCamera(camera);
            binding.includeCameraSettings.gridViewCameraSettings.setAdapter(gridViewAdapter);
            binding.includeCameraSettings.gridViewCameraSettings.setNumColumns(gridNumColumns);
            gridViewAdapter.dataSetUpdate();

        } else {
            // Later calls reuse the attached adapter, which must be a GridViewAdapter because only
            // this method attaches one.
            gridViewAdapter = (GridViewAdapter) binding.includeCameraSettings.gridViewCameraSettings.getAdapter();
            gridViewAdapter.setMatrixController(mMatrixController);
            gridViewAdapter.setGridLinesView(mGridLinesView);
            gridViewAdapter.setCamera(camera);
            binding.includeCameraSettings.gridViewCameraSettings.setNumColumns(gridNumColumns);
            gridViewAdapter.dataSetUpdate();
        }
        gridViewAdapter.setCamera(camera);
    }

    public void setCaptureType(CameraCaptureFragment.CaptureFunctionType captureFunctionType) {

        // Source and resolution buttons are disabled and dimmed to half opacity when the capture
        // type is STOP_RECORDING or STOP_TIME_LAPSE. Any other type enables them at full opacity.
        boolean stopCapture = captureFunctionType.equals(CameraCaptureFragment.CaptureFunctionType.STOP_RECORDING) || captureFunctionType.equals(CameraCaptureFragment.CaptureFunctionType.STOP_TIME_LAPSE);

        binding.includeCameraSettings.cameraSettingsButtonCameraSource.setEnabled(!stopCapture);
        binding.includeCameraSettings.cameraSettingsButtonResolution.setEnabled(!stopCapture);

        float stopCaptureAlpha = stopCapture ? 0.5f : 1f;
        binding.includeCameraSettings.cameraSettingsButtonCameraSource.setAlpha(stopCaptureAlpha);
        binding.includeCameraSettings.cameraSettingsButtonResolution.setAlpha(stopCaptureAlpha);

    }

    @Override
    public void onClick(View v) {
        // Two independent checks run. The first matches the main page buttons by their binding
        // ids. The second matches the back buttons by the resource id imageButton_back, which
        // covers every sub-page's back button, and the reset text by textView_reset.
        int id = v.getId();

        if (id == binding.includeCameraSettings.cameraSettingsButtonCameraSource.getId()) {
            switchLayout(Source);
        } else if (id == binding.includeCameraSettings.cameraSettingsButtonResolution.getId()) {
            switchLayout(Resolution);
        } else if (id == binding.includeCameraSettings.cameraSettingsButtonFilter.getId()) {
            switchLayout(Filter);
        } else if (id == binding.includeCameraSettings.cameraSettingsButtonIDocCamSettings.getId()) {
            switchLayout(iDocCam);
        } else if (id == binding.includeCameraSettings.cameraSettingsButtonTotem120Settings.getId()) {
            switchLayout(totem120);
        }

        if (id == R.id.imageButton_back) {
            switchLayout(Settings);
        } else if (id == R.id.textView_reset) {
            resetCamera();
        }
    }


    @Override
    protected Animation onCreateShowAnimation() {
        return super.onCreateShowAnimation();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return super.onCreateDismissAnimation();
    }

    @Override
    public boolean onBeforeDismiss() {
        // Returning to the main page before dismissal means the next show opens there instead of
        // on the last sub-page.
        switchLayout(Settings);
        return super.onBeforeDismiss();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();

        // Lets the grid adapter drop its status observers when the popup closes. If the grid was
        // never bound, there is no adapter and nothing runs.
        GridViewAdapter adapter = (GridViewAdapter) binding.includeCameraSettings.gridViewCameraSettings.getAdapter();
        if (adapter != null) {
            adapter.unObserveStatus();
        }
    }


    /**
     * Going to Settings hides every sub-page and refreshes the main page labels from
     * mCurrentCamera. Each other page is rebuilt by its init method before it is shown, so it
     * reflects the current camera. Only the main page is hidden then, which works because every
     * sub-page is reached from the main page.
     */
    private void switchLayout(int type) {
        switch (type) {
            case Settings:
                updateCameraView(mCurrentCamera);
                includeCameraSource.setVisibility(View.GONE);
                includeCameraResolution.setVisibility(View.GONE);
                includeCameraFilter.setVisibility(View.GONE);
                includeIDocCamSettings.setVisibility(View.GONE);
                includeTotem120Settings.setVisibility(View.GONE);
                includeCameraSettings.setVisibility(View.VISIBLE);
                break;
            case Source:
                initCameraSource();
                includeCameraSettings.setVisibility(View.GONE);
                includeCameraSource.setVisibility(View.VISIBLE);
                break;
            case Resolution:
                initResolution();
                includeCameraSettings.setVisibility(View.GONE);
                includeCameraResolution.setVisibility(View.VISIBLE);
                break;
            case Filter:
                initFilter();
                includeCameraSettings.setVisibility(View.GONE);
                includeCameraFilter.setVisibility(View.VISIBLE);
                break;
            case iDocCam:
                initiDocCam(mCurrentCamera);
                includeCameraSettings.setVisibility(View.GONE);
                includeIDocCamSettings.setVisibility(View.VISIBLE);
                break;
            case totem120:
                initTotem120(mCurrentCamera);
                includeCameraSettings.setVisibility(View.GONE);
                includeTotem120Settings.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Asks for confirmation before resetting. Cancel only closes the dialog, since AlertDialog
     * buttons dismiss it by default.
     */
    private void resetCamera() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.Reset_All);
        builder.setMessage(R.string.Reset_All_Sure);

        builder.setPositiveButton(R.string.Reset, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resetting requires a bound grid adapter. The listener is told filter code 0 only
                // in that case, and filerObserver shows code 0 as NoFilter.
                GridViewAdapter gridViewAdapter = (GridViewAdapter) binding.includeCameraSettings.gridViewCameraSettings.getAdapter();
                if (gridViewAdapter != null) {
                    gridViewAdapter.resetAll();
                    if (cameraSettingsListener != null) {
                        cameraSettingsListener.onFilterSetting(0);
                    }
                }

            }
        });

        builder.setNegativeButton(R.string.Cancel, (dialog, which) -> {

        });

        builder.create().show();
    }

    private void initCameraSource() {
        // A new TypeAdapter is attached each time the source page opens, so it reads the latest
        // cameraTypes.
        binding.includeCameraSource.recyclerViewCameraSource.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        binding.includeCameraSource.recyclerViewCameraSource.setAdapter(new TypeAdapter(getContext()));
    }

    /**
     * Clears the selected state of every camera row in every category.
     * findViewHolderForAdapterPosition returns null for categories not currently laid out, and
     * those are skipped.
     */
    private void clearViewSelected() {
        Log.d(TAG, "clearViewSelected");
        int childCount = cameraTypes.size();
        Log.d(TAG, "type childCount : " + childCount);
        for (int i = 0; i < childCount; i++) {
            TypeAdapter.ViewHolder viewHolder = (TypeAdapter.ViewHolder) binding.includeCameraSource.recyclerViewCameraSource.findViewHolderForAdapterPosition(i);
            if (viewHolder != null) {
                Log.d(TAG, "type viewHolder " + i + " clearSelected");
                viewHolder.clearSelected();
            }
        }
    }


    /**
     * The layout manager is replaced on each opening, but spacing is added only when no decoration
     * exists yet, so reopening the page does not stack spacing. mCurrentCamera must already be set
     * through setCamera.
     */
    private void initResolution() {
        binding.includeCameraResolution.recyclerViewResolution.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        if (binding.includeCameraResolution.recyclerViewResolution.getItemDecorationCount() == 0) {
            binding.includeCameraResolution.recyclerViewResolution.addItemDecoration(new ItemSpacingDecoration(getContext(), 6));
        }

        List<String> supportedResolutions = mCurrentCamera.getSupportedResolutions();
        String currentResolution = mCurrentCamera.getCurrentResolutionFullValue();
        // Updates the main page label at once and reports the choice. The camera itself is not
        // changed here.
        ResolutionAdapter.ResolutionListener onResolutionSelectedListener = resolution -> {
            binding.includeCameraSettings.cameraSettingsButtonResolution.setContent(resolution);

            if (cameraSettingsListener != null) {
                cameraSettingsListener.onCameraResolution(resolution);
            }
        };


        ResolutionAdapter resolutionAdapter = new ResolutionAdapter(getContext(), onResolutionSelectedListener);
        // "WxH@fps": larger pixel count first, same size ordered by ascending frame rate
        List<String> sortedResolutions = supportedResolutions.stream()
                .sorted((res1, res2) -> {
                    // Entries must have the form WxH@fps, or Integer.parseInt throws. For
                    // 1920x1080@30 and 1280x720@60 the sizes differ, so the result is 921600 -
                    // 2073600, which is negative and puts 1920x1080 first. For 1280x720@15 and
                    // 1280x720@30 the result is 15 - 30 = -15, so 15 fps comes first.
                    String[] parts1 = res1.split("@");
                    String[] parts2 = res2.split("@");

                    String[] dimensions1 = parts1[0].split("x");
                    String[] dimensions2 = parts2[0].split("x");

                    int width1 = Integer.parseInt(dimensions1[0]);
                    int width2 = Integer.parseInt(dimensions2[0]);
                    int height1 = Integer.parseInt(dimensions1[1]);
                    int height2 = Integer.parseInt(dimensions2[1]);

                    if (width1 == width2 && height1 == height2) {
                        int frameRate1 = Integer.parseInt(parts1[1]);
                        int frameRate2 = Integer.parseInt(parts2[1]);
                        return frameRate1 - frameRate2;
                    } else {
                        return (width2 * height2) - (width1 * height1);
                    }
                })
                .collect(Collectors.toList());

        resolutionAdapter.setResolutions(sortedResolutions);
        resolutionAdapter.setCurrentResolution(currentResolution);
        binding.includeCameraResolution.recyclerViewResolution.setAdapter(resolutionAdapter);

        // Scrolls to the first entry equal to the camera's full resolution value. If none matches,
        // the list stays at the top.
        for (int i = 0; i < sortedResolutions.size(); i++) {
            if (sortedResolutions.get(i).equals(currentResolution)) {
                binding.includeCameraResolution.recyclerViewResolution.scrollToPosition(i);
                break;
            }
        }
    }

    private void initFilter() {
        binding.includeCameraFilter.recyclerViewFilter.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        if (binding.includeCameraFilter.recyclerViewFilter.getItemDecorationCount() == 0) {
            binding.includeCameraFilter.recyclerViewFilter.addItemDecoration(new ItemSpacingDecoration(getContext(), 6));
        }
        // Each chosen filter code goes only to the listener. The main page label changes when the
        // owner's filter LiveData, observed by filerObserver, changes.
        FilterAdapter filterAdapter = new FilterAdapter(getContext(), filter -> {
            if (cameraSettingsListener != null) {
                cameraSettingsListener.onFilterSetting(filter);
            }
        });

        filterAdapter.setCurrentFilter(mFilter);

        binding.includeCameraFilter.recyclerViewFilter.setAdapter(filterAdapter);
        // The stored filter code is used directly as the list position to scroll to.
        binding.includeCameraFilter.recyclerViewFilter.scrollToPosition(mFilter);

    }

    /**
     * Pairing and all four lens buttons share one listener. Button visibility, tags and selection
     * come from initIDocCamSupportTypes.
     */
    private void initiDocCam(ICCamera camera) {
        binding.includeIDocCamSettings.buttonPair.setOnClickListener(iDocCmaOnClickListener);
        binding.includeIDocCamSettings.imageButtonCamNormal.setOnClickListener(iDocCmaOnClickListener);
        binding.includeIDocCamSettings.imageButtonCamFront.setOnClickListener(iDocCmaOnClickListener);
        binding.includeIDocCamSettings.imageButtonCamTelephoto.setOnClickListener(iDocCmaOnClickListener);
        binding.includeIDocCamSettings.imageButtonCamWide.setOnClickListener(iDocCmaOnClickListener);
        initIDocCamSupportTypes(camera);
    }

    private void initTotem120(ICCamera camera) {
        // Only ICUVCCameraTotem120 fills this page. For any other camera the page keeps whatever
        // it showed before.
        if (camera instanceof ICUVCCameraTotem120) {
            ICUVCCameraTotem120 icuvcCameraTotem120 = (ICUVCCameraTotem120) camera;
            // The previous position observer is removed before a new one is registered.
            LiveData<Integer> camPositionLiveData = icuvcCameraTotem120.getIntegerLiveData(DocCam.CameraProperty.CamPosition);

            // Clears both lens buttons, then selects the one whose tag matches the new position
            // and rebinds the grid for this camera.
            Observer<Integer> camPositionChangedObserver = camPosition -> {

                binding.includeTotem120Settings.imageButtonCamNormal.setSelected(false);
                binding.includeTotem120Settings.imageButtonCamWide.setSelected(false);

                if (camPosition == binding.includeTotem120Settings.imageButtonCamNormal.getTag()) {
                    binding.includeTotem120Settings.imageButtonCamNormal.setSelected(true);
                } else if (camPosition == binding.includeTotem120Settings.imageButtonCamWide.getTag()) {
                    binding.includeTotem120Settings.imageButtonCamWide.setSelected(true);
                }
                updateGridView(camera);
            };


            if (totem120CamPositionLiveData != null) {
                totem120CamPositionLiveData.removeObserver(totem120CamPositionObserver);
            }
            totem120CamPositionLiveData = camPositionLiveData;
            totem120CamPositionObserver = camPositionChangedObserver;
            camPositionLiveData.observeForever(camPositionChangedObserver);

            // This local variable shadows the field, so this. refers to the stored LiveData.
            // Unlike the position LiveData it may be null, and then no voice observer is
            // registered.
            LiveData<Boolean> totem120AIVoiceLiveData = icuvcCameraTotem120.getBooleanLiveData(DocCam.CameraProperty.AIVoice);

            if (this.totem120AIVoiceLiveData != null) {
                this.totem120AIVoiceLiveData.removeObserver(totem120AIVoiceObserver);
            }
            this.totem120AIVoiceLiveData = totem120AIVoiceLiveData;
            if (totem120AIVoiceLiveData != null) {
                // Keeps the voice switch in step with the camera's reported state.
                totem120AIVoiceObserver = isAIVoiceOn -> {
                    Log.d(TAG, "isAIVoiceOn  : " + isAIVoiceOn);
                    binding.includeTotem120Settings.switchAIVoice.setChecked(isAIVoiceOn);
                };
                totem120AIVoiceLiveData.observeForever(totem120AIVoiceObserver);
            }


            binding.includeTotem120Settings.imageButtonCamNormal.setOnClickListener(totem120OnClickListener);
            binding.includeTotem120Settings.imageButtonCamWide.setOnClickListener(totem120OnClickListener);
            // The firmware version is shown after a colon prefix.
            String version = ": " + icuvcCameraTotem120.fwVersion();
            binding.includeTotem120Settings.textViewVersion.setText(version);
            binding.includeTotem120Settings.switchAIVoice.setOnClickListener(totem120OnClickListener);

            // The tags are fixed: 1 means wide and 2 means normal. These values are what the click
            // listener sends and what the position observer matches against. Any other starting
            // position selects neither button.
            int camPosition = camera.getCamPosition();
            binding.includeTotem120Settings.imageButtonCamWide.setTag(1);
            binding.includeTotem120Settings.imageButtonCamNormal.setTag(2);

            if (1 == camPosition) {
                binding.includeTotem120Settings.imageButtonCamWide.setSelected(true);
            } else if (2 == camPosition) {
                binding.includeTotem120Settings.imageButtonCamNormal.setSelected(true);
            }

        }

    }

    /**
     * Lens buttons are tagged from the camera's type list. The list index plus one becomes the
     * position.
     */
    private void initIDocCamSupportTypes(ICCamera camera) {
        if (camera instanceof ICNetCameraiDocCam) {

            ICNetCameraiDocCam icNetCameraiDocCam = (ICNetCameraiDocCam) camera;
            LiveData<Integer> camPositionLiveData = icNetCameraiDocCam.getIntegerLiveData(DocCam.CameraProperty.CamPosition);

            // Clears all four lens buttons, selects the one whose tag matches the reported
            // position and rebinds the grid for this camera.
            Observer<Integer> camPositionChangedObserver = camPosition -> {


                binding.includeIDocCamSettings.imageButtonCamNormal.setSelected(false);
                binding.includeIDocCamSettings.imageButtonCamFront.setSelected(false);
                binding.includeIDocCamSettings.imageButtonCamTelephoto.setSelected(false);
                binding.includeIDocCamSettings.imageButtonCamWide.setSelected(false);
                if (camPosition == binding.includeIDocCamSettings.imageButtonCamNormal.getTag()) {
                    binding.includeIDocCamSettings.imageButtonCamNormal.setSelected(true);
                } else if (camPosition == binding.includeIDocCamSettings.imageButtonCamFront.getTag()) {
                    binding.includeIDocCamSettings.imageButtonCamFront.setSelected(true);
                } else if (camPosition == binding.includeIDocCamSettings.imageButtonCamTelephoto.getTag()) {
                    binding.includeIDocCamSettings.imageButtonCamTelephoto.setSelected(true);
                } else if (camPosition == binding.includeIDocCamSettings.imageButtonCamWide.getTag()) {
                    binding.includeIDocCamSettings.imageButtonCamWide.setSelected(true);
                }
                updateGridView(camera);
            };


            if (iDocCamCamPositionLiveData != null) {
                iDocCamCamPositionLiveData.removeObserver(iDocCamCamPositionObserver);
            }
            iDocCamCamPositionLiveData = camPositionLiveData;
            iDocCamCamPositionObserver = camPositionChangedObserver;
            camPositionLiveData.observeForever(camPositionChangedObserver);

            // All lens buttons are hidden first, so only types in the camera's list become
            // visible.
            binding.includeIDocCamSettings.imageButtonCamNormal.setVisibility(View.GONE);
            binding.includeIDocCamSettings.imageButtonCamFront.setVisibility(View.GONE);
            binding.includeIDocCamSettings.imageButtonCamTelephoto.setVisibility(View.GONE);
            binding.includeIDocCamSettings.imageButtonCamWide.setVisibility(View.GONE);
            List<String> availableSupportedCamTypes = icNetCameraiDocCam.getTypes();
            int camPosition = camera.getCamPosition();

            // Positions are 1-based. For types ["Normal", "Ultra Wide"], Normal is tagged 1 and
            // Wide 2, and a current position of 2 selects Wide. Type strings that are not among
            // the four cases are skipped, and their position has no button.
            for (int i = 1; i < availableSupportedCamTypes.size() + 1; i++) {
                String type = availableSupportedCamTypes.get(i - 1);
                switch (type) {
                    case "Normal":
                        binding.includeIDocCamSettings.imageButtonCamNormal.setVisibility(View.VISIBLE);
                        binding.includeIDocCamSettings.imageButtonCamNormal.setTag(i);
                        if (i == camPosition) {
                            binding.includeIDocCamSettings.imageButtonCamNormal.setSelected(true);
                        }
                        break;
                    case "Ultra Wide":
                        binding.includeIDocCamSettings.imageButtonCamWide.setVisibility(View.VISIBLE);
                        binding.includeIDocCamSettings.imageButtonCamWide.setTag(i);
                        if (i == camPosition) {
                            binding.includeIDocCamSettings.imageButtonCamWide.setSelected(true);
                        }
                        break;
                    case "Front":
                        binding.includeIDocCamSettings.imageButtonCamFront.setVisibility(View.VISIBLE);
                        binding.includeIDocCamSettings.imageButtonCamFront.setTag(i);
                        if (i == camPosition) {
                            binding.includeIDocCamSettings.imageButtonCamFront.setSelected(true);
                        }
                        break;
                    case "Telephoto":
                        binding.includeIDocCamSettings.imageButtonCamTelephoto.setVisibility(View.VISIBLE);
                        binding.includeIDocCamSettings.imageButtonCamTelephoto.setTag(i);
                        if (i == camPosition) {
                            binding.includeIDocCamSettings.imageButtonCamTelephoto.setSelected(true);
                        }
                        break;
                }
            }

        }
    }

    /**
     * Lists one row per category label, each holding a nested DeviceAdapter of that category's
     * cameras.
     */
    public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.ViewHolder> {
        private Context mContext;

        public TypeAdapter(Context context) {
            mContext = context;
        }

        @Override
        public TypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            NewContentPopoverCameraTypeBinding binding = NewContentPopoverCameraTypeBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // A new device adapter is made on every bind, so a recycled row always shows the
            // cameras of the label at its current position.
            holder.binding.recyclerViewDevice.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            String cameraType = cameraTypes.get(position);
            DeviceAdapter deviceAdapter = new DeviceAdapter(cameraType);
            holder.binding.recyclerViewDevice.setAdapter(deviceAdapter);
            holder.binding.textViewType.setText(cameraType);

            // Spacing is added only once per nested list, since bound rows are reused.
            if (holder.binding.recyclerViewDevice.getItemDecorationCount() == 0) {
                holder.binding.recyclerViewDevice.addItemDecoration(new ItemSpacingDecoration(getContext(), 6));
            }

            // Every known category opens expanded. The row is hidden when its camera list is empty
            // and hideItem is set.
            if (cameraType.equals(UVCCameraType)) {
                holder.showExpand();

                if (uvcCameras.size() == 0 && hideItem) {
                    holder.binding.getRoot().setVisibility(View.GONE);
                }
            } else if (cameraType.equals(LanCameraType)) {
                holder.showExpand();

                if (netCameras.size() == 0 && hideItem) {
                    holder.binding.getRoot().setVisibility(View.GONE);
                }
            } else if (cameraType.equals(GlobalCameraType)) {
                holder.showExpand();

                if (webRTCCameras.size() == 0 && hideItem) {
                    holder.binding.getRoot().setVisibility(View.GONE);
                }
            } else if (cameraType.equals(BuildInCameraType)) {
                holder.showExpand();

                if (androidCameras.size() == 0 && hideItem) {
                    holder.binding.getRoot().setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return cameraTypes.size();
        }

        /**
         * isSelected records whether the nested device list is expanded; tapping the row header
         * flips it.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final NewContentPopoverCameraTypeBinding binding;
            private boolean isSelected = false;

            public ViewHolder(NewContentPopoverCameraTypeBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
                binding.constraintLayoutContainer.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == binding.constraintLayoutContainer.getId()) {
                    toggleExpand();
                }
            }

            public void toggleExpand() {
                isSelected = !isSelected;
                binding.recyclerViewDevice.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            }

            /**
             * Sets the expanded state directly, so the first tap after binding collapses the list.
             */
            public void showExpand() {
                isSelected = true;
                binding.recyclerViewDevice.setVisibility(View.VISIBLE);
            }

            /**
             * Deselects each laid-out camera row of this category by layout position. Rows not
             * laid out have no holder and are skipped.
             */
            public void clearSelected() {
                Log.d(TAG, "clearSelected");
                int childCount = binding.recyclerViewDevice.getChildCount();
                Log.d(TAG, "camera childCount " + childCount);
                for (int i = 0; i < childCount; i++) {
                    DeviceAdapter.ViewHolder viewHolder = (DeviceAdapter.ViewHolder) binding.recyclerViewDevice.findViewHolderForLayoutPosition(i);
                    if (viewHolder != null) {
                        Log.d(TAG, "camera viewHolder " + i + " clearSelected");
                        viewHolder.binding.linearLayoutContainer.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Puts the given dp spacing above every item, the first one included. No other offset is
     * changed.
     */
    public static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public ItemSpacingDecoration(Context context, int spacingDp) {
            this.spacing = dpToPx(context, spacingDp);
            Log.d("ItemSpacingDecoration", "ItemSpacing " + spacing);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            outRect.top = spacing;
        }

        /**
         * Scales dp by densityDpi over DENSITY_DEFAULT (160) and rounds. For example, 6 dp at 480
         * dpi gives 18 px, and at 420 dpi gives 15.75, which rounds to 16.
         */
        public int dpToPx(Context context, int dp) {
            float density = context.getResources().getDisplayMetrics().densityDpi;
            return Math.round(dp * (density / DisplayMetrics.DENSITY_DEFAULT));
        }
    }

    /**
     * Shows the cameras of one category, chosen by comparing the stored label with the four
     * category labels.
     */
    public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {
        private final String mType;

        public DeviceAdapter(String type) {
            mType = type;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ContentPopoverResolutionItemBinding binding = ContentPopoverResolutionItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The position indexes the list matched by the label. A label that matches none leaves
            // camera null and the row unbound.
            ICCamera camera = null;
            if(mType.equals(UVCCameraType)){
                camera = uvcCameras.get(position);
            }else if(mType.equals(LanCameraType)){
                camera = netCameras.get(position);
            }else if(mType.equals(GlobalCameraType)){
                camera = webRTCCameras.get(position);
            }else if(mType.equals(BuildInCameraType)){
                camera = androidCameras.get(position);
            }

            if (camera == null)
                return;

            String cameraName = camera.model();
            // Cameras in the global category are shown with an iDocCam_ prefix.
            if (mType.equals(GlobalCameraType)) {
                cameraName = "iDocCam_" + cameraName;
            }

            // The row is selected when its camera equals the current one. The camera is stored as
            // the row's tag so a click can read it back.
            boolean isSelected = camera.equals(mCurrentCamera);
            holder.binding.linearLayoutContainer.setSelected(isSelected);
            holder.binding.linearLayoutContainer.setTag(camera);
            holder.binding.textViewItem.setText(cameraName);
        }

        @Override
        public int getItemCount() {
            // A label that matches no category yields an empty list.
            if (mType.equals(UVCCameraType)) {
                return  uvcCameras.size();

            } else if (mType.equals(LanCameraType)) {
                return  netCameras.size();
            } else if (mType.equals(GlobalCameraType)) {
                return webRTCCameras.size();
            }else if (mType.equals(BuildInCameraType)) {
                return androidCameras.size();
            }
            return 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ContentPopoverResolutionItemBinding binding;


            public ViewHolder(ContentPopoverResolutionItemBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
                binding.linearLayoutContainer.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Clears selection in every category before marking this row, so only one camera
                // row appears selected. The picked camera is only reported; mCurrentCamera changes
                // when the owner calls setCamera.
                if (v.getId() == binding.linearLayoutContainer.getId()) {
                    clearViewSelected();
                    v.setSelected(true);
                    ICCamera camera = (ICCamera) v.getTag();

                    if (cameraSettingsListener != null) {
                        cameraSettingsListener.onCameraSelected(camera);
                    }
                }
            }
        }
    }

    /**
     * Pair clicks return without any action. A lens click reads the position from the button's
     * tag, set in initIDocCamSupportTypes, and falls back to 1 when the clicked view is not a lens
     * button.
     */
    private final View.OnClickListener iDocCmaOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == binding.includeIDocCamSettings.buttonPair.getId()) {
                return;
            }

            int pos = 1;
            if (id == binding.includeIDocCamSettings.imageButtonCamNormal.getId()) {
                pos = Integer.parseInt(binding.includeIDocCamSettings.imageButtonCamNormal.getTag().toString());
            } else if (id == binding.includeIDocCamSettings.imageButtonCamFront.getId()) {
                pos = Integer.parseInt(binding.includeIDocCamSettings.imageButtonCamFront.getTag().toString());
            } else if (id == binding.includeIDocCamSettings.imageButtonCamTelephoto.getId()) {
                pos = Integer.parseInt(binding.includeIDocCamSettings.imageButtonCamTelephoto.getTag().toString());
            } else if (id == binding.includeIDocCamSettings.imageButtonCamWide.getId()) {
                pos = Integer.parseInt(binding.includeIDocCamSettings.imageButtonCamWide.getTag().toString());
            }
            // set selected buttonImage
            updateSelectedIcon(v);
            mCurrentCamera.setCamPosition(pos, "");
        }

        // Deselects all four lens buttons and then selects the given one.
        private void updateSelectedIcon(View selectedButtonIcon) {
            binding.includeIDocCamSettings.imageButtonCamNormal.setSelected(false);
            binding.includeIDocCamSettings.imageButtonCamFront.setSelected(false);
            binding.includeIDocCamSettings.imageButtonCamTelephoto.setSelected(false);
            binding.includeIDocCamSettings.imageButtonCamWide.setSelected(false);

            selectedButtonIcon.setSelected(true);
        }
    };

    private final View.OnClickListener totem120OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored unless the current camera is the Totem120 model.
            if (!(mCurrentCamera instanceof ICUVCCameraTotem120)) {
                return;
            }
            ICUVCCameraTotem120 icuvcCameraTotem120 = (ICUVCCameraTotem120) mCurrentCamera;
            int id = v.getId();
            if (id == binding.includeTotem120Settings.switchAIVoice.getId()) {
                // isChecked is read as the requested voice state and sent as on or off. The voice
                // observer later reflects what the camera reports.
                icuvcCameraTotem120.setAIVoiceMode(binding.includeTotem120Settings.switchAIVoice.isChecked() ? ICCamera.AIVoiceMode.on : ICCamera.AIVoiceMode.off);
                return;
            }

            // The position comes from the button's fixed tag: 2 for normal and 1 for wide.
            int selectedCameraPosition = 1;
            if (id == binding.includeTotem120Settings.imageButtonCamNormal.getId()) {
                selectedCameraPosition = Integer.parseInt(binding.includeTotem120Settings.imageButtonCamNormal.getTag().toString());
            } else if (id == binding.includeTotem120Settings.imageButtonCamWide.getId()) {
                selectedCameraPosition = Integer.parseInt(binding.includeTotem120Settings.imageButtonCamWide.getTag().toString());
            }

            icuvcCameraTotem120.setCamPosition(selectedCameraPosition, "");
            updateSelectedIcon(v);
        }

        // Deselects both lens buttons and then selects the given one.
        private void updateSelectedIcon(View selectedButtonIcon) {
            binding.includeTotem120Settings.imageButtonCamNormal.setSelected(false);
            binding.includeTotem120Settings.imageButtonCamWide.setSelected(false);

            selectedButtonIcon.setSelected(true);
        }
    };


    /**
     * Callbacks to the owner: the chosen resolution string, the camera tapped in the source list,
     * and a filter code that is either chosen from the list or 0 after a reset.
     */
    public interface CameraSettingsListener {
        void onCameraResolution(String resolution);

        void onCameraSelected(ICCamera camera);

        void onFilterSetting(int filterMode);
    }

    /**
     * May stay null; every callback site checks for null before calling it.
     */
    public void setCameraSettingsListener(CameraSettingsListener cameraSettingsListener) {
        this.cameraSettingsListener = cameraSettingsListener;
    }

}
