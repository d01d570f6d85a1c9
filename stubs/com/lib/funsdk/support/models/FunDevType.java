// Stand-in for the camera SDK's device type enum (com.lib.funsdk.support.models.FunDevType).
// Written for this project from its callers.
package com.lib.funsdk.support.models;

/**
 * Kinds of camera the app asks for.
 */
public enum FunDevType {
    EE_DEV_NORMAL_MONITOR,
    EE_DEV_MINIONS,
    EE_DEV_UNKNOWN
}
