/*
 * Holds five string fields, Code, ID, Name, Content and More, each with a getter and setter that
 * store and return the value unchanged.
 */
package com.seltevex.smartdevice.activity.bean;

public class alarmContext {
    /**
     * Every field starts null and no setter checks its input, so reading a getter before its
     * setter returns null.
     */
    private String Code;

    private String ID;

    private String Name;

    private String Content;

    private String More;

    public void setCode(String value) {
        this.Code = value;
    }

    public String getCode() {
        return this.Code;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setMore(String value) {
        this.More = value;
    }

    public String getMore() {
        return this.More;
    }

}
