// Stand-in for the camera SDK's device status enum (com.lib.funsdk.support.models.FunDevStatus).
// Written for this project from its callers.
package com.lib.funsdk.support.models;

/**
 * Online state of a camera as the SDK reports it.
 */
public enum FunDevStatus {
    STATUS_UNKNOWN,
    STATUS_ONLINE,
    STATUS_OFFLINE
}
