/*
 * Device panel for a WebRTC network camera that shows the model, an unpair button and, only for
 * the currently active camera, lens buttons for the types the camera reports. Each lens button's
 * tag holds its 1-based position in the camera's type list. A tap sends that position to the host
 * through onSwitchCamera, and a position update from the base class's observer selects the icon
 * with the same tag. For a camera that is not current, every lens button is hidden and only the
 * back and unpair buttons act.
 */
package com.solvevex.android.visualizer.DeviceFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.camerakit.ICNetCameraWebRTC;
import com.solvevex.android.visualizer.databinding.FragmentWebrtcBinding;

import java.util.List;

public class WebRTCFragment extends AbstractDeviceFragment implements View.OnClickListener {

    private FragmentWebrtcBinding binding;

    /**
     * Fixed at construction; true lists the camera's lens types, false hides all four lens
     * buttons.
     */
    private boolean currentCamera = false;

    public WebRTCFragment(boolean currentWebRTCCamera) {
        this.currentCamera = currentWebRTCCamera;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentWebrtcBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void init(ICCamera ICCamera) {
        binding.textViewDevice.setText(ICCamera.model());
        // Only the current camera's types are read, and the cast requires that camera to be an
        // ICNetCameraWebRTC.
        if (currentCamera) {
            initSupportTypes((ICNetCameraWebRTC) ICCamera);
        } else {
            binding.imageButtonCamNormal.setVisibility(View.GONE);
            binding.imageButtonCamFront.setVisibility(View.GONE);
            binding.imageButtonCamTelephoto.setVisibility(View.GONE);
            binding.imageButtonCamWide.setVisibility(View.GONE);
        }
        initOnClickListener();
    }

    @Override
    public void onPositionChange(Integer integer) {
        updateSelectedIcon(integer);
    }

    @Override
    public void onClick(View v) {
        // Default position used if a tapped view matches no lens button.
        int selectedIndex = 1;
        if (v.getId() == binding.buttonUnpair.getId()) {
            fucCallback.unPairCamera();
        } else if (v.getId() == binding.imageButtonLineArrowLeft.getId()) {
            fucCallback.onClose();
        } else {
            if (v.getId() == binding.imageButtonCamNormal.getId()) {
                selectedIndex = Integer.parseInt(binding.imageButtonCamNormal.getTag().toString());
            } else if (v.getId() == binding.imageButtonCamFront.getId()) {
                selectedIndex = Integer.parseInt(binding.imageButtonCamFront.getTag().toString());
            } else if (v.getId() == binding.imageButtonCamTelephoto.getId()) {
                selectedIndex = Integer.parseInt(binding.imageButtonCamTelephoto.getTag().toString());
            } else if (v.getId() == binding.imageButtonCamWide.getId()) {
                selectedIndex = Integer.parseInt(binding.imageButtonCamWide.getTag().toString());
            }
            // Marks the tapped icon at once, before the host switches; the later live-data update
            // then selects by the same tag.
            updateSelectedIcon(selectedIndex);
            fucCallback.onSwitchCamera(selectedIndex);
        }
    }

    private void initSupportTypes(ICNetCameraWebRTC ICCamera) {
        // All four lens buttons start hidden, and only the types the camera lists are shown again.
        binding.imageButtonCamNormal.setVisibility(View.GONE);
        binding.imageButtonCamFront.setVisibility(View.GONE);
        binding.imageButtonCamTelephoto.setVisibility(View.GONE);
        binding.imageButtonCamWide.setVisibility(View.GONE);

        List<String> types = ICCamera.getTypes();

        // Camera positions are 1-based indexes into the type list
        int currentTypeIndex = ICCamera.getCamPosition();
        // i runs from 1 to the list size, so it is the 1-based position while types.get(i - 1)
        // reads the entry. For example, types ["Front", "Normal"] tag Front with 1 and Normal with
        // 2, and a current position of 2 selects Normal. An empty list leaves every button hidden.
        for (int i = 1; i < types.size() + 1; ++i) {
            String type = types.get(i - 1);
            // Type names must match these strings exactly, or no button is shown for them; if a
            // type appears twice, the later position overwrites the tag.
            switch (type) {
                case "Normal":
                    binding.imageButtonCamNormal.setVisibility(View.VISIBLE);
                    binding.imageButtonCamNormal.setTag(i);
                    if (i == currentTypeIndex)
                        binding.imageButtonCamNormal.setSelected(true);
                    break;
                case "Front":
                    binding.imageButtonCamFront.setVisibility(View.VISIBLE);
                    binding.imageButtonCamFront.setTag(i);
                    if (i == currentTypeIndex)
                        binding.imageButtonCamFront.setSelected(true);
                    break;
                case "Telephoto":
                    binding.imageButtonCamTelephoto.setVisibility(View.VISIBLE);
                    binding.imageButtonCamTelephoto.setTag(i);
                    if (i == currentTypeIndex)
                        binding.imageButtonCamTelephoto.setSelected(true);
                    break;
                case "Ultra Wide":
                    binding.imageButtonCamWide.setVisibility(View.VISIBLE);
                    binding.imageButtonCamWide.setTag(i);
                    if (i == currentTypeIndex)
                        binding.imageButtonCamWide.setSelected(true);
                    break;
            }
        }
    }

    private void initOnClickListener() {
        // Without a callback no listener is set, so onClick never calls into a null fucCallback.
        if (fucCallback == null) {
            return;
        }
        binding.buttonUnpair.setOnClickListener(this);
        binding.imageButtonLineArrowLeft.setOnClickListener(this);
        binding.imageButtonCamNormal.setOnClickListener(this);
        binding.imageButtonCamFront.setOnClickListener(this);
        binding.imageButtonCamTelephoto.setOnClickListener(this);
        binding.imageButtonCamWide.setOnClickListener(this);
    }

    private void updateSelectedIcon(Integer selectedIndex) {
        // Clears all four buttons, then selects the first whose tag equals the position; a
        // position that no button carries leaves none selected.
        binding.imageButtonCamNormal.setSelected(false);
        binding.imageButtonCamFront.setSelected(false);
        binding.imageButtonCamTelephoto.setSelected(false);
        binding.imageButtonCamWide.setSelected(false);
        if (selectedIndex == binding.imageButtonCamNormal.getTag()) {
            binding.imageButtonCamNormal.setSelected(true);
        } else if (selectedIndex == binding.imageButtonCamFront.getTag()) {
            binding.imageButtonCamFront.setSelected(true);
        } else if (selectedIndex == binding.imageButtonCamTelephoto.getTag()) {
            binding.imageButtonCamTelephoto.setSelected(true);
        } else if (selectedIndex == binding.imageButtonCamWide.getTag()) {
            binding.imageButtonCamWide.setSelected(true);
        }
    }
}
