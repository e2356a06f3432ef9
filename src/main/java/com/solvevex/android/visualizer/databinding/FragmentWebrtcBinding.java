/*
 * Binds the views of the fragment_webrtc layout to final, typed fields, so callers use them
 * directly after one lookup pass. The inflate overloads create the view tree and pass it to bind,
 * while bind alone can wrap a tree that was inflated elsewhere. bind searches for nine child views
 * by id in a fixed order, including one Button and five ImageButtons. It builds an instance only
 * after every one of them is found, and a missing view ends binding with an exception naming the
 * first absent id.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.solvevex.android.visualizer.R;

public final class FragmentWebrtcBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Like the other view fields, assigned once in the constructor. Its non-null guarantee comes
     * from bind's checks.
     */
    @NonNull
    public final Button buttonUnpair;

    @NonNull
    public final ConstraintLayout constraintLayoutDevicePair;

    @NonNull
    public final ImageButton imageButtonCamFront;

    @NonNull
    public final ImageButton imageButtonCamNormal;

    @NonNull
    public final ImageButton imageButtonCamTelephoto;

    @NonNull
    public final ImageButton imageButtonCamWide;

    @NonNull
    public final ImageButton imageButtonLineArrowLeft;

    @NonNull
    public final TextView textViewDevice;

    @NonNull
    public final View viewDeviceFunction;

    /**
     * Callers cannot construct this directly. bind is the only path, and it passes a non-null
     * value for every parameter.
     */
    private FragmentWebrtcBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonUnpair,
            @NonNull ConstraintLayout constraintLayoutDevicePair,
            @NonNull ImageButton imageButtonCamFront, @NonNull ImageButton imageButtonCamNormal,
            @NonNull ImageButton imageButtonCamTelephoto, @NonNull ImageButton imageButtonCamWide,
            @NonNull ImageButton imageButtonLineArrowLeft, @NonNull TextView textViewDevice,
            @NonNull View viewDeviceFunction) {
        this.rootView = rootView;
        this.buttonUnpair = buttonUnpair;
        this.constraintLayoutDevicePair = constraintLayoutDevicePair;
        this.imageButtonCamFront = imageButtonCamFront;
        this.imageButtonCamNormal = imageButtonCamNormal;
        this.imageButtonCamTelephoto = imageButtonCamTelephoto;
        this.imageButtonCamWide = imageButtonCamWide;
        this.imageButtonLineArrowLeft = imageButtonLineArrowLeft;
        this.textViewDevice = textViewDevice;
        this.viewDeviceFunction = viewDeviceFunction;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentWebrtcBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and attachToParent false, so nothing is attached and no
        // parent layout parameters apply to the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentWebrtcBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout root that bind expects, even
        // when a parent is supplied.
        View root = inflater.inflate(R.layout.fragment_webrtc, parent, false);
        // Attaching needs a non-null parent. With attachToParent true and a null parent, addView
        // is called on null and throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentWebrtcBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // Each failed lookup breaks to the code after this block. A full success returns from
        // inside it and never reaches the throw.
        missingId: {
            // This lookup runs first, so if button_unpair is missing it is the id reported,
            // whatever else is also absent.
            id = R.id.button_unpair;
            Button buttonUnpair = rootView.findViewById(id);
            if (buttonUnpair == null) {
                break missingId;
            }

            id = R.id.constraintLayout_device_pair;
            ConstraintLayout constraintLayoutDevicePair = rootView.findViewById(id);
            if (constraintLayoutDevicePair == null) {
                break missingId;
            }

            id = R.id.imageButton_cam_front;
            ImageButton imageButtonCamFront = rootView.findViewById(id);
            if (imageButtonCamFront == null) {
                break missingId;
            }

            id = R.id.imageButton_cam_normal;
            ImageButton imageButtonCamNormal = rootView.findViewById(id);
            if (imageButtonCamNormal == null) {
                break missingId;
            }

            id = R.id.imageButton_cam_telephoto;
            ImageButton imageButtonCamTelephoto = rootView.findViewById(id);
            if (imageButtonCamTelephoto == null) {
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

            id = R.id.textView_device;
            TextView textViewDevice = rootView.findViewById(id);
            if (textViewDevice == null) {
                break missingId;
            }

            id = R.id.view_device_function;
            View viewDeviceFunction = rootView.findViewById(id);
            if (viewDeviceFunction == null) {
                break missingId;
            }

            // The root must itself be a ConstraintLayout. A tree with a different root type fails
            // here with ClassCastException even though all nine views were found.
            return new FragmentWebrtcBinding((ConstraintLayout) rootView, buttonUnpair,
                    constraintLayoutDevicePair, imageButtonCamFront, imageButtonCamNormal,
                    imageButtonCamTelephoto, imageButtonCamWide, imageButtonLineArrowLeft,
                    textViewDevice, viewDeviceFunction);
        }
        // id still holds the failed lookup's value, which getResourceName converts to a
        // package:type/name string for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
