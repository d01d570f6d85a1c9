/*
 * Sends the phone's Wi-Fi network name and password to a device through the FunSupport
 * quick-config service. onCreate binds the views, may open the location settings, builds the
 * loading dialog and registers this activity as the config listener, which onDestroy removes
 * again. The config button runs startQuickSetting, which checks the SSID and password and then
 * starts a 40-second countdown and the quick config. The countdown and onDeviceWiFiConfigSetted
 * share the configOver flag, which decides whether the countdown ends quietly or reports failure
 * and closes the screen. Dismissing the loading dialog cancels the countdown and stops the config.
 */
package com.seltevex.smartdevice.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.FunWifiPassword;
import com.lib.funsdk.support.OnFunDeviceWiFiConfigListener;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.utils.MyUtils;
import com.lib.funsdk.support.utils.StringUtils;
import com.seltevex.lwlib.view.CenterToast;
import com.seltevex.smartdevice.R;
import com.seltevex.smartdevice.activity.HeaderActivity;
import com.seltevex.smartdevice.adapter.AdapterForWifi;
import com.seltevex.smartdevice.entity.DbHelper;
import com.seltevex.smartdevice.entity.WifiRouter;
import com.seltevex.smartdevice.utils.CountDownTimerUtils;
import com.seltevex.smartdevice.utils.WifiUtil;
import com.seltevex.smartdevice.view.MyLoadDialog;

import java.util.List;

public class AddWifiActivity extends HeaderActivity implements OnFunDeviceWiFiConfigListener {


    @Bind(R.id.wifi_name)
    TextView  wifiName;

    @Bind(R.id.wifi_password)
    EditText wifiPassword;
    @Bind(R.id.txt_info)
    TextView txtInfo;

    private static final int SHOW_LOADING = 1;
    private static final int STOP_LOADING = 2;
    /**
     * Runs for 40000 ms and ticks every 1000 ms, so the dialog shows the seconds left; for
     * example, 25000 ms left shows 25s. A success that set configOver is noticed at the next tick,
     * which cancels the timer and closes the dialog.
     */
    private   CountDownTimerUtils countDownTimer = new CountDownTimerUtils(40000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (!configOver)
            {
                mMyLoadDialog.show("正在，请继续等待"+(millisUntilFinished / 1000)+"s");
            }else{
                cancel();
                mMyLoadDialog.dismiss();
            }
        }

