/*
 * Lists the gateways returned by getwayListByData.do, lets one row be selected by long press and
 * deleted, and opens HomeSetActivity for a tapped row or a new family. getList loads rows into
 * mGatewayList as maps, and setList binds them with a parallel checkResults array that marks the
 * chosen row. Deleting publishes a gw_remove command over MQTT and waits up to 500 ms on a
 * background thread. Either an rsp reply or the time-out leads to an HTTP delete, and a successful
 * delete removes the row on the main thread. selectIndex, deleteOver and the static modify and
 * gatewayMap fields are shared by these paths.
 */
package com.seltevex.smartdevice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seltevex.smartdevice.R;
import com.seltevex.smartdevice.adapter.AdapterForGateWay;
import com.seltevex.smartdevice.utils.HttpUtil;
import com.seltevex.smartdevice.utils.MqttManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity_用户网关列表
 */

public class GatewayListActivity extends HeaderActivity {
    @Bind(R.id.list_gateway)
    ListView listGateway;
    @Bind(R.id.layout_button)
    LinearLayout layoutButton;
    private List<Map<String,Object>> mGatewayList = new ArrayList<>();
    private AdapterForGateWay adapter;
    /**
     * Parallel to mGatewayList and handed to the adapter; true marks the row drawn as selected,
     * and every click path here leaves at most one entry true.
     */
    private boolean[] checkResults;
    /**
     * When true at onResume, the list is fetched again and the flag is cleared.
     */
    public static boolean modify;
    /**
     * Holds the tapped row's map when HomeSetActivity is opened in mode 2; the map is not put in
     * the Intent.
     */
    public static Map<String,Object> gatewayMap;
    /**
     * Index of the selected row in mGatewayList, or -1 when none; delete and the handler return
     * early on -1.
     */
    private int selectIndex = -1;

