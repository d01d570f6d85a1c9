/*
 * Drives adding a gateway. Once the phone is on the gateway's Wi-Fi, it sends the router's WLAN
 * name and password (or empty values) to the gateway through GatewayProtocol, switches the phone
 * back off the gateway and opens HomeSetActivity. onCreate starts addGateWay, whose watchdog
 * thread waits up to 80 seconds on the volatile result flag. The Wi-Fi receiver registered in
 * onResume calls sendToGateway on each CONNECTED broadcast, and addState picks which step runs.
 * Worker threads report only by posting message codes to mHandler on the main looper; on password
 * success it sets result, which stops the watchdog.
 */
package com.seltevex.smartdevice.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.seltevex.smartdevice.R;
import com.seltevex.smartdevice.protocol.GatewayProtocol;
import com.seltevex.smartdevice.protocol.UdpComm;
import com.seltevex.smartdevice.utils.HttpUtil;
import com.seltevex.smartdevice.utils.LogUtil;
import com.seltevex.smartdevice.utils.WifiUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**连接网关
 */
public class ConnectActivity extends HeaderActivity {

    /**
     * Filled by ButterKnife.bind in onCreate and null before it; the handler cases below write to
     * them.
     */
    @Bind(R.id.txt_head)
    TextView txtHead;
    @Bind(R.id.dot_line)
    View dotLine;
    @Bind(R.id.img_result)
    ImageView imgResult;
    @Bind(R.id.txt_first)
    TextView txtFirst;
    @Bind(R.id.txt_content)
    TextView txtContent;
    /**
     * Runs on dotLine without end from onCreate; only the fail, password-error and password-right
     * handler cases cancel it.
     */
    private Animation animation = null;
    /**
     * Message codes for mHandler; worker threads, the watchdog and addGateWay post them, and the
     * handler runs them in posting order.
     */
    private static final int MSG_GATEWAY_START_CONFIG = 102;
    private static final int MSG_GATEWAY_CONFIG_SUCCESS = 105;
    private static final int MSG_GATEWAY_CONFIG_FAIL = 106;
    private static final int MSG_GATEWAY_VERIFY_PASSWORD = 107;
    private static final int MSG_GATEWAY_PASSWORD_ERROR = 108;
    private static final int MSG_GATEWAY_PASSWORD_RIGHT = 109;

    private String routerPwd;
    private WifiUtil mWifiUtil;
    private String gatewayIp;
    /**
     * Step of the gateway exchange. With 0, sendToGateway sends the WLAN settings; with 2, it
     * sends the password check. It is 1 while the WLAN settings are sent and after they succeed
     * (back to 0 when they fail), 3 after the check succeeds, and it also decides which failure
     * the timeout reports.
     */
    private volatile int addState;
    /**
     * Set true only by the PASSWORD_RIGHT case on the main thread and polled by the watchdog
     * thread, which is why it is volatile.
     */
    private volatile boolean result;
    private long processStart;
    private GatewayProtocol mProtocol;
    /**
     * Matched in onActivityResult to tell the Wi-Fi settings screen apart.
     */
    private int WIFI_REQUEST_CODE = 1010;
    /**
     * From the "WIFI" extra. When true, the chosen router's SSID and routerPwd are sent to the
     * gateway and the phone rejoins that router; otherwise empty values are sent and the phone
     * rejoins ConnectGateWayActivity.CURRENTSSID.
     */
    private boolean isWifi;

    private String TAG = "ConnectActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        ButterKnife.bind(this);
        context = this;
        isWifi=getIntent().getBooleanExtra("WIFI",false);
        if(isWifi){
            routerPwd=getIntent().getStringExtra("password");
        }
        setTitle("网关添加");
        setRightVisible(false);
        animation = AnimationUtils.loadAnimation(this, R.anim.anim_translate);
        // INFINITE repeats keep the dot line moving until a result case cancels the animation.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        dotLine.setAnimation(animation);
        animation.start();

