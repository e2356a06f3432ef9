/*
 * Plays a video bundled in the app's raw resources with standard playback controls and logs
 * whether the device is held in portrait or landscape. onCreate starts playback and the
 * orientation listener, and onDestroy disables that listener. The options menu's back button
 * closes the screen.
 */
package com.solvevex.android.visualizer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

public class ShowVideoActivity extends Activity {
    private Context mContext;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);
        //設定影像
        mContext = this;
        // The video is addressed by an android.resource URI built from the package name and the
        // raw resource id.
        VideoView videoView = (VideoView) this.findViewById(R.id.videoView);
        //設定顯示視訊的VideoView
        videoView.setMediaController(new MediaController(this));
        //影片檔路徑設定
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + File.separator + R.raw.vip));
        videoView.requestFocus();//取得焦點
        videoView.start();//開始播放
        configOrientationListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.doccam_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.back_button:
                // With no break, the call falls through to the superclass after finishing.
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    //監聽橫豎屏
    private OrientationEventListener mOrientationListener;
    private void configOrientationListener() {
        mOrientationListener = new OrientationEventListener(mContext) {
            @Override
            public void onOrientationChanged(int rotation) {
                // Rotation is in degrees. Values within 45 of 0 or 180 count as portrait, e.g. 30
                // or 200, and the rest between 45 and 315 count as landscape, e.g. 100. The exact
                // values 45, 135, 225 and 315 count as portrait. The unknown value -1, reported
                // when the device lies flat, matches neither branch.
                if(((rotation >= 0) && (rotation <= 45)) || (rotation >= 315) || ((rotation >= 135) && (rotation <= 225))){
                    Log.d("onOrientationChanged", "portrait");
                } else if(((rotation > 45) && (rotation < 135)) || ((rotation > 225) && (rotation < 315))){
                    Log.d("onOrientationChanged", "landscape");
                }
            }
        };
        mOrientationListener.enable();
    }

    @Override
    protected void onDestroy() {
        if (mOrientationListener != null) {
            // Disabling stops sensor updates; the null check covers a destroy before the listener
            // was set up.
            mOrientationListener.disable();
        }
        super.onDestroy();
    }
}