    /**
     * Time of the last long press, used to drop the item click that can follow it.
     */
    private long longClickTime;
    private HttpUtil httpUtil;
    private static final int MSG_GATEWAY_DELETING = 101;
    private static final int MSG_GATEWAY_DELETE_FAIL = 102;
    private static final int MSG_GATEWAY_DELETE_SUCCESS = 103;
    /**
     * Written by HTTP callbacks and read by the watcher thread, hence volatile; it becomes true
     * once the server delete succeeds.
     */
    private volatile boolean deleteOver;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_list);
        ButterKnife.bind(this);
        context = this;

        setTitle("家庭管理");
        setRightVisible(false);
        // Assigns this class's own httpUtil field, which hides the one declared in HeaderActivity.
        httpUtil = new HttpUtil(context);
        getList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(modify){
            getList();
            modify = false;
        }
        // Coming back to the screen always leaves selection mode by hiding the delete/cancel bar.
        layoutButton.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HtmlLoadActivity.reload = true;
        // Any exception from disconnecting MQTT is printed and ignored so that pausing goes on.
        try {
            MqttManager.getInstance(context).disConnect();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posts with no parameters and expects a JSON object whose arr array holds one object per
     * gateway, each turned into a key-to-value map. An empty arr keeps the current rows and shows
     * a toast, and a JSON error is only printed.
     */
    private void getList(){
        httpUtil.doPost("getwayListByData.do", null, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String p) {
                Log.e("receive", p);
                try {
                    JSONObject jo = new JSONObject(p);
                    JSONArray arr = jo.getJSONArray("arr");
                    if (arr.length() > 0){
                        mGatewayList.clear();
                        for (int i=0;i<arr.length();i++){
                            JSONObject joIn = arr.getJSONObject(i);
                            Map<String,Object> map = getMapFromJson(joIn);
                            mGatewayList.add(map);
                        }
                        // setList rebuilds the adapter and the selection array so both match the
                        // new row count.
                        setList();
                    } else
                        showToast("该用户未添加家庭");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err) {
                showToast("请求数据失败:" + err);
            }
        });
    }


    private void setList(){
        // A fresh all-false array sized to the list, so nothing is selected after a reload.
        checkResults = new boolean[mGatewayList.size()];
        adapter = new AdapterForGateWay(GatewayListActivity.this,mGatewayList,checkResults);
        listGateway.setAdapter(adapter);
        listGateway.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The long-press listener returns false, so lifting the finger can also deliver an
                // item click; clicks within 1000 ms of a long press are ignored.
                if (System.currentTimeMillis() - longClickTime < 1000)
                    return;
                // A visible button bar means selection mode, where taps toggle or move the
                // selection instead of opening the family.
                if (layoutButton.getVisibility() == View.VISIBLE){
                    if (checkResults[i]){
                        checkResults[i] = false;
                        adapter.notifyDataSetChanged();
                        layoutButton.setVisibility(View.GONE);
                    }else {
                        // Tapping an unselected row clears every mark first, so only that row
                        // stays selected.
                        for (int j = 0; j < checkResults.length; j++)
                            checkResults[j] = false;
                        checkResults[i] = true;
                        selectIndex = i;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Outside selection mode the tapped row is handed over through gatewayMap and
                    // HomeSetActivity opens in mode 2.
                    gatewayMap = mGatewayList.get(i);
                    toHomeActivity(2);
                }
            }
        });
        listGateway.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A long press selects exactly one row and enters selection mode.
                for (int j = 0; j < checkResults.length; j++)
                    checkResults[j] = false;
                checkResults[i] = true;
                selectIndex = i;
                if (layoutButton.getVisibility() == View.GONE)
                    layoutButton.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                longClickTime = System.currentTimeMillis();
                return false;
            }
        });
    }

    /**
     * Handles the cancel and delete buttons of the selection bar and the header's right button,
     * which opens HomeSetActivity in mode 1.
     */
    @OnClick({R.id.btn_cancel, R.id.btn_delete, R.id.ib_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
            {
                // Clears every mark and leaves selection mode; resetting selectIndex to -1 makes a
                // later delete press do nothing.
                for (int j = 0; j < checkResults.length; j++)
                    checkResults[j] = false;
                adapter.notifyDataSetChanged();
                layoutButton.setVisibility(View.GONE);
                selectIndex = -1;
            }
            return;
            case R.id.btn_delete: //删除网关
            {
                if (selectIndex == -1)
                    return;
                deleteGateway();
            }
            return;
            case R.id.ib_right: //新增家庭
            {
                toHomeActivity(1);
            }
            return;
        }
    }

    /**
     * mode goes out as the TYPE_MODE extra; this class passes 1 from the header button and 2 from
     * a row tap.
     */
    private void toHomeActivity(int mode){
        Intent intent = new Intent(context,HomeSetActivity.class);
        intent.putExtra("TYPE_MODE",mode);
        startActivity(intent);
    }

    private void deleteGateway(){
        // The DELETING message is queued first so the loading dialog shows while the command is
        // sent. For example, with userCode u and sid 7 the code subscribes to /up/u/7 and
        // publishes to /dp/u/7.
        handler.sendEmptyMessage(MSG_GATEWAY_DELETING);
        String gatewayId = mGatewayList.get(selectIndex).get("sid").toString();
        MqttManager mqtt = MqttManager.getInstance(context);
        // setCallback comes before subscribe and publish, so the handler is in place before any
        // reply to the command can come back.
        mqtt.setCallback(handler);
        // Reset before the command goes out so the watcher below waits on this attempt only.
        deleteOver = false;
        mqtt.subscribe("/up/"+ MainApp.userCode+"/"+gatewayId);
        mqtt.publish("/dp/"+ MainApp.userCode+"/"+gatewayId, "{\"cmd\":\"gw_remove\"}");
        new Thread(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // Polls every 10 ms for at most 500 ms; deleteOver turns true only after the HTTP
                // delete succeeds, so an MQTT reply alone does not end the wait.
                while (!deleteOver && System.currentTimeMillis()-time < 500){
                    SystemClock.sleep(10);
                }
                if(!deleteOver){
                    // On time-out the handler still sends the HTTP delete itself, so the row can
                    // be removed without any MQTT reply.
                    handler.sendEmptyMessage(MSG_GATEWAY_DELETE_FAIL);
                }
            }
        }).start();
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Messages whose data carries a Content string take the first branch; this class's own
            // empty messages are told apart by what.
            Bundle data = msg.getData();
            if(data.getString("Content")!=null){
                // A Content containing rsp triggers the server delete of the selected row's family
                // id and gateway sid; a failure of this request is ignored.
                if(data.getString("Content").contains("rsp")){
                    HttpUtil httpUtil = new HttpUtil(context);
                    Map<String,String>map = new HashMap<>();
                    if(selectIndex == -1)
                        return;
                        map.put("familyId",mGatewayList.get(selectIndex).get("id").toString());
                        map.put("gatewayId",mGatewayList.get(selectIndex).get("sid").toString());
                        httpUtil.doPost("deleteFamilyByFamilyId.do", map, new HttpUtil.HttpCallback() {
                            @Override
                            public void onSuccess(String p) {
                                handler.sendEmptyMessage(MSG_GATEWAY_DELETE_SUCCESS);
                                deleteOver = true;
                            }

                            @Override
                            public void onError(String err) {
                            }
                        });
                }
            }else{
                if(msg.what == MSG_GATEWAY_DELETING){
                    showLoadDialog("正在删除,请稍候");
                }else if(msg.what == MSG_GATEWAY_DELETE_SUCCESS){
                    // A second success, from the delete sent after the time-out, finds the row
                    // already removed.
                    if(selectIndex == -1)
                        return;
                    // Hides the dialog, removes the row and leaves selection mode; checkResults is
                    // cleared at the old index before the removal.
                    hideLoadDialog();
                    showToast("删除网关成功");
                    checkResults[selectIndex] = false;
                    mGatewayList.remove(selectIndex);
                    adapter.notifyDataSetChanged();
                    layoutButton.setVisibility(View.GONE);
                    selectIndex = -1;
                }else if(msg.what == MSG_GATEWAY_DELETE_FAIL){
                    // The dialog is hidden at once, yet the HTTP delete is still tried. Its
                    // success posts the same success message as the rsp path, and its failure
                    // shows a toast only if no other attempt has already succeeded.
                    hideLoadDialog();
                    Map<String,String> map = new HashMap<>();
                    if(selectIndex == -1)
                        return;
                    map.put("familyId",mGatewayList.get(selectIndex).get("id").toString());
                    map.put("gatewayId",mGatewayList.get(selectIndex).get("sid").toString());
                    httpUtil.doPost("deleteFamilyByFamilyId.do", map, new HttpUtil.HttpCallback() {
                        @Override
                        public void onSuccess(String p) {
                            handler.sendEmptyMessage(MSG_GATEWAY_DELETE_SUCCESS);
                            deleteOver = true;
                        }

                        @Override
                        public void onError(String err) {
                            if(!deleteOver)
                                showToast("删除网关失败:" + err);
                        }
                    });
                    layoutButton.setVisibility(View.GONE);
                }
            }
        }
    };
}
