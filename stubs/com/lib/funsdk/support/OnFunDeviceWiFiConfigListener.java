// Stand-in for the camera SDK's Wi-Fi quick config listener
// (com.lib.funsdk.support.OnFunDeviceWiFiConfigListener). Written for this project from its caller.
package com.lib.funsdk.support;

import com.lib.funsdk.support.models.FunDevice;

/**
 * Told on the main thread when a Wi-Fi quick config has brought a camera onto the network.
 */
public interface OnFunDeviceWiFiConfigListener {

    void onDeviceWiFiConfigSetted(FunDevice funDevice);
}
