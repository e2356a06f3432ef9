/*
 * Finds DNS-SD services on the local network through the platform's NsdManager. It holds a Wi-Fi
 * multicast lock for as long as discovery runs. discoverServices takes the lock and starts one
 * discovery per service type, each with its own DiscoveryListener, and stores those listeners.
 * stopServiceDiscovery later stops every stored listener and releases the lock. A found service is
 * resolved first and only then handed to ServiceListener.onServiceFound, while a lost service goes
 * straight to onServiceLost.
 */
package com.solvevex.android.camerakit;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.InetAddress;
import java.util.ArrayList;

public class ICBonjourMonitor {
    /**
     * Callback interface the caller supplies at construction to receive service events from the
     * monitor.
     */
    public interface ServiceListener {
        /**
         * Invoked when the service is found and resolved.
         */
        public void onServiceFound(NsdServiceInfo serviceInfo);

        /**
         * Invoked when the service is refreshed.
         */
        public void onServiceUpdate(NsdServiceInfo serviceInfo);

        /**
         * Invoked when the service is no longer available.
         */
        public void onServiceLost(NsdServiceInfo serviceInfo);
    }

    private final NsdManager mNsdManager;
    /**
     * Can be null if the Wi-Fi system service is unavailable; in that case discovery runs without
     * a multicast lock.
     */
    private final WifiManager mWifiManager;
    private WifiManager.MulticastLock mMulticastLock;

    private InetAddress mRouterAddress = null;

    private final ServiceListener mServiceListener;
    /**
     * Holds every DiscoveryListener started since the last stopServiceDiscovery, so that each one
     * can be stopped later.
     */
    private final ArrayList<NsdManager.DiscoveryListener> mListeners = new ArrayList<>();

    public ICBonjourMonitor(final Context context, ServiceListener svrListener) {
        mNsdManager = (NsdManager) context.getApplicationContext().getSystemService(Context.NSD_SERVICE);
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mServiceListener = svrListener;
    }

    //==============================================================================================
    // Hold a multicast lock while service discovery is running.
    //==============================================================================================
    public void activateDNS() {
        // Releasing any earlier lock first keeps this object at no more than one held lock, even
        // when discoverServices is called repeatedly.
        deactivateDNS();
        if (mWifiManager != null && mMulticastLock == null) {
            mMulticastLock = mWifiManager.createMulticastLock("TunesRemote lock");
            // With reference counting, each acquire needs a matching release; since each lock
            // object is acquired once, the single release in deactivateDNS frees it.
            mMulticastLock.setReferenceCounted(true);
            mMulticastLock.acquire();
        }
    }

    /**
     * Safe to call when no lock is held; it clears the field so that activateDNS can create a new
     * lock.
     */
    private void deactivateDNS() {
        if (mMulticastLock != null) {
            mMulticastLock.release();
            mMulticastLock = null;
        }
    }

    /**
     * A null array does nothing, while an empty array still takes the lock. A second call replaces
     * the lock but keeps the earlier listeners, so all of them are stopped together.
     */
    public final void discoverServices(String[] type) {
        if (type != null) {
            activateDNS();
            for (String t : type) {
                // NsdManager rejects a listener that is already in use, so each service type needs
                // its own listener instance.
                NsdManager.DiscoveryListener listener = getDiscoveryListener();
                mNsdManager.discoverServices(t, NsdManager.PROTOCOL_DNS_SD, listener);
                mListeners.add(listener);
            }
        }
    }

    public void stopServiceDiscovery() {
        // Stop discovery on every registered listener.
        for (NsdManager.DiscoveryListener l : mListeners) {
            try {
                // NsdManager throws IllegalArgumentException for a listener it does not have
                // registered, such as one whose discovery failed to start; logging it lets the
                // loop go on to the rest.
                mNsdManager.stopServiceDiscovery(l);
            } catch (IllegalArgumentException e) {
                logcat("stopServiceDiscovery : " + e);
            }
        }

        // clear listener list
        mListeners.clear();
        // The lock is dropped only after every discovery has been asked to stop.
        deactivateDNS();
    }

    private static void logcat(String msg) {
        Log.d("ICBonjourMonitor", msg);
    }

    private NsdManager.DiscoveryListener getDiscoveryListener() {
        return new NsdManager.DiscoveryListener() {

            @Override
            public void onStartDiscoveryFailed(String s, int i) {
                logcat("onStartDiscoveryFailed" + s + i);
            }

            @Override
            public void onStopDiscoveryFailed(String s, int i) {
                logcat("onStopDiscoveryFailed : " + s);
            }

            @Override
            public void onDiscoveryStarted(String s) {
                logcat("onDiscoveryStarted : " + s);
            }

            @Override
            public void onDiscoveryStopped(String s) {
                logcat("onDiscoveryStopped : " + s);
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                logcat("onServiceFound : " + serviceInfo);

                // The lock object is this anonymous listener, so only callbacks of the same
                // discovery are serialized here.
                synchronized (this) {
                    // A fresh ResolveListener per call, because one listener cannot serve two
                    // resolves at once; on older platforms a second concurrent resolve fails with
                    // onResolveFailed, which asks again until the first one is done.
                    mNsdManager.resolveService(serviceInfo, getResolveListener());
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                logcat("onServiceLost : " + serviceInfo);
                // Lost services are not resolved; the caller receives the info exactly as
                // discovery reported it.
                mServiceListener.onServiceLost(serviceInfo);

            }
        };
    }

    private NsdManager.ResolveListener getResolveListener() {
        return new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo resolvedServiceInfo, int errId) {
                logcat("onResolveFailed : " + resolvedServiceInfo + "errorCode " + errId);
                // Only FAILURE_ALREADY_ACTIVE is retried, at once and with a new listener; any
                // other error code ends the attempt for that service.
                if (errId == NsdManager.FAILURE_ALREADY_ACTIVE) mNsdManager.resolveService(resolvedServiceInfo, getResolveListener());
            }

            @Override
            public void onServiceResolved(NsdServiceInfo resolvedServiceInfo) {
                logcat("onServiceResolved : " + resolvedServiceInfo);
                // Called only after a successful resolve; a resolve that fails for another reason
                // is just logged, so the caller never hears of that service.
                mServiceListener.onServiceFound(resolvedServiceInfo);
            }
        };
    }

}
