/*
 * Checks how the shared ICCamerasManager finds three kinds of camera. Built-in ones come from
 * Camera2 characteristics set on Robolectric's CameraManager shadow. USB ones come from the
 * UsbManager shadow and from attach and detach broadcasts. Network ones are announced over NSD by
 * FakeCameraServer. After startMonitoring(app) all three kinds are found, while scanBuildInCamera2
 * reads the built-in cameras alone. Results are read from the manager's camera lists and from the
 * count LiveData each kind publishes. The manager is a singleton whose state lasts across tests,
 * so each test starts with zeroed name counters and ends with monitoring stopped and the net and
 * USB lists emptied.
 */
package com.solvevex.android.camerakit;

import static com.solvevex.android.camerakit.FakeCameraServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.SizeF;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowNsdManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ICCamerasManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same instance in every test, which is why tearDown has to undo what each test leaves in
     * it.
     */
    private final ICCamerasManager manager = ICCamerasManager.shared();

    /**
     * Builds a device whose path ends in the product id written in decimal, so 0xD000 gives
     * /dev/bus/usb/001/53248. Only the product id and product name differ between devices made
     * here, and the serial reader answers "1" to any package.
     */
    static UsbDevice usbDevice(int productId, String productName) {
        return new UsbDevice.Builder("/dev/bus/usb/001/" + productId, 0x1778, productId, 239, 2, 1, "SOLVEVEX",
                productName, "1.00", new UsbConfiguration[0], "1", false, false, false, false, true).build(new IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    /**
     * Registers a camera under id whose only differing traits are facing, maximum digital zoom and
     * one focal length. The 6 by 4 sensor is the same for all, so among cameras made here the
     * focal length alone sets the field of view.
     */
    static void addCamera(String id, int facing, float maxZoom, float focalLength) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, maxZoom);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6, 4));
        shadowOf(characteristics).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{focalLength});
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera(id, characteristics);
    }

    /**
     * Sends the intent the manager's USB handling reacts to, with the device under EXTRA_DEVICE.
     * It then calls await with a condition that holds from the start, before the caller asserts on
     * the lists.
     */
    private void usbBroadcast(String action, UsbDevice device) {
        app.sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device));
        await(() -> true);
    }

    @Before
    public void setUp() {
        // camera names count on from cameras made earlier in this JVM (ICAndroidCamera1 too)
        ICCamerasManager.backCameraCount = ICCamerasManager.frontCameraCount = 0;
    }

    @After
    public void tearDown() {
        // Stops monitoring and empties the net and UVC lists, which the singleton would otherwise
        // carry into the next test; the built-in list is left as it is.
        manager.stopMonitoring();
        manager.getNetCameras().clear();
        manager.getUVCCameras().clear();
    }

    @Test
    public void startMonitoringFindsEveryKindOfCameraAndDropsOneThatLeaves() throws Exception {
        // The two cameras and the DocCam are in place before startMonitoring, so they are found
        // without any attach broadcast.
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 4, 4);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, 1, 3);
        UsbDevice docCam = usbDevice(0xD000, "SOLVEVEX DocCam");
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(docCam, true);
        manager.startMonitoring(app);

        FakeCameraServer server = new FakeCameraServer();
        // Each name goes out as _solvevexIpCam._tcp except iZiggi-HD, which goes out as
        // _mjpegStreamer._tcp; the asserted kinds below show which name makes which class.
        String[] names = {"VZ-X_0001", "iDocCam_0002", "Visualizer_0003", "Whiteboard_0004", "iZiggi-HD"};
        for (String name : names) {
            server.announce(name.equals("iZiggi-HD") ? "_mjpegStreamer._tcp" : "_solvevexIpCam._tcp", name);
        }
        // A second announcement of VZ-X_0001: the list below still holds five cameras, so a repeat
        // is not added twice.
        server.announce("_solvevexIpCam._tcp", "VZ-X_0001");
        server.stop();

        List<Class<?>> kinds = new ArrayList<>();
        for (ICNetCamera camera : manager.getNetCameras()) kinds.add(camera.getClass());
        // The list keeps announcement order: VZ-X, iDocCam, Visualizer, Whiteboard, then iZiggi.
        assertEquals(List.of(ICNetCameraVZX.class, ICNetCameraiDocCam.class, ICNetCameraVisualizer.class,
                ICNetCameraWhiteboard.class, ICNetCameraiZiggi.class), kinds);
        // For the MJPEG streamer the model is the service name itself.
        assertEquals("iZiggi-HD", manager.getNetCameras().get(4).model());
        assertEquals(5, (int) manager.getCameraCountLiveData(ICCamerasManager.liveDataNetCamera).getValue());
        assertEquals(ICUVCCameraDoCam.class, manager.getUVCCameras().get(0).getClass());
        assertEquals(1, (int) manager.getCameraCountLiveData(ICCamerasManager.liveDataUVCCamera).getValue());
        // Two built-in cameras, named "Back Camera" and "Front Camera" because setUp reset both
        // counters to zero.
        assertEquals(2, (int) manager.getCameraCountLiveData(ICCamerasManager.liveDataBuildInCamera).getValue());
        assertEquals("Back Camera", manager.getAndroidCameras().get(0).model());
        assertEquals("Front Camera", manager.getAndroidCameras().get(1).model());

        NsdServiceInfo lost = new NsdServiceInfo();
        lost.setServiceName("iDocCam_0002");
        lost.setServiceType("_solvevexIpCam._tcp");
        // The loss is reported through the discovery listener the manager registered for that
        // service type. The count drops from 5 to 4 once it is handled, which the await below
        // waits for.
        shadowOf(app.getSystemService(NsdManager.class)).getDiscoveryListeners("_solvevexIpCam._tcp").get(0).onServiceLost(lost);
        await(() -> Integer.valueOf(4).equals(manager.getCameraCountLiveData(ICCamerasManager.liveDataNetCamera).getValue()));
        assertTrue(manager.getNetCameras().stream().noneMatch(c -> c instanceof ICNetCameraiDocCam));

        // The device leaves the shadow's list and then the detach broadcast arrives; after both,
        // the list and its count are back to zero.
        shadowOf(app.getSystemService(UsbManager.class)).removeUsbDevice(docCam);
        usbBroadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, docCam);
        assertTrue(manager.getUVCCameras().isEmpty());
        assertEquals(0, (int) manager.getCameraCountLiveData(ICCamerasManager.liveDataUVCCamera).getValue());
    }

    /**
     * An NSD resolve that fails with FAILURE_ALREADY_ACTIVE is not the end. The manager registers
     * a new resolve listener for the same service, and only that new one is answered here.
     */
    @Test
    public void aResolveRefusedWhileAnotherRunsIsAskedForAgain() {
        manager.startMonitoring(app);
        // Waits until discovery for _solvevexIpCam._tcp has a listener, since onServiceFound is
        // then called on that listener directly.
        ShadowNsdManager nsd = FakeCameraServer.awaitDiscovery("_solvevexIpCam._tcp");
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("Visualizer_0003");
        found.setServiceType("_solvevexIpCam._tcp");
        nsd.getDiscoveryListeners("_solvevexIpCam._tcp").get(0).onServiceFound(found);
        NsdManager.ResolveListener refused = nsd.getResolveListeners(found).get(0);
        // as an older platform answers while it resolves another service
        refused.onResolveFailed(found, NsdManager.FAILURE_ALREADY_ACTIVE);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName("Visualizer_0003");
        // The resolved record's type has a leading dot that the found one lacks, and it still
        // yields a Visualizer camera.
        resolved.setServiceType("._solvevexIpCam._tcp");
        resolved.setHost(InetAddress.getLoopbackAddress());
        resolved.setPort(80);
        for (NsdManager.ResolveListener listener : nsd.getResolveListeners(found)) {
            if (listener != refused) listener.onServiceResolved(resolved);
        }
        await(() -> manager.getNetCameras().size() == 1);
        assertEquals(ICNetCameraVisualizer.class, manager.getNetCameras().get(0).getClass());
    }

    /**
     * Only some attached products become UVC cameras. Product 0xC001 is refused when named TOTEM
     * 180 but taken when named TOTEM 360, so the name counts as well as the id. An unknown Webcam
     * is ignored, and a second VZ-R with the same product id adds nothing.
     */
    @Test
    public void attachTakesKnownProductsOnlyOncePerProduct() {
        manager.startMonitoring(app);
        // Waiting for the MJPEG discovery makes sure startMonitoring has got as far as starting
        // discovery before any broadcast is sent.
        FakeCameraServer.awaitDiscovery("_mjpegStreamer._tcp");
        usbBroadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, usbDevice(0xC001, "SOLVEVEX TOTEM 180"));
        usbBroadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, usbDevice(0x1234, "Webcam"));
        assertTrue(manager.getUVCCameras().isEmpty());
        usbBroadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, usbDevice(0xC001, "SOLVEVEX TOTEM 360"));
        usbBroadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, usbDevice(0xD020, "VZ-R"));
        usbBroadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, usbDevice(0xD020, "VZ-R"));
        assertEquals(2, manager.getUVCCameras().size());
        assertEquals(ICUVCCameraTotem360.class, manager.getUVCCameras().get(0).getClass());
        assertEquals(ICUVCCameraVZR.class, manager.getUVCCameras().get(1).getClass());
    }

    /**
     * Four cameras: back with zoom 2 and focal length 4, front with 1 and 5, back with 10 and 12,
     * and back with 2 and 2. Each gets one role in list order, with types in declaration order and
     * index i + 1. Camera 2, with the highest zoom and longest lens, is the telescope camera.
     * Camera 3, whose focal length of 2 gives the widest view on the shared sensor, is the
     * wide-angle one.
     */
    @Test
    public void builtInCamerasAreGivenRolesByZoomAndFieldOfView() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 2, 4);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, 1, 5);
        addCamera("2", CameraCharacteristics.LENS_FACING_BACK, 10, 12);
        addCamera("3", CameraCharacteristics.LENS_FACING_BACK, 2, 2);
        manager.scanBuildInCamera2(app);

        List<ICAndroidCamera> cameras = manager.getAndroidCameras();
        List<ICCamerasManager.iDocCamCamera> roles = manager.getiDocCamCameras();
        assertEquals(4, roles.size());
        ICCamerasManager.iDocCamType[] types = ICCamerasManager.iDocCamType.values();
        for (int i = 0; i < 4; i++) {
            assertSame(types[i], roles.get(i).getType());
            assertSame(cameras.get(i), roles.get(i).getCamera());
            assertEquals(i + 1, roles.get(i).getIndex());
        }
        assertSame(cameras.get(2), manager.getTelescopeCamera());
        assertSame(cameras.get(3), manager.getWideAngleCamera());
        // The third back camera gets a number in its name, counted from the counter reset in
        // setUp.
        assertEquals("Back Camera (3)", cameras.get(3).model());
    }
}
