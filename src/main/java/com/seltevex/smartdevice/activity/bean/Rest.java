/*
 * Generic over the payload type; data stays null when an answer sets none.
 */
package com.seltevex.smartdevice.activity.bean;

/**
 * The alarm server's envelope: a code and the data it carries.
 */
public class Rest<T> {

    private int code;

    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
