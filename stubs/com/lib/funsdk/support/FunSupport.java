// Stand-in for the camera SDK's main helper (com.lib.funsdk.support.FunSupport). Cameras are
// devices, so this plain stand-in, written for this project from its callers, answers from a
// setting: Java system property "funsdk.devices" = comma-separated "serial:name" (a camera on the
// network, online) or "serial:name:new" (powered on, not yet on the network; only Wi-Fi quick
// config finds it). A serial not listed is offline.
package com.lib.funsdk.support;

import android.os.Handler;
import android.os.Looper;

import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunLoginType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton front of the camera SDK. Requests return whether they were sent; their results come
 * later on the main thread through every registered listener. The setting is read on each request,
 * and one FunDevice object is kept per serial so that getId() and findDeviceById() match. A camera
 * found by Wi-Fi quick config loses its ":new" mark in the setting, so it is online from then on.
 */
public class FunSupport {

    public static final String DEVICES_PROPERTY = "funsdk.devices";
    private static final String NEW_MARK = ":new";
    private static final long WIFI_CONFIG_DELAY = 3000;
    private static final int ERROR_NOT_ON_NETWORK = -1;

    private static FunSupport instance;

    private final List<OnFunDeviceListener> deviceListeners = new ArrayList<>();
    private final List<OnFunDeviceWiFiConfigListener> wifiConfigListeners = new ArrayList<>();
    private final Map<String, FunDevice> devices = new LinkedHashMap<>();
    private final List<FunDevice> lanDeviceList = new ArrayList<>();
    private FunLoginType loginType = FunLoginType.LOGIN_BY_INTENTT;
    private Handler wifiConfigHandler;
    private Runnable wifiConfigTask;

    public static synchronized FunSupport getInstance() {
        if (instance == null) {
            instance = new FunSupport();
        }
        return instance;
    }

    public synchronized void setLoginType(FunLoginType loginType) {
        this.loginType = loginType;
    }

    /**
     * The stand-in has no account server; a login with a user name is accepted.
     */
    public boolean login(String userName, String password) {
        return userName != null && password != null;
    }

    public synchronized void registerOnFunDeviceListener(OnFunDeviceListener listener) {
        if (listener != null && !deviceListeners.contains(listener)) {
            deviceListeners.add(listener);
        }
    }

    public synchronized void registerOnFunDeviceWiFiConfigListener(OnFunDeviceWiFiConfigListener listener) {
        if (listener != null && !wifiConfigListeners.contains(listener)) {
            wifiConfigListeners.add(listener);
        }
    }

    public synchronized void removeOnFunDeviceListener(OnFunDeviceListener listener) {
        deviceListeners.remove(listener);
    }

    public synchronized void removeOnFunDeviceWiFiConfigListener(OnFunDeviceWiFiConfigListener listener) {
        wifiConfigListeners.remove(listener);
    }

    /**
     * Reports the device of this serial through onDeviceStatusChanged: online when the setting
     * lists it on the network, else offline.
     */
    public boolean requestDeviceStatus(final FunDevType devType, final String devSn) {
        if (devSn == null || devSn.length() == 0) {
            return false;
        }
        final Camera camera = findCamera(devSn);
        final boolean online = camera != null && !camera.isNew;
        post(new Runnable() {
            @Override
            public void run() {
                FunDevice device = getDevice(devSn);
                device.devName = camera != null ? camera.name : (device.devName == null ? devSn : device.devName);
                device.devStatus = online ? FunDevStatus.STATUS_ONLINE : FunDevStatus.STATUS_OFFLINE;
                if (devType != null) {
                    device.devType = devType;
                }
                for (OnFunDeviceListener listener : deviceListeners()) {
                    listener.onDeviceStatusChanged(device);
                }
            }
        });
        return true;
    }

