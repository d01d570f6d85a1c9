/*
 * Screen for adding a shared camera by serial number, which the user types in or scans from a QR
 * code. The finish button stores the serial in mCurrDevSn and asks FunSupport for that device's
 * status. onDeviceStatusChanged ignores devices with any other serial; for an online device it
 * fills in defaults, stores an empty password and calls addXmDevice. The activity registers itself
 * as a device listener in initial and removes itself in onDestroy, so callbacks arrive only while
 * it exists.
 */
package com.seltevex.smartdevice.video;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lib.FunSDK;
import com.lib.funsdk.support.FunDevicePassword;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceListener;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunLoginType;
import com.seltevex.smartdevice.R;
import com.seltevex.smartdevice.activity.HeaderActivity;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.util.ArrayList;
import java.util.List;

public class AddBySnActivity extends HeaderActivity implements OnFunDeviceListener {

    @Bind(R.id.gate_sn)
    EditText gateSn;

    /**
     * Serial of the pending request; while it is null, onDeviceStatusChanged drops every callback.
     */
    private String mCurrDevSn = null;

    private FunDevice mFunDevice;
    private FunSupport funHelper;
    private final int MESSAGE_DELAY_FINISH = 0x0101;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_by_sn);
        ButterKnife.bind(this);
        setTitle("\u6dfb\u52a0\u5206\u4eab\u7684\u6444\u50cf\u673a");
        setRightVisible(false);
        // context is not declared here, so it comes from HeaderActivity; it is set before
        // checkPermission and the scan intent read it.
        context = this;
        funHelper = FunSupport.getInstance();
        ZXingLibrary.initDisplayOpinion(this);
        initial();
        checkPermission();
    }

    private void initial() {
        funHelper.setLoginType(FunLoginType.LOGIN_BY_INTENTT);
        funHelper.registerOnFunDeviceListener(this);
    }


    @OnClick({R.id.btn_scan_sn, R.id.btn_finish})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_scan_sn:
                // Request code 11 ties the scanner's result to the branch in onActivityResult.
                Intent intent = new Intent(context, CaptureActivity.class);
                startActivityForResult(intent, 11);
                break;
            case R.id.btn_finish:
                // Empty input shows a message and returns before any request is made.
                if (getContent(gateSn).equals("")) {
                    showMyToast("\u5e8f\u5217\u53f7\u4e0d\u5141\u8bb8\u4e3a\u7a7a");
                    return;
                }
                String gateSnStr = getContent(gateSn);
                // The serial is recorded before the request so that the status callback can be
                // matched against it.
                mFunDevice = null;
                mCurrDevSn = gateSnStr;
                FunSupport.getInstance().requestDeviceStatus(FunDevType.EE_DEV_NORMAL_MONITOR, gateSnStr);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeviceStatusChanged(FunDevice funDevice) {
        if (mCurrDevSn == null || (mCurrDevSn != null && !mCurrDevSn.equals(funDevice.getDevSn()))) {
            return;
        }
        mFunDevice = funDevice;
        // An online device with no type, or an unknown one, is treated as a normal monitor; any
        // other status only shows a message.
        if (funDevice.devStatus == FunDevStatus.STATUS_ONLINE) {
            if (funDevice.devType == null || funDevice.devType == FunDevType.EE_DEV_UNKNOWN) {
                funDevice.devType = FunDevType.EE_DEV_NORMAL_MONITOR;
            }
            if (mFunDevice != null) {
                // A blank login name falls back to admin. The password is set to empty in memory,
                // in FunDevicePassword's store and in the SDK's local record for this serial
                // before the device goes to addXmDevice, which is not declared in this class.
                if (mFunDevice.loginName == null || mFunDevice.loginName.length() == 0) {
                    mFunDevice.loginName = "admin";
                }
                mFunDevice.loginPsw = "";
                FunDevicePassword.getInstance().saveDevicePassword(mFunDevice.getDevSn(), "");
                FunSDK.DevSetLocalPwd(mFunDevice.getDevSn(), "admin","");
                addXmDevice(mFunDevice);
            }
        } else {
            showMyToast("\u8bbe\u5907\u4e0d\u5b58\u5728\u6216\u79bb\u7ebf");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scanner request is handled, and a missing intent or extras is ignored. A
        // result_type of 1 puts the decoded text into the serial field, 2 shows a message, and any
        // other value does nothing.
        if (requestCode == 11) {
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getInt("result_type") == 1) {
                String scanResult = bundle.getString("result_string");
                gateSn.setText(scanResult);
            } else if (bundle.getInt("result_type") == 2) {
                showMyToast("\u89e3\u6790\u4e8c\u7ef4\u7801\u5931\u8d25");
            }
        }
    }

    private void checkPermission() {
        // Runtime permissions exist only from API 23, so nothing is requested below that; the
        // camera permission is asked for only if it is not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(context, (android.Manifest.permission.CAMERA)) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(android.Manifest.permission.CAMERA);
            }
            String[] permissions = permissionList.toArray(new String[0]);
            if (permissionList.size() > 0) {
                requestPermissions(permissions, 1);
            }
        }
    }

    /**
     * The remaining listener callbacks are required by OnFunDeviceListener and do nothing here.
     */
    @Override
    public void onDeviceListChanged() {

    }

    @Override
    public void onDeviceAddedSuccess() {

    }

    @Override
    public void onDeviceAddedFailed(Integer error) {

    }

    @Override
    public void onDeviceRemovedSuccess() {

    }

    @Override
    public void onDeviceRemovedFailed(Integer error) {

    }

    @Override
    public void onLanDeviceListChanged() {

    }

    @Override
    public void onAPDeviceListChanged() {

    }

    @Override
    protected void onDestroy() {
        // Unregistering from the FunSupport singleton before super.onDestroy stops callbacks into
        // a destroyed activity.
        funHelper.removeOnFunDeviceListener(this);
        super.onDestroy();
    }
}
