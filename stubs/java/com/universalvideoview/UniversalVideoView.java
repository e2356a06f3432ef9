/*
 * Stand-in for the UniversalVideoView library's video view (not served by any registry): a small
 * replacement with only what the app calls. It is Android's VideoView; the controller it is given
 * hands on to Android's MediaController.
 */
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Library's view extends SurfaceView instead.
 */
public class UniversalVideoView extends VideoView {

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaController(UniversalMediaController controller) {
        super.setMediaController(controller.mediaController);
    }
}