        mWifiUtil = new WifiUtil(context);
        // Runs on the main thread, so its 200 ms sleep delays the first drawing of this screen.
        addGateWay();
    }

    /**
     * Passes TYPE_MODE 1 and the static GatewayProtocol.gatewayID, then finishes so Back does not
     * return to this screen.
     */
    private void toHomeActivity(){
        Intent goHome = new Intent(context,HomeSetActivity.class);
        goHome.putExtra("TYPE_MODE", 1);
        goHome.putExtra("GATEWAY_SID", GatewayProtocol.gatewayID);
        startActivity(goHome);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This broadcast is sticky, so registering delivers the current state at once; returning
        // from Wi-Fi settings already on the gateway therefore calls sendToGateway without waiting
        // for a new change.
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws when the receiver is not registered; the catch keeps onPause
        // from crashing then.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加网关
     */
    private void addGateWay() {
        Log.i(TAG,"sendEmptyMessage1111111");
        // Only queued here; the handler shows the start texts after onCreate returns.
        mHandler.sendEmptyMessage(MSG_GATEWAY_START_CONFIG);
        // Resetting to 0 makes the next CONNECTED broadcast send the WLAN settings.
        addState = 0;
        SystemClock.sleep(200);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // This local value shadows the field; the loop polls every 10 ms and gives up once
                // 80000 ms have passed, e.g. a start at 0 ends at about 80 s if result stays
                // false.
                long processStart = System.currentTimeMillis();
                result = false;
                while (!result) {
                    if (System.currentTimeMillis() - processStart < 80000) {
                        SystemClock.sleep(10);
                    } else {
                        break;
                    }
                }

                // Only a timeout gets here. With addState 0 it reports a configuration failure,
                // with 2 a password error, and with 1 or 3 it posts nothing.
                if (!result) {
                    if (addState == 0) {
                        mHandler.sendEmptyMessage(MSG_GATEWAY_CONFIG_FAIL);
                    }else if (addState == 2) {
                        mHandler.sendEmptyMessage(MSG_GATEWAY_PASSWORD_ERROR);
                    }
                }
            }
        }).start();
    }
    /*删除网关下面的所有子设备*/
    public  void deleteNetGateSon(){
        // Asks the server to clear the gateway's sub-devices by posting gatewaySid to
        // cleanDeviceByGatewayId.do; sendWlanPwd schedules it 4 s after success when
        // MainApp.isDeleteSubDevice is set.
        LogUtil.e("=====> 删除子设备");
        Map<String, String> params = new HashMap<String, String>();
        params.put("gatewaySid", GatewayProtocol.gatewayID);
        httpUtil = new HttpUtil(context);
        httpUtil.doPost("cleanDeviceByGatewayId.do", params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                String state;
                Log.i(TAG,"receive==="+result);
                try {
                    JSONObject resultMode=new JSONObject(result);
                    // get throws JSONException when statusCode is absent, which lands in the
                    // failure toast below.
                    state = resultMode.get("statusCode").toString();
                    // Comparing the string form accepts both a numeric 200 and the text "200".
                    if ("200".equals(state)){
                        showMyToast("清空网关子设备成功");
                    }else{
                        showMyToast("清空网关子设备失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMyToast("清空网关子设备失败");
                }
            }

            @Override
            public void onError(String msg) {
                showMyToast("请求失败:" + msg);
                LogUtil.e(msg);
            }
        });
    }
    /*************************
     * -------------网关wifi连接-------------
     *******************************/
    //监听wifi网络变化
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // Reads the NetworkInfo carried by the broadcast; the branches below use its state
                // and detailed state.
                NetworkInfo info = intent.getParcelableExtra( WifiManager.EXTRA_NETWORK_INFO);
                // Every CONNECTED broadcast calls sendToGateway, which starts an exchange only
                // while addState is 0 or 2.
                if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    sendToGateway();
                }else{
                    // States other than CONNECTED are only logged; they do not change addState.
                    NetworkInfo.DetailedState state = info.getDetailedState();
                    if (state == NetworkInfo.DetailedState.CONNECTING) {
                        LogUtil.e("连接中...");
                    } else if (state == NetworkInfo.DetailedState.AUTHENTICATING) {
                        LogUtil.e("正在验证身份信息...");
                    } else if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                        LogUtil.e("正在获取IP地址...");
                    } else if (state == NetworkInfo.DetailedState.FAILED) {
                        LogUtil.e("连接失败");
                    }
                }
            }
        }
    };
    /**
     * Bound to the main looper so that messages from worker threads can update the views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GATEWAY_START_CONFIG:
                    txtFirst.setText("正在配置网关，请稍候...");
                    txtContent.setText("请确保设备已处于待配置状态，且位于手机附近");
                    imgResult.setVisibility(View.GONE);
                    break;
                case MSG_GATEWAY_CONFIG_FAIL:
                    txtFirst.setText("网关配置失败,您可以:");
                    txtContent.setText("1.确认设备已处于待配置状态\n2.确认手机与设备在5米以内的距离\n3.将设备重新上电后，再添加");
                    imgResult.setVisibility(View.VISIBLE);
                    if (animation != null) {
                        animation.cancel();
                    }
                    break;
                case MSG_GATEWAY_CONFIG_SUCCESS:
                    txtFirst.setText("网关配置成功，等待网关验证...");
                    txtContent.setText("");
                    break;
                case MSG_GATEWAY_VERIFY_PASSWORD:
                    LogUtil.e("正在验证网关密码");
                    txtFirst.setText("正在验证网关密码，请稍候...");
                    txtContent.setText("");
                    // Sends only while the phone is still on the selected gateway; otherwise it
                    // opens Wi-Fi settings, and onActivityResult repeats that until the gateway is
                    // chosen.
                    if (mWifiUtil.getCurrentWifi() != null && mWifiUtil.getCurrentWifi().equals(MainApp.selectGateWaySSID)) {
                        sendToGateway();
                    }else{
                        showToast("请再次连接网关");
                        Intent gateWayActivity = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivityForResult(gateWayActivity, WIFI_REQUEST_CODE);
                    }
                    break;
                case MSG_GATEWAY_PASSWORD_ERROR:
                    txtFirst.setText("网关密码验证失败,您可以:");
                    txtContent.setText("1.检查密码输入是否正确\n2.将设备重新上电后，再添加\n");
                    imgResult.setVisibility(View.VISIBLE);
                    if (animation != null) {
                        animation.cancel();
                    }
                    break;
                case MSG_GATEWAY_PASSWORD_RIGHT:
                    txtFirst.setText("网关配置正确，断开连接...");
                    // Setting 3 first means the CONNECTED broadcasts caused by the reconnect below
                    // start no new exchange, and result ends the watchdog without a timeout
                    // message.
                    addState = 3;
                    result = true;
                    // Leaves the gateway network before joining the router or the earlier network,
                    // then finishes via toHomeActivity.
                    mWifiUtil.disConnect(MainApp.selectGateWaySSID);
                    if(isWifi){
                        mWifiUtil.connect(WifiListActivity.selectRouter.SSID,routerPwd,true);
                    }else{
                        mWifiUtil.connectConfiguratedWifi(ConnectGateWayActivity.CURRENTSSID);
                    }
                    toHomeActivity();
                    if (animation != null) {
                        animation.cancel();
                    }

                    break;
            }
        };
    };

    /*************************
     * -------------发送wlan名称和密码给网关-------------
     *******************************/
    private void sendToGateway(){
        // Reads the current connection from the application-level WifiManager.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wifiId = wifiInfo.getSSID();
        LogUtil.e("GATEWAY", "已连接到:" + wifiId);
        // WifiInfo returns the SSID in quotes, so for a gateway named GW the check compares
        // against "\"GW\"".
        if(wifiId.equals("\""+MainApp.selectGateWaySSID+"\"")){
            LogUtil.e("已连接到网关:" + wifiInfo.getSSID());
            gatewayIp = intToIp(wifiInfo.getIpAddress());
            LogUtil.e(gatewayIp);
            // An address starting with 0.0 is taken as not yet assigned; returning leaves addState
            // as it is, so a later CONNECTED broadcast can retry.
            if (gatewayIp.startsWith("0.0")) { // error ip address
                return;
            }
            if (addState == 0) {
                // Set at once, so a further CONNECTED broadcast starts no second exchange.
                addState = 1;
                sendWlanPwd();
            }else if(addState == 2){
                // Runs the password check; unlike the branch above it leaves addState at 2, so
                // another broadcast can start it again.
                sendCheckPwd();
            }
        }
    }


    //网关参数配置
    private void sendWlanPwd() {

        // Runs on a worker thread, and each attempt builds a new GatewayProtocol with a UdpComm
        // for gatewayIp.
        new Thread(new Runnable() {

            @Override
            public void run() {
                mProtocol = new GatewayProtocol();
                new UdpComm(mProtocol, gatewayIp);
                boolean isSuccess;
                if(isWifi){
                    // With a router chosen, its SSID and password go with flag true; otherwise
                    // empty strings with false.
                    isSuccess = mProtocol.sendPassword(WifiListActivity.selectRouter.SSID,routerPwd,true);
                }else{
                    isSuccess = mProtocol.sendPassword("","",false);
                }
                // Success needs both a true return and no receiveError flag on the protocol.
                if (isSuccess && !mProtocol.receiveError) {
                    addState = 1;
                    // The two codes run in order on the main thread: the success text shows
                    // briefly, then the password-right case switches Wi-Fi and leaves.
                    mHandler.sendEmptyMessage(MSG_GATEWAY_CONFIG_SUCCESS);
                    mHandler.sendEmptyMessage(MSG_GATEWAY_PASSWORD_RIGHT);
                    if(MainApp.isDeleteSubDevice)
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                deleteNetGateSon();
                            }
                        },4000);
                }else {
                    // Back to 0 so the next CONNECTED broadcast sends again; the watchdog keeps
                    // running and may later report failure again.
                    addState = 0;
                    mHandler.sendEmptyMessage(MSG_GATEWAY_CONFIG_FAIL);
                }
            }
        }).start();
    }
    //验证网关密码
    private void sendCheckPwd() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                mProtocol = new GatewayProtocol();
                new UdpComm(mProtocol, gatewayIp);
                // When checkPwd returns false nothing is posted, and the watchdog's timeout
                // decides what is shown.
                if (mProtocol.checkPwd()) {
                    if (!mProtocol.receiveError) {
                        mHandler.sendEmptyMessage(MSG_GATEWAY_PASSWORD_RIGHT);
                    }else{
                        mHandler.sendEmptyMessage(MSG_GATEWAY_PASSWORD_ERROR);
                    }
                }
            }
        }).start();
    }

    /**
     * Has the same body as sendCheckPwd: it runs the password check on a worker thread and posts
     * right or error.
     */
    private void judgementResult() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                mProtocol = new GatewayProtocol();
                new UdpComm(mProtocol, gatewayIp);
                if (mProtocol.checkPwd()) {
                    if (!mProtocol.receiveError) {
                        mHandler.sendEmptyMessage(MSG_GATEWAY_PASSWORD_RIGHT);
                    }else{
                        mHandler.sendEmptyMessage(MSG_GATEWAY_PASSWORD_ERROR);
                    }
                }
            }
        }).start();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored; only the SSID now joined counts, and Wi-Fi settings reopen
        // until it equals MainApp.selectGateWaySSID.
        if (requestCode == WIFI_REQUEST_CODE && !mWifiUtil.getCurrentWifi().equals(MainApp.selectGateWaySSID)){
            showToast("请选择要添加的网关");
            Intent gateWayActivity = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(gateWayActivity, WIFI_REQUEST_CODE);
        }
    }
}
