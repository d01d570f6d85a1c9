/*
 * onCreate reads the name and id extras, titles the screen and looks the id up in FunSupport. If
 * no device is found, the serial field is left unset and the missing-device status text is shown.
 * Otherwise the serial and one of three status texts are shown.
 */
package com.seltevex.smartdevice.video;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevice;
import com.seltevex.smartdevice.R;
import com.seltevex.smartdevice.activity.HeaderActivity;

/**
 * Camera view opened from CameraListActivity with FUN_DEVICE_ID and FUN_DEVICE_NAME. It is titled
 * with the name and shows the serial and state of the device the SDK keeps under that id. No video
 * is played.
 */
public class CameraControlActivity extends HeaderActivity {

    private TextView txtDeviceSn;
    private TextView txtDeviceStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_control);
        context = this;
        txtDeviceSn = findViewById(R.id.txt_device_sn);
        txtDeviceStatus = findViewById(R.id.txt_device_status);
        String name = getIntent().getStringExtra("FUN_DEVICE_NAME");
        // A missing name extra gives an empty title instead of null.
        setTitle(name == null ? "" : name);
        setRightVisible(false);

        // -1 is never given to a device, so a missing id finds nothing.
        int id = getIntent().getIntExtra("FUN_DEVICE_ID", -1);
        FunDevice funDevice = FunSupport.getInstance().findDeviceById(id);
        if (funDevice == null) {
            txtDeviceStatus.setText("设备不存在");
            return;
        }
        txtDeviceSn.setText(funDevice.getDevSn());
        // Any status other than online or offline falls through to the last text.
        if (funDevice.devStatus == FunDevStatus.STATUS_ONLINE) {
            txtDeviceStatus.setText("在线");
        } else if (funDevice.devStatus == FunDevStatus.STATUS_OFFLINE) {
            txtDeviceStatus.setText("离线");
        } else {
            txtDeviceStatus.setText("未知");
        }
    }
}
