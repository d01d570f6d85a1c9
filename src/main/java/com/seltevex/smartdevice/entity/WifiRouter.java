/*
 * Maps one row of table tb_router. The SSID is the primary key column, so each SSID holds at most
 * one stored password, and DbHelper saves and finds rows by that key.
 */
package com.seltevex.smartdevice.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * WIFI路由器
 */
@Table(name = "tb_router")
public class WifiRouter {

    /**
     * SSID
     */
    @Column(name = "ssid", isId = true)
    public String ssid;

    /**
     * 密码
     */
    @Column(name = "password")
    public String password;


    /**
     * Fields start as empty strings, not null.
     */
    public WifiRouter() {
        this.ssid = "";
        this.password = "";
    }

    public WifiRouter(String name, String pwd) {
        this.ssid = name;
        this.password = pwd;
    }

}
