/*
 * A compound view that inflates a title-and-content layout into itself and fills both texts from
 * the imageTitle and imageContent XML attributes. Both constructors call init, which inflates the
 * binding first because initButton writes into its text views. After construction, setContent
 * replaces only the content text and leaves the title as it is.
 */
package com.solvevex.android.visualizer.Toolkit.UI.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.databinding.NewContentCameraSettings1Binding;

public class CameraSettingsButton extends ConstraintLayout {
    private NewContentCameraSettings1Binding binding;
    public CameraSettingsButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public CameraSettingsButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }
    private void init(Context context, AttributeSet attrs){
        // attachToParent is true, so the inflated views become children of this layout.
        binding = NewContentCameraSettings1Binding.inflate(LayoutInflater.from(context),this,true);
        initButton(context,attrs);
    }

    private void initButton(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CameraSettingsButton);
        String title = a.getString(R.styleable.CameraSettingsButton_imageTitle);
        String content=a.getString(R.styleable.CameraSettingsButton_imageContent);
        // The array is recycled once both strings are read. A missing attribute gives null, which
        // setText shows as empty text.
        a.recycle();
        binding.textViewTitle.setText(title);
        binding.textViewContent.setText(content);

    }

    public void setContent(String content){
        binding.textViewContent.setText(content);
    }
}
