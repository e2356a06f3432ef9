package com.solvevex.android.visualizer.WebRTC;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.util.List;

/**
 * The signalling side of a WebRTC session: what the peer connection is set up with, and what the
 * signalling server reports (WebSocketRTCClient to WebRTCManager).
 */
public interface AppRTCClient {

    /**
     * Only the ICE servers are used: this side always makes the offer, and candidates come one by
     * one through the signalling server.
     */
    class SignalingParameters {
        public final List<PeerConnection.IceServer> iceServers;

        public SignalingParameters(List<PeerConnection.IceServer> iceServers, boolean initiator, String clientId,
                                   String wssUrl, String wssPostUrl, SessionDescription offerSdp,
                                   List<IceCandidate> iceCandidates) {
            this.iceServers = iceServers;
        }
    }

    interface SignalingEvents {
        /** The server accepted the login. */
        void onConnectedToSignalServer();

        /** The camera refused the offer; code 1 asks for a login, 2 to 4 say why. */
        void onRemoteReject(String code);

        void onRemoteDescription(SessionDescription sdp);

        void onRemoteIceCandidate(IceCandidate candidate);

        void onServerClose(int code);

        void onServerError(String description);

        /** The server's answer to a command, e.g. ("offer", "2") when the camera is offline. */
        void onResponseMessage(String command, String status);
    }
}
