/*
 * Gives typed, final references to the views of the fragment_totem_device layout. An instance
 * comes either from inflating that layout and passing the result to bind, or from binding a tree
 * the caller inflated already. bind resolves eight child views by id in a fixed order, among them
 * a Switch and two TextViews, and returns an instance only after all of them are found. The first
 * id with no matching view stops binding and puts that id's resource name in the thrown exception.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.solvevex.android.visualizer.R;

public final class FragmentTotemDeviceBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout constraintLayoutDevicePair;

    @NonNull
    public final ImageButton imageButtonCamNormal;

    @NonNull
    public final ImageButton imageButtonCamWide;

    @NonNull
    public final ImageButton imageButtonLineArrowLeft;

    @NonNull
    public final Switch switchAIVoice;

    @NonNull
    public final TextView textViewDevice;

    @NonNull
    public final TextView textViewFwVersion;

    @NonNull
    public final View viewDeviceFunction;

    /**
     * Reachable only from bind, so every field is guaranteed non-null once an instance exists.
     */
    private FragmentTotemDeviceBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout constraintLayoutDevicePair,
            @NonNull ImageButton imageButtonCamNormal, @NonNull ImageButton imageButtonCamWide,
            @NonNull ImageButton imageButtonLineArrowLeft, @NonNull Switch switchAIVoice,
            @NonNull TextView textViewDevice, @NonNull TextView textViewFwVersion,
            @NonNull View viewDeviceFunction) {
        this.rootView = rootView;
        this.constraintLayoutDevicePair = constraintLayoutDevicePair;
        this.imageButtonCamNormal = imageButtonCamNormal;
        this.imageButtonCamWide = imageButtonCamWide;
        this.imageButtonLineArrowLeft = imageButtonLineArrowLeft;
        this.switchAIVoice = switchAIVoice;
        this.textViewDevice = textViewDevice;
        this.textViewFwVersion = textViewFwVersion;
        this.viewDeviceFunction = viewDeviceFunction;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentTotemDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout parameters generated from a parent, and the
        // caller places getRoot() into a hierarchy later.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentTotemDeviceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the returned view is this layout's root even when a parent
        // is given. Attaching, if asked for, happens on the next lines.
        View root = inflater.inflate(R.layout.fragment_totem_device, parent, false);
        // Passing true with a null parent makes addView run on null and throw
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentTotemDeviceBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // Each break jumps past the return to the shared throw, carrying the failed id in the
        // local variable.
        missingId: {
            id = R.id.constraintLayout_device_pair;
            ConstraintLayout constraintLayoutDevicePair = rootView.findViewById(id);
            if (constraintLayoutDevicePair == null) {
                break missingId;
            }

            id = R.id.imageButton_cam_normal;
            ImageButton imageButtonCamNormal = rootView.findViewById(id);
            if (imageButtonCamNormal == null) {
                break missingId;
            }

            id = R.id.imageButton_cam_wide;
            ImageButton imageButtonCamWide = rootView.findViewById(id);
            if (imageButtonCamWide == null) {
                break missingId;
            }

            id = R.id.imageButton_line_arrow_left;
            ImageButton imageButtonLineArrowLeft = rootView.findViewById(id);
            if (imageButtonLineArrowLeft == null) {
                break missingId;
            }

            // findViewById casts its result to the declared type. A view with this id that is not
            // a Switch fails with ClassCastException here, not with the missing-view message.
            id = R.id.switch_AI_voice;
            Switch switchAIVoice = rootView.findViewById(id);
            if (switchAIVoice == null) {
                break missingId;
            }

            id = R.id.textView_device;
            TextView textViewDevice = rootView.findViewById(id);
            if (textViewDevice == null) {
                break missingId;
            }

            id = R.id.textView_fw_version;
            TextView textViewFwVersion = rootView.findViewById(id);
            if (textViewFwVersion == null) {
                break missingId;
            }

            id = R.id.view_device_function;
            View viewDeviceFunction = rootView.findViewById(id);
            if (viewDeviceFunction == null) {
                break missingId;
            }

            // The unchecked cast means the bound tree's root must be a ConstraintLayout. Otherwise
            // ClassCastException is thrown after all eight lookups have succeeded.
            return new FragmentTotemDeviceBinding((ConstraintLayout) rootView,
                    constraintLayoutDevicePair, imageButtonCamNormal, imageButtonCamWide,
                    imageButtonLineArrowLeft, switchAIVoice, textViewDevice, textViewFwVersion,
                    viewDeviceFunction);
        }
        // getResourceName turns the failed numeric id into its package:type/name text for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
