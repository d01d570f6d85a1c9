// Stand-in for the camera SDK's login type enum (com.lib.funsdk.support.models.FunLoginType).
// Written for this project from its callers.
package com.lib.funsdk.support.models;

/**
 * How the SDK reaches devices: through the internet or on the local network.
 */
public enum FunLoginType {
    LOGIN_BY_INTENTT,
    LOGIN_BY_LOCAL
}
