/*
 * Lets the user name a family, edit its room list and submit it. In mode 1 the rooms live only in
 * mRoomList until finish sends gateway id, family name, every room name and user code in one
 * request. In mode 2 the family comes from GatewayListActivity.gatewayMap, its rooms are fetched
 * on start, each add, rename and delete goes to the server at once, and finish only renames the
 * family. mRoomList is shared by the list adapter, the edit panel and the click handler.
 * isRoomModify and selectIndex carry a row's edit choice to the next OK click.
 */
package com.seltevex.smartdevice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seltevex.lwlib.view.CenterToast;
import com.seltevex.smartdevice.R;
import com.seltevex.smartdevice.activity.bean.DeleteRoomBean;
import com.seltevex.smartdevice.activity.bean.NormalGetBean;
import com.seltevex.smartdevice.activity.tesprointerface.IDeleteRoom;
import com.seltevex.smartdevice.adapter.AdapterForRoom;
import com.seltevex.smartdevice.iservice.IAddFamily;
import com.seltevex.smartdevice.utils.BaseRetrofit;
import com.seltevex.smartdevice.utils.HttpUtil;
import com.seltevex.smartdevice.utils.LogUtil;
import com.seltevex.smartdevice.utils.RetrofitH5Manager;
import com.seltevex.smartdevice.utils.WifiHelper;
import com.seltevex.smartdevice.utils.WifiUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomeSetActivity extends HeaderActivity {

    @Bind(R.id.gate_name)
    EditText gateName;
    @Bind(R.id.list_room)
    ListView listRoom;
    @Bind(R.id.btn_add_room)
    ImageView btnAddRoom;
    @Bind(R.id.btn_add_ok)
    ImageView btnAddOk;
    @Bind(R.id.btn_add_cancel)
    ImageView btnAddCancel;
    @Bind(R.id.edt_room_name)
    EditText edtRoomName;
    @Bind(R.id.text_flowlayout)
    TagFlowLayout textFlowlayout;
    @Bind(R.id.edit_layout)
    ScrollView editLayout;
    @Bind(R.id.btn_finish)
    Button btFinish;

    /**
     * Replaced each time edit mode toggles; every instance wraps the same mRoomList, so notifying
     * the current one redraws any change to the list.
     */
    private AdapterForRoom adapter;
    /**
     * Each entry is a room map: renames and the edit panel use ROOM_NAME, the delete and rename
     * requests use ROOM_ID, so maps from the server load and from addRoom must use these keys.
     */
    private List<Map<String, Object>> mRoomList = new ArrayList<>();
    /**
     * Row chosen by the last edit action; the OK handler reads it only while isRoomModify is true.
     */
    private int selectIndex;
    /**
     * Loaded from R.array.room_array when the edit panel is shown and indexed by tag position on a
     * tag click.
     */
    private String[] roomArray;
    /**
     * Edit state the adapter is built with; flipped by the right header icon.
     */
    private boolean canRoomEdit;
    /**
     * Set by a row's edit action so the next OK renames the selected room instead of adding one;
     * OK and cancel both clear it.
     */
    private boolean isRoomModify;
    /**
     * 1, the default when the intent has no TYPE_MODE, builds a new family; 2 edits the family
     * from GatewayListActivity.gatewayMap. Finish treats every value other than 1 as the edit
     * case.
     */
    private int mode;
    private String mGatewayId;
    private HttpUtil httpUtil;
    private WifiUtil wifiUtil;
    /**
     * Family being edited in mode 2: its "id" goes out as familyId and its "name" fills gateName.
     */
    private Map<String, Object> mHomeMap;
    String strUrl = "";
    private IDeleteRoom mDeleteRoom;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_home_set);
        ButterKnife.bind(this);
        setTitle("设置家庭");
        // Must follow ButterKnife.bind, because the binder's setOnClickListener makes the button
        // clickable again; it stays disabled until the family name is edited.
        btFinish.setClickable(false);
        //新创建一个删除模块的接口
        mDeleteRoom = RetrofitH5Manager.getInstance().create(IDeleteRoom.class);
        mode = getIntent().getIntExtra("TYPE_MODE", 1);
        mGatewayId = getIntent().getStringExtra("GATEWAY_SID");
        httpUtil = new HttpUtil(context);
        // initial() builds the adapter before the room request below, whose callback notifies it.
        initial();
        if (mode == 2 && GatewayListActivity.gatewayMap != null) {
            mHomeMap = GatewayListActivity.gatewayMap;
            // Set before the TextWatcher is added below, so filling in the stored name does not
            // enable the finish button.
            gateName.setText(mHomeMap.get("name").toString());
            Map<String, String> map = new HashMap<>();
            map.put("familyId", mHomeMap.get("id").toString());
            httpUtil.doPost("queryRoomInfoByFamilyId.do", map, new HttpUtil.HttpCallback() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject result = new JSONObject(data);
                        LogUtil.e(result.toString());
                        JSONArray jsonArray = result.getJSONArray("data");
                        // An empty data array keeps the current list. Otherwise the list is
                        // replaced: for example, three returned rooms clear whatever was shown and
                        // leave exactly those three maps.
                        if (jsonArray.length() > 0) {
                            mRoomList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Map<String, Object> dataMap = getMapFromJson(jsonObject);
                                mRoomList.add(dataMap);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                    }
                }

                @Override
                public void onError(String data) {
                    showToast("获取房间数据失败");
                }
            });
        }

        //关闭获取焦点的光标
        gateName.setCursorVisible(false);
        // The cursor appears from the first touch on; returning false leaves the touch to the
        // EditText's normal handling.
        gateName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //打开光标
                    gateName.setCursorVisible(true);
                }
                return false;
            }
        });
        // Any edit of the family name, clearing it included, ends with afterTextChanged, so the
        // finish button becomes clickable after every change.
        gateName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                btFinish.setClickable(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                btFinish.setClickable(true);
            }
        });
    }

    /**
     * Starting state: edit panel hidden, list not in edit mode with the gray icon, adapter built
     * over the still-empty mRoomList.
     */
    private void initial() {
        setEditView(false);
        canRoomEdit = false;
        setRightImage(R.drawable.edit_gray);
        setRoomList(canRoomEdit);
    }

    /**
     * Builds and installs a fresh adapter over mRoomList with the given edit state; row delete and
     * edit actions come back through this listener.
     */
    private void setRoomList(boolean canEdit) {
        adapter = new AdapterForRoom(context, mRoomList, canEdit, new AdapterForRoom.RoomListener() {
            @Override
            public void OnDelete(final int position) {
                // In mode 2 the row is removed only when the server returns status "200". A
                // failure just redraws the list. The room is the one at position at click time.
                if (mode == 2) {
                    final Map<String, Object> room = mRoomList.get(position);
                    LogUtil.e(mRoomList.toString());
                    String roomId = "";
                    try {
                        // A room without ROOM_ID leaves roomId empty, and the delete request is
                        // still sent with it.
                        roomId = mRoomList.get(position).get("ROOM_ID").toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil.e("roomId =" + roomId);
                    mDeleteRoom.deleteRoom(roomId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<DeleteRoomBean>() {
                                @Override
                                public void onCompleted() {
                                    LogUtil.e("onCompleted");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LogUtil.e(e.toString());
                                }

                                @Override
                                public void onNext(DeleteRoomBean bean) {
                                    if ("200".equals(bean.getStatusCode())) {
                                        showToast("删除房间成功");
                                        mRoomList.remove(room);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        showToast("删除房间失败");
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                } else {
                    // Outside mode 2 the room exists only locally, so it is removed by position at
                    // once.
                    mRoomList.remove(position);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void OnEdit(int position) {
                // Opens the panel only when hidden, so picking another row while editing just
                // moves the target.
                if (editLayout.getVisibility() == View.GONE)
                    setEditView(true);
                selectIndex = position;
                // The OK click later writes the edited text back to the map at this same index.
                edtRoomName.setText(mRoomList.get(selectIndex).get("ROOM_NAME").toString());
                isRoomModify = true;
            }
        });

        listRoom.setAdapter(adapter);
    }

    /**
     * Shows the name editor with its OK and cancel buttons and hides the add button, or the
     * reverse.
     */
    private void setEditView(boolean isShow) {
        editLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        btnAddOk.setVisibility(isShow ? View.VISIBLE : View.GONE);
        btnAddCancel.setVisibility(isShow ? View.VISIBLE : View.GONE);
        btnAddRoom.setVisibility(isShow ? View.GONE : View.VISIBLE);
        if (isShow) {
            // The tag adapter is rebuilt only when showing; hiding leaves it in place inside the
            // hidden panel.
            roomArray = getResources().getStringArray(R.array.room_array);
            textFlowlayout.setAdapter(new TagAdapter<String>(Arrays.asList(roomArray)) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    // Inflated with attach false so the tag view takes layout params from the flow
                    // layout, which adds it itself.
                    TextView view = (TextView) getLayoutInflater().inflate(R.layout.tv,
                            textFlowlayout, false);
                    view.setText(s);
                    return view;
                }
            });
        }
        // A tag click replaces the room name field's text with that preset name, which the user
        // can still edit before OK.
        textFlowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                String result = roomArray[position];
                edtRoomName.setText(result);
                return false;
            }
        });
    }

    @OnClick({R.id.btn_add_cancel, R.id.ib_right, R.id.btn_add_room, R.id.btn_add_ok, R.id.btn_finish})
    public void onViewClicked(View view) {
        // Every bound button and the header icon arrive here and are told apart by view id.
        switch (view.getId()) {
            case R.id.ib_right:
                // Rebuilds the adapter in the new state and swaps the icon: edit_cancel while
                // editing, edit_gray otherwise.
                canRoomEdit = !canRoomEdit;
                setRoomList(canRoomEdit);
                setRightImage(canRoomEdit ? R.drawable.edit_cancel : R.drawable.edit_gray);
                break;
            case R.id.btn_add_room:
                setEditView(true);
                break;
            case R.id.btn_add_ok:
                final String roomName = getContent(edtRoomName);
                // An empty name stops with a prompt and leaves the panel open.
                if (roomName.equals("")) {
                    showToast("请输入房间名称");
                    return;
                }
                // With no row chosen, OK adds a room; otherwise it renames the room at
                // selectIndex.
                if (!isRoomModify) {
                    if (mode == 2) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("familyId", mHomeMap.get("id").toString());
                        map.put("roomName", getContent(edtRoomName));
                        // In mode 2 the room is added locally only after the server accepts it,
                        // with its id taken from the response's data field; a failed parse leaves
                        // that id empty.
                        httpUtil.doPostObject("addRoom.do", map, new HttpUtil.HttpCallback() {
                            @Override
                            public void onSuccess(String data) {
                                showToast("添加房间成功");
                                String roomId = "";
                                try {
                                    JSONObject jsonObj = new JSONObject(data);
                                    roomId = (String) jsonObj.get("data");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // addRoom reads edtRoomName again, so it stores the field's text
                                // as of when the response arrives.
                                addRoom(roomId);
                            }

                            @Override
                            public void onError(String data) {
                                showToast("添加房间失败");
                            }
                        });
                    } else {
                        // Mode 1 rooms get an empty ROOM_ID, since nothing has been created on the
                        // server yet.
                        addRoom("");
                    }

                } else {
                    // Cleared before the request, so the next OK adds a room whether or not this
                    // rename succeeds.
                    isRoomModify = false;
                    if (mode == 2) {
                        final Map<String, Object> room = mRoomList.get(selectIndex);
                        HashMap<String, Object> map = new HashMap<>();
                        String roomId = "";
                        // A missing map or ROOM_ID sends an empty roomId.
                        if (mRoomList.get(selectIndex) != null && mRoomList.get(selectIndex).get("ROOM_ID") != null) {
                            roomId = mRoomList.get(selectIndex).get("ROOM_ID").toString();
                        }
                        map.put("roomId", roomId);
                        map.put("roomName", getContent(edtRoomName));
                        httpUtil.doPostObject("updateRoomInfoById.do", map, new HttpUtil.HttpCallback() {
                            @Override
                            public void onSuccess(String data) {
                                showToast("修改房间成功");
                                // roomName is the text at click time, not what the field holds
                                // when the response arrives, and room the row renamed then.
                                room.put("ROOM_NAME", roomName);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(String data) {
                                showToast("修改房间失败");
                            }
                        });
                    } else {
                        // Mode 1 renames the local map in place with the captured name.
                        mRoomList.get(selectIndex).put("ROOM_NAME", roomName);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.btn_add_cancel:
                // Drops any pending rename target, so reopening the panel adds rather than
                // renames.
                setEditView(false);
                isRoomModify = false;
                break;
            case R.id.btn_finish:


                // Either check failing, no Wi-Fi or mobile link or the network not open, stops
                // with the same no-network toast.
                if (!WifiHelper.getInstance(this).isWifiConnected() && !WifiHelper.getInstance(this).isMobileConnected()) {
                    showToast("当前无网络连接，请连接网络后再试");
                    return;
                }

                if (!WifiHelper.getInstance(this).isNetworkOpen()) {
                    showToast("当前无网络连接，请连接网络后再试");
                    return;
                }
                if (mode == 1) {
                    // Mode 1 needs at least one room because the family and its rooms are created
                    // in a single request.
                    if (mRoomList.size() == 0) {
                        showToast("请至少添加一个房间");
                        return;
                    }

                    showLoadDialog("正在添加，请稍等");

                    // For example, rooms A and B give rooms = {A, B}, and the request map then
                    // holds gatewayId, familyName, two separate roomName entries and userCode.
                    String[] rooms = new String[mRoomList.size()];
                    for (int i = 0; i < mRoomList.size(); i++) {
                        rooms[i] = mRoomList.get(i).get("ROOM_NAME").toString();
                    }

                    // IdentityHashMap with distinct key instances so every room is sent as its own "roomName" entry
                    IdentityHashMap<String, Object> mHashMap = new IdentityHashMap<>();
                    mHashMap.put("gatewayId", mGatewayId);
                    mHashMap.put("familyName", getContent(gateName));
                    for (int i = 0; i < rooms.length; i++) {
                        mHashMap.put(new StringBuffer("roomName").toString(), rooms[i]);
                    }
                    mHashMap.put("userCode", MainApp.userCode);
                    LogUtil.e(strUrl);

                    // hideLoadDialog runs in onCompleted, onError and onNext, so the dialog closes
                    // whether the call succeeds or fails.
                    BaseRetrofit.observe(RetrofitH5Manager.getInstance().create(IAddFamily.class).addFamily(mHashMap))
                            .subscribe(new Subscriber<NormalGetBean>() {
                                @Override
                                public void onCompleted() {
                                    hideLoadDialog();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    hideLoadDialog();
                                    CenterToast.show(getApplicationContext(), "添加家庭失败");
                                    LogUtil.e(e.getMessage());
                                }

                                @Override
                                public void onNext(NormalGetBean bean) {
                                    // A "notDeal" message only adds a toast; the screen still
                                    // moves on to HtmlLoadActivity with reload set.
                                    if (bean.getMessage().equals("notDeal")) {
                                        CenterToast.show(getApplicationContext(), "此网关已经在该用户下，无法修改");
                                    }
                                    Intent intent = getIntent(HtmlLoadActivity.class);
                                    HtmlLoadActivity.reload = true;
                                    startActivity(intent);
                                    hideLoadDialog();

                                }
                            });


                } else {
                    // Modes other than 1 only rename the family, since their rooms were saved one
                    // by one. Success sets GatewayListActivity.modify and closes the screen;
                    // failure appends the server's text to the toast.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("familyId", mHomeMap.get("id").toString());
                    map.put("familyName", getContent(gateName));
                    httpUtil.doPost("updateFamilyById.do", map, new HttpUtil.HttpCallback() {
                        @Override
                        public void onSuccess(String data) {
                            showToast("设置成功");
                            GatewayListActivity.modify = true;
                            finish();
                        }

                        @Override
                        public void onError(String data) {
                            showToast("设置失败," + data);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Appends a room map from the field's current text and the given id, using the ROOM_NAME and
     * ROOM_ID keys the rest of the screen reads.
     */
    private void addRoom(String roomId) {
        Map<String, Object> map = new HashMap<>();
        map.put("ROOM_NAME", getContent(edtRoomName));
        map.put("ROOM_ID", roomId);
        mRoomList.add(map);
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes the family with familyId on this gateway; only after that succeeds is it recreated
     * from rooms through addFamily. A failed delete shows a toast and creates nothing.
     */
    private void dealFamily(String familyId, final String[] rooms) {
        HashMap<String, String> map = new HashMap<>();
        map.put("familyId", familyId);
        map.put("gatewayId", mGatewayId);
        httpUtil.doPost("deleteFamilyByFamilyId.do", map, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                addFamily(rooms);
            }

            @Override
            public void onError(String data) {
                Toast.makeText(HomeSetActivity.this, "添加家庭失败", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Sends the same create request as the mode 1 finish path: gatewayId, familyName, one distinct
     * roomName key per room, and userCode. The loading dialog is hidden in all three callbacks.
     */
    private void addFamily(final String[] rooms) {
        IdentityHashMap<String, Object> mHashMap = new IdentityHashMap<>();
        mHashMap.put("gatewayId", mGatewayId);
        mHashMap.put("familyName", getContent(gateName));
        for (int i = 0; i < rooms.length; i++) {
            mHashMap.put(new StringBuffer("roomName").toString(), rooms[i]);
        }
        mHashMap.put("userCode", MainApp.userCode);

        BaseRetrofit.observe(RetrofitH5Manager.getInstance().create(IAddFamily.class).addFamily(mHashMap))
                .subscribe(new Subscriber<NormalGetBean>() {
                    @Override
                    public void onCompleted() {
                        hideLoadDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoadDialog();
                        LogUtil.e(e.getMessage());
                    }

                    @Override
                    public void onNext(NormalGetBean bean) {
                        hideLoadDialog();
                        showMyToast("添加家庭成功");
                    }
                });
    }


}
