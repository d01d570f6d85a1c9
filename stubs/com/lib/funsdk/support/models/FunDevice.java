// Stand-in for the camera SDK's device model (com.lib.funsdk.support.models.FunDevice).
// Written for this project from its callers; only the members the app uses.
package com.lib.funsdk.support.models;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One camera. Every object gets its own id from a counter; the SDK keeps one object per serial and
 * finds it again by that id.
 */
public class FunDevice {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final int id = nextId.getAndIncrement();

    public String devSn;
    public String devName;
    public FunDevStatus devStatus;
    public FunDevType devType;
    public String loginName;
    public String loginPsw;

    public int getId() {
        return id;
    }

    public String getDevSn() {
        return devSn;
    }

    public String getDevName() {
        return devName;
    }

    public FunDevType getDevType() {
        return devType;
    }

    @Override
    public String toString() {
        return "FunDevice[id=" + id + ", devSn=" + devSn + ", devName=" + devName
                + ", devStatus=" + devStatus + ", devType=" + devType + "]";
    }
}
