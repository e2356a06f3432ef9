/*
 * Shows a popover of cameras grouped into four type rows: UVC, LAN, Global and built-in. Each type
 * row expands into a nested list of devices of that type. setDevice records the current camera,
 * takes snapshots of the manager's camera lists and subscribes to count changes for UVC and
 * network cameras; those observers reload their list and rebind a single type row. Tapping a
 * device row reports it to the listener and dismisses the popover. Tapping a row's arrow instead
 * swaps the list for a device fragment, whose callbacks handle pairing, unpairing, facing switches
 * and going back. dismiss removes the two observers.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvevex.android.camerakit.ICAndroidCamera;
import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.camerakit.ICCamerasManager;
import com.solvevex.android.camerakit.ICNetCamera;
import com.solvevex.android.camerakit.ICNetCameraWebRTC;
import com.solvevex.android.camerakit.ICNetCameraiDocCam;
import com.solvevex.android.camerakit.ICUVCCamera;
import com.solvevex.android.camerakit.ICUVCCameraTotem120;
import com.solvevex.android.visualizer.DeviceFragment.AbstractDeviceFragment;
import com.solvevex.android.visualizer.DeviceFragment.TotemFragment;
import com.solvevex.android.visualizer.DeviceFragment.WebRTCFragment;
import com.solvevex.android.visualizer.DeviceFragment.iDocCamFragment;
import com.solvevex.android.visualizer.MainActivity;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.VisualizerApp;
import com.solvevex.android.visualizer.toolkit.AlertDialogKit;
import com.solvevex.android.visualizer.toolkit.MathToolkit;
import com.solvevex.android.visualizer.toolkit.ui.PopoverView;
import com.solvevex.android.visualizer.toolkit.ui.customView.PopoverBeak;

import java.util.List;

public class DevicePopoverView2 extends PopoverView {
    /**
     * Fixed type-row positions. They match the order of cameraTypes and are used both as
     * TypeAdapter positions and as the DeviceAdapter mType.
     */
    private final int UVCCameraPosition = 0;
    private final int LanCameraPosition = 1;
    private final int GlobalCameraPosition = 2;
    private final int BuildInCameraPosition = 3;

    private final String TAG = DevicePopoverView2.class.getSimpleName();

    @BindView(R.id.recyclerView_device_type)
    RecyclerView recyclerViewDeviceType;

    @BindView(R.id.PopoverBeak)
    PopoverBeak PopoverBeak;

    @BindView(R.id.constraintLayout_device)
    ConstraintLayout constraintLayoutDevice;

    @BindView(R.id.fragment_container)
    FrameLayout fragmentContainer;


    /**
     * Labels indexed by the position constants; the length of this array sets how many type rows
     * exist.
     */
    private final String[] cameraTypes;
    private final Context mContext;
    private DevicePopoverListener mListener;
    private View mReferenceView;
    /**
     * The camera in use. Device rows equal to it are highlighted, and the type row for its class
     * opens expanded.
     */
    private ICCamera mCamera;

    /**
     * Snapshots read in setDevice and null before it. The observers replace the UVC and net lists;
     * updateWebRTCCamera and the unpair dialog replace or change the WebRTC list.
     */
    private List<ICAndroidCamera> androidCameras;
    private List<ICNetCamera> netCameras;
    private List<ICNetCameraWebRTC> webRTCCameras;
    private List<ICUVCCamera> uvcCameras;

    public DevicePopoverView2(Context context) {
        super(context);

        mContext = context;
        cameraTypes = new String[]{
                context.getString(R.string.UVC_Camera),
                context.getString(R.string.Lan_Camera),
                context.getString(R.string.Global_Camera),
                context.getString(R.string.Built_in_Camera),
        };

        configureDefaultLayout();

    }

    private void logcat(String debugMsg) {
        Log.d(DevicePopoverView2.class.getSimpleName(), debugMsg);
    }

    public interface DevicePopoverListener {
        void selectCamera(ICCamera camera);

        void switchFacing(int camPosition);
    }

    @Override
    public void dismiss() {

        ICCamerasManager cManager = ICCamerasManager.shared();
        // The keys 1 and 2 match those used in setDevice, so the same observer instances that were
        // added are the ones removed.
        cManager.getCameraCountLiveData(1).removeObserver(uvcCameraObserver);
        cManager.getCameraCountLiveData(2).removeObserver(netCameraObserver);

        super.dismiss();
    }

    private void configureDefaultLayout() {
        // The content view has to be set before ButterKnife.bind, because the fields are looked up
        // inside it.
        setContentView(R.layout.popover_camera_device_selector);
        //custom widget
        ButterKnife.bind(this, getContentView());

        VisualizerApp.isDeveloperServer();
        //recyclerView
        recyclerViewDeviceType.addItemDecoration(new DividerItemDecoration(recyclerViewDeviceType.getContext(), DividerItemDecoration.VERTICAL));
        recyclerViewDeviceType.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // cameraTypes is already filled when this runs, since the constructor sets it before
        // calling this method.
        recyclerViewDeviceType.setAdapter(new TypeAdapter(getContext()));

        // The delegate places the beak using the reference view, which setDevice supplies.
        setDelegate(PopoverViewDelegate);
    }

    /**
     * On each count change, reloads the net list and rebinds only the LAN row (position 1). That
     * rebind creates a fresh nested DeviceAdapter over the new list.
     */
    private final Observer<Integer> netCameraObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer integer) {
            netCameras = ICCamerasManager.shared().getNetCameras();
            if (recyclerViewDeviceType.getAdapter() != null)
                recyclerViewDeviceType.getAdapter().notifyItemChanged(1);
        }
    };

    /**
     * Same as the net observer, but reloads the UVC list and rebinds row 0.
     */
    private final Observer<Integer> uvcCameraObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer integer) {
            uvcCameras = ICCamerasManager.shared().getUVCCameras();
            if (recyclerViewDeviceType.getAdapter() != null)
                recyclerViewDeviceType.getAdapter().notifyItemChanged(0);
        }
    };

    public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.ViewHolder> {
        private Context mContext;

        public TypeAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View rowView = inflater.inflate(R.layout.content_popover_camera_type, parent, false);
            return new ViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            logcat("onBindViewHolder position : " + position);
            holder.textViewType.setText(cameraTypes[position]);
            holder.recyclerViewDevice.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            // A new DeviceAdapter is created on every bind, so a rebind from an observer shows
            // whatever lists are current at that moment.
            holder.recyclerViewDevice.setAdapter(new DeviceAdapter(position));

            // Expands the row that matches the current camera's class. For example, when an
            // ICAndroidCamera is in use, position 3 opens on its device list. Non-matching rows
            // are not collapsed here.
            switch (position) {
                case UVCCameraPosition:
                    if (mCamera instanceof ICUVCCamera)
                        holder.showExpand();
                    break;

                case LanCameraPosition:
                    if (mCamera instanceof ICNetCamera)
                        holder.showExpand();
                    break;

                case GlobalCameraPosition:
                    if (mCamera instanceof ICNetCameraWebRTC)
                        holder.showExpand();
                    break;

                case BuildInCameraPosition:
                    if (mCamera instanceof ICAndroidCamera)
                        holder.showExpand();
                    break;
            }

        }

        @Override
        public int getItemCount() {
            return cameraTypes.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.textView_type)
            TextView textViewType;

            @BindView(R.id.recyclerView_device)
            RecyclerView recyclerViewDevice;

            @BindView(R.id.imageButton_solid_arrow)
            ImageButton imageButtonSolidArrow;

            @BindView(R.id.constraintLayout_container)
            ConstraintLayout constraintLayoutContainer;


            /**
             * Expanded state. It decides whether the nested list is visible and which arrow
             * drawable is shown.
             */
            private boolean isSelected = false;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            /**
             * The generated binding sends both the arrow button and the container here, so either
             * tap toggles the row.
             */
            @OnClick
            public void onClick(View v) {
                toggleExpand();
            }

            public void toggleExpand() {
                isSelected = !isSelected;
                recyclerViewDevice.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                imageButtonSolidArrow.setImageResource(isSelected ? R.drawable.solid_arrow_down : R.drawable.solid_arrow);
            }

            /**
             * Forces the row open. It makes the same view updates as toggleExpand, but does not
             * flip the state.
             */
            public void showExpand() {
                isSelected = true;
                recyclerViewDevice.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                imageButtonSolidArrow.setImageResource(isSelected ? R.drawable.solid_arrow_down : R.drawable.solid_arrow);
            }


        }
    }

    public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {
        /**
         * One of the position constants; it selects which camera list this adapter reads.
         */
        private final int mType;

        public DeviceAdapter(int mType) {
            this.mType = mType;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View rowView = inflater.inflate(R.layout.content_popover_device_item, parent, false);
            return new ViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ICCamera camera = null;
            switch (mType) {
                case UVCCameraPosition:
                    // An empty list still gets one row from getItemCount, so that row shows the
                    // placeholder text and returns before any camera is read.
                    if(uvcCameras.size() == 0){
                        holder.textViewCameraDevice.setText(R.string.Not_Available_Camera);
                        return;
                    }

                    camera = uvcCameras.get(position);
                    // The UVC arrow appears only when the camera supports switching and is also
                    // the current camera. LAN rows need only switching support, Global rows always
                    // show it, and built-in rows leave it untouched.
                    holder.imageViewLineArrow.setVisibility(camera.isSupportSwitchCamera()
                            && camera.equals(mCamera) ? View.VISIBLE : View.INVISIBLE);
                    break;

                case LanCameraPosition:
                    if(netCameras.size() == 0){
                        holder.textViewCameraDevice.setText(R.string.Not_Available_Camera);
                        return;
                    }

                    camera = netCameras.get(position);
                    holder.imageViewLineArrow.setVisibility(camera.isSupportSwitchCamera() ? View.VISIBLE : View.INVISIBLE);
                    break;

                case GlobalCameraPosition:
                    if(webRTCCameras.size() == 0){
                        holder.textViewCameraDevice.setText(R.string.Not_Available_Camera);
                        return;
                    }

                    camera = webRTCCameras.get(position);
                    holder.imageViewLineArrow.setVisibility(View.VISIBLE);
                    break;

                case BuildInCameraPosition:
                    if(androidCameras.size() == 0){
                        holder.textViewCameraDevice.setText(R.string.Not_Available_Camera);
                        return;
                    }

                    camera = androidCameras.get(position);
                    break;
            }

            // camera stays null only when mType matched none of the cases.
            if (camera == null) return;

            String cameraName = camera.model();
            // Global rows get a prefix; a model "X" is shown as "iDocCam_X".
            if(mType == GlobalCameraPosition)
                cameraName = "iDocCam_" + cameraName;

            boolean currentCamera = camera.equals(mCamera);

            holder.textViewCameraDevice.setText(cameraName);
            // The current camera gets colour FEC401 and a visible check mark; every other row is
            // white with the check hidden.
            holder.textViewCameraDevice.setTextColor(getResources().getColor(currentCamera ? R.color.FEC401 : R.color.white));
            holder.imageViewChecked.setVisibility(currentCamera ? View.VISIBLE : View.INVISIBLE);
            // The tag carries the camera to onClick. The arrow path reads it from this container,
            // and the container path reads it from the clicked view itself.
            holder.constraintLayoutContainer.setTag(camera);
        }

        @Override
        public int getItemCount() {
            // Never returns less than 1, so an empty list shows one placeholder row. For example,
            // 0 UVC cameras gives 1 row and 3 cameras give 3 rows.
            switch (mType) {
                case UVCCameraPosition:
                    return uvcCameras.size() == 0 ? 1 : uvcCameras.size();

                case LanCameraPosition:
                    return netCameras.size() == 0 ? 1 : netCameras.size();

                case GlobalCameraPosition:
                    return webRTCCameras.size() == 0 ? 1 : webRTCCameras.size();

                case BuildInCameraPosition:
                    return androidCameras.size() == 0 ? 1 : androidCameras.size();
            }
            return 1;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.imageView_checked)
            ImageView imageViewChecked;

            @BindView(R.id.textView_camera_deice)
            TextView textViewCameraDevice;

            @BindView(R.id.imageView_line_arrow)
            ImageView imageViewLineArrow;

            @BindView(R.id.constraintLayout_container)
            ConstraintLayout constraintLayoutContainer;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            @OnClick({R.id.imageView_line_arrow, R.id.constraintLayout_container})
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.imageView_line_arrow:
                        // The arrow has no tag of its own, so the camera is taken from the row
                        // container. The fragment is built and committed before the list is
                        // swapped for the fragment container.
                        ICCamera camera = (ICCamera) constraintLayoutContainer.getTag();
                        if (camera == null) return;

                        initDeviceView(camera);
                        showPairView();
                        break;

                    case R.id.constraintLayout_container:

                        // Only tagged rows count as a selection; the placeholder returns here
                        // without reporting anything.
                        if((ICCamera)v.getTag() == null) return;

                        if (mListener != null)
                            mListener.selectCamera((ICCamera) v.getTag());
                        // Dismisses even when no listener is set, which also removes the
                        // observers.
                        dismiss();
                        break;
                }
            }
        }
    }

    /**
     * Picks a fragment by the camera's class; the checks run in order and the first match wins.
     * WebRTCFragment is told whether this camera is the current one. Any other camera type gets no
     * fragment, and the method returns.
     */
    private void initDeviceView(ICCamera camera) {
        AbstractDeviceFragment deviceFragment = null;
        if (camera instanceof ICNetCameraiDocCam) {
            deviceFragment = new iDocCamFragment();
        } else if (camera instanceof ICNetCameraWebRTC) {
            deviceFragment = new WebRTCFragment(mCamera.equals(camera));
        } else if (camera instanceof ICUVCCameraTotem120) {
            deviceFragment = new TotemFragment();
        }

        if (deviceFragment == null) return;

        deviceFragment.initDeviceFragment(camera, new AbstractDeviceFragment.DeviceFucCallback() {
            @Override
            public void onSwitchCamera(int camPosition) {
                if (mListener != null)
                    mListener.switchFacing(camPosition);
            }

            @Override
            public void pairCamera() {
                // Pairing is refused with an alert once five or more WebRTC cameras are held, for
                // example when the list already has 5 entries.
                if(webRTCCameras.size() >= 5) {
                    AlertDialogKit.showAlertDialog(mContext, R.string.Visualizer_Maximum_pair);
                    return;
                }

                // This callback expects the camera to be an ICNetCameraiDocCam; any other type
                // would fail this cast.
                ICNetCameraiDocCam iDocCam = (ICNetCameraiDocCam) camera;
                // The request sends the app UUID and a name built from the app name, an underscore
                // and the device model.
                iDocCam.requestPair(VisualizerApp.getAppUUID(), VisualizerApp.getApplicationName() + "_" + Build.MODEL);

                String title = mContext.getString(R.string.Requesting_pairing_title);
                String message = mContext.getString(R.string.Requesting_pairing_message)
                        .replaceFirst("model", iDocCam.model());
                AlertDialogKit.showAlertDialog(mContext, title, message);
            }

            @Override
            public void unPairCamera() {
                showAlertDialog("", camera);
            }

            @Override
            public void onClose() {
                // Reloads the WebRTC list before returning to the list, so pairing changes made in
                // the fragment show up.
                updateWebRTCCamera();
                showListView();
            }
        });

        // mContext must be a FragmentActivity. commitNow attaches the fragment synchronously,
        // before showPairView makes its container visible.
        FragmentTransaction fTransaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
        fTransaction.replace(R.id.fragment_container, deviceFragment, deviceFragment.getClass().getSimpleName());
        fTransaction.commitNow();
    }

    /**
     * Confirm is set in the negative slot and Cancel in the positive slot, and the setAllCaps
     * calls address them by those slots.
     */
    private void showAlertDialog(String deviceModel, ICCamera camera) {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getContext());
        myAlertDialog.setIcon(R.drawable.visualizer_app114r);
        myAlertDialog.setTitle(R.string.Visualizer);
        myAlertDialog.setMessage(getContext().getString(R.string.delete_alert));

        myAlertDialog.setNegativeButton(R.string.Confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Removes the camera from the held list, saves that list to VisualizerApp and
                // hands the saved list to the manager. It then returns to the list and rebinds
                // every type row.
                webRTCCameras.remove((ICNetCameraWebRTC) camera);
                VisualizerApp.setPairDevices(webRTCCameras);

                ICCamerasManager.shared().addWebRTCCameras(VisualizerApp.getPairDevices());

                showListView();
                if (recyclerViewDeviceType.getAdapter() != null)
                    recyclerViewDeviceType.getAdapter().notifyDataSetChanged();
            }
        });
        myAlertDialog.setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        myAlertDialog.setCancelable(true);

        AlertDialog alertDialog = myAlertDialog.create();
        alertDialog.show();
        // Dialog buttons can be fetched only after show(), so these calls must come after it.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
    }

    private void showListView() {
        // The fragment container is only made invisible here, while showPairView removes the list
        // from layout with GONE.
        fragmentContainer.setVisibility(View.INVISIBLE);
        constraintLayoutDevice.setVisibility(View.VISIBLE);
    }

    private void showPairView() {
        fragmentContainer.setVisibility(View.VISIBLE);
        constraintLayoutDevice.setVisibility(View.GONE);
    }

    private void updateWebRTCCamera() {
        webRTCCameras = ICCamerasManager.shared().getWebRTCCameras();
        if (recyclerViewDeviceType.getAdapter() != null)
            recyclerViewDeviceType.getAdapter().notifyDataSetChanged();
    }

    /**
     * Must be called before the type rows bind, because the adapters read these lists. The context
     * must be a MainActivity, since it is cast to one to act as the observers' lifecycle owner.
     */
    public void setDevice(ICCamera camera, View referenceView, DevicePopoverListener listener) {
        this.mCamera = camera;
        this.mReferenceView = referenceView;
        this.mListener = listener;

        ICCamerasManager cManager = ICCamerasManager.shared();
        androidCameras = cManager.getAndroidCameras();
        netCameras = cManager.getNetCameras();

        webRTCCameras = cManager.getWebRTCCameras();
        uvcCameras = cManager.getUVCCameras();

        cManager.getCameraCountLiveData(1).observe((MainActivity) getContext(), uvcCameraObserver);
        cManager.getCameraCountLiveData(2).observe((MainActivity) getContext(), netCameraObserver);
    }

    private final PopoverView.Delegate PopoverViewDelegate = new PopoverView.Delegate() {
        @Override
        public void setPeakMarginTop(int marginTop) {
            // The beak's top margin is marginTop, plus half the reference view's height, minus the
            // value dpTopx returns for 10f. For example, with marginTop 100, a height of 40 and a
            // dpTopx result of 30, the margin is 100 + 20 − 30 = 90. mReferenceView must already
            // be set by setDevice.
            int peak = marginTop + mReferenceView.getHeight() / 2 - (int) MathToolkit.dpTopx(mContext, 10f);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) PopoverBeak.getLayoutParams();
            layoutParams.topMargin = peak;
            PopoverBeak.setLayoutParams(layoutParams);
        }
    };
}
