/*
 * Talks to a gateway with JSON commands over UDP. Each public command builds a "set" object and
 * passes it to sendAndWait, which sends through dataComm and polls receiveOver for up to five
 * seconds. UdpComm's read thread feeds each datagram into dealWithRevData, which collects bytes
 * from '{' to '}' and sets receiveOver (and receiveError on an error reply) to end the wait.
 * dataComm must be set before any command; UdpComm's constructor does this. A reply containing
 * "sid" also stores the gateway id in the static gatewayID.
 */
package com.seltevex.smartdevice.protocol;

import android.os.SystemClock;

import com.seltevex.smartdevice.activity.MainApp;
import com.seltevex.smartdevice.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewayProtocol {

    /**
     * 网关ID
     */
    public static String gatewayID = "";

    /**
     * Volatile because the UDP read thread writes it while the sending thread polls it.
     */
    public volatile boolean receiveOver;

    /**
     * Only checkPwd resets this to false; the other commands leave an earlier value as it was.
     */
    public boolean receiveError;

    /**
     * Text of the last frame closed by '}', replaced on every closed frame.
     */
    public String result;

    public UdpComm dataComm;

    public int s_device;

    /**
     * Collects one frame across calls; iRecvLen is the next write index, and 0 means no frame is
     * open.
     */
    private byte[] receiveBuf = new byte[1024];

    private int iRecvLen = 0;
    /**
     * 解析收到的JSON数据
     * @param dat 从udp接收到的字节数组
     */
    public void dealWithRevData(byte[] dat) {

        // Bytes before a '{' are dropped, '{' opens a frame, later bytes are appended, and the
        // first '}' closes it, even if a nested '{' came before.
        for (int i = 0; i < dat.length; i++) {
            // The check runs before the write, so once 1024 bytes build up without a '}' the frame
            // is dropped and the next byte starts over.
            if (iRecvLen >= receiveBuf.length) {
                // 缓冲区已满仍未收到完整数据，丢弃
                clearBuf();
            }
            // '{' opens a frame only when none is open; a '{' inside an open frame falls through
            // to the last branch and is appended.
            if ((dat[i] & 0xff) == '{' && iRecvLen == 0) {
                receiveBuf[iRecvLen++] = dat[i];
            } else if ((dat[i] & 0xff) == '}') {
                // '}' is taken even with no open frame: a lone '}' becomes result "}", matches
                // neither branch below and is cleared.
                receiveBuf[iRecvLen++] = dat[i];
                result = new String(receiveBuf, 0, iRecvLen);
                // The test is a substring match on the whole text, not on a parsed field.
                if (result.contains("ok")) {
                    LogUtil.e("udp", "receive success");
                    try {
                        // If parsing fails, receiveOver stays false and the sender waits out its
                        // five seconds.
                        JSONObject jobj = new JSONObject(result);
                        if (result.contains("sid")) {
                            // gatewayID is static, so the id read here is shared by every
                            // instance.
                            gatewayID = jobj.get("sid").toString();
                            receiveOver = true;
                        } else {
                            receiveOver = true;
                        }
                    } catch (JSONException e) {
                        LogUtil.e(e.getMessage());
                    }
                } else if (result.contains("error")) {
                    // An error reply also ends the wait; callers tell it apart through
                    // receiveError, which is set first so that it is seen once the wait ends.
                    receiveError = true;
                    receiveOver = true;
                }
                // Every closed frame is cleared whatever its content, so a frame with neither "ok"
                // nor "error" is dropped without ending the wait.
                clearBuf();
            } else {
                if (iRecvLen != 0) {
                    receiveBuf[iRecvLen++] = dat[i];
                } else {
                    // Bytes outside a frame are discarded.
                    clearBuf();
                }
            }
        }
    }

    /**
     * 清除接收缓冲区
     */
    private void clearBuf(){
        // A fresh array rather than a reset one; only bytes below iRecvLen are ever read.
        receiveBuf = new byte[1024];
        iRecvLen = 0;
    }

    /**
     * 发送并等待接收到数据后再返回
     *
     * @param msg 发送出去的数据
     * @return true or false
     */
    private boolean sendAndWait(String msg) {
        // Reset before sending, so a flag left by an earlier reply cannot end this wait at once.
        receiveOver = false;
        dataComm.send(msg);
        long start = System.currentTimeMillis();
        LogUtil.e("START",System.currentTimeMillis()+"");

        while (!receiveOver) {
            // After 5000 ms the loop gives up. The result is receiveOver, so false means no "ok"
            // or "error" frame arrived in time, and an "error" reply still returns true.
            if (System.currentTimeMillis() - start >= 5 * 1000) {
                break;
            }
            // Polls every 10 ms and blocks the calling thread; replies come in on UdpComm's read
            // thread.
            SystemClock.sleep(10);
        }
        LogUtil.e("STOP",System.currentTimeMillis()+"");
        return receiveOver;
    }

    /**
     * 发送路由器密码
     *
     * @return true or false
     */
    public boolean sendPassword(String ssid, String pwd, boolean isConnect) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", "set");
            obj.put("model", "wifi_apclient");
            // Both branches set "delete" from MainApp.isDeleteSubDevice; disabling sends empty
            // ssid and password values.
            if (isConnect) {
                obj.put("enable", "yes");
                obj.put("ssid", ssid);
                obj.put("password", pwd);
                if (MainApp.isDeleteSubDevice) {
                    obj.put("delete", "1");
                } else {
                    obj.put("delete", "0");
                }
            } else {
                obj.put("enable", "no");
                obj.put("ssid", "");
                obj.put("password", "");
                if (MainApp.isDeleteSubDevice) {
                    obj.put("delete", "1");
                } else {
                    obj.put("delete", "0");
                }
            }
            obj.put("userid", MainApp.userCode);
            return sendAndWait(obj.toString());
        } catch (JSONException e) {
            LogUtil.e("SEND_PWD",e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 发送本地参数
     *
     * @param ip        服务器IP
     * @param port      服务器端口
     * @param heartbeat 心跳
     * @return true or false
     */
    public boolean sendLocalParam(String ip, String port, String heartbeat) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", "set");
            obj.put("model", "server_ip_port_heartbeat");
            obj.put("ip", ip);
            obj.put("port", port);
            obj.put("heartbeat", heartbeat);
            // ip, port and heartbeat go out as the strings given, with no checking.
            return sendAndWait(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 发送验证
     *
     * @return true or false
     */
    public boolean checkPwd() {
        JSONObject obj = new JSONObject();
        // Cleared first so that, after a true return, receiveError tells whether this check got an
        // "error" reply.
        receiveError = false;
        try {
            obj.put("cmd", "set");
            obj.put("model", "checkpassword");
            return sendAndWait(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
