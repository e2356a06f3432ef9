/*
 * Keeps one SoundPool of five preloaded sounds under fixed string keys and plays a sound by key. A
 * play before init, or with an unknown key, finds no id and returns without playing.
 */
package com.solvevex.android.visualizer.Toolkit;

import android.content.Context;
import android.media.SoundPool;

import com.solvevex.android.visualizer.R;

import java.util.HashMap;

public class VoiceKit {

    private static VoiceKit instance;

    private SoundPool soundPool;
    private final HashMap soundMap = new HashMap();

    public static VoiceKit shared() {
        if (instance == null) {
            instance = new VoiceKit();
        }
        return instance;
    }

    public void init(Context context) {
        // At most five sounds can play at once.
        soundPool = new SoundPool.Builder().setMaxStreams(5).build();
        // load returns an id at once while decoding continues in the background, so a play
        // straight after init may be silent.
        soundMap.put("autofocus", soundPool.load(context, R.raw.camera_servo_autofocus, 1));
        soundMap.put("beep", soundPool.load(context, R.raw.camera_focus_beep, 1));
        soundMap.put("shutter", soundPool.load(context, R.raw.camera_shutter, 1));
        soundMap.put("recording_start", soundPool.load(context, R.raw.recording_start, 1));
        soundMap.put("recording_stop", soundPool.load(context, R.raw.recording_stop, 1));
    }

    public void play(String type) {
        Integer soundId = (Integer) soundMap.get(type);
        if (soundId == null) return;
        // Full volume on both channels, priority 1, no loop, normal speed.
        soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
    }
}
