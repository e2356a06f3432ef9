/*
 * Connects a pair of WebRTC data channels to a camera object in both directions. Text received on
 * the listener channel is decoded as UTF-8 and passed to the camera's handleMassage. JSON commands
 * that the camera emits through its listener are serialized and written to the sender channel. The
 * observer is created and registered in the constructor, so messages can arrive before setCamera
 * is called; until then they are only logged. After close, both channel references are null and
 * sends are skipped.
 */
package com.solvevex.android.visualizer.WebRTC.DataChannel;

import android.util.Log;

import com.solvevex.android.camerakit.ICNetCameraWebRTC;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.webrtc.DataChannel;

public class DataChannelController {

    private final String TAG = this.getClass().getSimpleName();
    private DataChannel dataChannelSender, dataChannelListener;
    private ICNetCameraWebRTC cameraWebRTC;

    public DataChannelController(DataChannel dataChannelSender, DataChannel dataChannelListener) {
        // The anonymous observer reaches the channels through DataChannelController.this when each
        // callback runs, so it sees whatever the fields hold at that moment, not the constructor
        // arguments.
        observer = new DataChannel.Observer() {
            @Override
            public void onBufferedAmountChange(long previousAmount) {
                Log.d(
                        TAG,
                        "Data channel buffered amount changed: "
                                + DataChannelController.this.dataChannelListener.label()
                                + ": "
                                + DataChannelController.this.dataChannelListener.state());
            }

            @Override
            public void onStateChange() {
            }

            @Override
            public void onMessage(DataChannel.Buffer buffer) {
                ByteBuffer data = buffer.data;
                // Copies the payload out of the channel's buffer into a heap array sized by the
                // buffer's capacity, then decodes it as UTF-8 before logging and dispatch.
                byte[] bytes = new byte[data.capacity()];
                data.get(bytes);
                String strData = new String(bytes, StandardCharsets.UTF_8);
                Log.d(TAG, "onDataChannelMessage : " + strData);
                handleChannelMSG(strData);
            }
        };
        this.dataChannelSender = dataChannelSender;
        this.dataChannelListener = dataChannelListener;
        this.dataChannelListener.registerObserver(observer);

    }

    private void logcat(String msg) {
        Log.d(TAG, msg);
    }

    private DataChannel.Observer observer;

    /**
     * Replaces any listener already on the camera. From here on, every command the camera emits
     * goes out through sendDataChannelMessage, and incoming messages reach it through
     * handleChannelMSG.
     */
    public void setCamera(ICNetCameraWebRTC camera) {
        cameraWebRTC = camera;
        cameraWebRTC.setListener(new ICNetCameraWebRTC.CameraListener() {
            @Override
            public void onSendCommend(JSONObject cmd) {
                sendDataChannelMessage(cmd.toString());
            }
        });
    }

    public void sendDataChannelMessage(String cmd) {
        // Holding the instance lock keeps sends from concurrent callers from interleaving.
        synchronized (this) {
            ByteBuffer buffer = ByteBuffer.wrap(cmd.getBytes());
            if (dataChannelSender != null) {
                logcat("sendDataChannelMessage : " + cmd);
                // The false flag marks the message as text rather than binary.
                dataChannelSender.send(new DataChannel.Buffer(buffer, false));
            }
        }
    }

    private void handleChannelMSG(String msg) {
        if (cameraWebRTC != null) {
            cameraWebRTC.handleMassage(msg);
        }
    }


    /**
     * Only drops the two references, so later sends become no-ops; it neither closes the channels
     * nor unregisters the observer.
     */
    public void close() {

        if (dataChannelListener != null) {
            dataChannelListener = null;
        }


        if (dataChannelSender != null) {
            dataChannelSender = null;
        }

    }
}
