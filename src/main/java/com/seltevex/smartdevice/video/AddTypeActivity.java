/*
 * Menu screen for choosing how to add a camera: the Wi-Fi configuration option opens
 * AddWifiActivity, the share option opens AddBySnActivity, and the menu then closes. On API 23 and
 * above it asks for fine and coarse location permissions when it is created.
 */
package com.seltevex.smartdevice.video;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seltevex.smartdevice.R;
import com.seltevex.smartdevice.activity.HeaderActivity;

import java.util.ArrayList;
import java.util.List;

public class AddTypeActivity extends HeaderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_type);
        setTitle("\u6dfb\u52a0\u6444\u50cf\u673a");
        setRightVisible(false);
        ButterKnife.bind(this);
        // context comes from HeaderActivity and must be set before checkPermission reads it.
        context = this;
        checkPermission();
    }

    @OnClick({R.id.add_wifi_config, R.id.add_by_share})
    public void onViewClicked(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.add_wifi_config:
                intent = new Intent(context, AddWifiActivity.class);
                break;
            case R.id.add_by_share:
                intent = new Intent(context, AddBySnActivity.class);
                break;
        }
        // intent stays null for any other id, and then nothing happens; finish takes this menu off
        // the back stack, so pressing back from the chosen screen skips it.
        if (intent != null) {
            startActivity(intent);
            finish();
        }
    }

    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            // Each location permission is added only if it is not yet granted, and nothing is
            // requested when both are already held.
            if (ActivityCompat.checkSelfPermission(context, (android.Manifest.permission.ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ActivityCompat.checkSelfPermission(context, (android.Manifest.permission.ACCESS_COARSE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            String[] permissions = permissionList.toArray(new String[0]);
            if (permissionList.size() > 0) {
                requestPermissions(permissions, 1);
            }
        }
    }
}
