/*
 * Web page addresses for a WebView. The N_ constants are paths relative to ip, while GATEWAY, TAB,
 * REGISTER, POWER_QUERY and LOGIN are complete addresses used as they stand. ipFindCamera is the
 * same host as ip without the h5 segment.
 */
package com.seltevex.smartdevice.model;

public class TyHtml {
    /**
     * WebView加载的地址
     */
    public static final String ip = "https://www.portal.example:8443/h5";
    public static final String ipFindCamera = "https://www.portal.example:8443";
    /**
     * 网关管理
     */
    public static final String N_MANAGE_GATEWAY = "/jsp/gateway/manageGateway.jsp";
    /**
     * 添加网关
     */
    public static final String N_ADD_GATEWAY = "/jsp/gateway/addGateway.jsp";
    /**
     * 添加小米设备
     */
    public static final String N_ADD_XM_DEVICE = "/jsp/gateway/addXmDevice.jsp";
    /**
     * 网关首页
     */
    public static final String GATEWAY = "https://www.portal.example:8443/h5/jsp/gateway/display.jsp";
    /**
     * 首页标签
     */
    public static final String TAB = "https://www.portal.example:8443/h5/jsp/gateway/list.jsp";
    /**
     * 注册视频号
     */
    public static final String REGISTER = "https://www.portal.example:8443/h5/jsp/gateway/register.jsp";
    /**
     * 电量查询 切换网关
     */
    public static final String POWER_QUERY = "https://www.portal.example:8443/h5/jsp/gateway/query_mt.jsp";

    /**
     * LOGIN
     */
    public static final String LOGIN = "http://www.portal.example/h5/login.jsp?gh_ID=YOUR_GH_ID";


}
