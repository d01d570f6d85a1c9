/*
 * Holds one field, message, with a getter and no setter.
 */
package com.seltevex.smartdevice.activity.bean;

/**
 * The portal's plain answer, read for its message.
 */
public class NormalGetBean {

    private String message;

    public String getMessage() {
        return message;
    }
}
