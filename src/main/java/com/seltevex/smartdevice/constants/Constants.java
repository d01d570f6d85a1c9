/*
 * Shared endpoint strings: relative service paths meant to follow a base address, a separate H5
 * base and an MQTT broker URI. ALARMURL is the relative path the Retrofit alarm interface
 * requests.
 */
package com.seltevex.smartdevice.constants;

public class Constants {

    public static final String BASE_URL = "https://service-host.example/";
    /**
     * 删除房间
     */
    public static final String DELETE_ROOM = "deleteRoomInfoByRoomId.do";
    /**
     * 添加亲情
     */
    public static final String ADD_FAMILY = "addFamilyInfo.do";
    public static final String ALARMURL = "alarmrecode/answer";

    public static final String H5_BASE_URL = "http://www.portal.example/h5/tp/sync/";
    /**
     * The MQTT broker of gateway commands and alarms.
     */
    public static final String MQTT_URL = "tcp://www.portal.example:1883";
}
