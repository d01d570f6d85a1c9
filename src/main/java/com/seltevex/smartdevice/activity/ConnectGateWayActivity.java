/*
 * First screen of gateway setup. It records the phone's current Wi-Fi name in CURRENTSSID, which
 * ConnectActivity later rejoins, and opens system Wi-Fi settings so the user can join the gateway.
 * On return it stores the joined name in MainApp.selectGateWaySSID, and the checkbox is mirrored
 * into MainApp.isDeleteSubDevice. The next button opens AddGwTypeActivity. From Android M on it
 * first asks for location to be enabled and rereads CURRENTSSID once it is.
 */
package com.seltevex.smartdevice.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.seltevex.lwlib.view.CenterToast;
import com.seltevex.smartdevice.R;
import com.seltevex.smartdevice.utils.WifiHelper;
import com.seltevex.smartdevice.utils.WifiUtil;

/**连接网关
 */
public class ConnectGateWayActivity extends HeaderActivity {
    /**
     * Static, so ConnectActivity reads it directly when no router was chosen; set in onCreate and
     * again after location is turned on.
     */
    public static String CURRENTSSID="";//当前连接的WIFI名称
    private TextView currentNetGate;

    private WifiUtil mWifiUtil;
    private int WIFI_REQUEST_CODE = 1010;
    private int GPS_REQUEST_CODE = 111;
    private CheckBox chbDeleteSubDevice;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_netgate);
        // Read before any location prompt, so it may hold an unreadable name until the GPS result
        // rereads it.
        CURRENTSSID = WifiHelper.getInstance(this).getSSID();
        currentNetGate= findViewById(R.id.tw_current_connect_netgate);
        chbDeleteSubDevice= findViewById(R.id.checkBoxDelete);
        //根据勾选状态决定是否删除网关子设备
        if (chbDeleteSubDevice.isChecked()){
            // Seeds the shared flag from the checkbox's initial state; the listener below keeps it
            // in step afterwards.
            MainApp.isDeleteSubDevice= true;
        }else {
            MainApp.isDeleteSubDevice= false;
        }
        chbDeleteSubDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
                if(bChecked){
                    MainApp.isDeleteSubDevice=true;
                }else{
                    MainApp.isDeleteSubDevice=false;
                }
            }
        });
        setTitle("连接网关");
        setRightVisible(false);
        TextView selectNetWay= findViewById(R.id.tw_select_netgate);
        selectNetWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent gotoWifiSetUp = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // Whatever network the phone is on when settings close is taken as the gateway in
                // onActivityResult.
                startActivityForResult(gotoWifiSetUp, WIFI_REQUEST_CODE);
            }
        });

        Button button= findViewById(R.id.btn_next);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("ConnectGateWayActivity","111111");
                Intent intent = new Intent(ConnectGateWayActivity.this,AddGwTypeActivity.class);
                startActivity(intent);
            }
        });

        // Location mode matters only from Android M on, so older versions skip the prompt.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Intent gotoSetUp = new Intent();
                gotoSetUp.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(gotoSetUp, GPS_REQUEST_CODE);
            }
        }
        mWifiUtil = new WifiUtil(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the label on each start, so it shows the network joined in settings.
        currentNetGate.setText(mWifiUtil.getCurrentWifi());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==WIFI_REQUEST_CODE){
            //获取选中网关的SSID
            MainApp.selectGateWaySSID = mWifiUtil.getCurrentWifi();
            currentNetGate.setText(mWifiUtil.getCurrentWifi());
        }else if(requestCode==GPS_REQUEST_CODE){
            //关闭GPS之后，不能获取到WIFI的信息
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                CenterToast.show(context,"定位开关未打开，无法读取WIFI信息");
            } else {
                // The SSID read in onCreate was unreadable while location was off.
                CURRENTSSID = WifiHelper.getInstance(this).getSSID();
            }
        }

    }
}
