/*
 * Keeps one shared registry of the cameras the app can use: built-in cameras read through the
 * camera2 or legacy camera API, USB video cameras reported by a USB monitor, network cameras found
 * by multicast service discovery, and WebRTC cameras handed in by callers. startMonitoring fills
 * the built-in list, registers the USB listener and starts discovery on a background thread.
 * stopMonitoring tears the USB and discovery monitors down so a later start builds new ones. The
 * built-in, USB and network list sizes are pushed to LiveData counters that callers get by
 * selector. Lost and updated network cameras are announced as broadcast intents carrying the
 * camera UUID, lookups scan all the lists, and two default slots hold the cameras chosen for
 * positions 1 and 2.
 */
package com.solvevex.android.camerakit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.hardware.usb.UsbDevice;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.solvevex.android.serenegiant.usb.USBMonitor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class ICCamerasManager {
	/**
	 * Key of the intent extra that holds the camera UUID in the broadcasts sent by the discovery
	 * listener.
	 */
	public static final String ICCameraUUID = "ICCameraUUID";
	public static final String ICCameraAttached = "ICCameraAttached";
	/**
	 * Broadcast action sent after a lost network service has removed its camera from the list.
	 */
	public static final String ICCameraDetached = "ICCameraDetached";
	/**
	 * Broadcast action sent after an update has been applied to a network camera that is still in
	 * the list.
	 */
	public static final String ICCameraUpdated = "ICCameraUpdated";
	/**
	 * Selectors accepted by getCameraCountLiveData; any other value yields null.
	 */
	public static final int liveDataBuildInCamera = 0;
	public static final int liveDataUVCCamera = 1;
	public static final int liveDataNetCamera = 2;
	private static final ICCamerasManager ourInstance = new ICCamerasManager();
	/**
	 * Service type strings. Discovery is started for the streamer and IP camera types, and a found
	 * service is accepted only when its type contains one of those two. The other types decide
	 * which service slot of the fallback camera class is set.
	 */
	private static final String BONJOUR_SOLVEVEX_FILE_BROWSING = "_ipeFileServ._tcp.";
	private static final String JMDNS_BONJOUR_SOLVEVEX_CAMERA_SETTING = "_ipeCamSet._tcp";
	private static final String JMDNS_BONJOUR_SOLVEVEX_DEVICE_SETTING = "_ipeDevSet._tcp";
	private static final String JMDNS_BONJOUR_SOLVEVEX_DEV_ANNOUNCE = "_ipeDevPub._udp";
	private static final String JMDNS_BONJOUR_MJPEG_STREAMER = "_mjpegStreamer._tcp";
	private static final String JMDNS_BONJOUR_SOLVEVEX_IPCAM = "_solvevexIpCam._tcp";
	/**
	 * Counters reachable through static access; both built-in scans reset all three to zero when
	 * they clear a non-empty list.
	 */
	public static int backCameraCount = 0;
	public static int frontCameraCount = 0;
	public static int externalCameraCount = 0;
	private final List<ICAndroidCamera> mAndroidCameras = new ArrayList<>();
	private final List<iDocCamCamera> miDocCamCameras = new ArrayList<>();
	private final List<ICNetCamera> mNetCameras = new ArrayList<>();
	private final List<ICUVCCamera> mUVCCameras = new ArrayList<>();
	/**
	 * Not final because addWebRTCCameras replaces it with the caller's list.
	 */
	private List<ICNetCameraWebRTC> mWebRTCCameras = new ArrayList<>();
	/**
	 * Counts for the built-in, USB and network lists. The built-in scans set them directly, while
	 * the USB and network callbacks post them, which works from any thread.
	 */
	private final MutableLiveData androidCameraCount = new MediatorLiveData<Integer>();
	private final MutableLiveData uvcCameraCount = new MediatorLiveData<Integer>();
	private final MutableLiveData netCameraCount = new MediatorLiveData<Integer>();
	/**
	 * Default camera slots 1 and 2, read and written only through getDefaultCamera and
	 * setDefaultCamera.
	 */
	private ICCamera camera1;
	private ICCamera camera2;
	/**
	 * Set by classifyBuiltInCamera when a telephoto or ultra-wide camera is found; a later scan
	 * that finds none leaves the earlier value in place.
	 */
	private ICAndroidCamera telescopeCamera;
	private ICAndroidCamera wideAngleCamera;
	/**
	 * Both monitors are created lazily and only while null, so stopMonitoring must null them
	 * before a restart can build new ones.
	 */
	private ICBonjourMonitor mBonjourMonitor;
	private USBMonitor mUSBMonitor;

	private ICCamerasManager() {
	}

	public static ICCamerasManager shared() {
		return ourInstance;
	}

	private static void logcat(String msg) {
		Log.d("ICCamerasManager", msg);
	}

	/**
	 * Clears the previously held list, which also empties it for anyone who got it from
	 * getWebRTCCameras, then keeps the caller's list itself as the new one.
	 */
	public void addWebRTCCameras(ArrayList<ICNetCameraWebRTC> list) {
		if (mWebRTCCameras.size() > 0) mWebRTCCameras.clear();
		mWebRTCCameras = list;
	}

	/**
	 * Sorts the built-in list into roles relative to entry 0 and rebuilds miDocCamCameras. Front
	 * is the first later camera of front type, telephoto is the first later back camera whose
	 * maximum hardware zoom beats entry 0's, and ultra-wide is the first later camera whose wide
	 * angle beats entry 0's. Indexes are handed out from 1 in the order normal, front, telephoto,
	 * ultra-wide, skipping missing roles. For example, [back zoom 10, front, back zoom 30] with no
	 * wider lens gives normal 1, front 2, telephoto 3.
	 */
	private void classifyBuiltInCamera() {
		ICAndroidCamera firstCamera = null;
		ICAndroidCamera frontCamera = null;
		if (!mAndroidCameras.isEmpty()) {
			firstCamera = mAndroidCameras.get(0);
			for (int index = 1; index < mAndroidCameras.size(); index++) {
				ICAndroidCamera camera = mAndroidCameras.get(index);
				if (camera.getCameraType().equals(ICAndroidCamera.CameraType.front)) {
					frontCamera = camera;
					break;
				}
			}
		}
		// An empty list leaves miDocCamCameras and the role fields untouched.
		if (firstCamera == null) return;

		ICAndroidCamera telescopicCamera = null;
		float maxZoom = firstCamera.getHardwareZoom(ICCamera.ValueType.maximum);
		for (int index = 1; index < mAndroidCameras.size(); index++) {
			ICAndroidCamera camera = mAndroidCameras.get(index);
			if (camera.getHardwareZoom(ICCamera.ValueType.maximum) > maxZoom && camera.getCameraType().equals(ICAndroidCamera.CameraType.back)) {
				logcat("Camera" + index + " is telescope camera");
				telescopicCamera = camera;
				break;
			}
		}

		ICAndroidCamera ultraWideAngleCamera = null;
		float wideAngle = firstCamera.getWideAngle();
		for (int index = 1; index < mAndroidCameras.size(); index++) {
			ICAndroidCamera camera = mAndroidCameras.get(index);
			if (camera.getWideAngle() > wideAngle) {
				logcat("Camera" + index + " is WideAngle camera");
				ultraWideAngleCamera = camera;
				break;
			}
		}

		// Only scanBuildInCamera2 calls this, so every entry is an ICAndroidCamera2, as the cast
		// in iDocCamCamera requires.
		miDocCamCameras.clear();
		int index = 0;
		miDocCamCameras.add(new iDocCamCamera(firstCamera, iDocCamType.normal, ++index));
		if (frontCamera != null) {
			miDocCamCameras.add(new iDocCamCamera(frontCamera, iDocCamType.front, ++index));
		}
		if (telescopicCamera != null) {
			miDocCamCameras.add(new iDocCamCamera(telescopicCamera, iDocCamType.telephoto, ++index));
			telescopeCamera = telescopicCamera;
		}
		if (ultraWideAngleCamera != null) {
			miDocCamCameras.add(new iDocCamCamera(ultraWideAngleCamera, iDocCamType.ultraWide, ++index));
			wideAngleCamera = ultraWideAngleCamera;
		}
	}

	/**
	 * Does nothing once a monitor exists; the listener below keeps mNetCameras in step with
	 * services appearing, changing and disappearing.
	 */
	private void configBonjourMonitor(Context context) {
		if (mBonjourMonitor != null) return;

		mBonjourMonitor = new ICBonjourMonitor(context, new ICBonjourMonitor.ServiceListener() {
			// A service whose name equals a known camera's model is handled as an update.
			// Otherwise a new camera is built only for the streamer or IP camera types, with its
			// class picked from the service name.
			@Override
			public void onServiceFound(NsdServiceInfo nsdServiceInfo) {
				ICCamerasManager.logcat("onServiceFound: " + nsdServiceInfo);
				ICCamera targetCamera = null;
				for (ICNetCamera c : mNetCameras) {
					if (c.model().equals(nsdServiceInfo.getServiceName())) {
						ICCamerasManager.logcat(" ServiceName: "+ nsdServiceInfo.getServiceName());
						this.onServiceUpdate(nsdServiceInfo);
						targetCamera = c;
						break;
					}
				}

				if (targetCamera == null) {
					String hostName = nsdServiceInfo.getHost().getHostAddress();
					String typeName = nsdServiceInfo.getServiceType();
					logcat("nsdServiceInfo : " + nsdServiceInfo);
					logcat("HostAddress : " + hostName);
					logcat("type : " + typeName);
					// Uses contains rather than equals because found types carry a leading dot, as
					// in "._mjpegStreamer._tcp".
					if (typeName.contains(JMDNS_BONJOUR_SOLVEVEX_IPCAM) || typeName.contains(JMDNS_BONJOUR_MJPEG_STREAMER)) {
						String serviceName = nsdServiceInfo.getServiceName();
						logcat("serviceName : " + serviceName);
						ICNetCamera netCamera;
						// The checks run in this order, so a name such as "iDocCam_2" gets
						// ICNetCameraiDocCam, and a name matching none of the tests falls to
						// ICNetCameraiZiggi.
						if (serviceName.startsWith("VZXU_")) {
							netCamera = new ICNetCameraVZX_Ultra(hostName);
							((ICNetCameraVZX_Ultra) netCamera).setIpCamNetService(nsdServiceInfo);
						} else if (serviceName.contains("VZ-X")) {
							netCamera = new ICNetCameraVZX(hostName);
							((ICNetCameraVZX) netCamera).setIpCamNetService(nsdServiceInfo);
						} else if (serviceName.startsWith("iDocCam_")) {
							netCamera = new ICNetCameraiDocCam(hostName);
							((ICNetCameraiDocCam) netCamera).setIpCamNetService(nsdServiceInfo);
						} else if (serviceName.startsWith("Visualizer_")) {
							netCamera = new ICNetCameraVisualizer(hostName);
							((ICNetCameraVisualizer) netCamera).setIpCamNetService(nsdServiceInfo);
						} else if (serviceName.startsWith("Whiteboard_")) {
							netCamera = new ICNetCameraWhiteboard(hostName);
							((ICNetCameraWhiteboard) netCamera).setIpCamNetService(nsdServiceInfo);
						} else {
							netCamera = new ICNetCameraiZiggi(hostName);
							// The cast reaches the per-type service setters; a type matching none
							// of the four cases leaves all of them unset.
							ICNetCameraiZiggi ziggi = (ICNetCameraiZiggi) netCamera;
							// Service types of newly found services carry a leading dot
							switch (nsdServiceInfo.getServiceType()) {
								case "._ipeDevPub._udp":
									ziggi.setDeviceNetService(nsdServiceInfo);
									break;
								case "._ipeDevSet._tcp":
									ziggi.setDevSettingNetService(nsdServiceInfo);
									break;
								case "._mjpegStreamer._tcp":
									ziggi.setStreamNetService(nsdServiceInfo);
									break;
								case "._ipeCamSet._tcp":
									ziggi.setCamSettingNetService(nsdServiceInfo);
									break;
							}
						}

						synchronized (this) {
							mNetCameras.add(netCamera);
							netCameraCount.postValue(mNetCameras.size());
						}
					}
				}
			}

			// Drops the camera whose model equals the lost service's name and broadcasts
			// ICCameraDetached with its UUID; an unknown name changes nothing.
			@Override
			public void onServiceLost(NsdServiceInfo nsdServiceInfo) {
				logcat("onServiceLost: " + nsdServiceInfo);
				ICCamera targetCamera = null;
				for (ICNetCamera c : mNetCameras) {
					if (c.model().equals(nsdServiceInfo.getServiceName())) {
						targetCamera = c;
						break;
					}
				}
				if (targetCamera == null) return;

				synchronized (this) {
					mNetCameras.remove(targetCamera);
					netCameraCount.postValue(mNetCameras.size());
				}
				sendCameraNotification(targetCamera, ICCameraDetached);
			}

			// Refreshes the stored service of the camera whose model equals the service name, then
			// broadcasts ICCameraUpdated; unknown names are ignored.
			@Override
			public void onServiceUpdate(NsdServiceInfo nsdServiceInfo) {
				logcat("onServiceUpdate: " + nsdServiceInfo);
				ICCamera targetCamera = null;
				for (ICNetCamera c : mNetCameras) {
					if (c.model().equals(nsdServiceInfo.getServiceName())) {
						targetCamera = c;
						break;
					}
				}
				if (targetCamera == null) return;

				String hostName = nsdServiceInfo.getHost().getHostAddress();
				String typeName = nsdServiceInfo.getServiceType();

				logcat("HostAddress Update: " + hostName);
				logcat("type Update: " + typeName);
				if (targetCamera instanceof ICNetCameraVZX) {
					((ICNetCameraVZX) targetCamera).setIpCamNetService(nsdServiceInfo);
				} else if (targetCamera instanceof ICNetCameraiDocCam) {
					// iDocCam cameras keep their service unchanged
				} else if (targetCamera instanceof ICNetCameraVisualizer) {
					((ICNetCameraVisualizer) targetCamera).setIpCamNetService(nsdServiceInfo);
				} else if (targetCamera instanceof ICNetCameraWhiteboard) {
					((ICNetCameraWhiteboard) targetCamera).setIpCamNetService(nsdServiceInfo);
				} else {
					ICNetCameraiZiggi ziggi = (ICNetCameraiZiggi) targetCamera;
					// Unlike the found path, these cases are the constants without a leading dot,
					// so only a type string equal to one of them is stored; any other type leaves
					// the camera as it was.
					switch (nsdServiceInfo.getServiceType()) {
						case JMDNS_BONJOUR_SOLVEVEX_DEV_ANNOUNCE:
							ziggi.setDeviceNetService(nsdServiceInfo);
							break;
						case JMDNS_BONJOUR_SOLVEVEX_DEVICE_SETTING:
							ziggi.setDevSettingNetService(nsdServiceInfo);
							break;
						case JMDNS_BONJOUR_MJPEG_STREAMER:
							ziggi.setStreamNetService(nsdServiceInfo);
							break;
						case JMDNS_BONJOUR_SOLVEVEX_CAMERA_SETTING:
							ziggi.setCamSettingNetService(nsdServiceInfo);
							break;
					}
				}

				if (mNetCameras.contains(targetCamera)) {
					sendCameraNotification(targetCamera, ICCameraUpdated);
				}
			}

			// Broadcasts through the context passed to configBonjourMonitor, with the camera UUID
			// under ICCameraUUID.
			private void sendCameraNotification(ICCamera camera, String action) {
				Intent intent = new Intent(action);
				intent.putExtra(ICCameraUUID, camera.getUUID());
				context.sendBroadcast(intent);
			}
		});
	}

	/**
	 * Builds a new list in the order network, USB, built-in, WebRTC; getCameraByID returns the
	 * first UUID match in that order.
	 */
	public List<ICCamera> getAllCameras() {
		List<ICCamera> result = new ArrayList<>(mNetCameras);
		result.addAll(mUVCCameras);
		result.addAll(mAndroidCameras);
		result.addAll(mWebRTCCameras);
		return result;
	}

	public List<ICAndroidCamera> getAndroidCameras() {
		return mAndroidCameras;
	}

	public ICCamera getCameraByID(String deviceid) {
		for (ICCamera camera : getAllCameras()) {
			if (camera.getUUID().equals(deviceid)) return camera;
		}
		return null;
	}

	/**
	 * Searches built-in, network, USB, then WebRTC with equalsByUUID and returns the first hit. An
	 * empty string returns null, and a null one throws at length().
	 */
	public ICCamera getCameraByUUID(String uuid) {
		if (uuid.length() > 0) {
			for (ICCamera c : mAndroidCameras) {
				if (c.equalsByUUID(uuid)) {
					return c;
				}
			}
			for (ICCamera c : mNetCameras) {
				if (c.equalsByUUID(uuid)) {
					return c;
				}
			}
			for (ICCamera c : mUVCCameras) {
				if (c.equalsByUUID(uuid)) {
					return c;
				}
			}
			for (ICCamera c : mWebRTCCameras) {
				if (c.equalsByUUID(uuid)) {
					return c;
				}
			}
		}
		return null;
	}

	/**
	 * An unknown selector returns null.
	 */
	public MutableLiveData<Integer> getCameraCountLiveData(int liveDataType) {
		MutableLiveData result = null;
		switch (liveDataType) {
			case liveDataBuildInCamera:
				result = androidCameraCount;
				break;
			case liveDataUVCCamera:
				result = uvcCameraCount;
				break;
			case liveDataNetCamera:
				result = netCameraCount;
				break;
		}
		return result;
	}

	/**
	 * Only slots 1 and 2 exist; any other index returns null.
	 */
	public ICCamera getDefaultCamera(int index) {
		ICCamera result = null;
		if (index == 1) {
			result = camera1;
		} else if (index == 2) {
			result = camera2;
		}
		return result;
	}

	/**
	 * Returns the held list itself, so callers see later additions and removals.
	 */
	public List<ICNetCamera> getNetCameras() {
		synchronized (this) {
			return mNetCameras;
		}
	}

	public ICAndroidCamera getTelescopeCamera() {
		return telescopeCamera;
	}

	public USBMonitor getUSBMonitor() {
		return mUSBMonitor;
	}

	/**
	 * Returns the held list itself, so callers see cameras added and removed by the USB callbacks.
	 */
	public List<ICUVCCamera> getUVCCameras() {
		synchronized (this) {
			return mUVCCameras;
		}
	}

	public List<ICNetCameraWebRTC> getWebRTCCameras() {
		return mWebRTCCameras;
	}

	public ICAndroidCamera getWideAngleCamera() {
		return wideAngleCamera;
	}

	public List<iDocCamCamera> getiDocCamCameras() {
		return miDocCamCameras;
	}

	/**
	 * Removes the first network camera whose UUID matches and posts the new count; with no match,
	 * nothing changes and nothing is posted.
	 */
	public void removeNetCamera(String deviceid) {
		ICCamera camera = null;
		for (ICNetCamera cam : mNetCameras) {
			if (cam.equalsByUUID(deviceid)) {
				camera = cam;
				break;
			}
		}
		if (camera != null) {
			synchronized (this) {
				mNetCameras.remove(camera);
				netCameraCount.postValue(mNetCameras.size());
			}
		}
	}

	/**
	 * Uses the single-argument startMonitoring, which scans built-ins again and rebuilds both
	 * monitors after stopMonitoring has nulled them.
	 */
	public synchronized void restartMonitoring(Context context, boolean includeNI) {
		stopMonitoring();
		startMonitoring(context);
	}

	/**
	 * Legacy camera API scan that adds one ICAndroidCamera1 per camera index. It does not run
	 * classifyBuiltInCamera, so miDocCamCameras keeps its previous entries. Because setValue is
	 * used, this must run on the main thread.
	 */
	public synchronized void scanBuildInCamera1(Context context) {
		if (!mAndroidCameras.isEmpty()) {
			mAndroidCameras.clear();
			frontCameraCount = backCameraCount = externalCameraCount = 0;
		}
		int cameraNum = Camera.getNumberOfCameras();
		mAndroidCameras.clear();
		for (int index = 0; index < cameraNum; index++) {
			mAndroidCameras.add(new ICAndroidCamera1(index, context));
		}
		androidCameraCount.setValue(mAndroidCameras.size());
	}

	/**
	 * If the camera ID list cannot be read, the empty array stays and the count is set to 0. A
	 * missing camera service returns after the list is cleared but before the count is touched.
	 */
	public void scanBuildInCamera2(Context context) {
		if (!mAndroidCameras.isEmpty()) {
			mAndroidCameras.clear();
			frontCameraCount = backCameraCount = externalCameraCount = 0;
		}
		CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		if (manager == null) return;

		String[] cameraIds = {};
		try {
			cameraIds = manager.getCameraIdList();
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
		for (String id : cameraIds) {
			ICAndroidCamera2 camera2 = new ICAndroidCamera2(manager, id);
			mAndroidCameras.add(camera2);
		}

		androidCameraCount.setValue(mAndroidCameras.size());
		// Runs after the list is complete, since each role is judged against every entry.
		classifyBuiltInCamera();
	}

	/**
	 * Indexes other than 1 and 2 are ignored.
	 */
	public void setDefaultCamera(ICCamera camera, int index) {
		if (index == 1) {
			camera1 = camera;
		} else if (index == 2) {
			camera2 = camera;
		}
	}

	/**
	 * Order matters: built-ins are scanned first, then USB unless SDK_INT is 29, then network
	 * discovery. The context must be an Activity for the cast used by the failure toast.
	 */
	public void startMonitoring(Context context) {
		boolean isSamsungS10 = false;
		if (Build.VERSION.SDK_INT == 29) {
			isSamsungS10 = true;
		}

		scanBuildInCamera2(context);

		if (!isSamsungS10) {
			try {
				// A failure here is shown in a toast on the UI thread and does not stop network
				// discovery from starting.
				scanUVCCamera(context);
			} catch (Exception e) {
				e.printStackTrace();
				((Activity) context).runOnUiThread(() -> Toast.makeText(context, "scan UVCCamera failed", Toast.LENGTH_LONG).show());
			}
		}

		configBonjourMonitor(context);
		// discoverServices runs on its own thread with the streamer and IP camera types;
		// configBonjourMonitor must run first so mBonjourMonitor is set.
		Thread serviceDiscoverThread = new Thread(() -> {
			String[] serviceTypes = {JMDNS_BONJOUR_MJPEG_STREAMER, JMDNS_BONJOUR_SOLVEVEX_IPCAM};
			mBonjourMonitor.discoverServices(serviceTypes);
		});
		serviceDiscoverThread.start();
	}

	/**
	 * Creates and registers the USB monitor once; its listener keeps mUVCCameras in step with
	 * attached devices.
	 */
	private void scanUVCCamera(Context context) {
		if (mUSBMonitor != null) return;

		mUSBMonitor = new USBMonitor(context, new USBMonitor.OnDeviceConnectListener() {
			// Ignores a device whose product ID is already listed, so a second device with the
			// same product ID is not added. Otherwise the product ID picks the camera class, and
			// IDs absent from the switch add nothing.
			@Override
			public void onAttach(UsbDevice device) {
				if (device == null) return;

				logcat(device.getProductName() + " onAttach");
				logcat("ProductID  : " + device.getProductId());
				logcat("VendorID  : " + device.getVendorId());

				synchronized (this) {
					for (ICUVCCamera u : mUVCCameras) {
						if (u.getProductID() == device.getProductId()) return;
					}
				}

				ICUVCCamera uvcCamera = null;
				switch (device.getProductId()) {
					case 0x224:
						uvcCamera = new ICUVCCameraV4K_AIT(device);
						break;
					// This ID yields a camera only when the product name matches exactly; any
					// other name adds nothing.
					case 0xC001:
						if (device.getProductName().equals("SOLVEVEX TOTEM 360")) {
							uvcCamera = new ICUVCCameraTotem360(device);
						}
						break;
					case 0xC002:
						uvcCamera = new ICUVCCameraTotem180(device);
						break;
					case 0xD000:
						uvcCamera = new ICUVCCameraDoCam(device);
						break;
					case 0xD002:
						uvcCamera = new ICUVCCameraV4K_PRO(device);
						break;
					case 0xD006:
						uvcCamera = new ICUVCCameraTotem120(device);
						break;
					case 0xD00C:
						uvcCamera = new ICUVCCameraP2V_Ultra(device);
						break;
					case 0xD00D:
						uvcCamera = new ICUVCCameraMP_8M(device);
						break;
					case 0xD00E:
						uvcCamera = new ICUVCCameraV4K_PRO_120(device);
						break;
					case 0xD00F:
						uvcCamera = new ICUVCCameraV4K_ULTRA(device);
						break;
					case 0xD020:
					case 0xD021:
					case 0xD120:
					case 0xD121:
						uvcCamera = new ICUVCCameraVZR(device);
						break;
					case 0xD023:
						uvcCamera = new ICUVCCameraVZR_ULTRA(device);
						break;
					case 0xD123:
						uvcCamera = new ICUVCCameraVZX_ULTRA(device);
						break;
					case 0xD001:
					case 0xD008:
					case 0xD009:
					case 0x227:
						uvcCamera = new ICUVCCameraV4K_Sunplus(device);
						break;
				}

				if (uvcCamera != null) {
					synchronized (this) {
						mUVCCameras.add(uvcCamera);
						uvcCameraCount.postValue(mUVCCameras.size());
					}
				}
			}

			// Passes the control block to each listed camera whose USB device equals the connected
			// one.
			@Override
			public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
				if (device == null) return;

				logcat(device.getProductName() + "  onConnect");
				synchronized (this) {
					for (ICUVCCamera u : mUVCCameras) {
						if (u.mUsbDevice.equals(device)) {
							u.onConnect(ctrlBlock);
						}
					}
				}
			}

			@Override
			public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
				if (device == null) return;

				logcat(device.getProductName() + "  onDisconnect");
			}

			// Removes the last listed camera with the same product ID and posts the new count;
			// with no match, the unchanged count is posted.
			@Override
			public void onDettach(UsbDevice device) {
				if (device == null) return;

				logcat(device.getProductName() + "  onDettach");

				synchronized (this) {
					ICUVCCamera uvcCamera = null;
					for (ICUVCCamera u : mUVCCameras) {
						if (u.getProductID() == device.getProductId()) uvcCamera = u;
					}
					synchronized (this) {
						mUVCCameras.remove(uvcCamera);
						uvcCameraCount.postValue(mUVCCameras.size());
					}
				}
			}

			@Override
			public void onCancel(UsbDevice device) {
				if (device == null) return;

				logcat(device.getProductName() + "  onCancel");
			}
		});

		mUSBMonitor.register();
	}

	/**
	 * Same sequence as startMonitoring(Context), but USB scanning runs only when deviceAttach is
	 * true and network discovery only when deviceExtAccess is true.
	 */
	public void startMonitoring(Context context, boolean includeNI, boolean deviceAttach, boolean deviceExtAccess) {
		boolean isSamsungS10 = false;
		if (Build.VERSION.SDK_INT == 29) {
			isSamsungS10 = true;
		}

		scanBuildInCamera2(context);

		if (!isSamsungS10) {
			if (deviceAttach) {
				try {
					scanUVCCamera(context);
				} catch (Exception e) {
					e.printStackTrace();
					((Activity) context).runOnUiThread(() -> Toast.makeText(context, "scan UVCCamera failed", Toast.LENGTH_LONG).show());
				}
			}
		}

		if (deviceExtAccess) {
			configBonjourMonitor(context);
			Thread serviceDiscoverThread = new Thread(() -> {
				String[] serviceTypes = {JMDNS_BONJOUR_MJPEG_STREAMER, JMDNS_BONJOUR_SOLVEVEX_IPCAM};
				mBonjourMonitor.discoverServices(serviceTypes);
			});
			serviceDiscoverThread.start();
		}
	}

	/**
	 * Nulling both fields lets the next startMonitoring build and register new monitors; the
	 * camera lists themselves are kept.
	 */
	public void stopMonitoring() {
		if (mBonjourMonitor != null) {
			mBonjourMonitor.stopServiceDiscovery();
			mBonjourMonitor = null;
		}
		if (mUSBMonitor != null) {
			mUSBMonitor.unregister();
			mUSBMonitor = null;
		}
	}

	/**
	 * Role labels assigned by classifyBuiltInCamera; string() gives the display text.
	 */
	public enum iDocCamType {
		normal("Normal"), front("Front"), telephoto("Telephoto"), ultraWide("Ultra Wide");

		private final String type;

		iDocCamType(String type) {
			this.type = type;
		}

		public String string() {
			return type;
		}
	}

	/**
	 * Pairs a built-in camera with its role and its 1-based position. The constructor casts to
	 * ICAndroidCamera2 and throws ClassCastException for any other ICAndroidCamera.
	 */
	public static class iDocCamCamera {
		private final ICAndroidCamera2 mCamera;
		private final iDocCamType camType;
		private final int mIndex;

		public iDocCamCamera(ICAndroidCamera camera, iDocCamType type, int index) {
			mCamera = (ICAndroidCamera2) camera;
			camType = type;
			mIndex = index;
		}

		public ICAndroidCamera2 getCamera() {
			return mCamera;
		}

		public int getIndex() {
			return mIndex;
		}

		public iDocCamType getType() {
			return camType;
		}
	}
}
