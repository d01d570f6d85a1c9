/*
 * Groups one subset and one alarmContext object behind plain getters and setters; nothing is
 * checked, so either field stays null until its setter is called.
 */
package com.seltevex.smartdevice.activity.bean;

public class AlarmServiceBean {


    private subset subset;
    private alarmContext alarmContext;

    public void setSubset(subset value) {
        this.subset = value;
    }

    public subset getSubset() {
        return this.subset;
    }

    public void setAlarmContext(alarmContext value) {
        this.alarmContext = value;
    }

    public alarmContext getAlarmContext() {
        return this.alarmContext;
    }

}
