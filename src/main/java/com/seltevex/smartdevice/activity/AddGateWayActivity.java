/*
 * Screen that scans nearby Wi-Fi networks and lets the user pick a gateway to add. Each scan, run
 * on resume and from the refresh button, splits the results into gateway networks, shown in a
 * checkable list, and other named networks, kept in the static allWLan. The next button checks
 * that a gateway was found and selected, stores its SSID in MainApp.selectGateWaySSID and opens
 * AddGwTypeActivity. On Android 6.0 and later it first sends the user to location settings when
 * GPS is off.
 */
package com.seltevex.smartdevice.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seltevex.lwlib.view.CenterToast;
import com.seltevex.smartdevice.R;
import com.seltevex.smartdevice.adapter.AdapterForWifiCheck;
import com.seltevex.smartdevice.utils.HttpUtil;
import com.seltevex.smartdevice.utils.WifiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGateWayActivity extends HeaderActivity {

    /**
     * Non-gateway networks from the last scan; static, so it outlives this screen, and it is
     * cleared at the start of every scan.
     */
    public static List<ScanResult> allWLan=new ArrayList<>();

    /**
     * Gateway networks from the last scan; the adapter shows this same list and selectIndex
     * indexes into it.
     */
    private List<ScanResult> wifiList=new ArrayList<>();

    private WifiManager wifiManager;
    private WifiUtil mWifiUtil;
    private int GPS_REQUEST_CODE=111;

    /**
     * Per-gateway check flags shared with the adapter, reallocated at each scan so their length
     * matches wifiList.
     */
    private boolean[] checkResults;

    private AdapterForWifiCheck adapter;
    @Bind(R.id.list_gateway)
    ListView listGateway;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_gateway);
        ButterKnife.bind(this);
        context=this;
        setTitle("智能网关");
        setRightImage(R.drawable.refresh_selector);
        wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
       mWifiUtil=new WifiUtil(context);

        // Wi-Fi scan results need location access on Android 6.0 and later, so with GPS off the
        // user is sent to location settings; onActivityResult checks again on return.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager lm =(LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                Intent GPSIntent = new Intent();
                GPSIntent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                startActivityForResult(GPSIntent,GPS_REQUEST_CODE);
            }
        }
    }

    private void setGateWayList(){
       mWifiUtil.refreshWifiList();
        List<ScanResult> results = mWifiUtil.getWifiList(null);
         allWLan.clear();
        wifiList.clear();
        for (ScanResult result : results) {
            //所有的wifi列表
            Log.e("SSID", result.SSID);
            // Case-insensitive match: an SSID such as SmartGateway_01 lowers to smartgateway_01
            // and goes to the gateway list; gateway entries are not deduplicated.
            if (result.SSID.toLowerCase().contains("smartgateway")) {
                wifiList.add(result);
                //网关的wifi列表
            }else if (!result.SSID.equals("")&&!isContain(allWLan, result.SSID)){
                // Empty SSIDs are skipped, as are SSIDs that isContain already finds in allWLan.
                allWLan.add(result);
            }
        }
        setWifiList();
    }

    private void setWifiList(){
        // checkResults is null while the last scan found no gateway, and btn_next relies on that.
        checkResults=null;
        if (wifiList.size()>0){
            // A new adapter for each scan, so any earlier selection is dropped.
            checkResults=new boolean[wifiList.size()];
            adapter=new AdapterForWifiCheck(context,wifiList,checkResults);
            listGateway.setAdapter(adapter);
        } else if (adapter != null) {
            // The shown adapter holds the list that was just emptied.
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (!wifiManager.isWifiEnabled()){
            wifiManager.setWifiEnabled(true);
        }
        setGateWayList();
    }

    @OnClick({R.id.ib_right, R.id.btn_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ib_right:
                setGateWayList();
                break;
            case R.id.btn_next:
                // Null means the last scan found no gateway.
                if (checkResults==null){
                    CenterToast.show(context, "当前无网关可添加");
                    return;
                }
                // -1 means no gateway has been checked in the list.
                if (adapter.selectIndex==-1){
                    CenterToast.show(context,"请先选择网关");
                    return;
                }
                else {
                    startAdd();
                }
                break;
        }
    }

    private void startAdd(){
        // Passes the chosen SSID to later screens through a static field; selectIndex must be a
        // valid index into wifiList.
        MainApp.selectGateWaySSID = wifiList.get(adapter.selectIndex).SSID;
        Intent intent = new Intent(context,AddGwTypeActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request code and only checks GPS again, warning if it is still off.
        LocationManager lm =(LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            CenterToast.show(context,"定位开关未打开，无法读取WIFI信息");
        }
    }

    /**
     * 先检查网关是否已经被添加过
     *
     * @param sid 网关的SSID
     */
    private void isExist(String sid) {
        // Asks the server whether this SSID is already registered. CheckGatewayCallback handles
        // the reply.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid",sid);
        httpUtil = new HttpUtil(context);
        httpUtil.doPost("checkGateway.do", params, new CheckGatewayCallback());
    }

    /**
     * Reply handler for checkGateway.do. A reply whose success is true continues to startAdd;
     * otherwise only rc 1001 and 070005 show the server's msg, and any other code does nothing.
     * Malformed JSON is only logged.
     */
    private class CheckGatewayCallback implements HttpUtil.HttpCallback {
        @Override
        public void onSuccess(String s) {
            Log.e("receive", s);
            // Reset before parsing, so it ends up false whatever the reply holds.
            WifiListActivity.addResult=false;
            try {
                JSONObject jsonObject = new JSONObject(s);
                if ((Boolean) jsonObject.get("success")) {
                    startAdd();
                } else {
                    if (jsonObject.get("rc").toString().equals("1001")) {
                        String msg=jsonObject.get("msg").toString();
                        CenterToast.show(context, msg);
                    } else if (jsonObject.get("rc").toString().equals("070005")) {
                        String msg=jsonObject.get("msg").toString();
                        CenterToast.show(context, msg);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(String s) {
            // On a request failure the error text goes to showToast along with a request to retry
            // later.
            showToast("请求数据失败:" + s + "\r\n请稍候再试");
        }
    }
}
