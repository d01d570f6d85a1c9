/*
 * Shows the user's video devices in a list and opens a control screen for the one tapped. On each
 * resume the list is fetched from findXmDevice.do into the static deviceList, and a status request
 * is sent for every device. FunSupport reports back through onDeviceStatusChanged, which copies
 * the online state onto the matching entry. A tap on an online device sets mCurrDevSn and
 * detailFlag, so the status report for that serial posts a delayed message that starts
 * CameraControlActivity. A long press selects mFunDevice and opens a popup to rename it or delete
 * it on the server.
 */
package com.seltevex.smartdevice.video;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lib.FunSDK;
import com.lib.funsdk.support.FunDevicePassword;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceListener;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunLoginType;
import com.seltevex.lwlib.utils.DisplayUtil;
import com.seltevex.lwlib.view.MyDialog;
import com.seltevex.smartdevice.R;
import com.seltevex.smartdevice.activity.HeaderActivity;
import com.seltevex.smartdevice.adapter.AdapterForCamera;
import com.seltevex.smartdevice.utils.HttpUtil;
import com.seltevex.smartdevice.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraListActivity extends HeaderActivity implements OnFunDeviceListener {
    private String TAG = "CameraListActivity";

    @Bind(R.id.list_camera)
    ListView listCamera;
    private FunSupport funHelper;
    /**
     * The list is static, so it outlives this activity. The adapter wraps this same list object,
     * and requestDeviceList clears and refills it in place, so the adapter sees each change after
     * notifyDataSetChanged.
     */
    public static List<FunDevice> deviceList = new ArrayList<>();
    private AdapterForCamera mAdapter;
    /**
     * Holds the time of the last long press in milliseconds. Item clicks within 1000 ms of it are
     * ignored, because the long-press handler returns false and the same press can then also
     * deliver a click.
     */
    private long longClickTime;
    /**
     * Set only when an online device is tapped, and cleared in onResume. While it is true, a
     * status report for mCurrDevSn leads to opening the control screen.
     */
    private boolean detailFlag;
    /**
     * Holds the device the current action targets. A long press sets it for rename or delete. For
     * a tap, it is cleared and then replaced by the device object from the status report before
     * the control screen opens.
     */
    private FunDevice mFunDevice;
    /**
     * Holds the serial whose status report should open the control screen. While it is null, every
     * report only updates the list.
     */
    private String mCurrDevSn = null;
    /**
     * Holds the tapped list entry; its name, not the one in the status report, is passed to the
     * control screen.
     */
    private FunDevice selectDevice;
    private String newDeviceName;
    private final int MESSAGE_DELAY_FINISH = 256;
    private final int MESSAGE_NOT_FIND = 1024;
    /**
     * Popup menu entries, in order: rename and delete. showPopup dispatches on the row position,
     * so 0 renames and 1 deletes.
     */
    private final String[] menuArray = new String[]{"重命名", "删除"};
    /**
     * Holds whichever popup was shown last, the menu or the QR code, so onPause can dismiss it.
     */
    PopupWindow window;
    private boolean isNothing = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_list);
        ButterKnife.bind(this);
        context = this;
        funHelper = FunSupport.getInstance();
        setTitle("视频设备");

        listCamera.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Swallows the click that follows a long press on the same row.
                if (System.currentTimeMillis() - longClickTime < 1000) {
                    return;
                }
                // Only devices whose last reported status is online can be opened; any other
                // status shows a toast and stops.
                if (deviceList.get(position).devStatus != FunDevStatus.STATUS_ONLINE) {
                    showMyToast("设备离线，无法查看");
                    return;
                }
                detailFlag = true;
                selectDevice = deviceList.get(position);
                // Opening is deferred: the status reply arrives in onDeviceStatusChanged, which
                // finishes the job.
                requestDeviceStatus(deviceList.get(position));
            }
        });
        listCamera.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mFunDevice = deviceList.get(position);
                showPopup();
                longClickTime = System.currentTimeMillis();
                return false;
            }
        });

        funHelper.setLoginType(FunLoginType.LOGIN_BY_INTENTT);
        // The listener registered here is removed in onDestroy, so SDK status callbacks reach this
        // activity for its whole lifetime.
        funHelper.registerOnFunDeviceListener(this);
        // Storage and microphone permissions are requested up front.
        checkPermission();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resets the selection state so that a status report arriving after returning from the
        // control screen does not open it again.
        mFunDevice = null;
        detailFlag = false;
        mCurrDevSn = null;
        // Refetches the list every time the activity returns to the foreground, for example after
        // adding a device; initial then builds a fresh adapter over the same list.
        requestDeviceList();
        initial();
    }

    @Override
    protected void onPause() {
        // Dismisses any open popup so none stays attached once the activity leaves the foreground.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        super.onPause();
    }

    /**
     * Rebuilds the adapter over the shared deviceList and logs in to the SDK with a fixed account;
     * the login result is only logged.
     */
    private void initial() {
        mAdapter = new AdapterForCamera(this, deviceList);
        listCamera.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // 以临时用户登录
        boolean bRet = funHelper.login("admin", "");
        Log.i(TAG, "临时用户登录?" + bRet);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isNothing = true;
    }

    /**
     * 列表
     */
    private void requestDeviceList() {
        Log.i(TAG, "requestDeviceList");
        httpUtil = new HttpUtil(context);
        // Posts with no parameters. The reply is expected as {"data":[...]}, and each item
        // supplies ID as the serial and XM_NickName as the display name.
        httpUtil.doPost("findXmDevice.do", null, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                Log.e(TAG, "receive= " + data);
                try {
                    JSONObject object = new JSONObject(data);
                    JSONArray array = object.getJSONArray("data");
                    // An empty array leaves the previous list contents in place and shows a
                    // no-devices toast through MESSAGE_NOT_FIND.
                    if (array.length() > 0) {
                        deviceList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            FunDevice funDevice = new FunDevice();
                            funDevice.devSn = obj.getString("ID");
                            Log.e(TAG, "ID= " + funDevice.devSn);

                            funDevice.devName = obj.getString("XM_NickName");
                            Log.e(TAG, "XM_NickName= " + funDevice.devName);

                            // The reply to this request goes to onDeviceStatusChanged, which finds
                            // the entry by serial in deviceList.
                            refreshDeviceStatus(funDevice);
                            deviceList.add(funDevice);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mHandler.sendEmptyMessage(MESSAGE_NOT_FIND);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                showMyToast("请求失败:" + errorMsg);
            }
        });
    }

    /**
     * Requests status without touching mCurrDevSn, so the reply only updates the list entry.
     */
    private void refreshDeviceStatus(FunDevice xdev) {
        FunSupport.getInstance().requestDeviceStatus(FunDevType.EE_DEV_NORMAL_MONITOR, xdev.devSn);
    }

    @OnClick({R.id.btn_add, R.id.ib_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
            case R.id.ib_right:
                startActivity(new Intent(context, AddTypeActivity.class));
                break;
        }
    }

    /**
     * Setting mCurrDevSn marks the reply for this serial as an open request. Clearing mFunDevice
     * keeps the handler from opening an earlier device before that reply fills it in.
     */
    private void requestDeviceStatus(FunDevice dev) {
        String id = dev.getDevSn();
        mFunDevice = null;

        mCurrDevSn = id;
        FunSupport.getInstance().requestDeviceStatus(FunDevType.EE_DEV_NORMAL_MONITOR, id);
        SystemClock.sleep(100);
    }

    /**
     * Only onDeviceStatusChanged acts; the other listener callbacks are left empty.
     */
    @Override
    public void onDeviceListChanged() {

    }

    @Override
    public void onDeviceRemovedSuccess() {

    }

    @Override
    public void onDeviceRemovedFailed(Integer integer) {

    }

    @Override
    public void onDeviceAddedSuccess() {

    }

    @Override
    public void onDeviceAddedFailed(Integer integer) {

    }

    @Override
    public void onAPDeviceListChanged() {

    }

    @Override
    public void onLanDeviceListChanged() {

    }

    @Override
    public void onDeviceStatusChanged(FunDevice funDevice) {
        LogUtil.e(funDevice.toString());
        // A report for any device other than the tapped one copies its status onto the entry with
        // the same serial and refreshes the list. Example: with mCurrDevSn "A", a report for "B"
        // updates B's row, while a report for "A" skips this branch and does not update A's row.
        if (mCurrDevSn == null || !mCurrDevSn.equals(funDevice.getDevSn())) {
            for (FunDevice device : deviceList) {
                LogUtil.e(device.getDevSn() + ":" + funDevice.getDevSn());
                if (device.getDevSn().toString().equals(funDevice.getDevSn().toString())) {
                    device.devStatus = funDevice.devStatus;
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
            return;
        }

        if (detailFlag) {
            // The reported object, not the list entry, becomes what the handler opens. An offline
            // reply opens nothing.
            mFunDevice = funDevice;

            if (mFunDevice.devStatus == FunDevStatus.STATUS_ONLINE) {
                // A missing or unknown type is replaced by EE_DEV_NORMAL_MONITOR, the same type
                // the status request used.
                if (mFunDevice.devType == null || mFunDevice.devType == FunDevType.EE_DEV_UNKNOWN) {
                    mFunDevice.devType = FunDevType.EE_DEV_NORMAL_MONITOR;
                }
                if (mHandler != null) {
                    // Removing before resending means several reports within a second start the
                    // control screen once, 1000 ms after the last report.
                    mHandler.removeMessages(MESSAGE_DELAY_FINISH);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_DELAY_FINISH, 1000);
                }
            }
        }
    }

    /**
     * Created on the main thread, so messages are handled there and may touch views and start
     * activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_DELAY_FINISH: {
                    if (mFunDevice != null) {
                        // Sets default credentials before the control screen starts: the login
                        // name falls back to "admin", and the password is set to empty on the
                        // device object, in the saved password store and as the SDK's local
                        // password.
                        if (mFunDevice.loginName == null || mFunDevice.loginName.length() == 0) {
                            mFunDevice.loginName = "admin";
                        }
                        mFunDevice.loginPsw = "";
                        FunDevicePassword.getInstance().saveDevicePassword(mFunDevice.getDevSn(), "");
                        FunSDK.DevSetLocalPwd(mFunDevice.getDevSn(), "admin", "");

                        Intent intent = new Intent(context, CameraControlActivity.class);
                        intent.putExtra("FUN_DEVICE_ID", mFunDevice.getId());

                        LogUtil.e(mFunDevice.toString());
                        LogUtil.e(mFunDevice.getId() + "");

                        intent.putExtra("FUN_DEVICE_NAME", selectDevice.getDevName());
                        startActivity(intent);
                    }
                }
                break;
                case MESSAGE_NOT_FIND:
                    showMyToast("暂无设备，请添加");
                    break;
            }
        }
    };

    /**
     * The popup callback rejects an empty name and only shows a toast for an unchanged one.
     * Example: current name "Door" with input "Door" sends no request. Otherwise the name is
     * changed locally first and kept even if the server call fails.
     */
    private void renameDevice(final String name) {
        showEditPopup("重命名", name, new ClickCallback() {
            @Override
            public void onClick(String content) {
                if (content.equals("")) {
                    showMyToast("修改失败，设备名不允许为空");
                } else if (content.equals(name)) {
                    showMyToast("保持原名");
                } else {
                    newDeviceName = content;
                    mFunDevice.devName = newDeviceName;
                    mAdapter.notifyDataSetChanged();
                    Map<String, String> param = new HashMap<>();
                    param.put("nickName", mFunDevice.devName);
                    param.put("id", mFunDevice.devSn);
                    httpUtil = new HttpUtil(context);
                    httpUtil.doPost("renameXmDevice.do", param, new HttpUtil.HttpCallback() {
                        @Override
                        public void onSuccess(String data) {
                            Log.i("receive", data);
                            try {
                                JSONObject json = new JSONObject(data);
                                // statusCode is compared as text, so a numeric 200 and the string
                                // "200" both count as success.
                                if ("200".equals(json.get("statusCode").toString())) {
                                    showMyToast("重命名成功");
                                    mAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            showMyToast("请求失败:" + errorMsg);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a centered popup 80% of the display width; on a 1080 px display that is 864 px, with
     * height wrapping its content.
     */
    private void showPopup() {
        View view = getLayoutInflater().inflate(R.layout.view_popup, null);
        ListView listPopup = view.findViewById(R.id.list_popup);
        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.list_item_for_simple, menuArray);
        listPopup.setAdapter(adapter);
        TextView title = view.findViewById(R.id.title);
        title.setText("设备管理");

        Display display = getWindowManager().getDefaultDisplay();
        window = new PopupWindow(view, (int) (display.getWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup's list takes input ahead of the list behind it.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.showAtLocation(view, Gravity.CENTER, 0, 0);
        listPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    renameDevice(mFunDevice.devName);
                } else if (position == 1) {
                    // Deletion asks for confirmation first; on confirm, the serial is posted as
                    // xmUUID.
                    MyDialog.showOkCancelDialog(context, "", "确认删除此设备", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Map<String, String> param = new HashMap<>();
                            param.put("xmUUID", mFunDevice.devSn);
                            httpUtil = new HttpUtil(context);
                            httpUtil.doPost("deleteXMDevice.do", param, new HttpUtil.HttpCallback() {
                                @Override
                                public void onSuccess(String data) {
                                    Log.e("receive", data);
                                    try {
                                        JSONObject json = new JSONObject(data);

                                        // On success the entry chosen by the long press is removed
                                        // from the shared list. Otherwise an rc of 1001 shows the
                                        // server's msg, and any other failure shows nothing.
                                        if ((Boolean) json.get("success")) {
                                            showMyToast("删除成功");
                                            deviceList.remove(mFunDevice);
                                            mAdapter.notifyDataSetChanged();
                                        } else if (json.get("rc").toString().equals("1001")) {
                                            String addDeviceMsg = json.get("msg").toString();
                                            showMyToast(addDeviceMsg);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(String errorMsg) {
                                    showMyToast("请求失败:" + errorMsg);
                                }
                            });
                        }
                    }, null);
                } else if (position == 2) {
                    showCode();
                }
                // The menu is dismissed right after a choice, before any dialog or request
                // completes.
                window.dismiss();
            }
        });
    }

    /**
     * Shows the device serial as a QR code in a popup 70% of the display width and 1.1 times as
     * tall. Example: width 1080 gives a 756 by 831 popup.
     */
    private void showCode() {
        View view = getLayoutInflater().inflate(R.layout.view_qrcode, null);
        TextView title = view.findViewById(R.id.title);
        title.setText("设备二维码");
        Display display = getWindowManager().getDefaultDisplay();
        int width = (int) (display.getWidth() * 0.7);
        int height = (int) (width * 1.1f);
        window = new PopupWindow(view, width, height);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        ImageView imag_code = view.findViewById(R.id.imag_code);
        Bitmap bit = createCode(mFunDevice.getDevSn(), DisplayUtil.dp2px(context, width * 0.9f), 0xff202020);
        imag_code.setImageBitmap(bit);
        window.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Encodes str as a square QR code of the given side length. Set modules get the given color,
     * and the rest stay 0, which is fully transparent in ARGB_8888. Any encoding failure returns
     * null.
     */
    public static Bitmap createCode(String str, int size, int color) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, size, size);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pix = new int[width * height];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    if (matrix.get(x, y)) {
                        // Pixels are stored row-major. Example: with width 300, module (x 5, y 2)
                        // goes to index 2*300+5 = 605.
                        pix[y * width + x] = color;
                    }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pix, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void checkPermission() {
        // Runtime permission requests exist only from Android 6 (API 23) onward, so older devices
        // skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            String[] permissions = permissionList.toArray(new String[permissionList.size()]);
            if (permissionList.size() > 0) {
                // Only the missing permissions are requested, together, with request code 1.
                requestPermissions(permissions, 1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the SDK stops delivering status callbacks to this destroyed activity.
        funHelper.removeOnFunDeviceListener(this);
        super.onDestroy();
    }
}