    /**
     * Fills the LAN list with the cameras on the network, then calls onLanDeviceListChanged.
     */
    public boolean requestLanDeviceList() {
        final List<Camera> cameras = readCameras();
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (FunSupport.this) {
                    lanDeviceList.clear();
                    for (Camera camera : cameras) {
                        if (!camera.isNew) {
                            lanDeviceList.add(onlineDevice(camera));
                        }
                    }
                }
                for (OnFunDeviceListener listener : deviceListeners()) {
                    listener.onLanDeviceListChanged();
                }
            }
        });
        return true;
    }

    public synchronized List<FunDevice> getLanDeviceList() {
        return lanDeviceList;
    }

    /**
     * Keeps the login of the device with this serial; the stand-in reports nothing for it.
     */
    public synchronized boolean requestDeviceLogin(FunDevice funDevice) {
        if (funDevice == null || funDevice.devSn == null || funDevice.devSn.length() == 0) {
            return false;
        }
        FunDevice device = getDevice(funDevice.devSn);
        device.loginName = funDevice.loginName;
        device.loginPsw = funDevice.loginPsw;
        return true;
    }

    /**
     * Reports onDeviceAddedSuccess for a camera on the network, else onDeviceAddedFailed(-1).
     */
    public boolean requestDeviceAdd(FunDevice funDevice) {
        if (funDevice == null || funDevice.devSn == null || funDevice.devSn.length() == 0) {
            return false;
        }
        Camera camera = findCamera(funDevice.devSn);
        final boolean online = camera != null && !camera.isNew;
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceListener listener : deviceListeners()) {
                    if (online) {
                        listener.onDeviceAddedSuccess();
                    } else {
                        listener.onDeviceAddedFailed(ERROR_NOT_ON_NETWORK);
                    }
                }
            }
        });
        return true;
    }

    /**
     * After WIFI_CONFIG_DELAY ms, takes the first camera marked ":new" in the setting onto the
     * network and reports it through onDeviceWiFiConfigSetted. With none, nothing is reported. A
     * new start replaces a pending one.
     */
    public synchronized boolean startWiFiQuickConfig(String ssid, String cfgThis, String cfgThat,
            String gatewayIp, int encryptType, int wifiType, String mac, int timeout) {
        if (ssid == null || ssid.length() == 0) {
            return false;
        }
        stopWiFiQuickConfig();
        wifiConfigHandler = new Handler(Looper.getMainLooper());
        wifiConfigTask = new Runnable() {
            @Override
            public void run() {
                synchronized (FunSupport.this) {
                    if (wifiConfigTask != this) {
                        return;
                    }
                    wifiConfigTask = null;
                    wifiConfigHandler = null;
                }
                Camera camera = joinFirstNewCamera();
                if (camera == null) {
                    return;
                }
                FunDevice device = onlineDevice(camera);
                for (OnFunDeviceWiFiConfigListener listener : wifiConfigListeners()) {
                    listener.onDeviceWiFiConfigSetted(device);
                }
            }
        };
        wifiConfigHandler.postDelayed(wifiConfigTask, WIFI_CONFIG_DELAY);
        return true;
    }

    /**
     * Cancels a pending quick config report.
     */
    public synchronized void stopWiFiQuickConfig() {
        if (wifiConfigHandler != null && wifiConfigTask != null) {
            wifiConfigHandler.removeCallbacks(wifiConfigTask);
        }
        wifiConfigHandler = null;
        wifiConfigTask = null;
    }

    /**
     * Returns the device object the SDK keeps with this id, or null.
     */
    public synchronized FunDevice findDeviceById(int id) {
        for (FunDevice device : devices.values()) {
            if (device.getId() == id) {
                return device;
            }
        }
        return null;
    }

    private synchronized FunDevice getDevice(String devSn) {
        FunDevice device = devices.get(devSn);
        if (device == null) {
            device = new FunDevice();
            device.devSn = devSn;
            devices.put(devSn, device);
        }
        return device;
    }

    private synchronized FunDevice onlineDevice(Camera camera) {
        FunDevice device = getDevice(camera.sn);
        device.devName = camera.name;
        device.devStatus = FunDevStatus.STATUS_ONLINE;
        if (device.devType == null || device.devType == FunDevType.EE_DEV_UNKNOWN) {
            device.devType = FunDevType.EE_DEV_NORMAL_MONITOR;
        }
        return device;
    }

    private synchronized List<OnFunDeviceListener> deviceListeners() {
        return new ArrayList<>(deviceListeners);
    }

    private synchronized List<OnFunDeviceWiFiConfigListener> wifiConfigListeners() {
        return new ArrayList<>(wifiConfigListeners);
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * One entry of the setting.
     */
    private static class Camera {
        String sn;
        String name;
        boolean isNew;
    }

    private static Camera parseCamera(String entry) {
        String text = entry.trim();
        if (text.length() == 0) {
            return null;
        }
        Camera camera = new Camera();
        if (text.endsWith(NEW_MARK)) {
            camera.isNew = true;
            text = text.substring(0, text.length() - NEW_MARK.length());
        }
        int colon = text.indexOf(':');
        camera.sn = (colon < 0 ? text : text.substring(0, colon)).trim();
        camera.name = colon < 0 ? "" : text.substring(colon + 1).trim();
        if (camera.name.length() == 0) {
            camera.name = camera.sn;
        }
        return camera.sn.length() == 0 ? null : camera;
    }

    private static List<Camera> readCameras() {
        List<Camera> cameras = new ArrayList<>();
        for (String entry : System.getProperty(DEVICES_PROPERTY, "").split(",")) {
            Camera camera = parseCamera(entry);
            if (camera != null) {
                cameras.add(camera);
            }
        }
        return cameras;
    }

    private static Camera findCamera(String devSn) {
        for (Camera camera : readCameras()) {
            if (camera.sn.equals(devSn)) {
                return camera;
            }
        }
        return null;
    }

    /**
     * Removes the ":new" mark of the first such entry in the setting and returns that camera, or
     * null when no entry has the mark.
     */
    private static synchronized Camera joinFirstNewCamera() {
        String[] entries = System.getProperty(DEVICES_PROPERTY, "").split(",");
        for (int i = 0; i < entries.length; i++) {
            Camera camera = parseCamera(entries[i]);
            if (camera != null && camera.isNew) {
                String entry = entries[i].trim();
                entries[i] = entry.substring(0, entry.length() - NEW_MARK.length());
                StringBuilder value = new StringBuilder();
                for (int j = 0; j < entries.length; j++) {
                    value.append(j == 0 ? "" : ",").append(entries[j]);
                }
                System.setProperty(DEVICES_PROPERTY, value.toString());
                camera.isNew = false;
                return camera;
            }
        }
        return null;
    }
}