        @Override
        public void onFinish() {
            // Reached only when no device reported success within the window: it stops the quick
            // config, shows a failure toast and closes the screen.
            if (!configOver)
            {
                hideLoadDialog();
                stopQuickSetting();
                showMyToast("添加失败，请重试");
                finish();
            }
        }
    };
    @Bind(R.id.btn_config)
    Button btnConfig;
    @Bind(R.id.img_btn_pwd)
    ImageButton imgBtnPwd;

    private MyLoadDialog mMyLoadDialog;
    PopupWindow window;
    private boolean bVisible;
    private int GPS_REQUEST_CODE = 123;

    private WifiUtil   mWifiUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wifi);
        ButterKnife.bind(this);
        setTitle("路由器配置");
        setRightVisible(false);
        context = this;
        mWifiUtil = new WifiUtil(context);
        funHelper = FunSupport.getInstance();
        // From Android M on, Wi-Fi scan results depend on location being enabled, so when GPS is
        // off the user is sent to the location settings; onActivityResult checks again when they
        // return.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!isGpsEnabled)
            {
                Intent intent = new Intent();
                intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                startActivityForResult(intent,GPS_REQUEST_CODE);
            }
        }
        mMyLoadDialog = new MyLoadDialog(context);
        funHelper.registerOnFunDeviceWiFiConfigListener(this);
        // Whenever this dialog is dismissed, the countdown is cancelled and the quick config is
        // stopped, so closing the dialog abandons a config that is still running.
        mMyLoadDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(countDownTimer !=null)
                {
                    countDownTimer.cancel();
                    funHelper.stopWiFiQuickConfig();
                }
            }
        });
    }

    /**
     * Set to false when a config starts and to true once a device with a serial number reports
     * back; the countdown reads it to tell success from a timeout.
     */
    private boolean configOver;

    @Override
    protected void onResume() {
        super.onResume();
        // Filled again on every resume, so coming back from the settings after switching networks
        // shows the new SSID.
        wifiName.setText(mWifiUtil.getCurrentWifi());
        // The DbHelper password is applied first. A FunWifiPassword value set below replaces it.
        if(DbHelper.getInstance().findById(WifiRouter.class,mWifiUtil.getCurrentWifi())!=null)
            wifiPassword.setText(DbHelper.getInstance().findById(WifiRouter.class,mWifiUtil.getCurrentWifi()).password);
        // The toggle flag, the field and its icon return to the hidden state on every resume.
        bVisible = false;
        wifiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        imgBtnPwd.setBackgroundResource(R.drawable.invisible);
        String savedPassword = FunWifiPassword.getInstance().getPassword(mWifiUtil.getCurrentWifi());
        if (!StringUtils.isStringNULL(savedPassword))
            wifiPassword.setText(savedPassword);
    }

    @OnClick({R.id.img_btn_pwd,R.id.btn_config})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_btn_pwd:
                // Each tap flips the flag and switches between plain and masked text, with the
                // icon to match.
                bVisible = !bVisible;
                if(bVisible)
                {
                    wifiPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    imgBtnPwd.setBackgroundResource(R.drawable.visible);
                }else{
                    wifiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    imgBtnPwd.setBackgroundResource(R.drawable.invisible);
                }
                // Puts the cursor after the last character, so it stays at the end of the password
                // after the display changes.
                CharSequence charSequence = wifiPassword.getText();
                if (charSequence instanceof Spannable){
                    Spannable spanText = (Spannable)charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;
            case R.id.btn_config:
                // Cleared first, so a success from an earlier run cannot make the new countdown
                // stop at its first tick.
                configOver = false;
                startQuickSetting();
                break;
        }
    }

    private FunSupport funHelper;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request code, not only GPS_REQUEST_CODE. It only warns the user and leaves
        // the screen open even if location stays off.
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isGpsEnabled)
        {
            CenterToast.show(context,"定位开关未打开，无法读取WIFI信息");
        }
    }


    @Override
    public void onDeviceWiFiConfigSetted(FunDevice device) {
        mMyLoadDialog.dismiss();
        SystemClock.sleep(100);
        // A null device, or one without a serial number, is ignored and leaves configOver false.
        if(device == null || device.getDevSn() == null)
        {
        }else{
            // Set before the device is added, so any later countdown callback takes the success
            // path instead of the failure path.
            configOver = true;
            addXmDevice(device);
        }
    }

    private void showPopup()
    {
        View popupView = getLayoutInflater().inflate(R.layout.view_popup, null);
        ListView listPopup = popupView.findViewById(R.id.list_popup);
        final List<ScanResult> wifiList = mWifiUtil.getWifiList(null);
        listPopup.setAdapter(new AdapterForWifi(context, wifiList, null));
        ((TextView) popupView.findViewById(R.id.title)).setText("请选择需要连接的WIFI");
        Display display = getWindowManager().getDefaultDisplay();
        // popup takes 80% of the screen width
        window = new PopupWindow(popupView, (int) (display.getWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // Posted so that showAtLocation runs only after the decor view is attached, because
        // showing a popup needs its window token.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                window.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        });
        listPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                wifiName.setText(wifiList.get(position).SSID);
                // The password is cleared because the old one belongs to the previously selected
                // network.
                wifiPassword.setText("");
                window.dismiss();
            }
        });
    }

    private void startQuickSetting()
    {
        try
        {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

            // Each check below shows the same error toast and returns before the countdown starts.
            if(wifiInfo == null)
            {
                showMyToast(R.string.device_opt_set_wifi_info_error);
                return;
            }


            String destSsid = wifiName.getText().toString();
            if(StringUtils.isStringNULL(destSsid))
            {
                showMyToast(R.string.device_opt_set_wifi_info_error);
                return;
            }
            // The chosen name must appear in the latest scan results, because the encryption type
            // is read from them.
            ScanResult scanResult = mWifiUtil.getScanResult(destSsid);
            if(scanResult == null)
            {
                showMyToast(R.string.device_opt_set_wifi_info_error);
                return;
            }

            int nEncryptType = MyUtils.getEncrypPasswordType(scanResult.capabilities);

            String destPsw = wifiPassword.getText().toString().trim();
            // A type of 0 allows an empty password; any other type requires one.
            if(nEncryptType !=0 && StringUtils.isStringNULL(destPsw))
            {
                showMyToast(R.string.device_opt_set_wifi_info_error);
                return;
            }
            // Fields are joined with no separators; for example, SSID "Home", password "abc123"
            // and type 1 give "S:HomeP:abc123T:1".
            String strCfgThis = new StringBuffer()
                    .append("S:").append(destSsid)
                    .append("P:").append(destPsw)
                    .append("T:").append(nEncryptType).toString();
            // A netmask of 0 from DHCP is replaced with 255.255.255.0.
            String netmask = dhcpInfo.netmask == 0 ? "255.255.255.0" : MyUtils.formatIpAddress(dhcpInfo.netmask);
            String unMac = wifiInfo.getMacAddress();
            // A space-separated list of gateway, ip, submask, dns1, dns2 and mac, ending with a
            // trailing space.
            String strCfgThat = new StringBuffer()
                    .append("gateway:").append(MyUtils.formatIpAddress(dhcpInfo.gateway))
                    .append(" ip:").append(MyUtils.formatIpAddress(dhcpInfo.ipAddress))
                    .append(" submask:").append(netmask).append(" dns1:")
                    .append(MyUtils.formatIpAddress(dhcpInfo.dns1))
                    .append(" dns2:").append(MyUtils.formatIpAddress(dhcpInfo.dns2)).append(" mac:")
                    .append(unMac).append(" ").toString();

                // The countdown starts just before the config call, so the 40-second window covers
                // the whole attempt.
                countDownTimer.start();
                funHelper.startWiFiQuickConfig(destSsid, strCfgThis, strCfgThat, MyUtils.formatIpAddress(dhcpInfo.gateway),
                        nEncryptType, 0, unMac, -1);

            // Saved as soon as the config starts, whatever the outcome, so the next onResume fills
            // this password in for the same SSID.
            FunWifiPassword.getInstance().saveWifiPassword(destSsid, destPsw);



        }
        catch(Exception e)
        {
            // Any exception is only printed; the user sees no message.
            e.printStackTrace();
        }
    }

    private void stopQuickSetting()
    {
        funHelper.stopWiFiQuickConfig();
    }


    @Override
    protected void onPause() {
        // Leaving the screen closes the network popup and the loading dialog, and closing the
        // dialog runs its dismiss listener.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        if(mMyLoadDialog!=null && mMyLoadDialog.isShowing())
            mMyLoadDialog.dismiss();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, so this activity gets no config callbacks after it
        // is destroyed.
        funHelper.removeOnFunDeviceWiFiConfigListener(this);
        super.onDestroy();
    }
}
