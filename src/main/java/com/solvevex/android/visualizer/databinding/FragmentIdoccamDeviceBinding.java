/*
 * Holds typed references to the views of the fragment_idoccam_device layout, so callers reach them
 * without repeated lookups. A caller either inflates the layout through an inflate overload, which
 * hands the new tree to bind, or passes an already inflated tree straight to bind. bind looks up
 * nine child views by id in a fixed order. Only when all nine are found does it build one instance
 * that holds them together with the root. If any lookup fails, no instance is built and the first
 * missing id is reported by resource name.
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

public final class FragmentIdoccamDeviceBinding {
    /**
     * The root is private and reached only through getRoot. Every other field is public and final,
     * set once by the private constructor and never reassigned.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button buttonPair;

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
     * Private so that instances come only from bind, which has already checked every argument for
     * null.
     */
    private FragmentIdoccamDeviceBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button buttonPair, @NonNull ConstraintLayout constraintLayoutDevicePair,
            @NonNull ImageButton imageButtonCamFront, @NonNull ImageButton imageButtonCamNormal,
            @NonNull ImageButton imageButtonCamTelephoto, @NonNull ImageButton imageButtonCamWide,
            @NonNull ImageButton imageButtonLineArrowLeft, @NonNull TextView textViewDevice,
            @NonNull View viewDeviceFunction) {
        this.rootView = rootView;
        this.buttonPair = buttonPair;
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
    public static FragmentIdoccamDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the caller must add getRoot() to a
        // hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentIdoccamDeviceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here. A non-null parent then only supplies layout
        // parameters for the root, and inflate returns the layout's own root rather than the
        // parent, which bind needs.
        View root = inflater.inflate(R.layout.fragment_idoccam_device, parent, false);
        // When attachToParent is true the parent must be non-null, otherwise addView is called on
        // null and throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentIdoccamDeviceBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // A failed lookup breaks out of this labeled block to the single error path below it. The
        // success path returns inside the block, so control only reaches the code after it through
        // a break.
        missingId: {
            // The lookups run in this order, so when several views are missing only the first is
            // named. For example, with both button_pair and textView_device absent, the message
            // names button_pair.
            id = R.id.button_pair;
            Button buttonPair = rootView.findViewById(id);
            if (buttonPair == null) {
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

            // The cast requires the bound tree's root itself to be a ConstraintLayout. Any other
            // root type fails here with ClassCastException rather than the missing-view message.
            return new FragmentIdoccamDeviceBinding((ConstraintLayout) rootView, buttonPair,
                    constraintLayoutDevicePair, imageButtonCamFront, imageButtonCamNormal,
                    imageButtonCamTelephoto, imageButtonCamWide, imageButtonLineArrowLeft,
                    textViewDevice, viewDeviceFunction);
        }
        // id still holds the value from the lookup that failed, so getResourceName returns that
        // view's full package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
