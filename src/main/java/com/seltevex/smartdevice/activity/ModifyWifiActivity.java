/*
 * When the screen is created, it shows the name of the Wi-Fi network the device is connected to,
 * as WifiUtil.getCurrentWifi returns it, in a single text view.
 */
package com.seltevex.smartdevice.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import butterknife.Bind;

import com.seltevex.smartdevice.R;
import com.seltevex.smartdevice.utils.WifiUtil;

public class ModifyWifiActivity extends HeaderActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_wifi);
        // The field is filled with findViewById here because this class never calls
        // ButterKnife.bind, so the @Bind annotation alone would leave it null.
        currentWifi = findViewById(R.id.tw_current_connect_wifi);
        WifiUtil wifiUtil = new WifiUtil(this);
        currentWifi.setText(wifiUtil.getCurrentWifi());
    }

    @Bind(R.id.tw_current_connect_wifi)
    TextView currentWifi;
}
