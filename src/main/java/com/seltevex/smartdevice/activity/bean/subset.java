/*
 * Holds two strings, NAME and POSITION, with plain accessors; both stay null until set, and
 * nothing checks or transforms them.
 */
package com.seltevex.smartdevice.activity.bean;

public class subset {
    private String NAME;
    private String POSITION;

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public void setPOSITION(String value) {
        this.POSITION = value;
    }

    public String getPOSITION() {
        return this.POSITION;
    }

}
