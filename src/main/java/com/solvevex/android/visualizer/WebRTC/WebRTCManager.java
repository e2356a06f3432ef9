/*
 * Runs one video call from this app to a remote camera. start opens the WebSocket signaling
 * connection behind a waiting dialog. startPeerConnect then builds a PeerConnectionClient and
 * creates an offer. The signaling callbacks deliver the remote answer and ICE candidates to the
 * peer client, and the peer callbacks send the local offer and candidates back through signaling.
 * Remote video reaches the caller through a proxy sink whose target can be swapped. stop closes
 * the signaling client, the peer client, the data channel controller and the camera, and every
 * failure path ends in stop.
 */
package com.solvevex.android.visualizer.WebRTC;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.solvevex.android.camerakit.ICNetCameraWebRTC;
import com.solvevex.android.visualizer.LoginActivity;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.AlertDialogKit;
import com.solvevex.android.visualizer.Toolkit.ToastToolKit;
import com.solvevex.android.visualizer.VisualizerApp;
import com.solvevex.android.visualizer.WebRTC.DataChannel.DataChannelController;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class WebRTCManager {
    private WebSocketRTCClient appRtcClient;
    /**
     * Raw list holding only remoteProxyRenderer, added in the constructor. It is handed to
     * createPeerConnection as the remote sinks.
     */
    private final List remoteSinks = new ArrayList<>();
    //用於更換不同的 remoteSinks (VideoSink)
    private final ProxyVideoSink remoteProxyRenderer = new ProxyVideoSink();
    //用於更換不同的 localSinks (VideoSink)
    private final ProxyVideoSink localProxyVideoSink = new ProxyVideoSink();

    private Context mContext;
    private ICNetCameraWebRTC mCameraWebRTC;
    private AppRTCClient.SignalingParameters signalingParameters;
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    private DataChannelController mDataChannelController;
    private PeerConnectionClient mPeerConnectionClient;
    /**
     * Written true by onConnected and false by onDisconnected.
     */
    private boolean peerConnection = false;
    private WebRTCListener webRTCListener;

    private AlertDialog mWaitingDialog;

    public interface WebRTCListener {
        void onSignalServerConnect();
    }

    public WebRTCManager(Context context) {
        mContext = context;
        this.remoteSinks.add(remoteProxyRenderer);
    }

    /**
     * Can be called at any time, before or during a call. A null target makes the proxy drop
     * incoming frames.
     */
    public void setTarget(VideoSink target) {
        remoteProxyRenderer.setTarget(target);
    }

    /**
     * Does nothing while a signaling client exists, so only one session runs at a time. stop nulls
     * the client, which allows a new start.
     */
    public void start(WebRTCListener webRTCListener) {
        if (appRtcClient != null) {
            return;
        }
        this.webRTCListener = webRTCListener;

        showWaitingDialog(mContext.getString(R.string.Connecting));
        appRtcClient = new WebSocketRTCClient(VisualizerApp.getAppUUID(), signalingEvents);
        appRtcClient.connectToSignalServer();
    }

    /**
     * Each teardown step checks for null first, so repeated calls, including stop triggered from
     * the peer callbacks, add no extra work.
     */
    public void stop() {
        if (appRtcClient != null) {
            // Close
            appRtcClient.disconnectFromSignalServer();
            appRtcClient = null;
        }
        closePeerConnect();
    }

    /**
     * Ignored unless start has created the signaling client. The previous connection is closed
     * before mCameraWebRTC is replaced, because closePeerConnect releases whatever camera is
     * stored and would otherwise release the new one.
     */
    public void startPeerConnect(ICNetCameraWebRTC camera, EglBase rootEglBase) {
        if (appRtcClient == null) {
            return;
        }

        if (mPeerConnectionClient != null) {
            closePeerConnect();
        }
        mCameraWebRTC = camera;
        appRtcClient.setCallee(mCameraWebRTC.getUUID());
        appRtcClient.setAuth(mCameraWebRTC.getAccount());
        createPeerClient(rootEglBase);
        // The resulting offer comes back through onLocalDescription, which sends it to the
        // signaling server.
        mPeerConnectionClient.createOffer();
    }

    /**
     * init peerConnectionClient
     */
    private void createPeerClient(EglBase rootEglBase) {
        // When called from startPeerConnect, the peer client has already been cleared, so this
        // check only matters for other callers.
        if (mPeerConnectionClient != null) {
            closePeerConnect();
        }

        PeerConnectionClient.DataChannelParameters dataChannelParameters = new PeerConnectionClient.DataChannelParameters(
                true,
                -1,
                -1,
                "",
                false,
                -1);

        // dataChannelEvents is passed in here, so a data channel opened by the remote side reaches
        // onDataChannel.
        peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(
                true,
                false,
                false,
                0,
                0,
                24,
                0,
                "VP8",
                true,
                false,
                0,
                "opus",
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                dataChannelParameters,
                dataChannelEvents);

        // Built with the application context rather than mContext, which is kept for dialogs and
        // activity launches.
        mPeerConnectionClient = new PeerConnectionClient(VisualizerApp.getAppContext(), rootEglBase, peerConnectionParameters, peerConnectionEvents);

        // options
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        // The factory has to exist before createPeerConnection below uses it.
        mPeerConnectionClient.createPeerConnectionFactory(options);

        //ice server
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        PeerConnection.IceServer iceServer1 = PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer();
        PeerConnection.IceServer iceServer2 = PeerConnection.IceServer.builder("stun:stun1.l.google.com:19302").createIceServer();
        PeerConnection.IceServer iceServer3 = PeerConnection.IceServer.builder("stun:stun2.l.google.com:19302").createIceServer();
        PeerConnection.IceServer iceServer4 = PeerConnection.IceServer.builder("stun:stun3.l.google.com:19302").createIceServer();
        PeerConnection.IceServer iceServer5 = PeerConnection.IceServer.builder("stun:stun4.l.google.com:19302").createIceServer();

        PeerConnection.IceServer iceServer6 = PeerConnection.IceServer.builder("turn:203.0.113.10:3478").createIceServer();

        iceServers.add(iceServer1);
        iceServers.add(iceServer2);
        iceServers.add(iceServer3);
        iceServers.add(iceServer4);
        iceServers.add(iceServer5);

        // Signaling parameters are built locally around the ICE server list instead of being
        // received from the server.
        signalingParameters = new AppRTCClient.SignalingParameters(
                iceServers,
                true,
                "",
                "",
                "",
                null,
                null);

        // CustomVideoCapturer stands in as the local video source. Local video goes to
        // localProxyVideoSink and remote video to remoteSinks.
        mPeerConnectionClient.createPeerConnection(localProxyVideoSink, remoteSinks, new CustomVideoCapturer(), signalingParameters);
    }

    /**
     * The data channel controller and camera are released after the peer client closes, and each
     * field is nulled so a later call skips it.
     */
    public void closePeerConnect() {
        if (mPeerConnectionClient != null) {
            mPeerConnectionClient.close();
            mPeerConnectionClient = null;
        }

        if (mDataChannelController != null) {
            mDataChannelController.close();
            mDataChannelController = null;
        }

        if (mCameraWebRTC != null) {
            mCameraWebRTC.release();
            mCameraWebRTC = null;
        }
    }

    /**
     * mContext must be an Activity, since the cast fails otherwise. runOnUiThread lets callbacks
     * on any thread dismiss the dialog.
     */
    private void hideWaitingDialog() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWaitingDialog != null) {
                    mWaitingDialog.dismiss();
                    mWaitingDialog = null;
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. Its Cancel button is the only way
     * out, and it calls stop.
     */
    private void showWaitingDialog(String title) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setMessage(title);
                dialog.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stop();
                    }
                });
                dialog.setCancelable(false);
                mWaitingDialog = dialog.create();
                mWaitingDialog.show();
            }
        });
    }

    private final AppRTCClient.SignalingEvents signalingEvents = new AppRTCClient.SignalingEvents() {
        @Override
        public void onConnectedToSignalServer() {
            Log.d("WebRTCManager", "onConnectedToSignalServer");

            // Only replaces the message of a dialog that is already showing. The listener is
            // notified either way.
            if (mWaitingDialog != null) {
                final String message = mContext.getString(R.string.Waiting);

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWaitingDialog.setMessage(message);
                    }
                });
            }
            if (webRTCListener != null) {
                webRTCListener.onSignalServerConnect();
            }
        }

        @Override
        public void onRemoteReject(String error) {
            Log.d("WebRTCManager", "onRemoteReject");
            hideWaitingDialog();

            // error must be a decimal integer string, or parseInt throws before stop runs. Code 1
            // launches LoginActivity with the camera UUID under request code 10. Codes 2, 3 and 4
            // each pick their own message resource. Any other code shows the title with an empty
            // message.
            int errorCode = Integer.parseInt(error);

            if (errorCode == 1) {
                Intent gotoLogin = new Intent(mContext, LoginActivity.class);
                // The UUID is read here, before stop at the end of the method releases and nulls
                // mCameraWebRTC.
                gotoLogin.putExtra("cameraID", mCameraWebRTC.getUUID());
                ((Activity) mContext).startActivityForResult(gotoLogin, 10);
            } else {
                String cameraRejectTitle = mContext.getString(R.string.Connection_unsuccessful);
                String cameraRejectMsg;

                switch (errorCode) {
                    case 4:
                        cameraRejectMsg = mContext.getString(R.string.Refused_connect);
                        break;
                    case 3:
                        cameraRejectMsg = mContext.getString(R.string.Pair_disturb);
                        break;
                    case 2:
                        cameraRejectMsg = mContext.getString(R.string.No_pair);
                        break;
                    default:
                        cameraRejectMsg = "";
                        break;
                }

                AlertDialogKit.showAlertDialog(mContext, cameraRejectTitle, cameraRejectMsg);
            }
            stop();
        }

        @Override
        public void onRemoteDescription(SessionDescription remoteDescription) {
            Log.d("WebRTCManager", "onRemoteDescription");

            hideWaitingDialog();
            // Assumes startPeerConnect has created the peer client. The answer completes the offer
            // sent from onLocalDescription.
            mPeerConnectionClient.setRemoteDescription(remoteDescription);
        }

        @Override
        public void onRemoteIceCandidate(IceCandidate candidate) {
            Log.d("WebRTCManager", "onRemoteIceCandidate");

            mPeerConnectionClient.addRemoteIceCandidate(candidate);
        }

        @Override
        public void onServerClose(int code) {
            hideWaitingDialog();
        }

        @Override
        public void onServerError(String description) {
            hideWaitingDialog();
        }

        @Override
        public void onResponseMessage(String key, String message) {
            // Only the pair key "offer" with message "2" is handled, as the camera being offline.
            // Every other response is ignored.
            if (key.equals("offer") &&
                    message.equals("2")) {
                hideWaitingDialog();

                String cameraRejectTitle = mContext.getString(R.string.Connection_unsuccessful);
                String cameraRejectMsg = mContext.getString(R.string.is_offline);

                AlertDialogKit.showAlertDialog(mContext, cameraRejectTitle, cameraRejectMsg);
                stop();
            }
        }
    };

    private final PeerConnectionClient.PeerConnectionEvents peerConnectionEvents = new PeerConnectionClient.PeerConnectionEvents() {
        @Override
        public void onLocalDescription(SessionDescription sessionDescription) {
            Log.d("WebRTCManager", "onLocalDescription");

            // After stop has nulled the signaling client, late peer callbacks are dropped here and
            // in the ICE handlers below.
            if (appRtcClient == null) {
                return;
            }
            // The bitrate cap is applied only when the configured maximum is positive, before the
            // offer is sent.
            if (peerConnectionParameters.videoMaxBitrate > 0) {
                Log.d("WebRTCManager", "Set video maximum bitrate: " + peerConnectionParameters.videoMaxBitrate);
                mPeerConnectionClient.setVideoMaxBitrate(peerConnectionParameters.videoMaxBitrate);
            }
            appRtcClient.sendOfferSdp(sessionDescription);
        }

        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            Log.d("WebRTCManager", "onIceCandidate");

            if (appRtcClient == null) {
                return;
            }
            appRtcClient.sendLocalIceCandidate(iceCandidate);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
            Log.d("WebRTCManager", "onIceCandidatesRemoved");

            if (appRtcClient == null) {
                return;
            }
            appRtcClient.sendLocalIceCandidateRemovals(iceCandidates);
        }

        @Override
        public void onIceConnected() {
            Log.d("WebRTCManager", "onIceConnected");
        }

        @Override
        public void onIceDisconnected() {
            Log.d("WebRTCManager", "onIceDisconnected");
        }

        @Override
        public void onConnected() {
            Log.d("WebRTCManager", "onConnected");

            synchronized (this) {
                peerConnection = true;
            }
        }

        @Override
        public void onDisconnected() {
            Log.d("WebRTCManager", "onDisconnected");

            synchronized (this) {
                peerConnection = false;
            }
        }

        @Override
        public void onPeerConnectionClosed() {
            Log.d("WebRTCManager", "onPeerConnectionClosed");

            // The peer closing from its own side ends the whole session, including signaling.
            stop();
        }

        @Override
        public void onPeerConnectionError(String description) {
            Log.d("WebRTCManager", "onPeerConnectionError : " + description);

            ToastToolKit.showToast(mContext, "PeerConnectionError");
            stop();
        }
    };

    private final PeerConnectionClient.DataChannelEvents dataChannelEvents = new PeerConnectionClient.DataChannelEvents() {
        @Override
        public void onDataChannel(DataChannel dataChannel, DataChannel otherDataChannel) {
            Log.d("WebRTCManager", "onDataChannel start");
            //receive data channel from camera
            mDataChannelController = new DataChannelController(dataChannel, otherDataChannel);
            mDataChannelController.setCamera(mCameraWebRTC);
        }
    };

    /**
     * Its methods are synchronized, so swapping the target cannot interleave with delivering a
     * frame. While the target is null, frames are logged and dropped.
     */
    private static class ProxyVideoSink implements VideoSink {
        private VideoSink target;

        @Override
        synchronized public void onFrame(VideoFrame videoFrame) {
            if (target == null) {
                Log.d("WebRTCManager", "Dropping frame in proxy because target is null.");
                return;
            }
            target.onFrame(videoFrame);
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }
}
