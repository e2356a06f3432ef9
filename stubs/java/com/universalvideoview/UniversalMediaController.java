/*
 * Stand-in for the UniversalVideoView library's media controller (not served by any registry): a
 * small replacement with only what the app uses. It marks the controller's place in the layout and
 * hands on to Android's MediaController, which UniversalVideoView attaches to the video.
 */
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;

public class UniversalMediaController extends FrameLayout {
    final MediaController mediaController;

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stays empty, unlike the library's controller layout.
        mediaController = new MediaController(context);
    }
}
