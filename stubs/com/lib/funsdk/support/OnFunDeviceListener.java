// Stand-in for the camera SDK's device event listener (com.lib.funsdk.support.OnFunDeviceListener).
// Written for this project from the activities that implement it.
package com.lib.funsdk.support;

import com.lib.funsdk.support.models.FunDevice;

/**
 * Device events that FunSupport delivers on the main thread to every registered listener.
 */
public interface OnFunDeviceListener {

    void onDeviceListChanged();

    void onDeviceStatusChanged(FunDevice funDevice);

    void onDeviceAddedSuccess();

    void onDeviceAddedFailed(Integer errorId);

    void onDeviceRemovedSuccess();

    void onDeviceRemovedFailed(Integer errorId);

    void onAPDeviceListChanged();

    void onLanDeviceListChanged();
}
