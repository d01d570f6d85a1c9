/*
 * Screen that searches the local network for cameras and lets the user add one. onCreate binds
 * views, logs in through the FunSupport singleton, sets an adapter over mDeviceList, registers
 * itself as the device listener and starts a LAN search behind a load dialog. Results arrive
 * through onLanDeviceListChanged, which refills mDeviceList in place and notifies the adapter; the
 * refresh button repeats the search. Tapping an item asks for confirmation, then requests login
 * and add for that device. The listener is removed in onDestroy.
 */
package com.seltevex.smartdevice.video;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceListener;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunLoginType;
import com.seltevex.lwlib.view.MyDialog;
import com.seltevex.smartdevice.R;
import com.seltevex.smartdevice.activity.HeaderActivity;
import com.seltevex.smartdevice.adapter.AdapterForFunDevice;

import java.util.ArrayList;
import java.util.List;

public class SearchCameraActivity extends HeaderActivity implements OnFunDeviceListener{
    @Bind(R.id.list_camera)
    ListView listCamera;
    /**
     * The adapter holds this same list, so it must be changed in place with clear and addAll, not
     * reassigned, or the list view stops seeing updates.
     */
    private List<FunDevice> mDeviceList=new ArrayList<>();
    private AdapterForFunDevice mAdapter;
    private FunSupport funHelper;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_camera);
        ButterKnife.bind(this);
        // context is an inherited field; the confirm dialog in the item listener uses it.
        this.context=this;

        funHelper = FunSupport.getInstance();
        setTitle("搜索设备");
        setRightImage(R.drawable.refresh_selector_2);
                Log.i("ddddd","cccccc");
        listCamera.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                 final FunDevice device = mDeviceList.get(position);
                 MyDialog.showOkCancelDialog(context,"",
                         "是否确认添加", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog,int whichButton) {
                         // The list is cleared and refilled in place on refresh, so the device
                         // tapped is kept from the click. Login by serial is requested before the
                         // add, which is requested once.
                         requestDeviceLogin(device.devSn);
                         // addXmDevice runs only when the add request returns true; otherwise a
                         // failure toast is shown.
                         boolean added = funHelper.requestDeviceAdd(device);
                         Log.i("aaaaa",""+added);
                         if(added){
                             Log.i("ssss", "11111");
                             addXmDevice(device);
                         }
                         else{
                             showMyToast("添加失败，不允许重复添加");
                         }
                     }
                 },null);


            }
        });
        // initial runs before listener registration and the search, so the adapter already exists
        // when the callback calls refreshDeviceList.
        initial();
        FunSupport.getInstance().setLoginType(FunLoginType.LOGIN_BY_LOCAL);
        // From here until onDestroy, LAN list changes call refreshDeviceList.
        FunSupport.getInstance().registerOnFunDeviceListener(this);
        requestLanDeviceList();
    }
    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initial(){
        // Logs in before the adapter is built; refreshDeviceList then fills the list with whatever
        // LAN list the helper already holds, which may be empty.
        funHelper.login("admin","");
        mAdapter=new AdapterForFunDevice(this,mDeviceList);
        listCamera.setAdapter(mAdapter);
        refreshDeviceList();
    }



    /**
     * 查询局域网内的设备
     */
    private void requestLanDeviceList() {
        // On a false return the dialog is hidden and no loading dialog is opened; on success the
        // dialog stays up until refreshDeviceList hides it.
        if (!funHelper.requestLanDeviceList()) {
            showMyToast("接口返回错误");
            hideLoadDialog();
            return;
        }

        showLoadDialog("正在查找，请稍候");
    }
    /**
     *显示搜索到的设备
     */

    private void refreshDeviceList() {
        // This is where a search started by requestLanDeviceList completes, so the loading dialog
        // is hidden first.
        hideLoadDialog();
        mDeviceList.clear();
        mDeviceList.addAll(funHelper.getLanDeviceList());
        // The loop only logs each device's online state and filters nothing, so offline devices
        // still appear in the list.
        for(int i=0;i<mDeviceList.size();i++){
            Log.i("status:",(mDeviceList.get(i).devStatus==FunDevStatus.STATUS_ONLINE)+"");
            if(mDeviceList.get(i).devStatus==FunDevStatus.STATUS_ONLINE){
                Log.i("SearchCamera", "devicename=" + mDeviceList.get(i).devName);
            }else{
                Log.i("SearchCamera", mDeviceList.get(i).devName + "is unonline ");
            }

        }
        mAdapter.notifyDataSetChanged();
    }




    /**
     * 创建FunDevice，用于登陆设备
     */
    public static void requestDeviceLogin(String devSn) {
        // An empty serial returns early with no login request; a null serial would throw here.
        if (devSn.length() == 0) {
            return;
        }
        // Builds a new device record from the serial alone, with the name set to the serial, a
        // fixed type and fixed credentials, instead of reusing the scanned object.
        FunDevice dev = new FunDevice();
        dev.devSn = devSn;
        dev.devName = devSn;
        dev.devType = FunDevType.EE_DEV_MINIONS;
        dev.loginName = "admin";
        dev.loginPsw = "";
        FunSupport.getInstance().requestDeviceLogin(dev);
    }

    /**
     * This and the other listener callbacks below, apart from onLanDeviceListChanged, are empty,
     * so only LAN list changes update this screen.
     */
    @Override
    public void onDeviceListChanged() {

    }

    @Override
    public void onDeviceStatusChanged(FunDevice funDevice) {

    }

    @Override
    public void onLanDeviceListChanged() {
        refreshDeviceList();
    }

    @Override
    public void onAPDeviceListChanged() {

    }

    @Override
    public void onDeviceAddedSuccess() {

    }

    @Override
    public void onDeviceAddedFailed(Integer errorId) {

    }

    @Override
    public void onDeviceRemovedSuccess() {

    }

    @Override
    public void onDeviceRemovedFailed(Integer errorId) {

    }


    @OnClick(R.id.ib_right)
    public void onViewClicked() {
        // Same path as startup: a new search whose result comes back through
        // onLanDeviceListChanged.
        requestLanDeviceList();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here means later device callbacks no longer call into this activity.
        funHelper.removeOnFunDeviceListener(this);
        super.onDestroy();
    }
}
