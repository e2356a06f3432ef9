/*
 * A popover that lists cameras in one vertical list, lists paired WebRTC devices in a second one,
 * and has a button that toggles a server setting. configureDefaultLayout picks the large or
 * regular layout, binds the views, attaches one adapter to each list and installs a delegate that
 * positions the beak. setDevice then supplies the cameras, the current camera, the paired devices,
 * the view used to align the beak and the listener. The two adapters read those outer fields
 * directly instead of keeping copies. Row clicks end in DevicePopoverListener calls or in local
 * actions: requesting pairing with an iDocCam, or removing a paired device and saving the
 * shortened list.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.camerakit.ICNetCameraWebRTC;
import com.solvevex.android.camerakit.ICNetCameraiDocCam;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.VisualizerApp;
import com.solvevex.android.visualizer.toolkit.AlertDialogKit;
import com.solvevex.android.visualizer.toolkit.MathToolkit;
import com.solvevex.android.visualizer.toolkit.ui.PopoverView;
import com.solvevex.android.visualizer.toolkit.ui.customView.PopoverBeak;

import java.util.List;

public class DevicePopoverView extends PopoverView {

    private List<ICCamera> mCamerasList;
    private ICCamera mCurrentCamera;
    private List<ICNetCameraWebRTC> mWebRTCCameras;

    private View mReferenceView;
    private DevicePopoverListener mListener;

    /**
     * Read once, when the instance is built, and used only to choose between the two popover
     * layouts.
     */
    private boolean isLargeUI = VisualizerApp.isLargeUI();

    @BindView(R.id.PopoverBeak) PopoverBeak PopoverBeak;
    @BindView(R.id.ConstraintLayout_webRTC) ConstraintLayout constraintLayoutWebRTC;


    @BindView(R.id.buttonServer)Button buttonServer;

    /**
     * Toggles the button's selected state, hands the new state to VisualizerApp.setServer and
     * relabels the button to match, so the label always reflects the selected flag.
     */
    @OnClick(R.id.buttonServer)
    public void onViewClicked(View view) {
        if(view.getId() == R.id.buttonServer) {
            buttonServer.setSelected(!buttonServer.isSelected());
            VisualizerApp.setServer(buttonServer.isSelected());
            buttonServer.setText(buttonServer.isSelected()?"8082":"WSS");
        }
    }


    public DevicePopoverView(Context context) {
        super(context);
        mContext = context;
        configureDefaultLayout();
    }

    public DevicePopoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureDefaultLayout();
    }

    public DevicePopoverView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureDefaultLayout();
    }

    /**
     * The order matters. The content view must exist before ButterKnife.bind and findViewById can
     * search it, and the adapters must be attached before setDevice calls notifyDataSetChanged on
     * them.
     */
    private void  configureDefaultLayout() {
        setContentView(isLargeUI?R.layout.layout_device_popover_large:R.layout.layout_device_popover);

        ButterKnife.bind(this, getContentView());

        // The starting state comes from isDeveloperServer, while later toggles are written through
        // setServer in onViewClicked.
        boolean isServ = VisualizerApp.isDeveloperServer();
        buttonServer.setText( isServ?"8082":"WSS");
        buttonServer.setSelected(isServ);

        // The two lists are found by hand rather than through @BindView. Each gets a
        // top-to-bottom, non-reversed LinearLayoutManager.
        recyclerView_device = getContentView().findViewById(R.id.recyclerView_device);
        recyclerView_device.setLayoutManager(new LinearLayoutManager(context,RecyclerView.VERTICAL,false));
        // The adapters are created before any data exists. Their getItemCount reads lists that
        // only setDevice assigns, so setDevice must run before the lists are laid out.
        recyclerView_device.setAdapter(new DeviceAdapter(getContext()));

        recyclerView_webRTC_device = getContentView().findViewById(R.id.recyclerView_webRTC_device);
        recyclerView_webRTC_device.setLayoutManager(new LinearLayoutManager(context,RecyclerView.VERTICAL,false));
        recyclerView_webRTC_device.setAdapter(new WebRTCDeviceAdapter(getContext()));

        // The delegate lets PopoverView ask this view to place its beak (see setPeakMarginTop
        // below).
        setDelegate(PopoverViewDelegate);

        getContentView().requestLayout();
    }

    private RecyclerView recyclerView_device;
    private RecyclerView recyclerView_webRTC_device;

    /**
     * Stores the given lists as they are, without copying. Removing a paired device in
     * WebRTCDeviceAdapter therefore changes the caller's list too.
     */
    public void setDevice(List<ICCamera> cameras, ICCamera currentCamera, List<ICNetCameraWebRTC> webRTCCameras, View referenceView, DevicePopoverListener listener) {

        this.mCamerasList = cameras;
        this.mCurrentCamera = currentCamera;
        this.mWebRTCCameras = webRTCCameras;
        this.mReferenceView = referenceView;

        this.mListener = listener;

        // With no paired devices, the whole WebRTC section is collapsed. This method only hides
        // the section and never makes it visible again.
        if(mWebRTCCameras.size()==0) {
            constraintLayoutWebRTC.setVisibility(View.GONE);
        }

        // Both lists are refreshed in full because every field they read may have changed.
        recyclerView_device.getAdapter().notifyDataSetChanged();
        recyclerView_webRTC_device.getAdapter().notifyDataSetChanged();
    }

    /**
     * The inner adapters each declare their own mContext, which hides this one inside them. The
     * beak delegate uses this one.
     */
    private Context mContext;
    public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

        private Context mContext;

        public DeviceAdapter(Context context) {
            mContext = context;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // The row is inflated with attachToRoot false, because RecyclerView adds it to the
            // parent itself.
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_list_item_with_radiobutton, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            ICCamera camera = mCamerasList.get(i);

            // Rows are matched to the current camera by UUID rather than by object identity. A
            // null current camera leaves every row unchecked and in the normal typeface.
            boolean isCurrentCamera = mCurrentCamera!=null && camera.getUUID().equals(mCurrentCamera.getUUID());
            viewHolder.imageViewChecked.setVisibility(isCurrentCamera?View.VISIBLE:View.INVISIBLE);
            viewHolder.textViewItem.setText(camera.model());
            viewHolder.textViewItem.setTypeface(isCurrentCamera?Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
            // The container's tag carries the row's camera to onViewClicked, which passes it to
            // selectCamera.
            viewHolder.container.setTag(camera);

            boolean isSupportSwitchCamera = camera.isSupportSwitchCamera();
            boolean isiDocCam = (camera instanceof ICNetCameraiDocCam);
            Log.d("isCurrentCamera", String.valueOf(isCurrentCamera));
            Log.d("isSupportSwitchCamera", String.valueOf(isSupportSwitchCamera));
            Log.d("isiDocCam", String.valueOf(isiDocCam));

            // The facing selector and pair button are shown only for the current iDocCam when it
            // supports switching, and hidden on every other row.
            if(isiDocCam && isSupportSwitchCamera && isCurrentCamera) {
                initiDocCam(viewHolder, camera);
            } else {
                // Rows are recycled, so this branch hides the group and pair button and clears the
                // tag on rows that earlier showed an iDocCam.
                viewHolder.radioGroupCamera.setVisibility(View.GONE);
                viewHolder.imageButtonAction.setVisibility(View.GONE);
                viewHolder.imageButtonAction.setTag(null);
            }

        }

        /**
         * Shows the facing selector and the pair button. The button is tagged with the camera so
         * the click handler knows which device to pair.
         */
        private void initiDocCam(@NonNull ViewHolder viewHolder, ICCamera camera) {
            viewHolder.radioGroupCamera.setVisibility(View.VISIBLE);
            viewHolder.imageButtonAction.setImageResource(R.drawable.ic_spinner_16px_copy);
            viewHolder.imageButtonAction.setVisibility(View.VISIBLE);
            viewHolder.imageButtonAction.setTag(camera);

            // Type i goes to radio button i+1. For example, types ["A","B"] label and show buttons
            // 1 and 2 and leave 3 and 4 as they were. Any types beyond the fourth are ignored.
            List<String> mTypes = ((ICNetCameraiDocCam)camera).getTypes();
            for(int i = 0; i < mTypes.size(); i++) {
                String type = mTypes.get(i);
                switch (i+1) {
                    case 1 :
                        viewHolder.radioButtonCamera1.setText(type);
                        viewHolder.radioButtonCamera1.setVisibility(View.VISIBLE);
                        break;
                    case 2 :
                        viewHolder.radioButtonCamera2.setText(type);
                        viewHolder.radioButtonCamera2.setVisibility(View.VISIBLE);
                        break;
                    case 3 :
                        viewHolder.radioButtonCamera3.setText(type);
                        viewHolder.radioButtonCamera3.setVisibility(View.VISIBLE);
                        break;
                    case 4 :
                        viewHolder.radioButtonCamera4.setText(type);
                        viewHolder.radioButtonCamera4.setVisibility(View.VISIBLE);
                        break;
                }
            }

            // Facing values 1 to 4 check the button with the same number, the same numbers that
            // switchFacing sends. Any other value leaves all check states unchanged.
            int Facing = ((ICNetCameraiDocCam)camera).getFacing();
            switch (Facing) {
                case 1 :
                    viewHolder.radioButtonCamera1.setChecked(true);
                    break;
                case 2 :
                    viewHolder.radioButtonCamera2.setChecked(true);
                    break;
                case 3 :
                    viewHolder.radioButtonCamera3.setChecked(true);
                    break;
                case 4 :
                    viewHolder.radioButtonCamera4.setChecked(true);
                    break;
            }
        }


        @Override
        public int getItemCount() {
            return mCamerasList.size();
        }


        class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.ImageView_checked) ImageView imageViewChecked;
            @BindView(R.id.TextView_item) TextView textViewItem;
            @BindView(R.id.ImageButton_action) ImageButton imageButtonAction;
            @BindView(R.id.Container) View container;
            @BindView(R.id.RadioGroup_camera) View radioGroupCamera;
            @BindView(R.id.RadioButton_camera1) RadioButton radioButtonCamera1;
            @BindView(R.id.RadioButton_camera2) RadioButton radioButtonCamera2;
            @BindView(R.id.RadioButton_camera3) RadioButton radioButtonCamera3;
            @BindView(R.id.RadioButton_camera4) RadioButton radioButtonCamera4;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            /**
             * One handler serves all six clickable views and tells them apart by id. Without a
             * listener, a click does nothing at all, including the pair and dismiss steps below.
             */
            @OnClick({R.id.Container,R.id.RadioButton_camera1,R.id.RadioButton_camera2,R.id.RadioButton_camera3,R.id.RadioButton_camera4,R.id.ImageButton_action})
            public void onViewClicked(View view) {
                if (mListener==null) {
                    return;
                }
                switch (view.getId()) {
                    case R.id.Container :
                        ICCamera camera = (ICCamera) view.getTag();
                        mListener.selectCamera(camera);
                        break;
                    case R.id.RadioButton_camera1:
                        // The facing number sent equals the button's position, matching the
                        // numbering used by initiDocCam.
                        mListener.switchFacing(1);
                        break;
                    case R.id.RadioButton_camera2:
                        mListener.switchFacing(2);
                        break;
                    case R.id.RadioButton_camera3:
                        mListener.switchFacing(3);
                        break;
                    case R.id.RadioButton_camera4:
                        mListener.switchFacing(4);
                        break;
                    case R.id.ImageButton_action:
                        // On rows where the button is hidden the tag is null, and instanceof is
                        // false for null, so such a click would only dismiss the popover.
                        ICCamera pairDevice = (ICCamera) view.getTag();
                        if(pairDevice instanceof ICNetCameraiDocCam) {
                            // at most 5 paired devices are allowed
                            if(mWebRTCCameras.size()>=5) {
                                // Returning here skips the dismiss, so the popover stays open
                                // behind the alert. For example, with five devices already paired,
                                // no pair request is sent.
                                AlertDialogKit.showAlertDialog(mContext,R.string.maximum_quantity);
                                return;
                            }
                            ((ICNetCameraiDocCam) pairDevice).requestPair(VisualizerApp.getAppUUID(), VisualizerApp.getApplicationName() + "_" + Build.MODEL);
                            String title = mContext.getString(R.string.pair_request);
                            // replaceFirst reads "model" as a regular expression and swaps only
                            // its first match for the camera's model name.
                            String message = mContext.getString(R.string.pair_the_device).replaceFirst("model", pairDevice.model());
                            AlertDialogKit.showAlertDialog(mContext, title, message);
                        }
                        // Reached after a pair request, or when the tag is not an iDocCam. Only
                        // the five-device limit avoids it.
                        DevicePopoverView.this.dismiss();
                        break;
                }
            }
        }
    }

    public class WebRTCDeviceAdapter extends RecyclerView.Adapter<WebRTCDeviceAdapter.ViewHolder> {

        private Context mContext;

        public WebRTCDeviceAdapter(Context context) {
            mContext = context;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_list_item_with_radiobutton, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            // Both the container and the action button carry the device in their tags. The action
            // button always shows the remove icon.
            ICNetCameraWebRTC pairDevice = mWebRTCCameras.get(i);
            String name = pairDevice.model();
            String uuid = pairDevice.getUUID();
            viewHolder.textViewItem.setText(name);
            viewHolder.container.setTag(pairDevice);
            viewHolder.imageButtonAction.setTag(pairDevice);
            viewHolder.imageButtonAction.setImageResource(R.drawable.ic_remove_16px);
            viewHolder.imageButtonAction.setVisibility(View.VISIBLE);
            boolean isCurrentCamera = mCurrentCamera!=null && uuid.equals(mCurrentCamera.getUUID());
            boolean isSupportSwitchCamera = pairDevice.isSupportSwitchCamera();
            viewHolder.imageViewChecked.setVisibility(isCurrentCamera?View.VISIBLE:View.INVISIBLE);

            // The facing selector is set up only for the current device when it supports
            // switching. This adapter has no branch that hides it for other rows.
            if(isCurrentCamera && isSupportSwitchCamera) {
                initWebRTCCameraSwitchUI(viewHolder, pairDevice);
            }
        }

        /**
         * Uses the same position-to-button mapping and facing-to-check rule as initiDocCam, but
         * shows no pair button.
         */
        private void initWebRTCCameraSwitchUI(@NonNull ViewHolder viewHolder, ICNetCameraWebRTC pairDevice) {
            viewHolder.radioGroupCamera.setVisibility(View.VISIBLE);
            List<String> mTypes = pairDevice.getTypes();
            for(int i=0; i< mTypes.size(); i++) {
                String type = mTypes.get(i);
                switch (i+1) {
                    case 1 :
                        viewHolder.radioButtonCamera1.setText(type);
                        viewHolder.radioButtonCamera1.setVisibility(View.VISIBLE);
                        break;
                    case 2 :
                        viewHolder.radioButtonCamera2.setText(type);
                        viewHolder.radioButtonCamera2.setVisibility(View.VISIBLE);
                        break;
                    case 3 :
                        viewHolder.radioButtonCamera3.setText(type);
                        viewHolder.radioButtonCamera3.setVisibility(View.VISIBLE);
                        break;
                    case 4 :
                        viewHolder.radioButtonCamera4.setText(type);
                        viewHolder.radioButtonCamera4.setVisibility(View.VISIBLE);
                        break;
                }
            }

            int mFacing = pairDevice.getFacing();
            switch (mFacing) {
                case 1 :
                    viewHolder.radioButtonCamera1.setChecked(true);
                    break;
                case 2 :
                    viewHolder.radioButtonCamera2.setChecked(true);
                    break;
                case 3 :
                    viewHolder.radioButtonCamera3.setChecked(true);
                    break;
                case 4 :
                    viewHolder.radioButtonCamera4.setChecked(true);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return mWebRTCCameras.size();
        }


        class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.ImageView_checked) ImageView imageViewChecked;
            @BindView(R.id.TextView_item) TextView textViewItem;
            @BindView(R.id.ImageButton_action) ImageButton imageButtonAction;
            @BindView(R.id.Container) View container;
            @BindView(R.id.RadioGroup_camera) View radioGroupCamera;
            @BindView(R.id.RadioButton_camera1) RadioButton radioButtonCamera1;
            @BindView(R.id.RadioButton_camera2) RadioButton radioButtonCamera2;
            @BindView(R.id.RadioButton_camera3) RadioButton radioButtonCamera3;
            @BindView(R.id.RadioButton_camera4) RadioButton radioButtonCamera4;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            @OnClick({R.id.Container,R.id.RadioButton_camera1,R.id.RadioButton_camera2,R.id.RadioButton_camera3,R.id.RadioButton_camera4,R.id.ImageButton_action})
            public void onViewClicked(View view) {
                if (mListener==null) {
                    return;
                }
                switch (view.getId()) {
                    case R.id.Container :
                        ICCamera camera = (ICCamera) view.getTag();
                        mListener.selectCamera(camera);
                        break;
                    case R.id.RadioButton_camera1:
                        mListener.switchFacing(1);
                        break;
                    case R.id.RadioButton_camera2:
                        mListener.switchFacing(2);
                        break;
                    case R.id.RadioButton_camera3:
                        mListener.switchFacing(3);
                        break;
                    case R.id.RadioButton_camera4:
                        mListener.switchFacing(4);
                        break;
                    case R.id.ImageButton_action:
                        ICNetCameraWebRTC pairDevice = (ICNetCameraWebRTC) view.getTag();
                        // Removes the device from the list shared with setDevice's caller,
                        // refreshes this list and saves the shortened list through
                        // VisualizerApp.setPairDevices.
                        mWebRTCCameras.remove(pairDevice);
                        recyclerView_webRTC_device.getAdapter().notifyDataSetChanged();
                        VisualizerApp.setPairDevices(mWebRTCCameras);
                        recyclerView_webRTC_device.getAdapter().notifyDataSetChanged();
                        break;
                }
            }
        }
    }

    /**
     * Implemented by whoever calls setDevice. Facing values sent through it run from 1 to 4.
     */
    public interface DevicePopoverListener {
        void selectCamera(ICCamera iCCamera);
        void switchFacing(int facing);
    }

    private PopoverView.Delegate PopoverViewDelegate = new PopoverView.Delegate() {
        @Override
        public void setPeakMarginTop(int marginTop) {
            // align the beak with the vertical center of the reference view
            marginTop+=mReferenceView.getHeight()/2;
            marginTop -=(int) MathToolkit.dpTopx(mContext,10f);
            // The changed params must be set back on the beak for the new margin to take effect.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) PopoverBeak.getLayoutParams();
            params.topMargin = marginTop;
            PopoverBeak.setLayoutParams(params);
        }
    };

}
