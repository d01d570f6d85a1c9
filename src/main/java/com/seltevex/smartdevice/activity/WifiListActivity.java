/*
 * Lists the scanned Wi-Fi networks, leaving out any whose SSID contains "smartgateway" in any
 * letter case, and lets the user pick one to join. The filtered list is kept in the static
 * AddGateWayActivity.allWLan. Each refresh, on every resume and on the header's right button,
 * empties and refills that list and builds a new adapter over it. The add button copies the chosen
 * entry into the static selectRouter, which PasswordActivity reads, and then opens that screen.
 */
package com.seltevex.smartdevice.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seltevex.smartdevice.R;
import com.seltevex.smartdevice.adapter.AdapterForWifiAndIcon;
import com.seltevex.smartdevice.utils.WifiUtil;

import java.util.List;

/**
 * Description：选择网络
 */

public class WifiListActivity extends HeaderActivity {
    @Bind(R.id.layout_other)
    LinearLayout layoutOther;
    @Bind(R.id.btn_add)
    Button btnAdd;
    @Bind(R.id.list_wifi)
    ListView listWifi;
    @Bind(R.id.txt_info)
    TextView txtInfo;
    @Bind(R.id.progressbar)
    ProgressBar progressbar;

    private AdapterForWifiAndIcon adapter;
    /**
     * One flag per listed network, handed to the adapter and replaced each time the list is
     * rebuilt.
     */
    private boolean[] checkResults;

    public static boolean addResult = false;
    /**
     * Shared with PasswordActivity, which reads this router and also restores it after its own
     * state is restored.
     */
    public static ScanResult selectRouter;

    private WifiUtil mWifiUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        ButterKnife.bind(this);
        // context must be set before WifiUtil is built, since the utility is constructed with it.
        context = this;
        mWifiUtil = new WifiUtil(context);
        setTitle("选择路由器");
        setRightImage(R.drawable.refresh_selector);
    }

    private void toInfoActivity(int setType) {
        Intent intentSet = new Intent(context, HomeSetActivity.class);
        intentSet.putExtra("SET_TYPE", setType);
        intentSet.putExtra("Gateway", MainApp.selectGateWaySSID);
        startActivity(intentSet);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startWifiRefresh();
    }

    @OnClick({R.id.ib_right, R.id.btn_add})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ib_right:
                startWifiRefresh();
                break;
            case R.id.btn_add:
                // A selectIndex of -1 means no row is chosen; adapter is already set because
                // onResume builds it before any click can happen.
                if (adapter.selectIndex == -1) {
                    showToast("请先选择需加入的网络");
                } else {
                    // The index is valid for allWLan because the adapter was built over that same
                    // list.
                    selectRouter = AddGateWayActivity.allWLan.get(adapter.selectIndex);
                    startActivity(new Intent(context, PasswordActivity.class));
                }
        }
    }

    private void startWifiRefresh() {
        mWifiUtil.refreshWifiList();
        List<ScanResult> wifiList = mWifiUtil.getWifiList(null);
        // Clearing the shared list first keeps networks from an earlier scan from piling up.
        AddGateWayActivity.allWLan.clear();
        for (final ScanResult sr : wifiList) {
            // For example, "SmartGateway_01" lowercases to "smartgateway_01", which contains
            // "smartgateway", so it is skipped.
            if (sr.SSID.toLowerCase().contains("smartgateway")) {
                continue;
            }
            AddGateWayActivity.allWLan.add(sr);
        }
        setList(AddGateWayActivity.allWLan);
    }

    private void setList(List<ScanResult> list) {
        // A fresh array has every flag false, so each refresh starts with no network ticked.
        checkResults = new boolean[list.size()];
        adapter = new AdapterForWifiAndIcon(context, list, checkResults);
        listWifi.setAdapter(adapter);
    }
}
