/*
 * One text field with a getter only; because it is a String, the code must be compared as text.
 */
package com.seltevex.smartdevice.activity.bean;

/**
 * The answer to a room delete; "200" is success.
 */
public class DeleteRoomBean {

    private String statusCode;

    public String getStatusCode() {
        return statusCode;
    }
}
