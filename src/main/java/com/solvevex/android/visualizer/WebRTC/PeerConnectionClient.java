package com.solvevex.android.visualizer.WebRTC;

import android.content.Context;
import android.util.Log;

import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpParameters;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One peer connection to a camera, over org.webrtc: this side offers, the camera's video goes to
 * the remote sinks, and a data channel pair carries the camera commands. Everything runs on one
 * executor thread; results come back through PeerConnectionEvents and DataChannelEvents.
 */
public class PeerConnectionClient {
    private static final String TAG = "PCRTCClient";

    public static class DataChannelParameters {
        final boolean ordered;
        final int maxRetransmitTimeMs;
        final int maxRetransmits;
        final String protocol;
        final boolean negotiated;
        final int id;

        public DataChannelParameters(boolean ordered, int maxRetransmitTimeMs, int maxRetransmits, String protocol,
                                     boolean negotiated, int id) {
            this.ordered = ordered;
            this.maxRetransmitTimeMs = maxRetransmitTimeMs;
            this.maxRetransmits = maxRetransmits;
            this.protocol = protocol;
            this.negotiated = negotiated;
            this.id = id;
        }
    }

    /**
     * Only the video capture size and rate, the bitrate cap (kbps, 0 for none) and the data channel
     * are used; the other settings are taken as given by WebRTCManager.
     */
    public static class PeerConnectionParameters {
        final int videoWidth;
        final int videoHeight;
        final int videoFps;
        public final int videoMaxBitrate;
        final DataChannelParameters dataChannelParameters;
        final DataChannelEvents dataChannelEvents;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                                        int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate,
                                        String videoCodec, boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled,
                                        int audioStartBitrate, String audioCodec, boolean noAudioProcessing,
                                        boolean aecDump, boolean saveInputAudioToFile, boolean useOpenSLES,
                                        boolean disableBuiltInAEC, boolean disableBuiltInAGC, boolean disableBuiltInNS,
                                        boolean disableWebRtcAGCAndHW, boolean enableRtcEventLog,
                                        DataChannelParameters dataChannelParameters, DataChannelEvents dataChannelEvents) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.dataChannelParameters = dataChannelParameters;
            this.dataChannelEvents = dataChannelEvents;
        }
    }

    public interface PeerConnectionEvents {
        /** The offer is made and set: send it to the camera. */
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onConnected();

        void onDisconnected();

        /** The connection was closed from the other side or by the network. */
        void onPeerConnectionClosed();

        void onPeerConnectionError(String description);
    }

    public interface DataChannelEvents {
        /** This side's channel (commands out) and the camera's (replies in). */
        void onDataChannel(DataChannel sender, DataChannel listener);
    }

    // One thread, as a single thread executor; what is handed to it after close() is dropped.
    private final ExecutorService executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(), new ThreadPoolExecutor.DiscardPolicy());
    private final Context appContext;
    private final EglBase rootEglBase;
    private final PeerConnectionParameters params;
    private final PeerConnectionEvents events;
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private DataChannel dataChannel;
    private VideoCapturer videoCapturer;
    private VideoSource videoSource;
    private SurfaceTextureHelper surfaceTextureHelper;
    // Remote candidates wait here until the camera's answer is set.
    private final List<IceCandidate> queuedRemoteCandidates = new ArrayList<>();
    private SessionDescription localSdp;
    private boolean isError;

    public PeerConnectionClient(Context appContext, EglBase rootEglBase, PeerConnectionParameters params,
                                PeerConnectionEvents events) {
        this.appContext = appContext;
        this.rootEglBase = rootEglBase;
        this.params = params;
        this.events = events;
    }

    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        executor.execute(() -> {
            try {
                PeerConnectionFactory.initialize(
                        PeerConnectionFactory.InitializationOptions.builder(appContext).createInitializationOptions());
                factory = PeerConnectionFactory.builder()
                        .setOptions(options)
                        .setVideoEncoderFactory(new DefaultVideoEncoderFactory(rootEglBase.getEglBaseContext(), true, true))
                        .setVideoDecoderFactory(new DefaultVideoDecoderFactory(rootEglBase.getEglBaseContext()))
                        .createPeerConnectionFactory();
            } catch (UnsatisfiedLinkError e) {
                // org.webrtc's native library is not there for this platform.
                reportError("WebRTC library: " + e.getMessage());
            }
        });
    }

    public void createPeerConnection(VideoSink localRender, List<VideoSink> remoteSinks, VideoCapturer capturer,
                                     AppRTCClient.SignalingParameters signalingParameters) {
        executor.execute(() -> {
            if (factory == null || isError) {
                return;
            }
            PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(signalingParameters.iceServers);
            config.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
            peerConnection = factory.createPeerConnection(config, new PCObserver(remoteSinks));
            if (peerConnection == null) {
                reportError("Cannot create peer connection");
                return;
            }
            DataChannelParameters channel = params.dataChannelParameters;
            if (channel != null) {
                DataChannel.Init init = new DataChannel.Init();
                init.ordered = channel.ordered;
                init.maxRetransmitTimeMs = channel.maxRetransmitTimeMs;
                init.maxRetransmits = channel.maxRetransmits;
                init.protocol = channel.protocol;
                init.negotiated = channel.negotiated;
                init.id = channel.id;
                dataChannel = peerConnection.createDataChannel("command", init);
            }
            // The local track carries no frames; it only gives the offer its video line.
            surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", rootEglBase.getEglBaseContext());
            videoSource = factory.createVideoSource(capturer.isScreencast());
            capturer.initialize(surfaceTextureHelper, appContext, videoSource.getCapturerObserver());
            capturer.startCapture(params.videoWidth, params.videoHeight, params.videoFps);
            videoCapturer = capturer;
            VideoTrack localTrack = factory.createVideoTrack("video0", videoSource);
            localTrack.addSink(localRender);
            peerConnection.addTrack(localTrack, Collections.singletonList("stream0"));
        });
    }

    public void createOffer() {
        executor.execute(() -> {
            if (peerConnection == null || isError) {
                return;
            }
            MediaConstraints constraints = new MediaConstraints();
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
            peerConnection.createOffer(sdpObserver, constraints);
        });
    }

    public void setRemoteDescription(SessionDescription sdp) {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                peerConnection.setRemoteDescription(sdpObserver, sdp);
            }
        });
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
        executor.execute(() -> {
            if (peerConnection == null || isError) {
                return;
            }
            if (peerConnection.getRemoteDescription() == null) {
                queuedRemoteCandidates.add(candidate);
            } else {
                peerConnection.addIceCandidate(candidate);
            }
        });
    }

    /**
     * kbps on every video sender.
     */
    public void setVideoMaxBitrate(int maxBitrateKbps) {
        executor.execute(() -> {
            if (peerConnection == null || isError) {
                return;
            }
            for (RtpSender sender : peerConnection.getSenders()) {
                if (sender.track() != null && MediaStreamTrack.VIDEO_TRACK_KIND.equals(sender.track().kind())) {
                    RtpParameters parameters = sender.getParameters();
                    for (RtpParameters.Encoding encoding : parameters.encodings) {
                        encoding.maxBitrateBps = maxBitrateKbps * 1000;
                    }
                    sender.setParameters(parameters);
                }
            }
        });
    }

    public void close() {
        executor.execute(() -> {
            if (dataChannel != null) {
                dataChannel.dispose();
                dataChannel = null;
            }
            if (peerConnection != null) {
                peerConnection.dispose();
                peerConnection = null;
            }
            if (videoCapturer != null) {
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                videoCapturer.dispose();
                videoCapturer = null;
            }
            if (videoSource != null) {
                videoSource.dispose();
                videoSource = null;
            }
            if (surfaceTextureHelper != null) {
                surfaceTextureHelper.dispose();
                surfaceTextureHelper = null;
            }
            if (factory != null) {
                factory.dispose();
                factory = null;
            }
            // Nothing calls back once the connection is disposed.
            executor.shutdown();
        });
    }

    private void reportError(String description) {
        Log.e(TAG, description);
        if (!isError) {
            isError = true;
            events.onPeerConnectionError(description);
        }
    }

    private final SdpObserver sdpObserver = new SdpObserver() {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            localSdp = sdp;
            executor.execute(() -> {
                if (peerConnection != null && !isError) {
                    peerConnection.setLocalDescription(sdpObserver, sdp);
                }
            });
        }

        @Override
        public void onSetSuccess() {
            executor.execute(() -> {
                if (peerConnection == null || isError) {
                    return;
                }
                if (peerConnection.getRemoteDescription() == null) {
                    events.onLocalDescription(localSdp);
                } else {
                    for (IceCandidate candidate : queuedRemoteCandidates) {
                        peerConnection.addIceCandidate(candidate);
                    }
                    queuedRemoteCandidates.clear();
                }
            });
        }

        @Override
        public void onCreateFailure(String error) {
            executor.execute(() -> reportError("createSDP error: " + error));
        }

        @Override
        public void onSetFailure(String error) {
            executor.execute(() -> reportError("setSDP error: " + error));
        }
    };

    private class PCObserver implements PeerConnection.Observer {
        private final List<VideoSink> remoteSinks;

        PCObserver(List<VideoSink> remoteSinks) {
            this.remoteSinks = remoteSinks;
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            executor.execute(() -> events.onIceCandidate(candidate));
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            executor.execute(() -> events.onIceCandidatesRemoved(candidates));
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
            executor.execute(() -> {
                if (state == PeerConnection.IceConnectionState.CONNECTED) {
                    events.onIceConnected();
                } else if (state == PeerConnection.IceConnectionState.DISCONNECTED) {
                    events.onIceDisconnected();
                } else if (state == PeerConnection.IceConnectionState.FAILED) {
                    reportError("ICE connection failed");
                }
            });
        }

        @Override
        public void onConnectionChange(PeerConnection.PeerConnectionState state) {
            executor.execute(() -> {
                if (state == PeerConnection.PeerConnectionState.CONNECTED) {
                    events.onConnected();
                } else if (state == PeerConnection.PeerConnectionState.DISCONNECTED) {
                    events.onDisconnected();
                } else if (state == PeerConnection.PeerConnectionState.CLOSED) {
                    events.onPeerConnectionClosed();
                } else if (state == PeerConnection.PeerConnectionState.FAILED) {
                    reportError("DTLS connection failed");
                }
            });
        }

        @Override
        public void onTrack(RtpTransceiver transceiver) {
            MediaStreamTrack track = transceiver.getReceiver().track();
            if (track instanceof VideoTrack) {
                for (VideoSink sink : remoteSinks) {
                    ((VideoTrack) track).addSink(sink);
                }
            }
        }

        @Override
        public void onDataChannel(DataChannel remoteChannel) {
            if (params.dataChannelEvents != null) {
                params.dataChannelEvents.onDataChannel(dataChannel, remoteChannel);
            }
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState state) {
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
        }

        @Override
        public void onAddStream(MediaStream stream) {
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }
    }
}
