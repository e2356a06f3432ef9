/*
 * Device panel for a Totem 120 UVC camera that shows the model and firmware version, two lens
 * buttons (tag 1 wide, tag 2 normal) and an AI voice switch. Tapping a lens button marks it
 * selected and asks the host to switch position. Position changes from the base class's observer
 * re-mark the icons through onPositionChange. The camera's AI voice live data keeps the switch in
 * step, and its observer is registered in init and removed in onDestroyView.
 */
package com.solvevex.android.visualizer.DeviceFragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.solvevex.android.camerakit.DocCam;
import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.camerakit.ICUVCCameraTotem120;
import com.solvevex.android.visualizer.databinding.FragmentTotemDeviceBinding;

public class TotemFragment extends AbstractDeviceFragment implements View.OnClickListener {
    private final String TAG = TotemFragment.class.getSimpleName();
    private FragmentTotemDeviceBinding binding;
    /**
     * Shadows the base class's private camera with the Totem-typed one; it is set only in init.
     */
    private ICUVCCameraTotem120 mCamera;
    private MutableLiveData<Boolean> liveDataAIMode;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentTotemDeviceBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != liveDataAIMode)
            liveDataAIMode.removeObserver(AIVoiceObserver);
        binding = null;
    }

    @Override
    public void init(ICCamera ICCamera) {
        // The cast requires the camera given to initDeviceFragment to be an ICUVCCameraTotem120;
        // any other type fails here.
        this.mCamera = (ICUVCCameraTotem120) ICCamera;
        // Device display name
        binding.textViewDevice.setText(ICCamera.model());
        // Device FW
        String fwVer = String.valueOf(binding.textViewFwVersion.getText());
        // Appends to the label's current text, so the text from the layout stays as a prefix
        // before " : " and the version.
        fwVer += " : " + ((ICUVCCameraTotem120) ICCamera).fwVersion();
        binding.textViewFwVersion.setText(fwVer);
        initSupportTypes((ICUVCCameraTotem120) ICCamera);
        initOnClickListener();
    }

    @Override
    public void onPositionChange(Integer integer) {
        updateSelectedIcon(integer);
    }

    private void initSupportTypes(ICUVCCameraTotem120 ICCamera) {
        int currentTypeIndex = ICCamera.getCamPosition();

        // Camera positions: 1 = wide, 2 = normal
        binding.imageButtonCamWide.setTag(1);
        binding.imageButtonCamNormal.setTag(2);

        // Only positions 1 and 2 mark an icon; any other value leaves both unselected.
        if (1 == currentTypeIndex) {
            binding.imageButtonCamWide.setSelected(true);
        } else if (2 == currentTypeIndex) {
            binding.imageButtonCamNormal.setSelected(true);
        }

        // Registered with observeForever, which is why onDestroyView has to remove it explicitly.
        this.liveDataAIMode = ICCamera.getBooleanLiveData(DocCam.CameraProperty.AIVoice);
        if (null != liveDataAIMode)
            liveDataAIMode.observeForever(AIVoiceObserver);
    }

    private void initOnClickListener() {
        // Without a callback no listener is set, so onClick never runs and its fucCallback calls
        // cannot reach null.
        if (fucCallback == null) {
            return;
        }
        binding.imageButtonLineArrowLeft.setOnClickListener(this);
        binding.imageButtonCamNormal.setOnClickListener(this);
        binding.imageButtonCamWide.setOnClickListener(this);
        binding.switchAIVoice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Default used only if a tapped view matches neither lens button.
        int selectedIndex = 1;
        if (v.getId() == binding.imageButtonLineArrowLeft.getId()) {
            fucCallback.onClose();
        } else if (v.getId() == binding.switchAIVoice.getId()) {
            // The switch has already toggled when the click arrives, so isChecked gives the new
            // state to send to the camera.
            boolean isAIVoiceOn = binding.switchAIVoice.isChecked();
            mCamera.setAIVoiceMode(isAIVoiceOn ? ICCamera.AIVoiceMode.on : ICCamera.AIVoiceMode.off);
        } else {
            if (v.getId() == binding.imageButtonCamNormal.getId()) {
                selectedIndex = Integer.parseInt(binding.imageButtonCamNormal.getTag().toString());
            } else if (v.getId() == binding.imageButtonCamWide.getId()) {
                selectedIndex = Integer.parseInt(binding.imageButtonCamWide.getTag().toString());
            }
            // Marks the tapped icon right away; the camera's later position update re-marks the
            // icons by the same tag.
            updateSelectedIcon(selectedIndex);
            fucCallback.onSwitchCamera(selectedIndex);
        }
    }

    private void updateSelectedIcon(Integer selectedIndex) {
        // Clears both buttons, then selects the one whose tag matches; a value with no match, such
        // as 3, leaves none selected.
        binding.imageButtonCamNormal.setSelected(false);
        binding.imageButtonCamWide.setSelected(false);
        if (selectedIndex == binding.imageButtonCamNormal.getTag()) {
            binding.imageButtonCamNormal.setSelected(true);
        } else if (selectedIndex == binding.imageButtonCamWide.getTag()) {
            binding.imageButtonCamWide.setSelected(true);
        }
    }

    private final Observer<Boolean> AIVoiceObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isAIVoiceOn) {
            Log.d(TAG, "isAIVoiceOn  : " + isAIVoiceOn);
            // Runs on each AI voice change, including the current value delivered right after
            // registration, so the switch mirrors the camera's state.
            binding.switchAIVoice.setChecked(isAIVoiceOn);
        }
    };

}
